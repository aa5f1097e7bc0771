/*
 * Three-choice dialog for camera, album or cancel. onCreate inflates the layout, dims behind at
 * 0.7 and binds the three options to onClick, which reports the choice to the optional
 * PhotoSelectListener and then dismisses.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lorrera.bluecollar.R;

public class PhotoSelectDialog extends BaseDialog implements View.OnClickListener{

    private PhotoSelectListener listener;

    public PhotoSelectDialog(Context context) {
        super(context, R.style.basic_Alert_Dialog);
    }

    public void setListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phtoto_select);
        setWindowDim(0.7f);
        bindClickListeners();
    }

    private void bindClickListeners(){
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_camera).setOnClickListener(this);
        findViewById(R.id.tv_album).setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // Each bound option, cancel included, calls its listener method before dismiss, so the
        // listener runs while the dialog is still showing; the default case does nothing.
        switch (v.getId()) {
            case R.id.tv_album:
                if (listener != null) {
                    listener.onAlbumSelected();
                }
                dismiss();
                return;
            case R.id.tv_camera:
                if (listener != null) {
                    listener.onCameraSelected();
                }
                dismiss();
                return;
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancelSelected();
                }
                dismiss();
                return;
            default:
        }
    }

    /**
     * Cancel is a separate callback from dismissal, so closing by the back key or an outside tap
     * does not reach onCancelSelected.
     */
    public interface PhotoSelectListener{
        void onCameraSelected();
        void onAlbumSelected();
        void onCancelSelected();
    }
}
