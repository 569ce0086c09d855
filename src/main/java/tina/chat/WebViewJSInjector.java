/*
 * Bridges one WebView and the native side through static state set by init. It registers a
 * permission interface and a speech interface as JavaScript objects, copies the anonymous id into
 * the page, and offers helpers that run JavaScript or call named page functions. Permission calls
 * from the page hop to the UI thread through runnables, check or request Android permissions, and
 * answer with a JSON string passed to window[callbackName]. localStorage reads are posted to the
 * WebView's thread, and their results go to a WebStorageCallback. init must run before the other
 * methods, since they read the fields it sets.
 */
package tina.chat;

import callback.PermissionCallback;
import permission.ActivityStarter;
import permission.PermissionLists;
import permission.PermissionRequest;
import permission.StartActivityDelegate;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

// Java端与网页端通信的javascript注入
// 主要负责javascript的注入和运行
public class WebViewJSInjector {
    /**
     * These static fields are shared by every helper and set only in init.
     */
    private static WebView webView;
    private static MainActivity mainActivity;
    private static PermissionInterface permissionInterface;

    static FunASRManager funASRManager;
    /**
     * 初始化
     */
    public static void init(MainActivity activity, WebView wView) {
        mainActivity = activity;
        webView = wView;

        // 注册 JavaScript 接口
        permissionInterface = new PermissionInterface();
        // Exposed to page scripts as window.AndroidPermissions; JavaScript can call only its
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(permissionInterface, "AndroidPermissions");

        // 初始化并注册 FunASR 接口
        funASRManager = new FunASRManager(activity, webView);
        // Exposed to page scripts as window.AndroidFunASR.
        webView.addJavascriptInterface(funASRManager, "AndroidFunASR");

        // 获取 anonymous_id 并写入网页 localStorage
        android.content.SharedPreferences umamiPrefs = activity.getApplicationContext().getSharedPreferences("tina_umami", android.content.Context.MODE_PRIVATE);
        String anonymousId = umamiPrefs.getString("anonymous_id", "");

        // Posting queues the work on the WebView's UI thread instead of running it inside init.
        webView.post(new WebViewJsRunnable(anonymousId, 1));
    }

    /**
     * 获取主Activity实例
     */
    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * 在网页中执行一段JavaScript代码
     */
    public static void runJavascript(String javascript) {
        // evaluateJavascript must be called on the UI thread, and the null callback discards the
        // result.
        webView.evaluateJavascript(javascript, null);
    }

    /**
     * 安全调用 JavaScript 回调函数
     * @param callbackName 回调函数名
     * @param jsonData JSON数据字符串
     */
    private static void executeCallback(String callbackName, String jsonData) {
        // 回调名作为字符串属性名传入，不拼接成代码
        String name = org.json.JSONObject.quote(callbackName);
        // For callbackName onMic, the script calls window["onMic"](jsonData) only if that property
        // is set. jsonData is inserted as code, so it must be a valid JavaScript expression such
        // as a JSON object literal.
        String js = "if(window[" + name + "]) { window[" + name + "](" + jsonData + "); }";
        // Before init, or with no WebView, the callback is dropped without notice.
        if (webView != null) {
            webView.post(new WebViewJsRunnable(js, 0));
        }
    }

    /**
     * Java端调用 JavaScript 回调函数
     * @param callbackName 回调函数名
     * @param jsonData JSON数据
     */
    public static void invokeJsCallback(String callbackName, String jsonData) {
        executeCallback(callbackName, jsonData);
    }

    /**
     * 空回调，不做处理
     */
    public static void onInitComplete(String value) {
    }

    /**
     * 存储 anonymous_id 到 localStorage
     */
    public static void storeAnonymousId(String anonymousId) {
        // anonymousId goes inside single quotes unescaped, so it must not contain a quote or
        // backslash.
        String code = "localStorage.setItem('anonymous_id', '" + anonymousId + "');";
        // onInitComplete ignores the value that setItem returns.
        webView.evaluateJavascript(code, WebViewJSInjector::onInitComplete);
    }

    /**
     * value is the JSON-encoded result of the page script, and success is false when it was null
     * or the text null.
     */
    public interface WebStorageCallback {
        void onResult(String value, boolean success);
    }

