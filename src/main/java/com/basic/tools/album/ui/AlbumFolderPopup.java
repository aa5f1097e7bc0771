/*
 * Shows a drop-down list of media folders, one row per folder with at least one file, each row
 * showing the first file's thumbnail and a name-and-count label. The folder map and listener are
 * fixed at construction. Tapping a row hands that folder's name and list to the listener and
 * closes the popup, which is how the album screen switches the grid to another folder.
 */
package com.basic.tools.album.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basic.tools.basic.BasicPopupWindow;
import com.basic.tools.glide.GlideImageLoader;
import com.lorrera.basic.R;

import java.util.LinkedHashMap;
import java.util.List;

public class AlbumFolderPopup extends BasicPopupWindow {
    /**
     * Folder name to its files, walked in insertion order so rows follow the map's order; null or
     * empty lists produce no row.
     */
    private LinkedHashMap<String, List<BasicMediaFileInfo>> folders;
    private OnFolderSelectListener listener;

    public AlbumFolderPopup(Activity context, OnFolderSelectListener listener, LinkedHashMap<String, List<BasicMediaFileInfo>> folders) {
        super(context);
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.basic_popup_album;
    }

    @Override
    public void onViewClick(View v, int id) {

    }

    @Override
    public void initView(View view) {
        LinearLayout viewGroup = (LinearLayout) findView(R.id.ll_addItem);
        // Existing rows are removed first so the list reflects only the current map.
        viewGroup.removeAllViews();
        if (folders == null) {
            dismiss();
            return;
        }
        for (String folderName : folders.keySet()) {
            List<BasicMediaFileInfo> files = folders.get(folderName);
            if (files == null || files.size() <= 0) {
                continue;
            }
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.basic_item_album_popup, viewGroup, false);
            ImageView imageView = itemView.findViewById(R.id.iv_image);
            GlideImageLoader.load(getActivity(), files.get(0).getUri()).override(imageView.getWidth(), imageView.getHeight()).centerCrop().into(imageView);
            TextView describeView = itemView.findViewById(R.id.tv_describe);

            // Label is the name plus the file count, e.g. a folder "Camera" with 3 files reads
            // "Camera(3)".
            describeView.setText(folderName + "(" + files.size() + ")");
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFolderSelected(folderName, files);
                    // Dismissal happens only when a listener is set; with a null listener a tap
                    // does nothing.
                    dismiss();
                }
            });
            viewGroup.addView(itemView);

        }
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(String name, List<BasicMediaFileInfo> files);
    }
}
