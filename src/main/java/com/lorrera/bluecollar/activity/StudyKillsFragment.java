package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.StudyKillAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.XAutoLineFeedWidget;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyKillsFragment extends BaseFragment {
    private View rootView;
    private XAutoLineFeedWidget labelWidget;
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private StudyKillAdapter adapter;
    private ImageView spreadIcon;
    private TextView allLabel;
    private List<JSONObject> courseList = new ArrayList<>();
    private JSONArray sortArray;
    private Map<String, TextView> selectedLabels = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_study_kills, container, false);
            initView();
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor(R.color.white);
    }

    private void initView() {
        initTitleBar(rootView);
        setBackVisible(false);
        setTitleText("免费培训");
        initLoadingView(rootView);
        initLoadFailView(rootView);
        refreshLayout = findView(rootView, R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.base_color));
        spreadIcon = findViewClickable(rootView, R.id.iv_labelSpread, true);
        labelWidget = findView(rootView, R.id.alfw_label);
        labelWidget.setSpacing(AppUtils.dip2px(3.0F), AppUtils.dip2px(5.0F));
        labelWidget.setMaxShowLines(1);
        recyclerView = findView(rootView, R.id.rv_studyKills);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StudyKillAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> {
            setSpreadState(false);
            selectedLabels.clear();
            sortArray = null;
            pageNo = 1;
            loadCourses();
        });
        recyclerView.setUpPullRefreshListener(() -> {
            pageNo++;
            loadCourses();
        });
    }

    private void setLabelSelected(TextView label, boolean selected) {
        label.setBackgroundResource(selected ? R.drawable.similar_homepage_welfare_select : R.drawable.shape_solid_f1f1f1_corner15);
        label.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.white : R.color.color_333333));
    }

    private void renderLabels(JSONArray sortList) {
        if (sortArray != null) {
            return;
        }
        sortArray = new JSONArray();
        labelWidget.removeAllViews();
        if (sortList == null || sortList.length() <= 0) {
            spreadIcon.setVisibility(View.GONE);
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("name", "全部");
            jo.put("course_sort", "-1");
            sortArray.put(0, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < sortList.length(); i++) {
            JSONObject jo = sortList.optJSONObject(i);
            sortArray.put(jo);
        }
        for (int i = 0; i < sortArray.length(); i++) {
            JSONObject jo = sortArray.optJSONObject(i);
            View labelRoot = LayoutInflater.from(getContext()).inflate(R.layout.item_label_full, null);
            TextView labelText = labelRoot.findViewById(R.id.tv_label);
            labelText.setText(jo.optString("name"));
            String course_sort = jo.optString("course_sort");
            labelText.setTag(course_sort);
            if (TextUtils.equals("-1", course_sort)) {
                allLabel = labelText;
                selectedLabels.put("-1", labelText);
            }
            setLabelSelected(labelText, selectedLabels.containsKey(course_sort));
            labelText.setOnClickListener(v -> {
                if (selectedLabels.containsKey(course_sort)) {
                    selectedLabels.remove(course_sort);
                    setLabelSelected(labelText, false);
                    if (selectedLabels.size() <= 0) {
                        setLabelSelected(allLabel, true);
                        selectedLabels.put("-1", allLabel);
                    }
                } else {
                    if (TextUtils.equals(course_sort, "-1")) {
                        for (Map.Entry<String, TextView> entry : selectedLabels.entrySet()) {
                            TextView lt = entry.getValue();
                            setLabelSelected(lt, false);
                        }
                        selectedLabels.clear();
                    } else {
                        if (selectedLabels.containsKey("-1")) {
                            selectedLabels.remove("-1");
                            setLabelSelected(allLabel, false);
                        }
                    }
                    selectedLabels.put(course_sort, labelText);
                    setLabelSelected(labelText, true);
                }
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                loadCourses();
            });
            labelWidget.addView(labelRoot);
        }

        labelWidget.setOnMeasureFinishListener(() -> {
            spreadIcon.setVisibility(labelWidget.isAllLinesShown() ? View.GONE : View.VISIBLE);
            labelWidget.setOnMeasureFinishListener(null);
        });
    }

    private void setSpreadState(boolean isSpread) {
        spreadIcon.setTag(isSpread ? "1" : "0");
        spreadIcon.setImageResource(isSpread ? R.mipmap.my_reward_unfold : R.mipmap.my_reward_collapse);
        labelWidget.setMaxShowLines(isSpread ? -1 : 1);
        labelWidget.requestLayout();
        labelWidget.invalidate();
    }

    private void initData() {
        showStateWithEmpty(2311);
        pageNo = 1;
        loadCourses();
    }

    private void loadCourses() {
        Map<String, String> m = new HashMap<>();
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, TextView> entry : selectedLabels.entrySet()) {
            String sort = entry.getKey();
            s.append(sort).append(",");
        }
        if (s.length() > 0) {
            s.deleteCharAt(s.length() - 1);
        }
        m.put("sort", TextUtils.equals(s.toString(), "-1") ? "" : s.toString());
        m.put("page_pageno", String.valueOf(pageNo));
        m.put("page_pagesize", String.valueOf(pageSize));
        m.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(getActivity(), "get_course_list", m, response -> {
            boolean isSuccess = false;
            int size = 0;
            JSONObject jb;
            try {
                jb = new JSONObject(response);
                isSuccess = jb.optBoolean("success");
                if (isSuccess) {
                    JSONObject page = jb.optJSONObject("page");
                    JSONArray sort_ids = page.optJSONArray("sort_ids");
                    if (pageNo <= 1) {
                        pageNo = 1;
                        updateFlag = jb.optString("time");
                        courseList.clear();
                        renderLabels(sort_ids);
                    }
                    JSONArray data = jb.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        courseList.add(data.optJSONObject(i));
                    }
                    size = data.length();
                    adapter.setNewData(courseList);
                } else if (pageNo > 1) {
                    pageNo--;
                }
                recyclerView.setLoadResult(isSuccess, size > 0);
                if (courseList.size() > 0) {
                    showStateWithEmpty(2312);
                    if (!isSuccess) {
                        ToastUtils.showShortToast("加载数据失败!");
                    }
                } else {
                    showState(2313, isSuccess ? "暂无数据" : jb.optString("msg"));
                }
            } catch (JSONException e) {
                if (pageNo > 1) {
                    pageNo--;
                    recyclerView.setLoadResult(false, true);
                }
                showState(2313, "对不起，没找到您要的信息！");
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.iv_labelSpread) {
            if (TextUtils.equals("1", AppUtils.getTagString(spreadIcon))) {
                //需要折叠
                setSpreadState(false);
            } else {
                //需要展开
                setSpreadState(true);
            }
        }
    }
}
