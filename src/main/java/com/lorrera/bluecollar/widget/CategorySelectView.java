/*
 * Shows a two-pane picker of job categories: a left list of top-level categories and a right list
 * where each top-level entry shows its children as tappable labels, two per row. The category data
 * is loaded once at construction into a JSON array. Both adapters read that array by the same
 * position. Chosen children are kept in an insertion-ordered map keyed by code. Tapping a left
 * entry scrolls the right list to the matching section, and when the right list comes to rest the
 * left highlight moves to its first visible section. Each change to the selection re-binds both
 * adapters, and callers read the result back through joinSelectedCodes or the map getter.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CommonDataManager;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位类别选择View
 */

public class CategorySelectView extends LinearLayout {
    private Context context;

    private RecyclerView leftRecycler;
    private RecyclerView rightRecycler;
    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;

    /**
     * Selection cap checked on label taps. A value of 1 switches to single-choice mode, where a
     * new tap replaces the previous choice instead of being refused.
     */
    private int maxSelected = 5;

    /**
     * Top-level entries, each read for a name and a children array of objects with code and name.
     * It is not null after loadCategories has run.
     */
    private JSONArray categories = null;
    /**
     * Chosen child objects keyed by their code. The LinkedHashMap keeps the order in which they
     * were picked, and that order sets the order of joinSelectedCodes output.
     */
    private HashMap<String, JSONObject> selectedMap = new LinkedHashMap<>();
    /**
     * TextViews currently drawn as selected, keyed by code. updateLabelStyle keeps it up to date
     * and clearSelection empties it.
     */
    private HashMap<String, TextView> labelViews = new LinkedHashMap<>();

    /**
     * Position shared by both lists: the highlighted left entry and the right section it
     * corresponds to.
     */
    private int selectedLeftPosition = 0;
    /**
     * Set when scrollRightTo had to scroll to an off-screen section, so that the idle callback can
     * finish by aligning that section's top.
     */
    private boolean pendingScroll = false;

    private OnCategoryChangeListener categoryListener;
    private OnAddOverflowListener overflowListener;

    /**
     * Returns the live field, not a copy, so changes made through it alter the selection without
     * refreshing either list.
     */
    public HashMap<String, JSONObject> getSelectedCategoryMap() {
        return selectedMap;
    }

    public int getSelectedCount() {
        return selectedMap.size();
    }

    /**
     * Zero is ignored and the previous cap, 5 by default, stays. Any other value, including a
     * negative one, is stored as given.
     */
    public void setMaxSelectedCount(int maxSelectedCount) {
        if (maxSelectedCount == 0)
            return;

        maxSelected = maxSelectedCount;
    }

    public void setOnAddOverflowListener(OnAddOverflowListener overflowListener) {
        this.overflowListener = overflowListener;
    }

