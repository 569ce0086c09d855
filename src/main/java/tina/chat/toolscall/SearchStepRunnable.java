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
    public final long executionId;
    public final BrowserViewForSearch searchView;
    public final MainActivity activity;
    public final String url;
    public final boolean autoClose;
    public final String js;

    /**
     * opMode 0 expects outer to be a BrowsingPageListener, and any other value expects a
     * GenericWebBrowsingTool. The cast is deferred to run, so a wrong pairing fails only when the
     * step executes.
     */
    public SearchStepRunnable(Object outer, long executionId, BrowserViewForSearch searchView, MainActivity activity,
                              String url, boolean autoClose, String js,
                              int opMode) {
        this.opMode = opMode;
        this.outer = outer;
        this.executionId = executionId;
        this.searchView = searchView;
        this.activity = activity;
        this.url = url;
        this.autoClose = autoClose;
        this.js = js;
    }

    @Override
    public final void run() {
        // Only 0 selects fetchContent. Every other opMode goes to the fallback.
        switch (opMode) {
            case 0: {
                BrowsingPageListener.fetchContent((BrowsingPageListener) outer, executionId, searchView,
                        activity, url, autoClose, js);
                break;
            }
            default: {
                // fallbackFetchContent takes url and js straight after executionId and activity
                // last, which differs from the field order. Keep this in mind when editing the
                // call.
                GenericWebBrowsingTool.fallbackFetchContent((GenericWebBrowsingTool) outer, executionId, url, js, searchView, autoClose,
                        activity);
                break;
            }
        }
    }
}
