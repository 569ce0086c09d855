// Stand-in for the AMap location SDK's key check task.
package app.sensor;

import android.content.Context;

public final class KeyTask implements Runnable {
    public final Context context;
    public final String key;

    public KeyTask(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public void run() {
    }
}
