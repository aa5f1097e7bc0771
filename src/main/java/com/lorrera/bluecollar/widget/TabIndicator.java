/*
 * Shows a horizontally scrolling strip of tabs built from AccountState entries and kept in step
 * with a ViewPager. setTabTitles measures each name's text width, adding 45 px when the entry is
 * enabled, and widens the shared padding to reach minTabWidth when fitToWidth is set. It then
 * inflates one RelativeLayout per tab and sizes the indicator. Tab i takes tabWidths[i] +
 * tabPadding pixels, and both the centring scroll and the indicator maths are built on that sum.
 * Taps go through setSelectedTab, pager callbacks go to onTabChanged and updateIndicatorPosition,
 * and onTabChanged restyles the tabs and posts the scroll.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.entity.AccountState;

import java.util.List;

public class TabIndicator extends HorizontalScrollView implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    
    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }
    
    private Context context;
    private ViewPager viewPager;
    private OnTabSelectedListener listener;
    private Handler handler;
    private List<AccountState> tabTitles;
    /**
     * Text width of each tab in px, not counting tabPadding.
     */
    private int[] tabWidths;
    private int tabCount;
    private LinearLayout tabContainer;
    private RelativeLayout[] tabViews;
    private int minTabWidth;
    /**
     * Set to -1 by setTabTitles, so any valid index passes setSelectedTab's change check.
     */
    private int selectedIndex;
    private int tabPadding;
    private int indicatorLeft;
    private int indicatorWidth;
    private int indicatorHeight;
    /**
     * Extra width added to a tab's width for the indicator; updateIndicatorPosition shifts the
     * left edge back by half of it.
     */
    private int indicatorPadding;
    /**
     * Page for which indicatorWidth and indicatorLeft were last computed, so they are recomputed
     * only when the page changes.
     */
    private int lastPosition;
    private int indicatorColor;
    private int textColor;
    private int selectedTextColor;
    private float textSizeNormal;
    private float textSizeSelected;
    private boolean showIndicator;
    private boolean fitToWidth;
    private ImageView indicatorView;

    protected TabIndicator() {
        super(null);
    }

    /**
     * Scrolls so the tab's centre sits at the middle of this view. With widths 100 and 120,
     * padding 20, tab 1 and a view 200 wide: start 120, centre 120 + 140 / 2 = 190, and scroll 190
     * - 100 = 90. A negative result is clamped to 0.
     */
    private void setTabAnimation(int position) {
        int totalWidth = 0;
        
        for (int i = 0; i < position; i++) {
            totalWidth += tabWidths[i] + tabPadding;
        }
        
        int scrollX = totalWidth + (tabWidths[position] + tabPadding) / 2;
        int scrollLeft = scrollX - getWidth() / 2;
        
        if (scrollLeft <= 0) {
            scrollLeft = 0;
        }
        smoothScrollTo(scrollLeft, 0);
    }

    /**
     * Relies on the tab layout's child order: 0 is the text, 1 is an icon shown for enabled
     * entries, and 2 is a marker shown only on the selected tab. Every tab is reset to normal
     * colour, size, typeface and a 16 px bottom margin; then the chosen one gets the selected
     * colour, size, bold type and a zero margin.
     */
    private void setTabStyle(int position) {
        for (int i = 0; i < tabCount; i++) {
            TextView tabText = (TextView) tabViews[i].getChildAt(0);
            tabText.setTextColor(textColor);
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
            tabText.setTypeface(Typeface.DEFAULT);
            boolean enabled = tabTitles.get(i).getEnabled();
            
            ImageView mIcon = (ImageView) tabViews[i].getChildAt(1);
            ImageView mIcon1 = (ImageView) tabViews[i].getChildAt(2);
            
            mIcon.setVisibility(enabled ? VISIBLE : View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabText.getLayoutParams();
            params.bottomMargin = 16;
            tabText.setLayoutParams(params);
            mIcon1.setVisibility(View.GONE);
        }
        
        TextView selectedTab = (TextView) tabViews[position].getChildAt(0);
        ImageView mIcon1 = (ImageView) tabViews[position].getChildAt(2);
        mIcon1.setVisibility(VISIBLE);
        selectedTab.setTextColor(selectedTextColor);
        selectedTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSelected);
        selectedTab.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedTab.getLayoutParams();
        params.bottomMargin = 0;
        selectedTab.setLayoutParams(params);
        indicatorView.setVisibility(showIndicator ? VISIBLE : View.GONE);
    }

    /**
     * Measures with one throwaway TextView's paint at textSizeNormal. For example, three tabs
     * totalling 300 px with padding 20 and minTabWidth 480 give 360 < 480, so the padding becomes
     * (480 - 300) / 3 = 60; integer division can leave a few pixels short.
     */
    private void measureTabs() {
        tabCount = tabTitles.size();
        TextView textView = new TextView(context);
        tabWidths = new int[tabCount];
        int totalWidth = 0;
        
        for (int i = 0; i < tabCount; i++) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
            if (tabTitles.get(i).getEnabled()) {
                tabWidths[i] = (int) textView.getPaint().measureText(tabTitles.get(i).getName()) + 45;
            } else {
                tabWidths[i] = (int) textView.getPaint().measureText(tabTitles.get(i).getName());
            }
            totalWidth += tabWidths[i];
        }
        
        // Spread the padding so the tabs fill the minimum width
        int contentWidth = tabPadding * tabCount + totalWidth;
        if (fitToWidth && contentWidth < minTabWidth) {
            tabPadding = (minTabWidth - totalWidth) / tabCount;
        }
    }

    /**
     * Needs measureTabs first for tabCount, tabWidths and the final padding; each tab's tag holds
     * its index for onClick.
     */
    private void buildTabs() {
        tabContainer.removeAllViews();
        tabViews = new RelativeLayout[tabCount];
        
        for (int i = 0; i < tabCount; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidths[i] + tabPadding, LayoutParams.MATCH_PARENT);
            tabViews[i] = (RelativeLayout) View.inflate(context, R.layout.viewpager_indicator_tab, null);
            tabViews[i].setLayoutParams(params);
            tabViews[i].setTag(i);
            tabViews[i].setOnClickListener(this);
            
            // Only the text and normal style are set here; selection styling comes from
            // setTabStyle.
            TextView tabText = (TextView) tabViews[i].findViewById(R.id.tv_tab);
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
            tabText.setTextColor(textColor);
            tabText.setText(tabTitles.get(i).getName());
            tabContainer.addView(tabViews[i], i);
        }
    }

    public List<AccountState> getTabTitles() {
        return tabTitles;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        setSelectedTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateIndicatorPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        onTabChanged(position);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectTextColor(@ColorInt int color) {
        selectedTextColor = color;
    }

    /**
     * Out-of-range indexes and the current index are ignored. The pager moves and selectedIndex is
     * set only when the pager's adapter has enough pages, but restyling and the listener call
     * happen in either case.
     */
    public void setSelectedTab(int position) {
        if (position != selectedIndex && position >= 0 && position < tabTitles.size()) {
            if (viewPager != null && viewPager.getAdapter() != null && position < viewPager.getAdapter().getCount()) {
                selectedIndex = position;
                viewPager.setCurrentItem(position);
            }
            
            onTabChanged(position);
            if (listener != null) {
                listener.onTabSelected(position);
            }
        }
    }

    /**
     * Rejects a null or empty list. Colour and text-size setters must be called before this to
     * affect the built tabs, since measureTabs and buildTabs read those fields.
     */
    public void setTabTitles(List<AccountState> titles) {
        if (titles == null || titles.size() < 1) {
            throw new IllegalArgumentException("tabTexts不能为空且长度需要大于0");
        }
        tabTitles.clear();
        tabTitles.addAll(titles);
        selectedIndex = -1;
        measureTabs();
        buildTabs();
        updateIndicator();
    }

    public void setTextColor(@ColorInt int color) {
        textColor = color;
    }

    /**
     * Converts sp to px; for example, 14 sp becomes 28 px when the display's scaled density is 2.
     */
    public void setTextSize(int textSize) {
        this.textSizeNormal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
    }

    private void onTabChanged(int position) {
        if (position < 0 || position >= tabTitles.size()) {
            return;
        }
        
        selectedIndex = position;
        setTabStyle(position);
        // Posted rather than run at once, so the scroll happens in a later message, after the
        // restyle.
        handler.post(() -> setTabAnimation(position));
    }

    /**
     * Sizes the indicator to the first tab plus indicatorPadding, with a rounded drawable whose
     * corner radius is half its height. The view is left GONE on return; setTabStyle later sets it
     * from showIndicator.
     */
    private void updateIndicator() {
        if (showIndicator) {
            indicatorView.setVisibility(selectedIndex >= 0 ? View.VISIBLE : View.GONE);
            indicatorWidth = tabWidths[0] + indicatorPadding;
            indicatorLeft = tabPadding / 2;
            
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
            params.width = indicatorWidth;
            params.height = indicatorHeight;
            params.leftMargin = indicatorLeft;
            indicatorView.setLayoutParams(params);
            
            RoundedColorDrawable drawable = new RoundedColorDrawable(indicatorColor, indicatorHeight / 2);
            indicatorView.setBackground(drawable);
        } else {
            indicatorView.setVisibility(View.GONE);
        }
        indicatorView.setVisibility(View.GONE);
    }

    /**
     * With widths 100, 120 and 160, padding 20 and indicatorPadding 10, page 1 gives a left offset
     * of 10 + 120 = 130, a width of 130 and a left margin of 125. At offset 0.5 the width becomes
     * 130 + 20 = 150 and the left margin 125 + 70 = 195, halfway to tab 2's values of 170 and 265.
     */
    private void updateIndicatorPosition(int position, float positionOffset) {
        int leftOffset = 0;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        
        if (lastPosition != position) {
            lastPosition = position;
            leftOffset = tabPadding / 2;
            
            for (int i = 0; i < position; i++) {
                leftOffset += tabWidths[i] + tabPadding;
            }
            
            indicatorWidth = tabWidths[position] + indicatorPadding;
            indicatorLeft = leftOffset - indicatorPadding / 2;
        }
        
        // Interpolate width and offset towards the next tab while scrolling
        if (position >= tabCount - 1) {
            params.width = indicatorWidth;
            params.leftMargin = indicatorLeft;
        } else {
            // Adding 0.5 before the int cast rounds non-negative products to the nearest pixel.
            params.width = indicatorWidth + (int) (positionOffset * (tabWidths[position + 1] + indicatorPadding - indicatorWidth) + 0.5);
            params.leftMargin = indicatorLeft + (int) (positionOffset * (tabWidths[position] + tabPadding) + 0.5);
        }
        indicatorView.setLayoutParams(params);
    }
}
