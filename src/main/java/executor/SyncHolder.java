package executor;

/**
 * Holds the object a task works on: the event queue, a latch.
 */
public class SyncHolder {
    public Object resource;
}
