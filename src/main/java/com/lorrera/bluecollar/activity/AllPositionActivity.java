/*
 * Lists job postings, fetched page by page from the "home_data" request with the filters carried
 * in by the launching intent. onCreate must create the views and the HomeConditionBar before
 * reading the intent conditions, because that step pushes the filters into the bar and starts the
 * first request. Every request reads the shared conditionMap plus the inherited pageNo, pageSize
 * and updateFlag fields, and handleJobData rewrites those paging fields from each response.
 * Pull-to-refresh, load-more, retry and resetAndReload all go through requestJobs, and the results
 * reach the adapter through handleJobData. showState is overridden so pull-to-refresh is enabled
 * only while the list state is shown.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CommonHomePagFragmentAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.HomeConditionBar;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ScreenExposureStatisticsUtils;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 全部工作
 */
public class AllPositionActivity extends BaseActivity
{

    private XRecyclerView recyclerView;
    private CommonHomePagFragmentAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Request parameters, sent as-is with every request; getConditionMap hands out this same
     * instance, so changes made through it apply to the next request.
     */
    private HashMap<String, String> conditionMap = new HashMap<>();
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Kept index-aligned with jobList: entry i holds the job_flag of job i and, when opened from
     * the message page, a whichPage marker.
     */
    private ArrayList<HashMap<String, String>> jobFlagList = new ArrayList<>();
    private HomeConditionBar listController;
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;
    private boolean fromMessage;
    /**
     * Appended to the request path as order_type; empty except when the screen was opened from the
     * message page.
     */
    private String orderType = "";

