package com.lorrera.bluecollar.request;

import android.app.Activity;
import android.content.Intent;

import com.lorrera.bluecollar.activity.MainActivity;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PersonInfoHelper;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录请求：发送登录接口，保存登录信息后进入主页面
 */
public class LoginRequester {

    protected final Activity activity;

    public LoginRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * 一键登录：用运营商返回的token登录
     */
    public void login(String token, LoginCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("flash_token", token);
        send(params, callback);
    }

    protected void send(final Map<String, String> params, final LoginCallback callback) {
        NetWorkRequestUtils.sendRequest(activity, "login", params, result -> {
            try {
                JSONObject json = new JSONObject(result);
                if (!json.optBoolean("success")) {
                    callback.onFailure(json.optString("msg"));
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                // Token（loginType 只由企业登录置位：求职者的请求遇 -3 时回到登录页）
                PreferenceUtils.setLoginToken(data.optString("token"));
                if (params.containsKey("mobile_phone")) {
                    PreferenceUtils.setLoginUserName(params.get("mobile_phone"));
                }
                JSONObject rongData = data.optJSONObject("rong_data");
                if (rongData != null) {
                    PreferenceUtils.setNeteaseIMUserSig(rongData.optString("qcloud_usersig"));
                    PreferenceUtils.setNeteaseIMUserId(rongData.optString("qcloud_identifier"));
                    PreferenceUtils.setResumeUserName(rongData.optString("rong_name"));
                    PreferenceUtils.setUserHead(rongData.optString("rong_photo"));
                }
                ImManager.getInstance().login();
                // 新账号重新检查是否需要完善信息
                PersonInfoHelper.resetCompleteFlag();
                ToastUtils.showShortToast("登录成功");
                callback.onSuccess();
                // 为结果打开的登录页返回原页面，否则进入主页面
                if (activity.getCallingActivity() != null) {
                    activity.setResult(Activity.RESULT_OK);
                } else {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                }
                activity.finish();
            } catch (Exception e) {
                callback.onFailure("登录失败，请稍候再试");
            }
        }, "1");
    }

    public interface LoginCallback {
        void onSuccess();

        void onFailure(String message);
    }
}
