/*
 * Shows a two-pane area picker built from a JSON file bundled as a raw resource. The left list
 * shows the groups in its "data" array, and the right list shows the "children" of the highlighted
 * group. Tapping a child toggles it in selectedAreas, keyed by its "code". The entry is tagged
 * with its group index as "position", and an entry whose "all" is 1 and the ordinary entries of
 * the same group push each other out. Each change redraws both lists, so the left rows can show a
 * count per group, and then reports to the listener. A listener must be set before any tap or
 * button click, because every callback is called without a null check.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.CacheUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAreaListLayout extends ConstraintLayout implements View.OnClickListener {
    
    /**
     * Each callback is given the live selectedAreas map itself, so a receiver that keeps it sees
     * later taps change it.
     */
    public interface OnAreaChangeListener {
        /**
         * Fired after each add, each remove and each non-empty restore, while onAreaSelected fires
         * only from the confirm button.
         */
        void onSelectionChanged(Map<String, JSONObject> selectedData);
        void onCancel();
        void onAreaSelected(Map<String, JSONObject> selectedData);
    }
    
    /**
     * Top-level groups parsed by loadAreaData, each read for a "name" and a "children" array; if
     * parsing fails it keeps its current value.
     */
    private JSONArray areas = new JSONArray();
    private LeftCategoryAdapter leftAdapter;
    private Context context;
    private RightItemAdapter rightAdapter;
    private OnAreaChangeListener listener;
    /**
     * Values are the same child JSONObjects held inside areas, with a "position" field added, and
     * a ConcurrentHashMap lets addSelection remove keys while iterating over them.
     */
    private ConcurrentHashMap<String, JSONObject> selectedAreas = new ConcurrentHashMap<>();

    public SelectAreaListLayout(Context context) {
        this(context, null);
    }

    public SelectAreaListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectAreaListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // With attachToRoot set to true, the returned view is this layout, so the lookups below
        // search its newly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_layout_select_area, this, true);
        
        RecyclerView rvLeft = view.findViewById(R.id.rv_selectAreaLeft);
        RecyclerView rvRight = view.findViewById(R.id.rv_selectAreaRight);
        Button btnCancel = view.findViewById(R.id.btn_selectAreaCancel);
        Button btnSure = view.findViewById(R.id.btn_selectAreaSure);
        
        // Must run before the adapters are built, because both of them and the initial right-hand
        // list read areas.
        loadAreaData();
        
        leftAdapter = new LeftCategoryAdapter();
        rvLeft.setAdapter(leftAdapter);
        rvLeft.setLayoutManager(new LinearLayoutManager(context));
        
        rightAdapter = new RightItemAdapter();
        rvRight.setAdapter(rightAdapter);
        rvRight.setLayoutManager(new LinearLayoutManager(context));
        // Starts with group 0 highlighted and its children shown on the right.
        leftAdapter.setSelectedPosition(0);
        rightAdapter.setItems(areas.optJSONObject(0).optJSONArray("children"));
        
        btnCancel.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }

    /**
     * Scans every selected entry and counts those whose stored "position" equals the group index;
     * for example, codes A and B in group 2 plus C in group 0 give 2 for position 2.
     */
    private int countSelectedAt(int position) {
        int count = 0;
        for (JSONObject json : selectedAreas.values()) {
            if (json.optInt("position") == position) count++;
        }
        return count;
    }

    /**
     * Redraws both lists so the row's check mark and its group's count update before the listener
     * is told.
     */
    public void removeSelection(String code) {
        selectedAreas.remove(code);
        rightAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();
        listener.onSelectionChanged(selectedAreas);
    }

    /**
     * Files the entry under the group highlighted on the left, then drops entries of that same
     * group that conflict with it. An "all" entry removes every non-"all" entry, and a non-"all"
     * entry removes any "all" entry. Entries in other groups are never touched; for example, if
     * group 1 holds X and Y, adding group 1's "all" entry leaves only that entry in group 1.
     */
    public void addSelection(String code, JSONObject json, int position) {
        int targetPosition = leftAdapter.getSelectedPosition();
        try {
            // Writes into the shared child object, so the tag is also visible on the copy inside
            // areas.
            json.put("position", targetPosition);
            // The new entry is put in before the scan and is visited by it, but it passes its own
            // test, because each branch removes only entries whose "all" flag differs from the new
            // one.
            selectedAreas.put(code, json);
            
            // An "all" entry and single entries of the same group exclude each other
            Iterator<String> iterator = selectedAreas.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject item = selectedAreas.get(key);
                
                if (json.optInt("all") == 1) {
                    if (item.optInt("all") != 1) {
                        if (targetPosition == item.optInt("position")) {
                            selectedAreas.remove(key);
                        }
                    }
                } else {
                    if (item.optInt("position") == targetPosition) {
                        if (item.optInt("all") == 1) {
                            selectedAreas.remove(key);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The right list repaints check marks; the left list repaints the per-group counts.
        rightAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();
        listener.onSelectionChanged(selectedAreas);
    }

    /**
     * Restores a preselection from objects carrying "code". Each code is searched for in every
     * group's children, and the matching child is tagged with its group index and put in the map.
     * Codes with no match are skipped, and existing selections are not cleared. The five-entry
     * limit and the "all" rule are not applied here. A null or empty array does nothing, and no
     * callback is fired.
     */
    public void setAreaSelected(JSONArray selectedArray) {
        try {
            if (selectedArray != null && selectedArray.length() != 0) {
                for (int i = 0; i < selectedArray.length(); i++) {
                    JSONObject selectedItem = selectedArray.optJSONObject(i);
                    String code = selectedItem.optString("code");
                    
                    for (int j = 0; j < areas.length(); j++) {
                        JSONArray children = areas.optJSONObject(j).optJSONArray("children");
                        for (int k = 0; k < children.length(); k++) {
                            JSONObject childItem = children.optJSONObject(k);
                            // If a code occurs in several groups, the later group wins, because
                            // put replaces by key.
                            if (TextUtils.equals(childItem.optString("code"), code)) {
                                childItem.put("position", j);
                                selectedAreas.put(code, childItem);
                            }
                        }
                    }
                }
                
                // Highlights the group of whichever entry the map yields first, then stops;
                // ConcurrentHashMap order is not insertion order.
                for (String key : selectedAreas.keySet()) {
                    int position = selectedAreas.get(key).optInt("position");
                    leftAdapter.setSelectedPosition(position);
                    rightAdapter.setItems(areas.optJSONObject(position).optJSONArray("children"));
                    break;
                }
                
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                listener.onSelectionChanged(selectedAreas);
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    public void setOnAreaChangeListener(OnAreaChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the whole resource into a string and keeps its "data" array.
     */
    private void loadAreaData() {
        String jsonStr = CacheUtils.readStream(getResources().openRawResource(R.raw.address_job_intention));
        try {
            JSONObject json = new JSONObject(jsonStr);
            areas = json.optJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_selectAreaCancel:
                listener.onCancel();
                break;
            case R.id.btn_selectAreaSure:
                listener.onAreaSelected(selectedAreas);
                break;
            default:
                break;
        }
    }

    /**
     * One row per group, with the row at selectedPosition highlighted and a count badge for the
     * group's selected entries.
     */
    class LeftCategoryAdapter extends RecyclerView.Adapter<LeftCategoryAdapter.LeftCategoryViewHolder> {
        int selectedPosition = 0;

        @NonNull
        @Override
        public LeftCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent, the layout params declared on the item's root XML element are
            // not applied.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_position_category_left, null);
            return new LeftCategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull LeftCategoryViewHolder holder, int position) {
            try {
                JSONObject areaItem = areas.getJSONObject(position);
                holder.nameView.setText(areaItem.optString("name"));
                final int currentPosition = holder.getAdapterPosition();
                
                if (position == selectedPosition) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.color_ff583d));
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_f7f7f7));
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.color_666666));
                }
                
                // The badge is hidden when the group has no selected entries.
                int count = countSelectedAt(position);
                if (count == 0) {
                    holder.countView.setVisibility(GONE);
                } else {
                    holder.countView.setVisibility(VISIBLE);
                    holder.countView.setText(String.valueOf(count));
                }
                
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the highlighted row does nothing; another row takes the
                        // highlight and swaps the right list to its children, and selections
                        // survive because they live in selectedAreas.
                        if (currentPosition != leftAdapter.selectedPosition) {
                            leftAdapter.setSelectedPosition(currentPosition);
                            rightAdapter.setItems(areaItem.optJSONArray("children"));
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return areas.length();
        }

        /**
         * Redraws all rows so both the old and the new highlight repaint.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        class LeftCategoryViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView countView;

            public LeftCategoryViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
                countView = itemView.findViewById(R.id.tv_selectedNumber);
            }
        }
    }

    class RightItemAdapter extends RecyclerView.Adapter<RightItemAdapter.RightItemViewHolder> {
        /**
         * Holds the "children" array taken from areas, replaced through setItems.
         */
        JSONArray items = new JSONArray();

        @NonNull
        @Override
        public RightItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.dialog_scroll_right_item, null);
            return new RightItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RightItemViewHolder holder, int position) {
            JSONObject item = items.optJSONObject(position);
            holder.nameView.setText(item.optString("name"));
            final String code = item.optString("code");
            int all = item.optInt("all");
            
            // The lookup is by code only, so a check mark reappears when the user returns to a
            // group.
            if (selectedAreas.get(code) != null) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_ff583d));
                holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.search_choose_icon, 0);
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_222222));
                holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
            
            // A tap removes a selected code; otherwise the entry is added, unless the map already
            // holds five entries, in which case a short toast is shown instead.
            holder.itemView.setOnClickListener(v -> {
                if (selectedAreas.get(code) != null) {
                    removeSelection(code);
                } else if (selectedAreas.size() == 5) {
                    ToastUtils.showShortToast("最多选择5个");
                } else {
                    addSelection(code, item, leftAdapter.getSelectedPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        public void setItems(JSONArray jsonArray) {
            this.items = jsonArray;
            notifyDataSetChanged();
        }

        class RightItemViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;

            public RightItemViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_right);
            }
        }
    }
}
