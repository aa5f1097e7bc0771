/*
 * Shows a paged list of either "viewed me" or "collected me" entries, chosen by request_code_type
 * "2" or "3" from the two static starters. initViews builds the list with two triggers: swipe
 * refresh resets to page 1 and clears updateFlag, and scrolling further increments pageNo.
 * readIntentAndLoad then reads the type and issues the first load. Every load goes through
 * loadList, which posts type, page, page size and updateFlag to "action_msg_list", appends the
 * results to items and hands the whole list to the adapter.
 */
package com.lorrera.bluecollar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.LookOrCollectMeAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：看过我和收藏我
 */

public class LookOrCollectMeActivity extends BaseActivity {
    private XRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LookOrCollectMeAdapter adapter;
    /**
     * Accumulates rows across pages and is cleared only on a successful page-1 response.
     */
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Replaced by the intent extra in readIntentAndLoad; it is what loadList sends as "type" and
     * what picks the empty-state icon.
     */
    private String requestType = "2";

    /**
     * 收藏我的
     *
     * @param context 上下文
     */
    public static void startCollectedMe(Context context) {
        Intent i = new Intent(context, LookOrCollectMeActivity.class);
        i.putExtra("request_code_type", "3");
        context.startActivity(i);
    }

    /**
     * 谁看过我
     *
     * @param context 上下文
     */
    public static void startLookedAtMe(Context context) {
        Intent i = new Intent(context, LookOrCollectMeActivity.class);
        i.putExtra("request_code_type", "2");
        context.startActivity(i);
    }

    /**
     * 读取intent并开始加载数据
     */
    private void readIntentAndLoad() {
        Intent intent = getIntent();
        if (intent != null) {
            requestType = intent.getStringExtra("request_code_type");
            if (TextUtils.isEmpty(requestType)) {
                // A missing or empty extra throws, so the screen must be opened through
                // startCollectedMe or startLookedAtMe.
                throw new IllegalArgumentException("请传入type");
            } else {
                // Any non-empty type other than "2", not just "3", gets the collected-me title.
                if (TextUtils.equals("2", requestType)) {
                    setTitleText("看过我");
                } else {
                    setTitleText("收藏我");
                }
            }
        }
        // Shows state 2311, then starts a fresh first page; onRetry repeats this same sequence.
        showStateOnly(2311);
        pageNo = 1;
        // Empty for a fresh listing. A successful page-1 response then stores its "time" here, and
        // the following pages send that value back.
        updateFlag = "";
        loadList();
    }

    private void initViews() {
        initTitleBar();
        setTitleLineVisible(false);
        initLoadingViews();
        initLoadFailViews();
        recyclerView = (XRecyclerView) findView(R.id.recycleView);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LookOrCollectMeAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            // The spinner is switched on explicitly, and the finally block in loadList switches it
            // off.
            refreshLayout.setRefreshing(true);
            pageNo = 1;
            updateFlag = "";
            loadList();
        });
        recyclerView.setUpPullRefreshListener(() -> {
            // The next page number is bumped before loadList reads it.
            pageNo += 1;
            loadList();
        });
    }

    private void loadList() {
        Map<String, String> params = new HashMap<>();
        params.put("type", requestType);
        params.put("page_pageno", "" + pageNo);
        params.put("page_pagesize", "" + pageSize);
        params.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(this, "action_msg_list", params, response -> {
            int dataSize = 0;
            boolean success = false;
            try {
                JSONObject result = new JSONObject(response);
                success = result.optBoolean("success");
                if (success) {
                    // Page 0 or 1 counts as a fresh load: pageNo is normalized to 1, the server's
                    // "time" becomes updateFlag and old rows are dropped. After three loaded
                    // pages, a refresh clears all of them before appending the new page 1.
                    if (pageNo <= 1) {
                        pageNo = 1;
                        updateFlag = result.optString("time");
                        items.clear();
                    }
                    JSONArray array = result.optJSONArray("data");
                    if (array != null) {
                        dataSize = array.length();
                        for (int i = 0; i < dataSize; i++) {
                            items.add(array.optJSONObject(i));
                        }
                    }
                }
                // Tells the list whether the request succeeded and whether this page brought any
                // rows.
                recyclerView.setLoadResult(success, dataSize > 0);
                // Once any rows exist the list state is shown, so a failed later page only shows a
                // toast and keeps earlier rows.
                if (items.size() > 0) {
                    showStateOnly(2312);
                    if (!success) {
                        ToastUtils.showShortToast("加载数据失败!");
                    }
                } else {
                    // With no rows, a success shows "暂无数据" and a failure shows the server's "msg".
                    // The empty-state icon is the collect one for type "3" and the viewed one
                    // otherwise.
                    String msg = success ? "暂无数据" : result.optString("msg");
                    if (TextUtils.equals("3", requestType)) {
                        showStateWithIcon(2313, msg, R.mipmap.no_content_collect);
                    } else {
                        showStateWithIcon(2313, msg, R.mipmap.no_content_has_look);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON parse failure replaces the view with the not-found state only on page 1;
                // later pages keep what is already listed.
                if (pageNo == 1) {
                    if (TextUtils.equals("3", requestType)) {
                        showStateWithIcon(2313, "对不起，没找到您要的信息！", R.mipmap.no_content_collect);
                    } else {
                        showStateWithIcon(2313, "对不起，没找到您要的信息！", R.mipmap.no_content_has_look);
                    }
                }
            } finally {
                // Runs after both the normal path and a parse failure, so the adapter always gets
                // the current items and the refresh spinner stops.
                adapter.setData(items);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRetry() {
        // Same reset as the first load: state 2311, page 1, empty updateFlag.
        super.onRetry();
        showStateOnly(2311);
        pageNo = 1;
        updateFlag = "";
        loadList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The back button is routed to the system back behavior.
        this.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_or_collect_me);
        // initViews must come first because readIntentAndLoad sets the title and calls loadList,
        // whose callback uses recyclerView, adapter and refreshLayout.
        initViews();
        readIntentAndLoad();
    }
}
