/*
 * Runs on the UI thread after a login token verifies as PASS. It notifies the plugin of the login,
 * closes the fusion-auth scene for template 100001, and sends the success analytics events.
 */
package tina.chat;

import android.util.Log;

import java.util.HashMap;

class FusionAuthLoginNotifier implements Runnable {
    final FusionAuthLoginVerifier loginVerifier;

    public FusionAuthLoginNotifier(FusionAuthLoginVerifier loginVerifier) {
        this.loginVerifier = loginVerifier;
    }

    @Override
    public void run() {
        // 通知插件端登录成功
        FusionAuthPlugin.getInstance().notifyLoginSuccess();
        
        try {
            // The three tracking events are sent only when a business object exists. A failure
            // here is logged after the plugin has already been told of the login.
            if (FusionAuthManager.getAlicomFusionBusiness(this.loginVerifier.callback.manager) != null) {
                // 关闭融合认证页面
                FusionAuthManager.getAlicomFusionBusiness(this.loginVerifier.callback.manager).stopSceneWithTemplateId("100001");
                
                // 埋点：验证码登录成功
                UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","an-home-oth_ph_login-verifi_code-success",new HashMap<String,Object>(){{
                    put("user_id",AuthPreferencesManager.getInstance(FusionAuthManager.getAppContext(loginVerifier.callback.manager)).getUserId());
                }} );
                
                // 埋点：注册成功
                UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","home-register_success_client",null);
                
                // 埋点：一键登录弹窗已关闭
                UmamiTracker.getInstance().trackCustomEvent("screen/Login","Tina Android 登录页","android-home-oneclick_login_popup-closed",null);
            }
        } catch (Throwable t) {
            Log.e("FusionAuthManager", "stopScene on PASS failed", t);
        }
    }
}
