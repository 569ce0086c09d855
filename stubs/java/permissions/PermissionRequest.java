// Stand-in for the permission library's request builder, under the name CameraPlugin and CalendarTool use.
package permissions;

import android.app.Activity;
import android.content.Context;

public class PermissionRequest extends A3.a_2 {
    public PermissionRequest(Activity activity) {
        super(activity);
    }

    public static boolean isGranted(Context context, String permission) {
        return g(context, permission);
    }

    public PermissionRequest addPermission(String permission) {
        h(permission);
        return this;
    }

    public void request(Y0.e callback) {
        j(callback);
    }
}
