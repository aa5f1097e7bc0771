/*
 * Shows an update dialog, downloads a new APK on a worker thread after the user confirms, then
 * checks and installs it. The constructor picks one of two dialog types and shows it at once, and
 * the dialog's ok callback starts the download thread. That thread writes the file to
 * AppFilePaths.apkPath and posts numbered messages to a Handler. The Handler updates the dialog's
 * progress, calls installApk on completion, or dismisses the dialog on failure. installApk
 * launches the system installer only when isPackageOfThisApp confirms the file carries this app's
 * package name and signatures.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lorrera.bluecollar.activity.MainActivity;
import com.lorrera.bluecollar.widget.BaseDialog;
import com.lorrera.bluecollar.widget.CheckUpdateAppDialog;
import com.lorrera.bluecollar.widget.UpdateAppDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateDownloader {
    private Activity activity;
    /**
     * Either a CheckUpdateAppDialog or an UpdateAppDialog. forceStyle records which one, and the
     * handler casts by that flag, so the two must stay in step.
     */
    private BaseDialog dialog;
    private boolean openForResult = false;
    private String downloadUrl = "";
    /**
     * Written by the download thread and read when the handler processes a message; lastProgress
     * holds the last value that was posted.
     */
    private int progress;
    private int lastProgress = 0;//记住上次进度
    private Thread downloadThread;
    private boolean  forceStyle;
    private boolean downloadFinished = false;
    /**
     * Bound to the Looper of the constructing thread, so the object must be built on a thread that
     * has one, such as the main thread. Messages then run on that thread, where the dialog may be
     * touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The download task sends 257 for progress, 258 for completion and 259 for failure.
            switch (msg.what) {
                case 257://更新progress
                    if (forceStyle){
                        ((CheckUpdateAppDialog) dialog).updateProgress(progress);
                    }else {
                        ((UpdateAppDialog) dialog).updateProgress(progress);
                    }
                    break;
                case 258://下载完成
                    if (forceStyle){
                        ((CheckUpdateAppDialog) dialog).updateProgress(progress);
                    }else {
                        ((UpdateAppDialog) dialog).updateProgress(progress);
                    }
                    installApk();
                    break;
                case 259://下载失败，弹出提示
                    try {
                        downloadThread.interrupt();
                    } catch (Exception e) {
                        AppLog.logException(e.getLocalizedMessage());
                    }
                    dialog.dismiss();
                    ToastUtils.showShortToast("更新失败,请检查后重试!");
                    break;
            }
            return false;
        }
    });

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                conn.connect();
                int length = conn.getContentLength();
                Log.v("sdasdsad", "length--" + length);
                InputStream is = conn.getInputStream();
                // Directories are created first so that opening the APK path does not fail on a
                // missing parent; any earlier APK at that path is overwritten.
                CacheUtils.createDirectories();
                File file = new File(AppFilePaths.apkPath);
                FileOutputStream fos = new FileOutputStream(file);
                int count = 0;
                byte[] buffer = new byte[1024];
                while (true) {
                    int numRead = is.read(buffer);
                    count += numRead;
                    // Percentage from bytes read; with length 2,000,000, 500,000 bytes gives 25.
                    // Without a content length (-1) the progress stays at 0 until the end.
                    progress = length > 0 ? (int) (count * 100L / length) : 0;
                    // Posts only when the percentage has grown by at least one point, so the
                    // dialog gets at most about a hundred progress messages.
                    if (progress - lastProgress >= 1) {
                        handler.sendEmptyMessage(257);
                        lastProgress = progress;
                    }
                    if (numRead <= 0) {
                        handler.sendEmptyMessage(258);
                        downloadFinished = true;
                        break;
                    }
                    fos.write(buffer, 0, numRead);
                    if (downloadFinished)
                        break;
                }
                fos.close();
                is.close();
            } catch (Exception e) {
                // Any failure, such as a bad URL or a broken connection, ends up as message 259.
                handler.sendEmptyMessage(259);
                AppLog.logException(e.getLocalizedMessage());
            }
        }
    };

    public UpdateDownloader(Activity activity, String downloadUrl, boolean openForResult, String forceInfo) {
        this(activity, downloadUrl, openForResult, forceInfo, false);
    }

    /**
     * openForResult is passed to the dialog and later decides whether the installer is started for
     * a result; forceInfo is the text shown. The dialog appears immediately, and nothing downloads
     * until its ok callback runs.
     */
    public UpdateDownloader(Activity activity, String downloadUrl, boolean openForResult, String forceInfo, boolean forceStyle) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.openForResult = openForResult;
        this.forceStyle = forceStyle;
        if (forceStyle){
            dialog = new CheckUpdateAppDialog(activity, forceInfo, openForResult, new CheckUpdateAppDialog.UpdateCheckCallback() {
                @Override
                public void ok() {
                    startDownload();
                    MainActivity.pendingTabCount=2;
                }
            });
        }else {
            dialog = new UpdateAppDialog(activity, forceInfo, openForResult, new UpdateAppDialog.UpdateCallback() {
                @Override
                public void ok() {
                    startDownload();
                }
            });
        }
        dialog.show();
    }


    private void installApk() {
        dialog.dismiss();
        File file = new File(AppFilePaths.apkPath);
        if (!file.exists()) {
            return;
        }
        if (!isPackageOfThisApp(file)) {
            file.delete();
            ToastUtils.showShortToast("更新失败,请检查后重试!");
            return;
        }
        // 跳转到新版本安装界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(activity, "com.lorrera.bluecollar.fileProvider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            if (openForResult) {
                activity.startActivityForResult(intent, 2);
            } else {
                activity.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (openForResult) {
                activity.startActivityForResult(intent, 2);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * True only when the archive parses, its package name equals this app's, and its signature
     * array equals the installed one element by element, in the same order and count. An unsigned
     * archive, a parse failure or any exception gives false.
     */
    private boolean isPackageOfThisApp(File file) {
        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null || !packageName.equals(archive.packageName)) {
                return false;
            }
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
                return false;
            }
            return Arrays.equals(archiveSigs, installedSigs);
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
            return false;
        }
    }

    private void startDownload() {
        // Each call creates a new thread, and downloadThread keeps only the latest one for the
        // failure case to interrupt.
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }
}
