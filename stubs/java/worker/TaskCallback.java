// Stand-in for the utils' ThreadUtils.Task cancel callback.
package worker;

public interface TaskCallback {
    void cancel();
}
