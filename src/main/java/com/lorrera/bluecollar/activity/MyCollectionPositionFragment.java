/*
 * Lists the user's saved positions in a RecyclerView with swipe-down refresh and pull-up paging
 * over the "jobs_collection" request. Swipe-down, retry from the load-fail view and every
 * onCreateView restart at pageNo 1 with an empty updateFlag, while a pull-up increments pageNo
 * before loading. The callback in loadData merges each page into the shared items list, rolls
 * pageNo back when a later page fails, chooses between the list and an icon-with-tips state, and
 * in its finally block gives the adapter the items. rootView survives view recreation, so setup
 * and its listeners are set up once per fragment instance.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.MyCollectionPositionAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionPositionFragment extends BaseFragment{

    /**
     * Cached so later onCreateView calls reuse the same widgets and skip setup.
     */
    private View rootView;

    public static MyCollectionPositionFragment newInstance(){
        return new MyCollectionPositionFragment();
    }

    private XRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Needs rootView already inflated. A RecyclerView needs a layout manager before it can lay
     * out any rows.
     */
    private void initViews() {
        recyclerView = (XRecyclerView) findView(rootView, R.id.sListView);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.swipeRefreshLayout);
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MyCollectionPositionAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Refresh resets paging; the page-1 response then stores its "time" as the
                // updateFlag sent with later pages.
                pageNo = 1;
                updateFlag = "";
                loadData();
            }
        });
        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                // The page number moves ahead before the request; a failed response steps it back
                // so the same page is asked for next time.
                pageNo++;
                loadData();
            }
        });
    }

    /**
     * Created in initViews and refilled with items after every response.
     */
    private MyCollectionPositionAdapter adapter;

    private void setup() {
        initLoadFailView(rootView);
        initLoadingView(rootView);
        initViews();
        showStateWithEmpty(2311);
    }

    /**
     * One map reused per request; loadData clears it before adding the three paging keys.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Rows from every page loaded so far; emptied only when page 1 succeeds, so a failed refresh
     * leaves the old rows shown.
     */
    private List<JSONObject> items = new ArrayList<>();

    private void loadData() {
        params.clear();
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(getActivity(), "jobs_collection", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int number = 0;
                    boolean success = jsonObject.optBoolean("success");
                    if(success){
                        // A first-page success replaces the list and records the server's "time"
                        // as updateFlag.
                        if(pageNo<=1){
                            pageNo = 1;
                            updateFlag = jsonObject.optString("time");
                            items.clear();
                        }
                        JSONArray array = jsonObject.optJSONArray("data");
                        // A missing "data" array is treated as an empty page.
                        if (array == null) {
                            array = new JSONArray();
                        }
                        number = array.length();
                        for(int i = 0; i < array.length(); i++){
                            items.add(array.optJSONObject(i));
                        }
                    }else if(pageNo>1){
                        pageNo--;
                    }
                    // Reports success and whether this page added rows, e.g. (true, false) for a
                    // successful empty page.
                    recyclerView.setLoadResult(success, number>0);
                    // Any held rows keep the list state; a failure on top of them only shows a
                    // toast.
                    if(items.size()>0){
                        showStateWithEmpty(2312);
                        if(!success){
                            ToastUtils.showShortToast("加载数据失败!");
                        }
                    }else{
                        // Empty result: success shows the no-saved-positions tip, failure shows
                        // the server's "msg".
                        String tips = success ? "没有收藏的职位，去找找自己心仪的职位吧！" : jsonObject.optString("msg");
                        showStateWithIcon(2313, tips, R.mipmap.no_content_collect);
                    }
                } catch (JSONException e) {
                    // On bad JSON a later page is rolled back and reported as (false, true); page
                    // 1 only gets the icon state.
                    if(pageNo>1){
                        pageNo--;
                        recyclerView.setLoadResult(false, true);
                    }
                    showStateWithIcon(2313, "对不起，没找到您要的信息！", R.mipmap.no_content_collect);
                    e.printStackTrace();
                }finally {
                    // Always stops the refresh spinner and pushes items to the adapter, whatever
                    // path the response took.
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setItems(items);
                }
            }
        });
    }

    @Override
    public void onLoadFailClick() {
        super.onLoadFailClick();
        // Retry starts over from page 1 after switching back to state 2311.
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
        // First creation inflates and wires everything; later calls reuse rootView.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.activity_position_collection, container, false);
            setup();
        }
        // The cached view may still belong to the old container and must be detached before it is
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
        // Called on every onCreateView, reloading from the first page.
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
        // The list is visible in state 2312 and hidden in every other state.
        recyclerView.setVisibility(state==2312 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadingDialog(String tips) {
        super.showLoadingDialog(tips);
    }


}
