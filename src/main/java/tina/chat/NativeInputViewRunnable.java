/*
 * Runnable that calls one of three static NativeInputView methods on the given view, chosen by an
 * integer action code.
 */
package tina.chat;

public final class NativeInputViewRunnable implements Runnable {
    public final int action;
    public final NativeInputView inputView;

    public NativeInputViewRunnable(NativeInputView inputView, int action) {
        this.action = action;
        this.inputView = inputView;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                NativeInputView.postSendTouchExpansion(this.inputView);
                return;
            case 1:
                NativeInputView.expandSendTouchArea(this.inputView);
                return;
            // Every code other than 0 and 1 falls through to onSendButtonClick.
            default:
                NativeInputView.onSendButtonClick(this.inputView);
                return;
        }
    }
}
