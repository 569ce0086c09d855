/*
 * Makes a WebView present itself to pages as the WeChat in-app browser. apply appends a
 * MicroMessenger token to the user agent and keeps the original in a view tag, so
 * restoreOriginalUserAgent can put it back. It then exposes a Java object to page JavaScript under
 * the name WeixinJSBridge, whose invoke answers each call that has a callback id with an ok
 * result. It does this by posting a script to the UI thread that looks up the page's callback by
 * id. injectBridgeReadyScript separately fires the WeixinJSBridgeReady event when the bridge is
 * already defined.
 */
package tina.chat.browser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 微信 WebView 兼容：追加 MicroMessenger UA 并注入 WeixinJSBridge
 */
public final class WeChatWebViewCompat {
    /**
     * The private constructor keeps this class to static helpers only.
     */
    private WeChatWebViewCompat() {
    }

    private static final String TAG = "WeChatCompat";

    /**
     * The global name on window under which page scripts see the bridge object.
     */
    private static final String JS_BRIDGE_NAME = "WeixinJSBridge";

    /**
     * Its hashCode is the View tag key for the saved user agent, so storing and restoring must use
     * this same string.
     */
    private static final String KEY_ORIGINAL_UA = "WeChatCompat#originalUA";

    // 默认 MicroMessenger 版本号
    private static final String DEFAULT_MM_VERSION = "8.0.23";

    /**
     * 设置 UA 并给 page 注入 WeixinJSBridge
     */
    public static void apply(WebView webView, Context context) {
        // A null webView or context makes apply do nothing. Afterwards, a failed user-agent step
        // is only logged, and the bridge step still runs.
        if (webView == null || context == null) return;
        try {
            // 1) 设置 UA
            enableWeChatUserAgent(webView, null);
        } catch (Throwable t) {
            Log.w(TAG, "enableWeChatUserAgent fail", t);
        }
        try {
            // 2) 注入 JS Bridge 对象
            injectWeixinBridge(webView, context);
        } catch (Throwable t) {
            Log.w(TAG, "injectWeixinBridge fail", t);
        }
    }


