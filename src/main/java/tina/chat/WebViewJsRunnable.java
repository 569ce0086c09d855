/*
 * Packs one string and a mode number into a Runnable for WebViewJSInjector work: 0 runs
 * JavaScript, 1 stores the anonymous id, 2 checks the microphone, 3 opens app settings.
 */
package tina.chat;

public final class WebViewJsRunnable implements Runnable {
    public final int mode;
    public final String value;

    public WebViewJsRunnable(String value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                WebViewJSInjector.runJavascript(this.value);
                return;
            case 1:
                WebViewJSInjector.storeAnonymousId(this.value);
                return;
            case 2:
                WebViewJSInjector.PermissionInterface.runMicrophoneCheck(this.value);
                return;
            case 3:
                WebViewJSInjector.PermissionInterface.runOpenAppSettings(this.value);
                return;
            // Every other mode, including negatives and values above 3, runs the location check.
            default:
                WebViewJSInjector.PermissionInterface.runLocationCheck(this.value);
                return;
        }
    }
}
