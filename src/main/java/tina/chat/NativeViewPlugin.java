/*
 * Capacitor plugin registered as "NativeView" that lets the web layer show, hide and place a
 * WebView through static calls on GenericWebBrowsingTool, and lets native code push "webviewState"
 * events back to JavaScript. load stores the plugin in a static field, so sendWebViewEvent only
 * delivers after the bridge has loaded the plugin. initView and destroyView hand their work to the
 * UI thread and resolve the call from there, while updatePosition runs on whichever thread invokes
 * it.
 */
package tina.chat;

import android.app.Activity;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import tina.chat.toolscall.GenericWebBrowsingTool;

@CapacitorPlugin(name = "NativeView")
public class NativeViewPlugin extends Plugin {
    /**
     * Holds the most recently loaded plugin; it stays null until load runs.
     */
    private static NativeViewPlugin instance;

    @Override
    public void load() {
        super.load();
        instance = this;
        Log.d("NativeViewPlugin", "Plugin instance saved");
    }

    /**
     * Before load has run the event is dropped and only a warning is logged.
     */
    public static void sendWebViewEvent(String eventType) {
        if (instance != null) {
            JSObject data = new JSObject();
            data.put("type", eventType);
            instance.notifyListeners("webviewState", data);
            Log.d("NativeViewPlugin", "✅ WebView event sent: " + eventType);
        } else {
            Log.w("NativeViewPlugin", "Plugin instance is null, cannot send event: " + eventType);
        }
    }

    @PluginMethod
    public void initView(PluginCall call) {
        Activity activity = getActivity();
        // The call is resolved from inside the runnable, so the JavaScript promise settles only
        // after showWebView has run on the UI thread.
        activity.runOnUiThread(() -> {
            runInitView(call);
        });
    }

    @PluginMethod
    public void destroyView(PluginCall call) {
        Log.d("NativeViewPlugin", "[destroyView] Method called");
        Activity activity = getActivity();
        activity.runOnUiThread(() -> {
            runDestroyView(call);
        });
        Log.d("NativeViewPlugin", "[destroyView] Runnable posted to UI thread");
    }

    @PluginMethod
    public void updatePosition(PluginCall call) {
        // Any missing key falls back to a default: x and y to 0, width and height to 100.
        float x = call.getFloat("x", 0f);
        float y = call.getFloat("y", 0f);
        float width = call.getFloat("width", 100f);
        float height = call.getFloat("height", 100f);
        
        Log.d("NativeViewPlugin", "[updatePosition] Called with x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
        
        // 使用GenericWebBrowsingTool更新WebView位置和大小
        GenericWebBrowsingTool.updateWebViewPosition(x, y, width, height);
        Log.d("NativeViewPlugin", "✅ WebView position updated via GenericWebBrowsingTool: x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
        
        call.resolve();
    }

    /**
     * Static so it can run from the lambda without touching plugin state; callers must already be
     * on the UI thread.
     */
    static void runInitView(PluginCall call) {
        // 使用GenericWebBrowsingTool来显示WebView
        GenericWebBrowsingTool.showWebView();
        Log.d("NativeViewPlugin", "✅ WebView shown via GenericWebBrowsingTool");
        call.resolve();
    }

    static void runDestroyView(PluginCall call) {
        // 使用GenericWebBrowsingTool来隐藏WebView，而不是删除它
        GenericWebBrowsingTool.hideWebView();
        Log.d("NativeViewPlugin", "✅ WebView hidden via GenericWebBrowsingTool");
        call.resolve();
        // Logged after resolve, so the log confirms the promise was settled.
        Log.d("NativeViewPlugin", "[destroyView] call.resolve() executed");
    }
}
