/*
 * Turns the outcome of a permission.PermissionRequest into one boolean for
 * NativeInputPlugin.PermissionCallback. Both library callbacks switch to the activity's UI thread
 * before doing anything. A grant forwards the library's all-granted flag. A denial is handed to a
 * TaskRunnable, and the denial path in this class shows the plugin's permission-denied alert
 * before it reports false.
 */
package tina.chat;

import android.app.Activity;

import java.util.List;

class NativeInputPermissionListener implements callback.PermissionCallback, NativeInputPlugin.PermissionRequestHandler {
    final NativeInputPlugin plugin;
    final android.app.Activity activity;
    final NativeInputPlugin.PermissionCallback callback;

    public NativeInputPermissionListener(final NativeInputPlugin plugin, final android.app.Activity activity, final NativeInputPlugin.PermissionCallback callback) {
        this.plugin = plugin;
        this.activity = activity;
        this.callback = callback;
    }

    public static void dispatchDenied(NativeInputPermissionListener permissionListener, Activity activity,
            NativeInputPlugin.PermissionCallback callback) {
        permissionListener.handleDenied(activity, callback);
    }

    @Override
    public void dispatchOnDenied(Activity activity, NativeInputPlugin.PermissionCallback callback) {
        handleDenied(activity, callback);
    }

    /**
     * The alert is raised before the callback, so the false result follows the dialog. The alert
     * returns early if permission has been granted in the meantime.
     */
    private void handleDenied(Activity activity, NativeInputPlugin.PermissionCallback callback) {
        NativeInputPlugin.dispatchPermissionDeniedAlert(this.plugin, activity);
        callback.onPermissionResult(false);
    }

    private static void notifyGranted(NativeInputPlugin.PermissionCallback callback, boolean granted) {
        callback.onPermissionResult(granted);
    }

    @Override
    public void onDenied(final List<String> permissions, final boolean never) {
        this.activity.runOnUiThread(
            new TaskRunnable(
                this,
                this.activity,
                this.callback,
                0
            )
        );
    }

    @Override
    public void onGranted(final List<String> permissions, final boolean all) {
        // Passes all rather than true, so a partial grant reaches the callback as false.
        this.activity.runOnUiThread(() -> notifyGranted(this.callback, all));
    }
}
