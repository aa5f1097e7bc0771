/*
 * One page of the image viewer. newInstance stores the small and large URLs in the arguments, and
 * onCreate reads the small URL back. onCreateView inflates the layout only once and keeps it in
 * rootView, then loads the small URL into the ImageView on each call.
 */
package com.lorrera.bluecollar.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.ImageLoader;

/**
 * 封装的图片FragmentPage
 */
public class LookAtTheBigPictureFragment extends BaseFragment {
    private ImageView imageView;
    private String smallImageUrl;
    private View rootView;//布局

    /**
     * 创建Fragment
     *
     * @param sImgUrl 小图地址
     * @param bImgUrl 大图地址
     * @return Fragment实例
     */
    public static LookAtTheBigPictureFragment newInstance(String sImgUrl, String bImgUrl) {
        LookAtTheBigPictureFragment f = new LookAtTheBigPictureFragment();
        Bundle args = new Bundle();
        args.putString("smallImageUrl", sImgUrl);
        args.putString("bigImageUrl", bImgUrl);
        f.setArguments(args);
        return f;
    }

    private void loadImage(String url) {

        // Passes R.mipmap.morenzhaopian to ImageLoader as the default image resource along with
        // the URL.
        ImageLoader.getInstance().load((Context) getActivity(), url, imageView, R.mipmap.morenzhaopian);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            smallImageUrl = getArguments().getString("smallImageUrl");
            // The large URL is read but not stored, so only the small URL is ever shown.
            getArguments().getString("bigImageUrl");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same root and the same
        // ImageView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_look_big_picture, container, false);
            imageView = (ImageView) rootView.findViewById(R.id.iv_image);
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        }
        // Runs on every onCreateView, including when rootView is reused, so the image is loaded
        // again each time the page's view is requested.
        loadImage(smallImageUrl);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) { //每当切换到本Fragment，执行此函数
        super.setUserVisibleHint(isVisibleToUser);
    }
}
