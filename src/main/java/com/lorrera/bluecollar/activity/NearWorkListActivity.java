/*
 * Locates the device, then pages through nearby jobs from the map_search request and shows them in
 * a pull-to-refresh list under a collapsing app bar. onCreate builds the views before initData
 * starts locating, and the location callback triggers the first loadJobList. Pull-down resets to
 * page 1 and load-more increments pageNo; both feed the same loader. jobList and jobFlagList are
 * kept in step, one flag map per job, and both go to the adapter after every response. The right
 * title button opens a map page whose returned address and coordinates replace the current ones
 * and restart paging, while app bar scrolling drives the status bar tint and whether pull-down
 * refresh is enabled.
 */
package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.basic.utils.map.MapUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CommonHomePagFragmentAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.HomeConditionBar;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.GuideDialog;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近工作列表页
 */

public class NearWorkListActivity extends BaseActivity {
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private CommonHomePagFragmentAdapter adapter;
    private HomeConditionBar conditionBar;   //筛选菜单栏
    /**
     * Holds the city from the last location fix, or the address returned by the map page;
     * onRightClick passes it back to that page.
     */
    private String address;

    /**
     * Latitude and longitude as strings. Both stay null until a location fix succeeds or the map
     * page returns, and onRetry uses that to decide whether to locate again.
     */
    public String mapX, mapY;
    /**
     * Reused across requests, so any key put here stays in every later load; getRequestParams
     * exposes this same map.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Parallel to jobList: entry n holds the job_flag of job n.
     */
    private ArrayList<HashMap<String, String>> jobFlagList = new ArrayList<>();

    /**
     * Collapsed title bar height in pixels, subtracted from the header top in the offset listener.
     */
    private int titleBarHeight = AppUtils.dp2px(48.0F);
    /**
     * Last colour resource applied by setStatusBarColor; it starts at 0.
     */
    private int statusBarColor = 0;

    private void locate() {
        // The callback is asynchronous and runs after the fix attempt; only a successful fix leads
        // to the first page load.
        MapUtils.createRequest(this).setCallback((success, type) -> {
            if (success) {
                address = MapUtils.getCurrentLocation().getCity();
                mapX = String.valueOf(MapUtils.getCurrentLocation().getLatitude());
                mapY = String.valueOf(MapUtils.getCurrentLocation().getLongitude());
                loadJobList();
            } else {
                // Without a position there is nothing to query, so the failure state is shown
                // instead of calling loadJobList.
                showState(2313, "对不起，无法获取您的位置信息，\n请检查是否开启定位权限！");
            }
        });
    }

    private void initData() {
        // State 2311 is set first; the locate callback later replaces it, either through
        // loadJobList or through showState on failure.
        showStateOnly(2311);
        //定位
        locate();

        // The guide dialog is shown regardless of how locating turns out.
        if (PreferenceUtils.isShowNearWorkGuide()) {
            //附近工作引导弹窗
            GuideDialog dialog = new GuideDialog(this, "2");
            dialog.show();
        }
    }

