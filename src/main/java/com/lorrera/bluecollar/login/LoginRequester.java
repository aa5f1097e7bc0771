package com.lorrera.bluecollar.login;

import android.app.Activity;

import java.util.Map;

/**
 * 手机号+验证码登录，登录处理与一键登录相同
 */
public class LoginRequester extends com.lorrera.bluecollar.request.LoginRequester {

    public LoginRequester(Activity activity) {
        super(activity);
    }

    public void requestLogin(Map<String, String> params, Callback callback) {
        send(params, callback);
    }

    /**
     * 登录页的回调，也作为一键登录的 LoginCallback 传给 LoginHelper
     */
    public interface Callback extends LoginCallback {
        void onFinish();

        void onError(String msg);

        @Override
        default void onSuccess() {
            onFinish();
        }

        @Override
        default void onFailure(String message) {
            onError(message);
        }
    }
}
