/*
 * Row holding a title and a value, where the value sits in either an edit box or a plain text
 * view, as chosen by editable. Every read and write of the value goes to whichever of the two is
 * active.
 */
package com.lorrera.bluecollar.widget;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class InputInfoItemLayout extends ConstraintLayout {

    private TextView titleView;
    private EditText editView;
    private TextView contentView;

    /**
     * Chooses which view holds the value; false by default.
     */
    private boolean editable;


    public String getText() {
        String text;
        if (editable) {
            text = editView.getText().toString();
        } else {
            text = contentView.getText().toString();
        }
        return text;
    }

    //内容，有编辑框的时候设置到编辑框，没有的话则设置到内容文本
    public void setContent(String contentText) {
        // Null or empty input is ignored, so this cannot clear the value.
        if (TextUtils.isEmpty(contentText)) return;
        if (editable) {
            this.editView.setText(contentText);
        } else {
            this.contentView.setText(contentText);
        }
    }

    public void setText(String contentText) {
        // Same routing and empty-input rule as setContent.
        if (TextUtils.isEmpty(contentText)) return;
        if (editable) {
            this.editView.setText(contentText);
        } else {
            this.contentView.setText(contentText);
        }
    }

    public void setTitle(String titleText) {
        // Null or empty titles are ignored, leaving the current title in place.
        if (TextUtils.isEmpty(titleText)) return;
        this.titleView.setText(titleText);
    }

    protected InputInfoItemLayout() {
        super(null);
    }

}