    /**
     * The call order matters: readIntentConditions uses listController, which is only created at
     * the end of initRecyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casual_walk);

        setStatusBarColor(R.color.white);
        initViews();
        initRecyclerView();
        readIntentConditions();
    }

    private void readIntentConditions() {
        Intent intent = getIntent();
        fromMessage = intent.getBooleanExtra("fromMessagePageFlag", false);
        // 2311 makes the base overlay show the loading layout and start its animation until a
        // response arrives.
        orderType = fromMessage ? "recommend_list" : "";
        showStateOnly(2311);

        String keywords = intent.getStringExtra("keyword");
        // Put before the intent's own condition map is merged, so a "keyword" entry in that map
        // overrides this one.
        conditionMap.put("keyword", TextUtils.isEmpty(keywords) ? "" : keywords);

        //筛选条件
        HashMap<String, String> otherConditionMap = (HashMap<String, String>) intent.getSerializableExtra("conditionMap");
        if (otherConditionMap != null) {
            conditionMap.putAll(otherConditionMap);
        }


        // The address list and "more" map come from a separate extra and are only handed to the
        // condition bar for display; they are not copied into conditionMap.
        HashMap<String, Object> selectConditionMap = (HashMap<String, Object>) intent.getSerializableExtra("otherConditionMap");
        List selectAddressList = selectConditionMap == null ? null : (List) selectConditionMap.get("selectAreaList");
        HashMap<String, String> moreSelectMap = selectConditionMap == null ? null : (HashMap<String, String>) selectConditionMap.get("moreMap");

        listController.setConditions(
                selectAddressList,
                moreSelectMap,
                conditionMap.get("calling_id"),
                conditionMap.get("search_jobsorts"),
                otherConditionMap);

        requestJobs();
    }

    private void initRecyclerView() {
        refreshLayout = findView(R.id.swipeRefreshLayout);
        recyclerView = findView(R.id.recycleView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        exposureBuilder = ScreenExposureStatisticsUtils.getBuilder(this, recyclerView);
        exposureBuilder.setTag(AllPositionActivity.class.getSimpleName());

        adapter = new CommonHomePagFragmentAdapter(this, true,recyclerView, exposureBuilder );
        recyclerView.setAdapter(adapter);
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        // A manual refresh restarts from page 1 with an empty updateFlag, so handleJobData
        // replaces the list instead of appending to it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                requestJobs();
            }
        });

        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnScrollStopListener() {
            @Override
            public void onScrollStopped(RecyclerView view) {
                exposureBuilder.reportVisibleItems();
            }

            @Override
            public void onPullRefresh() {

                // Load-more advances the page before requesting; handleJobData steps it back if
                // that page fails.
                pageNo++;
                requestJobs();
            }
        });

        // Guarded so the condition bar is only created once for this activity.
        if (listController == null) {
            listController = (new HomeConditionBar(this, AllPositionActivity.class.getSimpleName(), this, null));
        }
    }

    private void initViews()
    {
        initTitleBar();
        setTitleText("全部工作");
        initLoadFailViews();
        initLoadingViews();
        refreshLayout = findView(R.id.swipeRefreshLayout);
    }


    /**
     * 请求职位
     */
    private void requestJobs() {
        // Paging values are written into the shared map just before each send, so every call
        // reflects the current pageNo and updateFlag.
        conditionMap.put("page_pageno", "" + pageNo);// 页码
        conditionMap.put("page_pagesize", "" + pageSize);// 页面数据量大小
        conditionMap.put("updateflag", updateFlag + "");
        NetWorkRequestUtils.sendRequest(AllPositionActivity.this,
                "home_data&type=1&is_rand_visit=1&order_type=" + orderType,
                conditionMap,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String netCacheResult) {
                        try {
                            JSONObject json = new JSONObject(netCacheResult);
                            if (json.optBoolean("success")) {
                                JSONArray moduleList = json.optJSONArray("data");//模块
                                for (int i = 0; i < moduleList.length(); i++) {
                                    JSONObject moduleJSON = moduleList.optJSONObject(i);
                                    // Only modules of type 1 are treated as job data, each passed
                                    // with the response's top-level "time"; if success is true but
                                    // no module has type 1, handleJobData is not called.
                                    if (moduleJSON.optInt("type") == 1) {
                                        handleJobData(moduleJSON.optJSONArray("data"), json.optString("time"));
                                    }
                                }
                            } else {
                                // An unsuccessful response or malformed JSON takes the same path
                                // as a failed load.
                                handleJobData(null, "");
                            }
                        } catch (JSONException e) {
                            handleJobData(null, "");
                            AppLog.logException(e.getLocalizedMessage());
                        } finally {
                            // Stops the refresh spinner whatever the outcome of the parse.
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }


    /**
     * Triggered by tapping the failure text in the base overlay; it shows the loading state again
     * and re-requests the current page.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        showStateOnly(2311);
        requestJobs();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a result for request code 0x111 that came back with RESULT_OK is forwarded,
            // with the adapter, to HomePageJobListFragment.markVisitedJobs.
            if (requestCode == 0x111&&resultCode==RESULT_OK) {
                HomePageJobListFragment.markVisitedJobs(data, adapter);
        }
    }

    /**
     * The condition bar's popups are dismissed after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        listController.dismissPopups();
    }

    /**
     * Every click is passed to the condition bar by id after the base class has dispatched the
     * title-bar and retry clicks.
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);
        int id = v.getId();
        listController.handleScrollAction(id);
    }

    @Override
    public void onPause() {
        super.onPause();
        listController.dismissPopups();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Returns the live map rather than a copy.
     */
    public HashMap<String, String> getConditionMap() {
        return conditionMap;
    }

    //重置条件
    public void resetAndReload() {
        showStateOnly(2311);
        pageNo = 1;
        updateFlag = "";
        // Dropping orderType means a screen opened from the message page no longer asks for
        // recommend ordering after a reset; the other filters in conditionMap are kept.
        orderType = "";
        requestJobs();
    }

    /**
     * 处理职位相关数据
     */
    private void handleJobData(JSONArray result, String time) {
        // Captured first because the failure branch below may decrement pageNo.
        final int page = pageNo;
        try {
            if (result != null) {//请求成功
                // A first-page result clamps pageNo to 1, stores the server time as updateFlag for
                // later requests, and clears both lists so the new page replaces the old ones.
                if (pageNo <= 1) {
                    pageNo = 1;
                    updateFlag = time;
                    jobList.clear();
                    jobFlagList.clear();
                }
                for (int i = 0; i < result.length(); i++) {
                    JSONObject info = result.optJSONObject(i);
                    jobList.add(info);
                    HashMap flagMap = new HashMap<String, String>();
                    flagMap.put("job_flag", info.optString("job_flag"));
                    if (fromMessage) {
                        flagMap.put("whichPage", MessageFragment.class.getSimpleName());
                    }
                    jobFlagList.add(flagMap);
                }
                // hasMore is judged only by whether this page was non-empty, so a short but
                // non-empty page still lets another load be attempted.
                recyclerView.setLoadResult(true, result.length() > 0);

                if (jobList.size() > 0) {
                    showStateOnly(2312);
                } else {
                    showState(2313, "暂无数据");
                }

                // Exposure tracking is reset only when the list has just been rebuilt from page 1.
                if (exposureBuilder != null && pageNo == 1) {
                    exposureBuilder.refresh();
                }
            } else {
                // A failed load-more rolls the page back so the same page is requested next time,
                // and reports the failure so the footer offers another load.
                if (pageNo > 1) {
                    pageNo--;
                    recyclerView.setLoadResult(false, true);
                }
                // A failure with jobs already listed keeps them visible; only an empty list shows
                // the error text.
                if (jobList == null || jobList.size() == 0) {
                    showState(2313, "对不起，没找到您要的信息！");
                } else {
                    showStateOnly(2312);
                }
            }
        } catch (Exception e) {
            showState(2313, "对不起，没找到您要的信息！");
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            // The adapter is refreshed on every outcome, including failures, with the page number
            // that was requested.
            adapter.updateJobs(jobList, jobFlagList, page);
        }
    }

    /**
     * Also reached through showStateOnly, so every state change toggles pull-to-refresh; it is
     * enabled only for 2312, the state in which the base overlay hides both the loading and the
     * failure layouts.
     */
    @Override
    public void showState(int whichState, String message){
        super.showState(whichState, message);
        refreshLayout.setEnabled(whichState == 2312);
    }

}
