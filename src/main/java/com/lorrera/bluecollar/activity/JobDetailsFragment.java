/*
 * Loads one job's details from the server and renders them as a scrollable detail page inside
 * JobDetailsSlideActivity, then drives the apply, call and chat buttons and the intention-position
 * prompts. onCreateView inflates and binds the views once, and initParams reads job_flag and the
 * page source from the params map. loadIfReady starts loadJobInfo only after the view exists and
 * the page is visible to the user. bindJobInfo passes the response to the bind helpers and then to
 * updateButtons. Chat, work experience, category selection and resume completion return through
 * request codes 257 to 260, which onActivityResult folds back into the button text and the
 * intention list.
 */
package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.basic.tools.basic.BasicActivity;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CallHelper;
import com.lorrera.bluecollar.utils.CustomFieldCollector;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.JobSortRequests;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PageTypeResolver;
import com.lorrera.bluecollar.utils.ShareDialog;
import com.lorrera.bluecollar.utils.StringMappingUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.CustomScrollView;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.lorrera.bluecollar.widget.IntentionGuideDialog;
import com.lorrera.bluecollar.widget.JobsortGuideDialog;
import com.lorrera.bluecollar.widget.RecommendCategoryPopup;
import com.lorrera.bluecollar.widget.ResumeTipDialog;
import com.lorrera.bluecollar.widget.WelfarePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows job detail data in a scrollable page.
 */
public class JobDetailsFragment extends BaseFragment {
    private View rootView;
    private TextView positionNameText;
    private TextView dateText;
    private TextView salaryText;
    private TextView workDetailAddressText;
    private TextView baseSalaryText;
    private TextView royaltySubsidyText;
    private TextView accommodationText;
    private TextView diningText;
    private TextView workTimeText;
    private TextView postDescriptionText;
    private TextView recruitmentRequirementsText;
    private CustomTextImageMix companyNameMix;
    private TextView agentCompanyTitleText;
    private LinearLayout recruitmentRequirementsTitleLayout;
    private LinearLayout postDescriptionTitleLayout;
    private LinearLayout baseSalaryLayout;
    private LinearLayout royaltySubsidyLayout;
    private LinearLayout accommodationLayout;
    private LinearLayout diningLayout;
    private LinearLayout companyPhotoLayout;
    private LinearLayout applyJobLayout;
    private LinearLayout addSimilarPositionsLayout;
    private LinearLayout workTimeLayout;
    private LinearLayout extraInfoLayout;
    private LinearLayout workFullTimeLayout;
    private LinearLayout cashBackConditionLayout;
    private LinearLayout agentCompanyLayout;
    private LinearLayout scrollTitleLayout;
    private LinearLayout cashBackLayout;
    private LinearLayout timeOfReleaseLayout;
    private LinearLayout awardFlowLayout;
    private TextView rewardText;
    private TextView workFullTimeText;
    private TextView cashBackConditionText;
    private TextView timeOfReleaseText;
    private TextView awardFlowText;
    private ImageView rewardArrowImage;
    private LinearLayout busLayout;
    private TextView busText;
    private TextView jobDetailCallPhoneTV;
    private TextView jobDetailSendResumeTV;
    private TextView jobDetailChatTV;
    private AutoLineFeedWidget welfareWidget;
    private HorizontalScrollView companyPhotoScroll;
    //控制整个页面的Scrollview
    private CustomScrollView scrollView;
    private RoundedImageView companyLogo;
    private TextView companyBaseInfoText;
    private TextureMapView companyMap;
    private TextView reportText;
    private LinearLayout welfareLayout;
    private LinearLayout welfareInfoLayout;
    private LinearLayout similarPositionsTitleLayout;
    private LinearLayout disabilityLayout;
    private TextView disabilityText;
    private LinearLayout workWayLayout;
    private LinearLayout topInfoLayout;
    private LinearLayout topInfo2Layout;

    /**
     * Request parameters for get_job_info, and the source of job_flag, whichPage, recommend_msg_id
     * and app_push_log_id. initParams writes expose_site into it, so the detail request carries
     * the resolved page type. The constructor replaces it only when it is given a non-null map.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Rebuilt by reportJob for each report: it is cleared, then filled with the company short
     * name, the displayed position name and job_flag.
     */
    private HashMap<String, String> reportParams = new HashMap<>();
    /**
     * Number dialled by callPhone. bindJobInfo sets it from apply_tel_phone, passed through
     * StringMappingUtils.translate together with password_stream. An empty result hides the call
     * button until phone_button is applied.
     */
    private String applyTelPhone = "";
    private String companyShortname = "";
    /**
     * Current favourite state. toggleFavourite chooses the delete or add endpoint from it and
     * flips it only when the server reports success.
     */
    private boolean isFavourite = false;
    private JSONObject shareData = null;
    private String jobFlag;
    private String companyId;
    private String whichPage = "";
    private String agentCompanyShortname = "";
    private String agentCompanyName = "";
    /**
     * Extras for ChatActivity, filled only when allow_online_talk is "1". startChat does nothing
     * while the map is empty, and the resume pages receive it only when chat is allowed.
     */
    private HashMap<String, String> chatParams = new HashMap<>();
    private String recommendMsgId = "";
    private boolean isStop;
    /**
     * Raw can_apply value, forwarded to the resume completion page. It starts at "1" before any
     * data has loaded.
     */
    private String canApply = "1";
    /**
     * Raw allow_online_talk value. openCompleteResume and the resume tip attach chatParams only
     * when it equals "1".
     */
    private String allowOnlineTalk = "1";
    private boolean isShowJobsortGuide;
    /**
     * Intention positions taken from person_exp_jobsort. addIntentionJob treats a length of five
     * as full, and the result of request 260 replaces the array with the one returned by the
     * resume page.
     */
    private JSONArray personExpJobsort;
    private String jobsortId;
    private String jobsortName;
    private JobsortGuideDialog jobsortGuideDialog;
    private IntentionGuideDialog intentionGuideDialog;
    private RecommendCategoryPopup categorySelectDialog;
    private CustomFieldCollector customFieldCollector = new CustomFieldCollector();
    /**
     * When non-empty, each of the three action buttons first reports the interaction through
     * sendInteractStatus and runs its action only after the server answers.
     */
    private String appPushLogId;
    /**
     * apply_button flag. It shows or hides the send-resume button and is forwarded to the resume
     * completion page.
     */
    private boolean isApplyButton;
    /**
     * Set when addIntentionJob appended the current position. The success handlers then name that
     * position in the toast instead of showing a plain saved message.
     */
    private boolean hasAdded;
    /**
     * Extended welfare list from rewards_ext. It decides whether the welfare section stays visible
     * when every detail row is empty, and it feeds the more-welfare popup, which is built once on
     * the first click.
     */
    private JSONArray rewardsExt;
    private WelfarePopupWindow welfarePopupWindow;
    private String address = "";
    private String latitude = "";
    private String longitude = "";
    private String agentCompanyId = "";
    /**
     * Page type that PageTypeResolver derives from whichPage. It is sent with the detail, apply
     * and resume requests and passed to the call builder.
     */
    private int exposeSite = 0;
    /**
     * phone_button value from the server. A value of 3 hides the call button; any other value
     * shows it.
     */
    private int phoneButton = 0;
    /**
     * isWaitForLoad and isUserVisible gate the load. The first is set when the view is created,
     * the second while the page is visible to the user. loadIfReady loads only when both are true,
     * then clears both.
     */
    private boolean isWaitForLoad;
    private boolean isUserVisible;

    /**
     * Keeps the empty default map when param is null. initParams then finds no job_flag and shows
     * the not-found state.
     */
    @SuppressLint("ValidFragment")
    public JobDetailsFragment(HashMap<String, String> param) {
        if (param != null) {
            this.params = param;
        }
    }

    /**
     * Leaves params empty, so initParams finds an empty job_flag and switches to the not-found
     * state.
     */
    public JobDetailsFragment() {
    }

    /**
     * Sends a user whose host reports an incomplete profile to the resume completion page (request
     * 260). The result of that page can replay the apply. With a complete profile, it starts a
     * first application with must_apply "0" so the server can ask for confirmations first.
     */
    private void applyJob() {
        //没有完善简历，跳转到信息完善页
        if (!isLoggedIn()) {
            openCompleteResume();
            return;
        }
        requestApply("0");
    }

    /**
     * Uses the same profile gate as applyJob. With a complete profile, it hands the decoded
     * number, job_flag and exposeSite to CallHelper and starts the call.
     */
    private void callPhone() {
        //没有完善简历，跳转到信息完善页
        if (!isLoggedIn()) {
            openCompleteResume();
            return;
        }
        CallHelper.createCallBuilder((BasicActivity) requireActivity(), applyTelPhone, AppUtils.getMapValue(params, "job_flag"), 1, exposeSite).start();
    }

