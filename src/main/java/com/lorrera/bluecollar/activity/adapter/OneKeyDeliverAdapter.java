/*
 * Shows a list of job rows, each held as a JSONObject, with a check icon per row, and keeps a live
 * list of the rows that are checked. setData replaces the rows and rebuilds checkedItems from each
 * row's "checked" value. onCreateViewHolder inflates either a job row or a load-more footer, which
 * it hands to the XRecyclerView. onBindViewHolder fills a row through bindItem and bindRecruitTags
 * and opens the job details list on click. Clicking a check icon changes the "checked" value
 * inside the row's own JSONObject and keeps checkedItems in step, so callers read the current
 * choice through getCheckedItems.
 */
package com.lorrera.bluecollar.activity.adapter;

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

import com.basic.tools.basic.BasicActivity;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.lorrera.bluecollar.widget.XRecyclerView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneKeyDeliverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JSONObject> data = new ArrayList<>();
    /**
     * Replaced only when setData gets a non-null list; it is handed to the job details screen when
     * a row is clicked.
     */
    private ArrayList<HashMap<String, String>> jobParams = new ArrayList<>();
    /**
     * Holds the same JSONObject instances as data, not copies, so getCheckedItems returns exactly
     * the rows whose icon shows as checked.
     */
    private List<JSONObject> checkedItems = new ArrayList<>();
    private BasicActivity activity;
    private LayoutInflater inflater;
    /**
     * Fixed at construction; when true, one footer position is added after the last data row.
     */
    private boolean showLoadMore;
    private XRecyclerView recyclerView;
    /**
     * Read once in the constructor; bindItem uses it as the base of the width budget for welfare
     * labels.
     */
    private int screenWidth;

    public OneKeyDeliverAdapter(BasicActivity activity, boolean showLoadMore, XRecyclerView recyclerView) {
        this.activity = activity;
        this.showLoadMore = showLoadMore;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(activity);
        this.screenWidth = AppUtils.getScreenWidth(activity);
    }

    /**
     * A null data list leaves the rows and the checked list as they were, while a non-null
     * jobParams is still stored.
     */
    public void setData(List<JSONObject> data, ArrayList<HashMap<String, String>> jobParams) {
        if (data != null) {
            this.data.clear();//清除之前的数据
            this.checkedItems.clear();//清除之前的数据
            this.data.addAll(data);
            // A row starts out in checkedItems unless it is marked unchecked. After that it leaves
            // or rejoins only through a click on its check icon.
            for (JSONObject item : data) {
                // optInt turns a missing or non-numeric "checked" into 0, and 0 means checked, so
                // rows without the key start checked; a null item is added as well.
                if (item == null || item.optInt("checked") == 0) {
                    this.checkedItems.add(item);
                }
            }
            notifyDataSetChanged();
        }

        if (jobParams != null) {
            this.jobParams = jobParams;
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 rows with showLoadMore true give 11 positions, the last being the
        // footer.
        return (showLoadMore ? 1 : 0) + (data != null ? data.size() : 0);
    }

    /**
     * 最后一项为加载更多时返回底部类型3,其余返回0
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // With 10 rows and the footer shown, position 10 gets type 3 and positions 0 to 9 get type
        // 0.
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
            // The footer is always last, so an adapter position below it is also the index into
            // data.
            final JSONObject item = data.get(position);
            OneKeyDeliverViewHolder itemHolder = (OneKeyDeliverViewHolder) holder;
            bindItem(itemHolder, item);
            final String jobFlag = item.optString("job_flag");
            // jobFlag is taken at bind time, but jobParams is read from the field when the click
            // happens, so a later setData with new params applies to rows that are already bound.
            itemHolder.itemLayout.setOnClickListener(v -> JobDetailsSlideActivity.startDetailsList(activity, jobParams, jobFlag));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 3) {
            LoadMoreViewHolder loadMoreViewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.item_up_pull_refresh_footer, parent, false));
            // Each newly created footer holder is given to the XRecyclerView so that it can drive
            // the footer's load-more display.
            recyclerView.setLoadMoreViewHolder(loadMoreViewHolder);
            return loadMoreViewHolder;
        } else {
            return new OneKeyDeliverViewHolder(inflater.inflate(R.layout.item_one_key_deliver, parent, false));
        }
    }

    /**
     * 绑定item
     */
    private void bindItem(OneKeyDeliverViewHolder viewHolder, JSONObject object) {
        if (object == null || viewHolder == null) {
            return;
        }
        // The icon is set on every bind because holders are recycled and may still show the state
        // of an earlier row.
        int checkedState = object.optInt("checked");
        boolean ifChecked = checkedState == 0;//0是选中,1是不选中
        viewHolder.checkIcon.setImageResource(ifChecked ? R.mipmap.one_key_deliver_checked : R.mipmap.one_key_deliver_unchecked);

        //点击选中图标
        viewHolder.checkIcon.setOnClickListener(v -> {
            // The state is read again from the JSONObject at click time rather than taken from the
            // bind-time value. It is written back with putOpt, which is declared to throw
            // JSONException, so a later rebind shows the new state. The contains check keeps a row
            // from being added to checkedItems twice.
            try {
                int checkedStateInClick = object.optInt("checked");
                boolean ifCheckedInClick = checkedStateInClick == 0;//0是选中,1是不选中
                if (ifCheckedInClick) {
                    object.putOpt("checked", 1);//1是不选中
                    viewHolder.checkIcon.setImageResource(R.mipmap.one_key_deliver_unchecked);
                    checkedItems.remove(object);
                } else {
                    object.putOpt("checked", 0);//0是选中
                    viewHolder.checkIcon.setImageResource(R.mipmap.one_key_deliver_checked);
                    if (!checkedItems.contains(object)) {
                        checkedItems.add(object);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        String recashText = object.optString("recash_amount_txt");
        // A missing or empty recash_amount_txt hides the reward text, and that choice also limits
        // the company name width below.
        boolean ifHasRecash = !TextUtils.isEmpty(recashText);

        viewHolder.rewardText.setVisibility(ifHasRecash ? View.VISIBLE : View.GONE);
        viewHolder.rewardText.setText(recashText);

        ArrayList<Integer> list = new ArrayList<>();
        // The chat icon is shown before the station name only when allow_online_talk is exactly
        // the string "1".
        boolean isOnline = TextUtils.equals("1", object.optString("allow_online_talk"));
        if (isOnline) {
            list.add(R.mipmap.home_list_chat);
        }
        viewHolder.positionName.setTextAndImages(list, object.optString("station"));
        viewHolder.salaryText.setText(object.optString("salary_text"));
        viewHolder.addressAgeText.setText(object.optString("job_base_info"));
        viewHolder.dateText.setText(object.optString("refresh_time"));
        //标签
        JSONArray companyRecruitTypeArray = object.optJSONArray("company_recruit_type");
        bindRecruitTags(companyRecruitTypeArray, viewHolder);
        viewHolder.companyNameText.setText(object.optString("company_shortname"));
        //根据标签的数量,限制名企后面的文字
        int companyRecruitTypeArrayLength = companyRecruitTypeArray != null ? companyRecruitTypeArray.length() : 0;
        // The more recruit tags there are, the shorter the company name is allowed to be. For
        // example, two tags plus a reward text give 8 ems. Three tags always give 6, and zero or
        // more than three tags give 100.
        switch (companyRecruitTypeArrayLength) {
            case 1:
                //一个标签
                viewHolder.companyNameText.setMaxEms(ifHasRecash ? 15 : 18);
                break;
            case 2:
                //两个标签
                viewHolder.companyNameText.setMaxEms(ifHasRecash ? 8 : 10);
                break;
            case 3:
                //三个标签限制6个汉字
                viewHolder.companyNameText.setMaxEms(6);
                break;
            default:
                //不限制汉字
                viewHolder.companyNameText.setMaxEms(100);
                break;
        }

        //公司图片
        JSONArray companyImgArray = object.optJSONArray("company_environmentphotos");
        if (companyImgArray != null && companyImgArray.length() != 0) {
            viewHolder.companyImage.setVisibility(View.VISIBLE);
            // Only the first environment photo is shown, loaded with a placeholder image.
            JSONObject companyImgObj = companyImgArray.optJSONObject(0);
            String compAnyImgUrl = companyImgObj.optString("photo_url");
            ImageLoader.getInstance().loadRounded(activity, compAnyImgUrl, viewHolder.companyImage, R.mipmap.company_environment_default_image, 10);//公司图片
        } else {
            viewHolder.companyImage.setVisibility(View.GONE);
        }

        int itemPadding = AppUtils.dpToPx(25f);
        int companyImgSize = AppUtils.dpToPx(50f);//当有公司图片的时候,公司图片所占的宽度
        int dateWidth = AppUtils.dpToPx(38f);
        // Space left for welfare labels in the row. For example, with screenWidth 1080 and dpToPx
        // giving 75, 150 and 114 for padding, image and date, a row with a photo gets 1080 - 150 -
        // 75 - 114 = 741.
        final int maxWidth = screenWidth - (viewHolder.companyImage.getVisibility() == View.VISIBLE ? companyImgSize : 0) - itemPadding - dateWidth;

        JSONArray rewardsArray = object.optJSONArray("rewards");
        if (rewardsArray != null && rewardsArray.length() > 0) {//有福利待遇
            viewHolder.welfareFlow.setVisibility(View.VISIBLE);
            viewHolder.welfareFlow.removeAllViews();
            viewHolder.welfareFlow.setSpacing(AppUtils.dpToPx(10f), AppUtils.dpToPx(10f), AppUtils.dpToPx(15f));
            // At most five rewards are considered; the rest are dropped before any measuring.
            int length = rewardsArray.length() > 5 ? 5 : rewardsArray.length();//最多显示五个标签

            int totalWidth = 0;//全部标签的宽度
            for (int i = 0; i < length; i++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_home_page_label, null);
                TextView labelText = view.findViewById(R.id.tv_label);
                String content = rewardsArray.optString(i);
                labelText.setText(content);
                //计算当前标签加入的时候的总宽度
                totalWidth += labelText.getPaint().measureText(content) + AppUtils.dpToPx(30f);//标签之间有间隔
                // Continuing the example with dpToPx(15f) at 45, the limit is 741 - 45 = 696.
                // Labels costing 290 each make totals of 290 and 580, which are added, while a
                // third label at 870 is left out.
                if (maxWidth - AppUtils.dpToPx(15f) > totalWidth) {//当总宽度小于最大宽度时加入标签
                    viewHolder.welfareFlow.addView(view);
                }
            }

        } else {//没有福利待遇的时候隐藏标签,占位使用
            // INVISIBLE rather than GONE keeps the flow's space in the layout.
            viewHolder.welfareFlow.setVisibility(View.INVISIBLE);
        }

        //有福利标签或公司图片时显示标签和图片布局
        if (((rewardsArray != null && rewardsArray.length() != 0) || (companyImgArray != null && companyImgArray.length() != 0))) {
            //显示标签和画面布局
            viewHolder.labelPictureLayout.setVisibility(View.VISIBLE);
        } else {
            //隐藏标签和画面布局
            viewHolder.labelPictureLayout.setVisibility(View.GONE);
        }

        //分割线
        viewHolder.dividerLine.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up each view once per inflated row; rewardText starts hidden until bindItem decides
     * its visibility.
     */
    class OneKeyDeliverViewHolder extends RecyclerView.ViewHolder {
        //选中样式
        private ImageView checkIcon;
        private TextView rewardText;//奖励
        private RoundedImageView companyImage;
        private LinearLayout labelPictureLayout;
        private TextView rewardLabel, customerLabel, directRecruitLabel;
        private ImageView famousLabelIcon;
        private CustomTextImageMix positionName;
        private TextView salaryText;
        private TextView addressAgeText;
        private TextView companyNameText;
        private TextView dateText;
        private AutoLineFeedWidget welfareFlow;
        private RelativeLayout itemLayout;
        private View dividerLine;

        OneKeyDeliverViewHolder(View itemView) {
            super(itemView);
            positionName =  itemView.findViewById(R.id.ctim_positionName);
            salaryText = itemView.findViewById(R.id.tv_salary);
            addressAgeText = itemView.findViewById(R.id.tv_addressAndAgeInfo);
            companyNameText = itemView.findViewById(R.id.tv_companyName);
            dateText = itemView.findViewById(R.id.tv_date);
            famousLabelIcon = itemView.findViewById(R.id.iv_famousCompanyLabel);
            directRecruitLabel = itemView.findViewById(R.id.tv_directRecruitmentLabel);
            customerLabel = itemView.findViewById(R.id.tv_customerLabel);
            rewardLabel = itemView.findViewById(R.id.tv_rewardLabel);
            welfareFlow = itemView.findViewById(R.id.autoLineFeedWidget_welfare);
            itemLayout = itemView.findViewById(R.id.rl_item);

            LinearLayout labelLayout = itemView.findViewById(R.id.ll_label);
            dividerLine = itemView.findViewById(R.id.view_dividingLine02);
            rewardText = itemView.findViewById(R.id.tv_rewardText);
            rewardText.setVisibility(View.GONE);
            companyImage = itemView.findViewById(R.id.iv_commonItemCompanyImage);
            labelPictureLayout = itemView.findViewById(R.id.ll_commonItemLabelAndPicture);
            checkIcon = itemView.findViewById(R.id.iv_oneKeyDeliverCheckIcon);
        }
    }

    /**
     * All four tag views are hidden first so that a recycled holder drops the tags of its earlier
     * row, and only tags present in the array are shown again.
     */
    private void bindRecruitTags(JSONArray array, OneKeyDeliverViewHolder viewHolder) {
        try {
            viewHolder.customerLabel.setVisibility(View.GONE);
            viewHolder.directRecruitLabel.setVisibility(View.GONE);
            viewHolder.famousLabelIcon.setVisibility(View.GONE);
            viewHolder.rewardLabel.setVisibility(View.GONE);
            if (array == null || array.length() <= 0) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                String tags = array.optString(i);
                // "名企" shows only the icon and "直招" its own label. Any other tag overwrites
                // customerLabel's text, so among several such tags only the last one is shown.
                if (tags.equals("名企")) {
                    viewHolder.famousLabelIcon.setVisibility(View.VISIBLE);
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
     * 获取选中的item
     */
    public List<JSONObject> getCheckedItems() {
        // Returns the adapter's own list, which later clicks and setData calls keep changing.
        return checkedItems;
    }
}
