/*
 * Changes an app bar's nested scrolling so that a touch during a fling freezes the bar, and so
 * that a fling stops once the bar is fully open or fully closed. A non-touch pre-scroll marks a
 * fling as in progress, and the next intercepted touch turns that mark into a block. Pre-scroll
 * and scroll then skip the default handling until onStopNestedScroll resets both flags.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class CustomHomeBehavior extends AppBarLayout.Behavior {
    private boolean nonTouchScrolling;
    private boolean scrollBlocked;

    public CustomHomeBehavior() {
    }

    public CustomHomeBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        //惯性滑动过程中触摸时，阻止嵌套滚动
        scrollBlocked = false;

        // The block is recomputed on each intercepted event, so it holds only while a fling is
        // still marked.
        if (nonTouchScrolling) {
            // block nested scrolling while a fling is in progress
            scrollBlocked = true;
        }

        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed,int type) {
        //type的值含义一样  0代表手指触摸拖动  1代表fing滑动
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nonTouchScrolling = true;
        }
        if (!scrollBlocked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
        // An offset of 0 means fully expanded and the negative total scroll range means fully
        // collapsed. A downward fling at full expansion, or an upward one at full collapse, has
        // its non-touch nested scroll stopped on the target.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int topAndBottomOffset = getTopAndBottomOffset();
            // 如果手指向下滑动, 并且TOP View处于展开状态时  或者手指向上滑动, 并且TOP View处于关闭状态时
            if ((dy < 0 && topAndBottomOffset == 0)
                    || (dy > 0 && topAndBottomOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        // Clearing both flags here ends any block, so the next gesture starts with the default
        // behaviour.
        nonTouchScrolling = false;
        scrollBlocked = false;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (!scrollBlocked) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

}
