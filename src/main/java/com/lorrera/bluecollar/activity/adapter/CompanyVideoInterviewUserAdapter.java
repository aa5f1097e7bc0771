package com.lorrera.bluecollar.activity.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.entity.CallSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one row per call session, in the order the sessions were added. itemIds holds that order
 * and items maps each userId to its session, so both must always be changed together.
 */
public class CompanyVideoInterviewUserAdapter extends RecyclerView.Adapter<CompanyVideoInterviewUserAdapter.ChartViewHolder> {
    private List<String> itemIds = new ArrayList<>();
    private Map<String, CallSession> items = new LinkedHashMap<>();
    private ItemActionListener listener;

    /**
     * An existing userId keeps its position and only has its session replaced. An unknown userId
     * is appended. With forceUpdate false the data changes but the row is not redrawn until the
     * next bind.
     */
    public void updateItem(CallSession info, boolean forceUpdate) {
        if (itemIds.contains(info.userId)) {
            int pos = itemIds.indexOf(info.userId);
            items.put(info.userId, info);
            if (forceUpdate) {
                notifyItemChanged(pos);
            }
        } else {
            addItem(info, forceUpdate);
        }
    }

    @Override
    public int getItemCount() {
        return this.itemIds.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final CompanyVideoInterviewUserAdapter.ChartViewHolder holder, int position) {
        // Hide both panes first, so a recycled holder only shows the panes whose view this item
        // actually has.
        holder.screenLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        if (itemIds.isEmpty()) {
            return;
        }
        // This can be null if items has no entry for the id; the containers are still cleared
        // below, so the row shows empty.
        final CallSession item = items.get(itemIds.get(position));
        // Drop whatever view a previous item left in this recycled holder.
        holder.videoContainer.removeAllViews();
        holder.screenContainer.removeAllViews();

        if (item == null) {
            return;
        }
        if (item.cameraView != null) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            // A view can have only one parent. Adding cameraView while it is still attached to
            // another container throws IllegalStateException, so it is detached first. This clears
            // every child of that old FrameLayout, not just this view.
            ViewParent pVideoView = item.cameraView.getParent();
            if (null != pVideoView) {
                if (pVideoView instanceof FrameLayout) {
                    ((FrameLayout) pVideoView).removeAllViews();
                }
                holder.videoContainer.removeAllViews();
            }
            holder.videoContainer.addView(item.cameraView, new FrameLayout.LayoutParams(-1, -1));
        }


        if (item.screenView != null) {
            holder.screenLayout.setVisibility(View.VISIBLE);
            ViewParent pVideoView = item.screenView.getParent();
            if (null != pVideoView) {
                if (pVideoView instanceof FrameLayout) {
                    ((FrameLayout) pVideoView).removeAllViews();
                }
                holder.screenContainer.removeAllViews();
            }
            holder.screenContainer.addView(item.screenView, new FrameLayout.LayoutParams(-1, -1));
        }
        // Remove the listeners before restoring the switch states, so setChecked on a recycled
        // holder does not send a toggle for the wrong call. videoFlip shows cameraMirrored and
        // screenFlip shows screenMirrored.
        holder.videoFlip.setOnCheckedChangeListener(null);
        holder.videoFlip.setChecked(item.cameraMirrored);
        holder.screenFlip.setOnCheckedChangeListener(null);
        holder.screenFlip.setChecked(item.screenMirrored);

        // Action code 1001 belongs to the video row and 1002 to the screen row, both here and in
        // the click handlers below.
        holder.videoFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onItemToggle(item.userId, 1001, isChecked);
                }
            }
        });
        holder.screenFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onItemToggle(item.userId, 1002, isChecked);
                }
            }
        });
        holder.videoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(item.userId, 1001);
                }
            }
        });
        holder.screenInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(item.userId, 1002);
                }
            }
        });
    }


    @NonNull
    @Override
    public CompanyVideoInterviewUserAdapter.ChartViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_company_video_interview, viewGroup, false);
        return new ChartViewHolder(view);
    }

    /**
     * There is no duplicate check here. Adding an existing userId gives it a second row, so
     * callers that may repeat an id should use updateItem.
     */
    public void addItem(CallSession info, boolean notifyUpdate) {
        itemIds.add(info.userId);
        items.put(info.userId, info);
        if (notifyUpdate) {
            notifyItemInserted(itemIds.size() - 1);
        }
    }

    /**
     * Never returns null. An empty or unknown id yields a new CallSession that is not stored in
     * the adapter.
     */
    public CallSession getItem(String item) {
        if (!TextUtils.isEmpty(item)) {
            CallSession item1 = items.get(item);
            if (item1 != null) {
                return item1;
            }

        }
        return new CallSession();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public static class ChartViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout videoLayout;
        public FrameLayout videoContainer;
        public LinearLayout screenLayout;
        public FrameLayout screenContainer;
        public SwitchCompat videoFlip;
        public TextView videoInfo;
        public SwitchCompat screenFlip;
        public TextView screenInfo;
        private LinearLayout videoParams;
        private LinearLayout screenParams;

        public ChartViewHolder(View itemView) {
            super(itemView);
            videoLayout = itemView.findViewById(R.id.chart_content_userlist_item_video_layout);
            videoContainer = itemView.findViewById(R.id.chart_content_userlist_item_surface_container);
            screenLayout = itemView.findViewById(R.id.chart_content_userlist_item_screen_layout);
            screenContainer = itemView.findViewById(R.id.chart_content_userlist_item2_surface_container);
            videoFlip = itemView.findViewById(R.id.chart_userlist_item_video_flip);
            videoInfo = itemView.findViewById(R.id.chart_userlist_item_show_video_media_info);
            screenFlip = itemView.findViewById(R.id.chart_userlist_item_screen_flip);
            screenInfo = itemView.findViewById(R.id.chart_userlist_item_show_screen_media_info);
            videoParams = itemView.findViewById(R.id.video_params);
            screenParams = itemView.findViewById(R.id.screen_params);
            // The parameter rows are hidden when the holder is created, and this adapter never
            // shows them.
            screenParams.setVisibility(View.GONE);
            videoParams.setVisibility(View.GONE);
        }
    }

    public interface ItemActionListener {
        void onItemAction(String item, int action);

        void onItemToggle(String item, int action, boolean open);
    }
}
