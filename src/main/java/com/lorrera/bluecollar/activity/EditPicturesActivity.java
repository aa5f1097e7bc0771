/*
 * Shows a picked image that the user can drag and, for resume callers, crop; it then either hands
 * a compressed local file back to the caller or saves and uploads it. loadImageFromIntent decodes
 * the "selectedImagePath" Uri, applies the EXIF rotation and fills dragImageView, and submitImage
 * chooses what happens next from comeFromActivity. For uploads, a worker thread writes imagePath
 * and posts message 258 to uploadHandler, which starts ImageUploader with that same handler and
 * handles message 257 carrying the response text. The shared uploading flag blocks back presses,
 * dialog cancels and repeat submits while this runs.
 */
package com.lorrera.bluecollar.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageUploader;
import com.lorrera.bluecollar.utils.ImageUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CutHeadImageView;
import com.lorrera.bluecollar.widget.DragImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// 编辑图片（裁剪）
public class EditPicturesActivity extends BaseActivity {
    private DragImageView dragImageView;

    private Bitmap bitmap;
    private Uri imageUri;
    // 图片缓存地址
    private String imagePath = AppFilePaths.imageDir + File.separator + System.currentTimeMillis() + ".jpg";
    private CutHeadImageView cutHeadImageView;
    /**
     * Set when the worker thread starts, and reset only by the 257 branch or by the failing 258
     * branch.
     */
    private boolean uploading = false;
    private boolean fromResume = false;
    /**
     * Holds the caller's simple class name, read in loadImageFromIntent and compared against
     * several activities' getSimpleName() values.
     */
    private String comeFromActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pictures);
        initViews();
        loadImageFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放弹出框
        dismissLoadingDialog();
        // 释放图片
        recycleBitmap();
    }

    public void initViews() {
        cutHeadImageView = (CutHeadImageView) findViewById(R.id.cutHeadImageView);
        dragImageView = (DragImageView) findView(R.id.iv_image);
        // 设置可以获取view的宽高，类型为Bitmap
        dragImageView.setDrawingCacheEnabled(true);
        dragImageView.buildDrawingCache();

        findViewWithClick(R.id.iv_back, true);
        findViewWithClick(R.id.btn_send, true);
    }

    @Override
    public void showLoadingDialog(String text) {
        super.showLoadingDialog(text);

        // Reapplied on every showing, so the dialog shown by submitImage cannot be dismissed by
        // the user.
        configureDialog();
    }

    private void configureDialog() {
        Dialog dialog = getLoadingDialog();
        if (dialog != null) {
            // With cancelable set to false, the back key no longer cancels; the listener below
            // only runs for programmatic cancels, and even then it keeps the dialog open while
            // uploading.
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 上传占线之中，不予取消
                    if (!uploading) {
                        dismissLoadingDialog();
                    }
                }
            });
        }
    }

    // 加载图片和旋转(如果需要)--然后显示--//
    private void loadImageFromIntent() {
        imageUri = getIntent().getParcelableExtra("selectedImagePath");
        // A missing Uri and a failed decode both close the screen with the same toast, so nothing
        // below ever runs with a null bitmap.
        if (imageUri == null) {
            ToastUtils.showShortToast("图片获取失败,请检查相关权限是否开启!");
            finish();
            return;
        }

        comeFromActivity = getIntent().getStringExtra("comeFromThatActivity");
        // 如果是简历
        fromResume = isFromResume();
        // The crop frame is visible only for resume callers, matching submitImage, which crops
        // only in that case.
        cutHeadImageView.setVisibility(fromResume ? View.VISIBLE : View.GONE);

        // 旋转角度
        int rotateValue = ImageUtils.getExifRotation(this, imageUri);
        bitmap = ImageUtils.decodeScaledUri(this, imageUri, 0, 0, true);
        if (bitmap == null) {
            ToastUtils.showShortToast("图片获取失败,请检查相关权限是否开启!");
            finish();
            return;
        }
        // 旋转bitmap
        if (rotateValue > 0) {
            // Only positive angles are applied, so an EXIF value of 0 keeps the decoded bitmap;
            // the rotated result replaces the field that recycleBitmap later frees.
            bitmap = ImageUtils.rotateBitmap(bitmap, rotateValue);
        }
        dragImageView.setImageBitmap(bitmap);
        // 通过activity实现dragView的整个画面的刷新
        dragImageView.setmActivity(this);
    }

    // 来源于简历 个人中心（或旧的简历编辑页）
    private boolean isFromResume() {
        // A null or empty name gives false; otherwise the name must exactly equal ResumeFragment's
        // or ResumeEditActivity's simple class name.
        return !TextUtils.isEmpty(comeFromActivity) && (comeFromActivity.equals(ResumeFragment.class.getSimpleName())
                || comeFromActivity.equals(ResumeEditActivity.class.getSimpleName()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int ID = v.getId();
        if (ID == R.id.btn_send) {
            submitImage();
        } else if (ID == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 上传之中，须等待上传结果之后关闭页面
        if (!uploading) {
            super.onBackPressed();
        }
    }

    // 提交图片 --上传--//
    private void submitImage() {
        // 正在上传
        if (uploading) {
            return;
        }

        // 来自发布动态和文章
        if (!TextUtils.isEmpty(comeFromActivity)
                && (comeFromActivity.equals(GossipReleaseActivity.class.getSimpleName())
                || TextUtils.equals(WebViewActivity.class.getSimpleName(), comeFromActivity))) {
            // 确保足够的压缩
            boolean result = ImageUtils.saveBitmapWithLimit(this.bitmap, imagePath, 150);
            // Publishing callers only get a local file: the bitmap is compressed synchronously
            // with a limit of 150, not the 100 used for uploads, and the path returns as
            // "image_data" without any upload. imagePath carries the activity's creation time, so
            // each session writes its own file. If saving fails, the method returns and the screen
            // stays open.
            if (result) {
                Intent intent = new Intent();
                intent.putExtra("image_data", imagePath);
                setResult(RESULT_OK, intent);
                finish();
            }
            return;
        }

        // 在主线程中截取裁剪区域
        final Bitmap croppedBitmap = fromResume ? cropBitmap() : null;
        // The dialog is shown before the thread starts, so configureDialog has already made it
        // non-cancelable.
        showLoadingDialog("上传中...");

        // Compression runs off the main thread, and its outcome comes back as message 258 so the
        // upload starts from uploadHandler.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                uploading = true;
                // 存储图片
                boolean result;
                // 保存裁剪头像的图片
                if (fromResume) {
                    // Resume callers save the screen crop taken earlier; all others save the
                    // whole, possibly rotated, bitmap.
                    result = ImageUtils.saveBitmapWithLimit(croppedBitmap, imagePath, 100);
                } else {
                    result = ImageUtils.saveBitmapWithLimit(bitmap, imagePath, 100);
                }
                Message msg = new Message();
                msg.what = 258;
                msg.obj = result;
                uploadHandler.sendMessage(msg);
            }
        };
        // 开启线程，执行保存图片的操作
        thread.start();
    }

    /**
     * Created during field initialisation on the main thread, so it uses the main looper and both
     * branches run on the UI thread even when the worker sends the message.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 上传图片
            if (msg.what == 257) {
                try {
                    // msg.obj 接收后台传来的数据
                    String content = (String) msg.obj;
                    if (!TextUtils.isEmpty(content)) {
                        // An empty response, "success" false or a JSONException all end in the
                        // same failure result, and the finally block always clears uploading.
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String url = data.optString("url");
                            // 移动到缓存
                            ImageUtils.moveToCacheDir(url, imagePath);
                            // 来源于简历
                            if (fromResume) {
                                // Resume callers get back only the uploaded url; other callers get
                                // the whole data object as a JSON string under the same key.
                                Intent intent = new Intent();
                                intent.putExtra("image_data", url);
                                setResult(RESULT_OK, intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("image_data", data.toString());
                                setResult(RESULT_OK, intent);
                            }
                            setLoadingDialogResult("上传成功", true, true);
                        } else {
                            setLoadingDialogResult("上传失败", false, false);
                        }
                    } else {
                        setLoadingDialogResult("上传失败", false, false);
                    }
                } catch (JSONException e) {
                    setLoadingDialogResult("上传失败", false, false);
                    e.printStackTrace();
                } finally {
                    uploading = false;
                }
            }
            // 保存图片 --如果上传之前保存失败--//
            if (msg.what == 258) {
                // The worker boxed a boolean into msg.obj. On success the upload starts with
                // uploadHandler as its target; on failure the flag and dialog are reset here
                // because no upload was started.
                boolean result = (boolean) msg.obj;
                if (result) {
                    ImageUploader.uploadImage(imagePath, comeFromActivity, uploadHandler);
                } else {
                    uploading = false;
                    dismissLoadingDialog();
                    ToastUtils.showShortToast("图片上传失败，请稍后重试！");
                }
            }
            return false;
        }
    });

    /**
     * Crops a drawing-cache capture of the whole window rather than the bitmap, so the result
     * matches what the user dragged into the frame; top is the screen height minus the absolute
     * cutRect.bottom, and the height always equals the width. Example: heightPixels 1920, bottom
     * 1200, left 100, right 700 give top 720 and width 600, so a 594 by 594 bitmap is taken at x
     * 105, y 725.
     */
    private Bitmap cropBitmap() {
        DisplayMetrics dm = AppUtils.getDisplayMetrics(this);
        // 裁剪的宽高
        Rect cutRect = cutHeadImageView.getCutRect();
        int top = dm.heightPixels - Math.abs(cutRect.bottom);
        int left = cutRect.left;
        int width = Math.abs(cutRect.right) - Math.abs(cutRect.left);
        int heigth = width;

        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        return Bitmap.createBitmap(bitmap, left + 5, top + 5, width - 6, heigth - 6);
    }

    private void recycleBitmap() {
        // The field is nulled after recycling, so a second call does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

}
