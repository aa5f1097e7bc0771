/*
 * Pager whose page changes come only from code and never animate by default. The one-argument
 * setCurrentItem always jumps without smooth scrolling, and both touch methods return false, so
 * swipes are neither intercepted nor handled and touches go to the child pages.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class NoSwitchAnimationViewPager extends ViewPager {
    public NoSwitchAnimationViewPager(@NonNull Context context) {
        super(context);
    }

    public NoSwitchAnimationViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item,false);

    }

    /**
     * Passes the flag through unchanged, so callers can still ask for a smooth scroll explicitly.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