    /**
     * Appends the token only when the current user agent lacks "micromessenger" in any letter
     * case. Repeated calls therefore do not stack tokens or overwrite the saved original with an
     * already modified string, and an empty override falls back to the default version.
     */
    public static void enableWeChatUserAgent(WebView webView, String versionOverride) {
        if (webView == null) return;
        WebSettings settings = webView.getSettings();
        // Null becomes an empty string, so toLowerCase and concatenation cannot fail.
        String ua = safe(settings.getUserAgentString());
        String ver = TextUtils.isEmpty(versionOverride) ? DEFAULT_MM_VERSION : versionOverride;
        // 标准微信 UA 片段："... MicroMessenger/版本 MMWEBID/xxx ..."
        if (!ua.toLowerCase().contains("micromessenger")) {
            // 只在未包含时添加
            String saved = ua;
            // 将原始 UA 暂存于 WebView 的 tag，便于恢复
            storeOriginalUA(webView, saved);
            // Trimming removes whitespace at the edges before one space is added. For "Mozilla/5.0
            // X" and version 8.0.23 the result is "Mozilla/5.0 X MicroMessenger/8.0.23", and an
            // empty user agent yields a leading space.
            String newUA = (saved + " ").trim() + " MicroMessenger/" + ver;
            settings.setUserAgentString(newUA);
            try {
                Log.d(TAG, "UA updated for WeChat compat: " + newUA);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * The script dispatches a WeixinJSBridgeReady event so waiting page listeners run, but only
     * when window.WeixinJSBridge is already defined. Otherwise it just registers an empty
     * listener, and its own try/catch swallows page errors.
     */
    public static void injectBridgeReadyScript(WebView webView) {
        if (webView == null) return;
        String js = "(function(){\n" +
                "try{\n" +
                "  if (typeof window.WeixinJSBridge === 'undefined') {\n" +
                "    document.addEventListener('WeixinJSBridgeReady', function onBridgeReady(){}, false);\n" +
                "  } else {\n" +
                "    var evt = document.createEvent('Events');\n" +
                "    evt.initEvent('WeixinJSBridgeReady');\n" +
                "    document.dispatchEvent(evt);\n" +
                "  }\n" +
                "}catch(e){}\n" +
                "})();";
        try {
            // WebView calls belong on the UI thread. The null callback discards the script's
            // return value.
            webView.evaluateJavascript(js, null);
        } catch (Throwable t) {
            Log.w(TAG, "injectBridgeReadyScript failed", t);
        }
    }


    /**
     * Each call registers a new bridge instance under the same name, and the object appears to
     * page scripts only after the next page load.
     */
    public static void injectWeixinBridge(WebView webView, Context context) {
        if (webView == null || context == null) return;
        try {
            // 将 Java 实现的桥挂载为 JS 可访问的接口
            webView.addJavascriptInterface(new WeixinJSBridgeInterface(context, webView), JS_BRIDGE_NAME);
        } catch (Throwable t) {
            Log.w(TAG, "injectWeixinBridge failed", t);
            // Returns before the success log when registration threw.
            return;
        }
        try {
            Log.d(TAG, "WeixinJSBridge injected via addJavascriptInterface");
        } catch (Throwable ignore) {
        }
    }

    public static void restoreOriginalUserAgent(WebView webView) {
        if (webView == null) return;
        // Reads the string saved by storeOriginalUA under the same hashed key. Nothing happens
        // when no string was stored, for instance when enableWeChatUserAgent found the token
        // already present.
        Object tag = webView.getTag(KEY_ORIGINAL_UA.hashCode());
        if (tag instanceof String) {
            try {
                webView.getSettings().setUserAgentString((String) tag);
            } catch (Throwable t) {
                Log.w(TAG, "restore UA failed", t);
                return;
            }
            try {
                Log.d(TAG, "UA restored to original");
            } catch (Throwable ignore) {
            }
        }
    }

    private static String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Uses the key's hashCode as tag id. Any exception from setTag is swallowed, and
     * restoreOriginalUserAgent then finds no string and leaves the user agent unchanged.
     */
    private static void storeOriginalUA(WebView webView, String ua) {
        try {
            webView.setTag(KEY_ORIGINAL_UA.hashCode(), ua);
        } catch (Throwable ignore) {
        }
    }

    /**
     * WeixinJSBridge 的一个最小兼容实现，暴露 'invoke' 方法，
     * 对任何 action 都回调 ok。
     */
    public final static class WeixinJSBridgeInterface {
        /**
         * The WebView that receives callback scripts: invoke posts to it and runScript evaluates
         * on it.
         */
        private final WebView webView;
        private final Context appContext;

        public WeixinJSBridgeInterface(Context context, WebView webView) {
            this.appContext = context.getApplicationContext();
            this.webView = webView;
        }

        // 供 MultiArgTask 在主线程执行回调脚本
        public static void evaluateScript(WeixinJSBridgeInterface bridge, String js) {
            // Gives the posted task access to the private runScript.
            bridge.runScript(js);
        }

        /**
         * Page calls arrive on a background thread rather than the UI thread, so the result script
         * is posted instead of run here. The action and params are only logged, and every call
         * receives errMsg ok with empty data.
         */
        @JavascriptInterface
        public void invoke(final String action, String json, final String callbackId) {
            try {
                Log.d(TAG, "WeixinJSBridge.invoke name=" + action + ", cb=" + callbackId + ", params=" + json);
            } catch (Throwable ignore) {
            }

            // 默认都返回 ok
            try {
                // An empty callbackId yields null, so calls without a callback post nothing.
                String js = buildSimpleCallbackJs(callbackId, "ok", "");
                if (!TextUtils.isEmpty(js)) {
                    // JS 回调需在主线程执行
                    webView.post(new MultiArgTask(6, this, js));
                }
            } catch (Throwable t) {
                Log.w(TAG, "invoke callback failed", t);
            }
        }

        private void runScript(String js) {
            // Reached through the posted task on the UI thread; the script's result is discarded.
            webView.evaluateJavascript(js, null);
        }

        /**
         * 生成调用 window.__wx_cb_map[cbId]({errMsg, data}) 的 JS 回调脚本；cbId 为空时返回 null。
         */
        private String buildSimpleCallbackJs(String cbId, String errMsg, String dataJson) {
            // Every value is escaped before going inside double-quoted JavaScript strings, and
            // data arrives as a string, not a parsed object. A missing map or entry is skipped by
            // the cb check, and thrown errors are swallowed.
            if (TextUtils.isEmpty(cbId)) return null;
            String payload = dataJson == null ? "" : dataJson;
            return "(function(){try{var cb=window.__wx_cb_map && window.__wx_cb_map[\"" + escape(cbId) + "\"];"
                    + "if(cb){cb({errMsg:\"" + escape(errMsg == null ? "" : errMsg) + "\",data:\"" + escape(payload) + "\"});}}catch(e){}})();";
        }

        private static String escape(String s) {
            // Backslashes are replaced first so the ones added later are not doubled again,
            // turning a"b into a\"b. U+2028 and U+2029 are escaped because older JavaScript treats
            // them as line ends inside string literals. Null input would throw, so callers
            // substitute empty strings first.
            return s.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r")
                    .replace(String.valueOf((char) 0x2028), "\\u2028")
                    .replace(String.valueOf((char) 0x2029), "\\u2029");
        }
    }
}
