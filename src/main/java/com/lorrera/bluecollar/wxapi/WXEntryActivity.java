/*
 * Receives WeChat SDK callbacks for login and share, handing every intent it gets to the
 * application-wide wxApi. Calling handleIntent on the launch intent, a new intent or an activity
 * result routes the response to onResp. onResp shows a toast and finishes for share responses and
 * for failed or cancelled logins.
 */
package com.lorrera.bluecollar.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lorrera.bluecollar.BlueCollarApplication;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.BaseActivity;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 处理微信登录与分享的回调
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * These values are compared with baseResp.getType() to tell login responses from share
     * responses.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // The launch intent goes to the SDK right away. If the SDK does not recognise it, the user
        // sees a failure toast and the activity closes.
        handleLoginIntent();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Response types other than these two match no case and leave the activity open.
        switch(baseResp.getType()){
            case RETURN_MSG_TYPE_SHARE://微信分享
                String shareMessage = "";
                // Only the cancel and denied codes set a message, but every share response then
                // finishes the activity.
                switch (baseResp.errCode){
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        shareMessage = "取消分享";
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        shareMessage = "分享失败";
                        break;
                }
                ToastUtils.showShortToast(shareMessage);
                finish();
                break;
            case RETURN_MSG_TYPE_LOGIN:
                // The loading dialog is shown before the code is checked. On ERR_OK it stays up
                // and the activity stays open, while every other code goes through
                // finishWithMessage, which dismisses it.
                showLoadingDialog("微信登录中...");
                switch (baseResp.errCode){
                    case BaseResp.ErrCode.ERR_OK:

                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        finishWithMessage("微信登录失败，用户取消授权");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        finishWithMessage("微信登录失败，用户拒绝授权");
                        break;
                    default:
                        finishWithMessage("");
                        break;
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls return this one.
        this.setIntent(intent);
        BlueCollarApplication.wxApi.handleIntent(intent, this);
    }

    private void handleLoginIntent() {
        try {
            if (!BlueCollarApplication.wxApi.handleIntent(this.getIntent(), this)){
                ToastUtils.showShortToast("微信登录失败!");
                finish();
            }
        } catch (Exception e) {
            // On an exception the message is only logged, and the activity is not finished here.
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BlueCollarApplication.wxApi.handleIntent(data, this);
    }

    /**
     * This is the shared exit path for failed logins: the dialog shown in onResp is dismissed
     * before the toast and finish.
     */
    private void finishWithMessage(String message){
        dismissLoadingDialog();
        ToastUtils.showShortToast(message);
        finish();
    }
}
