// Stand-in for Play services tasks' completed task as a listener sees it.
package listener;

public interface TaskState {
    void deliverSuccess();

    void deliverFailure();
}
