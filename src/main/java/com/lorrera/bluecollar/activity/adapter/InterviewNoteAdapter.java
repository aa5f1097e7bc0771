/*
 * Lists interview invitations, one JSONObject per row. getView binds station, interview time,
 * company name with an optional video icon and reward text into a recycled or newly inflated row.
 * A tap on the row opens InterviewNoteDetailActivity with the item's invite_id, and setItems swaps
 * in a new list unless it is null.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.InterviewNoteDetailActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InterviewNoteAdapter extends BaseAdapter {
    private List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * One list shared by all rows: each getView call clears and refills it before handing it to
     * the company name view.
     */
    private List<Integer> icons = new ArrayList<>();

    private Activity activity;

    public InterviewNoteAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        InterviewNoteHolder interviewNoteHolder = null;
        if (convertView == null) {
            interviewNoteHolder = new InterviewNoteHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_interview_note_item, null);
            interviewNoteHolder.companyName = convertView.findViewById(R.id.customTextImageMix_companyName);
            interviewNoteHolder.positionName = convertView.findViewById(R.id.tv_positionName);
            interviewNoteHolder.auditionTime = convertView.findViewById(R.id.tv_auditionTime);
            interviewNoteHolder.rewardText = convertView.findViewById(R.id.tv_rewardText);
            convertView.setTag(interviewNoteHolder);
        } else {
            interviewNoteHolder = (InterviewNoteHolder) convertView.getTag();
        }

        final JSONObject item = items.get(i);
        interviewNoteHolder.positionName.setText(item.optString("station"));
        interviewNoteHolder.auditionTime.setText(item.optString("auditiontime"));
        final String inviteId = item.optString("invite_id");
        // Only an audition_type of exactly "2" adds the vido_icon image; a missing field gives ""
        // and no icon.
        boolean auditionType = item.optString("audition_type").equals("2");
        icons.clear();
        if (auditionType){
            icons.add(R.mipmap.vido_icon);
        }
        interviewNoteHolder.companyName.setTextAndImages(icons,item.optString("company_name"));
        String recashAmountText = item.optString("recash_amount_txt");
        // The reward line is hidden when recash_amount_txt is empty or absent and shown with that
        // text otherwise.
        interviewNoteHolder.rewardText.setVisibility(TextUtils.isEmpty(recashAmountText)?View.GONE:View.VISIBLE);
        interviewNoteHolder.rewardText.setText(recashAmountText);
        // Each bind sets a fresh listener so a recycled row opens the invite it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startActivity(activity, InterviewNoteDetailActivity.class,"invite_id",inviteId);
            }
        });

        return convertView;
    }

    /**
     * 填充数据
     */
    public void setItems(List<JSONObject> items) {
        // A null argument keeps the current list but still triggers a redraw.
        if (items != null) {
            this.items = items;
        }
        this.notifyDataSetChanged();
    }

    class InterviewNoteHolder {
        CustomTextImageMix companyName;
        TextView positionName;
        TextView auditionTime;
        TextView rewardText;

    }
}
