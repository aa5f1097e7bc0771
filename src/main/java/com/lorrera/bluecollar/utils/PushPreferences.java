/*
 * Writes the push alias and the two profile-completion flags into the app's default
 * SharedPreferences. Each setter takes a fresh Editor and commits with apply, which saves in the
 * background; the keys are literal strings, so any reader must use the same ones.
 */
package com.lorrera.bluecollar.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorrera.bluecollar.entity.AppContextHolder;

/**
 * 推送相关的偏好存储（token 由 PreferenceUtils.setPushToken 保存）
 */
public class PushPreferences {

    private static SharedPreferences.Editor edit() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
    }

    public static void saveAlias(String alias) {
        edit().putString("push_alias", alias).apply();
    }

    /**
     * 是否还需完善基本信息
     */
    public static void setNeedCompleteBasicInfo(boolean needComplete) {
        edit().putBoolean("needCompleteBasicInfo", needComplete).apply();
    }

    /**
     * 是否还需完善工作相关信息
     */
    public static void setNeedCompleteWorkInfo(boolean needComplete) {
        edit().putBoolean("needCompleteWorkInfo", needComplete).apply();
    }
}
