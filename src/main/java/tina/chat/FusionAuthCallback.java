/*
 * Implements the fusion-auth SDK's callback interface and turns each callback into work on the
 * shared FusionAuthManager: analytics events, view changes posted to the manager's required
 * Activity, and blocking token or verification steps started on new threads. Views, the activity,
 * the phone number and the SDK business object are all read through the manager's static
 * accessors, and each of them may be null, so each is checked before use. The SDK drives the order
 * of calls. onSDKTokenUpdate supplies a token, onSDKTokenAuthSuccess or onSDKTokenAuthFailure
 * reports on it, and the verify callbacks then lead to a login, the OTP page or an error toast.
 */
package tina.chat;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alicom.fusion.auth.AlicomFusionAuthCallBack;
import com.alicom.fusion.auth.HalfWayVerifyResult;
import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

class FusionAuthCallback implements AlicomFusionAuthCallBack {
    /**
     * Shared manager. Every callback and every worker it starts reaches the UI references and SDK
     * state through this one object.
     */
    final FusionAuthManager manager;

    public FusionAuthCallback(FusionAuthManager fusionAuthManager) {
        this.manager = fusionAuthManager;
    }

    @Override
    public void onAuthEvent(AlicomFusionEvent alicomFusionEvent) {
        // Only logs. The error code and carrier failure data are the sole record of these events.
        Log.d("FusionAuthManager", "AlicomFusionAuthCallBack---onAuthEvent" + alicomFusionEvent.getErrorCode() + "    " + alicomFusionEvent.getCarrierFailedResultData());
    }

    @Override
    public String onGetPhoneNumberForVerification(String templateId, AlicomFusionEvent alicomFusionEvent) {
        Log.d("FusionAuthManager", "AlicomFusionAuthCallBack---onGetPhoneNumberForVerification");
        // The SDK asks which number to verify, and whatever GlobalInfoManager.getUserInfo returns
        // is handed back unchanged.
        return GlobalInfoManager.getInstance().getUserInfo();
    }

    @Override
    public void onSDKTokenAuthFailure(AlicomFusionAuthToken alicomFusionAuthToken, AlicomFusionEvent alicomFusionEvent) {
        // 埋点：一键登录请求失败
        UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","android-home-oneclick_login_request-failed",null);
        
        // The refresh runs on a new thread in FusionAuthTokenUpdater, so this callback returns at
        // once while the new token is fetched and pushed to the SDK.
        Log.d("FusionAuthManager", "AlicomFusionAuthCallBack---onSDKTokenAuthFailure " + alicomFusionEvent.getErrorCode() + "  " + alicomFusionEvent.getErrorMsg());
        // 上报服务端获取新 token
        new Thread(new FusionAuthTokenUpdater(this)).start();
    }

