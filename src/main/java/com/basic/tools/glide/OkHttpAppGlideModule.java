/*
 * Glide configuration module used when Glide is built: applyOptions changes the disk cache on the
 * builder first, and registerComponents then installs the OkHttp loader. From then on, every
 * GlideUrl, including the FileNameGlideUrl wrappers from GlideImageLoader, is fetched with the
 * client returned by OkHttpClientProvider.getClient.
 */
package com.basic.tools.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.basic.file.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * Moves Glide's disk cache to FileUtils.imageDir with a 100 MB cap (104,857,600 bytes), and
 * routes GlideUrl loads through OkHttp.
 */
public class OkHttpAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // 修改磁盘缓存位置及大小(100MB)
        builder.setDiskCache(new DiskLruCacheFactory(FileUtils.imageDir, 100 * 1024 * 1024));
        // The cache is set before calling the base module, which receives the builder with the new
        // disk cache in place.
        super.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace, rather than append, removes the existing GlideUrl-to-InputStream loaders, so
        // this factory is the only one used for that pair.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpModelLoader.Factory(OkHttpClientProvider.getClient()));
    }
}