    public static void getCasdoorToken(WebStorageCallback callback) {
        if (webView != null) {
            // Queues a WebStorageTask on the WebView's thread; with no WebView, the callback gets
            // null and false at once.
            webView.post(new WebStorageTask(callback, 0));
        } else {
            callback.onResult(null, false);
        }
    }

    public static void requestCasdoorToken(final WebStorageCallback callback) {
        // The callback receives the value JSON-encoded: a stored token arrives wrapped in double
        // quotes, and a missing key arrives as the text null.
        webView.evaluateJavascript("localStorage.getItem('casdoor_token');", new WebStorageValueCallback(callback, 1));
    }

    public static void getWebLocalStorage(WebStorageCallback callback) {
        if (webView != null) {
            webView.post(new WebStorageTask(callback, 1));
        } else {
            callback.onResult(null, false);
        }
    }

    public static void requestWebLocalStorage(final WebStorageCallback callback) {
        // The stringified object comes back JSON-encoded again as a string literal, for example
        // "{\"k\":\"v\"}".
        webView.evaluateJavascript("JSON.stringify(localStorage);", new WebStorageValueCallback(callback, 0));
    }

    public static void deliverWebStorageResult(WebStorageCallback callback, String value) {
        // An empty stored string arrives as "\"\"", which counts as success; only null or the text
        // null fails.
        boolean success = value != null && !"null".equals(value);
        callback.onResult(value, success);
    }

    public static void deliverCasdoorTokenResult(WebStorageCallback callback, String value) {
        boolean success = value != null && !"null".equals(value);
        callback.onResult(value, success);
    }

    /**
     * WebView JS 注入类，提供权限管理的 JavaScript 接口
     */
    public static class PermissionInterface {
        @JavascriptInterface
        public void openAppSettings(final String callbackName) {
            final MainActivity activity = WebViewJSInjector.getMainActivity();
            // JavaScript interface methods run on a WebView background thread, so the work moves
            // to the UI thread.
            activity.runOnUiThread(new WebViewJsRunnable(callbackName, 3));
        }

        public static void runOpenAppSettings(final String callbackName) {
            final MainActivity activity = WebViewJSInjector.getMainActivity();
            // Builds the app-details settings intent from an empty permission list.
            final Intent intent = PermissionLists.getApplicationDetailsIntent(activity, new ArrayList<String>(0));
            ActivityStarter.startActivityForResult(new StartActivityDelegate(7, activity), intent, 1025);
            // Success is reported right after the settings screen starts, without waiting for the
            // user to return.
            WebViewJSInjector.invokeJsCallback(callbackName, "{ \"success\": true, \"message\": \"已跳转到应用设置页面\" }");
        }

        @JavascriptInterface
        public void checkMicrophonePermission(final String callbackName) {
            final MainActivity activity = WebViewJSInjector.getMainActivity();
            activity.runOnUiThread(new WebViewJsRunnable(callbackName, 2));
        }

        public static void runMicrophoneCheck(final String callbackName) {
            final MainActivity activity = WebViewJSInjector.getMainActivity();
            final String permission = "android.permission.RECORD_AUDIO";
            final boolean hasPermission = PermissionRequest.hasPermissions(activity, permission);

            // 返回权限检查结果给 JavaScript
            final String response = "{ \"hasPermission\": " + hasPermission + ", \"permission\": \"microphone\" }";
            // The reply carries only the current state, for example { "hasPermission": false,
            // "permission": "microphone" }.
            WebViewJSInjector.invokeJsCallback(callbackName, response);
        }

        @JavascriptInterface
        public void requestMicrophonePermission(final String callbackName) {
            final MainActivity activity = WebViewJSInjector.getMainActivity();
            // Mode 1 makes PermissionTask call runMicrophoneRequest.
            activity.runOnUiThread(new PermissionTask(this, callbackName, 1));
        }

