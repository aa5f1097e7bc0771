/*
 * Drives one pick-a-picture flow for a BasicActivity or BasicFragment. It starts the camera or the
 * album under its own request codes, receives the result through AlbumManager.dispatchResult, and
 * reports a path through a callback. After a result arrives, handleResult works through the
 * pendingActions tags in the fixed order PREVIEW, UPLOAD, RENAME, MOVE. The preview, rename and
 * move steps each remove their tag and pass their output Uri back into handleResult. When no tag
 * matches, the Uri is resolved to a file path, and notifyResult clears the list and calls the
 * callback.
 */
package com.basic.tools.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.basic.PermissionHost;
import com.basic.file.FileStreams;
import com.basic.file.FileUtils;
import com.basic.utils.log.LogUtils;
import com.basic.permission.PermissionHelper;
import com.basic.permission.PermissionRequester;
import com.basic.tools.album.ui.BasicAlbumActivity;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;
import com.basic.tools.network.BasicLifecycleHolder;
import com.basic.utils.system.BasicIntentBuilder;
import com.basic.utils.system.MediaUtils;
import com.basic.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照、选图、预览，并回调结果。
 */
public class BasicPictureHandle implements LifecycleObserver {

    /**
     * Exactly one of activity and fragment is set, and it starts activities so that results return
     * to the right onActivityResult.
     */
    private       BasicActivity                                   activity;
    private       BasicFragment                                   fragment;
    /**
     * Context for the preview intent; for a fragment this is its host activity.
     */
    private       BasicActivity                                   hostActivity;
    private       PermissionHost                                  permissionHost;
    private       int                                             albumRequestCode;
    private       int                                             cameraRequestCode;
    private       int                                             previewRequestCode;
    private       Lifecycle                                       lifecycle;
    private       BasicLifecycleHolder uploader;
    private       String                                          defaultName  = "";
    private       SimpleResultCallback                            simpleCallback;
    private       ResultCallback                                  resultCallback;
    private String cameraFilePath = null;
    private String renamePath     = "";
    private String movePath       = "";
    private Intent   previewIntent;
    private String   uriExtraKey;
    private String   pathExtraKey;
    private CancelCallback cancelCallback;
    /**
     * Work tags that handleResult consumes in fixed priority; they are cleared by notifyResult and
     * when camera permission is denied.
     */
    private ArrayList<String> pendingActions = new ArrayList<>();

    /**
     * object must be a BasicActivity, or a BasicFragment attached to a BasicActivity. For anything
     * else lifecycle stays null and addObserver throws. The three codes follow initRequestCode
     * consecutively, which AlbumManager relies on.
     */
    public BasicPictureHandle(Object object, int initRequestCode) {
        if (object instanceof BasicActivity) {
            this.activity=(BasicActivity) object;
            lifecycle=this.activity.getLifecycle();
            hostActivity = this.activity;
            permissionHost = this.activity.getTools();
        } else if (object instanceof BasicFragment) {
            this.fragment=(BasicFragment) object;
            lifecycle=this.fragment.getLifecycle();
            hostActivity = (BasicActivity) this.fragment.getActivity();
            permissionHost = this.fragment.getTools();
        }
        albumRequestCode = initRequestCode + 1;
        cameraRequestCode = albumRequestCode + 1;
        previewRequestCode = cameraRequestCode + 1;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        AlbumManager.removeHandle(getHandleKey());
        if (lifecycle != null) lifecycle.removeObserver(this);
    }

    String getHandleKey() {
        // Holds all three codes, so AlbumManager.findHandle can match any one result code against
        // the key by substring.
        return albumRequestCode + "-" + cameraRequestCode + "-" + previewRequestCode;
    }

