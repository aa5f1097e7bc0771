// Stands in for the NIM SDK's local store and the NetEase IM server: an in-process IM behind every NIMClient service.
// Sent messages are stored and marked sent; incoming ones come only through NIMClient.receive. Callbacks and
// observers run on the main thread.
package com.netease.nimlib.sdk.msg.model;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One shared instance keeps the message list, each session's last message and unread count, and
 * the block set. Sending and receiving both pass through store, which turns JSON extensions into
 * plain maps and lists, gives a local file a file url and stamps the time on first storing. fire
 * then queues the event for that kind's observers on the main looper. Every call answers at once
 * with a ready Result, and no call here ever reaches a network.
 */
public class ImStandIn implements MsgService, MsgServiceObserve, AuthService, UserService, FriendService {
    private static final ImStandIn INSTANCE = new ImStandIn();

    String account;
    private StatusCode status = StatusCode.UNLOGIN;
    private final List<IMMessage> messages = new ArrayList<>();
    private final Map<String, IMMessage> lastMessages = new HashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private final Set<String> blackList = new HashSet<>();
    private final Map<String, List<Observer<Object>>> observers = new HashMap<>();

    public static ImStandIn get() {
        return INSTANCE;
    }

    public StatusCode getStatus() {
        return status;
    }

