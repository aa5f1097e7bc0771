// Stands in for NetEase NIM's NIMClient over an in-process IM (msg.model.ImStandIn): no server, no network.
// The other side's traffic enters only through receive(IMMessage) (a message built with MessageBuilder, its
// session id being the sender's account), receiveReceipt(sessionId, time) and setUserInfo(account, name, avatar).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.ImStandIn;

public class NIMClient {

    /** Logs in at once with the given account, as the SDK does with stored credentials. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        if (loginInfo != null) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(ImStandIn.get());
    }

    public static StatusCode getStatus() {
        return ImStandIn.get().getStatus();
    }

    /** The stand-in posts no status-bar notifications, so there is nothing to switch. */
    public static void toggleNotification(boolean on) {
    }

    public static void receive(IMMessage message) {
        ImStandIn.get().receive(message);
    }

    public static void receiveReceipt(String sessionId, long time) {
        ImStandIn.get().receiveReceipt(sessionId, time);
    }

    public static void setUserInfo(String account, String name, String avatar) {
        ImStandIn.get().setUserInfo(account, name, avatar);
    }
}