    public void setOnCategoryChangeListener(OnCategoryChangeListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    /**
     * Comma-separated codes such as "101,205" become the list ["101","205"]. A null or empty
     * string clears the selection instead.
     */
    public void setSelectedData(String selectedCodes) {
        if (TextUtils.isEmpty(selectedCodes)) {
            clearSelection();
        } else {
            setSelectedData(Arrays.asList(selectedCodes.split(",")));
        }
    }

    public CategorySelectView(Context context) {
        this(context, null);
    }

    public CategorySelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategorySelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Reads the cached list stored under this class's simple name and falls back to an empty
     * array, so both adapters can call length() without a null check.
     */
    private void loadCategories() {
        categories = CommonDataManager.getInstance().getConditionData(CategorySelectView.class.getSimpleName());
        if (categories == null)
            categories = new JSONArray();
    }

    /**
     * 设置默认选中的数据
     *
     * @param preSelectedCategories
     */
    public void setSelectedData(List<String> preSelectedCategories) {
        // Adds to the current selection rather than replacing it. A code matching no child is
        // skipped, a repeated code overwrites its own entry, and the selection cap is not applied
        // here.
        if (preSelectedCategories != null && preSelectedCategories.size() > 0) {
            try {
                // 每个code只取第一个匹配到的二级类别
                outer:
                for (String str : preSelectedCategories) {
                    // The labelled continue stops at the first child whose code matches, so a code
                    // found under two parents is tied only to the earlier one. The leftIndex
                    // written on a match is what lets the left badge count it.
                    for (int index = 0; index < categories.length(); index++) {
                        JSONObject leftObj = categories.optJSONObject(index);
                        JSONArray children = leftObj.optJSONArray("children");
                        for (int inner = 0; inner < children.length(); inner++) {
                            JSONObject innerObj = children.optJSONObject(inner);
                            if (TextUtils.equals(innerObj.optString("code"), str)) {
                                innerObj.put("leftIndex", index);
                                selectedMap.put(str, innerObj);
                                continue outer;
                            }
                        }
                    }
                }

                // Both lists re-bind, so matching labels redraw as selected and the left badges
                // show the new counts.
                rightAdapter.notifyDataSetChanged();
                leftAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } else {
            // A null or empty list clears everything, the same as an empty string does.
            clearSelection();
        }
    }

    /**
     * 初始化控件，包括以下控件
     * 左边的一级Title  leftRecycler
     * 右边的二级标签选择 rightRecycler
     *
     * @param context
     */
    private void initViews(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);

        //初始化左边的列表
        leftRecycler = new RecyclerView(context);
        // With zero widths and weights of 0.7 and 1, the left pane takes 0.7/1.7, about 41
        // percent, of the width left over after the right pane's margins.
        LayoutParams leftParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.weight = 0.7f;
        addView(leftRecycler, leftParams);

        rightRecycler = new RecyclerView(context);
        LayoutParams rightParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.weight = 1;
        rightParams.setMarginStart(AppUtils.dip2px(10f));
        rightParams.setMarginEnd(AppUtils.dip2px(10f));
        // Bottom padding with clipping turned off lets the last section scroll clear of the
        // padding instead of being cut off.
        rightRecycler.setPadding(0, 0, 0, AppUtils.dip2px(15f));
        rightRecycler.setClipToPadding(false);
        addView(rightRecycler, rightParams);

        // The data must be loaded before the adapters are attached, because both adapters return
        // categories.length() as their item count.
        loadCategories();

        //初始化左边的列表数据
        leftAdapter = new LeftAdapter();
        leftRecycler.setLayoutManager(new LinearLayoutManager(context));
        leftRecycler.setAdapter(leftAdapter);
        leftRecycler.setVerticalScrollBarEnabled(false);
        leftRecycler.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f6f7f9));

        //初始化右侧列表数据
        rightAdapter = new RightAdapter();
        rightRecycler.setLayoutManager(new LinearLayoutManager(context));
        rightRecycler.setAdapter(rightAdapter);
        rightRecycler.setVerticalScrollBarEnabled(false);
        rightRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Second half of scrollRightTo's off-screen case: once the first scroll settles,
                // the target section is on screen, and scrolling by its top pins it to the top.
                // For example, target 6 with first visible 4 uses child 2.
                if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pendingScroll = false;
                    LinearLayoutManager inner = (LinearLayoutManager) rightRecycler.getLayoutManager();
                    if (inner == null)
                        return;

