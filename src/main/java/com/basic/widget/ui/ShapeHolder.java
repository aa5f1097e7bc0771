package com.basic.widget.ui;

/**
 * 形状样式扩展控件类标记接口
 */
public interface ShapeHolder {
}
