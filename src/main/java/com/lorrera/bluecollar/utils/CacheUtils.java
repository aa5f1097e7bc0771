/*
 * Static helpers for the app's file storage: they create the configured directories and write or
 * read whole files as UTF-8 text. The read methods return an empty string for a missing file, a
 * null stream or an I/O error. A missing file also triggers directory creation. The WithTrace
 * variants behave like writeFile and readFile, but they print stack traces and log under a fixed
 * tag instead of going through AppLog.
 */
package com.lorrera.bluecollar.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.apache.http.util.TextUtils;

public class CacheUtils {
    public static void createDirectories() {
        // Entries that are empty, such as a path that was never set, are skipped, and mkdirs also
        // creates any missing parent directories.
        String[] dirs = new String[]{AppFilePaths.externalDir, AppFilePaths.baseDir, AppFilePaths.imageDir,AppFilePaths.voiceDir,AppFilePaths.videoDir};
        for (String dir : dirs) {
            if (TextUtils.isEmpty(dir)) {
                continue;
            }
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    /**
     * Replaces the file's contents, because a FileOutputStream opened without append truncates. If
     * any step fails, including a null content string, the file is deleted, so a failed call can
     * also remove a file that existed before.
     */
    public static void writeFile(String filePath, String fileContent) {
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            byte[] bytes = fileContent.getBytes("UTF-8");
            fos.write(bytes);
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
            file.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Drains the stream in 1 KB chunks into memory and decodes all bytes once at the end, so a
     * multibyte character split across chunks still decodes correctly. Returns an empty string for
     * a null stream or a failed read, and closes a non-null stream in every case.
     */
    public static String readStream(InputStream inputStream) {
        byte[] buffer = new byte[1024];
        int hasRead = 0;
        String result = "";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            if (inputStream == null) {
                return "";
            }
            while ((hasRead = inputStream.read(buffer)) != -1)
                byteArrayOutputStream.write(buffer, 0, hasRead);
            result = EncodingUtils.getString(byteArrayOutputStream.toByteArray(), "UTF-8");
        } catch (IOException e) {
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                byteArrayOutputStream.close();
            } catch (IOException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
        return result;
    }

    /**
     * For a missing file it creates the app directories and returns an empty string, without
     * creating the file itself. Otherwise the buffer is sized by available() and filled by a
     * single read call, then decoded as UTF-8; an I/O error gives an empty string.
     */
    public static String readFile(String filePath) {
        String result = "";
        FileInputStream fis = null;
        File file = null;
        try {
            file = new File(filePath);
            if(!file.exists()){
                createDirectories();
                return "";
            }
            fis = new FileInputStream(file);
            int available = fis.available();
            byte[] bytes = new byte[available];
            fis.read(bytes);
            result = EncodingUtils.getString(bytes, "UTF-8");
        } catch (IOException e) {
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        }
        return result;
    }


    /**
     * Same steps as writeFile, but a failure is printed and logged under the quanxian tag rather
     * than passed to AppLog.
     */
    public static void writeFileWithTrace(String filePath, String fileContent) {
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            byte[] bytes = fileContent.getBytes("UTF-8");
            fos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            Log.i("quanxian", "writeFileToSdcard------" + e.getLocalizedMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as readFile, with a failure printed and logged under the quanxian tag.
     */
    public static String readFileWithTrace(String filePath) {
        String result = "";
        FileInputStream fis = null;
        File file = null;
        try {
            file = new File(filePath);
            if(!file.exists()){
                createDirectories();
                return "";
            }
            fis = new FileInputStream(file);
            int available = fis.available();
            byte[] bytes = new byte[available];
            fis.read(bytes);
            result = EncodingUtils.getString(bytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("quanxian", "readFileToSdcard----" + e.getLocalizedMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
