/*
 * Jobseeker profile calls through NetWorkRequestUtils: a once-per-foreground check for incomplete
 * info, reading get_person data, matching chosen regions against saved expected areas, and saving
 * areas. getPersonInfo and savePersonAreas share handleResult, which turns a reply into onSuccess
 * or onError. The static needCompleteCheck flag gates checkCompleteInfo: it is set before the
 * request, cleared on failure so a later call retries, and cleared by resetCompleteFlag.
 * loadUsedAreas chains getPersonInfo with the bundled region table to decide whether new areas
 * fit.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.CompleteInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 求职者信息：读取、保存期望地区、检查是否需要完善信息
 */
public class PersonInfoHelper {

    /**
     * 本次在前台期间已检查过（或完善信息页已展示过），不再检查；回到后台时重置
     */
    public static boolean needCompleteCheck = false;

    public static void resetCompleteFlag() {
        needCompleteCheck = false;
    }

    /**
     * 检查是否需要完善基本信息（每次回到前台检查一次）
     */
    public static void checkCompleteInfo(Activity activity, CompleteCheckCallback callback, String pageName) {
        // Skips when the check already ran in this foreground period or when the caller is the
        // complete-info page itself.
        if (needCompleteCheck || CompleteInfoActivity.class.getSimpleName().equals(pageName)) {
            return;
        }
        // Set before the request, so a second call while the first is pending sends nothing.
        needCompleteCheck = true;
        NetWorkRequestUtils.sendRequest(activity, "get_person&part=other", null, result -> {
            try {
                JSONObject json = new JSONObject(result);
                if (!json.optBoolean("success")) {
                    // Failure paths clear the flag so the next call retries; a successful reply
                    // keeps it set until resetCompleteFlag.
                    needCompleteCheck = false;
                    callback.onError(json.optString("msg"));
                    return;
                }
                JSONObject other = json.getJSONObject("data").getJSONObject("other");
                JSONObject completeData = other.optJSONObject("complete_data");
                // True only when complete_data exists and custom_complete is exactly "0"; a
                // missing complete_data gives false.
                boolean jobLabelNeedComplete = completeData != null && "0".equals(completeData.optString("custom_complete"));
                // need_complete must be exactly "1" to report true; a missing value reports false.
                callback.onResult("1".equals(other.optString("need_complete")), jobLabelNeedComplete);
            } catch (Exception e) {
                needCompleteCheck = false;
                callback.onError(e.getLocalizedMessage());
            }
        });
    }

    /**
     * 获取简历信息（get_person 的 data）
     */
    public static void getPersonInfo(Activity activity, PersonCallback callback) {
        NetWorkRequestUtils.sendRequest(activity, "get_person", null, result -> handleResult(result, callback));
    }

    /**
     * 所选区域（省名、其下所选地区名以逗号分隔）按地区表取code，有不在期望地区中的时回调：1 加上后不超过5个，确认后保存；2 超过5个，先选择
     */
    public static void loadUsedAreas(String provinceName, String areaName, Activity activity, UsedAreasCallback callback) {
        getPersonInfo(activity, new PersonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject expect = data.optJSONObject("expect");
                // A missing expect object or areas array counts as no saved areas.
                JSONArray areas = expect == null ? null : expect.optJSONArray("areas");
                if (areas == null) {
                    areas = new JSONArray();
                }
                List<String> savedCodes = new ArrayList<>();
                for (int i = 0; i < areas.length(); i++) {
                    savedCodes.add(areas.optJSONObject(i).optString("code"));
                }
                try {
                    JSONArray newAreas = new JSONArray();
                    // The bundled region table is read from the raw resource on every call; its
                    // data array holds provinces, each with a children array.
                    JSONArray table = new JSONObject(CacheUtils.readStream(activity.getResources().openRawResource(R.raw.address_job_intention))).getJSONArray("data");
                    for (int i = 0; i < table.length(); i++) {
                        if (!provinceName.equals(table.getJSONObject(i).optString("name"))) {
                            continue;
                        }
                        JSONArray children = table.getJSONObject(i).getJSONArray("children");
                        for (int j = 0; j < children.length(); j++) {
                            JSONObject child = children.getJSONObject(j);
                            // Names must match exactly, and codes already saved are skipped; for
                            // areaName "A,B" with A already saved, only B goes into newAreas.
                            if (Arrays.asList(areaName.split(",")).contains(child.optString("name")) && !savedCodes.contains(child.optString("code"))) {
                                newAreas.put(new JSONObject().put("code", child.optString("code")).put("name", child.optString("name")));
                            }
                        }
                    }
                    // When every chosen area is already saved, the callback is never called.
                    if (newAreas.length() == 0) {
                        return;
                    }
                    // State 1 when the total stays within five, e.g. 3 saved plus 2 new is 5;
                    // state 2 when it goes over, e.g. 4 plus 2 is 6.
                    callback.onResult(areas.length() + newAreas.length() <= 5 ? 1 : 2, areas, newAreas, areaName);
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            }

            // A failed get_person is ignored here, so the caller's callback is not invoked.
            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * 保存期望地区
     */
    public static void savePersonAreas(Activity activity, JSONArray areas, PersonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "expect");
        // The whole array is serialized into a single form value.
        params.put("areas", areas.toString());
        NetWorkRequestUtils.sendRequest(activity, "save_person", params, result -> handleResult(result, callback));
    }

    /**
     * A reply that is not JSON yields the generic message; a success without data hands onSuccess
     * an empty object, never null.
     */
    private static void handleResult(String result, PersonCallback callback) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.optBoolean("success")) {
                JSONObject data = json.optJSONObject("data");
                callback.onSuccess(data == null ? new JSONObject() : data);
            } else {
                callback.onError(json.optString("msg"));
            }
        } catch (Exception e) {
            callback.onError("请求失败，请稍候再试");
        }
    }

    public interface CompleteCheckCallback {
        void onResult(boolean needComplete, boolean jobLabelNeedComplete);

        void onError(String msg);
    }

    public interface PersonCallback {
        void onSuccess(JSONObject data);

        void onError(String msg);
    }

    public interface UsedAreasCallback {
        void onResult(int state, JSONArray savedAreas, JSONArray newAreas, String areaName);
    }
}
