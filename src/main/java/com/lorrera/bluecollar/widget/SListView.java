/*
 * List that loads more items at the bottom, reports its first visible position, enables a linked
 * swipe refresh only at the top, and holds back touches while a swipe-menu row is open. onScroll
 * records whether the items overflow one screen and whether the last one is visible, and
 * onScrollStateChanged calls loadMore once scrolling stops at the bottom; tapping the footer also
 * calls it. loadMore, onLoadFinished and updateFooter share loadState. The owner's onPullUp must
 * answer with onLoadFinished, because loadMore refuses to start while the state is STATE_LOAD.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

/**
 * description: 添加了上拉加载，获取当前滚动位置，可关联下拉刷新控件
 */
public class SListView extends ListView implements AbsListView.OnScrollListener {

    private LayoutInflater inflater;//布局填充器

    /**
     * 下拉刷新相关参数
     */
    private SwipeRefreshLayout refreshLayout;//刷新控件

    /**
     * 上拉加载相关参数
     */
    private ProgressBar footerProgress;//进度条
    private TextView footerHint;//提示语
    /**
     * Created only when an up-pull listener is set; until then it is null, which updateFooter and
     * onScroll check.
     */
    private View footerView;
    private final static int STATE_IDLE = 0;//闲置状态
    private final static int STATE_LOAD = 1;//加载中状态
    /**
     * Means the last load succeeded with more to come; updateFooter has no case for it, so the
     * footer keeps its loading look.
     */
    private final static int STATE_BACK = 2;//回弹状态
    private final static int STATE_NO_MORE = 3;//没有多余
    private final static int STATE_RETRY = 4;//重新试试
    private int loadState = STATE_IDLE;//初始状态
    /**
     * True when there are more items than are visible, so the list overflows one screen.
     */
    private boolean scrollingDown = false;//数据是否超过一屏
    private boolean atBottom = false;//是否在底部
    private OnScrollPositionListener scrollListener;
    private OnUpPullRefreshListener upPullListener;
    private boolean swipeMenuOpen = false;
    /**
     * When STATE_NO_MORE was first shown, in epoch millis; 0 means unset.
     */
    private long loadTime = 0;//条目加载时间

