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
                             boolean checkedByDefault,
                             int widthMargin,
                             g_2 onOneKeyLoginListener,
                             f_2 onLoginListener) {
        // When disabled the SDK is never touched: onOneKeyLoginListener gets -9999 with an empty
        // string, and onLoginListener gets nothing.
        if (!enabled) {
            if (onOneKeyLoginListener != null)
                onOneKeyLoginListener.a(-9999,"");
            return;
        }

        b_2 build = viewFactory.createConfig(activity, checkedByDefault, widthMargin);
        OneKeyLoginSdk.startAuth(build,onOneKeyLoginListener,onLoginListener);
    }

    public void closeAuthPage() {
        OneKeyLoginSdk.closeAuthPage();
    }

    public void setAgreementChecked(boolean checked) {
        OneKeyLoginSdk.setAgreementChecked(checked);
    }

    /**
     * Called on every requestLogin, so the views are laid out again each time.
     */
    public interface LoginViewFactory {
        b_2 createConfig(Activity activity, boolean checkedByDefault, int widthMargin);
    }
}
