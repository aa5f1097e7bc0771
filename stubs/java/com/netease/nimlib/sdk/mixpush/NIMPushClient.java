// Stands in for NetEase NIM's NIMPushClient: keeps the app's mix-push handler. No vendor push reaches this process,
// so a notification tap reaches the handler only through deliverNotificationClick (a test may call it).
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class NIMPushClient {
    private static MixPushMessageHandler handler;

    public static void registerMixPushMessageHandler(MixPushMessageHandler messageHandler) {
        handler = messageHandler;
    }

    /** A tap on the vendor notification of this message, as a device hands it on: the payload its sender set, as text. */
    public static boolean deliverNotificationClick(Context context, IMMessage message) {
        Map<String, String> payload = new HashMap<>();
        for (Map.Entry<String, Object> e : message.getPushPayload().entrySet()) payload.put(e.getKey(), String.valueOf(e.getValue()));
        return handler != null && handler.onNotificationClicked(context, payload);
    }
}
