// Stand-in for androidx.transition's FragmentTransitionSupport cancel hook.
package androidx.transition;

public final class FragmentTransitionSupport {
    public static void cancelTransition(Runnable beforeCancel, Transition transition, Runnable afterCancel) {
        if (beforeCancel != null) beforeCancel.run();
        transition.cancel();
        afterCancel.run();
    }
}
