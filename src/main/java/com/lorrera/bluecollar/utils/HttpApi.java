package com.lorrera.bluecollar.utils;

import android.app.Activity;

import java.util.Map;

/**
 * Older name of NetWorkRequestUtils.sendRequest, kept for the screens that still call it.
 */
public class HttpApi {
    public interface ResponseCallback {
        void onResponse(String result);
    }

    public static void request(Activity activity, String apiName, Map<String, String> params, ResponseCallback callback) {
        NetWorkRequestUtils.sendRequest(activity, apiName, params, callback::onResponse);
    }
}
