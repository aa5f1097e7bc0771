/*
 * Shows a company's detail page for video interviews. onCreate binds the views, then reads the
 * intent parameters, picks the starting tab and requests company info from the
 * netfair_company_info endpoint. On success, bindCompanyInfo fills the header, welfare labels,
 * third-party note and waiting-queue block, and may open a resume dialog. The data object is then
 * passed as a JSON string to the one registered CompanyInfoListener. A two-page ViewPager holds a
 * detail fragment at index 0 and a position-list fragment at index 1. switchTab keeps the pager
 * and the two tab titles in step whether the change comes from a title tap or a swipe. The same
 * requestParams map goes to the server and to both fragments.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInterviewCompanyDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private TextView companyNameView, companySizeView, introduceView,
            addressView, companyDetailTitle, positionListTitle, videoInterviewTitle, videoInterviewWaitView, thirdPartyView;
    private CustomTextImageMix shortNameView;
    private AutoLineFeedWidget welfareLayout;
    private ImageView companyLogo, personAvatar1, personAvatar2, personAvatar3;
    private RelativeLayout waitVideoInterviewLayout;
    /**
     * Intent parameters read in initParams. They are reused as the request body and as the
     * arguments of both pager fragments, so they must be set before the pager creates its pages
     * and before requestCompanyInfo runs.
     */
    private HashMap<String, String> requestParams;
    /**
     * Map values and company name kept from the last response so that a tap on the address can
     * open the navigation screen. They stay null until bindCompanyInfo has run.
     */
    private String mapY, mapX, companyName;
    /**
     * Tab caption chosen in initParams. bindCompanyInfo appends the job count to it, so a
     * job_count of 12 gives the caption followed by (12).
     */
    private String fromLabel = "";
    /**
     * Single receiver of the company data, set by onMessageEvent, where each call replaces the
     * previous listener. While it is null, a successful response fills this screen but is not
     * forwarded.
     */
    private CompanyInfoListener infoListener;

    /**
     * Rebuilds the welfare chips from a comma-separated string, with one inflated label per piece,
     * so "a,b" yields two labels. Empty input hides the row. Old children are removed first so
     * that a retry does not duplicate labels.
     */
    private void showWelfareLabels(String welfare) {
        if (TextUtils.isEmpty(welfare)) {
            welfareLayout.setVisibility(View.GONE);
            return;
        }
        String[] welfares = welfare.split(",");
        // String.split drops trailing empty strings, so input made only of commas, such as ",,",
        // gives an empty array and the row is hidden.
        if (welfares.length == 0) {
            welfareLayout.setVisibility(View.GONE);
            return;
        }
        welfareLayout.setVisibility(View.VISIBLE);
        welfareLayout.removeAllViews();
        welfareLayout.setSpacing(10, 10, 0);
        for (String label : welfares) {
            View labelView = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, null);
            TextView labelText = (TextView) labelView.findViewById(R.id.tv_companyLabel);
            labelText.setTextColor(ContextCompat.getColor(this, R.color.color_8b96ab));
            labelText.setText(label);
            welfareLayout.addView(labelView);
        }
    }

    @Override
    public void showStateOnly(int state) {
        super.showStateOnly(state);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        requestCompanyInfo();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * Must run after initViews, because it writes to positionListTitle and moves the pager. A
     * showWhichPage of "1" opens on the position tab (page 1). A from_school of "1" selects the
     * campus-recruitment caption instead of the general one.
     */
    private void initParams() {
        requestParams = AppUtils.getIntentParams(this);
        boolean fromTeacher = AppUtils.getMapValue(requestParams, "showWhichPage").equals("1");
        boolean fromSchool = AppUtils.getMapValue(requestParams, "from_school").equals("1");
        fromLabel = fromSchool ? "校招职位" : "在招职位";
        positionListTitle.setText(fromLabel);
        switchTab(fromTeacher);
        requestCompanyInfo();
    }

    /**
     * Binds the views and wires clicks for back, address and both tab titles. It attaches the
     * two-page adapter with this activity as the page listener, so swipes also update the tab
     * styling.
     */
    private void initViews() {
        ((TextView) findView(R.id.tv_titleBarName)).setText("企业详情");
        initLoadingViews();
        initLoadFailViews();
        initTitleBar();
        thirdPartyView = (TextView) findView(R.id.tv_thirdPartyRecruitment);
        shortNameView = (CustomTextImageMix) findView(R.id.tv_companyShortName);
        companyNameView = (TextView) findView(R.id.tv_companyName);
        companySizeView = (TextView) findView(R.id.tv_companySize);
        introduceView = (TextView) findView(R.id.tv_companyIntroduce);
        addressView = (TextView) findViewWithClick(R.id.tv_addressAndSize, true);
        companyDetailTitle = (TextView) findView(R.id.tv_companyDetailTitle);
        positionListTitle = (TextView) findView(R.id.tv_positionListTitle);
        videoInterviewTitle = (TextView) findView(R.id.tv_videoInterviewTitle);
        videoInterviewWaitView = (TextView) findView(R.id.tv_videoInterviewWait);
        welfareLayout = (AutoLineFeedWidget) findView(R.id.al_welfare);
        companyLogo = (ImageView) findView(R.id.iv_companyLogo);
        personAvatar1 = (ImageView) findView(R.id.iv_videoInterviewPerson1);
        personAvatar2 = (ImageView) findView(R.id.iv_videoInterviewPerson2);
        personAvatar3 = (ImageView) findView(R.id.iv_videoInterviewPerson3);
        waitVideoInterviewLayout = (RelativeLayout) findViewById(R.id.rl_waitVideoInterview);

        findViewWithClick(R.id.iv_back, true);
        findViewWithClick(R.id.rl_companyDetailTitle, true);
        findViewWithClick(R.id.rl_positionListTitle, true);

        viewPager = (ViewPager) findView(R.id.viewpager);
        DetailPagerAdapter pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        welfareLayout.setSpacing(10, 10, 0);
        waitVideoInterviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows state 2311 before sending, 2312 after a successful bind, or 2313 with the server's msg
     * otherwise. A body that is not valid JSON, or a failure without msg (getString throws), lands
     * in the catch and shows a fixed not-found text.
     */
    private void requestCompanyInfo() {
        showStateOnly(2311);
        NetWorkRequestUtils.sendRequest(this, "netfair_company_info", requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The views are filled before the listener is told. The listener receives
                        // the data object serialised back to a string, which it parses again.
                        bindCompanyInfo(data);
                        if (infoListener != null)
                            infoListener.onCompanyInfo(data.toString());
                        showStateOnly(2312);
                    } else {
                        showState(2313, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    showState(2313, "对不起，没找到您要的信息！");
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Values come from the last bindCompanyInfo call together with the address text
            // currently shown. Before any response, the map values and the name are null.
            case R.id.tv_addressAndSize:
                HashMap<String, String> params = new HashMap<>();
                params.put("map_x", mapX);
                params.put("map_y", mapY);
                params.put("address", addressView.getText().toString());
                params.put("company_name", companyName);
                params.put(BaiDuNavigationActivity.SHOW_WHICH_MAP_LAYOUT_KEY, "1");
                AppUtils.startActivityWithParams(this, BaiDuNavigationActivity.class, params);
                break;
            // Title taps and swipes both go through switchTab: the position list is page 1 and the
            // company detail is page 0.
            case R.id.rl_positionListTitle:
                switchTab(true);
                break;
            case R.id.rl_companyDetailTitle:
                switchTab(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_interview_company_detail);
        initViews();
        initParams();
        setStatusBarColor(R.color.color_ffffff);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switchTab(position != 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a hint dialog whose confirm label depends on isCreate (create versus complete).
     * Confirming opens ResumeActivity in either case; cancelling does nothing.
     */
    private void showCreateResumeDialog(final boolean isCreate, String msg) {
        CommonHintDialog hintDialog;
        String sureStr = isCreate ? "去创建" : "去完善";
        hintDialog = new CommonHintDialog(this, msg, sureStr, "取消");
        hintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (isCreate) {
                    AppUtils.startActivity(VideoInterviewCompanyDetailActivity.this, ResumeActivity.class);
                } else {
                    AppUtils.startActivity(VideoInterviewCompanyDetailActivity.this, ResumeActivity.class);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        hintDialog.show();
    }

    /**
     * Registration hook that the detail fragment calls from onCreateView. Only one listener is
     * kept, and the latest caller wins.
     */
    public void onMessageEvent(CompanyInfoListener listener) {
        infoListener = listener;
    }

    /**
     * Fills the header using optString, so missing keys give empty strings rather than errors.
     * recruit_type picks the badge: "4" adds one fixed icon, "3" adds none, and any other value
     * picks an icon from is_famous "1", "2" or "3". For example, recruit_type "1" with is_famous
     * "2" gives exactly one badge. The short-name view falls back to the full name when
     * company_shortname is empty.
     */
    private void bindCompanyInfo(JSONObject jsonObject) {
        jsonObject.optString("company_id");
        companyName = jsonObject.optString("company_name");
        String shortName = jsonObject.optString("company_shortname");
        List<Integer> tagList = new ArrayList<>();
        String isFamous = jsonObject.optString("is_famous");
        String recruitType = jsonObject.optString("recruit_type");
        companySizeView.setText(jsonObject.optString("size_id_name"));
        String introduce = jsonObject.optString("company_bright_spot");
        introduceView.setVisibility(TextUtils.isEmpty(introduce) ? View.GONE : View.VISIBLE);
        // The text is always wrapped in double quotes, so Fast growth is shown as "Fast growth".
        introduceView.setText("\"" + introduce + "\"");
        if ("4".equals(recruitType)) {
            tagList.add(R.mipmap.home_generation_organization_img);
        } else if (!"3".equals(recruitType)) {
            if ("1".equals(isFamous))
                tagList.add(R.mipmap.home_excellent_img);
            else if ("2".equals(isFamous))
                tagList.add(R.mipmap.mingqix1);
            else if ("3".equals(isFamous))
                tagList.add(R.mipmap.mingxing);
        }

        companyNameView.setText(companyName);
        shortNameView.setTextAndImages(tagList, TextUtils.isEmpty(shortName) ? companyName : shortName);

        mapY = jsonObject.optString("map_x");
        mapX = jsonObject.optString("map_y");
        addressView.setText(jsonObject.optString("address"));
        positionListTitle.setText(fromLabel + "(" + jsonObject.optString("job_count") + ")");

        showWelfareLabels(jsonObject.optString("reward"));
        ImageLoader.getInstance().loadCircle(this, jsonObject.optString("company_logo_path"), companyLogo, R.mipmap.company_list_enterprise_img);

        //由**代为招聘
        if (recruitType.equals("-1")) {
            // Only a recruit_type of "-1" shows this note. It puts hr_company_name in a coloured
            // span through HTML parsing; any other value hides the note.
            thirdPartyView.setText(AppUtils.fromHtml("(由<font color=#4e74d9>" + jsonObject.optString("hr_company_name") + "</font>代为招聘)"));
            thirdPartyView.setVisibility(View.VISIBLE);
        } else {
            thirdPartyView.setVisibility(View.GONE);
        }
        // An is_show_net of "1" shows the queue block with its title and the waiting_num count;
        // any other value hides the whole block.
        if (jsonObject.optString("is_show_net").equals("1")) {
            waitVideoInterviewLayout.setVisibility(View.VISIBLE);
            videoInterviewTitle.setText(jsonObject.optString("net_detail_word"));
            videoInterviewWaitView.setText("共" + jsonObject.optString("waiting_num") + "人在线排队等候面试中");
            JSONArray waitingAvatars = jsonObject.optJSONArray("waiting_avatars");
            // All three avatars are hidden first and then revealed one per array entry. Two URLs
            // show the first two avatars and leave the third hidden, and entries after index 2 are
            // ignored.
            personAvatar1.setVisibility(View.INVISIBLE);
            personAvatar2.setVisibility(View.INVISIBLE);
            personAvatar3.setVisibility(View.INVISIBLE);
            if (waitingAvatars != null && waitingAvatars.length() > 0) {
                for (int i = 0; i < waitingAvatars.length(); i++) {
                    String avatar = waitingAvatars.optString(i);
                    if (i == 0) {
                        personAvatar1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadCircle(this, avatar, personAvatar1, R.mipmap.details_icon_head);
                    } else if (i == 1) {
                        personAvatar2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadCircle(this, avatar, personAvatar2, R.mipmap.details_icon_head);
                    } else if (i == 2) {
                        personAvatar3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadCircle(this, avatar, personAvatar3, R.mipmap.details_icon_head);
                    }
                }
            }
        } else {
            waitVideoInterviewLayout.setVisibility(View.GONE);
        }

        //根据提示类型弹出创建或完善简历的对话框
        String type = jsonObject.optString("school_net_tip_type");
        String tipMessage = jsonObject.optString("school_net_tip_msg");
        // Only types "1" and "2" open the dialog, and any other value, empty included, shows
        // nothing. Because this runs on every successful bind, a retry can show the dialog again.
        if (!TextUtils.isEmpty(type) && type.equals("1")) {
            //去创建
            showCreateResumeDialog(true, tipMessage);
        } else if (!TextUtils.isEmpty(type) && type.equals("2")) {
            //去完善
            showCreateResumeDialog(false, tipMessage);
        }
    }

    /**
     * Drives both the pager and the two tab titles. The active title gets base_color and the start
     * icon; the other gets color_222222 and no icon. true selects page 1 (positions) and false
     * selects page 0 (detail).
     */
    private void switchTab(boolean showPosition) {
        viewPager.setCurrentItem(showPosition ? 1 : 0);
        positionListTitle.setTextColor(ContextCompat.getColor(this, showPosition ? R.color.base_color : R.color.color_222222));
        companyDetailTitle.setTextColor(ContextCompat.getColor(this, showPosition ? R.color.color_222222 : R.color.base_color));
        positionListTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(showPosition ? R.mipmap.enterprise_location_icon : 0, 0, 0, 0);
        companyDetailTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(showPosition ? 0 : R.mipmap.enterprise_location_icon, 0, 0, 0);
    }

    public interface CompanyInfoListener {
        void onCompanyInfo(String json);
    }

    /**
     * Two fixed pages, both built from requestParams: index 0 is the detail fragment, which
     * registers itself as the info listener, and index 1 is the position list. Being a state
     * adapter, it may destroy pages and later call getItem again to recreate them.
     */
    class DetailPagerAdapter extends FragmentStatePagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? VideoInterviewCompanyDetailFragment.newInstance(requestParams) :
                    VideoInterviewCompanyDetailPositionListFragment.newInstance(requestParams);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
