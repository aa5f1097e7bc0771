/*
 * Handles Xiaomi push command results through the NetEase mixpush base receiver, branching on the
 * command name. A register result sets "xiaomi" as the channel. When its result code is 0, it also
 * stores the token and binds the user id and alias via PushSettings. A successful set-alias saves
 * the current alias, other known commands only log, and unknown commands are ignored.
 */
package com.lorrera.bluecollar.service;

import android.content.Context;
import android.util.Log;

import com.basic.component.push.PushTokenManager;
import com.lorrera.bluecollar.entity.UserSession;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.PushPreferences;
import com.lorrera.bluecollar.utils.PushSettings;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.List;

/**
 * 小米推送
 */
public class MiPushMessageReceiver extends com.netease.nimlib.sdk.mixpush.MiPushMessageReceiver {

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();

        if ("register".equals(command)) {
            // The channel is set even when registration fails.
            PushTokenManager.pushChannel = "xiaomi";

            if (message.getResultCode() == 0L) {
                List<String> arguments = message.getCommandArguments();
                // A null or empty argument list yields a null token, which is still stored.
                String token = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
                PreferenceUtils.setPushToken(token);
                //一旦token注册则绑定账号
                PushSettings.bindPush(UserSession.getUserId(), AppUtils.getUserAlias());
            }
            Log.v(PushTokenManager.TAG,"小米推送注册是否成功" + (message.getResultCode() == 0L) );
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Saves the alias AppUtils returns at this moment, not an alias taken from the
                // message.
                PushPreferences.saveAlias(AppUtils.getUserAlias());
            }
            Log.v(PushTokenManager.TAG,"小米推送注册别名否成功" + (message.getResultCode() == 0L)+AppUtils.getUserAlias());

        } else if ("unset-alias".equals(command)) {
            Log.v(PushTokenManager.TAG,"小米推送取消别名否成功" + (message.getResultCode() == 0L) );

        } else if ("unregister".equals(command)) {
            Log.v(PushTokenManager.TAG,"小米推送取消注册是否成功"+(message.getResultCode() == 0L));

        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only delegates to the base receiver.
        super.onReceiveRegisterResult(context, message);
    }
}
