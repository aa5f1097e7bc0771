/*
 * Copies bytes into files from an InputStream, a FileDescriptor or a Uri, each through the same 8
 * KiB read-write loop. Every copy method returns true on success and otherwise propagates an
 * IOException, so false is never returned.
 */
package com.basic.file;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.basic.utils.system.MediaUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.util.TextUtils;

public class FileStreams {

    static {
        Charset.forName("utf-8");
    }

    /**
     * Takes ownership of inputStream: it is closed after the copy, together with the output. An
     * existing file at savePath is truncated and overwritten, not appended to.
     */
    public static boolean writeStreamToFile(String savePath, InputStream inputStream) throws IOException {
        if (TextUtils.isEmpty(savePath)) throw new NullPointerException("savePath is null");
        if (inputStream == null) throw new NullPointerException("inputStream is null");
        FileOutputStream out = new FileOutputStream(createFileIfAbsent(savePath));
        byte[] bytes = new byte[8 * 1024];
        int c;
        while ((c = inputStream.read(bytes)) != -1) out.write(bytes, 0, c);
        out.flush();
        out.close();
        inputStream.close();
        return true;
    }

    /**
     * The output is created or truncated at savePath, and its parent directory must already exist.
     */
    public static boolean copyDescriptorToFile(@NonNull FileDescriptor fileDesc, @NonNull String savePath) throws IOException {
        File output = new File(savePath);
        FileInputStream inputStream = new FileInputStream(fileDesc);
        FileOutputStream fos = new FileOutputStream(output);
        byte[] bytes = new byte[8 * 1024];
        int c;
        while ((c = inputStream.read(bytes)) != -1) fos.write(bytes, 0, c);
        inputStream.close();
        fos.close();
        return true;
    }

    /**
     * Same loop as copyDescriptorToFile, with the descriptor resolved from the Uri through
     * MediaUtils. The picture handle uses it to rename or move a picked image.
     */
    public static boolean copyUriToFile(@NonNull Uri uri, @NonNull String savePath) throws IOException {
        FileDescriptor fileDesc = MediaUtils.getFileDescriptor(uri);
        File output = new File(savePath);
        FileInputStream inputStream = new FileInputStream(fileDesc);
        FileOutputStream fos = new FileOutputStream(output);
        byte[] bytes = new byte[8 * 1024];
        int c;
        while ((c = inputStream.read(bytes)) != -1) fos.write(bytes, 0, c);
        inputStream.close();
        fos.close();
        return true;
    }

    /**
     * createNewFile throws IOException when the parent directory is missing, so paths under
     * FileUtils folders need createDirs first.
     */
    public static File createFileIfAbsent(String savePath) throws IOException {
        File file = new File(savePath);
        if (!file.exists()) file.createNewFile();
        return file;
    }

}
