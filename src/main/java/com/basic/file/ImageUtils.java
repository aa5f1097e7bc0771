/*
 * Decodes images from a Uri, down-sampled to a target size, and reads their EXIF orientation in
 * degrees so bitmaps can be rotated to match. decodeUri first measures the image bounds through
 * computeSampleOptions, then decodes from the same descriptor with the resulting sample size.
 * getRotation and rotateBitmap share one convention: -1 means no rotation is needed.
 */
package com.basic.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.basic.utils.system.MediaUtils;
import com.basic.utils.system.ScreenUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Thin wrapper over FileStreams.writeStreamToFile, which closes inputStream when done.
     */
    public static boolean saveImageStream(InputStream inputStream, String savePath) throws IOException {
        if (inputStream == null) throw new NullPointerException("inputStream is null");
        if (TextUtils.isEmpty(savePath)) throw new NullPointerException("savePath is null");
        return FileStreams.writeStreamToFile(savePath, inputStream);
    }

    public static Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight) throws FileNotFoundException {
        FileDescriptor fileDesc = MediaUtils.openFileDescriptor(context, uri);
        BitmapFactory.Options options = computeSampleOptions(fileDesc, maxWidth, maxHeight);
        return decodeDescriptor(fileDesc, options);
    }

    private static Bitmap decodeDescriptor(FileDescriptor fileDesc, BitmapFactory.Options options) {
        if (fileDesc == null) throw new NullPointerException("FileDescriptor is null");
        if (options == null) {
            return BitmapFactory.decodeFileDescriptor(fileDesc);
        } else {
            return BitmapFactory.decodeFileDescriptor(fileDesc, null, options);
        }
    }

    /**
     * ExifInterface can only read from a stream from API 24. On older releases the stream is first
     * copied to a new file under imageDir and parsed by path, and that copy is left in place.
     */
    public static int getRotation(Context context, Uri uri) throws IOException {
        InputStream inputStream = MediaUtils.openInputStream(context, uri);
        if (Build.VERSION.SDK_INT >= 24) {
            return rotationFromExif(new ExifInterface(inputStream));
        } else {
            final String savePath = FileUtils.createImagePath();
            ImageUtils.saveImageStream(inputStream, savePath);
            return getRotation(savePath);
        }
    }

    public static int getRotation(String path) throws IOException {
        return rotationFromExif(new ExifInterface(path));
    }

    /**
     * Maps the orientation tag to clockwise degrees. Normal, missing and mirrored orientations all
     * yield -1, which rotateBitmap treats as leaving the image unchanged.
     */
    private static int rotationFromExif(ExifInterface exifInterface) {
        if (exifInterface == null) throw new NullPointerException("exifInterface is null");
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return -1;
        }
    }

    /**
     * For -1 the same instance is returned. Otherwise createBitmap applies the rotation with
     * filtering, and the input bitmap is not recycled here.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (rotation == -1) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /******************************************** base method ********************************************/
    public static BitmapFactory.Options computeSampleOptions(FileDescriptor fileDesc, int maxWidth, int maxHeight) {// Computes inSampleSize so the image fits within maxWidth x maxHeight (screen size when 0)
        if (fileDesc == null) throw new NullPointerException("FileDescriptor is null");
        if (maxWidth == 0 || maxHeight == 0) {
            DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
            maxWidth = dm.widthPixels;
            maxHeight = dm.heightPixels;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header, filling outWidth and outHeight without
        // allocating pixels. The flag is reset at the end so the returned options decode for real.
        options.inJustDecodeBounds = true;
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFileDescriptor(fileDesc, null, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int scale = 1;
        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            final int heightRatio = Math.round((float) imageHeight / maxHeight);
            final int widthRatio = Math.round((float) imageWidth / maxWidth);
            // Takes the smaller rounded ratio. For example, 4000x3000 against 1080x1920 gives
            // widthRatio round(3.70)=4 and heightRatio round(1.56)=2, so scale is 2 and the decode
            // is 2000x1500. The decoder rounds inSampleSize down to a power of two and treats
            // values below 1, such as a ratio that rounds to 0, as 1.
            scale = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        return options;
    }

}
