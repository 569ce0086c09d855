// Stand-in for the Honor push data message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    private final String data;
    private final long msgId;
    private final int type;

    public HonorPushDataMsg(String data, long msgId, int type) {
        this.data = data;
        this.msgId = msgId;
        this.type = type;
    }

    public String getData() { return data; }
    public long getMsgId() { return msgId; }
    public int getType() { return type; }
}
