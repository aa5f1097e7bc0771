/*
 * Arranges child views in rows from left to right. A new row starts when the running width of the
 * children plus the horizontal spacing reaches the width inside the padding. onMeasure counts the
 * rows and stores the count in lines. It reports that count to the lines listener after the last
 * child and sizes the height from only the rows allowed by maxShowLines. onLayout repeats the same
 * wrapping rule to place each child. The finish listener fires after setMeasuredDimension, so it
 * sees the new lines and allLinesShown values.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.bluecollar.utils.AppUtils;

/**
 * Flow layout with optional max line limit and measure callbacks.
 */
public class XAutoLineFeedWidget extends ViewGroup {

    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;
    /**
     * Zero or less means no limit. A positive value caps how many rows add to the measured height.
     */
    private int maxShowLines = 0;
    /**
     * Row count from the latest measure pass. It stays 0 when there are no children, because the
     * loop that assigns it never runs.
     */
    private int lines = 0;
    /**
     * Reset to true at the start of each measure pass and set to false once any child lands on a
     * row beyond maxShowLines.
     */
    private boolean allLinesShown = true;
    private OnLinesCountListener linesListener = null;
    private OnMeasureFinishListener onMeasureFinishListener;

    /**
     * Both spacings are given in dp and stored in px.
     */
    public void setSpacing(int vertical, int horizontal) {
        // New spacing takes effect on the next measure and layout pass, because this method does
        // not request one.
        this.verticalSpacing = AppUtils.dpToPx(vertical);
        this.horizontalSpacing = AppUtils.dpToPx(horizontal);
    }

    public int getLines() {
        return this.lines;
    }

    public int getMaxShowLines() {
        return this.maxShowLines;
    }

    public interface OnLinesCountListener {
        void onLinesCounted(int lines);
    }

    public XAutoLineFeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAutoLineFeedWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAutoLineFeedWidget(Context context) {
        super(context);
    }

    /**
     * Places children left to right and wraps to a new row when the running width reaches the
     * width inside the left and right padding.
     * Every row is spaced as if it were as tall as the child being placed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        int lineWidth = 0;
        int row = 1;
        // Same width inside the padding that onMeasure wraps against, so both passes break rows at
        // the same children.
        int maxWidth = r - l - this.getPaddingLeft() - this.getPaddingRight();

        for (int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            // lineWidth is this child's right edge plus one trailing spacing, measured from the
            // left padding.
            lineWidth += cWidth + this.horizontalSpacing;
            boolean newLine = i == 0;
            // Example: maxWidth 300, spacing 10, children 140 wide. After the first child
            // lineWidth is 150; the second makes 300, which is not below 300, so it wraps and
            // lineWidth restarts at 150. A first child that alone reaches maxWidth also moves the
            // row to 2.
            if (lineWidth >= maxWidth) {
                ++row;
                lineWidth = cWidth + this.horizontalSpacing;
                newLine = true;
            }

            // Row bottom = row times this child's height, plus spacing between earlier rows, plus
            // top padding. Row 3, height 40, spacing 8, padding 5 gives 120 + 16 + 5 = 141.
            int lineBottom = row == 1 ? cHeight * row + this.getPaddingTop() : cHeight * row + (row - 1) * this.verticalSpacing + this.getPaddingTop();
            if (newLine) {
                child.layout(this.getPaddingLeft(), lineBottom - cHeight, cWidth + this.getPaddingLeft(), lineBottom);
            } else {
                // Left edge is the running width minus this child and its spacing, so the child
                // ends one spacing before lineWidth.
                child.layout(this.getPaddingLeft() + lineWidth - (cWidth + this.horizontalSpacing), lineBottom - cHeight, this.getPaddingLeft() + lineWidth - this.horizontalSpacing, lineBottom);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = this.getChildCount();
        int maxHeight = 0;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = maxWidth - this.getPaddingLeft() - this.getPaddingRight();
        int lineWidth = 0;
        // Local counter starts at one row. The field is set only inside the loop.
        int lines = 1;
        this.lines = 0;
        this.allLinesShown = true;

        for (int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            // measure(0, 0) passes UNSPECIFIED specs of size 0, so each child reports its
            // preferred size whatever this layout's width is.
            child.measure(0, 0);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            // The running width includes spacing. It is compared against contentWidth, which
            // excludes padding.
            lineWidth += this.horizontalSpacing + cWidth;
            if (lineWidth >= contentWidth) {
                ++lines;
                lineWidth = this.horizontalSpacing + cWidth;
            }
            this.lines = lines;

            // The lines listener fires once per pass, after the last child has been counted.
            if (i == childCount - 1 && this.linesListener != null) {
                this.linesListener.onLinesCounted(lines);
            }

            // Past the limit maxHeight stops growing, so the measured height covers only the
            // allowed rows. onLayout still places the later children, below that height.
            if (this.maxShowLines > 0 && lines > this.maxShowLines) {
                this.allLinesShown = false;
            } else {
                // Every row is sized by the current child's height. 3 rows of 40 with spacing 8
                // gives 120 + 16 = 136.
                maxHeight = cHeight * lines + (lines == 1 ? 0 : (lines - 1) * this.verticalSpacing);
            }
        }

        // Width is the full size from widthMeasureSpec, whatever the spec mode.
        this.setMeasuredDimension(contentWidth + this.getPaddingLeft() + this.getPaddingRight(), maxHeight + this.getPaddingTop() + this.getPaddingBottom());
        if (this.onMeasureFinishListener != null) {
            this.onMeasureFinishListener.onMeasureFinished();
        }

    }

    public void setMaxShowLines(int max) {
        this.maxShowLines = max;
    }

    public void setOnMeasureFinishListener(OnMeasureFinishListener onMeasureFinishListener) {
        this.onMeasureFinishListener = onMeasureFinishListener;
    }

    /**
     * Replaces any earlier lines listener; null stops the callback.
     */
    public void setiGetLines(OnLinesCountListener linesListener) {
        this.linesListener = linesListener;
    }

    public boolean isAllLinesShown() {
        return this.allLinesShown;
    }

    public interface OnMeasureFinishListener {
        void onMeasureFinished();
    }
}
