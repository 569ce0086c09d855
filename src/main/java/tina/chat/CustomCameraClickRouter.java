/*
 * Routes clicks from several camera-screen views to CustomCameraActivity's static handlers,
 * passing along the captured activity and the clicked view. The integer kind chosen at
 * construction decides which handler runs, so one listener class serves eight different controls.
 */
package tina.chat;

import android.view.View;

public final class CustomCameraClickRouter implements View.OnClickListener {
    public final int kind;
    public final CustomCameraActivity activity;

    public CustomCameraClickRouter(CustomCameraActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 6 map to fixed handlers. Any other value, such as 7 or -1, does not throw; it
        // reaches invokeHidePreview.
        switch (kind) {
            case 0:
                CustomCameraActivity.invokeDownloadImage(activity, view);
                return;
            case 1:
                CustomCameraActivity.invokeConfirmPhoto(activity, view);
                return;
            case 2:
                CustomCameraActivity.invokeSharePhoto(activity, view);
                return;
            case 3:
                CustomCameraActivity.invokeCloseClick(activity, view);
                return;
            case 4:
                CustomCameraActivity.invokeToggleFlash(activity, view);
                return;
            case 5:
                CustomCameraActivity.invokeCaptureImage(activity, view);
                return;
            case 6:
                CustomCameraActivity.invokeSwitchCamera(activity, view);
                return;
            default:
                CustomCameraActivity.invokeHidePreview(activity, view);
                return;
        }
    }
}
