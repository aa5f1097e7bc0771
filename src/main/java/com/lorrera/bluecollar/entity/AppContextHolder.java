/*
 * Process-wide static Context slot: getContext returns null until setContext has run, and the last
 * value set wins.
 */
package com.lorrera.bluecollar.entity;

import android.content.Context;

/**
 * 静态保存的Context
 */
public class AppContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }
}
