// Stand-in for Capacitor's PluginHandle: one loaded plugin, its name and its @PluginMethod methods.
package com.getcapacitor;

import java.lang.reflect.Method;

public class PluginHandle {
    private final String id;
    private final Plugin instance;

    PluginHandle(String id, Plugin instance) {
        this.id = id;
        this.instance = instance;
    }

    public String getId() {
        return id;
    }

    public Plugin getInstance() {
        return instance;
    }

    /** Runs the named @PluginMethod with the call. */
    public void invoke(String methodName, PluginCall call) throws Exception {
        for (Method m : instance.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(PluginMethod.class)
                    && m.getParameterCount() == 1 && m.getParameterTypes()[0] == PluginCall.class) {
                m.invoke(instance, call);
                return;
            }
        }
        throw new NoSuchMethodException("No method " + methodName + " found for plugin " + id);
    }
}
