/*
 * Shows a photo passed in as a Uri, lets the user zoom it, and writes a copy to an app image file
 * so the caller can receive that file's path. onCreate wires the views. loadImage then decodes,
 * rotates and displays the bitmap and posts saveImageTask, which saves the file and messages the
 * handler. The send button and the handler share imageSaved and sendRequested, so a send tap made
 * before saving ends is remembered and completed by the handler. The result goes back with
 * RESULT_OK and an "imagePath" extra.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppFilePaths;
import com.lorrera.bluecollar.utils.ImageUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class IMUploadImageActivity extends BaseActivity implements View.OnClickListener {
    private Uri photoUri;
    private String imagePath = "";
    private boolean sendRequested = false;
    private boolean imageSaved = false;

    private ImageView imageView;
    private Bitmap photoBitmap;

    /**
     * Created on the thread that builds the activity, so the posted save task and its completion
     * message both run there, one after another.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0x0101 is only the tag saveImageTask puts on its completion message; when it arrives
            // the file exists, and a send tapped earlier is completed here.
            if(msg.what == 0x0101) {
                messageHandler.removeCallbacks(saveImageTask);
                imageSaved = true;
                if(sendRequested) {
                    Intent intent = new Intent();
                    intent.putExtra("imagePath", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    private void loadImage() {
        if (photoUri == null) {
            ToastUtils.showShortToast("无法获取图片,请检查相关权限是否开启!");
            finish();
        } else {
            // Stays -1 if reading the rotation throws, and only values above 0 rotate, so 0 or a
            // failure keeps the decoded orientation.
            int degree = -1;
            try {
                degree = com.basic.file.ImageUtils.getRotation(this,photoUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A decode failure is caught and leaves photoBitmap null, which the check below
                // handles by closing the screen.
                photoBitmap = com.basic.file.ImageUtils.decodeUri(this,photoUri,0,0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(photoBitmap == null) {
                ToastUtils.showShortToast("无法获取图片,请检查相关权限是否开启!");
                finish();
            } else {
                if (degree > 0) {
                    photoBitmap = com.basic.file.ImageUtils.rotateBitmap(photoBitmap,degree);
                }
                imageView.setImageBitmap(photoBitmap);
                // Posting queues the save behind the current work, so onCreate returns and the
                // image shows before the file is written.
                messageHandler.post(saveImageTask);
            }
        }
    }
    Runnable saveImageTask = new Runnable() {
        @Override
        public void run() {
            imagePath = AppFilePaths.createImagePath();
            ImageUtils.saveBitmapWithLimit(photoBitmap,imagePath,100);
            Message m = new Message();
            m.what = 0x0101;
            messageHandler.sendMessage(m);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // While the save is still running, only the request is recorded; the handler
                // finishes the activity once the file is ready.
                if(imageSaved) {
                    Intent intent = new Intent();
                    intent.putExtra("imagePath", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    sendRequested = true;
                }
                break;
            case R.id.cancel:
                // Drops the save if it is still queued, then closes without setting a result.
                messageHandler.removeCallbacks(saveImageTask);
                finish();
                break;

        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ry_photo_change);
        initViews();
        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory at once; the null and isRecycled checks skip a failed
        // load or an already recycled bitmap.
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
            System.gc();
        }
    }

    public void initViews() {
        photoUri = getIntent().getParcelableExtra("choosePhoto");
        // Alpha 110 of 255 makes the top and bottom bars partly see-through over the photo.
        findView(R.id.rl_top).getBackground().setAlpha(110);
        findView(R.id.rl_bottom).getBackground().setAlpha(110);
        findViewWithClick(R.id.cancel,true);
        findViewWithClick(R.id.send,true);
        imageView = (ImageView)findView(R.id.iv_image);
        // Adds pinch-zoom and pan handling to the image view; the attacher is not kept.
        new PhotoViewAttacher(imageView);
    }
}
