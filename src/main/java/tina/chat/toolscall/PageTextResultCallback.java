package tina.chat.toolscall;

import tina.chat.MainActivity;
import tina.chat.browser.BrowserView;

/**
 * 页面文本抽取回调：结果就绪后连同捕获的上下文一起交给 {@code DetectionResultCallback} 处理。
 */
public final class PageTextResultCallback implements BrowserView.PageTextCallback {
    public final DetectionResultCallback owningWorker;
    public final String query;
    public final BrowserView browserView;
    public final MainActivity activity;
    public final Object lock;
    public final String[] results;
    public final boolean[] flags;

    /**
     * The constructor takes lock first, but reportSuccess receives it in a different position.
     * Watch the argument order when creating or forwarding.
     */
    public PageTextResultCallback(Object lock, String query, MainActivity activity, BrowserView browserView,
                                  DetectionResultCallback owningWorker, String[] results, boolean[] flags) {
        this.owningWorker = owningWorker;
        this.query = query;
        this.browserView = browserView;
        this.activity = activity;
        this.lock = lock;
        this.results = results;
        this.flags = flags;
    }

    @Override
    public final void onResult(String pageText) {
        // Every captured field is forwarded as is. lock, results and flags are the same object
        // references the creator passed in, so anything reportSuccess writes into the arrays is
        // visible through those references.
        DetectionResultCallback.reportSuccess(owningWorker, query, browserView, activity, lock, results, flags,
                pageText);
    }
}
