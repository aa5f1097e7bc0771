/*
 * Holds the login manager and the activity that started an app switch; LoginManager passes it to
 * SwitchAppHelper as the launch callback.
 */
package com.lorrera.bluecollar.recruit.utils.login;

import android.app.Activity;

import com.basic.switchapp.LaunchCallback;

/**
 * 登录回调.
 */
public final class LoginCallback implements LaunchCallback {
    private final Activity activity;
    private final LoginManager loginManager;

    public LoginCallback(LoginManager loginManager, Activity activity) {
        this.loginManager = loginManager;
        this.activity = activity;
    }

}
