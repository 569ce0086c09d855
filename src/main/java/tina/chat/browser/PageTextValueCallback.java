/*
 * A ValueCallback that casts the WebView result to String and passes it, with the stored
 * PageTextCallback, to BrowserView.deliverPageText for kind 0 or to SimpleWebView.deliverPageText
 * for any other kind.
 */
package tina.chat.browser;

import android.webkit.ValueCallback;

public final class PageTextValueCallback
        implements ValueCallback {
    public final int kind;
    public final BrowserView.PageTextCallback callback;

    public PageTextValueCallback(BrowserView.PageTextCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    public final void onReceiveValue(Object value) {
        switch (kind) {
            case 0:
                BrowserView.deliverPageText(callback, (String) value);
                return;
            default:
                SimpleWebView.deliverPageText(callback, (String) value);
        }
    }
}
