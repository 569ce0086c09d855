/*
 * Base for tools that answer a request by opening a page in the in-app browser and waiting until a
 * script finds something there. execute parses and validates the JSON parameters and asks the
 * subclass for the URL. It then hands loading to the UI thread and blocks the calling thread on a
 * private lock until a result is signalled or 20 seconds pass. On the UI thread the page is shown
 * and loaded, and detection polling starts once, either when a page finishes or after 1.5 seconds.
 * The polling classes report back through signalResult, which fills the shared result slot and
 * wakes the waiter.
 */
package tina.chat.toolscall;

import android.os.Handler;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONObject;

import tina.chat.MainActivity;
import tina.chat.browser.BrowserView;

/**
 * 浏览器查询工具基类
 * 提供通用的查询工具实现框架
 */
public abstract class BaseBrowserQueryTool implements ToolInterface {
    
    private static final String TAG = "BaseBrowserQueryTool";

    /**
     * 验证参数是否有效
     * @param params 工具参数
     * @return 验证结果，true表示有效
     */
    public abstract boolean validateParams(JSONObject params);
    
    /**
     * 构建要加载的目标URL
     * @param params 工具参数
     * @return 目标URL
     * @throws Exception 构建失败时抛出
     */
    public abstract String buildTargetUrl(JSONObject params) throws Exception;
    
    /**
     * 获取JavaScript检测代码
     * @return JS检测代码字符串
     */
    public abstract String getDetectionJavaScript();
    
    /**
     * 获取JavaScript参数（用于传递给JS检测函数）
     * @param params 工具参数
     * @return JS参数字符串
     */
    public String getJavaScriptParams(JSONObject params) {
        // 默认返回空字符串，子类可以覆盖以提供参数
        return "";
    }
    
    /**
     * 获取参数验证错误信息
     * @return 错误信息字符串
     */
    public abstract String getParamValidationError();
    
    /**
     * 获取工具描述
     * @return 工具描述字符串
     */
    public abstract String getToolDescription();
    
    /**
     * 获取成功提示信息的文本内容
     * @return 成功提示信息文本
     */
    public abstract String getSuccessHint();
    
    /**
     * 获取失败提示信息的文本内容
     * @return 失败提示信息文本
     */
    public abstract String getFailureHint();

    /**
     * 在UI线程显示提示文本，倒计时结束后关闭浏览器页面
     * @param browserView BrowserView实例
     * @param mainActivity MainActivity实例
     * @param hint 提示文本
     */
    public void hintAndClose(final BrowserView browserView, final MainActivity mainActivity, final String hint) {
        try {
            // scheduleHintAndClose creates a Handler on the current thread, so it must run on the
            // UI thread. Any error while posting is swallowed so a hint problem cannot stop the
            // result from being signalled.
            mainActivity.runOnUiThread(() -> scheduleHintAndClose(browserView, hint));
        } catch (Throwable ignored) { }
    }

