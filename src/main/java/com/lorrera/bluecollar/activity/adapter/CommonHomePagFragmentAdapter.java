/*
 * Shows a mixed feed of job rows, banner rows and cash-back promotion rows in a RecyclerView, with
 * an optional load-more footer as the last item. Callers fill the rows with updateJobs or
 * replaceJobs, and setPageInfo supplies the page name and current coordinates that row binding
 * reads. getItemViewType maps each row's data_type field to a holder layout, and onBindViewHolder
 * sends each row to bindPosition, bindBanner or bindCashBack. Clicking a job opens its details,
 * and clicking a cash-back row opens the cash-back screen. An exposure builder, when given,
 * records one id per bound job row.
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

import com.basic.utils.map.MapUtils;
import com.basic.tools.basic.BasicActivity;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.AllPositionActivity;
import com.lorrera.bluecollar.activity.CashBackActivity;
import com.lorrera.bluecollar.activity.CompanyDetailActivity;
import com.lorrera.bluecollar.activity.CompanyDirectRecruitmentActivity;
import com.lorrera.bluecollar.activity.HomePageFragment;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.activity.MainActivity;
import com.lorrera.bluecollar.activity.NearWorkListActivity;
import com.lorrera.bluecollar.activity.NewPositionActivity;
import com.lorrera.bluecollar.activity.SearchPositionActivity;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.PageTypeResolver;
import com.lorrera.bluecollar.utils.ScreenExposureStatisticsUtils;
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

public class CommonHomePagFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BasicActivity activity;
    private boolean showLoadMore;
    private LayoutInflater inflater;
    /**
     * Row data in display order; the data_type field of each object chooses its layout.
     * replaceJobs can swap this for the caller's own list instead of filling it.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    private XRecyclerView recyclerView;
    private int screenWidth;
    /**
     * Per-job maps handed to the details screen on click so it can page through the list; left
     * empty unless updateJobs receives a non-null map list.
     */
    private ArrayList<HashMap<String, String>> jobMaps = new ArrayList<>();
    /**
     * Null when the three-argument constructor is used, and then no exposure ids are recorded
     * while binding.
     */
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;
    /**
     * Compared against the simple names of three screens to choose between a distance and a
     * refresh time in the date field.
     */
    private String pageName = "";
    /**
     * Kept as strings and parsed with Double.valueOf only when a row needs its distance computed
     * locally.
     */
    public String currentLatitude;
    public String currentLongitude;

    /**
     * Builds an adapter that records no exposure statistics; the screen width is read once here
     * and later limits the welfare labels.
     */
    public CommonHomePagFragmentAdapter(BasicActivity activity, boolean showLoadMore, XRecyclerView recyclerView) {
        this.activity = activity;
        this.showLoadMore = showLoadMore;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(activity);
        this.screenWidth = AppUtils.getScreenWidth(activity);
    }

    /**
     * Must run before job rows bind on the three distance-showing pages, because bindPosition
     * parses these coordinates when a row has no dis_long text.
     */
    public void setPageInfo(String pageName, String currentLatitude, String currentLongitude) {
        this.pageName = pageName;
        this.currentLatitude = currentLatitude;
        this.currentLongitude = currentLongitude;
    }

    /**
     * Same as the shorter constructor, but job rows also report ids to the given exposure builder
     * as they bind.
     */
    public CommonHomePagFragmentAdapter(BasicActivity activity, boolean showLoadMore, XRecyclerView recyclerView, ScreenExposureStatisticsUtils.Builder exposureBuilder) {
        this.activity = activity;
        this.showLoadMore = showLoadMore;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(activity);
        this.exposureBuilder = exposureBuilder;
        this.screenWidth = AppUtils.getScreenWidth(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type numbers come from getItemViewType: 3 is the footer, 1 a banner, 4 a
        // cash-back row, and anything else a job row.
        if (viewType == 3) {// widget type 为3，为加载更多
            LoadMoreViewHolder holder = new LoadMoreViewHolder(inflater.inflate(R.layout.item_up_pull_refresh_footer, parent, false));
            // Each newly created footer holder is registered with the list so the list can drive
            // the load-more footer.
            this.recyclerView.setLoadMoreViewHolder(holder);
            return holder;
        } else if (viewType == 1) {//banner
            return new BannerViewHolder(inflater.inflate(R.layout.common_layout_adv_banner, parent, false));
        } else if (viewType == 4) {//返现推广item
            return new CashBackViewHolder(inflater.inflate(R.layout.item_position_list_cash_back, parent, false));
        } else {
            return new HomePositionViewHolder(inflater.inflate(R.layout.common_item_home_page_position, parent, false));
        }
    }

    /**
     * 用新数据替换列表中的数据
     */
    public void updateJobs(List<JSONObject> jobs, ArrayList<HashMap<String, String>> jobMap, int reset) {
        // A null jobs list leaves the rows untouched. Rows are copied first, so a caller passing the
        // adapter's own list (after replaceJobs) keeps its rows. Only reset == 1 scrolls back to
        // the top.
        if (jobs != null) {
            List<JSONObject> newJobs = new ArrayList<>(jobs);
            this.jobList.clear();
            this.jobList.addAll(newJobs);
            notifyDataSetChanged();
            if (reset == 1) {
                recyclerView.scrollToPosition(0);
            }
        }
        // A null map list keeps the previous maps, so the row list and jobMaps can be updated
        // separately.
        if (jobMap != null) {
            this.jobMaps = jobMap;
        }
    }

    /**
     * 获取列表集合的数据
     */
    public List<JSONObject> getData() {
        // Returns the adapter's live list, not a copy, so edits by the caller change what is shown
        // once the adapter is notified.
        return this.jobList;
    }

    @Override
    public int getItemCount() {
        // With the footer on, the count is one more than the rows; for example 5 rows give 6
        // items, and an empty list still gives 1.
        return (showLoadMore ? 1 : 0) + (jobList != null ? jobList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer always takes the last position; with 5 rows and the footer on, position 5
        // returns 3 and never reads jobList.
        if (showLoadMore && position + 1 == getItemCount()) {
            return 3;//3 为加载更多的数据
        }
        // Row codes are translated to view types: data_type 1 gives 0 (job), 2 gives 4 (cash
        // back), 3 gives 1 (banner), and a missing or unknown code falls back to a job row.
        if (jobList.size() != 0 && jobList.get(position) != null) {
            int itemViewType = jobList.get(position).optInt("data_type");// 1为岗位，2为返现推广，3为banner
            if (itemViewType == 1) {
                return 0;//岗位样式
            } else if (itemViewType == 2) {
                return 4;//返现推广item
            } else if (itemViewType == 3) {
                return 1;//banner 类型
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is worked out again here so the cast below always matches the holder that
        // onCreateViewHolder built for it.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            JSONObject job = jobList.get(position);
            final HomePositionViewHolder homeViewHolder = (HomePositionViewHolder) holder;
            // The exposure id joins job_id and the page type from the builder's tag, e.g. job 88
            // on a page type "home" gives "88-home".
            if (exposureBuilder != null) {
                exposureBuilder.putItemId(position, job.optString("job_id") + "-" + PageTypeResolver.getPageType(exposureBuilder.getTag()));
            }
            bindPosition(homeViewHolder, job);
            String jobFlag = job.optString("job_flag");
            homeViewHolder.itemLayout.setOnClickListener(view -> {
                // Inside the direct-recruitment screen the details open for a single job tagged
                // with that screen's name; elsewhere the whole jobMaps list is passed so the user
                // can move between jobs.
                if (activity instanceof CompanyDirectRecruitmentActivity) {
                    JobDetailsSlideActivity.startDetails(activity, CompanyDirectRecruitmentActivity.class.getSimpleName(), jobFlag);
                } else {
                    JobDetailsSlideActivity.startDetailsList(activity, jobMaps, jobFlag);
                }
            });
        } else if (viewType == 1) {
            bindBanner((BannerViewHolder) holder, jobList.get(position));
        } else if (viewType == 4) {
            CashBackViewHolder cashBackViewHolder = (CashBackViewHolder) holder;
            bindCashBack(cashBackViewHolder, jobList.get(position));
            cashBackViewHolder.itemView.setOnClickListener(v -> AppUtils.startActivity(activity, CashBackActivity.class));
        }
    }

    /**
     * Only the promotion picture is bound; a default company-environment image stands in until it
     * loads or if it fails.
     */
    private void bindCashBack(CashBackViewHolder cashBackViewHolder, JSONObject object) {
        ImageLoader.getInstance().load(activity, object.optString("picture"), cashBackViewHolder.image, R.mipmap.company_environment_default_image);
    }

    /**
     * Holds the scrolling advert gallery and the layout that holds its page indicator points.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout pointLayout;
        private AdvertGallery gallery;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            gallery = itemView.findViewById(R.id.advertGallery);
            pointLayout = itemView.findViewById(R.id.ll_advertGalleryOvalPoint);
        }
    }

    private void bindBanner(BannerViewHolder holder, JSONObject bannerMsg) {
        try {
            if (bannerMsg != null) {
                // Each banner row is one JSON object, so it is wrapped in a one-element array to
                // match what the gallery's bind takes. Any exception while binding is logged and
                // the row stays as it was.
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(bannerMsg);
                if (jsonArray.length() > 0) {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.gallery.bind(activity, holder.pointLayout, jsonArray);
                } else {
                    holder.itemView.setVisibility(View.GONE);
                    holder.gallery.stopAutoScroll();
                }

            } else {
                holder.itemView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    class HomePositionViewHolder extends RecyclerView.ViewHolder {
        private CustomTextImageMix positionNameView;
        private TextView salaryView;
        private TextView addressAgeView;
        private TextView companyNameView;
        private TextView dateView;
        private ImageView famousCompanyLabel;
        private TextView customerLabel;
        private TextView directRecruitLabel;
        private TextView rewardLabel;
        private TextView rewardTextView;
        private AutoLineFeedWidget welfareWidget;
        private RelativeLayout itemLayout;
        private LinearLayout labelLayout;
        private View dividerLine01, dividerLine02;
        private RoundedImageView companyImage;
        private LinearLayout labelAndPictureLayout;

        HomePositionViewHolder(View itemView) {
            super(itemView);
            positionNameView = (CustomTextImageMix) itemView.findViewById(R.id.ctim_positionName);
            salaryView = (TextView) itemView.findViewById(R.id.tv_salary);
            addressAgeView = (TextView) itemView.findViewById(R.id.tv_addressAndAgeInfo);
            companyNameView = (TextView) itemView.findViewById(R.id.tv_companyName);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            famousCompanyLabel = (ImageView) itemView.findViewById(R.id.iv_famousCompanyLabel);
            directRecruitLabel = (TextView) itemView.findViewById(R.id.tv_directRecruitmentLabel);
            customerLabel = (TextView) itemView.findViewById(R.id.tv_customerLabel);
            rewardLabel = (TextView) itemView.findViewById(R.id.tv_rewardLabel);
            welfareWidget = (AutoLineFeedWidget) itemView.findViewById(R.id.autoLineFeedWidget_welfare);
            itemLayout = itemView.findViewById(R.id.rl_item);
            labelLayout = itemView.findViewById(R.id.ll_label);
            dividerLine01 = itemView.findViewById(R.id.view_dividingLine01);
            dividerLine02 = itemView.findViewById(R.id.view_dividingLine02);
            rewardTextView = itemView.findViewById(R.id.tv_rewardText);
            // Hidden at creation; bindPosition shows it again for rows that carry
            // recash_amount_txt.
            rewardTextView.setVisibility(View.GONE);
            companyImage = itemView.findViewById(R.id.iv_commonItemCompanyImage);
            labelAndPictureLayout = itemView.findViewById(R.id.ll_commonItemLabelAndPicture);
        }

    }

    /**
     * Fills one job row. Every view it touches is set on each call because holders are reused
     * across rows. A null row or holder leaves the views unchanged.
     */
    private void bindPosition(HomePositionViewHolder holder, JSONObject position) {
        if (position == null || holder == null) {
            return;
        }
        String jobId = position.optString("job_flag");
        boolean joinRadio = position.optBoolean("has_visit");
        boolean showGray = false;
        // Graying applies only on these five host screens, and the next check narrows it to jobs
        // whose has_visit is true.
        if (activity instanceof MainActivity || activity instanceof AllPositionActivity || activity instanceof SearchPositionActivity || activity instanceof NewPositionActivity || activity instanceof CashBackActivity) {
            showGray = true;
        }
        //看过的职位置灰
        if (showGray && joinRadio) {
            showGray = true;
        } else {
            showGray = false;
        }
        final boolean isCompanyDetail = activity instanceof CompanyDetailActivity;
        holder.dividerLine01.setVisibility(View.VISIBLE);
        String rewardText = position.optString("recash_amount_txt");
        boolean recashEmpty = TextUtils.isEmpty(rewardText);
        // Whether a reward text is shown also decides the company name width further down, so
        // recashEmpty is kept.
        holder.rewardTextView.setVisibility(recashEmpty ? View.GONE : View.VISIBLE);
        holder.rewardTextView.setText(rewardText);
        ArrayList<Integer> imageList = new ArrayList<>();
        // Jobs with allow_online_talk equal to "1" get a chat icon placed next to the position
        // name.
        if (TextUtils.equals("1", position.optString("allow_online_talk"))) {
            imageList.add(R.mipmap.home_list_chat);
        }
        //职位名
        holder.positionNameView.setTextAndImages(imageList, position.optString("station"));
        holder.positionNameView.setTextColor(activity.getResources().getColor(showGray ? R.color.color_999999 : R.color.color_333333));
        //薪资
        holder.salaryView.setText(position.optString("salary_text"));
        holder.salaryView.setTextColor(activity.getResources().getColor(showGray ? R.color.color_999999 : R.color.base_color));
        //其他信息
        holder.addressAgeView.setText(position.optString("job_base_info"));
        //时间或者距离
        if (TextUtils.equals(pageName, NearWorkListActivity.class.getSimpleName()) || TextUtils.equals(pageName, HomePageFragment.class.getSimpleName()) || TextUtils.equals(pageName, CashBackActivity.class.getSimpleName())) {
            if (TextUtils.isEmpty(position.optString("dis_long"))) {
                // Server text in dis_long wins; otherwise the distance is computed from the
                // current coordinates to the job, with map_y used as latitude and map_x as
                // longitude.
                String distance = MapUtils.formatDistance(MapUtils.distanceMeters(Double.valueOf(currentLatitude), Double.valueOf(currentLongitude), position.optDouble("map_y"), position.optDouble("map_x")));
                holder.dateView.setText(distance);
            } else {
                holder.dateView.setText(position.optString("dis_long"));
            }
        } else {
            holder.dateView.setText(position.optString("refresh_time"));
        }


        String companyName;
        String companyImageUrl;
        // Outside the company detail screen each row shows its company tags and short company
        // name; inside it, the tag row and date are hidden.
        if (!isCompanyDetail) {
            JSONArray companyTagLabelJa = position.optJSONArray("company_recruit_type");
            setCompanyTags(companyTagLabelJa, holder);
            //公司名
            companyName = position.optString("company_shortname");
            holder.companyNameView.setText(companyName);
            holder.companyNameView.setTextColor(activity.getResources().getColor(showGray ? R.color.color_999999 : R.color.color_333333));
            //根据标签的数量动态调整公司名的maxEms
            int length = companyTagLabelJa != null ? companyTagLabelJa.length() : 0;
            // The company name narrows as tags take up space: 1 tag allows 18 ems (15 when a
            // reward text is shown), 2 tags 10 (8), 3 tags 6, and no tags or more than 3 tags
            // allow 100.
            switch (length) {
                case 1:
                    holder.companyNameView.setMaxEms(recashEmpty ? 18 : 15);
                    break;
                case 2:
                    holder.companyNameView.setMaxEms(recashEmpty ? 10 : 8);
                    break;
                case 3:
                    holder.companyNameView.setMaxEms(6);
                    break;
                default:
                    holder.companyNameView.setMaxEms(100);
                    break;
            }
        } else {
            //是公司详情，隐藏的布局
            holder.labelLayout.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
        }
        JSONArray workPlace = position.optJSONArray("company_environmentphotos");
        // Only the first environment photo is shown, with rounded corners of radius 10 passed to
        // the loader.
        if (workPlace != null && workPlace.length() != 0) {
            holder.companyImage.setVisibility(View.VISIBLE);
            companyImageUrl = workPlace.optJSONObject(0).optString("photo_url");
            ImageLoader.getInstance().loadRounded(activity, companyImageUrl, holder.companyImage, R.mipmap.company_environment_default_image, 10);
        } else {
            holder.companyImage.setVisibility(View.GONE);
        }
        //下面的福利标签
        int itemWidth = screenWidth - (holder.companyImage.getVisibility() == View.VISIBLE ? AppUtils.dp2px(50.0F) : 0) - AppUtils.dp2px(25.0F);
        JSONArray rewards = position.optJSONArray("rewards");
        if (rewards != null && rewards.length() > 0) {
            holder.welfareWidget.setVisibility(View.VISIBLE);
            holder.welfareWidget.removeAllViews();
            holder.welfareWidget.setSpacing(AppUtils.dp2px(10.0F), AppUtils.dp2px(10.0F), AppUtils.dp2px(15.0F));
            int width = 0;
            // At most five welfare labels are tried. Each one adds its text width plus 30dp to a
            // running total, and a label is added only while the total stays under itemWidth minus
            // 15dp. For example, with 900px free and 280px per label, the totals are 280, 560, 840
            // and 1120, so only three labels appear. The total only grows, so no label after the
            // first one that fails can fit.
            for (int i = 0; i < Math.min(rewards.length(), 5); i++) {
                View welfareView = LayoutInflater.from(activity).inflate(R.layout.item_home_page_label, null);
                TextView label = (TextView) welfareView.findViewById(R.id.tv_label);
                String welfareString = rewards.optString(i);
                label.setText(welfareString);
                width += label.getPaint().measureText(welfareString) + AppUtils.dp2px(30.0F);
                if (itemWidth - AppUtils.dp2px(15.0F) > width) {
                    holder.welfareWidget.addView(welfareView);
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the welfare area's space in the layout when a job
            // has no rewards.
            holder.welfareWidget.setVisibility(View.INVISIBLE);
        }
        // The combined label-and-picture block is hidden only when the job has neither rewards nor
        // environment photos.
        if ((rewards != null && rewards.length() != 0) || (workPlace != null && workPlace.length() != 0)) {
            holder.labelAndPictureLayout.setVisibility(View.VISIBLE);
        } else {
            holder.labelAndPictureLayout.setVisibility(View.GONE);
        }
        // On the company detail screen the first divider set visible above is swapped for the
        // second.
        if (isCompanyDetail) {
            holder.dividerLine01.setVisibility(View.GONE);
            holder.dividerLine02.setVisibility(View.VISIBLE);
        }

    }

    private void setCompanyTags(JSONArray jsonArray, HomePositionViewHolder homeViewHolder) {
        try {
            // All four labels are hidden first so a reused holder does not keep the previous job's
            // tags; rewardLabel is never shown again by this method.
            homeViewHolder.customerLabel.setVisibility(View.GONE);
            homeViewHolder.directRecruitLabel.setVisibility(View.GONE);
            homeViewHolder.famousCompanyLabel.setVisibility(View.GONE);
            homeViewHolder.rewardLabel.setVisibility(View.GONE);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String recruitType = jsonArray.optString(i);
                    // "名企" shows the image badge, "直招" the direct-recruitment text label, and any
                    // other value the customer label. A later value of the same kind overwrites
                    // the text of an earlier one.
                    if (recruitType.equals("名企")) {
                        homeViewHolder.famousCompanyLabel.setVisibility(View.VISIBLE);
                    } else if (recruitType.equals("直招")) {
                        homeViewHolder.directRecruitLabel.setText(recruitType);
                        homeViewHolder.directRecruitLabel.setVisibility(View.VISIBLE);
                    } else {
                        homeViewHolder.customerLabel.setText(recruitType);
                        homeViewHolder.customerLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void replaceJobs(List<JSONObject> jobs, int reset) {
        if (jobs != null) {
            // Keeps the caller's list itself rather than a copy; a null list leaves the rows as
            // they were, and only reset == 1 scrolls to the top.
            this.jobList = jobs;
            notifyDataSetChanged();
            if (reset == 1) {//下拉刷新重置
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Holder for a cash-back promotion row, which shows a single picture.
     */
    public class CashBackViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public CashBackViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_itemPositionListCashBack);
        }
    }
}
