/*
 * Loads images into ImageViews in two ways. The first is Glide (loadInto and its plain, rounded
 * and circle wrappers). The second is a hand-built pipeline: loadForActivity and
 * loadBitmapCallback reach loadImage, which tries a shared memory cache keyed by getFileName, then
 * a file in AppFilePaths.imageDir, then a Volley download for http URLs. A download is written to
 * both caches. Every outcome of that pipeline goes through applyResult, which sets the view and/or
 * calls the BitmapCallback. The static memory cache is created in getInstance, so loadImage relies
 * on getInstance having run first.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.bluecollar.entity.RequestQueueHolder;

/**
 * 类说明：图片加载类<br>
 */
public class ImageLoader {

    private static class SingletonHolder {
        //单例类
        private static ImageLoader instance = new ImageLoader();

    }

    /**
     * Synchronized so two first callers cannot each create a cache. The holder class makes the
     * instance itself lazy, but the cache is only created here.
     */
    public static synchronized ImageLoader getInstance() {
        if (memoryCache == null) {
            memoryCache = new BitmapMemoryCache();
        }
        return SingletonHolder.instance;
    }

    //将构造函数私有化,防止外部实例化
    private ImageLoader() {
        //do nothing
    }

    /**
     * 图片加载回调，用于在没有视图引用的情况下，获取加载完成后的bitmap对象
     */
    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * Static and shared by every caller of the pipeline. Keys are getFileName results, so a memory
     * entry and its disk file share one name.
     */
    private static BitmapMemoryCache memoryCache;


    //加载无圆角图片
    public void load(Context context, String url, ImageView imageView, int imageId) {
        // Null options means no transform is applied, only the placeholder.
        loadInto(context, url, imageView, imageId, null);
    }

    //加载圆角图片
    public void loadRounded(Context context, String url, ImageView imageView, int imageId, int CornerRadius) {
        loadInto(context, url, imageView, imageId, RequestOptions.bitmapTransform(new RoundedCorners(CornerRadius)));
    }

    //加载圆形图片
    public void loadCircle(Context context, String url, ImageView imageView, int imageId) {
        loadInto(context, url, imageView, imageId, RequestOptions.bitmapTransform(new CircleCrop()));
    }

