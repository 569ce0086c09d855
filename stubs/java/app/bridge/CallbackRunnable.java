// Stand-in for the Capacitor Filesystem plugin's download result post (kind 0 the result, kind 1 the error).
package app.bridge;

import app.session.AppSession;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final AppSession callback;
    public final Object value;

    public CallbackRunnable(int kind, AppSession callback, Object value) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
    }
}