    /**
     * 执行查询工具
     * 简化实现：字段写死 message / text / url
     */
    @Override
    public String execute(String cmdId, String content) {
        Log.d(TAG, "执行查询: " + getType() + ", cmdId: " + cmdId + ", content: " + content);

        try {
            // 1. 解析参数
            final JSONObject params = new JSONObject(content);
            // A false result returns the subclass's message straight away, before any UI is
            // touched.
            if (!validateParams(params)) {
                return createErrorResponse(getParamValidationError());
            }

            // 2. 构建目标URL
            final String url = buildTargetUrl(params);

            // 3. 获取UI控件
            final MainActivity mainActivity = MainActivity.getMainActivity();
            // These checks return an error JSON string instead of throwing, so the caller gets the
            // same response shape as for every other failure.
            if (mainActivity == null) {
                return createErrorResponse("无法获取MainActivity实例");
            }
            final BrowserView browserView = mainActivity.getBrowserView();
            if (browserView == null) {
                return createErrorResponse("无法获取BrowserView实例");
            }

            // 4. 同步等待
            final Object lock = new Object();
            // The lock, the one-element result array and the done flag are shared with the
            // UI-thread code and the polling classes. Arrays are used so that lambdas and helper
            // objects can write into them, and signalResult sets both under the lock.
            final String[] resultHolder = new String[1];
            final boolean[] done = new boolean[]{false};

            // 5. 启动加载
            mainActivity.runOnUiThread(() -> {
                try {
                    // 暂时禁用返回键拦截
                    final int originalBackMode = browserView.getBackMode();
                    if (browserView.isFullscreen()) {
                        browserView.setBackMode(0);
                        browserView.handleBackPress();
                        browserView.setBackMode(originalBackMode);
                    }
                    // 显示并加载
                    browserView.show();
                    browserView.loadUrl(url);

                    // This Handler is created on the UI thread, so the fallback start, the first
                    // poll and every retry are posted to the main looper.
                    final Handler handler = new Handler();
                    final long start = System.currentTimeMillis();
                    // 15 s is below the 20 s wait in execute, so a poll that never finds its
                    // target normally signals its own error before execute gives up with 查询超时.
                    final long timeoutMs = 15000;
                    final Runnable[] task = new Runnable[1];
                    final boolean[] pollingStarted = new boolean[]{false};

                    // pollingStarted makes the starter run only once. Whichever comes first,
                    // onPageFinished or the 1.5 s fallback, starts polling, and later calls,
                    // including repeated page-finished events, do nothing.
                    final Runnable startPolling = new DetectionPollStarter(this, pollingStarted, task, params,
                            browserView, mainActivity, lock, resultHolder, done, handler, url, start, timeoutMs);

                    // 监听加载完成
                    browserView.setOnNavigationListener(new BrowserView.OnNavigationListener() {
                        @Override
                        public void onPageFinished(String pageUrl) {
                            try {
                                startPolling.run();
                            } catch (Throwable ignored) { }
                        }

                        @Override
                        public void onUrlNavigating(String newUrl) {
                        }
                    });

                    // 兜底为1.5秒后开始
                    handler.postDelayed(() -> runGuarded(pollingStarted, startPolling), 1500);
                } catch (Throwable e) {
                    // A failure while starting still signals, so the waiting thread wakes with an
                    // error instead of sleeping for the full 20 s.
                    hintAndClose(browserView, mainActivity, getFailureHint());
                    signalResult(lock, resultHolder, done,
                            createErrorResponse("启动查询失败: " + e.getMessage()));
                }
            });

            // 6. 等待完成（最多20秒）
            long waitStart = System.currentTimeMillis();
            // The loop re-checks done after every wakeup, so spurious wakeups and swallowed
            // interrupts only cut one wait short. The remaining time is recomputed from waitStart:
            // waking at 12 s leaves 8 s.
            synchronized (lock) {
                while (!done[0]) {
                    long remaining = 20000 - (System.currentTimeMillis() - waitStart);
                    if (remaining <= 0) break;
                    try {
                        lock.wait(remaining);
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            // This is reached after 20 s with no signal. A result signalled later is still written
            // to resultHolder, but nothing reads it.
            if (!done[0]) {
                return createErrorResponse("查询超时");
            }

            return resultHolder[0];

        } catch (Exception e) {
            Log.e(TAG, "查询失败: " + e.getMessage(), e);
            return createErrorResponse("查询失败: " + e.getMessage());
        }
    }
    
    /**
     * 创建错误响应
     * @param error 错误信息
     * @return 错误响应JSON字符串
     */
    public String createErrorResponse(String error) {
        // The fallback literal covers a failure in JSONObject.put, so the method never returns
        // null.
        try {
            JSONObject response = new JSONObject();
            response.put("success", false);
            response.put("error", error);
            return response.toString();
        } catch (Exception e) {
            return "{\"success\":false,\"error\":\"创建错误响应失败\"}";
        }
    }

    // ===== 辅助方法 =====

    private static void runGuarded(boolean[] pollingStarted, Runnable r) {
        // Polling is skipped if it has already started. DetectionPollStarter checks the same flag,
        // so this is a second guard for the fallback timer.
        if (!pollingStarted[0]) {
            try { r.run(); } catch (Throwable ignored) { }
        }
    }

    private static void replaceWithTwoSecondHint(BrowserView browserView, String text) {
        // Only the exact text "3 秒" is replaced, so a hint without that phrase stays unchanged at
        // every step.
        try { browserView.setWindowHintText(text.replace("3 秒", "2 秒")); } catch (Throwable ignored) { }
    }

    private static void replaceWithOneSecondHint(BrowserView browserView, String text) {
        try { browserView.setWindowHintText(text.replace("3 秒", "1 秒")); } catch (Throwable ignored) { }
    }

    /**
     * Package-level entry points that let the polling classes reuse the private hint and countdown
     * helpers.
     */
    static void hintAndScheduleClose(BrowserView browserView, String hint) { scheduleHintAndClose(browserView, hint); }
    static void hintWithTwoSecondCountdown(BrowserView browserView, String text) { replaceWithTwoSecondHint(browserView, text); }
    static void hintWithOneSecondCountdown(BrowserView browserView, String text) { replaceWithOneSecondHint(browserView, text); }

    private static void closeBrowserPage(BrowserView browserView) {
        try { browserView.closePage(); } catch (Throwable ignored) { }
    }

    /**
     * 覆盖提示：3s -> 2s(1s 后) -> 1s(2s 后) -> 3s 后关闭
     */
    private static void scheduleHintAndClose(BrowserView browserView, String hint) {
        // All three posts are timed from the same moment, so they fire 1 s, 2 s and 3 s after the
        // first hint appears. A throw from one step does not cancel the others.
        try {
            final Handler main = new Handler();
            // 初始提示
            try { browserView.setWindowHintText(hint); } catch (Throwable ignored) {}

            // 1 秒后 2 秒
            main.postDelayed(() -> replaceWithTwoSecondHint(browserView, hint), 1000);
            // 2 秒后 1 秒
            main.postDelayed(() -> replaceWithOneSecondHint(browserView, hint), 2000);
            // 3 秒后关闭
            main.postDelayed(() -> closeBrowserPage(browserView), 3000);
        } catch (Throwable ignored) { }
    }

    /**
     * The result is stored before done is set, and all waiters are woken inside the lock, so the
     * waiter in execute sees both together. A later signal for the same query overwrites
     * resultHolder.
     */
    private static void signal(Object lock, String[] resultHolder, boolean[] done, String resp) {
        synchronized (lock) {
            resultHolder[0] = resp;
            done[0] = true;
            lock.notifyAll();
        }
    }

    public static void signalResult(Object lock, String[] resultHolder, boolean[] done, String resp) {
        signal(lock, resultHolder, done, resp);
    }

    public static boolean isEmpty(String s) {
        // Strings made only of whitespace also count as empty.
        return s == null || s.trim().isEmpty();
    }

    public static String encodeParam(String v) {
        try {
            // The value is encoded for a query string, so spaces become + rather than %20. If
            // encoding throws, the raw value is returned unencoded.
            return URLEncoder.encode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    @Override
    public String getDescription() {
        return getToolDescription();
    }
}
