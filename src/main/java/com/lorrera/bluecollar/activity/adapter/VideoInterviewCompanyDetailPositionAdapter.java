/*
 * Lists a company's positions under a header row of screening tags. Adapter position 0 is the
 * header and position n shows items[n-1]. Tags come from screenPositions. Tapping one writes its
 * code into the map returned by fragment.getParams and calls fragment.reload. Position rows turn
 * gray once their netfair_job_flag is in AppCache's recent set. Tapping a row records the flag,
 * opens VideoInterviewPositionDetailActivity and redraws, unless the row is marked finished, in
 * which case a hint dialog is shown instead.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.VideoInterviewCompanyDetailPositionListFragment;
import com.lorrera.bluecollar.activity.VideoInterviewPositionDetailActivity;
import com.lorrera.bluecollar.utils.AppCache;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.lorrera.bluecollar.widget.XAutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInterviewCompanyDetailPositionAdapter extends RecyclerView.Adapter {
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    private VideoInterviewCompanyDetailPositionListFragment fragment;
    /**
     * Set by the first setData call that passes a non-null array; later arrays are ignored.
     */
    private JSONArray screenPositions;
    /**
     * The tag currently drawn as selected, so a click on another tag can reset its style.
     */
    private TextView selectedScreenView;
    private String sid;
    private List<Integer> icons = new ArrayList<>();
    /**
     * Map from fragment.getParams. The tag loop and tag clicks put the chosen "code" into it.
     */
    private HashMap<String, String> screenParams;
    /**
     * Line limit of the collapsed tag area, and also the threshold for showing the expand icon.
     */
    private int maxLine = 3;

    public VideoInterviewCompanyDetailPositionAdapter(Activity activity, VideoInterviewCompanyDetailPositionListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // The header row is added only when there are positions: 4 positions give 5 rows, and none
        // gives 0, which hides the tags too.
        int count = items.size();
        return count > 0 ? count + 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            final ScreeningViewHolder screeningViewHolder = (ScreeningViewHolder) holder;
            // Each bind starts the tag area collapsed to maxLine lines.
            bindScreeningTags(screeningViewHolder, maxLine);
            screeningViewHolder.expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A limit of 0 is treated as expanded, so each click flips the limit between
                    // maxLine and 0 (3 → 0 → 3) and rebuilds the tags.
                    bindScreeningTags(screeningViewHolder, screeningViewHolder.labelLayout.getMaxShowLines() == 0 ? maxLine : 0);
                    // Reads the limit after the rebind, so the icon matches the new state.
                    screeningViewHolder.expandIcon.setImageResource(screeningViewHolder.labelLayout.getMaxShowLines() == 0 ? R.mipmap.enterprise_upper_icon : R.mipmap.enterprise_lower_icon);
                }
            });
        } else {
            // Minus one skips the header: adapter position 1 shows items[0].
            final JSONObject object = items.get(position - 1);
            final PositionViewHolder positionViewHolder = (PositionViewHolder) holder;
            bindPosition(object, positionViewHolder);
            final String netfairJobFlag = object.optString("netfair_job_flag");
            // Rows opened before are drawn in gray instead of the normal title and salary colors.
            boolean isClicked = AppCache.containsRecent(netfairJobFlag);
            int color = ContextCompat.getColor(activity, isClicked ? R.color.color_999999 : R.color.color_333333);
            positionViewHolder.positionName.setTextColor(color);
            color = ContextCompat.getColor(activity, isClicked ? R.color.color_999999 : R.color.color_ff8a00);
            positionViewHolder.salaryView.setTextColor(color);
            positionViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The Boolean tag set in bindPosition marks the row finished. Such rows show
                    // the hint dialog and are neither opened nor recorded.
                    if (positionViewHolder.positionName.getTag() instanceof Boolean && (boolean) positionViewHolder.positionName.getTag()) {
                        CommonHintDialog commonHintDialog = new CommonHintDialog(activity, "该职位已结束招聘", true);
                        commonHintDialog.show();
                        return;
                    }

                    // Recorded before leaving, so the redraw below grays this row.
                    AppCache.addRecent(netfairJobFlag);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("netfair_job_flag", netfairJobFlag);
                    params.put("spread_id", "");
                    params.put("from_school", "");
                    params.put("sid", sid);
                    // Tells the detail screen it was opened from this fragment's list.
                    params.put("comeFromThatActivity", VideoInterviewCompanyDetailPositionListFragment.class.getSimpleName());
                    AppUtils.startActivity(activity, VideoInterviewPositionDetailActivity.class, params);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            View root = LayoutInflater.from(activity).inflate(R.layout.layout_company_detail_screening_position, null);
            viewHolder = new ScreeningViewHolder(root);
        } else {
            View root = LayoutInflater.from(activity).inflate(R.layout.layout_video_interview_company_position_list, null);
            viewHolder = new PositionViewHolder(root);
        }
        return viewHolder;
    }

    /**
     * A null data list keeps the current rows and skips the redraw. The screening array is taken
     * only while none is stored.
     */
    public void setData(List<JSONObject> data, JSONArray screeningPositions) {
        if (data != null) {
            items = data;
            notifyDataSetChanged();
        }
        if (this.screenPositions == null) {
            this.screenPositions = screeningPositions;
        }
    }

    /**
     * Sent as "sid" when a position is opened; it is null if never set.
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Fills one position row. Any exception is logged and leaves the row partly filled.
     */
    private void bindPosition(JSONObject object, PositionViewHolder viewHolder) {
        if (object == null || viewHolder == null) {
            return;
        }

        try {

            // 视频面试
            String videoWord = object.optString("video_word");
            // The badge is hidden when video_word is empty or missing.
            viewHolder.videoFlagView.setVisibility(TextUtils.isEmpty(videoWord) ? View.GONE : View.VISIBLE);
            viewHolder.videoFlagView.setText(videoWord);

            // 职位标题
            List<Integer> icons = new ArrayList<>();

            // 判断职位是否结束
            boolean isFinished = TextUtils.equals(object.optString("is_stop"), "0");
            // A row counts as finished when is_stop equals "0", and it then gets the finished icon
            // before its title.
            if (isFinished) {
                icons.add(R.mipmap.video_company_finished);
            }
            //标签标题
            viewHolder. positionName.setTag(isFinished);
            // The finished flag stays on positionName's tag for the click handler.
            viewHolder.positionName.setTextAndImages(icons, object.optString("station"));

            //薪资
            viewHolder.salaryView.setText(object.optString("salary_name"));

            //地址、学历信息
            viewHolder.addressInfoView.setText(object.optString("address_name"));

            this.icons.clear();

        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Rebuilds the whole tag area with the given line limit. The header is hidden when there are
     * fewer than two tags or when building fails.
     */
    private void bindScreeningTags(final ScreeningViewHolder screeningViewHolder, int showLines) {
        try {

            if (screenPositions == null || screenPositions.length() <= 1) {
                screeningViewHolder.screeningLayout.setVisibility(View.GONE);
                return;
            }
            screenParams = fragment.getParams();
            screeningViewHolder.screeningLayout.setVisibility(View.VISIBLE);
            // Clears earlier tags, since this runs on every bind and every expand click and would
            // otherwise append duplicates.
            screeningViewHolder.labelLayout.removeAllViews();
            screeningViewHolder.labelLayout.setSpacing(10, 10);
            screeningViewHolder.labelLayout.setMaxShowLines(showLines);
            // The expand icon appears only when the tags need more than maxLine lines. INVISIBLE
            // keeps its space in the layout.
            screeningViewHolder.labelLayout.setiGetLines(new XAutoLineFeedWidget.OnLinesCountListener() {
                @Override
                public void onLinesCounted(int lines) {
                    //根据行数判断显示收起图标
                    screeningViewHolder.expandIcon.setVisibility((lines > maxLine) ? View.VISIBLE : View.INVISIBLE);
                }
            });

            for (int i = 0; i < screenPositions.length(); i++) {
                View root = LayoutInflater.from(activity).inflate(R.layout.layout_company_detail_screening_position, null);
                final TextView screeningTextView = root.findViewById(R.id.tv_screenPosition);
                final JSONObject object = screenPositions.optJSONObject(i);
                screeningTextView.setText(object.optString("name"));
                String code = object.optString("code");
                // A tag holds "1" when selected and "0" otherwise, and both the style and the
                // click check read it.
                screeningTextView.setTag("0");
                screenParams = fragment.getParams();
                // The tag whose code matches the params' current "code" starts selected and
                // becomes selectedScreenView.
                if (code.equals(AppUtils.getMapValue(screenParams, "code"))) {
                    screenParams.put("code", code);
                    screeningTextView.setTag("1");
                    selectedScreenView = screeningTextView;
                }
                updateScreenStyle(screeningTextView, AppUtils.getTagText(screeningTextView).equals("1"));
                screeningTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the tag already selected does nothing. Otherwise the old tag is
                        // reset, this one highlighted, its code stored and the list reloaded.
                        if (!AppUtils.getTagText(screeningTextView).equals("1")) {
                            updateScreenStyle(selectedScreenView, false);
                            selectedScreenView = screeningTextView;
                            updateScreenStyle(screeningTextView, true);
                            screenParams.put("code", code);
                            fragment.reload();
                        }
                    }
                });

                screeningViewHolder.labelLayout.addView(root);
            }
        } catch (Exception e) {
            // Any error hides the header rather than showing a partial tag list.
            screeningViewHolder.screeningLayout.setVisibility(View.GONE);
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    private void updateScreenStyle(TextView view, boolean isSelected) {
        // A null view, as when no tag has been selected yet, is skipped.
        if (view != null) {
            view.setTextColor(ContextCompat.getColor(activity,
                    isSelected ? R.color.white : R.color.color_666666));
            view.setBackgroundResource(isSelected ? R.drawable.shape_common_btn_select : R.drawable.shape_common_btn_cancel);
            // Keeps the "1"/"0" tag in step with the drawn state.
            view.setTag(isSelected ? "1" : "0");
        }
    }

    class PositionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;

        //职位名称
        private CustomTextImageMix positionName;

        //薪资
        private TextView salaryView;

        //视频面试标志
        private TextView videoFlagView;

        //地址、学历信息
        private TextView addressInfoView;

        public PositionViewHolder(View view) {
            super(view);

            layout = view.findViewById(R.id.rl_positionLayout);
            positionName = view.findViewById(R.id.customTextImageMix_positionName);
            salaryView = view.findViewById(R.id.tv_salary);
            addressInfoView = view.findViewById(R.id.tv_addressEduInfo);
            videoFlagView = view.findViewById(R.id.tv_videoInterviewFlag);
            // Hidden until bindPosition finds a video_word.
            videoFlagView.setVisibility(View.GONE);
        }
    }

    class ScreeningViewHolder extends RecyclerView.ViewHolder {

        //筛选标签
        private XAutoLineFeedWidget labelLayout;
        //展开收起按钮
        private ImageView expandIcon;
        private RelativeLayout screeningLayout;

        public ScreeningViewHolder(View view) {
            super(view);
            labelLayout = view.findViewById(R.id.al_positionLabel);
            screeningLayout = view.findViewById(R.id.rl_screeningPositions);
            // Hidden until bindScreeningTags finds at least two tags.
            screeningLayout.setVisibility(View.GONE);
            expandIcon = (ImageView) view.findViewById(R.id.iv_showAllJobCategory);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 0); every other row is a position (type 1).
        return position == 0 ? 0 : 1;
    }
}
