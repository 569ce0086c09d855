// Stand-in for the Alibaba number-auth SDK one-click page: shows the page the app restyles; with no carrier, its login button reports 400007.
package com.alicom.fusion.auth.numberauth;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alicom.fusion.auth.AlicomFusionAuthUICallBack;
import com.alicom.fusion.auth.AlicomFusionBusiness;
import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;

import java.util.ArrayList;
import java.util.List;

public class FusionNumberAuthModel {
    private final AlicomFusionBusiness business;
    private final Activity activity;
    private final String templateId;
    private final AlicomFusionAuthUICallBack ui;
    private final Builder builder = new Builder();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private Dialog page;

    public FusionNumberAuthModel(AlicomFusionBusiness business, Activity activity, String templateId, AlicomFusionAuthUICallBack ui) {
        this.business = business;
        this.activity = activity;
        this.templateId = templateId;
        this.ui = ui;
    }

    public Builder getBuilder() {
        return builder;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void show() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView loginText = new TextView(activity);
        loginText.setId(activity.getResources().getIdentifier("tv_logintext", "id", activity.getPackageName()));
        loginText.setText("本机号码一键登录");
        content.addView(loginText);
        TextView loginButton = new TextView(activity);
        loginButton.setText(builder.logBtnText);
        if (builder.logBtnBackground != null) loginButton.setBackground(builder.logBtnBackground);
        // No carrier answers here, so one-click login is not possible for this number.
        loginButton.setOnClickListener(v -> business.dispatch(() ->
                business.callBack().onVerifyFailed(new AlicomFusionEvent("400007", "无法获取本机号码"), templateId)));
        content.addView(loginButton);
        TextView more = new TextView(activity);
        more.setText("更多登录方式");
        more.setOnClickListener(v -> otherPhoneLogin());
        content.addView(more);
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            View injected = LayoutInflater.from(activity).inflate(config.layout, content, false);
            content.addView(injected);
            config.delegate.onViewCreated(injected);
        }
        page = new Dialog(activity);
        page.setContentView(content);
        // A close by the user ends the template.
        page.setOnCancelListener(d -> business.dispatch(() ->
                business.callBack().onTemplateFinish(new AlicomFusionEvent("700000", "用户取消登录"))));
        page.show();
    }

    /** Replaces the page with the SMS-code page and lets the app build it. */
    public void otherPhoneLogin() {
        AlicomFusionVerifyCodeView codeView = new AlicomFusionVerifyCodeView(business, activity, templateId);
        if (page != null) page.setContentView(codeView.getPage());
        ui.onSMSCodeVerifyUICustomView(templateId, "", true, codeView);
    }

    public void dismiss() {
        if (page != null) page.dismiss();
        page = null;
    }

    public Dialog getPage() {
        return page;
    }

    public static class Builder {
        String logBtnText = "登录";
        Drawable logBtnBackground;

        public Builder setLogBtnText(String text) { logBtnText = text; return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable d) { logBtnBackground = d; return this; }
        public Builder setNavReturnHidden(boolean b) { return this; }
        public Builder setStatusBarUIFlag(int flag) { return this; }
        public Builder setLogBtnTextSizeDp(int size) { return this; }
        public Builder setPrivacyState(boolean b) { return this; }
        public Builder setAppPrivacyColor(int base, int color) { return this; }
        public Builder setPrivacyConectTexts(String[] texts) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setPrivacyAlertIsNeedShow(boolean b) { return this; }
        public Builder setPrivacyAlertIsNeedAutoLogin(boolean b) { return this; }
        public Builder setPrivacyAlertBtnHeigth(int h) { return this; }
        public Builder setPrivacyAlertBtnWidth(int w) { return this; }
        public Builder setPrivacyAlertContentTextSize(int size) { return this; }
        public Builder setPrivacyAlertContentColor(int color) { return this; }
        public Builder setPrivacyAlertContentBaseColor(int color) { return this; }
        public Builder setPrivacyAlertContentHorizontalMargin(int m) { return this; }
        public Builder setPrivacyAlertContentVerticalMargin(int m) { return this; }
        public Builder setPrivacyAlertOneColor(int color) { return this; }
        public Builder setPrivacyAlertTwoColor(int color) { return this; }
        public Builder setPrivacyAlertTitleContent(String title) { return this; }
        public Builder setPrivacyAlertTitleTextSize(int size) { return this; }
        public Builder setPrivacyAlertTitleColor(int color) { return this; }
        public Builder setPrivacyAlertCornerRadiusArray(int[] radii) { return this; }
        public Builder setTapPrivacyAlertMaskCloseAlert(boolean b) { return this; }
        public Builder setPrivacyAlertBtnContent(String text) { return this; }
        public Builder setPrivacyAlertBtnTextColor(int color) { return this; }
        public Builder setPrivacyAlertBtnTextSize(int size) { return this; }
        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable d) { return this; }
        public Builder setLogoHidden(boolean b) { return this; }
        public Builder setLogoOffsetY(int y) { return this; }
        public Builder setSloganHidden(boolean b) { return this; }
        public Builder setLogoImgPath(String path) { return this; }
        public Builder setLogoScaleType(ImageView.ScaleType type) { return this; }
    }
}
