/*
 * Passes a JavaScript evaluation result to WebViewJSInjector with the stored callback: mode 0 goes
 * to the web storage handler, and every other mode to the token result handler.
 */
package tina.chat;

import android.webkit.ValueCallback;

public final class WebStorageValueCallback implements ValueCallback {
    public final WebViewJSInjector.WebStorageCallback callback;
    public final int mode;

    public WebStorageValueCallback(WebViewJSInjector.WebStorageCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (this.mode) {
            case 0:
                // The raw value is cast to String, so a non-String value throws ClassCastException
                // here.
                WebViewJSInjector.deliverWebStorageResult(this.callback, (String) value);
                return;
            default:
                WebViewJSInjector.deliverCasdoorTokenResult(this.callback, (String) value);
                return;
        }
    }
}
