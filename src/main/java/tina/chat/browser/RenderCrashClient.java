package tina.chat.browser;

/**
 * The renderer-crash client's deferred rebuild, as the helper classes reach it.
 */
final class RenderCrashClient {
    final SimpleWebView view;

    RenderCrashClient(SimpleWebView view) {
        this.view = view;
    }

    static void recreateFromCrash(RenderCrashClient client, String url) {
        client.view.recreateWebViewWithUrl(url);
    }
}
