/*
 * Packages one browsing step with its context so it can be posted and executed later, and run then
 * dispatches it to a static helper. Each constructor fixes op from its parameter types. The
 * MultiWebViewBrowsingTool constructor selects OP_SCROLL. The two BrowsingTaskListener
 * constructors differ only in parameter order and select OP_SCROLL_AND_FETCH or
 * OP_CONTENT_DELAYED. The owner is stored as Object and cast only in run, and that cast matches
 * because op and the owner's type are always set together.
 */
package tina.chat.toolscall;

import android.os.Handler;

import tina.chat.browser.SimpleWebView;
import tina.chat.toolscall.MultiWebViewBrowsingTool.BrowsingTask;
import tina.chat.toolscall.MultiWebViewBrowsingTool.TaskResultSync;

/**
 * 多 WebView 浏览的异步任务，按 {@code op} 分派：
 * <ul>
 *   <li>{@code 0} → {@code BrowsingTaskListener.postContentFetch}</li>
 *   <li>{@code 1} → {@code BrowsingTaskListener.startScrollAndFetch}</li>
 *   <li>其他 → {@link MultiWebViewBrowsingTool#startScrolling}</li>
 * </ul>
 */
public final class BrowsingTaskRunnable implements Runnable {
    public final int op;
    /** {@code BrowsingTaskListener} 或 {@link MultiWebViewBrowsingTool} 实例，取决于 {@code op}。 */
    public final Object owner;
    public final SimpleWebView webView;
    public final BrowsingTask task;
    public final Handler handler;
    public final TaskResultSync sync;
    public final long startTime;
    public final int index;

    private static final int OP_CONTENT_DELAYED = 0;
    private static final int OP_SCROLL_AND_FETCH = 1;
    /**
     * OP_SCROLL is reached only through the default branch in run, so this constant is assigned
     * but never compared against op.
     */
    private static final int OP_SCROLL = 2;

    public BrowsingTaskRunnable(MultiWebViewBrowsingTool owner, int index, BrowsingTask task,
                                long startTime, TaskResultSync sync, Handler handler, SimpleWebView webView) {
        op = OP_SCROLL;
        this.owner = owner;
        this.webView = webView;
        this.task = task;
        this.index = index;
        this.startTime = startTime;
        this.sync = sync;
        this.handler = handler;
    }

    /**
     * Only the parameter order (webView before task, index last) tells this overload apart from
     * the one below. Passing the same arguments in the other order silently builds a content-fetch
     * step instead of scroll-and-fetch.
     */
    public BrowsingTaskRunnable(BrowsingTaskListener owner, SimpleWebView webView,
                                BrowsingTask task, TaskResultSync sync, long startTime, Handler handler, int index) {
        op = OP_SCROLL_AND_FETCH;
        this.owner = owner;
        this.webView = webView;
        this.task = task;
        this.sync = sync;
        this.startTime = startTime;
        this.handler = handler;
        this.index = index;
    }

    public BrowsingTaskRunnable(BrowsingTaskListener owner, TaskResultSync sync, int index, BrowsingTask task,
                                Handler handler, SimpleWebView webView, long startTime) {
        op = OP_CONTENT_DELAYED;
        this.owner = owner;
        this.sync = sync;
        this.index = index;
        this.task = task;
        this.handler = handler;
        this.webView = webView;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        // The constructors set op only to 0, 1 or 2. The default branch therefore always belongs
        // to the MultiWebViewBrowsingTool constructor, and its cast succeeds.
        switch (op) {
            case OP_CONTENT_DELAYED: {
                BrowsingTaskListener.postContentFetch((BrowsingTaskListener) owner, webView, task, sync, startTime, handler, index);
                break;
            }
            case OP_SCROLL_AND_FETCH: {
                BrowsingTaskListener.startScrollAndFetch((BrowsingTaskListener) owner, webView, task, sync, startTime, handler, index);
                break;
            }
            default: {
                // startScrolling takes index second and webView last, unlike both
                // BrowsingTaskListener calls above.
                MultiWebViewBrowsingTool.startScrolling((MultiWebViewBrowsingTool) owner, index, task, startTime, sync, handler, webView);
                break;
            }
        }
    }
}
