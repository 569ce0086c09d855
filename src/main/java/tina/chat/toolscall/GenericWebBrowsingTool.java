/*
 * Runs a blocking web-browse request on a shared in-app WebView and returns the result as a JSON
 * string. execute validates the JSON argument, bumps an execution id and resets state under a
 * lock, posts page loading to the UI thread, then waits on the lock until signal stores a result.
 * On the UI thread, initializeWebPage loads the URL and schedules a 15 second fallback fetch. When
 * the page finishes it starts a JavaScript auto-scroll and schedules a 3 second fetch. A fetch
 * reads the page text, optionally runs caller-supplied JavaScript whose JSON-array result is
 * attached, and then signals. The callbacks compare their captured id with currentExecutionId, and
 * most also check done, so leftovers from an earlier call stop early.
 */
package tina.chat.toolscall;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tina.chat.MainActivity;
import tina.chat.NativeViewPlugin;
import tina.chat.browser.BrowserView;
import tina.chat.browser.BrowserViewForSearch;

/**
 * 通用网页浏览工具
 * 支持静态页面和滑动加载动态内容
 */
public class GenericWebBrowsingTool implements ToolInterface {

    private static final String TAG = "GenericWebBrowsingTool";
    /**
     * getType reports this string as the tool's identifier.
     */
    private static final String TOOL_TYPE = "android_tool_web_browse";

    /**
     * Guards the id bump and the reset of resultHolder and done; execute waits on it and signal
     * notifies on it.
     */
    private final Object lock = new Object();
    /**
     * Written only by signal and read by execute under the lock, after done turns true.
     */
    private String resultHolder;
    /**
     * Reset to false by each execute and set true by signal; the UI-thread checks read it without
     * taking the lock.
     */
    boolean done;
    
    // 跟踪当前操作ID，防止对已结束的操作进行后续处理
    long currentExecutionId = 0;

    /**
     * 滑动回调接口（供 JavaScript 调用）
     */
    public static class ScrollCallbackInterface {
        /**
         * May be null; onScrollFinished then does nothing.
         */
        private final Runnable onScrollFinished;
        
        public ScrollCallbackInterface(Runnable onScrollFinished) {
            this.onScrollFinished = onScrollFinished;
        }
        
        /**
         * Exposed to page scripts as window.ScrollCallback, the name given in
         * startContinuousScrolling; the script calls it once, when scrolling stops.
         */
        @JavascriptInterface
        public void onScrollFinished() {
            Log.d(TAG, "✅ JavaScript回调通知：滚动完成");
            if (onScrollFinished != null) {
                onScrollFinished.run();
            }
        }
    }

    @Override
    public String getType() {
        return TOOL_TYPE;
    }

    @Override
    public String getDescription() {
        return "通用网页浏览工具（支持静态页面和滑动加载动态内容）";
    }

