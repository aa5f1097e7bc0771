/*
 * Sets the shared context first, since LoginTokenStore reads preferences through it, then the
 * Volley queue that every NetWorkRequestUtils call adds to, then the launcher that checks the
 * login token.
 */
package com.lorrera.bluecollar.recruit;

import android.app.Application;

import com.basic.config.AppContext;
import com.basic.switchapp.SwitchAppHelper;
import com.basic.util.VolleyFactory;
import com.lorrera.bluecollar.recruit.network.RecruitLoginCallback;
import com.lorrera.bluecollar.recruit.network.RecruitRequestQueue;

public class BlueCollarEnpApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        AppContext.setContext(this);
        RecruitRequestQueue.setQueue(new VolleyFactory().newRequestQueue(this, null, false, 0));
        SwitchAppHelper.getInstance().setAppLauncher(new RecruitLoginCallback());
    }
}
