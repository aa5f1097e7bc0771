/*
 * Shows short toasts through one shared Toast built from the application context.
 */
package com.basic.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.basic.config.AppContext;

/**
 * Toast工具类
 */
public class ToastUtils {

    private static Toast toast;

    @SuppressLint("ShowToast")
    public static void showToast(String msg) {
        Context context = AppContext.getContext();
        // A null context or an empty message shows nothing.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Created once and then reused, so a new message replaces the text of the current toast
        // instead of queueing another one.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

}
