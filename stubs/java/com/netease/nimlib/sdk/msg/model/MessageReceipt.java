// Stands in for NetEase NIM's MessageReceipt: the other side has read a session up to a time.
package com.netease.nimlib.sdk.msg.model;

/**
 * Only code in this package can build one.
 */
public class MessageReceipt {
    private final String sessionId;
    private final long time;

    MessageReceipt(String sessionId, long time) {
        this.sessionId = sessionId;
        this.time = time;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTime() {
        return time;
    }
}
