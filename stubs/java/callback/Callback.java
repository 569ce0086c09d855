// Stand-in for the callback type the decompiled launcher constructor of TaskRunnable takes.
package callback;

public interface Callback {
}
