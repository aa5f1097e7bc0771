/*
 * Walks a three-level JSON structure of fields, data groups and parameter items. It gathers every
 * item flagged is_select into a flat array of objects holding param_id, jobsort_id and
 * person_input_value. Along the way it joins the selected display values with commas and shows
 * that text in the given TextView when one is passed.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFieldCollector {
    /**
     * Returns null for a null or empty array, and also when any step throws. One such case is a
     * field without a custom_field_data array: optJSONArray then yields null and the length() call
     * fails.
     */
    public JSONArray collectSelectedFields(JSONArray customFields, TextView textView) {
        if (customFields == null || customFields.length() == 0) {
            return null;
        }

        try {
            JSONArray selectedFields = new JSONArray();
            String value = "";
            for (int i = 0; i < customFields.length(); i++) {
                JSONObject fieldObject = customFields.optJSONObject(i);
                String fieldId = fieldObject.optString("jobsort_id");
                JSONArray customFieldData = fieldObject.optJSONArray("custom_field_data");
                for (int j = 0; j < customFieldData.length(); j++) {
                    JSONObject dataObject = customFieldData.optJSONObject(j);
                    JSONArray paramItems = dataObject.optJSONArray("param_items");
                    for (int k = 0; k < paramItems.length(); k++) {
                        JSONObject paramItem = paramItems.optJSONObject(k);
                        String paramId = paramItem.optString("param_id");
                        boolean isSelect = paramItem.optBoolean("is_select");
                        String selectValue = paramItem.optString("select_value");
                        String selectId = paramItem.optString("id");
                        if (isSelect) {
                            JSONObject selectedField = new JSONObject();
                            selectedField.put("param_id", paramId);
                            selectedField.put("jobsort_id", fieldId);
                            // The output keeps the item's id as the input value, while only
                            // select_value goes into the visible text.
                            selectedField.put("person_input_value", selectId);
                            value += selectValue + ",";
                            selectedFields.put(selectedField);
                        }
                    }
                }
            }

            if (textView != null) {
                // Drops the trailing comma, so "A,B," becomes "A,B". An empty string is kept as it
                // is, which clears the view when nothing is selected.
                value = TextUtils.isEmpty(value) ? value : value.substring(0, value.lastIndexOf(","));
                textView.setText(value);
            }

            return selectedFields;
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
            return null;
        }
    }
}
