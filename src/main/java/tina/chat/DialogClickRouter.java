/*
 * Dialog button listener that holds only a kind and no captured target. It forwards the dialog and
 * button index to one of five static handlers in CameraPlugin, FunASRManager, NativeInputPlugin,
 * CalendarTool or LocationTool.
 */
package tina.chat;

import android.content.DialogInterface;

import tina.chat.toolscall.CalendarTool;
import tina.chat.toolscall.LocationTool;

public final class DialogClickRouter implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kinds 0 to 3 each choose a handler; every other value goes to LocationTool.doNothing.
        switch (kind) {
            case 0:
                CameraPlugin.ignoreDialogClick(dialog, which);
                return;
            case 1:
                FunASRManager.ignoreDialogClick(dialog, which);
                return;
            case 2:
                NativeInputPlugin.dispatchDialogDismiss(dialog, which);
                return;
            case 3:
                CalendarTool.onIgnoreClick(dialog, which);
                return;
            default:
                LocationTool.doNothing(dialog, which);
                return;
        }
    }
}
