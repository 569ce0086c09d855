/*
 * A Runnable that picks one of five static BrowserView actions by kind and passes it the captured
 * browser. Kind is fixed at construction, so one class serves several distinct posted actions.
 */
package tina.chat.browser;

public final class BrowserActionTask
        implements Runnable {
    public final int kind;
    public final BrowserView browser;

    public BrowserActionTask(BrowserView browser, int kind) {
        this.kind = kind;
        this.browser = browser;
    }

    public final void run() {
        // Kinds 0 to 3 are matched explicitly, and every other value, such as 4, ends at the
        // save-success toast.
        switch (kind) {
            case 0:
                BrowserView.showSaveFailedToast(browser);
                return;
            case 1:
                BrowserView.hideToolbarTitleImage(browser);
                return;
            case 2:
                BrowserView.closePageIfNoHistory(browser);
                return;
            case 3:
                BrowserView.enterFullscreenOf(browser);
                return;
            default:
                BrowserView.showSaveSuccessToast(browser);
        }
    }
}
