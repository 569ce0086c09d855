// Stand-in for the Honor push client: supported on Honor devices, a per-install random token in the app's preferences, results posted to the main thread.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private SharedPreferences prefs;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        // This stub only compares the maker and brand names, while the Honor SDK checks whether
        // its push service is present on the device.
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public void init(Context context, boolean autoInit) {
        prefs = context.getApplicationContext().getSharedPreferences("honor_push", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("auto_init", autoInit).apply();
    }

    public synchronized void getPushToken(HonorPushCallback<String> callback) {
        if (prefs == null) {
            main.post(() -> callback.onFailure(8001, "not initialized"));
            return;
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            // This stub makes the token on the device as 32 random hex characters and keeps it
            // until deletePushToken, while the Honor SDK gets the token from Honor's push service.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        String result = token;
        main.post(() -> callback.onSuccess(result));
    }

    public synchronized void deletePushToken(HonorPushCallback<Void> callback) {
        prefs.edit().remove("token").commit();
        main.post(() -> callback.onSuccess(null));
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        prefs.edit().putBoolean("notification_center", true).apply();
        main.post(() -> callback.onSuccess(null));
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        prefs.edit().putBoolean("notification_center", false).apply();
        main.post(() -> callback.onSuccess(null));
    }

    public void getNotificationCenterStatus(HonorPushCallback<Boolean> callback) {
        boolean on = prefs.getBoolean("notification_center", true);
        main.post(() -> callback.onSuccess(on));
    }
}
