/*
 * Shows the user's resume. loadResume sends a "get_person" request, and its JSON fills the
 * basic-info, job-intent and work-experience sections. Tapping a row opens an editor activity, and
 * each editor reports back through onActivityResult under request codes 257 to 260. There the
 * returned JSON is merged into the cached objects and arrays, and the same fill methods redraw the
 * section. Separate requests pin the resume, switch it between open and hidden, and fetch the
 * completeness score behind the progress ring. The static MyCenterFragment.needRefresh flag makes
 * onResume reload once, and after basicInfo is set, showState ignores non-loaded states.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.basic.tools.album.BasicPictureHandle;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CustomFieldCollector;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PhotoSelectAndUploadUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.StringMappingUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CirclePgBar;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs in two modes chosen by pageType: inside ResumeActivity, where the back arrow shows and back
 * finishes the activity, or in another host, where the back arrow and title are hidden.
 */
public class ResumeFragment extends BaseFragment {
    private View rootView;
    /**
     * Holds the whichPage argument, which is compared with ResumeActivity's simple name before the
     * back arrow is shown or the activity is finished.
     */
    private String pageType;
    private TextView userNameView;
    private TextView titleNameView;
    private TextView phoneNumberView;
    private TextView hopeSalaryView;
    private TextView hopePositionView;
    private TextView hopeWorkAddressView;
    private TextView liveAddressView;
    private TextView hideResumeView;
    private TextView topResumeView;
    private TextView basicInfoView;
    private TextView jobStateView;
    private TextView positionCategoryTitleView;
    private TextView positionCategoryView;
    private ImageView sexView;
    private LinearLayout workItemContainer;
    private LinearLayout certificateItemContainer;
    private LinearLayout noWorkLayout;
    private LinearLayout noCertificateLayout;
    private RelativeLayout certificateLayout;
    private RelativeLayout perfectHintLayout;
    private CirclePgBar perfectProgressBar;
    private ScrollView scrollView;
    private TextView addCertificateView;
    private TextView addWorkExperienceView;
    private ImageView backView;
    private RoundedImageView userHeadView;
    /**
     * The job intent's custom_field array. updateCustomFieldStatus reads it, and it is handed to
     * CustomFieldCollector when a new work entry is added.
     */
    private JSONArray customFieldArray = null;
    /**
     * Non-null once a basic-info object has been shown. From then on onCreateView skips the
     * loading state and showState drops non-loaded states. Its JSON also seeds the basic-info
     * editor.
     */
    private JSONObject basicInfo = null;
    /**
     * Job-intent object sent as JSON to the job-intent editor; an empty string is sent while it is
     * still null.
     */
    private JSONObject jobIntentInfo = null;
    private JSONArray certificateArray = null;
    /**
     * Work entries currently on screen; the 257 result branch changes this array and
     * fillWorkExperience redraws from it.
     */
    private JSONArray workArray = null;
    private String photoUrl = "";
    /**
     * True when open_mode is "1". It picks the switch icon and label, decides whether the pin
     * button shows, and sets which open_mode toggleResumeOpen sends.
     */
    private boolean resumeOpen = true;
    /**
     * Pinned-today state; while true, taps on the pin button send no request.
     */
    private boolean isTop = true;

    /**
     * Stores whichPage in the arguments; onCreate reads it back with getString, which works
     * because a String went in through putSerializable.
     */
    public static ResumeFragment newInstance(String whichPage) {
        ResumeFragment fragmentOne = new ResumeFragment();
        Bundle if_president_count = new Bundle();
        if_president_count.putSerializable("whichPage", whichPage);
        fragmentOne.setArguments(if_president_count);
        return fragmentOne;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without arguments pageType stays null, and each later use checks it with
        // TextUtils.isEmpty first.
        if (this.getArguments() != null) {
            pageType = this.getArguments().getString("whichPage");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept across view recreations, so views are bound once and filled
        // content survives.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_resume, container, false);
            bindViews();
        }
        // A cached rootView may still be attached to the previous container; it must be detached
        // because Android refuses to add a view that already has a parent.
        ViewGroup group = (ViewGroup) rootView.getParent();
        if (group != null) {
            group.removeView(rootView);
        }
        // Only the first load shows the loading state; later recreations keep the old content
        // visible while loadResume refreshes it.
        if (basicInfo == null) {
            // 2311: loading state
            showStateWithEmpty(2311);
        }
        loadResume();
        return rootView;
    }

