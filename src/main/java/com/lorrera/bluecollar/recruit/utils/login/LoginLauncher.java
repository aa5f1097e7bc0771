package com.lorrera.bluecollar.recruit.utils.login;

import android.app.Activity;

/**
 * 登录启动器.
 */
public class LoginLauncher {


    public static void launchLogin(Activity activity, boolean isJob, int loginCode) {
        launchLogin(activity, isJob, "", "", "", loginCode);
    }



    /**
     * The argument order differs from LoginManager.login: loginCode goes third there and smsCode
     * goes last.
     */
    public static void launchLogin(Activity activity, boolean isJob, String account, String password, String smsCode, int loginCode) {
        if (activity == null) {
            return;
        }
        LoginManager.getInstance().login(activity, isJob, loginCode, account, password, smsCode);
    }
}
