/*
 * Checks a runtime permission and caches grants in a shared set. It finds ContextCompat by
 * reflection, trying the support-library class name before the AndroidX class, then calls
 * checkSelfPermission. Any result other than 0 logs a missing-permission warning and returns
 * false.
 */
package app.util;

import log.SdkLogger;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.HashSet;

public abstract class PermissionUtils {
    /**
     * Holds only permissions that were found granted; denials are not stored, so they are checked
     * again on every call.
     */
    public static final HashSet grantedPermissions = new HashSet();

    public static boolean hasPermission(Context context, String permission) {
        HashSet hashSet = grantedPermissions;
        try {
            if (hashSet.contains(permission)) {
                return true;
            }
            Class<?> cls = null;
            try {
                cls = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Exception e2) {
            }
            if (cls == null) {
                try {
                    cls = ContextCompat.class;
                } catch (Exception e3) {
                }
            }
            if (cls == null) {
                hashSet.add(permission);
                return true;
            }
            if (((Integer) cls.getMethod("checkSelfPermission", Context.class, String.class).invoke(null, context, permission)).intValue() != 0) {
                SdkLogger.warn("PermissionUtils", "缺少 " + permission + " 权限");
                return false;
            }
            hashSet.add(permission);
            return true;
        } catch (Exception e) {
            SdkLogger.warn("PermissionUtils", e.toString());
            return true;
        }
    }
}
