/*
 * A Runnable that pairs a target with one argument and, by kind, calls a static helper on one of
 * several browser classes. Both fields are untyped Object, so the caller must give each kind the
 * target and argument types its case casts to, or run throws ClassCastException.
 */
package tina.chat.browser;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

public final class MultiArgTask
        implements Runnable {
    public final Object argument;
    public final int kind;
    public final Object target;

    public MultiArgTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public final void run() {
        // Kind 6 falls into default, as does any unlisted value. The JS bridge posts kind 6 to the
        // WebView so that its callback script is evaluated on the UI thread.
        switch (kind) {
            case 0:
                PageTextReadyListener.handlePageTextCallback((PageTextReadyListener) target, (BrowserView.PageTextCallback) argument);
                return;
            case 1:
                RenderCrashClient.recreateFromCrash((RenderCrashClient) target, (String) argument);
                return;
            case 2:
                BrowserView.showToolbarTitleImage((BrowserView) target, (Bitmap) argument);
                return;
            case 3:
                BrowserView.handlePageTextWhenReady((BrowserView) target, (BrowserView.PageTextCallback) argument);
                return;
            case 4:
                MultiWebViewContainer.recreateWebViewPoolAndSignal((MultiWebViewContainer) target, (CountDownLatch) argument);
                return;
            case 5:
                SimpleWebView.loadUrlAndHide((SimpleWebView) target, (String) argument);
                return;
            default:
                WeChatWebViewCompat.WeixinJSBridgeInterface.evaluateScript((WeChatWebViewCompat.WeixinJSBridgeInterface) target, (String) argument);
        }
    }
}
