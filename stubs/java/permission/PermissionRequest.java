// Stand-in for the permission library's request builder: checks, requests through the Activity, reports on the main thread.
// MainActivity and LocationManager use it under this name; permissions.PermissionRequest is its alias.
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import callback.PermissionCallback;
import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {
    /** Requests waiting for their result, by request code. */
    private static final SparseArray<Pending> pending = new SparseArray<>();
    private static int nextCode = 0x5000;

    private final Context context;
    /** The permissions to request, in order. */
    public List<String> permissions = new ArrayList<>();

    public PermissionRequest(Context context) {
        this.context = context;
    }

    /** ValnoRo role: the process-wide instance, holding the app's device-info provider. */
    private static PermissionRequest shared;
    public app.sdk.DeviceInfoProvider deviceInfoProvider;

    public static synchronized PermissionRequest getInstance() {
        if (shared == null) shared = new PermissionRequest(null);
        return shared;
    }

    /** The first non-empty of the provider's did, id and Android id, else a random UUID. */
    public String getDeviceId() {
        if (deviceInfoProvider != null) {
            for (String id : new String[]{deviceInfoProvider.getDid(), deviceInfoProvider.getId(), deviceInfoProvider.getAndroidId()}) {
                if (id != null && !id.isEmpty()) return id;
            }
        }
        return java.util.UUID.randomUUID().toString();
    }

    public static boolean isGranted(Context context, String permission) {
        return hasPermissions(context, permission);
    }

    /** True when every permission is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Adds a permission to the request. */
    public PermissionRequest permission(String permission) {
        if (!permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    /** Requests the permissions: onGranted at once when all are held, else after the user answers. */
    public void request(PermissionCallback callback) {
        List<String> all = new ArrayList<>(permissions);
        List<String> missing = new ArrayList<>();
        for (String p : all) if (!hasPermissions(context, p)) missing.add(p);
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
        for (String perm : p.permissions) (hasPermissions(p.activity, perm) ? granted : denied).add(perm);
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
        final PermissionCallback callback;

        Pending(Activity activity, List<String> permissions, PermissionCallback callback) {
            this.activity = activity;
            this.permissions = permissions;
            this.callback = callback;
        }
    }
}
