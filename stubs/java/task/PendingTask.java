// Stand-in for Play services tasks' Task (result or exception under a lock).
package task;

public class PendingTask {
    public final Object lock = new Object();
    public Object exception;
    public Object result;

    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }
}