    void handleActivityResult(int requestCode, @Nullable Intent data, int resultCode) {
        // Any result other than OK, including a user cancel, reports failure and clears
        // pendingActions.
        if (resultCode != Activity.RESULT_OK) {
            handleResult((Uri) null);
        } else if (requestCode == cameraRequestCode && !TextUtils.isEmpty(cameraFilePath)) {
            // The camera writes to cameraFilePath, so the intent data is not consulted.
            handleResult(Uri.fromFile(new File(cameraFilePath)));
        } else if (data != null && requestCode == albumRequestCode) {
            // The album pick is read from the selectedImageUri extra.
            handleResult((Uri) data.getParcelableExtra("selectedImageUri"));
        } else if (data != null && requestCode == previewRequestCode) {
            // The preview reports a path under pathExtraKey, and an empty path counts as failure.
            String resultPath = data.getStringExtra(pathExtraKey);
            if (TextUtils.isEmpty(resultPath)) {
                handleResult((Uri) null);
            } else if (FileUtils.isHttpUrl(resultPath)) {//远程图片
                // A remote URL cannot go through the file-based steps, so it is returned as both
                // path and key only when no other actions remain.
                if (pendingActions.size() > 0)
                    throw new IllegalArgumentException("remote pictures cant't do anything else ");
                else notifyResult(true, resultPath, resultPath);
            } else {//本地图片
                handleResult(Uri.fromFile(new File(resultPath)));
            }
        }
    }

    public BasicPictureHandle setPreview(@NonNull Class<?> target, String uriExtraKey, String pathExtraKey) {
        this.previewIntent = createPreviewIntent(target, uriExtraKey, pathExtraKey);
        if (previewIntent == null) throw new NullPointerException("previewIntent is null");
        // Each call adds another PREVIEW tag and launchPreview removes only one, so calling this
        // twice shows the preview twice.
        pendingActions.add("PREVIEW");
        return this;
    }

    /**
     * Stores both extra keys on the handle; launchPreview and the preview branch of
     * handleActivityResult read them.
     */
    public Intent createPreviewIntent(@NonNull Class<?> target, String uriExtraKey, String pathExtraKey) {
        Intent intent = new Intent(hostActivity, target);
        this.uriExtraKey = uriExtraKey;
        this.pathExtraKey = pathExtraKey;
        return intent;
    }

    int getPreviewRequestCode() {
        return this.previewRequestCode;
    }

    /**
     * Leaves uriExtraKey and pathExtraKey as an earlier createPreviewIntent call set them.
     */
    public BasicPictureHandle setPreviewIntent(Intent intent) {
        if (intent == null) throw new NullPointerException("previewIntent is null");
        this.previewIntent = intent;
        pendingActions.add("PREVIEW");
        return this;
    }

    public BasicPictureHandle setSimpleCallback(SimpleResultCallback callback) {
        this.simpleCallback = callback;
        return this;
    }

    public interface SimpleResultCallback {
        void onResult(boolean success, String photoPath);
    }

    public interface ResultCallback {
        void onResult(boolean success, String photoPath, String photoKey);
    }

    public interface CancelCallback {
        void onCancel();
    }

