/*
 * Click listener for the verify-code screens whose constructor decides the action. Built with a
 * FusionAuthPageSwitcher it sends a code; built with a FusionAuthResendCountdown it resends one.
 * Both paths receive the captured text view, the AlicomFusionVerifyCodeView, the scale factor and
 * the clicked view.
 */
package tina.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;

public final class VerifyCodeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * Holds an EditText when kind is 0, which is what lets the cast in onClick succeed; for kind 1
     * it may be any TextView.
     */
    public final TextView view;
    public final AlicomFusionVerifyCodeView codeView;
    public final float scale;

    public VerifyCodeClickListener(FusionAuthPageSwitcher target, EditText view,
                                   AlicomFusionVerifyCodeView codeView,
                                   float scale) {
        this.kind = 0;
        this.target = target;
        this.view = view;
        this.codeView = codeView;
        this.scale = scale;
    }

    public VerifyCodeClickListener(FusionAuthResendCountdown target, AlicomFusionVerifyCodeView codeView,
                                   TextView view,
                                   float scale) {
        this.kind = 1;
        this.target = target;
        this.codeView = codeView;
        this.view = view;
        this.scale = scale;
    }

    @Override
    public final void onClick(View view) {
        // this.view is the captured field, while view is the clicked View parameter; the two are
        // distinct and both are passed on.
        switch (kind) {
            case 0:
                FusionAuthPageSwitcher.onSendCodeClick((FusionAuthPageSwitcher) target, (EditText) this.view, codeView, scale, view);
                return;
            default:
                FusionAuthResendCountdown.resendVerifyCode((FusionAuthResendCountdown) target, codeView, this.view, scale, view);
                return;
        }
    }
}
