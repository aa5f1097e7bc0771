/*
 * Shows a paged list of forum posts in one of three modes: the main feed, the user's own posts
 * ("myPost") or the posts the user joined ("myJoin"), chosen by the whichPage value in the
 * fragment arguments. newInstance stores a string map as arguments, onCreate copies it into
 * requestParams, and onCreateView calls updatePageMode, which reads the mode, sets up the title
 * bars and calls loadGossipList. That request replaces or extends items, and GossipAdapter renders
 * them. requestParams is reused as the body of every request (list, delete, like), so each sender
 * clears it first. Like and reply state per post lives in static maps shared by all instances, and
 * results from the release and detail screens come back through onActivityResult to insert or
 * remove a post without a reload.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.GossipEntrancePopup;
import com.lorrera.bluecollar.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GossipFragment extends BaseFragment {

    /**
     * Static, so like flags outlive list reloads and are shared by every instance; keys are
     * gossip_id values and only the value "true" counts as liked. updatePageMode clears it each
     * time a view is created.
     */
    public static final HashMap<String, String> likedFlagMap = new HashMap<>();
    /**
     * Read in bindPraiseAndComment: when a post id maps to "true", the comment count shown comes
     * from replyCountMap instead of the server's comments field.
     */
    public static final HashMap<String, String> replyFlagMap = new HashMap<>();
    /**
     * Looked up only for ids that replyFlagMap marks; updatePageMode clears the two flag maps but
     * not this one.
     */
    public static final HashMap<String, String> replyCountMap = new HashMap<>();
    public static Map<String, String> dataMap = new HashMap<>();
    /**
     * Set from data.unwatchcount on each main-feed (gossip_main) response, and set to 0 when that
     * count is not positive.
     */
    public static int unreadMessageCount = 0;
    /**
     * Reset to 0 on every main-feed response, just before MainActivity refreshes its badge.
     */
    public static int mainUnreadFlag = 0;
    private XListView listView;
    private GossipAdapter adapter;
    private ImageView ruleIcon;
    private LinearLayout dataDiv;
    private RelativeLayout ruleLayout;
    private RelativeLayout titleBar, myPostTitleBar;
    private ImageView publishButton, backButton2;
    private Animation likeAnimation;
    private Button messageButton;

    private boolean loadingFinished;
    /**
     * Server time from the first page's response, sent back as updateflag on later pages; reset to
     * empty on pull-to-refresh and on retry, so page 1 is requested without it.
     */
    private String updateTime = "";
    /**
     * Empty, "myPost" or "myJoin"; any other value is handled as the main feed. It is
     * package-visible so DeleteClickListener can read it.
     */
    String pageType = "";
    private int unwatchCount = 0;
    private boolean showDefaultImages = true;
    /**
     * Starts as a copy of the fragment arguments, then serves as the shared request body;
     * loadGossipList, deleteGossip and likeGossip each clear it before filling it.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Posts in display order; the adapter reads this list directly, so every change is followed by
     * notifyDataSetChanged.
     */
    private List<JSONObject> items = new ArrayList<>();

    /**
     * Image URLs keyed by row position as a string, written by getView and read by the handler
     * callback in the constructor; cleared on pull-to-refresh.
     */
    private HashMap<String, String> photoUrls = new HashMap<>();
    private HashMap<String, String> avatarUrls = new HashMap<>();
    private View rootView;

    public GossipFragment() {
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // arg1 and arg2 give a range of row positions, and the loop widens it by one on
                // each side, so 3 and 5 visit rows 2 through 6. For each row it reloads the post
                // photo and avatar of any view found by its URL tag.
                int start = message.arg1;
                int end = message.arg2;
                for (int i = start - 1; i < end + 1; i++) {
                    ImageView imageView = (ImageView) listView.findViewWithTag(photoUrls.get(String.valueOf(i)));
                    ImageView iv_gossipPhotoAvatar = (ImageView) listView.findViewWithTag(avatarUrls.get(String.valueOf(i)));
                    if (imageView != null) {
                        ImageLoader.getInstance().load(getActivity(), photoUrls.get(String.valueOf(i)), imageView, R.mipmap.morentupianx1);
                    }
                    if (iv_gossipPhotoAvatar != null) {
                        ImageLoader.getInstance().loadCircle(getActivity(), avatarUrls.get(String.valueOf(i)), iv_gossipPhotoAvatar, R.mipmap.morentouxiangx1);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Runs on every onCreateView. It applies the page mode to the title bars, clears the static
     * like and reply flags, shows the empty state when nothing is loaded yet, and starts a request
     * for the current page.
     */
    private void updatePageMode() {
        // pageType is read from the arguments before loadGossipList first clears requestParams and
        // reuses the map as the request body. Later calls keep the page type already read.
        if (requestParams.containsKey("whichPage")) {
            pageType = requestParams.get("whichPage");
        }
        likedFlagMap.clear();
        replyFlagMap.clear();
        // Both personal modes use the second title bar with their own title and hide the
        // unread-message button; the main feed keeps the first bar and may show the daily rule
        // tip.
        if ("myPost".equals(pageType)) {
            myPostTitleBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
            setTitleText("我发布的帖子");
            messageButton.setVisibility(View.GONE);
            backButton2.setVisibility(View.VISIBLE);
        } else if ("myJoin".equals(pageType)) {
            myPostTitleBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
            setTitleText("我参与的帖子");
            messageButton.setVisibility(View.GONE);
            backButton2.setVisibility(View.VISIBLE);
        } else {
            myPostTitleBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
            backButton2.setVisibility(View.VISIBLE);
            showRuleTip();
        }
        // items keeps its contents across view recreation, so this state is only shown when there
        // is nothing to display yet.
        if (items.size() == 0) {
            showStateWithEmpty(2311);
        }
        loadGossipList();
    }

    /**
     * Pull-to-refresh restarts at page 1 and clears both URL maps; load-more asks for the next
     * page, which loadGossipList appends to items.
     */
    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.listView);
        adapter = new GossipAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // updateTime is emptied so page 1 is fetched without the previous updateflag and a
                // new server time is stored.
                pageNo = 1;
                updateTime = "";
                photoUrls.clear();
                avatarUrls.clear();
                loadGossipList();
                listView.showRefreshResult();
            }
        });
        listView.setOnLoadListener(new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNo++;
                loadGossipList();
                listView.resetFooterState();
            }
        });
    }

    /**
     * Views are looked up once per inflated rootView; onCreateView calls this only while rootView
     * is null, so a cached view keeps these fields.
     */
    private void initViews() {
        initTitleBar(rootView);
        initLoadingView(rootView);
        initLoadFailView(rootView);
        publishButton = (ImageView) findViewClickable(rootView, R.id.iv_fabu, true);
        ruleIcon = (ImageView) findViewClickable(rootView, R.id.iv_gossipRule, true);
        messageButton = (Button) findViewClickable(rootView, R.id.bagua_message_btn, true);
        ruleLayout = (RelativeLayout) findViewClickable(rootView, R.id.rl_gossipRule, true);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.bagua_title_bar);
        myPostTitleBar = (RelativeLayout) rootView.findViewById(R.id.mypost_title_bar);
        dataDiv = (LinearLayout) rootView.findViewById(R.id.data_div);
        backButton2 = (ImageView) findViewClickable(rootView, R.id.iv_backMain, true);
        backButton2.setVisibility(View.VISIBLE);
        findViewClickable(rootView, R.id.iv_gossipMoreEntrance, true);
        initListView();
    }

    /**
     * Picks the endpoint from pageType and sends the page number, page size 15 and updateflag. On
     * success it resets items for page 1 or appends for later pages; for example, the second
     * load-more call sends page_pageno 3 and adds up to 15 posts after the 30 already held.
     */
    private void loadGossipList() {
        String uath_api = "gossip_main";
        if ("myPost".equals(pageType)) {
            uath_api = "gossip_person";
        } else if ("myJoin".equals(pageType)) {
            uath_api = "my_join_gossip";
        }

        // Cleared so keys left by the arguments, a delete or a like are not sent with the list
        // request.
        requestParams.clear();
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", updateTime);
        final String requestName = uath_api;
        NetWorkRequestUtils.sendRequest(getActivity(), uath_api, requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    if (jObject.optBoolean("success")) {
                        if (pageNo == 1) {
                            updateTime = jObject.optString("time");
                        }

                        // A page number of 1 or lower starts a new list, so a refresh replaces the
                        // posts instead of appending to them.
                        if (pageNo <= 1) {
                            loadingFinished = false;
                            items = null;
                            items = new ArrayList<>();
                        }

                        // The outer data object holds the unread count and, under its own nested
                        // data key, the array of posts.
                        JSONObject obj = jObject.optJSONObject("data");
                        unwatchCount = obj.optInt("unwatchcount");
                        // Only the main feed updates the unread button and the shared counters,
                        // then asks MainActivity to refresh its badge with 3.
                        if (requestName.equals("gossip_main")) {
                            mainUnreadFlag = 0;
                            if (unwatchCount > 0) {
                                messageButton.setText("你有" + unwatchCount + "条新消息");
                                messageButton.setVisibility(View.VISIBLE);
                                unreadMessageCount = unwatchCount;
                            } else {
                                messageButton.setVisibility(View.GONE);
                                unreadMessageCount = 0;
                            }
                            MainActivity.currentInstance.refreshBadge(3);
                        }

                        JSONArray array = obj.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            items.add(array.optJSONObject(i));
                        }
                        // XListView.checkLoadMore gets the page number, the page size 15 (matching
                        // page_pagesize) and the number of posts received.
                        listView.checkLoadMore(pageNo, 15, array.length());
                        // State 2312 makes showState show dataDiv; an empty result instead shows a
                        // message that depends on the page mode.
                        if (items != null && items.size() > 0) {
                            showStateWithEmpty(2312);
                        } else {
                            String desc = "暂无信息";
                            if ("myPost".equals(pageType)) {
                                desc = "您还没有发布的帖子";
                            } else if ("myJoin".equals(pageType)) {
                                desc = "您还没有参与的帖子";
                            }
                            showState(2313, desc);
                        }
                    } else {
                        // When posts are already shown, a failed page keeps them, reports 0
                        // received to the list and shows a toast; when there are none, the
                        // server's msg becomes the state text.
                        if (items != null && items.size() > 0) {
                            listView.checkLoadMore(pageNo, 15, 0);
                            ToastUtils.showShortToast("对不起，没找到您要的信息！");
                        } else {
                            showState(2313, jObject.optString("msg"));
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showState(2313, "对不起，没找到您要的信息！");
                }
            }
        });
    }

    /**
     * Shows the rule banner instead of the rule icon at most once per calendar day and swaps them
     * back after 3000 ms. The stored time is compared by its yyyy-MM-dd date in the device time
     * zone, so a tip shown at 23:59 is shown again at 00:01. A stored value of 0 means the tip was
     * never shown.
     */
    private void showRuleTip() {
        ruleLayout.setVisibility(View.GONE);
        ruleIcon.setVisibility(View.VISIBLE);

        boolean isFirstShowTip = false;
        long lastShowPopTime = PreferenceUtils.getGossipKeyboardTip();
        long currentTime = System.currentTimeMillis();

        if (lastShowPopTime == 0) {
            isFirstShowTip = true;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String lastDay = sdf.format(lastShowPopTime);
            String currentDay = sdf.format(currentTime);
            if (!lastDay.equals(currentDay)) {
                isFirstShowTip = true;
            }
        }
        if (isFirstShowTip) {
            ruleLayout.setVisibility(View.VISIBLE);
            ruleIcon.setVisibility(View.GONE);
            // The time is saved as soon as the banner is shown, so later calls on the same day
            // skip it.
            PreferenceUtils.setGossipKeyboardTip(currentTime);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ruleLayout.setVisibility(View.GONE);
                    ruleIcon.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }
    }

    @Override
    public void onLoadFailClick() {
        super.onLoadFailClick();
        pageNo = 1;
        updateTime = "";
        showStateWithEmpty(2311);
        loadGossipList();
    }

    @Override
    public void onBackClick() {
        // Only a GossipMyPostActivity host closes itself here.
        super.onBackClick();
        if (getActivity() instanceof GossipMyPostActivity) {
            requestParams = null;
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                removeGossipById(data.getStringExtra("gossip_id"));
            }
        } else if (requestCode == 546 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String gossip_data = data.getStringExtra("gossip_data");
                if (!TextUtils.isEmpty(gossip_data)) {
                    try {
                        JSONObject object = new JSONObject(gossip_data);
                        if (items != null) {
                            // A new post goes to the top unless the first item is pinned (is_top
                            // 2); with a pinned post at index 0, the new one lands at index 1.
                            if (!items.isEmpty() && items.get(0).optInt("is_top") == 2) {
                                items.add(1, object);
                            } else {
                                items.add(0, object);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bagua_message_btn://论坛消息
                AppUtils.startActivity(getActivity(), GossipReplyMessageListActivity.class);
                // The unread button is hidden once it is opened; the next main-feed response
                // decides whether it shows again.
                messageButton.setVisibility(View.GONE);
                break;
            case R.id.iv_backMain:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.iv_fabu:
                //发布
                Intent intent = new Intent(getActivity(), GossipReleaseActivity.class);
                // 546 is matched in onActivityResult to insert the published post.
                startActivityForResult(intent, 546);
                break;
            case R.id.iv_gossipMoreEntrance:
                new GossipEntrancePopup(getActivity()).showAsDropDown(v);
                break;
            case R.id.iv_gossipRule://规则
                // Opens the help page whose address is the configured web base plus a fixed path.
                AppUtils.startWebActivity(getActivity(), AppConfig.buildWebUrl() + "blueappgossiphelp", "1");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Reads the arguments before super.onCreate. Their whichPage key selects the page mode
            // in updatePageMode. A copy is taken, so the arguments a recreated fragment gets back
            // keep whichPage after loadGossipList clears requestParams.
            requestParams = new HashMap<>((HashMap<String, String>) getArguments().getSerializable("data"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bagua, container, false);
            initViews();
        }
        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent2 = (ViewGroup) rootView.getParent();
        if (parent2 != null) {
            parent2.removeView(rootView);
        }
        updatePageMode();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only the post photo map is cleared here; avatar URLs stay until the next refresh.
        photoUrls.clear();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is set to white only when the back button is hidden.
        if (backButton2 != null && backButton2.getVisibility() == View.GONE) {
            setStatusBarColor(R.color.white);
        }
    }

    /**
     * Removes the first post whose gossip_id equals the argument; an empty or unmatched id removes
     * nothing. When the list ends up empty, the state text is the own-posts message in every mode.
     */
    private void removeGossipById(String gossip_id) {
        try {
            for (int i = 0; i < items.size(); i++) {
                JSONObject object = items.get(i);
                String id = object.optString("gossip_id");
                if (!TextUtils.isEmpty(gossip_id) && gossip_id.equals(id)) {
                    items.remove(i);
                    break;
                }
            }
            if (items == null || items.size() <= 0) {
                showState(2313, "您还没有发布的帖子");
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除朋友圈
     */
    final void deleteGossip(final String gossip_id) {
        final boolean is_join = "myJoin".equals(pageType);
        // Clearing drops the list keys, so only gossip_id is sent.
        requestParams.clear();
        requestParams.put("gossip_id", gossip_id);
        NetWorkRequestUtils.sendRequest(getActivity(), is_join ? "delete_join_gossip" : "gossip_delete", requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    if (jObject.optBoolean("success")) {
                        ToastUtils.showShortToast("删除成功");
                        removeGossipById(gossip_id);
                        // Replaces any state removeGossipById set with the message for the current
                        // mode.
                        if (items.size() > 0) {
                            showStateWithEmpty(2312);
                        } else {
                            showState(2313, is_join ? "您还没有参与的帖子" : "您还没有发布的帖子");
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortToast(jObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 点赞
     */
    private void likeGossip(String gossip_id) {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showShortToast("网络不给力，请检查后重试");
            return;
        }
        requestParams.clear();
        requestParams.put("gossip_id", gossip_id);
        NetWorkRequestUtils.sendRequest(getActivity(), "gossip_good", requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    new JSONObject(response).optBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the map under "data" as a serializable, which onCreate reads back. A null map leaves
     * the fragment without arguments, so it opens in main-feed mode.
     */
    public static GossipFragment newInstance(HashMap<String, String> requestParams) {
        GossipFragment fragment = new GossipFragment();
        if (requestParams != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", requestParams);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void showState(int errId, String errStr) {
        // dataDiv is visible only for state 2312. The publish button follows the main title bar,
        // so it is hidden in both personal modes.
        super.showState(errId, errStr);
        dataDiv.setVisibility(errId == 2312 ? View.VISIBLE : View.GONE);
        publishButton.setVisibility(titleBar.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * is_gooded true shows the server count as liked and not clickable. A local "true" in
     * likedFlagMap shows the count plus one, so goods 4 shows 5. Otherwise the count is shown and
     * the view stays clickable. The comment text is the count, or "评" when it is "0".
     */
    private void bindPraiseAndComment(final RelativeLayout praiseDiv, final TextView praiseCountText, final TextView commentCountText, final String gossip_id, int goodCount, String replyCount, boolean is_gooded) {
        if (is_gooded) {
            updatePraiseView(praiseDiv, praiseCountText, goodCount, R.mipmap.gossip_fabulous_home_on_icon, false);
        } else {
            String liked = likedFlagMap.get(gossip_id);
            if ("true".equals(liked)) {
                updatePraiseView(praiseDiv, praiseCountText, goodCount + 1, R.mipmap.gossip_fabulous_home_on_icon, false);
            } else {
                updatePraiseView(praiseDiv, praiseCountText, goodCount, R.mipmap.gossip_fabulous_off_icon, true);
            }
        }

        String replyedFlag = replyFlagMap.get(gossip_id);
        if ("true".equals(replyedFlag)) {
            String counts = replyCountMap.get(gossip_id);
            commentCountText.setText(counts.equals("0") ? "评" : counts);
        } else {
            commentCountText.setText(replyCount.equals("0") ? "评" : replyCount);
        }
    }

    /**
     * A count of 0 shows "赞" instead of a number. Clickable rows get the grey color and the others
     * get the base color; the icon comes from the caller.
     */
    private void updatePraiseView(RelativeLayout praiseDiv, TextView praiseCountText, int goodCount, int resId, boolean clickable) {
        praiseDiv.setClickable(clickable);
        praiseCountText.setText(goodCount == 0 ? "赞" : goodCount + "");
        if (clickable) {
            praiseCountText.setTextColor(getResources().getColor(R.color.color_9ca0a3));
        } else {
            praiseCountText.setTextColor(getResources().getColor(R.color.base_color));
        }
        praiseCountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
    }

    /**
     * Holds the fragment and post id for one row's delete button and asks for confirmation in a
     * dialog whose text depends on the page mode; only confirming sends the delete.
     */
    class DeleteClickListener implements View.OnClickListener {
        final GossipFragment fragment;
        final String gossip_id;

        DeleteClickListener(GossipFragment gossipFragment, String gossip_id) {
            this.fragment = gossipFragment;
            this.gossip_id = gossip_id;
        }

        @Override
        public void onClick(View v) {
            final boolean is_join = "myJoin".equals(fragment.pageType);
            CommonHintDialog hintDialog = new CommonHintDialog(fragment.getActivity(), is_join ? "是否要删除参与的帖子？" : "是否要删除该条帖子?");
            hintDialog.setCanceledOnTouchOutside(false);
            hintDialog.show();
            hintDialog.setCallback(new DeleteConfirmListener(this));
        }

        class DeleteConfirmListener implements CommonHintDialog.ConfirmCallback {
            /**
             * Back-reference through which onConfirm reaches the fragment and the post id.
             */
            final DeleteClickListener clickListener;

            DeleteConfirmListener(DeleteClickListener d) {
                clickListener = d;
            }

            @Override
            public void onConfirm() {
                clickListener.fragment.deleteGossip(clickListener.gossip_id);
            }

            @Override
            public void onCancel() {
            }
        }
    }

    /**
     * Wires one row's praise, comment, delete, content and photo views. The praise listener is
     * attached only while the praise view is clickable, which is when the post is not liked yet.
     * Comment and content taps open the detail screen with request code 1025, whose result can
     * remove the post.
     */
    private void bindItemClicks(final TextView praiseCountText, final RelativeLayout praiseDiv, final RelativeLayout commentDiv, final RelativeLayout deleteDiv, LinearLayout contentDiv, final String gossip_id, final int goodCount, ImageView contentPhoto, final String photo, final TextView timeText, boolean is_self, final String albumUrl) {
        // 点赞
        if (praiseDiv.isClickable()) {
            praiseDiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkAvailable()) {
                        // Disabled at once so a second tap cannot send another like. The count is
                        // raised by one locally, and the id is stored in likedFlagMap so rebinding
                        // the row after scrolling keeps the liked look.
                        praiseDiv.setClickable(false);
                        likeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bagua_dianzan_anim);
                        // 发送点赞请求
                        likeGossip(gossip_id);
                        // With goodCount 4 this shows 5 immediately, without waiting for the
                        // server.
                        praiseCountText.setText((Integer.valueOf(goodCount) + 1) + "");
                        praiseCountText.setTextColor(getResources().getColor(R.color.base_color));
                        praiseCountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_fabulous_home_on_icon), null, null, null);
                        likedFlagMap.put(gossip_id, "true");
                    } else {
                        ToastUtils.showShortToast("网络不给力，请稍候再试！");
                    }
                }
            });
        }
        // 评论
        commentDiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GossipDetailActivity.class);
                intent.putExtra("gossip_id", gossip_id);
                startActivityForResult(intent, 1025);
            }
        });
        // 删除图标
        deleteDiv.setOnClickListener(new DeleteClickListener(this, gossip_id));
        // 跳转详情
        contentDiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GossipDetailActivity.class);
                intent.putExtra("gossip_id", gossip_id);
                startActivityForResult(intent, 1025);
            }
        });

        // 图片单击，进入大图页
        contentPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // albumUrl receives the item's album value and photo receives album_real, as
                // passed in from getView.
                LookAtTheBigPictureActivity.startSingle(getActivity(), albumUrl, photo);
            }
        });
    }

    /**
     * Renders items into rows, recycling convertView through a ViewHolder stored as its tag.
     */
    class GossipAdapter extends BaseAdapter {
        private Context context;

        public GossipAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds two sets of praise and comment views: praiseDiv and commentDiv in the main bottom
         * bar, and praise1Div and comment1Div in the personal-mode bar. getView fills only the set
         * that matches pageType.
         */
        class ViewHolder {
            ImageView userPhoto, contentPhoto;
            TextView userName, timeText, contentText, praiseCountText, commentCountText;
            TextView topTag, sexText, addressText;
            RelativeLayout bottomBar, deleteDiv, commentDiv, praiseDiv;
            RelativeLayout myPostBottom, comment1Div, praise1Div;
            TextView praise1Text, comment1Text;
            LinearLayout contentDiv;
        }

        @Override
        public View getView(int i, View itemView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            try {
                JSONObject rootJSONObject = items.get(i);
                // A recycled row already carries its ViewHolder; a new row is inflated and tagged
                // once.
                if (itemView != null) {
                    holder = (ViewHolder) itemView.getTag();
                } else {
                    itemView = LayoutInflater.from(context).inflate(R.layout.fragment_bagua_item, null);
                    holder = new ViewHolder();
                    holder.userPhoto = (ImageView) itemView.findViewById(R.id.bagua_user_photo);
                    holder.contentPhoto = (ImageView) itemView.findViewById(R.id.iv_gossipPhoto);
                    holder.userName = (TextView) itemView.findViewById(R.id.bagua_user_name);
                    holder.topTag = (TextView) itemView.findViewById(R.id.bagua_top);
                    holder.addressText = (TextView) itemView.findViewById(R.id.tv_userAddress);
                    holder.sexText = (TextView) itemView.findViewById(R.id.tv_userSex);
                    holder.timeText = (TextView) itemView.findViewById(R.id.bagua_time);
                    holder.contentText = (TextView) itemView.findViewById(R.id.bagua_content);
                    holder.praiseCountText = (TextView) itemView.findViewById(R.id.tv_baguaDianZan);
                    holder.commentCountText = (TextView) itemView.findViewById(R.id.tv_baguaPingLun);
                    holder.contentDiv = (LinearLayout) itemView.findViewById(R.id.content_div);
                    holder.bottomBar = (RelativeLayout) itemView.findViewById(R.id.rl_baguaFragmentBottom);
                    holder.myPostBottom = (RelativeLayout) itemView.findViewById(R.id.bagua_mypost_bottem);
                    holder.deleteDiv = (RelativeLayout) itemView.findViewById(R.id.bagua_delete_div);
                    holder.comment1Div = (RelativeLayout) itemView.findViewById(R.id.bagua_pinglun1_div);
                    holder.praise1Div = (RelativeLayout) itemView.findViewById(R.id.bagua_dianzan1_div);
                    holder.commentDiv = (RelativeLayout) itemView.findViewById(R.id.rl_baguaPingLun);
                    holder.praiseDiv = (RelativeLayout) itemView.findViewById(R.id.rl_bagua_dianzan_div);
                    holder.praise1Text = (TextView) itemView.findViewById(R.id.bagua_dianzan1);
                    holder.comment1Text = (TextView) itemView.findViewById(R.id.bagua_pinglun1);

                    itemView.setTag(holder);
                }

                // is_top 1 shows the 精华 tag and 2 shows the 置顶 tag; any other value hides it. Each
                // branch sets every property, so recycled rows do not keep the old style.
                int is_top = rootJSONObject.optInt("is_top");

                if (is_top == 1) {
                    holder.topTag.setText("精华");
                    holder.topTag.setTextColor(getResources().getColor(R.color.color_ff8a5c));
                    holder.topTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.bagua_jinghua_bg));
                    holder.topTag.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.jinghuax1), null, null, null);
                    holder.topTag.setVisibility(View.VISIBLE);
                } else if (is_top == 2) {
                    holder.topTag.setText("置顶");
                    holder.topTag.setTextColor(getResources().getColor(R.color.color_ff9600));
                    holder.topTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.bagua_zhiding_bg));
                    holder.topTag.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.zhidingtubiaox1), null, null, null);
                    holder.topTag.setVisibility(View.VISIBLE);
                } else {
                    holder.topTag.setVisibility(View.GONE);
                }

                boolean is_self = rootJSONObject.optBoolean("is_self");
                String sex = rootJSONObject.optString("sex");
                // A missing or empty sex is treated as "1"; any value other than "1" shows the
                // female label.
                sex = TextUtils.isEmpty(sex) ? "1" : sex;
                if(sex.equals("1")){
                    holder.sexText.setText("男");
                    holder.sexText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_male_icon),null,null,null);
                }else {
                    holder.sexText.setText("女");
                    holder.sexText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_female_icon),null,null,null);
                }
                // The personal modes swap in the second bottom bar, whose views are bound further
                // down.
                if ("myPost".equals(pageType) || "myJoin".equals(pageType)) {
                    holder.bottomBar.setVisibility(View.GONE);
                    holder.myPostBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomBar.setVisibility(View.VISIBLE);
                    holder.myPostBottom.setVisibility(View.GONE);
                }

                // Placeholders are set first so a recycled row does not show the previous post's
                // images while new ones load.
                if (showDefaultImages) {
                    holder.contentPhoto.setImageResource(R.mipmap.morentupianx1);
                    holder.userPhoto.setImageResource(R.mipmap.morentouxiangx1);
                }
                String photoThumb = rootJSONObject.optString("photo");
                // Row positions are the map keys, so these entries match rows only for the current
                // order of items.
                avatarUrls.put(String.valueOf(i), photoThumb);
                String photo = rootJSONObject.optString("album");
                // album_real is required (getString) and is what the big-picture screen receives;
                // album is the image shown in the row.
                String photoReal = rootJSONObject.getString("album_real");
                photoUrls.put(String.valueOf(i), photo);

                // Posts without an album hide the photo view.
                if (!TextUtils.isEmpty(photo)) {
                    holder.contentPhoto.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().load(getActivity(), photo, holder.contentPhoto, R.mipmap.morentupianx1);
                } else {
                    holder.contentPhoto.setVisibility(View.GONE);
                    holder.contentPhoto.setImageResource(R.mipmap.morentupianx1);
                }

                if (!TextUtils.isEmpty(photoThumb)) {
                    ImageLoader.getInstance().loadCircle(getActivity(), photoThumb, holder.userPhoto, R.mipmap.morentouxiangx1);
                } else {
                    holder.userPhoto.setImageResource(R.mipmap.morentouxiangx1);
                }

                String gossip_id = rootJSONObject.getString("gossip_id");
                String commentCount = rootJSONObject.getString("comments");

                holder.userName.setText(rootJSONObject.getString("name"));
                String addressStr = rootJSONObject.optString("area_name");
                holder.addressText.setText(TextUtils.isEmpty(addressStr)?"未知":addressStr);
                // Official posts drop the address icon and the sex label.
                boolean isOfficial = rootJSONObject.optBoolean("is_official");
                if(isOfficial){
                    holder.addressText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                    holder.sexText.setVisibility(View.GONE);
                }else{
                    holder.addressText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_address_icon),null,null,null);
                    holder.sexText.setVisibility(View.VISIBLE);
                }

                holder.contentText.setText(rootJSONObject.getString("content"));
                holder.timeText.setText(rootJSONObject.getString("create_time"));
                final boolean is_gooded = rootJSONObject.getBoolean("is_gooded");
                final String goods = rootJSONObject.getString("goods");
                // goods is parsed with Integer.valueOf; a non-numeric value throws and is caught
                // below.
                if ("myPost".equals(pageType) || "myJoin".equals(pageType)) {
                    bindPraiseAndComment(holder.praise1Div, holder.praise1Text, holder.comment1Text, gossip_id, Integer.valueOf(goods), commentCount, is_gooded);
                    bindItemClicks(holder.praise1Text, holder.praise1Div, holder.comment1Div, holder.deleteDiv, holder.contentDiv, gossip_id, Integer.valueOf(goods), holder.contentPhoto, photoReal, holder.timeText, is_self, photo);
                } else {
                    bindPraiseAndComment(holder.praiseDiv, holder.praiseCountText, holder.commentCountText, gossip_id, Integer.valueOf(goods), commentCount, is_gooded);
                    bindItemClicks(holder.praiseCountText, holder.praiseDiv, holder.commentDiv, holder.deleteDiv, holder.contentDiv, gossip_id, Integer.valueOf(goods), holder.contentPhoto, photoReal, holder.timeText, is_self, photo);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return itemView;
        }
    }
}
