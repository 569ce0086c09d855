// Stand-in for the permission library's list and settings helpers.
package permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionLists {
    private PermissionLists() {
    }

    public static List<String> asArrayList(String[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static boolean containsPermission(String item, List<String> list) {
        return list != null && list.contains(item);
    }

    /** The app's details page in the system settings, where the permissions are switched on. */
    public static Intent getApplicationDetailsIntent(Activity activity, List<String> permissions) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
    }
}
