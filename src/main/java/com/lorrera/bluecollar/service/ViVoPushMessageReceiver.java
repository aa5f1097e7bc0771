/*
 * Vivo receiver whose registration-id and notification-click callbacks are empty and do not call
 * the base class, so no token or channel is recorded here.
 */
package com.lorrera.bluecollar.service;

import android.content.Context;

import com.netease.nimlib.sdk.mixpush.VivoPushMessageReceiver;
import com.vivo.push.model.UPSNotificationMessage;

public class ViVoPushMessageReceiver extends VivoPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String s) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {

    }
}
