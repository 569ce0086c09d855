/*
 * Wraps one WebView in a FrameLayout so the app can load pages, read back page text, title or
 * script results, and report navigation to one listener, while touches never reach the page. The
 * constructor configures the WebView, then posts the touch lock plus a random user-agent pick and
 * cookie wipe to run after the current message. Loads fade the WebView out, load, and
 * onPageStarted fades it back in. When the renderer process dies, the dead WebView is removed and
 * destroyed, and a new one is swapped into the final field by reflection and reloaded at the old
 * URL. setScale sizes the WebView to the screen and, after the next layout, scales it down to the
 * parent's width.
 */
package tina.chat.browser;

import android.graphics.Bitmap;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 简单 WebView 封装
 * 提供 WebView 的基本功能和优化设置
 * 包含拦截触摸事件、禁用用户交互、设置随机 UserAgent
 */
public class SimpleWebView extends FrameLayout {

    private static final String TAG = "SimpleWebView";

    // 拟人化 UserAgent 列表
    private static final String[] USER_AGENTS = {
        "Mozilla/5.0 (Linux; Android 12; HarmonyOS; LIO-AN00; HMSCore 6.15.4.332) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/114.0.5735.196 HuaweiBrowser/16.0.11.301 Mobile Safari/537.36",
        "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/138.0.0.0 Mobile Safari/537.36",
        "Mozilla/5.0 (Linux; U; Android 13; zh-cn; 21091116UC Build/TP1A.220624.014) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/135.0.7049.79 Mobile Safari/537.36 XiaoMi/MiuiBrowser/20.8.81209"
    };

    /**
     * One unseeded generator shared by every instance; each construction and each rebuild draws a
     * fresh index.
     */
    private static final Random RANDOM = new Random();

    /**
     * Replaced by reflection in recreateWebViewWithUrl, so callers should read this field each
     * time rather than keep the WebView it holds.
     */
    public final WebView webView;
    /**
     * The pending one-shot listener from setScale, kept so a repeat call can remove it before it
     * fires; null when none is pending.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * May be null; every callback site checks it before use.
     */
    private OnNavigationListener onNavigationListener;

    /**
     * Every method has an empty default, so an implementation overrides only what it needs.
     */
    public interface OnNavigationListener {
        default void onUrlNavigating(String url) {
            // 默认实现，什么都不做
        }
        default void onPageFinished(String url) {
            // 默认实现，什么都不做
        }
        /**
         * Called only for main-frame responses; subresource errors are filtered out before this.
         */
        default void onHttpError(String url, int statusCode, String description) {
            // 默认实现，什么都不做
        }
    }

    public SimpleWebView(Context context) {
        this(context, null);
    }

    public SimpleWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(0);

        // 允许绘制到子视图外部
        setClipChildren(false);
        // With setClipChildren(false), lets the scaled WebView draw past its own bounds and into
        // the padding.
        setClipToPadding(false);

        // 创建 WebView
        webView = new WebView(context);
        LayoutParams webViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        addView(webView, webViewParams);

