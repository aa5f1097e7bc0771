/*
 * Shows a popup with a two-thumb salary range bar and multi-select welfare tags, and returns the
 * choices under "welfareSelectedData", "salaryMinSelectedData" and "salaryMaxSelectedData". The
 * constructor reads the initial values from those keys, builds the views, and then loadLabels
 * positions the bar and renders the welfare tags taken from the code "34" group of the
 * more-conditions cache. Tag clicks update selectedWelfareCodes. Bar moves store the chosen texts
 * in the tags of salaryValueText (low end) and salarySeekBar (high end). Submit joins these values
 * and writes them back into the map.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CommonDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalaryConditionPopup extends PopupWindow implements View.OnClickListener {
	private Activity activity;
	private SalaryConditionListener listener;
	private LayoutInflater inflater;
	/**
	 * Comma-separated codes read from the map, used only to preselect tags when the labels are
	 * built.
	 */
	private String welfareSelected = ""; //缓存福利选中的code
	private XAutoLineFeedWidget labelContainer;
	private DoubleSideSeekBar salarySeekBar;
	private TextView salaryValueText;
	/**
	 * A live list changed by tag clicks and joined with commas on submit.
	 */
	private List<String> selectedWelfareCodes = new ArrayList<>();//选中的标签code
	private HashMap<String, String> selectedConditions = new HashMap<>();
	/**
	 * The bar works on 1-based positions in this array, with "不限" at both ends meaning no limit.
	 * For example, "1000" sits at index 1 and so at position 2.
	 */
	private String[] salaryOptions = { "不限", "1000", "1500", "2000", "2500", "3000", "4000",
			"5000", "6000", "7000", "8000", "9000", "10000", "12000", "15000",
			"20000", "30000", "不限" };

	private String minSalary = "不限";
	private String maxSalary = "不限";

	public SalaryConditionPopup(Activity activity, HashMap<String, String> selectedConditionCodes,
			SalaryConditionListener listener) {
		this.activity = activity;
		this.listener = listener;
		// A given map is used directly, so submit writes into the caller's map.
		selectedConditions = selectedConditionCodes == null ? selectedConditions : selectedConditionCodes;
		welfareSelected = selectedConditions.get("welfareSelectedData");
		// A missing or empty value keeps the default "不限".
		minSalary = TextUtils.isEmpty(selectedConditions.get("salaryMinSelectedData"))? minSalary : selectedConditions.get("salaryMinSelectedData");
		maxSalary = TextUtils.isEmpty(selectedConditions.get("salaryMaxSelectedData"))? maxSalary : selectedConditions.get("salaryMaxSelectedData");
		inflater = LayoutInflater.from(this.activity);
		initView();
		loadLabels();
	}

	private void initView() {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_home_search_salary_condition,null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable());
		labelContainer = view.findViewById(R.id.autoLineFeedWidget);
		salarySeekBar = (DoubleSideSeekBar) view.findViewById(R.id.salary_seekBar);
		salaryValueText = (TextView) view.findViewById(R.id.tv_salaryValue);
		salaryValueText.setText("(不限~不限)");
		// An empty tag means the bar has not reported a change since the last build or reset.
		salaryValueText.setTag("");
		salarySeekBar.setOnSeekBarChangeListener((low, lowText, high, highText) -> {
            AppLog.logDefault("low="+low+"lowText="+lowText+"high="+high+"highText="+highText);
            salaryValueText.setText("("+lowText+"~"+highText+")");
            // The low text goes into salaryValueText's tag and the high text into the seek bar's
            // tag, and submit reads them back from there.
            salaryValueText.setTag(lowText);
            salarySeekBar.setTag(highText);
        });
		View reset = view.findViewById(R.id.btn_conditionClear);
		reset.setOnClickListener(this);
		View OK = view.findViewById(R.id.btn_conditionSure);
		OK.setOnClickListener(this);
	}
	
	private void loadLabels() {
		try {
			// A null salary entry stops the method before the bar or tags are touched. Otherwise
			// the array is only checked, not used.
			JSONArray sourceObject = CommonDataManager.getInstance().getConditionData(SalaryConditionPopup.class.getSimpleName());
			if(sourceObject == null){
				return;
			}
			// 福利标签取自更多条件中code为34的数据
			JSONArray jsonArray = CommonDataManager.getInstance().getConditionData(MoreConditionPopup.class.getSimpleName());
			JSONArray array = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsobj = jsonArray.optJSONObject(i);
				String code = jsobj.optString("code");
				String title = jsobj.optString("title");
				if (TextUtils.equals(code, "34")) {
					array = jsobj.optJSONArray("data");
					break;
				}
			}

			List<String> strings = Arrays.asList(salaryOptions);
			// The defaults give the full range from position 1 to 18.
			int min = 1;
			int len = salaryOptions.length;
			if(!TextUtils.isEmpty(minSalary) && !TextUtils.equals(minSalary,"不限")){
				// For example, "2000" is at index 3, so the low thumb goes to position 4.
				min = strings.indexOf(minSalary) + 1;
			}
			if(!TextUtils.isEmpty(maxSalary) && !TextUtils.equals(maxSalary,"不限")){
				// For example, "30000" is at index 16, so the high thumb goes to position 17.
				len = strings.indexOf(maxSalary) + 1;
			}
			salarySeekBar.setValues(min, len);
			labelContainer.removeAllViews();
			labelContainer.setSpacing(15, 12);

			// If no group has code "34", array is null and the exception is caught and logged. The
			// bar is already set and the tags are cleared.
			for (int j = 0; j < array.length(); j++) {
				View labelItem = inflater.inflate(R.layout.common_item_popup_search_list_more_condition_label, null);
                final TextView label = labelItem.findViewById(R.id.tv_label);
				JSONObject jobj = array.optJSONObject(j);
				final String option = jobj.optString("name");
				final String code = jobj.optString("code");
				label.setText(option);
				if(!TextUtils.isEmpty(welfareSelected)){
					String [] welfareParams = welfareSelected.split(",");
					for (int i = 0; i < welfareParams.length; i++) {
						if(TextUtils.equals(code, welfareParams[i]) ){
							setLabelSelected(label,true);
							// A code that matches is recorded so that an unchanged selection
							// survives submit.
							selectedWelfareCodes.add(code);
						}
					}
				}
				labelItem.setOnClickListener((view) -> {
                    // Toggling follows list membership, not the label's tag.
                    if (selectedWelfareCodes.contains(code)) {
                        selectedWelfareCodes.remove(code);
                        setLabelSelected(label, false);
                    } else {
                        selectedWelfareCodes.add(code);
                        setLabelSelected(label, true);
                    }
                });
				labelContainer.addView(labelItem);
			}
		} catch (Exception e) {
			AppLog.logException(e.getLocalizedMessage());
		}
	}


    public void setConditions(HashMap<String, String> selectedConditionCodes) {
	    // The values replace the fields directly. A missing min or max becomes null, which
	    // loadLabels treats like "不限".
	    this.welfareSelected = selectedConditionCodes.get("welfareSelectedData");
	    this.minSalary = selectedConditionCodes.get("salaryMinSelectedData");
		this.maxSalary = selectedConditionCodes.get("salaryMaxSelectedData");
		// The list is cleared so that preselected codes are not added twice by the rebuild.
		selectedWelfareCodes.clear();
		loadLabels();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_conditionClear:
			//清除
			if (listener != null) {
				listener.onClear();
			}
			// After reset, welfareSelected is "", so the rebuild shows every tag unselected.
			reset();
			loadLabels();
			break;
		case R.id.btn_conditionSure:
			//确定
			if (listener != null) {
				StringBuilder codes = new StringBuilder();
				if(selectedWelfareCodes != null && selectedWelfareCodes.size() > 0){
					for (int i = 0; i < selectedWelfareCodes.size(); i++) {
						codes.append(selectedWelfareCodes.get(i));
						if(i != selectedWelfareCodes.size()-1){
							codes.append(",");
						}
					}
				}
				selectedConditions.put("welfareSelectedData", codes.toString());
				String minSalary = (String) salaryValueText.getTag();
				// "不限" is sent as an empty string, meaning no limit.
				selectedConditions.put("salaryMinSelectedData", TextUtils.equals(minSalary,"不限")?"":minSalary);
				String maxSalary = (String) salarySeekBar.getTag();
				selectedConditions.put("salaryMaxSelectedData",TextUtils.equals(maxSalary,"不限")? "":maxSalary );
				listener.onSubmit(selectedConditions);
			}
			// The popup closes even when no listener is set.
			dismiss();
			break;
		}
	}
	@Override
	public void showAsDropDown(View anchor) {
		// Android 7.0及以上手动计算弹窗高度
		if (Build.VERSION.SDK_INT >= 24) {
			int visibleHeight = 0;
			Rect visibleBounds = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleBounds);
			visibleHeight = visibleBounds.bottom;
			//获取底部虚拟按键值
			int virtualBarHeigh = AppUtils.getNavigationBarHeight(activity);

			int screenHeight = AppUtils.getDisplayMetrics(activity).heightPixels;
			boolean isNavigationBarShow = visibleHeight == screenHeight ? false : true;


			Rect locationRect = new Rect();
			//获取View在整个屏幕内的绝对坐标locationRect
			anchor.getGlobalVisibleRect(locationRect);
			int windowHeight = anchor.getResources().getDisplayMetrics().heightPixels;

			// For example, with a screen 2000 px high and the anchor's bottom at 400, the height
			// is 1600, plus the navigation bar height when it is showing.
			int realHeight = windowHeight - locationRect.bottom;
			//如果虚拟按键显示在手机底部则将虚拟按键值加上去
			setHeight(realHeight+(isNavigationBarShow ? virtualBarHeigh : 0));

		}
		super.showAsDropDown(anchor);
	}

	/**
	 * 设置标签是否选中
	 */
	private void setLabelSelected(TextView label, boolean flag) {
		if (label == null) {
			return;
		}
		String textColor = flag ? "#ff583d" : "#333333";
		String tagText = flag ? "1" : "0";

		Drawable background = (flag ? activity.getResources().getDrawable(R.drawable.position_category_extra_label_selected)
				: activity.getResources().getDrawable(R.drawable.position_category_extra_label_no_click));

		// The tag "1" or "0" records the selection state, and colour and background follow it.
		label.setTag(tagText);
		label.setTextColor(Color.parseColor(textColor));
		label.setBackground(background);
	}
	
	public void reset() {
		selectedWelfareCodes.clear();
		welfareSelected = "";
		// The bar returns to the full range of positions 1 to 18, and the empty tags mark the
		// range as unchanged.
		salarySeekBar.setValues(1, salaryOptions.length);
		minSalary = "不限";
		maxSalary = "不限";
		salaryValueText.setTag("");
		salarySeekBar.setTag("");
	}
	
	/**
	 * onClear fires before reset. onSubmit receives the map that is also held as
	 * selectedConditions.
	 */
	public interface SalaryConditionListener{
		void onClear();
		void onSubmit(HashMap<String, String> selectedConditions);
	}
}
