/*
 * Shows a browse-history list of JSON items as job cards, cash-back cards and single-image
 * banners, optionally followed by a load-more footer row. updateItems replaces the items and the
 * filter list that job taps forward to the detail screen. getItemViewType maps each item's
 * "data_type" to a holder type, and onBindViewHolder fills job cards with salary, tags, a company
 * photo and as many benefit labels as fit the row width. Each footer holder is registered with the
 * XRecyclerView given to the constructor when it is created.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.content.Context;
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

import com.basic.utils.map.MapUtils;
import com.basic.tools.basic.BasicActivity;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.CashBackActivity;
import com.lorrera.bluecollar.activity.CompanyDirectRecruitmentActivity;
import com.lorrera.bluecollar.activity.HomePageFragment;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.activity.NearWorkListActivity;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.widget.AdvertGallery;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.lorrera.bluecollar.widget.XRecyclerView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The current rows; only updateItems changes them.
     */
    private List<JSONObject> items = new ArrayList<>();// 搜索结果数据集
    /**
     * Held by reference and passed to the detail screen when a job card is tapped outside the
     * direct-recruitment screen.
     */
    private ArrayList<HashMap<String, String>> filterList = new ArrayList<>();// 保存查询条件
    private LayoutInflater inflater;
    private BasicActivity activity;
    /**
     * Fixed at construction; when true, one extra footer row follows the items.
     */
    private boolean showLoadMore;
    /**
     * Compared with screen class names in bindPositionItem to choose between distance and refresh
     * time; its initial empty value matches none of them.
     */
    private String sourceClassName = "";
    /**
     * Measured once at construction and used to budget how many benefit labels fit on a job card.
     */
    private int screenWidth;
    private XRecyclerView recyclerView;
    /**
     * Parsed as doubles whenever distance is shown, so they must hold numeric text in that case.
     */
    public String userLongitude;
    public String userLatitude;

    public BrowseHistoryAdapter(BasicActivity activity, boolean showLoadMore, XRecyclerView recyclerView) {
        this.activity = activity;
        this.showLoadMore = showLoadMore;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(activity);
        screenWidth = AppUtils.getScreenWidth(activity);
    }

    /**
     * @param list       列表数据集
     * @param searchList 查询条件
     */
    public void updateItems(List<JSONObject> list, ArrayList<HashMap<String, String>> searchList, int action) {
        // A null list leaves the current rows in place, while a non-null one, even an empty one,
        // replaces them all. Action 1 also scrolls back to the top.
        if (list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
            if (action == 1)
                recyclerView.scrollToPosition(0);
        }
        // A null searchList keeps the previous filter list.
        if (searchList != null)
            filterList = searchList;
    }

    @Override
    public int getItemCount() {
        //有上拉刷新时多一行
        return (showLoadMore ? 1 : 0) + (items != null ? items.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        //最后一行显示加载更多
        if (showLoadMore && position == getItemCount() - 1)
            return 3;

        // Maps "data_type" 2 to cash-back type 4 and 3 to banner type 1. Type 1, unknown values
        // and a missing field (optInt gives 0) all become job type 0.
        if (items.size() != 0) {
            if (items.get(position) != null) {
                int type = items.get(position).optInt("data_type");
                if (type == 1)
                    return 0; //职位
                else if (type == 2)
                    return 4; //应返现
                else if (type == 3)
                    return 1; //Banner
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        // Each branch casts the holder to the class that onCreateViewHolder built for the same
        // type, so the mapping in getItemViewType and the creation branches must stay in step.
        if (type == 0) {
            final JSONObject data = items.get(position);
            final PositionViewHolder positionViewHolder = (PositionViewHolder) holder;
            bindPositionItem(positionViewHolder, data);
            // "job_flag" is read before the listener is set, so each tap uses this row's value.
            final String s = data.optString("job_flag");
            positionViewHolder.itemLayout.setOnClickListener((v) -> {
                // From the direct-recruitment screen, the detail page is opened with that screen's
                // class name instead of the filter list.
                if (activity instanceof CompanyDirectRecruitmentActivity)
                    JobDetailsSlideActivity.startDetails(activity, CompanyDirectRecruitmentActivity.class.getSimpleName(), s);
                else
                    JobDetailsSlideActivity.startDetailsList(activity, filterList, s);
            });
        } else if (type == 1) {
            final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            final JSONObject data = items.get(position);
            bindBannerItem(bannerViewHolder, data);
        } else if (type == 4) {
            final CashBackViewHolder cashBackViewHolder = (CashBackViewHolder) holder;
            final JSONObject data = items.get(position);
            bindCashBackItem(cashBackViewHolder, data);
            //点击事件
            cashBackViewHolder.itemView.setOnClickListener((v) -> {
                AppUtils.startActivity(activity, CashBackActivity.class);
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 3, 1 and 4 get their own layouts; type 0 and any other value get the job card.
        if (viewType == 3) {
            final LoadMoreViewHolder viewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.item_up_pull_refresh_footer, parent, false));
            // The XRecyclerView receives the footer holder each time one is created.
            recyclerView.setLoadMoreViewHolder(viewHolder);
            return viewHolder;
        } else if (viewType == 1) {
            return new BannerViewHolder(inflater.inflate(R.layout.common_layout_adv_banner, parent, false));
        } else if (viewType == 4) {
            return new CashBackViewHolder(inflater.inflate(R.layout.item_position_list_cash_back, parent, false));
        } else {//默认为普通item
            return new PositionViewHolder(inflater.inflate(R.layout.common_item_home_page_position, parent, false));
        }
    }


    /**
     * 绑定应返现Item
     */
    private void bindCashBackItem(CashBackViewHolder holder, JSONObject data) {
        // Loads the "picture" URL into the card image, with the default environment image as
        // placeholder.
        ImageLoader.getInstance().load((Context) activity, data.optString("picture"), holder.imageView, R.mipmap.company_environment_default_image);
    }

    /**
     * A banner item is a single JSON object, which is wrapped in a one-element array for the
     * gallery's bind call. A null item hides the row, and errors are only logged.
     */
    private void bindBannerItem(BannerViewHolder holder, JSONObject data) {
        try {
            if (data != null) {
                JSONArray array = new JSONArray();
                array.put(data);
                if (array.length() > 0) {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.advertGallery.bind(activity, holder.pointLayout, array);
                } else {
                    holder.itemView.setVisibility(View.GONE);
                    holder.advertGallery.stopAutoScroll();
                }
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    // *************** 绑定职位列表 item 视图 ***************
    private void bindPositionItem(PositionViewHolder positionViewHolder, JSONObject data) {
        if (data == null || positionViewHolder == null)
            return;

        // The dividing line is shown on every bind.
        positionViewHolder.dividingLine.setVisibility(View.VISIBLE);

        String reward = data.optString("recash_amount_txt");

        // An empty "recash_amount_txt" hides the reward text.
        positionViewHolder.rewardText.setVisibility(TextUtils.isEmpty(reward) ? View.GONE : View.VISIBLE);
        positionViewHolder.rewardText.setText(reward);

        final ArrayList<Integer> imageRes = new ArrayList<>();
        // Only the value "1" adds the chat icon; otherwise the list stays empty, so a recycled
        // holder loses the icon.
        if (TextUtils.equals("1", data.optString("allow_online_talk")))
            imageRes.add(R.mipmap.home_list_chat);
        else
            imageRes.clear();
        positionViewHolder.positionNameView.setTextAndImages(imageRes, data.optString("station"));
        positionViewHolder.salaryView.setText(data.optString("salary_text"));
        positionViewHolder.addressAndAgeView.setText(data.optString("job_base_info"));

        // 附近、首页及返现页面显示距离
        if (TextUtils.equals(sourceClassName, NearWorkListActivity.class.getSimpleName())
                || TextUtils.equals(sourceClassName, HomePageFragment.class.getSimpleName())
                || TextUtils.equals(sourceClassName, CashBackActivity.class.getSimpleName())) {
            // The user's own coordinates come first, then "map_x" and "map_y" in the longitude and
            // latitude slots. The result is shown as a bare number in the date view.
            int distance = MapUtils.distanceMeters(Double.valueOf(userLongitude), Double.valueOf(userLatitude),
                    data.optDouble("map_x"), data.optDouble("map_y"));
            positionViewHolder.dateView.setText(String.valueOf(distance));
        } else {
            // Any screen outside the three named above shows "refresh_time" in the same view.
            positionViewHolder.dateView.setText(data.optString("refresh_time"));
        }
        bindTags(data.optJSONArray("company_recruit_type"), positionViewHolder);
        positionViewHolder.companyNameView.setText(data.optString("company_shortname"));
        positionViewHolder.companyNameView.requestLayout();

        // Only the first environment photo is shown, with a corner radius of 10. With no photos
        // the image is hidden, which also frees width for the labels.
        JSONArray photoArray = data.optJSONArray("company_environmentphotos");
        if (photoArray != null && photoArray.length() != 0) {
            positionViewHolder.companyImage.setVisibility(View.VISIBLE);
            String imageUrl = photoArray.optJSONObject(0).optString("photo_url");
            // 加载图片和设置圆角
            ImageLoader.getInstance().loadRounded(activity, imageUrl, positionViewHolder.companyImage, R.mipmap.company_environment_default_image, 10);
        } else {
            positionViewHolder.companyImage.setVisibility(View.GONE);
        }

        //屏幕显示宽度（去除部分边距）
        int scw = screenWidth - (positionViewHolder.companyImage.getVisibility() == View.VISIBLE ? AppUtils.dp2px(50) : 0) - AppUtils.dp2px(25);

        JSONArray rewards = data.optJSONArray("rewards");

        if (rewards != null && rewards.length() > 0) {
            positionViewHolder.welfareWidget.setVisibility(View.VISIBLE);
            // Old labels are removed first because the holder may be recycled from another row.
            positionViewHolder.welfareWidget.removeAllViews();
            positionViewHolder.welfareWidget.setSpacing(AppUtils.dp2px(10), AppUtils.dp2px(10), AppUtils.dp2px(15));
            //已占用的宽度
            int currentWidth = 0;
            // At most the first 5 rewards are tried. Each label's cost is added to the running
            // total whether or not it fits, so once one label overflows, every later one is
            // dropped too. At a density where 1dp is 3px and scw is 855px, labels with 120px of
            // text cost 210px each. Totals 210, 420 and 630 stay under the 810px limit, while the
            // fourth (840) and the fifth are dropped.
            for (int a = 0; a < Math.min(rewards.length(), 5); a++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_home_page_label, null);
                TextView label = view.findViewById(R.id.tv_label);
                String labelText = rewards.optString(a);
                label.setText(labelText);
                //文字宽度 + label左右边距
                currentWidth += (label.getPaint().measureText(labelText) + AppUtils.dp2px(30));
                //剩余空间大于 分隔符到末尾的边距
                if (scw - AppUtils.dp2px(15) > currentWidth)
                    positionViewHolder.welfareWidget.addView(view);
            }
        } else {
            // INVISIBLE keeps the widget's space, unlike the GONE used for the surrounding area
            // below.
            positionViewHolder.welfareWidget.setVisibility(View.INVISIBLE);
        }

        //如果有福利标签，或者有招聘图，显示分割区域
        if ((rewards != null && rewards.length() != 0) || (photoArray != null && photoArray.length() != 0)) {
            positionViewHolder.labelAndPictureLayout.setVisibility(View.VISIBLE);
        } else {
            positionViewHolder.labelAndPictureLayout.setVisibility(View.GONE);
        }
    }

    // *************** 绑定公司标签 ***************
    private void bindTags(JSONArray tagsArray, PositionViewHolder positionViewHolder) {
        // All four labels are hidden first so recycled rows do not keep old tags; rewardLabel is
        // never shown again here.
        try {
            positionViewHolder.customerLabel.setVisibility(View.GONE);
            positionViewHolder.directRecruitmentLabel.setVisibility(View.GONE);
            positionViewHolder.famousCompanyLabel.setVisibility(View.GONE);
            positionViewHolder.rewardLabel.setVisibility(View.GONE);

            if (tagsArray != null && tagsArray.length() > 0) {
                for (int a = 0; a < tagsArray.length(); a++) {
                    String label = tagsArray.optString(a);
                    // "名企" shows the famous-company image, "直招" shows the direct-recruitment label
                    // with that text, and any other tag fills the customer label. With several
                    // other tags, the last one's text remains.
                    if (label.equals("名企")) {
                        positionViewHolder.famousCompanyLabel.setVisibility(View.VISIBLE);
                    } else if (label.equals("直招")) {
                        positionViewHolder.directRecruitmentLabel.setText(label);
                        positionViewHolder.directRecruitmentLabel.setVisibility(View.VISIBLE);
                    } else {
                        positionViewHolder.customerLabel.setText(label);
                        positionViewHolder.customerLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are swallowed without logging.
            e.getLocalizedMessage();
        }
    }

    //*************** 职位ViewHolder ***************
    class PositionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private CustomTextImageMix positionNameView;
        private TextView salaryView;
        private TextView addressAndAgeView;
        private TextView companyNameView;
        private TextView dateView;
        private ImageView famousCompanyLabel;
        private TextView directRecruitmentLabel;
        private TextView rewardLabel;
        private AutoLineFeedWidget welfareWidget;
        private TextView customerLabel;
        private View dividingLine;
        private TextView rewardText;
        private RoundedImageView companyImage;
        private LinearLayout labelAndPictureLayout;

        /**
         * Each view is looked up once per holder. rewardText starts hidden until a bind sets its
         * visibility.
         */
        PositionViewHolder(View itemView) {
            super(itemView);
            positionNameView = itemView.findViewById(R.id.ctim_positionName);
            salaryView = itemView.findViewById(R.id.tv_salary);
            addressAndAgeView = itemView.findViewById(R.id.tv_addressAndAgeInfo);
            companyNameView = itemView.findViewById(R.id.tv_companyName);
            dateView = itemView.findViewById(R.id.tv_date);
            famousCompanyLabel = itemView.findViewById(R.id.iv_famousCompanyLabel);
            directRecruitmentLabel = itemView.findViewById(R.id.tv_directRecruitmentLabel);
            customerLabel = itemView.findViewById(R.id.tv_customerLabel);
            rewardLabel = itemView.findViewById(R.id.tv_rewardLabel);
            welfareWidget = itemView.findViewById(R.id.autoLineFeedWidget_welfare);
            itemLayout = itemView.findViewById(R.id.rl_item);
            LinearLayout labelLayout = itemView.findViewById(R.id.ll_label);
            dividingLine = itemView.findViewById(R.id.view_dividingLine01);
            rewardText = itemView.findViewById(R.id.tv_rewardText);
            rewardText.setVisibility(View.GONE);
            companyImage = itemView.findViewById(R.id.iv_commonItemCompanyImage);
            labelAndPictureLayout = itemView.findViewById(R.id.ll_commonItemLabelAndPicture);
        }
    }


    //*************** Banner ViewHolder ***************
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        /**
         * The gallery and its point layout are passed together to AdvertGallery.bind.
         */
        private AdvertGallery advertGallery;
        private LinearLayout pointLayout;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            advertGallery = itemView.findViewById(R.id.advertGallery);
            pointLayout = itemView.findViewById(R.id.ll_advertGalleryOvalPoint);
        }
    }

    //*************** 应返现ViewHolder ***************
    public class CashBackViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled from the item's "picture" field in bindCashBackItem.
         */
        ImageView imageView;

        public CashBackViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_itemPositionListCashBack);
        }
    }
}