    private void initRecyclerView() {
        refreshLayout = findView(R.id.swipeRefreshLayout);
        recyclerView = findView(R.id.recycleView);

        //设置layoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new CommonHomePagFragmentAdapter(this, true, recyclerView);
        recyclerView.setAdapter(adapter);

        //关联SwipeRefreshLayout和XRecyclerView
        recyclerView.setSwipeRefreshLayout(refreshLayout);

        //刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting pageNo to 1 and clearing updateFlag makes loadJobList take its
                // first-page branch, which clears both lists and stores a fresh time from the
                // response.
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                loadJobList();
            }
        });

        //加载更多
        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                // pageNo is incremented before loading so the request asks for the next page, and
                // the response appends to the existing lists.
                pageNo++;
                loadJobList();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // The bar is created only once; a later initView call reuses it.
        if (conditionBar == null) {
            conditionBar = new HomeConditionBar(this, NearWorkListActivity.class.getSimpleName(), this, null);
            conditionBar.setConditionLineVisible(false);
        }

        LinearLayout llTitleDes = findView(R.id.ll_titleDes);

        initTitleBar();
        initLoadFailViews();
        initLoadingViews();
        setTitleText("附近工作");

        setTitleVisible(false);
        setTitleLineVisible(false);

        //右侧定位按钮
        TextView tvRight = getRightTitleView();
        // The right title view can be null, so the icon and visibility are set only when it
        // exists.
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText("");
            tvRight.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.nearby_navigation_positioning, 0, 0, 0);
        }

        refreshLayout = findView(R.id.swipeRefreshLayout);

        //为状态栏留出顶部间距
        Toolbar toolbar = findView(R.id.toolBar);
        // ImmersionBar runs with fitsSystemWindows(false), so the toolbar is padded by the status
        // bar height to keep its content below the status bar.
        toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Splits the header's travel into bands of colorStep pixels, using integer
                // division. Example: a header top of 300 px and titleBarHeight of 144 px give (300
                // - 144) / 4 + 10 = 49. Offsets under 49 keep the bar transparent, under 98 use
                // f9f9f9 and under 147 use f1f1f1; from 147 on the bar turns white and the title
                // is shown.
                int colorStep = (llTitleDes.getTop() - titleBarHeight) / 4 + 10;
                if (Math.abs(i) < colorStep) {
                    setStatusBarColor(R.color.color_00000000, false);
                } else if (Math.abs(i) < colorStep * 2) {
                    setStatusBarColor(R.color.color_f9f9f9, false);
                } else if (Math.abs(i) < colorStep * 3) {
                    setStatusBarColor(R.color.color_f1f1f1, false);
                } else {
                    setStatusBarColor(R.color.white, true);
                }

                // Pull-down refresh is allowed only when the app bar is fully expanded (offset 0)
                // and at least one job is loaded. A refresh already in progress is left enabled so
                // its spinner keeps running.
                if (i == 0 && jobList != null && jobList.size() > 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setEnabled(false);
                    }
                }
            }
        });

        // The condition bar gets the same AppBarLayout whose offsets drive the colours above.
        conditionBar.setAppBarLayout(appBarLayout);

        // This runs last in initView, so recyclerView, adapter and the refresh listeners exist
        // before initData can reach loadJobList.
        initRecyclerView();
    }

    private void loadJobList() {
        // The paging values and updateFlag are rewritten into the shared map on every call; other
        // keys already in the map are sent unchanged.
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        requestParams.put("map_x", mapY);
        requestParams.put("map_y", mapX);
        NetWorkRequestUtils.sendRequest(this, "map_search", requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                int dataNum = 0;
                String errorMsg = "";
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.optBoolean("success");
                    if (result) {
                        // On the first page the list is rebuilt and the response time becomes
                        // updateFlag, which later pages send back until the next reset.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = object.optString("time");
                            jobList.clear();

                            jobFlagList.clear();
                        }
                        JSONArray arr = object.optJSONArray("data");
                        if (arr != null) {
                            dataNum = arr.length();
                            for (int i = 0; i < dataNum; i++) {
                                JSONObject job = arr.optJSONObject(i);
                                jobList.add(job);
                                HashMap<String, String> flagMap = new HashMap<>();
                                flagMap.put("job_flag", job.optString("job_flag"));
                                jobFlagList.add(flagMap);
                            }
                        }
                    } else {
                        errorMsg = object.optString("msg");
                    }

                    // Tells the list whether the request succeeded and whether this page returned
                    // any rows.
                    recyclerView.setLoadResult(result, dataNum > 0 ? true : false);
                    // When jobs are already loaded, a failed page keeps the list on screen and
                    // only shows a toast. When the list is empty, the error state shows the server
                    // msg on failure, or the no-results text on a successful empty result.
                    if (jobList.size() > 0) {
                        showStateOnly(2312);
                        if (!result) {
                            ToastUtils.showShortToast("加载数据失败!");
                        }
                    } else {
                        if (result) {
                            errorMsg = "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！";
                        }
                        showState(2313, errorMsg);
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON shows the not-found state and logs the
                    // parse error.
                    showState(2313, "对不起，没找到您要的信息！");
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // The finally block runs on every path, so the adapter always receives the
                    // current lists, coordinates and pageNo, and the refresh spinner is stopped.
                    adapter.setPageInfo(NearWorkListActivity.class.getSimpleName(), mapX, mapY);
                    adapter.updateJobs(jobList, jobFlagList, pageNo);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Missing coordinates mean no fix has succeeded yet, so a retry locates again instead of
        // querying.
        if (mapX == null || mapY == null) {
            showStateOnly(2311);
            locate();
            return;
        }
        refreshData();
    }

    /**
     * 标题栏左侧点击事件 - 返回
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * 标题栏右侧点击事件 - 跳转百度地图
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        HashMap<String, String> map = new HashMap<>();
        map.put("address", address);
        map.put("map_x", mapX);
        map.put("map_y", mapY);
        // The map page key is set to "2", and request code 257 is matched again in
        // onActivityResult.
        map.put(BaiDuNavigationActivity.SHOW_WHICH_MAP_LAYOUT_KEY, "2");

        AppUtils.launchActivityForResult(this, BaiDuNavigationActivity.class, map, 257);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Only an accepted result for request 257 replaces the address
        // and coordinates.
        if (requestCode == 257 && resultCode == -1) {
            address = data.getStringExtra("address");
            mapX = data.getStringExtra("mapX");
            mapY = data.getStringExtra("mapY");

            // Paging is reset so that loadJobList's first-page branch rebuilds both lists for the
            // new position.
            pageNo = 1;
            updateFlag = "";
            jobList.clear();
            showStateOnly(2311);
            loadJobList();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the condition bar without calling super.onBackPressed.
        conditionBar.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // The clicked view id is forwarded to the condition bar.
        conditionBar.handleScrollAction(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_work);
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarColor(R.color.color_00000000)
                .init();
        // initView must run before initData, because the location callback ends in loadJobList,
        // which uses recyclerView, adapter and refreshLayout.
        initView();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The condition bar's popups are dismissed whenever the screen pauses.
        conditionBar.dismissPopups();
    }

    public HashMap<String, String> getRequestParams() {
        // Returns the live map, not a copy; entries changed through it are sent on the next
        // loadJobList.
        return requestParams;
    }

    /**
     * Restarts from page 1 with a cleared updateFlag, so the first-page branch replaces the
     * current list.
     */
    public void refreshData() {
        showStateOnly(2311);
        pageNo = 1;
        updateFlag = "";
        loadJobList();
    }

    /**
     * 根据滑动偏移设置状态栏颜色
     */
    private void setStatusBarColor(int color, boolean titleVisible) {
        // The offset listener fires on every scroll step. ImmersionBar and the title are set up
        // again only when the band colour changes; the stored colour is updated on every call.
        if (statusBarColor != color) {
            setTitleVisible(titleVisible);

            setTitleBarColor(color);

            ImmersionBar.with(this)
                    .fitsSystemWindows(false)
                    .statusBarColor(color)
                    .init();

            setTitleVisible(titleVisible);
            setTitleLineVisible(titleVisible);
        }
        statusBarColor = color;
    }

    @Override
    public void showState(int status, String noDataMsg) {
        super.showState(status, noDataMsg);

        // The list is visible only for state 2312 with at least one job; every other state hides
        // it.
        if (status == 2312) {
            if (jobList != null && jobList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }
}
