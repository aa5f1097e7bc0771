/*
 * One page of the picture preview: it shows a picture from its full-image and thumbnail sources,
 * then enables pinch zoom, and reports select taps to the hosting BasicPicturePreview. initSources
 * turns BasicMediaFileInfo into its Uri and decides whether a progress bar is shown; the
 * constructor also saves the sources in the arguments so onCreate can restore them on a rebuilt
 * page. onCreateView starts loadImage, and each Glide callback posts loadImage again to advance
 * the view's tag stage. Selection lives in the activity; this page only compares string forms of
 * its sources with it and updates the activity's button.
 */
package com.basic.widget.preview;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.basic.utils.log.LogUtils;
import com.basic.util.ToastUtils;
import com.basic.tools.album.ui.BasicMediaFileInfo;
import com.basic.tools.basic.BasicFragment;
import com.basic.tools.glide.GlideImageLoader;
import com.basic.utils.system.DeviceInfo;
import com.basic.widget.itself.BasicProgressBar;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorrera.basic.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Loads one page's picture in stages. This fragment is its own Glide listener, so every finished
 * or failed request posts loadImage again to move to the next stage (Glide refuses a new load from
 * inside its callback).
 */
public class BasicPreviewPictureFragment extends BasicFragment implements RequestListener<Drawable> {
    /**
     * After initSources each is null, a String, a Uri or another object, never a
     * BasicMediaFileInfo.
     */
    private Object imageUri, thumbnailUri;

    private View itemView;
    private ImageView imageView;
    private BasicProgressBar progressBar;

    /**
     * Created once, in the stage-"2" call of loadImage.
     */
    private PhotoViewAttacher zoomAttacher;
    private BasicPicturePreview picturePreview;
    /**
     * True only for an http(s) String source; loadImage shows the bar on its first call and then
     * clears the flag, so later stages hide it.
     */
    private boolean progressVisible = false;
    /**
     * Set by a failed Glide load; onResume shows the toast once and clears it.
     */
    private boolean loadFailed = false;

    /**
     * The framework rebuilds a page with this after the activity is recreated; onCreate takes the
     * pictures back from the arguments.
     */
    public BasicPreviewPictureFragment() {
    }

    public BasicPreviewPictureFragment(Object imageUri, Object thumbnailUri, BasicPicturePreview picturePreview) {
        initSources(imageUri, thumbnailUri);
        this.picturePreview = picturePreview;
        Bundle args = new Bundle();
        putSource(args, "imageUri", this.imageUri);
        putSource(args, "thumbnailUri", this.thumbnailUri);
        setArguments(args);
    }

