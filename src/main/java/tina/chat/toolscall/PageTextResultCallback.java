package tina.chat.toolscall;

import tina.chat.MainActivity;
import tina.chat.browser.BrowserView;

/**
 * 页面文本抽取回调：结果就绪后连同捕获的上下文一起交给 {@code DetectionResultCallback} 处理。
 */
public final class PageTextResultCallback implements BrowserView.PageTextCallback {
    public final DetectionResultCallback detectionCallback;
    public final String url;
    public final BrowserView browserView;
    public final MainActivity activity;
    public final Object lock;
    public final String[] resultHolder;
    public final boolean[] done;

    /**
     * The constructor takes lock first, but reportSuccess receives it in a different position.
     * Watch the argument order when creating or forwarding.
     */
    public PageTextResultCallback(Object lock, String url, MainActivity activity, BrowserView browserView,
                                  DetectionResultCallback detectionCallback, String[] resultHolder, boolean[] done) {
        this.detectionCallback = detectionCallback;
        this.url = url;
        this.browserView = browserView;
        this.activity = activity;
        this.lock = lock;
        this.resultHolder = resultHolder;
        this.done = done;
    }

    @Override
    public final void onResult(String pageText) {
        // Every captured field is forwarded as is. lock, resultHolder and done are the same object
        // references the creator passed in, so anything reportSuccess writes into the arrays is
        // visible through those references.
        DetectionResultCallback.reportSuccess(detectionCallback, url, browserView, activity, lock, resultHolder, done,
                pageText);
    }
}
