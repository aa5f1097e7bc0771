/*
 * Lists interview invitations from JSON objects through the base adapter's count, holder-creation
 * and binding hooks. Each row shows the company logo, interview time, job and salary, company name
 * and a status icon, and a tap opens the invitation's detail screen. setData keeps the given list
 * and redraws all rows.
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

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.InterviewNoteDetailActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class InviteMeAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    private List<JSONObject> items;

    public InviteMeAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        // A null list, as before the first setData, counts as no data rows.
        return items == null ? 0 : items.size();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup viewGroup) {
        return new InviteViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_invite_me, viewGroup, false));
    }

    @Override
    public void bindDefaultViewHolder(@NonNull DefaultViewHolder h, int position, int datapos) {
        InviteViewHolder holder = (InviteViewHolder) h;
        // The list is indexed with datapos rather than position.
        JSONObject item = this.items.get(datapos);
        //加载图片
        ImageLoader.getInstance().loadRounded(this.activity, item.optString("company_logo_path"), holder.logoView, R.mipmap.default_company_logo, 10);
        holder.timeView.setText(item.optString("audition_time_str"));

        String station = item.optString("station");
        String salary = item.optString("salary_text");
        // The separator is added only when both parts are present: station "Welder" and salary
        // "5000" give "Welder | 5000", while an empty salary gives just "Welder".
        holder.salaryView.setText((TextUtils.isEmpty(station) || TextUtils.isEmpty(salary)) ? (station + salary) : (station + " | " + salary));
        holder.companyNameView.setText(item.optString("company_name"));

        // Only a status of exactly "1" shows invite_start; any other value, including a missing
        // one read as an empty string, shows invite_end.
        holder.statusIcon.setImageResource(TextUtils.equals("1", item.optString("status")) ? R.mipmap.invite_start : R.mipmap.invite_end);
        // The lambda captures this row's item, so a tap sends the invite_id of the row as last
        // bound.
        holder.itemView.setOnClickListener(v -> AppUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", item.optString("invite_id")));


    }

    class InviteViewHolder extends DefaultViewHolder {
        private ImageView statusIcon;
        private ImageView logoView;
        private TextView timeView;
        private TextView salaryView;
        private TextView companyNameView;


        public InviteViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_inviteState);
            logoView = (ImageView) itemView.findViewById(R.id.iv_companyLogo);
            timeView = (TextView) itemView.findViewById(R.id.tv_interviewTime);
            salaryView = (TextView) itemView.findViewById(R.id.tv_jobSalary);
            companyNameView = (TextView) itemView.findViewById(R.id.tv_companyName);
        }
    }
}
