/*
 * A Runnable holding one target whose type depends on kind. Kind 0 runs a deferred
 * CornerHideListener step, kind 1 cleans up a MultiWebViewContainer, and any other kind sets up a
 * SimpleWebView.
 */
package tina.chat.browser;

public final class ObjectTask
        implements Runnable {
    public final int kind;
    public final Object target;

    public ObjectTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void run() {
        switch (kind) {
            case 0:
                {
                    CornerHideListener.runDeferred((CornerHideListener) target);
                    return;
                }
            case 1:
                MultiWebViewContainer.cleanupContainer((MultiWebViewContainer) target);
                return;
            default:
                SimpleWebView.setupInteractionAndAgent((SimpleWebView) target);
        }
    }
}
