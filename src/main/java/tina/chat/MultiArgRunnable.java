/*
 * Runnable with six untyped slots whose meaning depends on kind: kind 0 switches a FusionAuth flow
 * to OTP input, and any other kind runs NativeErrorReporter.runReportError. The slots are typed
 * Object so that one class covers both signatures, and types are checked only by the casts in run.
 */
package tina.chat;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MultiArgRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    /**
     * Arguments must be given in the positional order of the target method's parameters. Nothing
     * checks this until run casts them, where a wrong type throws ClassCastException while null
     * passes every cast.
     */
    public MultiArgRunnable(Object first, Object second, Object third, Object fourth,
                            Object fifth, Object sixth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public final void run() {
        // Kind 0 expects a FusionAuthCallback, two LinearLayouts, two TextViews and an Activity.
        // Any other kind reports an error, with sixth a Throwable or null.
        switch (kind) {
            case 0:
                FusionAuthCallback.switchToOtpInput((FusionAuthCallback) first, (LinearLayout) second, (LinearLayout) third, (TextView) fourth, (TextView) fifth, (Activity) sixth);
                return;
            default:
                NativeErrorReporter.runReportError((NativeErrorReporter) first, (String) second, (String) third, (String) fourth, (String) fifth, (Throwable) sixth);
        }
    }
}
