// Stand-in for the permission library's request builder, under the name CameraPlugin and CalendarTool use: an alias of permission.PermissionRequest.
package permissions;

import android.app.Activity;

public class PermissionRequest extends permission.PermissionRequest {
    public PermissionRequest(Activity activity) {
        super(activity);
    }

    public PermissionRequest addPermission(String permission) {
        permission(permission);
        return this;
    }
}
