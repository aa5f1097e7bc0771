/*
 * A SwipeRefreshLayout tagged with ShapeHolder with a ShapeBackground field. Both public
 * constructors defer to the superclass and never create the shape background.
 */
package com.basic.widget.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 圆角扩展的SwipeRefreshLayout控件
 */
public class BasicSwipeRefreshLayout extends SwipeRefreshLayout implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Hands back the field unchanged; this class never assigns it.
     */
    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    protected BasicSwipeRefreshLayout() {
        super(null);
    }

    public BasicSwipeRefreshLayout(Context context) {
        super(context);
    }

    public BasicSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
