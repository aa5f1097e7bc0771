// Stands in for NetEase NIM's RecentContact: one session's last message and unread count.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

/**
 * Fixes the unread count when built, but reads the last message live, so its later changes show.
 */
public class RecentContact {
    private final IMMessage last;
    private final int unreadCount;

    RecentContact(IMMessage last, int unreadCount) {
        this.last = last;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return last.sessionId;
    }

    public String getFromAccount() {
        return last.fromAccount;
    }

    /** The sender's nickname is never known here: no IM server holds profiles. */
    public String getFromNick() {
        return null;
    }

    /** The text of the last message; a picture or voice note reads as its kind. */
    public String getContent() {
        return last.msgType == MsgTypeEnum.image ? "[图片]" : last.msgType == MsgTypeEnum.audio ? "[语音]" : last.content;
    }

    public long getTime() {
        return last.time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
