/*
 * Reacts to Meizu push SDK callbacks through the NetEase mixpush base receiver. Only the
 * registration and alias callbacks change state. Registration marks "meizu" as the channel,
 * subscribes the current user alias against the new push id and stores that id as the token. The
 * alias callback then saves the confirmed alias, while the other callbacks only log.
 */
package com.lorrera.bluecollar.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.basic.component.push.PushTokenManager;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.PushPreferences;
import com.lorrera.bluecollar.utils.PushSettings;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.netease.nimlib.sdk.mixpush.MeiZuPushReceiver;

/**
 * 魅族推送
 */
public class MeiZuPushMessageReceiver extends MeiZuPushReceiver {
    /**
     * Log tag for the status callbacks only; registration and alias events log under
     * PushTokenManager.TAG instead.
     */
    private String tag = "MeiZuPushMessageReceiver";

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Log.v(tag, "onPushStatus--PushSwitchStatus=" + pushSwitchStatus.toString() + "---isSwitchNotificationMessage=" + pushSwitchStatus.isSwitchNotificationMessage() + "----isSwitchThroughMessage=" + pushSwitchStatus.isSwitchThroughMessage());
    }

    @Override
    public void onRegister(Context context, String s) {
        Log.v(tag, "onRegister--pushId=" + s);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        PushTokenManager.pushChannel = "meizu";
        // The alias subscription needs the push id from this registration, so it runs here; the
        // confirmed alias comes back through onSubAliasStatus.
        PushManager.subScribeAlias(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY", registerStatus.getPushId(), AppUtils.getUserAlias());
        // Unlike the Huawei and Oppo receivers, the id goes only to PreferenceUtils, not to
        // PushSettings.
        PreferenceUtils.setPushToken(registerStatus.getPushId());
        Log.v(PushTokenManager.TAG,"初始化注册魅族推送回调成功"+registerStatus.getPushId());

    }

    @Override
    public void onUnRegister(Context context, boolean b) {
        Log.v(tag, "onUnRegister--pushId=" + b);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

        Log.v(PushTokenManager.TAG,"魅族推送注册取消"+unRegisterStatus.isUnRegisterSuccess());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Log.v(PushTokenManager.TAG,"魅族推送注册设置别名回调"+subAliasStatus.getAlias());
        // A null or empty alias is not saved, so any alias stored earlier stays in place.
        if(!TextUtils.isEmpty(subAliasStatus.getAlias())){
            PushPreferences.saveAlias(subAliasStatus.getAlias());
        }

    }

    /**
     * Tag subscription results are ignored.
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }
}
