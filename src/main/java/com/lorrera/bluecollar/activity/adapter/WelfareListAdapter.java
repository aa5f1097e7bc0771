/*
 * Binds welfare items through BaseQuickAdapter, one row per JSON object: its "img" URL is loaded
 * into the icon, and its "reward_name" is set as the text.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class WelfareListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {


    /**
     * The layout must contain iv_itemWelfareIcon and tv_itemWelfareText.
     */
    public WelfareListAdapter(int layoutResId, @Nullable List<JSONObject> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
        String picUrl = item.optString("img");
        ImageLoader imageLoader = ImageLoader.getInstance();
        // mContext is the context BaseQuickAdapter holds. A missing img reaches the loader as an
        // empty URL, along with R.mipmap.news_invite.
        imageLoader.load(mContext, picUrl, (ImageView) helper.getView(R.id.iv_itemWelfareIcon), R.mipmap.news_invite);

        // A missing reward_name shows as empty text.
        String name = item.optString("reward_name");
        helper.setText(R.id.tv_itemWelfareText, name);
    }

}
