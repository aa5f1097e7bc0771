/*
 * Binds media items to a grid of square cells with at most one selected item. A selection change
 * from either the check icon or the preview screen's result updates selectedInfo, rebinds every
 * cell so check icons and dimming match it, and is reported to the listener. Cell size is a
 * quarter of the screen width and spacing comes from the shared divider dimension, so the adapter
 * expects a four-column grid.
 */
package com.basic.tools.album.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.BasicTools;
import com.basic.util.ToastUtils;
import com.basic.tools.glide.GlideImageLoader;
import com.basic.utils.system.ScreenUtils;
import com.basic.widget.GridLayoutUtils;
import com.lorrera.basic.R;

import java.util.List;

public class BasicAlbumAdapter extends RecyclerView.Adapter<BasicAlbumAdapter.ImageViewHolder> {
    private RecyclerView recyclerView;
    private Activity context;
    private List<BasicMediaFileInfo> items;
    /**
     * The single selected item, compared by reference; null means nothing is selected. While one
     * is set, every other cell is drawn at 30% opacity.
     */
    private BasicMediaFileInfo selectedInfo = null;
    /**
     * itemSize is the image load size in pixels (screen width / 4, e.g. 1080 / 4 = 270);
     * itemMargin is the divider dimension converted to pixels.
     */
    private int itemSize, itemMargin;
    private OnImageSelectListener listener;

    public interface OnImageSelectListener {
        void onImageSelected(BasicMediaFileInfo info);
    }

    public BasicAlbumAdapter(Activity context, RecyclerView recyclerView, OnImageSelectListener listener) {
        itemSize = ScreenUtils.getDisplayMetrics().widthPixels / 4;
        this.context = context;
        this.recyclerView = recyclerView;
        itemMargin = (int) context.getResources().getDimension(BasicAlbumActivity.dividerSize);
        this.listener = listener;
    }

    /**
     * Spacing goes only between cells: the first row gets no top margin and the outer columns get
     * no left or right margin, while every cell keeps a bottom margin.
     */
    private void updateItemMargins(ImageViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        boolean isFirstRow = GridLayoutUtils.isFirstRow(recyclerView, position);
        boolean isFirstColumn = GridLayoutUtils.isFirstColumn(recyclerView, position);
        boolean isLastColumn = GridLayoutUtils.isLastColumn(recyclerView, position);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
        params.topMargin = isFirstRow ? 0 : itemMargin;
        params.bottomMargin = itemMargin;
        params.leftMargin = isFirstColumn ? 0 : itemMargin;
        params.rightMargin = isLastColumn ? 0 : itemMargin;
        holder.imageView.setLayoutParams(params);
    }

    /**
     * Replacing the list also clears the selection and scrolls back to the top; the listener is
     * not called here, so callers reset their own selection state.
     */
    public void setItems(List<BasicMediaFileInfo> items) {
        this.items = items;
        this.selectedInfo = null;
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageViewHolder holder = new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.basic_item_album, parent, false));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();

        // Fixes the image to a square one quarter of the screen width wide, so cells line up in
        // four columns.
        params.height = ScreenUtils.getDisplayMetrics().widthPixels / 4;
        params.width = ScreenUtils.getDisplayMetrics().widthPixels / 4;
        holder.imageView.setLayoutParams(params);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        updateItemMargins(holder, position);
        BasicMediaFileInfo info = items.get(position);
        GlideImageLoader.load(context, info.getUri()).override(itemSize, itemSize).centerCrop().into(holder.imageView);
        setItemAlpha(holder.frameLayout, info);
        setCheckIcon(holder.selectView, info == selectedInfo);
        holder.selectView.setOnClickListener(view -> {
            // Single-select toggle: with nothing selected the tapped item becomes selected, and
            // tapping the selected item clears it. Tapping any other item while one is selected
            // only shows a toast and keeps the current selection. The full rebind refreshes
            // dimming on every cell.
            if (selectedInfo == null) {
                selectedInfo = info;
                setCheckIcon(holder.selectView, true);
                notifyDataSetChanged();
            } else if (info == selectedInfo) {
                selectedInfo = null;
                setCheckIcon(holder.selectView, false);
                notifyDataSetChanged();
            } else {
                ToastUtils.showToast("最多只能选择一个文件");
            }
            // Runs after all three branches, including the rejected one where selectedInfo is
            // unchanged.
            if (listener != null) {
                listener.onImageSelected(selectedInfo);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the preview at this position with the whole list and the current
                // selection, and waits for a result under request code 257.
                BasicTools.imagePreview(context).setIndex(position).setImageList(items).setSingleImage(selectedInfo).startForResultWithCallback(257, (requestCode, resultCode, data) -> {
                    if (requestCode == 257 && resultCode == Activity.RESULT_OK && data != null) {
                        // -2 is the default when the extra is absent and leaves the selection as
                        // it is. -1 clears the selection. A non-negative index within the list
                        // selects that item, while an out-of-range index is ignored.
                        int index = data.getIntExtra("imageSelectedUriIndex", -2);
                        if (index == -1) {
                            selectedInfo = null;
                        } else if (index >= 0) {
                            if (items != null && index < items.size()) {
                                selectedInfo = items.get(index);
                            }
                        }
                        if (listener != null) {
                            listener.onImageSelected(selectedInfo);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void setCheckIcon(ImageView selectView, boolean selected) {
        selectView.setImageResource(selected ? R.mipmap.basic_album_check : R.mipmap.basic_album_uncheck);
    }

    private void setItemAlpha(FrameLayout frameLayout, BasicMediaFileInfo info) {
        if (selectedInfo != null && info != selectedInfo) {
            frameLayout.setAlpha(0.3f);
        } else {
            frameLayout.setAlpha(1);
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout frameLayout;
        private ImageView imageView;
        private ImageView selectView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            selectView = itemView.findViewById(R.id.iv_select);
            frameLayout = itemView.findViewById(R.id.frameLayout);
        }
    }
}
