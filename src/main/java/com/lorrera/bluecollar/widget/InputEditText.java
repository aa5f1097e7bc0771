/*
 * Edit text that tells one registered listener its laid-out height after every layout pass.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 输入框
 */
public class InputEditText extends AppCompatEditText {

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnHeightChangedListener heightListener = null;

    public interface OnHeightChangedListener {
        void onHeightChanged(int heightDiff);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (heightListener != null) {
            // Passes the full height, bottom minus top, rather than a change from the last layout,
            // and it fires even when changed is false.
            heightListener.onHeightChanged(bottom - top);
        }

    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setInputEditTextListener(OnHeightChangedListener listener) {
        heightListener = listener;
    }

}
