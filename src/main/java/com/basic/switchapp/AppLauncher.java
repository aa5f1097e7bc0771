/*
 * Contract for launching from an activity and reporting through LaunchCallback, optionally with a
 * fromDeep flag.
 */
package com.basic.switchapp;

import android.app.Activity;

public interface AppLauncher {

    void launchWithFlag(Activity activity, boolean fromDeep, LaunchCallback callback);

    void launch(Activity activity, LaunchCallback callback);
}
