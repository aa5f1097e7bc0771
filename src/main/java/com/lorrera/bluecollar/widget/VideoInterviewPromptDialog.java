/*
 * Shows a dimmed promotional dialog built from advertData: a banner image and one line naming a
 * station and a job count, with the station colored. The button opens WebViewActivity on the
 * advert's link, passing source "adv" and show_top, and then dismisses. Tapping outside also
 * dismisses. Missing fields come back from optString as empty strings.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.WebViewActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;

import org.json.JSONObject;

public class VideoInterviewPromptDialog extends BaseDialog {

    private Activity activity;
    private JSONObject advertData;

    public VideoInterviewPromptDialog(Activity context, JSONObject advertData) {
        super(context, R.style.basic_Alert_Dialog);
        this.activity = context;
        this.advertData = advertData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_apply_video_interview_promt);
        // The window behind is dimmed with a dim amount of 0.7.
        setWindowDim(0.7f);
        setCanceledOnTouchOutside(true);
        bindAdvert();
    }

    private void bindAdvert() {
        ImageView iv_advert = (ImageView) findViewById(R.id.iv_advert);
        TextView tv_advertText = (TextView) findViewById(R.id.tv_advertText);
        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        // For example, station "A" and job_num "3" give "A等3个岗位待面试中.." with "A" drawn in #0ddfce.
        String advertText = "<font color=#0ddfce>" + advertData.optString("station") + "</font>" + "等" + advertData.optString("job_num") + "个岗位待面试中..";
        tv_advertText.setText(AppUtils.fromHtml(advertText));
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", advertData.optString("link"));
                intent.putExtra("source", "adv");
                intent.putExtra("show_top", advertData.optString("show_top"));
                activity.startActivity(intent);
                dismiss();
            }
        });

        // Loads the "banner" URL into iv_advert through the shared ImageLoader, passing a mipmap
        // resource and the value 10 with it.
        ImageLoader.getInstance().loadRounded(activity, advertData.optString("banner"), iv_advert, R.mipmap.yunyingjiazaishibaix2, 10);
    }
}
