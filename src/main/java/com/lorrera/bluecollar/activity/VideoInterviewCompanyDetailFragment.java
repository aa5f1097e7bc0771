/*
 * Shows the company profile tab inside the detail activity's pager: an info text, a horizontal
 * photo strip, a product/project list and a paged management team. At creation the fragment only
 * gets the request parameters. In onCreateView it registers with the host activity, and when that
 * activity's request succeeds, onCompanyInfo parses the string and bindDetail fills photos,
 * products and managers in that order. Product rendering depends on the expanded flag, which the
 * show-all button flips before re-binding. The manager title uses managerCount, which bindManagers
 * sets.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInterviewCompanyDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener, VideoInterviewCompanyDetailActivity.CompanyInfoListener {
    private View rootView;
    private TextView infoView, productAreaTitle, managerAreaTitle;
    /**
     * Product entries from the last response, kept so that the show-all toggle can rebuild the
     * list without a new request.
     */
    private JSONArray introduceList;
    private ViewPager managerPager;
    private TextView showAllButton, managerNextButton;
    private LinearLayout photoLayout, productAreaLayout, productDetailLayout, managerTeamLayout;
    /**
     * Parameters from the arguments bundle, or the constructor's empty map when no arguments were
     * given.
     */
    private HashMap<String, String> data;

    /**
     * When false, only the first product is drawn and its text is cut to three lines; when true,
     * every product is drawn at full length.
     */
    private boolean expanded = false;
    /**
     * Number of manager pages, used by onPageSelected to build the title. It stays 0 until
     * managers are bound.
     */
    private int managerCount=0;

    public VideoInterviewCompanyDetailFragment() {
        // Required empty public constructor
        data = new HashMap<>();
    }

    /**
     * Passes the map through the arguments bundle as a Serializable so that it is restored if the
     * system recreates the fragment. A null map leaves no arguments.
     */
    public static VideoInterviewCompanyDetailFragment newInstance(HashMap<String, String> params) {
        VideoInterviewCompanyDetailFragment fragment = new VideoInterviewCompanyDetailFragment();
        if (params != null) {
            Bundle args = new Bundle();
            args.putSerializable("data", params);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Inflates one page per manager and hands the views, together with their JSON objects, to
     * MyViewPagerAdapter. A null or empty list hides the team block. The next button appears only
     * with two or more managers, so a single manager hides it.
     */
    private void bindManagers(JSONArray managerList) {
        if (managerList == null || managerList.length() <= 0) {
            managerTeamLayout.setVisibility(View.GONE);
            return;
        }
        managerCount = managerList.length();
        List<View> views = new ArrayList<>();
        List<JSONObject> titles = new ArrayList<>();
        managerTeamLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < managerCount; i++) {
            views.add(LayoutInflater.from(getActivity()).inflate(R.layout.item_company_detail_product_introduce, null));
            titles.add(managerList.optJSONObject(i));
        }
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(getActivity(), views, titles);
        managerPager.setCurrentItem(0);
        managerPager.setAdapter(adapter);
        managerNextButton.setVisibility(managerList.length() > 1 ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        infoView = (TextView) findView(rootView, R.id.tv_companyInfo);
        showAllButton = (TextView) findViewClickable(rootView, R.id.tv_showAllProduct, true);
        managerNextButton = (TextView) findViewClickable(rootView, R.id.tv_managerNext, true);
        productAreaTitle = (TextView) findView(rootView, R.id.tv_productAreaTitle);
        managerAreaTitle = (TextView) findView(rootView, R.id.tv_managerAreaTitle);
        photoLayout = (LinearLayout) findView(rootView, R.id.ll_havePhoto);
        productAreaLayout = (LinearLayout) findView(rootView, R.id.ll_companyProductArea);
        productDetailLayout = (LinearLayout) findView(rootView, R.id.ll_companyProduceDetailArea);
        managerTeamLayout = (LinearLayout) findView(rootView, R.id.ll_managerTeamArea);
        managerPager = (ViewPager) findView(rootView, R.id.viewPager);
        managerPager.addOnPageChangeListener(this);
    }

    /**
     * Redraws the product area from introduceList and the expanded flag. The title always shows
     * the total, such as (4) for four entries, while the loop draws 1 row when collapsed or all 4
     * when expanded. The show-all button appears only with more than one entry. The container is
     * cleared first so that repeated calls replace rows rather than append them.
     */
    private void bindProducts() {
        if (introduceList == null || introduceList.length() <= 0) {
            productAreaLayout.setVisibility(View.GONE);
            return;
        }
        productAreaLayout.setVisibility(View.VISIBLE);
        productDetailLayout.removeAllViews();
        showAllButton.setVisibility(introduceList.length() > 1 ? View.VISIBLE : View.GONE);
        productAreaTitle.setText("产品/项目 (" + introduceList.length() + ")");
        for (int i = 0; i < (expanded ? introduceList.length() : 1); i++) {
            View productView = LayoutInflater.from(getActivity()).inflate(R.layout.item_company_detail_product_introduce, null);
            ImageView productInfoImage = (ImageView) productView.findViewById(R.id.iv_productIntroduce);
            TextView productInfoImageNumberView = (TextView) productView.findViewById(R.id.tv_productImageNumber);
            TextView productNameView = (TextView) productView.findViewById(R.id.tv_productTitle);
            TextView productContentView = (TextView) productView.findViewById(R.id.tv_productIntroduce);
            final JSONObject item = introduceList.optJSONObject(i);
            productNameView.setText(item.optString("name"));
            productContentView.setText(item.optString("details"));
            JSONArray imageArray = item.optJSONArray("imgs");
            productContentView.setMaxLines(expanded ? Integer.MAX_VALUE : 3);
            // With images, the first one is shown with a counter such as 1/3 for three images, and
            // a tap opens the viewer at index 0 over the whole list. Without images the counter is
            // hidden.
            if (imageArray != null && imageArray.length() > 0) {
                final ArrayList<String> imgUrls = new ArrayList<>();
                for (int j = 0; j < imageArray.length(); j++) {
                    imgUrls.add(imageArray.optString(j));
                }
                productInfoImageNumberView.setText("1/" + imageArray.length());
                productInfoImageNumberView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadRounded(getActivity(), imageArray.optString(0), productInfoImage, R.mipmap.weijiazaizhaopianx1, 10);
                productInfoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LookAtTheBigPictureActivity.start(getActivity(), 0, imgUrls, null);
                    }
                });
            } else {
                productInfoImageNumberView.setVisibility(View.GONE);
            }
            // The shared item layout also holds a position-name view that this list does not use.
            productView.findViewById(R.id.tv_positionName).setVisibility(View.GONE);
            productDetailLayout.addView(productView);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_showAllProduct:
                // Flipping the flag and calling bindProducts again switches between the one-row
                // and full lists and updates the button text and arrow.
                expanded = !expanded;
                showAllButton.setText(expanded ? "收起全部" : "打开全部");
                showAllButton.setCompoundDrawablesRelativeWithIntrinsicBounds(expanded ? R.mipmap.enterprise_upper_icon : R.mipmap.enterprise_lower_icon, 0, 0, 0);
                bindProducts();
                break;
            case R.id.tv_managerNext:
                // "Next" wraps around, so with 3 pages it goes 0→1→2→0. The button is only
                // visible once an adapter is set.
                int pageCount = (Objects.requireNonNull(managerPager.getAdapter()).getCount());
                int currentPage = managerPager.getCurrentItem();
                int nextPage = currentPage + 1 != pageCount ? managerPager.getCurrentItem() + 1 : 0;
                managerPager.setCurrentItem(nextPage, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the arguments before calling super; without arguments, the map from the
        // constructor stays in place.
        Bundle bundle = getArguments();
        if (bundle != null) {
            data = (HashMap<String, String>) bundle.getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and bound only once and kept across view recreation. If it is still
        // attached to an earlier parent, it is detached first, because a view can have only one
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_interview_company_detail_info, null);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        ((VideoInterviewCompanyDetailActivity) getActivity()).onMessageEvent(this);
        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Builds the team title from the page index: with 3 managers, page 2 reads (3/3).
        String title = "高管团队 ("+((position%managerCount)+1)+"/"+managerCount+")";
        managerAreaTitle.setText(title);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCompanyInfo(String json) {
        try {
            JSONObject data = new JSONObject(json);
            bindDetail(data);
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Binding order is info text, then photos, then products, then managers. An exception in one
     * stage is logged and skips the stages after it.
     */
    private void bindDetail(JSONObject jsonObject) {
        if (jsonObject == null) return;
        try {
            infoView.setText(jsonObject.optString("info"));
            JSONArray photoArray = jsonObject.optJSONArray("photo");
            bindPhotos(photoArray);
            introduceList = jsonObject.optJSONArray("introduce_list");
            bindProducts();
            bindManagers(jsonObject.optJSONArray("manager_list"));
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Adds one tappable image per photo entry, loading the full-size url into each slot, and fills
     * parallel lists of thumbnail and large links. A tap opens the viewer at that item's index,
     * read back from the view tag. A missing or empty array hides the strip, and the layout is
     * cleared before it is refilled.
     */
    private void bindPhotos(JSONArray photoArray) {
        if (photoArray == null || photoArray.length() <= 0) {
            photoLayout.setVisibility(View.GONE);
            return;
        }
        try {
            final ArrayList<String> thumbImages = new ArrayList<>(); //缩略图链接
            final ArrayList<String> largeImages = new ArrayList<>(); //大图链接
            largeImages.clear();
            photoLayout.setVisibility(View.VISIBLE);
            photoLayout.removeAllViews();
            for (int i = 0; i < photoArray.length(); i++) {
                final View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.common_item_horizontal_image, null);
                ImageView image = (ImageView) photoView.findViewById(R.id.iv_image);
                String largeImage = photoArray.optJSONObject(i).optString("url");
                String thumbImage = photoArray.optJSONObject(i).optString("thumbnail_url");
                largeImages.add(largeImage);
                thumbImages.add(thumbImage);
                ImageLoader.getInstance().loadRounded(getActivity(), largeImage, image, R.mipmap.weijiazaizhaopianx1, 10);
                photoView.setTag(i);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LookAtTheBigPictureActivity.start(getActivity(), (Integer) photoView.getTag(), thumbImages, largeImages);
                    }
                });
                photoLayout.addView(photoView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
}
