/*
 * Shows one interview invitation in full, fetched by the invite id in the launching intent's
 * extras. onCreate must call initViews before readIntentAndNotice, because the latter writes to
 * remindView and starts the request. requestInviteDetail hands the reply's "data" object to
 * bindDetail, which fills the views and switches to state 2312. bindDetail also stores the
 * coordinates, phone number and job flag that onClick later uses to open the route screen, place a
 * call or open the job. An optional cash-back block has two rows that the arrow opens and closes,
 * with the open state kept in the arrow's tag.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CallHelper;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 面试通知详情
 */
public class InterviewNoteDetailActivity extends BaseActivity {
    private ScrollView scrollView;
    private TextView noteMessageView, auditionTimeView, auditionRemarkView, positionNameView;
    private TextView salaryView, companyNameView, rewardText, workFullTimeText;
    private TextView cashBackConditionText, releaseTimeText, awardFlowText;
    private TextView remindView, interviewTypeView, addressView;
    private TextView auditionPhoneView;
    private LinearLayout cashBackLayout, workFullTimeLayout, cashBackConditionLayout;
    private LinearLayout releaseTimeLayout, awardFlowLayout;
    private View dividerOne, dividerTwo;
    private RelativeLayout positionAreaLayout;
    private RelativeLayout addressLayout;
    private ImageView rewardArrow;
    private Button cashBackButton;

    private String inviteId;
    private String jobFlag;
    /**
     * Empty strings until bindDetail runs; the address click passes them on as they are.
     */
    private String mapLatitude = "";
    private String mapLongitude = "";
    private String linkTel = "";

