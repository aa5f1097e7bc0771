/*
 * The token comes from LoginTokenStore.getToken, which reads preferences once and caches the value
 * until clearSession; an empty token starts nothing. launchWithFlag ignores its arguments, and
 * neither method calls the LaunchCallback; BlueCollarEnpApplication registers this launcher at
 * startup.
 */
package com.lorrera.bluecollar.recruit.network;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.basic.switchapp.AppLauncher;
import com.basic.switchapp.LaunchCallback;
import com.basic.switchapp.SwitchHelperOptions;
import com.lorrera.bluecollar.recruit.utils.LoginTokenStore;
import com.lorrera.bluecollar.recruit.view.activity.MainActivity;

/**
 * The enterprise program's AppLauncher: opens its MainActivity only when a login token is stored.
 */
public class RecruitLoginCallback implements SwitchHelperOptions, AppLauncher {

    @Override
    public void launchWithFlag(Activity activity, boolean fromDeep, LaunchCallback callback) {
    }

    @Override
    public void launch(Activity activity, LaunchCallback callback) {
        if (!TextUtils.isEmpty(LoginTokenStore.getToken())) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    }
}
