/*
 * An AppCompatImageView tagged with ShapeHolder. Its two public constructors just call the
 * superclass, and none creates the ShapeBackground it can hold.
 */
package com.basic.widget.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角扩展的ImageView控件
 */
public class BasicImageView extends AppCompatImageView implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Gives the field back unchanged; this class never assigns it.
     */
    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    protected BasicImageView() {
        super(null);
    }

    public BasicImageView(Context context) {
        super(context);
    }

    public BasicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
