/*
 * Backs a swipeable list of saved companies, each held as a JSONObject. getView reuses or inflates
 * a row, bindView copies the item's fields into it, and the row's click handlers either open
 * CompanyDetailActivity with the company_id or delete the saved entry. deleteCompany sends a
 * del_fav_company request through NetWorkRequestUtils. On success it removes the row from items,
 * asks the fragment for its empty state once nothing is left, and redraws, while the fragment's
 * loading dialog covers the request.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.CompanyDetailActivity;
import com.lorrera.bluecollar.activity.MyCollectionCompanyFragment;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionCompanyAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Starts empty so getCount returns 0 before setItems is called. setItems stores the caller's
     * list itself, so removals in deleteCompany also change that list.
     */
    private List<JSONObject> items = new ArrayList<>();
    private MyCollectionCompanyFragment fragment;

    public CollectionCompanyAdapter(Activity activity, MyCollectionCompanyFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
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
        CollectionCompanyHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated, each child view
        // is looked up once, and the views are kept in a holder stored as the view's tag for later
        // recycled calls.
        if (convertView == null) {
            holder = new CollectionCompanyHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_collection_company, null);
            holder.logo = convertView.findViewById(R.id.iv_companyLogo);
            holder.companyName = convertView.findViewById(R.id.tv_companyName);
            holder.companyInfo = convertView.findViewById(R.id.tv_companyInfo);
            holder.famousLabel = convertView.findViewById(R.id.tv_famousCompanyLabel);
            holder.directLabel = convertView.findViewById(R.id.tv_directRecruitmentLabel);
            holder.customerLabel = convertView.findViewById(R.id.tv_customerLabel);
            holder.deleteButton = convertView.findViewById(R.id.tv_delete);
            holder.itemLayout = convertView.findViewById(R.id.rl_item);
            holder.rewardLabel = convertView.findViewById(R.id.tv_rewardLabel);
            holder.welfareWidget = convertView.findViewById(R.id.autoLineFeedWidget_welfare);
            holder.swipeMenu = convertView.findViewById(R.id.swipeMenuLayout);
            convertView.setTag(holder);
        } else {
            holder = (CollectionCompanyHolder) convertView.getTag();
        }
        final JSONObject item = items.get(position);
        // optString returns an empty string when company_id is missing, so the detail screen and
        // the delete request then receive an empty id.
        final String companyId = item.optString("company_id");

        bindView(holder, item);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivity(activity, CompanyDetailActivity.class, "company_id", companyId);
            }
        });

        final CollectionCompanyHolder finalHolder = holder;
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called on this row's swipe menu before the delete request is sent.
                finalHolder.swipeMenu.a();
                deleteCompany(position, companyId);
            }
        });

        return convertView;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    private void bindView(CollectionCompanyHolder holder, JSONObject item) {
        if (item == null || holder == null) {
            return;
        }

        // Rows are recycled, so every label is hidden first and re-shown below only when this
        // item's data asks for it; otherwise a label from an earlier item could stay visible.
        holder.customerLabel.setVisibility(View.GONE);
        holder.directLabel.setVisibility(View.GONE);
        holder.famousLabel.setVisibility(View.GONE);
        holder.rewardLabel.setVisibility(View.GONE);

        holder.companyInfo.setText(item.optString("company_base_info"));
        String logoUrl = item.optString("company_photo");
        // The default logo is set before any loading so a recycled row does not keep the previous
        // company's logo, and it stays when company_photo is empty.
        holder.logo.setImageResource(R.mipmap.default_company_logo);
        if (!TextUtils.isEmpty(logoUrl)) {
            ImageLoader.getInstance().loadRounded(activity, logoUrl, holder.logo, R.mipmap.default_company_logo, 10);
        }
        JSONArray labels = item.optJSONArray("jobsort_names");
        if (labels != null && labels.length() > 0) {
            holder.welfareWidget.setVisibility(View.VISIBLE);
            // Tags left from the item previously bound to this recycled widget are removed before
            // one inflated label per jobsort_names entry is added.
            holder.welfareWidget.removeAllViews();
            holder.welfareWidget.setSpacing(AppUtils.dip2px(10.0F), AppUtils.dip2px(10.0F), AppUtils.dip2px(15.0F));
            for (int j = 0; j < labels.length(); j++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_home_page_label, null);
                TextView labelText = view.findViewById(R.id.tv_label);
                labelText.setText(labels.optString(j));
                holder.welfareWidget.addView(view);
            }
        } else {
            holder.welfareWidget.setVisibility(View.GONE);
        }

        JSONArray rewards = item.optJSONArray("company_recruit_type");
        if (rewards != null && rewards.length() > 0) {
            // Each company_recruit_type entry is routed by exact text: "名企" to famousLabel, "直招"
            // to directLabel, anything else to customerLabel. For ["名企", "A", "B"] famousLabel and
            // customerLabel are shown, and customerLabel ends with "B" because later entries
            // overwrite earlier ones.
            for (int j = 0; j < rewards.length(); j++) {
                String rewardText = rewards.optString(j);
                if (rewardText.equals("名企")) {
                    holder.famousLabel.setText(rewardText);
                    holder.famousLabel.setVisibility(View.VISIBLE);
                    continue;
                }
                if (rewardText.equals("直招")) {
                    holder.directLabel.setText(rewardText);
                    holder.directLabel.setVisibility(View.VISIBLE);
                    continue;
                }
                holder.customerLabel.setText(rewardText);
                holder.customerLabel.setVisibility(View.VISIBLE);
            }
        }

        holder.companyName.setText(item.optString("company_shortname"));
        holder.companyName.requestLayout();
    }

    /**
     * 删除收藏企业
     */
    private void deleteCompany(final int position, String companyId) {
        // The dialog is shown before the request; the finally block below dismisses it once the
        // response is handled, whether or not it parses.
        fragment.showLoadingDialog("删除中...");
        NetWorkRequestUtils.sendRequest(activity, "del_fav_company&company_id=" + companyId,
                null, new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                // Removes the entry at the position captured when this row was
                                // bound.
                                items.remove(position);
                                if (items.size() <= 0) {
                                    // When the last entry is gone the fragment is asked for its
                                    // empty state with code 2313 and the message text.
                                    fragment.showState(2313, "没有收藏的企业，去找找自己心仪的职位吧！");
                                }
                                ToastUtils.showShortToast("删除成功");
                            } else {
                                // getString throws JSONException when msg is absent; that is
                                // caught below, so no toast appears in that case.
                                ToastUtils.showShortToast(jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs for success, failure and parse errors alike, so the dialog is
                            // dismissed and the list redrawn after each response.
                            fragment.dismissLoadingDialog();
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Caches a row's child views, looked up once per inflated row in getView.
     */
    class CollectionCompanyHolder {
        private ImageView logo;
        private TextView companyName;
        private TextView companyInfo;
        private TextView famousLabel;
        private TextView directLabel;
        private TextView customerLabel;
        private TextView deleteButton;
        private RelativeLayout itemLayout;
        private TextView rewardLabel;
        private AutoLineFeedWidget welfareWidget;
        private SwipeMenuLayout swipeMenu;
    }
}
