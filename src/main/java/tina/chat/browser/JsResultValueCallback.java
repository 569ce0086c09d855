/*
 * Adapts a WebView ValueCallback to a JsResultCallback by casting the received value to String,
 * which throws ClassCastException if the value is anything else. Kind 0 goes through
 * BrowserView.deliverJsResult, and any other kind calls the callback directly.
 */
package tina.chat.browser;

import android.webkit.ValueCallback;

public final class JsResultValueCallback
        implements ValueCallback {
    public final int kind;
    public final BrowserView.JsResultCallback callback;

    public JsResultValueCallback(BrowserView.JsResultCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    public final void onReceiveValue(Object value) {
        switch (kind) {
            case 0:
                {
                    BrowserView.deliverJsResult(callback, (String) value);
                    return;
                }
            default:
                callback.onResult((String) value);
        }
    }
}
