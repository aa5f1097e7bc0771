/*
 * Bottom-aligned dialog that shares one web page, given as title, summary, target link and
 * optional image link, to QQ, QQ zone, a WeChat chat or WeChat moments. A click on a target checks
 * that the needed app is installed, except for QQ zone, and calls shareTo, which builds a Bundle
 * for the QQ SDK or a WXMediaMessage for the WeChat SDK. A LoadingDialog is shown while sharing
 * and closed once the request is handed off, when this dialog loses window focus, or when it is
 * dismissed.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorrera.bluecollar.BlueCollarApplication;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.widget.BaseDialog;
import com.lorrera.bluecollar.widget.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 分享弹窗
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener{


    private String title = "";
    private String targetUrl = "";
    /**
     * May be null or empty; shareTo then falls back to a fixed default image link instead.
     */
    private String imageUrl = "";
    private String summary = "";
    private LoadingDialog loadingDialog = null;
    /**
     * Used for the loading dialog, the thumbnail load and both SDK share calls.
     */
    private Activity activity;

    public ShareDialog(Activity context, String title, String imageUrl, String summary, String targetUrl) {
        super(context, R.style.basic_Alert_Dialog);
        this.title = title;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_share);
        // Passes a 0.4 dim value and bottom gravity to the BaseDialog helper, so the dialog sits
        // at the bottom over a dimmed background.
        setWindowDimAndGravity(0.4f, Gravity.BOTTOM);

        initViews();
    }


    /**
     * 失去焦点时关闭分享进度框。
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            dismissProgress();
        }
    }

    /**
     * 初始化分享UI
     */
    public void initViews() {
        this.findViewById(R.id.btn_cancel).setOnClickListener(this);

        TextView qq = (TextView) findViewById(R.id.iv_qq);
        TextView wechat = (TextView) findViewById(R.id.iv_weChat);
        TextView QQzone = (TextView) findViewById(R.id.iv_qqZone);
        TextView wechatmoments = (TextView) findViewById(R.id.iv_weChatMoments);


        qq.setOnClickListener(this);
        QQzone.setOnClickListener(this);
        wechat.setOnClickListener(this);
        wechatmoments.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                dismiss();
                break;
            }
            case R.id.iv_qq: {
                if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                    shareTo(1);
                } else {
                    ToastUtils.showShortToast("未检测到QQ,请安装后分享");
                }
                break;
            }
            case R.id.iv_qqZone: {
                // QQ zone sharing runs without an installed-app check, unlike the other three
                // targets.
                shareTo(2);
                break;
            }
            case R.id.iv_weChat: {
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                shareTo(3);
                } else {
                    ToastUtils.showShortToast("未检测到微信,请安装后分享");
                }
                break;
            }
            case R.id.iv_weChatMoments: {
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                shareTo(4);
                } else {
                    ToastUtils.showShortToast("未检测到微信,请安装后分享");
                }
                break;
            }
        }

    }

    @Override
    public void dismiss() {
        // Also closes the progress dialog, so it cannot remain on screen after this dialog is
        // gone.
        super.dismiss();
        dismissProgress();
    }

    /**
     * 显示分享进度框
     */
    private void showProgress() {
        // Creates and shows the loading dialog only when none exists, so repeated calls show a
        // single one; a touch outside it cancels it.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity, "分享中...");
            loadingDialog.show();
            loadingDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 取消分享进度框展示
     */
    private void dismissProgress() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            // Resetting to null lets the next showProgress create a fresh dialog.
            loadingDialog = null;
        }
    }

    // type: 1 QQ, 2 QQ空间, 3 微信好友, 4 微信朋友圈
    private void shareTo(final int type) {
        showProgress();

        // Local default image link used when the imageUrl field is empty; it shadows the field,
        // which is why the field is read as this.imageUrl below.
        String imageUrl="http://assets.jobapp.example/img/blue/com_default.png";

        if (type == 1 || type == 2) {
            Bundle params = new Bundle();
            // req_type 1 is always sent to the QQ SDK, and cflag 1 is added only for type 2, the
            // QQ zone target.
            params.putInt("req_type", 1);
            if (type == 2) {
                params.putInt("cflag", 1);
            }
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", targetUrl);
            if (TextUtils.isEmpty(this.imageUrl)) {
                params.putString("imageUrl", imageUrl);
            } else {
                params.putString("imageUrl", this.imageUrl);
            }

            // Only errors are reported to the user; completion and cancel do nothing.
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {

                }

                @Override
                public void onError(UiError uiError) {
                    ToastUtils.showShortToast("分享失败,请稍后重试或向客服反馈!");
                }

                @Override
                public void onCancel() {

                }
            };
            BlueCollarApplication.tencent.shareToQQ(activity, params, listener);

            // Closed right after shareToQQ returns rather than in the listener, so the progress
            // dialog does not wait for the share result.
            dismissProgress();

        } else if (type == 3 || type == 4) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = targetUrl;
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = summary;
            // The thumbnail loads asynchronously and the WeChat request is sent only from this
            // callback, so the progress dialog stays until the load reports back; a null bitmap
            // still sends the message, just without a thumbnail.
            ImageLoader.getInstance().loadBitmapCallback(activity, !TextUtils.isEmpty(this.imageUrl)?this.imageUrl:imageUrl, new ImageLoader.BitmapCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap!=null){
                        msg.setThumbImage(bitmap);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "share";
                    req.message = msg;
                    // Type 3 sends to a single chat, type 4 to the timeline.
                    req.scene = type == 3 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    BlueCollarApplication.wxApi.sendReq(req);
                    dismissProgress();
                }
            });

        }
    }

}
