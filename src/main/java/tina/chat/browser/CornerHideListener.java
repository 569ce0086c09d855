package tina.chat.browser;

/**
 * The double-tap overlay listener's deferred corner hide, as the helper classes reach it.
 */
final class CornerHideListener {
    final BrowserView view;

    CornerHideListener(BrowserView view) {
        this.view = view;
    }

    static void runDeferred(CornerHideListener listener) {
        listener.view.overlayView.setCornersVisible(false);
    }
}
