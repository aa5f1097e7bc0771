package com.basic.widget.ui;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角扩展的ImageView控件
 */
public class BasicImageView extends AppCompatImageView implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Always returns null; no constructor here assigns basicShape or applies attributes.
     */
    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    protected BasicImageView() {
        super(null);
    }
}
