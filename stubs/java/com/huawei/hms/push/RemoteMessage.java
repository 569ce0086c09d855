// Stand-in for Huawei HMS push message: a data payload (JSON object text) with its envelope and optional notification.
package com.huawei.hms.push;

import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteMessage {
    private final String data;
    private final String from;
    private final String to;
    private final String messageId;
    private final long sentTime;
    private final String messageType;
    private final int ttl;
    private final String token;
    private final Notification notification;

    public RemoteMessage(String data, String from, String to, String messageId, long sentTime, String messageType, int ttl, String token, Notification notification) {
        this.data = data;
        this.from = from;
        this.to = to;
        this.messageId = messageId;
        this.sentTime = sentTime;
        this.messageType = messageType;
        this.ttl = ttl;
        this.token = token;
        this.notification = notification;
    }

    public String getData() { return data; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getMessageId() { return messageId; }
    public long getSentTime() { return sentTime; }
    public String getMessageType() { return messageType; }
    public int getTtl() { return ttl; }
    public String getToken() { return token; }
    public Notification getNotification() { return notification; }

    public Map<String, String> getDataOfMap() {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json.optString(key));
            }
        } catch (Exception ignored) {
        }
        return map;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
        /**
         * These getters return fixed null or 0 in this stub, while HMS returns whatever icon,
         * color, sound, tag, click action, intent URI, channel, image, link or notify id the
         * message carried.
         */
        public String getIcon() { return null; }
        public String getColor() { return null; }
        public String getSound() { return null; }
        public String getTag() { return null; }
        public String getClickAction() { return null; }
        public String getIntentUri() { return null; }
        public String getChannelId() { return null; }
        public Uri getImageUrl() { return null; }
        public Uri getLink() { return null; }
        public int getNotifyId() { return 0; }
    }
}
