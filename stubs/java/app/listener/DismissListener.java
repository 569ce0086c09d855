// Stand-in for the picture picker's dialog dismiss listener.
package app.listener;

public interface DismissListener {
    void onDismiss();
}
