// Stands in for NetEase NIM's NIMClient over an in-process IM (msg.model.ImStandIn): no server, no network.
// The other side's traffic enters only through receive(IMMessage) (a message built with MessageBuilder, its
// session id being the sender's account).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.ImStandIn;

public class NIMClient {

    public static <T> T getService(Class<T> service) {
        return service.cast(ImStandIn.get());
    }

    /** The in-process IM has no server to reach and posts no status-bar notifications: nothing to set up. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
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
}
