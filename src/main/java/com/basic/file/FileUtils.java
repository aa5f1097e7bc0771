/*
 * Defines an app-private folder layout under the internal files directory and builds image paths
 * in it. The paths are computed when the class loads, so AppContext must already hold a context.
 */
package com.basic.file;

import android.text.TextUtils;

import com.basic.config.AppContext;

import java.io.File;

public class FileUtils {

    public static final String              rootDir  = AppContext.getContext().getFilesDir()+"/basicToolsLibs";
    public static final String              voiceDir = rootDir+"/voice/";
    public static final String              videoDir = rootDir+"/video/";
    public static final String              imageDir = rootDir+"/image/";

    public static String createImagePath() {
        // Names are millisecond timestamps, so two calls in the same millisecond give the same
        // path. Neither the file nor imageDir is created here.
        return imageDir + System.currentTimeMillis() + ".jpg";
    }

    public static void createDirs() {
        String[] dirs = {rootDir, voiceDir, videoDir, imageDir};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) file.mkdirs();
        }
    }

    public static boolean isHttpUrl(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // The match is case-insensitive and may occur anywhere in the string, not only at the
        // start.
        return path.toLowerCase().contains("https") || path.toLowerCase().contains("http");
    }


}
