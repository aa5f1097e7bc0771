/*
 * Wraps the linear layout pass so that an IndexOutOfBoundsException is logged instead of thrown.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.utils.AppLog;

/**
 * LinearLayoutManager for lists whose data is replaced while a layout pass runs: the
 * "Inconsistency detected" IndexOutOfBoundsException is logged instead of crashing the list.
 */
public class XLinearLayoutManager extends LinearLayoutManager {

    public XLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }
}
