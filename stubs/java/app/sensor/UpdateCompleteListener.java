// Stand-in for Play services tasks' OnCompleteListener of the app-update plugin.
package app.sensor;

import task.PendingTask;

public interface UpdateCompleteListener {
    void onComplete(PendingTask task);
}
