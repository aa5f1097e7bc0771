/*
 * Fills in the base web view activity by returning itself as both the web UI and the web listener.
 * Every page, progress, file, download and toolbar callback has an empty body, and the web view
 * and JavaScript interface providers return null.
 */
package com.lorrera.bluecollar.recruit.view.activity;

import android.webkit.WebResourceRequest;

import com.basic.tools.web.BasicUploadFile;
import com.basic.tools.web.BasicWebListener;
import com.basic.tools.web.BasicWebUi;
import com.basic.tools.web.BasicWebView;
import com.basic.tools.web.BasicWebViewActivity;
import com.basic.tools.web.JsInterfaceProvider;

/**
 * WebView 容器 Activity.
 */
public class WebViewActivity extends BasicWebViewActivity implements BasicWebUi, BasicWebListener {
    /**
     * Returning this makes the back, close and right click callbacks below the ones the base class
     * receives as its UI.
     */
    @Override
    public BasicWebUi createWebUi() {
        return this;
    }

    @Override
    public BasicWebListener createWebListener() {
        return this;
    }

    @Override
    public BasicWebView createWebView() {
        // Returns null, so this class supplies no web view instance.
        return null;
    }

    /**
     * Returns false for every back press, whatever the page state.
     */
    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public void onPageFinished(BasicWebView basicWebView, String s) {
    }

    @Override
    public void onInterceptRequest(BasicWebView basicWebView, WebResourceRequest webResourceRequest) {
    }

    @Override
    public void onProgressChanged(BasicWebView basicWebView, int i) {
    }

    @Override
    public void onReceivedTitle(BasicWebView basicWebView, String s) {
    }

    @Override
    public void onShowFileChooser(BasicWebView basicWebView, BasicUploadFile basicUploadFile) {
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }

    @Override
    public void onAttach(BasicWebView basicWebView) {
    }

    @Override
    public JsInterfaceProvider getJsInterfaceProvider() {
        return null;
    }

    @Override
    public void onBackClick() {
    }

    @Override
    public void onCloseClick() {
    }

    @Override
    public void onRightClick() {
    }

}
