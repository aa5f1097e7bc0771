/*
 * Sends POST requests through the shared Volley queue and hands each reply to a StringCallback as
 * raw text. The URL is ApiConfig's prefix plus the API name, and each request is tied to the
 * calling activity's lifecycle. A success reply first passes through handleSessionExpired, which
 * can log the user out and swallow it. Errors reach the callback as a JSON-style string with
 * success false, so callers parse a single shape.
 */
package com.lorrera.bluecollar.recruit.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.basic.utils.log.LogUtils;
import com.basic.util.ToastUtils;
import com.lorrera.bluecollar.recruit.network.RecruitRequestQueue;
import com.lorrera.bluecollar.recruit.utils.login.LoginLauncher;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class NetWorkRequestUtils {

    /**
     * An empty tag means session expiry is checked only when LoginTokenStore reports not logged
     * in.
     */
    public static void sendRequest(Activity activity, String apiName, Map<String, String> params, StringCallback callback) {
        sendRequestWithTag(activity, apiName, params, callback, "");
    }

    public static void sendRequestWithTag(Activity activity, String apiName, Map<String, String> params, StringCallback callback, String tag) {
        // Nulls become empty strings in the caller's own map; a null or empty map becomes null, so
        // no form fields are sent.
        Map<String, String> trimmedParams = trimEmptyValues(params);
        // Extra query pairs may ride in apiName, e.g. "sms&phone=null" becomes "sms&phone=" before
        // it is placed after "apiname=".
        String realUrl = ApiConfig.buildApiUrl() + apiName.replaceAll("=null", "=");
        android.util.Log.d("slin_network", "url: " + realUrl + " ---> " + params);
        // Method 1 is Volley's POST, so getParams supplies the form body.
        Request<String> request = new LifecycleStringRequest(activity, 1, realUrl,
                (response) -> {
                    android.util.Log.d("slin_network", "apiName: " + apiName + " <--- " + response);
                    DebugLogger.log(realUrl, response);
                    if (handleSessionExpired(response, activity, tag) || callback == null) {
                        return;
                    }
                    callback.onResult(response);
                },
                (error) -> {
                    if (callback != null) {
                        callback.onResult(buildErrorResponse(error.toString().trim()));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return trimmedParams;
            }
        };
        // 30000 ms timeout and one retry; with multiplier 1.0, Volley lengthens the retry's
        // timeout to 30000 + 30000 × 1.0 = 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        RecruitRequestQueue.getQueue().add(request);
    }

    private static String buildErrorResponse(String errorInfo) {
        DebugLogger.log("异常：", errorInfo);
        // Debug mode shows the raw error text; otherwise a generic not-found message is the
        // default.
        String message = ApiConfig.debugMode ? errorInfo : "对不起，没找到您要的信息！";
        if (!ApiConfig.debugMode) {
            // 其他错误类型保持默认提示
            if (errorInfo.contains("com.android.volley.NoConnectionError") || errorInfo.contains("com.android.volley.TimeoutError")
                    || errorInfo.contains("com.android.volley.NetworkError")) {
                message = "网络不给力，请稍候再试！";
            }
        }
        return "{'msg':'" + message + "','code':102020,'success':false,'data':[]}";
    }

    private static Map<String, String> trimEmptyValues(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                params.put(entry.getKey(), "");
            }
        }
        return params;
    }

    private static boolean handleSessionExpired(String response, Activity activity, String tag) {
        try {
            // Any non-empty tag forces the check; with the default empty tag it runs only when not
            // logged in.
            if (!TextUtils.isEmpty(tag) || !LoginTokenStore.isLoggedIn()) {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                // Expiry needs code -3, an activity to open login from, and a stored token; optInt
                // gives 0 when code is absent.
                if (code != -3 || activity == null || TextUtils.isEmpty(LoginTokenStore.getToken())) {
                    return false;
                }
                // With the token now empty, any further -3 replies fall through to their
                // callbacks.
                LoginTokenStore.logout();
                ToastUtils.showToast(jsonObject.optString("msg"));
                LoginLauncher.launchLogin(activity, false, 872);
                return true;
            }
        } catch (Exception e) {


            // Non-JSON replies land here and return false, so the callback still gets the raw
            // text.
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Cancels itself when its AppCompatActivity is destroyed; other activities, or null, get no
     * lifecycle binding.
     */
    public static class LifecycleStringRequest extends StringRequest implements LifecycleObserver {
        private WeakReference<Lifecycle> lifecycleRef;

        public LifecycleStringRequest(Activity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            if (activity instanceof AppCompatActivity) {
                Lifecycle lifecycle = ((AppCompatActivity) activity).getLifecycle();
                lifecycleRef = new WeakReference<>(lifecycle);
                lifecycle.addObserver(this);
            }
        }

        private void unregisterLifecycle() {
            if (lifecycleRef != null && lifecycleRef.get() != null) {
                lifecycleRef.get().removeObserver(this);
                lifecycleRef.clear();
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // Unbinding before delivery keeps a later ON_DESTROY from cancelling a finished
            // request.
            unregisterLifecycle();
            super.deliverResponse(response);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            android.util.Log.d("slin_network", "onDestroy: cancel ---- " + getUrl());
            unregisterLifecycle();
            // Volley skips delivery for cancelled requests, so neither listener runs after
            // destruction.
            cancel();
        }

        @Override
        public void deliverError(VolleyError error) {
            unregisterLifecycle();
            super.deliverError(error);
        }
    }

    public interface StringCallback {
        void onResult(String response);
    }
}
