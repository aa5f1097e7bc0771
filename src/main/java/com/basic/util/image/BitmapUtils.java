package com.basic.util.image;

import com.basic.file.ImageUtils;

/**
 * Older name of com.basic.file.ImageUtils (decodeUri, getRotation, rotateBitmap).
 */
public class BitmapUtils extends ImageUtils {
}
