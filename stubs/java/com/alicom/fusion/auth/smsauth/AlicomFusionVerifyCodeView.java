// Stand-in for the Alibaba number-auth SDK SMS-code page: sends no SMS; a send reports 900003 (code page), a submit hands over a token built from what was entered.
package com.alicom.fusion.auth.smsauth;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alicom.fusion.auth.AlicomFusionBusiness;
import com.alicom.fusion.auth.error.AlicomFusionEvent;

public class AlicomFusionVerifyCodeView {
    private final AlicomFusionBusiness business;
    private final String templateId;
    private final LinearLayout page;
    private final RelativeLayout titleRl;
    private final RelativeLayout rootRl;

    public AlicomFusionVerifyCodeView(AlicomFusionBusiness business, Context context, String templateId) {
        this.business = business;
        this.templateId = templateId;
        page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        titleRl = new RelativeLayout(context);
        rootRl = new RelativeLayout(context);
        page.addView(titleRl);
        page.addView(rootRl, new LinearLayout.LayoutParams(-1, -1));
    }

    public LinearLayout getPage() {
        return page;
    }

    public RelativeLayout getRootRl() {
        return rootRl;
    }

    public RelativeLayout getTitleRl() {
        return titleRl;
    }

    public void verifyCodeBtnClick(String phone) {
        business.dispatch(() -> business.callBack().onVerifyInterrupt(new AlicomFusionEvent("900003", "验证码已发送")));
    }

    public void submitVerifyCodeBtnClick(String phone, String code) {
        String token = business.verifyToken(phone, code);
        business.dispatch(() -> business.callBack().onVerifySuccess(token, templateId, new AlicomFusionEvent("600000", "")));
    }
}
