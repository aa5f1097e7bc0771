/*
 * Final RequestOptions subclass whose overrides re-type chained option calls to
 * GlideRequestOptions, so a chain that starts here keeps this class. GlideRequestManager wraps any
 * plain default options in this type before storing them. Every override except C casts the
 * superclass result, and C returns this after calling through.
 */
package com.basic.tools.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @NonNull
    public GlideRequestOptions a() {
        return (GlideRequestOptions) super.a();
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float f) {
        // The multiplier scales the target size and must lie between 0.0 and 1.0; for example, 0.5
        // on a 400x400 target asks for 200x200.
        return (GlideRequestOptions) super.sizeMultiplier(f);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // The disk cache strategy set here is carried into every request that uses these options.
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions a(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions override(int width, int height) {
        // Fixes the loaded size in pixels, width then height, rather than taking it from the
        // target.
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions signature(@NonNull Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        // The type parameter Y must match the option's value type, which the compiler checks.
        return (GlideRequestOptions) super.set(option, y);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions decode(@NonNull Class<?> cls) {
        return (GlideRequestOptions) super.decode(cls);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // apply merges the given options into this object; GlideRequestManager uses it to turn
        // plain RequestOptions into this class.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    @NonNull
    public GlideRequestOptions C() {
        // C returns this rather than casting the superclass result.
        super.C();
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions D() {
        return (GlideRequestOptions) super.D();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions E() {
        return (GlideRequestOptions) super.E();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions F() {
        return (GlideRequestOptions) super.F();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions b(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }
}
