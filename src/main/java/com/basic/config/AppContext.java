/*
 * Holds one application-wide Context in a static field, which LocationService reads when it
 * constructs its location clients.
 */
package com.basic.config;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
