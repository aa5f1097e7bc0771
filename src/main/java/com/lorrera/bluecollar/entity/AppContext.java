package com.lorrera.bluecollar.entity;

import android.content.Context;

/**
 * AppContextHolder 的另一个名字
 */
public class AppContext {

    public static Context get() {
        return AppContextHolder.getContext();
    }
}
