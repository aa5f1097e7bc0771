/*
 * Holds a single lazily built set of progress bar settings read from app resources: the base
 * colour, and the dimen_40dp dimension in pixels for both width and height.
 */
package com.basic.widget.itself;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.basic.config.AppContext;
import com.lorrera.basic.R;

public final class ProgressBarTheme {

    @ColorInt
    private int color;
    /**
     * Field initializers run before the constructor body, so the context is set when resources are
     * read; AppContext must be ready by the first getInstance call.
     */
    private Context context = AppContext.getContext();
    private int width;
    private int height;

    private ProgressBarTheme() {
        color = ContextCompat.getColor(context, R.color.base_color);
        width = context.getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
        height = context.getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
    }

    public static ProgressBarTheme getInstance() {
        return InstanceHolder.instance;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }


    public int getWidth() {
        return width;
    }

    private static class InstanceHolder {
        /**
         * Built when InstanceHolder is first used, on the first getInstance call; later calls
         * return the same object.
         */
        private static ProgressBarTheme instance = new ProgressBarTheme();
    }
}
