/*
 * Lets the user pick expected work areas from a SelectAreaListLayout and returns them to the
 * caller. onCreate builds the views first, then restores any areas passed in "selectedAddressData"
 * as a JSON array. The layout reports changes through onSelectionChanged, which rebuilds the tag
 * row and the count in the title. It reports confirmation through onAreaSelected, which sends the
 * chosen area objects back under the same key with RESULT_OK. Cancel and back close the screen
 * without setting a result.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.SelectAreaListLayout;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期望地区选择
 */
public class JobIntentionSelectAreaActivity extends BaseActivity implements SelectAreaListLayout.OnAreaChangeListener {

    private SelectAreaListLayout areaListLayout;
    private AutoLineFeedWidget tagLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_intention_select_area);

        initViews();
        // Must run after initViews, because it needs areaListLayout to exist.
        restoreSelectedAreas();
    }

    private void updateSelectedCount(int selectedCount) {
        // The count is coloured in the title through Html; e.g. 3 gives "选择地区  (3/5)" with the 3
        // highlighted.
        String content = "选择地区&nbsp&nbsp(<font color=\"#ff583d\">"
                + selectedCount + "</font>/5)";
        titleView.setText(Html.fromHtml(content));
    }

    private void restoreSelectedAreas() {
        String selectedAddressData = getIntent().getStringExtra("selectedAddressData");
        JSONArray selectedAreas = null;
        if (!TextUtils.isEmpty(selectedAddressData)) {
            try {
                selectedAreas = new JSONArray(selectedAddressData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null or empty array leaves the layout untouched.
        if (selectedAreas != null&& selectedAreas.length()!=0) {
            areaListLayout.setAreaSelected(selectedAreas);
        }
    }

    private void initViews() {
        initTitleBar();
        setTitleLineVisible(false);
        updateSelectedCount(0);


        areaListLayout = (SelectAreaListLayout) findView(R.id.selectAreaListLayout);
        tagLayout = (AutoLineFeedWidget) findView(R.id.tagLayout_jobIntentionSelectArea);

        tagLayout.setSpacing(AppUtils.dp2px(10.0F), AppUtils.dp2px(10.0F), 0);
        areaListLayout.setOnAreaChangeListener(this);
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onAreaSelected(Map<String, JSONObject> selectedMap) {
        // An empty selection shows a toast and keeps the screen open.
        if (selectedMap.size()==0){
            ToastUtils.showShortToast("请选择期望地区");
        }else {
            Intent intent = new Intent();
            JSONArray array = new JSONArray();
            // Each selected area object is put into the array in the map's key iteration order.
            for (String key : selectedMap.keySet()) {
                array.put(selectedMap.get(key));
            }
            intent.putExtra("selectedAddressData", array.toString());
            AppLog.logDefault("array==" + array.toString());
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onSelectionChanged(Map<String, JSONObject> selectedMap) {

        // The tag row is rebuilt from scratch on every change, so it always mirrors selectedMap.
        tagLayout.removeAllViews();

        for (String areaCode : selectedMap.keySet()) {
            JSONObject areaObject = selectedMap.get(areaCode);
            View tagView = LayoutInflater.from(this).inflate(R.layout.item_position_category_selected, null);
            ((TextView) tagView.findViewById(R.id.tv_label)).setText(areaObject.optString("name"));
            tagLayout.addView(tagView);

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tag removes that area by the code captured in this loop pass.
                    areaListLayout.removeSelection(areaCode);
                }
            });
        }

        updateSelectedCount(selectedMap.size());

        // The row is hidden when nothing is selected, so it takes no space.
        if (tagLayout.getChildCount() == 0) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
