package tina.chat.browser;

/**
 * The one-shot page-finished listener of getPageTextWhenReady, as the helper classes reach it.
 */
final class BrowserView$5 {
    final BrowserView view;

    BrowserView$5(BrowserView view) {
        this.view = view;
    }

    static void handlePageTextCallback(BrowserView$5 listener, BrowserView.PageTextCallback callback) {
        BrowserView.handlePageTextWhenReady(listener.view, callback);
    }
}
