// Stand-in for Play services tasks' listener holder (a lock and its listener).
package listener;

public final class ListenerEntry {
    public final Object lock = new Object();
    public Object listener;
}
