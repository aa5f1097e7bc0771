/*
 * Lists job fairs from JSON objects, each row showing week, date and subject and opening the row's
 * link_url on tap. setNewData copies the given entries into the adapter's own list and redraws all
 * rows, while the base adapter's hooks supply the count, holder creation and binding.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JobFairAdapter extends BaseRecyclerViewAdapter {
    private Context context;
    /**
     * Never reassigned, so getDataCount reads its size without a null check.
     */
    private List<JSONObject> items = new ArrayList<>();

    public JobFairAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * The list is cleared before copying, so it is replaced rather than extended; newData must not
     * be null.
     */
    public void setNewData(List<JSONObject> newData) {
        this.items.clear();
        this.items.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup viewGroup) {

        return new JobFairViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_job_fair_list, viewGroup, false));
    }

    @Override
    public void bindDefaultViewHolder(@NonNull DefaultViewHolder h, int position, int datapos) {
        JobFairViewHolder holder = (JobFairViewHolder) h;

        JSONObject jsonObject = items.get(datapos);
        holder.weekView.setText(jsonObject.optString("week"));
        holder.dateView.setText(jsonObject.optString("date"));
        holder.subjectView.setText(jsonObject.optString("subject"));

        // The context is cast to Activity on tap, so the adapter must be built with an Activity or
        // the click throws ClassCastException.
        holder.itemView.setOnClickListener(v -> AppUtils.openUrl((Activity) context, jsonObject.optString("link_url"), ""));
    }

    class JobFairViewHolder extends DefaultViewHolder {
        private TextView weekView;
        private TextView dateView;
        private TextView subjectView;



        public JobFairViewHolder(View itemView) {
            super(itemView);
            weekView = (TextView) itemView.findViewById(R.id.tv_itemJobFairWeek);
            dateView = (TextView) itemView.findViewById(R.id.tv_itemJobFairDate);
            subjectView = (TextView) itemView.findViewById(R.id.tv_itemJobFairTitle);
        }
    }
}
