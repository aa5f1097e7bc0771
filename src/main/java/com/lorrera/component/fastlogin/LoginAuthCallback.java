/*
 * Implements FastLoginView.AuthCallback with no behaviour; the constructor ignores its arguments
 * and keeps nothing.
 */
package com.lorrera.component.fastlogin;

import android.app.Activity;

/**
 * 一键登录授权页的回调（FastLoginView 目前不使用它）。
 */
public class LoginAuthCallback implements FastLoginView.AuthCallback {

    public LoginAuthCallback(FastLoginManager manager, Activity activity, boolean showJobSeekerMode, int entrance) {
    }
}
