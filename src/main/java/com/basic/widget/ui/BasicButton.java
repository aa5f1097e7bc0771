package com.basic.widget.ui;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 圆角扩展的Button控件
 */
public class BasicButton extends AppCompatButton implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Always returns null, because no constructor in this class assigns basicShape.
     */
    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    protected BasicButton() {
        super(null);
    }
}
