/*
 * Shows recommended job rows from JSONObjects, with a load-more footer at the end when enabled.
 * The host activity's type is checked while binding and clicking: a near-work list shows distance
 * instead of the refresh time, a company detail page hides the tag row and swaps dividers, and a
 * direct-recruitment page opens details with its own class name. setData swaps in the caller's
 * list and can scroll back to the top. onCreateViewHolder gives each new footer holder to the
 * XRecyclerView, and bindItem with bindRecruitTags fills each row.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.utils.map.MapUtils;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.CompanyDetailActivity;
import com.lorrera.bluecollar.activity.CompanyDirectRecruitmentActivity;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.activity.NearWorkListActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendPositionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * After setData this is the caller's own list, not a copy, so the caller must call setData
     * again after changing it.
     */
    private List<JSONObject> data = new ArrayList<>();
    /**
     * Fixed at construction, so every row takes the same activity-type branches in bindItem and in
     * the click handler.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private boolean showLoadMore;
    private XRecyclerView recyclerView;

    //构造函数初始化参数
    public RecommendPositionAdapter(Activity activity, boolean showLoadMore, XRecyclerView recyclerView) {
        this.activity = activity;
        this.showLoadMore = showLoadMore;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        // One position per row, plus one for the footer when showLoadMore is true.
        return (showLoadMore ? 1 : 0) + (data != null ? data.size() : 0);
    }

    /**
     * 最后一项为加载更多时返回底部类型3,其余返回0
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // With 5 rows and the footer shown, only position 5 gets type 3.
        if (showLoadMore && position == (getItemCount() - 1)) {
            viewType = 3;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // The footer sits after every row, so a type-0 position indexes data directly.
            final JSONObject item = data.get(position);
            RecommendPositionViewHolder itemHolder = (RecommendPositionViewHolder) holder;
            bindItem(itemHolder, item);
            final String jobFlag = item.optString("job_flag");
            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //企业直招职位
                    if (activity instanceof CompanyDirectRecruitmentActivity) {
                        // The direct-recruitment screen passes its class's simple name along with
                        // the job flag; every other host opens details by flag alone.
                        JobDetailsSlideActivity.startDetails(activity, CompanyDirectRecruitmentActivity.class.getSimpleName(), jobFlag);
                    } else {
                        JobDetailsSlideActivity.startDetailsByFlag(activity, jobFlag);
                    }
                }
            });

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 3) {
            LoadMoreViewHolder loadMoreViewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.item_up_pull_refresh_footer, parent, false));
            // Each newly created footer holder is given to the XRecyclerView to drive its
            // load-more display.
            recyclerView.setLoadMoreViewHolder(loadMoreViewHolder);
            return loadMoreViewHolder;
        } else {
            return new RecommendPositionViewHolder(inflater.inflate(R.layout.common_item_home_page_position, parent, false));
        }
    }

    /**
     * 设置数据,scrollType为1时滚动到顶部
     */
    public void setData(List<JSONObject> data, int scrollType) {
        // A null list is ignored, including the scroll request; scrollType 1 scrolls to the top
        // after the data is swapped.
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
            if (scrollType == 1) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * 绑定item
     */
    private void bindItem(RecommendPositionViewHolder viewHolder, JSONObject object) {
        if (object == null || viewHolder == null) {
            return;
        }
        // This branch is the same for every row, so the tag row hidden below for company detail
        // pages is never shown again by this adapter.
        boolean ifCompanyDetail = activity instanceof CompanyDetailActivity;
        // Reset to visible on each bind; bindItem hides it again at its end on company detail
        // pages.
        viewHolder.dividerLine01.setVisibility(View.VISIBLE);//分割线

        ArrayList<Integer> list = new ArrayList<>();
        boolean isOnline = TextUtils.equals("1", object.optString("allow_online_talk"));
        if (isOnline) {
            list.add(R.mipmap.home_list_chat);
        }
        viewHolder.positionName.setTextAndImages(list, object.optString("station"));
        viewHolder.salaryText.setText(object.optString("salary_text"));
        viewHolder.addressAgeText.setText(object.optString("job_base_info"));
        if (activity instanceof NearWorkListActivity) {
            //距离
            String mapX = ((NearWorkListActivity) activity).mapX;
            String mapY = ((NearWorkListActivity) activity).mapY;
            // Gets the distance from the near-work activity's mapX and mapY strings to the row's
            // map_x and map_y and shows it as a whole number in place of the date.
            int distanceInt = MapUtils.distanceMeters(Double.valueOf(mapX), Double.valueOf(mapY), object.optDouble("map_x"), object.optDouble("map_y"));
            viewHolder.dateText.setText(String.valueOf(distanceInt));
        } else {
            //日期
            viewHolder.dateText.setText(object.optString("refresh_time"));
        }
        //标签
        if (!ifCompanyDetail) {
            JSONArray companyRecruitTypeArray = object.optJSONArray("company_recruit_type");
            bindRecruitTags(companyRecruitTypeArray, viewHolder);
            viewHolder.companyNameText.setText(object.optString("company_shortname"));
            // Asks for a new layout pass after the company name text changes.
            viewHolder.companyNameText.requestLayout();
        } else {
            //企业详情页屏蔽标签布局
            viewHolder.labelLayout.setVisibility(View.GONE);
        }

        //福利待遇
        JSONArray rewardsArray = object.optJSONArray("rewards");
        if (rewardsArray != null && rewardsArray.length() > 0) {//有福利待遇
            viewHolder.welfareFlow.setVisibility(View.VISIBLE);
            viewHolder.welfareFlow.removeAllViews();
            viewHolder.welfareFlow.setSpacing(AppUtils.dpToPx(10f), AppUtils.dpToPx(10f), AppUtils.dpToPx(15f));
            // Every reward gets a label here, with no count cap and no width check.
            for (int j = 0; j < rewardsArray.length(); j++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_home_page_label, null);
                TextView tv = view.findViewById(R.id.tv_label);
                tv.setText(rewardsArray.optString(j));
                viewHolder.welfareFlow.addView(view);
            }
        } else {//没有福利待遇
            viewHolder.welfareFlow.setVisibility(View.GONE);
        }

        //企业详情页底部分割线
        if (ifCompanyDetail) {
            //企业详情页屏蔽big分割线
            viewHolder.dividerLine01.setVisibility(View.GONE);
            //小分割线显示
            viewHolder.dividerLine02.setVisibility(View.VISIBLE);
        }
        // A missing or empty recash_amount_txt hides the reward text.
        String hbCount = object.optString("recash_amount_txt");
        boolean ifHasRecash = !TextUtils.isEmpty(hbCount);
        viewHolder.rewardText.setVisibility(ifHasRecash ? View.VISIBLE : View.GONE);
        viewHolder.rewardText.setText(hbCount);
    }

    /**
     * All four tag views are hidden first so that recycled rows drop old tags before the present
     * ones are shown.
     */
    private void bindRecruitTags(JSONArray array, RecommendPositionViewHolder viewHolder) {
        try {
            viewHolder.customerLabel.setVisibility(View.GONE);
            viewHolder.directRecruitLabel.setVisibility(View.GONE);
            viewHolder.famousLabel.setVisibility(View.GONE);
            viewHolder.rewardLabel.setVisibility(View.GONE);
            if (array == null || array.length() <= 0) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                String tags = array.optString(i);
                // "名企" and "直招" each fill their own label, and any other tag overwrites
                // customerLabel, so only the last such tag is shown.
                if (tags.equals("名企")) {
                    viewHolder.famousLabel.setText(tags);
                    viewHolder.famousLabel.setVisibility(View.VISIBLE);
                } else if (tags.equals("直招")) {
                    viewHolder.directRecruitLabel.setText(tags);
                    viewHolder.directRecruitLabel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.customerLabel.setText(tags);
                    viewHolder.customerLabel.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Looks up each view once per inflated row; rewardText starts hidden until bindItem sets it.
     */
    class RecommendPositionViewHolder extends RecyclerView.ViewHolder {
        private View dividerLine01;
        private TextView rewardText;
        private LinearLayout labelLayout;
        private TextView rewardLabel, customerLabel, directRecruitLabel, famousLabel;
        private View dividerLine02;
        private CustomTextImageMix positionName;
        private TextView salaryText;
        private TextView addressAgeText;
        private TextView companyNameText;
        private TextView dateText;
        private AutoLineFeedWidget welfareFlow;
        private RelativeLayout itemLayout;

        RecommendPositionViewHolder(View itemView) {
            super(itemView);
            this.positionName = itemView.findViewById(R.id.ctim_positionName);
            this.salaryText = itemView.findViewById(R.id.tv_salary);
            this.addressAgeText = itemView.findViewById(R.id.tv_addressAndAgeInfo);
            this.companyNameText = itemView.findViewById(R.id.tv_companyName);
            this.dateText = itemView.findViewById(R.id.tv_date);
            this.famousLabel = itemView.findViewById(R.id.tv_famousCompanyLabel);
            this.directRecruitLabel = itemView.findViewById(R.id.tv_directRecruitmentLabel);
            this.customerLabel = itemView.findViewById(R.id.tv_customerLabel);
            this.rewardLabel = itemView.findViewById(R.id.tv_rewardLabel);
            this.welfareFlow = itemView.findViewById(R.id.autoLineFeedWidget_welfare);
            this.itemLayout = itemView.findViewById(R.id.rl_item);
            this.labelLayout = itemView.findViewById(R.id.ll_label);

            this.dividerLine01 = itemView.findViewById(R.id.view_dividingLine01);
            this.dividerLine02 = itemView.findViewById(R.id.view_dividingLine02);
            this.rewardText = itemView.findViewById(R.id.tv_rewardText);
            this.rewardText.setVisibility(View.GONE);
        }
    }
}
