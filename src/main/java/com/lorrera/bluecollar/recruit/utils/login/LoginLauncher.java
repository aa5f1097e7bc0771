package com.lorrera.bluecollar.recruit.utils.login;

import android.app.Activity;

/**
 * 登录启动器.
 */
public class LoginLauncher {


    public static void launchLogin(Activity activity, boolean flag, int code) {
        launchLogin(activity, flag, "", "", "", code);
    }



    /**
     * The argument order differs from LoginManager.login: code1 goes third there and code goes
     * last.
     */
    public static void launchLogin(Activity activity, boolean flag, String account, String password, String code, int code1) {
        if (activity == null) {
            return;
        }
        LoginManager.getInstance().login(activity, flag, code1, account, password, code);
    }
}
