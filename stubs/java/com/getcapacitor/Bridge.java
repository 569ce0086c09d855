// Stand-in for Capacitor's Bridge: the WebView, the loaded plugins and the androidBridge message channel to the page.
package com.getcapacitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.appcompat.app.AppCompatActivity;
import com.getcapacitor.annotation.CapacitorPlugin;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class Bridge {
    private static final String TAG = "Capacitor";
    private final AppCompatActivity context;
    private final WebView webView;
    private final WebViewLocalServer localServer;
    private final Map<String, PluginHandle> plugins = new LinkedHashMap<>();
    private final HandlerThread handlerThread = new HandlerThread("CapacitorPlugins");
    private final Handler taskHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Bridge(AppCompatActivity context, WebView webView, List<Class<? extends Plugin>> pluginClasses) {
        this.context = context;
        this.webView = webView;
        this.localServer = new WebViewLocalServer(context);
        handlerThread.start();
        taskHandler = new Handler(handlerThread.getLooper());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return localServer.shouldInterceptRequest(request);
            }
        });
        webView.addJavascriptInterface(this, "androidBridge");
        for (Class<? extends Plugin> cls : pluginClasses) {
            try {
                Plugin plugin = cls.getDeclaredConstructor().newInstance();
                CapacitorPlugin annotation = cls.getAnnotation(CapacitorPlugin.class);
                String id = annotation != null && !annotation.name().isEmpty() ? annotation.name() : cls.getSimpleName();
                plugin.setBridge(this);
                plugins.put(id, new PluginHandle(id, plugin));
                plugin.load();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "Unable to load plugin " + cls.getName(), e);
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public AppCompatActivity getActivity() {
        return context;
    }

    public Context getContext() {
        return context;
    }

    /** The hostname the local server answers for (Capacitor's default, localhost). */
    public String getHost() {
        // Always the fixed WebViewLocalServer.HOST in this stub; Capacitor's Bridge takes the host
        // from the app config's hostname setting, which defaults to localhost.
        return WebViewLocalServer.HOST;
    }

    /** A message from the page: {callbackId, pluginId, methodName, options}; the method runs on the plugin thread. */
    @JavascriptInterface
    public void postMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            String callbackId = message.optString("callbackId");
            String pluginId = message.optString("pluginId");
            String methodName = message.optString("methodName");
            JSONObject options = message.optJSONObject("options");
            PluginCall call = new PluginCall(this, pluginId, callbackId, methodName, new JSObject(options == null ? "{}" : options.toString()));
            PluginHandle handle = plugins.get(pluginId);
            if (handle == null) {
                call.reject("\"" + pluginId + "\" plugin is not implemented on android");
                return;
            }
            taskHandler.post(() -> invokePluginMethod(this, handle, callbackId, call));
        } catch (Exception e) {
            Log.e(TAG, "Bad message from the page: " + json, e);
        }
    }

    /** Runs the call's method on its plugin; a method that throws rejects the call. */
    public static void invokePluginMethod(Bridge bridge, PluginHandle handle, String callbackId, PluginCall call) {
        try {
            handle.invoke(call.getMethodName(), call);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Log.e(TAG, "Error in " + handle.getId() + "." + call.getMethodName(), cause);
            call.reject(String.valueOf(cause.getMessage()), cause instanceof Exception ? (Exception) cause : null);
        }
    }

    /** Sends a result (data) or an error to the page: window.Capacitor.fromNative({...}) on the main thread. */
    void sendResponse(PluginCall call, JSObject data, JSObject error) {
        JSObject result = new JSObject();
        result.put("callbackId", call.getCallbackId());
        result.put("pluginId", call.getPluginId());
        result.put("methodName", call.getMethodName());
        result.put("save", call.isKeepAlive());
        result.put("success", error == null);
        if (error == null) result.put("data", data);
        else result.put("error", error);
        String script = "window.Capacitor.fromNative(" + result + ")";
        mainHandler.post(() -> webView.evaluateJavascript(script, null));
    }

    void onStart() {
        for (PluginHandle h : plugins.values()) h.getInstance().handleOnStart();
    }

    void onResume() {
        for (PluginHandle h : plugins.values()) h.getInstance().handleOnResume();
    }

    void onPause() {
        for (PluginHandle h : plugins.values()) h.getInstance().handleOnPause();
    }

    void onStop() {
        for (PluginHandle h : plugins.values()) h.getInstance().handleOnStop();
    }

    void onDestroy() {
        for (PluginHandle h : plugins.values()) h.getInstance().handleOnDestroy();
        handlerThread.quitSafely();
        webView.destroy();
    }

    void onNewIntent(android.content.Intent intent) {
        for (PluginHandle h : plugins.values()) h.getInstance().handleOnNewIntent(intent);
    }

    void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Every loaded plugin gets each activity result here, whatever its request code;
        // Capacitor's Bridge looks up the one plugin registered for that request code and hands
        // the result to Cordova plugins if none is found.
        for (PluginHandle h : plugins.values()) h.getInstance().handleOnActivityResult(requestCode, resultCode, data);
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every loaded plugin gets each permission result here; Capacitor's Bridge passes it only
        // to the plugin registered for that request code, falling back to Cordova plugins when
        // none matches.
        for (PluginHandle h : plugins.values()) h.getInstance().handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
