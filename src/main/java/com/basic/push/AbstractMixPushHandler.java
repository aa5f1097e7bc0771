/*
 * Handles taps on third-party push notifications for the IM library by relaunching an app activity
 * on the tapped session. onNotificationClicked reads sessionid and sessionType from the push
 * payload and wraps them in an empty IMMessage. It then starts the subclass's configured
 * notification entrance, or the app's launcher activity, with the payload attached for
 * ImPushManager.IntentResolver to read back. Subclasses supply the status-bar config and may
 * override shouldClean.
 */
package com.basic.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 仅供网易云信sdk使用
 */

public abstract class AbstractMixPushHandler implements MixPushMessageHandler {

    public abstract StatusBarNotificationConfig getStatusBarConfig();

    /**
     * Falls back to the package's launch intent when no entrance class is configured. The app must
     * then have a launcher activity, because getLaunchIntentForPackage returns null otherwise.
     */
    private ComponentName getNotificationComponent(Context context) {
        Class<?> aClass = getStatusBarConfig().notificationEntrance;
        if (aClass == null) {
            PackageManager packageManager = context.getPackageManager();
            //未设置，则自己取值
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            return intent.getComponent();
        }
        return new ComponentName(context, aClass);
    }

    /**
     * 发送通知的时候回调此方法，用来判断是否需要清理此条通知之前弹出的通知。
     *
     * @param cmd_id 通知的cmd_id
     * @return true:清理此条通知之前弹出的通知 false:不清理此条通知之前弹出的通知
     */
    @Override
    public boolean cleanMixPushNotifications(int cmd_id) {
        return shouldClean(cmd_id);
    }

    /**
     * The default keeps earlier notifications; override it to clear them for a given cmd_id.
     */
    public boolean shouldClean(int cmd_id) {
        return false;
    }

    /**
     * 第三方通知被点击的回调。
     *
     * @return true:sdk不处理，上层处理跳转页面逻辑 false:sdk处理跳转页面逻辑
     */
    @Override
    public boolean onNotificationClicked(Context context,
                                         Map<String, String> payload) {
        Log.v("IM_PUSH---","执行MixPushMessageHandler---payload=" + payload);
        String sessionId = payload.get("sessionid");
        String sessionTypeText = payload.get("sessionType");
        if (sessionId == null || sessionTypeText == null)
            return false;

        // A non-numeric sessionType throws NumberFormatException here.
        int sessionType = Integer.parseInt(sessionTypeText);

        ArrayList<IMMessage> messages = new ArrayList<>();
        messages.add(MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), 0));
        Intent intent = new Intent();
        intent.setComponent(getNotificationComponent(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
        // The payload is copied into a HashMap so it can be stored as a Serializable extra;
        // IntentResolver.buildBackgroundIntent reads it back under this key.
        intent.putExtra("parameterMap", new HashMap<>(payload));
        context.startActivity(intent);
        return true;
    }
}
