/*
 * Shows a paged list of company records from the "famous_company" request, with pull-to-refresh,
 * load-more paging and a status bar that changes colour as the header collapses. onCreate sets up
 * the views, and loadFirstPage then sends the first request. Pull-to-refresh, retry and refresh
 * reset paging before calling requestList, while load-more raises the page first. The requestList
 * callback either fills or replaces items, tells XRecyclerView the outcome, passes items to the
 * adapter and picks a page state. The AppBarLayout offset listener reads items to decide whether
 * pull-to-refresh is allowed.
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
import com.lorrera.bluecollar.activity.adapter.FamousActivityAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 知名企业
 */
public class FamousCompanyActivity extends BaseActivity {

    private XRecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private AppBarLayout appBarLayout;
    /**
     * Reused for every request; the page number, page size and update flag are overwritten before
     * each send.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    private FamousActivityAdapter adapter;

    /**
     * Rows gathered across pages. It is cleared only when a first-page answer arrives, and it is
     * shared with the adapter, the offset listener and showState.
     */
    private List<JSONObject> items = new ArrayList<>();

    /**
     * 48 dp in pixels, subtracted from the title block's top when sizing the status bar colour
     * steps.
     */
    private int mHeight = AppUtils.dpToPx(48.0F);

    /**
     * Last colour resource given to applyStatusBar; it starts at 0, so the first call repaints the
     * bar.
     */
    private int color = 0;//处理色值叠加

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_company);

        ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(R.color.color_00000000).init();

        setupViews();

        loadFirstPage();
    }

    /**
     * 页面加载
     */
    private void loadFirstPage() {
        // Sets a page state before the first request; the requestList callback later replaces it.
        showStateOnly(2311);
        requestList();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {

        LinearLayout ll_titleDes = (LinearLayout) findView(R.id.ll_titleDes);
        //初始化标题栏.
        initTitleBar();
        initLoadingViews();
        initLoadFailViews();

        setTitleText("知名企业");
        setTitleVisible(false);//标题不显示, 以免滚动时出现
        setTitleLineVisible(false);//去除底部横线

        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);

        Toolbar toolbar = (Toolbar) findView(R.id.toolBar);

        toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);

        appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The step size is a quarter of the title block's top minus mHeight, plus 10 px,
                // using integer division. Example: with a top of 448 and mHeight of 144 this gives
                // 10 + 304/4 = 86. Offsets 0–85 stay transparent, 86–171 use f9f9f9, 172–257 use
                // f1f1f1, and 258 or more turn white with the title shown.
                int tempHeight = 10 + (ll_titleDes.getTop() - mHeight) / 4;//4分之一的滑动距离
                if (Math.abs(verticalOffset) < tempHeight) {
                    applyStatusBar(R.color.color_00000000, false);
                } else if (Math.abs(verticalOffset) < 2 * tempHeight) {
                    applyStatusBar(R.color.color_f9f9f9, false);
                } else if (Math.abs(verticalOffset) < 3 * tempHeight) {
                    applyStatusBar(R.color.color_f1f1f1, false);
                } else {
                    applyStatusBar(R.color.white, true);
                }

                // Pull-to-refresh is allowed only when the header is fully expanded and at least
                // one row is loaded. Otherwise it is turned off, except while a refresh is
                // running, in which case it is left as it is.
                if (verticalOffset == 0 && items != null && items.size() > 0) {
                    //项目的数量大于0且滑动到了顶部
                    //滑动到顶部, 可刷新
                    swipeRefreshLayout.setEnabled(true);
                } else if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setEnabled(false);
                }

            }
        });
        //初始化列表。
        setupRecyclerView();

    }


    private void setupRecyclerView() {

        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);

        recyclerView = (XRecyclerView) findView(R.id.recycleView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new FamousActivityAdapter(this, true, recyclerView);

        recyclerView.setAdapter(adapter);

        //set refreshLayout.
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);

        //下拉刷新.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新.
                swipeRefreshLayout.setRefreshing(true);
                // Pull-to-refresh restarts from page 1 with an empty update flag, so the callback
                // clears items and stores a new flag.
                pageNo = 1;
                updateFlag = "";
                requestList();
            }
        });
        //上拉加载.
        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                //下一页.
                pageNo++;
                // pageNo is raised before sending, and the callback lowers it again if that page
                // fails.
                requestList();
            }
        });

    }

    private void requestList() {

        // Values are read from the fields at send time, so callers set pageNo and updateFlag
        // before calling.
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);

        NetWorkRequestUtils.sendRequest(FamousCompanyActivity.this, "famous_company", requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Captures the requested page before any decrement below, so the adapter is told
                // which page this answer belongs to.
                final int page = pageNo;

                try {
                    //加载数据.
                    int resultCount = 0;
                    // 1获取Json对象
                    JSONObject jsMsg = new JSONObject(result);
                    // 解析msg时的成功失败
                    boolean success = jsMsg.optBoolean("success");
                    if (success) {
                        //第一次加载数据
                        if (pageNo <= 1) {

                            // A first-page answer resets paging and stores the server's time as
                            // the update flag for later pages. It also empties items so the new
                            // rows replace the old ones.
                            pageNo = 1;

                            updateFlag = jsMsg.optString("time");

                            //clear items.
                            items.clear();

                        }

                        // 4解析data串
                        JSONArray jsDatas = jsMsg.optJSONArray("data");
                        // If data is missing or not an array, resultCount stays 0 and no rows are
                        // added.
                        if (jsDatas != null) {

                            resultCount = jsDatas.length();

                            for (int i = 0; i < resultCount; i++) {
                                items.add(jsDatas.optJSONObject(i));
                            }

                        }

                    } else if (pageNo > 1) {
                        // A failed later page steps back, so the next load-more asks for the same
                        // page again.
                        pageNo--;
                    }

                    // Tells the list whether the load succeeded and whether it returned any rows.
                    recyclerView.setLoadResult(success, resultCount > 0);

                    // When rows are already shown, a failure only shows a toast and keeps the
                    // list. With no rows, the empty state shows a fixed text on success or the
                    // server's msg on failure.
                    if (items.size() > 0) {
                        //有数据.
                        showStateOnly(2312);
                        if (!success) {
                            ToastUtils.showShortToast("加载数据失败!");
                        }
                    } else {
                        //没数据
                        String tipMsg = "";
                        if (success) {
                            tipMsg = "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！";
                        } else {
                            tipMsg = jsMsg.optString("msg");
                        }

                        showState(2313, tipMsg);

                    }
                } catch (JSONException e) {
                    // Unparsable responses fall back to the empty state with a fixed message. A
                    // failed load-more steps back a page so the same page is asked for again.
                    if (pageNo > 1) {
                        pageNo--;
                        recyclerView.setLoadResult(false, true);
                    }
                    showState(2313, "对不起，没找到您要的信息！");
                    AppLog.logException(e.getLocalizedMessage());
                } finally {

                    // Runs after success, failure or a parse error, so the adapter gets the
                    // current items and the refresh spinner stops in every case.
                    adapter.setData(items, page);

                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });


    }

    @Override
    public void onRetry() {
        super.onRetry();

        // Retry reloads from page 1, the same way refresh does.
        refresh();

    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        finish();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    //程序刷新.
    public void refresh() {

        showStateOnly(2311);

        // The same reset as pull-to-refresh, but it also sets the page state first.
        pageNo = 1;
        updateFlag = "";
        requestList();
    }

    /**
     * 动态修改状态栏
     *
     * @param color           渐变颜色
     * @param isShowTitleViue 是否显示主页标题 根据这个来修改状态栏字体颜色
     */
    private void applyStatusBar(int color, boolean isShowTitleViue) {
        //只有颜色变化的时候才重刷状态栏
        if (this.color != color) {

            setTitleVisible(isShowTitleViue);

            setTitleBarColor(color);

            // Reapplies ImmersionBar with the new colour so the system status bar matches the
            // title bar.
            ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(color).init();

            setTitleVisible(isShowTitleViue);
            setTitleLineVisible(isShowTitleViue);

        }
        this.color = color;
    }

    @Override
    public void showState(int state, String msg) {
        super.showState(state, msg);

        // The list is visible only for state 2312 with rows loaded; any other state, or 2312 with
        // no rows, hides it.
        if (state == 2312 && (items != null && items.size() > 0)) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

    }
}
