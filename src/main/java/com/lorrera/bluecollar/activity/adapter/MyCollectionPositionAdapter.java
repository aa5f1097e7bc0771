/*
 * Lists the user's saved job postings from JSON objects, with swipe-to-delete on each row. The
 * fragment passes the list in through setItems, and bindDefaultViewHolder fills each row through
 * bindItem and setRecruitTypes. Its click handlers either open the job details by the row's
 * job_flag or call deleteFavourite. The adapter shares the fragment's loading dialog and empty
 * state: deleteFavourite shows the dialog, removes the item after the server confirms, reports an
 * empty list to the fragment, and finally refreshes the whole list.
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

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.activity.MyCollectionPositionFragment;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionPositionAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private MyCollectionPositionFragment fragment;
    /**
     * Read once in the constructor and used by bindItem to judge how many welfare labels fit on a
     * row.
     */
    private int screenWidth = 0;

    public MyCollectionPositionAdapter(Activity activity, MyCollectionPositionFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        screenWidth = AppUtils.getScreenWidth(activity);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new PositionViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_collection_position, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(@NonNull DefaultViewHolder viewHolder, int position, int index) {
        PositionViewHolder holder = (PositionViewHolder) viewHolder;

        // Rows are looked up by index, not position; the base adapter supplies both. The delete
        // handler keeps this same index for the row it removes.
        JSONObject object = items.get(index);
        bindItem(holder, object);

        String jobFlag = object.optString("job_flag");

        //item的点击事件
        holder.itemLayout.setOnClickListener(v -> JobDetailsSlideActivity.startDetailsByFlag(activity, jobFlag));

        //删除收藏
        holder.deleteView.setOnClickListener(view -> {
            holder.swipeMenu.a();
            // The index was captured at bind time. This stays correct because every delete ends in
            // notifyDataSetChanged, which rebinds all rows with fresh indices.
            deleteFavourite(index, jobFlag);
        });
    }

    /**
     * Replaces the backing list with the caller's list rather than copying it. Deletes then remove
     * entries from that same list.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class PositionViewHolder extends DefaultViewHolder {
        private CustomTextImageMix positionNameView;
        private TextView salaryView;
        private TextView addressView;
        private TextView companyView;
        private TextView dateView;
        private ImageView famousLabel;
        private TextView directLabel;
        private TextView customerLabel;
        private AutoLineFeedWidget welfareLayout;
        private RelativeLayout itemLayout;
        private View dividerOne;
        private View dividerTwo;
        TextView deleteView;
        private TextView rewardLabel;
        private TextView rewardText;
        private SwipeMenuLayout swipeMenu;
        private RoundedImageView companyImage;

        public PositionViewHolder(View itemView) {
            super(itemView);
            positionNameView = (CustomTextImageMix) itemView.findViewById(R.id.ctim_positionName);
            salaryView = (TextView) itemView.findViewById(R.id.tv_salary);
            addressView = (TextView) itemView.findViewById(R.id.tv_addressAndAgeInfo);
            companyView = (TextView) itemView.findViewById(R.id.tv_companyName);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            famousLabel = (ImageView) itemView.findViewById(R.id.iv_famousCompanyLabel);
            directLabel = (TextView) itemView.findViewById(R.id.tv_directRecruitmentLabel);
            customerLabel = (TextView) itemView.findViewById(R.id.tv_customerLabel);
            welfareLayout = (AutoLineFeedWidget) itemView.findViewById(R.id.autoLineFeedWidget_welfare);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            LinearLayout dateBoxView = (LinearLayout) itemView.findViewById(R.id.ll_label);
            dividerOne = itemView.findViewById(R.id.view_dividingLine01);
            dividerTwo = itemView.findViewById(R.id.view_dividingLine02);
            deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
            rewardLabel = (TextView) itemView.findViewById(R.id.tv_rewardLabel);
            rewardText = (TextView) itemView.findViewById(R.id.tv_rewardText);
            swipeMenu = (SwipeMenuLayout) itemView.findViewById(R.id.swipeMenuLayout);
            companyImage = itemView.findViewById(R.id.iv_commonItemCompanyImage);

            // Every row of this list uses the same divider setup, so it is fixed once per holder
            // instead of on each bind.
            dividerOne.setVisibility(View.GONE);
            dividerTwo.setVisibility(View.VISIBLE);
        }
    }

    private void deleteFavourite(int position, String jobFlag) {
        // The dialog shown here is always dismissed in the finally block below, whether the
        // request succeeds, fails or returns a body that cannot be parsed.
        fragment.showLoadingDialog("删除中...");
        NetWorkRequestUtils.sendRequest(activity, "del_job_favourite&job_flag=" + jobFlag, null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.optBoolean("success");

                    if (success) {
                        // Removal happens only after the server reports success, so a failed
                        // request leaves the list unchanged.
                        items.remove(position);
                        if (items.size() <= 0)
                            fragment.showState(2313,"没有收藏的职位，去找找自己心仪的职位吧！");
                        ToastUtils.showShortToast("删除成功");
                    } else {
                        // getString throws JSONException when msg is absent; the catch below
                        // handles it, and the finally block still runs.
                        ToastUtils.showShortToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    fragment.dismissLoadingDialog();
                    //刷新列表
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void bindItem(PositionViewHolder holder, JSONObject message) {
        if(message == null || holder == null) return;

        String recashAmount = message.optString("recash_amount_txt");
        // Rows are recycled, so visibility is set on every bind. A missing or empty value hides
        // the text instead of leaving an old amount showing.
        holder.rewardText.setVisibility(TextUtils.isEmpty(recashAmount) ? View.GONE : View.VISIBLE);
        holder.rewardText.setText(recashAmount);

        //职位名称
        ArrayList<Integer> imageList = new ArrayList<>();
        // Only the exact string "1" adds the chat icon before the job title. Any other value,
        // including a missing field, leaves the image list empty.
        boolean onLine = TextUtils.equals("1", message.optString("allow_online_talk"));
        if (onLine)
            imageList.add(R.mipmap.home_list_chat);
        holder.positionNameView.setTextAndImages(imageList, message.optString("station"));
        //底薪
        holder.salaryView.setText(message.optString("salary_text"));
        //日期
        holder.dateView.setText(message.optString("refresh_time"));
        //地址和信息
        holder.addressView.setText(message.optString("job_base_info"));
        //招聘类型
        JSONArray jobTypeArray = message.optJSONArray("company_recruit_type");
        setRecruitTypes(jobTypeArray, holder);
        //公司名称
        holder.companyView.setText(message.optString("company_shortname"));
        holder.companyView.requestLayout();
        //公司环境展示图
        JSONArray environmentPhotoArray = message.optJSONArray("company_environmentphotos");
        // Only the first environment photo is used. A missing or empty array hides the image view,
        // which also widens the space left for welfare labels below.
        if (environmentPhotoArray != null && environmentPhotoArray.length() != 0) {
            holder.companyImage.setVisibility(View.VISIBLE);
            JSONObject photoObject = environmentPhotoArray.optJSONObject(0);
            String photoUrl = photoObject.optString("photo_url");
            ImageLoader.getInstance().loadRounded(activity, photoUrl, holder.companyImage, R.mipmap.company_environment_default_image, 10);
        } else {
            holder.companyImage.setVisibility(View.GONE);
        }

        //判断摆放的空间还有没有
        int itemWidth = screenWidth - (holder.companyImage.getVisibility() == View.VISIBLE ? AppUtils.dip2px(50) : 0) - AppUtils.dip2px(25);

        //福利
        JSONArray rewardsArray = message.optJSONArray("rewards");
        if (rewardsArray != null && rewardsArray.length() > 0) {
            holder.welfareLayout.setVisibility(View.VISIBLE);
            // Clearing first stops labels from a recycled row piling up with the new ones.
            holder.welfareLayout.removeAllViews();
            holder.welfareLayout.setSpacing(AppUtils.dip2px(10f), AppUtils.dip2px(10f), AppUtils.dip2px(15f));

            int labelLength = 0;
            // At most five rewards are considered, even if the array holds more.
            for (int i = 0; i < (Math.min(rewardsArray.length(), 5)); i++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_home_page_label, null);
                TextView welfareView = (TextView) view.findViewById(R.id.tv_label);
                String welfareText = rewardsArray.optString(i);
                welfareView.setText(welfareText);

                // The running total counts each label's text width plus 30 dp, including labels
                // that were not added. Once one label overflows, every later one fails too. For
                // example, with itemWidth 855 and dip2px(15) = 45 the limit is 810, so labels
                // costing 290 each give totals of 290, 580 and 870, and only the first two are
                // added.
                labelLength += welfareView.getPaint().measureText(welfareText) + AppUtils.dip2px(30);
                if ((itemWidth - AppUtils.dip2px(15)) > labelLength)
                    holder.welfareLayout.addView(view);
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the row's space for the labels, so rows with and
            // without rewards keep the same height.
            holder.welfareLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param jsonArray   招聘类型
     */
    private void setRecruitTypes(JSONArray jsonArray, PositionViewHolder holder) {
        try {
            // All four labels are reset before the loop because holders are reused. rewardLabel is
            // only ever hidden in this method.
            holder.customerLabel.setVisibility(View.GONE);
            holder.directLabel.setVisibility(View.GONE);
            holder.famousLabel.setVisibility(View.GONE);
            holder.rewardLabel.setVisibility(View.GONE);

            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String recruitTypeName = jsonArray.optString(i);
                    // The famous-company badge is an image, so the matched text is not shown.
                    // Direct-hire types go to their own label, and any other type goes to
                    // customerLabel. When several entries fall into the same branch, the last
                    // one's text wins.
                    if (recruitTypeName.equals("名企")) {
                        holder.famousLabel.setVisibility(View.VISIBLE);
                    } else if (recruitTypeName.equals("直招")) {
                        holder.directLabel.setText(recruitTypeName);
                        holder.directLabel.setVisibility(View.VISIBLE);
                    } else {
                        holder.customerLabel.setText(recruitTypeName);
                        holder.customerLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }
}
