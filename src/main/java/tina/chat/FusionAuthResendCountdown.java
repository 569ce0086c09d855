/*
 * Countdown for the resend-code button on the OTP page. While it ticks it shows the remaining
 * seconds. When it finishes it re-enables the button and sets a click listener. A click asks the
 * SDK's verify-code view to send a new code to the manager's current phone number, then restarts
 * the countdown through the manager, so each send begins a fresh timer.
 */
package tina.chat;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;

class FusionAuthResendCountdown extends CountDownTimer {
    final FusionAuthManager manager;

    final TextView resend;
    final AlicomFusionVerifyCodeView view;

    /**
     * Screen density, handed back to the manager whenever the countdown restarts.
     */
    final float density;

    public FusionAuthResendCountdown(FusionAuthManager fusionAuthManager, long millisInFuture, long countDownInterval, TextView textView, AlicomFusionVerifyCodeView alicomFusionVerifyCodeView, float density) {
        super(millisInFuture, countDownInterval);
        this.manager = fusionAuthManager;
        this.resend = textView;
        this.view = alicomFusionVerifyCodeView;
        this.density = density;
    }

    @Override
    public void onFinish() {
        this.resend.setText("重新发送");
        this.resend.setEnabled(true);
        this.resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null phone number is sent as an empty string.
                    FusionAuthResendCountdown.this.view.verifyCodeBtnClick(FusionAuthManager.getCurrentPhoneNumber(FusionAuthResendCountdown.this.manager) != null ? FusionAuthManager.getCurrentPhoneNumber(FusionAuthResendCountdown.this.manager) : "");
                    
                    // 埋点：重新发送验证码按钮已点击
                    UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","an-home-oth_ph_login-resend_code-pressed",null);
                        
                    // If the send throws, the restart is skipped and the error is logged, so the
                    // button stays enabled with this listener.
                    FusionAuthManager.invokeStartResendCountdown(FusionAuthResendCountdown.this.manager, FusionAuthResendCountdown.this.resend, FusionAuthResendCountdown.this.density, FusionAuthResendCountdown.this.view);
                } catch (Throwable e) {
                    Log.e("FusionAuthManager", "重新发送验证码失败", e);
                }
            }
        });
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the remainder, so 59999 ms left shows as "59s后重新发送".
        this.resend.setText((millisUntilFinished / 1000) + "s后重新发送");
    }

    /**
     * Performs the same resend steps as the click listener, with the view, button and density
     * passed in explicitly.
     */
    static void resendVerifyCode(FusionAuthResendCountdown countdown, AlicomFusionVerifyCodeView codeView, TextView resend, float density, View clicked) {
        try {
            String phone = FusionAuthManager.getCurrentPhoneNumber(countdown.manager);
            codeView.verifyCodeBtnClick(phone != null ? phone : "");
            UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","an-home-oth_ph_login-resend_code-pressed",null);
            FusionAuthManager.invokeStartResendCountdown(countdown.manager, resend, density, codeView);
        } catch (Throwable e) {
            Log.e("FusionAuthManager", "重新发送验证码失败", e);
        }
    }
}
