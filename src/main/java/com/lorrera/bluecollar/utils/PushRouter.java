/*
 * Opens an advert's link in WebViewActivity, marking the source as "adv" and passing the advert's
 * show_top value; an advert without a link opens nothing.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrera.bluecollar.activity.WebViewActivity;

import org.json.JSONObject;

/**
 * 推送与广告位的跳转：打开其链接页（与 VideoInterviewPromptDialog 同样的 url / source / show_top）
 */
public class PushRouter {

    public void openAdvert(Activity activity, JSONObject advert) {
        String link = advert.optString("link");
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", link);
        intent.putExtra("source", "adv");
        // optString gives "" when show_top is absent, so this extra is always a String.
        intent.putExtra("show_top", advert.optString("show_top"));
        activity.startActivity(intent);
    }
}
