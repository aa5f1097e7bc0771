/*
 * Shows a form for reporting a job posting. The job and company names come from the launching
 * intent's parameters, and a grid of report reasons lets the user pick at most one. A submit
 * button sends that reason and the typed text through the "job_report" request. The chosen
 * reason's code lives in selReportType, which both the grid builder and submitReport read, and the
 * grid is rebuilt whenever a different reason is picked so the checked icon follows that field.
 * onCreate must call initViews before loadReportInfo, because loadReportInfo writes into the views
 * that initViews looks up.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能：举报职位
 */
public class JobReportActivity extends BaseActivity {
    private TextView tv_jobName, tv_companyName;
    private EditText et_content;
    /**
     * Labels here and codes in reportTypes are paired by index: label i is sent as code i. Both
     * arrays must keep the same length and order; for example, picking the fourth label sends "2".
     */
    private String[] reportDatas = {"招聘职位与真实情况不符", "假招聘转招生行为", "薪酬福利与真实情况不符", "冒用该公司名义招聘", "已经停止招聘的信息", "招聘过程有违规行为", "保险代理人", "其他"};
    private String[] reportTypes = {"6", "9", "7", "2", "8", "10", "5", "4"};
    private LinearLayout ll_reportArea;
    /**
     * Filled from the intent in loadReportInfo and later reused as the request body, so
     * submitReport depends on loadReportInfo having run.
     */
    private HashMap<String, String> params;
    /**
     * Empty means nothing is selected, and submitReport refuses to send while it is empty.
     */
    private String selReportType = "";//选中的举报类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_report);
        setStatusBarStyle(R.color.base_color, false);
        initViews();
        loadReportInfo();
    }

    private void loadReportInfo() {
        setTitleText("举报");
        params = AppUtils.getIntentParams(this);
        String job_name = AppUtils.getMapValue(params, "job_name");
        String company_name = AppUtils.getMapValue(params, "company_name");
        // The label prefix keeps the view's own color, and only the company name is wrapped in a
        // dark gray font tag rendered through AppUtils.toHtml.
        tv_companyName.setText(AppUtils.toHtml("发布公司：<font color='#333333'>" + company_name + "</font>"));
        tv_jobName.setText(AppUtils.toHtml("举报职位：<font color='#333333'>" + job_name + "</font>"));
        populateReportTypes();
    }


    /**
     * 当数据变化时，重新生成动态Items（每行两个举报类型）
     */
    private void populateReportTypes() {
        // Clearing first makes each call a full rebuild, which matters because every change of
        // selection calls this method again.
        ll_reportArea.removeAllViews();
        View pView;
        int length = reportDatas.length;
        // i is advanced twice per row, once inside the block and once at the bottom, so the body
        // runs at i = 0, 2, 4, 6 and the even check always holds. The 8 reasons give 4 rows; with
        // 7 reasons the last row would hide its second cell.
        for (int i = 0; i < length; ) {
            if (i % 2 == 0) {
                pView = LayoutInflater.from(this).inflate(R.layout.item_report_job, ll_reportArea, false);
                final TextView tv_reportFirst = (TextView) pView.findViewById(R.id.tv_reportFirst);
                final TextView tv_reportSecond = (TextView) pView.findViewById(R.id.tv_reportSecond);
                tv_reportFirst.setText(reportDatas[i]);
                // The tag carries the reason code that getTagValue reads back for matching and
                // selection.
                tv_reportFirst.setTag(reportTypes[i]);
                if (i + 1 < length) {
                    tv_reportSecond.setText(reportDatas[i + 1]);
                    tv_reportSecond.setTag(reportTypes[i + 1]);
                } else {
                    tv_reportSecond.setVisibility(View.GONE);
                }
                // Both cells are reset to the off icon first, and only the one whose tag equals
                // selReportType is switched to the on icon.
                tv_reportFirst.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.dianjixiaoguo_off, 0, 0, 0);
                tv_reportSecond.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.dianjixiaoguo_off, 0, 0, 0);
                if (AppUtils.getTagValue(tv_reportFirst).equals(selReportType)) {
                    tv_reportFirst.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.dianjixiaoguo, 0, 0, 0);
                }
                if (AppUtils.getTagValue(tv_reportSecond).equals(selReportType)) {
                    tv_reportSecond.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.dianjixiaoguo, 0, 0, 0);
                }
                tv_reportFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the reason that is already selected clears the selection and
                        // swaps only this icon, with no rebuild. Tapping any other reason stores
                        // its code and rebuilds the grid so the previously checked cell returns to
                        // off.
                        if (AppUtils.getTagValue(tv_reportFirst).equals(selReportType)) {
                            tv_reportFirst.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.dianjixiaoguo_off, 0, 0, 0);
                            selReportType = "";
                        } else {
                            selReportType = AppUtils.getTagValue(tv_reportFirst);
                            populateReportTypes();
                        }
                    }
                });
                tv_reportSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle rule as the first cell, applied to the right-hand reason of
                        // the row.
                        if (AppUtils.getTagValue(tv_reportSecond).equals(selReportType)) {
                            tv_reportSecond.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.dianjixiaoguo_off, 0, 0, 0);
                            selReportType = "";
                        } else {
                            selReportType = AppUtils.getTagValue(tv_reportSecond);
                            populateReportTypes();
                        }
                    }
                });
                ll_reportArea.addView(pView);
                // Skips the partner index that was just placed as the second cell of this row.
                i++;
            }
            i++;
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // After the base back handling, the screen is closed explicitly.
        finish();
    }

    /**
     * 初始化
     */
    private void initViews() {
        styleTitleBar();
        tv_jobName = (TextView) findView(R.id.tv_jobName);
        tv_companyName = (TextView) findView(R.id.tv_companyName);
        et_content = (EditText) findView(R.id.et_content);
        ll_reportArea = (LinearLayout) findView(R.id.ll_reportArea);
        // Registered so that taps on the submit button arrive in onClick below.
        findViewWithClick(R.id.btn_submit, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_submit) {
            submitReport();
        }
    }

    /**
     * 点击提交举报
     */
    private void submitReport() {
        if (TextUtils.isEmpty(selReportType)) {
            ToastUtils.showShortToast("请选择举报的类型");
            return;
        }
        // Adds to the same intent-derived map, so the request carries the intent values plus these
        // two keys; content may be an empty string.
        params.put("report_type", selReportType);
        params.put("content", et_content.getText().toString());
        // The dialog is shown before the request, and every branch of the callback either sets its
        // result or dismisses it.
        showLoadingDialog("");
        NetWorkRequestUtils.sendRequest(this, "job_report", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result_str) {
                try {
                    JSONObject result = new JSONObject(result_str);
                    // getBoolean throws when "success" is missing or not a boolean, which sends
                    // control to the catch branch.
                    boolean success = result.getBoolean("success");
                    if (success) {
                        setLoadingDialogResult("举报成功", true, true);
                    } else {
                        dismissLoadingDialog();
                        // On a refused report the dialog is closed and the server's "msg" text is
                        // shown as a toast.
                        ToastUtils.showShortToast(result.getString("msg"));
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure, including a missing "msg" on the failure path,
                    // ends here.
                    setLoadingDialogResult("举报失败", false, false);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showLoadingDialog(String msg) {
        // Only delegates to the base implementation.
        super.showLoadingDialog(msg);
    }
}
