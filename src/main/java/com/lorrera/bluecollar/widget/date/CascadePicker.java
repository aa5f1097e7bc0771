/*
 * Drives up to three WheelView columns as a cascading picker. setData fills the first wheel, fills
 * the second and third from the lists under the chosen entries, and hides any column that gets no
 * data. When linking is on, change listeners on the upper wheels rebuild the lower adapters so
 * each lower list follows the current upper selection. The wheels are supplied by the caller and
 * shared with it, and getCurrentIndexes reads the three positions back.
 */
package com.lorrera.bluecollar.widget.date;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorrera.bluecollar.utils.AppUtils;

import java.util.ArrayList;

public class CascadePicker {
	/**
	 * 第一级
	 */
	private WheelView primaryWheel;
	/**
	 * 第二级
	 */
	private WheelView secondaryWheel;
	/**
	 * 第三级
	 */
	private WheelView tertiaryWheel;

	/**
	 * @param context
	 *            context
	 * @param primaryWheel
	 *            第一级
	 * @param secondaryWheel
	 *            第二级
	 * @param tertiaryWheel
	 *            第三级
	 */
	public CascadePicker(Context context, WheelView primaryWheel,
			WheelView secondaryWheel, WheelView tertiaryWheel) {
		this.primaryWheel = primaryWheel;
		this.secondaryWheel = secondaryWheel;
		this.tertiaryWheel = tertiaryWheel;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screennHeight = dm.heightPixels;
		// Every wheel gets the same text size: 20 dp converted to pixels.
		int textSize = AppUtils.dp2px(20.0F);

		this.tertiaryWheel.textSize = textSize;
		this.secondaryWheel.textSize = textSize;
		this.primaryWheel.textSize = textSize;
	}

	/**
	 * 设置单层数据
	 * 
	 * @param data
	 *            数据源
	 * @param primaryIndex
	 *            第一级默认选项索引
	 */
	public void setData(ArrayList<String> data, int primaryIndex) {
		// Single-level use passes no lower data and no linking, so the second and third wheels end
		// up hidden.
		setData(data, null, null, false, primaryIndex);
	}

	/**
	 * 设置级联（N层级联，传入N维的list即可，不用则传入null）
	 * 
	 * @param primaryData
	 *            第一级数据源
	 * @param secondaryData
	 *            第二级数据源
	 * @param tertiaryData
	 *            第三级数据源
	 * @param isLinked
	 *            是否在上一级被选定时刷新下一级的数据
	 * @param primaryIndex
	 *            第一级默认选项索引
	 */
	public void setData(final ArrayList<String> primaryData,
			final ArrayList<ArrayList<String>> secondaryData,
			final ArrayList<ArrayList<ArrayList<String>>> tertiaryData,
			boolean isLinked, int primaryIndex) {
		// With no first-level data the method returns before any wheel is touched.
		if (primaryData == null) {
			return;
		}
		int primaryVisible;
		// The second adapter argument depends on how many levels are present: 22 for one level, 8
		// for two and 4 for three.
		if (secondaryData == null) {
			primaryVisible = 22;
		} else {
			if (tertiaryData == null) {
				primaryVisible = 8;
			} else {
				primaryVisible = 4;
			}
		}
		this.primaryWheel.setAdapter(new ArrayWheelAdapter<String>(primaryData,
				primaryVisible));

		primaryWheel.setCurrentItem(primaryIndex);
		// When linked, the lower levels start from the children of the selected primary entry;
		// otherwise from the first list. An empty list throws IndexOutOfBoundsException.
		int linkedIndex = isLinked ? primaryWheel.getCurrentItem() : 0;
		if (secondaryData != null) {
			secondaryWheel
					.setAdapter(new ArrayWheelAdapter<String>(secondaryData
							.get(linkedIndex)));
			secondaryWheel.setCurrentItem(0);
		} else {
			// Hidden wheels are only set to GONE here, and this method never sets them back to
			// VISIBLE.
			secondaryWheel.setVisibility(View.GONE);
		}
		if (tertiaryData != null) {
			// The third list starts from the children of entry 0 of the second level, which
			// matches the second wheel being set to item 0 just above.
			tertiaryWheel
					.setAdapter(new ArrayWheelAdapter<String>(tertiaryData
							.get(linkedIndex).get(0)));
			tertiaryWheel.setCurrentItem(tertiaryWheel.getCurrentItem());
		} else {
			tertiaryWheel.setVisibility(View.GONE);
		}

		if (isLinked) {
			if (secondaryData != null) {
				primaryWheel.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						// On a new first-level selection the second wheel gets that entry's list
						// and returns to item 0 before the third list is looked up.
						secondaryWheel
								.setAdapter(new ArrayWheelAdapter<String>(
										secondaryData.get(primaryWheel
												.getCurrentItem())));
						secondaryWheel.setCurrentItem(0);

						// The order matters. With first index 2, the second wheel left at 5 and
						// list 2 holding only 3 entries, tertiaryData.get(2).get(5) would throw;
						// after the reset the lookup reads get(2).get(0).
						if (tertiaryData != null) {
							tertiaryWheel
									.setAdapter(new ArrayWheelAdapter<String>(
											tertiaryData.get(
													primaryWheel.getCurrentItem())
													.get(secondaryWheel
															.getCurrentItem())));
							tertiaryWheel.setCurrentItem(0);
						}
					}
				});
			}
			if (tertiaryData != null) {
				// A second-level change rebuilds only the third wheel, keyed by both current
				// indexes.
				secondaryWheel.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						tertiaryWheel.setAdapter(new ArrayWheelAdapter<String>(
								tertiaryData.get(primaryWheel.getCurrentItem())
										.get(secondaryWheel.getCurrentItem())));
						tertiaryWheel.setCurrentItem(0);
					}
				});
			}
		}
	}

	/**
	 * 获取三级索引
	 */
	public int[] getCurrentIndexes() {
		// Positions are read from all three wheels, including any that setData hid.
		int[] indexes = new int[3];
		indexes[0] = primaryWheel.getCurrentItem();
		indexes[1] = secondaryWheel.getCurrentItem();
		indexes[2] = tertiaryWheel.getCurrentItem();
		return indexes;
	}
}
