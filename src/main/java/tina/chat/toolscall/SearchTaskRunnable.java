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
    public final long deadline;
    public final BrowserViewForSearch searchView;
    public final Handler handler;
    public final MainActivity activity;
    public final String query;
    public final boolean flag;
    public final String label;

    private static final int MODE_FIND_TARGET_CARD = 0;
    private static final int MODE_STRATEGY = 1;

    /**
     * This constructor always uses MODE_STRATEGY, so target must be a GenericWebBrowsingTool. Here
     * handler comes before deadline, unlike the general constructor.
     */
    public SearchTaskRunnable(GenericWebBrowsingTool tool, Handler handler, long deadline, BrowserViewForSearch searchView,
                              MainActivity activity, String query, boolean flag, String label) {
        kind = MODE_STRATEGY;
        target = tool;
        this.deadline = deadline;
        this.searchView = searchView;
        this.handler = handler;
        this.activity = activity;
        this.query = query;
        this.flag = flag;
        this.label = label;
    }

    /**
     * kind decides how run casts target. Kinds 0 and 1 need a GenericWebBrowsingTool, and anything
     * else needs a BrowsingPageListener. The cast happens only in run, so a mismatch throws
     * ClassCastException there, not here.
     */
    public SearchTaskRunnable(Object target, long deadline, BrowserViewForSearch searchView, MainActivity activity,
                              Handler handler, String query, boolean flag, String label,
                              int kind) {
        this.kind = kind;
        this.target = target;
        this.deadline = deadline;
        this.searchView = searchView;
        this.activity = activity;
        this.handler = handler;
        this.query = query;
        this.flag = flag;
        this.label = label;
    }

    @Override
    public final void run() {
        // Every kind other than 0 and 1 reaches runNextStep. Each callee takes its arguments in
        // its own order: runNextStep wants activity before handler, the other two want handler
        // first.
        switch (kind) {
            case MODE_FIND_TARGET_CARD: {
                Handler handler = this.handler;
                String query = this.query;
                GenericWebBrowsingTool.runScrollingProcess((GenericWebBrowsingTool) target, handler, deadline,
                        searchView, activity, query, flag, label);
                break;
            }
            case MODE_STRATEGY: {
                BrowserViewForSearch bSF = searchView;
                String query = this.query;
                Handler handler = this.handler;
                MainActivity activity = this.activity;
                GenericWebBrowsingTool.initializeWebPage((GenericWebBrowsingTool) target, handler, deadline,
                        bSF, activity, query, flag, label);
                break;
            }
            default: {
                Handler handler = this.handler;
                String query = this.query;
                BrowsingPageListener.runNextStep((BrowsingPageListener) target, deadline, searchView, activity,
                        handler, query, flag, label);
                break;
            }
        }
    }
}
