/*
 * Lists strings between an optional header view, an optional extra view and an optional footer
 * view, each counted only when not null. getItemViewType maps positions to types: 1 for the header
 * at the front, 2 for the extra view just before the last position, 3 for the footer at the end,
 * and 0 for data rows. onCreateViewHolder wraps the stored views for types 1 to 3 and inflates a
 * text row for type 0. onBindViewHolder subtracts the header from the position to find the string
 * index.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.List;

public class TempRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shown at position 0 when not null.
     */
    private View headerView;//头部
    /**
     * Expected at the second-to-last position.
     */
    private View extraView;//底部之前的布局
    /**
     * Shown at the last position when not null.
     */
    private View footerView;//底部
    private List<String> items;

    @Override
    public int getItemCount() {
        // Each non-null special view adds one position; for example, all three views plus 3
        // strings give 6.
        int count = (headerView == null ? 0 : 1) + (extraView == null ? 0 : 1) + (footerView == null ? 0 : 1);

        return count + (items != null ? items.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so position 0 goes to the header even when another rule
        // would also match it.
        if (headerView != null && position == 0) {
            return 1;
        }
        if (extraView != null && position == getItemCount() - 2) {
            return 2;
        }
        if (footerView != null && position == getItemCount() - 1) {
            return 3;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {//绑定数据
            // In the six-position example, positions 1 to 3 map to string indexes 0 to 2.
            final int newPosition = headerView == null ? position : position - 1;//数据中的实际索引
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleText.setText(items.get(newPosition));
            itemHolder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast shows the adapter position, not the string index; with a header
                    // they differ by one.
                    ToastUtils.showShortToast("position:" + position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 to 3 reuse the single stored view for that slot instead of inflating a new one.
        if (viewType == 1) {
            return new HeaderViewHolder(headerView);
        }
        if (viewType == 2) {
            return new ExtraViewHolder(extraView);
        }
        if (viewType == 3) {
            return new FooterViewHolder(footerView);
        }
        // Data rows reuse a footer-style layout and put their string into its hint text.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_footer, parent, false));

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        ItemViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_footerHint);
        }
    }

    class ExtraViewHolder extends RecyclerView.ViewHolder {

        public ExtraViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Wraps the stored footer view; the views found here are kept only in locals.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
            LinearLayout loadMoreLayout = view.findViewById(R.id.ll_footerLoadMore);
            ProgressBar progress = view.findViewById(R.id.pb_footerProgressBar);
            TextView hint = view.findViewById(R.id.tv_footerHint);
        }
    }
}
