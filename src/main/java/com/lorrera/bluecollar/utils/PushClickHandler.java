/*
 * Receives push tokens from the push component and uploads each non-empty one to the server
 * through the set_notification_token request. The token is stored in preferences only after the
 * server confirms.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;
import android.util.Log;

import com.basic.component.push.PushTokenListenerHolder;
import com.basic.component.push.PushTokenManager;

import org.json.JSONObject;

public class PushClickHandler implements PushTokenListenerHolder.TokenListener {

    @Override
    public void onToken(String theToken) {
        try {
            if (TextUtils.isEmpty(theToken)) {
                return;
            }
            // The token is appended to the request name as a notification_token parameter, exactly
            // as received.
            String url = "set_notification_token" + "&notification_token=" + theToken;
            NetWorkRequestUtils.sendRequest(null, url, null, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a successful reply stores the token locally. Failures and parse errors
                    // are only logged and leave the stored token unchanged.
                    if (jsonObject.optBoolean("success")){
                        PreferenceUtils.setPushToken(theToken);
                        Log.d(PushTokenManager.TAG,PushTokenManager.pushChannel + "推送Token上传服务器成功");
                    }else {
                        Log.d(PushTokenManager.TAG,PushTokenManager.pushChannel + "推送Token上传服务器失败" + jsonObject.optString("msg"));
                    }

                }catch (Exception e){
                    Log.d(PushTokenManager.TAG,PushTokenManager.pushChannel + "推送Token上传服务器失败异常 "+e.getLocalizedMessage());
                    e.getLocalizedMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
