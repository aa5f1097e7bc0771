/*
 * Shows toasts through one shared Toast, so each new message replaces the previous text. showOnce
 * skips a message equal to lastMessage, and showShortToast posts a main-thread task that clears
 * lastMessage again.
 */
package com.lorrera.bluecollar.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorrera.bluecollar.entity.AppContextHolder;

public class ToastUtils {

    /**
     * Created lazily from the application context and reused by both show methods.
     */
    private static Toast toast = null;
    private static String lastMessage = "";

    private static Runnable clearLastMessage = () -> lastMessage = "";

    public static void showToast(String text, int gravity) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(AppContextHolder.getContext(), null, Toast.LENGTH_LONG);
        }
        // Duration is set to long each time here. lastMessage is cleared right away, so showOnce
        // will not block the next message.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.setText(text);
        toast.show();
        lastMessage = "";

    }

    public static void showShortToast(String msg) {
        Context context = AppContextHolder.getContext();
        // A missing application context skips the toast silently.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
        if (!TextUtils.isEmpty(msg)) {
            // The clear is posted to the main thread, so showOnce blocks a repeated message only
            // until that post runs (a text toast may have no view of its own).
            new Handler(Looper.getMainLooper()).postDelayed(clearLastMessage, 0L);
        }
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
        // Cancelling also resets lastMessage, so the same message can be shown again through
        // showOnce.
        lastMessage = "";
    }

    public static void showOnce(String msg) {
        // Example: two showOnce("a") calls in the same main-thread task show one toast. After the
        // posted clear has run, "a" can be shown again.
        if (!TextUtils.isEmpty(msg) && !lastMessage.equals(msg)) {
            lastMessage = msg;
            showShortToast(msg);
        }
    }
}
