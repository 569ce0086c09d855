/*
 * Loads up to four pages at once in the shared container's pool WebViews and returns each page's
 * title and text in input order. execute validates the URLs, queues them and starts one worker per
 * visible WebView. Each worker in runWorker starts a load on the main thread, then blocks on that
 * task's TaskResultSync until a listener completes it or 30 s pass. Results land in a map by task
 * index, which execute reads back after the pool terminates.
 */
package tina.chat.toolscall;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import tina.chat.MainActivity;
import tina.chat.MultiWebViewPlugin;
import tina.chat.browser.MultiWebViewContainer;
import tina.chat.browser.SimpleWebView;

/**
 * 多 WebView 并发浏览工具
 * 在四格容器中并行打开多个网页，按任务顺序返回各页的标题与文字
 * 工具类型: android_tool_multi_web_browse
 */
public class MultiWebViewBrowsingTool implements ToolInterface {

    private static final String TAG = "MultiWebViewBrowsingTool";
    private static final String TOOL_TYPE = "android_tool_multi_web_browse";
    /** 单个页面的最长等待时间 */
    private static final long TASK_TIMEOUT_MS = 30000;

    /** 一个待浏览的页面：任务序号与 URL */
    static class BrowsingTask {
        final int index;
        final String url;

        BrowsingTask(int index, String url) {
            this.index = index;
            this.url = url;
        }
    }

    /** 一个页面的结果：先到的结果生效，等待方凭 latch 取回 */
    static class TaskResultSync {
        private final CountDownLatch latch = new CountDownLatch(1);
        private JSONObject result;
        volatile String pageText;

        synchronized boolean isDone() {
            return result != null;
        }

        void complete(JSONObject r) {
            synchronized (this) {
                // First result wins: later calls, such as a late page title after a timeout, are
                // ignored and don't touch the latch.
                if (result != null) return;
                result = r;
            }
            latch.countDown();
        }

        /**
         * Returns null when the wait times out before any result; reading under the lock pairs
         * with complete's write.
         */
        JSONObject await(long timeoutMs) throws InterruptedException {
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            synchronized (this) {
                return result;
            }
        }
    }

    @Override
    public String getType() {
        return TOOL_TYPE;
    }

    @Override
    public String getDescription() {
        return "多WebView并发浏览工具（并行获取多个网页内容）";
    }

