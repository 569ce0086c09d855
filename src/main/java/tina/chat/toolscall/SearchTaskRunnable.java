package tina.chat.toolscall;

import android.os.Handler;

import tina.chat.MainActivity;
import tina.chat.browser.BrowserViewForSearch;

/**
 * 网页搜索的异步任务，按 {@code kind} 分派：
 *
 * <ul>
 *   <li>{@code 0} → {@link GenericWebBrowsingTool#runScrollingProcess}</li>
 *   <li>{@code 1} → {@link GenericWebBrowsingTool#initializeWebPage}</li>
 *   <li>其他 → {@code BrowsingPageListener.runNextStep}</li>
 * </ul>
 */
public final class SearchTaskRunnable implements Runnable {
    /** {@link GenericWebBrowsingTool} 或 {@code BrowsingPageListener} 实例，取决于 {@code kind}。 */
    public final Object target;
    public final int kind;
    public final long executionId;
    public final BrowserViewForSearch searchView;
    public final Handler handler;
    public final MainActivity activity;
    public final String url;
    public final boolean autoClose;
    public final String js;

    private static final int MODE_SCROLL = 0;
    private static final int MODE_INITIALIZE = 1;

    /**
     * This constructor always uses MODE_INITIALIZE, so target must be a GenericWebBrowsingTool. Here
     * handler comes before executionId, unlike the general constructor.
     */
    public SearchTaskRunnable(GenericWebBrowsingTool tool, Handler handler, long executionId, BrowserViewForSearch searchView,
                              MainActivity activity, String url, boolean autoClose, String js) {
        kind = MODE_INITIALIZE;
        target = tool;
        this.executionId = executionId;
        this.searchView = searchView;
        this.handler = handler;
        this.activity = activity;
        this.url = url;
        this.autoClose = autoClose;
        this.js = js;
    }

    /**
     * kind decides how run casts target. Kinds 0 and 1 need a GenericWebBrowsingTool, and anything
     * else needs a BrowsingPageListener. The cast happens only in run, so a mismatch throws
     * ClassCastException there, not here.
     */
    public SearchTaskRunnable(Object target, long executionId, BrowserViewForSearch searchView, MainActivity activity,
                              Handler handler, String url, boolean autoClose, String js,
                              int kind) {
        this.kind = kind;
        this.target = target;
        this.executionId = executionId;
        this.searchView = searchView;
        this.activity = activity;
        this.handler = handler;
        this.url = url;
        this.autoClose = autoClose;
        this.js = js;
    }

    @Override
    public final void run() {
        // Every kind other than 0 and 1 reaches runNextStep. Each callee takes its arguments in
        // its own order: runNextStep wants activity before handler, the other two want handler
        // first.
        switch (kind) {
            case MODE_SCROLL: {
                GenericWebBrowsingTool.runScrollingProcess((GenericWebBrowsingTool) target, handler, executionId,
                        searchView, activity, url, autoClose, js);
                break;
            }
            case MODE_INITIALIZE: {
                GenericWebBrowsingTool.initializeWebPage((GenericWebBrowsingTool) target, handler, executionId,
                        searchView, activity, url, autoClose, js);
                break;
            }
            default: {
                BrowsingPageListener.runNextStep((BrowsingPageListener) target, executionId, searchView, activity,
                        handler, url, autoClose, js);
                break;
            }
        }
    }
}
