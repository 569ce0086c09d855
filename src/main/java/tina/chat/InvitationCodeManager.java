/*
 * Saves a non-blank invitation code to AuthPreferencesManager and reports the outcome through a
 * callback.
 */
package tina.chat;

import android.content.Context;

/**
 * 邀请码校验：非空的邀请码保存到偏好设置，登录验证时随请求提交
 */
public class InvitationCodeManager {

    public interface InvitationCodeCallback {
        void onResult(boolean valid, String message);
    }

    private final Context context;

    public InvitationCodeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronous: the callback runs once on the calling thread. On success the trimmed code is
     * both stored and returned as the message.
     */
    public void checkInvitationCode(String code, InvitationCodeCallback callback) {
        if (code == null || code.trim().isEmpty()) {
            callback.onResult(false, "邀请码不能为空");
            return;
        }
        AuthPreferencesManager.getInstance(context).setInvitationCode(code.trim());
        callback.onResult(true, code.trim());
    }
}
