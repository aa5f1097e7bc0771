/*
 * Renders a list of assistant notification messages, each a JSON object, into recycled row views
 * and makes each row clickable according to its url_type. The host replaces the whole JSONArray
 * through setData. For each position, getView fills the text fields, rebuilds the top and bottom
 * sub-item rows from scratch, sets divider visibility from how many of each there are, and
 * installs a click handler. parseParams turns an other_params array of key/value objects into a
 * map. The click handler passes that map to AppUtils helpers or reads target screen extras from
 * it.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.AllPositionActivity;
import com.lorrera.bluecollar.activity.CompanyDetailActivity;
import com.lorrera.bluecollar.activity.InterviewNoteDetailActivity;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.activity.MessageFragment;
import com.lorrera.bluecollar.activity.VideoInterviewCompanyDetailActivity;
import com.lorrera.bluecollar.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  助手消息适配器
 */

public class AssistantMessageAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Starts as an empty array so getCount returns 0 before any data arrives; setData replaces it
     * wholesale rather than merging.
     */
    private JSONArray messages = new JSONArray();

    public AssistantMessageAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * A null array is ignored, so the current rows stay and no refresh is sent; otherwise the
     * given array itself becomes the backing list.
     */
    public void setData(JSONArray messages, int totalCount) {
        if (messages != null) {
            this.messages = messages;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return messages.length();
    }

    @Override
    public Object getItem(int position) {
        // opt returns null instead of throwing when position is out of range.
        return messages.opt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AssistantMessageViewHolder holder;
        // Child views are looked up only when a row is first inflated and kept in the tag, so
        // recycled rows skip the findViewById calls.
        if (convertView == null) {
            holder = new AssistantMessageViewHolder();
            convertView = inflater.inflate(R.layout.activity_assistant_message_item, null);
            holder.timeText = convertView.findViewById(R.id.tv_time);//时间
            holder.titleText = convertView.findViewById(R.id.tv_messageTitle);//消息标题
            holder.typeNameText = convertView.findViewById(R.id.tv_titleTypeName);//消息类型
            holder.topItemsLayout = convertView.findViewById(R.id.ll_topItems);
            holder.contentText = convertView.findViewById(R.id.tv_content);
            holder.bottomItemsLayout = convertView.findViewById(R.id.ll_bottomItems);
            holder.arrowImage = convertView.findViewById(R.id.iv_arrow);//右侧小箭头，表示可以跳转
            holder.dividerView = convertView.findViewById(R.id.view_line);//分割线，分隔模块间的内容
            holder.titleDividerView = convertView.findViewById(R.id.view_titleLine);//右侧分割线，用于没有文字内容时分隔模块间的内容
            convertView.setTag(holder);
        } else {
            holder = (AssistantMessageViewHolder) convertView.getTag();
        }

        // Most fields below are overwritten on every call because a recycled row still shows the
        // previous message's values.
        final JSONObject item = messages.optJSONObject(position);
        //文字内容
        holder.contentText.setVisibility(TextUtils.isEmpty(item.optString("content")) ? View.GONE : View.VISIBLE);
        // optString yields an empty string for a missing key, which is also what hides the content
        // view above.
        String content = item.optString("content");
        // Only the phrase 点击查看 is wrapped in a colored font tag and the text parsed as HTML; e.g.
        // 请点击查看详情 becomes 请<font ...>点击查看</font>详情. Other text is set as plain text, so markup in
        // it is not interpreted.
        if (content.contains("点击查看")) {
            String html = content.replace("点击查看", "<font color='#ff5d38'>点击查看</font>");
            holder.contentText.setText(Html.fromHtml(html));
        } else {
            holder.contentText.setText(content);
        }

        //消息图标
        String msgCode = item.optString("msg_code");
        // Codes T0103 and T0106 share one icon; a code not listed here leaves whatever start
        // drawable the title view already had.
        if (!TextUtils.isEmpty(msgCode) && msgCode.equals("T0101")) {
            holder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.msg_type_resume_reply, 0, 0, 0);
        } else if (!TextUtils.isEmpty(msgCode) && msgCode.equals("T0102")) {
            holder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.msg_type_view, 0, 0, 0);
        } else if (!TextUtils.isEmpty(msgCode) && (msgCode.equals("T0103") || msgCode.equals("T0106"))) {
            holder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.msg_type_recommend, 0, 0, 0);
        } else if (!TextUtils.isEmpty(msgCode) && msgCode.equals("T0107")) {
            holder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.msg_type_interview, 0, 0, 0);
        }
        //消息时间
        holder.timeText.setText(item.optString("date"));
        //消息标题
        holder.titleText.setText(item.optString("title"));
        //消息类型名称
        holder.typeNameText.setText(item.optString("button_name"));
        //消息主内容
        final JSONArray topItems = item.optJSONArray("top_items");
        final JSONArray bottomItems = item.optJSONArray("bottom_items");
        // Sub-item rows are rebuilt on each bind; without clearing, a recycled row would keep the
        // previous message's items and append the new ones after them.
        holder.topItemsLayout.removeAllViews();//先移除所有view,然后通过遍历重新添加
        holder.bottomItemsLayout.removeAllViews();

        // Counts stay 0 when an array is absent, which later hides the matching layout and picks
        // the divider.
        int topLength = 0;
        if (topItems != null) {
            topLength = topItems.length();
            for (int i = 0; i < topLength; i++) {
                JSONObject topItemData = topItems.optJSONObject(i);
                View view = inflater.inflate(R.layout.activity_assistant_message_text_item, null);
                TextView reportText = view.findViewById(R.id.tv_reportSure);
                // An is_important value of "1" colors only the content part; e.g. target_name 工资
                // and target_content 5000 render as "工资: 5000" with 5000 in the accent color.
                if (topItemData.optString("is_important").equals("1")) {
                    //强调项
                    reportText.setText(Html.fromHtml(topItemData.optString("target_name") + ": <font color='#ff9600'>" + topItemData.optString("target_content") + "</font>"));
                } else {
                    reportText.setText(topItemData.optString("target_name") + ": " + topItemData.optString("target_content"));
                }
                holder.topItemsLayout.addView(view);
            }
        }
        int bottomLength = 0;
        if (bottomItems != null) {
            bottomLength = bottomItems.length();
            for (int i = 0; i < bottomLength; i++) {
                JSONObject bottomItemData = bottomItems.optJSONObject(i);
                View view = inflater.inflate(R.layout.activity_assistant_message_text_item, null);
                TextView reportText = view.findViewById(R.id.tv_reportSure);
                // Bottom items are always rendered as grey HTML; an important item nests a second
                // font tag so its content color overrides the grey.
                if ("1".equals(bottomItemData.optString("is_important"))) {
                    //强调项
                    reportText.setText(Html.fromHtml("<font color='#999999'>" + bottomItemData.optString("target_name") + ": <font color='#ff9600'>" + bottomItemData.optString("target_content") + "</font></font>"));
                } else {
                    reportText.setText(Html.fromHtml("<font color='#999999'>" + bottomItemData.optString("target_name") + ": " + bottomItemData.optString("target_content") + "</font>"));
                }
                holder.bottomItemsLayout.addView(view);
            }
        }

        holder.topItemsLayout.setVisibility(topLength > 0 ? View.VISIBLE : View.GONE);//设置顶部模块的可见性
        holder.bottomItemsLayout.setVisibility(bottomLength > 0 ? View.VISIBLE : View.GONE);//设置底部模块可见性
        //设置分割线可见性
        boolean showLine = (topLength > 0 && bottomLength > 0) ? true : false;//当顶部和底部的模块内容都不为空时才显示中间的分割线
        holder.dividerView.setVisibility(showLine ? View.VISIBLE : View.GONE);
        //设置右侧分割线的可见性
        boolean showTitleLine = (topLength > 0 && bottomLength > 0) ? false : true;//当顶部和底部的模块内容有一个为空时不显示中间的分割线，显示右侧分割线
        // The two dividers are mutually exclusive, so exactly one is visible for any pair of
        // counts; e.g. 2 top and 0 bottom items shows only the title divider, 2 and 1 shows only
        // the middle one.
        holder.titleDividerView.setVisibility(showTitleLine ? View.VISIBLE : View.GONE);

        //Url跳转类型
        final String urlType = item.optString("url_type");
        final String showH5Title = item.optString("show_h5_title");
        // Any non-empty url_type, including "-1" or an unlisted value, shows the arrow and gets a
        // listener, although those cases do nothing on click.
        if (!TextUtils.isEmpty(urlType)) {
            holder.arrowImage.setVisibility(View.VISIBLE);//右侧箭头的可见性
            // The lambda captures this bind's item and showH5Title; because the listener is
            // replaced on every bind, a recycled row never opens the previous message's target.
            convertView.setOnClickListener(v -> {
                switch (urlType) {
                    case "-1":
                        //不处理（-1）
                        break;
                    case "0":
                        //H5(0)
                        AppUtils.openWebPage(activity, item.optString("url"), showH5Title);
                        break;
                    case "1":
                        //企业主页 (1)
                        String companyId = AppUtils.getMapValue(parseParams(item.optJSONArray("other_params")), "company_id");
                        if (!TextUtils.isEmpty(companyId)) {
                            AppUtils.startActivityWithExtra(activity, CompanyDetailActivity.class, "company_id", companyId);
                        }
                        break;
                    case "2":
                        //职位详情(2)
                        HashMap<String, String> dataMap = parseParams(item.optJSONArray("other_params"));
                        String jobFlag = AppUtils.getMapValue(dataMap, "job_flag");
                        if (!TextUtils.isEmpty(jobFlag)) {
                            // whichPage is added to the same map, so the detail screen receives
                            // every other_params entry plus this marker naming MessageFragment.
                            dataMap.put("whichPage", MessageFragment.class.getSimpleName());
                            JobDetailsSlideActivity.startDetailsWithData(activity, jobFlag, dataMap, 0);
                        }
                        break;
                    case "5":
                        //视频面试企业详情(5)
                        HashMap<String, String> dataMap1 = parseParams(item.optJSONArray("other_params"));
                        AppUtils.startActivityWithParams(activity, VideoInterviewCompanyDetailActivity.class, dataMap1);
                        break;
                    case "6":
                        //常规职位列表 (6)
                        Intent intent = new Intent(activity, AllPositionActivity.class);
                        intent.putExtra("fromMessagePageFlag", true);
                        activity.startActivity(intent);
                        break;
                    case "7":
                        //面试详情(7)
                        String invite_id = AppUtils.getMapValue(parseParams(item.optJSONArray("other_params")), "invite_id");
                        Intent gotoInterviewNoteActivity = new Intent(activity, InterviewNoteDetailActivity.class);
                        gotoInterviewNoteActivity.putExtra("invite_id", invite_id);
                        activity.startActivity(gotoInterviewNoteActivity);
                        break;
                    default:
                        break;
                }
            });
        } else {
            holder.arrowImage.setVisibility(View.GONE);//如果为空的话右侧没有箭头,点击也没有反应
            // Clearing both the listener and clickability is needed because a recycled row may
            // still carry the previous message's listener.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }


        return convertView;
    }

    //Url跳转的参数
    private HashMap<String, String> parseParams(JSONArray otherParams) {
        //封装参数
        try {
            // Returns a map only for a non-empty array; null or empty input, or an exception in
            // the loop, falls through to return null. Keys and values come from optString, so a
            // later duplicate key overwrites an earlier one; e.g.
            // [{key:a,value:1},{key:a,value:2}] maps a to 2.
            if (otherParams != null && otherParams.length() > 0) {
                HashMap<String, String> dataMap = new HashMap<>();
                for (int j = 0; j < otherParams.length(); j++) {
                    JSONObject jos = otherParams.optJSONObject(j);
                    dataMap.put(jos.optString("key"), jos.optString("value"));
                }
                return dataMap;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    /**
     * Holds one row's child views so getView looks them up once per inflated row.
     */
    public class AssistantMessageViewHolder {
        private TextView timeText;
        private TextView titleText;
        private TextView typeNameText;
        private TextView contentText;   //内容

        private LinearLayout topItemsLayout;   //顶部子条目
        private LinearLayout bottomItemsLayout;    //底部子条目

        private ImageView arrowImage;//箭头图片
        private View dividerView;//分割线，分隔模块间的内容
        private View titleDividerView;//右侧分割线，用于没有文字内容时分隔模块间的内容
    }
}
