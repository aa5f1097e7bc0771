/*
 * Takes a key and value, checks for a non-empty value in debug mode, and does nothing else.
 */
package com.lorrera.bluecollar.recruit.utils;

import android.text.TextUtils;

/**
 * debug模式下的日志入口，当前不输出内容
 */
public class DebugLogger {

    public static void log(String key, String value) {
        if (!TextUtils.isEmpty(value) && ApiConfig.debugMode) {
        }
    }
}
