/*
 * Runs the manager's performAuth as a Runnable posted to the UI thread after a successful token
 * authentication, and logs any throwable instead of letting it escape.
 */
package tina.chat;

import android.util.Log;

class FusionAuthAutoAuthRunnable implements Runnable {
    final FusionAuthCallback callback;

    public FusionAuthAutoAuthRunnable(FusionAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.manager.performAuth();
        } catch (Throwable t) {
            Log.e("FusionAuthManager", "auto performAuth on success failed", t);
        }
    }
}
