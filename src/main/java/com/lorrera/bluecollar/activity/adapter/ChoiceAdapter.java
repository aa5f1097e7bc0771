/*
 * Shows a JSON array as a single-select list, one row per element, with the element's "name" as
 * its text. Tapping a row puts that element's JSON text into the result intent under the key given
 * to setItems, sets RESULT_OK and finishes the host activity, so the caller reads the choice back
 * from the result.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoiceAdapter extends BaseAdapter {
    private Activity activity;
    private String resultKey;
    /**
     * Starts empty, so getCount returns 0 until setItems is called.
     */
    private JSONArray items = new JSONArray();

    public ChoiceAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the element at position converted to a string rather than the JSONObject; an
        // out-of-range position gives an empty string.
        return items.optString(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        try {

            // If the element is not an object this is null, so the setText below throws and the
            // exception is logged.
            final JSONObject object = items.optJSONObject(position);

            ChoiceViewHolder choiceViewHolder = null;

            if (convertView == null) {
                choiceViewHolder = new ChoiceViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_common_single_select, container, false);

                choiceViewHolder.valueView = (TextView) convertView.findViewById(R.id.tv_value);

                convertView.setTag(choiceViewHolder);
            } else {
                choiceViewHolder = (ChoiceViewHolder) convertView.getTag();
            }

            choiceViewHolder.valueView.setText(object.optString("name"));

            // The listener is replaced on each bind, so a recycled row returns the object it shows
            // now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(resultKey, object.toString());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });

        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return convertView;
    }

    class ChoiceViewHolder {
        private TextView valueView;
    }

    /**
     * A null array keeps the current items, but the result key is still replaced and the list
     * redrawn.
     */
    public void setItems(JSONArray items, String resultKey) {
        if (items != null) {
            this.items = items;
        }
        this.resultKey = resultKey;
        notifyDataSetChanged();
    }
}
