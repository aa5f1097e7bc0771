/*
 * RecyclerView decoration that paints solid lines of a fixed pixel thickness beside and/or below
 * every attached child, in one color. It reserves extra space only under the last row, so that
 * row's bottom line is not clipped. The constructor resolves thickness and color from resources
 * once. onDraw picks which edges to draw from the orientation code, and each draw pass walks only
 * the children currently attached.
 */
package com.basic.tools.album.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.utils.system.ScreenUtils;
import com.basic.widget.GridLayoutUtils;

/**
 * Draws solid lines below and/or to the right of each visible child, in the gap that the item
 * margins leave.
 */
public class BasicAlbumDivider extends RecyclerView.ItemDecoration {
    /**
     * 0 draws both edges, 1 the right edge and 2 the bottom edge; any other value draws nothing.
     */
    private int orientation;
    private Drawable drawable;
    /**
     * This 1dp default is always replaced in the constructor.
     */
    private int size = ScreenUtils.dpToPx(1.0f);

    public BasicAlbumDivider(Context context, int orientation, @DimenRes int size, @ColorRes int colorId) {
        this.orientation = orientation;
        // getDimension returns pixels as a float and the cast truncates; for example, a 0.5dp
        // dimen at density 3 gives 1.5, which becomes 1.
        this.size = (int) context.getResources().getDimension(size);
        // The paint is always set here, so lines are drawn in the color; the drawable branch runs
        // only when paint is null.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, colorId));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Each line spans only the child's own left-to-right width, so the gap between columns gets no
     * bottom line. Example: a child ending at y=200 with a 6px bottom margin and size 3 gets a
     * line from y=206 to y=209.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin and is size pixels tall.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + size;
            int left = child.getLeft();
            int right = child.getRight();
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            } else if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }
        }
    }

    /**
     * Example: a child whose right edge is at x=300, with a 4px right margin and size 3, gets a
     * line from x=304 to x=307 spanning the child's full height.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts right of the child's right margin and is size pixels wide.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + size;
            final int top = child.getTop();
            final int bottom = child.getBottom();
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            } else if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }
        }
    }

    private Paint paint;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The position can be NO_POSITION for a child that is being removed; it is passed on to
        // isLastRow unchanged.
        int position = parent.getChildAdapterPosition(view);
        // Only the last row gets a bottom offset, making room for the line under it. Other rows
        // rely on item margins for their gap.
        boolean isLastRow = GridLayoutUtils.isLastRow(parent, position);
        if (isLastRow) {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing happens in onDraw, so the lines sit beneath the children rather than over them.
        super.onDraw(c, parent, state);
        // 1：竖向分割线，2：横向分割线，0：两者都绘制
        if (orientation == 1) {
            drawVertical(c, parent);
        } else if (orientation == 2) {
            drawHorizontal(c, parent);
        } else if (orientation == 0) {
            drawVertical(c, parent);
            drawHorizontal(c, parent);
        }
    }
}
