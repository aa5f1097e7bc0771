/*
 * ViewPager that catches IllegalArgumentException and ArrayIndexOutOfBoundsException thrown during
 * touch interception, logs them and returns false, so the event is left to the child view, such as
 * a zoomable photo.
 */
package com.lorrera.bluecollar.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LookBigPhotoViewPager extends ViewPager {

    public LookBigPhotoViewPager(Context context) {
        super(context);
    }

    public LookBigPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("HackyViewPager", "hacky viewpager error1");
            // Returning false means the pager does not take over this gesture.
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("HackyViewPager", "hacky viewpager error2");
            return false;
        }
    }

}
