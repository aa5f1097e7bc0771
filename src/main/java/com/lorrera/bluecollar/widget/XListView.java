/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both inflated from
 * layout resources and driven by integer state fields. init runs from every constructor: it
 * inflates the header, registers this view as its own scroll listener and builds the arrow
 * rotations. onTouchEvent moves headState through pulling, release-to-refresh, refreshing and
 * hidden, padding the header by a third of the finger travel, and calls the refresh listener on
 * release. showRefreshResult later shows a result hint and returns the header to hidden.
 * onScrollStateChanged watches for the last row while idle and either calls the load-more listener
 * or shows a click prompt, and resetFooterState readies the footer for the next load.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-to-refresh ListView with footer load-more handling.
 */
public class XListView extends ListView implements OnScrollListener {

    private OnLoadMoreListener loadListener;
    private OnLoadImageListener loadImageListener;
    // 是够能加载更多
    private boolean canLoadMore = false;
    // 是否能刷新
    private boolean canRefresh = false;
    // 是否自动加载更多
    private boolean autoLoadMore = true;

    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private OnRefreshListener refreshListener;
    private LayoutInflater inflater;
    private LinearLayout headerView;
    private TextView lastUpdatedText;
    private TextView tipsText;
    private ImageView progressImage;
    private ImageView arrowImage;
    /**
     * Set when the pull crosses the threshold into headState 0. updateHeaderState uses it to play
     * the flip-down animation if the pull falls back to state 1.
     */
    private boolean pendingRefresh;
    /**
     * True from the first touch at the top of the list until ACTION_UP. startY is captured only
     * when this turns true.
     */
    private boolean pullStarted;
    private boolean moveToFirstItemAfterRefresh = false;

    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    /**
     * Measured header height in px. A negative top padding of this size hides the header.
     */
    private int headerHeight;
    /**
     * Header state as drawn by updateHeaderState: 0 release-to-refresh, 1 pulling, 2 refreshing, 3
     * hidden. State 4 blocks pulling in the same way as 2.
     */
    private int headState;
    /**
     * Footer state: 1 loading, 2 waiting for a tap, 3 waiting for an automatic load. State 1
     * blocks a second load, and with refresh enabled it also bypasses the header handling in
     * onTouchEvent.
     */
    private int footerState;
    private int startY;
    private int firstVisibleIndex;
    private int lastVisibleIndex;
    private int lastItemIndex;
    private boolean hasOverflow;

    public XListView(Context context) {
        super(context);
        this.init(context);
        this.setFooterDividersEnabled(false);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
        this.setFooterDividersEnabled(false);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
        this.setFooterDividersEnabled(false);
    }

