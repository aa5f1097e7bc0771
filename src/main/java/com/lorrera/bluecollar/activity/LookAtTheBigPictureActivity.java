/*
 * Full-screen image pager. start() packs a list of small image URLs, an optional list of large
 * ones and a start index into an intent. This activity reads them back and builds one fragment per
 * small URL through a FragmentStatePagerAdapter. An indicator formatted from
 * R.string.viewpager_indicator with the 1-based page and the total follows the selected page.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.HackyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：查看大图封装逻辑
 */
public class LookAtTheBigPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private HackyViewPager viewPager;// 图片轮播Fragment
    /**
     * 0-based page shown first; defaults to 0 when the extra is absent.
     */
    private int currentIndex = 0;// 起始图片position
    private TextView indicatorView;
    /**
     * Both lists are replaced by the intent's lists in readIntentExtras, and can become null if
     * those extras are missing.
     */
    private List<String> bigImageUrls = new ArrayList<>();
    private List<String> smallImageUrls = new ArrayList<>();

    /**
     * 读取值
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // The source screen name is read but not kept.
        intent.getStringExtra("comeFromThatActivity");
        bigImageUrls = intent.getStringArrayListExtra("bigImageListData");
        smallImageUrls = intent.getStringArrayListExtra("smallImageListData");
        currentIndex = intent.getIntExtra("currentImageIndex", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_big_picture);
        readIntentExtras();   //读取值
        viewPager = (HackyViewPager) findView(R.id.viewpager);
        indicatorView = (TextView) findView(R.id.tv_indicator);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // The text starts at page 1. The listener is set before setCurrentItem, so moving to a
        // non-zero start index fires onPageSelected and corrects the text; for index 0 the page
        // does not change and "1" stays.
        String text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
        indicatorView.setText(text);
        viewPager.setCurrentItem(currentIndex);   //定位到当前图片
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count comes from the small list only. start() refuses an empty small list,
            // so a pager opened through it has at least one page.
            return smallImageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // When the large list is non-empty it is indexed by the same position, so it must have
            // at least as many entries as the small list. An empty or null large list yields ""
            // for each page.
            return LookAtTheBigPictureFragment.newInstance(smallImageUrls.get(position), bigImageUrls != null && bigImageUrls.size() > 0 ? bigImageUrls.get(position) : "");
        }
    }

    public static void start(Activity activity, int currentItem, List<String> smallImageUrls, List<String> bigImageUrls) {
        if (activity == null) {
            return;
        }
        if (smallImageUrls == null || smallImageUrls.size() == 0) {
            return;
        }
        // getLocalClassName is relative to the app package. "activity.MainActivity" becomes
        // "MainActivity"; a name without the "activity." prefix is used whole.
        String actBaseName = activity.getLocalClassName();//返回Activity本身的类名
        String actClassName = "";    //来源Activity的名字
        if (actBaseName.startsWith("activity.")) {
            int pointIndex = actBaseName.lastIndexOf(".");
            int actNameLength = actBaseName.length();
            actClassName = actBaseName.substring(pointIndex + 1, actNameLength);
        } else {
            actClassName = actBaseName;
        }
        Intent intent = new Intent(activity, LookAtTheBigPictureActivity.class);
        intent.putExtra("comeFromThatActivity", actClassName);
        intent.putExtra("currentImageIndex", currentItem);
        intent.putExtra("smallImageListData", (Serializable) smallImageUrls);
        // A null large list is sent as an empty list, which getItem then maps to "".
        intent.putExtra("bigImageListData", bigImageUrls != null ? (Serializable) bigImageUrls : new ArrayList<String>());
        activity.startActivity(intent); //跳到下一个页面
    }

    /**
     * 查看单张大图
     *
     * @param activity         活动
     * @param bigImageResource 大图的源
     */
    public static void startSingle(Activity activity, String bigImageResource, String smallImageResource) {
        // Returns early when the large resource is empty, so the emptiness check on it below
        // always passes.
        if (TextUtils.isEmpty(bigImageResource)) {
            return;
        }
        List<String> smallImageList = new ArrayList<>();
        List<String> bigImageList = new ArrayList<>();
        if (!TextUtils.isEmpty(bigImageResource)) {
            bigImageList.add(bigImageResource);
        }
        if (!TextUtils.isEmpty(smallImageResource)) {
            smallImageList.add(smallImageResource);
        }
        // Each list holds at most one entry, so the pager opens on page 0.
        start(activity, 0, bigImageList, smallImageList);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is 0-based, so selecting the third page shows 3 against the adapter's count.
        String text = getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
        indicatorView.setText(text);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
