/*
 * Stores the channel name and device token as strings in a private preferences file named from the
 * package, e.g. "basic_com.example.app_preferences"; a missing key reads as an empty string.
 */
package com.basic.utils.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.basic.config.AppContext;

public class SharedPrefs {

    public static String getAppChannelName() {
        return getPrefs().getString("basicAppChannelName", DeviceInfo.getDefaultValue());
    }

    public static String getDeviceToken() {
        return getPrefs().getString("deviceToken", "");
    }

    private static SharedPreferences getPrefs() {
        Context context = AppContext.getContext();
        return context.getSharedPreferences("basic_" + context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once and writes them to disk in the background, as in
     * setDeviceToken.
     */
    public static void setAppChannelName(String name) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("basicAppChannelName", name);
        editor.apply();
    }

    public static void setDeviceToken(String token) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("deviceToken", token);
        editor.apply();
    }
}
