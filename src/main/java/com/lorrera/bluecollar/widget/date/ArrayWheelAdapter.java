/*
 * Wheel adapter over a List; items are shown via String.valueOf, and length is returned unchanged
 * as the display limit.
 */
package com.lorrera.bluecollar.widget.date;

import java.util.List;

/**
 * 列表滚轮数据；length 为每项最多显示的字数，-1 不限
 */
public class ArrayWheelAdapter<T> implements WheelView.WheelAdapter {
	private List<T> items;
	private int length;

	public ArrayWheelAdapter(List<T> items, int length) {
		this.items = items;
		this.length = length;
	}

	public ArrayWheelAdapter(List<T> items) {
		this(items, -1);
	}

	@Override
	public String getItem(int index) {
		// A null element is shown as "null".
		return String.valueOf(items.get(index));
	}

	@Override
	public int getItemsCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
