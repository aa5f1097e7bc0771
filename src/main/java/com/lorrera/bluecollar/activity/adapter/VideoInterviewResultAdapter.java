/*
 * Shows a user's video-interview applications as swipeable rows grouped by creation date. Each row
 * has a queue number, waiting count, status label and action button. setResults supplies the list,
 * and getView binds each row through bindItem and wires its taps: the row opens the position
 * detail, the swipe menu's cancel calls cancelApply, and the action button calls remindOrReapply.
 * Both network helpers need the hosting activity to be a VideoInterviewResultListActivity for its
 * loading dialog and state methods. On success they edit results in place, and they always dismiss
 * the dialog and refresh in a finally block.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.VideoInterviewPositionDetailActivity;
import com.lorrera.bluecollar.activity.VideoInterviewResultListActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  视频面试结果适配器
 */

public class VideoInterviewResultAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Starts empty so getCount is 0 before setResults is called.
     */
    private List<JSONObject> results = new ArrayList<>();

    public VideoInterviewResultAdapter(Activity activity) {
        new HashMap<>();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final VideoResultViewHolder holder;
        if (view == null) {
            holder = new VideoResultViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_video_interview_result, null);

            holder.dateText = view.findViewById(R.id.tv_date);
            holder.companyNameText = view.findViewById(R.id.tv_companyName);
            holder.statusLabel = view.findViewById(R.id.tv_statusLabel);
            holder.stationNameText = view.findViewById(R.id.tv_stationName);
            holder.stationNameText = view.findViewById(R.id.tv_stationName);
            holder.serialNumberText = view.findViewById(R.id.tv_interviewSerialNumber);
            holder.waitCountText = view.findViewById(R.id.tv_waitPerson);
            holder.interviewTimeText = view.findViewById(R.id.tv_interviewTime);
            holder.hintText = view.findViewById(R.id.tv_hintMessage);
            holder.operationButton = view.findViewById(R.id.tv_operation);
            holder.cancelButton = view.findViewById(R.id.tv_cancel);
            holder.chatButton = view.findViewById(R.id.tv_toChat);
            holder.itemLayout = view.findViewById(R.id.rl_itemData);
            holder.swipeLayout = view.findViewById(R.id.swipe);

            // The chat button starts hidden; bindItem then sets its visibility from is_chat on
            // every bind.
            holder.chatButton.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (VideoResultViewHolder) view.getTag();
        }
        final JSONObject item = results.get(position);
        final String id = item.optString("id");
        bindItem(holder, item, position);

        //条目点击
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //转到职位详情界面 netfair_job_flag  sid
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("netfair_job_flag", item.optString("netfair_job_flag"));
                dataMap.put("sid", item.optString("sid"));
                AppUtils.startActivityWithParams(activity, VideoInterviewPositionDetailActivity.class, dataMap);
            }
        });
        //取消按钮点击事件  传入当前条目的id
        final VideoResultViewHolder holderTemp = holder;
        // Cancel receives the position and id captured at this bind, and cancelApply removes the
        // item by that position.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭左滑
                holderTemp.swipeLayout.a();
                //撤销申请
                cancelApply(position, id);
            }
        });
        //重新申请或者短信提醒
        holder.operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button itself is passed so remindOrReapply can pick the request from its
                // current label and hide it afterwards.
                remindOrReapply(holderTemp.operationButton, id);
            }
        });

        //去聊天
        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return view;
    }

    /**
     * An empty status hides the label. Status "1" or any status containing "4", then "2" or "6",
     * then "3" or "5" each get their own text color and outlined background. Other values keep the
     * style the recycled view already had.
     */
    private void applyStatusStyle(TextView textView, String status) {
        if (TextUtils.isEmpty(status)) {
            textView.setVisibility(View.GONE);
            return;
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        if (status.equals("1") || status.contains("4")) {
            textView.setTextColor(activity.getResources().getColor(R.color.base_color));
            textView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_00c0c7_solid_ffffff_corners2));
        } else if (status.equals("2") || status.equals("6")) {
            textView.setTextColor(activity.getResources().getColor(R.color.color_00c78c));
            textView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_00c78c_solid_ffffff_corners2));
        } else if (status.equals("3") || status.equals("5")) {
            textView.setTextColor(activity.getResources().getColor(R.color.color_ff6b08));
            textView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_ff6b08_solid_ffffff_corners2));
        }

    }

    //通过set方法给结果赋值 并更新adapter
    public void setResults(List<JSONObject> results) {
        // A null list keeps the current one but still triggers a refresh.
        if (results != null) {
            this.results = results;
        }
        notifyDataSetChanged();
    }

    //封装条目数据
    private void bindItem(VideoResultViewHolder holder, JSONObject item, int position) {
        //数据绑定 公司信息
        holder.companyNameText.setText(item.optString("company_name"));
        holder.stationNameText.setText(item.optString("station"));
        //日期区分
        String currentDate = item.optString("create_date");
        holder.dateText.setText(currentDate);
        // A date header shows on the first row and wherever create_date differs from the previous
        // row's, so rows must arrive sorted by date to get one header per day; e.g. dates A, A, B
        // show headers on rows 0 and 2.
        if (position == 0) {
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            boolean sameAsLast = currentDate.equals(results.get(position - 1).optString("create_date"));//当前日期和上一个日期相同
            holder.dateText.setVisibility(sameAsLast ? View.GONE : View.VISIBLE);
        }
        //排队序号等
        holder.serialNumberText.setText("当前面试序号：" + item.optString("number"));
        holder.waitCountText.setText("还需等待人数：" + item.optString("pre_count"));
        holder.interviewTimeText.setText("预计面试时间：" + item.optString("interview_time"));

        String hintMessage = item.optString("remind_word");         //提示信息
        if (!TextUtils.isEmpty(hintMessage)) {
            holder.hintText.setVisibility(View.VISIBLE);
            holder.hintText.setText(hintMessage);
        } else {
            holder.hintText.setVisibility(View.GONE);
        }

        //状态相关
        String statusString = item.optString("status");
        holder.statusLabel.setText(item.optString("status_name"));
        applyStatusStyle(holder.statusLabel, statusString);//恢复当前状态的样式

        //是否可以 申请和短信提醒
        holder.operationButton.setVisibility(View.VISIBLE);

        // can_remind takes priority over is_can_reapply; when neither flag equals "1", the button
        // is hidden.
        if (item.optString("can_remind").equals("1")) {
            holder.operationButton.setText("短信提醒");
            holder.operationButton.setBackgroundResource(R.drawable.video_interview_remind);
        } else if (item.optString("is_can_reapply").equals("1")) {
            holder.operationButton.setText("重新申请");
            holder.operationButton.setBackgroundResource(R.drawable.video_interview_reapply);
        } else {
            holder.operationButton.setVisibility(View.GONE);
        }
        holder.chatButton.setVisibility(item.optString("is_chat").equals("1") ? View.VISIBLE : View.GONE);

    }

    //短信提醒或重新申请
    private void remindOrReapply(TextView button, String id) {
        // The request kind is read back from the label that bindItem set, so the label strings
        // here and in bindItem must stay identical.
        String type = button.getText().toString();
        boolean isRemind = type.equals("短信提醒");
        // Only an endpoint name plus an id query is built, and no extra parameters are passed to
        // NetWorkRequestUtils.
        String url = isRemind ? "remind_company&id=" + id : "re_rtc_apply_job&id=" + id;//接口地址
        ((VideoInterviewResultListActivity) activity).showLoadingDialog(isRemind ? "提醒中..." : "申请中...");
        NetWorkRequestUtils.sendRequest(activity, url, null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws when success is absent or not boolean, which lands in the
                    // catch without any toast.
                    if (jsonObject.getBoolean("success")) {
                        if (isRemind) {
                            // A successful reminder sets can_remind to "0" on the matching item,
                            // so the refresh in finally rebinds that row as reapply or hidden.
                            for (JSONObject object : results) {
                                if (object.optString("id").equals(id)) {
                                    object.put("can_remind", "0");
                                    break;
                                }
                            }
                        } else {
                            ((VideoInterviewResultListActivity) activity).onRetry();
                            button.setVisibility(View.GONE);//申请成功后不显示 申请按钮
                        }
                        ToastUtils.showShortToast(isRemind ? "提醒成功" : "申请成功");
                    } else {
                        ToastUtils.showShortToast(jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.getLocalizedMessage();
                } finally {
                    ((VideoInterviewResultListActivity) activity).dismissLoadingDialog();
                    notifyDataSetChanged();
                }
            }
        });
    }

    //撤销申请网络请求
    private void cancelApply(final int position, String id) {
        ((VideoInterviewResultListActivity) activity).showLoadingDialog("撤销中...");
        String url = "cancel_apply&id=" + id;
        NetWorkRequestUtils.sendRequest(activity, url, null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // Removes by the position captured when the row was bound, which presumes
                        // the list has not changed since then.
                        results.remove(position);
                        // Once the last item is gone, the activity is asked to show its empty
                        // state with this code and message.
                        if (results.size() <= 0) {
                            ((VideoInterviewResultListActivity) activity).showState(2313, "没有投递记录显示,去找找自己心仪的职位投递吧！");
                        }
                        ToastUtils.showShortToast("撤销成功");
                    } else {
                        ToastUtils.showShortToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    ((VideoInterviewResultListActivity) activity).dismissLoadingDialog();
                    notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Child views for one row, looked up once when the row is inflated and reused while it is
     * recycled.
     */
    class VideoResultViewHolder {
        private TextView dateText;                  //时间
        private TextView companyNameText;           //公司名称
        private TextView statusLabel;               //已查看等状态
        private TextView stationNameText;
        private TextView serialNumberText;          //当前面试序号
        private TextView waitCountText;             //还需等待人数
        private TextView interviewTimeText;         //预计面试时间
        private TextView hintText;                  //如果有提示信息，显示提示信息
        private TextView operationButton;           //重新申请 或者短信提醒
        private TextView chatButton;
        private TextView cancelButton;              //侧滑菜单取消按钮
        private RelativeLayout itemLayout;          //可点击布局
        private SwipeMenuLayout swipeLayout;        //侧滑布局
    }
}
