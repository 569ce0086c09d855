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
    public final ConcurrentHashMap results;
    public final MainActivity activity;
    public final Handler handler;
    public final int taskCount;
    public final int workerIndex;
    public final SimpleWebView[] pool;
    public final AtomicInteger finished;

    /**
     * queue, results, pool and finished are stored as the references passed in. Every runnable built
     * over the same objects therefore shares one queue, map, view array and counter.
     */
    public BrowsingWorkerRunnable(MultiWebViewBrowsingTool tool, LinkedBlockingQueue queue, ConcurrentHashMap results,
                                  MainActivity activity, Handler handler, int taskCount, int workerIndex,
                                  SimpleWebView[] pool, AtomicInteger finished) {
        this.tool = tool;
        this.queue = queue;
        this.results = results;
        this.activity = activity;
        this.handler = handler;
        this.taskCount = taskCount;
        this.workerIndex = workerIndex;
        this.pool = pool;
        this.finished = finished;
    }

    @Override
    public final void run() {
        // runWorker runs on whichever thread executes this runnable. Nothing here posts to
        // handler's thread, so thread confinement is up to runWorker.
        MultiWebViewBrowsingTool.runWorker(tool, queue, results, activity, handler, taskCount, workerIndex, pool, finished);
    }
}
