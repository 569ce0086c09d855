/*
 * Routes a dialog button press to an app-settings handler, passing the dialog and the pressed
 * button through unchanged.
 */
package tina.chat.toolscall;

import android.app.Activity;
import android.content.DialogInterface;

import tina.chat.MainActivity;

/**
 * 对话框按钮点击监听：{@code mode} 为 0 时交给 {@link CalendarTool}，否则交给 {@link LocationTool}。
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public DialogClickListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 casts activity to MainActivity, so an Activity of another type given with mode 0
        // throws ClassCastException on click. Every other mode accepts any Activity.
        switch (mode) {
            case 0:
                CalendarTool.openAppSettings((MainActivity) activity, dialog, which);
                break;
            default:
                LocationTool.openAppSettings(activity, dialog, which);
                break;
        }
    }
}
