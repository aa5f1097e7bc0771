/*
 * Makes the compound drawables of an EditText respond to taps and shows a clear icon on the right
 * while the field has text. On finger lift, a touch listener checks whether the touch lies within
 * the chosen edge's drawable plus a 10dp slop, and if so it calls back. A text watcher swaps the
 * right drawable between the clear icon and nothing, and keeps the given left drawable. The touch
 * check reads the drawables present at touch time, so a right-side tap is reported only once text
 * has made the clear icon appear.
 */
package com.lorrera.bluecollar.utils;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lorrera.bluecollar.R;

public class DrawableTouchHelper {
    /**
     * Extra margin beyond the drawable's bounds, converted from 10dp once when the class loads.
     */
    private static final int touchSlopPx = AppUtils.dip2px(10.0F);

    public interface OnDrawableClickListener {
        // position 0:left, 1:top, 2:right, 3:bottom
        void onDrawableClick(View view, Drawable drawable, int position);
    }

    /**
     * position indexes getCompoundDrawables, so it must be 0 to 3. This replaces any touch
     * listener set earlier on the view, while the text watcher is added next to any existing ones.
     */
    public static void setDrawableClickListener(EditText editText, int position, OnDrawableClickListener listener, int drawableResId) {
        editText.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                Drawable[] drawables = editText.getCompoundDrawables();
                Drawable drawable = drawables[position];

                if (drawable != null) {
                    switch (position) {
                        case 0:
                            // The left hit area runs from the left edge to the padding plus
                            // drawable width plus slop: with 16px padding, a 40px drawable and a
                            // 30px slop, any x up to 86 counts.
                            if (event.getX() <= (editText.getPaddingStart() + drawable.getBounds().width() + touchSlopPx)) {
                                listener.onDrawableClick(view, drawable, 0);
                                return true;
                            }
                            break;
                        case 1:
                            if (event.getY() <= (editText.getPaddingTop() + drawable.getBounds().height() + touchSlopPx)) {
                                listener.onDrawableClick(view, drawable, 1);
                                return true;
                            }
                            break;
                        case 2:
                            // Mirrors the left case from the right edge: with width 500, padding
                            // 16, drawable 40 and slop 30, any x from 414 counts.
                            if (event.getX() >= (editText.getWidth() - editText.getPaddingEnd() - drawable.getBounds().width() - touchSlopPx)) {
                                listener.onDrawableClick(view, drawable, 2);
                                return true;
                            }
                            break;
                        case 3:
                            // The bottom case calls back but does not return true, so the event
                            // still goes on to the EditText's own handling.
                            if (event.getY() >= (editText.getHeight() - editText.getPaddingBottom() - drawable.getBounds().height() - touchSlopPx)) {
                                listener.onDrawableClick(view, drawable, 3);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Returning false leaves normal touch handling, such as placing the cursor, to the
            // EditText.
            return false;
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the left drawable and the right clear icon are set here, so any top or
                // bottom drawable is removed on every text change.
                if (s.length() > 0) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, R.mipmap.input_close_icon, 0);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
                }
            }
        });
    }
}
