/*
 * Sends form-encoded POST requests through a shared Volley queue and hands the response text to a
 * ResultCallback. Failures come back through the same callback as a JSON-like error string with
 * code 102020. Each request is a LifecycleStringRequest. For an AppCompatActivity it observes the
 * activity's lifecycle, cancels itself on ON_DESTROY, and detaches once a response or error is
 * delivered. Successful responses first go through handleAccountInvalid. On code -3 with a stored
 * token, that method clears the token, shows a toast and opens LoginActivity instead of calling
 * the callback.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lorrera.bluecollar.activity.LoginActivity;
import com.lorrera.bluecollar.entity.RequestQueueHolder;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class NetWorkRequestUtils {

    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * 默认的同时也会选择性地去解析账号失效的回调
     */
    public static void sendRequest(Activity activity,
                                   String apiName,
                                   Map<String, String> params,
                                   ResultCallback callback) {

        // With an empty onLogin, handleAccountInvalid skips the -3 check whenever
        // PreferenceUtils.isLoginType() is true.
        sendRequest(activity, apiName, params, callback, "");
    }

    /**
     * @param onLogin 是否登录回调
     */
    public static void sendRequest(Activity activity,
                                   String apiName,
                                   Map<String, String> params,
                                   ResultCallback callback, String onLogin) {
        // Null or empty params become null, so getParams sends no form fields.
        Map<String, String> finalParams = fillEmptyValues(params);
        // Each "=null" in apiName becomes "=", so "list&page=null" is sent as "list&page=".
        String url = AppConfig.buildApiUrl() + apiName.replaceAll("=null", "=");
        Log.d("slin_network", "url: " + url + " ---> " + params);
        // 1 为 POST 请求
        Request<String> stringRequest = new LifecycleStringRequest(activity, 1, url, s -> {
            Log.d("slin_network", "apiName: " + apiName + " <--- "  + s);
            AppLog.logIfNotEmpty(url, s);
            // When the account handler returns true, the callback is never called for this
            // request.
            if (!handleAccountInvalid(s, activity, onLogin)) {
                if (callback != null) {
                    callback.onResult(s);
                }
            }

        }, throwable -> {
            if (callback != null) {
                // Errors use the same callback as successes, so callers must read the "success"
                // field to tell them apart.
                callback.onResult(buildErrorResponse(throwable.toString().trim()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return finalParams;
            }
        };

        // Each attempt gets 30 s, with one retry and a backoff multiplier of 1.0, so the retry
        // also waits 30 s.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        30000,
                        1,
                        1.0F));

        RequestQueueHolder.getMainQueue().add(stringRequest);
    }

    private static String buildErrorResponse(String throwable) {
        AppLog.logIfNotEmpty("异常：", throwable);
        // Release builds keep this default text for parse, server and other Volley errors, because
        // those branches change nothing.
        String msg = "对不起，没找到您要的信息！";
        // Debug builds return the raw throwable text as the message instead.
        if (AppConfig.debugMode) {
            msg = throwable;
        } else {
            if (throwable.contains("com.android.volley.NoConnectionError")
                    || throwable.contains("com.android.volley.TimeoutError")
                    || throwable.contains("com.android.volley.NetworkError")) {
                msg = "网络不给力，请稍候再试！";
            } else if (throwable.contains("com.android.volley.ParseError")
                    || throwable.contains("com.android.volley.ServerError")) {
                // Do nothing
            } else if (throwable.contains("com.android.volley.VolleyError")) {
                // Do nothing
            }
        }

        // Uses single-quoted keys and values, which org.json's lenient JSONObject parser accepts.
        return "{'msg':'" + msg + "','code':102020,'success':false,'data':[]}";
    }

    /**
     * 检查是否为空,如果为空就把Value赋值为""
     */
    private static Map<String, String> fillEmptyValues(Map<String, String> params) {
        Map<String, String> tempMap = params;
        if (tempMap == null || tempMap.size() == 0)
            return null;

        for (Map.Entry<String, String> entry : tempMap.entrySet()) {
            // TextUtils.isEmpty treats null and "" alike. The caller's own map is modified and
            // returned, not copied.
            if (TextUtils.isEmpty(entry.getValue())) {
                tempMap.put(entry.getKey(), "");
            }
        }

        return tempMap;
    }

    private static boolean handleAccountInvalid(String s, Activity activity, String onLogin) {
        try {
            if (TextUtils.isEmpty(onLogin) && PreferenceUtils.isLoginType()) { //非登录操作时不用处理
                return false;
            }
            // A response that is not JSON throws here, is logged, and counts as not invalid, so
            // the callback still runs.
            JSONObject object = new JSONObject(s);
            //判断：-3 账号失效或在别处登陆
            if (object.optInt("code") == -3 && activity != null
                    && !TextUtils.isEmpty(PreferenceUtils.getLoginToken())) { //登陆令牌为空时，说明手动退出账号后
                PreferenceUtils.setLoginToken("");
                ToastUtils.showShortToast("账号失效或在别处登陆");
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("whichPage", "accountFail");
                LoginActivity.launchForResult(activity, intent, 2320);
                // True tells the response listener to suppress the caller's callback.
                return true;
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return false;
    }

    public static class LifecycleStringRequest extends StringRequest implements LifecycleObserver {

        /**
         * Held weakly so that a request still waiting in the queue does not keep the activity's
         * Lifecycle reachable.
         */
        private WeakReference<Lifecycle> lifecycleRef;

        public LifecycleStringRequest(Activity activity, int method,
                                      String url, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            // Plain Activities and null get no observer, so their requests are never cancelled
            // automatically.
            if (activity instanceof AppCompatActivity) {
                Lifecycle lifecycle = ((AppCompatActivity) activity).getLifecycle();
                lifecycleRef = new WeakReference<>(lifecycle);
                lifecycle.addObserver(this);
            }

        }

        /**
         * Removes the observer and clears the reference, so later calls from the other delivery
         * paths do nothing.
         */
        private void detachLifecycle() {
            if (lifecycleRef != null && lifecycleRef.get() != null) {
                lifecycleRef.get().removeObserver(this);
                lifecycleRef.clear();
            }
        }
        @Override
        protected void deliverResponse(String s) {
            // Detaching before delivery means a later ON_DESTROY no longer reaches a request that
            // has already finished.
            detachLifecycle();
            super.deliverResponse(s);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Log.d("slin_network", "onDestroy: cancel ---- " + getUrl());
            detachLifecycle();
            // A cancelled Volley request delivers no result, so callbacks do not run after the
            // activity is destroyed.
            cancel();
        }

        @Override
        public void deliverError(VolleyError error) {
            detachLifecycle();
            super.deliverError(error);
        }
    }

}
