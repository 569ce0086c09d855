// Stand-in for androidx RecyclerView's item-animator runner (runs the pending animations, posted flag).
package app.task;

public class BackgroundTask {
    public boolean posted;
    public final java.util.ArrayDeque<Runnable> pending = new java.util.ArrayDeque<>();

    public static void runPending(BackgroundTask task) {
        for (Runnable r; (r = task.pending.poll()) != null; ) r.run();
    }
}
