// Stand-in for androidx.transition's Transition.
package androidx.transition;

public class Transition {
    public boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
