/*
 * Sets five WheelViews to year, month, day, hour and minute ranges, keeps the day range matched to
 * the month and leap year, and reads the chosen date back as text. setYearRange must be called
 * before setDateTime, because the year adapter and every year-to-index conversion use startYear,
 * and getDateString adds the same startYear back. setDateTime also installs listeners on the year
 * and month wheels that swap the day adapter. It then hides wheels according to the static
 * DatePickerPopup.mode.
 */
package com.lorrera.bluecollar.widget.date;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorrera.bluecollar.utils.AppUtils;

import java.util.Arrays;
import java.util.List;

public class DateTimePicker {
	/**
	 * Wheel Picker,for select year
	 */
	private WheelView yearWheel;
	/**
	 * Wheel Picker,for select month
	 */
	private WheelView monthWheel;
	/**
	 * Wheel Picker,for select day
	 */
	private WheelView dayWheel;
	/**
	 * Wheel Picker,for select hour
	 */
	private WheelView hourWheel;
	/**
	 * Wheel Picker,for select minute
	 */
	private WheelView minuteWheel;

	/**
	 * These are the default year bounds, and setYearRange can replace either one.
	 */
	private int startYear = 1990;
	private int endYear = 2100;

	/**
	 * @param context
	 *            context
	 * @param yearWheel
	 *            wheel picker,for select year
	 * @param monthWheel
	 *            wheel picker,for select month
	 * @param dayWheel
	 *            wheel picker,for select day
	 * @param hourWheel
	 *            wheel picker,for select hour
	 * @param minuteWheel
	 *            wheel picker,for select minute
	 */
	public DateTimePicker(Context context, WheelView yearWheel,
			WheelView monthWheel, WheelView dayWheel, WheelView hourWheel,
			WheelView minuteWheel) {
		this.yearWheel = yearWheel;
		this.monthWheel = monthWheel;
		this.dayWheel = dayWheel;
		this.hourWheel = hourWheel;
		this.minuteWheel = minuteWheel;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screennHeight = dm.heightPixels;
	}

	/**
	 * A zero argument leaves that bound unchanged, so setYearRange(0, x) moves only the end year.
	 */
	public void setYearRange(int start, int end) {
		if (start != 0) {
			startYear = start;
		}
		if (end != 0) {
			endYear = end;
		}
	}

	public void setDateTime(int year, int month, int day, int hour, int minute) {
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		yearWheel.setAdapter(new NumericWheelAdapter(startYear, endYear));
		// Wheels hold zero-based positions. A year five past startYear lands at index 5, month 3
		// at index 2 and day 10 at index 9. Hour and minute are used as indexes directly because
		// their ranges start at 0.
		yearWheel.setCurrentItem(year - startYear);

		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setCurrentItem(month - 1);

		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month))) {
			// Month numbers are matched as strings against the 31-day list, then against the
			// 30-day list; any other month is February.
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// February follows the Gregorian rule: a year divisible by 4 but not by 100, or
			// divisible by 400, gets 29 days, and every other year gets 28.
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
				dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			else
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
		}
		dayWheel.setCurrentItem(day - 1);

		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setCurrentItem(hour);

		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setCurrentItem(minute);

		/**
		 * 添加"年"监听
		 */
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The year comes from the new index. The month is read from the month wheel, whose
				// index plus 1 gives the month number.
				int year_num = newValue + startYear;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(monthWheel
						.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(monthWheel
						.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((year_num % 4 == 0) && (year_num % 100 != 0))
							|| (year_num % 400 == 0))
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		/**
		 * 添加"月"监听
		 */
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				// The new index plus 1 gives the month number, and the year is rebuilt from the
				// year wheel below.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// The year is rebuilt as the year wheel's index plus startYear, so February
					// gets 29 days only if that year passes the leap test.
					if (((yearWheel.getCurrentItem() + startYear) % 4 == 0 && (yearWheel
							.getCurrentItem() + startYear)
							% 100 != 0)
							|| (yearWheel.getCurrentItem() + startYear) % 400 == 0)
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		yearWheel.addChangingListener(wheelListener_year);
		monthWheel.addChangingListener(wheelListener_month);

		int textSize = AppUtils.dp2px(20.0F);
		// 按显示模式隐藏不需要的滚轮
		switch (DatePickerPopup.mode) {
		case 0: // 年月日时分
			break;
		case 1: // 年月日
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			break;
		case 2: // 年月
			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			break;
		case 3: // 年
			monthWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			break;
		case 4: // 时分
			yearWheel.setVisibility(View.GONE);
			monthWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			break;
		case 5: // 月日时分
			yearWheel.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Text size is set on every wheel, whether visible or not.
		dayWheel.textSize = textSize;
		monthWheel.textSize = textSize;
		yearWheel.textSize = textSize;
		hourWheel.textSize = textSize;
		minuteWheel.textSize = textSize;
	}

	public String getDateString() {
		// Indexes turn back into values by the reverse of setDateTime: the year is startYear plus
		// its index, and the month and day are their indexes plus 1.
		int year_num = yearWheel.getCurrentItem() + startYear;
		int month = monthWheel.getCurrentItem() + 1;
		int day = dayWheel.getCurrentItem() + 1;
		String monthStr = String.valueOf(month);
		String dayStr = String.valueOf(day);

		String[] strs = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		List<String> list = Arrays.asList(strs);
		// A value gets a leading zero when it is in the single-digit list: month 3 becomes "03",
		// while month 11 stays "11".
		if (list.contains(monthStr)) {
			monthStr = "0" + month;
		}
		if (list.contains(dayStr)) {
			dayStr = "0" + day;
		}
		// The result is year-month-day followed by one space; hour and minute are not included.
		return new StringBuffer().append(year_num).append("-").append(monthStr.trim())
				.append("-").append(dayStr.trim()).append(" ").toString();
	}

}
