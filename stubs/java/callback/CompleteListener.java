// Stand-in for Play services tasks' OnCompleteListener.
package callback;

import listener.TaskState;

public interface CompleteListener {
    void onComplete(TaskState task);
}
