/*
 * RequestBuilder subclass whose overrides only narrow the return type to GlideRequestBuilder, so
 * chained calls keep this type. Each override calls the superclass method and then either casts
 * the result or returns this. The casts hold as long as the superclass returns this builder or an
 * object of the same runtime class. The constructor is package-private; GlideRequestManager.as is
 * where instances are created.
 */
package com.basic.tools.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @SuppressWarnings("unchecked")
    GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> D() {
        // Same cast-and-return pattern as the methods below; the argument and behaviour are
        // exactly the superclass's.
        return (GlideRequestBuilder<TranscodeType>) super.D();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> E() {
        return (GlideRequestBuilder<TranscodeType>) super.E();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> F() {
        return (GlideRequestBuilder<TranscodeType>) super.F();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> b(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.b(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> b() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a(@Nullable RequestListener<TranscodeType> listener) {
        // The listener overload returns this rather than casting the superclass result, so the
        // caller keeps this exact instance.
        super.a(listener);
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object obj) {
        // The generic model entry likewise returns this, so the chain stays typed whatever model
        // is passed.
        super.load(obj);
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a(@FloatRange(from = 0.0, to = 1.0) float f) {
        // The value must lie between 0.0 and 1.0, as the annotation states.
        return (GlideRequestBuilder<TranscodeType>) super.a(f);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.a(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // The disk cache strategy chosen here applies to this request only.
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a(int width, int height) {
        // Width and height are passed through unchanged, in that order.
        return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
        // The type parameter Y ties the option to its value, so a mismatched pair fails at compile
        // time.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> cls) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(cls);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        // The given options are applied through the superclass, and the result is re-typed so
        // chaining stays on this class.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.a(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable String str) {
        // Like the Object overload, the String, Uri and File overloads delegate and then return
        // this.
        super.load(str);
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        super.load(uri);
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable File file) {
        super.load(file);
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer num) {
        // The Integer overload casts instead; it takes a drawable or raw resource id, as the
        // annotations allow, and null is permitted.
        return (GlideRequestBuilder<TranscodeType>) super.load(num);
    }
}
