/*
 * Builds the personal center tab. The layout is inflated once and kept in root, its views are
 * bound in initViews, and getData fills them from the "get_user" response through setUserInfo.
 * getData runs on every onCreateView, and in onResume when the static needRefresh flag is true.
 * The job-state text view carries the selected state code in its tag. editJobState opens a picker
 * bound to that view, and saveJobState sends the tag's code when the text changed. onClick sends
 * each clickable row to its screen, a phone call, sharing with the last share_data, or logout.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.AppCache;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.UpdateChecker;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.OptionPickerHelper;
import com.lorrera.bluecollar.utils.ShareDialog;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterFragment extends BaseFragment {

    private TextView jobStateText;// 求职状态
    private TextView userNameText;// 用户名
    private TextView deliveryCountText;// 投递记录数量
    private TextView interviewCountText;// 面试邀请数量
    private TextView videoCountText;// 视频面试数量
    private TextView cashBackCountText;// 返现
    private TextView customerPhoneText;// 客服
    private TextView resumeCompleteText;// 编辑简历 完成度
    private TextView updateVersionText;// 版本号
    private RelativeLayout channelLayout;
    private TextView channelNameText;

    /**
     * Stays null until a get_user response carries it, and the share row does nothing while it is
     * null.
     */
    private JSONObject shareData;

    /**
     * The server's customer service phone number, read from the "custom_phont" key.
     */
    private ImageView avatarView;// 头像

    //客服电话
    private String kefu = "";

    private View root;

    /**
     * Public and static, and cleared right after onResume refetches. Nothing in this class sets it
     * to true.
     */
    public static boolean needRefresh;

    /**
     * 设置用户信息
     *
     * @param obj
     */
    private void setUserInfo(JSONObject obj) {
        // A null obj, from a response without "data", throws on the first call and is caught
        // below. Views set before the failing call keep their new values, and the rest keep their
        // old ones.
        try {
            //分享返回的信息
            shareData = obj.optJSONObject("share_data");

            // 客服电话
            kefu = obj.optString("custom_phont");
            customerPhoneText.setText(kefu);

            // 姓名
            String name = obj.optString("user_name");
            // An empty name shows a placeholder text in the base color instead.
            if (TextUtils.isEmpty(name)) {
                userNameText.setText("\u59d3\u540d\u672a\u5b8c\u5584");
                userNameText.setTextColor(getResources().getColor(R.color.base_color));
            } else {
                userNameText.setText(name);
            }
            // 求职状态
            JSONArray jobArray = new JSONArray("[" +
                    "{'code':'1','name':'\u4e0d\u5728\u804c\uff0c\u6b63\u5728\u627e\u5de5\u4f5c'}," +
                    "{'code':'2','name':'\u5728\u804c\uff0c\u6253\u7b97\u6362\u5de5\u4f5c'}," +
                    "{'code':'3','name':'\u5728\u804c\uff0c\u8003\u8651\u673a\u4f1a'}," +
                    "{'code':'4','name':'\u4e0d\u8003\u8651\u6362\u5de5\u4f5c'}]");
            // The first entry of the fixed list is the fallback. With no job_state the view shows
            // its name, and with an empty or "0" job_state_id the tag becomes "1".
            String name1 = jobArray.optJSONObject(0).optString("name");
            String code = jobArray.optJSONObject(0).optString("code");
            String jobState = obj.optString("job_state");
            String jobStateId = obj.optString("job_state_id");

            jobStateText.setText(TextUtils.isEmpty(jobState) ? name1 : jobState);
            // The tag holds the code that saveJobState later sends, so the text and the tag must
            // describe the same state.
            if (TextUtils.isEmpty(jobStateId) || TextUtils.equals(jobStateId, "0"))
                jobStateText.setTag(code);
            else
                jobStateText.setTag(jobStateId);
            // 头像图片
            ImageLoader.getInstance().loadCircle(getActivity(), obj.optString("photo_url"), avatarView, R.mipmap.user_photo_icon);

            // 简历完成度
            resumeCompleteText.setText("\u5b8c\u5584\u5ea6" + obj.optString("complete_percent") + "%");
            // 简历投递次数
            deliveryCountText.setText(obj.optString("apply_count"));
            //面试邀请数量
            interviewCountText.setText(obj.optString("invite_total"));
            //视频面试 未面试数量
            videoCountText.setText(obj.optString("rtc_total"));
            //返现数量
            cashBackCountText.setText(obj.optString("recash_total"));


            // The channel row is visible only when the server's is_show_channel flag is true. The
            // name shown comes from AppConfig.channel, not from the response.
            channelLayout.setVisibility(obj.optBoolean("is_show_channel") ? View.VISIBLE : View.GONE);
            channelNameText.setText(AppConfig.channel);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查看版本是否更新
     */
    private void checkAppVersion() {
        //实现从网络获得版本信息
        NetWorkRequestUtils.sendRequest(getActivity(), "check_version", null, response -> {
            // Only reads the response. Parse errors, or a missing "data" object, end in the catch,
            // which logs them.
            try {
                JSONObject object = new JSONObject(response);
                boolean success = object.optBoolean("success");
                if (success) {
                    JSONObject data = object.optJSONObject("data");
                    int newVerCode = data.optInt("vercode");
                    int shouldInforceVer = data.optInt("forcever");
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        });
    }

    /**
     * 修改求职状态
     */
    private void editJobState() {
        // The text is captured before the picker opens, and the callback compares against it.
        // Choosing the same state again sends no request.
        String jobState = jobStateText.getText().toString();
        OptionPickerHelper.getInstance().showOptionDialog(getActivity(), jobStateText, "5", "", "\u6c42\u804c\u72b6\u6001", () -> {
            String s = jobStateText.getText().toString();
            if (!TextUtils.equals(s, jobState))
                saveJobState();
        });
    }

    private void initViews() {
        avatarView = findView(root, R.id.iv_headPortrait);
        userNameText = findView(root, R.id.tv_userName);
        deliveryCountText = findView(root, R.id.tv_deliveryRecordsCount);
        interviewCountText = findView(root, R.id.tv_interviewInvitationCount);
        videoCountText = findView(root, R.id.tv_videoInterViewCount);
        cashBackCountText = findView(root, R.id.tv_cashBackCount);
        customerPhoneText = findView(root, R.id.tv_customerPhone);

        AppBarLayout appBarLayout = findView(root, R.id.appBarLayout);

        findViewClickable(root, R.id.ll_deliveryRecords, true);
        findViewClickable(root, R.id.ll_interviewInvitation, true);
        findViewClickable(root, R.id.tv_collectionPosition, true);
        findViewClickable(root, R.id.tv_gossip, true);
        findViewClickable(root, R.id.tv_feedBack, true);
        findViewClickable(root, R.id.rl_customerPhone, true);
        findViewClickable(root, R.id.btn_exitLogin, true);
        findViewClickable(root, R.id.tv_shareApp, true);
        findViewClickable(root, R.id.tv_privacyPolicy, true);
        findViewClickable(root, R.id.rl_enterpriseLogin, true);
        findViewClickable(root, R.id.ll_videoInterView, true);
        findViewClickable(root, R.id.ll_cashBack, true);
        findViewClickable(root, R.id.tv_my_browse_history, true);

        // findViewClickable returns the view it bound, so the cast keeps a reference used for both
        // text and tag.
        jobStateText = (TextView) findViewClickable(root, R.id.tv_jobState, true);

        findViewClickable(root, R.id.rl_myCenterEditResumeLayout, true);
        resumeCompleteText = findView(root, R.id.tv_myCenterEditResumeComplete);

        findViewClickable(root, R.id.rl_updateAppVersion, true);
        updateVersionText = (TextView) findViewClickable(root, R.id.tv_updateAppVersion, true);
        findViewClickable(root, R.id.tv_privacySetting, true);
        channelNameText = findView(root, R.id.tv_appChannelName);
        channelLayout = findView(root, R.id.rl_appChannelName);

        HomePageFragment.fetchCashUrl(getActivity());
    }

    /**
     * 获取用户信息并检查版本
     */
    private void getData() {
        // The local version name is set before any request, so it shows even when the requests
        // fail.
        updateVersionText.setText(AppUtils.getVersionName());

        //获取基本数据
        NetWorkRequestUtils.sendRequest(getActivity(), "get_user", null, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                // An unsuccessful response leaves the views as they were, including values from an
                // earlier load.
                if (obj.optBoolean("success")) {
                    JSONObject dataObj = obj.optJSONObject("data");
                    setUserInfo(dataObj);
                }
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        });

        checkAppVersion();
    }

    /**
     * 保存求职信息
     */
    private void saveJobState() {
        // Reads the code stored by setUserInfo or by the picker on the same view.
        String code = (String) jobStateText.getTag();

        showLoadingDialog("\u4fdd\u5b58\u4e2d...");
        // The code is appended to the request name as an apply_status query parameter.
        NetWorkRequestUtils.sendRequest(getActivity(), "set_applystatus&apply_status=" + code, null, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean success = jsonObject.optBoolean("success");
                ToastUtils.showShortToast(success ? "\u4fdd\u5b58\u6210\u529f" : "\u4fdd\u5b58\u5931\u8d25");
            } catch (JSONException e) {
                e.getLocalizedMessage();
            } finally {
                // The loading dialog is dismissed in finally, so it closes after both a parsed and
                // an unparsable response.
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the delivery records launch in onClick. The returned
        // "resumeDeliveryCount" replaces the shown count, and it becomes 0 when the extra is
        // absent.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            } else {

                int mCount = data.getIntExtra("resumeDeliveryCount", 0);
                deliveryCountText.setText(String.valueOf(mCount));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.ll_deliveryRecords://投递记录
                Intent intent = new Intent(getActivity(), ResumeDeliveryRecordActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_interviewInvitation://面试邀请
                AppUtils.openActivity(getActivity(), InterviewNoteActivity.class);
                break;
            case R.id.tv_collectionPosition://我的收藏
                AppUtils.openActivity(getActivity(), MyCollectionActivity.class);
                break;
            case R.id.tv_gossip://八卦
                AppUtils.openActivity(getActivity(), GossipActivity.class);
                break;
            case R.id.tv_feedBack://意见反馈
                AppUtils.openActivity(getActivity(), FeedbackActivity.class);
                break;
            case R.id.rl_customerPhone://客服电话
                AppUtils.callPhone(kefu, getActivity());
                break;
            case R.id.btn_exitLogin://退出登录
                logout();
                break;
            case R.id.tv_shareApp://分享app
                if (shareData != null) {
                    new ShareDialog(getActivity(),
                            shareData.optString("share_title"),
                            shareData.optString("share_photo"),
                            shareData.optString("share_content"),
                            shareData.optString("share_link")).show();
                }
                break;
            case R.id.tv_privacyPolicy://隐私
                Intent privacyIntent = new Intent(getActivity(), PrivacyContentActivity.class);
                privacyIntent.putExtra("privacy_type", "privacy");
                startActivity(privacyIntent);
                break;
            case R.id.rl_enterpriseLogin://企业登陆
                AppUtils.openActivity(getActivity(), EnterpriseLoginActivity.class);
                break;
            case R.id.ll_videoInterView://视频面试
                AppUtils.openActivity(getActivity(), VideoInterviewResultListActivity.class);
                break;
            case R.id.ll_cashBack://拿红包
                // The URL is fetched twice: once to check that it is non-empty and once to open
                // it.
                if (!TextUtils.isEmpty(HomePageFragment.fetchCashUrl(getActivity())))
                    AppUtils.openWebPage(getActivity(),
                            HomePageFragment.fetchCashUrl(getActivity()),
                            "");
                break;
            case R.id.rl_myCenterEditResumeLayout://编辑简历
                AppUtils.openActivity(getActivity(), ResumeActivity.class);
                break;
            case R.id.tv_jobState://求职状态
                editJobState();
                break;
            case R.id.tv_privacySetting://隐私设置
                AppUtils.openActivity(this, MyPrivacySettingActivity.class);
                break;
            case R.id.tv_my_browse_history://浏览记录
                AppUtils.openActivity(getActivity(), MyBrowseHistoryActivity.class);
                break;
            case R.id.rl_updateAppVersion:
                // A manual check from the version row, separate from the version request sent in
                // getData.
                new UpdateChecker(this).checkForUpdate();
                break;
            case R.id.appBarLayout:
                MainActivity.currentInstance.switchTab(3);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is reused when the fragment's view is recreated, so initViews binds
        // views only once.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_my_center, container, false);
            initViews();
        }
        // A reused root may still be attached to its previous container, and adding a view that
        // already has a parent throws IllegalStateException. Detaching it first avoids that.
        ViewGroup viewGroup = (ViewGroup) root.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(root);
        }
        // Runs on every view creation, even when the views themselves are reused.
        getData();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor(R.color.color_f8f8f8);

        // The flag is cleared after getData is called, not when its response arrives.
        if (needRefresh) {
            getData();
            needRefresh = false;
        }
    }

    public void logout() {
        // Sent with no context and no callback, so the local state below is cleared without
        // waiting for the server.
        NetWorkRequestUtils.sendRequest(null, "logout", null, null);
        ImManager.getInstance().logout();
        PreferenceUtils.setLoginType(false);
        PreferenceUtils.setLoginToken("");
        AppCache.putCached("8", "");
        AppCache.putCached("5", "");
        LoginActivity.loggedOut = false;
        AppConfig.mainTabSubIndex = 0;
        AppConfig.mainTabIndex = 0;
        // 清除缓存的拿红包链接
        HomePageFragment.cashUrl = "";
        // Opened after all cached login state and tab indexes are reset, so the login screen
        // starts from a cleared state.
        LoginActivity.launch(getActivity(), true);
    }
}
