/*
 * Wraps a permission request from the page so it can be posted to the UI thread. run() dispatches
 * on mode: 0 starts the location request and any other value starts the microphone request. Both
 * report back to the JavaScript function named by callbackName.
 */
package tina.chat;

/**
 * 权限请求任务类
 */
public final class PermissionTask implements Runnable {
    public final int mode;
    public final WebViewJSInjector.PermissionInterface permissionInterface;
    public final String callbackName;

    public PermissionTask(WebViewJSInjector.PermissionInterface permissionInterface, String callbackName, int mode) {
        this.mode = mode;
        this.permissionInterface = permissionInterface;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                WebViewJSInjector.PermissionInterface.runLocationRequest(this.permissionInterface, this.callbackName);
                return;
            default:
                WebViewJSInjector.PermissionInterface.runMicrophoneRequest(this.permissionInterface, this.callbackName);
                return;
        }
    }
}
