/*
 * Shows the user's job application records grouped by create_time, with swipe-to-withdraw. getView
 * binds each item through bindView, which compares its create_time with the neighbouring items to
 * choose whether the date header and which divider are shown. A tap on the content opens the job
 * details, and the delete button gets a DeleteClickListener whose confirmed dialog calls
 * deleteApply. deleteApply sends a del_apply request, removes the item on success and redraws. It
 * casts activity to ResumeDeliveryRecordActivity, so the adapter must be built with that activity.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.CompanyDirectRecruitmentActivity;
import com.lorrera.bluecollar.activity.JobDetailsSlideActivity;
import com.lorrera.bluecollar.activity.ResumeDeliveryRecordActivity;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：简历投递记录
 */
public class ResumeDeliveryRecordAdapter extends BaseAdapter {

    /**
     * Package-visible so DeleteClickListener can use it as the dialog's context.
     */
    Activity activity;
    private List<JSONObject> items = new ArrayList<>();

    public ResumeDeliveryRecordAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ResumeDeliveryHolder holder;
        if (convertView == null) {
            holder = new ResumeDeliveryHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_resume_delivery_record, null);
            holder.createTime = convertView.findViewById(R.id.tv_createTime);
            holder.companyName = convertView.findViewById(R.id.tv_companyName);
            holder.stationName = convertView.findViewById(R.id.tv_stationName);
            holder.status = convertView.findViewById(R.id.tv_status);
            TextView remind = convertView.findViewById(R.id.tv_remind);
            holder.deleteButton = convertView.findViewById(R.id.tv_delete);
            holder.contentLayout = convertView.findViewById(R.id.ll_itemContent);
            holder.swipeMenu = convertView.findViewById(R.id.swipeMenuLayout);
            holder.dividingLine02 = convertView.findViewById(R.id.view_dividingLine02);
            holder.dividingLine01 = convertView.findViewById(R.id.view_dividingLine01);

            convertView.setTag(holder);
        } else {
            holder = (ResumeDeliveryHolder) convertView.getTag();
        }
        // Final so the click lambda below can read its job_flag when tapped.
        final JSONObject item = items.get(position);
        bindView(holder, item, position);

        String applyId = item.optString("apply_id");
        // A new listener per bind captures this row's position, apply id and holder, so a recycled
        // row withdraws the record it now shows.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position, applyId, holder));

        // Passes CompanyDirectRecruitmentActivity's simple class name and the item's job_flag to
        // JobDetailsSlideActivity.startDetails.
        holder.contentLayout.setOnClickListener(v -> JobDetailsSlideActivity.startDetails(activity,
                CompanyDirectRecruitmentActivity.class.getSimpleName(), item.optString("job_flag")));


        return convertView;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Package-visible for DeleteConfirmCallback, which calls it after the user confirms.
     */
    final void deleteApply(final int position, String applyId) {
        ((ResumeDeliveryRecordActivity) activity).showLoadingDialog("");
        NetWorkRequestUtils.sendRequest(activity, "del_apply&apply_id=" + applyId,
                null, new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                // Removes the entry at the bound position; if the list is then
                                // empty, showStateWithIcon is called with code 2313, the message
                                // and the empty-record image.
                                items.remove(position);
                                if (items.size() <= 0) {
                                    ((ResumeDeliveryRecordActivity) activity).showStateWithIcon(
                                            2313,
                                            "没有投递记录显示,去找找自己心仪的职位投递吧！",
                                            R.mipmap.no_content_apply_position_record);
                                }
                                ToastUtils.showShortToast("撤销成功");
                            } else {
                                // optString gives "" when msg is absent, so an empty string is
                                // passed to the toast in that case.
                                ToastUtils.showShortToast(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON is only logged; the finally block
                            // still dismisses the dialog and redraws.
                            AppLog.logException(e.getLocalizedMessage());
                        } finally {
                            ((ResumeDeliveryRecordActivity) activity).dismissLoadingDialog();
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    private void bindView(ResumeDeliveryHolder holder, JSONObject item, int position) {
        String currentTime = item.optString("create_time");
        holder.createTime.setText(currentTime);
        // The date header groups rows: it shows on the first row and on any row whose create_time
        // differs from the row above. For times A, A, B it shows at rows 0 and 2 and is hidden at
        // row 1.
        if (position == 0) {
            holder.createTime.setVisibility(View.VISIBLE);
        } else {
            JSONObject preItem = items.get(position - 1);
            String preTime = preItem.optString("create_time");
            holder.createTime.setVisibility(currentTime.equals(preTime) ? View.GONE : View.VISIBLE);
        }

        holder.companyName.setText(item.optString("company_name"));
        holder.stationName.setText(item.optString("station"));
        JSONObject statusObj = item.optJSONObject("status");
        String status = statusObj.optString("enum");

        // status.enum values "1", "2", "3", "5" and "6" each pick an image drawn at the start of
        // the company name; any other value clears it so a recycled row keeps no old icon.
        switch (status) {
            case "1": {
                holder.companyName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.agree_interview_img, 0, 0, 0);
                break;
            }

            case "6": {
                holder.companyName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.have_cast_img, 0, 0, 0);
                break;
            }

            case "5": {
                holder.companyName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.have_look_img, 0, 0, 0);
                break;
            }

            case "3": {
                holder.companyName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.have_stop_img, 0, 0, 0);
                break;
            }

            case "2": {
                holder.companyName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.have_refuse_img, 0, 0, 0);
                break;
            }

            default:
                holder.companyName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        JSONArray jarr = item.optJSONArray("apply_during");
        if (jarr != null && jarr.length() > 0) {
            holder.status.setVisibility(View.VISIBLE);
            String statusText = "";
            // Each apply_during entry becomes "time   text", joined by newlines with none after
            // the last; two entries give "t1   a\nt2   b".
            for (int j = 0; j < jarr.length(); j++) {
                JSONObject jobj = jarr.optJSONObject(j);
                if (j == jarr.length() - 1) {
                    statusText = statusText + jobj.optString("time") + "   " + jobj.optString("text");
                } else {
                    statusText = statusText + jobj.optString("time") + "   " + jobj.optString("text") + "\n";
                }
            }
            holder.status.setText(statusText);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // The last row, including the only row of a one-item list, shows dividingLine01.
        // Elsewhere, a row whose next row has the same create_time shows dividingLine01, and one
        // whose next row starts a new date shows dividingLine02.
        if (position == 0 && items.size() - 1 == 0) {
            holder.dividingLine02.setVisibility(View.GONE);
            holder.dividingLine01.setVisibility(View.VISIBLE);
        } else if (items.size() - 1 == position) {
            holder.dividingLine02.setVisibility(View.GONE);
            holder.dividingLine01.setVisibility(View.VISIBLE);

        } else {
            JSONObject nextItem = items.get(position + 1);
            String nextTime = nextItem.optString("create_time");
            holder.dividingLine02.setVisibility(currentTime.equals(nextTime) ? View.GONE : View.VISIBLE);
            holder.dividingLine01.setVisibility(currentTime.equals(nextTime) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Child views of one row, cached as the view's tag; DeleteConfirmCallback reaches swipeMenu
     * through DeleteClickListener.
     */
    class ResumeDeliveryHolder {
        TextView createTime;
        TextView companyName;
        TextView stationName;
        TextView status;
        TextView deleteButton;
        LinearLayout contentLayout;
        SwipeMenuLayout swipeMenu;
        View dividingLine02;
        View dividingLine01;
    }
}
