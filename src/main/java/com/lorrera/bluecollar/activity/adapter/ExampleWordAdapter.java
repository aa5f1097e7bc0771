/*
 * Lists example phrases as swipeable rows with edit and delete buttons. Tapping a phrase returns
 * it to the calling activity under "message" and finishes that activity. Edit and delete send
 * requests through NetWorkRequestUtils. The shared words list changes only inside the reply
 * callbacks, which look the row up again through indexOfId, or when setWords swaps in a whole new
 * list.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.ChatExampleDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExampleWordAdapter extends BaseAdapter {

    /**
     * Package-visible so EditClickListener can open its dialog on this activity.
     */
    Activity activity;
    /**
     * After setWords this is the caller's own list, so removals and replacements made by the reply
     * callbacks show up there too.
     */
    private List<JSONObject> words = new ArrayList<>();

    public ExampleWordAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ExampleWordHolder holder;

        if (convertView == null) {
            holder = new ExampleWordHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chat_example_word, parent, false);

            holder.contentView = convertView.findViewById(R.id.tv_exampleWord);

            holder.editView = convertView.findViewById(R.id.tv_editExampleWord);

            holder.deleteView = convertView.findViewById(R.id.tv_deleteExampleWord);

            holder.swipeLayout = convertView.findViewById(R.id.rootView);

            convertView.setTag(holder);
        } else {
            holder = (ExampleWordHolder) convertView.getTag();
        }

        JSONObject object = words.get(position);

        final String content = object.optString("content");
        holder.contentView.setText(content);

        // optString gives an empty string when "id" is missing, and such rows get swiping turned
        // off below.
        final String id = object.optString("id");
        if (TextUtils.isEmpty(id)) {
            holder.swipeLayout.a(false).setSwipeEnable(false);
        } else {
            holder.swipeLayout.a(true).setSwipeEnable(true);
        }

        // Id and content are captured at bind time; the edit reply finds its row by id, since the
        // bound position may be stale by then.
        holder.editView.setOnClickListener(new EditClickListener(this, content, id, holder));

        // Holder captured for the delete listener.
        final ExampleWordAdapter.ExampleWordHolder clickHolder = holder;
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is removed from the list only after the server reports success. It is
                // found by id, because an earlier reply may have shifted the bound position.
                deleteWord(id);
                clickHolder.swipeLayout.a();
            }
        });

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phrase goes back under "message" with RESULT_OK and the activity closes.
                Intent intent = new Intent();
                intent.putExtra("message", content);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }

    class ExampleWordHolder {
        private TextView contentView;

        private TextView editView;

        private TextView deleteView;

        SwipeMenuLayout swipeLayout;
    }


    public void setWords(List<JSONObject> words) {
        this.words = words;
        notifyDataSetChanged();
    }

    /**
     * Saves edited text for the given id. On success the entry with that id, if still listed, is
     * replaced with the id from the response plus the new content.
     */
    final void updateWord(final String id, final String content, final ChatExampleDialog dialog) {
        // Sends the row's id with the new text to the add_qroud_template_msg endpoint. The row
        // changes only when the reply reports success.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("content", content);
        NetWorkRequestUtils.sendRequest(activity, "add_qroud_template_msg", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // A reply that is not JSON throws JSONException, which is logged, and the
                    // dialog stays open.
                    JSONObject object = new JSONObject(result);
                    if (object.optBoolean("success")) {
                        // For example, editing id "7" with a reply whose data.id is "12" stores
                        // {"id":"12","content":...}, so later edits and deletes on that row send
                        // "12".
                        JSONObject data = new JSONObject();
                        data.put("id", object.optJSONObject("data").optString("id"));
                        data.put("content", content);
                        // Even when no row matches, the list is still redrawn, the success toast
                        // shown and the dialog dismissed.
                        int index = indexOfId(id);
                        if (index >= 0) {
                            words.set(index, data);
                        }
                        notifyDataSetChanged();
                        ToastUtils.showShortToast("修改成功");
                        // Dismissed only on success. On failure the server's msg is toasted and
                        // the dialog stays open for another try.
                        dialog.dismiss();
                    } else {
                        ToastUtils.showShortToast(object.optString("msg"));
                    }

                } catch (JSONException e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Linear search for the first entry whose "id" equals the given id, null-safe through
     * TextUtils.equals. With ids ["7","9"], indexOfId("9") returns 1 and indexOfId("3") returns
     * -1.
     */
    private int indexOfId(String id) {
        for (int i = 0; i < words.size(); i++) {
            if (TextUtils.equals(id, words.get(i).optString("id"))) {
                return i;
            }
        }
        return -1;
    }

    private void deleteWord(final String id) {

        // The id is appended to the endpoint string, and no parameter map is sent.
        NetWorkRequestUtils.sendRequest(activity, "delete_qroud_template_msg&id=" + id, null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optBoolean("success")) {
                        // A failed reply shows the server's msg and leaves the list unchanged. A
                        // successful one for a row already gone removes nothing.
                        int index = indexOfId(id);
                        if (index >= 0) {
                            words.remove(index);
                        }
                        notifyDataSetChanged();
                        ToastUtils.showShortToast("删除成功");
                    } else {
                        ToastUtils.showShortToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                }

            }
        });
    }

}
