package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.PhotoSelectAndUploadUtils;
import com.lorrera.bluecollar.utils.ShareDialog;
import com.lorrera.bluecollar.utils.WebJsInterface;

import java.io.File;

/**
 * 网页页面：打开 extra "url"；show_top 为 "1" 时网页自带顶栏（其返回键调用 commonReturn），不显示本页标题栏。
 * Pages call WebJsInterface as window.android; a page's file input picks a photo through EditPicturesActivity.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String shareUrl, shareTitle, shareSummary, shareImage;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initTitleBar();
        setBackIconVisible(true);
        if (TextUtils.equals("1", getIntent().getStringExtra("show_top"))) {
            findView(R.id.rl_title).setVisibility(View.GONE);
        }

        webView = findView(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new WebJsInterface(this), "android");
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback, FileChooserParams params) {
                PhotoSelectAndUploadUtils.photoSelect(WebViewActivity.this, (success, photoPath) ->
                                callback.onReceiveValue(success && !TextUtils.isEmpty(photoPath)
                                        ? new Uri[]{Uri.fromFile(new File(photoPath))} : null),
                        () -> callback.onReceiveValue(null));
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 网页控制右上角的分享按钮（由网页的 JS 线程调用）
     */
    public void showShareButton(boolean isShow, String url, String title, String summary, String imagePath) {
        runOnUiThread(() -> {
            shareUrl = url;
            shareTitle = title;
            shareSummary = summary;
            shareImage = imagePath;
            setRightTitle(isShow, "分享");
        });
    }

    @Override
    public void onRightClick() {
        new ShareDialog(this, shareTitle, shareImage, shareSummary, shareUrl).show();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
