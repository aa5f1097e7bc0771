/*
 * Drives the job card shown at the top of a chat screen. The constructor looks up the card views
 * in the given Activity and registers itself as their click listener. loadChatCard requests the
 * card data, and fillChatCard writes a type "1" card into those views. Clicks go to calling,
 * applying for the job, setting or undoing "not interested", and opening the job detail. jobFlag,
 * jobId, companyId, phone and applyStatus are set by fillChatCard and read by those actions, so
 * the actions only carry real values after a card has loaded.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.basic.tools.basic.BasicActivity;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.BaseActivity;
import com.lorrera.bluecollar.activity.ChatActivity;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.activity.OneKeyDeliverActivity;
import com.lorrera.bluecollar.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The casts in deliver, setNotInterested and callPhone need the Activity to be a ChatActivity, a
 * BaseActivity and a BasicActivity respectively.
 */
public class ChatCardHelper implements View.OnClickListener {

    private Activity activity;
    private LinearLayout positionLayout;
    private TextView positionName, positionSalary,
            jobAddress,
            workYears,
            education;//岗位信息包含的控件
    private LinearLayout topActionLayout;//顶部功能栏
    private RelativeLayout noInterestedLayout;
    private TextView noInterestedText;
    private String jobId;
    private String jobFlag;
    private String wyAccid;
    /**
     * Once this is 1, deliver returns at once; it is set from the card's is_apply field and by
     * onDeliverSuccess.
     */
    private int applyStatus = 0;//投递状态  0:未投递  1:已投递
    private TextView callPhoneView, deliverView, noInterestedView, noInterestedCancelView, positionStopView;//打电话，投递
    private LinearLayout topLayout;
    /**
     * companyId stays empty until a card loads, and setNotInterested does nothing while it is
     * empty.
     */
    private String companyId = "";
    private String phone = "";

    /**
     * Call this before loadChatCard and setNotInterested, because wyAccid is joined into the
     * request URL and sent as a parameter; if it is unset, the URL contains the text "null".
     */
    public void setWyAccid(String wyAccid) {
        this.wyAccid = wyAccid;
    }

