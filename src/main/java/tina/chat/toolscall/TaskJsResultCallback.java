/*
 * Holds one browsing task's context until a JavaScript evaluation returns, then forwards the
 * result together with that context to a static handler.
 */
package tina.chat.toolscall;

import tina.chat.browser.BrowserView;
import tina.chat.browser.SimpleWebView;
import tina.chat.toolscall.MultiWebViewBrowsingTool.BrowsingTask;
import tina.chat.toolscall.MultiWebViewBrowsingTool.TaskResultSync;

/**
 * JS 执行结果回调：把结果连同任务上下文交给 {@link MultiWebViewBrowsingTool#onPageTitleReceived} 处理。
 */
public final class TaskJsResultCallback implements BrowserView.JsResultCallback {
    public final MultiWebViewBrowsingTool tool;
    public final TaskResultSync sync;
    public final BrowsingTask task;
    public final SimpleWebView webView;
    public final long startTime;

    /**
     * The constructor takes startTime first and tool last, which differs from the field order. The
     * handler call in onResult uses yet another order, so edit each argument list separately.
     */
    public TaskJsResultCallback(long startTime, SimpleWebView webView, BrowsingTask task,
                                TaskResultSync sync, MultiWebViewBrowsingTool tool) {
        this.tool = tool;
        this.sync = sync;
        this.task = task;
        this.webView = webView;
        this.startTime = startTime;
    }

    @Override
    public final void onResult(String jsResult) {
        MultiWebViewBrowsingTool.onPageTitleReceived(tool, sync, task, webView, startTime, jsResult);
    }
}
