/*
 * Screen-side callbacks that BasicWebViewActivity feeds with the attached view, title and
 * progress.
 */
package com.basic.tools.web;

/**
 * 网页容器的界面回调：标题栏按钮、标题与进度。
 */
public interface BasicWebUi {

    void onAttach(BasicWebView webView);

    void onReceivedTitle(BasicWebView webView, String title);

    void onProgressChanged(BasicWebView webView, int progress);

    void onBackClick();

    void onCloseClick();

    void onRightClick();
}
