/*
 * Extends the NetEase Oppo push service and checks register and unregister results after the base
 * class has processed each message. Registration stores the token only when appType is 0.
 * Unregistration clears the registered and bound flags, the saved alias and the stored token.
 */
package com.lorrera.bluecollar.service;

import android.content.Context;
import android.util.Log;

import com.basic.component.push.PushTokenManager;
import com.coloros.mcssdk.e.b;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.PushPreferences;
import com.lorrera.bluecollar.utils.PushSettings;
import com.netease.nimlib.mixpush.oppo.OppoPushService;

/**
 * Oppo推送
 */
public class OppoPushMessageService extends OppoPushService {

    @Override
    public void processMessage(Context context, b message) {
        super.processMessage(context, message);

        int appType = message.d();
        int command = message.b();

        switch (command) {
            // 注册
            case 12289: {
                // The channel is set before the appType check, so it becomes "oppo" even when
                // appType is not 0.
                PushTokenManager.pushChannel = "oppo";
                String registerID = message.c();
                if (appType == 0) {
                    PreferenceUtils.setPushToken(registerID);
                    PushSettings.setToken(registerID);
                }
                Log.v(PushTokenManager.TAG,"Oppo推送注册推送是否成功: " + (appType == 0) + " code=" + appType + " token=" + registerID);
            }

            break;
            // 取消注册
            case 12290: {
                // This reset runs whatever value appType holds; a failed unregister shows up only
                // in the log.
                PushSettings.pushRegistered = false;
                PushSettings.pushBound = false;
                PushPreferences.saveAlias("");
                PreferenceUtils.setPushToken("");
                Log.v(PushTokenManager.TAG,"Oppo推送取消注册推送是否成功" + (appType == 0) + " code=" + appType);
            }

            break;
            default:
                break;
        }
    }
}
