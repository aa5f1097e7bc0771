// Stand-in for the Shanyan one-key login manager (obfuscated name as the code uses it): the SDK starts, but one-key login is not available here, so number pre-fetch and the auth page answer failure and no token is ever made.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.f.c_2;
import com.chuanglan.shanyan_sdk.f.d_2;
import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.chuanglan.shanyan_sdk.g.b_2;

public class a_2 {
    /** Init done. */
    static final int CODE_INIT_OK = 1022;
    /** One-key login is not available (no carrier number can be had). */
    static final int CODE_NOT_AVAILABLE = 1023;

    private static final a_2 INSTANCE = new a_2();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** getInstance */
    public static a_2 b() {
        return INSTANCE;
    }

    /** init */
    public void a(Context context, String appId, d_2 listener) {
        // Context and appId go unused and success is always posted, while the SDK's init registers
        // that app id with its service.
        answer(listener == null ? null : () -> listener.a(CODE_INIT_OK, result(CODE_INIT_OK, "初始化成功")));
    }

    /** getPhoneInfo */
    public void a(c_2 listener) {
        answer(listener == null ? null : () -> listener.a(CODE_NOT_AVAILABLE, result(CODE_NOT_AVAILABLE, "一键登录不可用")));
    }

    /** setAuthThemeConfig: there is no auth page to style. */
    public void a(b_2 config) {
    }

    /** openLoginAuth: the auth page can't open, so only openListener hears back. */
    public void a(boolean finishAuthPage, g_2 openListener, f_2 loginListener) {
        answer(openListener == null ? null : () -> openListener.a(CODE_NOT_AVAILABLE, result(CODE_NOT_AVAILABLE, "一键登录不可用")));
    }

    /** finishAuthActivity */
    public void a() {
    }

    /** setCheckBoxValue */
    public void a(boolean checked) {
    }

    private void answer(Runnable callback) {
        if (callback != null) {
            mainHandler.post(callback);
        }
    }

    private static String result(int code, String desc) {
        return "{\"code\":" + code + ",\"innerDesc\":\"" + desc + "\"}";
    }
}
