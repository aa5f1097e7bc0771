/*
 * Keeps the login token and login flag in static caches, filled lazily from a private preferences
 * file named after the package. Every read needs AppContext to be set, so calls must come after
 * Application.onCreate. saveLastToken writes the token and then clears the caches; logout sends a
 * logout request, clears the caches and stores an empty token.
 */
package com.lorrera.bluecollar.recruit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.basic.config.AppContext;

/**
 * 登录的token和是否是登录状态
 */
public class LoginTokenStore {

    public static String cachedToken ;
    private static Boolean cachedLoginType ;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("enp_" + context.getPackageName() + "_preferences", 0);
    }

    /**
     * loginType is read from preferences on the first call after clearSession, which
     * saveLastToken runs.
     */
    public static boolean isLoggedIn() {
        if (cachedLoginType == null) {
            cachedLoginType = getPreferences(AppContext.getContext()).getBoolean("loginType", false);
        }
        return cachedLoginType;
    }

    public static void logout() {
        NetWorkRequestUtils.sendRequest(null, "logout", null, null);
        clearSession();
        saveLastToken("");
    }


    public static void saveLastToken(String token) {
        SharedPreferences preferences = getPreferences(AppContext.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("loginToken", token);
        editor.apply();
        // apply updates the in-memory preferences at once, so clearing the cache after it lets
        // getToken reread the new value.
        clearSession();
    }

    public static String getToken() {
        // A missing token is cached as "", so later calls skip preferences until clearSession
        // resets the cache to null.
        if (cachedToken == null) {
            cachedToken = getPreferences(AppContext.getContext()).getString("loginToken", "");
        }
        return cachedToken;
    }

    public static void clearSession() {
        cachedToken = null;
        cachedLoginType = null;
    }
}
