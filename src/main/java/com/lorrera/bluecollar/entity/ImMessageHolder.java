/*
 * Pairs an IM message with a creation time and a failure-reason text for logging and checks. The
 * fields start as 0 and an empty string, and the message stays null until setMessage is called.
 */
package com.lorrera.bluecollar.entity;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ImMessageHolder {
    private long createTime = 0L;
    private String checkFailReason = "";
    private IMMessage message;

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public long getCreateTime() {
        return createTime;
    }

    public IMMessage getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Null-safe: without a message it prints a fixed marker plus the time and reason instead
        // of content and session id.
        String ext = " createTime:" + createTime + " checkFailReason" + checkFailReason;
        return message != null ? ("content:" + message.getContent() + " targetId:" + message.getSessionId() + ext) : ("imMessage是null" + ext);
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCheckFailReason() {
        return checkFailReason;
    }

    public void setCheckFailReason(String checkFailReason) {
        this.checkFailReason = checkFailReason;
    }
}
