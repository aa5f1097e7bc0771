/*
 * Static entry point that turns an owner object and an image source into a Glide request.
 * requestManagerOf picks the Glide.with overload that matches the owner's runtime type, and
 * loadWith then passes the source to the load overload for its type. String sources are wrapped in
 * FileNameGlideUrl, so they are cached by file name and fetched by whichever loader is registered
 * for GlideUrl.
 */
package com.basic.tools.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.basic.util.Preconditions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class GlideImageLoader {

    @NonNull
    private static RequestManager requestManagerOf(@NonNull Object context) {
        RequestManager r;
        // Order matters: FragmentActivity is an Activity and both are Contexts, so the more
        // specific types are tested first to tie requests to the right lifecycle.
        if (context instanceof FragmentActivity) {
            r = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            r = Glide.with((Activity) context);
        } else if (context instanceof Fragment) {
            r = Glide.with((Fragment) context);
        } else if (context instanceof Context) {
            r = Glide.with((Context) context);
        } else if (context instanceof View) {
            r = Glide.with((View) context);
        } else {
            r = null;
        }
        Preconditions.checkArgument(r == null, "context error");
        return r;
    }

    @NonNull
    public static RequestBuilder<Drawable> load(@NonNull Object context, @NonNull Object source) {
        return loadWith(context, source);
    }

    private static RequestBuilder<Drawable> loadWith(final Object context, final Object source) {
        // The source is checked before the owner is resolved, so a null source is reported first.
        Preconditions.requireNonNull(source, "image source is null");
        RequestManager requestManager = requestManagerOf(context);
        if (source instanceof String) {
            // Every String, including local paths, becomes a FileNameGlideUrl and is handled by
            // the loader registered for GlideUrl.
            return requestManager.load(new FileNameGlideUrl((String) source));
        } else if (source instanceof Bitmap) {
            return requestManager.load((Bitmap) source);
        } else if (source instanceof Integer) {
            return requestManager.load((Integer) source);
        } else if (source instanceof Uri) {
            return requestManager.load((Uri) source);
        } else if (source instanceof Drawable) {
            return requestManager.load((Drawable) source);
        } else if (source instanceof File) {
            return requestManager.load((File) source);
        } else {
            // Any other type goes to Glide's generic load(Object), which picks a loader from the
            // registry for that model type.
            return requestManager.load(source);
        }
    }
}
