/*
 * AppLauncher that opens MainActivity when a saved login token exists and otherwise does nothing;
 * neither method here calls the LaunchCallback.
 */
package com.lorrera.bluecollar.entity;

import android.app.Activity;
import android.text.TextUtils;

import com.basic.switchapp.AppLauncher;
import com.basic.switchapp.LaunchCallback;
import com.lorrera.bluecollar.activity.MainActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;

public class LoginCheckCallback implements AppLauncher {
    @Override
    public void launchWithFlag(Activity activity, boolean fromDeep, LaunchCallback callback) {
    }

    @Override
    public void launch(Activity activity, LaunchCallback callback) {
        String userToken = PreferenceUtils.getLoginToken();
        // An empty or missing token leaves the caller's activity where it is.
        if (!TextUtils.isEmpty(userToken)) {
            AppUtils.startActivity(activity, MainActivity.class);
        }

    }
}