    public OnScrollingListener getScrollingListener() {
        return this.scrollingListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleIndex = firstVisibleItem;
        // Both indexes subtract 2, so they match when the last position is visible. With
        // totalItemCount 22, first 14 and 8 visible, both give 20.
        this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
        this.lastItemIndex = totalItemCount - 2;
        // Footer text and load-more act only when not every row fits on screen.
        if (totalItemCount > visibleItemCount) {
            this.hasOverflow = true;
        } else {
            this.hasOverflow = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.scrollingListener != null) {
            this.scrollingListener.onScrolling();
        }

        // Scroll state 0 is SCROLL_STATE_IDLE. The listener gets firstVisibleItem and
        // firstVisibleItem + visibleItemCount, an end index one past the last visible position.
        if (0 == scrollState) {
            this.notifyLoadImage(this.firstVisibleIndex, this.lastVisibleIndex + 2);
        }
        if (this.footerView != null) {
            if (this.hasOverflow) {
                this.footerText.setVisibility(View.VISIBLE);
                this.footerProgress.setVisibility(View.VISIBLE);
            } else {
                this.footerText.setVisibility(View.GONE);
                this.footerProgress.setVisibility(View.GONE);
            }
        }

        if (this.canLoadMore) {
            // Fires only when idle, at the last item, and with no load already running.
            if (this.lastVisibleIndex == this.lastItemIndex && scrollState == 0 && this.footerState != 1) {
                if (this.autoLoadMore) {
                    if (this.canRefresh) {
                        // With refresh enabled, a load-more waits until no header refresh is in
                        // progress.
                        if (this.headState != 2 && this.hasOverflow) {
                            this.footerState = 1;
                            this.notifyLoadMore();
                            this.updateFooterText();
                        }
                    } else if (this.hasOverflow) {
                        this.footerState = 1;
                        this.notifyLoadMore();
                        this.updateFooterText();
                    }
                } else {
                    // Without auto-load the footer switches to the tap prompt, and loading waits
                    // for a footer tap.
                    this.footerState = 2;
                    this.updateFooterText();
                }
            }
        } else if (this.footerView != null && this.footerView.getVisibility() == 0) {
            this.footerView.setVisibility(View.GONE);
            this.removeFooterView(this.footerView);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.canRefresh) {
            // While a load-more runs, touches go straight to ListView and the header does not
            // react.
            if (this.canLoadMore && this.footerState == 1) {
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
                // Action 0 is ACTION_DOWN. A pull can begin only when position 0 is the first
                // visible item.
                case 0:
                    if (this.firstVisibleIndex == 0 && !this.pullStarted) {
                        this.pullStarted = true;
                        this.startY = (int) event.getY();
                    }
                    break;
                // Action 1 is ACTION_UP. Releasing in state 1 hides the header; releasing in state
                // 0 shows the refreshing header and calls the refresh listener.
                case 1:
                    if (this.headState != 2 && this.headState != 4) {
                        if (this.headState == 1) {
                            this.headState = 3;
                            this.updateHeaderState();
                        }
                        if (this.headState == 0) {
                            this.headState = 2;
                            this.updateHeaderState();
                            this.notifyRefresh();
                        }
                    }
                    this.pullStarted = false;
                    this.pendingRefresh = false;
                    break;
                // Action 2 is ACTION_MOVE. A drag that reaches the top of the list mid-gesture
                // also starts a pull here.
                case 2:
                    int y = (int) event.getY();
                    if (!this.pullStarted && this.firstVisibleIndex == 0) {
                        this.pullStarted = true;
                        this.startY = y;
                    }

                    if (this.headState != 2 && this.pullStarted && this.headState != 4) {
                        if (this.headState == 0) {
                            this.setSelection(0);
                            // From state 0, dragging back below the threshold returns to pulling,
                            // and dragging above the start point hides the header.
                            if ((y - this.startY) / 3 < this.headerHeight && y - this.startY > 0) {
                                this.headState = 1;
                                this.updateHeaderState();
                            } else if (y - this.startY <= 0) {
                                this.headState = 3;
                                this.updateHeaderState();
                            }
                        }

                        if (this.headState == 1) {
                            this.setSelection(0);
                            // The header follows a third of the finger travel, so with
                            // headerHeight 150 the drag must reach 450 px to enter state 0.
                            if ((y - this.startY) / 3 >= this.headerHeight) {
                                this.headState = 0;
                                this.pendingRefresh = true;
                                this.updateHeaderState();
                            } else if (y - this.startY <= 0) {
                                this.headState = 3;
                                this.updateHeaderState();
                            }
                        }

                        // A hidden header that is dragged down again goes back to pulling.
                        if (this.headState == 3 && y - this.startY > 0) {
                            this.headState = 1;
                            this.updateHeaderState();
                        }

                        if (this.headState == 1) {
                            // Top padding rises from -headerHeight toward 0. A 150 px header and a
                            // 300 px drag give -50.
                            this.headerView.setPadding(0, -1 * this.headerHeight + (y - this.startY) / 3, 0, 0);
                        }

                        if (this.headState == 0) {
                            // In state 0 the padding turns positive, pushing the header down past
                            // its full height.
                            this.headerView.setPadding(0, (y - this.startY) / 3 - this.headerHeight, 0, 0);
                        }
                    }
            }
        }

        return super.onTouchEvent(event);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Each new adapter stamps the last-updated label with the current time, written with this
        // pattern and Locale.CHINA.
        this.lastUpdatedText.setText(this.getResources().getString(R.string.p2refresh_refresh_lasttime) + (new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA)).format(new Date()));
        super.setAdapter(adapter);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setCanLoadImageListener(OnLoadImageListener loadImageListener) {
        // A null listener is ignored and the earlier one stays.
        if (loadImageListener != null) {
            this.loadImageListener = loadImageListener;
        }
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // The footer is inflated only when none is attached yet.
        if (this.canLoadMore && this.getFooterViewsCount() == 0) {
            this.initFooter();
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * Uses the footer views, so setCanLoadMore(true) or setOnLoadListener must have created the
     * footer first.
     */
    public void setEndRootViewMsg(String text) {
        this.footerText.setText(text);
        this.footerText.setVisibility(View.VISIBLE);
        this.footerProgress.setVisibility(View.GONE);
        this.footerView.setVisibility(View.VISIBLE);
    }

    public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItem) {
        this.moveToFirstItemAfterRefresh = moveToFirstItem;
    }

    /**
     * Registering a listener also turns load-more on and creates the footer on first use.
     */
    public void setOnLoadListener(OnLoadMoreListener loadListener) {
        if (loadListener != null) {
            this.loadListener = loadListener;
            this.canLoadMore = true;
            if (this.getFooterViewsCount() == 0) {
                this.initFooter();
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        if (refreshListener != null) {
            this.refreshListener = refreshListener;
            this.canRefresh = true;
        }
    }

    public void setScrollingListener(OnScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    private OnScrollingListener scrollingListener;

    private void initFooter() {
        this.footerView = this.inflater.inflate(R.layout.plug_listfooter_more, null);
        this.footerView.setVisibility(View.VISIBLE);
        this.footerProgress = (ProgressBar) this.footerView.findViewById(R.id.pull_to_refresh_progress);
        this.footerText = (TextView) this.footerView.findViewById(R.id.load_more);
        // A tap starts a load under the same guards as the scroll path: no load running, the list
        // overflowing, and no header refresh in progress when refresh is enabled.
        this.footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XListView.this.canLoadMore) {
                    if (XListView.this.canRefresh) {
                        if (XListView.this.footerState != 1 && XListView.this.headState != 2 && XListView.this.hasOverflow) {
                            XListView.this.footerState = 1;
                            XListView.this.notifyLoadMore();
                        }
                    } else if (XListView.this.footerState != 1 && XListView.this.hasOverflow) {
                        XListView.this.footerState = 1;
                        XListView.this.notifyLoadMore();
                    }
                }

            }
        });
        this.addFooterView(this.footerView);
        // The starting footer state follows autoLoadMore as it is when the footer is created.
        if (this.autoLoadMore) {
            this.footerState = 3;
        } else {
            this.footerState = 2;
        }

    }

