/*
 * Static bitmap helpers: decoding from a file path or from a content Uri with downsampling, saving
 * as JPEG with or without a size cap, reading and applying EXIF rotation, moving a file into the
 * image directory, and reading a stream fully into bytes. Most helpers log failures and return
 * null or false. toByteArray instead passes exceptions to the caller.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类描述：照片操作工具
 */
public class ImageUtils {

    /**
     * 解析图片
     *
     * @param filePath 文件名
     * @return bitmap
     */
    public static Bitmap decodeFile(String filePath) {
        // An empty path returns null without touching the filesystem.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        Bitmap bitmap;
        BitmapFactory.Options options;
        FileInputStream inputStream = null;
        try {
            options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // 解码所需要的临时空间
            options.inTempStorage = new byte[32 * 1024];
            File f = new File(filePath);
            inputStream = new FileInputStream(f);
            // Decodes through the stream's file descriptor. The result is null if the file is not
            // a decodable image.
            bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options);
            return bitmap;
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        }
        // Reached only after an exception has been logged.
        return null;
    }

    /**
     * 输入流转二进制输出流
     *
     * @param input input 输入流
     * @return byte[]
     * @throws Exception 抛出异常信息
     */
    public static byte[] toByteArray(InputStream input) throws Exception {
        // Copies the stream in 1 KB chunks until read returns -1, then closes both streams. The
        // caller's input stream is closed here.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        output.close();
        input.close();

        return output.toByteArray();
    }

    /**
     * @param bitmap      需要保存的图片
     * @param dst         图片保存路径
     * @param requestSize 大小上限(KB)
     * @return 是否保存成功
     */
    public static boolean saveBitmapWithLimit(Bitmap bitmap, String dst, int requestSize) {
        // requestSize is in KB and compared after integer division, so 100.9 KB counts as 100 and
        // passes a 100 KB limit. Quality starts at 100 and drops by 10 (90, 80, ... 10) while the
        // output is over the limit. The loop stops once quality is 10 even if the output is still
        // larger.
        boolean result = false;
        if (TextUtils.isEmpty(dst) || bitmap == null) {
            return result;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;

        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > requestSize && options > 11) {
            baos.reset();
            if (options > 11) {
                options -= 10;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // An IOException while writing is logged and the method returns false.
        try {
            File file = new File(dst);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            baos.close();
            result = true;
        } catch (IOException e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * 保存图片
     *
     * @param bitmap bitmap
     * @param file   file 文件名
     * @return true or false
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        // JPEG at full quality, written straight to the file stream. true means no IOException was
        // thrown by the open or by compress.
        boolean result = false;
        if (file == null || bitmap == null) {
            return result;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            result = true;
        } catch (IOException e) {
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            if (null != fos) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 通过照片的EXIF信息返回照片旋转角度
     *
     * @param context 上下文
     * @param uri     图片uri
     * @return 旋转角度
     */
    public static int getExifRotation(Context context, Uri uri) {
        // Returns -1 for a null context or uri, on APIs below N, and for any orientation other
        // than the three rotations. That includes ORIENTATION_NORMAL, since the default branch
        // leaves -1.
        int degree = -1;
        if (null == context || null == uri)
            return degree;

        ContentResolver resolver = context.getContentResolver();
        try {
            // The ExifInterface(InputStream) constructor used here needs API 24, hence the version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream is = resolver.openInputStream(uri);
                ExifInterface ei = new ExifInterface(is);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            AppLog.logException(e.getLocalizedMessage());
        }

        return degree;
    }

    // 图片旋转
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientationDegree) {
        // createBitmap applies the matrix and shifts the result into view, so a 90 degree turn
        // swaps width and height. Passing true filters while transforming.
        Matrix matrix = new Matrix();
        matrix.postRotate(orientationDegree);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 将fileName对应的文件移动到图片目录，新文件名取自name
     *
     * @param name     文件名
     * @param fileName 待移动文件的路径
     */
    public static void moveToCacheDir(String name, String fileName) {
        try {
            // The substring starts at the last "/" inclusive, so "a/b.jpg" gives "/b.jpg". A name
            // without "/" makes substring(-1) throw, and that exception is logged.
            String tmpStr = name.substring(name.lastIndexOf("/"), name.length());
            File file = new File(fileName);
            File newFile = new File(AppFilePaths.imageDir + "/" + tmpStr);
            file.renameTo(newFile);
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 缩放图片
     *
     * @param activity   activity
     * @param mImageUri  mImageUri
     * @param viewWidth  viewWidth
     * @param viewHeight viewHeight
     * @param sampleSize sampleSize
     * @return 图片bitmap对象
     */
    public static Bitmap decodeScaledUri(Activity activity, Uri mImageUri, int viewWidth, int viewHeight, boolean sampleSize) {
        // With sampleSize false the image is decoded at full size, ignoring the view dimensions.
        if (null == mImageUri || null == activity)
            return null;

        // Open a file descriptor on the content associated with the Uri
        ParcelFileDescriptor pfd = null;

        try {
            pfd = activity.getContentResolver().openFileDescriptor(mImageUri, "r");
            if (null == pfd)
                return null;

            if (false == sampleSize)
                return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());

            int targetW, targetH;
            // A zero view dimension falls back to the screen size.
            if (0 == viewWidth || 0 == viewHeight) {
                DisplayMetrics metrics = AppUtils.getDisplayMetrics(activity);
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                targetW = screenWidth;
                targetH = screenHeight;
            } else {
                targetW = viewWidth;
                targetH = viewHeight;
            }

            // Get the size of the image
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The first pass reads only the bounds (outWidth/outHeight) without allocating pixels.
            // The second pass decodes with the computed sample size.
            bmOptions.inJustDecodeBounds = true;
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, bmOptions);

            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;
            // Determine how much to scale down the image
            int scaleFactor = 1;

            // The smaller rounded ratio is used, so the result still covers the target. For a
            // 4000x3000 photo and a 1080x1920 target: round(3000/1920)=2 and round(4000/1080)=4,
            // so the sample size is 2, giving 2000x1500. An image within the target keeps a sample
            // size of 1.
            if (photoH > targetH || photoW > targetW) {
                final int heightRatio = Math.round(photoH / (float) targetH);
                final int widthRatio = Math.round(photoW / (float) targetW);
                scaleFactor = heightRatio < widthRatio ? heightRatio : widthRatio;
            }

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inJustDecodeBounds = false;

            return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, bmOptions);
        } catch (Exception e) {
            // Failures are swallowed and the method returns null.
            e.getLocalizedMessage();
        } finally {
            if (null != pfd) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 将InputStream转换成byte[]
     *
     * @param inputStream 输入流
     * @return byte[]
     */
    public static byte[] readBytes(InputStream inputStream) {
        // Same copy as toByteArray, but any failure is logged and null is returned instead of
        // thrown.
        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            byteBuffer.close();
            inputStream.close();

            return byteBuffer.toByteArray();
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return null;
    }


}
