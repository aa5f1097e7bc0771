/*
 * Abstract full-screen popup whose layout comes from getLayoutId and is inflated in the
 * constructor; tapping the content view's own background dismisses it while dismissOnTouch is
 * true. initView runs lazily, once, on the first showAsDropDown, and no other show method calls
 * it. Child views that use this popup as their click listener reach onViewClick with their id. On
 * Android N and later, showAsDropDown sizes the popup to fill the space from the anchor's bottom
 * edge down to the screen bottom.
 */
package com.basic.tools.basic;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.basic.utils.system.ScreenUtils;
import com.lorrera.basic.R;

/**
 * 弹出窗口封装
 */
public abstract class BasicPopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private int backgroundColor = R.color.color_00000000;
    private boolean dismissOnTouch = true;//触摸外部消失
    private boolean initialized = false;
    private Activity activity;

    public BasicPopupWindow(Activity activity) {
        this.activity = activity;
        // getLayoutId is called from the constructor, before subclass fields are initialised, so
        // it must return a value that does not depend on them.
        contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // backgroundColor is read only here, so a later change to the field has no effect.
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, backgroundColor)));
        // Alpha 200 of 255 is about 78% opacity; it requires the layout root to have a background
        // of its own.
        contentView.getBackground().setAlpha(200);
        contentView.setOnClickListener(v -> {
            if (dismissOnTouch) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        onViewClick(v, v.getId());
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The initialized flag makes repeated shows reuse the views bound the first time.
        if (!initialized) {
            initialized = true;
            initView(contentView);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = visibleFrame.bottom; // 屏幕的高度，不包括底部功能虚拟按键栏
            int statusBarHeight = getStatusBarHeight(getActivity()); // 状态栏高度
            // full is true when the visible frame reaches the full display height, and then no
            // status bar height is added back.
            boolean full = (screenHeight == ScreenUtils.getDisplayMetrics().heightPixels);
            // 获取anchor在屏幕的位置
            final Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // 设置PopupWindow高度为：屏幕高度 - anchor在屏幕底部的y坐标
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom + (full ? 0 : statusBarHeight));
        }
        super.showAsDropDown(anchor);
    }

    public abstract void onViewClick(View v, int id);

    public abstract void initView(View contentView);

    public abstract @LayoutRes
    int getLayoutId();

    public <T extends View> T findView(int id) {
        return contentView.findViewById(id);
    }

    public Activity getActivity() {
        return activity;
    }

    // 获取状态栏高度
    public static int getStatusBarHeight(@NonNull Activity activity) {
        // 获得状态栏高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system dimen is looked up by name; 0 is returned when the platform has no such
        // resource.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