    private void readIntentAndNotice() {
        // getExtras() must be non-null here; the id is later joined into the request's action
        // string.
        inviteId = getIntent().getExtras().getString("invite_id");
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.interview_detail_notice));
        // Colors the first five characters of the notice; the string resource must have at least
        // five characters or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.color_ff8a00)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        remindView.setText(spannableString);
        requestInviteDetail();
    }

    private void initViews() {
        styleTitleBar();
        initLoadFailViews();
        initLoadingViews();
        setTitleText("邀请详情");
        scrollView = (ScrollView) findView(R.id.scrollview);
        noteMessageView = (TextView) findView(R.id.tv_noteMessage);
        auditionTimeView = (TextView) findView(R.id.tv_auditionTime);
        auditionRemarkView = (TextView) findView(R.id.tv_auditionRemark);
        positionNameView = (TextView) findView(R.id.tv_positionName);
        salaryView = (TextView) findView(R.id.tv_salary);
        companyNameView = (TextView) findView(R.id.tv_companyName);
        remindView = (TextView) findView(R.id.tv_remind);
        interviewTypeView = (TextView) findView(R.id.tv_interviewType);
        addressView = (TextView) findView(R.id.tv_address);
        rewardText = (TextView) findView(R.id.tv_rewardText);
        workFullTimeText = (TextView) findView(R.id.tv_workFullTime);
        cashBackConditionText = (TextView) findView(R.id.tv_cashBackCondition);
        releaseTimeText = (TextView) findView(R.id.tv_timeOfRelease);
        awardFlowText = (TextView) findView(R.id.tv_awardFlow);
        cashBackButton = (Button) findViewWithClick(R.id.btn_cashBack,true);
        cashBackLayout = (LinearLayout) findView(R.id.ll_cashBackLayout);
        workFullTimeLayout = (LinearLayout) findView(R.id.ll_workFullTime);
        cashBackConditionLayout = (LinearLayout) findView(R.id.ll_cashBackCondition);
        releaseTimeLayout = (LinearLayout) findView(R.id.ll_timeOfRelease);
        awardFlowLayout = (LinearLayout) findView(R.id.ll_awardFlow);
        dividerOne = findView(R.id.view_dividingLine01);
        dividerTwo = findView(R.id.view_dividingLine02);
        auditionPhoneView = (TextView) findViewWithClick(R.id.tv_auditionPhone, true);
        positionAreaLayout = (RelativeLayout) findViewWithClick(R.id.rl_positionArea, true);
        addressLayout = (RelativeLayout) findViewWithClick(R.id.rl_address, true);

        rewardArrow = (ImageView) findViewWithClick(R.id.iv_rewardArrow,true);
    }

    private void requestInviteDetail() {
        // Set on the first load and again on every retry.
        showStateOnly(2311);
        NetWorkRequestUtils.sendRequest(
                this,
                "get_invite_detail&invite_id="+inviteId,
                null,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean isSuccess = jsonObject.optBoolean("success");
                            if (isSuccess)
                                bindDetail(jsonObject.optJSONObject("data"));
                            else
                                showState(2313, jsonObject.optString("msg"));
                        } catch (Exception e) {
                            AppLog.logException(e.getLocalizedMessage());
                            showState(2313, "对不起，没找到您要的信息！");
                        }
                    }
                });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        requestInviteDetail();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cashBack:
                // The tag holds the server's "is_can_entry" value set in bindDetail; only "1"
                // opens the cash-back page, and only when fetchCashUrl returns a non-empty
                // address.
                if (TextUtils.equals(AppUtils.getViewTag(cashBackButton), "1")) {
                    if (!TextUtils.isEmpty(HomePageFragment.fetchCashUrl(this)))
                        AppUtils.openCashBack(this, HomePageFragment.fetchCashUrl(this), "");
                } else {
                    ToastUtils.showShortToast("面试时间还未到，请入职后再来");
                }

                break;
            case R.id.iv_rewardArrow:
                // The tag holds the open state: "1" means open, so a tap collapses both rows,
                // while any other value, including before the first tap, expands them.
                if (TextUtils.equals("1", AppUtils.getViewTag(rewardArrow))) {
                    rewardArrow.setTag("0");
                    rewardArrow.setImageResource(R.mipmap.my_reward_collapse);
                    awardFlowLayout.setVisibility(View.GONE);
                    releaseTimeLayout.setVisibility(View.GONE);

                } else {
                    rewardArrow.setTag("1");
                    rewardArrow.setImageResource(R.mipmap.my_reward_unfold);
                    awardFlowLayout.setVisibility(View.VISIBLE);
                    releaseTimeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_auditionPhone:
                // Uses the number saved by bindDetail; the phone view is hidden when that number
                // is empty.
                CallHelper.createCallBuilder(InterviewNoteDetailActivity.this, linkTel, jobFlag, 0, 0).start();
                break;
            case R.id.rl_positionArea:
                // Checked here as well as by disabling the layout in bindDetail, since an empty
                // job flag gives no page to open.
                if (!TextUtils.isEmpty(jobFlag)) JobDetailsSlideActivity.startDetailsByFlag(this, jobFlag);
                break;
            case R.id.rl_address: // 面试地点
                // Passes the shown address and the stored coordinates, which stay empty strings if
                // bindDetail has not run.
                AddressRouteActivity.start(this, addressView.getText().toString(), mapLatitude, mapLongitude);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_note_detail);
        setStatusBarColor(R.color.base_color);
        initViews();
        readIntentAndNotice();
    }

    private void bindDetail(JSONObject object) {

        JSONObject mapInfo = object.optJSONObject("address_info");
        // map_y is stored as the latitude and map_x as the longitude, and both go to the route
        // screen unchanged.
        mapLatitude = mapInfo.optString("map_y");
        mapLongitude = mapInfo.optString("map_x");

        String auditionRemark = object.optString("remark");
        auditionTimeView.setText("面试时间："+object.optString("auditiontime"));
        noteMessageView.setText(object.optString("user_name") + "你好，非常荣幸能够邀请你参加面试，以下是面试的详细信息，如果有问题，请及时和我们沟通");
        linkTel = object.optString("link_tel");
        auditionPhoneView.setText("联系电话：" + linkTel);
        auditionPhoneView.setVisibility(TextUtils.isEmpty(linkTel) ? View.GONE : View.VISIBLE);
        auditionRemarkView.setText("备注信息：" + (TextUtils.isEmpty(auditionRemark) ? "暂无备注信息" : auditionRemark));
        positionNameView.setText(object.optString("station"));
        salaryView.setText(object.optString("salary"));
        companyNameView.setText(object.optString("company_name"));
        addressView.setText(object.optString("audition_address"));
        jobFlag = object.optString("job_flag");
        positionAreaLayout.setEnabled(!TextUtils.isEmpty(jobFlag));
        // audition_type "2" hides the address, both dividers and the reminder and shows the
        // interview type label; any other value does the reverse.
        boolean isOnlineOffer = object.optString("audition_type").equals("2");
        JSONObject recashInfo = object.optJSONObject("recash_info");
        if (null != recashInfo) {
            cashBackLayout.setVisibility(View.VISIBLE);
            rewardText.setText(recashInfo.optString("recash_amount_txt"));
            workFullTimeText.setText(recashInfo.optString("recash_workday_txt"));
            cashBackConditionText.setText(recashInfo.optString("recash_condition"));
            releaseTimeText.setText(recashInfo.optString("recash_daylimit_txt"));
            awardFlowText.setText(recashInfo.optString("recash_process"));
            // Rows whose text came back empty are hidden, so a missing field never leaves a bare
            // label.
            workFullTimeLayout.setVisibility(TextUtils.isEmpty(workFullTimeText.getText().toString()) ? View.GONE : View.VISIBLE);
            cashBackConditionLayout.setVisibility(TextUtils.isEmpty(cashBackConditionText.getText().toString()) ? View.GONE : View.VISIBLE);
            // Both rows start collapsed, matching the arrow's default branch, so the first arrow
            // tap opens them.
            releaseTimeLayout.setVisibility(View.GONE);
            awardFlowLayout.setVisibility(View.GONE);
        } else {
            cashBackLayout.setVisibility(View.GONE);
            cashBackButton.setVisibility(View.GONE);
        }
        // Set even when there is no cash-back block, so the button click always reads the latest
        // reply.
        cashBackButton.setTag(object.optString("is_can_entry"));
        interviewTypeView.setVisibility(isOnlineOffer ? View.VISIBLE : View.GONE);
        dividerOne.setVisibility(isOnlineOffer ? View.GONE : View.VISIBLE); // 隐藏分割线
        dividerTwo.setVisibility(isOnlineOffer ? View.GONE : View.VISIBLE); // 隐藏分割线
        addressLayout.setVisibility(isOnlineOffer ? View.GONE : View.VISIBLE);
        remindView.setVisibility(isOnlineOffer ? View.GONE : View.VISIBLE);
        // Called last, so the scroll view appears only after every field is filled.
        showStateOnly(2312);
    }

    @Override
    public void showState(int stateOrType, String str) {
        super.showState(stateOrType, str);
        // Content stays hidden in any state other than 2312.
        scrollView.setVisibility(stateOrType == 2312 ? View.VISIBLE : View.GONE);
    }
}
