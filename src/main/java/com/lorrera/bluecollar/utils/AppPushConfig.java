/*
 * Supplies the push library's BasicParameterBridge with this app's values: the application
 * context, a PushClickHandler as the token listener, the notification link prefix paired with the
 * activity to open, and the channel from AppUtils. It reports both the debug and the release-build
 * flags as false.
 */
package com.lorrera.bluecollar.utils;

import android.content.Context;

import com.basic.component.push.PushTokenListenerHolder;
import com.basic.core.BasicParameterBridge;
import com.basic.push.KeyValuePair;
import com.lorrera.bluecollar.entity.AppContextHolder;

public class AppPushConfig extends BasicParameterBridge {

    @Override
    public Context getContext() {
        return AppContextHolder.getContext();
    }

    @Override
    public PushTokenListenerHolder.TokenListener getPushConfig() {
        return new PushClickHandler();
    }

    @Override
    public KeyValuePair getAppConfig() {
        // The key is the URI prefix of notification links, and the value is the fully qualified
        // class name of the activity that handles them.
        KeyValuePair pair = new KeyValuePair();
        pair.key = "huibopush://com.lorrera.bluecollar/notification?";
        pair.value = "com.lorrera.bluecollar.activity.PushMessageActivity";
        return pair;
    }

    @Override
    public String getChannel() {
        return AppUtils.getChannel();
    }

    @Override
    public String getAppName() {
        return "com.lorrera.bluecollar.fileProvider";
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isReleaseBuild() {
        return false;
    }
}
