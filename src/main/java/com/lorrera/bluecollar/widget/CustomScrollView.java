/*
 * Wraps a ScrollView so that each scroll position change is reported to one listener after the
 * framework has handled it. With no listener set, it behaves as a plain ScrollView.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    /**
     * Holds a single listener: setting a new one replaces the old one, and null turns reporting
     * off.
     */
    private CustomScrollView.OnScrollChangeListener scrollListener;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null)
            scrollListener.onScrollChange(x, y, oldX, oldY);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollChangeListener {
        void onScrollChange(int x, int y, int oldX, int oldY);
    }
}
