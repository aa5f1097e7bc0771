/*
 * Adds a load-more footer to RecyclerView, driven by a loadState code and the scroll position. A
 * private scroll listener, added in init, updates atBottom and overflowing on every scroll and
 * calls tryLoadMore when scrolling stops. tryLoadMore checks those flags, the listener, the
 * network and the state, then sets state 1 and calls the pull refresh listener. The caller reports
 * the outcome through setLoadResult, and updateLoadMoreView redraws the footer held in
 * loadMoreHolder. A footer tap retries a failed load.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.LoadMoreViewHolder;
import com.lorrera.bluecollar.entity.AppContextHolder;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ScreenExposureStatisticsUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

/**
 * RecyclerView with load-more footer and pull refresh listener.
 */
public class XRecyclerView extends RecyclerView {

    private int screenHeight = 0;
    private int statusBarHeight = 0;
    private int loadState = 0;//0初始状态,1加载更多中,2加载成功还有更多,3没更多,4加载失败,点击加载更多
    private LoadMoreViewHolder loadMoreHolder;
    /**
     * When the no-more state was first shown; 0 means unset. In state 3 an automatic load waits
     * five minutes from this time.
     */
    private long lastLoadFailTime = 0;
    private boolean overflowing = false;
    private boolean atBottom = false;
    private OnPullRefreshListener pullRefreshListener;
    private OnScrollStopListener scrollStopListener;
    /**
     * When true, the footer shows and loading is allowed even if the content does not fill the
     * view.
     */
    private boolean disableMoreThanOneScreen = false;

    /**
     * 300000 ms. With lastLoadFailTime 0 the wait passes at once.
     */
    private boolean isRetryTimeout() {
        long now = System.currentTimeMillis();
        return (now - lastLoadFailTime) > 1000 * 60 * 5;
    }

    private void updateLoadMoreView() {
        if (loadMoreHolder == null) {
            return;
        }
        if (pullRefreshListener == null) {
            loadMoreHolder.footerLayout.setVisibility(View.GONE);
            return;
        }
        // Footer visibility follows overflow unless disableMoreThanOneScreen forces it on. States
        // 0 and 2 keep the current text and progress bar.
        loadMoreHolder.footerLayout.setVisibility((overflowing || disableMoreThanOneScreen) ? View.VISIBLE : View.GONE);
        switch (loadState) {
            case 1: {
                loadMoreHolder.progressBar.setVisibility(View.VISIBLE);
                loadMoreHolder.hintView.setText("加载中...");
                // Clearing the timestamp makes the five-minute wait restart the next time state 3
                // is shown.
                lastLoadFailTime = 0;
                break;
            }
            case 3: {
                loadMoreHolder.progressBar.setVisibility(View.GONE);
                loadMoreHolder.hintView.setText("没有更多了");
                // Repeat redraws in state 3 keep the first timestamp.
                if (lastLoadFailTime <= 0) {
                    lastLoadFailTime = System.currentTimeMillis();
                }
                break;
            }
            case 4: {
                loadMoreHolder.progressBar.setVisibility(View.GONE);
                loadMoreHolder.hintView.setText("点击加载更多");
                lastLoadFailTime = 0;
                break;
            }
        }
    }

    public void setDisableMoreThanOneScreen(boolean disableMoreThanOneScreen) {
        this.disableMoreThanOneScreen = disableMoreThanOneScreen;
    }

    public void setLoadMoreViewHolder(LoadMoreViewHolder loadMoreViewHolder) {
        this.loadMoreHolder = loadMoreViewHolder;
        updateLoadMoreView();
        if (loadMoreViewHolder != null) {
            // A tap calls tryLoadMore with ignoreFailedClick true, the only way its checks let a
            // load start from state 4.
            loadMoreViewHolder.footerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryLoadMore(true);
                }
            });
        }
    }

    public interface OnPullRefreshListener {
        void onPullRefresh();
    }

    /**
     * One object can take both callbacks; the matching setUpPullRefreshListener overload stores it
     * in both fields.
     */
    public interface OnScrollStopListener extends OnPullRefreshListener {
        void onScrollStopped(RecyclerView recyclerView);
    }

    public void setScreenExposureStatisticsUtils(ScreenExposureStatisticsUtils screenExposureStatisticsUtils) {
    }

    private class RefreshScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the idle state tries an automatic load, and the scroll-stop listener is told
            // after it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                tryLoadMore(false);
                if (scrollStopListener != null) {
                    scrollStopListener.onScrollStopped(recyclerView);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateBottomState();
        }
    }

    /**
     * Guards in order: footer applies, last item visible, a listener set, no load running. With no
     * network it switches to state 4 and shows a toast, even from state 2 or 3. State 3 waits out
     * the retry timeout, and state 4 needs a tap.
     */
    public void tryLoadMore(boolean ignoreFailedClick) {
        if (!overflowing && !disableMoreThanOneScreen) {
            return;
        }
        if (!atBottom) {
            return;
        }
        if (pullRefreshListener == null) {
            return;
        }
        if (loadState == 1) {
            return;
        }
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showShortToast("网络不给力,请检查后重试");
            loadState = 4;
            updateLoadMoreView();
            return;
        }
        if (loadState == 3 && !isRetryTimeout()) {
            return;
        }
        if (loadState == 4 && !ignoreFailedClick) {
            return;
        }
        // State is set before the callback, so a nested call returns early at the state 1 check.
        loadState = 1;
        updateLoadMoreView();
        pullRefreshListener.onPullRefresh();
    }

    /**
     * Call when a load from onPullRefresh ends. Success with more data gives 2, success without
     * more gives 3, failure gives 4.
     */
    public void setLoadResult(boolean isSuccess, boolean hasMore) {
        if (isSuccess) {
            if (!hasMore) {
                loadState = 3;
            } else {
                //还有更多
                loadState = 2;
            }

        } else {
            loadState = 4;
        }
        updateLoadMoreView();
    }

    public void updateBottomState() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // True when the last adapter position is at least partly visible. With an empty
            // adapter both sides are -1, so it is also true.
            atBottom = lastVisibleItemPosition == ((LinearLayoutManager) layoutManager).getItemCount() - 1;
            // Content overflows when the scroll range is taller than the view.
            overflowing = computeVerticalScrollRange() > getHeight();
            if (pullRefreshListener != null && loadMoreHolder != null) {
                // Visibility is reapplied only when it disagrees with overflowing.
                if ((loadMoreHolder.footerLayout.getVisibility() == VISIBLE) != overflowing) {
                    loadMoreHolder.footerLayout.setVisibility((overflowing || disableMoreThanOneScreen) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            // Sets only the spinner colour; no refresh listener is connected to the layout here.
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(AppContextHolder.getContext(), R.color.base_color));
        }
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        // The context is cast to Activity, so the view must be created with an Activity context.
        Activity TActivity = (Activity) context;
        screenHeight = AppUtils.getDisplayMetrics(TActivity).heightPixels;
        statusBarHeight = AppUtils.getStatusBarHeight(TActivity);
        addOnScrollListener(new RefreshScrollListener());
    }

    public void setUpPullRefreshListener(final OnPullRefreshListener pullRefreshListener) {
        this.pullRefreshListener = pullRefreshListener;
    }

    public void setUpPullRefreshListener(final OnScrollStopListener pullRefreshListener) {
        this.pullRefreshListener = pullRefreshListener;
        scrollStopListener = pullRefreshListener;
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
