// Stand-in for HMS AGConnect's AGConnectInstanceImpl.
package impl;

import android.content.Context;

import app.instance.InstanceRegistry;

public final class AGConnectInstanceImpl extends InstanceRegistry {
    public final Context context;
    public final String name;

    public AGConnectInstanceImpl(Context context, String name) {
        this.context = context;
        this.name = name;
    }
}
