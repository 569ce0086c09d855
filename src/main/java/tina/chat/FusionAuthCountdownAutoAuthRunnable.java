package tina.chat;

import android.util.Log;

/**
 * Posted to the UI thread after one-tap success. A failure in performAuth is logged and never
 * rethrown.
 */
class FusionAuthCountdownAutoAuthRunnable implements Runnable {
    final FusionAuthCountdown countdown;

    public FusionAuthCountdownAutoAuthRunnable(FusionAuthCountdown fusionAuthCountdown) {
        this.countdown = fusionAuthCountdown;
    }

    @Override
    public void run() {
        try {
            countdown.manager.performAuth();
        } catch (Throwable t) {
            Log.e("FusionAuthManager", "auto performAuth on success failed", t);
        }
    }
}
