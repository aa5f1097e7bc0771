/*
 * Handles a new Huawei token after the mixpush base receiver has processed it. It records "huawei"
 * as the active channel in PushTokenManager, then saves the token to both PreferenceUtils and
 * PushSettings.
 */
package com.lorrera.bluecollar.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.basic.component.push.PushTokenManager;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.PushSettings;
import com.netease.nimlib.sdk.mixpush.HWPushMessageReceiver;

public class HwPushMessageReceiver extends HWPushMessageReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        PushTokenManager.pushChannel = "huawei";
        //有新的token
        PreferenceUtils.setPushToken(token);
        PushSettings.setToken(token);
        Log.v(PushTokenManager.TAG,"华为推送" + "onToken " + token);
    }
}
