/*
 * Wraps NetEase NIMClient services for one IM account. login reads the saved account and signature
 * from PreferenceUtils and registers receiveObserver; logout unregisters it before signing out.
 * Each incoming batch of messages updates the global unread count, refreshes the message tab badge
 * of the live MainActivity and is passed on to VideoInterviewNotifier. The other methods are thin
 * calls for P2P sessions: user info, read receipts, clearing unread counts and paging history back
 * from an anchor made by createEmptyMessage.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;

import com.lorrera.bluecollar.activity.MainActivity;
import com.lorrera.bluecollar.service.VideoInterviewNotifier;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;

/**
 * 网易云信IM：用登录返回的账号（PreferenceUtils 中的 NeteaseIMUserId / UserSig）登录，
 * 注册收消息观察者（分发给 VideoInterviewNotifier 并刷新消息tab未读数），以及会话相关的调用。
 */
public class ImManager {
    /**
     * Eager singleton with a private constructor, so every caller shares the one receiveObserver.
     */
    private static final ImManager instance = new ImManager();

    /**
     * 应用在后台时为 true：此时不发已读回执
     */
    public boolean inBackground = false;

    /**
     * Kept in a field so that the very same Observer instance is passed when registering in login
     * and when unregistering in logout.
     */
    private final Observer<List<IMMessage>> receiveObserver = messages -> {
        // Stores the unread total over all sessions in AppConfig.mainTabIndex; the badge refresh
        // happens only while a MainActivity instance exists.
        AppConfig.mainTabIndex = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        if (MainActivity.currentInstance != null) {
            MainActivity.currentInstance.refreshBadge(MainActivity.TAB_MESSAGE);
        }
        VideoInterviewNotifier.getInstance().dispatch(messages);
    };

    public static ImManager getInstance() {
        return instance;
    }

    private ImManager() {
    }

    public boolean isLoggedIn() {
        return NIMClient.getStatus() == StatusCode.LOGINED;
    }

    /**
     * 未登录且已保存IM账号时登录；登录后接收消息
     */
    public void login() {
        String account = PreferenceUtils.getNeteaseIMUserId();
        // Without a saved account nothing happens, not even observer registration.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // A second login is skipped when the status is already LOGINED, but the observer is
        // registered on every call.
        if (!isLoggedIn()) {
            NIMClient.getService(AuthService.class).login(new LoginInfo(account, PreferenceUtils.getNeteaseIMUserSig()));
        }
        observeMessages(true);
    }

    public void logout() {
        // Unregisters first, so incoming messages stop updating the badge and the notifier before
        // the SDK logout.
        observeMessages(false);
        NIMClient.getService(AuthService.class).logout();
    }

    public void observeMessages(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveObserver, register);
    }

    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(observer, register);
    }

    public void fetchUserInfoWithCallback(String account, RequestCallback<List<NimUserInfo>> callback) {
        // The single account is wrapped in a one-element list, because the SDK call takes a list.
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account)).setCallback(callback);
    }

    public void fetchUserInfo(String account) {
        // Passes a null callback, so the caller gets no result from this request.
        fetchUserInfoWithCallback(account, null);
    }

    public void sendReceipt(String account, IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessageReceipt(account, message);
    }

    public void clearUnread(String account) {
        NIMClient.getService(MsgService.class).clearUnreadCount(account, SessionTypeEnum.P2P);
    }

    /**
     * 历史查询的锚点：时间 0 即最新消息之后
     */
    public IMMessage createEmptyMessage(String account) {
        return MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0);
    }

    /**
     * 锚点之前的 20 条，新消息在前
     */
    public void queryHistory(IMMessage anchor, RequestCallback<List<IMMessage>> callback) {
        // To load the next page, pass the oldest message of the previous page as the new anchor.
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 20, false).setCallback(callback);
    }
}
