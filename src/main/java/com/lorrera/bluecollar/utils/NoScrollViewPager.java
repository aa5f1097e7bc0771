/*
 * A ViewPager with swipe paging turned off. scrollLocked starts true and nothing here changes it,
 * so both touch methods return false: the pager neither intercepts nor handles touches, and
 * children still receive them.
 */
package com.lorrera.bluecollar.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean scrollLocked = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollLocked ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollLocked ? false : super.onTouchEvent(ev);
    }
}
