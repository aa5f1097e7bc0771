/*
 * A ViewPager that catches IllegalArgumentException and ArrayIndexOutOfBoundsException from the
 * superclass's touch interception and logs them.
 */
package com.lorrera.bluecollar.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.e("HackyViewPager","hacky viewpager error1");
            // Returning false means this event is not intercepted, so it stays with the child
            // view.
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("HackyViewPager","hacky viewpager error2");
            return false;
        }
    }
}
