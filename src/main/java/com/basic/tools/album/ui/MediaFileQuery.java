/*
 * Queries the media store and groups the results into an ordered folder map. queryFolders builds
 * one list per album (the bucket name on Q and later, the parent directory name before that) and
 * one entry under the requested type key that holds every row. groupFolders then reorders the map
 * so the type key and the Camera and Screenshots folders come first under their display labels.
 * Only the "所有图片" type has a filter, sort order and name map; the audio and video types only
 * select a content Uri, and any other type throws IllegalArgumentException.
 */
package com.basic.tools.album.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.basic.config.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MediaFileQuery {

    /**
     * Always requests the grouped form; returns null when there is no resolver, no cursor or no
     * matching row.
     */
    public static LinkedHashMap<String, List<BasicMediaFileInfo>> queryMediaFiles(String fileType) {
        return queryFolders(fileType, false);
    }

    /**
     * 获取查询筛选条件
     */
    private static String getSelection(String fileType) {
        String selection = null;
        if (TextUtils.equals(fileType, "所有图片")) {
            // Three MIME placeholders, bound in order by getSelectionArgs, with zero-byte files
            // excluded.
            selection = "(" + MediaStore.Files.FileColumns.MIME_TYPE + "=? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + "=? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + "=? ) AND " + MediaStore.Files.FileColumns.SIZE + ">0";
        }
        return selection;
    }

    private static String[] getSelectionArgs(String fileType) {
        String[] selectionArgs = null;
        if (TextUtils.equals(fileType, "所有图片")) {
            selectionArgs = new String[]{"image/jpeg", "image/png", "image/jpg"};
        }
        return selectionArgs;
    }

    /**
     * 获取文件夹名与本地化显示名称的映射
     */
    private static LinkedHashMap<String, String> getFolderNameMap(String fileType) {
        // Keys are raw folder names and values are the labels shown, and insertion order fixes the
        // display order. The type key maps to itself so the all-images entry keeps its name and
        // stays first.
        LinkedHashMap<String, String> folders = null;
        if (TextUtils.equals(fileType, "所有图片")) {
            folders = new LinkedHashMap<>();
            folders.put(fileType, fileType);
            folders.put("Camera", "相机");
            folders.put("Screenshots", "截屏");//截屏
        }
        return folders;
    }

    /**
     * 查询列
     */
    @SuppressLint("InlinedApi")
    private static String[] getProjection(String fileType) {
        return new String[]{MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.SIZE,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME : MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME
        };
    }

    /**
     * 获取查询排序
     */
    private static String getSortOrder(String fileType) {
        String sortOrder = null;
        if (TextUtils.equals(fileType, "所有图片")) {
            // Newest first by modification date, so every list starts with the latest image, which
            // the folder popup uses as its thumbnail.
            sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
        }
        return sortOrder;
    }

    // 根据文件类型获取查询的Uri
    private static Uri getContentUri(String fileType) {
        Uri contentUri = null;
        if (TextUtils.equals(fileType, "所有图片")) {
            //图片
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (TextUtils.equals(fileType, "所有音频")) {
            //音频
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (TextUtils.equals(fileType, "所有视频")) {
            //视频
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            throw new IllegalArgumentException("not find file type");
        }
        return contentUri;
    }

    /**
     * @param isOnlySelectSaveItemList 是不是没有进行任何分类，只要所有数据
     */
    private static LinkedHashMap<String, List<BasicMediaFileInfo>> queryFolders(String fileType, boolean isOnlySelectSaveItemList) {
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        if (resolver == null) {
            return null;
        }
        Cursor mCursor = resolver.query(getContentUri(fileType), getProjection(fileType), getSelection(fileType), getSelectionArgs(fileType), getSortOrder(fileType));
        if (mCursor == null) {
            return null;
        }
        LinkedHashMap<String, List<BasicMediaFileInfo>> folders = new LinkedHashMap<>();
        // This list is stored under the type key before any album list, so that key leads the map,
        // and every row is added to it.
        List<BasicMediaFileInfo> infoList0 = new ArrayList<>();
        folders.put(fileType, infoList0);
        while (mCursor.moveToNext()) {
            BasicMediaFileInfo info = new BasicMediaFileInfo();
            info.setFileLength(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
            info.setFileType(mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));
            info.setId(mCursor.getInt(mCursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
            // The item Uri is the content Uri with the row id appended as a path segment.
            info.setUri(Uri.withAppendedPath(getContentUri(fileType), String.valueOf(info.getId())));

            String albumName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                albumName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            } else {
                // 取文件所在目录名作为专辑名
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                // Takes the segment between the last two slashes: for "/a/DCIM/Camera/x.jpg", end
                // is the last slash and start is one past the slash before it, giving "Camera".
                int start = path.lastIndexOf("/", path.lastIndexOf("/") - 1) + 1;
                int end = path.lastIndexOf("/");

                albumName = path.substring(start, end);
                info.setPath(path);
            }
            //设置专辑名
            info.setAlbumName(albumName);
            // In grouped mode each row is also added to its album's list, which is created the
            // first time that album appears.
            if (!isOnlySelectSaveItemList) {
                List<BasicMediaFileInfo> infoList1 = folders.get(albumName);
                if (infoList1 == null) {
                    infoList1 = new ArrayList<>();
                    folders.put(albumName, infoList1);
                }
                infoList1.add(info);
            }
            infoList0.add(info);
        }
        mCursor.close();
        if (isOnlySelectSaveItemList) {
            return folders;
        }
        folders = groupFolders(fileType, folders);
        return folders;
    }

    // 筛选需要显示的文件夹
    private static LinkedHashMap<String, List<BasicMediaFileInfo>> groupFolders(
            String fileType, LinkedHashMap<String, List<BasicMediaFileInfo>> folders) {
        if (folders == null || folders.size() == 0) {
            return null;
        }
        // The map always holds the type key, so a size of one with an empty list means the query
        // returned no rows, and that is reported as null.
        if (folders.size() == 1) {
            for (String s : folders.keySet()) {
                List<BasicMediaFileInfo> list = folders.get(s);
                if (list == null || list.size() == 0) {
                    return null;
                }
            }
        }
        LinkedHashMap<String, String> folderMap = getFolderNameMap(fileType);
        if (folderMap == null || folderMap.size() == 0) {
            return folders;
        }
        // 按映射表的顺序排列文件夹
        LinkedHashMap<String, List<BasicMediaFileInfo>> newFolders = new LinkedHashMap<>();
        for (String s : folderMap.keySet()) {
            String value = folderMap.get(s);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            newFolders.put(value, null);
        }
        for (String s : folders.keySet()) {
            List<BasicMediaFileInfo> list = folders.get(s);
            String key = folderMap.get(s);
            if (!TextUtils.isEmpty(key) && newFolders.containsKey(key)) {
                newFolders.put(key, list);
                continue;
            }
            newFolders.put(s, list);
        }
        return newFolders;
    }
}
