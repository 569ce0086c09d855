package listener;

import android.os.Handler;
import android.os.Looper;

/**
 * A request's receiver. Results are posted on its main-thread handler: a success runs
 * TaskRunner's config branch (which saves the remote config), a failure an ErrorTask.
 */
public class RequestCallback {
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
