/*
 * Shows the messages in which the user was invited, in a recycler view with swipe refresh and
 * pull-up paging. requestMessageList sends message type "1" with pageNo, pageSize and updateFlag
 * to "action_msg_list", merges the reply into messageList, and hands that list to the adapter
 * after every reply. reload, onRetry and swipe refresh all restart at page 1 with an empty
 * updateFlag, while pull-up advances pageNo. State 2312 shows the list, and 2313 shows a message
 * with an icon.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.InviteMeAdapter;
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

public class InviteMeActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private InviteMeAdapter adapter;
    /**
     * Kept across pages and cleared only when a successful page-1 reply arrives.
     */
    private List<JSONObject> messageList = new ArrayList<>(); // 消息列表数据源

    private void reload() {
        showStateOnly(2311);
        pageNo = 1;
        updateFlag = "";
        requestMessageList();
    }

    private void initViews() {
        initTitleBar();
        setTitleLineVisible(false);
        initLoadingViews();
        initLoadFailViews();
        setTitleText("邀请我");

        recyclerView = (XRecyclerView)findView(R.id.rv_inviteMe);
        refreshLayout = (SwipeRefreshLayout)findView(R.id.swipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InviteMeAdapter(this);
        recyclerView.setAdapter(adapter);
        // Ties the recycler view to the refresh layout; the view then hears each load outcome
        // through setLoadResult.
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            pageNo = 1;
            updateFlag = "";
            requestMessageList();
        });
        recyclerView.setUpPullRefreshListener(() -> {
            pageNo ++;
            requestMessageList();
        });
    }

    /**
     * 请求消息列表数据
     */
    private void requestMessageList() {
        // Built fresh for each request, so no key carries over.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("type", "1"); // 消息类型
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(this, "action_msg_list", requestParams, response -> {
            int itemNum = 0;
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean isSuccess = jsonObject.optBoolean("success");
                if (isSuccess) {
                    // Page 1 replaces the list and stores the server's "time" as updateFlag for
                    // the following pages.
                    if (pageNo <= 1) {
                        pageNo = 1;
                        updateFlag = jsonObject.optString("time");
                        messageList.clear();
                    }
                    JSONArray array = jsonObject.optJSONArray("data");
                    // A missing array leaves itemNum at 0, so setLoadResult reports no new items.
                    if(array != null) {
                        itemNum = array.length();
                        for (int i = 0; i < itemNum; i++)
                            messageList.add(array.optJSONObject(i));
                    }
                }
                recyclerView.setLoadResult(isSuccess, itemNum > 0);
                // Items already loaded stay shown on a failed reply, with only a toast; an empty
                // list shows "暂无数据" on success or the server's message on failure.
                if (messageList.size() > 0) {
                    showStateOnly(2312);
                    if (!isSuccess) ToastUtils.showShortToast("加载数据失败!");
                } else
                    showStateWithIcon(2313, isSuccess ? "暂无数据" : jsonObject.optString("msg"), R.mipmap.no_content_invite_interview);
            } catch (JSONException e) {
                e.printStackTrace();
                // Bad JSON on a later page leaves the list and state as they were; only page 1
                // switches to the 2313 message.
                if (pageNo == 1)
                    showStateWithIcon(2313, "对不起，没找到您要的信息！", R.mipmap.no_content_invite_interview);
            } finally {
                // Runs on every path, so the adapter matches messageList and the spinner stops.
                adapter.setData(messageList);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        showStateOnly(2311);
        pageNo = 1;
        updateFlag = "";
        requestMessageList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The title bar's back button acts like the system back key.
        onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_me);
        initViews();
        reload();
    }
}
