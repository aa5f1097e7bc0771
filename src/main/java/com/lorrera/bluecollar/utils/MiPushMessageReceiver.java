/*
 * Records the outcome of Xiaomi push SDK commands in AppCache, storing "true" or "false" under key
 * "5" for registration, "6" for setting an alias and "7" for unsetting one. A successful
 * registration also triggers an upload of the registration id.
 */
package com.lorrera.bluecollar.utils;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Only these three command names are handled. A result code of 0 counts as success, and any
     * other code counts as failure.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                AppCache.putCached("5", "true");
                // The upload runs only after the success flag is stored, so no id is sent when
                // registration fails.
                PushTokenUploader.upload(AppUtils.getRegId());
            } else {
                // 注册失败
                AppCache.putCached("5", "false");
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // 设置别名成功
                AppCache.putCached("6", "true");
            } else {
                // 设置别名失败
                AppCache.putCached("6", "false");
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // 取消设置别名成功
                AppCache.putCached("7", "true");
            } else {
                // 取消设置别名失败
                AppCache.putCached("7", "false");
            }
        }
    }
}
