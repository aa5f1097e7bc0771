package com.lorrera.bluecollar.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lorrera.bluecollar.utils.PushPreferences;
import com.lorrera.bluecollar.utils.PushSettings;
import com.netease.nimlib.sdk.mixpush.HWPushMessageReceiver;

public class HwPushMessageReceiver extends HWPushMessageReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // The base receiver gets the token first. Only then is the platform marked huawei and the
        // token kept in preferences and settings.
        super.onToken(context, token, extras);
        PushSettings.pushPlatform = "huawei";
        //有新的token
        PushPreferences.saveToken(token);
        PushSettings.setToken(token);
        Log.v(PushSettings.TAG,"华为推送" + "onToken " + token);
    }
}
