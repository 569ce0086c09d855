/*
 * A Runnable that starts WebView setup on a BrowserViewForSearch. Kind 0 calls initializeWebView,
 * and any other kind calls initializeWebViewDeferred, each with the captured search view.
 */
package tina.chat.browser;

public final class SearchTask
        implements Runnable {
    public final int kind;
    public final BrowserViewForSearch search;

    public SearchTask(BrowserViewForSearch search, int kind) {
        this.kind = kind;
        this.search = search;
    }

    public final void run() {
        switch (kind) {
            case 0:
                BrowserViewForSearch.initializeWebView(search);
                return;
            default:
                BrowserViewForSearch.initializeWebViewDeferred(search);
        }
    }
}