    public SListView(Context context) {
        this(context, null);
    }

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        setOnScrollListener(this);//设置为滑动监听器
    }

    /**
     * 执行加载更多，及时更新底部UI
     */
    private void updateFooter() {
        // Without a listener there is no footer to update.
        if (upPullListener == null || footerView == null) return;
        switch (loadState) {
            case STATE_LOAD:
                footerProgress.setVisibility(VISIBLE);//显示进度条
                footerHint.setText("加载中...");
                loadTime = 0;//如果加载完成或者重新加载都需要重置
                break;

            case STATE_RETRY:
                footerProgress.setVisibility(GONE);
                footerHint.setText("点击加载更多");
                loadTime = 0;//如果加载完成或者重新加载都需要重置
                break;

            case STATE_NO_MORE:
                footerProgress.setVisibility(GONE);
                footerHint.setText("没有更多了");
                // Only the first no-more result stamps the time, so repeated ones do not push the
                // 5-minute window later.
                if (loadTime <= 0) {//至少5分钟后才能重新加载
                    loadTime = System.currentTimeMillis();
                }
                break;

        }
    }


    /**
     * 初始化列表底部视图
     */
    private void initFooter() {
        footerView = inflater.inflate(R.layout.item_up_pull_refresh_footer, null);//添加底部视图
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pb_footerProgressBar);//进度条
        footerHint = (TextView) footerView.findViewById(R.id.tv_footerHint);
        // Hidden until onScroll finds the list overflows one screen.
        footerView.setVisibility(GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap counts as an explicit request, the only way to load again from
                // STATE_RETRY.
                loadMore(true);
            }
        });
        addFooterView(footerView);//添加底部视图
    }


    /**
     * 记录滚动状态，控制底部视图和下拉刷新是否可用
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollingDown = totalItemCount > visibleItemCount;//数据超过一屏
        // Example: first visible 12, 8 visible and 20 in total gives atBottom true.
        atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
        if (upPullListener != null && footerView != null) {
            footerView.setVisibility(scrollingDown ? VISIBLE : GONE);
        }
        if (null != scrollListener) {
            scrollListener.onScrollPosition(firstVisibleItem);
        }
        if (null != refreshLayout && getChildCount() > 0) {
            // 列表在顶部时才允许下拉刷新
            boolean enable = (firstVisibleItem == 0 && getChildAt(0).getTop() == 0);
            refreshLayout.setEnabled(enable);
        }
    }

    /**
     * 滚动停止且在底部时加载更多
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only once the list has come to rest at the bottom, not during a fling.
        if (scrollState == SCROLL_STATE_IDLE && atBottom) {//完全停止并且在底部执行加载
            loadMore(false);
        }
    }

    /**
     * 有侧滑菜单打开时先关闭菜单，并在本次触摸中禁用下拉刷新
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The action is not masked, so secondary-finger pointer actions match no case.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A non-null view cache is taken to mean a swipe menu is open.
                swipeMenuOpen = SwipeMenuLayout.getViewCache() != null;//是否有侧滑条目
                if (swipeMenuOpen) {
                    if (null != refreshLayout) {
                        refreshLayout.setEnabled(false);
                    }
                    SwipeMenuLayout.getViewCache().a();//关闭已打开的侧滑菜单
                }
                // While a menu was open, parents such as the refresh layout are asked not to
                // intercept the rest of this gesture.
                requestDisallowInterceptTouchEvent(swipeMenuOpen);// 无法拦截Move/Up事件
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != refreshLayout && refreshLayout.isEnabled()) {
                    // This can only switch refresh off; switching it back on is left to onScroll.
                    refreshLayout.setEnabled(!swipeMenuOpen);
                }
                requestDisallowInterceptTouchEvent(swipeMenuOpen);// 无法拦截Move/Up事件
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swipeMenuOpen = false;
                break;
        }

        // While swipeMenuOpen, the event is consumed without reaching ListView, so that touch
        // neither clicks nor scrolls the list.
        return swipeMenuOpen || super.onTouchEvent(ev);
    }

    /**
     * 下拉刷新
     *
     * @param swipeLayout 设置下拉刷新视图
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeLayout) {
        refreshLayout = swipeLayout;
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(Color.parseColor("#fb5958"));
        }
    }

    public void setDownPullRefreshListener(OnDownPullRefreshListener refreshListener) {

    }

    /**
     * 设置上拉刷新加载监听 并初始化底部UI
     *
     * @param refreshListener
     */
    public void setUpPullRefreshListener(OnUpPullRefreshListener refreshListener) {
        // A null listener is ignored and keeps any earlier one.
        if (refreshListener != null) {
            upPullListener = refreshListener;
            initFooter();
        }
    }

    /**
     * 获取滚动的位置监听
     *
     * @param scrollListener
     */
    public void setiOnScrollChangeListener(OnScrollPositionListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 加载更多视图 每一次加载完之后需要判断
     */
    private void loadMore(boolean firstOperator) {
        if (upPullListener == null) return;
        if (loadState == STATE_LOAD) return;//如果正在加载
        // Lists that fit on one screen never load more.
        if (!scrollingDown) return;//数据不足一屏时不加载
        // The network check comes before the no-more and retry checks, so going offline puts even
        // a finished list into STATE_RETRY.
        if (!AppUtils.isNetworkAvailable()) {//网络不可用
            ToastUtils.showShortToast("网络不给力,请检查后重试");
            loadState = STATE_RETRY;
            updateFooter();
            return;
        }

        // After no-more, loading resumes only once 5 minutes have passed since loadTime.
        if (loadState == STATE_NO_MORE && !isLoadTimeout()) return;
        // In STATE_RETRY, reaching the bottom does not retry; only the footer tap passes
        // firstOperator true.
        if (loadState == STATE_RETRY && !firstOperator) return;
        // The state is set before the callback, so a nested call while loading returns early.
        loadState = STATE_LOAD;
        updateFooter();
        upPullListener.onPullUp();
    }

    private boolean isLoadTimeout() {
        // 5 * 60 * 1000 = 300000 ms.
        return System.currentTimeMillis() - loadTime > 5 * 60 * 1000;
    }


    /**
     * 显示底部加载状态提示
     *
     * @param success   加载是否成功
     * @param haveNext  是否能继续加载
     */
    public void onLoadFinished(boolean success, boolean haveNext) {
        // Success with more data gives STATE_BACK, success with no more gives STATE_NO_MORE, and
        // failure gives STATE_RETRY.
        if (success) {
            if (!haveNext) {
                loadState = STATE_NO_MORE;
                updateFooter();
            } else {
                loadState = STATE_BACK;
            }
        } else {
            loadState = STATE_RETRY;
            updateFooter();

        }
    }


    public interface OnScrollPositionListener {
        void onScrollPosition(int firstVisiblePosition);
    }

    public interface OnDownPullRefreshListener {

    }

    public interface OnUpPullRefreshListener {
        void onPullUp();
    }
}
