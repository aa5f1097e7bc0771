package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.basic.utils.log.LogUtils;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.ChatActivity;
import com.lorrera.bluecollar.activity.MainActivity;
import com.lorrera.bluecollar.activity.MessageFragment;
import com.lorrera.bluecollar.activity.NewPositionActivity;
import com.lorrera.bluecollar.activity.SystemMessageDetailActivity;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.DateUtils;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.communicate.store.ChatContact;
import com.lorrera.bluecollar.widget.EmojiParser;
import com.lorrera.bluecollar.widget.HighlightTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One list shows both chat rows and system-message rows. RecentContact items are chats and always
 * get type 0. JSONObject items are system messages, with type 1, 2 or 3 read from their "type"
 * field.
 */
public class MessageFragmentAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    private List<Object> items = new ArrayList<>();
    private MessageFragment fragment;
    private int itemSpacing = 0;

    public MessageFragmentAdapter(Activity activity, MessageFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected BaseRecyclerViewAdapter.DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new MessageViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_message_item, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(@NonNull BaseRecyclerViewAdapter.DefaultViewHolder viewHolder, int position, int index) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        try {
            // Elements must be either RecentContact or JSONObject. The else branch casts anything
            // that is not a RecentContact to JSONObject.
            boolean isRecentContact = items.get(index) instanceof RecentContact;
            String avatar = "";
            String name = "";
            String companyName = "";
            String other = "";
            int unReadCount = 0;
            int type = 0;
            String targetUserId = "";

            //先判断对象类型
            if (isRecentContact) {
                /*聊天消息*/
                //如果是总聊天模块
                RecentContact recentContact = (RecentContact) items.get(index);
                type = 0;
                unReadCount = recentContact.getUnreadCount();
                targetUserId = recentContact.getContactId();

                //查询对应人的信息
                ChatContact chatPerson = null;
                // The name and avatar are looked up in order: the fragment's communicate store,
                // then the NIM local user cache, then the nick on the last message.
                if (fragment.getCommunicateStore() != null) {
                    chatPerson = fragment.getCommunicateStore().getContact(targetUserId);
                }
                if (chatPerson != null) {
                    name = chatPerson.getContactName();
                    avatar = chatPerson.getAvatar();
                } else {
                    //服务器没有获取到信息，到通信sdk里面去拿
                    UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(targetUserId);
                    if (userInfo != null) {
                        avatar = userInfo.getAvatar();
                        name = userInfo.getName();
                    } else {
                        // The sender equals the contact only when the last message came from the
                        // other side. Otherwise getFromNick would be our own nick, so the name
                        // stays empty. In both cases an async fetch is started so a later rebind
                        // can find the user in the NIM cache.
                        if (recentContact.getFromAccount().equals(targetUserId))
                            name = recentContact.getFromNick();
                        loadUserInfo(targetUserId);
                    }
                }
                holder.titleView.setText(name);
                if (chatPerson != null) {
                    holder.companyNameView.setVisibility(View.VISIBLE);
                    companyName = chatPerson.getCompanyNames();
                    holder.companyNameView.setText(!TextUtils.isEmpty(companyName) ? companyName : other);
                } else
                    holder.companyNameView.setVisibility(View.GONE);

                ImageLoader.getInstance().loadCircle(activity, avatar, holder.avatarView, R.mipmap.default_company_logo);

                // The spacing used here was set by a holder's constructor, which always runs
                // before the first bind.
                SpannableString content = EmojiParser.getInstance().parseEmoji(activity, recentContact.getContent(), itemSpacing);
                holder.contentView.setText(content);
                unReadCount = recentContact.getUnreadCount();
                holder.dateView.setText(AppUtils.formatTime(recentContact.getTime()));
            } else {
                /*其他系统消息*/
                holder.companyNameView.setVisibility(View.GONE);
                JSONObject object = (JSONObject) items.get(index);
                type = object.optInt("type");
                String message = object.optString("content");
                unReadCount = object.optInt("unReadCount");
                String date = object.optString("date");

                holder.contentView.setText(message);

                if (type == 1) {
                    holder.titleView.setText("通知");
                    ImageLoader.getInstance().loadCircle(activity, other, holder.avatarView,
                            R.mipmap.message_notice);
                } else if (type == 2) {
                    holder.titleView.setText("职位推荐");
                    ImageLoader.getInstance().loadCircle(activity, other, holder.avatarView,
                            R.mipmap.message_recommend);
                } else if (type == 3) {
                    holder.titleView.setText("新职位");
                    ImageLoader.getInstance().loadCircle(activity, other, holder.avatarView,
                            R.mipmap.message_new_position);
                    // New-position rows can't be swiped open to reach delete.
                    holder.swipeMenu.setSwipeEnable(false);
                }
                holder.dateView.setText(formatDate(date));
            }

            // Type 3 shows only the plain newPositionBadge, with no number. Other types show the
            // count, and above 99 they show "99+" on the wider background. INVISIBLE keeps the
            // unread badge's space in the layout, while GONE does not.
            if (unReadCount > 0) {
                if (type != 3) {
                    holder.unreadBadge.setVisibility(View.VISIBLE);
                    holder.newPositionBadge.setVisibility(View.GONE);

                    if (unReadCount <= 99) {
                        holder.unreadBadge.setBackground(activity.getResources().getDrawable(R.drawable.red_rang));
                        holder.unreadBadge.setText(String.valueOf(unReadCount));
                    } else {
                        holder.unreadBadge.setBackground(activity.getResources().getDrawable(R.drawable.red_rang_ellipse2));
                        holder.unreadBadge.setText("99+");
                    }
                } else {
                    holder.unreadBadge.setVisibility(View.INVISIBLE);
                    holder.newPositionBadge.setVisibility(View.VISIBLE);
                }
            } else {
                holder.unreadBadge.setVisibility(View.INVISIBLE);
                holder.newPositionBadge.setVisibility(View.GONE);
            }

            // The anonymous listeners below can only capture final values, and these locals are
            // reassigned above.
            final int typeCopy = type;
            final String nameCopy = name;
            final String avatarCopy = avatar;
            final int unreadCopy = unReadCount;
            final String contactIdCopy = targetUserId;
            // Deleting subtracts the row's unread count from the global counter before refreshing
            // the main tab badge. Chats are tracked in mainTabIndex and removed by contact id;
            // system types are tracked in mainTabSubIndex and removed by type.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenu.a();
                    /*根据ID删除数据*/
                    if (typeCopy == 0) {
                        if (unreadCopy > 0)
                            AppConfig.mainTabIndex = AppConfig.mainTabIndex - unreadCopy;
                        fragment.removeUnreadType(0, contactIdCopy);
                    } else {
                        if (unreadCopy > 0)
                            AppConfig.mainTabSubIndex = AppConfig.mainTabSubIndex - unreadCopy;
                        fragment.removeUnreadType(typeCopy, "");
                    }
                    //刷新全局未读数字
                    MainActivity.currentInstance.refreshBadge(MainActivity.TAB_MESSAGE);
                }
            });

            //item布局的点击事件
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The badge is hidden at once; the counters are adjusted below.
                    holder.unreadBadge.setVisibility(View.INVISIBLE);

                    // Type 3 opens NewPositionActivity without touching either counter. Chats and
                    // other system types start for a result with distinct request codes, so the
                    // fragment can tell the returns apart.
                    if (typeCopy == 0) {
                        if (unreadCopy > 0)
                            AppConfig.mainTabIndex = AppConfig.mainTabIndex - unreadCopy;

                        HashMap<String, String> params = new HashMap<>();
                        params.put("im_targetUserId", contactIdCopy);
                        params.put("im_targetUserName", nameCopy);
                        params.put("im_targetUserHead", avatarCopy);

                        Intent intent = new Intent();
                        intent.setClass(activity, ChatActivity.class);
                        intent.putExtra(AppUtils.PARAM_MAP, params);
                        fragment.startActivityForResult(intent, 259);
                    } else if (typeCopy == 3) {
                        AppUtils.startActivity(activity, NewPositionActivity.class);
                    } else {
                        if (unreadCopy > 0)
                            AppConfig.mainTabSubIndex = AppConfig.mainTabSubIndex - unreadCopy;

                        Intent intent = new Intent(activity, SystemMessageDetailActivity.class);
                        intent.putExtra("type", typeCopy);
                        fragment.startActivityForResult(intent, 260);
                    }

                    //刷新全局未读数字
                    MainActivity.currentInstance.refreshBadge(MainActivity.TAB_MESSAGE);
                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    class MessageViewHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {
        private ImageView avatarView;
        private TextView unreadBadge;
        private TextView newPositionBadge;
        private TextView titleView;
        private TextView dateView;
        private TextView contentView;
        private TextView deleteView;
        private RelativeLayout itemLayout;
        private SwipeMenuLayout swipeMenu;
        private HighlightTextView companyNameView;

        public MessageViewHolder(@NonNull View view) {
            super(view);

            avatarView = (RoundedImageView) view.findViewById(R.id.iv_head);
            unreadBadge = (TextView) view.findViewById(R.id.tv_unReadCount);
            newPositionBadge = (TextView) view.findViewById(R.id.tv_unReadCountNewPosition);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            dateView = (TextView) view.findViewById(R.id.tv_date);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            deleteView = (TextView) view.findViewById(R.id.tv_del);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
            swipeMenu = (SwipeMenuLayout) view.findViewById(R.id.swipeMenuLayout);
            companyNameView = (HighlightTextView) view.findViewById(R.id.tv_companyName);

            // itemSpacing belongs to the adapter, not the holder, and each new holder overwrites
            // it. It is half the content text size in dp: a 42px text size at density 3 gives
            // 14dp, so 7.
            itemSpacing = AppUtils.px2dip(activity, contentView.getTextSize())/2;
        }
    }

    /**
     * The passed list is kept and read by reference.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The first ten characters are treated as the day part and the rest as the time. Today shows
     * the time, yesterday shows 昨天, and older dates show the day part. A non-empty string shorter
     * than ten characters throws, which the caller's catch absorbs.
     */
    private String formatDate(String date) {
        if (TextUtils.isEmpty(date)) return "";

        if (DateUtils.isToday(date)) {
            date = date.substring(10, date.length()).trim();
        } else if (DateUtils.isYesterday(date)) {
            date = "昨天";
        } else {
            date = date.substring(0, 10);
        }

        return date;
    }

    /**
     * Only a successful fetch triggers a full rebind. Failures and exceptions are ignored, so the
     * row keeps the fallback name, which may be empty.
     */
    public void loadUserInfo(final String accid) {
        ImManager.getInstance().fetchUserInfoWithCallback(accid, new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> param) {
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }
}
