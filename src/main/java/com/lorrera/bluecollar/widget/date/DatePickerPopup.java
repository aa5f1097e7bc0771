/*
 * Wraps DateTimePicker's five wheels in a bottom popup with a title, an optional extra choice,
 * cancel and confirm. setDate sets the wheel range and start value before showing. Confirm trims
 * the picker's date string to the parts this mode shows. The extra option passes its own text
 * instead of a date. Every button, cancel included, dismisses the popup.
 */
package com.lorrera.bluecollar.widget.date;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 底部弹出的日期选择框，包装 DateTimePicker。mode（0 年月日时分，1 年月日，2 年月，3 年，4 时分，5 月日时分）
 * 决定显示哪些滚轮；extraOption 不为空时显示为一个可直接选中的额外选项（如"至今"）。
 */
public class DatePickerPopup extends PopupWindow implements View.OnClickListener {

	public interface OnDatePickedListener {
		void onDatePicked(String date);
	}

	/**
	 * Static, so every popup writes the same field and the most recently built popup's type is
	 * what it holds. popupMode keeps this instance's own type.
	 */
	public static int mode = 0;
	private final int popupMode;
	private DateTimePicker picker;
	private String extraOption;
	private OnDatePickedListener listener;

	public DatePickerPopup(Activity activity, int type, String title, String extraOption) {
		super(activity);
		mode = type;
		this.popupMode = type;
		this.extraOption = extraOption;
		View rootView = LayoutInflater.from(activity).inflate(R.layout.popup_date_picker, null);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setAnimationStyle(R.style.popup_anim_style);

		((TextView) rootView.findViewById(R.id.tv_titleName)).setText(title);
		TextView extraView = rootView.findViewById(R.id.tv_extraOption);
		extraView.setText(extraOption);
		// An empty or null extraOption hides that choice.
		extraView.setVisibility(TextUtils.isEmpty(extraOption) ? View.GONE : View.VISIBLE);
		extraView.setOnClickListener(this);
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.btn_submit).setOnClickListener(this);
		picker = new DateTimePicker(activity, rootView.findViewById(R.id.wheelYear), rootView.findViewById(R.id.wheelMonth),
				rootView.findViewById(R.id.wheelDay), rootView.findViewById(R.id.wheelHour), rootView.findViewById(R.id.wheelMinute));
	}

	/**
	 * The numbers in date are read in order as year, month, day, hour and minute ("2019-03",
	 * "1990"); missing ones come from now. dateType "6" (height) uses the year wheel for 100-250,
	 * default 170; the other types offer 1950 up to the current year.
	 */
	public void setDate(String date, String dateType) {
		Calendar now = Calendar.getInstance();
		int[] values = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)};
		if ("6".equals(dateType)) {
			picker.setYearRange(100, 250);
			values[0] = 170;
		} else {
			picker.setYearRange(1950, now.get(Calendar.YEAR));
		}
		// An empty or non-numeric date such as 至今 matches nothing, so all values come from now, or
		// 170 for height.
		Matcher matcher = Pattern.compile("\\d+").matcher(date == null ? "" : date);
		for (int i = 0; i < values.length && matcher.find(); i++) {
			// The digits are parsed as integers, so "2019-03" gives values[0]=2019 and
			// values[1]=3, while day, hour and minute keep today's values.
			values[i] = Integer.parseInt(matcher.group());
		}
		picker.setDateTime(values[0], values[1], values[2], values[3], values[4]);
	}

	public void setOnDatePickedListener(OnDatePickedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener receives the extraOption text itself, not a date.
		if (listener != null && v.getId() == R.id.tv_extraOption) {
			listener.onDatePicked(extraOption);
		} else if (listener != null && v.getId() == R.id.btn_submit) {
			// Only the shown parts: "1990" (mode 3), "2019-03" (mode 2), else "2019-03-07".
			String[] parts = picker.getDateString().trim().split("-");
			// For example, with picker output "2019-03-07" mode 3 gives "2019", mode 2 gives
			// "2019-03", and every other mode gives "2019-03-07".
			listener.onDatePicked(popupMode == 3 ? parts[0] : popupMode == 2 ? parts[0] + "-" + parts[1] : parts[0] + "-" + parts[1] + "-" + parts[2]);
		}
		dismiss();
	}
}
