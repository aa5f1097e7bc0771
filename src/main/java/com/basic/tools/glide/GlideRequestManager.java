/*
 * RequestManager subclass that types the requests it builds as GlideRequestBuilder and stores its
 * default options as GlideRequestOptions. as creates the custom builder, and the typed overrides
 * cast what the superclass returns. Those casts depend on the superclass creating its builders
 * through as.
 */
package com.basic.tools.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void a(@NonNull RequestOptions requestOptions) {
        // Options that are not already GlideRequestOptions are applied onto a new
        // GlideRequestOptions, so super.a receives that type in both branches.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().apply(requestOptions));
        }
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Bitmap> b() {
        // Each typed override casts the superclass result and fails with ClassCastException if
        // that result was not made by as.
        return (GlideRequestBuilder<Bitmap>) super.b();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> c() {
        return (GlideRequestBuilder<Drawable>) super.c();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> cls) {
        // Builds the custom builder directly from the inherited fields a and b and this manager;
        // cls sets TranscodeType, for example Bitmap.class gives GlideRequestBuilder<Bitmap>.
        return new GlideRequestBuilder<>(a, this, cls, b);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable String str) {
        return (GlideRequestBuilder<Drawable>) super.load(str);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }


    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer num) {
        return (GlideRequestBuilder<Drawable>) super.load(num);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
        // The generic model overload is typed as Drawable, the same as the other load overloads.
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }
}
