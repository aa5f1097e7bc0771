/*
 * Wraps two server actions about job sorts: saving the chosen sorts together with their custom
 * fields, and fetching the custom-field configuration for a set of sort ids. The JSONArray
 * overloads turn their arrays into strings and delegate to the String versions, which send the
 * request and report back through the two callback interfaces declared at the end.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 求职类型相关网络请求工具类。
 */
public class JobSortRequests {

    /**
     * 保存求职类型
     *
     * @param saveJobSorts 求职类型
     * @param customField 自定义字段
     */
    public static void saveJobSorts(Activity activity,String saveJobSorts,String customField, SaveCallback saveCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("save_jobsorts", saveJobSorts);
        // A null or empty customField is sent as an empty string, so the parameter is always
        // present in the request.
        params.put("custom_field", TextUtils.isEmpty(customField) ? "" : customField);
        NetWorkRequestUtils.sendRequest(activity, "save_jobsorts", params, response -> {
            try {
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.optBoolean("success")) {
                    if (saveCallback != null){
                        saveCallback.onSuccess();
                    }
                } else {
                    if (saveCallback != null)
                    saveCallback.onFailure();
                }
            } catch (Exception exception) {
                // A response that cannot be parsed only logs here and reaches neither onSuccess
                // nor onFailure, so a caller waiting on the callback gets no signal.
                AppLog.logException(exception.getLocalizedMessage());
            }
        });
    }

    /**
     * Null arrays become empty strings; a non-null array is sent as its JSON text, for example
     * [{"code":"1"}] is passed on as exactly that string.
     */
    public static void saveJobSorts(Activity activity,JSONArray saveJobSorts, JSONArray customField, SaveCallback saveCallback) {
       String jobSorts="";
       String fields="";
       if (saveJobSorts!=null) jobSorts=saveJobSorts.toString();
       if (customField!=null) fields=customField.toString();
        saveJobSorts(activity,jobSorts,fields,saveCallback);
    }

    /**
     * 获取自定义字段
     */
    public static void getCustomField(String customField,Activity activity,CustomFieldCallback customFieldCallback) {
        // The ids string is appended to the action string as the jobsort_ids value, for example
        // "get_custom_field&jobsort_ids=3,7".
        NetWorkRequestUtils.sendRequest(activity, "get_custom_field&jobsort_ids=" + customField, null, response -> {
            try {
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.optBoolean("success")) {
                    JSONObject infoObj = responseObj.optJSONObject("data");
                    JSONArray customInfoList = infoObj.optJSONArray("param_config_data");
                    boolean isAllSelected = infoObj.optBoolean("is_all_selected");
                    if (customInfoList == null || customInfoList.length() == 0){
                        customFieldCallback.onEmpty();
                    }else {
                        customFieldCallback.onLoaded(customInfoList, isAllSelected);
                    }
                } else {
                    customFieldCallback.onEmpty();
                }
            } catch (Exception exception) {
                // Parse errors, including a successful response that has no data object, only log
                // and call neither callback method.
                AppLog.logException(exception.getLocalizedMessage());
            }
        });
    }

    /**
     * 获取自定义字段
     */
    public static void getCustomField(JSONArray customField,Activity activity,CustomFieldCallback customFieldCallback) {
        // The string joined from the elements' code values with a comma separator becomes the
        // jobsort_ids value of the String overload.
        String customFieldString = JsonUtils.joinFieldValues(customField, ",", "code");
        getCustomField(customFieldString,activity,customFieldCallback);
    }

    /**
     * onFailure runs only for a parsed response whose success flag is false; the callback itself
     * may be null.
     */
    public interface SaveCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * onLoaded always receives a non-empty array; onEmpty covers both an empty or absent
     * param_config_data list and a response with success false.
     */
    public interface CustomFieldCallback {
         void onLoaded(JSONArray data, boolean isAllSelected);

         void onEmpty();
    }
}
