/*
 * Wraps a show or hide call on a search view so it can be posted and run later.
 */
package tina.chat.toolscall;

import tina.chat.browser.BrowserViewForSearch;

/**
 * 搜索视图任务：{@code kind} 为 0 时隐藏视图，否则显示视图。
 */
public final class SearchViewRunnable implements Runnable {
    public final int kind;
    public final BrowserViewForSearch searchView;

    public SearchViewRunnable(BrowserViewForSearch searchView, int kind) {
        this.kind = kind;
        this.searchView = searchView;
    }

    @Override
    public final void run() {
        // Any kind other than 0, not only 1, shows the view.
        switch (kind) {
            case 0:
                GenericWebBrowsingTool.hideView(searchView);
                break;
            default:
                GenericWebBrowsingTool.showView(searchView);
                break;
        }
    }
}
