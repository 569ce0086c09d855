package tina.chat.toolscall;

import android.os.Handler;

import tina.chat.MainActivity;
import tina.chat.browser.BrowserViewForSearch;

/**
 * The page-finished listener's two steps (start scrolling, fetch the content), as the helper classes reach them.
 */
final class GenericWebBrowsingTool$1 {
    final GenericWebBrowsingTool tool;

    GenericWebBrowsingTool$1(GenericWebBrowsingTool tool) {
        this.tool = tool;
    }

    static void runNextStep(GenericWebBrowsingTool$1 l, long id, BrowserViewForSearch view, MainActivity activity,
                            Handler h, String url, boolean autoClose, String js) {
        if (id != l.tool.currentExecutionId || l.tool.done) return;
        l.tool.startScrollingProcess(view, activity, h, url, autoClose, js, id);
    }

    static void fetchContent(GenericWebBrowsingTool$1 l, long id, BrowserViewForSearch view, MainActivity activity,
                             String url, boolean autoClose, String js) {
        GenericWebBrowsingTool.fallbackFetchContent(l.tool, id, url, js, view, autoClose, activity);
    }
}
