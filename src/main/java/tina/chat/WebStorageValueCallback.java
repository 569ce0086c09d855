package tina.chat;

import android.webkit.ValueCallback;

/**
 * Routes a WebView string result by mode: 0 goes to web storage delivery and any other value goes
 * to casdoor token delivery. The value is cast to String, so a null passes through.
 */
public final class WebStorageValueCallback implements ValueCallback {
    public final WebViewJSInjector.WebStorageCallback callback;
    public final int mode;

    public WebStorageValueCallback(WebViewJSInjector.WebStorageCallback webStorageCallback, int i) {
        this.mode = i;
        this.callback = webStorageCallback;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        int i = this.mode;
        WebViewJSInjector.WebStorageCallback webStorageCallback = this.callback;
        switch (i) {
            case 0:
                WebViewJSInjector.deliverWebStorageResult(webStorageCallback, (String) obj);
                return;
            default:
                WebViewJSInjector.deliverCasdoorTokenResult(webStorageCallback, (String) obj);
                return;
        }
    }
}
