/*
 * Indeterminate progress bar that takes its tint colour and a fixed size from the shared
 * ProgressBarTheme.
 */
package com.basic.widget.itself;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

public class BasicProgressBar extends ProgressBar {

    public BasicProgressBar(Context context) {
        this(context, null);
    }

    public BasicProgressBar(Context context, AttributeSet attrs) {
        // Uses the platform's default progress bar style attribute when no style is given.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    @SuppressLint("ResourceType")
    public BasicProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminateTintList(ColorStateList.valueOf(ProgressBarTheme.getInstance().getColor()));

    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both specs, so layout parameters cannot resize the bar; it is always the theme's
        // width by height.
        setMeasuredDimension(ProgressBarTheme.getInstance().getWidth(), ProgressBarTheme.getInstance().getHeight());
    }

    @Override
    public void setIndeterminateTintList(@Nullable ColorStateList tint) {
        super.setIndeterminateTintList(tint);
    }
}
