/*
 * Holds the views of the load-more footer row, its layout, progress bar and hint text, looked up
 * once when the row is inflated and left public for the code that updates the footer.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout footerLayout;
    public ProgressBar progressBar;
    public TextView hintView;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        footerLayout = itemView.findViewById(R.id.ll_footerLoadMore);
        progressBar = itemView.findViewById(R.id.pb_footerProgressBar);
        hintView = itemView.findViewById(R.id.tv_footerHint);

    }
}
