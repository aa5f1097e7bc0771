/*
 * Moves a CoordinatorLayout child based on where an AppBarLayout has scrolled. layoutDependsOn
 * makes any AppBarLayout sibling a dependency, and whenever it moves, onDependentViewChanged
 * repositions the child. Once the app bar has scrolled its full height out, the child sits
 * offsetPx below its layout position; otherwise it is lifted by its own height.
 */
package com.lorrera.bluecollar.utils.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.lorrera.bluecollar.utils.AppUtils;

/**
 * tablayout跟随appbarlayoutbehavior
 */
public class TabLayoutAppBarLayoutBehavior extends CoordinatorLayout.Behavior<View> {
    private int offsetPx = 0;

    public TabLayoutAppBarLayoutBehavior() {
        super();
        AppUtils.dpToPx(15);
        offsetPx = AppUtils.dpToPx(5);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        //获取appBarLayout的高度
        int dependencyHeight = dependency.getHeight();
        //获取到tabLayout的高度
        int childHeight = child.getHeight();
        //获取appBarLayout的顶部
        float dependencyY = dependency.getY();
        // Example: app bar height 200 at Y -200 gives 200 >= 200, so the child moves down by
        // offsetPx. At Y -150 the child is moved up by its own height.
        if (Math.abs(dependencyY) >= dependencyHeight) {
            child.setTranslationY(offsetPx);
        } else {
            child.setTranslationY(-childHeight);
        }
        Log.v("behavior--", "--childHeight:" + childHeight + "--dependencyY: " + dependencyY + "--dependencyHeight:" + dependencyHeight);
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }

    /**
     * Used when the behavior is declared in XML. It sets the same offset as the no-argument
     * constructor, so both paths behave alike.
     */
    public TabLayoutAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppUtils.dpToPx(15);
        offsetPx = AppUtils.dpToPx(5);
    }
}
