// Stand-in for Huawei HMS messaging settings: keeps the auto-init flag.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        // Only stores the flag and starts no token request.
        context.getSharedPreferences("hms_push", Context.MODE_PRIVATE).edit().putBoolean("auto_init", enabled).apply();
    }
}
