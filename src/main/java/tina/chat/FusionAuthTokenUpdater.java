/*
 * Background refresh after the SDK reports a token authentication failure. It fetches a new token,
 * reads it from GlobalInfoManager, and hands it to the SDK business object through updateToken.
 */
package tina.chat;

import android.util.Log;

import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

class FusionAuthTokenUpdater implements Runnable {
    final FusionAuthCallback callback;

    public FusionAuthTokenUpdater(FusionAuthCallback callback) {
        this.callback = callback;
    }

    // 上报服务端获取新 token
    @Override
    public void run() {
        try {
            TokenActionFactory.getToken(FusionAuthManager.getAppContext(this.callback.manager));
            String token = GlobalInfoManager.getInstance().getToken();
            // A null or empty token skips the update with a warning. A missing business object
            // skips it silently, and an exception from any step is logged.
            if (token == null || token.isEmpty()) {
                Log.w("FusionAuthManager", "获取新 token 失败，跳过 updateToken");
            } else if (FusionAuthManager.getAlicomFusionBusiness(this.callback.manager) != null) {
                AlicomFusionAuthToken alicomFusionAuthToken = new AlicomFusionAuthToken();
                alicomFusionAuthToken.setAuthToken(token);
                FusionAuthManager.getAlicomFusionBusiness(this.callback.manager).updateToken(alicomFusionAuthToken);
            }
        } catch (Exception e) {
            Log.e("FusionAuthManager", "updateToken 失败，SDK 内部状态异常", e);
        }
    }
}