    @Override
    public void onSDKTokenAuthSuccess() {
        // 埋点：一键登录请求成功
        UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","android-home-oneclick_login_success",new HashMap<String, Object>(){{
                // The anonymous HashMap subclass fills user_id in its instance initializer,
                // reading the id from AuthPreferencesManager at the moment the event is built.
                put("user_id",AuthPreferencesManager.getInstance(FusionAuthManager.getAppContext(manager)).getUserId());
            }});
        
        Log.d("FusionAuthManager", "AlicomFusionAuthCallBack---onSDKTokenAuthSuccess");
        // Success is recorded on the manager before the logged-in check, so it is marked even when
        // the authorization page is not opened.
        FusionAuthManager.markVerifySuccess(this.manager);
        try {
            // 用户已登录时不自动拉起授权页
            if (AuthPreferencesManager.getInstance(FusionAuthManager.getAppContext(this.manager)).isUserLoggedIn()) {
                Log.d("FusionAuthManager", "用户已登录，跳过自动拉起");
                return;
            }
            // performAuth runs on the activity's UI thread through FusionAuthAutoAuthRunnable. If
            // the manager returns no activity, nothing is scheduled.
            Activity activity = FusionAuthManager.invokeRequireActivity(this.manager);
            if (activity != null) {
                activity.runOnUiThread(new FusionAuthAutoAuthRunnable(this));
            }
        } catch (Throwable t) {
            // A failure in the preferences lookup or in scheduling is logged and swallowed here
            // rather than thrown back into the SDK.
            Log.e("FusionAuthManager", "schedule performAuth failed", t);
        }
    }

    @Override
    public AlicomFusionAuthToken onSDKTokenUpdate() {
        // 埋点：一键登录请求发出
        UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","android-home-oneclick_login_request-pressed",null);
        
        Log.d("FusionAuthManager", "AlicomFusionAuthCallBack---onSDKTokenUpdate");
        // 获取临时token
        AlicomFusionAuthToken alicomFusionAuthToken = new AlicomFusionAuthToken();
        try {
            // The calling thread blocks here. FusionAuthTokenFetcher runs getToken on a new thread
            // and counts the latch down, and only after await returns is the token read from
            // GlobalInfoManager.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            new Thread(new FusionAuthTokenFetcher(this, countDownLatch)).start();
            countDownLatch.await();
            alicomFusionAuthToken.setAuthToken(GlobalInfoManager.getInstance().getToken());
        } catch (InterruptedException e) {
        }
        // If the wait is interrupted, the AlicomFusionAuthToken is returned with no auth token
        // set.
        return alicomFusionAuthToken;
    }

    @Override
    public void onTemplateFinish(AlicomFusionEvent alicomFusionEvent) {
        Log.d("FusionAuthManager", "AlicomFusionAuthCallBack---onTemplateFinish  " + alicomFusionEvent.getErrorCode() + "  " + alicomFusionEvent.getErrorMsg());
        // When the template finishes, the scene for template id 100001 is stopped, but only if the
        // manager still holds a business object.
        if (FusionAuthManager.getAlicomFusionBusiness(this.manager) != null) {
            FusionAuthManager.getAlicomFusionBusiness(this.manager).stopSceneWithTemplateId("100001");
        }
    }

    @Override
    public void onVerifyInterrupt(AlicomFusionEvent alicomFusionEvent) {
        Log.d("FusionAuthManager", "AlicomFusionAuthCallBack---onVerifyInterrupt " + alicomFusionEvent.getErrorCode() + "  " + alicomFusionEvent.getErrorMsg());
        String errorCode = alicomFusionEvent.getErrorCode();
        // Any error code other than 900003, null included, only restores the confirm button. Code
        // 900003 instead switches the page from phone entry to OTP input.
        if (errorCode == null || !errorCode.equals("900003")) {
            // The button and activity are read on the callback thread and changed on the UI
            // thread. If either is missing, nothing is restored.
            final TextView confirmButton = FusionAuthManager.getConfirmBtnRef(this.manager).get();
            final Activity activity = FusionAuthManager.invokeRequireActivity(this.manager);
            if (confirmButton == null || activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setEnabled(true) together with full opacity puts the confirm button back
                    // into its normal clickable look.
                    confirmButton.setEnabled(true);
                    confirmButton.setAlpha(1.0f);
                }
            });
            return;
        }
        // All views are read before posting and each null one is skipped on its own, so a partly
        // available layout still switches as far as it can.
        final Activity activity = FusionAuthManager.invokeRequireActivity(this.manager);
        final LinearLayout otpContent = FusionAuthManager.getOtpContentRef(this.manager).get();
        final LinearLayout phoneContent = FusionAuthManager.getPhoneContentRef(this.manager).get();
        final TextView title = FusionAuthManager.getTitleViewRef(this.manager).get();
        final TextView subTitle = FusionAuthManager.getSubTitleViewRef(this.manager).get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The phone entry is hidden and the OTP boxes are shown.
                        if (phoneContent != null) {
                            phoneContent.setVisibility(View.GONE);
                        }
                        if (otpContent != null) {
                            otpContent.setVisibility(View.VISIBLE);
                        }
                        if (title != null) {
                            title.setText("输入4位验证码");
                        }
                        
                        // 埋点：验证码登录页面已加载
                        UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","an-home-oth_ph_login-verifi_page-loaded",null);
                        
                        if (subTitle != null) {
                            // A null phone number leaves the subtitle ending in "+86 " with
                            // nothing after it.
                            String value = FusionAuthManager.getCurrentPhoneNumber(FusionAuthCallback.this.manager);
                            subTitle.setText("短信验证码已发至 +86 " + (value != null ? value : ""));
                        }
                        EditText editText = FusionAuthManager.getOtpFirstBoxRef(FusionAuthCallback.this.manager).get();
                        // The activity for the keyboard is resolved from the OTP container's
                        // context when the container exists, otherwise from the required activity.
                        Activity resolvedActivity = FusionAuthManager.invokeFindActivityFromContext(FusionAuthCallback.this.manager, otpContent != null ? otpContent.getContext() : activity);
                        if (editText != null) {
                            // The manager gets the first OTP box, its container and the resolved
                            // activity to focus the box and show the keyboard. This step is
                            // skipped when the box is gone.
                            FusionAuthManager.invokeFocusAndShowKeyboardWhenReady(FusionAuthCallback.this.manager, editText, otpContent, resolvedActivity);
                        }
                    } catch (Throwable t) {
                        // Any throwable from the switch is logged inside the posted Runnable
                        // instead of escaping on the UI thread.
                        Log.e("FusionAuthManager", "切换到OTP失败(onVerifyInterrupt)", t);
                    }
                }
            });
        }
    }

    @Override
    public void onVerifySuccess(String token, String templateId, AlicomFusionEvent alicomFusionEvent) {
        Log.d("FusionAuthManager", "AlicomFusionAuthCallBack---onVerifySuccess");
        // The token is verified on a new thread by FusionAuthLoginVerifier, which then reports
        // success or shows the matching error.
        new Thread(new FusionAuthLoginVerifier(this, token)).start();
    }

    @Override
    public void onHalfWayVerifySuccess(String templateId, String maskToken, AlicomFusionEvent alicomFusionEvent, HalfWayVerifyResult halfWayVerifyResult) {
        Log.d("FusionAuthManager", "AlicomFusionAuthCallBack---onHalfWayVerifySuccess");
        // The half-way result object is passed along, so the worker can answer the SDK with
        // verifyResult once the mask token has been checked.
        new Thread(new FusionAuthHalfWayVerifier(this, maskToken, halfWayVerifyResult)).start();
    }

    @Override
    public void onVerifyFailed(AlicomFusionEvent alicomFusionEvent, String templateId) {
        Log.d("FusionAuthManager", "AlicomFusionAuthCallBack---onVerifyFailed " + alicomFusionEvent.getErrorCode() + "   " + alicomFusionEvent.getErrorMsg());
        final String errorCode = alicomFusionEvent.getErrorCode();
        final String errorMsg = alicomFusionEvent.getErrorMsg();
        // Error 400007 switches to the other-phone login. Every other code falls through to the
        // check below, where only 500009 gets handling.
        if (errorCode != null && errorCode.equals("400007")) {
            Log.d("FusionAuthManager", "检测到 400007 错误，跳转到其他手机号登录");
            final Activity activity = FusionAuthManager.invokeRequireActivity(this.manager);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The auth config is read on the UI thread at run time, so a config
                            // that is missing by then is logged instead of dereferenced.
                            if (FusionAuthManager.getCurrentAuthConfig(FusionAuthCallback.this.manager) != null) {
                                // 埋点：使用其他手机号登录按钮被点击
                                UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","android-home-other_phone_login-pressed",null);
                                FusionAuthManager.getCurrentAuthConfig(FusionAuthCallback.this.manager).otherPhoneLogin();
                                
                                // 埋点：验证码登录输入页面已加载
                                UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","an-home-oth_ph_login-phone_page-loaded",null);
                            } else {
                                Log.w("FusionAuthManager", "currentAuthConfig 为空，无法跳转到其他手机号登录");
                            }
                        } catch (Throwable t) {
                            Log.e("FusionAuthManager", "跳转到其他手机号登录失败", t);
                        }
                    }
                });
                return;
            }
            // Without an activity the 400007 case ends after the first log line, with no switch
            // and no tracking.
            return;
        }
        try {
            if (errorCode != null && errorCode.equals("500009")) {
                final Activity activity = FusionAuthManager.invokeRequireActivity(this.manager);
                if (activity != null) {
                    // A null or empty SDK message is replaced by a fixed warning about too many
                    // code requests for a risky number.
                    final String message = (errorMsg == null || errorMsg.isEmpty()) ? "验证码发送失败，因当前手机号存在风险，获取验证码频次过高" : errorMsg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The offset is 64 dp in pixels. At density 3.0 it is (int)(3.0 * 64)
                            // = 192 px below the top.
                            final int yOffset = (int) (activity.getResources().getDisplayMetrics().density * 64.0f);
                            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                            toast.setGravity(49, 0, yOffset);
                            toast.show();
                        }
                    });
                }
                // The failure time is stored even when no activity is available, so the manager's
                // last-failed-send time is updated in both cases.
                FusionAuthManager.setLastSendCodeFailedAtMs(this.manager, System.currentTimeMillis());
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Calls otherPhoneLogin only when the manager has an auth config. Unlike the 400007 path, it
     * sends no tracking events.
     */
    static void jumpToOtherPhoneLogin(FusionAuthCallback callback) {
        if (FusionAuthManager.getCurrentAuthConfig(callback.manager) != null) {
            FusionAuthManager.getCurrentAuthConfig(callback.manager).otherPhoneLogin();
        }
    }

    /**
     * Expects a non-null view and, as with any view change, must be called on the UI thread.
     */
    static void restoreTextView(TextView textView) {
        textView.setEnabled(true);
        textView.setAlpha(1.0f);
    }

    /**
     * Shows the same top-anchored toast as onVerifyFailed, offset 64 dp scaled by density. Call it
     * on the UI thread.
     */
    static void showVerifyToast(Activity activity, String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.setGravity(49, 0, (int) (activity.getResources().getDisplayMetrics().density * 64.0f));
        toast.show();
    }

    /**
     * Performs the same switch as the 900003 branch of onVerifyInterrupt, but with no analytics
     * event, and it uses the activity passed in rather than one resolved from the container's
     * context.
     */
    static void switchToOtpInput(FusionAuthCallback callback, LinearLayout otpContent, LinearLayout phoneContent, TextView title, TextView subTitle, Activity activity) {
        if (phoneContent != null) phoneContent.setVisibility(View.GONE);
        if (otpContent != null) otpContent.setVisibility(View.VISIBLE);
        if (title != null) title.setText("输入4位验证码");
        String phone = FusionAuthManager.getCurrentPhoneNumber(callback.manager);
        if (subTitle != null) subTitle.setText("短信验证码已发至 +86 " + (phone != null ? phone : ""));
        EditText editText = FusionAuthManager.getOtpFirstBoxRef(callback.manager).get();
        if (editText != null) {
            FusionAuthManager.invokeFocusAndShowKeyboardWhenReady(callback.manager, editText, otpContent, activity);
        }
    }
};
