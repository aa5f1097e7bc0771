/*
 * Builds a filter screen from stored condition config and from job-tag groups passed in the
 * launching intent, lets the user toggle tags, and returns the chosen conditions to the caller as
 * a map. Setup runs onCreate, then initViews, then readIntentData, then
 * reloadPopupMoreConditionsData, which calls readAdvancedConfigData, which calls
 * fillupTagDataByJSONArray once per group. homePageMoreCondition holds one code per single-select
 * group, or comma-joined codes per job-tag group. Each label's selected state lives in its
 * TextView tag ("1" or "0"), which the click handlers and the "不限" logic read back. Submit writes
 * the map as the activity result; clear empties the state and rebuilds every row.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.CommonDataManager;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.widget.MoreConditionPopup;
import com.lorrera.bluecollar.widget.XAutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageOtherSelectActivity extends BaseActivity {

    /**首页筛选的数据*/
    private HashMap<String,String> homePageMoreCondition  = new HashMap<>();

    /**存储每类单选筛选中选中的标签*/
    private HashMap<String,TextView> filtrateLabel = new HashMap<>();

    /**多选标签中被选中的标签code*/
    private List<String> selectedCodeList = new ArrayList<>();

    /**选中的标签的code集合*/
    private HashMap<String,List<String>> mselectedCodeList = new HashMap<>();

    /**LayoutInflater*/
    private LayoutInflater inflater;

    /**用于放condition item 的父容器*/
    private LinearLayout itemContainer;

    /**从上一页面获取的职位分类标签的数据*/
    private JSONArray positionTagData;

    /**判断是否点击的重置，如果是就重新读取职位标签数据，不是就不读*/
    private boolean isReset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before readIntentData, because rebuilding the rows needs inflater and
        // itemContainer.
        this.setContentView(R.layout.activiy_home_page_other_more_condition);
        initViews();
        readIntentData();

    }

    /**
     * 功能描述：读取上一页面传入的职位标签和筛选数据
     */
    private void readIntentData(){
      // positionTagData stays null when the extra is empty or can't be parsed, and then no job-tag
      // groups are built.
      String tag = getIntent().getStringExtra("positionTagData");
      if(!TextUtils.isEmpty(tag)){
          try {
              positionTagData = new JSONArray(tag);
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
      // Only non-empty values are copied, so keys that arrive with "" count as unselected.
      HashMap<String,String> map = (HashMap<String, String>) getIntent().getSerializableExtra("homePageMoreCondition");
        for (Map.Entry<String, String> stringTEntry : map.entrySet()) {
            if(!TextUtils.isEmpty(stringTEntry.getValue())){
                homePageMoreCondition.put(stringTEntry.getKey(),stringTEntry.getValue());
            }
        }

        // Rows are built after the map is filled so that saved selections render as selected.
        reloadPopupMoreConditionsData();

    }

    /**
     * 功能描述：初始化控件
     */
    private void initViews(){
        setStatusBarColor(R.color.white);
        inflater = LayoutInflater.from(this);
        itemContainer = (LinearLayout) findViewById(R.id.ll_addItem);
        findViewWithClick(R.id.iv_conditionClose,true);
        ((TextView)findView(R.id.tv_conditionTitle)).setText("筛选");
        ((Button) findViewWithClick(R.id.btn_cancel,true)).setText("清除");
        findViewWithClick(R.id.btn_submit,true);

    }

    @Override
    public void onBackClick() {
        // Finishing without setResult leaves the caller with the default RESULT_CANCELED and no
        // data; the close button does the same.
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.btn_submit){ //提交
            if(selectedCodeList.size() != 0){
                String str = "";
              // str ends as whichever key the HashMap iterates last; with a single job-tag group
              // that is its jobsort_id.
              for(Map.Entry<String,List<String>> entry : mselectedCodeList.entrySet()){
                  str = entry.getKey();
              }
              StringBuilder builder = new StringBuilder();
                   for (int j = 0; j < selectedCodeList.size(); j++) {
                       String code = selectedCodeList.get(j);
                       // Strips the group suffix back off, e.g. "712" with str "12" becomes "7",
                       // so the stored codes match the saved format.
                       String content = code.endsWith(str) ? code.substring(0, code.length() - str.length()) : code;
                       builder.append(content.trim());
                       // A comma goes between items only, so "7" and "9" give "7,9".
                       if (j != selectedCodeList.size() - 1) {
                           builder.append(",");
                       }
              }
                homePageMoreCondition.put(str,builder.toString());

            }else{
                // Job-tag keys keep an empty value, so they never count as a selection in the
                // check below.
                for (String key : mselectedCodeList.keySet()) {
                    homePageMoreCondition.put(key,"");
                }
            }

            // A map whose values are all empty is cleared, so the caller gets an empty map rather
            // than keys with blank values.
            boolean isSelect = false;
            for (Map.Entry<String, String> stringTEntry : homePageMoreCondition.entrySet()) {
                if(!TextUtils.isEmpty(stringTEntry.getValue())){
                    isSelect = true;
                    break;
                }

            }
            if (!isSelect){ //如果没有选中的标签，数据清空
                homePageMoreCondition.clear();
            }

            Intent intent = new Intent();
            // HashMap is Serializable, so it travels as a serializable extra under the same key it
            // was read from.
            intent.putExtra("homePageMoreCondition",homePageMoreCondition);
            setResult(RESULT_OK,intent);
            finish();
        }else if(id == R.id.iv_conditionClose){
            finish();
        }else if(id == R.id.btn_cancel){ //清除
          resetCondition();
        }
    }

    /**
     * 功能描述：点击重置
     */
    private void resetCondition(){
        // The flag makes every later rebuild re-parse the job-tag JSON from the intent. That gives
        // fresh objects, because the previous build wrote name, code and title into them. The flag
        // is never set back to false.
        isReset = true;
        homePageMoreCondition.clear();
        selectedCodeList.clear();
        reloadPopupMoreConditionsData();
    }

    /**
     * 功能描述：更新数据
     */
    private void reloadPopupMoreConditionsData(){
        // Old group rows are removed first so a rebuild doesn't add duplicates.
        itemContainer.removeAllViews();
        readAdvancedConfigData();
    }

    /**
     * 功能描述：加载配置数据
     */
    private void readAdvancedConfigData(){
        try {
            /**首页筛选条件配置数据*/
            JSONArray data = CommonDataManager.getInstance().getConditionData(MoreConditionPopup.class.getSimpleName());
            if (data == null){
                return;
            }

            // The welfare group is matched by code "34" and title "福利". If it isn't found, the
            // item at index 3 is removed anyway.
            int welfareIndex = 3; // 未找到时默认为3
            for (int i = 0; i < data.length(); i++) {
             JSONObject object = data.optJSONObject(i);
             String code = object.optString("code");
             String title = object.optString("title");
             if(TextUtils.equals(code,"34") && TextUtils.equals(title,"福利")){
                 welfareIndex = i;
                 break;
             }

            }
         /**去掉福利配置*/
            data = JsonUtils.removeItemAt(data,welfareIndex);
        /**行业配置数据*/
            int industryIndex  = 3;
            // The search runs on the array that already had the welfare item removed, so the
            // indices are shifted. Index 3 is again the fallback.
            for(int i=0;i<data.length();i++){
                JSONObject object = data.optJSONObject(i);
                String codeId = object.optString("code");
                String title = object.optString("title");
                if(TextUtils.equals(codeId,"35") && TextUtils.equals(title,"行业")){
                    industryIndex = i;
                    break;
                }
            }

            JSONArray noWelfarAndIndustryData = JsonUtils.removeItemAt(data,industryIndex);

            // Job-tag groups are merged in only when some were passed; an empty array adds
            // nothing.
            if(positionTagData != null && positionTagData.length() !=0){
                if(isReset){ //如果重置，重新读取职位标签数据
                    positionTagData = new JSONArray(getIntent().getStringExtra("positionTagData"));
                }
                /**格式化职位标签的字段*/
                for (int i = 0; i < positionTagData.length(); i++) {
                    JSONObject object = positionTagData.optJSONObject(i);
                                object.put("title",object.optString("param_name"));
                }
                noWelfarAndIndustryData = JsonUtils.appendArray(positionTagData,noWelfarAndIndustryData);  //将职位标签的字段加入
            }


            for (int i = 0; i < noWelfarAndIndustryData.length(); i++) {
                JSONObject object = noWelfarAndIndustryData.optJSONObject(i);
                // Each group gets its own row with a title and a wrapping tag container.
                View convertView = inflater.inflate(R.layout.common_item_popup_search_list_more_condition, null);
                XAutoLineFeedWidget aloneWithXX = (XAutoLineFeedWidget) convertView.findViewById(R.id.autoLineFeedWidget);
                /*设置标签水平间距和垂直间距*/
                aloneWithXX.setSpacing(15, 12);
                /*设置标题*/
                ((TextView) convertView.findViewById(R.id.tv_title)).setText(object.optString("title"));
                /*设置标签*/
                String jobSort = object.optString("jobsort_id");
                String code = object.optString("code");
                JSONArray paramItems = object.optJSONArray("param_items");

                JSONArray list = object.optJSONArray("data");
                // Job-tag groups keep their tags in param_items and are multi-select, using
                // jobsort_id as both map key and code suffix. Config groups keep their tags in
                // data and are single-select, keyed by code.
                if(TextUtils.equals(object.optString("title"),object.optString("param_name"))){ //职位标签数据在paramItems里面
                    /*如果是多选填充数据*/
                    fillupTagDataByJSONArray(aloneWithXX, paramItems, jobSort, true,jobSort);
                }else{ //其他配置数据在list里面
                    /*单选填充数据*/
                    fillupTagDataByJSONArray(aloneWithXX, list, code, false,null);
                }
                itemContainer.addView(convertView);

            }
        }catch (Exception e){
            AppLog.logException(e.getLocalizedMessage());
        }

    }

    /**
     * 功能描述：填充数据
     *
     * @param flowLayout        the parent layout.
     * @param tags              tag阵列，每项含name和code
     * @param item_id           tag类型的id
     * @param mastFillMultiData 是否需要填充多选数据
     * @param selectUrlValue    你要检索的字段的值
     */
    private void fillupTagDataByJSONArray(final XAutoLineFeedWidget flowLayout, JSONArray tags, final String item_id, final boolean mastFillMultiData, final String selectUrlValue) {
        try {
            // Clears the container so refilling a row doesn't stack labels.
            flowLayout.removeAllViews();
            for (int i = 0; i < tags.length(); i++) {
                final View labelView = inflater.inflate(R.layout.common_item_popup_search_list_more_condition_label, null, false);
                final TextView tv_labelName = (TextView) labelView.findViewById(R.id.tv_label);

                final JSONObject object = tags.optJSONObject(i);
                // Only job-tag items carry select_value. They get a display name from it and a
                // code of id plus suffix, e.g. "7" with "12" gives "712".
                if (!TextUtils.isEmpty(object.optString("select_value")) && !TextUtils.isEmpty(selectUrlValue)) {
                    object.put("name", object.optString("select_value"));
                    object.put("code", String.valueOf(object.optString("id") + selectUrlValue));
                }
                tv_labelName.setText(object.optString("name"));
                final String tagId = object.optString("code");
                // Every label starts with tag "0", so later tag reads never see null for labels
                // built here.
                setFilterLabelUnSelect(tv_labelName);

                /*判断是否点击*/
                if (!TextUtils.isEmpty(homePageMoreCondition.get(item_id))) {

                    if (mastFillMultiData) {
                        // Saved codes lack the suffix, so each one has it appended before the
                        // comparison below.
                        String[] codes = homePageMoreCondition.get(item_id).split(",");
                        for (String code : codes) {  //遍历数组有就显示为选中
                            if (tagId.equals(code + selectUrlValue)) { //code加上辨别字段selectUrlValue后比较
                                // Preselected multi-select codes are re-added here; after a reset
                                // the list was emptied first, so it holds only what is rebuilt.
                                selectedCodeList.add(code + selectUrlValue);
                                setFilterLabelSelect(tv_labelName);
                                break;
                            }
                        }
                    } else {
                        // A single-select group matches its one saved code exactly and records the
                        // label as that group's current choice.
                        if (tagId.equals(homePageMoreCondition.get(item_id))) {
                            filtrateLabel.put(item_id, tv_labelName);
                            setFilterLabelSelect(tv_labelName);
                        }
                    }

                }



                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tv_labelName.getTag() != null) {
                            boolean isSelected = "1".equals(tv_labelName.getTag().toString());
                            /*多选：切换当前标签的选中状态*/
                            if (mastFillMultiData) {
                                boolean status = isSelected;
                                setFilterLabelSelect(tv_labelName, !isSelected);

                                if (status) {
                                    // remove(Object) drops the first matching string, undoing the
                                    // add from a prior click or from the preselection.
                                    selectedCodeList.remove(tagId);
                                } else {
                                    selectedCodeList.add(tagId);
                                }

                            } else {

                                /**首先检测点击的tag是否与加载数据的tag一致，如果不一致，在判断之前有没有存入的tag，如果有就取消tv_label的tag为0*/
                                if (!isSelected && (filtrateLabel.get(item_id) != null)) {
                                    setFilterLabelSelect(filtrateLabel.get(item_id), false);
                                    homePageMoreCondition.put(item_id,"");
                                    filtrateLabel.put(item_id,null);
                                }

                                /**最后在改变当前点击的tag*/
                                setFilterLabelSelect(tv_labelName, !isSelected);
                                // Clicking the already selected label clears the group's value and
                                // its tracked label instead of reselecting it.
                                homePageMoreCondition.put(item_id, isSelected ? "" : tagId);
                                filtrateLabel.put(item_id, isSelected ? null : tv_labelName);

                            }
                        }

                        /*判断选中的是否是不限*/
                        updateUnlimitedSelectTag(flowLayout);
                    }
                });
                flowLayout.addView(labelView);
            }

            // Only multi-select calls pass a suffix, so only job-tag groups are registered for
            // submit.
            if (selectUrlValue != null) {
                this.mselectedCodeList.put(selectUrlValue, this.selectedCodeList);
            }

            /*更新 不限 这个SelectTag的显示状态*/
            updateUnlimitedSelectTag(flowLayout);
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 功能描述：改变选中“不限”标签的状态
     * @param flowLayout 标签的父容器
     */
    private void updateUnlimitedSelectTag(XAutoLineFeedWidget flowLayout) {
        // "不限" is treated as selected exactly when no other label in the container is selected.
        int count = flowLayout.getChildCount();
        if (count == 0) {
            return;
        }

        boolean hasSelect = false;
        /*首先判断是否有筛选条件*/
        for (int i = 0; i < count; i++) {
            View view = flowLayout.getChildAt(i);
            TextView tv_tag = (TextView) view.findViewById(R.id.tv_label);
            // The cast relies on setFilterLabelSelect and setFilterLabelUnSelect storing String
            // tags.
            String tv_select = (String) tv_tag.getTag();
            String tvUnlimited = tv_tag.getText().toString();
            // The "不限" label itself is skipped so that it can't count as a real selection.
            if (tv_select.equals("1") && !tvUnlimited.equals("不限")) {
                hasSelect = true;
                break;
            }
        }

        /*然后设置不限的状态*/
        View view_tag = flowLayout.getChildAt(0);
        TextView label = (TextView) view_tag.findViewById(R.id.tv_label);
        String unlimited = label.getText().toString();
        // Only a first child whose text is "不限" is updated; containers without one are left as
        // they are.
        if (unlimited.equals("不限")) {
            setFilterLabelSelect(label, !hasSelect);
        }

    }

    /**
     * 功能描述：设置选中的时候的样式
     * @param tv_label_name 筛选条件文本控件
     */
    private void setFilterLabelSelect(TextView tv_label_name) {
        if (tv_label_name == null) {
            return;
        }
        // Tag "1" marks a label as selected for every reader of the tag; setFilterLabelUnSelect
        // writes "0".
        int color = Color.parseColor("#ff583d");
        String value = "1";
        Drawable drawable = getResources().getDrawable(R.drawable.position_category_extra_label_selected);

        tv_label_name.setTag(value);
        tv_label_name.setTextColor(color);
        tv_label_name.setBackground(drawable);
    }

    /**
     * 功能描述：设置不选中的时候的样式
     * @param tv_label_name 筛选条件文本控件
     */
    private void setFilterLabelUnSelect(TextView tv_label_name) {
        if (tv_label_name == null) {
            return;
        }
        int color = Color.parseColor("#333333");
        String value = "0";
        Drawable drawable = getResources().getDrawable(R.drawable.position_category_extra_label_no_click);

        tv_label_name.setTag(value);
        tv_label_name.setTextColor(color);
        tv_label_name.setBackground(drawable);

    }

    /**
     * 功能描述：设置选中状态
     * @param tv_label_name 筛选条件的label
     * @param select true为选中，false为不选中
     */
    private void setFilterLabelSelect(TextView tv_label_name, boolean select) {
        // Lets click handlers pass the negated current state directly, so one call toggles a
        // label.
        if (select) {
            setFilterLabelSelect(tv_label_name);
        } else {
            setFilterLabelUnSelect(tv_label_name);
        }

    }

}
