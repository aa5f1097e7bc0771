/*
 * Shows a paged list of new jobs, starting from a keyword and filter conditions passed in the
 * Intent, and reports which items were seen through an exposure builder attached to the list.
 * onCreate runs initView, then initRecyclerView, which creates the adapter and the condition bar,
 * then initData, which needs that bar to restore conditions before the first loadJobList. Every
 * response goes through showJobs, which rebuilds the lists on page 1, appends on later pages and
 * steps pageNo back when a later page fails. applyFilter restarts paging and decides whether the
 * request is marked as a filtered search. requestParams is shared state: keyword, filters and
 * paging all live in it across requests.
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

public class NewPositionActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private CommonHomePagFragmentAdapter adapter;
    private HomeConditionBar conditionBar;   //筛选菜单栏
    /**
     * Tracks item exposure for this list. It is tagged with the class name, given to the adapter,
     * asked to report when scrolling stops and refreshed when page 1 arrives.
     */
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;

    private HashMap<String, String> requestParams = new HashMap<>();
    private List<JSONObject> jobList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> jobFlagList = new ArrayList<>();

    // 有筛选条件时传 is_newjob_search = 1
    private String isNewJobSearch = "";

    private void initData() {
        showStateOnly(2311);

        // A missing or empty keyword extra is sent as an empty string.
        String linkKeyWord = getIntent().getStringExtra("keyword");
        String keyword = TextUtils.isEmpty(linkKeyWord) ? "" : linkKeyWord;

        requestParams.put("keyword", keyword);

        // The conditionMap entries are merged into the request, so they also supply the calling_id
        // and search_jobsorts passed to the condition bar below.
        HashMap searchConditionMap = (HashMap) getIntent().getSerializableExtra("conditionMap");
        if (searchConditionMap != null) {
            requestParams.putAll(searchConditionMap);
        }

        HashMap otherCondMap = (HashMap) getIntent().getSerializableExtra("otherConditionMap");
        // Without otherConditionMap, both the area list and moreMap stay null, but the condition
        // bar still receives the merged request values.
        List<String> selectAreaList = otherCondMap == null ? null : (List<String>) otherCondMap.get("selectAreaList");
        HashMap<String, String> moreMap = otherCondMap == null ? null : (HashMap<String, String>) otherCondMap.get("moreMap");
        conditionBar.setConditions(selectAreaList, moreMap, requestParams.get("calling_id"), requestParams.get("search_jobsorts"), searchConditionMap);

        loadJobList();
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        recyclerView = (XRecyclerView) findView(R.id.recycleView);
        //设置layoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Created before the adapter, because the adapter is constructed with it.
        exposureBuilder = ScreenExposureStatisticsUtils.getBuilder(this, recyclerView);
        exposureBuilder.setTag(NewPositionActivity.class.getSimpleName());
        adapter = new CommonHomePagFragmentAdapter(this, true, recyclerView, exposureBuilder);
        recyclerView.setAdapter(adapter);

        //关联SwipeRefreshLayout和XRecyclerView
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        //刷新
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            pageNo = 1;
            updateFlag = "";
            loadJobList();
        });

        //加载更多
        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnScrollStopListener() {
            @Override
            public void onScrollStopped(RecyclerView recyclerView) {
                // Each time scrolling stops, the items currently visible are reported.
                exposureBuilder.reportVisibleItems();
            }

            @Override
            public void onPullRefresh() {
                pageNo++;
                loadJobList();
            }
        });

        // Created here rather than in initView; initData relies on it, so initRecyclerView must
        // run first.
        if (conditionBar == null) conditionBar = new HomeConditionBar(this, NewPositionActivity.class.getSimpleName(), this, null);
    }

    private void initView() {
        initTitleBar();
        setTitleText("新职位");
        initLoadFailViews();
        initLoadingViews();
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
    }

    private void loadJobList() {
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        // 判断是否从筛选进来，筛选的传“1”
        NetWorkRequestUtils.sendRequest(NewPositionActivity.this, "get_newjob_list&is_newjob_search="+isNewJobSearch, requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.optBoolean("success");
                    // Success passes the data array, which may be null, together with the response
                    // time. Failure and unparsable responses pass null, which showJobs handles as
                    // a failed page.
                    if (result) {
                        JSONArray arr = object.optJSONArray("data");
                        showJobs(arr, object.optString("time"));
                    } else {
                        showJobs(null, "");
                    }
                } catch (JSONException e) {
                    showJobs(null, "");
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // Stops the pull-down spinner whatever the outcome.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // A retry reloads the current pageNo rather than resetting to page 1.
        showStateOnly(2311);
        loadJobList();
    }

    /**
     * 标题栏左侧点击事件 - 返回
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        // The title back icon follows the same path as a hardware back press, so popups are
        // dismissed there too.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 273 with RESULT_OK (-1) hands the returned Intent and this adapter to the
        // fragment's helper.
        if (requestCode == 273 && resultCode == -1) {
            // 处理职位详情页返回后的列表标记
            HomePageJobListFragment.markVisitedJobs(data, adapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first, then the condition bar's popups are dismissed.
        conditionBar.dismissPopups();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        conditionBar.handleScrollAction(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_position);
        setStatusBarColor(R.color.white);

        initView();
        initRecyclerView();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        conditionBar.dismissPopups();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public HashMap<String, String> getRequestParams() {
        // Returns the live map shared with callers; changes made through it are sent with the next
        // request.
        return requestParams;
    }

    /**
     * 应用筛选条件
     */
    public void applyFilter() {
        showStateOnly(2311);
        pageNo = 1;
        // Page 1 with an empty updateFlag makes showJobs clear and rebuild the lists.
        updateFlag = "";

        // 标示由列表筛选条件进来
        isNewJobSearch = "";
        // Each flag is true when its filter is unset, and the salary bounds also count as unset
        // when equal to "不限". Any one of the eleven being set turns isNewJobSearch to "1".
        // Example: min_salary "不限" with every other key empty leaves it empty, while any non-empty
        // area sets it to "1".
        boolean areaTag = TextUtils.isEmpty(requestParams.get("area"));
        boolean minSalaryTag = TextUtils.isEmpty(requestParams.get("min_salary")) || TextUtils.equals(requestParams.get("min_salary"),"不限");
        boolean maxSalaryTag = TextUtils.isEmpty(requestParams.get("max_salary")) || TextUtils.equals(requestParams.get("max_salary"),"不限");
        boolean rewardIdTag = TextUtils.isEmpty(requestParams.get("reward_id"));
        boolean sexTag = TextUtils.isEmpty(requestParams.get("sex"));
        boolean ageIdTag = TextUtils.isEmpty(requestParams.get("age_id"));
        boolean workTag = TextUtils.isEmpty(requestParams.get("job_work_experience"));
        boolean scheduleTag = TextUtils.isEmpty(requestParams.get("schedule"));
        boolean onlineTag = TextUtils.isEmpty(requestParams.get("allow_online"));
        boolean paramIdTag = TextUtils.isEmpty(requestParams.get("param_ids"));
        boolean callingTag = TextUtils.isEmpty(requestParams.get("calling_id"));
        if (!areaTag || !minSalaryTag || !maxSalaryTag || !rewardIdTag || !sexTag || !ageIdTag || !workTag || !scheduleTag || !onlineTag || !paramIdTag || !callingTag) {
            isNewJobSearch = "1";
        }

        loadJobList();
    }

    /**
     * @param jsonArray 职位数据
     * @param time 更新时间
     */
    private void showJobs(JSONArray jsonArray, String time) {
        // Snapshot taken before the failure branch can decrement pageNo. Example: if a pull for
        // page 3 fails, pageNo drops back to 2 for the next pull, while the adapter is still told
        // page 3.
        final int page = pageNo;
        try {
            if (jsonArray != null) {
                // The first page replaces both lists and stores the response time as updateFlag
                // for later pages.
                if (pageNo <= 1) {
                    pageNo = 1;
                    updateFlag = time;
                    jobList.clear();
                    jobFlagList.clear();
                }

                int dataNum = jsonArray.length();
                for (int i = 0; i < dataNum; i++) {
                    JSONObject job = jsonArray.optJSONObject(i);
                    jobList.add(job);
                    HashMap<String, String> flagMap = new HashMap<>();
                    flagMap.put("job_flag", job.optString("job_flag"));
                    // Each flag map also carries this class name under whichPage.
                    flagMap.put("whichPage", NewPositionActivity.class.getSimpleName());
                    jobFlagList.add(flagMap);
                }
                // Reports success and whether this page had any rows.
                recyclerView.setLoadResult(true, dataNum > 0 ? true : false);
                if (jobList.size() > 0) {
                    showStateOnly(2312);
                } else {
                    showState(2313, "暂无数据");
                }
                // Exposure tracking restarts only when page 1 has just been loaded.
                if (exposureBuilder != null && pageNo == 1) {
                    exposureBuilder.refresh();
                }
            } else {
                // A failed load-more goes back to the last loaded page so the next pull retries it.
                if (pageNo > 1) {
                    pageNo--;
                    recyclerView.setLoadResult(false, true);
                }
                // A failure while jobs are already shown keeps the list state; only an empty list
                // gets the not-found message.
                if (jobList == null || jobList.size() == 0) {
                    showState(2313, "对不起，没找到您要的信息！");
                } else {
                    showStateOnly(2312);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the loop, shows the not-found state and is logged.
            showState(2313, "对不起，没找到您要的信息！");
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            // Runs on every path, so the adapter always gets the current lists and the page that
            // was requested.
            adapter.updateJobs(jobList, jobFlagList, page);
        }
    }

    @Override
    public void showState(int status, String noDataMsg) {
        super.showState(status, noDataMsg);
        // Pull-down refresh is enabled only while state 2312 is shown.
        refreshLayout.setEnabled(status == 2312 ? true : false);
    }
}
