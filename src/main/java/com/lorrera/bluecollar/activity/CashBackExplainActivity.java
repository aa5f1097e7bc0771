/*
 * Shows a title bar with a back button and a full-width explanation image resized to keep its
 * aspect ratio. Back clicks finish the activity.
 */
package com.lorrera.bluecollar.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;

public class CashBackExplainActivity extends BaseActivity {



    private ImageView bgImage;
    private void initContent() {
        initTitleBar() ;
        setBackIconVisible(true);
        setTitleText("入职奖励介绍");
        bgImage = (ImageView) findViewById(R.id.iv_bg);
        Glide.with(this).asBitmap().load(R.mipmap.bg_entry_award_explain).into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {// 原尺寸：Target.SIZE_ORIGINAL
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                int width = resource.getWidth();
                int height = resource.getHeight();

                int screenWidth = AppUtils.getScreenWidth(CashBackExplainActivity.this);
                // Height is scaled by the same ratio as the width. For example, a 750×1334 image
                // on a 1080-pixel-wide screen gives 1334 × 1080 / 750 = 1920 after integer
                // division. Multiplying before dividing keeps the precision.
                int reHeight = height * screenWidth / width;
                // The cast requires the image's parent to be a LinearLayout.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) bgImage.getLayoutParams();
                linearParams.height = reHeight;
                linearParams.width = screenWidth;
                bgImage.setLayoutParams(linearParams);
                bgImage.setImageBitmap(resource);
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_back_explain);
        setTitleBarColor(R.color.white);
        initContent();
    }
}
