/*
 * Runnable that applies one of five no-argument static actions to a single untyped target. The
 * target is cast to the type the kind requires: FusionAuthCallback, TextView, FunASRManager,
 * MultiWebViewPlugin, or SplashFragment for kind 4 and above.
 */
package tina.chat;

import android.widget.TextView;

public final class ObjectActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ObjectActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // A target of the wrong type for its kind throws ClassCastException here, when the task
        // runs rather than when it is built.
        switch (kind) {
            case 0:
                FusionAuthCallback.jumpToOtherPhoneLogin((FusionAuthCallback) target);
                return;
            case 1:
                FusionAuthCallback.restoreTextView((TextView) target);
                return;
            case 2:
                FunASRManager.invokeRecordAudio((FunASRManager) target);
                return;
            case 3:
                MultiWebViewPlugin.runInit((MultiWebViewPlugin) target);
                return;
            default:
                SplashFragment.runCompleteSplash((SplashFragment) target);
                return;
        }
    }
}
