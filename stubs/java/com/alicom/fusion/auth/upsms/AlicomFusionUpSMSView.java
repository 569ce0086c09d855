// Stand-in for the Alibaba number-auth SDK upstream-SMS page views.
package com.alicom.fusion.auth.upsms;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlicomFusionUpSMSView {
    private final TextView sendSmsTV;
    private final RelativeLayout remindRl;
    private final TextView smsRemindTV;
    private final RelativeLayout receiveSmsNumberRl;

    public AlicomFusionUpSMSView(Context context) {
        sendSmsTV = new TextView(context);
        remindRl = new RelativeLayout(context);
        smsRemindTV = new TextView(context);
        remindRl.addView(smsRemindTV);
        receiveSmsNumberRl = new RelativeLayout(context);
    }

    public View getSendSmsTV() {
        return sendSmsTV;
    }

    public View getRemindRl() {
        return remindRl;
    }

    public TextView getSmsRemindTV() {
        return smsRemindTV;
    }

    public View getReceiveSmsNumberRl() {
        return receiveSmsNumberRl;
    }
}
