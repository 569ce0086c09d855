package dispatch;

import executor.SyncHolder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The SDK's event queue: the thread YusEventTaskQueueThread (TaskRunner mode 0) takes each task
 * and runs it on the single worker EventTaskManagerThread.
 */
public final class EventDispatcher extends SyncHolder {
    private static final EventDispatcher instance = new EventDispatcher();

    private EventDispatcher() {
        resource = new LinkedBlockingQueue<Runnable>();
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void dispatch(Runnable task) {
        ((LinkedBlockingQueue<Runnable>) resource).offer(task);
    }
}
