/*
 * Dialog base that uses the basic_Alert_Dialog style and, on creation, stretches its window to the
 * full display width, dims what lies behind it and places it by gravity, centred by default.
 * Subclasses bind clicks to this dialog through findView and handle them by overriding onClick.
 */
package com.basic.tools.basic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.lorrera.basic.R;

/**
 * 弹出窗口的基类
 */

public class BasicDialog extends Dialog implements View.OnClickListener {
    /**
     * Dim level behind the window, from 0 (no dimming) to 1 (fully dark); it only takes effect
     * together with FLAG_DIM_BEHIND added in initWindow.
     */
    private float dimAmount = 0.7f;
    private int gravity = Gravity.CENTER;

    public BasicDialog(@NonNull Context context) {
        super(context, R.style.basic_Alert_Dialog);
    }

    public <T extends View> T findView(@IdRes int id, boolean bindClick) {
        View view = findViewById(id);
        if (view != null && bindClick) {
            view.setOnClickListener(this);
        }
        return findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window sizing runs on every onCreate; getWindow may return null, which initWindow checks
        // before touching it.
        initWindow();
    }

    private void initWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        Window window = getWindow();
        if (window == null) return;
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is the default display's width in pixels, for example 1080 on a 1080x2340 screen;
        // the height stays whatever the style gives.
        attributes.width = metrics.widthPixels;
        attributes.dimAmount = dimAmount;//半透明
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(gravity);
    }

    @Override
    public void onClick(View v) {

    }
}
