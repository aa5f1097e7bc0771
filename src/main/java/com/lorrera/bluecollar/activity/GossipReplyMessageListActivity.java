/*
 * Shows a paged list of gossip reply messages fetched with the "gossip_history" request.
 * Pull-to-refresh restarts at page one, and load-more advances the page. loadReplies builds the
 * paging parameters from the inherited pageNo and updateFlag, and its callback appends each page's
 * JSON objects to the shared replies list, which is handed to the adapter whatever the outcome.
 * The first page replaces the list and stores the server "time" as the updateflag for later pages,
 * and any successful response zeroes the gossip unread count and refreshes badge 3. onCreate runs
 * initViews before loadReplies, so listView and adapter exist when a result arrives.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.View;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.GossipReplyAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GossipReplyMessageListActivity extends BaseActivity {

    private XListView listView;
    private GossipReplyAdapter adapter;
    /**
     * Sent as page_pagesize and also given to checkLoadMore, which compares it with the number of
     * items actually received.
     */
    private int pageSize2 = 20;
    private HashMap<String,String> params = new HashMap<>();
    /**
     * Accumulates rows across pages and is cleared only when a first-page request succeeds, so a
     * failed refresh leaves the previous rows on screen.
     */
    private List<JSONObject> replies = new ArrayList<>();

    private void initListView() {
        listView = (XListView) findView(R.id.listView);
        adapter = new GossipReplyAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets paging and sends an empty updateflag; the old rows are dropped
                // only once the response succeeds.
                pageNo = 1;
                updateFlag = "";
                loadReplies();
                // This runs right after the request is sent, not when its callback arrives.
                listView.showRefreshResult();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is advanced before the request and is not rolled back on
                // failure, so the next load-more asks for the page after it.
                pageNo += 1;
                loadReplies();
                listView.resetFooterState();
            }
        });
    }

    private void initViews() {
        initTitleBar();
        setTitleText("回复消息列表");
        initLoadFailViews();
        initLoadingViews();
        initListView();
    }

    private void loadReplies(){
        // params is a field reused by every call, so it is cleared first to drop values from the
        // previous request.
        params.clear();
        params.put("page_pageno",""+pageNo);
        params.put("page_pagesize",""+pageSize2);
        params.put("updateflag",updateFlag);
        NetWorkRequestUtils.sendRequest(this, "gossip_history", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.optBoolean("success")){
                        // Any pageNo of 1 or less counts as a fresh load: it is normalized to 1,
                        // old rows are dropped and the server "time" becomes the updateflag sent
                        // with later pages.
                        if(pageNo<=1){
                            pageNo = 1;
                            replies.clear();
                            updateFlag = obj.optString("time");
                        }
                        // This runs on every successful page, not only the first: it zeroes the
                        // static unread count and asks MainActivity's current instance to refresh
                        // badge 3.
                        GossipFragment.unreadMessageCount = 0;
                        MainActivity.currentInstance.refreshBadge(3);
                        JSONArray array = obj.optJSONArray("data");
                        if (array != null && array.length()>0){
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject response = array.optJSONObject(i);
                                replies.add(response);
                            }
                        }
                        // Every page passes the number of items actually received, or 0 when
                        // "data" is absent.
                        if (pageNo == 1) {
                            listView.checkLoadMore(pageNo, pageSize2, array == null ? 0 : array.length());
                        } else {
                            listView.checkLoadMore(pageNo, pageSize2, array == null ? 0 : array.length());
                        }
                        // State 2312 shows the list (see showState), and 2313 shows the state view
                        // with a message, here "暂无数据" when even the first page was empty.
                        if (replies.size()>0){
                            showStateOnly(2312);
                        }else {
                            showState(2313, "暂无数据");
                        }
                    }else {
                        // On a server-reported failure the "msg" text is shown only when there is
                        // nothing to list; otherwise the old rows stay and a toast reports the
                        // failure.
                        if (replies == null || replies.size() <=0){
                            showState(2313, obj.optString("msg"));
                        }else{
                            showStateOnly(2312);
                            ToastUtils.showShortToast("数据加载失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs in finally so the adapter gets the current replies even when parsing
                    // throws.
                    adapter.setItems(replies);
                }
            }
        });
    }
    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bagua_replay_list);
        initViews();
        // State 2311 is shown before the first request is sent.
        showStateOnly(2311);
        loadReplies();
    }

    @Override
    public void showState(int state, String errorMsg) {
        super.showState(state, errorMsg);
        // Only state 2312 makes the list visible; every other state hides it so the state view
        // appears alone.
        listView.setVisibility(state==2312?View.VISIBLE:View.GONE);
    }
    @Override
    public void showLoadingDialog(String msg) {
        super.showLoadingDialog(msg);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

}