    /**
     * Returns a JSON string: an error object for bad input, or whatever signal stored for this
     * call. It blocks the calling thread until a result arrives, so it must not run on the UI
     * thread, whose queue performs the work it waits for.
     */
    @Override
    public String execute(String name, String content) {
        Log.d(TAG, "执行通用网页浏览: " + name + ", content: " + content);

        try {
            // optString returns "" for a missing url, which the isEmpty check rejects.
            // optString("js", null) leaves the script null when absent, and that later selects the
            // plain-text path.
            JSONObject json = new JSONObject(content);
            String url = json.optString("url");
            boolean autoClose = json.optBoolean("autoClose", true);
            String executeCode = json.optString("js", null);

            if (url == null || url.isEmpty()) {
                return createErrorResponse("参数不完整，请提供 url");
            }

            // 验证 URL 格式
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return createErrorResponse("URL格式错误，必须以 http:// 或 https:// 开头");
            }

            MainActivity activity = MainActivity.getMainActivity();
            if (activity == null) {
                return createErrorResponse("无法获取MainActivity实例");
            }

            BrowserViewForSearch browserView = activity.getBrowserViewForSearch();
            if (browserView == null) {
                return createErrorResponse("无法获取BrowserView实例");
            }

            // 通知前端 WebView 已就绪（开始加载）
            notifyWebViewEvent("webview_ready");
            Log.d(TAG, "✅ 已通知前端 WebView 准备就绪: " + url);

            // 生成新的执行ID
            long executionId;
            // Incrementing the id makes callbacks still queued from an earlier call fail their id
            // check. Clearing done makes the wait below block until this call's signal.
            synchronized (lock) {
                executionId = ++currentExecutionId;
                // 清除旧的状态
                resultHolder = null;
                done = false;
            }

            // 创建 Handler 在主线程处理回调
            final Handler mainHandler = new Handler(activity.getMainLooper());

            // 在主线程初始化并加载网页
            activity.runOnUiThread(() -> initializeWebPage(executionId, browserView, url, mainHandler, activity, autoClose, executeCode));

            // 等待结果，直到任务完成
            long start = System.currentTimeMillis();
            // With a 16 second budget, a wake-up after 4 s waits another 12 s. Past 16 s,
            // remaining clamps to 1, so the loop keeps waking every millisecond until done is
            // true. The clamp matters because wait(0) would wait with no limit and a negative
            // value throws.
            synchronized (lock) {
                while (!done) {
                    long now = System.currentTimeMillis();
                    long elapsed = now - start;
                    long baseTimeout = 16000; 
                    long remaining = Math.max(1, baseTimeout - elapsed);
                    try {
                        // wait releases the lock, which lets signal take it on the UI thread, set
                        // done and notify.
                        lock.wait(remaining);
                    } catch (InterruptedException ie) {
                         // An interrupt ends the wait with an error response; the page work
                         // already posted keeps running.
                         return createErrorResponse("通用网页浏览失败: " + ie.getMessage());
                    }
                }

                // Read under the lock, before a next call can reset it.
                return resultHolder;
            }

        } catch (JSONException e) {
            // Only a malformed content string reaches this branch.
            return createErrorResponse("参数解析错误");
        }
    }

    /**
     * 初始化 WebView 并加载页面
     */
    private void initializeWebPage(final long executionId, BrowserViewForSearch browserView,
                                   final String url, Handler mainHandler,
                                   final MainActivity activity,
                                   final boolean autoClose,
                                   final String executeCode) {
        // 首先检查 executionId 是否已经过期，如果是，则立即返回
        if (executionId != currentExecutionId) {
            // The initialization was queued with runOnUiThread, so a newer execute may already
            // have bumped the id before it runs.
            Log.w(TAG, "执行ID已过期，放弃本次 UI 线程初始化: " + executionId);
            return;
        }

        // 应用最后记录的位置（如果有）
        if (browserView.applyLastPosition()) {
            Log.d(TAG, "✅ 已应用最后记录的WebView位置");
        } else {
            Log.d(TAG, "没有最后位置信息，保持当前设置");
        }
        
        browserView.loadUrl(url);
        
        // 设置页面加载完成监听器
        final BrowserViewForSearch finalBrowserView = browserView;
        final MainActivity finalActivity = activity;
        
        // The listener captures this call's executionId, so page-finish events that arrive after a
        // newer call has started are filtered out by the id check.
        browserView.setOnNavigationListener(new BrowserView.OnNavigationListener() {
            @Override
            public void onUrlNavigating(String url) {
                // URL 开始加载时不处理
            }
            
            @Override
            public void onPageFinished(String title) {
                // 页面加载完成后，启动滑动逻辑
                mainHandler.post(() -> {
                    // Posting to the main handler defers scrolling until after the current
                    // navigation callback returns.
                    if (executionId == currentExecutionId && !done) {
                        startScrollingProcess(finalBrowserView, finalActivity, mainHandler, url, autoClose, executeCode, executionId);
                    } else {
                        Log.w(TAG, "onPageFinished 对应的执行ID已过期，跳过滚动逻辑: " + executionId);
                    }
                });
                
                // 兜底机制：如果3秒后任务仍未完成，强制获取内容
                mainHandler.postDelayed(() -> {
                    // Scrolling gets roughly three seconds to pull in lazily loaded content before
                    // the text is read. If onPageFinished fires more than once, each firing
                    // schedules its own scroll and fetch. Once a result has been signaled, the
                    // done checks drop the extras.
                    if (executionId == currentExecutionId && !done) {
                        getPageContentAndFinish(finalBrowserView, finalActivity, url, autoClose, executeCode, executionId);
                    } else {
                        Log.w(TAG, "onPageFinished 延迟获取内容时执行ID已过期或已完成，跳过: " + executionId);
                    }
                }, 3000);
            }
        });
        
        // 最终兜底：如果15秒后任务仍未完成，强制获取内容
        mainHandler.postDelayed(() -> {
            // Counted from initialization, not page finish, so a page that never reports finishing
            // still produces a result. For example, if the page finishes at 2 s, the fetch at 5 s
            // signals and this task skips at 15 s because done is true.
            if (executionId == currentExecutionId && !done) {
                getPageContentAndFinish(finalBrowserView, finalActivity, url, autoClose, executeCode, executionId);
            } else {
                Log.w(TAG, "兜底获取内容时执行ID已过期或已完成，跳过: " + executionId);
            }
        }, 15000); // 15秒最终超时
    }

    /**
     * 执行页面滚动逻辑
     * @param browserViewForSearch WebView 常驻实例
     */
    void startScrollingProcess(final BrowserViewForSearch browserViewForSearch,
                                       final MainActivity activity,
                                       Handler mainHandler,
                                       final String url,
                                       final boolean autoClose,
                                       final String executeCode,
                                       final long executionId) {
        // runOnUiThread runs inline when already on the UI thread, as from the onPageFinished
        // post; otherwise it queues. A queued run can lag, so the check repeats inside.
        activity.runOnUiThread(() -> {
            // 再次检查 executionId
            if (executionId != currentExecutionId || done) {
                Log.w(TAG, "startScrollingProcess 执行ID已过期或已完成，跳过: " + executionId);
                return;
            }

            // 启动连续平滑滚动（使用requestAnimationFrame）
            startContinuousScrolling(browserViewForSearch, activity, mainHandler, url, autoClose, executeCode, executionId);
        });
    }

    /**
     * 使用 requestAnimationFrame 实现连续平滑滚动
     * @param browserViewForSearch WebView 常驻实例
     */
    private void startContinuousScrolling(final BrowserViewForSearch browserViewForSearch,
                                          final MainActivity activity,
                                          Handler mainHandler,
                                          final String url,
                                          final boolean autoClose,
                                          final String executeCode,
                                          final long executionId) {
        // 滚动完成回调不做额外处理，页面内容由延迟兜底任务获取
        Runnable onScrollFinished = () -> { };

        // 注入 JavaScript 接口
        browserViewForSearch.getWebView().addJavascriptInterface(new ScrollCallbackInterface(onScrollFinished), "ScrollCallback");
        // Android exposes objects added through addJavascriptInterface to pages loaded afterwards,
        // so window.ScrollCallback may be missing on the page already shown. The script's
        // try/catch absorbs that.
        Log.d(TAG, "JavaScript回调接口已注入: ScrollCallback");

        // 启动JavaScript连续滚动 - 使用speed参数让滑动更丝滑
        String js = "(function(){" +
            "console.log('scroll-start');" +
            "var speed=1000;" +
            "var lastTime=performance.now();" +
            "var stuckCount=0;" +
            "var lastScroll=0;" +
            "function step(time){" +
            "var dt=(time-lastTime)/1000;" +
            "lastTime=time;" +
            "var s=window.pageYOffset||document.documentElement.scrollTop||document.body.scrollTop||0;" +
            "var h=document.body.scrollHeight;" +
            "var w=window.innerHeight;" +
            "var dist=h-s-w;" +
            // 检查是否卡住
            "if(s===lastScroll){stuckCount++;}else{stuckCount=0;}" +
            "lastScroll=s;" +
            // 如果卡住超过10帧或已接近底部，触发回调
            "if(stuckCount>10||dist<50){" +
            "console.log('scroll-finished');" +
            "try{window.ScrollCallback.onScrollFinished();}catch(e){console.log('callback-error',e);}" +
            // 滚动到最底部
            "setTimeout(function(){window.scrollTo(0,document.body.scrollHeight);},100);" +
            "return;" +
            "}" +
            "window.scrollBy(0,speed*dt);" +
            "requestAnimationFrame(step);" +
            "}" +
            "requestAnimationFrame(step);" +
            "return'start';" +
            "})()";
            
        // The script scrolls speed*dt pixels per animation frame, about 1000 px per second, so a
        // 16 ms frame moves about 16 px. It stops once the offset has stayed the same for more
        // than 10 frames or fewer than 50 px remain below the viewport. It then calls the callback
        // and jumps to the bottom 100 ms later. The Java callback here only sees the returned
        // 'start'.
        browserViewForSearch.executeJavaScript(js, result -> Log.d(TAG, "连续平滑滚动已启动: " + result));
    }

    /**
     * 获取页面内容并完成任务
     * @param browserViewForSearch WebView 常驻实例
     */
    void getPageContentAndFinish(final BrowserViewForSearch browserViewForSearch,
                                         final MainActivity activity,
                                         final String url,
                                         final boolean autoClose,
                                         final String executeCode,
                                         final long executionId) {
        // Both timed tasks can reach this point, and the check keeps a finished or superseded call
        // from reading the page again.
        if (executionId != currentExecutionId || done) {
            Log.w(TAG, "getPageContentAndFinish 执行ID已过期或已完成，跳过: " + executionId);
            return;
        }
            
        // getPageText delivers the text asynchronously, so handlePageText repeats the id and done
        // check.
        browserViewForSearch.getPageText(text -> handlePageText(executionId, url, executeCode, browserViewForSearch, autoClose, activity, text));
    }

    /**
     * 执行自定义 JavaScript 解析
     */
    private void executeCustomJsParsing(final BrowserViewForSearch browserViewForSearch,
                                        final String pageText,
                                        final String url,
                                        final boolean autoClose,
                                        final MainActivity activity,
                                        final String jsExecutor,
                                        final long executionId) {
        // handlePageText only calls this with a non-null, non-empty script.
        String customScript = jsExecutor;
        
        Log.d(TAG, "自定义 JavaScript 脚本已准备，长度: " + customScript.length());
        
        // The script runs against the page as it is now. Its result string is handed on together
        // with the page text read earlier.
        browserViewForSearch.executeJavaScript(customScript, result -> handleCustomJsResult(executionId, browserViewForSearch, activity, pageText, url, autoClose, result));
    }

    /**
     * 使用简单文本完成任务
     */
    private void finishWithSimpleText(BrowserViewForSearch browserViewForSearch,
                                      MainActivity activity,
                                      String text,
                                      String url,
                                      boolean autoClose,
                                      JSONObject extraData) {
        Log.d(TAG, "finishWithSimpleText: " + text);
        
        try {
            // The success shape is {"success":true,"message":...,"text":...,"url":...}, plus
            // "data" when the custom script produced a parsable array.
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("message", "页面内容获取成功");
            // A null page text becomes "", so the text key is always present.
            result.put("text", text != null ? text : "");
            result.put("url", url);

            if (extraData != null) {
                result.put("data", extraData);
            }

            // The front end is notified before the waiting execute is released.
            notifyWebViewEvent("webview_task_completed");
            
            signal(result.toString());
        } catch (Throwable e) {
            // Any failure while building the object still signals an error response, so execute
            // does not stay blocked.
            notifyWebViewEvent("webview_task_error");
            signal(createErrorResponse("构建简单文本结果失败: " + e.getMessage()));
        }
    }

    /**
     * A null or empty script selects the plain-text result. Otherwise the script's output is
     * collected before finishing.
     */
    private void handlePageText(final long executionId, final String url, final String jsExecutor, final BrowserViewForSearch browserViewForSearch, final boolean autoClose, final MainActivity activity, final String pageText) {
        if (executionId != currentExecutionId || done) {
            Log.w(TAG, "getPageText 回调时执行ID已过期或已完成，跳过: " + executionId);
            return;
        }

        Log.i(TAG, "页面URL: " + url + ", execute参数: " + jsExecutor);

        // 根据是否存在自定义 JavaScript 来选择处理方式
        if (jsExecutor != null && !jsExecutor.isEmpty()) {
            // 使用自定义 JS 解析页面内容
            Log.d(TAG, "开始执行自定义JS解析");
            executeCustomJsParsing(browserViewForSearch, pageText, url, autoClose, activity, jsExecutor, executionId);
        } else {
            // 普通页面直接返回文字
            Log.d(TAG, "普通页面，直接返回文本");
            finishWithSimpleText(browserViewForSearch, activity, pageText, url, autoClose, null);
        }
    }

    private void handleCustomJsResult(final long executionId, final BrowserViewForSearch browserViewForSearch, final MainActivity activity, final String pageText, final String url, final boolean autoClose, final String jsResult) {
        if (executionId != currentExecutionId || done) {
            Log.w(TAG, "executeCustomJsParsing 回调时执行ID已过期或已完成，跳过: " + executionId);
            return;
        }

        // 自定义 JS 执行结果处理
        Log.d(TAG, "JavaScript 执行完成，结果: " + (jsResult != null ? jsResult.substring(0, Math.min(100, jsResult.length())) : "null"));

        // 尝试解析 JS 执行结果
        JSONObject extraData = null;
        // The result is attached only when it is non-blank, lacks the JS_ERROR: prefix and parses
        // as a JSON array. For example, [{"name":"a"}] becomes data.webPages.value holding that
        // array. Text such as {"a":1} throws in the JSONArray constructor, and the data field is
        // then omitted.
        if (jsResult != null && !jsResult.trim().isEmpty() && !jsResult.startsWith("JS_ERROR:")) {
            try {
                JSONObject webPages = new JSONObject();
                webPages.put("value", new JSONArray(jsResult));
                extraData = new JSONObject();
                extraData.put("webPages", webPages);
            } catch (Exception e) {
                Log.w(TAG, "解析JS执行结果失败，忽略结果字段");
            }
        }

        // The page text is returned whether or not the script output could be used.
        finishWithSimpleText(browserViewForSearch, activity, pageText, url, autoClose, extraData);
    }

    /**
     * These static helpers forward to the instance steps with reordered arguments.
     * runScrollingProcess and fallbackFetchContent apply the id and done check first.
     */
    static void onPageTextReceived(long id, String url, String js, String text, MainActivity activity,
                                   BrowserViewForSearch view, GenericWebBrowsingTool t, boolean autoClose) {
        t.handlePageText(id, url, js, view, autoClose, activity, text);
    }

    static void onCustomJsResult(long id, String url, String pageText, String result, MainActivity activity,
                                 BrowserViewForSearch view, GenericWebBrowsingTool t, boolean autoClose) {
        t.handleCustomJsResult(id, view, activity, pageText, url, autoClose, result);
    }

    static void initializeWebPage(GenericWebBrowsingTool t, Handler h, long id, BrowserViewForSearch view,
                                  MainActivity activity, String url, boolean autoClose, String js) {
        t.initializeWebPage(id, view, url, h, activity, autoClose, js);
    }

    static void runScrollingProcess(GenericWebBrowsingTool t, Handler h, long id, BrowserViewForSearch view,
                                    MainActivity activity, String url, boolean autoClose, String js) {
        if (id != t.currentExecutionId || t.done) return;
        // Unlike startScrollingProcess, this calls startContinuousScrolling on the calling thread,
        // with no runOnUiThread hop.
        t.startContinuousScrolling(view, activity, h, url, autoClose, js, id);
    }

    static void fallbackFetchContent(GenericWebBrowsingTool t, long id, String url, String js,
                                     BrowserViewForSearch view, boolean autoClose, MainActivity activity) {
        if (id != t.currentExecutionId || t.done) return;
        t.getPageContentAndFinish(view, activity, url, autoClose, js, id);
    }

    /**
     * These run the show and hide immediately on the calling thread, whereas showWebView and
     * hideWebView post to the UI thread.
     */
    static void hideView(BrowserViewForSearch view) { hideWebViewNow(view); }

    static void showView(BrowserViewForSearch view) { showWebViewNow(view); }

    public static void emptyAction() { }

    /**
     * 通知前端 WebView 事件
     */
    private static void notifyWebViewEvent(String eventType) {
        // Sends one of webview_ready, webview_task_completed or webview_task_error.
        NativeViewPlugin.sendWebViewEvent(eventType);
    }

    /**
     * Performs no id check itself; callers do that before reaching it. notifyAll wakes the waiting
     * execute, which then returns resultHolder.
     */
    private void signal(String result) {
         synchronized (lock) {
             resultHolder = result;
             done = true;
             lock.notifyAll();
         }
    }
    
    /**
     * 显示 WebView
     */
    public static void showWebView() {
        // The activity and view are looked up on each call; if either is missing, it only logs and
        // returns.
        MainActivity activity = MainActivity.getMainActivity();
        if (activity == null) {
            Log.w(TAG, "无法获取MainActivity实例，无法显示WebView");
            return;
        }
        BrowserViewForSearch browserView = activity.getBrowserViewForSearch();
        if (browserView == null) {
            Log.w(TAG, "无法获取BrowserView实例，无法显示WebView");
            return;
        }
        activity.runOnUiThread(() -> showWebViewNow(browserView));
    }
    
    /**
     * 隐藏 WebView
     */
    public static void hideWebView() {
        MainActivity activity = MainActivity.getMainActivity();
        if (activity == null) {
            Log.w(TAG, "无法获取MainActivity实例，无法隐藏WebView");
            return;
        }
        BrowserViewForSearch browserView = activity.getBrowserViewForSearch();
        if (browserView == null) {
            Log.w(TAG, "无法获取BrowserView实例，无法隐藏WebView");
            return;
        }
        activity.runOnUiThread(() -> hideWebViewNow(browserView));
    }
    
    /**
     * 立即显示 WebView
     */
    private static void showWebViewNow(BrowserViewForSearch browserView) {
        // A failure in show is logged and not rethrown.
        try {
            browserView.show();
            Log.d(TAG, "✅ WebView 已显示");
        } catch (Exception e) {
            Log.e(TAG, "显示 WebView 失败", e);
        }
    }
    
    /**
     * 立即隐藏 WebView
     */
    private static void hideWebViewNow(BrowserViewForSearch browserView) {
        try {
            browserView.hide();
            Log.d(TAG, "✅ WebView 已隐藏");
        } catch (Exception e) {
            Log.e(TAG, "隐藏 WebView 失败", e);
        }
    }
    
    /**
     * 更新 WebView 位置
     */
    public static void updateWebViewPosition(float x, float y, float width, float height) {
        // The lookups run on the calling thread, the position update runs on the UI thread, and a
        // failure there is only logged.
        MainActivity activity = MainActivity.getMainActivity();
        if (activity == null) {
            Log.w(TAG, "无法获取MainActivity实例，无法更新WebView位置");
            return;
        }
        
        // 获取搜索常驻的BrowserView实例
        BrowserViewForSearch browserView = activity.getBrowserViewForSearch();
        if (browserView == null) {
            Log.w(TAG, "无法获取BrowserView实例，无法更新WebView位置");
            return;
        }
        
        final BrowserViewForSearch finalBrowserView = browserView;
        activity.runOnUiThread(() -> {
            try {
                finalBrowserView.updatePosition(x, y, width, height);
                Log.d(TAG, "✅ WebView位置已更新: x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
            } catch (Exception e) {
                Log.e(TAG, "更新WebView位置失败", e);
            }
        });
    }

    /**
     * Builds {"success":false,"error":message}. If building fails, a fixed JSON literal with a
     * generic message is returned instead.
     */
    private String createErrorResponse(String message) { try { JSONObject r=new JSONObject(); r.put("success", false); r.put("error", message); return r.toString(); } catch (Exception e) { return "{\"success\":false,\"error\":\"创建错误响应失败\"}"; } }
}
