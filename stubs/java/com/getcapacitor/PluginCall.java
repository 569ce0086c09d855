// Stand-in for Capacitor's PluginCall: one call from the web UI, its options, and its answer back to the page.
package com.getcapacitor;

import org.json.JSONArray;

public class PluginCall {
    private final Bridge bridge;
    private final String pluginId;
    private final String callbackId;
    private final String methodName;
    private final JSObject data;
    private boolean keepAlive;

    public PluginCall(Bridge bridge, String pluginId, String callbackId, String methodName, JSObject data) {
        this.bridge = bridge;
        this.pluginId = pluginId;
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.data = data == null ? new JSObject() : data;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getMethodName() {
        return methodName;
    }

    public JSObject getData() {
        return data;
    }

    public String getString(String name) {
        return getString(name, null);
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Boolean getBoolean(String name) {
        return getBoolean(name, null);
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * Here any JSON number is accepted and cut to an int (2.7 gives 2), whereas Capacitor's getInt
     * returns the default unless the value is already an Integer.
     */
    public Integer getInt(String name, Integer defaultValue) {
        Object value = data.opt(name);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public Float getFloat(String name, Float defaultValue) {
        Object value = data.opt(name);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    public Double getDouble(String name, Double defaultValue) {
        Object value = data.opt(name);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    public JSONArray getArray(String name) {
        return data.optJSONArray(name);
    }

    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = Boolean.TRUE.equals(keepAlive);
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void resolve() {
        bridge.sendResponse(this, new JSObject(), null);
    }

    public void resolve(JSObject result) {
        bridge.sendResponse(this, result == null ? new JSObject() : result, null);
    }

    public void reject(String message) {
        reject(message, null);
    }

    public void reject(String message, Exception exception) {
        bridge.sendResponse(this, null, new JSObject().put("message", message));
    }
}
