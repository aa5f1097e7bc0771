/*
 * Sends push tokens to the server: upload hands each token to a new PushClickHandler, and unbind
 * posts set_notification_token with an empty value when a token is known.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;

/**
 * 推送 token 与账号的绑定：上传交给 PushClickHandler（set_notification_token，成功后保存）
 */
public class PushTokenUploader {

    public static void upload(String token) {
        new PushClickHandler().onToken(token);
    }

    /**
     * 退出登录前解除绑定：账号的推送 token 置空
     */
    public static void unbind(String token) {
        if (!TextUtils.isEmpty(token)) {
            // No activity and no callback are passed, so the reply is not handled here.
            NetWorkRequestUtils.sendRequest(null, "set_notification_token&notification_token=", null, null);
        }
    }
}
