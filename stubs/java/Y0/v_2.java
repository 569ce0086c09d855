// Stand-in for the permission library's list and settings helpers.
package Y0;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class v_2 {
    private v_2() {
    }

    public static List<String> b(String[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static boolean e(String item, List<String> list) {
        return list != null && list.contains(item);
    }

    /** The app's details page in the system settings, where the permissions are switched on. */
    public static Intent i(Activity activity, List<String> permissions) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
    }
}
