package tina.chat;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds six untyped arguments for two actions. Kind is the last constructor parameter, after the
 * six values.
 */
public final class MultiArgRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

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
        Object stepLayout;
        Object stepText;

        // Kind 0 expects a FusionAuthCountdown, two LinearLayouts, two TextViews and an Activity.
        // Any other kind reports an error, with sixth a Throwable or null.
        switch (kind) {
            case 0:
                Activity activity = (Activity) sixth;
                stepLayout = third;
                stepText = fourth;
                FusionAuthCountdown.switchToOtpInput((FusionAuthCountdown) first, (LinearLayout) second, (LinearLayout) stepLayout, (TextView) stepText, (TextView) fifth, activity);
                return;
            default:
                String category = (String) third;
                String summary = (String) fourth;
                NativeErrorReporter.runReportError((NativeErrorReporter) first, (String) second, category, summary, (String) fifth, (Throwable) sixth);
        }
    }
}
