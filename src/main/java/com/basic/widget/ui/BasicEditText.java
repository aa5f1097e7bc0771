/*
 * An AppCompatEditText tagged with ShapeHolder and carrying a ShapeBackground field. Every
 * constructor delegates to the superclass only, so no shape background is built or applied.
 */
package com.basic.widget.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 圆角扩展的EditText控件
 */
public class BasicEditText extends AppCompatEditText implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Hands back the field as it stands; this class never sets it.
     */
    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    protected BasicEditText() {
        super(null);
    }

    public BasicEditText(Context context) {
        super(context);
    }

    public BasicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
