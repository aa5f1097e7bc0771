// Replacement for BaseRecyclerViewAdapterHelper 2.x's multi-type item.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
