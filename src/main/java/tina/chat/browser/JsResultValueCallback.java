package tina.chat.browser;

import android.webkit.ValueCallback;

public final class JsResultValueCallback
        implements ValueCallback {
    public final int kind;
    public final BrowserView.JsResultCallback callback;

    public JsResultValueCallback(BrowserView.JsResultCallback jsresultcallback, int i) {
        kind = i;
        callback = jsresultcallback;
    }

    /**
     * Kind 0 passes the result through BrowserView.deliverJsResult. Any other kind hands the raw
     * result straight to the callback.
     */
    public final void onReceiveValue(Object obj) {
        switch (kind) {
            case 0:
                {
                    BrowserView.JsResultCallback resultCallback = callback;
                    BrowserView.deliverJsResult(resultCallback, (String) obj);
                    return;
                }
            default:
                callback.onResult((String) obj);
        }
    }
}
