/*
 * Shows the user's interview invitations in a pull-to-refresh list that loads more pages on
 * pull-up. Every load goes through requestInviteList, which sends pageNo, pageSize and updateFlag
 * to the "invite_list" action and appends to or replaces noteList from the reply. Swipe refresh
 * and onRetry restart at page 1 with an empty updateFlag, while pull-up advances pageNo. The reply
 * picks the screen state: 2312 with the list, or 2313 with a message and icon, and showState makes
 * the list and reminder visible only for 2312.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.InterviewNoteAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试通知
 */
public class InterviewNoteActivity extends BaseActivity {

    private SListView listView;
    private InterviewNoteAdapter adapter;
    private List<JSONObject> noteList = new ArrayList<>();
    /**
     * Reused for every request and cleared first, so keys from an earlier call never linger.
     */
    private Map<String, String> requestParams = new HashMap<>();
    private LinearLayout remindLayout;
    private SwipeRefreshLayout refreshLayout;

    private void initListView() {
        listView = (SListView) findView(R.id.sListView);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        // Links the list to the refresh layout; the list then hears each load outcome through
        // onLoadFinished.
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new InterviewNoteAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                requestInviteList();
            }
        });
        listView.setUpPullRefreshListener(new SListView.OnUpPullRefreshListener() {
            @Override
            public void onPullUp() {
                // Advanced before the request; a failed reply moves it back.
                pageNo++;
                requestInviteList();
            }
        });
    }

    private void initData() {
        initTitleBar();
        initLoadFailViews();
        initLoadingViews();
        setTitleText("面试邀请");
        remindLayout = (LinearLayout) findView(R.id.ll_remind);
        initListView();
        // Set before the first request, which onCreate sends right after initData returns.
        showStateOnly(2311);
    }

    private void requestInviteList() {
        requestParams.clear();
        requestParams.put("page_pageno", pageNo+"");
        requestParams.put("page_pagesize", pageSize+"");
        requestParams.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(this, "invite_list", requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                int itemSize = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess) {
                        // Page 1 replaces the list and stores the server's "time" as updateFlag,
                        // which later page requests send back unchanged.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = jsonObject.optString("time");
                            noteList.clear();
                        }
                        JSONArray array = jsonObject.optJSONArray("data");
                        // A missing "data" array counts as zero items, so a success with nothing
                        // new still reaches onLoadFinished.
                        if (array == null) {
                            array = new JSONArray();
                        }
                        itemSize = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            noteList.add(array.optJSONObject(i));
                        }
                    } else if (pageNo > 1) {
                        // Rolls back the failed page so the next pull-up asks for it again: pageNo
                        // 3 failing returns to 2, and the next pull-up requests 3 again.
                        pageNo--;
                    }
                    listView.onLoadFinished(isSuccess,itemSize > 0);
                    // Items already loaded stay visible on a later failure, with only a toast; an
                    // empty list shows a hint on success or the server's message on failure.
                    if (noteList.size() > 0) {
                        showStateOnly(2312);
                        if (!isSuccess) {
                            ToastUtils.showShortToast("加载数据失败!");
                        }
                    }
                    else {
                        String tipsStr;
                        if (isSuccess)
                            tipsStr = "没有面试通知,去找找自己心仪的职位投递吧！";
                        else
                            tipsStr = jsonObject.optString("msg");
                        showStateWithIcon(2313,tipsStr,R.mipmap.no_content_invite_interview);
                    }
                } catch (JSONException e) {
                    // Bad JSON also rolls back a later page, and state 2313 with a fixed message
                    // is shown whatever the list holds.
                    if (pageNo > 1) {
                        pageNo--;
                        listView.onLoadFinished(false, true);
                    }
                    showStateWithIcon(2313,"对不起，没找到您要的信息",R.mipmap.no_content_invite_interview);
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the adapter always matches noteList and the refresh
                    // spinner stops.
                    adapter.setItems(noteList);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void showState(int stateOrType, String str) {
        super.showState(stateOrType, str);
        listView.setVisibility(stateOrType == 2312 ? View.VISIBLE : View.GONE);
        remindLayout.setVisibility(stateOrType == 2312 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Same reset as swipe refresh, plus state 2311 before the request.
        pageNo = 1;
        updateFlag = "";
        showStateOnly(2311);
        requestInviteList();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_note);
        initData();
        requestInviteList();
    }
}
