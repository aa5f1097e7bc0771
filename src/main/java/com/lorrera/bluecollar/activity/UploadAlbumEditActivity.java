/*
 * Lets the user position a picture and uploads it. The image path and source page come from the
 * intent. The file is decoded at reduced size, rotated by its EXIF angle and shown in a
 * DragImageView. Sending saves either the crop-frame region, when opened from ResumeEditActivity,
 * or the whole bitmap to PHOTO_SAVE_PATH. ImageUploader then posts the result to handler. The
 * uploading flag blocks repeated sends until handler or a failed save clears it, and onDestroy
 * dismisses the dialog and recycles the bitmap.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppFilePaths;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.ImageUploader;
import com.lorrera.bluecollar.utils.ImageUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CutHeadImageView;
import com.lorrera.bluecollar.widget.DragImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 照片剪切Activity
 */
public class UploadAlbumEditActivity extends BaseActivity {

    /**
     * Shown only in resume-edit mode, where its rectangle decides which screen region
     * captureCutBitmap copies.
     */
    private CutHeadImageView cutHeadImageView;

    private DragImageView dragImageView;
    /**
     * Holds the decoded and possibly rotated image. Outside resume edit it is also the upload
     * source. It is recycled in onDestroy.
     */
    private Bitmap bitmap;
    /**
     * Set only when imagePath is not empty; both decoding and cropping size themselves against the
     * screen.
     */
    private DisplayMetrics displayMetrics;
    private boolean uploading = false; /* 判断图片是否正在上传的标识 */
    private String whichPage = ""; /* 来源页面 */
    private String imagePath = ""; /* 接受图片路径 */
    private boolean isResumeEdit = false; /* 是否从编辑简历页面进入 */
    /**
     * A fixed file name, so each upload overwrites the previous file before ImageUploader reads
     * it.
     */
    private static final String PHOTO_SAVE_PATH = AppFilePaths.imageDir + "upload_album.jpg"; /* 待上传图片的保存路径 */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_change);
        initViews();
        loadBitmap();
    }

    public void initViews() {
        Intent intent = getIntent();
        whichPage = intent.getStringExtra("whichPage");
        imagePath = intent.getStringExtra("imagePath");
        // 数据为空时，返回上一页面
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtils.showShortToast("\u65e0\u6cd5\u83b7\u53d6\u56fe\u7247,\u8bf7\u68c0\u67e5\u76f8\u5173\u6743\u9650\u662f\u5426\u5f00\u542f!");
            // onCreate still calls loadBitmap after this. That method returns at once because
            // isFinishing is now true, while displayMetrics and the views stay unset.
            finish();
        } else {
            displayMetrics = getResources().getDisplayMetrics();
            cutHeadImageView = (CutHeadImageView) findViewById(R.id.cutHeadImageView);
            dragImageView = (DragImageView) findView(R.id.iv_image);
            dragImageView.setDrawingCacheEnabled(true);
            dragImageView.buildDrawingCache();
            findViewWithClick(R.id.iv_back, true);
            findViewWithClick(R.id.btn_send, true);
            checkResumeSource();
            // The crop frame appears only for the resume-edit source, matching the choice made
            // later in upload.
            cutHeadImageView.setVisibility(isResumeEdit ? View.VISIBLE : View.GONE);
        }


    }

    private void loadBitmap() {
        // 页面已关闭时不再解码图片
        if (isFinishing()) {
            return;
        }
        // The rotation is read from the original file, because the decoded bitmap carries no EXIF
        // data.
        int angle = ImageUtils.getExifRotation(this, Uri.fromFile(new File(imagePath)));
        bitmap = decodeSampledBitmap();
        if (null == bitmap) {
            ToastUtils.showShortToast("\u65e0\u6cd5\u83b7\u53d6\u56fe\u7247,\u8bf7\u68c0\u67e5\u76f8\u5173\u6743\u9650\u662f\u5426\u5f00\u542f!");
            finish();
        } else {
            // An angle of 0 leaves the decoded bitmap as it is.
            if (angle > 0) {
                bitmap = ImageUtils.rotateBitmap(bitmap, angle);
            }
            dragImageView.setImageBitmap(bitmap);
            dragImageView.setmActivity(this);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send:
                upload();
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否从编辑简历页面进入
     */
    private boolean checkResumeSource() {
        // Only an exact match on "ResumeEditActivity" turns on resume mode, and a null or other
        // source page turns it off.
        if (!TextUtils.isEmpty(whichPage) && whichPage.equals("ResumeEditActivity")) {
            isResumeEdit = true;
        } else {
            isResumeEdit = false;
        }
        return isResumeEdit;
    }

    private void upload() {
        // While a send is in progress, further taps on send do nothing.
        if (!uploading) {
            showLoadingDialog("\u4e0a\u4f20\u4e2d...");
            uploading = true;
            // Both paths keep the file within 100 KB. Resume edit saves the on-screen crop and other
            // sources save the whole decoded bitmap, both to PHOTO_SAVE_PATH, which requestUpload
            // then reads.
            boolean isSaved = isResumeEdit ? ImageUtils.saveBitmapWithLimit(captureCutBitmap(), PHOTO_SAVE_PATH, 100) :
                    ImageUtils.saveBitmapWithLimit(bitmap, PHOTO_SAVE_PATH, 100);
            // A failed save resets the flag and dialog here, because no upload runs to reach
            // handler.
            if (isSaved) {
                requestUpload();
            } else {
                dismissLoadingDialog();
                uploading = false;
                ToastUtils.showShortToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
            }
        }
    }

    /**
     * 解码图片
     */
    private Bitmap decodeSampledBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. If the file cannot be read, outWidth and
        // outHeight are -1, so neither branch below fires and the sample size stays 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int rawWidth = options.outWidth;
        int rawHeight = options.outHeight;

        // 计算inSampleSize
        int inSampleSize = 1;
        float scale_one = displayMetrics.heightPixels;
        float scale_two = displayMetrics.widthPixels;
        // A 4000x3000 landscape image on a 1080x1920 screen gives 4000/1080 = 3. A 3000x4000
        // portrait image gives 4000/1920 = 2. A square image matches neither strict comparison and
        // decodes at full size. BitmapFactory itself rounds the sample size down to a power of
        // two, so 3 decodes as 2.
        if (rawWidth > rawHeight && rawWidth > scale_two) {
            inSampleSize = (int) (rawWidth / scale_two);
        } else if (rawHeight > rawWidth && rawHeight > scale_one) {
            inSampleSize = (int) (rawHeight / scale_one);
        }
        inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        // Decode Bitmap
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * 获取剪切框内的图片
     */
    private Bitmap captureCutBitmap() {
        // The crop is taken from the whole window's drawing cache. It is a square whose side is
        // the frame width less 6, starting 5 pixels inside the frame. A rect with left 100 and
        // right 700 gives 594x594 from x = 105. On a 1920-pixel-high screen, a bottom of 1500
        // gives pad 420 and y = 425.
        Rect cutRect = cutHeadImageView.getCutRect();
        int lenghHeight = Math.abs(cutRect.right) - Math.abs(cutRect.left);
        int pad = displayMetrics.heightPixels - Math.abs(cutRect.bottom);
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        return Bitmap.createBitmap(bmp, cutRect.left + 5, pad + 5, lenghHeight - 6, lenghHeight - 6);
    }

    /**
     * Handler() binds to the looper of the thread that constructs the activity, so upload results
     * are processed there. ImageUploader sends its result as what 257, with an empty text on
     * failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 257) {
                try {
                    String uploadResult = (String) msg.obj;
                    if (!TextUtils.isEmpty(uploadResult)) {
                        JSONObject jsonObject = new JSONObject(uploadResult);
                        // getBoolean and getJSONObject throw if the keys are missing, and the
                        // catch reports that as a failed upload.
                        if (jsonObject.getBoolean("success")) {
                            String data = jsonObject.getJSONObject("data").getString("url");
                            // The saved file is passed along with the returned url, after the
                            // upload has succeeded.
                            ImageUtils.moveToCacheDir(data, PHOTO_SAVE_PATH);
                            // Only the resume-edit caller receives the url, as the image_data
                            // extra.
                            if(isResumeEdit){
                                Intent intent = new Intent();
                                intent.putExtra("image_data",data);
                                setResult(RESULT_OK,intent);
                            }
                            setLoadingDialogResult("\u4e0a\u4f20\u6210\u529f", true, true);
                        } else {
                            setLoadingDialogResult("\u4e0a\u4f20\u5931\u8d25", false, false);
                        }
                    } else {
                        setLoadingDialogResult("\u4e0a\u4f20\u5931\u8d25", false, false);
                    }
                } catch (JSONException e) {
                    setLoadingDialogResult("\u4e0a\u4f20\u5931\u8d25", false, false);
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // Runs on success and on failure, so the user can send again. It also runs for
                    // exceptions that are not caught here.
                    uploading = false;
                }
            }
        }
    };

    /**
     * 上传图片
     */
    private void requestUpload() {
        // The source page is passed along with the file, and the result returns through handler.
        ImageUploader.uploadImage(PHOTO_SAVE_PATH, whichPage, handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any upload dialog still open when the activity goes away.
        dismissLoadingDialog();
        recycleBitmap();
    }

    /**
     * 释放图片
     */
    private void recycleBitmap() {
        // The null and recycled checks make repeated calls harmless, and nulling the field stops
        // later use of the recycled bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }
}