        // Settings and clients are in place before any URL can be loaded.
        setupWebView();
        // Posted to the UI thread's queue, so these run after the constructor returns.
        post(() -> {
            disableWebViewInteraction();
            setupRandomUserAgent();
        });
    }

    /**
     * 禁用 WebView 的用户交互，拦截所有触摸事件
     */
    private void disableWebViewInteraction() {
        // 使 WebView 不可交互
        webView.setClickable(false);
        webView.setLongClickable(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // 屏蔽触摸事件分发和处理
        webView.setOnTouchListener(SimpleWebView::consumeTouch);

        Log.d(TAG, "✅ WebView 用户交互已禁用");
    }

    /**
     * Package-visible so it can serve as a method reference; both arguments are ignored.
     */
    static boolean consumeTouch(View view, MotionEvent event) {
        return true; // 消费所有触摸事件，WebView 不再处理
    }

    /**
     * A JSON string value is decoded whole, so every escape is undone once. For example, "a\nb"
     * becomes a, then a newline, then b. A null value is passed through as null, and the callback
     * must not be null.
     */
    static void deliverPageText(BrowserView.PageTextCallback callback, String processedText) {
        if (processedText != null) {
            // 去除首尾的引号并处理转义字符（如果整个字符串被引号包围）
            if (processedText.startsWith("\"") && processedText.endsWith("\"")) {
                // Wrapping the quoted value in brackets lets the JSON parser read it as one string
                // element; if parsing fails, the quoted text goes on unchanged. An empty page body
                // yields a quoted empty string, which decodes to the empty string.
                try { processedText = new JSONArray("[" + processedText + "]").getString(0); } catch (JSONException ignore) {}
            }
        }

        callback.onResult(processedText);
    }

    /**
     * Runs the same two steps the constructor posts, but at once on the calling thread, which must
     * be the UI thread since both touch the WebView.
     */
    static void setupInteractionAndAgent(SimpleWebView v) {
        v.disableWebViewInteraction();
        v.setupRandomUserAgent();
    }

    /**
     * Loads without the fade-out; alpha 0 makes onPageStarted's exact check fade the page back in.
     */
    static void loadUrlAndHide(SimpleWebView v, String url) {
        v.webView.loadUrl(url);
        v.webView.setAlpha(0f);
    }

    /**
     * 设置随机 UserAgent，清理所有 Cookie
     */
    private void setupRandomUserAgent() {
        // 随机选择一个 UA
        String randomUA = USER_AGENTS[RANDOM.nextInt(USER_AGENTS.length)];
        webView.getSettings().setUserAgentString(randomUA);
        Log.d(TAG, "✅ 已设置随机 UserAgent: " + randomUA);

        // 清理所有 Cookie（包括会话 Cookie）
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        Log.d(TAG, "✅ 已清理所有 Cookie");
    }

    /**
     * 重新创建 WebView 并恢复 URL
     */
    void recreateWebViewWithUrl(String url) {
        // Order matters: views are removed, the field is swapped, the new view is added, and only
        // then does setupWebView read the field; swapping later would configure the old view.
        try {
            // 创建新的 WebView 实例
            WebView newWebView = new WebView(getContext());
            LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            );

            // 移除旧的 WebView
            removeAllViews();

            // 替换 webView 引用（需要反射）: setAccessible lets a final instance field be set;
            // Field has no "modifiers" field to clear on Android or on current JDKs.
            try {
                // Looked up by name, so renaming the field makes this throw, which is logged and
                // skipped.
                Field webViewField = SimpleWebView.class.getDeclaredField("webView");
                webViewField.setAccessible(true);

                webViewField.set(this, newWebView);
            } catch (Exception e) {
                Log.e(TAG, "反射替换 webView 失败", e);
            }

            // 添加新的 WebView
            addView(newWebView, params);

            // 重新设置 WebView
            setupWebView();
            disableWebViewInteraction();
            setupRandomUserAgent();

            // 恢复 URL
            if (url != null && !url.isEmpty()) {
                newWebView.loadUrl(url);
            }

            Log.d(TAG, "✅ WebView 重建成功");
        } catch (Exception e) {
            Log.e(TAG, "重建 WebView 失败", e);
        }
    }

    /**
     * 配置 WebView
     */
    private void setupWebView() {
        // 设置背景为白色
        webView.setBackgroundColor(0xFFFFFFFF);

        WebSettings settings = webView.getSettings();

        // JavaScript 支持
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // 缩放支持
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // 布局优化
        settings.setUseWideViewPort(true);
        // The page is laid out at its viewport width and then zoomed out to fit the view.
        settings.setLoadWithOverviewMode(true);

        // 缓存优化
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // WebViewClient - 处理页面加载和导航
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 页面开始加载时让 WebView 渐入
                if (webView.getAlpha() == 0) {
                    webView.animate().alpha(1.0f).setDuration(150).start();
                }

                if (onNavigationListener != null) {
                    // A link-driven navigation reaches the listener twice: once from
                    // shouldOverrideUrlLoading and again here.
                    onNavigationListener.onUrlNavigating(url);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (onNavigationListener != null) {
                    onNavigationListener.onPageFinished(url);
                }
                super.onPageFinished(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页面内跳转，需要通知 BrowserView 更新 URL
                if (onNavigationListener != null) {
                    onNavigationListener.onUrlNavigating(url);
                }

                // 返回 false，让 WebView 自己处理
                return false;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // With no listener set, errors are neither filtered nor logged here.
                super.onReceivedHttpError(view, request, errorResponse);
                if (onNavigationListener != null) {
                    // 只处理主文档的错误，忽略资源加载错误
                    if (!request.isForMainFrame()) {
                        Log.d(TAG, "⚠️ 资源加载错误（已忽略）: " + errorResponse.getStatusCode() + ", URL: " + request.getUrl());
                        return;
                    }

                    // A missing request URL is reported as an empty string.
                    String url = request.getUrl() != null ? request.getUrl().toString() : "";
                    int statusCode = errorResponse.getStatusCode();
                    String description = errorResponse.getReasonPhrase();

                    Log.e(TAG, "❌ 主文档HTTP错误: " + statusCode + " " + description + ", URL: " + url);
                    onNavigationListener.onHttpError(url, statusCode, description);
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true from this callback keeps the app process alive; returning false
                // lets the system end it.
                Log.e(TAG, "⚠️ SimpleWebView 渲染进程崩溃! didCrash=" + detail.didCrash());

                try {
                    // 保存当前URL
                    final String url = view != null ? view.getUrl() : null;

                    // 移除并销毁崩溃的 WebView
                    if (view != null && view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    if (view != null) {
                        view.destroy();
                    }

                    Log.d(TAG, "SimpleWebView 崩溃已处理,准备重建 WebView");

                    // 延迟重建 WebView
                    post(() -> {
                        try {
                            recreateWebViewWithUrl(url);
                            Log.d(TAG, "✅ SimpleWebView 已重建" + (url != null ? ",URL: " + url : ""));
                        } catch (Exception e) {
                            Log.e(TAG, "重建 SimpleWebView 失败", e);
                        }
                    });

                    // 返回 true，告诉系统我们已经处理了崩溃
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "处理 SimpleWebView 崩溃失败", e);
                    // Still true on failure, so a failed cleanup does not end the app.
                    return true;
                }
            }
        });

        // WebChromeClient - 处理进度、控制台消息等
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "JS Console: " + consoleMessage.message() +
                           " -- From line " + consoleMessage.lineNumber() +
                           " of " + consoleMessage.sourceId());
                // Passes on the superclass result, so default console handling still applies.
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d(TAG, "JS Console: " + message + " -- From line " + lineNumber + " of " + sourceID);
            }
        });
    }

    /**
     * 清除缓存
     */
    public void clearCache(boolean includeDiskFiles) {
        // True also deletes the on-disk cache; the WebView cache belongs to the whole app, not to
        // this view.
        webView.clearCache(includeDiskFiles);
    }

    /**
     * 清除历史
     */
    public void clearHistory() {
        webView.clearHistory();
    }

    /**
     * 执行JavaScript并获取结果
     * @param script JavaScript代码
     * @param callback 结果回调
     */
    public void executeJavaScript(String script, BrowserView.JsResultCallback callback) {
        Log.d(TAG, "== executeJavaScript: " + script);
        // The callback runs on the UI thread with the result JSON-encoded: a string comes back
        // quoted, and a JavaScript null comes back as the word null.
        webView.evaluateJavascript(script, value -> {
            Log.d(TAG, "== webView.evaluateJavascript script: " + script);
            Log.d(TAG, "== webView.evaluateJavascript result: " + value);

            // 处理JavaScript返回值中的Unicode转义字符
            String processedValue = value;
            if (processedValue != null) {
                // 去除首尾的引号并处理转义字符
                if (processedValue.startsWith("\"")) {
                    try { processedValue = new JSONArray("[" + processedValue + "]").getString(0); } catch (JSONException ignore) {}
                }

                Log.d(TAG, "== processed result: " + processedValue);
            }

            // A null callback is allowed; the script still runs and its result is only logged.
            if (callback != null) {
                callback.onResult(processedValue);
            }
        });
    }

    /**
     * 获取页面纯文本内容
     * @param callback 结果回调
     */
    public void getPageText(BrowserView.PageTextCallback callback) {
        // Returns an empty string when the body is missing or has no text, so the callback gets an
        // empty string after decoding rather than null.
        String script = "(function() {" +
                "var body = document.body;" +
                "if (!body) return '';" +
                "var text = body.innerText;" +
                "return text ? text.trim() : '';" +
                "})()";
        webView.evaluateJavascript(script, value -> deliverPageText(callback, value));
    }

    /**
     * 获取页面标题
     * @param callback 标题回调
     */
    public void getPageTitle(BrowserView.JsResultCallback callback) {
        String script = "(function() { return document.title; })()";
        // The result is passed raw and still JSON-quoted: a title My Page arrives with its
        // surrounding quotes. A null callback throws as soon as the method reference is formed.
        webView.evaluateJavascript(script, callback::onResult);
    }

    /**
     * 加载 URL（带视觉反馈）
     */
    public void loadUrl(String url) {
        // 加载前隐藏 WebView
        webView.animate().alpha(0f).setDuration(100).withEndAction(() -> {
            webView.loadUrl(url);
            webView.setAlpha(0f);
        }).start();
    }

    /**
     * 停止加载
     */
    public void stopLoading() {
        webView.stopLoading();
    }

    /**
     * 设置导航监听器
     * @param listener 导航监听器
     */
    public void setOnNavigationListener(OnNavigationListener listener) {
        this.onNavigationListener = listener;
    }

    /**
     * 设置缩放比例
     * @param scaleX X轴缩放比例
     * @param scaleY Y轴缩放比例（未使用）
     */
    public void setScale(float scaleX, float scaleY) {
        // 计算实际屏幕尺寸
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        // 设置 WebView 尺寸为实际屏幕尺寸
        FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // The WebView is laid out at full screen size and then shrunk by scaling, so the page
        // renders as on a full screen.
        webViewParams.width = screenWidth;
        webViewParams.height = screenHeight;
        webView.setLayoutParams(webViewParams);

        // 移除之前可能存在的监听器
        if (layoutListener != null) {
            // Removing the previous pending listener keeps two scale computations from running
            // after quick repeat calls.
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        // 创建新的监听器
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Guards against a second onGlobalLayout before the removal below takes effect.
            private boolean hasRun = false;

            @Override
            public void onGlobalLayout() {
                if (hasRun) {
                    return;
                }
                hasRun = true;

                try {
                    // Without a parent nothing is scaled, but the listener is still removed, so
                    // the scale is not retried.
                    if (getParent() != null) {
                        // 基于父容器尺寸计算缩放比例
                        int parentWidth = ((View) getParent()).getWidth();
                        int parentHeight = ((View) getParent()).getHeight();

                        // 计算实际缩放比例
                        float actualScaleX = (parentWidth * scaleX) / (float) screenWidth;

                        webView.setScaleX(actualScaleX);
                        webView.setScaleY(actualScaleX);

                        // 设置中心点为左上角
                        webView.setPivotX(0);
                        webView.setPivotY(0);

                        Log.d(TAG, "✅ 设置缩放: parentWidth=" + parentWidth + ", screenWidth=" + screenWidth + ", actualScaleX=" + actualScaleX);
                    }
                } finally {
                    // 无论是否成功，都移除监听器
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Cleared so the next setScale has nothing stale to remove.
                    layoutListener = null;
                }
            }
        };

        // 监听布局完成
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        Log.d(TAG, "✅ 设置缩放: scale=" + scaleX + ", webView尺寸: " + screenWidth + "x" + screenHeight);
    }
}