                    int curTop = selectedLeftPosition;
                    int index = curTop - inner.findFirstVisibleItemPosition();
                    if (index >= 0 && index < recyclerView.getChildCount()) {
                        recyclerView.smoothScrollBy(0, recyclerView.getChildAt(index).getTop());
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager inner = (LinearLayoutManager) rightRecycler.getLayoutManager();
                    if (inner == null)
                        return;

                    // After any other scroll comes to rest, the first visible section becomes the
                    // highlighted left entry, and the left list scrolls to keep it in view.
                    selectedLeftPosition = inner.findFirstVisibleItemPosition();
                    leftAdapter.notifyDataSetChanged();
                    leftRecycler.smoothScrollToPosition(selectedLeftPosition);
                }
            }
        });
    }

    /**
     * Counts selected children whose leftIndex equals the given parent. An object without
     * leftIndex counts toward parent 0, because optInt defaults to 0.
     */
    private int countSelectedInLeft(int leftIndex) {
        int size = 0;
        for (JSONObject obj : selectedMap.values()) {
            if (obj.optInt("leftIndex") == leftIndex)
                size++;
        }

        return size;
    }

    private class LeftAdapter extends RecyclerView.Adapter<LeftViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull LeftViewHolder holder, int position) {
            try {
                // The click lambda below captures this position, so a tap highlights this parent
                // and scrolls the right list to the section at the same index.
                int adapterPosition = holder.getAdapterPosition();
                JSONObject data = categories.optJSONObject(adapterPosition);
                String material = data.optString("name");
                holder.nameView.setText(material);
                int count = countSelectedInLeft(adapterPosition);
                // The badge shows how many children of this parent are selected, and it is hidden
                // when that number is zero.
                if (count > 0) {
                    holder.selectedCountView.setVisibility(VISIBLE);
                    holder.selectedCountView.setText(String.valueOf(count));
                } else {
                    holder.selectedCountView.setVisibility(GONE);
                }

                boolean isSelectedItem = (selectedLeftPosition == adapterPosition);
                holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context,
                        isSelectedItem ? R.color.white : R.color.color_f6f7f9));
                holder.nameView.setTextColor(ContextCompat.getColor(context,
                        isSelectedItem ? R.color.base_color : R.color.color_666666));

                holder.itemContainer.setOnClickListener(view -> {
                    selectedLeftPosition = adapterPosition;
                    scrollRightTo(adapterPosition);
                    notifyDataSetChanged();
                });
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }

        @Override
        public int getItemCount() {
            return categories.length();
        }

        @NonNull
        @Override
        public LeftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LeftViewHolder(LayoutInflater.from(context).inflate(R.layout.item_position_category_left, parent, false));
        }
    }

    private class RightAdapter extends RecyclerView.Adapter<RightViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull RightViewHolder holder, int position) {
            try {
                final int adapterPosition = holder.getAdapterPosition();
                final JSONObject parent = categories.optJSONObject(adapterPosition);
                final JSONArray children = parent.optJSONArray("children");
                final int childrenLength = children.length();
                // The row count is half the child count rounded up, so 5 children make 3 rows.
                int rows = (childrenLength % 2 == 0) ? (childrenLength / 2) : (childrenLength / 2 + 1);

                holder.titleView.setText(parent.optString("name"));
                // Rows are rebuilt on every bind, so a recycled holder never keeps rows or hidden
                // labels from the section it showed before.
                holder.addContainer.removeAllViews();
                // i counts rows from 1, while index is the 1-based slot of the row's left label,
                // so row r shows children 2r-2 and 2r-1. With 5 children the third row has index
                // 5: it shows child 4 and hides the second label.
                for (int i = 1, index = 1; i <= rows; i++, index += 2) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_position_category, holder.addContainer, false);
                    TextView TvLabelOne = (TextView) view.findViewById(R.id.tv_labelOne);
                    TextView TvLabelTwo = (TextView) view.findViewById(R.id.tv_labelTwo);

                    if ((index - 1) < childrenLength) {
                        JSONObject childObj1 = children.optJSONObject(index - 1);
                        // Tagging the child with its parent position lets countSelectedInLeft
                        // attribute it to that parent once it is selected.
                        childObj1.put("leftIndex", adapterPosition);
                        bindLabel(TvLabelOne, childObj1);
                    } else {
                        // INVISIBLE rather than GONE keeps the empty slot's width, so a lone label
                        // stays in the left column.
                        TvLabelOne.setVisibility(INVISIBLE);
                    }

                    if (index < childrenLength) {
                        JSONObject childObj2 = children.optJSONObject(index);
                        childObj2.put("leftIndex", adapterPosition);
                        bindLabel(TvLabelTwo, childObj2);
                    } else {
                        TvLabelTwo.setVisibility(INVISIBLE);
                    }

                    holder.addContainer.addView(view);
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }

        @Override
        public int getItemCount() {
            return categories.length();
        }

        @NonNull
        @Override
        public RightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RightViewHolder(LayoutInflater.from(context).inflate(R.layout.item_position_category_right, parent, false));
        }
    }

    private class RightViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayout addContainer;

        public RightViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            addContainer = (LinearLayout) itemView.findViewById(R.id.ll_add);
        }
    }

    private class LeftViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView selectedCountView;
        private RelativeLayout itemContainer;

        public LeftViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            selectedCountView = (TextView) itemView.findViewById(R.id.tv_selectedNumber);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.rl_leftItem);
        }
    }

    /**
     * Joins the codes in pick order with commas, so picks 101 then 205 give "101,205", and no
     * selection gives an empty string. When appendedArr is given, each selected object is also
     * appended to it in the same order.
     */
    public String joinSelectedCodes(@Nullable JSONArray appendedArr) {
        StringBuilder sb = new StringBuilder();
        if (selectedMap.size() > 0) {
            for (JSONObject obj : selectedMap.values()) {
                sb.append(obj.optString("code")).append(",");
                if (appendedArr != null)
                    appendedArr.put(obj);
            }

            // Drops the trailing comma left by the loop. The size check above keeps this from
            // running on an empty builder.
            sb = sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * The listener is told about the removal even if the code was not selected.
     */
    public void removeCategory(String category) {
        selectedMap.remove(category);
        rightAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();

        if (categoryListener != null)
            categoryListener.onCategoryRemoved(category);
    }

    /**
     * In single-choice mode the previous pick is dropped first, so this path leaves at most one
     * entry in the map. The cap is not checked here; bindLabel checks it before calling.
     */
    public void addCategory(String code, JSONObject object) {
        if (maxSelected == 1)
            selectedMap.clear();

        selectedMap.put(code, object);
        rightAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();
        if (categoryListener != null)
            categoryListener.onCategoryAdded(code, object);
    }

    /**
     * 初始化历史数据，两个参数都不为空时按第二个参数选中
     *
     * @param categoryNames
     * @param categoryCodes 逗号分隔的code
     */
    public void restoreSelection(String categoryNames, String categoryCodes) {
        // The names only gate the call: if either string is empty nothing changes. Otherwise the
        // codes alone drive the selection and are added to what is already selected.
        if (TextUtils.isEmpty(categoryCodes) || TextUtils.isEmpty(categoryNames))
            return;

        setSelectedData(categoryCodes);
    }

    /**
     * Both lists re-bind afterwards, so every label redraws as unselected and all left badges are
     * hidden.
     */
    public void clearSelection() {
        labelViews.clear();
        selectedMap.clear();
        rightAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();
    }

    /**
     * Draws one child label from the current selection and wires its tap as a toggle: a selected
     * code is removed, and an unselected one is added unless the cap has been reached.
     */
    private void bindLabel(TextView labelView, JSONObject labelObj) {
        final String code = labelObj.optString("code");
        labelView.setText(labelObj.optString("name"));
        updateLabelStyle(selectedMap.get(code) != null, labelView, code);

        labelView.setOnClickListener(view -> {
            if (selectedMap.get(code) != null) {
                removeCategory(code);
            } else {
                // With a cap of 5 and five picks already made, a sixth tap is refused, and the
                // overflow listener replaces the default toast when one is set. Single-choice mode
                // skips this check because addCategory clears the map first.
                if (maxSelected != 1 && selectedMap.size() >= maxSelected) {
                    if (overflowListener != null) {
                        overflowListener.onOverflow();
                    } else {
                        ToastUtils.showToast("最多选择 " + maxSelected + "个岗位", 1);
                    }

                    return;
                }

                addCategory(code, labelObj);
            }
        });
    }

    /**
     * Besides styling the label, this keeps labelViews in step with which labels are drawn as
     * selected.
     */
    private void updateLabelStyle(boolean isSelected, TextView labelView, String code) {
        labelView.setBackgroundResource(
                isSelected ? R.drawable.position_category_selected : R.drawable.position_category_extra_label_no_click);
        labelView.setTextColor(ContextCompat.getColor(context, isSelected ? R.color.base_color : R.color.color_666666));
        if (isSelected) {
            labelViews.put(code, labelView);
        } else {
            labelViews.remove(code);
        }
    }

    /**
     * Chooses the scroll by where the target section sits. At or above the first visible section
     * it smooth-scrolls there directly. Inside the visible range it scrolls by the child's top so
     * the section lands at the top; for example, first 2 and target 4 use child 2. Below the last
     * visible section it scrolls there and sets pendingScroll so the idle callback can finish the
     * alignment.
     */
    public void scrollRightTo(int position) {
        LinearLayoutManager manager = (LinearLayoutManager) rightRecycler.getLayoutManager();
        if (manager == null) return;
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        if (position <= first) {
            rightRecycler.smoothScrollToPosition(position);
        } else if (position <= last) {
            View itemView = rightRecycler.getChildAt(position - first);
            int top = itemView.getTop();
            rightRecycler.smoothScrollBy(0, top);
        } else {
            rightRecycler.smoothScrollToPosition(position);
            pendingScroll = true;
        }
    }

    /**
     * Called after each add or remove made through addCategory and removeCategory. setSelectedData
     * and clearSelection do not call it.
     */
    public interface OnCategoryChangeListener {

        void onCategoryAdded(String category, JSONObject object);

        void onCategoryRemoved(String category);
    }

    /**
     * Used instead of the default toast when a tap would go past the cap.
     */
    public interface OnAddOverflowListener {
        void onOverflow();
    }
}
