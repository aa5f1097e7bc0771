package com.basic.widget.ui;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 圆角扩展的ConstraintLayout控件
 */
public class BasicConstraintLayout extends ConstraintLayout implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Always returns null: no constructor here creates a ShapeBackground.
     */
    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    protected BasicConstraintLayout() {
        super(null);
    }
}
