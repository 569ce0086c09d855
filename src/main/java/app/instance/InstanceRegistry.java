/*
 * Looks up instances in a shared map keyed by a string, creating the implementation under a single
 * lock so concurrent callers asking for the same key get the same object.
 */
package app.instance;

import core.RegisteredInstance;

import android.content.Context;

import impl.AGConnectInstanceImpl;

import java.util.HashMap;

public abstract class InstanceRegistry implements RegisteredInstance {
    // One instance per package name, created on first request.
    public static final HashMap<String, InstanceRegistry> instances = new HashMap();
    public static final Object lock = new Object();

    public static InstanceRegistry getDefaultInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context, so the lookup still
        // uses its package name.
        if (applicationContext == null) {
            applicationContext = context;
        }
        return getInstance(applicationContext, applicationContext.getPackageName());
    }

    public static InstanceRegistry getInstance(Context context, String str) {
        InstanceRegistry registry;
        synchronized (lock) {
            HashMap<String, InstanceRegistry> hashMap = instances;
            registry = hashMap.get(str);
            // Repeated requests for a key return the first instance; the context passed by later
            // calls is ignored.
            if (registry == null) {
                registry = new AGConnectInstanceImpl(context, str);
                hashMap.put(str, registry);
            }
        }
        return registry;
    }
}
