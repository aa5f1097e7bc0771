/*
 * Tracks push state in two static flags: setToken marks the channel registered when the token is
 * non-empty and uploads it, and bindPush repeats this with the stored reg id for a logged-in user.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;

/**
 * 推送通道状态（通道名见 PushTokenManager.pushChannel）
 */
public class PushSettings {
    /** 通道已注册，拿到了 token */
    public static boolean pushRegistered;
    /** token 已与登录账号绑定 */
    public static boolean pushBound;

    /**
     * 新 token：上传服务器
     */
    public static void setToken(String token) {
        pushRegistered = !TextUtils.isEmpty(token);
        PushTokenUploader.upload(token);
    }

    /**
     * 已登录时把保存的 token 绑定到该账号
     */
    public static void bindPush(String userId, String alias) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        setToken(AppUtils.getRegId());
        // Copies the value setToken just set, so an empty reg id leaves both flags false.
        pushBound = pushRegistered;
    }
}
