/*
 * Runnable that hands a captured WebView and script string to one of three MainActivity methods
 * selected by kind: 0 evaluates a share script, 1 runs JavaScript, and any other value evaluates
 * an external share payload.
 */
package tina.chat;

import android.webkit.WebView;

public final class WebViewRunnable implements Runnable {
    public final int kind;
    public final WebView webView;
    public final String script;

    public WebViewRunnable(WebView view, String script, int kind) {
        this.kind = kind;
        this.webView = view;
        this.script = script;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity.evaluateShareScript(webView, script);
                return;
            case 1:
                MainActivity.runJavascriptOnWebView(webView, script);
                return;
            default:
                MainActivity.evaluateExternalSharePayload(webView, script);
        }
    }
}
