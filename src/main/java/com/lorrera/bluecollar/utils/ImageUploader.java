/*
 * Uploads one local image on a new background thread as a multipart POST to upload_image and
 * reports the raw server reply to a Handler. A single part header is written, the file is streamed
 * after it, and the reply body is read through ImageUtils.readBytes. Any exception is logged and
 * leaves the result empty. The Handler always receives exactly one message with what 257, so its
 * owner must test for an empty string to detect failure.
 */
package com.lorrera.bluecollar.utils;

import android.os.Handler;

import com.lorrera.bluecollar.activity.ResumeEditActivity;
import com.lorrera.bluecollar.activity.ResumeFragment;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片：在子线程以 multipart/form-data（文件域 file1）POST 到 upload_image，
 * 结果以 Message(what=257, obj=返回的JSON文本，失败为"") 交给 handler。
 */
public class ImageUploader {

    public static void uploadImage(final String localPath, final String comeFromActivity, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                // Starts empty so that a failure at any step in the try still sends "".
                String result = "";
                String boundary = "*****";
                try {
                    // The resume pages upload the head photo, which the server then keeps as photo_url.
                    boolean head = ResumeFragment.class.getSimpleName().equals(comeFromActivity)
                            || ResumeEditActivity.class.getSimpleName().equals(comeFromActivity);
                    // head is true only for the simple class names of ResumeFragment and
                    // ResumeEditActivity; any other caller gets the plain upload_image URL.
                    URL url = new URL(AppConfig.buildApiUrl() + "upload_image" + (head ? "&photo_type=head" : ""));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(15000);
                    conn.setRequestProperty("Charset", "UTF-8");
                    // This boundary must match the markers written into the body: "--" plus
                    // boundary opens the part and "--" plus boundary plus "--" closes it.
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes("--" + boundary + "\r\n");
                    // The filename sent is localPath exactly as given, directories included.
                    dos.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + localPath + "\"\r\n");
                    dos.writeBytes("\r\n");
                    FileInputStream fis = new FileInputStream(localPath);
                    // Copies in 1 KB chunks, so the image is never held in memory as a whole.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, length);
                    }
                    fis.close();
                    dos.writeBytes("\r\n--" + boundary + "--\r\n");
                    dos.flush();
                    dos.close();

                    // getInputStream waits for the reply; an HTTP error status makes it throw,
                    // which lands in the catch and leaves result as "".
                    byte[] bytes = ImageUtils.readBytes(conn.getInputStream());
                    result = bytes == null ? "" : new String(bytes, "utf-8");
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
                // Sent from this worker thread; the Handler delivers the message on its own
                // looper.
                handler.obtainMessage(257, result).sendToTarget();
            }
        }.start();
    }
}
