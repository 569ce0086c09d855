package tina.chat.toolscall;

import tina.chat.MainActivity;
import tina.chat.browser.BrowserViewForSearch;

/**
 * 网页搜索的异步步骤，按 {@code opMode} 分派：
 * <ul>
 *   <li>{@code 0} → {@code BrowsingPageListener.fetchContent}</li>
 *   <li>其他 → {@link GenericWebBrowsingTool#fallbackFetchContent(GenericWebBrowsingTool, long, String, String, BrowserViewForSearch, boolean, MainActivity)}</li>
 * </ul>
 */
public final class SearchStepRunnable implements Runnable {
    public final int opMode;

    /** {@code BrowsingPageListener} 或 {@link GenericWebBrowsingTool} 实例，取决于 {@code opMode}。 */
    public final Object outer;
    public final long deadline;
    public final BrowserViewForSearch searchView;
    public final MainActivity activity;
    public final String query;
    public final boolean flag;
    public final String label;

    /**
     * opMode 0 expects outer to be a BrowsingPageListener, and any other value expects a
     * GenericWebBrowsingTool. The cast is deferred to run, so a wrong pairing fails only when the
     * step executes.
     */
    public SearchStepRunnable(Object outer, long deadline, BrowserViewForSearch searchView, MainActivity activity,
                              String query, boolean flag, String label,
                              int opMode) {
        this.opMode = opMode;
        this.outer = outer;
        this.deadline = deadline;
        this.searchView = searchView;
        this.activity = activity;
        this.query = query;
        this.flag = flag;
        this.label = label;
    }

    @Override
    public final void run() {
        // Only 0 selects fetchContent. Every other opMode goes to the fallback.
        switch (opMode) {
            case 0: {
                MainActivity activity = this.activity;
                String query = this.query;
                BrowsingPageListener.fetchContent((BrowsingPageListener) outer, deadline, searchView,
                        activity, query, flag, label);
                break;
            }
            default: {
                MainActivity activity = this.activity;
                String query = this.query;
                GenericWebBrowsingTool tool = (GenericWebBrowsingTool) outer;
                long deadline = this.deadline;
                BrowserViewForSearch searchView = this.searchView;
                boolean flag = this.flag;
                // fallbackFetchContent takes query and label straight after deadline and activity
                // last, which differs from the field order. Keep this in mind when editing the
                // call.
                GenericWebBrowsingTool.fallbackFetchContent(tool, deadline, query, label, searchView, flag,
                        activity);
                break;
            }
        }
    }
}
