/*
 * Exposes @JavascriptInterface methods that a page in WebViewActivity can call to open app
 * screens, start a chat, dial a number, show sharing UI or close the page. Each method turns its
 * string arguments into an intent, a parameter map or a call on the held activity. Android runs
 * these methods on a WebView background thread rather than the UI thread.
 */
package com.lorrera.bluecollar.utils;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.lorrera.bluecollar.activity.ChatActivity;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.activity.ResumeActivity;
import com.lorrera.bluecollar.activity.VideoInterviewCompanyDetailActivity;
import com.lorrera.bluecollar.activity.VideoInterviewPositionDetailActivity;
import com.lorrera.bluecollar.activity.VideoInterviewResultListActivity;
import com.lorrera.bluecollar.activity.WebViewActivity;

import java.util.HashMap;

public class WebJsInterface {

    /**
     * The activity hosting the page, from which all navigation starts. Only chat, commonReturn and
     * isShowShareButton check it for null before use.
     */
    private WebViewActivity webActivity;

    public WebJsInterface(WebViewActivity activity){
        this.webActivity = activity;
    }

    @JavascriptInterface
    public void callPhone(String phone){
        AppUtils.callPhone(phone, webActivity);
    }

    @JavascriptInterface
    public void chat(String userID, String userName, String userHead){
        // Packs the target user's id, name and avatar under im_ keys into one map, sent as the
        // AppUtils.PARAM_MAP extra of the ChatActivity intent.
        if (webActivity != null) {
            HashMap<String,String> chatInfo = new HashMap<String, String>();
            chatInfo.put("im_targetUserId", userID);
            chatInfo.put("im_targetUserName", userName);
            chatInfo.put("im_targetUserHead", userHead);
            Intent intent = new Intent(webActivity,ChatActivity.class);
            intent.putExtra(AppUtils.PARAM_MAP,chatInfo);
            webActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void commonReturn(){
        if (webActivity != null) {
            webActivity.finish();
        }
    }

    @JavascriptInterface
    public void isShowShareButton(boolean isShow,String Shareurl,String ShareTitle, String ShareSummary, String StarImagePath) {
        if(webActivity!=null){
            // Forwards the flag and all share details unchanged to showShareButton.
            webActivity.showShareButton(isShow,Shareurl,ShareTitle,ShareSummary,StarImagePath);
        }
    }

    @JavascriptInterface
    public void perfectResume(){
        AppUtils.startActivity(webActivity,ResumeActivity.class);
    }

    @JavascriptInterface
    public void share(String shareTitle,String shareContent,String shareUrl) {
        // The three-argument form leaves the image slot empty.
        ShareDialog shareDialog = new ShareDialog(webActivity,shareTitle,"",shareContent,shareUrl);
        shareDialog.show();
    }

    @JavascriptInterface
    public void share(String shareTitle,String shareContent,String shareimgUrl,String shareUrl) {
        // JavaScript picks the overload by argument count. The image URL is the page's third
        // argument but ShareDialog's second, so the two argument orders differ.
        ShareDialog shareDialog = new ShareDialog(webActivity,shareTitle,shareimgUrl,shareContent,shareUrl);
        shareDialog.show();
    }

    /**
     * 视频面试-跳转公司详情页
     * @param company_flag 公司ID
     */
    @JavascriptInterface
    public void goVideoInterviewCompanyDetailActivity(String company_flag, String sid){
        // company_flag and sid go into the parameter map under their own names for the company
        // detail screen.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("company_flag", company_flag);
        params.put("sid", sid);
        AppUtils.startActivityWithParams(webActivity, VideoInterviewCompanyDetailActivity.class, params);
    }

    /**
     * 视频面试-跳转岗位详情页
     * @param netfair_job_flag 岗位ID
     */
    @JavascriptInterface
    public void goVideoInterviewJobDetailActivity(String netfair_job_flag, String sid){
        // netfair_job_flag and sid go into the parameter map under their own names for the
        // position detail screen.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("netfair_job_flag", netfair_job_flag);
        params.put("sid", sid);
        AppUtils.startActivityWithParams(webActivity, VideoInterviewPositionDetailActivity.class, params);
    }

    /**
     * 视频面试-跳转面试结果列表页
     */
    @JavascriptInterface
    public void goVideoInterviewResultList(){
        AppUtils.startActivity(webActivity, VideoInterviewResultListActivity.class);
    }

    /**
     * 跳转岗位详情页
     */
    @JavascriptInterface
    public void recashGoJobDetailActivity(String netfairJobFlag, String token){
        // Passes the hosting activity's simple class name as the source label, along with the job
        // flag and token.
        JobDetailsSlideActivity.startDetailsWithRecash(webActivity, webActivity.getClass().getSimpleName(), netfairJobFlag, token);
    }
}
