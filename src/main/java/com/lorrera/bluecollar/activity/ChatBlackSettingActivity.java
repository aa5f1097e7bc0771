/*
 * Settings screen for one chat partner, with a switch that adds or removes that user from the NIM
 * SDK blacklist and a row that opens the common phrases screen. onCreate binds the views before
 * reading the intent and the current blacklist state, because drawing the switch needs
 * switchImage. isBlack mirrors the SDK's blacklist and changes only in a success callback.
 * Failures redraw the unchanged state and show a toast.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;

/**
 * 黑名单设置
 */
public class ChatBlackSettingActivity extends BaseActivity {
    private ImageView switchImage;
    private String targetUserId = "";
    private String targetUserName = "";
    /**
     * Local copy of the blacklist state; the switch image is drawn only from it.
     */
    private boolean isBlack = false;

    /**
     * targetUserId is read without a default, while the name falls back to "" so the toasts still
     * read cleanly. isInBlackList returns its answer directly, so the switch shows the current
     * state as soon as the screen opens.
     */
    private void readIntentAndState() {
        targetUserId = getIntent().getStringExtra("im_targetUserId");
        targetUserName = getIntent().getStringExtra("im_targetUserName");
        targetUserName = TextUtils.isEmpty(targetUserName) ? "" : targetUserName;
        isBlack = NIMClient.getService(FriendService.class).isInBlackList(targetUserId);
        updateSwitchImage();
    }

    private void initViews() {
        initTitleBar();
        setTitleText("设置");
        switchImage = (ImageView) findViewWithClick(R.id.iv_black_switch, true);
        findViewWithClick(R.id.rl_setChatAutoSendMessage, true);
    }

    private void updateSwitchImage() {
        if (isBlack){
            switchImage.setImageResource(R.mipmap.switch_on_internal);
        }else {
            switchImage.setImageResource(R.mipmap.switch_off_internal);
        }

    }

    /**
     * Asks the SDK for the change. isBlack flips only in onSuccess, so a failed or thrown request
     * leaves it as it was and updateSwitchImage just redraws the same image.
     */
    public void setBlacklisted(boolean isAddToBlackList){
        if (isAddToBlackList){
            NIMClient.getService(FriendService.class)
                    .addToBlackList(targetUserId)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            isBlack = true;
                            updateSwitchImage();
                            ToastUtils.showShortToast(targetUserName + "加入黑名单成功");
                        }

                        @Override
                        public void onException(Throwable exception) {
                            updateSwitchImage();
                            ToastUtils.showShortToast(targetUserName + "加入黑名单失败");
                        }

                        @Override
                        public void onFailed(int code) {
                            updateSwitchImage();
                            ToastUtils.showShortToast(targetUserName + "加入黑名单失败");
                        }
                    });
        }else{
            NIMClient.getService(FriendService.class)
                    .removeFromBlackList(targetUserId)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            isBlack = false;
                            updateSwitchImage();
                            ToastUtils.showShortToast(targetUserName + "解除黑名单成功");
                        }

                        @Override
                        public void onFailed(int code) {
                            updateSwitchImage();
                            ToastUtils.showShortToast(targetUserName + "解除黑名单失败");
                        }

                        @Override
                        public void onException(Throwable exception) {
                            updateSwitchImage();
                            ToastUtils.showShortToast(targetUserName + "解除黑名单失败");
                        }
                    });
        }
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
            case R.id.iv_black_switch:
                // Toggles relative to the last confirmed state, not to what the image shows.
                setBlacklisted(!isBlack);
                break;
            case R.id.rl_setChatAutoSendMessage:
                AppUtils.startActivity(this, ChatCommonPhrasesActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_black_setting);

        initViews();
        readIntentAndState();
    }
}