    public void launchCamera() {
        // A callback must be set first, because every outcome ends in notifyResult.
        if (simpleCallback == null && resultCallback == null) throw new NullPointerException("result call is null or build() method not call");
        PermissionRequester.PermissionRequest attach = permissionHost.createRequest();
        attach.setPermissions(PermissionHelper.getCameraPermissions());
        attach.request(new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean result, List<String> messages) {
                if (result) {
                    Intent wrapper = AlbumManager.createCameraIntent();
                    if (wrapper == null) throw new NullPointerException("camera fail");
                    // Stored before the start so the camera branch of handleActivityResult can
                    // find the photo.
                    cameraFilePath = wrapper.getStringExtra("requestCameraTempFile");
                    if (fragment != null) fragment.startActivityForResult(wrapper, cameraRequestCode);
                    else if (activity != null)
                        activity.startActivityForResult(wrapper, cameraRequestCode);
                } else {
                    // On denial the queued actions are dropped and no callback is called.
                    pendingActions.clear();
                }
            }
        });
    }

    public void launchAlbum() {
        if (simpleCallback == null && resultCallback == null) throw new NullPointerException("result call is null or build() method not call");
        if (fragment != null) {
            // The album starts without a runtime permission request of its own.
            BasicIntentBuilder.create(fragment, BasicAlbumActivity.class).startForResult(albumRequestCode);
        } else if (activity != null) {
            BasicIntentBuilder.create(activity, BasicAlbumActivity.class).startForResult(albumRequestCode);
        }
    }

    private void launchPreview(Uri uri) {
        // Removed before starting so the preview's own result does not reopen the preview.
        pendingActions.remove("PREVIEW");
        previewIntent.putExtra(uriExtraKey, uri);
        if (fragment != null) fragment.startActivityForResult(previewIntent, previewRequestCode);
        else if (activity != null) activity.startActivityForResult(previewIntent, previewRequestCode);
    }

    private void handleUpload(Uri uri) {
        if (cancelCallback != null) cancelCallback.onCancel();
        pendingActions.remove("UPLOAD");
        String uploadPath = MediaUtils.getMediaFileInfo(uri, FileUtils.createImagePath()).getPath();
        uploader.upload(uploadPath);
        throw null;
    }

    private void handleRename(Uri uri) {
        pendingActions.remove("RENAME");
        boolean result = false;
        try {
            result = FileStreams.copyUriToFile(uri, renamePath);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // The copy becomes the new Uri, so any remaining tags apply to the renamed file. On
        // failure the flow ends with a toast and an empty path and key.
        if (result) handleResult(Uri.fromFile(new File(renamePath)));
        else {
            ToastUtils.showToast("图片处理失败，请稍后重试");
            notifyResult(false, "", "");
        }
    }

    /**
     * Same flow as handleRename, targeting movePath.
     */
    private void handleMove(Uri uri) {
        pendingActions.remove("MOVE");
        boolean result = false;
        try {
            result = FileStreams.copyUriToFile(uri, movePath);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if (result) handleResult(Uri.fromFile(new File(movePath)));
        else {
            ToastUtils.showToast("图片处理失败，请稍后重试");
            notifyResult(false, "", "");
        }
    }

    private void handleResult(Uri uri) {
        if (uri == null) {
            notifyResult(false, "", "");
            return;
        }
        if (pendingActions == null) pendingActions = new ArrayList<>();
        if (pendingActions.contains("PREVIEW")) {
            // PREVIEW takes priority; the file steps run only after the preview returns a local
            // path.
            launchPreview(uri);
        } else if (pendingActions.contains("UPLOAD")) {
            handleUpload(uri);
            throw null;
        } else if (pendingActions.contains("RENAME")) {
            handleRename(uri);
        } else if (pendingActions.contains("MOVE")) {
            handleMove(uri);
        } else {
            // Final step: the Uri is resolved to a file path through MediaUtils, with a fresh
            // image path as the second argument. An empty result is reported as failure with a
            // toast.
            String savePath = MediaUtils.getMediaFileInfo(uri, FileUtils.createImagePath()).getPath();
            if (TextUtils.isEmpty(savePath)) ToastUtils.showToast("图片获取失败，请检查相关权限再试一试");
            // The key passed along is defaultName, which starts empty.
            notifyResult(!TextUtils.isEmpty(savePath), savePath, defaultName);
        }
    }

    private void notifyResult(boolean result, String picturePath, String pictureKey) {
        // Cleared before the callback, so a new flow started from the callback begins with an
        // empty list.
        pendingActions.clear();
        // simpleCallback takes precedence; resultCallback is called only when no simple callback
        // is set.
        if (simpleCallback != null) {
            simpleCallback.onResult(result, picturePath);
        } else if (resultCallback != null) {
            resultCallback.onResult(result, picturePath, pictureKey);
        }
    }

}