    @Override
    public String execute(String cmdId, String content) {
        Log.d(TAG, "执行多页面浏览: " + cmdId + ", content: " + content);
        try {
            // content must be a JSON object with a urls array; a malformed body throws and is
            // reported by the generic catch.
            JSONArray urls = new JSONObject(content).optJSONArray("urls");
            if (urls == null || urls.length() == 0) {
                return createErrorResponse("参数不完整，请提供 urls");
            }
            int count = urls.length();
            LinkedBlockingQueue<BrowsingTask> queue = new LinkedBlockingQueue<>();
            for (int i = 0; i < count; i++) {
                String url = urls.optString(i, "");
                // Every URL is checked before any page loads; the first non-http(s) entry,
                // including a missing one read as "", rejects the whole call.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    return createErrorResponse("URL格式错误，必须以 http:// 或 https:// 开头: " + url);
                }
                queue.add(new BrowsingTask(i, url));
            }

            MainActivity activity = MainActivity.getMainActivity();
            if (activity == null) {
                return createErrorResponse("无法获取MainActivity实例");
            }
            MultiWebViewContainer container = MultiWebViewPlugin.getContainer();
            if (container == null) {
                return createErrorResponse("多WebView容器未初始化");
            }

            // 两者都在主线程建视图并在此等待，所以调用方不能是主线程
            container.ensureWebViewsInitialized();
            // At most four WebViews run at once; with two URLs only two are shown and two workers
            // start.
            int workers = Math.min(count, 4);
            container.setVisibleWebViewCountSync(workers);
            SimpleWebView[] pool = container.getWebViewPool();

            Handler handler = new Handler(Looper.getMainLooper());
            ConcurrentHashMap<Integer, JSONObject> results = new ConcurrentHashMap<>();
            AtomicInteger finished = new AtomicInteger();
            // 每个工作线程固定使用池中的一个 WebView，依次取队列里的任务
            ExecutorService executor = Executors.newFixedThreadPool(workers, new WebViewThreadFactory(0));
            for (int w = 0; w < workers; w++) {
                executor.execute(new BrowsingWorkerRunnable(this, queue, results, activity, handler, count, w, pool, finished));
            }
            executor.shutdown();
            // Ceiling division gives how many tasks the busiest worker handles; e.g. 6 URLs on 4
            // workers gives 2 rounds, so the wait is 2 × 30000 + 5000 = 65000 ms. Workers still
            // running after that aren't stopped, and their missing tasks are reported as
            // unfinished.
            long rounds = (count + workers - 1) / workers;
            executor.awaitTermination(rounds * TASK_TIMEOUT_MS + 5000, TimeUnit.MILLISECONDS);

            JSONArray ordered = new JSONArray();
            for (int i = 0; i < count; i++) {
                JSONObject r = results.get(i);
                // A task with no stored result, because its worker was interrupted or still
                // running, becomes a failure with duration 0.
                ordered.put(r != null ? r : failure(urls.optString(i), "未完成", 0));
            }
            JSONObject response = new JSONObject();
            response.put("success", true);
            // finished counts every stored result, failed ones included, so 3/3 doesn't mean all
            // pages succeeded; success is true whenever the batch itself ran.
            response.put("message", "已完成 " + finished.get() + "/" + count + " 个页面");
            response.put("results", ordered);
            return response.toString();
        } catch (InterruptedException e) {
            return createErrorResponse("多页面浏览被中断");
        } catch (Exception e) {
            Log.e(TAG, "多页面浏览失败", e);
            return createErrorResponse("多页面浏览失败: " + e.getMessage());
        }
    }

    /**
     * 工作线程：取任务、在主线程加载、等结果，直到队列为空
     * @param taskCount 任务总数
     * @param workerIndex 本线程使用的 WebView 序号
     */
    static void runWorker(MultiWebViewBrowsingTool tool, LinkedBlockingQueue queue, ConcurrentHashMap results,
                          MainActivity activity, Handler handler, int taskCount, int workerIndex,
                          SimpleWebView[] pool, AtomicInteger finished) {
        // A pool shorter than the worker count leaves this worker without a WebView; its tasks
        // then fail at once instead of loading.
        SimpleWebView webView = pool != null && workerIndex < pool.length ? pool[workerIndex] : null;
        Object next;
        // poll never blocks, so a worker stops as soon as the shared queue is empty, and workers
        // that finish early take tasks left over by slower ones.
        while ((next = queue.poll()) != null) {
            BrowsingTask task = (BrowsingTask) next;
            long startTime = System.currentTimeMillis();
            TaskResultSync sync = new TaskResultSync();
            if (webView == null) {
                sync.complete(failure(task.url, "WebView 未初始化", startTime));
            } else if (BaiduFailureTracker.isBaiduUrl(task.url) && BaiduFailureTracker.isInCooldown()) {
                sync.complete(failure(task.url, "百度处于冷却期，剩余 " + BaiduFailureTracker.getRemainingSeconds() + " 秒", startTime));
            } else {
                // The listener is set before loadUrl in the same main-thread step, so this load's
                // first events reach this task's listener.
                handler.post(() -> {
                    webView.setOnNavigationListener(new BrowsingTaskListener(tool, webView, task, sync, startTime, handler, workerIndex));
                    webView.loadUrl(task.url);
                });
            }
            JSONObject result;
            try {
                result = sync.await(TASK_TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and leaves the remaining queue to other workers;
                // this task's result is never stored, so execute reports it as unfinished.
                Thread.currentThread().interrupt();
                return;
            }
            if (result == null) {
                // Completing the sync with the timeout marks it done, so listener steps that check
                // isDone stop and a late title can't overwrite it.
                sync.complete(failure(task.url, "页面加载超时", startTime));
                result = failure(task.url, "页面加载超时", startTime);
            }
            results.put(task.index, result);
            Log.d(TAG, "任务完成 " + finished.incrementAndGet() + "/" + taskCount + ": " + task.url);
        }
    }

    /**
     * 主线程：注入与通用浏览工具相同的 requestAnimationFrame 连续滚动脚本
     */
    static void startScrolling(MultiWebViewBrowsingTool tool, int index, BrowsingTask task, long startTime,
                               TaskResultSync sync, Handler handler, SimpleWebView webView) {
        if (sync.isDone()) return;
        // Scrolls at 1000 px per second scaled by frame time; it stops when the offset hasn't
        // changed for more than 10 frames or less than 50 px remain, then jumps to the bottom
        // after 100 ms.
        String js = "(function(){" +
            "var speed=1000;var lastTime=performance.now();var stuckCount=0;var lastScroll=0;" +
            "function step(time){" +
            "var dt=(time-lastTime)/1000;lastTime=time;" +
            "var s=window.pageYOffset||document.documentElement.scrollTop||document.body.scrollTop||0;" +
            "var dist=document.body.scrollHeight-s-window.innerHeight;" +
            "if(s===lastScroll){stuckCount++;}else{stuckCount=0;}lastScroll=s;" +
            "if(stuckCount>10||dist<50){setTimeout(function(){window.scrollTo(0,document.body.scrollHeight);},100);return;}" +
            "window.scrollBy(0,speed*dt);requestAnimationFrame(step);}" +
            "requestAnimationFrame(step);return'start';})()";
        webView.executeJavaScript(js, result -> Log.d(TAG, "WebView[" + index + "] 连续滚动已启动: " + result));
    }

    /**
     * 标题到达：去掉 JSON 引号，与页面文字一起完成该任务
     */
    static void onPageTitleReceived(MultiWebViewBrowsingTool tool, TaskResultSync sync, BrowsingTask task,
                                    SimpleWebView webView, long startTime, String jsResult) {
        String title = "";
        try {
            // The JS result is a JSON literal; wrapping it in brackets and reading element 0
            // decodes it, so "\"My Page\"" becomes My Page. If it doesn't parse, the raw string is
            // used.
            title = jsResult == null ? "" : new JSONArray("[" + jsResult + "]").optString(0, "");
        } catch (Exception e) {
            title = jsResult;
        }
        try {
            JSONObject r = new JSONObject();
            r.put("url", task.url);
            r.put("title", title);
            // pageText is set by the page-text step before the title is requested; it's "" if that
            // step delivered null.
            r.put("text", sync.pageText != null ? sync.pageText : "");
            r.put("success", true);
            // duration counts from when the worker took the task, so it includes the load, the
            // wait before fetching and both reads.
            r.put("duration", System.currentTimeMillis() - startTime);
            sync.complete(r);
        } catch (Exception e) {
            sync.complete(failure(task.url, "构建结果失败: " + e.getMessage(), startTime));
        }
    }

    static JSONObject failure(String url, String error, long startTime) {
        JSONObject r = new JSONObject();
        try {
            r.put("url", url);
            r.put("success", false);
            r.put("error", error);
            // startTime 0 marks a task that never started, as in execute's unfinished fill-in, and
            // gives duration 0.
            r.put("duration", startTime > 0 ? System.currentTimeMillis() - startTime : 0);
        } catch (Exception ignore) {
        }
        return r;
    }

    /**
     * Daemon threads don't keep the process alive if a page never finishes.
     */
    static Thread newDaemonThread(Runnable runnable) {
        Thread t = new Thread(runnable, "MultiWebView-Worker");
        t.setDaemon(true);
        return t;
    }

    static Thread newMonitorThread(Runnable runnable) {
        Thread t = new Thread(runnable, "MultiWebView-Monitor");
        t.setDaemon(true);
        return t;
    }

    private String createErrorResponse(String message) {
        try {
            JSONObject r = new JSONObject();
            r.put("success", false);
            r.put("error", message);
            return r.toString();
        } catch (Exception e) {
            return "{\"success\":false,\"error\":\"创建错误响应失败\"}";
        }
    }
}
