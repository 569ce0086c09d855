/*
 * Wraps one NativeWebViewPlugin action on a PluginCall in a Runnable, so it can be posted to run
 * later on another thread.
 */
package tina.chat;

import com.getcapacitor.PluginCall;

// NativeWebViewPlugin 中对 PluginCall 的操作分流到 runHideWebView / runEnterFullscreen
public final class WebViewCallRunnable implements Runnable {
    public final int mode;
    public final NativeWebViewPlugin plugin;
    public final PluginCall call;

    public WebViewCallRunnable(NativeWebViewPlugin plugin, PluginCall call, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public void run() {
        // Mode 0 hides the web view; every other value, not only 1, enters fullscreen.
        switch (mode) {
            case 0:
                NativeWebViewPlugin.runHideWebView(plugin, call);
                break;
            default:
                NativeWebViewPlugin.runEnterFullscreen(plugin, call);
                break;
        }
    }
}
