/*
 * A single adapter that implements six NativeInputView listener interfaces. One object registered
 * with the view forwards each event, with its arguments unchanged, to the matching static dispatch
 * method on the captured NativeInputPlugin.
 */
package tina.chat;

public final class NativeInputViewListener implements NativeInputView.OnSendClickListener, NativeInputView.OnFocusChangedListener, NativeInputView.OnHeightChangedListener, NativeInputView.OnVoiceModeToggleListener, NativeInputView.OnAddButtonClickListener, NativeInputView.OnTextChangedListener {
    public final NativeInputPlugin plugin;

    public NativeInputViewListener(NativeInputPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onAddButtonClick() {
        NativeInputPlugin.dispatchAddButtonClick(plugin);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        NativeInputPlugin.dispatchFocusChanged(plugin, hasFocus);
    }

    @Override
    public void onHeightChanged(int height) {
        NativeInputPlugin.dispatchHeightChanged(plugin, height);
    }

    @Override
    public void onSendClick(String text) {
        NativeInputPlugin.dispatchSendClicked(plugin, text);
    }

    /**
     * The text and its length are both passed on exactly as received; nothing here relates
     * textLength to text.length().
     */
    @Override
    public void onTextChanged(String text, int textLength) {
        NativeInputPlugin.dispatchTextChanged(plugin, text, textLength);
    }

    @Override
    public void onVoiceModeToggle(boolean isVoiceMode) {
        NativeInputPlugin.dispatchVoiceModeToggle(plugin, isVoiceMode);
    }
}
