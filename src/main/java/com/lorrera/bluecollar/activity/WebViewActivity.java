/*
 * Shows a web page in a WebView inside the app's title-bar screen. onCreate reads the url and
 * show_top extras, puts the page's title into the title bar, sends file inputs to the photo picker
 * and then loads the page. Whether the starting URL is on the app's web host decides two things:
 * whether the JS bridge is added, and whether later links leave for the browser. Page script sets
 * the share fields through showShareButton, and onRightClick reads them to build the share dialog.
 * The back key walks the WebView history before it closes the screen.
 */
package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.PhotoSelectAndUploadUtils;
import com.lorrera.bluecollar.utils.ShareDialog;
import com.lorrera.bluecollar.utils.WebJsInterface;

import java.io.File;

/**
 * 网页页面：打开 extra "url"；show_top 为 "1" 时网页自带顶栏（其返回键调用 commonReturn），不显示本页标题栏。
 * The app's own pages call WebJsInterface as window.android; a page's file input picks a photo through EditPicturesActivity.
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
        String url = getIntent().getStringExtra("url");
        // Only the app's own pages get window.android, and they keep to the app's host: a link or
        // redirect to another site opens in the browser.
        final boolean ownPage = isOwnPage(url);
        if (ownPage) {
            webView.addJavascriptInterface(new WebJsInterface(this), "android");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // ownPage is fixed when the screen is created. If the first page was not one of
                // the app's own, this always returns false and the WebView follows every link
                // itself.
                if (ownPage && !isOwnPage(link)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true below takes over the callback, so every outcome hands it a value.
                // A picked, non-empty path gives a one-element file URI array; a failure, an empty
                // path or a cancel gives null.
                PhotoSelectAndUploadUtils.photoSelect(WebViewActivity.this, (success, photoPath) ->
                                callback.onReceiveValue(success && !TextUtils.isEmpty(photoPath)
                                        ? new Uri[]{Uri.fromFile(new File(photoPath))} : null),
                        () -> callback.onReceiveValue(null));
                return true;
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private static boolean isOwnPage(String url) {
        // A null URL is never own. Otherwise only the hosts are compared, so a page on
        // AppConfig.buildWebUrl()'s host with a different path still counts as own.
        return url != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AppConfig.buildWebUrl()).getHost());
    }

    /**
     * 网页控制右上角的分享按钮（由网页的 JS 线程调用）
     */
    public void showShareButton(boolean isShow, String url, String title, String summary, String imagePath) {
        // The fields are written on the UI thread, where onRightClick also reads them, so the
        // dialog sees all four values from one call.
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
        // History is unwound one page at a time before the activity itself handles back.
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
