/*
 * Exposes to the JavaScript layer a native browser view owned by MainActivity: showing and hiding
 * it, running scripts in it, reading its page text, and switching fullscreen, scale and desktop
 * mode. It also stores a random anonymous ID in shared preferences. Because the view may not exist
 * yet, some methods fetch it from MainActivity again and cache it in a field. The other methods
 * use whatever was cached last. Browser and navigation callbacks become JS events through
 * notifyListeners, and the visibility flag gates script execution and page-text reads.
 */
package tina.chat;

import android.app.Activity;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.UUID;

import tina.chat.browser.BrowserView;

@CapacitorPlugin(name = "NativeWebView")
public class NativeWebViewPlugin extends Plugin {

    /**
     * Cached view, refreshed from MainActivity only by setupEventListeners, showWebView and
     * enterFullscreen; hideWebView, setWindowScale and setDesktopMode skip the view entirely while
     * this is null.
     */
    private BrowserView browserView;
    /**
     * The plugin's own record, not a query of the view: set only after a successful showWebView,
     * cleared by hideWebView and handleOnDestroy.
     */
    private boolean isVisible = false;
    /**
     * With lastShownAtMs this debounces showWebView: shown at 1000 ms, the same URL at 1250 ms
     * gives 250 < 300 and is skipped, but at 1300 ms 300 is not < 300 and it reloads.
     */
    private String lastShownUrl;
    private long lastShownAtMs;
    /**
     * A non-null pair means registration already happened; both are cleared together on destroy.
     */
    private BrowserView.OnBrowserEventListener browserEventListener;
    private BrowserView.OnNavigationListener navigationListener;

    /**
     * Creates both listeners and attaches them only once a view exists; if the view is missing it
     * returns before creating them, so a later addListener call retries.
     */
    private void setupEventListeners() {
        // Avoid re-registering the same callbacks if called multiple times.
        if (browserEventListener != null && navigationListener != null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            browserView = ((MainActivity) getActivity()).getBrowserView();
        }
        if (browserView == null) {
            // BrowserView may not be created yet at first JS call.
            return;
        }

        // Browser events are forwarded with an empty payload; navigation events below carry the
        // URL.
        browserEventListener = new BrowserView.OnBrowserEventListener() {
            @Override
            public void onFullscreen() {
                JSObject data = new JSObject();
                notifyListeners("onFullscreen", data);
            }

            @Override
            public void onExitFullscreen() {
                JSObject data = new JSObject();
                notifyListeners("onExitFullscreen", data);
            }

            @Override
            public void onClose() {
                JSObject data = new JSObject();
                notifyListeners("onClose", data);
            }
        };

        navigationListener = new BrowserView.OnNavigationListener() {
            @Override
            public void onUrlNavigating(String url) {
                JSObject data = new JSObject();
                data.put("url", url);
                notifyListeners("onUrlNavigating", data);
            }

            @Override
            public void onPageFinished(String url) {
                JSObject data = new JSObject();
                data.put("url", url);
                notifyListeners("onPageFinished", data);
            }
        };

        browserView.setOnBrowserEventListener(browserEventListener);
        browserView.setOnNavigationListener(navigationListener);
    }

    /**
     * 添加事件监听器
     */
    @Override
    @PluginMethod
    public void addListener(PluginCall call) {
        String eventName = call.getString("eventName");
        // Only presence is checked; the name itself does not choose which callbacks get attached.
        if (eventName == null || eventName.isEmpty()) {
            call.reject("事件名称不能为空");
            return;
        }

        // Any non-empty event name triggers registration of all five events; the JS listener is
        // then kept by Capacitor so notifyListeners reaches it.
        setupEventListeners();

        // Capacitor registers the JS callback even when setupEventListeners found no view, so such
        // a listener hears nothing until a later call attaches the callbacks.
        super.addListener(call);
    }

