/*
 * Shows a paged list of delivery records fetched from the server endpoint "apply_list", with
 * pull-down refresh and pull-up loading of the next page. Each response is parsed in loadRecords'
 * callback and appended to records, which is then handed to the adapter. pageNo and updateFlag are
 * shared state between the gesture listeners, onRetry and the callback: a refresh resets both, and
 * the first successful page stores the server "time" value as updateFlag for later page requests.
 * Going back returns the adapter's item count as the activity result.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.ResumeDeliveryRecordAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投递记录
 */

public class ResumeDeliveryRecordActivity extends BaseActivity {
    private SListView listView;
    private SwipeRefreshLayout refreshLayout;
    private TextView reminderView;
    private ResumeDeliveryRecordAdapter adapter;
    /**
     * Reused for every request; each load overwrites the same three keys with the current paging
     * values.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Holds every page loaded so far; it is cleared only when a successful first-page response
     * arrives, so a failed refresh keeps the old rows.
     */
    private List<JSONObject> records = new ArrayList<>();

    /**
     * Links the swipe layout to the list so that both gestures end in loadRecords.
     */
    private void initListView() {
        refreshLayout = findView(R.id.swipeRefreshLayout);
        listView = findView(R.id.sListView);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new ResumeDeliveryRecordAdapter(this);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 with an empty updateFlag, so the response clears
                // records and captures a fresh "time" value.
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                loadRecords();
            }
        });

        listView.setUpPullRefreshListener(new SListView.OnUpPullRefreshListener() {
            @Override
            public void onPullUp() {
                pageNo++;
                loadRecords();
            }
        });
    }

    private void initPage() {
        initTitleBar();
        initLoadFailViews();
        initLoadingViews();

        setTitleText("投递进度");
        reminderView = findView(R.id.tv_postDeleteReminder);
        initListView();

        // The list stays hidden until a response arrives, because showState only shows it for
        // state 2312.
        showStateOnly(2311);
        loadRecords();
    }

    private void loadRecords() {
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);

        NetWorkRequestUtils.sendRequest(this, "apply_list", requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                JSONObject obj = null;
                JSONArray dataArray = null;
                boolean isSuccess = false;
                int dataSize = 0;

                try {
                    obj = new JSONObject(response);
                    isSuccess = obj.optBoolean("success");
                    if (isSuccess) {
                        // Any pageNo of 1 or less counts as the first page, for example 0 becomes
                        // 1, and only this path replaces updateFlag.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = obj.optString("time");
                            //首页先清空再加载
                            records.clear();
                        }

                        dataArray = obj.optJSONArray("data");
                        // A missing "data" array is treated as empty, which makes dataSize 0 and
                        // ends paging.
                        if (dataArray == null) {
                            dataArray = new JSONArray();
                        }
                        dataSize = dataArray.length();
                        for (int i = 0; i < dataArray.length(); i++) {
                            records.add(dataArray.optJSONObject(i));
                        }
                    }

                    // More pages are assumed whenever this page returned at least one item, so
                    // paging stops only after a page comes back empty.
                    boolean hasMore = dataSize > 0;
                    listView.onLoadFinished(isSuccess, hasMore);
                    // Once any rows exist, a failed page only shows a toast and the list stays
                    // visible.
                    if (records.size() > 0) {
                        showStateOnly(2312);
                        if (!isSuccess) {
                            ToastUtils.showShortToast("加载数据失败!");
                        }
                    } else {
                        // With no rows, success shows the default hint, while failure shows the
                        // server's "msg" text instead.
                        String hintsString = "没有投递记录显示，去找找自己心仪的职位投递吧！";
                        if (!isSuccess) {
                            hintsString = obj.optString("msg");
                        }
                        showStateWithIcon(2313, hintsString, R.mipmap.no_content_apply_position_record);
                    }

                } catch (JSONException e) {
                    // An unparsable response switches to the empty state even when rows were
                    // already loaded.
                    showStateWithIcon(2313, "对不起，没找到您要的信息", R.mipmap.no_content_apply_position_record);
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome, including a JSON error, so the adapter always matches
                    // records and the spinner stops.
                    adapter.setItems(records);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }


    @Override
    public void onRetry() {
        super.onRetry();
        // Retry starts over like a pull-down refresh.
        pageNo = 1;
        updateFlag = "";
        showStateOnly(2311);
        loadRecords();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        Intent intent = new Intent();
        // The returned count is the number of rows loaded so far, not a server total.
        intent.putExtra("resumeDeliveryCount", adapter.getCount());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_delivery_record);

        initPage();

        loadRecords();
    }

    @Override
    public void showState(final int state, final String hintable) {
        super.showState(state, hintable);
        // Only state 2312 shows the list and the reminder; every other state hides both.
        refreshLayout.setVisibility(state == 2312 ? View.VISIBLE : View.GONE);
        reminderView.setVisibility(state == 2312 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadingDialog(String showText) {
        super.showLoadingDialog(showText);
    }
}
