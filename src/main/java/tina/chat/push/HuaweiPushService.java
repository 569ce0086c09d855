/*
 * Receives HMS push callbacks as an HmsMessageService subclass. Incoming messages are logged field
 * by field and then dispatched by message type. Token refreshes and token errors are relayed to
 * the PushManager listener. Message handling runs synchronously inside onMessageReceived, going
 * through processWithin10s, handleMessageImmediately and handleMessageByType. The notification and
 * data branches log what they receive. Token events are forwarded only while PushManager's current
 * provider type is HUAWEI, so a refresh that arrives before a provider has been picked is logged
 * and dropped.
 */
package tina.chat.push;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

/**
 * 华为推送消息服务
 */
public class HuaweiPushService extends HmsMessageService {
    private static final String TAG = "HuaweiPushService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.i(TAG, "onMessageReceived is called");
        // A null message returns after logging, before any field is read.
        if (message == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }

        // 获取消息内容
        Log.i(TAG, "get Data: " + message.getData()
                + "\n getFrom: " + message.getFrom()
                + "\n getTo: " + message.getTo()
                + "\n getMessageId: " + message.getMessageId()
                + "\n getSentTime: " + message.getSentTime()
                + "\n getDataMap: " + message.getDataOfMap()
                + "\n getMessageType: " + message.getMessageType()
                + "\n getTtl: " + message.getTtl());

        // Processing happens on the thread that delivered the callback, before onMessageReceived
        // returns.
        processWithin10s(message);
    }

    private void processWithin10s(RemoteMessage message) {
        Log.d(TAG, "Processing now.");
        handleMessageImmediately(message);
    }


    private void startWorkManagerJob(RemoteMessage message) {
        Log.d(TAG, "Start new job processing.");
        handleMessageInBackground(message);
    }

    private void handleMessageInBackground(RemoteMessage message) {
        Log.i(TAG, "后台处理消息: " + message.getMessageId());
    }

    private void handleMessageImmediately(RemoteMessage message) {
        if (message != null) {
            Log.i(TAG, "消息数据: " + message.getData());
            Log.i(TAG, "消息ID: " + message.getMessageId());
            Log.i(TAG, "消息类型: " + message.getMessageType());
            Log.i(TAG, "发送时间: " + message.getSentTime());
            Log.i(TAG, "TTL: " + message.getTtl());
            String token = message.getToken();
            // A null token logs length 0 instead of throwing.
            Log.i(TAG, "Token长度: " + (token != null ? token.length() : 0));

            // 处理通知栏消息
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                Log.i(TAG, "通知标题: " + notification.getTitle());
                Log.i(TAG, "通知内容: " + notification.getBody());
            }

            // 根据消息类型处理不同消息
            handleMessageByType(message);
        }
    }

    private void handleMessageByType(RemoteMessage message) {
        String messageType = message.getMessageType();

        // Comparing from the constant side means a null message type goes to the last branch and
        // is logged as "null" rather than throwing.
        if ("notification".equals(messageType)) {
            // 处理通知栏消息
            handleNotificationMessage(message);
        } else if ("data".equals(messageType)) {
            // 处理透传消息
            handleDataMessage(message);
        } else {
            Log.i(TAG, "处理未知类型消息: " + messageType);
        }
    }

    private void handleNotificationMessage(RemoteMessage message) {
        Log.i(TAG, "=== 处理通知栏消息 ===");

        RemoteMessage.Notification notification = message.getNotification();
        // A message without a notification payload logs only the header line.
        if (notification != null) {
            // 记录详细的通知信息
            Log.i(TAG, "通知标题: " + notification.getTitle());
            Log.i(TAG, "通知内容: " + notification.getBody());
            Log.i(TAG, "通知图标: " + notification.getIcon());
            Log.i(TAG, "通知颜色: " + notification.getColor());
            Log.i(TAG, "通知声音: " + notification.getSound());
            Log.i(TAG, "通知标签: " + notification.getTag());
            Log.i(TAG, "通知点击动作: " + notification.getClickAction());
            Log.i(TAG, "通知意图URI: " + notification.getIntentUri());
            Log.i(TAG, "通知渠道ID: " + notification.getChannelId());
            Log.i(TAG, "通知图片URL: " + notification.getImageUrl());
            Log.i(TAG, "通知链接: " + notification.getLink());
            Log.i(TAG, "通知通知ID: " + notification.getNotifyId());
        }
    }
    private void handleDataMessage(RemoteMessage message) {
        Log.i(TAG, "=== 处理透传消息 ===");
        Log.i(TAG, "透传数据: " + message.getData());

        try {
            Log.i(TAG, "透传消息处理完成");

        } catch (Exception e) {
            Log.e(TAG, "处理透传消息失败: " + e.getMessage());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "收到新的Push Token，长度: " + (token != null ? token.length() : 0));
        
        // Unlike HuaweiPushProvider.notifyTokenReceived, this relay checks that HUAWEI is the
        // current provider type before calling the listener.
        notifyProviderTokenReceived(token);
    }
    
    /**
     * 通知华为Provider Token已获取
     */
    private void notifyProviderTokenReceived(String token) {
        // getInstance creates the PushManager singleton if none exists; a new instance has no
        // current provider and no listener, so the token is dropped. Exceptions are logged so a
        // relay failure stays inside this callback.
        try {
            PushManager pushManager = PushManager.getInstance(getApplicationContext());
            if (pushManager.getCurrentProviderType() == PushProvider.Type.HUAWEI && pushManager.getTokenListener() != null) {
                pushManager.getTokenListener().onTokenReceived(token, PushProvider.Type.HUAWEI);
            }
        
        } catch (Exception e) {
            Log.e(TAG, "通知Token接收失败: " + e.getMessage());
        }
    }
    
    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        Log.e(TAG, "Token获取失败: " + e.getMessage());

        // e.getMessage() can be null, in which case the listener receives a null error string.
        notifyProviderTokenError(e.getMessage());
    }
    
    /**
     * 通知华为Provider Token错误
     */
    private void notifyProviderTokenError(String error) {
        try {
            PushManager pushManager = PushManager.getInstance(getApplicationContext());
            // Same guard as the token relay: the error reaches the listener only while HUAWEI is
            // current.
            if (pushManager.getCurrentProviderType() == PushProvider.Type.HUAWEI && pushManager.getTokenListener() != null) {
                pushManager.getTokenListener().onTokenError(error, PushProvider.Type.HUAWEI);
            }
        } catch (Exception ex) {
            Log.e(TAG, "通知Token错误失败: " + ex.getMessage());
        }
    }
    
    @Override
    public void onMessageSent(String msgId) {
        // Upstream send results are only logged and are not relayed to PushManager.
        super.onMessageSent(msgId);
        Log.i(TAG, "消息发送成功，消息ID: " + msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
        Log.e(TAG, "消息发送失败，消息ID: " + msgId + ", 错误: " + exception.getMessage());
    }

}
