/*
 * Shows a paged list of job postings fetched with the "recruit_search" request, under a collapsing
 * header whose scroll offset steps the status bar through several colors. onCreate builds the
 * views and loads page one. Swipe-to-refresh, retry and refreshJobs reset pageNo and updateFlag to
 * start over, while the recycler's pull listener increments pageNo to append the next page.
 * requestJobs fills requestParams, and its callback rewrites jobList, rolls pageNo back on failure
 * and picks the loading, content or failure state. HomeConditionBar receives the app bar, clicks,
 * back presses and pause events.
 */
package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CommonHomePagFragmentAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.HomeConditionBar;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDirectRecruitmentActivity extends BaseActivity {

    private CommonHomePagFragmentAdapter adapter;
    private HomeConditionBar conditionBar;
    /**
     * Sent with every request. The three paging keys are overwritten on each call, and any other
     * keys put through getRequestParams stay for later requests.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Rows from all loaded pages. It is cleared only when a successful response for page 1
     * arrives, and it decides the content-versus-failure state and whether swipe refresh is
     * enabled.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private XRecyclerView recyclerView;
    /**
     * Subtracted from the header's top to size the status bar color steps.
     */
    private int titleHeight=AppUtils.dip2px(48.0F);
    /**
     * Last color passed to updateStatusBar, so repeated offsets with the same color skip the
     * re-init.
     */
    private int currentStatusBarColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_direct_recruitment);
        // The status bar is transparent and the content is not fitted to system windows, so the
        // header draws beneath it. This is why the toolbar is padded by the status bar height
        // below.
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(R.color.color_00000000)
                .init();
        // Must run before loadFirstPage, because the request callback uses recyclerView and
        // adapter.
        initViews();
        loadFirstPage();
    }


    private void loadFirstPage() {
        // 2311: loading state
        showStateOnly(2311);
        requestJobs();
    }

    private void initRecyclerView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        recyclerView = (XRecyclerView) findView(R.id.recycleView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommonHomePagFragmentAdapter(this, true,recyclerView);
        recyclerView.setAdapter(adapter);

        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from page 1 with an empty updateFlag; the callback then clears jobList
                // and stores a fresh flag.
                swipeRefreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                requestJobs();
            }
        });

        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                // Requests the next page; if it fails, the callback steps pageNo back so the next
                // pull retries the same page.
                pageNo++;
                requestJobs();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        if (conditionBar == null) {
            conditionBar = new HomeConditionBar(this, CompanyDirectRecruitmentActivity.class.getSimpleName(), this, null);
            conditionBar.setConditionLineVisible(false);
        }
        initTitleBar();
        initLoadFailViews();
        initLoadingViews();
        setTitleText("企业直招");
        setTitleVisible(false);
        setTitleLineVisible(false);
        LinearLayout titleDesLayout=(LinearLayout) findView(R.id.ll_titleDes);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        Toolbar toolBar=(Toolbar) findView(R.id.toolBar);

        toolBar.setPadding(0,AppUtils.getStatusBarHeight(this),0,0);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Change the status bar color in steps as the header collapses
                int t=(titleDesLayout.getTop()-titleHeight)/4+10;
                if(Math.abs(verticalOffset)<t){
                    updateStatusBar(R.color.color_00000000,false);
                }else if(Math.abs(verticalOffset)<(2*t)){
                    updateStatusBar(R.color.color_f9f9f9,false);
                }else if(Math.abs(verticalOffset)<(3*t)){
                    updateStatusBar(R.color.color_f1f1f1,false);
                }else{
                    updateStatusBar(R.color.white,true);
                }
                // Swipe refresh only works when the header is fully expanded and rows exist. A
                // refresh already running is left enabled so its spinner can finish.
                if (verticalOffset == 0 && jobList != null && jobList.size() > 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    if (!swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });

        conditionBar.setAppBarLayout(appBarLayout);



        initRecyclerView();
    }

    private void requestJobs() {
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(this, "recruit_search", requestParams,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // Captured before any rollback below, so the adapter receives the page
                        // number that was requested.
                        final int page = pageNo;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            int len = 0;
                            if (success) {
                                // For the first page, pageNo values below 1 are reset to 1. The
                                // server's "time" is kept as updateFlag for the following page
                                // requests, and the old rows are dropped.
                                if (pageNo <= 1) {
                                    pageNo = 1;
                                    updateFlag = jsonObject.optString("time");
                                    jobList.clear();
                                }
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                if (dataArray != null) {
                                    len = dataArray.length();
                                    for (int i = 0; i < len; i++) {
                                        jobList.add(dataArray.optJSONObject(i));
                                    }
                                }
                            } else if (pageNo > 1) {
                                pageNo--;
                            }
                            // The second argument tells the recycler whether this page returned
                            // any rows.
                            recyclerView.setLoadResult(success, len > 0);
                            if (jobList.size() > 0) {
                                // 2312: content state
                                showStateOnly(2312);
                                // Earlier pages stay on screen when a later page fails; only a
                                // toast reports the failure.
                                if (!success) {
                                    ToastUtils.showShortToast("加载数据失败!");
                                }
                            } else {
                                // With no rows, an empty successful result gets a fixed hint,
                                // while a failed one shows the server's "msg".
                                String msg = success ? "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！"
                                        : jsonObject.optString("msg");

                                // 2313: failed state with message
                                showState(2313, msg);
                            }
                        } catch (JSONException e) {
                            // The same page rollback as for an unsuccessful response applies when
                            // the body cannot be parsed.
                            if (pageNo > 1) {
                                pageNo--;
                                recyclerView.setLoadResult(false, true);
                            }
                            showState(2313, "对不起，没找到您要的信息！");
                            AppLog.logException(e.getLocalizedMessage());
                        } finally {
                            // Runs on every path, so the adapter and the refresh spinner are
                            // updated even after a parse error.
                            adapter.replaceJobs(jobList, page);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onRetry() {
        // A retry does a full reload from page 1 rather than repeating the last page.
        super.onRetry();
        refreshJobs();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called here, so whether the screen closes is left to conditionBar.
        conditionBar.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Every click id is forwarded after the base handling, and conditionBar decides which ids
        // it acts on.
        conditionBar.handleScrollAction(id);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Popups opened by the condition bar are closed when the screen loses focus.
        conditionBar.dismissPopups();
    }


    public HashMap<String, String> getRequestParams() {
        return requestParams;
    }

    public void refreshJobs() {
        // Shows the loading state, then starts again from page 1 with an empty updateFlag.
        showStateOnly(2311);
        pageNo = 1;
        updateFlag = "";
        requestJobs();
    }

    private void updateStatusBar(int resId, boolean statusBarNum) {
        // The offset listener fires on every scroll step, so the title bar and ImmersionBar are
        // reconfigured only when the color changes. statusBarNum also controls whether the title
        // and its line are visible.
        if(currentStatusBarColor!=resId) {
            setTitleVisible(statusBarNum);
            setTitleBarColor(resId);
            ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(resId)
                    .init();
            setTitleVisible(statusBarNum);
            setTitleLineVisible(statusBarNum);
        }
        currentStatusBarColor=resId;
    }


    @Override
    public void showState(int state, String msg) {
        super.showState(state, msg);
        // The list is visible only in the content state with rows; every other state, including
        // failure, hides it.
        if (state == 2312 && jobList != null && jobList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }
}
