package toast;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Entry of the toast helpers: shows run on the main thread.
 */
public final class ToastLog {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the show task (a TaskRunnable of type 10) on the main thread. */
    public static void show(Runnable task) {
        mainHandler.post(task);
    }

    public static void record(Object entry) {
        Log.d("Toaster", String.valueOf(entry));
    }
}
