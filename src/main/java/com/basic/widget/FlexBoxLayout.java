/*
 * Measures its children at their natural size, breaks them into lines that wrap when the available
 * width runs out, and sizes itself to the full width and the sum of the line heights. onMeasure
 * records each child's size and line in a reusable FlexItem list kept index-aligned with the
 * children, then derives line heights from that list.
 */
package com.basic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexBoxLayout extends ViewGroup {

    /**
     * Gap added between lines; starts at 0.
     */
    private int verticalSpacing = 0;
    /**
     * Gap added between neighbours on one line; starts at 0.
     */
    private int horizontalSpacing = 0;
    /**
     * Grows to the child count in onMeasure and is never trimmed, so entries are reused across
     * passes.
     */
    private List<FlexItem> items = new ArrayList<>();

    public FlexBoxLayout(Context context) {
        this(context, null);
    }

    public FlexBoxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("CustomViewStyleable")
    public FlexBoxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int start = getPaddingLeft();
        int width = getRight();
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();


        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // Room for items on a line, with padding excluded.
        int width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
        int childCount = getChildCount();
        Log.v("Dasda", "onLayout" + MeasureSpec.getSize(widthMeasureSpec) + "-");
        // Lines are numbered from 1.
        int lineCount = childCount > 0 ? 1 : 0;
        int countIndex = 0;
        int index = 0;
        int calcWidth = 0;
        int diffCount = childCount - items.size();
        if (diffCount > 0) {
            for (int i = 0; i < diffCount; ++i) {
                items.add(new FlexItem());
            }
        }
        for (; index < childCount; index++) {
            countIndex++;
            View child = getChildAt(index);
            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its wanted size with
            // no parent limit.
            child.measure(0, 0);
            FlexItem item = items.get(index);
            item.width = child.getMeasuredWidth();
            item.height = child.getMeasuredHeight();
            item.lineIndex = lineCount;
            item.indexInLine = countIndex;

            int itemWidth = item.width;
            calcWidth += itemWidth;
            if (countIndex != 1) {
                calcWidth += horizontalSpacing;
            }
            if (calcWidth >= width) {
                lineCount += 1;
                // An exact fit closes the line after this item; if it was the last child no line
                // follows, so the count is taken back.
                if (calcWidth == width) {
                    if (index == childCount - 1) {
                        lineCount--;
                    }
                    calcWidth = 0;
                }
                if (calcWidth > width) {
                    // the item overflows and starts the next line
                    calcWidth = item.width;
                    item.lineIndex = lineCount;
                    item.indexInLine = 1;
                }
                countIndex = 0;
            }
        }

        int contentHeight = 0;
        // Sized lineCount + 1 because lines are 1-based; slot 0 stays 0 and adds nothing to the
        // sum.
        int[] lineHeights = new int[lineCount + 1];
        for (int i = 0; i < childCount; ++i) {
            FlexItem lineItem = items.get(i);
            lineHeights[lineItem.lineIndex] = Math.max(lineHeights[lineItem.lineIndex], lineItem.height);
        }
        for (int lineHeight : lineHeights) {
            contentHeight += lineHeight;
        }
        // Each line is as tall as its tallest child; three lines with verticalSpacing 10 add 20 of
        // spacing; with no children the height comes from the spec.
        int height = contentHeight + (lineCount > 0 ? (lineCount - 1) * verticalSpacing : MeasureSpec.getSize(heightMeasureSpec));

        // Width is always the full spec size, whatever the children need.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /**
     * Per-child cache of measured size and 1-based line position, filled in onMeasure.
     */
    private class FlexItem {

        int height;
        int width;

        int lineIndex;
        int indexInLine;

    }
}