    /**
     * Only Activity contexts are checked for finishing or destroyed. Application or service
     * contexts always start a load. imageId is shown until Glide delivers the image, and any
     * non-null options are applied on top of the placeholder.
     */
    public void loadInto(Context context, String url, ImageView imageView, int imageId, @Nullable RequestOptions requestOptions) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // 界面已结束或已销毁时不加载
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context).load(url).placeholder(imageId);
        (requestOptions == null ? drawableRequestBuilder : drawableRequestBuilder.apply(requestOptions)).into( imageView);
    }


    /**
     * isPost is false, so the bitmap is set on the view without checking the view's tag.
     */
    public void loadForActivity(Activity activity, final String url, final ImageView imageView, final int emptyResId) {
        loadImage(activity, url, imageView, emptyResId, null, false);
    }

    public void loadBitmapCallback(Activity activity, final String url, final BitmapCallback bitmapCallback) {
        // With no view and emptyResId -1, a failure is only reported as onLoaded(null).
        loadImage(activity, url, null, -1, bitmapCallback, false);
    }

    /**
     * Order is memory, then disk, then network. A null activity or empty url returns with no
     * callback at all. Any exception is logged and swallowed, and the callback is then never
     * called.
     */
    private void loadImage(Activity activity, final String url, final ImageView imageView, final int emptyResId, final BitmapCallback bitmapCallback, boolean isPost) {
        try {
            if (activity == null || TextUtils.isEmpty(url)) {
                return;
            }

            String fileName = getFileName(url);

            Bitmap cache = memoryCache.getBitmap(fileName);
            if (cache == null) {
                // A disk hit is promoted into the memory cache so the next call skips decoding.
                String path = AppFilePaths.imageDir + "/" + fileName;
                Bitmap temp = ImageUtils.decodeFile(path);
                if (null != temp) {
                    memoryCache.putBitmap(fileName, temp);
                    applyResult(imageView, isPost, bitmapCallback, url, temp, emptyResId);
                } else {
                    // A non-http url that misses both caches is treated as a failure: empty
                    // resource and null callback.
                    if (url.startsWith("http")) {
                        downloadImage(url, imageView, emptyResId, computeTargetSize(imageView, activity), bitmapCallback, isPost);
                    } else {
                        applyResult(imageView, isPost, bitmapCallback, url, null, emptyResId);
                    }
                }
            } else {
                applyResult(imageView, isPost, bitmapCallback, url, cache, emptyResId);
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }


    /**
     * targetSize is passed as Volley's max width and height, and decoding uses RGB_565. On success
     * the bitmap goes to memory and to disk, JPEG-compressed toward a 100 KB cap. An error reports
     * a null result.
     */
    private void downloadImage(final String url, final ImageView imageView, final int emptyResId, final int[] targetSize, final BitmapCallback bitmapCallback, final boolean isPost) {
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                String fileName = getFileName(url);
                memoryCache.putBitmap(fileName, response);
                ImageUtils.saveBitmapWithLimit(response, AppFilePaths.imageDir + "/" + fileName, 100);
                applyResult(imageView, isPost, bitmapCallback, url, response, emptyResId);
            }
        }, targetSize[0], targetSize[1], Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                applyResult(imageView, isPost, bitmapCallback, url, null, emptyResId);
            }
        });

        RequestQueueHolder.getImageQueue().add(imageRequest);
    }

    public String getFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            int length = url.length();
            if (length < 15) return url;
            String tempName = url.substring(url.lastIndexOf("/") + 1, url.length());
            String fileName;
            if (tempName.length() >= 8) {
                fileName = Integer.toHexString(url.hashCode()) + "_" + tempName;
            } else {
                fileName = url.substring(8, length);
            }
            return fileName;
        } else {
            return "";
        }
    }

    /**
     * A null view, or one not yet laid out (size 0), falls back to the screen size. Otherwise the
     * view size is scaled by 1.5: a 200x100 view asks for 300x150.
     */
    private int[] computeTargetSize(ImageView imageView, Activity activity) {
        int width = 0, height = 0;
        int[] size = {0, 0};

        if (null == activity)
            return size;

        if (null != imageView)
            width = imageView.getWidth();

        if (null != imageView)
            height = imageView.getHeight();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // width或height为0时取屏幕的宽度和高度
        if (width == 0 || height == 0) {
            size[0] = screenWidth;
            size[1] = screenHeight;
        } else {
            double factor = 1.5;
            // 否则取ImageView尺寸乘以该因子
            size[0] = (int) (width * factor);
            size[1] = (int) (height * factor);
        }

        return size;
    }

    /**
     * True only when the view's tag, as a string, equals the url.
     */
    private boolean isTagMatch(ImageView imageView, String url) {
        return null != imageView && !TextUtils.isEmpty(url)
                && null != imageView.getTag() && imageView.getTag().toString().equals(url);
    }

    /**
     * A null bitmap sets emptyResId, only if it is above 0, and calls back with null. With isPost,
     * a bitmap is shown only if the tag still matches the url. A mismatch is handled like a
     * failure, so a reused view does not show another url's image. Without isPost, the callback
     * runs before the view is set.
     */
    private void applyResult(final ImageView imageView, boolean isPost, final BitmapCallback bitmapCallback,
                             final String url, final Bitmap bitmap, final int emptyResId) {
        if (null == bitmap) {
            if (null != imageView && emptyResId > 0)
                imageView.setImageResource(emptyResId);

            if (null != bitmapCallback)
                bitmapCallback.onLoaded(null);
        } else {
            if (isPost) {
                if (isTagMatch(imageView, url)) {
                    imageView.setImageBitmap(bitmap);

                    if (null != bitmapCallback)
                        bitmapCallback.onLoaded(bitmap);
                } else {
                    if (null != imageView && emptyResId > 0)
                        imageView.setImageResource(emptyResId);

                    if (null != bitmapCallback)
                        bitmapCallback.onLoaded(null);
                }
            } else {
                if (null != bitmapCallback)
                    bitmapCallback.onLoaded(bitmap);

                if (null != imageView)
                    imageView.setImageBitmap(bitmap);
            }
        }
    }

}