    private void initHeader() {
        this.headerView = (LinearLayout) this.inflater.inflate(R.layout.plug_head, null);
        this.arrowImage = this.headerView.findViewById(R.id.head_arrowImageView);
        this.arrowImage.setMinimumWidth(70);
        this.arrowImage.setMinimumHeight(50);
        this.progressImage = this.headerView.findViewById(R.id.head_progressBar);
        this.tipsText = this.headerView.findViewById(R.id.head_tipsTextView);
        this.lastUpdatedText = this.headerView.findViewById(R.id.head_lastUpdatedTextView);
        // The header is measured before it is attached so its height is known; the negative
        // padding below then hides it above the first row.
        this.measureHeader(this.headerView);
        this.headerHeight = this.headerView.getMeasuredHeight();
        this.headerView.getMeasuredWidth();
        this.headerView.setPadding(0, -1 * this.headerHeight, 0, 0);
        this.headerView.invalidate();
        // Added as a non-selectable header with no data, so it takes list position 0.
        this.addHeaderView(this.headerView, null, false);
        this.headState = 3;
    }

    private void updateFooterText() {
        if (this.canLoadMore) {
            switch (this.footerState) {
                case 1:
                    if (!this.footerText.getText().equals(R.string.p2refresh_doing_end_refresh)) {
                        this.footerText.setText(R.string.p2refresh_doing_end_refresh);
                        this.footerText.setVisibility(View.VISIBLE);
                        this.footerProgress.setVisibility(View.VISIBLE);
                    }
                    break;
                // State 2 shows the tap-to-load text. State 3 leaves the footer unchanged.
                case 2:
                    this.footerText.setText(R.string.p2refresh_end_click_load_more);
                    this.footerText.setVisibility(View.VISIBLE);
                    this.footerProgress.setVisibility(View.GONE);
                    this.footerView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void updateHeaderState() {
        switch (this.headState) {
            case 0:
                this.arrowImage.setVisibility(View.VISIBLE);
                this.setHeaderLoading(false);
                this.tipsText.setVisibility(View.VISIBLE);
                this.lastUpdatedText.setVisibility(View.VISIBLE);
                this.arrowImage.clearAnimation();
                this.arrowImage.startAnimation(this.flipUpAnimation);
                this.tipsText.setText(R.string.p2refresh_release_refresh);
                break;
            case 1:
                this.setHeaderLoading(false);
                this.tipsText.setVisibility(View.VISIBLE);
                this.lastUpdatedText.setVisibility(View.VISIBLE);
                this.arrowImage.clearAnimation();
                this.arrowImage.setVisibility(View.VISIBLE);
                // Flip-down plays only when coming back from release-to-refresh, marked by
                // pendingRefresh.
                if (this.pendingRefresh) {
                    this.pendingRefresh = false;
                    this.arrowImage.clearAnimation();
                    this.arrowImage.startAnimation(this.flipDownAnimation);
                    this.tipsText.setText(R.string.p2refresh_pull_to_refresh);
                } else {
                    this.tipsText.setText(R.string.p2refresh_pull_to_refresh);
                }
                break;
            case 2:
                // Zero padding keeps the whole header visible while refreshing.
                this.headerView.setPadding(0, 0, 0, 0);
                this.setHeaderLoading(true);
                this.arrowImage.clearAnimation();
                this.arrowImage.setVisibility(View.GONE);
                this.tipsText.setText(R.string.p2refresh_doing_head_refresh);
                this.lastUpdatedText.setVisibility(View.VISIBLE);
                break;
            case 3:
                // State 3 hides the header again and resets the arrow image.
                this.headerView.setPadding(0, -1 * this.headerHeight, 0, 0);
                this.setHeaderLoading(false);
                this.progressImage.setVisibility(View.GONE);
                this.arrowImage.clearAnimation();
                this.arrowImage.setImageResource(R.mipmap.xia);
                this.tipsText.setText(R.string.p2refresh_pull_to_refresh);
                this.lastUpdatedText.setVisibility(View.VISIBLE);
        }

    }

    private void notifyLoadMore() {
        if (this.loadListener != null) {
            // Footer shows the loading text before the listener runs, so a listener that finishes
            // at once can replace it.
            this.footerText.setText(R.string.p2refresh_doing_end_refresh);
            this.footerText.setVisibility(View.VISIBLE);
            this.footerProgress.setVisibility(View.VISIBLE);
            this.footerView.setVisibility(View.VISIBLE);
            this.loadListener.onLoadMore();
        }

    }

    /**
     * Only calls the listener; it does not change headState or the header views.
     */
    public void notifyRefresh() {
        if (this.refreshListener != null) {
            this.refreshListener.onRefresh();
        }

    }

    /**
     * Handler bound to the looper of the thread that builds the view. The worker thread in
     * showRefreshResult posts its view changes through it.
     */
    Handler mainHandler = new Handler();

    /**
     * A worker thread waits 1.5 s, shows the result hint for 1 s, then restores the header content
     * and sets headState 3, which redraws it hidden. The sleeps run off the UI thread, and every
     * view change is posted to mainHandler.
     */
    public void showRefreshResult() {
        (new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                XListView.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        XListView.this.headerView.findViewById(R.id.loadok_div).setVisibility(View.VISIBLE);
                        TextView resultHintView = XListView.this.headerView.findViewById(R.id.textView1);
                        // The hint depends only on current network availability, not on how the
                        // refresh went.
                        if (AppUtils.isNetworkAvailable()) {
                            resultHintView.setText("刷新成功");
                        } else {
                            resultHintView.setText("刷新失败");
                        }

                        XListView.this.headerView.findViewById(R.id.head_contentLayout).setVisibility(View.GONE);
                    }
                });

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                XListView.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        XListView.this.headerView.findViewById(R.id.loadok_div).setVisibility(View.GONE);
                        XListView.this.headerView.findViewById(R.id.head_contentLayout).setVisibility(View.VISIBLE);
                        if (XListView.this.moveToFirstItemAfterRefresh) {
                            XListView.this.setSelection(0);
                        }

                        XListView.this.headState = 3;
                        // The last-updated time is stamped only after the hint is dismissed.
                        XListView.this.lastUpdatedText.setText(XListView.this.getResources().getString(R.string.p2refresh_refresh_lasttime) + (new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA)).format(new Date()));
                        XListView.this.updateHeaderState();
                    }
                });
            }
        }).start();
    }

    private void init(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.initHeader();
        this.setOnScrollListener(this);
        // Passing 0 selects the 250 ms default.
        this.initAnimations(0);
    }

    /**
     * Call after a page loads to leave the loading state 1, so the next scroll or tap can load
     * again.
     */
    public void resetFooterState() {
        if (this.autoLoadMore) {
            this.footerState = 3;
        } else {
            this.footerState = 2;
        }

        this.updateFooterText();
    }

    private void initAnimations(int duration) {
        if (duration <= 0) {
            duration = 250;
        }

        LinearInterpolator lin = new LinearInterpolator();
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the arrow turns about its own centre.
        // Fill-after holds the end angle.
        this.flipUpAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
        this.flipUpAnimation.setInterpolator(lin);
        this.flipUpAnimation.setDuration((long) duration);
        this.flipUpAnimation.setFillAfter(true);
        this.flipDownAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        this.flipDownAnimation.setInterpolator(lin);
        this.flipDownAnimation.setDuration((long) duration);
        this.flipDownAnimation.setFillAfter(true);
    }

    private void measureHeader(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            layoutParams = new ViewGroup.LayoutParams(-1, -2);
        }

        // The width spec comes from an unspecified parent spec of size 0. The height is exact only
        // for a positive fixed height, otherwise unspecified, so the header reports its natural
        // height.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int height = layoutParams.height;
        int heightSpec;
        if (height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        view.measure(widthSpec, heightSpec);
    }

    /**
     * Acts only when size < page. With pagesize above 1 and size 0, it shows an end message and
     * hides the footer 2 s later; with pagesize 1 it hides the footer at once. checkLoadMore(3,
     * 20, 0) takes the first branch.
     */
    public void checkLoadMore(int pagesize, int page, int size) {
        if (size < page) {
            if (pagesize > 1 && size == 0) {
                this.setEndRootViewMsg("已经到底了哟");
                Message msg = new Message();
                msg.what = 18;
                // This what code matches the one dismissHandler checks before hiding the footer.
                this.dismissHandler.sendMessageDelayed(msg, 2000L);
            } else if (pagesize == 1 && size < page) {
                this.hideFooter();
            }
        }

    }

    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 18) {
                XListView.this.hideFooter();
            }

        }
    };

    private void setHeaderLoading(boolean loading) {
        // The background is cast to AnimationDrawable, so the header layout must give
        // progressImage a frame-animation background.
        AnimationDrawable animationDrawable = (AnimationDrawable) this.progressImage.getBackground();
        if (loading) {
            this.progressImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else {
            this.progressImage.setVisibility(View.GONE);
            animationDrawable.stop();
        }

    }

    public void hideFooter() {
        // Visibility 0 is View.VISIBLE. The footer stays attached and is only hidden.
        if (this.footerView != null && this.footerView.getVisibility() == 0) {
            this.footerView.setVisibility(View.GONE);
        }

    }

    /**
     * Public so callers can also request images for a range outside the idle-scroll trigger.
     */
    public void notifyLoadImage(int firstIndex, int lastIndex) {
        if (this.loadImageListener != null) {
            this.loadImageListener.onLoadImage(firstIndex, lastIndex);
        }

    }

    public interface OnLoadImageListener {
        void onLoadImage(int firstIndex, int lastIndex);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnScrollingListener {
        void onScrolling();
    }
}
