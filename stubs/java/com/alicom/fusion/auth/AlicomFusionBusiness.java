// Stand-in for the Alibaba number-auth (fusion auth) SDK entry point: no carrier or SMS service, the backend decides every login.
package com.alicom.fusion.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

public class AlicomFusionBusiness {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AlicomFusionAuthToken token;
    private AlicomFusionAuthCallBack callBack;
    private FusionNumberAuthModel scene;

    public static void useSDKSupplyUMSDK(boolean use, String channel) {
    }

    public void initWithToken(Context context, String schemeCode, AlicomFusionAuthToken token) {
        this.token = token;
        reportToken();
    }

    public void updateToken(AlicomFusionAuthToken token) {
        this.token = token;
        reportToken();
    }

    /** The token result arrives later on the main thread, to the callback set by then. */
    private void reportToken() {
        dispatch(() -> {
            String t = token == null ? null : token.getAuthToken();
            if (t != null && !t.isEmpty()) {
                callBack.onSDKTokenAuthSuccess();
            } else {
                callBack.onSDKTokenAuthFailure(token, new AlicomFusionEvent("600000", "token is empty"));
            }
        });
    }

    public void setAlicomFusionAuthCallBack(AlicomFusionAuthCallBack callBack) {
        this.callBack = callBack;
    }

    public void startSceneWithTemplateId(Activity activity, String templateId, AlicomFusionAuthUICallBack ui) {
        stopSceneWithTemplateId(templateId);
        scene = new FusionNumberAuthModel(this, activity, templateId, ui);
        ui.onPhoneNumberVerifyUICustomView(templateId, "", scene);
        scene.show();
    }

    /** Nothing waits for a halfway result in the stand-in, so there is nothing to continue. */
    public void continueSceneWithTemplateId(String templateId, boolean result) {
    }

    /** Closes the page; unlike a user close it reports no onTemplateFinish. */
    public void stopSceneWithTemplateId(String templateId) {
        if (scene != null) {
            scene.dismiss();
            scene = null;
        }
    }

    public void destory() {
        stopSceneWithTemplateId(null);
        callBack = null;
        token = null;
    }

    /** Runs an SDK callback on the main thread while a callback is set. */
    public void dispatch(Runnable r) {
        main.post(() -> {
            if (callBack != null) r.run();
        });
    }

    public AlicomFusionAuthCallBack callBack() {
        return callBack;
    }

    /** The verify token handed to the app: what was entered, bound to the SDK's backend token. */
    public String verifyToken(String phone, String code) {
        return (token == null ? "" : token.getAuthToken()) + ":" + phone + ":" + code;
    }
}
