/*
 * Gives each grid cell a left inset that grows with its column, spreading the width left after
 * spanCount fixed-width items across the columns. itemWidth is taken in dp and converted to pixels
 * once in the constructor, while containerWidth is used as given.
 */
package com.lorrera.bluecollar.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.utils.AppUtils;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private int containerWidth;
    private int itemWidth;
    private int spanCount ;

    public GridItemDecoration(int containerWidth, int itemWidth, int spanCount) {
        this.containerWidth = containerWidth;
        this.itemWidth = AppUtils.dpToPx((float) itemWidth);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        parent.getAdapter().getItemCount();
            //column为当前子项位置
            int column = position % spanCount;
            // Example: container 1000px, items 300px and spanCount 3 leave 100px, which is divided
            // by 3*2 = 6 to give 16.67px per column. Columns 0, 1 and 2 then get insets of 0, 16
            // and 33.
            outRect.left = (int) ((((double) containerWidth - (double) (itemWidth * spanCount)) / (double) (spanCount * (spanCount - 1))) * (double) column);

    }
}
