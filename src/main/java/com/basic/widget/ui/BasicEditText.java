package com.basic.widget.ui;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 圆角扩展的EditText控件
 */
public class BasicEditText extends AppCompatEditText implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Always returns null, since basicShape is never assigned here.
     */
    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    protected BasicEditText() {
        super(null);
    }
}
