// Stand-in for the utils' ThreadUtils.Task callbacks.
package thread;

public interface ThreadCallback {
    void onSuccess(Object result);

    void onFinish();
}
