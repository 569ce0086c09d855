package tina.chat.toolscall;

import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import tina.chat.MainActivity;
import tina.chat.browser.SimpleWebView;

/**
 * 工作线程任务：把捕获的上下文交给 {@link MultiWebViewBrowsingTool#runWorker} 执行。
 */
public final class BrowsingWorkerRunnable implements Runnable {
    public final MultiWebViewBrowsingTool tool;
    public final LinkedBlockingQueue queue;
    public final ConcurrentHashMap pending;
    public final MainActivity activity;
    public final Handler handler;
    public final int sensitiveLen;
    public final int clicked;
    public final SimpleWebView[] pool;
    public final AtomicInteger cnt;

    /**
     * queue, pending, pool and cnt are stored as the references passed in. Every runnable built
     * over the same objects therefore shares one queue, map, view array and counter.
     */
    public BrowsingWorkerRunnable(MultiWebViewBrowsingTool tool, LinkedBlockingQueue queue, ConcurrentHashMap pending,
                                  MainActivity activity, Handler handler, int sensitiveLen, int clicked,
                                  SimpleWebView[] pool, AtomicInteger cnt) {
        this.tool = tool;
        this.queue = queue;
        this.pending = pending;
        this.activity = activity;
        this.handler = handler;
        this.sensitiveLen = sensitiveLen;
        this.clicked = clicked;
        this.pool = pool;
        this.cnt = cnt;
    }

    @Override
    public final void run() {
        AtomicInteger cnt = this.cnt;
        LinkedBlockingQueue queue = this.queue;
        ConcurrentHashMap pending = this.pending;
        MainActivity activity = this.activity;
        Handler handler = this.handler;
        int sensitiveLen = this.sensitiveLen;
        int clicked = this.clicked;
        // runWorker runs on whichever thread executes this runnable. Nothing here posts to
        // handler's thread, so thread confinement is up to runWorker.
        MultiWebViewBrowsingTool.runWorker(tool, queue, pending, activity, handler, sensitiveLen, clicked, pool, cnt);
    }
}
