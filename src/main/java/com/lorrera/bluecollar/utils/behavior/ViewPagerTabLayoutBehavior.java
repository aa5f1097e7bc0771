/*
 * Shifts a scrolling view placed under an AppBarLayout. The base ScrollingViewBehavior lays the
 * view out below the app bar, and this override adds a translation of offsetPx once the app bar
 * has scrolled its full height away, resetting it to zero otherwise.
 */
package com.lorrera.bluecollar.utils.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.lorrera.bluecollar.utils.AppUtils;

/**
 * tablayout跟随appbarlayoutbehavior
 */
public class ViewPagerTabLayoutBehavior extends AppBarLayout.ScrollingViewBehavior {
    private int offsetPx = 0;

    public ViewPagerTabLayoutBehavior() {
        super();
        offsetPx = AppUtils.dpToPx(55);
        AppUtils.dpToPx(15);
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        //获取appBarLayout的高度
        int dependencyHeight = dependency.getHeight();
        //获取appBarLayout的顶部
        float dependencyY = dependency.getY();
        // Example: app bar height 150 at Y -150 translates the child down by offsetPx. Any partial
        // scroll sets the translation back to 0.
        if (Math.abs(dependencyY) >= dependencyHeight) {
            child.setTranslationY(offsetPx);
        } else {
            child.setTranslationY(0);
        }
        Log.v("behavior--viewPager--", "--dependencyY: " + dependencyY + "--dependencyHeight:" + dependencyHeight);
        // The base behavior still positions the child relative to the app bar, and its result is
        // returned. The translation set above is applied on top of that position.
        return super.onDependentViewChanged(parent, child, dependency);
    }

    /**
     * Used when the behavior is declared in XML, with the same offset as the no-argument
     * constructor.
     */
    public ViewPagerTabLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        offsetPx = AppUtils.dpToPx(55);
        AppUtils.dpToPx(15);
    }
}
