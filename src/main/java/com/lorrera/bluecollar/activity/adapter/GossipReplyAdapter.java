/*
 * Shows reply and agree messages about gossip posts, one JSONObject per row. getView fills a
 * recycled or newly inflated row from the item's fields, choosing between the agree line and the
 * name-and-content line by the item's type. A tap on the row opens GossipDetailActivity for the
 * item's gossip_id, and setItems replaces the list and redraws.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.GossipDetailActivity;
import com.lorrera.bluecollar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GossipReplyAdapter extends BaseAdapter {
    private List<JSONObject> items = new ArrayList<JSONObject>();

    private Activity activity;
    private final LayoutInflater inflater;

    public GossipReplyAdapter(Activity activity) {
        super();
        this.activity = activity;

        // Created once from the activity and reused for every row inflated in getView.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GossipReplyHolder gossipReplyHolder = null;
        if (convertView == null) {
            gossipReplyHolder = new GossipReplyHolder();
            convertView = inflater.inflate(R.layout.activity_gossip_reply_message_item, null);
            gossipReplyHolder.nameAndContent = convertView.findViewById(R.id.tv_replyNameAndContent);
            gossipReplyHolder.agree = convertView.findViewById(R.id.tv_replyAgree);
            gossipReplyHolder.content = convertView.findViewById(R.id.tv_baGuaContent);
            gossipReplyHolder.time = convertView.findViewById(R.id.tv_replyTime);
            convertView.setTag(gossipReplyHolder);
        } else {
            gossipReplyHolder = (GossipReplyHolder) convertView.getTag();
        }

        final JSONObject item = items.get(position);
        // Type "1" shows only the agree line; any other type, including a missing one for which
        // optString gives "", shows only the name-and-content line.
        gossipReplyHolder.agree.setVisibility("1".equals(item.optString("type")) ? View.VISIBLE : View.GONE);
        gossipReplyHolder.nameAndContent.setVisibility("1".equals(item.optString("type")) ? View.GONE : View.VISIBLE);
        String name = item.optString("name");
        String toName = item.optString("to_name");
        String content = item.optString("content");
        String toContent = item.optString("to_content");
        String createTime = item.optString("create_time");

        gossipReplyHolder.agree.setText(name + " :");
        // The name stays plain while the content is wrapped in a font tag, so Html.fromHtml
        // renders it in #333333.
        gossipReplyHolder.nameAndContent.setText(Html.fromHtml(name + " : <font color='#333333'>" + content + "</font>"));
        // The separator is added only when to_name is non-empty: to_name "A" with to_content "hi"
        // gives "A : hi", and an empty to_name gives just "hi".
        gossipReplyHolder.content.setText(toName + (TextUtils.isEmpty(toName) ? "" : " : ") + toContent);
        gossipReplyHolder.time.setText(createTime);

        final String gossipId = item.optString("gossip_id");
        // A new listener is set on every bind, so a recycled row opens the gossip of the item it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivity(activity, GossipDetailActivity.class, "gossip_id", gossipId);
            }
        });

        return convertView;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }


    class GossipReplyHolder {
        TextView nameAndContent;
        TextView agree;
        TextView content;
        TextView time;
    }
}
