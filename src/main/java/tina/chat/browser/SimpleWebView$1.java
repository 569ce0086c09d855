package tina.chat.browser;

/**
 * The renderer-crash client's deferred rebuild, as the helper classes reach it.
 */
final class SimpleWebView$1 {
    final SimpleWebView view;

    SimpleWebView$1(SimpleWebView view) {
        this.view = view;
    }

    static void recreateFromCrash(SimpleWebView$1 client, String url) {
        client.view.recreateWebViewWithUrl(url);
    }
}
