/*
 * Forwards the two page-finished steps of one GenericWebBrowsingTool run back into that tool.
 */
package tina.chat.toolscall;

import android.os.Handler;

import tina.chat.MainActivity;
import tina.chat.browser.BrowserViewForSearch;

/**
 * The page-finished listener's two steps (start scrolling, fetch the content), as the helper classes reach them.
 */
final class BrowsingPageListener {
    final GenericWebBrowsingTool tool;

    BrowsingPageListener(GenericWebBrowsingTool tool) {
        this.tool = tool;
    }

    static void runNextStep(BrowsingPageListener listener, long id, BrowserViewForSearch view, MainActivity activity,
                            Handler h, String url, boolean autoClose, String js) {
        // A step from an older run, whose id no longer matches currentExecutionId, or one arriving
        // after the tool is done is dropped, so stale callbacks can't scroll a newer run.
        if (id != listener.tool.currentExecutionId || listener.tool.done) return;
        listener.tool.startScrollingProcess(view, activity, h, url, autoClose, js, id);
    }

    static void fetchContent(BrowsingPageListener listener, long id, BrowserViewForSearch view, MainActivity activity,
                             String url, boolean autoClose, String js) {
        // No id check here; the call passes straight through to fallbackFetchContent.
        GenericWebBrowsingTool.fallbackFetchContent(listener.tool, id, url, js, view, autoClose, activity);
    }
}
