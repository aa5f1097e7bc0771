/*
 * Builds the app's file locations once, when the class loads, from the context in
 * AppContextHolder. Logs, media folders, dictionary caches and per-user message files go under a
 * private files subfolder. The downloaded apk goes to the external files folder, or to that
 * subfolder when there is none. Static fields initialise top to bottom, so externalDir is ready
 * before apkPath reads it, and the context must be set before this class is first used.
 * migrateSystemMessages turns an older per-user system-message file into a summary entry in
 * preferences plus a notice file, then deletes the old file.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.entity.AppContextHolder;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用内部路径
 */
public class AppFilePaths {

    /**
     * Declared before apkPath because static initialisers run in textual order and apkPath depends
     * on it.
     */
    public static final String externalDir = resolveExternalDir();

    private static String resolveExternalDir() {
        File dir = AppContextHolder.getContext().getExternalFilesDir("");
        // getExternalFilesDir returns null when shared storage is unavailable. The empty string
        // then makes apkPath fall back to baseDir.
        return dir != null ? dir.getAbsolutePath() : "";
    }

    public static final String baseDir = AppContextHolder.getContext().getFilesDir() + "/LorreRaBFiles";
    public static final String crashLogPath = baseDir + "/LorreRaBlueCollarCrash.log";
    private static final String logPath = baseDir + "/log.log";
    public static final String imageDir = baseDir + "/image/";
    public static final String voiceDir = baseDir + "/voice/";
    public static final String videoDir = baseDir + "/video/";
    public static final String moreConditionCachePath = baseDir + "/cacheMoreConditionCode.txt";//cacheMoreConditionCode.txt缓存宜工位条件字典表，positionCategory缓存岗位类别字典表
    public static final String positionCategoryCachePath = baseDir + "/cachePositionCategoryCode.txt";
    private static final String readPositionPath = baseDir + "/readPositionInSevenDays.txt";
    /**
     * With externalDir empty, the apk goes under baseDir.
     */
    public static final String apkPath = (TextUtils.isEmpty(externalDir) ? baseDir : externalDir)
            + File.separator + AppContextHolder.getContext().getResources()
                    .getString(R.string.app_name) + AppUtils.getVersionSuffix() + ".apk";

    public static final String crashLogFile = baseDir + "/LorreRaBlueCollarCrash.log";

    /**
     * 获取已读消息和推荐职位的本地文本路径
     * @param type  1、消息 2、推荐职位
     */
    public static String getMessageFilePath(int type){
        // Stays empty when no login token is stored or when type is neither 1 nor 2, so logged-out
        // callers get "" rather than a file path.
        String path = "";
        if (!TextUtils.isEmpty(PreferenceUtils.getLoginToken())){
            if (type == 1){
                // Each account gets its own file: a user key of "abc" gives baseDir +
                // "/abc通知消息.txt".
                path = baseDir + "/" + AppUtils.getUserKey() + "通知消息.txt";
            }else if (type == 2){
                path = baseDir + "/" + AppUtils.getUserKey() + "推荐职位.txt";
            }
        }
        return path;
    }

    public static String createImagePath(){
        // Names come from the millisecond clock, so two calls within the same millisecond return
        // the same path.
        return imageDir + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 根据旧数据将数据转换
     */
    public static void migrateSystemMessages() {
        String fileName = baseDir + "/" + AppUtils.getUserKey() + "systemMessage.txt";
        try {
            // A missing or empty old file means there is nothing to convert. The return still runs
            // the finally block, which deletes the file.
            String content = CacheUtils.readFile(fileName);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            String cache = PreferenceUtils.getUserScopedString();
            // 已经填充过数据则不需要了
            if (!TextUtils.isEmpty(cache)) {
                return;
            }
            JSONObject cacheObject = new JSONObject(content);
            // 上一次缓存未取尽的数据
            JSONArray dataArray = cacheObject.optJSONArray("msg_lisg");
            if (dataArray == null || dataArray.length() == 0) {
                return;
            }
            JSONArray cacheArray;
            // cache is known to be empty at this point, so this always starts a fresh array.
            cacheArray = TextUtils.isEmpty(cache) ? new JSONArray() : new JSONArray(cache);
            // 首先处理未取出来的数据
            int unreadCount = cacheObject.optInt("new_msg_count", 0);
            // Only the first message feeds the summary entry. Its unread count comes from
            // new_msg_count and defaults to 0.
            JSONObject item = dataArray.optJSONObject(0);
            JSONObject object = new JSONObject();
            object.put("title", "通知消息");
            object.put("type", 1);
            object.put("content", item.optString("content"));
            object.put("date", item.optString("date"));
            object.put("unReadCount", unreadCount);
            cacheArray.put(object);
            PreferenceUtils.setUserScopedString(cacheArray.toString());
            // The full old list becomes the notice file. getMessageFilePath(1) returns "" when no
            // login token is stored.
            CacheUtils.writeFile(AppFilePaths.getMessageFilePath(1), dataArray.toString());
        } catch (Exception e) {
            e.getLocalizedMessage();
        } finally {
            // Runs after every early return and after any JSON error too, so each old file is
            // converted at most once and then removed.
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
