package tina.chat.browser;

/**
 * The double-tap overlay listener's deferred corner hide, as the helper classes reach it.
 */
final class BrowserView$3 {
    final BrowserView view;

    BrowserView$3(BrowserView view) {
        this.view = view;
    }

    static void runDeferred(BrowserView$3 listener) {
        listener.view.overlayView.setCornersVisible(false);
    }
}
