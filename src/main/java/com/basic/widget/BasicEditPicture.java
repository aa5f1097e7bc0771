/*
 * Lets the user pan and zoom an image behind a fixed square frame and returns the framed part as a
 * saved JPEG. onCreate binds the views and sizes the frame, then loadImage reads the image extra
 * and passes it to Glide with this activity as listener. onResourceReady attaches
 * PhotoViewAttacher and sets imageLoaded, which decides whether submit crops or only cancels. Back
 * and submit clicks are routed through onClick, and both paths end in finish with a result set.
 */
package com.basic.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.basic.file.FileUtils;
import com.basic.file.ImageUtils;
import com.basic.utils.log.LogUtils;
import com.basic.util.ToastUtils;
import com.basic.tools.album.ui.BasicMediaFileInfo;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.glide.GlideImageLoader;
import com.basic.utils.system.BasicIntentBuilder;
import com.basic.utils.system.ScreenUtils;
import com.basic.widget.ui.BasicLinearLayout;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorrera.basic.R;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BasicEditPicture extends BasicActivity implements RequestListener<Drawable> {

    /**
     * Square frame sized by adjustCropSize; its bounds decide which part of imageView is kept.
     */
    private BasicLinearLayout cropLayout;
    private ImageView imageView;
    /**
     * Object read from the "imageUri" extra, either Serializable or Parcelable; a
     * BasicMediaFileInfo is unwrapped to its Uri before loading.
     */
    private Object imageUri = null;
    /**
     * Set only in onResourceReady; until then submit cancels instead of cropping.
     */
    private boolean imageLoaded = false;


    /**
     * Before the image has loaded, submitting acts like back and returns RESULT_CANCELED. After,
     * the image under the crop frame is saved in imageDir and its path returned with RESULT_OK.
     */
    private void onSubmitClick() {
        if (!imageLoaded) {
            onBackPressed();
            return;
        }
        Bitmap crop = Bitmap.createBitmap(cropLayout.getWidth(), cropLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(crop);
        // Shifts drawing so the frame's top-left lands at the bitmap origin: with imageView left 0
        // and the frame left 135, the canvas moves by -135 and image pixel 135 becomes pixel 0,
        // and anything outside the frame falls off the bitmap.
        canvas.translate(imageView.getLeft() - cropLayout.getLeft(), imageView.getTop() - cropLayout.getTop());
        // Draws the view as displayed, so the pan and zoom set through PhotoViewAttacher carry
        // into the crop.
        imageView.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        crop.compress(Bitmap.CompressFormat.JPEG, 100, out);
        String path = FileUtils.createImagePath();
        try {
            // On failure the activity stays open, so the user can submit again.
            ImageUtils.saveImageStream(new ByteArrayInputStream(out.toByteArray()), path);
        } catch (IOException e) {
            LogUtils.logException(e);
            ToastUtils.showToast("图片处理失败，请稍后重试");
            return;
        }
        BasicIntentBuilder.createFromActivity(this).putExtra("imagePath", path).setResultOk();
        finish();
    }

    private void loadImage() {
        readImageUri(true);
        // Nothing readable in the extra, so the screen closes at once.
        if (imageUri == null) {
            finish();
        } else if (imageUri instanceof BasicMediaFileInfo) {
            GlideImageLoader.load(this, ((BasicMediaFileInfo) imageUri).getUri()).listener(this).into(imageView);
        } else {
            GlideImageLoader.load(this, imageUri).listener(this).into(imageView);
        }
    }

    // Square crop area sized to three quarters of the screen width
    private void adjustCropSize() {
        // The cast requires the frame to sit directly in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cropLayout.getLayoutParams();
        // Integer division truncates first: a 1080-pixel-wide screen gives 1080 / 8 = 135, times 6
        // = 810.
        int width = ScreenUtils.getDisplayMetrics().widthPixels / 8 * 6;
        params.width = params.height = width;
        cropLayout.setLayoutParams(params);
    }

    public void initViews() {
        cropLayout = findViewById(R.id.cutHeadImageView);
        imageView = findViewById(R.id.iv_image);
        findView(R.id.iv_back, true);
        findView(R.id.tv_submit, true);
        adjustCropSize();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_submit) {
            onSubmitClick();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_activity_edit_picture);
        // Views must exist before loadImage, which loads into imageView.
        initViews();
        loadImage();
    }


    // Reads the extra as Serializable first and falls back to Parcelable when that gives nothing or fails
    private void readImageUri(boolean isN) {
        try {
            if (isN) {
                imageUri = getIntent().getSerializableExtra("imageUri");
                // A Parcelable (Uri, BasicMediaFileInfo) reads as null here, without an exception.
                if (imageUri == null) readImageUri(false);
            } else {
                imageUri = getIntent().getParcelableExtra("imageUri");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            // A failed Serializable read still gets one Parcelable attempt before the error toast
            // and finish.
            if (isN)
                readImageUri(false);

            ToastUtils.showToast("图片参数类型错误");
            finish();
        }
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        ToastUtils.showToast("图片加载失败");
        // Returning false leaves Glide's own failure handling on the target in place.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        new PhotoViewAttacher(imageView);
        imageLoaded = true;
        // Returning false lets Glide still set the drawable on imageView.
        return false;
    }
}
