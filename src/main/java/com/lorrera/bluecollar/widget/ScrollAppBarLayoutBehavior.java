/*
 * App bar behavior that stops a fling of the scrolling view once the bar has reached either end.
 * Both nested-scroll callbacks let the base behavior move the bar first and then check the
 * resulting offset. This way a non-touch scroll stops once the bar is fully expanded or fully
 * collapsed.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class ScrollAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public ScrollAppBarLayoutBehavior() {
    }

    public ScrollAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollAtEdge(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Uses the distance the target left unconsumed after its own scroll.
        stopNestedScrollAtEdge(dyUnconsumed, child, target, type);

    }

    /**
     * 惯性滑动到达顶部或底部时停止目标 View 的嵌套滚动
     */
    private void stopNestedScrollAtEdge(int dy, AppBarLayout appBarLayout, View target, int type) {

        // Finger drags are left alone; only fling-driven scrolling is stopped.
        if (type == ViewCompat.TYPE_NON_TOUCH) {//仅处理惯性滑动
            int topAndBottomOffset = getTopAndBottomOffset();
            // Offset 0 is fully expanded and -totalScrollRange is fully collapsed. Example: with a
            // range of 300, scrolling up (dy below 0) stops at offset 0, and scrolling down (dy
            // above 0) stops at offset -300.
            if (dy < 0 && topAndBottomOffset == 0
                    || dy > 0 && topAndBottomOffset == -appBarLayout
                    .getTotalScrollRange()) {
                ViewCompat.stopNestedScroll(target,ViewCompat.TYPE_NON_TOUCH);

            }
        }
    }
}
