/*
 * Shows the jobs linked to an apply flag given through start, and applies to the ones the adapter
 * reports as checked in one batch request. onCreate builds the views, then loadData reads the flag
 * from the Intent and requests the list; pull-down and retry call loadData again. jobList and
 * jobFlagList go to the adapter after each response. The confirm button sends the checked items'
 * job_flag values joined by commas and closes the screen when the server reports success.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.basic.util.ToastUtils;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.OneKeyDeliverAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一键投递结果页
 */
public class OneKeyDeliverActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private OneKeyDeliverAdapter adapter;

    private List<JSONObject> jobList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> jobFlagList = new ArrayList<>();

    /**
     * 启动页面
     *
     * @param context      来源页面
     * @param applyJobFlag 投递标识
     */
    public static void start(Activity context, String applyJobFlag) {
        // The flag travels as the applyJobFlag extra, which loadData reads back; opening the
        // activity without start leaves it null.
        Intent intent = new Intent(context, OneKeyDeliverActivity.class);
        intent.putExtra("applyJobFlag", applyJobFlag);
        context.startActivity(intent);
    }

    private void loadApplyJobs(String applyJobFlag) {
        showStateOnly(2311);
        // A null or empty flag shows state 2313 and sends no request.
        if (TextUtils.isEmpty(applyJobFlag)) {
            showStateOnly(2313);
            return;
        }
        // The flag is appended directly to the request name, and no body parameters are sent.
        NetWorkRequestUtils.sendRequest(this, "get_job_list_apply&apply_job_flag=" + applyJobFlag, null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        JSONArray arr = obj.optJSONArray("data");
                        // Only a non-empty array replaces the lists. An empty or missing array
                        // shows 暂无数据 and leaves the previous lists, which the finally block still
                        // hands to the adapter.
                        if (arr != null && arr.length() != 0) {
                            jobList.clear();
                            jobFlagList.clear();

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject job = arr.optJSONObject(i);
                                jobList.add(job);
                                String flag = job.optString("job_flag");
                                HashMap<String, String> map = new HashMap<>();
                                map.put("job_flag", flag);
                                map.put("whichPage", OneKeyDeliverActivity.class.getSimpleName());
                                jobFlagList.add(map);
                            }
                            showStateOnly(2312);
                        } else {
                            showState(2313, "暂无数据");
                        }
                    } else {
                        // On a failed response, the server msg becomes the state text.
                        String err = obj.optString("msg");
                        showState(2313, err);
                    }
                } catch (Exception e) {
                    showState(2313, "对不起，没找到您要的信息！");
                    e.printStackTrace();
                } finally {
                    refreshLayout.setRefreshing(false);
                    // Runs on every path, so the spinner always stops and the adapter gets the
                    // lists whatever the response was.
                    adapter.setData(jobList, jobFlagList);
                }
            }
        });
    }

    /**
     * 批量投递，逗号拼接
     */
    private void deliverSelected() {
        List<JSONObject> list = adapter.getCheckedItems();
        // With nothing checked, a toast asks for a selection and no request is sent.
        if (list.size() == 0) {
            ToastUtils.showToast("请选择需要投递的职位");
            return;
        }
        StringBuilder flag = new StringBuilder();
        // The separator goes only between items: flags a, b, c give "a,b,c", and a single item
        // gives just its flag.
        for (int i = 0; i < list.size(); i++) {
            flag.append(list.get(i).optString("job_flag"));
            if (i != list.size() - 1) flag.append(",");
        }

        NetWorkRequestUtils.sendRequest(this, "batch_apply&job_flags=" + flag.toString(), null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only a success response shows the toast and closes the screen; any other
                    // outcome leaves the screen open.
                    if (obj.optBoolean("success")) {
                        ToastUtils.showToast("投递成功");
                        finish(); // 投递成功后关闭当前界面
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadData() {
        String applyJobFlag = getIntent().getStringExtra("applyJobFlag");
        loadApplyJobs(applyJobFlag);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rv_deliverSuccess);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OneKeyDeliverAdapter(this, false, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        initTitleBar();
        setTitleLineVisible(false);
        setBackIconVisible(true);
        findViewWithClick(R.id.btn_deliverSuccessSure, true);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_color));
        // Pull-down re-runs the full load, including state 2311 and the flag check.
        refreshLayout.setOnRefreshListener(() -> loadData());
        initLoadFailViews();
        initLoadingViews();

        initRecyclerView();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        loadData();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_deliverSuccessSure) {
            deliverSelected();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_deliver);

        initView();
        loadData();
    }

    @Override
    public void showState(int status, String noDataMsg) {
        // Visibility is set before super.showState, and the list shows only for state 2312 with
        // jobs loaded.
        if (status == 2312 && jobList != null && jobList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        super.showState(status, noDataMsg);
    }
}
