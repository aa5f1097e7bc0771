/*
 * Lists course rows from JSONObjects on top of BaseRecyclerViewAdapter. It supplies the row count
 * through getDataCount, creates rows through createDefaultViewHolder and fills them through
 * bindDefaultViewHolder. setNewData replaces the rows. Each row shows a rounded picture, an icon
 * when the course is free, the course name with an optional training-deposit image, and area and
 * address text, and a click opens the row's link_url.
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
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudyKillAdapter extends BaseRecyclerViewAdapter {
    private Activity activity;
    /**
     * After setNewData this is either the caller's own list or a new empty list, never null.
     */
    private List<JSONObject> items = new ArrayList<>();

    public StudyKillAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getDataCount() {
        // Returns 0 for a null list, although setNewData never stores one.
        return items == null ? 0 : items.size();
    }

    public void setNewData(List<JSONObject> list) {
        // Holds the caller's list without copying it and turns null into an empty list, then
        // redraws.
        items = list == null ? new ArrayList<JSONObject>() : list;
        notifyDataSetChanged();
    }

    @Override
    protected BaseRecyclerViewAdapter.DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        // Every data row is inflated from the same course layout.
        return new StudyKillViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_study_kills, parent, false));
    }


    @Override
    public void bindDefaultViewHolder(@NonNull BaseRecyclerViewAdapter.DefaultViewHolder holder, int viewType, int position) {
        StudyKillViewHolder studyKillViewHolder = (StudyKillViewHolder) holder;
        final JSONObject item = items.get(position);
        // Loads picture_url with a placeholder and the rounding argument 10.
        ImageLoader.getInstance().loadRounded(activity, item.optString("picture_url"), studyKillViewHolder.photo, R.mipmap.weijiazaizhaopianx1, 10);
        // The free icon shows only when is_course_free is exactly "1"; otherwise it is GONE so a
        // recycled row drops it.
        boolean isFree = TextUtils.equals("1", item.optString("is_course_free"));
        studyKillViewHolder.typeIcon.setVisibility(isFree ? View.VISIBLE : View.GONE);
        String courseName = item.optString("course_name");
        List<Integer> list = new ArrayList<>();
        // The training-deposit image is put before the course name only when train_deposit is
        // exactly "1".
        boolean isTrainDeposit = TextUtils.equals("1", item.optString("train_deposit"));
        if (isTrainDeposit) {
            list.add(R.mipmap.training_margin);
        }

        studyKillViewHolder.nameLabel.setTextAndImages(list, courseName);
        studyKillViewHolder.addressAreaText.setText(item.optString("area_text"));
        studyKillViewHolder.addressDetailText.setText(item.optString("address"));
        // The click reads link_url from the row at click time and passes "0" as the third argument
        // to AppUtils.openUrl.
        studyKillViewHolder.itemView.setOnClickListener(v -> AppUtils.openUrl(activity, item.optString("link_url"), "0"));
    }

    /**
     * Looks up the picture, free icon, name and address views once per inflated row.
     */
    private class StudyKillViewHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {
        RoundedImageView photo;
        ImageView typeIcon;
        CustomTextImageMix nameLabel;
        TextView addressDetailText;
        TextView addressAreaText;

        public StudyKillViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.riv_leftAdvImg);
            typeIcon = itemView.findViewById(R.id.iv_leftAdvType);
            nameLabel = itemView.findViewById(R.id.ctim_leftAdvName);
            addressDetailText = itemView.findViewById(R.id.tv_addressDetail);
            addressAreaText = itemView.findViewById(R.id.tv_addressArea);
        }
    }
}
