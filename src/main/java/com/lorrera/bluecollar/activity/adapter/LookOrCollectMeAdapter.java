/*
 * Lists company entries from JSON objects, each row showing the company logo, name, a text and a
 * time. When an entry carries a job_flag, the row also shows a job block with station, salary and
 * area. Tapping the row opens the company detail screen, and tapping the job block opens the job
 * detail screen. setData keeps the given list and redraws all rows.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.CompanyDetailActivity;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.activity.LookOrCollectMeActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class LookOrCollectMeAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    private List<JSONObject> items;

    public LookOrCollectMeAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero data rows.
        return items == null ? 0 : items.size();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup viewGroup) {
        return new LookOrCollectViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_look_me, viewGroup, false));
    }

    @Override
    public void bindDefaultViewHolder(@NonNull DefaultViewHolder h, int position, int datapos) {
        LookOrCollectViewHolder holder = (LookOrCollectViewHolder) h;
        // Items are indexed by datapos; every field read with optString becomes an empty string
        // when absent.
        JSONObject item = this.items.get(datapos);
        //加载图片
        ImageLoader.getInstance().loadRounded(this.activity, item.optString("company_photo"), holder.logoView, R.mipmap.default_company_logo, 10);
        holder.nameView.setText(item.optString("company_name"));
        holder.infoView.setText(item.optString("download_text"));
        holder.timeView.setText(item.optString("log_time"));

        holder.jobNameView.setText(item.optString("station"));
        holder.salaryView.setText(item.optString("salary_text"));
        String areaName = item.optString("area_name");
        holder.jobInfoView.setText(areaName);

        // job_flag decides the job block: an empty or missing flag hides the block with GONE but
        // makes the divider INVISIBLE, so the divider keeps its space while the block takes none.
        String jobFlag = item.optString("job_flag");

        holder.jobLayout.setVisibility(TextUtils.isEmpty(jobFlag) ? View.GONE : View.VISIBLE);
        holder.divider.setVisibility(TextUtils.isEmpty(jobFlag) ? View.INVISIBLE : View.VISIBLE);

        // The row opens the company by company_id, while the job block has its own listener taking
        // jobFlag and the simple class name of LookOrCollectMeActivity; a GONE block gets no taps,
        // so an empty jobFlag is not sent.
        holder.itemView.setOnClickListener(v -> AppUtils.startActivity(activity, CompanyDetailActivity.class, "company_id", item.optString("company_id")));

        holder.jobLayout.setOnClickListener(v -> JobDetailsSlideActivity.startDetails(activity, LookOrCollectMeActivity.class.getSimpleName(), jobFlag));
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    class LookOrCollectViewHolder extends DefaultViewHolder {
        private ImageView logoView;
        private TextView nameView;
        private TextView infoView;
        private TextView timeView;
        private TextView jobNameView;
        private TextView salaryView;
        private TextView jobInfoView;
        private ConstraintLayout jobLayout;
        private View divider;


        public LookOrCollectViewHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.iv_companyLogo);
            nameView = (TextView) itemView.findViewById(R.id.tv_companyName);
            infoView = (TextView) itemView.findViewById(R.id.tv_companyInfo);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);

            jobNameView = (TextView) itemView.findViewById(R.id.tv_jobName);
            salaryView = (TextView) itemView.findViewById(R.id.tv_jobSalary);
            jobInfoView = (TextView) itemView.findViewById(R.id.tv_jobInfo);
            jobLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_jobLayout);
            divider = itemView.findViewById(R.id.view_line);
        }
    }
}
