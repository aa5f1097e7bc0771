/*
 * Shows address search results, one row per PoiInfo, with the name and address each highlighted
 * against the current keyword. Each time setNewData supplies a list, the adapter shows or hides a
 * "no data" view that it keeps as a header. setKeyword only stores the keyword, so callers set it
 * before the data they want highlighted with it.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.widget.HighlightTextView;

import java.util.List;

public class ModifyAddressAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {
    private View emptyView;
    private Context context;
    /**
     * Empty by default. convert reads it for each row, so a change applies only to rows bound
     * after it.
     */
    private String keyword = "";

    public ModifyAddressAdapter(Context context, @Nullable List<PoiInfo> data) {
        super(R.layout.item_modify_address, data);
        this.context = context;
    }

    @Override
    public void setNewData(@Nullable List<PoiInfo> data) {
        super.setNewData(data);
        // An empty list and a null list both count as having no results.
        if(data == null || data.size() == 0) {
            updateEmptyView(true);
        } else {
            updateEmptyView(false);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, PoiInfo poiInfo) {
        HighlightTextView addressNameView = (HighlightTextView) baseViewHolder.getView(R.id.tv_addressName);
        HighlightTextView addressDetailView = (HighlightTextView) baseViewHolder.getView(R.id.tv_addressDetail);

        addressNameView.setHighlightText(poiInfo.name, keyword);
        addressDetailView.setHighlightText(poiInfo.address, keyword);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    //更新空视图
    private void updateEmptyView(boolean isVisible) {
        if(isVisible) {
            // The empty view is inflated and attached once. Later calls only toggle its
            // visibility, so at most one such header is ever added.
            if(emptyView == null) {
                emptyView = LayoutInflater.from(context)
                        .inflate(R.layout.item_address_no_data, null);
                this.addHeaderView(emptyView);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Before any empty result nothing has been inflated yet, so there is nothing to hide.
            if(emptyView != null)
                emptyView.setVisibility(View.GONE);
        }
    }

}