    /** A Uri is kept as a Uri, so the rebuilt page loads it the same way. */
    private static void putSource(Bundle args, String key, Object source) {
        // Any other non-null source is stored as its string form.
        if (source instanceof Uri) {
            args.putParcelable(key, (Uri) source);
        } else if (source != null) {
            args.putString(key, source.toString());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only for a page built by the no-argument constructor; Bundle.get then returns the
        // Uri or String that putSource stored.
        if (picturePreview == null) {
            picturePreview = (BasicPicturePreview) requireActivity();
            initSources(requireArguments().get("imageUri"), requireArguments().get("thumbnailUri"));
        }
    }

    private String toUriString(Object object) {
        if (object == null) {
            // Empty string for null makes isCurrentSelected treat it as no selection.
            return "";
        }

        if (object instanceof String) {
            return (String) object;
        } else if (object instanceof Uri) {
            return object.toString();
        } else if (object instanceof BasicMediaFileInfo) {
            return ((BasicMediaFileInfo) object).getUri().toString();
        }
        return object.toString();
    }

    private Object getCurrentImage() {
        Object object = picturePreview.getSelectedImage();
        // Unwrapped the same way initSources unwraps this page's sources, so the string forms can
        // match.
        if (object instanceof BasicMediaFileInfo) {
            return ((BasicMediaFileInfo) object).getUri();
        }
        return object;
    }

    private boolean isCurrentSelected() {
        String current = toUriString(getCurrentImage());
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        // Matching either source covers a selection taken from the thumbnail, which onSelectClick
        // picks when the full image is absent.
        return TextUtils.equals(current, toUriString(imageUri)) || TextUtils.equals(current, toUriString(thumbnailUri));
    }

    /**
     * The tag holds the stage. Empty means nothing has been requested yet. "1" means the thumbnail
     * was requested and the full image comes next. "2" means the last request was made, and the
     * following callback creates zoomAttacher once. With both sources the order is thumbnail, full
     * image, then PhotoViewAttacher.
     */
    private void loadImage() {
        // Posted callbacks can run after the page has left its activity.
        if (getActivity() == null) {
            return;
        }

        boolean loadThumbnail = thumbnailUri != null;
        String flag = DeviceInfo.getViewTag(imageView);
        if (TextUtils.isEmpty(flag)) {
            if (imageUri != null && thumbnailUri != null) {
                imageView.setTag("1");
                GlideImageLoader.load(getActivity(), thumbnailUri).listener(this).into(imageView);
            } else {
                imageView.setTag("2");
                // With one source the trace is: tag "2" and that source requested, then the
                // callback creates the attacher.
                GlideImageLoader.load(getActivity(), loadThumbnail ? thumbnailUri : imageUri).listener(this).into(imageView);
            }
        } else if (TextUtils.equals(flag, "1")) {
            imageView.setTag("2");
            // imageUri is non-null here, since tag "1" is set only when both sources exist.
            if (imageUri != null) {
                GlideImageLoader.load(getActivity(), imageUri).listener(this).into(imageView);
            }
        } else if (TextUtils.equals(flag, "2")) {
            if (zoomAttacher == null) {
                zoomAttacher = new PhotoViewAttacher(imageView);
            }
        }

        //进度条只在首次加载时显示
        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        progressVisible = false;
    }

    //切换当前图片的选中状态
    void onSelectClick() {
        // With no selection yet, this page's full image is chosen, or its thumbnail when the full
        // image is absent.
        if (getCurrentImage() == null) {
            picturePreview.setSelectedImage(imageUri == null ? thumbnailUri : imageUri);
            picturePreview.setSelectChecked(true);
        } else if (isCurrentSelected()) {
            //选中变未选中
            picturePreview.setSelectedImage(null);
            picturePreview.setSelectChecked(false);
        } else {
            // Another page's picture is already selected, and only one may be.
            ToastUtils.showToast("最多只能选择一个文件");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across calls so a recreated page keeps its loaded picture and tag
        // stage.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.basic_item_preview, container, false);
            imageView = itemView.findViewById(R.id.iv_image);
            progressBar = itemView.findViewById(R.id.progressbar);
        }

        // A view can have only one parent, so it is detached from the old one before being
        // returned.
        ViewGroup parent = (ViewGroup) itemView.getParent();
        if (parent != null) {
            parent.removeView(itemView);
        }

        // On a kept view whose tag is already "2", this only makes sure the attacher exists.
        loadImage();
        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadFailed) {
            ToastUtils.showToast("图片加载失败");
            loadFailed = false;
        }

        //刷新选中状态
        if (isCurrentSelected()) {
            picturePreview.setSelectChecked(true);
        } else {
            picturePreview.setSelectChecked(false);
        }
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        // A failure still advances the stage, e.g. a failed thumbnail moves on to the full image.
        loadFailed = true;
        LogUtils.logException(e);
        imageView.post(this::loadImage);
        // Returning false lets Glide go on to notify the target as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        loadFailed = false;
        imageView.post(this::loadImage);
        return false;
    }

    //判断要加载的是不是网络图片
    private boolean isRemoteUrl(Object object) {
        // Only String sources count, so Uri sources never show the progress bar.
        if (object == null || !(object instanceof String)) {
            return false;
        }
        String url = String.valueOf(object).toLowerCase();
        return url.startsWith("https") || url.startsWith("http");
    }

    private void initSources(Object imageUri, Object thumbnailUri) {
        // Decided from the raw arguments before BasicMediaFileInfo is unwrapped.
        progressVisible = isRemoteUrl(thumbnailUri);
        if (!progressVisible) {
            progressVisible = isRemoteUrl(imageUri);
        }

        if (thumbnailUri != null) {
            if (thumbnailUri instanceof BasicMediaFileInfo) {
                this.thumbnailUri = ((BasicMediaFileInfo) thumbnailUri).getUri();
            } else {
                this.thumbnailUri = thumbnailUri;
            }
        }
        if (imageUri != null) {
            if (imageUri instanceof BasicMediaFileInfo) {
                this.imageUri = ((BasicMediaFileInfo) imageUri).getUri();
            } else {
                this.imageUri = imageUri;
            }
        }
    }
}