    public ChatCardHelper(Activity activity) {
        this.activity = activity;
        bindViews(activity);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_chatCardInfoCallPhone) {
            callPhone();

        } else if (i == R.id.tv_chatCardInfoDelivery) {
            // "0" marks a first attempt; handleDeliverResult may send the request again with "1".
            deliver("0");

        } else if (i == R.id.tv_chatCardInfoNoInterested) {
            String text = "30天内将不会收到TA的消息，是否确定设置不感兴趣？";
            showNotInterestedDialog(text);

        } else if (i == R.id.tv_chatCardInfoNoInterestedCancel) {
            // 2 clears the not-interested state, while the dialog path sends 1 to set it.
            setNotInterested(2);

        } else if (i == R.id.ll_jobDetailInfo) {
            openJobDetail();

        }
    }

    /**
     * Only card type "1" fills the views; other types leave them unchanged, and any exception
     * while filling hides the position layout.
     */
    private void fillChatCard(String cardType, JSONObject jobCard) {
        if (!TextUtils.isEmpty(cardType) && jobCard != null) {
            try {
                if (cardType.equals("1")) {
                    // 岗位信息
                    positionLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    noInterestedText.setText(jobCard.optString("interested_msg"));
                    jobId = jobCard.optString("job_id");
                    jobFlag = jobCard.optString("job_flag");
                    positionName.setText(jobCard.optString("station"));
                    positionSalary.setText(jobCard.optString("salary"));
                    jobAddress.setText(jobCard.optString("area_name"));
                    workYears.setText(jobCard.optString("work_year"));
                    education.setText(jobCard.optString("degree"));
                    companyId = jobCard.optString("company_id");
                    // is_interested equal to 1 hides the action bar and shows the not-interested
                    // panel, whose text comes from interested_msg.
                    boolean isInterested = jobCard.optInt("is_interested") == 1 ? true : false;
                    topActionLayout.setVisibility(isInterested ? View.GONE : View.VISIBLE);
                    noInterestedLayout.setVisibility(isInterested ? View.VISIBLE : View.GONE);
                    //失效岗位  effect_status 为1表示有效
                    boolean isExpire = jobCard.optInt("effect_status") == 1 ? false : true;
                    positionStopView.setVisibility(isExpire ? View.VISIBLE : View.GONE);
                    // Expiry decides the action bar only when the panel is not shown. Example:
                    // is_interested 0 and effect_status 0 hide the panel, show the stop label and
                    // hide the action bar.
                    if (!isInterested) {
                        topActionLayout.setVisibility(isExpire ? View.GONE : View.VISIBLE);
                    }
                    applyStatus = jobCard.optInt("is_apply");
                    if (applyStatus == 1) {
                        disableDeliverButton("已投递");
                    }
                    // The number to call comes from StringMappingUtils.translate over the phone
                    // and password_stream fields; an empty result hides the call button here.
                    String passwordStream = jobCard.optString("password_stream");
                    phone = StringMappingUtils.translate(jobCard.optString("phone"), passwordStream);
                    callPhoneView.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
                    //是否有投递按钮
                    boolean isDeliverVisiable = jobCard.optBoolean("apply_button");
                    deliverView.setVisibility(isDeliverVisiable ? View.VISIBLE : View.GONE);
                    //是否有立即打电话按钮
                    int isPhoneButton = jobCard.optInt("phone_button");
                    // This sets the final visibility of the call button. phone_button 3 hides it;
                    // any other value, including a missing key (0), shows it, replacing the choice
                    // made from the phone value above.
                    callPhoneView.setVisibility(isPhoneButton == 3 ? View.GONE : View.VISIBLE);
                }
            } catch (Exception e) {
                if (positionLayout != null) {
                    positionLayout.setVisibility(View.GONE);
                }
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * Every id must exist in the Activity's layout; findViewById returns null otherwise, and the
     * setOnClickListener calls below would throw.
     */
    private void bindViews(Activity activity) {
        topLayout = activity.findViewById(R.id.ll_chatCardInfoTopLayout);
        topActionLayout = activity.findViewById(R.id.ll_chatCardInfoTopActionLayout);
        noInterestedLayout = activity.findViewById(R.id.rl_chatCardInfoNoInterestedLayout);
        noInterestedText = activity.findViewById(R.id.tv_chatCardInfoNoInterestedText);
        callPhoneView = activity.findViewById(R.id.tv_chatCardInfoCallPhone);
        deliverView = activity.findViewById(R.id.tv_chatCardInfoDelivery);
        noInterestedView = activity.findViewById(R.id.tv_chatCardInfoNoInterested);
        noInterestedCancelView = activity.findViewById(R.id.tv_chatCardInfoNoInterestedCancel);

        positionLayout = activity.findViewById(R.id.ll_positionLayout);
        //岗位名称
        positionName = activity.findViewById(R.id.tv_positionName);
        //薪资待遇
        positionSalary = activity.findViewById(R.id.tv_positionSalary);
        //工作地点
        jobAddress = activity.findViewById(R.id.tv_jobDetailAddress);
        //岗位所需工作年限
        workYears = activity.findViewById(R.id.tv_jobDetailWorkYears);
        //岗位所需要的学历
        education = activity.findViewById(R.id.tv_jobDetailEdu);
        //岗位是否失效
        positionStopView = activity.findViewById(R.id.tv_positionIsStop);

        callPhoneView.setOnClickListener(this);
        deliverView.setOnClickListener(this);
        noInterestedView.setOnClickListener(this);
        noInterestedCancelView.setOnClickListener(this);
        activity.findViewById(R.id.ll_jobDetailInfo).setOnClickListener(this);
    }

    /**
     * This is the look of the "applied" state: grey text, disabled, the given label and the grey
     * top icon.
     */
    private void disableDeliverButton(String text) {
        deliverView.setTextColor(ContextCompat.getColor(activity, R.color.color_c6c6c6));
        deliverView.setEnabled(false);
        deliverView.setText(text);
        deliverView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.huisetoudi, 0, 0);
    }

    // 打开岗位详情
    private void openJobDetail() {
        // Before a card loads jobFlag is empty or null, so the tap does nothing; the hex value is
        // the request code passed to the detail screen.
        if (!TextUtils.isEmpty(jobFlag)) {
            JobDetailsSlideActivity.startDetailsForResult(activity, ChatActivity.class.getSimpleName(), jobFlag, 0x301);
        }
    }

    /**
     * Builds a query by card type: "4" uses in_flag, "3" uses out_flag and "1" uses job_id, each
     * followed by type and wy_accid. Example: type "1", job_id 12 and wyAccid "abc" give
     * "get_rong_block&job_id=12&type=1&wy_accid=abc". Any other type, including a missing key read
     * as "", sends no request.
     */
    public void loadChatCard(JSONObject chatCard) {
        if (chatCard == null) {
            return;
        }
        try {
            String cardType = chatCard.optString("chatCardType");
            String url = "";
            if (cardType.equals("4")) {
                url = "get_rong_block&in_flag=" + chatCard.optString("in_flag")
                        + "&type=4&wy_accid=" + wyAccid;
            } else if (cardType.equals("3")) {
                url = "get_rong_block&out_flag=" + chatCard.optString("out_flag")
                        + "&type=3&wy_accid=" + wyAccid;
            } else if (cardType.equals("1")) {
                url = "get_rong_block&job_id=" + chatCard.optString("job_id")
                        + "&type=1&wy_accid=" + wyAccid;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            NetWorkRequestUtils.sendRequest(activity, url, null, new NetWorkRequestUtils.ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optBoolean("success")) {
                            // cardType is captured from the enclosing call; a response without
                            // success true leaves the card as it was.
                            fillChatCard(cardType, json.optJSONObject("data"));
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    // 职位投递
    public void deliver(String mustApply) {
        if (applyStatus == 1) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        params.put("apply_type", "1");
        params.put("must_apply", mustApply);

        // The button stays disabled while the request runs, so repeated taps send no duplicate
        // requests.
        deliverView.setEnabled(false);
        ((ChatActivity) activity).showLoadingDialog("投递中");

        NetWorkRequestUtils.sendRequest(activity, "apply_job", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                handleDeliverResult(mustApply, json);
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                // The button is re-enabled here even after a successful delivery; the applyStatus
                // check at the top is what blocks a second submission.
                deliverView.setEnabled(true);
                ((ChatActivity) activity).dismissLoadingDialog();
            }
        });
    }

    private void callPhone() {
        CallHelper.createCallBuilder((BasicActivity) activity, phone, jobFlag, 0, 0).start();
    }

    /**
     * success false shows the server msg. For a "0" attempt, need_notice "1" resends at once with
     * "1". Otherwise a non-empty not_preg_params opens the mismatch dialog, and only when neither
     * applies is the delivery treated as done. Any other deliverType goes straight to success. A
     * missing data object throws, and deliver catches and logs it.
     */
    private void handleDeliverResult(String deliverType, JSONObject json) {
        if (json.optBoolean("success")) {
            JSONObject data = json.optJSONObject("data");
            String needApplyReason = data.optString("not_preg_params");
            String needContactBosses = data.optString("need_notice");
            data.optString("need_complete");
            boolean isNeedJumpJobList = data.optBoolean("is_need_jump_joblist");
            if (TextUtils.equals(deliverType, "0")) {
                if (TextUtils.equals(needContactBosses, "1")) {
                    deliver("1");
                } else {
                    if (!TextUtils.isEmpty(needApplyReason)) {
                        showMismatchDialog(needApplyReason);
                    } else {
                        onDeliverSuccess(isNeedJumpJobList);
                    }
                }
            } else {
                onDeliverSuccess(isNeedJumpJobList);
            }
        } else {
            ToastUtils.showShortToast(json.optString("msg"));
        }
    }

    /**
     * The reason is wrapped in a coloured font tag inside the HTML text. Confirming resends with
     * "1", cancelling does nothing, and the dialog closes when it loses focus.
     */
    private void showMismatchDialog(String needApplyReason) {
        String template = "你简历中的信息与职位要求<font color=#ff583d>" + needApplyReason +
                "</font>不相符，投递后可能不会受到企业关注。";
        CommonHintDialog dialog = new CommonHintDialog(activity,
                AppUtils.fromHtml(template), "继续投递", "取消");
        dialog.setDismissOnFocusLost(true);
        dialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                deliver("1");
            }
        });
        dialog.show();
    }

    /**
     * Marks the job as applied. When is_need_jump_joblist is true it opens OneKeyDeliverActivity
     * with jobFlag instead of showing the success toast.
     */
    private void onDeliverSuccess(boolean isNeedJumpJobList) {
        disableDeliverButton("已投递");
        applyStatus = 1;
        if (isNeedJumpJobList) {
            OneKeyDeliverActivity.start(activity, jobFlag);
        } else {
            ToastUtils.showShortToast("投递成功");
        }
    }

    /**
     * Returns the current label, such as "已投递" after a delivery, or an empty string when the
     * button view was not found.
     */
    public String getDeliverButtonText() {
        return deliverView != null ? deliverView.getText().toString() : "";
    }

    // 设置不感兴趣
    private void setNotInterested(final int notInterested) {
        if (TextUtils.isEmpty(companyId)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("company_id", companyId);
        map.put("is_not_interested", String.valueOf(notInterested));
        map.put("job_id", jobId);
        map.put("wy_accid", wyAccid);

        ((BaseActivity) activity).showLoadingDialog("");
        NetWorkRequestUtils.sendRequest(activity, "set_person_chat_setting", map, result -> {
            try {
                JSONObject json = new JSONObject(result);
                if (json.optBoolean("success")) {
                    topActionLayout.setVisibility(notInterested == 1 ? View.GONE : View.VISIBLE);
                    noInterestedLayout.setVisibility(notInterested == 1 ? View.VISIBLE : View.GONE);
                } else {
                    ToastUtils.showShortToast(json.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ((BaseActivity) activity).dismissLoadingDialog();
            }
        });
    }

    /**
     * Only confirming sends the request; cancelling leaves the state unchanged.
     */
    private void showNotInterestedDialog(String message) {
        CommonHintDialog dialog = new CommonHintDialog(activity, message);
        dialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                setNotInterested(1);
            }
        });
        dialog.show();
    }
}
