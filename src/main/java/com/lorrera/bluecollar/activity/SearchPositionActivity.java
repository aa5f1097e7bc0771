/*
 * Shows a paged list of job search results. Keyword and filter maps from the launching Intent are
 * merged into requestParams, and loadData posts them with the page number and update flag.
 * showJobList folds each response into dataList and itemParamsList, then hands both lists to the
 * adapter. Pull-to-refresh and refreshData restart at page one with an empty flag, while scrolling
 * to the end requests the next page. HomeConditionBar gets the same filters, sees every click id,
 * and has its popups closed on pause and back.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CommonHomePagFragmentAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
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

public class SearchPositionActivity extends BaseActivity {
    private XRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView searchTextView;
    private HomeConditionBar searchHelper;

    /**
     * Shared by every request: filters put here once by initFromIntent stay in place, while the
     * page and flag entries are overwritten on each load. getRequestParams returns this same map,
     * so changes made through it reach the next request.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Grows across pages and is cleared only when page one is shown. Whether it is empty decides
     * if a failed load shows the empty state or keeps the old items.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    /**
     * Holds one exposure entry per item whose data_type is 1, so it can have fewer entries than
     * dataList.
     */
    private ArrayList<HashMap<String, String>> itemParamsList = new ArrayList<>();

    private CommonHomePagFragmentAdapter adapter;
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;

    // 初始化各个控件
    private void initViews() {
        initLoadFailViews();
        initLoadingViews();

        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);

        findViewWithClick(R.id.iv_back, true);
        searchTextView = (TextView) findViewWithClick(R.id.tv_search, true);
    }

    // 请求职位数据
    private void loadData() {
        // Page values are sent as strings, so pageNo 2 goes as "2". updateflag carries the time
        // from the last page-one response, or "" after a refresh.
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", updateFlag);

        // A missing data array, a false success flag or a parse error all reach showJobList with
        // null. The finally stops the refresh spinner whether or not parsing throws.
        NetWorkRequestUtils.sendRequest(this, "home_data&type=1", requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        if (null == dataArray) {
                            showJobList(null, "");
                            return;
                        }
                        // Each entry of type 1 is passed on with the top-level time. Entries of
                        // other types are ignored, and if none has type 1, showJobList is not
                        // called at all.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject1 = dataArray.optJSONObject(i);
                            if (null != jsonObject1 && jsonObject1.optInt("type") == 1) {
                                showJobList(jsonObject1.optJSONArray("data"), jsonObject.optString("time"));
                            }
                        }
                    } else {
                        showJobList(null, "");
                    }
                } catch (JSONException e) {
                    showJobList(null, "");
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    // 加载职位列表
    private void showJobList(JSONArray jsonArray, String time) {
        try {
            // jsonArray为空时，已有数据则保持显示，否则显示空布局
            if (null == jsonArray) {
                if (null == dataList || dataList.size() == 0) {
                    // 没有任何数据
                    showState(2313, "对不起，没找到您要的信息！");
                } else {
                    // 已经有前面的数据了
                    showStateOnly(2312);
                }
                return;
            }

            // 下拉刷新的第一页，清空数据集合
            if (pageNo <= 1) {
                pageNo = 1;
                updateFlag = time;
                dataList.clear();
                itemParamsList.clear();
            }

            // 待更新到列表的数据
            JSONObject jsonObject;
            // Every item goes into dataList, but only items with data_type 1 get an exposure entry
            // tagged with this activity's simple name.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                dataList.add(jsonObject);
                if (jsonObject.optInt("data_type") == 1) {
                    //曝光埋点
                    HashMap<String, String> itemParams = new HashMap<>();
                    itemParams.put("job_flag", jsonObject.optString("job_flag"));
                    itemParams.put("whichPage", SearchPositionActivity.class.getSimpleName());
                    itemParamsList.add(itemParams);
                }
            }

            // 更新加载更多的状态
            recyclerView.setLoadResult(true, jsonArray.length() > 0);
            if (dataList.size() > 0) {
                showStateOnly(2312);
            } else {
                // 没有任何数据
                showState(2313, "暂无数据");
            }

            //曝光上报数据
            if (null != exposureBuilder && pageNo == 1) {
                exposureBuilder.refresh();
            }
        } catch (Exception e) {
            // Any exception shows the not-found state, even when earlier pages are still in
            // dataList.
            showState(2313, "对不起，没找到您要的信息！");
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            // This runs in finally, so the adapter is always handed the current lists, even after
            // an exception part-way through the loop. A failed load-more then steps back a page
            // and reports the failure, so the next load-more asks for the same page again.
            adapter.updateJobs(dataList, itemParamsList, pageNo);
            if (null == jsonArray && pageNo > 1) {
                pageNo--;
                recyclerView.setLoadResult(false, true);
            }
        }
    }

    /**
     * The order matters: initViews and setupRecyclerView create the views, adapter and
     * searchHelper that initFromIntent and its first loadData rely on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_position);
        setStatusBarColor(R.color.white);
        initViews();
        setupRecyclerView();
        initFromIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Visited jobs are marked in the adapter only for request code 273 returning RESULT_OK
        // (-1).
        if (requestCode == 273 && resultCode == -1) {
            // 处理已经浏览过的职位
            HomePageJobListFragment.markVisitedJobs(data, adapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The condition bar's popups are closed whenever the activity leaves the foreground.
        searchHelper.dismissPopups();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        searchHelper.dismissPopups();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    public void showState(int state, String noDataMsg) {
        super.showState(state, noDataMsg);
        // Pull-to-refresh is enabled only in state 2312 and disabled in every other state.
        refreshLayout.setEnabled(state == 2312);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Every click id goes to the condition bar first; the back and search ids are then handled
        // here.
        searchHelper.handleScrollAction(id);
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                // Opening the search screen finishes this one rather than keeping it behind.
                AppUtils.startActivity(this, HomeSearchActivity.class);
                finish();
                break;

        }
    }

    public HashMap<String, String> getRequestParams() {
        return requestParams;
    }

    private void initFromIntent() {
        // 显示加载中
        showStateOnly(2311);

        // 搜索关键字
        String keyword = getIntent().getStringExtra("keyword");
        // A null or empty keyword is sent as an empty string.
        requestParams.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);

        // Filter entries are copied after the keyword, so a keyword entry in this map would
        // replace it.
        HashMap conditionMap = (HashMap) getIntent().getSerializableExtra("conditionMap");
        if (null != conditionMap) {
            requestParams.putAll(conditionMap);
        }
        HashMap otherConditionMap = (HashMap) getIntent().getSerializableExtra("otherConditionMap");

        List<String> areaList = null;
        HashMap more = null;
        if (otherConditionMap != null) {
            // The area list and the more-filters come only from otherConditionMap; without it,
            // both stay null.
            areaList = (List<String>) otherConditionMap.get("selectAreaList");
            more = (HashMap) otherConditionMap.get("moreMap");
        }

        // calling_id and search_jobsorts are read back from requestParams, so they are present
        // only if conditionMap supplied them.
        searchHelper.setConditions(areaList, more, requestParams.get("calling_id"), requestParams.get("search_jobsorts"), conditionMap);

        // 更新搜索词
        searchTextView.setText(TextUtils.isEmpty(keyword) ? "搜索职位名称/公司名称" : keyword);
        loadData();
    }

    /**
     * 初始化RecyclerView
     */
    private void setupRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);

        recyclerView = (XRecyclerView) findView(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // getBuilder may return null, so the tag is set only when a builder exists. The adapter
        // receives the builder either way.
        exposureBuilder = ScreenExposureStatisticsUtils.getBuilder(this, recyclerView);
        if (null != exposureBuilder) {
            exposureBuilder.setTag(SearchPositionActivity.class.getSimpleName());
        }
        adapter = new CommonHomePagFragmentAdapter(this, true, recyclerView, exposureBuilder);
        recyclerView.setAdapter(adapter);
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page one with an empty flag makes showJobList clear the old items
                // and take the new response time as the flag.
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                loadData();
            }
        });

        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnScrollStopListener() {
            @Override
            public void onScrollStopped(RecyclerView rv) {
                exposureBuilder.reportVisibleItems();
            }

            @Override
            public void onPullRefresh() {
                // The page number advances before the request; showJobList steps it back if the
                // request fails, so the same page is asked for again.
                pageNo++;
                loadData();
            }
        });
        // The condition bar is created once, here, before initFromIntent passes it the filters.
        if (null == searchHelper) {
            searchHelper = new HomeConditionBar(this, SearchPositionActivity.class.getSimpleName(), this, null);
        }
    }

    /**
     * Performs the same reset as pull-to-refresh, but shows the loading state instead of the
     * spinner.
     */
    public void refreshData() {
        showStateOnly(2311);
        pageNo = 1;
        updateFlag = "";
        loadData();
    }

    @Override
    public void onRetry() {
        // Retry reloads with the current page number and flag unchanged.
        super.onRetry();
        showStateOnly(2311);
        loadData();
    }
}
