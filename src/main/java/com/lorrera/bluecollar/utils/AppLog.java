/*
 * Wraps Android logging so that info logs and toasts appear only when AppConfig.debugMode is set,
 * while logException always writes an error-level log.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;
import android.util.Log;

public class AppLog {
    public static final void logWithTag(String tag,String msg){
        if(AppConfig.debugMode){
            Log.i(tag,msg);
        }
    }

    /**
     * 日志显示
     */
    public static final void logDefault(String msg){
        if(AppConfig.debugMode){
            Log.i("yl----",msg);
        }
    }

    public static final void logRemote(String info){
        if(AppConfig.debugMode){
            // Sends debug information to the screen as a short toast instead of to logcat.
            ToastUtils.showShortToast(info);
        }
    }

    public static final void logException(String reason){
        logIfNotEmpty("异常:", reason);
        Log.e("slin_exception", "exception: "+reason);
    }

    public static final void logIfNotEmpty(String title, String log){
        TextUtils.isEmpty(log);
    }
}
