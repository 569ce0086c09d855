/*
 * Binds one BrowsingTask to the pool WebView it loads in and turns that WebView's navigation
 * events into the task's single result. Any event may call sync.complete, and TaskResultSync keeps
 * only the first result, so a captcha, an HTTP error, the worker's timeout and the normal path
 * race and the earliest wins. The normal path runs onPageFinished, then startScrollAndFetch, then
 * postContentFetch, which reads the text and then the title.
 */
package tina.chat.toolscall;

import android.os.Handler;

import tina.chat.browser.SimpleWebView;
import tina.chat.toolscall.MultiWebViewBrowsingTool.BrowsingTask;
import tina.chat.toolscall.MultiWebViewBrowsingTool.TaskResultSync;

/**
 * The listener of one browsing task on its pool WebView: page finished starts scrolling and, 3 s
 * later, the content fetch; a captcha page or an HTTP error ends the task.
 */
final class BrowsingTaskListener implements SimpleWebView.OnNavigationListener {
    final MultiWebViewBrowsingTool tool;
    final SimpleWebView webView;
    final BrowsingTask task;
    final TaskResultSync sync;
    final long startTime;
    final Handler handler;
    final int index;
    private boolean started;

    BrowsingTaskListener(MultiWebViewBrowsingTool tool, SimpleWebView webView, BrowsingTask task,
                               TaskResultSync sync, long startTime, Handler handler, int index) {
        this.tool = tool;
        this.webView = webView;
        this.task = task;
        this.sync = sync;
        this.startTime = startTime;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void onUrlNavigating(String url) {
        // Checked on every navigation, not only the first, so a redirect into the captcha page
        // mid-load ends the task and starts the Baidu cooldown.
        if (BaiduFailureTracker.isCaptchaUrl(url)) {
            BaiduFailureTracker.markAsFailed();
            sync.complete(MultiWebViewBrowsingTool.failure(task.url, "百度验证码页面，已进入冷却期", startTime));
        }
    }

    @Override
    public void onPageFinished(String url) {
        // Only the first page-finished of a task starts the scroll and fetch.
        if (started || sync.isDone()) return;
        started = true;
        handler.post(new BrowsingTaskRunnable(this, webView, task, sync, startTime, handler, index));
    }

    @Override
    public void onHttpError(String url, int statusCode, String description) {
        // The Baidu check uses the task's own URL, not the failing one, so an error on any page
        // loaded for a Baidu task counts toward the cooldown.
        if (BaiduFailureTracker.isBaiduUrl(task.url)) BaiduFailureTracker.markAsFailed();
        sync.complete(MultiWebViewBrowsingTool.failure(task.url, "HTTP错误: " + statusCode + " " + description, startTime));
    }

    static void startScrollAndFetch(BrowsingTaskListener listener, SimpleWebView webView, BrowsingTask task,
                                    TaskResultSync sync, long startTime, Handler handler, int index) {
        handler.post(new BrowsingTaskRunnable(listener.tool, index, task, startTime, sync, handler, webView));
        handler.postDelayed(new BrowsingTaskRunnable(listener, sync, index, task, handler, webView, startTime), 3000);
    }

    static void postContentFetch(BrowsingTaskListener listener, SimpleWebView webView, BrowsingTask task,
                                 TaskResultSync sync, long startTime, Handler handler, int index) {
        // The task may already have ended by timeout or error before this delayed step runs.
        if (sync.isDone()) return;
        webView.getPageText(text -> {
            // Kept on the shared sync for the title step to combine; the field is volatile, so the
            // write is visible to whichever thread reads it afterwards.
            sync.pageText = text;
            webView.getPageTitle(new TaskJsResultCallback(startTime, webView, task, sync, listener.tool));
        });
    }
}
