/*
 * Solid color drawable that clips its fill to a rectangle with all four corners rounded by the
 * same radius.
 */
package com.lorrera.bluecollar.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.ColorInt;

public class RoundedColorDrawable extends ColorDrawable{
    private float[] corners = {0, 0, 0, 0, 0, 0, 0, 0};
    public RoundedColorDrawable(@ColorInt int color,float radius) {
        super(color);
        // Eight values, an x and a y radius for each corner, e.g. radius 12 gives 12 in every
        // slot.
        corners = new float[]{radius,radius,radius,radius,radius,radius,radius,radius};
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = new Path();
        int width = this.getBounds().width();
        int height = this.getBounds().height();

        // The rectangle starts at 0,0 and takes only the width and height of the bounds.
        path.addRoundRect(new RectF(0, 0, width, height), corners, Path.Direction.CW);
        canvas.clipPath(path);
        super.draw(canvas);
    }
}
