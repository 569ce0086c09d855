// Stand-in for the permission library's request builder, under the name MainActivity and LocationManager use.
package permission;

import android.app.Activity;
import android.content.Context;

public class PermissionRequest extends A3.a_2 {
    public PermissionRequest(Activity activity) {
        super(activity);
    }

    public static PermissionRequest getInstance() {
        return (PermissionRequest) m();
    }

    public static boolean isGranted(Context context, String permission) {
        return g(context, permission);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return g(context, permissions);
    }

    public PermissionRequest permission(String permission) {
        h(permission);
        return this;
    }

    public void request(Y0.e callback) {
        j(callback);
    }
}
