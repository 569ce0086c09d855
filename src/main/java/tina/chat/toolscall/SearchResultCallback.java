/*
 * Acts as either a page-text callback or a JS-result callback for one search execution, keeping
 * the execution id, URL, query, view, activity and auto-close flag until the browser reports back.
 * The constructor used decides the handler: both take the same types in different orders, and the
 * first sets kind 0 while the second sets kind 1. One object implements both callback interfaces,
 * so it can be handed to either API. Only kind picks the handler, not the interface it was
 * registered through.
 */
package tina.chat.toolscall;

import tina.chat.MainActivity;
import tina.chat.browser.BrowserView;
import tina.chat.browser.BrowserViewForSearch;

/**
 * 网页搜索的异步结果回调，按 {@code kind} 分派：
 *
 * <ul>
 *   <li>{@code 0} → {@link GenericWebBrowsingTool#onPageTextReceived(long, String, String, String, MainActivity, BrowserViewForSearch, GenericWebBrowsingTool, boolean)}</li>
 *   <li>其他 → {@link GenericWebBrowsingTool#onCustomJsResult(long, String, String, String, MainActivity, BrowserViewForSearch, GenericWebBrowsingTool, boolean)}</li>
 * </ul>
 */
public final class SearchResultCallback implements BrowserView.PageTextCallback, BrowserView.JsResultCallback {
    public final int kind;
    public final GenericWebBrowsingTool tool;
    public final MainActivity activity;
    public final BrowserViewForSearch searchView;
    public final long executionId;
    public final boolean autoClose;
    public final String query;
    public final String targetUrl;

    /**
     * The parameter order, with url straight after executionId, selects this kind-0 overload. The
     * other constructor takes the view and activity before url.
     */
    public SearchResultCallback(GenericWebBrowsingTool tool, long executionId, String url, String query,
                                BrowserViewForSearch searchView, boolean autoClose, MainActivity activity) {
        kind = 0;
        this.tool = tool;
        this.executionId = executionId;
        this.activity = activity;
        this.searchView = searchView;
        this.targetUrl = url;
        this.query = query;
        this.autoClose = autoClose;
    }

    public SearchResultCallback(GenericWebBrowsingTool tool, long executionId, BrowserViewForSearch searchView,
                                MainActivity activity, String url, String query, boolean autoClose) {
        kind = 1;
        this.tool = tool;
        this.executionId = executionId;
        this.searchView = searchView;
        this.activity = activity;
        this.targetUrl = url;
        this.query = query;
        this.autoClose = autoClose;
    }

    @Override
    public final void onResult(String result) {
        // Both handlers receive result as their fourth argument, after executionId, targetUrl and
        // query. The remaining fields follow in the same order in both calls.
        switch (kind) {
            case 0:
                GenericWebBrowsingTool.onPageTextReceived(executionId, targetUrl, query, result, activity, searchView,
                        tool, autoClose);
                break;
            default:
                GenericWebBrowsingTool.onCustomJsResult(executionId, targetUrl, query, result, activity, searchView, tool,
                        autoClose);
                break;
        }
    }
}
