/*
 * Shows a three-page swipeable intro before the user enters the app. initPages inflates the three
 * page layouts and loads each guide image through Glide, scaled to the screen width. An inner
 * PagerAdapter adds and removes those same view instances, and page changes move the highlight
 * among three indicator dots. The button on the last page saves the guide flag, then opens login
 * when no token is stored and MainActivity otherwise. onCreate also makes the status bar
 * transparent and lays the content out behind it.
 */
package com.lorrera.bluecollar.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能引导页
 */

public class GuideActivity  extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds the three page views, created once; the adapter reuses these instances rather than
     * inflating one per position.
     */
    private List<View> pageViews = new ArrayList<>();
    private View circleFirst,circleSecond,circleThird;
    private LinearLayout circleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initPages();
        // setStatusBarColor is available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        // Light status bar icons need API 23 (M); older versions get LAYOUT_STABLE instead.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void enterApp() {
        // Without a token the guide stays open beneath the login screen; with one it finishes
        // after starting MainActivity.
        boolean needFinish = true;
        // The flag is saved before either navigation path.
        PreferenceUtils.setGuideFlag(true);
        String token = PreferenceUtils.getLoginToken();
        if (TextUtils.isEmpty(token)){
            LoginActivity.launch(this, true);
            needFinish = false;
        }else{
            AppUtils.jumpToActivity(this,MainActivity.class);
        }
        if (needFinish) {
            finish();
        }
    }

    private void initPages() {
        LayoutInflater li = LayoutInflater.from(this);
        View viewOne = li.inflate(R.layout.item_guide_one, null);
        ImageView view1Image = viewOne.findViewById(R.id.iv);
        loadGuideImage(view1Image,R.mipmap.guide1);
        View viewTwo = li.inflate(R.layout.item_guide_two, null);
        ImageView view2Image = viewTwo.findViewById(R.id.iv);
        loadGuideImage(view2Image,R.mipmap.guide2);
        View viewThree = li.inflate(R.layout.item_guide_three, null);
        ImageView view3Image = viewThree.findViewById(R.id.iv);
        loadGuideImage(view3Image,R.mipmap.guide3);
        pageViews.add(viewOne);
        pageViews.add(viewTwo);
        pageViews.add(viewThree);
        circleFirst = findViewById(R.id.view_circleFirst);
        circleSecond = findViewById(R.id.view_circleSecond);
        circleThird = findViewById(R.id.view_circleThree);
        circleLayout = findViewById(R.id.ll_circle);
        ViewPager viewPager = findViewById(R.id.viewPager);
        PagerAdapter mPagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // 进入App
        pageViews.get(pageViews.size() - 1).findViewById(R.id.btn_goMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterApp();
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a view matches a key
            // exactly when they are the same object.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages come from pageViews instead of fresh inflation, so destroyItem must remove a
            // view from the container before it can be added again.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Loading at SIZE_ORIGINAL gives the bitmap's real dimensions, so its aspect ratio is known
     * before the view is sized.
     */
    private void loadGuideImage(final ImageView view, int resId){
        Glide.with(this)
                .asBitmap()
                .load(resId)
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        int screenWidth = AppUtils.getScreenWidth(GuideActivity.this);
                        // Keeps the aspect ratio at full screen width; for example, a 750×1334
                        // image on a 1080-pixel-wide screen gets 1080*1334/750 = 1920 pixels after
                        // integer division.
                        int bitmapScaleHeight = screenWidth * bitmapHeight / bitmapWidth;
                        // The cast requires the ImageView's parent to be a LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        params.height = bitmapScaleHeight;
                        params.width = screenWidth;
                        view.setLayoutParams(params);
                        view.setImageBitmap(bitmap);
                    }

                });
    }

    private void updateIndicator(int page) {
        // The dot row is hidden only for position 3, and each dot takes the selected shape only
        // when its index equals the page.
        circleLayout.setVisibility(page == 3 ? View.GONE : View.VISIBLE);
        circleFirst.setBackground(getResources().getDrawable(page == 0 ? R.drawable.shape_guide_circle_select : R.drawable.shape_guide_circle_default));
        circleSecond.setBackground(getResources().getDrawable(page == 1 ? R.drawable.shape_guide_circle_select : R.drawable.shape_guide_circle_default));
        circleThird.setBackground(getResources().getDrawable(page == 2 ? R.drawable.shape_guide_circle_select : R.drawable.shape_guide_circle_default));
    }
}
