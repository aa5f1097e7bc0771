/*
 * Builds the message tab as one list, with stored system-message entries first and IM recent
 * contacts after them, and pushes their unread totals to the main tab badge. Each resume migrates
 * old message files, re-queries recent contacts (logging in to IM first) and fetches new system
 * messages. Both results end in showItems, which rebuilds the shared items list from the stored
 * entries and the last contact snapshot. Contact names are fetched per unknown account into
 * communicateStore. The recent-contact observer keeps the list up to date between resumes.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.MessageFragmentAdapter;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.AppFilePaths;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.CacheUtils;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.communicate.store.ChatContactStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息tab：系统消息入口（1 通知、2 职位推荐，保存在用户偏好中，详情在各自的消息文件里）在前，
 * 聊天会话（IM 最近联系人，对方名称与公司来自 get_communicate_info）在后；未读数计入消息tab角标。
 */
public class MessageFragment extends BaseFragment {
    private View rootView;
    private MessageFragmentAdapter adapter;
    private final ChatContactStore communicateStore = new ChatContactStore();
    /**
     * A single list instance is shared with the adapter and refilled in place by showItems.
     */
    private final List<Object> items = new ArrayList<>();
    private List<RecentContact> recentContacts = new ArrayList<>();
    /**
     * Any change to recent contacts triggers a full re-query rather than merging the pushed list.
     */
    private final Observer<List<RecentContact>> recentObserver = contacts -> loadConversations();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and the observer are created only once; later calls reuse the same root view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, container, false);
            initTitleBar(rootView);
            setBackVisible(false);
            setTitleText("消息");
            RecyclerView recyclerView = findView(rootView, R.id.rv_message);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new MessageFragmentAdapter(getActivity(), this);
            recyclerView.setAdapter(adapter);
            adapter.setItems(items);
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the cached root is detached from its old container
        // before being returned again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Migration runs before anything reads message files or entries.
        AppFilePaths.migrateSystemMessages();
        loadConversations();
        requestSystemMessages();
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer added in onCreateView, matching its single registration.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        super.onDestroy();
    }

    public ChatContactStore getCommunicateStore() {
        return communicateStore;
    }

    /**
     * 删除一行：0 为与 contactId 的会话，其他为该类型的系统消息入口
     */
    public void removeUnreadType(int type, String contactId) {
        if (type == 0) {
            // Stops at the first matching contact; the break also avoids modifying the list while
            // the loop is iterating it.
            for (RecentContact contact : recentContacts) {
                if (TextUtils.equals(contact.getContactId(), contactId)) {
                    NIMClient.getService(MsgService.class).deleteRecentContact(contact);
                    recentContacts.remove(contact);
                    break;
                }
            }
        } else {
            // All stored entries whose type field matches are removed, and the remaining array is
            // saved back.
            PreferenceUtils.setUserScopedString(JsonUtils.removeObjectByField(readSystemEntries(), "type", String.valueOf(type)).toString());
        }
        showItems();
    }

    private void loadConversations() {
        ImManager.getInstance().login();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> contacts) {
                // Copied into a mutable list so removeUnreadType can remove from it; on failure or
                // exception the previous snapshot is kept.
                recentContacts = new ArrayList<>(contacts);
                showItems();
                loadContactInfo();
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * 还不知道的会话对方：向服务器取名称与公司，存入 communicateStore
     */
    private void loadContactInfo() {
        for (RecentContact contact : recentContacts) {
            final String account = contact.getContactId();
            // Accounts already in the store are skipped, so each pass requests only the unknown
            // ones, one request per account.
            if (communicateStore.getContact(account) != null) {
                continue;
            }
            NetWorkRequestUtils.sendRequest(getActivity(), "get_communicate_info&account_id=" + account, null, response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray data = json.optJSONArray("data");
                    if (json.optBoolean("success") && data != null && data.length() > 0) {
                        // Only the first data element is used.
                        communicateStore.updateFromJson(account, data.optJSONObject(0));
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            });
        }
    }

    private JSONArray readSystemEntries() {
        String cache = PreferenceUtils.getUserScopedString();
        try {
            // An empty or unparsable preference yields an empty array, so the next save overwrites
            // the bad value.
            return TextUtils.isEmpty(cache) ? new JSONArray() : new JSONArray(cache);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void showItems() {
        items.clear();
        int systemUnread = 0;
        JSONArray entries = readSystemEntries();
        for (int i = 0; i < entries.length(); i++) {
            items.add(entries.optJSONObject(i));
            systemUnread += entries.optJSONObject(i).optInt("unReadCount");
        }
        int chatUnread = 0;
        for (RecentContact contact : recentContacts) {
            items.add(contact);
            chatUnread += contact.getUnreadCount();
        }
        // Example: entries with unReadCount 2 and 1, plus contacts with 4 and 0 unread, give
        // mainTabIndex 4 and mainTabSubIndex 3.
        AppConfig.mainTabIndex = chatUnread;
        AppConfig.mainTabSubIndex = systemUnread;
        adapter.setItems(items);
        // The badge refresh is skipped when there is no current MainActivity.
        if (MainActivity.currentInstance != null) {
            MainActivity.currentInstance.refreshBadge(MainActivity.TAB_MESSAGE);
        }
    }

    /**
     * 新的系统消息（home_data&type=3 的 msg_lisg）：职位推荐（msg_code T0103、T0106）归入类型 2，其余归入类型 1
     */
    private void requestSystemMessages() {
        // Without a login token no request is made, and stored entries are left as they are.
        if (TextUtils.isEmpty(PreferenceUtils.getLoginToken())) {
            return;
        }
        NetWorkRequestUtils.sendRequest(getActivity(), "home_data&type=3", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray dataArray = json.optJSONArray("data");
                if (!json.optBoolean("success") || dataArray == null || dataArray.length() == 0) {
                    return;
                }
                // Messages sit under data[0].data.msg_lisg; a missing level at any step ends the
                // handler without changes.
                JSONObject data = dataArray.optJSONObject(0).optJSONObject("data");
                JSONArray messages = data == null ? null : data.optJSONArray("msg_lisg");
                if (messages == null || messages.length() == 0) {
                    return;
                }
                JSONArray notices = new JSONArray();
                JSONArray recommends = new JSONArray();
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.optJSONObject(i);
                    String msgCode = message.optString("msg_code");
                    // Example: codes T0103, T0201 and T0106 give two recommendations and one
                    // notice.
                    if (msgCode.equals("T0103") || msgCode.equals("T0106")) {
                        recommends.put(message);
                    } else {
                        notices.put(message);
                    }
                }
                saveSystemMessages(1, "通知消息", notices);
                saveSystemMessages(2, "职位推荐", recommends);
                // Both types are saved before a single rebuild; the broad catch also covers
                // JSONExceptions thrown while saving.
                showItems();
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        });
    }

    /**
     * 新消息在前写入该类型的消息文件，入口显示最新一条，未读数加上新消息数
     */
    private void saveSystemMessages(int type, String title, JSONArray newMessages) throws JSONException {
        // An empty batch leaves both the message file and the entry untouched, so its unread count
        // does not change.
        if (newMessages.length() == 0) {
            return;
        }
        int count = newMessages.length();
        // The entry's preview shows the batch's first message.
        JSONObject newest = newMessages.optJSONObject(0);
        String path = AppFilePaths.getMessageFilePath(type);
        String saved = CacheUtils.readFile(path);
        CacheUtils.writeFile(path, JsonUtils.appendArray(newMessages, TextUtils.isEmpty(saved) ? null : new JSONArray(saved)).toString());

        JSONArray entries = readSystemEntries();
        JSONObject entry = null;
        for (int i = 0; i < entries.length(); i++) {
            // Types are compared as strings, so an entry stored with either a numeric or a string
            // type matches; with no break, the last match wins.
            if (String.valueOf(type).equals(entries.optJSONObject(i).optString("type"))) {
                entry = entries.optJSONObject(i);
            }
        }
        if (entry == null) {
            entry = new JSONObject();
            entry.put("type", type);
            entries.put(entry);
        }
        entry.put("title", title);
        entry.put("content", newest.optString("content"));
        entry.put("date", newest.optString("date"));
        // Unread counts accumulate across fetches until the entry is removed; for example, 3
        // stored plus a batch of 2 gives 5.
        entry.put("unReadCount", entry.optInt("unReadCount") + count);
        PreferenceUtils.setUserScopedString(entries.toString());
    }
}