    /**
     * Opens ChatActivity with request code 257 only when bindJobInfo filled chatParams, which
     * happens only when the job allows online talk. Otherwise the tap has no effect once past the
     * profile gate.
     */
    private void startChat() {
        //没有完善简历，跳转到信息完善页
        if (!isLoggedIn()) {
            openCompleteResume();
            return;
        }
        if (chatParams.size() > 0) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra(AppUtils.PARAM_MAP, chatParams);
            startActivityForResult(intent, 257);
        }
    }

    /* 页面初始化开始咯 */
    private void initParams() {
        // Runs on every onCreateView call. It clears the host title and re-reads the params map.
        // exposeSite is resolved from whichPage and written back into params as a string, so the
        // later get_job_info request includes it. An empty job_flag switches straight to the error
        // state with a not-found message.
        updateTitle("");
        jobFlag = AppUtils.getMapValue(params, "job_flag");
        whichPage = AppUtils.getMapValue(params, "whichPage");
        exposeSite = PageTypeResolver.getPageType(whichPage);
        params.put("expose_site", String.valueOf(exposeSite));
        Log.i("job exposure:", "page--" + whichPage + "--expose_site--" + exposeSite);
        AppUtils.getMapValue(params, "recash_id");
        recommendMsgId = AppUtils.getMapValue(params, "recommend_msg_id");
        appPushLogId = AppUtils.getMapValue(params, "app_push_log_id");
        if (TextUtils.isEmpty(jobFlag)) {
            showState(2313, "对不起，没找到您要的信息！");
        }
    }

    private void bindViews() {
        // Runs only when rootView is first inflated, so every view field refers to that single
        // inflated tree for the fragment's whole lifetime.
        initLoadingView(rootView);
        initLoadFailView(rootView);
        scrollView = (CustomScrollView) findView(rootView, R.id.scrollView);
        positionNameText = (TextView) findView(rootView, R.id.tv_positionName);
        findView(rootView, R.id.tv_directRecruitmentLabel);
        dateText = (TextView) findView(rootView, R.id.tv_date);
        findView(rootView, R.id.tv_addressAndAgeInfo);
        salaryText = (TextView) findView(rootView, R.id.tv_salary);
        workDetailAddressText = (TextView) findView(rootView, R.id.tv_workDetailAddress);
        baseSalaryText = (TextView) findView(rootView, R.id.tv_baseSalary);
        royaltySubsidyText = (TextView) findView(rootView, R.id.tv_royaltySubsidy);
        accommodationText = (TextView) findView(rootView, R.id.tv_accommodation);
        diningText = (TextView) findView(rootView, R.id.tv_diningInstructions);
        workTimeText = (TextView) findView(rootView, R.id.tv_workTime);
        postDescriptionText = (TextView) findView(rootView, R.id.tv_postDescriptionContent);
        recruitmentRequirementsText = (TextView) findView(rootView, R.id.tv_recruitmentRequirements);
        companyNameMix = (CustomTextImageMix) findView(rootView, R.id.customTextImageMix_companyName);
        agentCompanyTitleText = (TextView) findView(rootView, R.id.tv_agentCompanyTitle);
        // Views registered through findViewClickable with true are the ones whose taps reach
        // onClick; the others are only looked up.
        findViewClickable(rootView, R.id.tv_summaryTitle, true);
        findViewClickable(rootView, R.id.tv_companyInfoTitle, true);
        findViewClickable(rootView, R.id.tv_similarPositionsTitle, true);

        recruitmentRequirementsTitleLayout = (LinearLayout) findView(rootView, R.id.ll_recruitmentRequirementsTitle);
        postDescriptionTitleLayout = (LinearLayout) findView(rootView, R.id.ll_postDescriptionContentTitle);
        findView(rootView, R.id.iv_summaryTitle);
        findView(rootView, R.id.iv_companyInfoTitle);
        findView(rootView, R.id.iv_similarPositionsTitle);
        scrollTitleLayout = (LinearLayout) findView(rootView, R.id.ll_scrollTitle);

        baseSalaryLayout = (LinearLayout) findView(rootView, R.id.ll_baseSalary);
        royaltySubsidyLayout = (LinearLayout) findView(rootView, R.id.ll_royaltySubsidy);
        accommodationLayout = (LinearLayout) findView(rootView, R.id.ll_accommodation);
        diningLayout = (LinearLayout) findView(rootView, R.id.ll_diningInstructions);
        companyPhotoLayout = (LinearLayout) findView(rootView, R.id.ll_addCompanyPhoto);
        applyJobLayout = (LinearLayout) findView(rootView, R.id.ll_applyJob);
        addSimilarPositionsLayout = (LinearLayout) findView(rootView, R.id.ll_addSimilarPositions);
        workTimeLayout = (LinearLayout) findView(rootView, R.id.ll_workTime);
        extraInfoLayout = (LinearLayout) findView(rootView, R.id.ll_extraInfo);
        workFullTimeLayout = (LinearLayout) findView(rootView, R.id.ll_workFullTime);
        cashBackConditionLayout = (LinearLayout) findView(rootView, R.id.ll_cashBackCondition);
        cashBackLayout = (LinearLayout) findView(rootView, R.id.ll_cashBackLayout);
        timeOfReleaseLayout = (LinearLayout) findView(rootView, R.id.ll_timeOfRelease);
        awardFlowLayout = (LinearLayout) findView(rootView, R.id.ll_awardFlow);
        rewardText = (TextView) findView(rootView, R.id.tv_rewardText);
        workFullTimeText = (TextView) findView(rootView, R.id.tv_workFullTime);
        cashBackConditionText = (TextView) findView(rootView, R.id.tv_cashBackCondition);
        timeOfReleaseText = (TextView) findView(rootView, R.id.tv_timeOfRelease);
        awardFlowText = (TextView) findView(rootView, R.id.tv_awardFlow);
        rewardArrowImage = (ImageView) findViewClickable(rootView, R.id.iv_rewardArrow, true);
        agentCompanyLayout = (LinearLayout) findViewClickable(rootView, R.id.ll_agentCompany, true);
        jobDetailCallPhoneTV = (TextView) findViewClickable(rootView, R.id.tv_jobDetailCallPhone, true);
        jobDetailSendResumeTV = (TextView) findViewClickable(rootView, R.id.tv_jobDetailSendResume, true);
        jobDetailChatTV = (TextView) findViewClickable(rootView, R.id.tv_jobDetailChat, true);
        welfareWidget = (AutoLineFeedWidget) findView(rootView, R.id.autoLineFeedWidget_welfare);
        companyPhotoScroll = (HorizontalScrollView) findView(rootView, R.id.hsc_companyPhoto);
        // The floating title strip starts hidden.
        scrollTitleLayout.setVisibility(View.GONE);

        busText = (TextView) findView(rootView, R.id.tv_bus);
        busLayout = (LinearLayout) findView(rootView, R.id.ll_bus);

        findViewClickable(rootView, R.id.rl_companyInfo, true);
        companyLogo = (RoundedImageView) findView(rootView, R.id.iv_companyLogo);
        companyBaseInfoText = (TextView) findView(rootView, R.id.tv_companyBaseInfo);
        companyMap = (TextureMapView) findView(rootView, R.id.mapView);
        findView(rootView, R.id.hsv_welfare);
        findView(rootView, R.id.ll_welfareContent);
        welfareLayout = (LinearLayout) findView(rootView, R.id.ll_welfare);
        findViewClickable(rootView, R.id.iv_jobDetailMoreWelfareIcon, true);
        reportText = (TextView) findViewClickable(rootView, R.id.tv_jobDetailReport, true);
        findViewClickable(rootView, R.id.ll_addressInfo, true);

        welfareInfoLayout = (LinearLayout) findView(rootView, R.id.ll_jobDetailInfoWelfare);
        similarPositionsTitleLayout = (LinearLayout) findView(rootView, R.id.ll_jobDetailInfoSimilarPositionTitle);
        workWayLayout = (LinearLayout) findView(rootView, R.id.ll_jobDetailPostDescriptionWorkWay);
        disabilityLayout = (LinearLayout) findView(rootView, R.id.ll_jobDetailPostDescriptionDisablePeople);
        disabilityText = (TextView) findView(rootView, R.id.tv_jobDetailPostDescriptionDisablePeople);
        topInfoLayout = (LinearLayout) findView(rootView, R.id.ll_jobDetailTopInfo);
        topInfo2Layout = (LinearLayout) findView(rootView, R.id.ll_jobDetailTopInfo2);
        //地图遮罩
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, the mask over the map is made visible at 10% opacity. On older
            // versions it keeps the visibility set in the layout.
            View mask = findView(rootView, R.id.view_mapBackground);
            mask.setVisibility(View.VISIBLE);
            mask.setAlpha(0.10f);
        }

        // 给ScrollView添加滚动监听
        scrollView.setOnScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(int l, int t, int oldl, int oldt) {
            }
        });
    }
    /* 页面初始化结束咯 */

    /* 页面加载数据开始咯 */
    private void loadIfReady() {
        // Called from both onViewCreated and setUserVisibleHint, so whichever of the two arrives
        // second triggers loadJobInfo. Both flags are then cleared. Another load needs a new
        // onViewCreated plus a new visible hint, so hiding and showing the page again does not
        // refetch.
        if (isWaitForLoad && isUserVisible) {
            loadJobInfo();
            isWaitForLoad = false;
            isUserVisible = false;
        }
    }

    /**
     * Each of the five text fields (base salary, royalty, accommodation, meals, traffic) either
     * fills and shows its row or hides it when empty. The five emptiness flags then decide whether
     * the whole section is shown. The welfare tags from rewards are bound first by bindWelfare.
     */
    private void bindJobWelfareViews(JSONObject contentData) {
        rewardsExt = contentData.optJSONArray("rewards_ext");
        bindWelfare(contentData.optJSONArray("rewards"));
        boolean hasWelfareExt = rewardsExt != null && rewardsExt.length() != 0;
        // <editor-fold desc="绑定数据">

        // <editor-fold desc="底薪">
        String baseSalary = contentData.optString("base_salary");
        boolean baseSalaryIsEmpty = TextUtils.isEmpty(baseSalary);
        if (!TextUtils.isEmpty(baseSalary)) {
            baseSalaryText.setText(baseSalary);
            baseSalaryLayout.setVisibility(View.VISIBLE);
        } else {
            baseSalaryLayout.setVisibility(View.GONE);
        }
        // </editor-fold>

        // <editor-fold desc="提成补贴">
        String subsidy = contentData.optString("royalty_method");
        boolean royaltyIsEmpty = TextUtils.isEmpty(subsidy);
        if (!TextUtils.isEmpty(subsidy)) {
            royaltySubsidyText.setText(subsidy);
            royaltySubsidyLayout.setVisibility(View.VISIBLE);
        } else {
            royaltySubsidyLayout.setVisibility(View.GONE);
        }
        // </editor-fold>

        // <editor-fold desc="住宿">
        String accommodationInstruction = contentData.optString("accommodation_explain");
        boolean accommodationIsEmpty = TextUtils.isEmpty(accommodationInstruction);
        if (!TextUtils.isEmpty(accommodationInstruction)) {
            accommodationText.setText(accommodationInstruction);
            accommodationLayout.setVisibility(View.VISIBLE);
        } else {
            accommodationLayout.setVisibility(View.GONE);
        }
        // </editor-fold>

        // <editor-fold desc="用餐说明">
        String mealInstruction = contentData.optString("catering_explain");
        boolean mealIsEmpty = TextUtils.isEmpty(mealInstruction);
        // The dining row is also hidden when the value is "0". mealIsEmpty tests only for an empty
        // string, so "0" still counts as content when deciding whether the whole welfare section
        // is shown.
        if (!TextUtils.isEmpty(mealInstruction) && !TextUtils.equals("0", mealInstruction)) {
            diningText.setText(mealInstruction);
            diningLayout.setVisibility(View.VISIBLE);
        } else {
            diningLayout.setVisibility(View.GONE);
        }
        // </editor-fold>

        // <editor-fold desc="交通路线">
        String traffic = contentData.optString("traffic_routes_txt");
        boolean trafficIsEmpty = TextUtils.isEmpty(traffic);
        if (!TextUtils.isEmpty(traffic)) {
            busText.setText(traffic);
            busLayout.setVisibility(View.VISIBLE);
        } else {
            busLayout.setVisibility(View.GONE);
        }
        // </editor-fold>

        // </editor-fold>

        // <editor-fold desc="控制视图的显示隐藏">
        { //福利
            // When all five rows are empty, the section stays only if rewards_ext has entries, and
            // in that case the inner info block is hidden. Any non-empty row keeps the section
            // visible.
            if (baseSalaryIsEmpty && royaltyIsEmpty && accommodationIsEmpty
                    && mealIsEmpty && trafficIsEmpty) {
                if (!hasWelfareExt) {
                    welfareLayout.setVisibility(View.GONE);
                } else {
                    welfareLayout.setVisibility(View.VISIBLE);
                    welfareInfoLayout.setVisibility(View.GONE);
                }
            } else {
                welfareLayout.setVisibility(View.VISIBLE);
            }
        }
        // </editor-fold>
    }

    /**
     * Shows a loading dialog and reports the interaction for appPushLogId, then runs the chosen
     * action: 1 applies, 2 starts a chat, 3 calls. The response is only parsed to confirm it is
     * JSON. A parse failure skips the action, and the finally block always closes the loading
     * dialog.
     */
    private void sendInteractStatus(int t) {
        showDefaultLoading();
        NetWorkRequestUtils.sendRequest(getActivity(), "set_msg_interact_status&app_push_log_id=" + appPushLogId, null,
                ret -> {
                    try {
                        new JSONObject(ret);
                        switch (t) {
                            case 1:
                                //应聘职位
                                applyJob();
                                break;
                            case 2:
                                //开启沟通
                                startChat();
                                break;
                            case 3:
                                //拨打电话
                                callPhone();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Passes the job object to the binders in a fixed order, then stores the share, favourite,
     * phone and chat state. All of this sits in one try block, so an exception in any binder skips
     * every later step and is only logged. One example is a non-numeric map coordinate.
     * updateButtons still runs afterwards on whatever state the buttons reached.
     */
    private void bindJobInfo(JSONObject jobInfo) {
        // The host's visited flag, set here from person_complete, is what isLoggedIn reads. It
        // decides whether the buttons act directly or open the resume page first.
        try {
            ((JobDetailsSlideActivity) getActivity()).setVisited(jobInfo.optBoolean("person_complete"));
            bindJobsort(jobInfo);
            bindSummary(jobInfo);
            bindCashBack(jobInfo);
            bindJobWelfareViews(jobInfo);
            bindLabels(jobInfo);
            bindCompanyInfo(jobInfo);
            //绑定相似职位
            bindSimilarPositions(jobInfo.optJSONArray("reommend_job_list"));
            companyShortname = jobInfo.optString("company_shortname");
            shareData = jobInfo.optJSONObject("share_data");
            companyId = jobInfo.optString("company_id");
            isFavourite = "1".equals(jobInfo.optString("is_fav"));
            ((JobDetailsSlideActivity) getActivity()).setCollected(isFavourite);
            workDetailAddressText.setText(jobInfo.optString("address"));
            String passwordStream = jobInfo.optString("password_stream");
            applyTelPhone = StringMappingUtils.translate(jobInfo.optString("apply_tel_phone"), passwordStream);
            isStop = "1".equals(jobInfo.optString("is_stop"));
            // This first visibility follows the number and the stop state; the phone_button step
            // further down replaces it.
            jobDetailCallPhoneTV.setVisibility(TextUtils.isEmpty(applyTelPhone) || isStop ? View.GONE : View.VISIBLE);
            // The button text becomes "已停招" for a stopped job. Otherwise it is "简历投递" when
            // can_apply is "1" and "已投递" for any other value. requestApply, updateButtons and
            // onActivityResult all branch on these exact strings.
            canApply = jobInfo.optString("can_apply");
            if (isStop) {
                jobDetailSendResumeTV.setText("已停招");
            } else {
                jobDetailSendResumeTV.setText(jobInfo.optString("can_apply").equals("1") ? "简历投递" : "已投递");
            }
            positionNameText.requestLayout();

            allowOnlineTalk = jobInfo.optString("allow_online_talk");
            if ("1".equals(jobInfo.optString("allow_online_talk"))) {
                chatParams.put("im_targetUserId", jobInfo.optString("job_qcloud_identifier"));
                chatParams.put("im_targetUserName", jobInfo.optString("rong_user_name"));
                chatParams.put("im_targetUserHead", jobInfo.optString("rong_photo"));
                chatParams.put("msg_template_content", jobInfo.optString("msg_template_content"));
                //cardInfo
                JSONObject obj = new JSONObject();
                // The chat card is chatCardType "1" with job_id and resume_id, serialized to a
                // string because chatParams holds only strings.
                obj.put("chatCardType", "1");
                obj.put("job_id", jobInfo.optString("job_id"));
                obj.put("resume_id", jobInfo.optString("resume_id"));
                chatParams.put("cardInfo", obj.toString());
                // The chat button stays hidden when whichPage equals ChatActivity's simple name.
                if (!TextUtils.equals(whichPage, ChatActivity.class.getSimpleName())) {
                    jobDetailChatTV.setVisibility(View.VISIBLE);
                } else {
                    jobDetailChatTV.setVisibility(View.GONE);
                }
            } else {
                jobDetailChatTV.setVisibility(View.GONE);
            }

            reportText.setText(AppUtils.fromHtml("求职过程若遇到招聘方有任何收费、扣押证件等行为,请提高警惕!" +
                    "    <u><font color=#ff583d>点击举报</font></u>"));

            // apply_button alone decides whether the send-resume button is visible, whatever text
            // was set above.
            isApplyButton = jobInfo.optBoolean("apply_button");
            jobDetailSendResumeTV.setVisibility(isApplyButton ? View.VISIBLE : View.GONE);

            // phone_button replaces the earlier visibility. A value of 3 hides the call button;
            // anything else shows it, including a missing value, which optInt reads as 0.
            // updateButtons hides the button again for a stopped job.
            phoneButton = jobInfo.optInt("phone_button");
            jobDetailCallPhoneTV.setVisibility(phoneButton == 3 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        updateButtons();
    }

    /**
     * 设置职位主要按钮的显示状态
     */
    private void updateButtons() {
        // Reads the visibility left by bindJobInfo and restyles the buttons in sequence. The send
        // button is highlighted when the call button is gone. A stopped job disables send and
        // hides chat and call. A send-resume text of "已投递" disables send. For example, a stopped
        // job with apply_button true keeps send visible but disabled, hides chat and call, and
        // keeps the bar.
        boolean isSend = jobDetailSendResumeTV.getVisibility() == View.VISIBLE;
        boolean isCalling = jobDetailCallPhoneTV.getVisibility() == View.VISIBLE;
        if (!isCalling && isSend) {
            //不能电话沟通时，投递按钮用红色
            jobDetailSendResumeTV.setBackground(getResources().getDrawable(R.drawable.shape_common_btn_select));
            jobDetailSendResumeTV.setTextColor(getResources().getColor(R.color.white));
        }
        if (isStop) {
            jobDetailSendResumeTV.setTextColor(getResources().getColor(R.color.white));
            jobDetailSendResumeTV.setBackground(getResources().getDrawable(R.drawable.shape_common_btn_no_click));
            jobDetailSendResumeTV.setEnabled(false);
            //hide chat and call button
            if (jobDetailChatTV.getVisibility() == View.VISIBLE) {
                jobDetailChatTV.setVisibility(View.GONE);
            }
            if (jobDetailCallPhoneTV.getVisibility() == View.VISIBLE) {
                jobDetailCallPhoneTV.setVisibility(View.GONE);
            }
        }
        // The whole bottom bar is hidden only when all three buttons are gone.
        if (jobDetailChatTV.getVisibility() == View.GONE
                && jobDetailCallPhoneTV.getVisibility() == View.GONE) {
            if (jobDetailSendResumeTV.getVisibility() == View.GONE) {
                applyJobLayout.setVisibility(View.GONE);
            }
        }

        // With no send button, a visible call button takes the highlighted style instead.
        if (jobDetailSendResumeTV.getVisibility() == View.GONE && jobDetailCallPhoneTV.getVisibility() == View.VISIBLE) {
            //没有投递按钮时，电话按钮用红色
            jobDetailCallPhoneTV.setBackground(getResources().getDrawable(R.drawable.shape_common_btn_select));
            jobDetailCallPhoneTV.setTextColor(getResources().getColor(R.color.white));
        }
        if (jobDetailSendResumeTV.getText().equals("已投递")) {
            jobDetailSendResumeTV.setBackground(getResources().getDrawable(R.drawable.shape_common_btn_no_click));
            jobDetailSendResumeTV.setEnabled(false);
            jobDetailSendResumeTV.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Opens the category popup with the current intention list and the job's own position as the
     * recent choice. A submitted selection goes through checkIntentionPositions, like the direct
     * add path. addIntentionJob uses this when the list already holds five entries.
     */
    private void showJobsortDialog() {
        JSONObject codeNameRecentJobsort = new JSONObject();
        try {
            codeNameRecentJobsort.put("name", jobsortName);
            codeNameRecentJobsort.put("code", jobsortId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        categorySelectDialog = new RecommendCategoryPopup(getActivity(), personExpJobsort, codeNameRecentJobsort, false);
        categorySelectDialog.setOnPositionSelectListener(new RecommendCategoryPopup.OnPositionSelectListener() {
            @Override
            public void onSubmit(JSONArray st) {
                checkIntentionPositions(st);
            }

            @Override
            public void onClose() {
            }
        });
        categorySelectDialog.show();
    }

    /**
     * Reports the visit after a successful detail load without waiting on the outcome. The
     * response is only parsed, and any failure is logged.
     */
    private void updateVisitSort() {
        NetWorkRequestUtils.sendRequest(getActivity(), "updatevisitjobsort&job_flag=" + jobFlag, null,
                ret -> {
                    try {
                        new JSONObject(ret);
                    } catch (Exception e) {
                        AppLog.logException(e.getLocalizedMessage());
                    }
                });
    }

    /**
     * 该方法用于判断意向岗位弹窗是否可用
     * 如果可用，且满足弹窗的其他条件则显示弹窗，否则不显示弹窗
     */
    private boolean isJobsortAvailable() {
        // Delegates entirely to JsonUtils.isRecentPositionExpired for jobsortId. Both guide
        // prompts appear only when it returns true, and recordJobsortDismiss writes the JsonUtils
        // cache entry for the same id.
        return JsonUtils.isRecentPositionExpired(jobsortId);
    }

    /**
     * With five intention positions already stored, the user picks from the category popup.
     * Otherwise the job's own position is appended as a name/code object, and the longer list is
     * checked for custom fields before saving. hasAdded makes the later success toast name the
     * added position.
     */
    private void addIntentionJob() {
        //判断五个意向岗位是否已满
        if (personExpJobsort != null && personExpJobsort.length() == 5) {
            showJobsortDialog();
        } else {
            //追加一个意向岗位
            JSONObject recentObject = new JSONObject();
            try {
                recentObject.put("name", jobsortName);
                recentObject.put("code", jobsortId);
                if (personExpJobsort != null) {
                    personExpJobsort.put(recentObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            hasAdded = true;
            checkIntentionPositions(personExpJobsort);
        }
    }

    /**
     * Called when a prompt is closed or dismissed, and also right after the intention prompt is
     * shown, so the same jobsortId can be written more than once.
     */
    private void recordJobsortDismiss() {
        JsonUtils.saveRecentPositionCache(jobsortId);
    }

    /**
     * Packs the job's apply state into a JSON string for CompleteResumeActivity and requests code
     * 260. onActivityResult then reads completeResumeAction to decide which pending action to
     * replay. Chat extras are attached only when online talk is allowed.
     */
    private void openCompleteResume() {
        JSONObject data = new JSONObject();
        try {
            data.put("job_flag", jobFlag);
            data.put("recommend_msg_id", recommendMsgId);
            data.put("apply_type", "1");
            data.put("can_apply", canApply);
            data.put("apply_tel_phone", applyTelPhone);
            data.put("is_stop", isStop);
            data.put("allow_online_talk", allowOnlineTalk);
            data.put("apply_button", isApplyButton);
            data.put("expose_site", exposeSite);
            data.put("phone_button", phoneButton);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), CompleteResumeActivity.class);
        if (chatParams.size() > 0 && allowOnlineTalk.equals("1")) {
            intent.putExtra(AppUtils.PARAM_MAP, chatParams);
        }
        intent.putExtra("fromPageJobDetail", true);
        intent.putExtra("dataJobDetail", data.toString());
        startActivityForResult(intent, 260);
    }

    /**
     * Handles four request codes, each only on RESULT_OK: 257 from ChatActivity, 258 from the
     * work-experience page, 259 from the category selector and 260 from resume completion. Every
     * branch that can end with the text "已投递" reapplies the disabled grey style, because changing
     * the text alone does not change the button's look.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            // After returning from chat, the template message is cleared, so the next chat opens
            // without it. A returned canDeliver replaces the button text unless it is the plain
            // apply label.
            chatParams.put("msg_template_content", "");
            if (data != null) {
                String canDeliver = data.getStringExtra("canDeliver");
                if (!TextUtils.isEmpty(canDeliver) && !canDeliver.equals("简历投递")) {
                    jobDetailSendResumeTV.setText(canDeliver);
                }
                if (jobDetailSendResumeTV.getText().equals("已投递")) {
                    jobDetailSendResumeTV.setBackground(getResources().getDrawable(R.drawable.shape_common_btn_no_click));
                    jobDetailSendResumeTV.setEnabled(false);
                    jobDetailSendResumeTV.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
        // A successful work-experience submission flips the button to delivered, toasts success
        // and may offer the intention prompt. Without the success extra nothing changes.
        if (requestCode == 258 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isSuccess = data.getBooleanExtra("submitResumeSuccess", false);
                if (isSuccess) {
                    jobDetailSendResumeTV.setText("已投递");
                    ToastUtils.showShortToast("投递成功");
                    boolean isShowAdd = data.getBooleanExtra("showAddIntentionPositionPopup", false);
                    showIntentionDialog(isShowAdd);
                    if (jobDetailSendResumeTV.getText().equals("已投递")) {
                        jobDetailSendResumeTV.setBackground(getResources().getDrawable(R.drawable.shape_common_btn_no_click));
                        jobDetailSendResumeTV.setEnabled(false);
                        jobDetailSendResumeTV.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }
        // A save on the category selector gets the same handling as the success path of
        // saveIntentionPositions: a toast, the home refresh flag and dismissal of all three
        // prompts.
        if (requestCode == 259 && resultCode == Activity.RESULT_OK) {
            if (hasAdded) {
                ToastUtils.showShortToast("【" + jobsortName + "】" + "已加入意向岗位");
            } else {
                ToastUtils.showShortToast("保存成功");
            }
            MainActivity.pendingRefresh = true;
            dismissPopup(jobsortGuideDialog);
            dismissPopup(categorySelectDialog);
            dismissPopup(intentionGuideDialog);
        }
        // The returned visited flag is applied first, then the action chosen on the resume page is
        // replayed. Apply marks the job delivered and may show the intention prompt. Chat clears
        // the template and updates the button text. Call dials. The intention list is then
        // replaced by the returned array.
        if (requestCode == 260 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String completeResumeAction = data.getStringExtra("completeResumeAction");
                boolean resumeSaveSuccessFlag = data.getBooleanExtra("resumeSaveSuccessFlag", false);
                //设置简历信息是否已完善
                ((JobDetailsSlideActivity) getActivity()).setVisited(resumeSaveSuccessFlag);
                // setVisited above runs first, so a callPhone triggered from here sees the
                // updated flag and does not loop back to the resume page.
                if (!TextUtils.isEmpty(completeResumeAction) && TextUtils.equals(completeResumeAction, "actionCompleteResumeApplyPosition")) {
                    //投递
                    boolean isShowPopup = data.getBooleanExtra("showAddIntentionPositionPopup", false);
                    showIntentionDialog(isShowPopup);
                    jobDetailSendResumeTV.setText("已投递");
                } else if (!TextUtils.isEmpty(completeResumeAction) && TextUtils.equals(completeResumeAction, "actionCompleteResumeChat")) {
                    //开启聊天的条件
                    chatParams.put("msg_template_content", "");
                    String canDeliver = data.getStringExtra("canDeliver");
                    if (!TextUtils.isEmpty(canDeliver) && !canDeliver.equals("简历投递")) {
                        jobDetailSendResumeTV.setText(canDeliver);
                    }
                } else if (!TextUtils.isEmpty(completeResumeAction) && TextUtils.equals(completeResumeAction, "actionCompleteResumeCallPhone")) {
                    //拨打电话
                    callPhone();
                }
                // If this extra is missing or is not a JSON array, the exception is caught and
                // personExpJobsort keeps its previous value. The style check below sits outside
                // the try, so it still runs.
                String intentionPositionArrayString = data.getStringExtra("intentionPositionArrayString");
                personExpJobsort = new JSONArray(intentionPositionArrayString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jobDetailSendResumeTV.getText().equals("已投递")) {
                jobDetailSendResumeTV.setBackground(getResources().getDrawable(R.drawable.shape_common_btn_no_click));
                jobDetailSendResumeTV.setEnabled(false);
                jobDetailSendResumeTV.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * The three action buttons share one rule: with appPushLogId set they report the interaction
     * through sendInteractStatus first, and otherwise they act directly. The reward arrow uses its
     * tag as its expanded state. "1" means expanded and collapses on click; any other tag expands.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_addressInfo:
                //前往地址
                AddressRouteActivity.start(getContext(), address, latitude, longitude);
                break;
            case R.id.iv_jobDetailMoreWelfareIcon:
                //更多福利
                if (welfarePopupWindow == null) {
                    welfarePopupWindow = new WelfarePopupWindow(getActivity(), rewardsExt, "职位福利");
                }
                welfarePopupWindow.showAt(rootView);
                break;
            case R.id.tv_jobDetailCallPhone:
                if (!TextUtils.isEmpty(appPushLogId)) {
                    sendInteractStatus(3);
                } else {
                    callPhone();
                }
                break;
            case R.id.tv_jobDetailSendResume:
                if (!TextUtils.isEmpty(appPushLogId)) {
                    sendInteractStatus(1);
                } else {
                    applyJob();
                }
                break;
            case R.id.tv_jobDetailChat:
                if (!TextUtils.isEmpty(appPushLogId)) {
                    sendInteractStatus(2);
                } else {
                    startChat();
                }
                break;
            // The company card opens the company page with the companyId stored by the last bind;
            // the agent row below uses agentCompanyId the same way.
            case R.id.rl_companyInfo:
                //点击进入公司详情
                AppUtils.startActivityWithExtra(getActivity(), CompanyDetailActivity.class,
                        "company_id", companyId);
                break;
            case R.id.ll_agentCompany:
                AppUtils.startActivityWithExtra(getActivity(), CompanyDetailActivity.class,
                        "company_id", agentCompanyId);
                break;
            case R.id.tv_jobDetailReport:
                reportJob();
                break;
            case R.id.iv_rewardArrow:
                if (TextUtils.equals("1", AppUtils.getTagString(rewardArrowImage))) {
                    rewardArrowImage.setTag("0");
                    rewardArrowImage.setImageResource(R.mipmap.my_reward_collapse);
                    awardFlowLayout.setVisibility(View.GONE);
                    timeOfReleaseLayout.setVisibility(View.GONE);
                } else {
                    rewardArrowImage.setTag("1");
                    rewardArrowImage.setImageResource(R.mipmap.my_reward_unfold);
                    awardFlowLayout.setVisibility(View.VISIBLE);
                    timeOfReleaseLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The root view is inflated and bound only once and reused on later calls. It is first
     * detached from any previous parent, because a view can have only one parent. initParams runs
     * on every call.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_job_details, container, false);
            bindViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initParams();
        return rootView;
    }

    /**
     * Dismisses the intention prompt when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissPopup(intentionGuideDialog);
    }

    /**
     * Clears both load flags, so a recreated view waits for a fresh visible hint before loading
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isWaitForLoad = false;
        isUserVisible = false;
    }

    /**
     * Marks the view as ready and loads at once if the page is already visible.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isWaitForLoad = true;
        loadIfReady();
    }

    /**
     * A false hint only clears isUserVisible and does not stop a request already sent.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isUserVisible = true;
            loadIfReady();
        } else {
            isUserVisible = false;
        }
    }

    /**
     * Acts only when the page is visible and the content scroll view is showing. The position name
     * is read from the displayed TextView, so it reflects the last bind.
     */
    public void reportJob() {
        if (getUserVisibleHint() && scrollView.getVisibility() == View.VISIBLE) {
            reportParams.clear();
            reportParams.put("company_name", companyShortname);
            reportParams.put("job_name", positionNameText.getText().toString());
            reportParams.put("job_flag", jobFlag);
            AppUtils.startActivityWithMap(getActivity(), JobReportActivity.class, reportParams);
        }
    }

    /**
     * Sets the title only when the host is a JobDetailsSlideActivity; any other host is skipped.
     */
    private void updateTitle(String title) {
        if (getActivity() instanceof JobDetailsSlideActivity) {
            ((JobDetailsSlideActivity) getActivity()).setTitleText(title);
        }
    }

    /**
     * Opens a new detail list holding one entry. whichPage is set to this class's simple name, so
     * the opened page resolves its exposeSite from it.
     */
    private void openSimilarJob(String similarJobFlag) {
        ArrayList<HashMap<String, String>> maps = new ArrayList<>();
        HashMap<String, String> jobMap = new HashMap<>();
        jobMap.put("job_flag", similarJobFlag);
        jobMap.put("whichPage", JobDetailsFragment.class.getSimpleName());
        maps.add(jobMap);
        JobDetailsSlideActivity.startDetailsList(getActivity(), maps, similarJobFlag);
    }

    @Override
    protected void onLoadFailClick() {
        super.onLoadFailClick();
        loadJobInfo();
    }

    /**
     * Does nothing until a successful load has stored share_data.
     */
    public void share() {
        if (shareData == null) return;

        new ShareDialog(getActivity(), shareData.optString("share_title"), shareData.optString("share_image"),
                shareData.optString("share_content"), shareData.optString("share_url")).show();
    }

    /**
     * Returns early when the visible hint is false while the scroll view is showing. Otherwise it
     * calls del_job_favourite or do_job_favour, depending on the current state. The local map
     * shadows the params field and carries only job_flag and recommend_msg_id. On success the
     * state flips and the host's collected icon follows; on failure the server's msg is toasted.
     */
    public void toggleFavourite() {
        if (!getUserVisibleHint() && scrollView.getVisibility() == View.VISIBLE) {
            return;
        }
        String url;
        if (isFavourite) {
            url = "del_job_favourite";
        } else {
            url = "do_job_favour";
        }
        Map<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        params.put("recommend_msg_id", recommendMsgId);
        NetWorkRequestUtils.sendRequest(getActivity(), url, params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    if (jsonObject.getBoolean("success")) {
                        isFavourite = !isFavourite;
                        ToastUtils.showShortToast(isFavourite ? "收藏成功!" : "取消收藏成功!");
                        ((JobDetailsSlideActivity) getActivity()).setCollected(isFavourite);
                    } else {
                        ToastUtils.showShortToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Reads the host activity's visited flag, which is set from person_complete and from the
     * resume page's result. It casts the host, so it needs a JobDetailsSlideActivity.
     */
    public boolean isLoggedIn() {
        return ((JobDetailsSlideActivity) getActivity()).isVisited();
    }

    /**
     * Switches to state 2311 before sending. On success it binds the data before switching to
     * 2312, so the content is filled before the scroll view appears. A false success shows 2313
     * with the server's msg. Any exception, including a reply that is not JSON, shows 2313 with a
     * fixed not-found message.
     */
    public void loadJobInfo() {
        showStateWithEmpty(2311);
        NetWorkRequestUtils.sendRequest(getActivity(), "get_job_info", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    if (jsonObject.optBoolean("success")) {
                        bindJobInfo(jsonObject.optJSONObject("data"));
                        showStateWithEmpty(2312);
                        updateVisitSort();
                    } else {
                        showState(2313, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    showState(2313, "对不起，没找到您要的信息！");
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Binds the custom fields first, then the work-type label, schedule, description, requirements
     * and disability note. Each is shown only when its string is non-empty. Containers are cleared
     * before being filled, so a reload does not duplicate labels.
     */
    private void bindLabels(JSONObject jobInfo) {
        bindCustomInfo(jobInfo.optJSONArray("job_custom_data"));
        String workTypeText = jobInfo.optString("work_type_text");
        workWayLayout.removeAllViews();
        if (!TextUtils.isEmpty(workTypeText)) {
            workWayLayout.setVisibility(View.VISIBLE);
            View labelLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_page_label, workWayLayout, false);
            TextView tvLabel = labelLayout.findViewById(R.id.tv_label);
            tvLabel.setText(AppUtils.fromHtml("<font color=#999999>" + workTypeText + "</font>"));
            workWayLayout.addView(labelLayout);
        } else {
            workWayLayout.setVisibility(View.GONE);
        }
        String scheduleString = jobInfo.optString("schedule_string");
        if (TextUtils.isEmpty(scheduleString)) {
            workTimeLayout.setVisibility(View.GONE);
        } else {
            workTimeLayout.setVisibility(View.VISIBLE);
            workTimeText.setText(AppUtils.fromHtml(scheduleString));
        }
        String content = jobInfo.optString("content");
        if (TextUtils.isEmpty(content)) {
            postDescriptionTitleLayout.setVisibility(View.GONE);
            postDescriptionText.setVisibility(View.GONE);
        } else {
            postDescriptionTitleLayout.setVisibility(View.VISIBLE);
            postDescriptionText.setVisibility(View.VISIBLE);
            postDescriptionText.setText(content);
        }
        String otherNeed = jobInfo.optString("other_need");
        if (TextUtils.isEmpty(otherNeed)) {
            recruitmentRequirementsTitleLayout.setVisibility(View.GONE);
            recruitmentRequirementsText.setVisibility(View.GONE);
        } else {
            recruitmentRequirementsTitleLayout.setVisibility(View.VISIBLE);
            recruitmentRequirementsText.setVisibility(View.VISIBLE);
            recruitmentRequirementsText.setText(otherNeed);
        }
        String dis = jobInfo.optString("disability_remark");
        if (!TextUtils.isEmpty(dis)) {
            disabilityText.setText(dis);
            disabilityLayout.setVisibility(View.VISIBLE);
        } else {
            disabilityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds up to four icon labels in a fixed order: quantity, education, then the female and
     * male age ranges. Equal non-empty ranges collapse into one "age" label, kept once by the
     * contains check. Example: quantity "5", degree "高中" and both ages "18-45" give quantity,
     * education, age. Differing ages give four labels, with femaleAgeText before maleAgeText.
     */
    private void bindSummary(JSONObject summary) {
        positionNameText.setText(summary.optString("station"));
        salaryText.setText(summary.optString("salary_text"));
        dateText.setText(summary.optString("refresh_time"));
        HashMap<String, String> labelValueMap = new HashMap<>();
        ArrayList<String> labels = new ArrayList<>();
        {
            String persons = summary.optString("quantity");
            if (!TextUtils.isEmpty(persons)) {
                labelValueMap.put("quantity", persons);
                labels.add("quantity");
            }
        }

        {
            String education = summary.optString("degree_text");
            if (!TextUtils.isEmpty(education)) {
                labelValueMap.put("education", education);
                labels.add("education");
            }
        }

        {
            String maleAge = summary.optString("male_age_text");
            String femaleAge = summary.optString("female_age_text");
            if (!TextUtils.isEmpty(femaleAge)) {
                if (TextUtils.isEmpty(maleAge) || !TextUtils.equals(maleAge, femaleAge)) {
                    labelValueMap.put("femaleAgeText", femaleAge);
                    labels.add("femaleAgeText");
                } else {
                    labelValueMap.put("age", femaleAge);
                    if (!labels.contains("age")) {
                        labels.add("age");
                    }
                }
            }
            if (!TextUtils.isEmpty(maleAge)) {
                if (TextUtils.isEmpty(femaleAge) || !TextUtils.equals(maleAge, femaleAge)) {
                    labelValueMap.put("maleAgeText", maleAge);
                    labels.add("maleAgeText");
                } else {
                    labelValueMap.put("age", maleAge);
                    if (!labels.contains("age")) {
                        labels.add("age");
                    }
                }
            }
        }
        // A second row is needed only with more than two labels. At most four labels can arise, so
        // every label finds a slot; in the three-label example, age sits alone on row two.
        if (labels.size() > 2) {
            topInfo2Layout.setVisibility(View.VISIBLE);
        } else {
            topInfo2Layout.setVisibility(View.GONE);
        }

        topInfoLayout.removeAllViews();
        topInfo2Layout.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            String type = labels.get(i);
            LinearLayout itemLayout = new LinearLayout(getActivity());
            // Zero width with weights splits each row. The first item in a row gets 0.9 and the
            // second 1.1, so items at index 0 and 2 are slightly narrower.
            LinearLayout.LayoutParams itemLayoutLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLayout.setLayoutParams(itemLayoutLayoutParams);
            if (i == 0 || i == 2) {
                itemLayoutLayoutParams.weight = 0.9f;
            } else {
                itemLayoutLayoutParams.weight = 1.1f;
            }
            TextView textView = new TextView(getActivity());
            textView.setText(labelValueMap.get(type));
            textView.setTextColor(getResources().getColor(R.color.color_222222));
            itemLayout.addView(textView);
            //图片
            textView.setCompoundDrawablePadding(12);
            int drawableRes = 0;
            switch (type) {
                case "quantity":
                    drawableRes = R.mipmap.icon_job_detail_person_count;
                    break;
                case "education":
                    drawableRes = R.mipmap.icon_job_detail_education;
                    break;
                case "maleAgeText":
                    drawableRes = R.mipmap.icon_job_detail_man;
                    break;
                case "femaleAgeText":
                    drawableRes = R.mipmap.icon_job_detail_woman;
                    break;
                case "age":
                    drawableRes = R.mipmap.icon_job_detail_age;
                    break;
            }
            //往左边添加图片
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes,
                    0, 0, 0);
            // Indices 0 and 1 go to the first row, and 2 and 3 to the second.
            if (i == 0 || i == 1) {
                topInfoLayout.addView(itemLayout);
            } else if (i == 2 || i == 3) {
                topInfo2Layout.addView(itemLayout);
            }
        }
    }

    /**
     * Each photo view stores its index as its tag. A click opens the big-picture viewer at that
     * index over the full URL list, which is complete by then because clicks happen after the loop
     * ends. Existing views are cleared only when new photos exist, and any exception hides the
     * whole strip.
     */
    private void bindCompanyPhotos(JSONArray photoUrls) {
        try {
            if (photoUrls != null && photoUrls.length() > 0) {
                companyPhotoLayout.removeAllViews();
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < photoUrls.length(); i++) {
                    String photoUrl = photoUrls.optJSONObject(i).optString("photo_url");
                    View photoLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_job_detail_company_photo, companyPhotoLayout, false);
                    ImageView iv_image = photoLayout.findViewById(R.id.iv_image);
                    urls.add(photoUrl);
                    ImageLoader.getInstance().loadRounded(getActivity(), photoUrl, iv_image, R.mipmap.company_environment_default_image, AppUtils.dp2px(5.0f));
                    photoLayout.setTag(i);
                    photoLayout.setOnClickListener(v -> LookAtTheBigPictureActivity.start(getActivity(), (Integer) v.getTag(), urls, null));
                    companyPhotoLayout.addView(photoLayout);
                }
                companyPhotoScroll.setVisibility(View.VISIBLE);
            } else {
                companyPhotoScroll.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            companyPhotoScroll.setVisibility(View.GONE);
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    //现金回馈
    private void bindCashBack(JSONObject jobInfo) {
        //判断是否有「现金激励」
        if (TextUtils.equals("1", jobInfo.optString("is_recash"))) {
            //显示「现金激励」信息
            cashBackLayout.setVisibility(View.VISIBLE);
            //奖励金额
            rewardText.setText(jobInfo.optString("recash_amount_txt"));
            // The work-day and condition rows are shown only when their text is non-empty. Release
            // time and award flow start collapsed and are opened by the reward arrow in onClick.
            workFullTimeText.setText(jobInfo.optString("recash_workday_txt"));
            cashBackConditionText.setText(jobInfo.optString("recash_condition"));
            timeOfReleaseText.setText(jobInfo.optString("recash_daylimit"));
            awardFlowText.setText(jobInfo.optString("recash_process"));

            workFullTimeLayout.setVisibility(TextUtils.isEmpty(workFullTimeText.getText().toString()) ? View.GONE : View.VISIBLE);
            cashBackConditionLayout.setVisibility(TextUtils.isEmpty(cashBackConditionText.getText().toString()) ? View.GONE : View.VISIBLE);
            //默认不显示
            timeOfReleaseLayout.setVisibility(View.GONE);
            awardFlowLayout.setVisibility(View.GONE);
        } else {
            cashBackLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定职位福利
     *
     * @param welfare js数组
     */
    private void bindWelfare(JSONArray welfare) {
        // Rebuilds the tag widget from the rewards strings with 10dp spacing. A missing or empty
        // array hides it, and so does any exception while building.
        try {
            if (welfare != null && welfare.length() > 0) {
                welfareWidget.removeAllViews();
                welfareWidget.setSpacing(AppUtils.dp2px(10.0f), AppUtils.dp2px(10.0f), AppUtils.dp2px(0.0f));
                for (int i = 0; i < welfare.length(); i++) {
                    View labelLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_job_detail_welfare_label, null);
                    TextView labelTextView = labelLayout.findViewById(R.id.tv_label);
                    labelTextView.setText(welfare.optString(i));
                    welfareWidget.addView(labelLayout);
                }
                welfareWidget.setVisibility(View.VISIBLE);
            } else {
                welfareWidget.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            welfareWidget.setVisibility(View.GONE);
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * The company name uses the short name when present and adds a famous-company icon when
     * is_famous is "1". The map is configured only when both map_y (latitude) and map_x
     * (longitude) are non-empty. It is centred there at zoom 16 with gestures off, and any tap
     * opens the route page. Non-numeric coordinates make Double.valueOf throw into bindJobInfo's
     * catch.
     */
    private void bindCompanyInfo(JSONObject companyInfo) {
        String logoUrl = companyInfo.optString("company_logo_path");
        if (!TextUtils.isEmpty(logoUrl)) {
            ImageLoader.getInstance().loadRounded(getActivity(), logoUrl, companyLogo, R.mipmap.default_company_logo, 5);
        }
        String companyShortName = companyInfo.optString("company_shortname");
        String companyName = companyInfo.optString("company_name");
        boolean isFamous = TextUtils.equals(companyInfo.optString("is_famous"), "1");
        List<Integer> companyMixTags = new ArrayList<>();
        if (isFamous) {
            companyMixTags.add(R.mipmap.famous_enterprises);
        }
        companyNameMix.setTextAndImages(companyMixTags, TextUtils.isEmpty(companyShortName) ? companyName : companyShortName);
        companyBaseInfoText.setText(companyInfo.optString("company_base_info"));
        bindCompanyPhotos(companyInfo.optJSONArray("company_photos"));
        // The address and coordinates are kept in fields for the route page, which both the
        // address row and the map open.
        address = companyInfo.optString("address");
        workDetailAddressText.setText(address);
        latitude = companyInfo.optString("map_y");
        longitude = companyInfo.optString("map_x");
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            companyMap.showScaleControl(false);// 不显示比例尺
            companyMap.showZoomControls(false);// 不显示缩放控件
            companyMap.getMap().getUiSettings().setAllGesturesEnabled(false);
            companyMap.setEnabled(true);
            companyMap.setClickable(true);
            //配置地图的中心点
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(16.0f).target(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)));
            MapStatusUpdate mapStatus = MapStatusUpdateFactory.newMapStatus(builder.build());
            companyMap.getMap().setMapStatus(mapStatus);
            // The outline follows the map's current size with an 8dp corner radius, and clipping
            // to it is enabled only on API 21 and above.
            ViewOutlineProvider outlineProvider = null;
            if (Build.VERSION.SDK_INT >= 21) {
                outlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, companyMap.getWidth(), companyMap.getHeight(), AppUtils.dp2px(8.0f));
                    }
                };
            }

            if (Build.VERSION.SDK_INT >= 21) {
                //设置地图圆角
                companyMap.setOutlineProvider(outlineProvider);
                companyMap.setClipToOutline(true);
            }
            //设置地图点击事件
            companyMap.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    AddressRouteActivity.start(getContext(), address, latitude, longitude);
                }

                @Override
                public void onMapPoiClick(MapPoi mapPoi) {
                    AddressRouteActivity.start(getContext(), address, latitude, longitude);
                }
            });
        }
        boolean isAgent = companyInfo.optString("is_agent").equals("1");
        bindAgentCompany(companyInfo.optJSONObject("agent_company_info"), isAgent);
    }

    /**
     * Stores the job's position and the user's intention list, then shows the guide only when the
     * server asks for it and isJobsortAvailable allows it. Adding goes through addIntentionJob,
     * and closing or dismissing records the position. The home page is also flagged for refresh
     * whenever the guide appears.
     */
    private void bindJobsort(JSONObject data) {
        isShowJobsortGuide = data.optBoolean("is_show_jobsort_guide");
        jobsortName = data.optString("jobsort_name");
        jobsortId = data.optString("jobsort_id");
        data.optString("job_id");
        personExpJobsort = data.optJSONArray("person_exp_jobsort");
        if (isShowJobsortGuide && isJobsortAvailable()) {
            //意向岗位
            jobsortGuideDialog = JobsortGuideDialog.newInstance();
            jobsortGuideDialog.setGuideListener(new JobsortGuideDialog.JobsortGuideListener() {
                @Override
                public void onAdd() {
                    addIntentionJob();
                }

                @Override
                public void onClose() {
                    recordJobsortDismiss();
                }
            });
            //显示意向岗位引导弹窗
            jobsortGuideDialog.showAt(rootView);
            jobsortGuideDialog.setJobsortInfo(false, jobsortName);
            jobsortGuideDialog.setOnDismissListener(() -> recordJobsortDismiss());
            HomePageFragment.needRefresh = true;
        }
    }

    /**
     * 绑定代招信息
     *
     * @param agentCompanyInfo data
     * @param isAgent          是否代招
     */
    private void bindAgentCompany(JSONObject agentCompanyInfo, boolean isAgent) {
        // The agent row is shown only for an agent job whose info has a short or full name. The
        // short name is preferred and is highlighted inside the sentence. agentCompanyId is kept
        // so tapping the row opens that company's page.
        if (!isAgent) {
            //没有代招，不显示代招布局
            agentCompanyLayout.setVisibility(View.GONE);
        } else {
            //有代招
            if (agentCompanyInfo != null) {
                agentCompanyShortname = agentCompanyInfo.optString("agent_company_shortname");
                agentCompanyName = agentCompanyInfo.optString("agent_company_name");
                agentCompanyInfo.optString("agent_company_info");
                agentCompanyId = agentCompanyInfo.optString("agent_company_id");

                boolean hasAgentCompanyName = !TextUtils.isEmpty(agentCompanyShortname) || !TextUtils.isEmpty(agentCompanyName);
                if (hasAgentCompanyName) {
                    agentCompanyLayout.setVisibility(View.VISIBLE);
                    String actualCompanyName = TextUtils.isEmpty(agentCompanyShortname) ? agentCompanyName : agentCompanyShortname;
                    agentCompanyTitleText.setText(AppUtils.fromHtml("职位由<font color=#ff583d>" + actualCompanyName + "</font>代招"));
                } else {
                    agentCompanyLayout.setVisibility(View.GONE);
                }
            } else {
                agentCompanyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 请求保存意向岗位
     */
    private void saveIntentionPositions(JSONArray list, JSONArray customFieldResult) {
        // Saves the list with optional custom-field results; the value is null when there are
        // none. On success, the toast, home refresh flag and dismissal of all three prompts match
        // the request 259 branch of onActivityResult.
        JobSortRequests.saveJobSorts(getActivity(), list, customFieldResult, new JobSortRequests.SaveCallback() {
            @Override
            public void onFailure() {
                ToastUtils.showShortToast("保存失败");
            }

            @Override
            public void onSuccess() {
                if (hasAdded) {
                    ToastUtils.showShortToast("【" + jobsortName + "】" + "已加入意向岗位");
                } else {
                    ToastUtils.showShortToast("保存成功");
                }

                MainActivity.pendingRefresh = true;
                dismissPopup(categorySelectDialog);
                dismissPopup(intentionGuideDialog);
                dismissPopup(jobsortGuideDialog);
            }
        });
    }

    /**
     * Hands the chosen list to the extra-field selection page as a JSON string. Its result comes
     * back as request 259.
     */
    private void openCategorySelector(JSONArray st) {
        Intent intent = new Intent(getActivity(), SelectedPositionCategoryExtraActivity.class);
        intent.putExtra("selectedPositionCategoryData", st.toString());
        intent.putExtra("fromPage", JobDetailsFragment.class.getSimpleName());
        startActivityForResult(intent, 259);
    }

    /**
     * 获取岗位自定义字段，决定直接保存还是进入选择页
     */
    private void checkIntentionPositions(JSONArray st) {
        // Asks JobSortRequests for custom fields. If they load and can be collected, the list is
        // saved directly with the collected values. If they load but cannot be collected, the user
        // fills them on the selector page. If none exist, the list is saved alone.
        JobSortRequests.getCustomField(st, getActivity(), new JobSortRequests.CustomFieldCallback() {
            @Override
            public void onLoaded(JSONArray customParamsJA, boolean canCollect) {
                if (canCollect) {
                    saveIntentionPositions(st, customFieldCollector.collectSelectedFields(customParamsJA, null));
                } else {
                    openCategorySelector(st);
                }
            }

            @Override
            public void onEmpty() {
                saveIntentionPositionsOnly(st);
            }
        });
    }

    /**
     * Marks the button as delivered, then opens the one-key delivery page for this job or just
     * toasts success, depending on is_need_jump_joblist. The caller restyles the button
     * afterwards.
     */
    private void deliverResume(boolean needJumpJobList) {
        jobDetailSendResumeTV.setText("已投递");
        if (needJumpJobList) {
            //投递成功前往一键投递页面
            OneKeyDeliverActivity.start(requireActivity(), jobFlag);
        } else {
            ToastUtils.showShortToast("投递成功");
        }
    }

    /**
     * Inflates one card per recommended job. A missing or empty list hides both the section and
     * its title. Any exception hides both as well, even when some cards were already added.
     */
    private void bindSimilarPositions(JSONArray recommendPositions) {
        int w = AppUtils.getScreenWidth(getActivity());
        addSimilarPositionsLayout.removeAllViews();
        if (recommendPositions == null || recommendPositions.length() == 0) {
            addSimilarPositionsLayout.setVisibility(View.GONE);
            similarPositionsTitleLayout.setVisibility(View.GONE);
        } else {
            try {
                for (int i = 0; i < recommendPositions.length(); i++) {
                    JSONObject position = recommendPositions.optJSONObject(i);
                    View recommendPositionLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_job_detail_similar_position, companyPhotoLayout, false);
                    CustomTextImageMix ctim_positionName = recommendPositionLayout.findViewById(R.id.ctim_positionName);
                    TextView tv_salary = recommendPositionLayout.findViewById(R.id.tv_salary);
                    TextView tv_companyName = recommendPositionLayout.findViewById(R.id.tv_companyName);
                    TextView tv_date = recommendPositionLayout.findViewById(R.id.tv_date);
                    TextView tv_rewardText = recommendPositionLayout.findViewById(R.id.tv_rewardText);
                    AutoLineFeedWidget autoLineFeedWidget_welfare = recommendPositionLayout.findViewById(R.id.autoLineFeedWidget_welfare);
                    RelativeLayout rl_item = recommendPositionLayout.findViewById(R.id.rl_item);
                    recommendPositionLayout.findViewById(R.id.ll_label);
                    View view_dividingLine01 = recommendPositionLayout.findViewById(R.id.view_dividingLine01);
                    View view_dividingLine02 = recommendPositionLayout.findViewById(R.id.view_dividingLine02);
                    ImageView riv_companyImage = (RoundedImageView) recommendPositionLayout.findViewById(R.id.iv_jobDetailCompanyImage);
                    LinearLayout labelAndPictureLayout = recommendPositionLayout.findViewById(R.id.ll_jobDetailLabelAndPicture);

                    view_dividingLine01.setVisibility(View.GONE);
                    // The divider below a card is hidden only for the last card.
                    view_dividingLine02.setVisibility(i == recommendPositions.length() - 1 ? View.GONE : View.VISIBLE);

                    ArrayList<Integer> chatIcons = new ArrayList<>();
                    if (TextUtils.equals("1", position.optString("allow_online_talk")))
                        chatIcons.add(R.mipmap.home_list_chat);
                    ctim_positionName.setTextAndImages(chatIcons, position.optString("station"));
                    tv_salary.setText(position.optString("salary_text"));
                    tv_date.setText(position.optString("refresh_time"));
                    position.optJSONArray("company_recruit_type");
                    JSONArray company_environmentphotos = position.optJSONArray("company_environmentphotos");
                    if (company_environmentphotos == null || company_environmentphotos.length() == 0) {
                        riv_companyImage.setVisibility(View.GONE);
                    } else {
                        riv_companyImage.setVisibility(View.VISIBLE);
                        String url = company_environmentphotos.optJSONObject(0).optString("photo_url");
                        ImageLoader.getInstance().loadRounded(getActivity(), url, riv_companyImage, R.mipmap.company_environment_default_image, 10);
                    }
                    // Space available for welfare tags: the screen width, minus 50dp when the
                    // company photo is shown, minus a 25dp margin.
                    int maxLabelLength = w - (riv_companyImage.getVisibility() == View.VISIBLE ? AppUtils.dp2px(50.0f) : 0) - AppUtils.dp2px(25.0f);

                    JSONArray rewards = position.optJSONArray("rewards");
                    if (rewards != null && rewards.length() > 0) {
                        autoLineFeedWidget_welfare.setVisibility(View.VISIBLE);
                        autoLineFeedWidget_welfare.removeAllViews();
                        autoLineFeedWidget_welfare.setSpacing(AppUtils.dp2px(10.0f), AppUtils.dp2px(10.0f), AppUtils.dp2px(15.0f));
                        int labelsWidth = 0;
                        // At most five tags are tried. Each one adds its text width plus 30dp to a
                        // running total, and a tag is added only while the total stays below the
                        // limit minus 15dp. The total only grows, so once a tag fails no later tag
                        // is added. Example at 1080px width and density 3 with a photo: the limit
                        // is 855 and the threshold 810. Four 210px tags give totals 210, 420, 630
                        // and 840, so three are added.
                        for (int k = 0; k < Math.min(rewards.length(), 5); k++) {
                            View labelLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_page_label, null);
                            TextView labelTextView = labelLayout.findViewById(R.id.tv_label);
                            String labelText = rewards.optString(k);
                            labelTextView.setText(labelText);
                            labelsWidth = (int) (labelsWidth + (labelTextView.getPaint().measureText(labelText) + AppUtils.dp2px(30.0f)));
                            //只添加放得下的标签
                            if (maxLabelLength - AppUtils.dp2px(15.0f) > labelsWidth) {
                                autoLineFeedWidget_welfare.addView(labelLayout);
                            }
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the widget's space in the card.
                        autoLineFeedWidget_welfare.setVisibility(View.INVISIBLE);
                    }
                    // The label-and-photo row is shown when the card has either tags or a company
                    // photo.
                    if ((rewards != null && rewards.length() != 0)
                            || (company_environmentphotos != null && company_environmentphotos.length() != 0)) {
                        labelAndPictureLayout.setVisibility(View.VISIBLE);
                    } else {
                        labelAndPictureLayout.setVisibility(View.GONE);
                    }

                    String recash_amount_txt = position.optString("recash_amount_txt");
                    tv_rewardText.setVisibility(TextUtils.isEmpty(recash_amount_txt) ? View.GONE : View.VISIBLE);
                    tv_rewardText.setText(recash_amount_txt);
                    tv_companyName.setText(position.optString("company_shortname"));
                    String similarJobFlag = position.optString("job_flag");
                    // Each card opens its own job_flag in a new detail list.
                    rl_item.setOnClickListener((View v) -> openSimilarJob(similarJobFlag));
                    addSimilarPositionsLayout.addView(recommendPositionLayout);
                }
                addSimilarPositionsLayout.setVisibility(View.VISIBLE);
                similarPositionsTitleLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                addSimilarPositionsLayout.setVisibility(View.GONE);
                similarPositionsTitleLayout.setVisibility(View.GONE);
                e.getLocalizedMessage();
            }
        }
    }

    private void saveIntentionPositionsOnly(JSONArray st) {
        saveIntentionPositions(st, null);
    }

    /**
     * Sends apply_job only while the button still reads "简历投递"; any other text toasts a
     * duplicate-application warning. With must_apply "0", the server can return checks that
     * handleApplyResult turns into dialogs, and those dialogs resend with "1". The loading dialog
     * closes in finally for every outcome.
     */
    private void requestApply(String mustApply) {
        HashMap<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        params.put("apply_type", "1");
        params.put("must_apply", mustApply);
        params.put("recommend_msg_id", recommendMsgId);
        params.put("expose_site", String.valueOf(exposeSite));
        if (jobDetailSendResumeTV.getText().toString().equals("简历投递")) {
            showDefaultLoading();

            NetWorkRequestUtils.sendRequest(getActivity(), "apply_job", params, (String ret) -> {
                try {
                    JSONObject json = new JSONObject(ret);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        handleApplyResult(data, mustApply);
                    } else {
                        ToastUtils.showShortToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            });
        } else {
            ToastUtils.showShortToast("您已申请该职位,请勿重复申请");
        }
    }

    /**
     * Adds one row per entry, with the name in grey followed by the value, and zeroes the last
     * row's bottom margin. The visibility set in finally follows the actual child count, so rows
     * added before an exception still show.
     */
    private void bindCustomInfo(JSONArray extraInfo) {
        extraInfoLayout.removeAllViews();
        if (extraInfo != null && extraInfo.length() != 0) {
            try {
                for (int i = 0; i < extraInfo.length(); i++) {
                    JSONObject info = extraInfo.optJSONObject(i);
                    String name = info.optString("param_name");
                    String value = info.optString("content");
                    View infoLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_job_detail_extra_info, extraInfoLayout, false);
                    TextView extraTextView = infoLayout.findViewById(R.id.tv_extraContent);
                    extraTextView.setText(AppUtils.fromHtml("<font color=#999999>" + name + " :  </font>" + value));
                    if (i == extraInfo.length() - 1) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
                        lp.bottomMargin = 0;
                        infoLayout.setLayoutParams(lp);
                    }
                    extraInfoLayout.addView(infoLayout);
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                extraInfoLayout.setVisibility(extraInfoLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            }
        } else {
            extraInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For a first attempt (must_apply "0") the checks run in order. need_notice opens the
     * work-experience tip, need_complete opens the complete-resume tip, and a non-empty
     * not_preg_params opens the mismatch dialog. Otherwise the job is delivered. A confirmed
     * attempt always delivers. Either way, the intention prompt is offered according to
     * is_show_jobsort, and a delivered button is greyed.
     */
    private void handleApplyResult(JSONObject data, String must_apply) {
        String not_preg_params = data.optString("not_preg_params");
        String need_notice = data.optString("need_notice");
        String need_complete = data.optString("need_complete");
        boolean showAddPopup = data.optBoolean("is_show_jobsort");
        boolean is_need_jump_joblist = data.optBoolean("is_need_jump_joblist");
        if (TextUtils.equals(must_apply, "0")) {
            if (TextUtils.equals(need_notice, "1")) {
                showResumeTip(false);
            } else if (TextUtils.equals(need_complete, "1")) {
                showResumeTip(true);
            } else if (!TextUtils.isEmpty(not_preg_params)) {
                showResumeMismatchDialog(not_preg_params);
            } else {
                deliverResume(is_need_jump_joblist);
            }
        } else {
            deliverResume(is_need_jump_joblist);
        }
        showIntentionDialog(showAddPopup);
        if (jobDetailSendResumeTV.getText().equals("已投递")) {
            jobDetailSendResumeTV.setBackground(getResources().getDrawable(R.drawable.shape_common_btn_no_click));
            jobDetailSendResumeTV.setEnabled(false);
            jobDetailSendResumeTV.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 根据条件展示意向岗位引导弹窗
     *
     * @param showAddPopup 是否允许展示
     */
    private void showIntentionDialog(boolean showAddPopup) {
        // Shows the prompt only when the caller allows it and isJobsortAvailable returns true. The
        // position is recorded right after showing as well as on dismiss.
        if (showAddPopup && isJobsortAvailable()) {
            //意向岗位
            intentionGuideDialog = new IntentionGuideDialog(getActivity(), jobsortName, true);
            intentionGuideDialog.setGuideListener(new IntentionGuideDialog.IntentionGuideListener() {
                @Override
                public void onAdd() {
                    addIntentionJob();
                }

                @Override
                public void onClose() {
                }
            });
            intentionGuideDialog.showAt(rootView);
            intentionGuideDialog.setOnDismissListener(() -> recordJobsortDismiss());
            recordJobsortDismiss();
        }
    }

    /**
     * Besides the base handling, the content scroll view and the bottom button bar are visible
     * only for state 2312; every other state code hides both.
     */
    @Override
    protected void showState(int stateCode, String stateDescription) {
        super.showState(stateCode, stateDescription);
        scrollView.setVisibility(stateCode == 2312 ? View.VISIBLE : View.GONE);
        applyJobLayout.setVisibility(stateCode == 2312 ? View.VISIBLE : View.GONE);
    }

    /**
     * 提醒用户完善简历信息或工作经历
     */
    private void showResumeTip(boolean complete) {
        // When complete is true, the tip asks the user to complete the resume and opens
        // CompleteResumeActivity with request 260. When false, it asks for work experience and
        // opens ResumeWorkExperienceActivity with request 258. Continuing instead skips the checks
        // by resending with must_apply "1".
        ResumeTipDialog tip = new ResumeTipDialog(getActivity());
        tip.show();

        if (complete) {
            tip.setTitleText("完善简历信息");
            tip.setMessageText("您的简历信息不完善，可能会影响面试机会");
        } else {
            tip.setTitleText("添加工作经历");
            tip.setMessageText("您还未添加工作经历，可能会影响面试机会");
        }
        tip.setResumeTipListener(new ResumeTipDialog.ResumeTipListener() {
            @Override
            public void onContinueApply() {
                requestApply("1");
            }

            @Override
            public void onCompleteResume() {
                if (complete) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("job_flag", jobFlag);
                        data.put("recommend_msg_id", recommendMsgId);
                        data.put("apply_type", "1");
                        data.put("can_apply", canApply);
                        data.put("apply_tel_phone", applyTelPhone);
                        data.put("is_stop", isStop);
                        data.put("allow_online_talk", allowOnlineTalk);
                        data.put("expose_site", exposeSite);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), CompleteResumeActivity.class);
                    if (chatParams.size() > 0 && allowOnlineTalk.equals("1")) {
                        intent.putExtra(AppUtils.PARAM_MAP, chatParams);
                    }
                    intent.putExtra("fromPageJobDetail", true);
                    intent.putExtra("dataJobDetail", data.toString());
                    startActivityForResult(intent, 260);
                } else {
                    Intent intent = new Intent(getActivity(), ResumeWorkExperienceActivity.class);
                    intent.putExtra("job_flag", jobFlag);
                    intent.putExtra("recommend_msg_id", recommendMsgId);
                    intent.putExtra("apply_type", "1");
                    intent.putExtra("expose_site", exposeSite);
                    intent.putExtra("fromJobDetailPage", true);
                    startActivityForResult(intent, 258);
                }
            }
        });
    }

    /**
     * Highlights the mismatched requirements reported by the server. Confirming resends with
     * must_apply "1", cancelling does nothing, and losing focus dismisses the dialog.
     */
    private void showResumeMismatchDialog(String not_preg_params) {
        CommonHintDialog confirmCancelDialog = new CommonHintDialog(getActivity(),
                AppUtils.fromHtml("你简历中的信息与职位要求<font color=#ff583d>" + not_preg_params + "</font>不相符，投递后可能不会受到企业关注。"),
                "继续投递", "取消");
        confirmCancelDialog.setDismissOnFocusLost(true);
        confirmCancelDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                requestApply("1");
            }

            @Override
            public void onCancel() {
            }
        });
        confirmCancelDialog.show();
    }
}
