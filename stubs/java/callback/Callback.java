// Stand-in for a Google Play services callback, as TaskRunnable's branch 9 (beside its Play services branches 7 and 8) takes it.
package callback;

public interface Callback {
}
