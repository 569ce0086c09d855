/*
 * Receives Honor push messages and token updates as the SDK's message service. Each incoming
 * message is null-checked and logged, then passed through processWithin10s,
 * handleMessageImmediately and handleMessageByType to handleDataMessage. Along this path the
 * payload is only logged. A new token is forwarded to the PushManager's token listener, but only
 * when Honor is the provider PushManager currently has selected.
 */
package tina.chat.push;

import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class HonorPushService extends HonorMessageService {
    private static final String TAG = "HonorPushService";

    private void handleMessageInBackground(HonorPushDataMsg message) {
        Log.i(TAG, "后台处理消息: " + message.getMsgId());
    }

    private void handleMessageImmediately(HonorPushDataMsg message) {
        if (message == null) return;

        Log.i(TAG, "消息数据: " + message.getData());
        Log.i(TAG, "消息ID: " + message.getMsgId());
        Log.i(TAG, "消息类型: " + message.getType());

        handleMessageByType(message);
    }

    private void handleMessageByType(HonorPushDataMsg message) {
        // The type is logged but not branched on, so every message is handled as a data message.
        Log.i(TAG, "Honor 消息类型(type int): " + message.getType());
        handleDataMessage(message);
    }

    private void handleDataMessage(HonorPushDataMsg message) {
        Log.i(TAG, "=== 处理透传消息 ===");
        Log.i(TAG, "透传数据: " + message.getData());

        try {
            Log.i(TAG, "透传消息处理完成");
        } catch (Exception e) {
            com.bumptech.glide.ErrorHelpers.logError(e, new StringBuilder("处理透传消息失败: "), TAG);
        }
    }

    private void handleNotificationMessage(HonorPushDataMsg message) {
        Log.i(TAG, "=== 处理通知栏消息 ===");
        Log.i(TAG, "通知数据: " + message.getData());

        Log.i(TAG, "通知栏消息处理完成");
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
        // The superclass handler runs before the null check, so it also receives null messages.
        super.onMessageReceived(message);
        Log.i(TAG, "onMessageReceived is called");

        if (message == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }

        // Data, id and type are logged together here, and handleMessageImmediately logs them again
        // one per line.
        Log.i(TAG, "get Data: " + message.getData()
                + "\n getMessageId: " + message.getMsgId()
                + "\n getMessageType: " + message.getType());

        // Every non-null message takes this immediate path; nothing is deferred from here.
        processWithin10s(message);
    }

    private void processWithin10s(HonorPushDataMsg message) {
        Log.d(TAG, "Processing now.");
        handleMessageImmediately(message);
    }

    private void startWorkManagerJob(HonorPushDataMsg message) {
        Log.d(TAG, "Start new job processing.");
        handleMessageInBackground(message);
    }

    @Override
    public void onNewToken(String pushToken) {
        super.onNewToken(pushToken);
        Log.i(TAG, "收到新的Push Token: " + pushToken);

        notifyProviderTokenReceived(pushToken);
    }

    private void notifyProviderTokenReceived(String token) {
        try {
            PushManager pushManager = PushManager.getInstance(getApplicationContext());
            // A token that arrives while another provider is selected is logged in onNewToken but
            // not forwarded.
            if (pushManager.getCurrentProviderType() == PushProvider.Type.HONOR) {
                // A missing listener is skipped without a log. Exceptions from the lookup or the
                // listener are logged and not rethrown to the SDK.
                if (pushManager.getTokenListener() != null) {
                    pushManager.getTokenListener().onTokenReceived(token, PushProvider.Type.HONOR);
                }
            }
        } catch (Exception e) {
            com.bumptech.glide.ErrorHelpers.logError(e, new StringBuilder("通知Token接收失败: "), TAG);
        }
    }

    private void notifyProviderTokenError(String error) {
        try {
            PushManager pushManager = PushManager.getInstance(getApplicationContext());
            if (pushManager.getCurrentProviderType() == PushProvider.Type.HONOR) {
                if (pushManager.getTokenListener() != null) {
                    pushManager.getTokenListener().onTokenError(error, PushProvider.Type.HONOR);
                }
            }
        } catch (Exception e) {
            com.bumptech.glide.ErrorHelpers.logError(e, new StringBuilder("通知Token错误失败: "), TAG);
        }
    }
}
