/*
 * Turns a Uri into a BasicMediaFileInfo and opens Uri content. A file Uri is parsed directly, any
 * other Uri is queried through the ContentResolver, and when both give nothing the Uri string
 * becomes the path. When a fallback path is given and the resulting path cannot be read, the
 * content is copied there through a file descriptor. The open helpers throw on null arguments and
 * return null on other failures.
 */
package com.basic.utils.system;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.basic.config.AppContext;
import com.basic.utils.log.LogUtils;
import com.basic.tools.album.ui.BasicMediaFileInfo;
import com.basic.file.FileStreams;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtils {

    public static FileDescriptor getFileDescriptor(Uri uri) {
        return openFileDescriptor(AppContext.getContext(), uri);
    }

    /**
     * @param uri      可能是路径 可以是uri
     * @param fallbackPath 原路径不可读时, 内容复制到的目标文件路径
     */
    public static BasicMediaFileInfo getMediaFileInfo(@NonNull Uri uri, String fallbackPath) {
        // The same fallback in try, catch and finally keeps the result non-null whether a lookup
        // returns null or throws.
        BasicMediaFileInfo mediaFileInfo = null;
        try {
            mediaFileInfo = getFileUriInfo(uri);
            if (mediaFileInfo == null) {
                mediaFileInfo = queryMediaInfo(uri);
            }
            if (mediaFileInfo == null) {
                mediaFileInfo = new BasicMediaFileInfo();
                mediaFileInfo.setPath(uri.toString());
                mediaFileInfo.setUri(uri);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            if (mediaFileInfo == null) {
                mediaFileInfo = new BasicMediaFileInfo();
                mediaFileInfo.setPath(uri.toString());
                mediaFileInfo.setUri(uri);
            }
        } finally {
            if (mediaFileInfo == null) {
                mediaFileInfo = new BasicMediaFileInfo();
                mediaFileInfo.setPath(uri.toString());
                mediaFileInfo.setUri(uri);
            }
        }
        // Example: on Android Q and later a content Uri gets an empty path from queryMediaInfo, so
        // when a fallback path is given the content is copied and that path replaces the empty
        // one. The old path is kept when the copy fails.
        if (!TextUtils.isEmpty(fallbackPath)) {
            final String path = mediaFileInfo.getPath();
            if ((TextUtils.isEmpty(path) || !new File(path).canRead()) && copyToFile(uri, fallbackPath)) {
                mediaFileInfo.setPath(fallbackPath);
            }
        }
        return mediaFileInfo;
    }

    /**
     * For a file Uri the type is the suffix from the last dot, e.g. "/sdcard/a.jpg" gives ".jpg".
     * Other schemes return null, so the caller falls through to the query.
     */
    private static BasicMediaFileInfo getFileUriInfo(@NonNull Uri uri) {
        if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
            BasicMediaFileInfo mediaFileInfo = new BasicMediaFileInfo();
            String path = uri.getPath();
            mediaFileInfo.setUri(uri);
            if (TextUtils.isEmpty(path)) {
                mediaFileInfo.setPath(uri.toString());
            } else {
                mediaFileInfo.setPath(path);
                if (path.lastIndexOf(".") >= 0) {
                    mediaFileInfo.setFileType(path.substring(path.lastIndexOf(".")));
                }
            }
            return mediaFileInfo;
        }
        return null;
    }

    /**
     * Any failure while opening is logged and null is returned; only the raw descriptor reaches
     * the caller.
     */
    public static FileDescriptor openFileDescriptor(Context context, Uri uri){
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (uri == null) {
            throw new NullPointerException("uri is null");
        }
        FileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
        return fileDescriptor;
    }

    /**
     * Reads through the app-wide context, and an IOException from the copy yields false.
     */
    private static boolean copyToFile(Uri uri, String targetPath) {
        try {
            return FileStreams.copyDescriptorToFile(getFileDescriptor(uri), targetPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The caller owns the returned stream and must close it; null means opening failed.
     */
    public static InputStream openInputStream(Context context, Uri uri){
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (uri == null) {
            throw new NullPointerException("uri is null");
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
        return inputStream;
    }

    /**
     * 从 ContentResolver 查询 uri 对应的媒体信息
     */
    private static BasicMediaFileInfo queryMediaInfo(@NonNull Uri uri) {
        // Before Q the DATA column supplies the path, e.g. "/storage/emulated/0/DCIM/a.mp4" gives
        // name "a.mp4" and type ".mp4". From Q on only DISPLAY_NAME is read and the path stays
        // empty. Returns null when there is no cursor or no rows, and a query exception reaches
        // the caller.
        String path = "";
        boolean mediaScope = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        Cursor cursor = AppContext.getContext().getContentResolver().query(uri, null, null, null, null);
        BasicMediaFileInfo mediaFileInfo = null;

        if (cursor != null && cursor.moveToFirst()) {
            mediaFileInfo = new BasicMediaFileInfo();
            if (mediaScope) {
                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                mediaFileInfo.setName(fileName);
                if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") >= 0) {
                    mediaFileInfo.setFileType(fileName.substring(fileName.lastIndexOf(".")));
                }
            } else {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
            mediaFileInfo.setFileLength(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
            mediaFileInfo.setUri(uri);
            mediaFileInfo.setPath(path);
            if (!TextUtils.isEmpty(path)) {
                if (TextUtils.isEmpty(mediaFileInfo.getName())) {
                    mediaFileInfo.setName(path.substring(path.lastIndexOf(File.separator) + 1));
                }
                if (TextUtils.isEmpty(mediaFileInfo.getFileType()) && path.lastIndexOf(".") >= 0) {
                    mediaFileInfo.setFileType(path.substring(path.lastIndexOf(".")));
                }
            }
        }

        // The cursor is closed on every non-throwing path, including an empty result.
        if (cursor != null) {
            cursor.close();
        }
        return mediaFileInfo;
    }
}
