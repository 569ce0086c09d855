package tina.chat;

import android.app.Activity;

import java.util.List;

/**
 * Listener for one permission request. It keeps the activity and callback so the result is
 * delivered on that activity's UI thread.
 */
class NativeInputPlugin$3 implements callback.PermissionCallback, NativeInputPlugin.PermissionRequestHandler {
    final NativeInputPlugin this$0;
    final android.app.Activity val$activity;
    final NativeInputPlugin.PermissionCallback val$callback;

    public NativeInputPlugin$3(final NativeInputPlugin nativeInputPlugin, final android.app.Activity val$activity, final NativeInputPlugin.PermissionCallback val$callback) {
        this.this$0 = nativeInputPlugin;
        this.val$activity = val$activity;
        this.val$callback = val$callback;
    }

    public static void dispatchDenied(NativeInputPlugin$3 permissionListener, Activity activity,
            NativeInputPlugin.PermissionCallback callback) {
        permissionListener.handleDenied(activity, callback);
    }

    @Override
    public void dispatchOnDenied(Activity activity, NativeInputPlugin.PermissionCallback callback) {
        handleDenied(activity, callback);
    }

    private void handleDenied(Activity activity, NativeInputPlugin.PermissionCallback callback) {
        // The settings prompt is shown before false is reported, so the dialog is already up when
        // JS receives the denial error.
        NativeInputPlugin.dispatchPermissionDeniedAlert(this.this$0, activity);
        callback.onPermissionResult(false);
    }

    private static void notifyGranted(NativeInputPlugin.PermissionCallback callback, boolean granted) {
        callback.onPermissionResult(granted);
    }

    @Override
    public void onDenied(final List<String> list, final boolean b) {
        final android.app.Activity activity = this.val$activity;
        final NativeInputPlugin.PermissionCallback callback = this.val$callback;

        this.val$activity.runOnUiThread(
            new TaskRunnable(
                this,
                activity,
                callback,
                0
            )
        );
    }

    @Override
    public void onGranted(final List<String> list, final boolean b) {
        // Forwards the listener's own flag rather than a fixed true, so a false flag makes
        // openPictureSelector report a denial.
        this.val$activity.runOnUiThread(() -> notifyGranted(this.val$callback, b));
    }
}