    /**
     * 移除匿名 ID
     */
    @PluginMethod
    public void removeNativeAnonymousId(PluginCall call) {
        SharedPreferences prefs = null;
        try {
            // Same preferences file and key as setNativeAnonymousId, so removing here clears what
            // that method stored.
            prefs = getActivity().getApplicationContext().getSharedPreferences("tina_umami", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("anonymous_id");
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the call resolves without waiting for the disk write.
            editor.apply();

            call.resolve();
        } catch (Exception e) {
        }
    }

    /**
     * 设置匿名 ID
     */
    @PluginMethod
    public void setNativeAnonymousId(PluginCall call) {
        SharedPreferences prefs = null;
        try {
            prefs = getActivity().getApplicationContext().getSharedPreferences("tina_umami", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // 生成唯一的 anonymous_id
            String uuid = UUID.randomUUID().toString();
            // Every call makes a fresh ID and overwrites any earlier one; the value is the fixed
            // prefix followed by the 36-character UUID text.
            String anonymousId = "android_anonymous_id_" + uuid;

            editor.putString("anonymous_id", anonymousId);
            editor.apply();

            JSObject result = new JSObject();
            result.put("anonymous_id", anonymousId);
            call.resolve(result);
        } catch (Exception e) {
        }
    }

    /**
     * 显示WebView
     */
    @PluginMethod
    public void showWebView(PluginCall call) {
        String url = call.getString("url");
        // Title falls back to a default text; sharing defaults to off when the flag is absent.
        String windowHintText = call.getString("title", "网页内容");
        boolean allowShare = call.getBoolean("allowShareToSquare", false);
        if (url == null || url.isEmpty()) {
            call.reject("URL不能为空");
            return;
        }

        // A URL containing this substring turns sharing on whatever the caller passed.
        if (url.contains("squarefeed.example")) {
            allowShare = true;
        }
        // The lambda needs effectively final copies because allowShare may be reassigned above.
        final boolean finalAllowShare = allowShare;
        final String finalUrl = url;

        // All view work runs on the UI thread, and the call is resolved or rejected inside the
        // lambda, so the JS promise settles only after that work.
        getActivity().runOnUiThread(() -> {
            try {
                long now = System.currentTimeMillis();
                // lastShownUrl starts null, so equals is false and the first show always proceeds.
                if (finalUrl.equals(lastShownUrl) && (now - lastShownAtMs) < 300) {
                    JSObject r = new JSObject();
                    r.put("success", true);
                    call.resolve(r);
                    return;
                }

                // 获取BrowserView
                if (getActivity() instanceof MainActivity) {
                    browserView = ((MainActivity) getActivity()).getBrowserView();
                }

                if (browserView == null) {
                    call.reject("BrowserView未初始化");
                    return;
                }

                // 设置窗口提示
                browserView.setWindowHintText(windowHintText);

                // 设置分享权限
                browserView.setAllowShareToSquare(finalAllowShare);

                // 根据URL自动设置User-Agent
                if (finalUrl.contains("bilibili.com") || finalUrl.contains("b23.tv")) {
                    browserView.changeUserAgent();
                } else {
                    browserView.returnToOriginalUserAgent();
                }

                // Recorded only after a view was found, so a rejected attempt does not suppress an
                // immediate retry.
                lastShownUrl = finalUrl;
                lastShownAtMs = now;

                // 加载URL
                browserView.setOnNavigationListener(navigationListener);
                browserView.loadUrl(finalUrl);

                // 显示WebView
                browserView.show();
                isVisible = true;

                JSObject result = new JSObject();
                result.put("success", true);
                call.resolve(result);

            } catch (Exception e) {
                call.reject("显示WebView失败: " + e.getMessage());
            }
        });
    }

    /**
     * 隐藏WebView
     */
    @PluginMethod
    public void hideWebView(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            try {
                // Resolves success even when nothing was shown or no view is cached.
                if (browserView != null && isVisible) {
                    browserView.hide();
                    isVisible = false;
                }

                JSObject result = new JSObject();
                result.put("success", true);
                call.resolve(result);

            } catch (Exception e) {
                call.reject("隐藏WebView失败: " + e.getMessage());
            }
        });
    }

    /**
     * 检查WebView是否可见
     */
    @PluginMethod
    public void isVisible(PluginCall call) {
        // Answered from the flag directly, without a UI-thread hop.
        JSObject result = new JSObject();
        result.put("visible", isVisible);
        call.resolve(result);
    }

