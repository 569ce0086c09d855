// Stand-in for the utils' main-thread handler.
package mainthread;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void runOnMain(Runnable task) {
        handler.post(task);
    }
}
