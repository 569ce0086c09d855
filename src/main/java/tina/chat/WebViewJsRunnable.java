package tina.chat;

/**
 * Defers one WebViewJSInjector call, chosen by mode: 0 runs script, 1 stores the anonymous id, 2
 * checks the microphone, and 3 opens app settings.
 */
public final class WebViewJsRunnable implements Runnable {
    public final int mode;
    public final String value;

    public WebViewJsRunnable(String str, int i) {
        this.mode = i;
        this.value = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        String str = this.value;
        switch (i) {
            case 0:
                WebViewJSInjector.runJavascript(str);
                return;
            case 1:
                WebViewJSInjector.storeAnonymousId(str);
                return;
            case 2:
                WebViewJSInjector.PermissionInterface.runMicrophoneCheck(str);
                return;
            case 3:
                WebViewJSInjector.PermissionInterface.runOpenAppSettings(str);
                return;
            // Any mode outside 0 to 3, negatives included, runs the location check.
            default:
                WebViewJSInjector.PermissionInterface.runLocationCheck(str);
                return;
        }
    }
}
