/*
 * Callbacks that BasicWebViewActivity forwards from its WebView clients, plus the JS interface to
 * inject.
 */
package com.basic.tools.web;

import android.webkit.WebResourceRequest;

/**
 * 网页加载过程的回调。
 */
public interface BasicWebListener {

    void onPageFinished(BasicWebView webView, String url);

    /**
     * Observational only: the activity always returns null afterwards, so the request loads
     * normally.
     */
    void onInterceptRequest(BasicWebView webView, WebResourceRequest request);

    void onShowFileChooser(BasicWebView webView, BasicUploadFile uploadFile);

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

    JsInterfaceProvider getJsInterfaceProvider();
}
