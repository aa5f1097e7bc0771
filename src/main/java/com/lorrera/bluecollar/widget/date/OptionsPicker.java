/*
 * Bottom popup whose three wheel views go to a CascadePicker, which callers reach through the
 * public wheelHelper. Either button closes the popup. Submit first reads the helper's current
 * indexes and passes the first three to the listener, if one has been set.
 */
package com.lorrera.bluecollar.widget.date;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

/**
 * 底部弹出的三级联动选择框（OptionsDialog 的 PopupWindow 版本）。确定时回报三个滚轮的索引。
 */
public class OptionsPicker extends PopupWindow implements View.OnClickListener {

	public interface OnItemPickedListener {
		void onItemPicked(int position, int secondPosition, int thirdPosition);
	}

	public CascadePicker wheelHelper;
	private OnItemPickedListener listener;

	public OptionsPicker(Activity activity, String title) {
		super(activity);
		View rootView = LayoutInflater.from(activity).inflate(R.layout.popup_options, null);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Being focusable and outside-touchable with a background set lets the back key or a tap
		// outside close the popup; the background is fully transparent, so the layout keeps its
		// own look.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setAnimationStyle(R.style.popup_anim_style);

		((TextView) rootView.findViewById(R.id.tv_titleName)).setText(title);
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.btn_submit).setOnClickListener(this);
		wheelHelper = new CascadePicker(activity, rootView.findViewById(R.id.wheelView1),
				rootView.findViewById(R.id.wheelView2), rootView.findViewById(R.id.wheelView3));
	}

	public void setOnItemPickedListener(OnItemPickedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Cancel, or submit with no listener set, only dismisses.
		if (v.getId() == R.id.btn_submit && listener != null) {
			int[] indexes = wheelHelper.getCurrentIndexes();
			listener.onItemPicked(indexes[0], indexes[1], indexes[2]);
		}
		dismiss();
	}
}
