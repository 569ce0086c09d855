// Stand-in for the Alibaba number-auth SDK page customisation callback.
package com.alicom.fusion.auth;

import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;
import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;
import com.alicom.fusion.auth.upsms.AlicomFusionUpSMSView;

public interface AlicomFusionAuthUICallBack {
    void onPhoneNumberVerifyUICustomView(String templateId, String message, FusionNumberAuthModel model);
    void onSMSCodeVerifyUICustomView(String templateId, String message, boolean flag, AlicomFusionVerifyCodeView view);
    void onSMSSendVerifyUICustomView(String templateId, String message, AlicomFusionUpSMSView view, String receiveNumber, String smsContent);
}
