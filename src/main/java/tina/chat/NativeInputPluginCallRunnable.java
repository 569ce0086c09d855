/*
 * Runnable that forwards a captured PluginCall to one of nine NativeInputPlugin dispatch methods,
 * selected by kind. It lets the plugin package the handling of a call into a task that can be
 * posted and run later. The plugin and call are held in final fields until then.
 */
package tina.chat;

import com.getcapacitor.PluginCall;

public final class NativeInputPluginCallRunnable implements Runnable {
    public final int kind;
    public final NativeInputPlugin plugin;
    public final PluginCall call;

    public NativeInputPluginCallRunnable(NativeInputPlugin plugin, PluginCall call, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public final void run() {
        // Kinds 0 to 7 map in order to focus, set text, blur, send-button state, hide, clear,
        // picture selector and show. Kind 8 and any other unlisted value disable the native input
        // permanently.
        switch (kind) {
            case 0:
                NativeInputPlugin.dispatchFocusInput(plugin, call);
                return;
            case 1:
                NativeInputPlugin.dispatchSetInputText(plugin, call);
                return;
            case 2:
                NativeInputPlugin.dispatchBlurInput(plugin, call);
                return;
            case 3:
                NativeInputPlugin.dispatchSetSendButtonEnabled(plugin, call);
                return;
            case 4:
                NativeInputPlugin.dispatchHideNativeInput(plugin, call);
                return;
            case 5:
                NativeInputPlugin.dispatchClearInput(plugin, call);
                return;
            case 6:
                NativeInputPlugin.dispatchOpenPictureSelector(plugin, call);
                return;
            case 7:
                NativeInputPlugin.dispatchShowNativeInput(plugin, call);
                return;
            default:
                NativeInputPlugin.dispatchDisableNativeInputPermanently(plugin, call);
        }
    }
}
