/*
 * Lists the user's video interview requests fetched from "get_rtcinvite_list", with swipe refresh
 * and pull-up paging. onCreate sets the layout, then initData builds the title bar, the state
 * views and the list before starting the first load. Every load goes through loadList. Its
 * callback appends to or replaces the shared items list, tells the list view how the page went,
 * and switches between the list and an empty or error state. pageNo and updateFlag are paging
 * state shared by the listeners, onRetry and the callback.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.VideoInterviewResultAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInterviewResultListActivity extends BaseActivity {

    private SListView listView;

    private SwipeRefreshLayout refreshLayout;

    private VideoInterviewResultAdapter adapter;

    private List<JSONObject> items = new ArrayList<>();

    private void placeholder() {
    }

    private void initListView() {
        listView = findView(R.id.listView);
        refreshLayout = findView(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new VideoInterviewResultAdapter(this);
        listView.setAdapter(adapter);
        listView.setUpPullRefreshListener(new SListView.OnUpPullRefreshListener() {
            @Override
            public void onPullUp() {
                // The page number goes up before the request, and the callback steps it back if
                // that page fails.
                pageNo++;
                loadList();
            }

        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // A swipe restarts from page 1 with an empty updateflag, so the callback replaces
                // the items instead of appending.
                pageNo = 1;
                updateFlag = "";
                loadList();
            }
        });
    }

    private void initData() {
        initTitleBar();
        initLoadFailViews();
        initLoadingViews();
        setTitleText("视频面试申请列表");
        initListView();
        showStateOnly(2311);
        // Started only after initListView, because the callback uses listView, refreshLayout and
        // adapter.
        loadList();
    }

    private void loadList() {
        // A new map for each request, holding only the three paging fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", "" + pageNo);
        params.put("page_pagesize", "" + pageSize);
        params.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(this, "get_rtcinvite_list", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String str) {
                int len = 0;
                try {
                    JSONObject json = new JSONObject(str);
                    boolean success = json.optBoolean("success");
                    if (success) {
                        // On page 1 the old rows are dropped and the server's "time" is kept as
                        // the updateflag for the next pages.
                        if (pageNo <= 1) {
                            items.clear();
                            updateFlag = json.optString("time");
                        }
                        JSONArray array = json.optJSONArray("data");
                        // len tells onLoadFinished whether this page brought any rows.
                        len = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            items.add(item);
                        }
                    } else if (pageNo > 1) {
                        // Undoes the increment from onPullUp, so the next pull asks for the same
                        // page again.
                        pageNo--;
                    }
                    listView.onLoadFinished(success, len > 0);
                    // Rows already held stay shown on failure, with a toast; the empty state with
                    // its icon appears only when no rows are held, carrying the server's "msg"
                    // when the request failed.
                    if (items.size() > 0) {
                        showStateOnly(2312);
                        if (!success) {
                            ToastUtils.showShortToast("加载数据失败!");
                        }
                    } else {
                        String msg = "没有视频申请记录，去找找自己心仪的职位申请吧！";
                        if (!success) {
                            msg = json.optString("msg");
                        }
                        showStateWithIcon(2313, msg, R.mipmap.no_content_video_interview);
                    }
                } catch (Exception e) {
                    // A parse error on a later page also undoes the page increment and reports the
                    // load to the list view as not successful.
                    if (pageNo > 1) {
                        pageNo--;
                        listView.onLoadFinished(false, true);
                    }
                    showStateWithIcon(2313, "对不起，没找到您要的信息", R.mipmap.no_content_video_interview);
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // Stops the swipe indicator and passes the items to the adapter, whatever the
                    // outcome.
                    refreshLayout.setRefreshing(false);
                    adapter.setResults(items);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Retry resets paging the same way a swipe refresh does and shows state 2311 again before
        // loading.
        pageNo = 1;
        updateFlag = "";
        showStateOnly(2311);
        loadList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_interview_result_list);
        initData();
        placeholder();
    }

    @Override
    public void showState(int state, String msg) {
        super.showState(state, msg);
        // The refresh layout is visible only for state 2312 and hidden for every other state
        // passed here.
        refreshLayout.setVisibility(state == 2312 ? View.VISIBLE : View.GONE);
    }
}
