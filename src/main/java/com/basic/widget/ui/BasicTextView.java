package com.basic.widget.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 圆角扩展的TextView. 此标记在code中定义, 或者xml布局中定义
 * 自定义形状：
 * basic_shape: rectangle:矩形,oval:椭圆,ring:圆环,line:线
 * 背影颜色：basic_solid:color
 * 圆角大小:basic_radius=radius
 * 各圆角大小:basic_bottomLeftRadius:bottom_left radius,basic_bottomRightRadius,basic_topRightRadius,basic_topLeftRadius
 * 描边样式:basic_strokeColor:stroke's color;basic_strokeWidth:stroke's width(px)
 * 描边线样式:basic_strokeDashGap:dash gap(px);basic_strokeDashWidth:dash width(px)
 * basic_sizeWidth:shape width;basic_sizeHeight:shape height
 * basic_dither:dithering effect when the drawable is drawn on a Bitmap with lower pixel density.
 * 状态样式1:basic_state_pressed:按下时的颜色(color),basic_state:默认颜色(color)
 * 状态样式2:basic_state_pressed:使用图片(drawable),basic_state:使用图片(drawable)
 * 状态样式3:basic_state_pressed_shape,basic_state_shape:以逗号分隔的shape描述
 * shape分别是: 填充颜色,圆角(最多4个),描边颜色,描边大小
 */
public class BasicTextView extends AppCompatTextView implements ShapeHolder {
    // 自定义背景(扩展)
    private ShapeBackground basicShape;

    /**
     * Code-only construction: no attributes, so ShapeBackground falls back to its defaults.
     */
    public BasicTextView(Context context) {
        this(context, null);
    }

    public ShapeBackground getBasicShape() {
        return basicShape;
    }

    public BasicTextView(Context context, AttributeSet attrs) {
        // textViewStyle keeps the platform TextView defaults, and the basic_* attributes are
        // resolved against the same style.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BasicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The field is still null here, because only this constructor assigns it after super()
        // returns.
        if (null == basicShape) {
            basicShape = new ShapeBackground(this, context, attrs, defStyle);
        }
        // A second apply: the ShapeBackground constructor already applied once when attributes
        // were obtained.
        basicShape.apply();
    }
}
