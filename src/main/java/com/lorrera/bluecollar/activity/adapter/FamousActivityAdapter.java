/*
 * Lists companies from a list of JSON objects. Each row shows a logo, short name, base info,
 * job-sort tags and recruit-type labels, and a tap opens the company detail screen with the row's
 * company_id. With hasFooter, one extra last row of type 3 holds a load-more footer whose holder
 * is handed to the given XRecyclerView; every other row is type 0. setData swaps the list and
 * redraws everything, and bindItem resets a recycled holder before filling it.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.CompanyDetailActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Fixed at construction; when true the row count is one more than the data size and the last
     * position is the footer.
     */
    private boolean hasFooter;
    private List<JSONObject> jsonItems = new ArrayList<>();
    private XRecyclerView recyclerView;
    private LayoutInflater inflater;

    public FamousActivityAdapter(Activity activity,boolean hasFooter, XRecyclerView recyclerView){
        this.activity = activity;
        this.hasFooter = hasFooter;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getItemCount() {
        // Example: 5 companies with hasFooter give 6 rows, positions 0 to 4 for data and 5 for the
        // footer; a null list counts as 0, so only the footer remains.
        return (hasFooter ? 1 : 0) + (jsonItems != null ? jsonItems.size() : 0);
    }

    // 3: load-more footer, 0: company item
    @Override
    public int getItemViewType(int position) {
        if (hasFooter && position == getItemCount() - 1) {
            return 3;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only type 0 rows are bound and the footer row is left as created, so the position used
        // here always falls inside jsonItems.
        if (getItemViewType(position) == 0) {
            JSONObject jsonInfo =jsonItems.get(position);
            FamousCompanyViewHolder vh = (FamousCompanyViewHolder) holder;

            bindItem(vh, jsonInfo);

            // companyId is read on each bind and captured by the listener, so a recycled row opens
            // the company it was last bound to.
            final String companyId = jsonInfo.optString("company_id");
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startActivity(activity, CompanyDetailActivity.class, "company_id", companyId);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == 3) {
            LoadMoreViewHolder loadMoreViewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.item_up_pull_refresh_footer, viewGroup, false));
            // Each newly created footer holder is passed to recyclerView, which is left holding
            // the latest one.
            recyclerView.setLoadMoreViewHolder(loadMoreViewHolder);
            return loadMoreViewHolder;
        }
        return new FamousCompanyViewHolder(inflater.inflate(R.layout.item_famous_company,viewGroup,false));
    }

    public void setData(List<JSONObject> jsonItems, int isRefresh) {
        // A null list is ignored and the current rows stay; otherwise the given list itself is
        // kept, not copied, and isRefresh equal to 1 also scrolls back to the first row.
        if (jsonItems != null) {
            this.jsonItems = jsonItems;
            notifyDataSetChanged();
            if (isRefresh == 1) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    private void bindItem(FamousCompanyViewHolder vh, JSONObject jsonInfo) {
        if (jsonInfo == null || vh == null) {
            return;
        }

        // All four labels are hidden first so a recycled holder keeps none from its previous
        // company; rewardLabel is not made visible again in this method.
        vh.famousLabel.setVisibility(View.GONE);
        vh.directLabel.setVisibility(View.GONE);
        vh.customerLabel.setVisibility(View.GONE);
        vh.rewardLabel.setVisibility(View.GONE);
        vh.infoView.setText(jsonInfo.optString("company_base_info"));

        String logoUrl = jsonInfo.optString("company_photo");
        // The default logo is set before loading so a recycled view does not show the old logo
        // meanwhile; the tag holds the current URL, or an empty string when there is none.
        vh.logoView.setImageResource(R.mipmap.default_company_logo);
        if (!TextUtils.isEmpty(logoUrl)) {
            vh.logoView.setTag(logoUrl);
            //加载图片
            ImageLoader.getInstance().loadRounded(activity, logoUrl, vh.logoView, R.mipmap.default_company_logo, 10);
        } else {
            vh.logoView.setTag("");
        }

        //工种福利
        JSONArray jsonArray = jsonInfo.optJSONArray("jobsort_names");
        // A missing or empty jobsort_names array hides the widget. Otherwise old tag views are
        // removed before one tag view per entry is added, so tags from an earlier binding do not
        // pile up.
        if (jsonArray != null && jsonArray.length() > 0) {
            vh.welfareWidget.setVisibility(View.VISIBLE);
            vh.welfareWidget.removeAllViews();
            vh.welfareWidget.setSpacing(AppUtils.dp2px(10.0F), AppUtils.dp2px(10.0F), AppUtils.dp2px(15.0F));
            for (int i = 0; i < jsonArray.length(); i++) {
                View tagView = LayoutInflater.from(activity).inflate(R.layout.item_home_page_label, null);
                TextView tvTag = tagView.findViewById(R.id.tv_label);
                tvTag.setText(jsonArray.optString(i));
                vh.welfareWidget.addView(tagView);
            }
        } else {
            vh.welfareWidget.setVisibility(View.GONE);
        }

        JSONArray recruitTypes = jsonInfo.optJSONArray("company_recruit_type");
        if (recruitTypes != null && recruitTypes.length() > 0) {
            for (int i = 0; i < recruitTypes.length(); i++) {
                String label = recruitTypes.optString(i);
                // Each recruit type is matched against two fixed texts for famousLabel and
                // directLabel; anything else goes to customerLabel, so with several such types
                // only the last one is shown there.
                if (label.equals("名企")) {
                    vh.famousLabel.setText(label);
                    vh.famousLabel.setVisibility(View.VISIBLE);
                } else if (label.equals("直招")) {
                    vh.directLabel.setText(label);
                    vh.directLabel.setVisibility(View.VISIBLE);
                } else {
                    vh.customerLabel.setText(label);
                    vh.customerLabel.setVisibility(View.VISIBLE);
                }
            }
        }

        vh.nameView.setText(jsonInfo.optString("company_shortname"));
        vh.nameView.requestLayout();

    }


    class FamousCompanyViewHolder extends RecyclerView.ViewHolder {
        private TextView famousLabel, directLabel, customerLabel, rewardLabel;
        private ImageView logoView;
        private TextView nameView;
        private TextView infoView;
        private RelativeLayout itemLayout;
        private AutoLineFeedWidget welfareWidget;

        FamousCompanyViewHolder(View itemView) {
            super(itemView);
            LinearLayout labelLayout = itemView.findViewById(R.id.ll_label);
            logoView = (ImageView) itemView.findViewById(R.id.iv_companyLogo);
            nameView = (TextView) itemView.findViewById(R.id.tv_companyName);
            infoView = (TextView) itemView.findViewById(R.id.tv_companyInfo);

            famousLabel = (TextView) itemView.findViewById(R.id.tv_famousCompanyLabel);
            directLabel = (TextView) itemView.findViewById(R.id.tv_directRecruitmentLabel);
            customerLabel = (TextView) itemView.findViewById(R.id.tv_customerLabel);
            rewardLabel = (TextView) itemView.findViewById(R.id.tv_rewardLabel);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            welfareWidget = (AutoLineFeedWidget) itemView.findViewById(R.id.autoLineFeedWidget_welfare);
        }

    }
}
