/*
 * Sets up a full-screen WebView from pieces a subclass supplies: UI callbacks, a load listener and
 * an optional custom WebView. It enables JavaScript and injects an optional JS object. Page,
 * progress, title, file-chooser and download events are forwarded to the subclass callbacks before
 * the "url" extra is loaded. Back presses go to the subclass first, then to the page history, then
 * to normal finishing.
 */
package com.basic.tools.web;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.basic.tools.basic.BasicActivity;

/**
 * 网页容器：子类提供 WebView（为 null 时用默认的）、界面回调与加载回调，打开 Intent 中 "url" 的网页。
 */
public abstract class BasicWebViewActivity extends BasicActivity {

    protected BasicWebView webView;

    public abstract BasicWebUi createWebUi();

    public abstract BasicWebListener createWebListener();

    public abstract BasicWebView createWebView();

    /**
     * @return true 表示子类已处理返回键
     */
    public abstract boolean handleBackPress();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factories must return non-null objects, because they are used below without checks.
        BasicWebUi webUi = createWebUi();
        BasicWebListener listener = createWebListener();
        webView = createWebView();
        if (webView == null) webView = new BasicWebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        JsInterfaceProvider provider = listener.getJsInterfaceProvider();
        // Injected before loadUrl so the object is present on the first page; a null provider
        // injects nothing.
        if (provider != null) webView.addJavascriptInterface(provider.getJsInterface(), provider.getInterfaceName());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(webView, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // This runs off the main thread, so the listener must not touch views here;
                // returning null lets the WebView fetch the resource itself.
                listener.onInterceptRequest(webView, request);
                return null;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webUi.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                webUi.onReceivedTitle(webView, title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true tells the WebView the chooser is handled, which leaves the
                // listener responsible for calling the wrapped callback.
                listener.onShowFileChooser(webView, new BasicUploadFile(callback));
                return true;
            }
        });
        webView.setDownloadListener(listener::onDownloadStart);
        webUi.onAttach(webView);
        String url = getIntent().getStringExtra("url");
        // Without the extra, nothing is loaded and the page stays blank.
        if (url != null) webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (handleBackPress()) return;
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
