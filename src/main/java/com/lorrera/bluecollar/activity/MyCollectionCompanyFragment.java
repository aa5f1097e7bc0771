/*
 * Lists the user's saved companies in a pull-to-refresh list that pages through the
 * "company_collection" request. A swipe-down, a tap on the load-fail view and every onCreateView
 * reset pageNo to 1 and updateFlag to empty before calling loadData, while a pull-up at the list
 * end advances pageNo first. loadData's callback appends each page into the shared items list and
 * rolls pageNo back when a later page fails. It then picks between the list and an icon-with-tips
 * state, and in its finally block hands items to the adapter. The inflated rootView is kept across
 * view recreations, so setup runs once per fragment instance.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CollectionCompanyAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionCompanyFragment extends BaseFragment{

    /**
     * Kept after the first inflation so a recreated view reuses the same hierarchy and widgets
     * instead of running setup again.
     */
    private View rootView;

    public static MyCollectionCompanyFragment newInstance(){
        return new MyCollectionCompanyFragment();
    }

    private SListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Needs rootView already inflated. Binds the list to the refresh layout and routes both
     * refresh gestures to loadData.
     */
    private void initViews() {
        listView = (SListView) findView(rootView, R.id.sListView);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter = new CollectionCompanyAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // A refresh restarts at page 1 with an empty updateFlag; the response to that
                // request supplies the next updateFlag from its "time" field.
                pageNo = 1;
                updateFlag = "";
                loadData();
            }
        });
        listView.setUpPullRefreshListener(new SListView.OnUpPullRefreshListener() {
            @Override
            public void onPullUp() {
                // Advances the page before the request; the callback decrements it again if the
                // page fails, e.g. a failed page 3 goes back to 2 so the next pull asks for 3
                // again.
                pageNo++;
                loadData();
            }
        });
    }

    /**
     * Built in initViews; the request callback passes it the full items list after every response.
     */
    private CollectionCompanyAdapter adapter;

    private void setup() {
        initLoadFailView(rootView);
        initLoadingView(rootView);
        initViews();
        // Starts in state 2311 until the first response arrives.
        showStateWithEmpty(2311);
    }

    /**
     * Reused for every request and cleared first in loadData, so no key from an earlier call
     * survives.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * All rows loaded so far across pages; cleared only by a successful page-1 response, so a
     * failed refresh keeps the old rows.
     */
    private List<JSONObject> items = new ArrayList<>();

    private void loadData() {
        params.clear();
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(getActivity(), "company_collection", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int number = 0;
                    boolean success = jsonObject.optBoolean("success");
                    // Undoes the pull-up increment for a failed later page; a failed page 1 is
                    // left at 1.
                    if(!success && pageNo>1){
                        pageNo--;
                    }
                    if(success){
                        // A first-page response replaces the list: the server's "time" becomes
                        // updateFlag for later pages and earlier rows are dropped before
                        // appending.
                        if(pageNo<=1){
                            pageNo = 1;
                            updateFlag = jsonObject.optString("time");
                            items.clear();
                        }
                        JSONArray array = jsonObject.optJSONArray("data");
                        // A missing "data" array counts as zero rows rather than a failure.
                        if (array == null) {
                            array = new JSONArray();
                        }
                        number = array.length();
                        for(int i = 0; i < array.length(); i++){
                            items.add(array.optJSONObject(i));
                        }
                    }
                    // Passes whether the load worked and whether this page had at least one row,
                    // e.g. a successful empty page passes (true, false).
                    listView.onLoadFinished(success, number>0);
                    // Rows already held keep the list visible: a failed later page only adds a
                    // toast.
                    if(items.size()>0){
                        showStateWithEmpty(2312);
                        if(!success){
                            ToastUtils.showShortToast("加载数据失败!");
                        }
                    }else{
                        // With nothing to show, success means no saved companies, while failure
                        // shows the server's "msg" text.
                        String tips = success ? "没有收藏的企业，去找找自己心仪的企业吧！" : jsonObject.optString("msg");
                        showStateWithIcon(2313, tips, R.mipmap.no_content_collect);
                    }
                } catch (JSONException e) {
                    // Unparseable response: a later page rolls back and reports (false, true) to
                    // the list, while page 1 just falls through to the icon state.
                    if(pageNo>1){
                        pageNo--;
                        listView.onLoadFinished(false, true);
                    }
                    showStateWithIcon(2313, "对不起，没找到您要的信息！", R.mipmap.no_content_collect);
                    e.printStackTrace();
                }finally {
                    // Runs after success, failure and parse errors alike, so the spinner stops and
                    // the adapter gets the current items.
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setItems(items);
                }
            }
        });
    }

    @Override
    public void onLoadFailClick() {
        super.onLoadFailClick();
        // Retry restarts at page 1 like a swipe refresh, and also returns to state 2311 before
        // requesting.
        pageNo = 1;
        updateFlag = "";
        showStateWithEmpty(2311);
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate and wire the views only on first creation; afterwards the cached rootView is
        // reused.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_my_collection_company, container, false);
            setup();
        }
        // A cached rootView may still sit in its previous container; detaching it lets it be
        // returned and attached again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
        // Runs on every onCreateView and starts again from the first page.
        pageNo = 1;
        updateFlag = "";
        loadData();
        return rootView;
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showState(int state, String tips) {
        super.showState(state, tips);
        // Only state 2312 shows the list; every other state hides it.
        listView.setVisibility(state==2312 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadingDialog(String tips) {
        super.showLoadingDialog(tips);
    }


}
