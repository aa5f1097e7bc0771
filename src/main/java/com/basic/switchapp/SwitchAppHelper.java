/*
 * Process-wide singleton that stores the AppLauncher and a run flag set by the host app.
 */
package com.basic.switchapp;

/**
 * 持有打开另一端应用的 AppLauncher，由宿主应用设置。
 */
public class SwitchAppHelper {

    private static final SwitchAppHelper instance = new SwitchAppHelper();

    private AppLauncher appLauncher;
    private boolean runFlag;

    public static SwitchAppHelper getInstance() {
        return instance;
    }

    /**
     * Returns null until setAppLauncher has been called.
     */
    public AppLauncher getAppLauncher() {
        return appLauncher;
    }

    public void setAppLauncher(AppLauncher appLauncher) {
        this.appLauncher = appLauncher;
    }

    public void setRunFlag(boolean runFlag) {
        this.runFlag = runFlag;
    }
}
