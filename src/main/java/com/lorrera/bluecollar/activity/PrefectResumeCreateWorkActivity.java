/*
 * Lists the work experiences gathered during profile completion and lets the user add an entry or
 * open one in ResumeWorkExperienceActivity, which reports back an add, edit or delete. The shared
 * workList array is the source for the rows. Every change goes through onActivityResult and is
 * followed by renderWorkList, which rebuilds all rows from the array. Submitting needs at least
 * one entry; it then clears the work-info preference and returns to the main screen. The system
 * back key is ignored.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.PushPreferences;
import com.lorrera.bluecollar.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefectResumeCreateWorkActivity extends BaseActivity {
    private LinearLayout workContainer;
    /**
     * Null until the first entry arrives. Each element is a work-experience JSON object identified
     * by work_id.
     */
    private JSONArray workList = null;
    /**
     * The add button and row taps share this code, so both return through the same branch of
     * onActivityResult.
     */
    private final int requestWorkCode = 257;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefect_resume_create_work);
        initViews();
        loadWorkList();
    }


    private void initViews() {
        initTitleBar();
        setTitleText("工作经历");
        setBackIconVisible(false);
        workContainer = (LinearLayout) findView(R.id.ll_addWorkItem);
        // Clears any rows already in the layout before the list is rendered.
        workContainer.removeAllViews();
        findViewWithClick(R.id.tv_addWork, true);
        findViewWithClick(R.id.btn_submit, true);
    }


    private void loadWorkList() {
        try {
            String workExperienceData = getIntent().getStringExtra("workExperienceData");
            // An empty or missing extra fails to parse and the exception is swallowed, leaving
            // workList null. Rendering still runs and then shows no rows.
            JSONObject jsonObject = new JSONObject(workExperienceData);
            if (workList == null) {
                workList = new JSONArray();
            }
            workList.put(jsonObject);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        renderWorkList();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_addWork:// 添加工作经历
                Intent intent = new Intent(this, ResumeWorkExperienceActivity.class);
                intent.putExtra("workExperienceData", "");
                // The editor gets an empty record and the current count, which is 0 while workList
                // is null.
                intent.putExtra("workLength", workList == null ? 0 : workList.length());
                intent.putExtra("fromWhichPage", PrefectResumeCreateWorkActivity.class.getSimpleName());  // 通知从哪一个页面来
                startActivityForResult(intent, requestWorkCode);
                break;
            case R.id.btn_submit://完善工作经历
                // At least one entry must exist before the work-info preference is cleared and the
                // main screen opened.
                if (workList != null && workList.length() > 0) {
                    PushPreferences.setNeedCompleteWorkInfo(false);  // 设置是否完善工作相关信息
                    Intent intent2 = new Intent(this, MainActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    finish();
                } else {
                    ToastUtils.showShortToast("请添加工作经历");
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestWorkCode && resultCode == RESULT_OK) {
            try {
                String result = data.getStringExtra("workExperienceData");
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // The returned object's 'operation' field picks the change: 'del' removes by
                    // work_id, 'add' appends and 'edit' replaces the entry with the same work_id.
                    // Any other value changes nothing, but the list is still re-rendered.
                    if (jsonObject.optString("operation").equals("del")) {// 删除一条工作经历
                        workList = JsonUtils.removeObjectByField(workList, "work_id", jsonObject.optString("work_id"));
                    } else if (jsonObject.optString("operation").equals("add")) {// 添加一条工作经历
                        if (workList == null) {
                            workList = new JSONArray();
                        }
                        // The returned object is appended as it stands, including its operation
                        // field.
                        workList.put(jsonObject);
                    } else if (jsonObject.optString("operation").equals("edit")) {// 编辑一条工作经历
                        workList = JsonUtils.replaceByField(workList, jsonObject, "work_id");
                    }
                    renderWorkList();
                }
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
    }


    private void renderWorkList() {
        try {
            // All rows are rebuilt from workList on each call, so the views always match the
            // array.
            workContainer.removeAllViews();
            if (workList == null || workList.length() <= 0) {
                return;
            }
            for (int i = 0; i < workList.length(); i++) {
                final JSONObject workItem = workList.optJSONObject(i);
                View convertView = LayoutInflater.from(this).inflate(R.layout.item_edit_resume_work, null);
                TextView dateView = (TextView) convertView.findViewById(R.id.tv_date);
                TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
                TextView contentView = (TextView) convertView.findViewById(R.id.tv_content);

                String startTime = workItem.optString("start_time");// 开始时间
                String endTime = workItem.optString("end_time");// 结束时间
                String station = workItem.optString("station");// 岗位
                // Unlike the optString calls, getString throws when company_name is missing. The
                // outer catch then logs it, and no rows after that one are added.
                String company_name = workItem.getString("company_name");// 所在公司名称
                String endDate = AppUtils.formatDate(endTime);
                // An empty formatted end date shows '至今' as the end, so an entry with only a start
                // time reads 'start ~ 至今'.
                dateView.setText(AppUtils.formatDate(startTime) + " ~ " + (TextUtils.isEmpty(endDate) ? "至今" : endDate));
                nameView.setText(station + "/" + company_name);
                String summary = workItem.optString("summary");// 工作描述
                if (TextUtils.isEmpty(summary)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setText(summary);
                    contentView.setVisibility(View.VISIBLE);
                }
                // 选中上方某条工作经历,点击进详情
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PrefectResumeCreateWorkActivity.this, ResumeWorkExperienceActivity.class);
                        intent.putExtra("workExperienceData", workItem.toString());
                        intent.putExtra("fromWhichPage", PrefectResumeCreateWorkActivity.class.getSimpleName());  // 通知从哪一个页面来
                        intent.putExtra("workLength", workList == null ? 0 : workList.length());
                        startActivityForResult(intent, requestWorkCode);
                    }
                });
                workContainer.addView(convertView);
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }


    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
