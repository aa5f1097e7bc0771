package com.lorrera.bluecollar.service;

import com.basic.push.AbstractMixPushHandler;
import com.lorrera.bluecollar.activity.PushMessageActivity;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信通知栏与厂商推送（小米、魅族、vivo）的点击：进 PushMessageActivity，由它打开聊天
 */
public class MixPushHandler extends AbstractMixPushHandler {

    @Override
    public StatusBarNotificationConfig getStatusBarConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = PushMessageActivity.class;
        return config;
    }
}
