/*
 * An AppCompatButton marked with ShapeHolder that has a ShapeBackground slot. Each constructor
 * only forwards its arguments to the superclass, so no ShapeBackground is built or applied here.
 */
package com.basic.widget.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 圆角扩展的Button控件
 */
public class BasicButton extends AppCompatButton implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Returns the field as stored; no code in this class assigns it.
     */
    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    protected BasicButton() {
        super(null);
    }

    public BasicButton(Context context) {
        super(context);
    }

    public BasicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