    /**
     * 执行JavaScript代码
     */
    @PluginMethod
    public void executeJavaScript(PluginCall call) {
        String code = call.getString("code");

        if (code == null || code.isEmpty()) {
            call.reject("JavaScript代码不能为空");
            return;
        }

        // Needs both a cached view and the flag; unlike show and hide, this check runs on the
        // calling thread.
        if (browserView != null && isVisible) {
            // The answer arrives later through the dispatcher, which receives the call to settle.
            browserView.executeJavaScript(code, new WebViewResultDispatcher(call, 0));
        } else {
            call.reject("WebView未显示");
        }
    }

    /**
     * 获取页面文本内容
     */
    @PluginMethod
    public void getPageText(PluginCall call) {
        if (browserView != null && isVisible) {
            browserView.getPageText(new WebViewResultDispatcher(call, 1));
        } else {
            call.reject("WebView未显示");
        }
    }

    /**
     * Wraps a string under the key "result"; resolvePageText below uses the key "text" instead.
     */
    static void resolveJavaScriptResult(PluginCall call, String value) {
        JSObject result = new JSObject();
        result.put("result", value);
        call.resolve(result);
    }

    static void resolvePageText(PluginCall call, String value) {
        JSObject result = new JSObject();
        result.put("text", value);
        call.resolve(result);
    }

    /**
     * Static forwarders that run the instance methods with an existing call.
     */
    static void runHideWebView(NativeWebViewPlugin plugin, PluginCall call) {
        plugin.hideWebView(call);
    }

    static void runEnterFullscreen(NativeWebViewPlugin plugin, PluginCall call) {
        plugin.enterFullscreen(call);
    }

    static void runSetDesktopMode(NativeWebViewPlugin plugin, boolean desktop, PluginCall call) {
        // The flag is the call's "enabled", which setDesktopMode reads itself.
        plugin.setDesktopMode(call);
    }

    /**
     * 进入全屏模式
     */
    @PluginMethod
    public void enterFullscreen(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            try {
                // 获取BrowserView
                if (getActivity() instanceof MainActivity) {
                    browserView = ((MainActivity) getActivity()).getBrowserView();
                }

                // A missing view still resolves success, so JS cannot tell whether fullscreen
                // happened.
                if (browserView != null) {
                    browserView.enterFullscreen();
                }

                JSObject result = new JSObject();
                result.put("success", true);
                call.resolve(result);

            } catch (Exception e) {
                call.reject("进入全屏模式失败: " + e.getMessage());
            }
        });
    }

    /**
     * 设置窗口缩放比例
     */
    @PluginMethod
    public void setWindowScale(PluginCall call) {
        // Read and narrowed to float before the hop, with 0.4 used when "scale" is absent.
        float scale = (float) call.getDouble("scale", 0.4).doubleValue();

        getActivity().runOnUiThread(() -> {
            try {
                if (browserView != null) {
                    browserView.setWindowScale(scale);
                }

                JSObject result = new JSObject();
                result.put("success", true);
                call.resolve(result);

            } catch (Exception e) {
                call.reject("设置窗口缩放失败: " + e.getMessage());
            }
        });
    }

    /**
     * 设置桌面版模式
     */
    @PluginMethod
    public void setDesktopMode(PluginCall call) {
        // Defaults to false when "enabled" is absent, so omitting it requests the non-desktop
        // mode.
        boolean desktop = call.getBoolean("enabled", false);

        getActivity().runOnUiThread(() -> {
            try {
                if (browserView != null) {
                    browserView.setDesktopMode(desktop);
                }

                JSObject result = new JSObject();
                result.put("success", true);
                call.resolve(result);

            } catch (Exception e) {
                call.reject("设置桌面模式失败: " + e.getMessage());
            }
        });
    }

    /**
     * 插件销毁时清理资源
     */
    @Override
    public void handleOnDestroy() {
        // Hides the view and drops the cached reference; the next show or fullscreen call fetches
        // it again from MainActivity.
        super.handleOnDestroy();
        if (browserView != null) {
            browserView.hide();
            browserView = null;
        }
        isVisible = false;

        // Drop the listener references so they are registered again next time.
        browserEventListener = null;
        navigationListener = null;
    }
}
