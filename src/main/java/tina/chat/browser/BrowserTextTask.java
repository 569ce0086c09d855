/*
 * A Runnable that carries one string for a BrowserView image step. Kind 0 passes the text to
 * saveImageFromUrl, and any other kind passes it to loadImageTitleFromUrl.
 */
package tina.chat.browser;

public final class BrowserTextTask
        implements Runnable {
    public final int kind;
    public final BrowserView browser;
    public final String text;

    public BrowserTextTask(BrowserView browser, String text, int kind) {
        this.kind = kind;
        this.browser = browser;
        this.text = text;
    }

    public final void run() {
        switch (kind) {
            case 0:
                BrowserView.saveImageFromUrl(browser, text);
                return;
            default:
                BrowserView.loadImageTitleFromUrl(browser, text);
        }
    }
}