    /** A message from the other side: stored as unread, then the observers hear of it. Blocked senders are dropped. */
    public void receive(IMMessage message) {
        if (message.sessionType == SessionTypeEnum.P2P) {
            message.fromAccount = message.sessionId;
        }
        if (blackList.contains(message.fromAccount)) {
            return;
        }
        message.direct = MsgDirectionEnum.In;
        message.status = MsgStatusEnum.unread;
        store(message);
        unread.put(message.sessionId, unreadCount(message.sessionId) + 1);
        fire("receive", Collections.singletonList(message));
        fireRecent(message.sessionId);
    }

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        // Any non-empty account logs in and the token is never checked, unlike the NIM SDK, whose
        // server rejects bad credentials.
        if (info == null || TextUtils.isEmpty(info.getAccount())) {
            return new Result<>(null, 302);
        }
        account = info.getAccount();
        status = StatusCode.LOGINED;
        return new Result<>(info, 200);
    }

    @Override
    public void logout() {
        account = null;
        status = StatusCode.UNLOGIN;
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // The resend flag is ignored and a send never fails, where the SDK reports failed sends
        // through the status observer.
        message.direct = MsgDirectionEnum.Out;
        store(message);
        message.status = MsgStatusEnum.success;
        fire("msgStatus", message);
        fireRecent(message.sessionId);
        return new Result<>(null, 200);
    }

    /** There is no other side to tell; the receipt is taken. */
    @Override
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        return new Result<>(null, 200);
    }

    /** Older history only (QUERY_OLD, the one direction asked for). */
    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                 int limit, boolean asc) {
        List<IMMessage> session = new ArrayList<>();
        for (IMMessage m : messages) {
            if (TextUtils.equals(m.sessionId, anchor.sessionId) && m.sessionType == anchor.sessionType) {
                session.add(m);
            }
        }
        int end = 0;
        while (end < session.size() && !session.get(end).uuid.equals(anchor.uuid)) {
            end++;
        }
        if (end == session.size()) {
            // The anchor is not stored: it stands at its time (time 0: after the newest message).
            end = 0;
            while (end < session.size() && (anchor.time == 0 || session.get(end).time < anchor.time)) {
                end++;
            }
        }
        List<IMMessage> result = new ArrayList<>(session.subList(Math.max(0, end - limit), end));
        if (!asc) {
            Collections.reverse(result);
        }
        return new Result<>(result, 200);
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> contacts = new ArrayList<>();
        for (String sessionId : lastMessages.keySet()) {
            contacts.add(recent(sessionId));
        }
        Collections.sort(contacts, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return new Result<>(contacts, 200);
    }

    @Override
    public void deleteRecentContact(RecentContact contact) {
        lastMessages.remove(contact.getContactId());
        unread.remove(contact.getContactId());
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        // The session type is ignored, so a P2P and a team session with the same id are cleared
        // together, where the SDK tells them apart.
        unread.remove(account);
        for (IMMessage m : messages) {
            if (TextUtils.equals(m.sessionId, account) && m.status == MsgStatusEnum.unread) {
                m.status = MsgStatusEnum.read;
            }
        }
        if (lastMessages.containsKey(account)) {
            fireRecent(account);
        }
    }

    @Override
    public int getTotalUnreadCount() {
        int total = 0;
        for (int count : unread.values()) {
            total += count;
        }
        return total;
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe("receive", observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe("recent", observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        // Nothing here fires "receipt", so these observers never hear anything, unlike the SDK,
        // which delivers read receipts from the other side.
        observe("receipt", observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe("msgStatus", observer, register);
    }

    /** No profile is known: no IM server holds any. */
    @Override
    public NimUserInfo getUserInfo(String account) {
        return null;
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        // Always an empty list, where the SDK fetches the asked profiles from its server.
        return new Result<>(new ArrayList<>(), 200);
    }

    @Override
    public boolean isInBlackList(String account) {
        return blackList.contains(account);
    }

    @Override
    public InvocationFuture<Void> addToBlackList(String account) {
        blackList.add(account);
        return new Result<>(null, 200);
    }

    @Override
    public InvocationFuture<Void> removeFromBlackList(String account) {
        blackList.remove(account);
        return new Result<>(null, 200);
    }

    /** Keeps the message as the server would: extensions as plain maps and lists, the file at a file url. */
    @SuppressWarnings("unchecked")
    private void store(IMMessage message) {
        message.remoteExtension = (Map<String, Object>) plain(message.remoteExtension);
        message.pushPayload = (Map<String, Object>) plain(message.pushPayload);
        MsgAttachment file = message.attachment;
        if (file != null && file.getUrl() == null && file.getPath() != null) {
            file.setUrl(Uri.fromFile(new File(file.getPath())).toString());
        }
        if (!messages.contains(message)) {
            message.time = System.currentTimeMillis();
            messages.add(message);
        }
        lastMessages.put(message.sessionId, message);
    }

    private static Object plain(Object value) {
        if (value instanceof JSONObject || value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    map.put(String.valueOf(e.getKey()), plain(e.getValue()));
                }
            } else {
                JSONObject json = (JSONObject) value;
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, plain(json.opt(key)));
                }
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private int unreadCount(String sessionId) {
        Integer count = unread.get(sessionId);
        return count == null ? 0 : count;
    }

    private RecentContact recent(String sessionId) {
        return new RecentContact(lastMessages.get(sessionId), unreadCount(sessionId));
    }

    private void fireRecent(String sessionId) {
        fire("recent", Collections.singletonList(recent(sessionId)));
    }

    @SuppressWarnings("unchecked")
    private void observe(String kind, Observer<?> observer, boolean register) {
        List<Observer<Object>> list = observers.get(kind);
        if (list == null) {
            observers.put(kind, list = new ArrayList<>());
        }
        list.remove(observer);
        if (register) {
            list.add((Observer<Object>) observer);
        }
    }

    /** The observers registered when the main thread gets to it hear of the event. */
    private void fire(String kind, Object event) {
        post(() -> {
            List<Observer<Object>> list = observers.get(kind);
            if (list != null) {
                for (Observer<Object> observer : new ArrayList<>(list)) {
                    observer.onEvent(event);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The answer of a call, already worked out; the callback hears it on the main thread. */
    private static class Result<T> implements AbortableFuture<T> {
        private final T value;
        private final int code;

        Result(T value, int code) {
            this.value = value;
            this.code = code;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (callback != null) {
                post(() -> {
                    if (code == 200) {
                        callback.onSuccess(value);
                    } else {
                        callback.onFailed(code);
                    }
                });
            }
        }
    }
}
