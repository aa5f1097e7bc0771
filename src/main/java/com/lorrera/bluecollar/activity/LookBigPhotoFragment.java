/*
 * Shows one image that can be zoomed and panned, and closes the hosting activity when the image is
 * tapped. newInstance stores both urls in the arguments, onCreate reads them back, onCreateView
 * finds the image and progress views, and onActivityCreated starts the load. Once the first bitmap
 * arrives, a non-empty second url is loaded once more and replaces it, and the progress bar is
 * hidden after the last load.
 */
package com.lorrera.bluecollar.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.ToastUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LookBigPhotoFragment extends BaseFragment {

    private String baguaUrl;
    private ImageView imageView;
    private ProgressBar loadingBar;
    private PhotoViewAttacher photoAttacher;

    private boolean hasLoadedBig = false;
    private String imageUrl;

    /**
     * The urls go into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static LookBigPhotoFragment newInstance(String imageUrl, String baguaImageUrl) {
        final LookBigPhotoFragment f = new LookBigPhotoFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putString("bagua_big_url", baguaImageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both urls fall back to empty strings.
        imageUrl = getArguments() != null ? getArguments().getString("url") : "";
        baguaUrl = getArguments() != null ? getArguments().getString("bagua_big_url") : "";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_look_big_photo, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        loadingBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Loading starts here because the views found in onCreateView exist by now.
        loadImage(imageUrl);
    }

    private void loadImage(String url) {
        ImageLoader.getInstance().loadBitmapCallback(getActivity(), url, new ImageLoader.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap originLoadedBitmap) {
                if (originLoadedBitmap != null) {
                    imageView.setImageBitmap(originLoadedBitmap);
                    // Each loaded bitmap gets a new attacher, and with it a new tap listener.
                    if (photoAttacher == null) {
                        photoAttacher = new PhotoViewAttacher(imageView);
                    } else {
                        photoAttacher = null;
                        photoAttacher = new PhotoViewAttacher(imageView);
                    }

                    photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            getActivity().finish();
                        }
                    });

                    // The flag is set before the second load, so the larger image's callback takes
                    // the else branch and hides the bar; with url A and larger url B, A shows, B
                    // loads, B replaces A and the bar goes away.
                    if (!TextUtils.isEmpty(baguaUrl) && !hasLoadedBig) {
                        hasLoadedBig = true;
                        loadingBar.setVisibility(View.VISIBLE);
                        loadImage(baguaUrl);
                    } else {
                        // Remove ProgressBar
                        loadingBar.setVisibility(View.GONE);
                    }
                } else {
                    // 下载图片失败，隐藏进度条
                    loadingBar.setVisibility(View.GONE);
                    // A failed load of the larger image shows this message too, while the first
                    // image stays on screen.
                    ToastUtils.showShortToast("下载图片失败");
                }
            }
        });
    }
}
