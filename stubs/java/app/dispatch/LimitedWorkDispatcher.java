// Stand-in for kotlinx.coroutines' LimitedDispatcher (a queue of tasks run a few at a time).
package app.dispatch;

import coroutines.TaskDispatcher;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LimitedWorkDispatcher {
    public TaskDispatcher dispatcher;
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public Runnable obtainNextTask() {
        return queue.poll();
    }
}
