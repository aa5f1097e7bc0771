/*
 * Tells whether an adapter position lies in the first or last row or column of a RecyclerView
 * grid, using only the GridLayoutManager span count, so each item is taken to fill one cell. With
 * any other layout manager the column checks and the first-row check answer false, while isLastRow
 * answers true.
 */
package com.basic.widget;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

//网格视图
public class GridLayoutUtils {


    //第一列判断

    public static boolean isFirstColumn(RecyclerView recyclerView, int pos) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // Works 1-based, with row being newPos divided by spanCount rounded up; with 3 spans,
            // pos 3 gives newPos 4, row 2, and 3 * 2 - 3 + 1 = 4, so it is in the first column.
            int newPos = pos + 1;
            int row;
            if (newPos % spanCount == 0) {
                row = newPos / spanCount;
            } else {
                row = newPos / spanCount + 1;
            }
            return newPos == spanCount * (row) - spanCount + 1;
        }
        return false;
    }


    //第一行判断

    public static boolean isFirstRow(RecyclerView recyclerView, int pos) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            return (pos + 1) <= spanCount;
        }
        return false;
    }


    //最后一列判断

    public static boolean isLastColumn(RecyclerView recyclerView, int pos) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // With 3 spans, positions 2, 5 and 8 end a row.
            return (pos + 1) % spanCount == 0;
        }

        return false;
    }

    //最后一行判断

    public static boolean isLastRow(RecyclerView recyclerView, int pos) {
        // Without an adapter every position counts as in the last row.
        if (recyclerView.getAdapter() == null) return true;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // Doubles keep the divisions from truncating before Math.ceil.
            double itemCount = recyclerView.getAdapter().getItemCount();
            double rowCount = Math.ceil(itemCount / spanCount);
            double i1 = Math.ceil(((pos + 1.0) / spanCount));
            // With 7 items and 3 spans there are 3 rows; pos 6 gives ceil(7 / 3) = 3 and counts as
            // last row, pos 5 gives 2 and does not.
            if (i1 < rowCount) {
                return false;
            }
        }
        return true;
    }

}
