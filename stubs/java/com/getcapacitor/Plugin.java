// Stand-in for Capacitor's Plugin base class: bridge, context, listeners, lifecycle hooks.
package com.getcapacitor;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
    protected Bridge bridge;
    private final Map<String, List<PluginCall>> eventListeners = new HashMap<>();

    void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public void load() {
    }

    public Bridge getBridge() {
        return bridge;
    }

    public Context getContext() {
        return bridge.getContext();
    }

    public AppCompatActivity getActivity() {
        return bridge.getActivity();
    }

    /** Sends the event (data may be null) to every call the web UI registered for it with addListener. */
    protected void notifyListeners(String eventName, JSObject data) {
        // Capacitor also has a notifyListeners overload that keeps an event until a listener
        // registers; this stub has only this form, so an event sent while no listener is
        // registered is dropped.
        List<PluginCall> calls;
        synchronized (eventListeners) {
            List<PluginCall> list = eventListeners.get(eventName);
            if (list == null) return;
            calls = new ArrayList<>(list);
        }
        for (PluginCall call : calls) call.resolve(data);
    }

    @PluginMethod
    public void addListener(PluginCall call) {
        String eventName = call.getString("eventName");
        call.setKeepAlive(true);
        synchronized (eventListeners) {
            List<PluginCall> list = eventListeners.get(eventName);
            if (list == null) eventListeners.put(eventName, list = new ArrayList<>());
            list.add(call);
        }
    }

    /** Removes the listener whose addListener call had the given callbackId. */
    @PluginMethod
    public void removeListener(PluginCall call) {
        String eventName = call.getString("eventName");
        String callbackId = call.getString("callbackId");
        synchronized (eventListeners) {
            List<PluginCall> list = eventListeners.get(eventName);
            if (list != null) list.removeIf(c -> c.getCallbackId().equals(callbackId));
        }
        call.resolve();
    }

    @PluginMethod
    public void removeAllListeners(PluginCall call) {
        synchronized (eventListeners) {
            eventListeners.clear();
        }
        call.resolve();
    }

    /** No permissions are declared on the base plugin: nothing to report. */
    @PluginMethod
    public void checkPermissions(PluginCall call) {
        call.resolve(new JSObject());
    }

    @PluginMethod
    public void requestPermissions(PluginCall call) {
        call.resolve(new JSObject());
    }

    public void handleOnStart() {
    }

    public void handleOnResume() {
    }

    public void handleOnPause() {
    }

    public void handleOnStop() {
    }

    public void handleOnDestroy() {
    }

    public void handleOnNewIntent(Intent intent) {
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
