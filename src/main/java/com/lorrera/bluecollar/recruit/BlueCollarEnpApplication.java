package com.lorrera.bluecollar.recruit;

import android.app.Application;

import com.basic.config.AppContext;

public class BlueCollarEnpApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before LoginTokenStore and other helpers read AppContext.getContext().
        AppContext.setContext(this);
    }
}
