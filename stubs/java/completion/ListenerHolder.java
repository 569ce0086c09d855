// Stand-in for Play services tasks' listener holder (a lock and its listener).
package completion;

public final class ListenerHolder {
    public final Object lock = new Object();
    public Object listener;
}
