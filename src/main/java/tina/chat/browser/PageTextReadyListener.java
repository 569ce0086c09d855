package tina.chat.browser;

/**
 * The one-shot page-finished listener of getPageTextWhenReady, as the helper classes reach it.
 */
final class PageTextReadyListener {
    final BrowserView view;

    PageTextReadyListener(BrowserView view) {
        this.view = view;
    }

    static void handlePageTextCallback(PageTextReadyListener listener, BrowserView.PageTextCallback callback) {
        BrowserView.handlePageTextWhenReady(listener.view, callback);
    }
}
