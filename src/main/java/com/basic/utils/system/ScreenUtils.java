/*
 * Reads display metrics and converts between dp and pixels with the current density.
 */
package com.basic.utils.system;

import android.content.Context;
import android.util.DisplayMetrics;

import com.basic.config.AppContext;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return dp2px(AppContext.getContext(), dp);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive results; for example, 1.5dp at density 2.75
        // gives 4.125, then 4.625, then 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