    /**
     * Wraps text in a font tag for fromHtml, with empty input falling back to the generic
     * placeholder, so "" gives <font color=#ff5b3d>待完善</font>. Callers must pass the result
     * through AppUtils.fromHtml or the tags appear as text.
     */
    private String formatIncompleteText(String fieldName) {
        return "<font color=#ff5b3d>" + (TextUtils.isEmpty(fieldName) ? "待完善" : fieldName) + "</font>";
    }

    /**
     * Fetches only the completeness score and updates the banner and ring the same way
     * fillBasicInfo does. A missing data, other or complete_data object throws inside the callback
     * and is only logged, leaving the views unchanged.
     */
    private void loadPersonProgress() {
        NetWorkRequestUtils.sendRequest(this.getActivity(), "get_person&part=other", null, result -> {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.optBoolean("success")) {
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    JSONObject otherObj = dataObj.optJSONObject("other");
                    JSONObject complete_data = otherObj.optJSONObject("complete_data");
                    int totalPoint = complete_data.optInt("totalPoint");
                    // A score of 89 keeps the hint banner visible, while 90 or more hides it.
                    perfectHintLayout.setVisibility(totalPoint < 90 ?   View.VISIBLE : View.GONE);
                    perfectProgressBar.setTargetProgress(totalPoint);
                    AppConfig.logEnabled = AppConfig.logEnabled && "1".equals(otherObj.optString("need_complete"));
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Looks up every view once. Each id fetched here through findViewClickable has a matching case
     * in onClick.
     */
    private void bindViews() {
        initLoadFailView(rootView);
        initLoadingView(rootView);
        sexView = (ImageView) findView(rootView, R.id.iv_sex);
        userHeadView = (RoundedImageView) findViewClickable(rootView, R.id.iv_userHead, true);
        backView = (ImageView) findViewClickable(rootView, R.id.iv_back, true);
        userNameView = (TextView) findView(rootView, R.id.tv_userName);
        titleNameView = (TextView) findView(rootView, R.id.tv_titleName);
        phoneNumberView = (TextView) findView(rootView, R.id.tv_phoneNumber);
        hopePositionView = (TextView) findView(rootView, R.id.tv_hopePosition);
        hopeSalaryView = (TextView) findView(rootView, R.id.tv_hopeSalary);
        hopeWorkAddressView = (TextView) findView(rootView, R.id.tv_hopeWorkAddress);
        liveAddressView = (TextView) findView(rootView, R.id.tv_liveAddress);
        topResumeView = (TextView) findViewClickable(rootView, R.id.tv_topResume, true);
        basicInfoView = (TextView) findView(rootView, R.id.tv_basicInfo);
        addWorkExperienceView = (TextView) findViewClickable(rootView, R.id.tv_addWorkExperience, true);
        addCertificateView = (TextView) findViewClickable(rootView, R.id.tv_addCertificate, true);
        hideResumeView = (TextView) findViewClickable(rootView, R.id.tv_hideResume, true);
        positionCategoryTitleView = (TextView) findView(rootView, R.id.tv_positionCategoryExtraTitle);
        positionCategoryView = (TextView) findView(rootView, R.id.tv_positionCategoryExtra);
        workItemContainer = (LinearLayout) findView(rootView, R.id.ll_addWorkItem);
        certificateItemContainer = (LinearLayout) findView(rootView, R.id.ll_addCertificateItem);
        certificateLayout = (RelativeLayout) findView(rootView, R.id.rl_certificate);
        noWorkLayout = (LinearLayout) findViewClickable(rootView, R.id.ll_noWorkLayout, true);
        noCertificateLayout = (LinearLayout) findViewClickable(rootView, R.id.ll_noCertificateLayout, true);
        perfectProgressBar = (CirclePgBar) findView(rootView, R.id.circlePgBar_degreeOfPerfection);
        perfectHintLayout = (RelativeLayout) findView(rootView, R.id.rl_resumePerfectHint);
        findViewClickable(rootView, R.id.rl_basicInfo, true);
        findViewClickable(rootView, R.id.rl_jobIntent, true);
        scrollView = (ScrollView) findView(rootView, R.id.scrollView);
        jobStateView = (TextView) findView(rootView, R.id.tv_resumeInfoJobState);
        TextView perfectHint = (TextView) findView(rootView, R.id.tv_perfectHint);
        // Both hint lines carry inline font colors, so they are converted with fromHtml rather
        // than set as plain text.
        perfectHint.setText(AppUtils.fromHtml("简历完善至<font color=#20ceb3>90%</font>"));
        perfectHint = (TextView) findView(rootView, R.id.tv_perfectHintTwo);
        perfectHint.setText(AppUtils.fromHtml("更多<font color=#ff583d>名企大厂</font>找你聊"));
        // The banner starts visible, and the score from fillBasicInfo or loadPersonProgress hides
        // it at 90 or more.
        perfectHintLayout.setVisibility(View.VISIBLE);
        // When the host is not ResumeActivity, the back arrow and title are both hidden here.
        if (!TextUtils.isEmpty(pageType) && pageType.equals(ResumeActivity.class.getSimpleName())) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
            titleNameView.setVisibility(View.GONE);
        }
        certificateLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the position-category row only when the job intent carries custom fields. It scans
     * each group's custom_field_data and stops at the first empty person_input_value. For example,
     * groups [[a, b], [c, ""]] stop on the fourth value and show "待完善" in base_color, while
     * all-filled groups show "已完善" in dark text.
     */
    private void updateCustomFieldStatus() {
        if (customFieldArray != null && customFieldArray.length() > 0) {
            positionCategoryTitleView.setVisibility(View.VISIBLE);
            positionCategoryView.setVisibility(View.VISIBLE);
            boolean allComplete = true;
            for (int i = 0; i < customFieldArray.length(); i++) {
                JSONArray sortFields = customFieldArray.optJSONObject(i).optJSONArray("custom_field_data");
                // A group without custom_field_data throws here, and fillJobIntent, which calls
                // this inside its try block, logs it.
                for (int j = 0; j < sortFields.length(); j++) {
                    String value = sortFields.optJSONObject(j).optString("person_input_value");
                    if (TextUtils.isEmpty(value)) {
                        allComplete = false;
                        break;
                    }
                }
                // The inner break only leaves the field loop; this check ends the group loop as
                // well.
                if (!allComplete) {
                    break;
                }
            }
            positionCategoryView.setText(allComplete ? "已完善" : "待完善");
            positionCategoryView.setTextColor(ContextCompat.getColor(getActivity(), allComplete ? R.color.color_222222 : R.color.base_color));
        } else {
            positionCategoryTitleView.setVisibility(View.GONE);
            positionCategoryView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the full resume. The sections are filled before the loaded state is reported, so
     * showState already sees basicInfo set. A missing success key or malformed body lands in the
     * catch, which reports the fixed not-found message.
     */
    private void loadResume() {
        NetWorkRequestUtils.sendRequest(getActivity(), "get_person", null, result -> {
            try {
                JSONObject data = new JSONObject(result);
                if (data.getBoolean("success")) {
                    fillResume(data.optJSONObject("data"));
                    // 2312: loaded successfully
                    showStateWithEmpty(2312);
                } else {
                    // 2313: load failed
                    showState(2313, data.optString("msg"));
                }
            } catch (Exception e) {
                showState(2313, "对不起，没找到您要的信息！");
                AppLog.logException(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Pins the resume. Only a success sets isTop, and after that further taps do nothing. A
     * failure with code 301 opens a dialog built around msg, and other failures toast msg. The
     * finally block dismisses the loading dialog on every path, parse errors included.
     */
    private void setResumeTop() {
        showLoadingDialog("");
        NetWorkRequestUtils.sendRequest(getActivity(), "person_top", null, result -> {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.optBoolean("success")) {
                    isTop = true;
                    topResumeView.setText("今日已置顶");
                    ToastUtils.showShortToast("简历置顶成功");
                } else {
                    if (resultObj.optInt("code") == 301) {
                        CommonHintDialog dialog = new CommonHintDialog(getActivity(), "", true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setHintMessage(AppUtils.fromHtml("请完善简历<font color=#ff583d>" + resultObj.optString("msg") + "全部信息</font>后才能进行置顶操作"));
                        dialog.show();
                    } else {
                        ToastUtils.showShortToast(resultObj.optString("msg"));
                    }
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Basic info is filled first so basicInfo is set before loadResume reports the loaded state. A
     * missing key makes each fill method return early or show its empty layout.
     */
    private void fillResume(JSONObject data) {
        fillBasicInfo(data.optJSONObject("basic"));
        fillJobIntent(data.optJSONObject("expect"));
        fillWorkExperience(data.optJSONArray("work"));
    }

    /**
     * Null input returns without touching the views or jobIntentInfo.
     */
    private void fillJobIntent(JSONObject intentData) {
        if (intentData == null) {
            return;
        }
        try {
            jobIntentInfo = intentData;
            // Fixed list of job states. Only its first entry's name is used, as the text shown
            // when the server sends no job_state_text.
            JSONArray data1 = new JSONArray("[{'code':'1','name':'不在职，正在找工作'},{'code':'2','name':'在职，打算换工作'},{'code':'3','name':'在职，考虑机会'},{'code':'4','name':'不考虑换工作'}]");
            JSONObject def = data1.optJSONObject(0);
            String stateText = def.optString("name");

            String jobStateText = intentData.optString("job_state_text");
            jobStateView.setText(!TextUtils.isEmpty(jobStateText) ? jobStateText : stateText);
            // customFieldArray must be assigned before updateCustomFieldStatus at the end, which
            // reads it.
            customFieldArray = jobIntentInfo.optJSONArray("custom_field");
            // Joins the name of each jobsorts entry with commas; an empty result shows the
            // placeholder instead.
            CharSequence fieldText = JsonUtils.joinFieldValues(intentData.optJSONArray("jobsorts"), ",", "name");
            hopePositionView.setText(TextUtils.isEmpty(fieldText) ? AppUtils.fromHtml(formatIncompleteText("")) : fieldText);
            fieldText = intentData.optString("exp_salary_text");
            hopeSalaryView.setText(TextUtils.isEmpty(fieldText) ? AppUtils.fromHtml(formatIncompleteText("")) : fieldText);
            fieldText = JsonUtils.joinFieldValues(intentData.optJSONArray("areas"), ",", "name");
            hopeWorkAddressView.setText(TextUtils.isEmpty(fieldText) ? AppUtils.fromHtml(formatIncompleteText("")) : fieldText);
            updateCustomFieldStatus();
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * basicInfo is stored before anything else, so the resume counts as loaded for showState even
     * if a later step here throws.
     */
    private void fillBasicInfo(JSONObject basicData) {
        if (basicData == null) {
            return;
        }
        try {
            basicInfo = basicData;
            photoUrl = basicData.optString("photo_url");
            if (!TextUtils.isEmpty(photoUrl)) {
                // A photo URL is also saved to preferences; without one the default avatar
                // drawable is shown.
                PreferenceUtils.setUserHead(photoUrl);
                ImageLoader.getInstance().loadCircle(getActivity(), photoUrl, userHeadView, R.mipmap.user_photo_icon);
            } else {
                userHeadView.setImageResource(R.mipmap.resume_avatar);
            }
            // Any open_mode other than "1", a missing one included, counts as hidden.
            resumeOpen = "1".equals(basicData.optString("open_mode"));
            hideResumeView.setCompoundDrawablesWithIntrinsicBounds(resumeOpen ? R.mipmap.switch_on_external : R.mipmap.switch_off_external, 0, 0, 0);
            hideResumeView.setText(getResources().getString(resumeOpen ? R.string.resume_open : R.string.resume_hide));

            // 姓名
            String userName = basicData.optString("user_name");
            userNameView.setText(TextUtils.isEmpty(userName) ? AppUtils.fromHtml(formatIncompleteText("姓名未完善")) : userName);

            // 生日，学历，身高，体重，
            String infoField = basicData.optString("birthday");
            // Age is the current calendar year minus the year taken from birthday, so month and
            // day are ignored. A year Integer.valueOf cannot parse throws, and the catch logs it,
            // skipping every step below.
            String age = TextUtils.isEmpty(infoField) ? "" : (Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(AppUtils.getYear(infoField)) + "岁");
            String stateText = basicData.optString("degree_text");
            // Each missing part becomes its own placeholder, and the four parts are joined with "
            // · " as HTML. For example, stature 175 and weight 60 render as 175cm and 60kg.
            age = TextUtils.isEmpty(age) ? formatIncompleteText("生日未完善") : age;
            String education = TextUtils.isEmpty(stateText) ? formatIncompleteText("学历未完善") : stateText;
            String height = basicData.optString("stature");
            height = TextUtils.isEmpty(height) ? formatIncompleteText("身高未完善") : height + "cm";
            String weight = basicData.optString("weight");
            weight = TextUtils.isEmpty(weight) ? formatIncompleteText("体重未完善") : weight + "kg";
            infoField = age + " · " + education + " · " + height + " · " + weight;
            basicInfoView.setText(AppUtils.fromHtml(infoField));

            // 性别
            sexView.setVisibility(View.VISIBLE);
            String sex = basicData.optString("sex");
            // Sex "1" and "2" pick the two icons; any other value hides the icon.
            if (TextUtils.equals(sex, "1")) {
                sexView.setImageResource(R.mipmap.resume_male);
            } else if (TextUtils.equals(sex, "2")) {
                sexView.setImageResource(R.mipmap.resume_female);
            } else {
                sexView.setVisibility(View.GONE);
            }
            // 现居地
            infoField = basicData.optString("cur_area_text");
            // Both branches prefix a colon; the empty branch needs fromHtml so its placeholder tag
            // renders.
            liveAddressView.setText(TextUtils.isEmpty(infoField) ? AppUtils.fromHtml("：" + formatIncompleteText("")) : "：" + infoField);
            // 电话
            String password = basicData.optString("password_stream");
            String mobile = basicData.optString("mobile_phone");
            // The phone appears only when both mobile_phone and password_stream are non-empty.
            // Both go to StringMappingUtils.translate.
            boolean bool = !TextUtils.isEmpty(password) && !TextUtils.isEmpty(mobile);
            phoneNumberView.setText(!bool ? AppUtils.fromHtml("：" + formatIncompleteText("")) : "：" + StringMappingUtils.translate(mobile, password));
            // 置顶状态
            isTop = basicData.optBoolean("is_top");
            // The pin button is shown only while the resume is open; its label follows is_top.
            topResumeView.setVisibility(resumeOpen ? View.VISIBLE : View.GONE);
            topResumeView.setText(isTop ? "今日已置顶" : "点击简历置顶");

            // Same 90-point threshold as loadPersonProgress.
            int totalPoint = basicData.optInt("totalPoint");
            perfectHintLayout.setVisibility(totalPoint < 90 ?   View.VISIBLE : View.GONE);
            perfectProgressBar.setTargetProgress(totalPoint);
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Rebuilds the work list from scratch each call, clearing the container first so repeated
     * calls after edits do not duplicate rows. Null or empty input shows the no-work layout and
     * hides the add button. Any exception does the same, such as getString failing on a missing
     * company_name, so one bad entry hides the whole list.
     */
    private void fillWorkExperience(JSONArray data) {
        try {
            workArray = data;
            if (workArray != null && workArray.length() > 0) {
                addWorkExperienceView.setVisibility(View.VISIBLE);
                noWorkLayout.setVisibility(View.GONE);
                workItemContainer.setVisibility(View.VISIBLE);
                workItemContainer.removeAllViews();
                for (int i = 0; i < workArray.length(); i++) {
                    JSONObject item = workArray.optJSONObject(i);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_edit_resume_work, workItemContainer, false);
                    TextView dataView = view.findViewById(R.id.tv_date);
                    TextView nameView = view.findViewById(R.id.tv_name);
                    TextView contentView = view.findViewById(R.id.tv_content);
                    AutoLineFeedWidget linefeedLayout = view.findViewById(R.id.autoLineFeedWidget_label);
                    String stm = item.optString("start_time");
                    String etm = item.optString("end_time");
                    String catName = item.optString("jobsort_text");
                    String cname = item.getString("company_name");
                    String catId = item.optString("jobsort_id");
                    String duty = item.optString("station");
                    // end_time is formatted before the emptiness check, so an empty formatted end
                    // shows "至今" after the tilde in place of a date.
                    etm = AppUtils.formatDate(etm);
                    stm = AppUtils.formatDate(stm) + " ~ " + (TextUtils.isEmpty(etm) ? "至今" : etm);
                    dataView.setText(stm);
                    // Without a jobsort_id the row title uses station instead of jobsort_text,
                    // giving station/company_name.
                    if (TextUtils.isEmpty(catId)) {
                        nameView.setText(duty + "/" + cname);
                    } else {
                        nameView.setText(catName + "/" + cname);
                    }

                    String summary = item.optString("summary");
                    if (TextUtils.isEmpty(summary)) {
                        contentView.setVisibility(View.GONE);
                    } else {
                        contentView.setText(summary);
                        contentView.setVisibility(View.VISIBLE);
                    }

                    // Each row captures its own item and opens the editor with request code 257,
                    // which onActivityResult handles.
                    view.setOnClickListener(view1 -> {
                        Intent intent = new Intent(getActivity(), ResumeWorkExperienceActivity.class);
                        intent.putExtra("workExperienceData", item.toString());
                        startActivityForResult(intent, 257);
                    });
                    // 自定义字段
                    linefeedLayout.removeAllViews();
                    linefeedLayout.setSpacing(AppUtils.dip2px(10.0F), AppUtils.dip2px(10.0F), 0);
                    // Only the first work_field group is read. Each param_items entry marked
                    // is_select becomes one label showing its select_value, and a
                    // custom_field_data entry without param_items throws to the outer catch.
                    JSONArray customFields = item.optJSONArray("work_field");
                    if (customFields != null && customFields.length() != 0) {
                        customFields = customFields.optJSONObject(0).optJSONArray("custom_field_data");
                        if (customFields != null && customFields.length() > 0) {
                            for (int k = 0; k < customFields.length(); k++) {
                                JSONArray sortFields = customFields.optJSONObject(k).optJSONArray("param_items");
                                for (int j = 0; j < sortFields.length(); j++) {
                                    if (sortFields.optJSONObject(j).optBoolean("is_select")) {
                                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_work_experience_extra_laebl, linefeedLayout, false);
                                        TextView labelView = v.findViewById(R.id.tv_label);
                                        String cv = sortFields.optJSONObject(j).optString("select_value");
                                        labelView.setText(cv);
                                        linefeedLayout.addView(v);
                                    }
                                }
                            }
                        }
                    }
                    // The label area is hidden when no selected values were found, so rows without
                    // custom fields take no extra space.
                    if (linefeedLayout.getChildCount() > 0) {
                        linefeedLayout.setVisibility(View.VISIBLE);
                    } else {
                        linefeedLayout.setVisibility(View.GONE);
                    }
                    workItemContainer.addView(view);
                }
            } else {
                workItemContainer.setVisibility(View.GONE);
                noWorkLayout.setVisibility(View.VISIBLE);
                addWorkExperienceView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            workItemContainer.setVisibility(View.GONE);
            noWorkLayout.setVisibility(View.VISIBLE);
            addWorkExperienceView.setVisibility(View.GONE);
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Follows the same rebuild scheme as fillWorkExperience, reusing the work row layout with its
     * date and content views hidden. The name line shows gain_time in grey, then certificate_name.
     * It stores its argument as certificateArray, which is how the delete branch in
     * onActivityResult keeps its result.
     */
    private void fillCertificates(JSONArray data) {
        try {
            certificateArray = data;
            if (certificateArray != null && certificateArray.length() > 0) {
                addCertificateView.setVisibility(View.VISIBLE);
                noCertificateLayout.setVisibility(View.GONE);
                certificateItemContainer.setVisibility(View.VISIBLE);
                certificateItemContainer.removeAllViews();
                for (int i = 0; i < certificateArray.length(); i++) {
                    JSONObject item = certificateArray.optJSONObject(i);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_edit_resume_work, certificateItemContainer, false);
                    TextView dateView = view.findViewById(R.id.tv_date);
                    TextView nameView = view.findViewById(R.id.tv_name);
                    TextView contentView = view.findViewById(R.id.tv_content);
                    dateView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    String mode = item.optString("gain_time");
                    String name = item.optString("certificate_name");
                    mode = "<font color=#999999>" + mode + "</font>" + "  " + name;
                    nameView.setText(AppUtils.fromHtml(mode));
                    // Tapping a row opens the certificate editor with that item's JSON under
                    // request code 258.
                    view.setOnClickListener(view1 -> AppUtils.startActivityWithData(this, ResumeCertificateActivity.class,
                            "certificateData", item.toString(), 258));
                    certificateItemContainer.addView(view);
                }
            } else {
                certificateItemContainer.setVisibility(View.GONE);
                noCertificateLayout.setVisibility(View.VISIBLE);
                addCertificateView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            certificateItemContainer.setVisibility(View.GONE);
            noCertificateLayout.setVisibility(View.VISIBLE);
            addCertificateView.setVisibility(View.GONE);
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Every returned result, cancelled ones included, first refreshes the completeness score.
     * Codes 259 and 260 carry a whole basic-info or job-intent object, and that section is simply
     * redrawn from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadPersonProgress();
        if (requestCode == 259 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String str = data.getStringExtra("getResumeBasicData");

                if (!TextUtils.isEmpty(str)) {
                    JSONObject jobData = new JSONObject(str);
                    fillBasicInfo(jobData);
                }

            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
        if (requestCode == 260 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String str = data.getStringExtra("getResumeJobIntentData");

                if (!TextUtils.isEmpty(str)) {
                    JSONObject jobData = new JSONObject(str);
                    fillJobIntent(jobData);
                }

            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
        // The operation field chooses the change: "del" removes by work_id, "add" appends (to a new
        // list when the resume had no work yet), and "edit" replaces the entry with the same
        // work_id. Other values are ignored. Only JSONException is caught here.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            try {
                String jsonStr = data.getStringExtra("workExperienceData");
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject object = new JSONObject(jsonStr);
                    String operation = object.optString("operation");
                    if (operation.equals("del")) {
                        workArray = JsonUtils.removeObjectByField(workArray, "work_id", object.optString("work_id"));
                        fillWorkExperience(workArray);
                    } else if (operation.equals("add")) {
                        if (workArray == null) workArray = new JSONArray();
                        workArray.put(object);
                        fillWorkExperience(workArray);
                    } else if (operation.equals("edit")) {
                        workArray = JsonUtils.replaceByField(workArray, object, "work_id");
                        fillWorkExperience(workArray);
                    }
                }
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
        // Certificates use the same operation values as work entries, matched by certificate_id.
        if (requestCode == 258 && resultCode == Activity.RESULT_OK) {
            try {
                String jsonStr = data.getStringExtra("certificateData");
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject object = new JSONObject(jsonStr);
                    String operation = object.optString("operation");
                    if (operation.equals("del")) {
                        JSONArray array = JsonUtils.removeObjectByField(certificateArray, "certificate_id", object.optString("certificate_id"));
                        fillCertificates(array);
                    } else if (operation.equals("add")) {
                        certificateArray.put(object);
                        fillCertificates(certificateArray);
                    } else if (operation.equals("edit")) {
                        certificateArray = JsonUtils.replaceByField(certificateArray, object, "certificate_id");
                        fillCertificates(certificateArray);
                    }
                }
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Asks the server for the opposite of the current open_mode. Local state flips only after
     * success, and then the icon, label, pin-button visibility and toast follow the new value. A
     * failed response changes nothing on screen, and finally dismisses the loading dialog on every
     * path.
     */
    private void toggleResumeOpen() {
        showLoadingDialog("");
        NetWorkRequestUtils.sendRequest(getActivity(), "set_open&open_mode=" + (resumeOpen ? "0" : "1"), null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject o = new JSONObject(result);
                    if (o.optBoolean("success")) {
                        resumeOpen = !resumeOpen;
                        hideResumeView.setCompoundDrawablesWithIntrinsicBounds(resumeOpen ? R.mipmap.switch_on_external : R.mipmap.switch_off_external, 0, 0, 0);
                        String maskMode = getResources().getString(resumeOpen ? R.string.resume_open : R.string.resume_hide);
                        hideResumeView.setText(maskMode);
                        topResumeView.setVisibility(resumeOpen ? View.VISIBLE : View.GONE);
                        ToastUtils.showShortToast(maskMode);
                    }
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.iv_back:
                if (!TextUtils.isEmpty(pageType) && pageType.equals(ResumeActivity.class.getSimpleName())) {
                    // Back finishes the activity only in ResumeActivity mode, raising the shared
                    // refresh flag first.
                    MyCenterFragment.needRefresh = true;
                    getActivity().finish();
                }
                break;
            case R.id.iv_userHead:
                // Picks and uploads a new avatar. Only a successful, non-empty result URL replaces
                // the photo, saves it to preferences and raises the refresh flag.
                PhotoSelectAndUploadUtils.photoSelect(this, new BasicPictureHandle.SimpleResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String result) {
                        if (isSuccess && !TextUtils.isEmpty(result)) {
                            photoUrl = result;
                            PreferenceUtils.setUserHead(photoUrl);
                            ImageLoader.getInstance().loadCircle(getActivity(), photoUrl, userHeadView, R.mipmap.user_photo_icon);
                            MyCenterFragment.needRefresh = true;
                        }
                    }
                });
                break;
            case R.id.tv_topResume:
                // When already pinned today, the tap is ignored and no repeat request is sent.
                if (!isTop) {
                    setResumeTop();
                }
                break;
            case R.id.rl_jobIntent:
                // Editors receive the current object as JSON, or an empty string before the resume
                // has loaded.
                String str = jobIntentInfo != null ? jobIntentInfo.toString() : "";
                AppUtils.startActivityWithData(this, ResumeJobIntentActivity.class, "getResumeJobIntentData", str, 260);
                break;
            case R.id.rl_basicInfo:
                str = basicInfo != null ? basicInfo.toString() : "";
                AppUtils.startActivityWithData(this, ResumeBasicActivity.class, "getResumeBasicData", str, 259);
                break;
            case R.id.ll_noWorkLayout:
            case R.id.tv_addWorkExperience:
                // Both the empty-state layout and the add button open the editor with empty
                // workExperienceData. They also pass whatever CustomFieldCollector returns for
                // customFieldArray, or an empty string when it returns null.
                Intent intent = new Intent(getActivity(), ResumeWorkExperienceActivity.class);
                intent.putExtra("workExperienceData", "");
                JSONArray fields = new CustomFieldCollector().collectSelectedFields(customFieldArray, null);
                intent.putExtra("jobIntentCustomExtraData", fields != null ? fields.toString() : "");
                startActivityForResult(intent, 257);
                break;
            case R.id.ll_noCertificateLayout:
            case R.id.tv_addCertificate:
                intent = new Intent(getActivity(), ResumeCertificateActivity.class);
                intent.putExtra("certificateData", "");
                startActivityForResult(intent, 258);
                break;
            case R.id.tv_hideResume:
                // Hiding asks for confirmation first, while reopening sends the request at once;
                // cancelling the dialog does nothing.
                if (resumeOpen) {
                    CommonHintDialog hintDialog = new CommonHintDialog(getActivity(), "隐藏后只有投递的简历才能被企业看到，所有企业将不能搜索到你的简历", "确定", "取消");
                    hintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            toggleResumeOpen();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    hintDialog.show();
                } else {
                    toggleResumeOpen();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Retry after a failed load: shows the loading state again, reloads and clears
     * LoginActivity.loggedOut.
     */
    @Override
    public void onLoadFailClick() {
        super.onLoadFailClick();
        showStateWithEmpty(2311);
        loadResume();
        LoginActivity.loggedOut = false;
    }

    @Override
    protected void showLoadingDialog(String msg) {
        super.showLoadingDialog(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor(R.color.white);
        // Reloads once when needRefresh is raised, then clears the flag so later resumes skip the
        // reload.
        if (MyCenterFragment.needRefresh) {
            loadResume();
            MyCenterFragment.needRefresh = false;
        }
    }

    /**
     * Once basicInfo is set, any state other than loaded returns early, keeping the current
     * content on screen. Otherwise the scroll content and the pin and hide buttons show only for
     * the loaded state. The title shows only while nothing has loaded and the state is not loaded.
     */
    @Override
    public void showState(int state, String message) {
        // 2312: loaded successfully
        boolean show = state == 2312;
        if (basicInfo != null && !show) {
            return;
        }
        scrollView.setVisibility(show ? View.VISIBLE : View.GONE);
        topResumeView.setVisibility(resumeOpen && show ? View.VISIBLE : View.GONE);
        hideResumeView.setVisibility(show ? View.VISIBLE : View.GONE);
        titleNameView.setVisibility(show || basicInfo != null ? View.GONE : View.VISIBLE);
        super.showState(state, message);
    }
}
