/*
 * Keeps bitmaps in memory keyed by URL, with least-recently-used eviction, and serves as Volley's
 * ImageLoader cache; capacity is counted in bytes.
 */
package com.lorrera.bluecollar.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

import com.lorrera.bluecollar.entity.AppContextHolder;

public  class BitmapMemoryCache implements ImageCache {
    private LruCache<String, Bitmap> bitmapCache;
    public BitmapMemoryCache(){
        ActivityManager am = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // One eighth of the per-app memory class in MB, converted to bytes. Integer division
        // truncates first, so a 192 MB class gives 24 MB, which is 25,165,824 bytes.
        int cacheSize = am.getMemoryClass() / 8 * 1024 * 1024;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measures each entry by its byte count so that it matches the byte-based
                // capacity.
                return bitmap.getByteCount();
            }
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    @Override
    public Bitmap getBitmap(String urlKey) {
        if (!TextUtils.isEmpty(urlKey)) {
            return bitmapCache.get(urlKey);
        }
        return null;
    }
    @Override
    public void putBitmap(String urlKey, Bitmap bitmap) {
        // Empty keys and null bitmaps are ignored, and getBitmap likewise returns null for an
        // empty key.
        if (!TextUtils.isEmpty(urlKey) && bitmap != null) {
            bitmapCache.remove(urlKey);
            bitmapCache.put(urlKey, bitmap);

        }
    }

}