        public static void runMicrophoneRequest(PermissionInterface bridge, final String callbackName) {
            final MainActivity activity = WebViewJSInjector.getMainActivity();
            final String permission = "android.permission.RECORD_AUDIO";

            final PermissionRequest permissionRequest = new PermissionRequest(activity);
            permissionRequest.permission(permission);
            permissionRequest.request(new PermissionCallback() {
                @Override
                public void onGranted(List<String> grantedPermissions, boolean isAllGranted) {
                    String response = "{ \"granted\": true, \"permission\": \"microphone\", \"message\": \"麦克风权限已授权\" }";
                    WebViewJSInjector.invokeJsCallback(callbackName, response);
                }

                @Override
                public void onDenied(List<String> deniedPermissions, boolean isDoNotAskAgain) {
                    // When isDoNotAskAgain is true, the reply sets doNotAskAgain to true and its
                    // message asks the user to enable the permission in settings.
                    String response = "{ \"granted\": false, \"permission\": \"microphone\", \"doNotAskAgain\": " + isDoNotAskAgain + ", \"message\": \"" + (isDoNotAskAgain ? "麦克风权限已被永久拒绝，请前往设置页面手动开启" : "麦克风权限被拒绝") + "\" }";
                    WebViewJSInjector.invokeJsCallback(callbackName, response);
                }
            });
        }

        @JavascriptInterface
        public void checkLocationPermission(final String callbackName) {
            final MainActivity activity = WebViewJSInjector.getMainActivity();
            activity.runOnUiThread(new WebViewJsRunnable(callbackName, 4));
        }

        public static void runLocationCheck(final String callbackName) {
            final MainActivity activity = WebViewJSInjector.getMainActivity();
            // 检查两种定位权限中的任一种
            final boolean hasFineLocation = PermissionRequest.hasPermissions(activity, "android.permission.ACCESS_FINE_LOCATION");
            final boolean hasCoarseLocation = PermissionRequest.hasPermissions(activity, "android.permission.ACCESS_COARSE_LOCATION");
            // Either grant counts, so an app allowed only approximate location still reports
            // hasPermission true.
            final boolean hasLocationPermission = hasFineLocation || hasCoarseLocation;

            // 返回权限检查结果给 JavaScript
            final String response = "{ \"hasPermission\": " + hasLocationPermission + ", \"permission\": \"location\" }";
            WebViewJSInjector.invokeJsCallback(callbackName, response);
        }

        @JavascriptInterface
        public void requestLocationPermission(final String callbackName) {
            final MainActivity activity = WebViewJSInjector.getMainActivity();
            // Mode 0 makes PermissionTask call runLocationRequest.
            activity.runOnUiThread(new PermissionTask(this, callbackName, 0));
        }

        @SuppressWarnings("unchecked")
        public static void runLocationRequest(PermissionInterface bridge, final String callbackName) {
            final MainActivity activity = WebViewJSInjector.getMainActivity();

            final PermissionRequest permissionRequest = new PermissionRequest(activity);

            // 同时申请精确和大致位置
            final String fineLocationPermission = "android.permission.ACCESS_FINE_LOCATION";
            final String coarseLocationPermission = "android.permission.ACCESS_COARSE_LOCATION";

            List<String> permissions = PermissionLists.asArrayList(new String[]{fineLocationPermission, coarseLocationPermission});

            // 添加权限到请求队列（跳过已存在的）
            if (!permissions.isEmpty()) {
                for (String permission : permissions) {
                    // The cast requires the request to keep its permissions in an ArrayList, which
                    // is mutated here directly.
                    ArrayList<String> requested = (ArrayList<String>) permissionRequest.permissions;
                    if (!PermissionLists.containsPermission(permission, requested)) {
                        requested.add(permission);
                    }
                }
            }

            // 请求权限
            permissionRequest.request(new PermissionCallback() {
                @Override
                public void onGranted(List<String> grantedPermissions, boolean isAllGranted) {
                    // 定位权限已授权
                    String response = "{ \"granted\": true, \"permission\": \"location\", \"message\": \"定位权限已授权\" }";
                    // The reply ignores isAllGranted, so a partial grant delivered here still
                    // reports granted true.
                    WebViewJSInjector.invokeJsCallback(callbackName, response);
                }

                @Override
                public void onDenied(List<String> deniedPermissions, boolean isDoNotAskAgain) {
                    // 定位权限被拒绝
                    String response = "{ \"granted\": false, \"permission\": \"location\", \"doNotAskAgain\": " + isDoNotAskAgain + ", \"message\": \"" + (isDoNotAskAgain ? "定位权限已被永久拒绝，请前往设置页面手动开启" : "定位权限被拒绝") + "\" }";
                    // When isDoNotAskAgain is true, the message points the user to the settings
                    // page, which openAppSettings can open.
                    WebViewJSInjector.invokeJsCallback(callbackName, response);
                }
            });
        }

    }

}
