/*
 * Shows a company's job positions as a vertical list inside a fragment, filled by one request to
 * the "netfair_job_recruit" action. The caller's parameter map is put in the arguments by
 * newInstance and read back in onCreate. Every request then reuses that map and adds paging fields
 * to it. loadPositions fills the shared items list and the sort list and always hands both to the
 * adapter. showStateWithEmpty shows or hides the list along with the page state, and reload starts
 * again from the first page.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.VideoInterviewCompanyDetailPositionAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInterviewCompanyDetailPositionListFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private VideoInterviewCompanyDetailPositionAdapter adapter;

    private View rootView;

    /**
     * Replaced in onCreate by the map from the arguments; each load writes its paging keys into
     * this same map, so getParams returns them too.
     */
    private HashMap<String, String> params = new HashMap<>();

    private List<JSONObject> items = new ArrayList<>();

    /**
     * Taken from the first successful response that has a data object, then kept across reloads
     * because it is only set while still null.
     */
    private JSONArray sortList = null;

    public HashMap<String, String> getParams() {
        return params;
    }

    @Override
    protected void onLoadFailClick() {
        super.onLoadFailClick();
        // Retrying from the failure view restarts at the first page.
        reload();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public void reload() {
        // With pageNo at 1 the callback clears the old items and stores a new updateFlag.
        pageNo = 1;
        updateFlag = "";
        showStateWithEmpty(2311);
        loadPositions();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Must run before onCreateView, because the adapter is built from the "sid" in params.
            params = (HashMap<String, String>) getArguments().getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated and set up only once; a later call reuses it after detaching it
        // from its old parent, since a view can have only one parent.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_video_interview_company_detail_position, container, false);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Every call starts a new load, including when the cached view is reused.
        showStateWithEmpty(2311);
        loadPositions();
        return rootView;
    }

    private void initViews() {
        initLoadFailView(rootView);
        initLoadingView(rootView);
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = findView(rootView, R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VideoInterviewCompanyDetailPositionAdapter(getActivity(), this);
        adapter.setSid(AppUtils.getMapValue(params, "sid"));
        recyclerView.setAdapter(adapter);
    }

    private void loadPositions() {
        params.put("page_pageno", "" + pageNo);
        // Nothing in this class raises pageNo, so only page 1 is requested, with a page size of
        // 500.
        params.put("page_pagesize", "" + 500);
        params.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(getActivity(), "netfair_job_recruit", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String str) {
                try {
                    JSONObject json = new JSONObject(str);
                    boolean success = json.optBoolean("success");
                    if (success) {
                        // On the first page the list is cleared and the server's "time" value
                        // becomes the updateflag for later requests.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = json.optString("time");
                            items.clear();
                        }
                        JSONObject obj = json.optJSONObject("data");
                        // Positions sit under data.data; a missing object or array counts as zero
                        // rows instead of throwing.
                        JSONArray array = obj == null ? null : obj.optJSONArray("data");
                        int len = array == null ? 0 : array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = array.optJSONObject(i);
                            items.add(item);
                        }
                        if (sortList == null && obj != null) {
                            sortList = obj.optJSONArray("jobsort_list");
                        }
                    }
                    // Rows already loaded stay visible on failure, with a toast; the empty state
                    // appears only when no rows are held, showing the server's "msg" on failure or
                    // a fixed message otherwise.
                    if (items.size() > 0) {
                        showStateWithEmpty(2312);
                        if (!success) {
                            ToastUtils.showShortToast("加载数据失败!");
                        }
                    } else {
                        String msg = "该公司暂时没有招聘职位!";
                        if (!success) {
                            msg = json.optString("msg");
                        }
                        showState(2313, msg);
                    }
                } catch (JSONException e) {
                    showState(2313, "对不起，没找到您要的信息！");
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // Runs for every outcome, a parse error included, so the adapter always gets
                    // the current items and sort list.
                    adapter.setData(items, sortList);
                }

            }
        });
    }

    @Override
    public void showStateWithEmpty(int state) {
        super.showStateWithEmpty(state);
        // Only state 2312 shows the list; any other state hides it.
        recyclerView.setVisibility(state == 2312 ? View.VISIBLE : View.GONE);
    }

    /**
     * With null params no arguments are set, and the fragment keeps its default empty map.
     */
    public static VideoInterviewCompanyDetailPositionListFragment newInstance(HashMap<String, String> params) {
        VideoInterviewCompanyDetailPositionListFragment fragment = new VideoInterviewCompanyDetailPositionListFragment();
        if (null != params) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", params);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

}
