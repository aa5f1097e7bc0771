/*
 * A ConstraintLayout marked with ShapeHolder that holds a ShapeBackground field. Its constructors
 * pass straight to ConstraintLayout and create no ShapeBackground, so the layout keeps the
 * platform's background handling.
 */
package com.basic.widget.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 圆角扩展的ConstraintLayout控件
 */
public class BasicConstraintLayout extends ConstraintLayout implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Returns the stored field unchanged; nothing in this class writes it.
     */
    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    protected BasicConstraintLayout() {
        super(null);
    }

    public BasicConstraintLayout(Context context) {
        super(context);
    }

    public BasicConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
