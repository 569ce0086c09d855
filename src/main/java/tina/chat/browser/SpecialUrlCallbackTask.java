/*
 * A Runnable that hands a SpecialUrlCallback and a string to SpecialUrlHandler. It chooses
 * deliverRawText for kind 0 and deliverFallbackText for any other kind, passing the url field
 * unchanged in both cases.
 */
package tina.chat.browser;

public final class SpecialUrlCallbackTask
        implements Runnable {
    public final SpecialUrlHandler.SpecialUrlCallback callback;
    public final int kind;
    public final String url;

    public SpecialUrlCallbackTask(SpecialUrlHandler.SpecialUrlCallback callback, String url, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.url = url;
    }

    public final void run() {
        switch (kind) {
            case 0:
                SpecialUrlHandler.deliverRawText(callback, url);
                return;
            default:
                SpecialUrlHandler.deliverFallbackText(callback, url);
        }
    }
}
