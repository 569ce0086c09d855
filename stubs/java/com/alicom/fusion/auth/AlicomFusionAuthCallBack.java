// Stand-in for the Alibaba number-auth SDK result callback.
package com.alicom.fusion.auth;

import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

public interface AlicomFusionAuthCallBack {
    void onAuthEvent(AlicomFusionEvent event);
    String onGetPhoneNumberForVerification(String templateId, AlicomFusionEvent event);
    void onSDKTokenAuthFailure(AlicomFusionAuthToken token, AlicomFusionEvent event);
    void onSDKTokenAuthSuccess();
    AlicomFusionAuthToken onSDKTokenUpdate();
    void onTemplateFinish(AlicomFusionEvent event);
    void onVerifyInterrupt(AlicomFusionEvent event);
    void onVerifySuccess(String token, String templateId, AlicomFusionEvent event);
    void onHalfWayVerifySuccess(String templateId, String maskToken, AlicomFusionEvent event, HalfWayVerifyResult result);
    void onVerifyFailed(AlicomFusionEvent event, String templateId);
}
