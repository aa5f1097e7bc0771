/*
 * Shows a bundled HTML page from the app assets in a WebView, choosing the service agreement or
 * the privacy policy and its title from the privacy_type extra; any other value leaves the page
 * blank with no title set.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lorrera.bluecollar.R;

public class PrivacyContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_content);
        initTitleBar();

        WebView webView = findViewById(R.id.webView);
        String privacyType = getIntent().getStringExtra("privacy_type");
        if (TextUtils.equals(privacyType, "service")) {
            setTitleText("示例用户协议");
            webView.loadUrl("file:///android_asset/service_agreement.htm");
        } else if (TextUtils.equals(privacyType, "privacy")) {
            setTitleText("隐私政策");
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        }
    }

    /**
     * Closes directly, without calling the base back handler.
     */
    @Override
    public void onBackClick() {
        finish();
    }
}
