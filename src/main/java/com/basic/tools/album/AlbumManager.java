/*
 * Keeps a static registry of picture handles keyed by their three request codes and hands out
 * those codes from a shared counter. It routes activity results to the handle that issued them. It
 * also builds the camera capture intent, which writes to a fresh path under imageDir.
 */
package com.basic.tools.album;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.basic.core.BasicParameterBridge;
import com.basic.config.AppContext;
import com.basic.file.FileUtils;
import com.basic.permission.PermissionHelper;
import com.basic.util.ToastUtils;
import com.lorrera.basic.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * initRequestCode 需要经过三次自增才能使用
 * 初始化则三次赋值，只有最后一次才是可用的自增种子
 */
public class AlbumManager {

    private static              int                           initRequestCode = 54545;
    /**
     * Each handle removes its own entry when its owner's lifecycle reaches ON_DESTROY.
     */
    private static              Map<String, BasicPictureHandle> handles         = new HashMap<>();

    public static BasicPictureHandle createHandle(Object object) {
        // Each handle takes seed+1, +2 and +3, and the seed then moves to the last of these. The
        // first handle gets 54546, 54547 and 54548 under the key 54546-54547-54548, and the next
        // starts at 54549.
        BasicPictureHandle pictureHandle = new BasicPictureHandle(object, initRequestCode);
        initRequestCode = pictureHandle.getPreviewRequestCode();
        handles.put(pictureHandle.getHandleKey(), pictureHandle);
        return pictureHandle;
    }

    public static void dispatchResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 只处理与自增种子位数相同的 requestCode
        int initCode_length = String.valueOf(requestCode).length();
        int innerCode_length = String.valueOf(initRequestCode).length();
        // Codes with a different digit count come from other callers and are ignored. While all
        // codes have five digits, the substring match in findHandle can only hit a whole code
        // inside a key.
        if (initCode_length != innerCode_length) { return; }
        BasicPictureHandle pictureHandle = findHandle(requestCode);
        if (pictureHandle != null) pictureHandle.handleActivityResult(requestCode, data, resultCode);
    }

    static void removeHandle(@NonNull String handleKey) { handles.remove(handleKey); }

    private static BasicPictureHandle findHandle(int requestCode) {
        Iterator<String> iterator = handles.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.contains(String.valueOf(requestCode))) return handles.get(key);
        }
        return null;
    }

    public static Intent createCameraIntent() {
        if (!PermissionHelper.isPermissionGranted(Manifest.permission.CAMERA)) {
            String message=AppContext.getContext().getResources().getString(R.string.basic_request_camera_setting);
            ToastUtils.showToast(message);
            return null;
        }
        Intent wrapper = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File cameraFile = new File(FileUtils.createImagePath());
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 a FileProvider content Uri is used, with the app name as its authority,
            // and a read-grant flag is added.
            outputUri = FileProvider.getUriForFile(AppContext.getContext(), BasicParameterBridge.getInstance().getAppName(), cameraFile);
            wrapper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            outputUri = Uri.fromFile(cameraFile);
        }
        // The temp path travels in an extra so the handle can locate the photo when the camera
        // returns.
        wrapper.putExtra("requestCameraTempFile", cameraFile.getAbsolutePath());
        wrapper.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        return wrapper;
    }




}
