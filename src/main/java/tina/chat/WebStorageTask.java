package tina.chat;

/**
 * Reads web localStorage on the WebView's thread, chosen by mode: 0 reads the casdoor token and
 * any other value reads the whole storage.
 */
public final class WebStorageTask implements Runnable {
    public final WebViewJSInjector.WebStorageCallback callback;
    public final int mode;

    public WebStorageTask(WebViewJSInjector.WebStorageCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                WebViewJSInjector.requestCasdoorToken(this.callback);
                return;
            default:
                WebViewJSInjector.requestWebLocalStorage(this.callback);
                return;
        }
    }
}
