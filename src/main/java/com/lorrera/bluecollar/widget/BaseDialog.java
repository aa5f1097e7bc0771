/*
 * Base for the app's dialogs that stretches the dialog window to the full display width and dims
 * what lies behind it. Subclasses call one of the two helpers, usually from onCreate after
 * setContentView; the second one also sets where the window sits on screen.
 */
package com.lorrera.bluecollar.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);

    }
    protected void setWindowDim(float dimAmount){
        // The display metrics give the window width in pixels, e.g. a 1080-pixel-wide display sets
        // lp.width to 1080.
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取Dialog的窗口对象
        Window mWindow = getWindow();
        // 获取窗口属性
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = dm.widthPixels; // 全屏
        // dimAmount only takes effect with FLAG_DIM_BEHIND, which is added below; 0 leaves the
        // background as is and 1 makes it fully dark.
        lp.dimAmount = dimAmount;
        //屏幕的背景半透明
        mWindow.setAttributes(lp);
        //设置窗口属性为FLAG_DIM_BEHIND
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Same steps as setWindowDim, plus setGravity so the full-width window can be placed, e.g.
     * Gravity.BOTTOM to sit along the bottom edge.
     */
    protected void setWindowDimAndGravity(float dimAmount,int gravity){
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取Dialog的窗口对象
        Window mWindow = getWindow();
        // 获取窗口属性
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = dm.widthPixels; // 全屏
        lp.dimAmount = dimAmount;
        //屏幕的背景半透明
        mWindow.setAttributes(lp);
        //设置窗口属性为FLAG_DIM_BEHIND
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mWindow.setGravity(gravity);
    }
}
