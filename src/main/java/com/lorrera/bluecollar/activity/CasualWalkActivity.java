/*
 * Shows a paged list of jobs that a "home_data" request returns for the keyword and filter
 * conditions passed in the intent. Swipe-to-refresh asks for page 1 again, and pull-up loading
 * asks for the next page. Each response goes through renderJobs, which adds the jobs to jobList
 * and jobFlagMaps and hands both lists, with the page number, to the adapter. conditionMap is
 * shared by every request and also carries the paging fields. initViews must run before
 * initIntentData, because it creates searchUtils and initIntentData uses it before the first load.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CommonHomePagFragmentAdapter;
import com.lorrera.bluecollar.utils.CommonSearchConditionUtils;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CasualWalkActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private CommonHomePagFragmentAdapter adapter;
    private CommonSearchConditionUtils searchUtils;

    /**
     * Also sets orderType to recommend_list and tags each job's flag map with a whichPage entry.
     */
    private boolean fromMessagePage; // 从消息页面过来的 标志

    // 搜索条件
    private HashMap<String, String> conditionMap = new HashMap<>();
    /**
     * Holds jobs from every page loaded so far. It is cleared only when a first-page response
     * brings a non-null array, and it matches jobFlagMaps index by index.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Holds one map per job, in the same order as jobList, with its job_flag and, when opened from
     * the message page, its whichPage entry.
     */
    private ArrayList<HashMap<String, String>> jobFlagMaps = new ArrayList<>();
    /**
     * Sent as order_type on every request. Swipe-to-refresh keeps it, while refresh() clears it.
     */
    private String orderType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casual_walk);
        setStatusBarColor(R.color.white);

        // initTitleBar, then initViews, then initIntentData: the last one needs searchUtils from
        // initViews and starts the first request.
        initTitleBar();
        initViews();
        initIntentData();
    }

    /**
     * 初始化Intent传递过来的值
     */
    private void initIntentData() {
        fromMessagePage = getIntent().getBooleanExtra("fromMessagePageFlag", false);
        orderType = fromMessagePage ? "recommend_list" : "";

        showStateOnly(2311);

        // 搜索的关键字
        String keyword = getIntent().getStringExtra("keyword");
        // The keyword key is always present, as an empty string when the extra is missing or
        // empty.
        conditionMap.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);

        // 搜索的条件
        @SuppressWarnings("unchecked")
        HashMap<String, String> intentConditionMap = (HashMap<String, String>) getIntent().getSerializableExtra("conditionMap");
        // Added after the keyword, so a "keyword" entry in the passed conditions replaces the
        // separate keyword extra.
        if (intentConditionMap != null) conditionMap.putAll(intentConditionMap);

        // 其他的条件
        @SuppressWarnings("unchecked")
        HashMap<String, Object> otherMap = (HashMap<String, Object>) getIntent().getSerializableExtra("otherConditionMap");
        @SuppressWarnings("unchecked")
        List<String> selectAreaList = otherMap == null ? null : (List<String>) otherMap.get("selectAreaList");
        @SuppressWarnings("unchecked")
        HashMap<String, String> moreConditionMap = otherMap == null ? null : (HashMap<String, String>) otherMap.get("moreMap");

        // 筛选条件的初始化操作放到请求数据的前面
        searchUtils.setConditions(selectAreaList, moreConditionMap, conditionMap.get("calling_id"), conditionMap.get("search_jobsorts"), intentConditionMap);

        loadData();
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitleText("全部工作");
        initLoadingViews();
        initLoadFailViews();

        // Sets refreshLayout while the title bar is set up, ahead of initViews, which looks it up
        // again.
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        recyclerView = (XRecyclerView) findView(R.id.recycleView);

        LinearLayoutManager layout = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layout);
        adapter = new CommonHomePagFragmentAdapter(this, true, recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setSwipeRefreshLayout(refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 and an empty updateflag so the server is asked for a fresh
                // first page. orderType is left as it is.
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                loadData();
            }
        });

        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                // Incremented before the request, and renderJobs steps it back if this page fails.
                pageNo++;
                loadData();
            }
        });

        // Created only once, so the filter state survives repeated calls.
        if (searchUtils == null) {
            searchUtils = new CommonSearchConditionUtils(this, CasualWalkActivity.class.getSimpleName(), this, null);
        }
    }

    /**
     * 从服务器获取到数据
     */
    private void loadData() {

        // Written into the shared map, so getConditionMap callers also see the current paging
        // values.
        conditionMap.put("page_pageno", "" + pageNo);
        conditionMap.put("page_pagesize", "" + pageSize);
        conditionMap.put("updateflag", updateFlag);

        // The path always carries type=1 and is_rand_visit=1. An empty orderType sends order_type
        // with no value.
        NetWorkRequestUtils.sendRequest(this, "home_data&type=" + 1 + "&is_rand_visit=" + 1 + "&order_type=" + orderType, conditionMap, new NetWorkRequestUtils.ResultCallback() {

            @Override
            public void onResult(String jsonData) {

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    if (jsonObject.optBoolean("success")) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        // A response without a data array is rendered like a failed one.
                        if (null == data) {
                            renderJobs(null, "");
                            return;
                        }

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jobjsData = data.optJSONObject(i);
                            // Null entries count as type 0 and are skipped.
                            int showTypeNum = null == jobjsData ? 0 : jobjsData.optInt("type");
                            if (showTypeNum == 1) { // type=1  职位
                                JSONArray jobArray = jobjsData.optJSONArray("data");
                                // The time comes from the top-level response, not from the block.
                                String time = jsonObject.optString("time");
                                renderJobs(jobArray, time);
                            }
                        }
                    } else {
                        renderJobs(null, "");
                    }
                } catch (JSONException e) {
                    renderJobs(null, "");
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // Runs on success, failure and parse errors alike, so the spinner never stays
                    // on.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        showStateOnly(2311);
        loadData();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    /**
     * 获取搜索条件
     *
     * @return 筛选条件
     */
    public HashMap<String, String> getConditionMap() {
        // Returns the live map, so changes a caller makes go into the next request.
        return conditionMap;
    }

    /**
     * 重新加载第一页数据
     */
    public void refresh() {
        showStateOnly(2311);
        // 重置分页和排序
        pageNo = 1;
        updateFlag = "";
        // Unlike swipe-to-refresh, this also drops the recommend_list order.
        orderType = "";
        loadData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        searchUtils.resetHighlight();
    }

    @Override
    public void onPause() {
        super.onPause();
        searchUtils.resetHighlight();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Every click is passed to searchUtils by view id, after the base handling.
        searchUtils.onMenuSelected(id);
    }

    @Override
    public void showState(int visibility, String message) {
        super.showState(visibility, message);
        // Swipe refresh is enabled only in state 2312, the state renderJobs uses when jobs are
        // listed; every other state disables it.
        refreshLayout.setEnabled(visibility == 2312);
    }

    private void renderJobs(JSONArray jobs, String time) {
        try {
            if (jobs != null) {
                // Any pageNo of 1 or less counts as the first page and is clamped to 1.
                boolean isFirstPage = pageNo <= 1;
                if (isFirstPage)  {
                    pageNo = 1;
                    // The first page's time is kept and sent as updateflag with the later page
                    // requests.
                    updateFlag = time;
                    jobList.clear();
                    jobFlagMaps.clear();
                }

                for (int i = 0; i < jobs.length(); i++) {
                    JSONObject job = jobs.optJSONObject(i);
                    jobList.add(job);

                    HashMap<String, String> jobFlagMap = new HashMap<>();
                    jobFlagMap.put("job_flag", job.optString("job_flag"));
                    if(fromMessagePage) {
                        jobFlagMap.put("whichPage", MessageFragment.class.getSimpleName());  // 从哪个页面跳过去的就放那个页面的className
                    }
                    jobFlagMaps.add(jobFlagMap);
                }
                // An empty page ends loading. For example, if page 3 returns 0 jobs, the call is
                // setLoadResult(true, false).
                boolean hasMoreData = jobs.length() > 0;
                recyclerView.setLoadResult(true, hasMoreData);

                // A first page with no jobs shows "暂无信息！", but an empty later page keeps the jobs
                // already listed.
                if(jobList.size() > 0) {
                    showStateOnly(2312);
                } else {
                    showState(2313, "暂无信息！");
                }
            } else if (jobList == null || jobList.size() == 0) {
                showState(2313, "对不起，没找到您要的信息！");
            } else {
                showStateOnly(2312);
            }
        } catch (Exception e) {
            showState(2313, "对不起，没找到您要的信息！");
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            // The adapter is updated even when rendering throws, so it always sees the current
            // lists and page number. A failed load-more then steps back a page and reports the
            // failure, so the next load-more asks for the same page again.
            adapter.updateJobs(jobList, jobFlagMaps, pageNo);
            // On page 1, a failure leaves pageNo at 1 and sends no load result to the recycler
            // view.
            if (jobs == null && pageNo > 1) {
                pageNo--;
                recyclerView.setLoadResult(false, true);
            }
        }
    }
}
