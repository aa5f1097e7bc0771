/*
 * A two-tab favorites screen whose ViewPager holds a positions fragment at index 0 and a companies
 * fragment at index 1. changeTab keeps both tab labels' colors, their indicator images and the
 * pager's page in step. Tapping a tab label and swiping a page both end in changeTab, so the
 * header follows the shown page.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.bluecollar.R;

public class MyCollectionActivity extends BaseActivity {
    private TextView tab_collectionPosition;
    private ImageView iv_collectionPosition;
    private TextView tab_collectionCompany;
    private ImageView iv_collectionCompany;
    private ViewPager viewPager;

    /**
     * index 0 highlights the positions tab and index 1 the companies tab. The other label turns
     * gray, and its indicator becomes INVISIBLE, which keeps its space in the layout.
     */
    private void changeTab(int index) {
        tab_collectionPosition.setTextColor(ContextCompat.getColor(this, index == 0 ? R.color.base_color : R.color.color_666666));
        tab_collectionCompany.setTextColor(ContextCompat.getColor(this, index == 1 ? R.color.base_color : R.color.color_666666));
        iv_collectionPosition.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        iv_collectionCompany.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
        // Changing the page here makes the pager call onPageSelected, which calls changeTab again
        // with the same index. Setting the page it is already on does not select a new page, so
        // the loop stops after one repeat.
        viewPager.setCurrentItem(index);
    }

    private void initViews() {
        initTitleBar();
        setTitleLineVisible(false);
        setTitleText("\u6211\u7684\u6536\u85cf");
        iv_collectionPosition = findView(R.id.iv_collectionPosition);
        iv_collectionCompany = findView(R.id.iv_collectionCompany);
        tab_collectionPosition = (TextView) findViewWithClick(R.id.tv_collectionPosition, true);
        tab_collectionCompany = (TextView) findViewWithClick(R.id.tv_collectionCompany, true);
        viewPager = findView(R.id.viewPager);
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // 滑动翻页时标签跟随
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe reaches the header only through this listener.
                changeTab(position);
            }
        });
        // Selects the first page, which matches the positions tab.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each label maps to a fixed index that must match the order in MyAdapter.getItem.
        switch (view.getId()) {
            case R.id.tv_collectionPosition:
                changeTab(0);
                break;
            case R.id.tv_collectionCompany:
                changeTab(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initViews();
    }

    class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Any position other than 0 gives the companies fragment. Since getCount is 2, only 0
            // and 1 are requested, and a fresh instance is built each time a page is recreated.
            if (position == 0) {
                fragment = MyCollectionPositionFragment.newInstance();
            } else {
                fragment = MyCollectionCompanyFragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Only delegates to the superclass.
            super.setPrimaryItem(container, position, object);
        }
    }
}
