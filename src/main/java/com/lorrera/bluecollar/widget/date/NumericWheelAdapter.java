/*
 * Supplies a wheel with the consecutive integers minValue to maxValue inclusive, where item index
 * i shows minValue + i.
 */
package com.lorrera.bluecollar.widget.date;

/**
 * 数字滚轮数据，min 到 max（含）
 */
public class NumericWheelAdapter implements WheelView.WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(minValue + index);
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Width of the longer bound as text, sign included: -5 to 10 gives 2.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
