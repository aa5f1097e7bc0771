// Stands in for NetEase NIM's MsgService: send, history, recent contacts and unread counts of the in-process IM.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message);

    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    void deleteRecentContact(RecentContact contact);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();
}
