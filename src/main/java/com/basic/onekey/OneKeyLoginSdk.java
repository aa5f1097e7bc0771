/*
 * Static wrapper around the login library's singleton that tracks whether initialisation has
 * succeeded. initSdk registers the app id and, on code 1022, marks the SDK ready and starts a
 * phone-number pre-fetch. startAuth applies a page config and opens the auth page at once when
 * ready; otherwise it first runs initSdk and opens the page from that callback.
 */
package com.basic.onekey;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.chuanglan.shanyan_sdk.a_2;
import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.chuanglan.shanyan_sdk.g.b_2;
import com.basic.config.AppContext;

public class OneKeyLoginSdk {

    private static final String TAG = "OneKeyLoginSdk";
    public static String appId = "YOUR_SHANYAN_APP_ID";

    /**
     * Set only in initSdk's callback on code 1022 and never cleared, so once it is true, every
     * later startAuth skips initialisation.
     */
    private static boolean sdkInitialized;

    /**
     * The only caller passes null, so the result is only logged.
     */
    private static void preGetPhoneNumber(com.chuanglan.shanyan_sdk.f.c_2 listener) {
        a_2.b().a((code, result) -> {
            if (listener != null)
                listener.a(code, result);
            Log.v(TAG,"预获取电话号码-code=" + code + "--result=" + result);
        });
    }

    public static void closeAuthPage() {
        a_2.b().a();
    }

    public static void setAgreementChecked(boolean checked) {
        a_2.b().a(checked);
    }

    /**
     * A non-empty customAppId replaces the static appId for all later calls. Only code 1022 sets
     * sdkInitialized and starts a phone-number pre-fetch, and listener receives every code.
     */
    public static void initSdk(Context applicationContext,
                               com.chuanglan.shanyan_sdk.f.d_2 listener,
                               String customAppId) {

        if (!TextUtils.isEmpty(customAppId))
            appId = customAppId;

        a_2.b().a(applicationContext, appId, new com.chuanglan.shanyan_sdk.f.d_2() {
            @Override
            public void a(int code, String result) {
                if (code == 1022) {
                    sdkInitialized = true;
                    preGetPhoneNumber(null);
                }

                if (listener != null)
                    listener.a(code, result);
                Log.v(TAG, "初始化第三方登录-code=" + code + "--result=" + result+
                        "--APPID=" + appId);
            }
        });
    }

    public static void startAuth(b_2 config,
                                 g_2 openAuthListener,
                                 f_2 oneKeyLoginListener) {
        a_2.b().a(config);
        if (sdkInitialized) {
            a_2.b().a(false, openAuthListener, oneKeyLoginListener);
        } else {
            // Retries initialisation with the current appId. If the callback reports any code
            // other than 1022, the page is not opened and neither listener is called from here.
            initSdk(AppContext.getContext(), (code, result) -> {
                if (sdkInitialized) {
                    a_2.b().a(false, openAuthListener, oneKeyLoginListener);
                }
            }, appId);
        }
    }
}
