/*
 * Callback that WheelView calls with the previous and new selected index.
 */
package com.lorrera.bluecollar.widget.date;

/**
 * 滚轮选中项改变的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
