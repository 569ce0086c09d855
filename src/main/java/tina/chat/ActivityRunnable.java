/*
 * Runs one of three static actions on a captured Activity, chosen by an integer kind fixed at
 * construction, so a single Runnable type can be posted for several purposes.
 */
package tina.chat;

import android.app.Activity;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Activity activity;

    public ActivityRunnable(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Any kind other than 0 or 1, including negative values, falls through to initFusionAuth.
        switch (kind) {
            case 0:
                FusionAuthLoginVerifier.showCodeIncorrectToast(activity);
                return;
            case 1:
                MainActivity.prepareFusionAuthToken(activity);
                return;
            default:
                MainActivity.initFusionAuth(activity);
                return;
        }
    }
}
