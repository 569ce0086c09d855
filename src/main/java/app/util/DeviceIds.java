/*
 * Produces a device identifier and stores it in shared preferences under "udid". getUdid returns
 * the stored value when it is not empty. Otherwise it hashes the MediaDrm deviceUniqueId property
 * with SHA-256, encodes the digest, passes it through SdkHelpers.md5 and prefixes "drm". If no DRM
 * value was obtained, it falls back to PermissionRequest.getDeviceId. The result is written back.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;
import android.text.TextUtils;

import codec.ByteEncoder;
import permission.PermissionRequest;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public abstract class DeviceIds {
    static {
        new HashMap<>();
        ArrayList whiteList = new ByteList();
        whiteList.add("9774d56d682e549c");
        whiteList.add("0123456789abcdef");
        whiteList.add("0000000000000000");
    }

    public static String getUdid() {
        String str = PickerHelper.getInstance().getStringPref("udid");
        if (TextUtils.isEmpty(str)) {
            String drmId = "";
            UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
            MediaDrm mediaDrm = null;
            try {
                mediaDrm = new MediaDrm(widevineUuid);
                byte[] deviceUniqueId = mediaDrm.getPropertyByteArray("deviceUniqueId");
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(deviceUniqueId);
                drmId = ByteEncoder.encode(digest.digest());
            } catch (IllegalStateException e3) {
                e3.printStackTrace();
            } catch (Exception e4) {
                e4.printStackTrace();
            } finally {
                // Both branches release the session whenever it was opened, so its resources are
                // freed on success and on failure alike.
                if (Build.VERSION.SDK_INT >= 28) {
                    if (mediaDrm != null) {
                        mediaDrm.release();
                    }
                } else if (mediaDrm != null) {
                    mediaDrm.release();
                }
            }
            if (!TextUtils.isEmpty(drmId)) {
                str = "drm" + com.bumptech.glide.SdkHelpers.md5(drmId);
            } else {
                PermissionRequest permissionRequestM = PermissionRequest.getInstance();
                Context context = app.sdk.AppContext.getInstance().context;
                str = permissionRequestM.getDeviceId();
            }
            PickerHelper helper = PickerHelper.getInstance();
            // Locking the helper serializes this write with other code that synchronizes on the
            // same instance.
            synchronized (helper) {
                ((SharedPreferences) helper.delegate).edit().putString("udid", str).apply();
            }
        }
        return str;
    }
}
