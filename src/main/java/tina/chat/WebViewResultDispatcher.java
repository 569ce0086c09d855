/*
 * Adapts one object to both BrowserView callback interfaces, forwarding the result string and the
 * pending PluginCall to a NativeWebViewPlugin resolver chosen by mode.
 */
package tina.chat;

import com.getcapacitor.PluginCall;

import tina.chat.browser.BrowserView;

// NativeWebViewPlugin 中 BrowserView 回调分流到 resolveJavaScriptResult / resolvePageText
public final class WebViewResultDispatcher implements BrowserView.JsResultCallback, BrowserView.PageTextCallback {
    public final int mode;
    public final PluginCall call;

    public WebViewResultDispatcher(PluginCall call, int mode) {
        this.mode = mode;
        this.call = call;
    }

    @Override
    public void onResult(String resultJson) {
        // Mode 0 resolves the string as a JavaScript evaluation result, and any other mode
        // resolves it as page text. A dispatcher must therefore be passed only to the request its
        // mode matches.
        switch (mode) {
            case 0:
                NativeWebViewPlugin.resolveJavaScriptResult(call, resultJson);
                break;
            default:
                NativeWebViewPlugin.resolvePageText(call, resultJson);
                break;
        }
    }
}
