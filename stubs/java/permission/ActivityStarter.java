// Stand-in for the permission library's activity starter.
package permission;

import android.app.Activity;
import android.content.Intent;

public final class ActivityStarter {
    private ActivityStarter() {
    }

    /** Starts the intent for a result from the delegate: an Activity, or a start delegate holding one. */
    public static void startActivityForResult(Object delegate, Intent intent, int requestCode) {
        Activity activity = delegate instanceof Activity ? (Activity) delegate : (Activity) ((StartActivityDelegate) delegate).target;
        activity.startActivityForResult(intent, requestCode);
    }
}
