/*
 * Dialog button listener that hands the click to an open-app-settings handler, picking
 * CameraPlugin or NativeInputPlugin by kind and casting the stored target to match.
 */
package tina.chat;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogClickDelegate implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 needs target to be a CameraPlugin and any other kind an Activity; a mismatched
        // target throws ClassCastException when the button is clicked.
        switch (kind) {
            case 0:
                CameraPlugin.openAppSettingsFromDialog((CameraPlugin) target, dialog, which);
                return;
            default:
                NativeInputPlugin.dispatchOpenAppSettings((Activity) target, dialog, which);
                return;
        }
    }
}
