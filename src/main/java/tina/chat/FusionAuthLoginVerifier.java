/*
 * Worker-thread step after the SDK reports a verified login token: it checks the token through
 * TokenActionFactory and routes the outcome. A PASS hands off to FusionAuthLoginNotifier on the UI
 * thread. A VerifyNotPass code shows a wrong-code toast, and any other failure shows a generic
 * message through ToastLog.
 */
package tina.chat;

import app.task.TaskRunnable;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import toast.ToastLog;

class FusionAuthLoginVerifier implements Runnable {
    final FusionAuthCallback callback;
    final String token;

    public FusionAuthLoginVerifier(FusionAuthCallback callback, String token) {
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void run() {
        // 埋点：验证码登录请求已发出
        UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","an-home-oth_ph_login_request-sent",null);
        
        TokenActionFactory.VerifyTokenResult tokenResult = TokenActionFactory.verifyToken(FusionAuthManager.getAppContext(this.callback.manager), this.token);
        boolean passed = true;
        // Anything short of a successful result whose data says PASS, compared case-insensitively,
        // counts as a failure, a null result included.
        if (tokenResult == null || !tokenResult.isSuccess() || tokenResult.getData() == null || !"PASS".equalsIgnoreCase(tokenResult.getData().getVerifyResult())) {
            passed = false;
        }
        Log.d("FusionAuthManager", "融合认证校验结果: " + (passed ? "PASS" : "FAIL"));
        if (passed) {
            Activity activity = FusionAuthManager.invokeRequireActivity(this.callback.manager);
            if (activity != null) {
                activity.runOnUiThread(new FusionAuthLoginNotifier(this));
                return;
            }
            return;
        }
        
        // 埋点：验证码登录请求失败
        UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","an-home-oth_ph_login_request-failed",null);
        
        // A null result has no code and so takes the generic failure path.
        String code = tokenResult != null ? tokenResult.getCode() : null;
        if (code != null && "VerifyNotPass".equalsIgnoreCase(code)) {
            final Activity activity = FusionAuthManager.invokeRequireActivity(this.callback.manager);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast sits 64 dp below the top. At density 2.0 that is 128 px.
                        final int yOffset = (int) (activity.getResources().getDisplayMetrics().density * 64.0f);
                        Toast toast = Toast.makeText(activity, "验证码不正确，请重新输入", Toast.LENGTH_SHORT);
                        toast.setGravity(49, 0, yOffset);
                        toast.show();
                    }
                });
                return;
            }
            return;
        }
        // All other failure codes show the fixed "校验失败" message through ToastLog.
        ToastLog.show(new TaskRunnable("校验失败"));
    }

    /**
     * Shows the same wrong-code message through the shared toast helper in FusionAuthCallback.
     */
    static void showCodeIncorrectToast(Activity activity) {
        FusionAuthCallback.showVerifyToast(activity, "验证码不正确，请重新输入");
    }
}
