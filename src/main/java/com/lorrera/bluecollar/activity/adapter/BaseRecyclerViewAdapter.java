/*
 * Base adapter for lists that mix an optional header row, data rows supplied by a subclass, custom
 * rows pinned at fixed adapter positions, and one trailing footer row. getItemCount and
 * getItemViewType define that layout. onCreateViewHolder inflates a holder for each type, and
 * onBindViewHolder maps adapter positions back to data indices before calling the subclass. All
 * header views are stacked inside a single header row, and the footer holder is handed to the
 * parent when that parent is an XRecyclerView.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView recyclerView;
    /**
     * Views stacked together in the one header row; a non-empty list adds exactly one row, at
     * position 0.
     */
    private List<View> headerViews = new ArrayList<>(); // 头数据集
    /**
     * Entries are matched by adapter position when typing and binding rows, and by type when
     * creating holders.
     */
    private List<CustomViewType> customViewTypes = new ArrayList<>(); // 自定义 itemViewType

    // 自定义 itemViewType
    public static class CustomViewType<T> {
        /**
         * Returned from getItemViewType, so it must differ from 0, 1 and 3, which are routed to
         * default, header and footer handling.
         */
        public int type;
        public T object;
        public int holderLayoutRes;
        /**
         * Adapter position at which this row appears.
         */
        public int position;
        /**
         * Only compared with getDataCount(); the row counts toward getItemCount only while this
         * value is below the data count.
         */
        public int dataPosition;

        @Override
        public String toString() {
            return "CustomViewType{" +
                    "type=" + type +
                    ", object=" + object +
                    ", holderLayoutRes=" + holderLayoutRes +
                    ", position=" + position +
                    ", dataPosition=" + dataPosition +
                    '}';
        }
    }

    private LayoutInflater getInflater(Context context) {
        return (context != null) ? LayoutInflater.from(context) : null;
    }

    /**
     * Counts only custom rows whose dataPosition falls inside the current data, so custom rows
     * beyond the data drop out of the item count.
     */
    private int countCustomItemsInData() {
        int count = 0;
        for (CustomViewType customViewType : customViewTypes) {
            if (customViewType.dataPosition < getDataCount()) {
                count++;
            }
        }
        return count;
    }

    private boolean hasHeaderViews() {
        return (headerViews.size() > 0);
    }

    @Override
    public int getItemCount() {
        // Example: a header, 5 data items and one custom row with dataPosition 2 give 5 + 1 footer
        // + 1 custom + 1 header = 8 rows, with the footer at position 7. The footer row is counted
        // even when there is no data.
        return getDataCount() + 1 + countCustomItemsInData() + (hasHeaderViews() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header at 0 takes priority, then the last position is the footer, then custom
        // positions; every other position is a data row.
        if (hasHeaderViews() && position == 0) {
            return 1; // 头布局
        } else if (position == getItemCount() - 1) {
            return 3; // 尾布局
        } else {
            // 查询自定义 itemViewType
            CustomViewType cvt = findCustomViewType(position);
            if (cvt != null) {
                return cvt.type;
            }
            return 0; // 默认 itemViewType
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's current adapter position is used for typing and data lookup, not the
        // position passed in.
        final int adapterPosition = holder.getAdapterPosition();
        int itemViewType = getItemViewType(adapterPosition);
        if (itemViewType == 0) {
            int dataPos = toDataPosition(adapterPosition);
            if (dataPos >= 0 && dataPos < getDataCount()) {
                bindDefaultViewHolder((DefaultViewHolder) holder, adapterPosition, dataPos);
            }
        } else if (itemViewType == 1) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Header children are rebuilt only when their count no longer matches headerViews, so
            // a holder already showing every view is left as is.
            if (headerViewHolder.headerLayout.getChildCount() != headerViews.size()) {
                headerViewHolder.headerLayout.removeAllViews();
                for (View headerView : headerViews) {
                    headerViewHolder.headerLayout.addView(headerView);
                }
            }
        } else if (itemViewType != 3) {
            CustomViewType cvt = findCustomViewType(adapterPosition);
            if (cvt != null) {
                bindCustomViewHolder((CustomViewHolder) holder, cvt, adapterPosition);
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is cast to RecyclerView and kept, so this adapter has to be attached directly
        // to a RecyclerView.
        recyclerView = (RecyclerView) parent;
        LayoutInflater mInflater = getInflater(recyclerView.getContext());
        if (viewType == 3) {
            // 尾部视图
            LoadMoreViewHolder viewHolder = new LoadMoreViewHolder(mInflater.inflate(R.layout.item_up_pull_refresh_footer, parent, false));
            // Only an XRecyclerView receives the footer holder. On a plain RecyclerView the footer
            // row stays in the count, but its layout is hidden.
            if (recyclerView instanceof XRecyclerView) {
                ((XRecyclerView) recyclerView).setLoadMoreViewHolder(viewHolder);
            } else {
                viewHolder.footerLayout.setVisibility(View.GONE);
            }
            return viewHolder;
        } else if (viewType == 1) {
            // 头部视图
            HeaderViewHolder viewHolder = new HeaderViewHolder(mInflater.inflate(R.layout.item_job_list_header, parent, false));
            for (View headerView : headerViews) {
                viewHolder.headerLayout.addView(headerView);
            }
            return viewHolder;
        } else if (viewType == 0) {
            // 默认视图
            return createDefaultViewHolder(parent);
        } else {
            // 自定义视图
            int holderLayoutRes = 0;
            // There is no break, so when several entries share a type, the last one's layout wins.
            // A layout of 0 means none was set, and the default holder is built instead.
            for (int i = 0; i < customViewTypes.size(); i++) {
                if (customViewTypes.get(i).type == viewType) {
                    holderLayoutRes = customViewTypes.get(i).holderLayoutRes;
                }
            }
            if (holderLayoutRes != 0) {
                return new CustomViewHolder(mInflater.inflate(holderLayoutRes, parent, false));
            }
            return createDefaultViewHolder(parent);
        }
    }

    // 获取数据数量
    public abstract int getDataCount();

    // 创建默认的 ViewHolder
    protected abstract DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent);

    // 绑定默认的 ViewHolder
    public abstract void bindDefaultViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPos);

    // 绑定自定义的 ViewHolder
    public void bindCustomViewHolder(@NonNull CustomViewHolder holder, @NonNull CustomViewType viewType, int position) {

    }

    // 头布局 ViewHolder
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout headerLayout;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.ll_header);
        }
    }

    // 自定义的 ViewHolder
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public CustomViewHolder(View itemView) {
            super(itemView);
        }

    }

    // 默认的 ViewHolder
    public class DefaultViewHolder extends RecyclerView.ViewHolder {

        public DefaultViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Linear scan in which the first entry at the position wins.
     */
    private CustomViewType findCustomViewType(int position) {
        for (CustomViewType customViewType : customViewTypes) {
            if (customViewType.position == position) {
                return customViewType;
            }
        }
        return null;
    }

    /**
     * Subtracts the header row and each custom row placed before the position. With a header and
     * one custom row at 3, position 4 gives 4 - 2 = 2 and position 2 gives 1. Negative results
     * clamp to 0.
     */
    private int toDataPosition(int position) {
        int i = hasHeaderViews() ? 1 : 0;
        for (int j = 0; j < customViewTypes.size(); j++) {
            if (customViewTypes.get(j).position < position) {
                i++;
            }
        }
        position -= i; // 转换 position 为 dataPosition
        return (position < 0) ? 0 : position; // 返回正确数值
    }

}
