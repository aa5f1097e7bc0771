/*
 * Thin wrappers over android.util.Log. Verbose and error output, including logInfo, is printed
 * only when DebugConfig's switch is on. Exception messages are logged regardless of that switch.
 */
package com.basic.utils.log;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.basic.config.DebugConfig;

/**
 * 组件的日志工具类
 */

public class LogUtils {
    /**
     * 输出信息，调用该方法打印日志时，tag使用当前的基础组件的标识
     */
    public static void logInfo(String message) {
        // Routed through logError, so info messages go out at error level and only in debug mode.
        logError("BasicLogUtils", message);
    }

    /**
     * 输出调试信息
     */
    public static void logVerbose(String tag, String message) {
        if (DebugConfig.isDebug()) {
            Log.v(tag, message);
        }
    }

    /**
     * 打印异常日志，调用该方法打印日志时，tag使用当前的基础组件的标识
     */
    public static void logException(Exception exception) {
        logExceptionWithTag("BasicLogUtils", exception);
    }

    /**
     * 打印异常日志
     *
     * @param tag       日志的标签不会为空
     */
    public static void logExceptionWithTag(@NonNull String tag, Exception exception) {
        // A null exception, or one with a null or empty message, logs nothing.
        if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
            Log.e(tag, exception.getMessage());
        }
    }

    /**
     * 错误输出
     */
    public static void logError(String tag, String message) {
        if (DebugConfig.isDebug()) {
            Log.e(tag, message);
        }
    }
}
