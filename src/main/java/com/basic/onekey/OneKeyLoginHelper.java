/*
 * Gate in front of the one-key login library. When enabled, each requestLogin asks the injected
 * factory for a fresh page configuration and hands it to OneKeyLoginSdk.startAuth. Closing the
 * page and setting the agreement box go straight to OneKeyLoginSdk.
 */
package com.basic.onekey;

import android.app.Activity;

import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.chuanglan.shanyan_sdk.g.b_2;

public class OneKeyLoginHelper {

    private LoginViewFactory viewFactory;
    private boolean enabled;

    public OneKeyLoginHelper(boolean enabled, LoginViewFactory viewFactory) {
        this.enabled = enabled;
        this.viewFactory = viewFactory;
    }

    public void requestLogin(Activity activity,
                             boolean showJobSeekerMode,
                             int entrance,
                             g_2 openAuthListener,
                             f_2 oneKeyLoginListener) {
        // When disabled the SDK is never touched: openAuthListener gets -9999 with an empty
        // string, and oneKeyLoginListener gets nothing.
        if (!enabled) {
            if (openAuthListener != null)
                openAuthListener.a(-9999,"");
            return;
        }

        // The factory gets the activity and request flags unchanged; startAuth handles any SDK
        // initialisation that is still needed.
        b_2 config = viewFactory.createConfig(activity, showJobSeekerMode, entrance);
        OneKeyLoginSdk.startAuth(config,openAuthListener,oneKeyLoginListener);
    }

    public void closeAuthPage() {
        OneKeyLoginSdk.closeAuthPage();
    }

    public void setAgreementChecked(boolean checked) {
        OneKeyLoginSdk.setAgreementChecked(checked);
    }

    /**
     * Implemented by LoginViewConfig and called once per enabled request.
     */
    public interface LoginViewFactory {
        b_2 createConfig(Activity activity, boolean showJobSeekerMode, int entrance);
    }
}
