/*
 * Shows a company's job rows in a RecyclerView, with an optional load-more footer as the last
 * item. Callers fill it through updateJobs, which copies rows into jobList. getItemCount and
 * getItemViewType work out positions from that list and the footer flag. Each bound row shows
 * salary, title, reward text and up to two labels. A click opens the job detail page with jobMaps.
 * The footer holder is registered with the XRecyclerView passed to the constructor.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.CompanyDetailActivity;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * desc : 公司详情中正在热招岗位的适配器
 */
public class CompanyDetailActiveJobListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only two view types: 0 for a job row and 1 for the load-more footer, which is always last
     * when enabled.
     */
    private Activity activity;
    private boolean showLoadMore;
    private LayoutInflater inflater;
    /**
     * The adapter owns this list. updateJobs clears and refills it, so the adapter never holds the
     * caller's list.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    private XRecyclerView recyclerView;
    /**
     * Only row clicks add to this list, and nothing here clears it, so it grows for as long as the
     * adapter lives.
     */
    private ArrayList<HashMap<String, String>> jobMaps = new ArrayList<>();
    /**
     * Scratch list shared by all binds. It is cleared at the start of each bindActiveJob, so it
     * holds only the row being bound.
     */
    private List<String> labelTexts;

    public CompanyDetailActiveJobListAdapter(Activity activity, boolean showLoadMore, XRecyclerView recyclerView) {
        this.activity = activity;
        this.showLoadMore = showLoadMore;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(activity);
        labelTexts = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {// widget type 为1，为加载更多
            // Creating the footer registers it with the XRecyclerView, so the list can drive its
            // load-more state.
            LoadMoreViewHolder holder = new LoadMoreViewHolder(inflater.inflate(R.layout.item_up_pull_refresh_footer, parent, false));
            this.recyclerView.setLoadMoreViewHolder(holder);
            return holder;
        } else {
            // Any view type other than 1 gets a job row layout.
            return new ActivePositionViewHolder(inflater.inflate(R.layout.item_company_detail_active_position_list, parent, false));
        }
    }

    /**
     * 用新数据替换列表中的数据
     */
    public void updateJobs(List<JSONObject> jobs, int reset) {
        // A null list leaves the rows untouched. Rows are copied, and only reset == 1 scrolls to
        // the top.
        if (jobs != null) {
            this.jobList.clear();
            this.jobList.addAll(jobs);
            notifyDataSetChanged();
            if (reset == 1) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 rows with the footer enabled give 11 items, and the footer sits at
        // position 10.
        return (showLoadMore ? 1 : 0) + (jobList != null ? jobList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 rows and the footer on, position 3 is the footer because 3 + 1 == 4. With
        // showLoadMore false, every position is a job row.
        return (showLoadMore && position + 1 == getItemCount()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // Type 0 occurs only below the footer position, so position always indexes into
            // jobList here.
            JSONObject jobJson = jobList.get(position);
            final ActivePositionViewHolder activePositionViewHolder = (ActivePositionViewHolder) holder;
            bindActiveJob(activePositionViewHolder, jobJson);
            // jobFlag is read at bind time and captured by the listener, so a click uses the job
            // this holder was last bound to.
            String jobFlag = jobJson.optString("job_flag");
            // Each click appends a new map for this job to jobMaps, repeats included. The detail
            // page then gets every job clicked so far.
            holder.itemView.setOnClickListener(v -> {
                HashMap<String, String> map = new HashMap<>();
                map.put("job_flag", jobFlag);
                map.put("whichPage", CompanyDetailActivity.class.getSimpleName());
                jobMaps.add(map);
                JobDetailsSlideActivity.startDetailsList(activity, jobMaps, jobFlag);
            });
        }
    }

    /**
     * Labels are area_name then work_year, each skipped when empty. With neither, the widget is
     * hidden. Old label views are removed before adding because holders are recycled.
     */
    private void bindActiveJob(ActivePositionViewHolder activePositionViewHolder, JSONObject jobJson) {
        activePositionViewHolder.salaryView.setText(jobJson.optString("salary_text"));
        //职位名
        activePositionViewHolder.positionNameView.setText(jobJson.optString("station"));
        String rewardText = jobJson.optString("recash_amount_txt");
        // The text is set even when empty, and visibility is set on every bind, so a recycled
        // holder never keeps an earlier row's reward.
        activePositionViewHolder.rewardTextView.setText(rewardText);
        activePositionViewHolder.rewardTextView.setVisibility(TextUtils.isEmpty(rewardText) ? View.GONE : View.VISIBLE);
        //下面的福利标签
        labelTexts.clear();
        // Spacing is reapplied on each bind before any label is added.
        activePositionViewHolder.labelLayout.setSpacing(AppUtils.dp2px(10.0F), AppUtils.dp2px(10.0F), AppUtils.dp2px(15.0F));
        String areaName = jobJson.optString("area_name");
        if (!TextUtils.isEmpty(areaName)) {
            labelTexts.add(areaName);
        }
        // For example, area_name present and work_year empty gives one label. Both present give
        // two, area first.
        String workYear = jobJson.optString("work_year");
        if (!TextUtils.isEmpty(workYear)) {
            labelTexts.add(workYear);
        }
        if (labelTexts.size() > 0) {
            activePositionViewHolder.labelLayout.setVisibility(View.VISIBLE);
            activePositionViewHolder.labelLayout.removeAllViews();
            for (int i = 0; i < labelTexts.size(); i++) {
                // The label is inflated with a null parent, so the widget decides its layout.
                View welfareView = LayoutInflater.from(activity).inflate(R.layout.item_home_page_label, null);
                TextView label = (TextView) welfareView.findViewById(R.id.tv_label);
                String welfareString = labelTexts.get(i);
                label.setText(welfareString);
                activePositionViewHolder.labelLayout.addView(welfareView);
            }
        } else {
            // GONE collapses the label area, so rows without labels are shorter.
            activePositionViewHolder.labelLayout.setVisibility(View.GONE);
        }
    }

    public class ActivePositionViewHolder extends RecyclerView.ViewHolder {
        CustomTextImageMix positionNameView;
        TextView salaryView;
        TextView rewardTextView;
        AutoLineFeedWidget labelLayout;

        /**
         * Views are looked up once when the holder is created and reused on every later bind.
         */
        public ActivePositionViewHolder(@NonNull View itemView) {
            super(itemView);
            positionNameView = itemView.findViewById(R.id.ctim_itemActivePositionName);
            labelLayout = itemView.findViewById(R.id.afw_itemActivePositionLabel);
            salaryView = itemView.findViewById(R.id.tv_itemActivePositionSalary);
            rewardTextView = itemView.findViewById(R.id.tv_itemActivePositionRewardText);
        }
    }
}
