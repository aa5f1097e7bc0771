/*
 * Opens a bottom-aligned PhotoSelectDialog that lets the user pick from the album or take a photo
 * through the BasicTools album handle for the given executor. Before the dialog opens, the handle
 * is set to preview the chosen picture in EditPicturesActivity and to report the result to
 * callback. Choosing cancel calls the optional cancelCallback. If no Activity can be found for
 * executor, nothing is shown.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;

import com.basic.BasicTools;
import com.basic.tools.album.BasicPictureHandle;
import com.lorrera.bluecollar.activity.EditPicturesActivity;
import com.lorrera.bluecollar.widget.PhotoSelectDialog;

/**
 * 图片选择相关
 */
public class PhotoSelectAndUploadUtils {

    public interface CancelCallback {
        void onCancel();
    }

    public static void photoSelect(Object executor, BasicPictureHandle.SimpleResultCallback callback) {
        photoSelect(executor, callback, null);
    }

    public static void photoSelect(Object executor, BasicPictureHandle.SimpleResultCallback callback, CancelCallback cancelCallback) {
        Activity activity = AppUtils.findActivity(executor);
        if (activity == null) return;

        final BasicPictureHandle handle = BasicTools.getTools(executor).getAlbumHandle();
        Intent intent = handle.createPreviewIntent(EditPicturesActivity.class, "selectedImagePath", "image_data");
        // The executor's simple class name is passed along as the comeFromThatActivity extra.
        intent.putExtra("comeFromThatActivity", executor.getClass().getSimpleName());
        // The preview intent and callback are set before the dialog is shown, so both the album
        // and camera paths use them.
        handle.setPreviewIntent(intent).setSimpleCallback(callback);

        PhotoSelectDialog dialog = new PhotoSelectDialog(activity);
        dialog.setListener(new PhotoSelectDialog.PhotoSelectListener() {
            @Override
            public void onAlbumSelected() {
                handle.launchAlbum();
            }

            @Override
            public void onCameraSelected() {
                handle.launchCamera();
            }

            @Override
            public void onCancelSelected() {
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) window.setGravity(Gravity.BOTTOM);
        // Touching outside the dialog does not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


}
