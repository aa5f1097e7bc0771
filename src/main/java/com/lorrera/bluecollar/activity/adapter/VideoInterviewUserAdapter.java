/*
 * Binds each call session's camera and screen views into a row and forwards the row's controls.
 * itemKeys sets the row order, and each key is looked up in itemsByKey. On every bind the row is
 * reset and the session's views are moved out of any FrameLayout they sit in and into this row's
 * containers. The two switches are then set from the mirrored flags without firing. Fresh
 * listeners report toggles and info taps to listener with the session's userId, plus 1001 for
 * camera or 1002 for screen.
 */
package com.lorrera.bluecollar.activity.adapter;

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
 * One row per call session. Each row can host the session's camera view and its screen
 * (secondary stream) view.
 */
public class VideoInterviewUserAdapter extends RecyclerView.Adapter<VideoInterviewUserAdapter.ChartViewHolder> {

    /**
     * Sessions by key. A key in itemKeys with no entry here gives a blank row.
     */
    private Map<String, CallSession> itemsByKey;
    /**
     * Row order: row pos shows the session stored under itemKeys.get(pos).
     */
    private List<String> itemKeys;
    /**
     * May be null, so every callback checks it before calling.
     */
    private OnItemActionListener listener;

    public VideoInterviewUserAdapter() {
        itemsByKey = new LinkedHashMap<>();
        itemKeys = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return itemKeys.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChartViewHolder viewHolder, int pos) {

        // Both sections start hidden so a recycled row does not keep the previous session's
        // layout.
        viewHolder.screenLayout.setVisibility(View.GONE);
        viewHolder.videoItemLayout.setVisibility(View.GONE);
        if (itemKeys.isEmpty()) {
            return;
        }

        final CallSession session = itemsByKey.get(itemKeys.get(pos));
        // Clearing the containers drops views a recycled row still holds from another session.
        viewHolder.videoContainer.removeAllViews();
        viewHolder.screenContainer.removeAllViews();

        if (session == null) {
            return;
        }

        if (session.cameraView != null) {
            viewHolder.videoItemLayout.setVisibility(View.VISIBLE);
            // A View can have only one parent, so an attached camera view is first removed by
            // clearing its FrameLayout parent, which also removes that parent's other children.
            ViewParent parent = session.cameraView.getParent();
            if (parent != null) {
                if ((parent instanceof FrameLayout)) {
                    ((FrameLayout) parent).removeAllViews();
                }
                viewHolder.videoContainer.removeAllViews();
            }
            // The view fills its container.
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewHolder.videoContainer.addView(session.cameraView, params);
        }

        // 辅流
        if (session.screenView != null) {
            viewHolder.screenLayout.setVisibility(View.VISIBLE);
            // Same detach step as for the camera view.
            ViewParent parent = session.screenView.getParent();
            if (parent != null) {
                if ((parent instanceof FrameLayout)) {
                    ((FrameLayout) parent).removeAllViews();
                }
                viewHolder.screenContainer.removeAllViews();
            }
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewHolder.screenContainer.addView(session.screenView, params);
        }

        // Listeners are cleared before setChecked, so restoring the stored state does not report a
        // toggle through a listener left from an earlier bind.
        viewHolder.videoFlip.setOnCheckedChangeListener(null);
        // The video switch reflects cameraMirrored and the screen switch reflects screenMirrored.
        viewHolder.videoFlip.setChecked(session.cameraMirrored);

        viewHolder.screenFlip.setOnCheckedChangeListener(null);
        viewHolder.screenFlip.setChecked(session.screenMirrored);

        // New listeners capture this bind's session, so toggles report the session the row now
        // shows.
        viewHolder.videoFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                if (listener != null) {
                    // 1001 is passed for the camera switch and info tap, and 1002 for the screen
                    // ones.
                    listener.onActionToggled(session.userId, 1001, flag);
                }
            }
        });
        viewHolder.screenFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                if (listener != null) {
                    listener.onActionToggled(session.userId, 1002, flag);
                }
            }
        });
        viewHolder.videoMediaInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction(session.userId, 1001);
                }
            }
        });
        viewHolder.screenMediaInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction(session.userId, 1002);
                }
            }
        });
    }

    @NonNull
    @Override
    public ChartViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but not attaching keeps the layout's RecyclerView layout
        // parameters.
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_interview, viewGroup, false);
        return new ChartViewHolder(root);
    }

    public static class ChartViewHolder extends RecyclerView.ViewHolder {

        //视频参数配置
        private LinearLayout videoParams;

        //辅流参数配置
        private LinearLayout screenParamsLayout;

        //视频显示layout
        public LinearLayout videoItemLayout;

        //视频SurfaceView容器
        public FrameLayout videoContainer;

        //辅流显示layout
        public LinearLayout screenLayout;

        //辅流SurfaceView容器
        public FrameLayout screenContainer;

        //视频开关
        public SwitchCompat videoFlip;

        //显示视频流信息
        public TextView videoMediaInfo;

        //辅流开关
        public SwitchCompat screenFlip;

        //显示辅流信息
        public TextView screenMediaInfo;


        public ChartViewHolder(View view) {
            super(view);
            videoItemLayout = (LinearLayout) view.findViewById(R.id.chart_content_userlist_item_video_layout);
            videoContainer = (FrameLayout) view.findViewById(R.id.chart_content_userlist_item_surface_container);
            screenLayout = (LinearLayout) view.findViewById(R.id.chart_content_userlist_item_screen_layout);
            screenContainer = (FrameLayout) view.findViewById(R.id.chart_content_userlist_item2_surface_container);
            videoFlip = (SwitchCompat) view.findViewById(R.id.chart_userlist_item_video_flip);
            videoMediaInfo = (TextView) view.findViewById(R.id.chart_userlist_item_show_video_media_info);
            screenFlip = (SwitchCompat) view.findViewById(R.id.chart_userlist_item_screen_flip);
            screenMediaInfo = (TextView) view.findViewById(R.id.chart_userlist_item_show_screen_media_info);

            videoParams = view.findViewById(R.id.video_params);
            screenParamsLayout = view.findViewById(R.id.screen_params);
            // Both parameter panels start hidden.
            screenParamsLayout.setVisibility(View.GONE);
            videoParams.setVisibility(View.GONE);
        }

    }

    /**
     * onActionToggled carries the switch's new checked state, and onAction reports a tap on a
     * media-info label. Both receive the session's userId and 1001 or 1002.
     */
    public interface OnItemActionListener {

        void onActionToggled(String userId, int type, boolean checked);

        void onAction(String userId, int type);
    }

}
