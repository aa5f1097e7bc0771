/*
 * Shows one position's details fetched from the server and lets the user submit a resume, apply
 * for a video interview, ask for a timed reminder, share the posting or open navigation to its
 * address. onCreate builds the views, then readIntentParams takes netfair_job_flag and sid from
 * the intent and loadJobDetail requests the detail. bindJobDetail fills every section and stores
 * jobFlag, companyShortName, platformEqualMsg, netfairCompanyFlag and shareData, which the click
 * handlers read later. Each action posts its own request, and updateButtonState switches the
 * matching bottom button to its done or active look. Resume and video actions need a login token;
 * without one the user is sent to login with request code 273, and onActivityResult reloads the
 * detail.
 */
package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.basic.utils.map.MapUtils;
import com.basic.permission.PermissionHelper;
import com.basic.permission.PermissionRequester;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ShareDialog;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.RemindDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInterviewPositionDetailActivity extends BaseActivity {
    /**
     * netfairJobFlag and sid come from the intent and key the detail request; jobFlag is only
     * known after bindJobDetail reads the response.
     */
    private String netfairJobFlag, jobFlag, sid;
    private TextView stationText, salaryText, workYearsText, educationText, recruitNumberText, ageRequirementsText, graduatingStudentsText, specialtyText, areaText, distanceText, addressDetailText, deliverResumeText, deliverResumeOtherText, videoInterviewText, baseSalaryText, royaltyText, subsidyText, accommodationText, diningText, accommodationExpensesText, accommodationEnvironmentText, otherExpensesText, diningInstructionsText, otherPostDutiesText, otherPostDutiesTitleText, postDutiesText, scheduleInfoText, remindText;
    private LinearLayout eatAndHouseLayout, salaryLayout, bottomButtonLayout, bottomButtonInnerLayout, baseSalaryLayout, royaltyLayout, subsidyLayout, accommodationLayout, accommodationExpensesLayout, accommodationEnvironmentLayout, otherExpensesLayout, diningLayout, diningInstructionsLayout;
    private ImageView bannerImage;
    private RelativeLayout deliverResumeLayout, deliverResumeOtherLayout, videoInterviewLayout, remindLayout;
    private AutoLineFeedWidget welfareWidget;
    private ScrollView scrollView;//职位详情容器
    /**
     * Shared request map used by address navigation, the reminder request and the video
     * application; each of them clears it first so keys from an earlier call are not sent again.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Start as empty strings so handlers that run before the detail loads read "" rather than
     * null; bindJobDetail overwrites all of them except schoolApplySid.
     */
    private String companyShortName = "", platformEqualMsg = "", schoolApplySid = "", netfairCompanyFlag = "";
    /**
     * Stays null until a response carries share_data, so the share button does nothing before
     * then.
     */
    private JSONObject shareData = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // initViews must run before readIntentParams, because loading calls showStateOnly, which
        // touches scrollView and bottomButtonLayout.
        setContentView(R.layout.activity_video_interview_position_detail);
        initViews();
        readIntentParams();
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
    public void showStateOnly(int state) {
        super.showStateOnly(state);
        // Only state 2312 shows the content and bottom bar; every other state hides both, so stale
        // content never sits behind a status view.
        scrollView.setVisibility(state == 2312 ? View.VISIBLE : View.GONE);
        bottomButtonLayout.setVisibility(state == 2312 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Resets to the same state loadJobDetail sets, then fetches the detail again from the
        // start.
        showStateOnly(2311);
        loadJobDetail();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // All four share fields come from the server object; optString gives "" for any that are
        // missing.
        if (shareData != null) {
            new ShareDialog(this, shareData.optString("share_title"), shareData.optString("share_photo"), shareData.optString("share_content"), shareData.optString("share_link")).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 273 is the request code passed to navigateToLogin in onClick; the detail is reloaded
        // only if a token now exists, so a cancelled login does not refetch, while a completed one
        // refreshes the button states for the signed-in user.
        if (requestCode == 273 && !TextUtils.isEmpty(PreferenceUtils.getLoginToken())) {
            loadJobDetail();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Both submit buttons share one path; bindJobDetail decides which of the two is visible.
        switch (view.getId()) {
            case R.id.rl_deliverResume:
            case R.id.rl_deliverResumeOther:
                // With no token the user goes to login; after it the detail reloads but the resume
                // is not submitted, so the user taps again.
                if (TextUtils.isEmpty(PreferenceUtils.getLoginToken())) {
                    MainActivity.currentInstance.navigateToLogin(this, 273);
                } else {
                    deliverResume();
                }
                break;
            case R.id.rl_videoInterView:
                if (TextUtils.isEmpty(PreferenceUtils.getLoginToken())) {
                    MainActivity.currentInstance.navigateToLogin(this, 273);
                } else {
                    // Camera and microphone permissions are requested first; the video application
                    // is sent only when all are granted, and a denial does nothing further.
                    PermissionRequester.PermissionRequest permissionRequest = getTools().createRequest();
                    permissionRequest.setPermissions(PermissionHelper.getCameraAndMicrophonePermissions());
                    permissionRequest.request(new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onResult(boolean allPermissionsGranted, List<String> neverAskAgainPermissions) {
                            if (allPermissionsGranted) {
                                applyVideoInterview(false);
                            }
                        }
                    });
                }
                break;
            case R.id.rl_address:
                params.clear();
                // Falls back to the area text when the detailed address is empty; for example
                // add_info "" and address_name "A district" sends "A district".
                String address = TextUtils.isEmpty(addressDetailText.getText().toString()) ? areaText.getText().toString() : addressDetailText.getText().toString();
                params.put("address", address);
                params.put("company_name", companyShortName);
                params.put("job_flag", jobFlag);
                params.put(BaiDuNavigationActivity.SHOW_WHICH_MAP_LAYOUT_KEY, "1");
                AppUtils.startActivityWithParams(this, BaiDuNavigationActivity.class, params);
                break;
            case R.id.rl_remind:
                requestTimeTip();
                break;
            case R.id.iv_banner:
                // The tag is the href_url stored by bindJobDetail; with no tag or an empty one the
                // tap is ignored.
                String url = AppUtils.getTagString(bannerImage);
                if (!TextUtils.isEmpty(url)) {
                    AppUtils.openUrl(this, url, "1");
                }
                break;
        }
    }

    /**
     * 投递简历操作
     */
    private void deliverResume() {
        // A non-empty platformEqualMsg from the detail response blocks submission and is shown
        // instead of sending the request.
        if (!TextUtils.isEmpty(platformEqualMsg)) {//投递异常
            showMessageDialog(platformEqualMsg);
        } else {
            // Local map that hides the params field, so this request leaves the shared map
            // untouched.
            HashMap<String, String> params = new HashMap<>();
            params.put("job_flag", jobFlag);
            params.put("apply_type", "1");
            params.put("must_apply", "1");
            params.put("sid", sid);
            showLoadingDialog("投递中...");
            NetWorkRequestUtils.sendRequest(this, "apply_job", params, new NetWorkRequestUtils.ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getBoolean and getJSONObject throw on a missing key; the catch only
                        // logs, and finally always closes the loading dialog.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // need_notice "1" shows the incomplete-resume prompt and leaves the
                            // button active; any other value marks the resume as submitted.
                            if (data.optString("need_notice").equals("1")) {
                                showCompleteResumeDialog(false, "您的简历不完善，工作经历信息未填写，可能会影响面试机会");
                            } else {
                                updateButtonState(2, true);
                                ToastUtils.showShortToast("投递职位成功");
                            }
                        } else {
                            ToastUtils.showShortToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        AppLog.logException(e.getLocalizedMessage());
                    } finally {
                        dismissLoadingDialog();
                    }
                }
            });
        }
    }

    private void readIntentParams() {
        HashMap<String, String> params = AppUtils.getIntentParams(this);
        // Without intent params the error state is shown and no request is sent, so netfairJobFlag
        // and sid stay null.
        if (params == null) {
            showState(2313, "参数错误");
        } else {
            netfairJobFlag = AppUtils.getParam(params, "netfair_job_flag");
            sid = AppUtils.getParam(params, "sid");
            loadJobDetail();
        }
    }

    private void initViews() {
        initTitleBar();
        initLoadFailViews();
        initLoadingViews();
        // The right title button labelled here is the one handled by onRightClick.
        setRightTitle(true, "分享");
        setTitleText("职位详情");
        stationText = (TextView) findView(R.id.tv_station);
        salaryText = (TextView) findView(R.id.tv_salary);
        workYearsText = (TextView) findView(R.id.tv_workYears);
        educationText = (TextView) findView(R.id.tv_education);
        recruitNumberText = (TextView) findView(R.id.tv_recruitNumber);
        ageRequirementsText = (TextView) findView(R.id.tv_ageRequirements);
        graduatingStudentsText = (TextView) findView(R.id.tv_graduatingStudents);
        specialtyText = (TextView) findView(R.id.tv_specialty);
        areaText = (TextView) findView(R.id.tv_area);
        distanceText = (TextView) findView(R.id.tv_distance);
        addressDetailText = (TextView) findView(R.id.tv_addressDetail);
        deliverResumeText = (TextView) findView(R.id.tv_deliverResume);
        deliverResumeOtherText = (TextView) findView(R.id.tv_deliverResumeOther);
        videoInterviewText = (TextView) findView(R.id.tv_videoInterView);
        baseSalaryText = (TextView) findView(R.id.tv_baseSalary);
        diningText = (TextView) findView(R.id.tv_dining);
        accommodationText = (TextView) findView(R.id.tv_accommodation);
        accommodationExpensesText = (TextView) findView(R.id.tv_accommodationExpenses);
        accommodationEnvironmentText = (TextView) findView(R.id.tv_accommodationEnvironment);
        otherExpensesText = (TextView) findView(R.id.tv_otherExpenses);
        diningInstructionsText = (TextView) findView(R.id.tv_diningInstructions);
        postDutiesText = (TextView) findView(R.id.tv_postDuties);
        scheduleInfoText = (TextView) findView(R.id.tv_scheduleInfo);
        otherPostDutiesText = (TextView) findView(R.id.tv_otherPostDuties);
        otherPostDutiesTitleText = (TextView) findView(R.id.tv_otherPostDutiesTitle);
        royaltyText = (TextView) findView(R.id.tv_royalty);
        subsidyText = (TextView) findView(R.id.tv_subsidy);
        remindText = (TextView) findView(R.id.tv_remind);
        eatAndHouseLayout = (LinearLayout) findView(R.id.ll_eatAndHouse);
        salaryLayout = (LinearLayout) findView(R.id.ll_salary);
        baseSalaryLayout = (LinearLayout) findView(R.id.ll_baseSalary);
        royaltyLayout = (LinearLayout) findView(R.id.ll_royalty);
        subsidyLayout = (LinearLayout) findView(R.id.ll_subsidy);
        accommodationLayout = (LinearLayout) findView(R.id.ll_accommodation);
        accommodationExpensesLayout = (LinearLayout) findView(R.id.ll_accommodationExpenses);
        accommodationEnvironmentLayout = (LinearLayout) findView(R.id.ll_accommodationEnvironment);
        otherExpensesLayout = (LinearLayout) findView(R.id.ll_otherExpenses);
        diningLayout = (LinearLayout) findView(R.id.ll_dining);
        diningInstructionsLayout = (LinearLayout) findView(R.id.ll_diningInstructions);
        scrollView = (ScrollView) findView(R.id.scrollView);
        welfareWidget = (AutoLineFeedWidget) findView(R.id.al_welfare);
        // The six views fetched with findViewWithClick are exactly the ids handled in onClick.
        bannerImage = (ImageView) findViewWithClick(R.id.iv_banner, true);
        deliverResumeLayout = (RelativeLayout) findViewWithClick(R.id.rl_deliverResume, true);
        deliverResumeOtherLayout = (RelativeLayout) findViewWithClick(R.id.rl_deliverResumeOther, true);
        videoInterviewLayout = (RelativeLayout) findViewWithClick(R.id.rl_videoInterView, true);
        bottomButtonLayout = (LinearLayout) findView(R.id.ll_bottomButton);
        bottomButtonInnerLayout = (LinearLayout) findView(R.id.ll_bottomButtonInner);
        findViewWithClick(R.id.rl_address, true);
        remindLayout = (RelativeLayout) findViewWithClick(R.id.rl_remind, true);
        welfareWidget.setSpacing(10, 10, 0);
        // The banner stays hidden until its image loads, and the second submit button stays hidden
        // until bindJobDetail picks the bottom layout.
        bannerImage.setVisibility(View.GONE);
        deliverResumeOtherLayout.setVisibility(View.GONE);
    }

    /**
     * 获取职位详情
     */
    private void loadJobDetail() {
        showStateOnly(2311);
        // job_flag and sid are appended to the action name as query text, so no separate params
        // map is passed.
        NetWorkRequestUtils.sendRequest(this, "netfair_job_info&job_flag=" + netfairJobFlag + "&sid=" + sid, null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean gives false when success is missing, which shows the server msg
                    // in the error state.
                    if (jsonObject.optBoolean("success")) {
                        bindJobDetail(jsonObject.optJSONObject("data"));
                    } else {
                        showState(2313, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    showState(2313, "对不起，没找到您要的信息！");
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void bindJobDetail(JSONObject data) {
        // The content is made visible before it is filled, so all views below are bound while
        // already shown.
        showStateOnly(2312);
        // These fields feed the share dialog, resume submission, the address click and the
        // reminder request.
        shareData = data.optJSONObject("share_data");
        jobFlag = data.optString("job_flag");
        companyShortName = data.optString("company_shortname");
        platformEqualMsg = data.optString("platform_equal_msg");
        stationText.setText(data.optString("station"));
        String salary = data.optString("salary_text");
        String baseSalary = data.optString("base_salary_text");
        // When base_salary_text is present it is appended in grey through HTML; for example
        // "5000-8000" and "base 3000" give "5000-8000" followed by grey "base 3000", otherwise the
        // plain salary text is used.
        salaryText.setText(!TextUtils.isEmpty(baseSalary) ? AppUtils.formatHtml(salary + "<font color=#999999>" + baseSalary + "</font>") : salary);
        workYearsText.setText(data.optString("work_year_name"));
        educationText.setText(data.optString("degree_name"));
        recruitNumberText.setText(data.optString("quantity"));
        ageRequirementsText.setText(data.optString("sex_name"));
        String allowGraduate = data.optString("allow_graduate");
        // allow_graduate is both the shown text and the switch; an empty value hides the view.
        graduatingStudentsText.setVisibility(TextUtils.isEmpty(allowGraduate) ? View.GONE : View.VISIBLE);
        graduatingStudentsText.setText(allowGraduate);
        fillWelfareLabels(data.optString("rewards"));
        String professionText = data.optString("profession_text");
        // The label prefix is always written, so the view is hidden when the value is empty rather
        // than showing the prefix alone.
        specialtyText.setText("专业要求：" + professionText);
        specialtyText.setVisibility(TextUtils.isEmpty(professionText) ? View.GONE : View.VISIBLE);
        areaText.setText(data.optString("address_name"));
        String addInfo = data.optString("add_info");
        addressDetailText.setText(addInfo);
        // The detail address is always hidden, but its text is still read by the address click to
        // build the navigation address.
        addressDetailText.setVisibility(View.GONE);
        String distance = MapUtils.calculateDistance(data.optString("map_y"), data.optString("map_x"));
        // An empty distance leaves the view blank instead of showing the prefix with no number.
        distanceText.setText(TextUtils.isEmpty(distance) ? "" : ("离我" + distance));
        baseSalaryText.setText(data.optString("base_salary"));
        royaltyText.setText(data.optString("royalty_method"));
        subsidyText.setText(data.optString("other_subsidy"));
        // Each salary row is hidden when its text is empty, and the whole salary section is hidden
        // only when all three are empty.
        baseSalaryLayout.setVisibility(TextUtils.isEmpty(baseSalaryText.getText().toString()) ? View.GONE : View.VISIBLE);
        royaltyLayout.setVisibility(TextUtils.isEmpty(royaltyText.getText().toString()) ? View.GONE : View.VISIBLE);
        subsidyLayout.setVisibility(TextUtils.isEmpty(subsidyText.getText().toString()) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(baseSalaryText.getText().toString()) && TextUtils.isEmpty(royaltyText.getText().toString()) && TextUtils.isEmpty(subsidyText.getText().toString())) {
            salaryLayout.setVisibility(View.GONE);
        } else {
            salaryLayout.setVisibility(View.VISIBLE);
        }
        accommodationText.setText(data.optString("is_accommodation_name"));
        accommodationExpensesText.setText(data.optString("accommodation_price"));
        accommodationEnvironmentText.setText(data.optString("accommodation_facility"));
        otherExpensesText.setText(data.optString("accommodation_other"));
        diningText.setText(data.optString("working_meal_type_name"));
        diningInstructionsText.setText(data.optString("working_meal_reasons"));
        // Same rule for the six meal and lodging rows: each row follows its own text, and the
        // section hides only when all six are empty.
        accommodationLayout.setVisibility(TextUtils.isEmpty(accommodationText.getText().toString()) ? View.GONE : View.VISIBLE);
        accommodationExpensesLayout.setVisibility(TextUtils.isEmpty(accommodationExpensesText.getText().toString()) ? View.GONE : View.VISIBLE);
        accommodationEnvironmentLayout.setVisibility(TextUtils.isEmpty(accommodationEnvironmentText.getText().toString()) ? View.GONE : View.VISIBLE);
        otherExpensesLayout.setVisibility(TextUtils.isEmpty(otherExpensesText.getText().toString()) ? View.GONE : View.VISIBLE);
        diningLayout.setVisibility(TextUtils.isEmpty(diningText.getText().toString()) ? View.GONE : View.VISIBLE);
        diningInstructionsLayout.setVisibility(TextUtils.isEmpty(diningInstructionsText.getText().toString()) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(accommodationExpensesText.getText().toString()) && TextUtils.isEmpty(accommodationEnvironmentText.getText().toString()) && TextUtils.isEmpty(otherExpensesText.getText().toString()) && TextUtils.isEmpty(diningInstructionsText.getText().toString()) && TextUtils.isEmpty(diningText.getText().toString()) && TextUtils.isEmpty(accommodationText.getText().toString())) {
            eatAndHouseLayout.setVisibility(View.GONE);
        } else {
            eatAndHouseLayout.setVisibility(View.VISIBLE);
        }
        scheduleInfoText.setText(data.optString("schedule_info"));
        postDutiesText.setText(data.optString("content"));
        String otherNeed = data.optString("other_need");
        otherPostDutiesText.setText(otherNeed);
        // The title and body of the other-requirements block share one visibility, so a title
        // never shows without content.
        otherPostDutiesTitleText.setVisibility(TextUtils.isEmpty(otherNeed) ? View.GONE : View.VISIBLE);
        otherPostDutiesText.setVisibility(TextUtils.isEmpty(otherNeed) ? View.GONE : View.VISIBLE);
        // Only can_rtc "1" shows the video button; missing or any other value hides it.
        videoInterviewLayout.setVisibility(data.optString("can_rtc").equals("1") ? View.VISIBLE : View.GONE);
        // An existing video application puts the button straight into its applied, disabled state.
        if (data.optString("has_apply_rtc").equals("1")) {
            updateButtonState(3, true);
        }
        // optInt gives 0 for a missing key, so an absent effect_status also greys out and disables
        // both submit buttons, and can_apply is not checked in that case.
        if (data.optInt("effect_status") == 0) {
            deliverResumeLayout.setBackgroundResource(R.drawable.btn_td_gary_shape);
            deliverResumeLayout.setEnabled(false);
            deliverResumeText.setText("停止招聘");
            deliverResumeOtherLayout.setBackgroundResource(R.drawable.btn_td_gary_shape);
            deliverResumeOtherLayout.setEnabled(false);
            deliverResumeOtherText.setText("停止招聘");
        } else {
            if (data.optInt("can_apply") == 0) {
                updateButtonState(2, true);
            }
        }
        // Only an explicit "0" hides both submit buttons; a missing key gives "" and leaves them
        // as they are.
        if (data.optString("can_apply_resume").equals("0")) {
            deliverResumeLayout.setVisibility(View.GONE);
            deliverResumeOtherLayout.setVisibility(View.GONE);
        }
        String schoolNetTipType = data.optString("school_net_tip_type");
        String schoolNetTipMsg = data.optString("school_net_tip_msg");
        // Tip type "1" offers to create a resume and "2" to complete one; any other value shows no
        // dialog.
        if (!TextUtils.isEmpty(schoolNetTipType) && schoolNetTipType.equals("1")) {
            showCompleteResumeDialog(true, schoolNetTipMsg);
        } else if (!TextUtils.isEmpty(schoolNetTipType) && schoolNetTipType.equals("2")) {
            showCompleteResumeDialog(false, schoolNetTipMsg);
        }
        JSONObject is_show_school_banner = data.optJSONObject("is_show_school_banner");
        if (is_show_school_banner != null) {
            String bannerUrl = is_show_school_banner.optString("banner_url");
            if (!TextUtils.isEmpty(bannerUrl)) {
                // The click target is stored as the tag even before the image loads; onClick reads
                // it back.
                bannerImage.setTag(is_show_school_banner.optString("href_url"));
                // The bitmap arrives in a callback, and the banner becomes visible only if a
                // bitmap came back; null keeps it hidden.
                ImageLoader.getInstance().loadBitmapCallback(this, bannerUrl, bitmap -> {
                    if (bitmap != null) {
                        bannerImage.setImageBitmap(bitmap);
                        bannerImage.setVisibility(View.VISIBLE);
                    } else {
                        bannerImage.setVisibility(View.GONE);
                    }
                });
            } else {
                bannerImage.setVisibility(View.GONE);
            }
        } else {
            bannerImage.setVisibility(View.GONE);
        }
        remindLayout.setVisibility(data.optString("show_time_tip").equals("1") ? View.VISIBLE : View.GONE);
        // The reminder state is set even when the reminder button is hidden; false returns it to
        // the active look.
        updateButtonState(1, data.optString("has_time_tip").equals("1"));
        netfairCompanyFlag = data.optString("netfair_company_flag");
        // Reads visibilities set earlier in this method, so it must stay last. With no button
        // visible the inner row is hidden; when only the submit button is visible it is swapped
        // for the second submit button; for example show_time_tip "0", can_rtc "0" and a visible
        // submit button take the second branch.
        if (remindLayout.getVisibility() == View.GONE && deliverResumeLayout.getVisibility() == View.GONE && videoInterviewLayout.getVisibility() == View.GONE) {
            bottomButtonInnerLayout.setVisibility(View.GONE);
        } else if (remindLayout.getVisibility() == View.GONE && deliverResumeLayout.getVisibility() == View.VISIBLE && videoInterviewLayout.getVisibility() == View.GONE) {
            bottomButtonInnerLayout.setVisibility(View.VISIBLE);
            deliverResumeOtherLayout.setVisibility(View.VISIBLE);
            deliverResumeLayout.setVisibility(View.GONE);
        } else {
            bottomButtonInnerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the rewards text on the Chinese enumeration comma; for example "A、B" gives two
     * labels, and removeAllViews keeps a reload from adding them twice. Empty text hides the
     * widget.
     */
    private void fillWelfareLabels(String rewards) {
        if (TextUtils.isEmpty(rewards)) {
            welfareWidget.setVisibility(View.GONE);
        } else {
            welfareWidget.setVisibility(View.VISIBLE);
            welfareWidget.removeAllViews();
            String[] split = rewards.split("、");
            for (String s : split) {
                View inflate = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, welfareWidget, false);
                TextView textView = inflate.findViewById(R.id.tv_companyLabel);
                textView.setText(s);
                textView.setTextColor(ContextCompat.getColor(this, R.color.color_8b96ab));
                welfareWidget.addView(inflate);
            }
        }
    }

    /**
     * Shared callback for the reminder request. getString throws when msg is missing, which ends
     * in the failure toast. Type "1" shows the create prompt without marking the reminder, "2"
     * marks it and shows the complete prompt, "3" only shows the tip text, and any other type
     * marks it and shows the server msg. Finally always closes the loading dialog.
     */
    private NetWorkRequestUtils.ResultCallback getTipCallback = new NetWorkRequestUtils.ResultCallback() {
        @Override
        public void onResult(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String msg = jsonObject.getString("msg");
                if (jsonObject.getBoolean("success")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String schoolNetTipType = data.optString("school_net_tip_type");
                    String schoolNetTipMsg = data.optString("school_net_tip_msg");
                    if (schoolNetTipType.equals("1")) {
                        showCompleteResumeDialog(true, schoolNetTipMsg);
                    } else if (schoolNetTipType.equals("2")) {
                        updateButtonState(1, true);
                        showCompleteResumeDialog(false, schoolNetTipMsg);
                    } else if (schoolNetTipType.equals("3")) {
                        showMessageDialog(schoolNetTipMsg);
                    } else {
                        updateButtonState(1, true);
                        showMessageDialog(msg);
                    }
                } else {
                    showMessageDialog(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShortToast("申请到点提醒失败");
            } finally {
                dismissLoadingDialog();
            }
        }
    };

    private void requestTimeTip() {
        params.clear();
        // netfairCompanyFlag is set by bindJobDetail, so before the detail loads it is sent as "".
        params.put("company_flag", netfairCompanyFlag);
        params.put("sid", sid);
        showLoadingDialog("提醒中...");
        NetWorkRequestUtils.sendRequest(this, "netfair_time_tip", params, getTipCallback);
    }

    /**
     * must_apply is sent as "1" or "0"; the shown call site in onClick passes false. job_flag and
     * code both carry netfairJobFlag.
     */
    public void applyVideoInterview(boolean must_apply) {
        params.clear();
        params.put("job_flag", netfairJobFlag);
        params.put("code", netfairJobFlag);
        params.put("sid", sid);
        params.put("is_show_school_apply_sid", schoolApplySid);
        params.put("must_apply", must_apply ? "1" : "0");
        showLoadingDialog("申请中...");
        NetWorkRequestUtils.sendRequest(this, "rtc_apply_job", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString and getJSONObject throw when msg or data is absent, which skips
                    // both branches and ends in the failure toast.
                    String msg = jsonObject.getString("msg");
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (jsonObject.getBoolean("success")) {
                        if (data == null) return;
                        String schoolNetTipType = data.optString("school_net_tip_type");
                        String schoolNetTipMsg = data.optString("school_net_tip_msg");
                        // Types "1" to "3" only show a dialog and leave the button active. Any
                        // other type, including "", marks the application done and opens the
                        // reminder dialog with the station title; type "4" also shows the
                        // complete-resume prompt first.
                        if (schoolNetTipType.equals("1")) {
                            showCompleteResumeDialog(true, schoolNetTipMsg);
                        } else if (schoolNetTipType.equals("2")) {
                            showCompleteResumeDialog(false, schoolNetTipMsg);
                        } else if (schoolNetTipType.equals("3")) {
                            showMessageDialog(schoolNetTipMsg);
                        } else {
                            updateButtonState(3, true);
                            if (schoolNetTipType.equals("4")) {
                                showCompleteResumeDialog(false, schoolNetTipMsg);
                            }
                            new RemindDialog(VideoInterviewPositionDetailActivity.this, stationText.getText().toString(), data.optString("number"),
                                    data.optString("pre_count"), data.optString("interview_time"), data.optString("remind_word")).show();
                        }
                    } else {
                        showMessageDialog(msg);
                    }
                    // Runs after both branches, so has_time_tip "1" marks the reminder even when
                    // the application itself failed.
                    if (data != null && TextUtils.equals("1", data.optString("has_time_tip"))) {
                        updateButtonState(1, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast("申请视频面试失败");
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }


    /**
     * 跳转到简历界面，完善简历
     *
     * @param canComply true显示去创建，false显示去完善
     */
    private void showCompleteResumeDialog(boolean canComply, String tipMsg) {
        // true labels the confirm button for creating a resume, false for completing one; both
        // open the same resume screen.
        String sureStr = canComply ? "去创建" : "去完善";
        CommonHintDialog hintDialog = new CommonHintDialog(this, tipMsg, sureStr, "取消");
        hintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Confirm opens the resume screen; cancel only closes the dialog.
                AppUtils.startActivity(VideoInterviewPositionDetailActivity.this, ResumeActivity.class);
            }

            @Override
            public void onCancel() {

            }
        });
        hintDialog.show();
    }

    /**
     * 刷新按钮状态
     */
    private void updateButtonState(int type, boolean isSelect) {
        // type 1 is the reminder button, 2 both submit buttons, 3 the video button, and any other
        // type does nothing. isSelect true disables the button and greys it; false makes it active
        // again with the default text.
        if (type == 1) {//到点提醒
            remindLayout.setEnabled(!isSelect);
            remindText.setText(isSelect ? "已提醒" : "到点提醒我");
            remindText.setCompoundDrawablesWithIntrinsicBounds(0, isSelect ? R.mipmap.details_clock_ash_icon : R.mipmap.details_clock_icon_default, 0, 0);
            remindText.setTextColor(ContextCompat.getColor(this, isSelect ? R.color.color_cccccc : R.color.color_222222));
        } else if (type == 2) {
            deliverResumeLayout.setEnabled(!isSelect);
            deliverResumeText.setText(isSelect ? "已投递" : "投递简历");
            deliverResumeText.setCompoundDrawablesWithIntrinsicBounds(0, isSelect ? R.mipmap.details_delivery_ash_icon : R.mipmap.details_delivery_back_icon_default, 0, 0);
            deliverResumeText.setTextColor(ContextCompat.getColor(this, isSelect ? R.color.color_cccccc : R.color.color_222222));
            // The second submit button shows its state through its background instead of the icon
            // and text color used by the first.
            deliverResumeOtherLayout.setBackgroundResource(isSelect ? R.drawable.btn_td_gary_shape : R.drawable.shape_common_btn_select_no_corners);
            deliverResumeOtherLayout.setEnabled(!isSelect);
            deliverResumeOtherText.setText(isSelect ? "已投递" : "投递简历");
        } else if (type == 3) {
            // The video button also uses background swaps, so the done look and the disabled state
            // always change together.
            videoInterviewLayout.setBackgroundResource(isSelect ? R.drawable.btn_td_gary_shape : R.drawable.shape_common_btn_select_no_corners);
            videoInterviewLayout.setEnabled(!isSelect);
            videoInterviewText.setText(isSelect ? "已申请视频面试" : "申请视频面试");
        }
    }
}
