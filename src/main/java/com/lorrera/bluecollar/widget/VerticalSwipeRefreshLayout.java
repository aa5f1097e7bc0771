/*
 * Refines the refresh layout's touch interception by judging each gesture by its travel from the
 * down point. Once the x distance exceeds both the touch slop and the y distance, the gesture is
 * marked horizontal. Interception is then declined until up or cancel, and all other events fall
 * through to the superclass.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private float lastX = 0.0F;
    private float lastY = 0.0F;
    private boolean horizontalDrag = false;
    /**
     * Scaled distance in px a finger must move before the move counts as a drag.
     */
    private final int touchSlop;

    public VerticalSwipeRefreshLayout(@NonNull Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // Horizontal drags are left to the children instead of starting a refresh
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Distances are measured from this down point, not from the previous move.
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is horizontal it stays so, even if later moves turn vertical.
                if (horizontalDrag) {
                    return false;
                }
                
                float deltaX = Math.abs(event.getX() - lastX);
                float deltaY = Math.abs(event.getY() - lastY);
                
                // With a slop of 8, dx 12 and dy 5 count as horizontal, while dx 12 and dy 15 are
                // passed on to the superclass.
                if (deltaX > touchSlop && deltaX > deltaY) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
