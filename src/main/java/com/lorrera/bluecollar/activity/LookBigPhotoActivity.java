/*
 * Shows a list of images full screen in a swipeable pager, starting at the index passed in the
 * intent. Each page is a LookBigPhotoFragment built by PhotoPagerAdapter from one entry of
 * "image_urls", and every page gets the same larger-image url from "BAGUA_BIG_IMAGE". A text
 * indicator tracks the current page, and the position is saved so recreation returns to the same
 * page.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LookBigPhotoActivity extends BaseActivity {

    private int currentPosition;
    private String sourcePage = "";
    private String bigImageUrl = "";

    private LookBigPhotoViewPager pager;
    private TextView indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_big_photo);

        sourcePage = getIntent().getStringExtra("whichPage");
        bigImageUrl = getIntent().getStringExtra("BAGUA_BIG_IMAGE");

        currentPosition = getIntent().getIntExtra("image_index", 0);
        // May be null; the adapter then reports zero pages.
        ArrayList<String> imgUrls = getIntent().getStringArrayListExtra("image_urls");
        pager = (LookBigPhotoViewPager) findViewById(R.id.pager);
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), imgUrls);
        pager.setAdapter(pagerAdapter);

        indicator = (TextView) findViewById(R.id.indicator);
        // Starts at page 1 of the total; the listener set next rewrites it whenever the selected
        // page changes.
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the second page shows position 2 of the count.
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A saved position wins over the intent's index, so recreation keeps the page the user was
        // on.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("STATE_POSITION");
        }

        pager.setCurrentItem(currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> imageUrls;

        public PhotoPagerAdapter(FragmentManager fm, ArrayList<String> imgUrls) {
            super(fm);
            this.imageUrls = imgUrls;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of throwing.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = "";
            try {
                // 相册页面传入的是包含 url 的 JSON 字符串
                if (!TextUtils.isEmpty(sourcePage) && sourcePage.equals("UploadAlbumActivity")) {
                    // Entries from that page are JSON strings holding a "url" field; in every
                    // other case the entry is the url itself, and a parse failure leaves url
                    // empty.
                    JSONObject obj = new JSONObject(imageUrls.get(position));
                    url = obj.getString("url");
                } else if (!TextUtils.isEmpty(sourcePage) && sourcePage.equals("GossipFragment")) {
                    url = imageUrls.get(position);
                } else {
                    url = imageUrls.get(position);
                }
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
            // The same larger-image url goes to every page, whatever its position.
            return LookBigPhotoFragment.newInstance(url, bigImageUrl);
        }
    }
}
