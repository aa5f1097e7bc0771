/*
 * Glide URL whose cache key is the part of the URL from its last slash on, so the same file name
 * served from different hosts or paths shares one cache entry.
 */
package com.basic.tools.glide;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.GlideUrl;

public class FileNameGlideUrl extends GlideUrl {
    private String url;

    FileNameGlideUrl(@NonNull String url) {
        super(url);
        this.url = url;
    }

    // 以url最后一个"/"起的部分作为缓存key
    @Override
    public String getCacheKey() {
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf("/");
            if (index != -1) {
                return url.substring(index);
            }
        }
        return super.getCacheKey();
    }
}
