/*
 * Lists route plans from a map search as cards. Transit routes show their vehicle lines, total
 * time, total distance and walking distance; any other route shows one generic title with its time
 * and distance. setNewData keeps a snapshot of the full list and resets the selection to the first
 * route, and taps on the full list record the tapped index. showSelectedRoute then switches the
 * displayed data between a one-item list holding that route and the snapshot. An empty-state
 * header appears whenever the displayed list is empty.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ClickableColorSpan;
import com.lorrera.bluecollar.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressRouteAdapter extends BaseQuickAdapter<RouteLine, BaseViewHolder> {
    private Context context;
    private View mNoDataView;
    /**
     * Index into transitAllRouteLines of the route last tapped while the full list was shown;
     * setNewData resets it to 0.
     */
    private int selectedIndex = 0;
    /**
     * Holds at most the selected route; the click listener compares mData against this list's
     * identity to tell that the list is collapsed.
     */
    private List<RouteLine> transitRouteLinesRange = new ArrayList<>();
    /**
     * Snapshot of the full result list taken in setNewData and restored by
     * showSelectedRoute(false).
     */
    private List<RouteLine> transitAllRouteLines = new ArrayList<>();

    public AddressRouteAdapter(Context context, @Nullable List<RouteLine> data) {
        super(R.layout.item_address_route, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RouteLine item) {
        if (item instanceof TransitRouteLine) {
            convertTransitRoute(helper, (TransitRouteLine) item);
        } else {
            if (item == null)
                return;
            // Non-transit routes get a fixed title. Distances above 1000 m switch to kilometres
            // with one decimal, so 1500 gives "1.5千米" while exactly 1000 stays "1000米".
            helper.setText(R.id.tv_routeTitle, "最优路线方案");
            int distance = item.getDistance();
            String distanceText = distance > 1000 ?
                    String.format(Locale.getDefault(), "%.1f千米", distance / 1000f) :
                    String.format(Locale.getDefault(), "%d米", distance);
            helper.setText(R.id.tv_routeDetail, String.format(Locale.getDefault(), "%s (%s)",
                    DateUtils.formatDuration(item.getDuration()),
                    distanceText));
        }
    }

    // 显示空布局
    private void setNoDataHeaderVisible(boolean visible) {
        if (visible) {
            // The header is inflated and added only once, and later calls only toggle its
            // visibility, so repeated empty results do not stack headers.
            if (mNoDataView == null) {
                mNoDataView = LayoutInflater.from(context).inflate(R.layout.item_address_no_data, null);
                addHeaderView(mNoDataView);
            }
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            if (mNoDataView != null)
                mNoDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNewData(@Nullable List<RouteLine> data) {
        // The snapshot is copied from mData after the super call, so it mirrors the list the base
        // adapter now holds. The selection resets because indices from the previous result set no
        // longer apply.
        super.setNewData(data);
        setNoDataHeaderVisible(data == null || data.size() == 0);
        selectedIndex = 0;
        transitAllRouteLines.clear();
        transitAllRouteLines.addAll(mData);
    }

    @Override
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        // While the full list is shown, the tapped position is recorded before delegating, even
        // when no listener is supplied. The collapsed list holds only the selected route, so a tap
        // there keeps the selection.
        super.setOnItemClickListener((adapter, view, position) -> {
            if (mData != transitRouteLinesRange)
                selectedIndex = position;
            if (listener != null)
                listener.onItemClick(adapter, view, position);
        });
    }

    private void convertTransitRoute(@NonNull BaseViewHolder helper, TransitRouteLine item) {
        List<String> linesName = new ArrayList<>();
        int walkMeter = 0;
        // Walking distance is not read from a step field but parsed from each walking step's
        // instruction text and summed. Each step with vehicle info adds its line title, so titles
        // "1路" and "地铁2号线" join to "1路>地铁2号线".
        List<TransitRouteLine.TransitStep> steps = item.getAllStep();
        if (steps != null && steps.size() > 0) {
            for (TransitRouteLine.TransitStep step : steps) {
                if (step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING) {
                    double walkMeters = parseWalkDistance(step.getInstructions());
                    // Compound assignment to an int truncates each parsed value, so a 12.7 m step
                    // adds 12.
                    walkMeter += walkMeters;
                }

                VehicleInfo vehicleInfo = step.getVehicleInfo();
                if (vehicleInfo != null)
                    linesName.add(vehicleInfo.getTitle());
            }
        }

        Log.d("slin", "duration: " + item.getDuration() + " distance: " + item.getDistance());
        helper.setText(R.id.tv_routeTitle, linesName.size() > 0 ? TextUtils.join(">", linesName) :
                "无");

        // Total distance is always shown in kilometres with one decimal, so 800 m gives "0.8千米",
        // while walking distance goes through formatDistance. The "&#;" marker is passed to
        // ClickableColorSpan.setImageSpan together with the walking icon at 14sp.
        String cDetail = String.format(Locale.getDefault(), "%s (%.1f千米 · &#; %s)",
                DateUtils.formatDuration(item.getDuration()),
                item.getDistance() / 1000.0,
                formatDistance(walkMeter));
        TextView tvDetail = helper.getView(R.id.tv_routeDetail);
        ClickableColorSpan.setImageSpan(tvDetail, cDetail, "&#;", R.mipmap.address_walk_grey_icon,
                AppUtils.sp2px(14.0f), AppUtils.sp2px(14.0f), 0, 1);
    }

    /**
     * Reads a leading distance from instructions such as "步行350米" or "步行1.2公里". Group 1 captures
     * the number, and a "公里" suffix multiplies it by 1000, so the second example yields 1200. Text
     * that does not start with this pattern returns 0.
     */
    private double parseWalkDistance(String instructions) {
        // 定义正则表达式
        String regex = "^步行((\\d+\\.\\d*)|(\\d+))(米|公里)";

        // 创建 Pattern 对象
        Pattern pattern = Pattern.compile(regex);

        // 创建 Matcher 对象
        Matcher matcher = pattern.matcher(instructions);
        double distance = 0;
        // 查找匹配的内容
        if (matcher.find()) {
            String text = matcher.group();
            try {
                // The number is parsed as a float, so a decimal value can carry float rounding
                // before it is widened to double.
                distance = Float.valueOf(matcher.group(1));
                if (text.endsWith("公里"))
                    distance *= 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            Log.d("slin", "正则表达式匹配： " + matcher.group() + " " + matcher.group(1) + " value: " + distance);
        }
        return distance;
    }

    /**
     * Uses the same 1000 m threshold as convert. Because "%.0f" rounds, 999.6 prints "1000米", and
     * 2300 prints "2.3千米".
     */
    private String formatDistance(double distance) {
        return distance > 1000 ?
                String.format(Locale.getDefault(), "%.1f千米", distance / 1000) :
                String.format(Locale.getDefault(), "%.0f米", distance);
    }

    /**
     * Replaces the displayed data without touching the snapshot or the selection. Going through
     * setNewData here would clear transitAllRouteLines while it is itself the displayed list, and
     * then copy nothing back into it.
     */
    private void setAdapterData(@Nullable List<RouteLine> data) {
        super.setNewData(data);
        setNoDataHeaderVisible(data == null || data.size() == 0);
    }

    public void showSelectedRoute(boolean isSelected) {
        if (isSelected) {
            transitRouteLinesRange.clear();
            // When the selected index is beyond the snapshot, for example when there are no
            // results, the collapsed list stays empty and the empty header shows.
            if (selectedIndex < transitAllRouteLines.size())
                transitRouteLinesRange.add(transitAllRouteLines.get(selectedIndex));
            setAdapterData(transitRouteLinesRange);
        } else {
            setAdapterData(transitAllRouteLines);
        }
    }
}
