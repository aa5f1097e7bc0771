/*
 * Sends a getvcode request for a mobile number with a timestamp-based signature and shows the
 * server's result as a toast. On success it shows a fixed message; otherwise it shows the server's
 * msg text.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;

import b.h.a.a_2;

import com.lorrera.bluecollar.activity.LoginActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class SecondaryHelper {

    public void sendVerifyCode(final Activity activity, String mobile) {
        if (activity == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("sign_time", String.valueOf(System.currentTimeMillis()));
        a_2 md5 = new a_2();
        // The signature input is the mobile number, then the millisecond timestamp, then a fixed
        // suffix. It is transformed by a_2.a, and only characters 8 through 23, sixteen in all,
        // are sent.
        String sign = mobile + params.get("sign_time") + "YOUR_SIGN_SALT";
        sign = md5.a(sign);
        sign = sign.substring(8, 24);
        params.put("sign", sign);
        // send_type is 1 when called from LoginActivity and 2 from any other activity.
        params.put("send_type",activity instanceof LoginActivity ?"1":"2");
        NetWorkRequestUtils.sendRequest(activity, "getvcode", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        ToastUtils.showShortToast("验证码发送成功");
                    }else {
                        ToastUtils.showShortToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        });
    }
}
