/*
 * A NestedScrollView marked with ShapeHolder that has room for a ShapeBackground. The constructors
 * forward to NestedScrollView and build no ShapeBackground, so scrolling and background behave as
 * in the base class.
 */
package com.basic.widget.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * 圆角扩展的NestedScrollView控件
 */
public class BasicNestedScrollView extends NestedScrollView implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Returns the field as is; no code in this class writes it.
     */
    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    protected BasicNestedScrollView() {
        super(null);
    }

    public BasicNestedScrollView(Context context) {
        super(context);
    }

    public BasicNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
