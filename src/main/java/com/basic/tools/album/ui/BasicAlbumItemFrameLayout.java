/*
 * Frame layout that makes itself and its children square, with each side equal to the width it is
 * given.
 */
package com.basic.tools.album.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BasicAlbumItemFrameLayout extends FrameLayout {
    public BasicAlbumItemFrameLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes offered by the parent, with a minimum of zero. It then measures again
        // through the superclass, using the measured width as an EXACTLY spec for both axes, so
        // the final size is width by width. For example, a 270px-wide slot yields a 270x270 cell
        // whatever height was offered.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int measuredWidth = getMeasuredWidth();
        int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
        super.onMeasure(childWidthMeasureSpec, childWidthMeasureSpec);
    }

    public BasicAlbumItemFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicAlbumItemFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
