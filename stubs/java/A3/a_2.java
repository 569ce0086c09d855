// Stand-in for the permission library's request builder: checks, requests through the Activity, reports on the main thread.
package A3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.List;

public class a_2 {
    /** Requests waiting for their result, by request code. */
    private static final SparseArray<Pending> pending = new SparseArray<>();
    private static int nextCode = 0x5000;

    private final Context context;
    /** The permissions to request, in order. */
    public List<String> a = new ArrayList<>();

    public a_2(Context context) {
        this.context = context;
    }

    /** ValnoRo role: the process-wide instance, holding the app's device-info provider. */
    private static a_2 shared;
    public app.sdk.DeviceInfoProvider d_2;

    public static synchronized a_2 m() {
        if (shared == null) shared = new permission.PermissionRequest(null);
        return shared;
    }

    /** The first non-empty of the provider's did, id and Android id, else a random UUID. */
    public String getDeviceId() {
        if (d_2 != null) {
            for (String id : new String[]{d_2.getDid(), d_2.getId(), d_2.getAndroidId()}) {
                if (id != null && !id.isEmpty()) return id;
            }
        }
        return java.util.UUID.randomUUID().toString();
    }

    /** True when every permission is granted. */
    public static boolean g(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Adds a permission to the request. */
    public a_2 h(String permission) {
        if (!a.contains(permission)) a.add(permission);
        return this;
    }

    /** Requests the permissions: onGranted at once when all are held, else after the user answers. */
    public void j(Y0.e callback) {
        List<String> all = new ArrayList<>(a);
        List<String> missing = new ArrayList<>();
        for (String p : all) if (!g(context, p)) missing.add(p);
        if (missing.isEmpty()) {
            callback.onGranted(all, true);
            return;
        }
        Activity activity = activity(context);
        if (activity == null) throw new IllegalStateException("permission request needs an Activity");
        Runnable ask = () -> {
            int code;
            synchronized (pending) {
                code = nextCode++;
                pending.put(code, new Pending(activity, all, callback));
            }
            activity.requestPermissions(missing.toArray(new String[0]), code);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) ask.run();
        else new Handler(Looper.getMainLooper()).post(ask);
    }

    /** Completes the request with this code; called from the activity's onRequestPermissionsResult. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pending p;
        synchronized (pending) {
            p = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (p == null) return;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String perm : p.permissions) (g(p.activity, perm) ? granted : denied).add(perm);
        if (denied.isEmpty()) {
            p.callback.onGranted(granted, true);
            return;
        }
        boolean never = false;
        for (String perm : denied) never |= !p.activity.shouldShowRequestPermissionRationale(perm);
        p.callback.onDenied(denied, never);
        if (!granted.isEmpty()) p.callback.onGranted(granted, false);
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static final class Pending {
        final Activity activity;
        final List<String> permissions;
        final Y0.e callback;

        Pending(Activity activity, List<String> permissions, Y0.e callback) {
            this.activity = activity;
            this.permissions = permissions;
            this.callback = callback;
        }
    }
}
