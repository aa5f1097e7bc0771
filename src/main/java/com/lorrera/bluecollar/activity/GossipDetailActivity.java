/*
 * Shows one gossip post with its comments and lets the user like it, comment on it, reply to
 * comments, delete or report posts and comments. onCreate binds the header views, and loadDetail
 * requests "gossip_detail" to fill the header and jsonArray, which CommentAdapter draws below the
 * header in the XListView. A new comment or reply is added to jsonArray and localArray at once,
 * and sendReply later writes the server's comment_id into the matching localArray entry. Deletes
 * go through confirmDeleteComment and removeLocalComment. tzsc holds the net local change in
 * comment count; it is added to zongpinglunCount for display, for GossipFragment's static maps,
 * and for the "reportCount" result returned on back.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.GossipInputDialog;
import com.lorrera.bluecollar.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the header photo, the linked job or company, the like button and the input
 * bar. Title-bar back and right clicks arrive through the BaseActivity hooks overridden below.
 */
public class GossipDetailActivity extends BaseActivity implements View.OnClickListener{
    /**网络请求参数*/
    private HashMap<String, String> requestParams = new HashMap<String, String>();
    /**帖子id*/
    private String gossipId = "";
    /**所有评论数*/
    private int zongpinglunCount = 0;
    /**点赞数*/
    private String dianzanCount = "";
    /**是否点赞*/
    private boolean isDianZan = false;
    /**是否回复*/
    private boolean isReply = false;
    /**是否删除了自己的评论*/
    private boolean isDeleteReply = false;

    /**评论列表*/
    private JSONArray jsonArray = new JSONArray();
    /**评论临时列表*/
    private JSONArray tempJsonArray = new JSONArray();
    /**评论列表适配器*/
    private CommentAdapter commentAdapter = null;
    /**评论页码*/
    private int pageNo2 = 1;

    /**
     * Refreshed from "anonymity" on each load. It is the name written on locally added comments
     * and is sent as "name" by sendReply.
     */
    private String anonymity = "";

    /**
     * Refreshed together on each load. anonyarea is the area shown on local comments, anonyareaid
     * is sent as "area_id", and anonyphoto is sent as "photo" and used as the avatar on post-level
     * comments and on replies started from the action icon.
     */
    private String anonyarea = "";
    private String anonyareaid = "";
    private String anonyphoto = "";

    /**
     * Starts as "1" and is overwritten by "person_sex" on each load. It is written as "sex" into
     * local comments. An empty value from the server makes the adapter fall back to "1" anyway.
     */
    private String sexS = "1";

    //关联的职位或公司标识
    private String flag;

    /**
     * Sent as "limit_time". It is empty on the first request and is replaced by the top-level
     * "time" after each successful load, so a retry sends the server's last time.
     */
    private String limitTime = "";

    //本地新增评论的序号
    private int unique_id = 0;
    //该页面新增的本地评论
    private JSONArray localArray = new JSONArray();
    /**本页新增评论数减去删除数*/
    private int tzsc = 0;

    /**
     * nopinglun_div and most fields below come from detailHeadView, inflated in initViews.
     * dianzan_div, data_div and bottom_div come from the activity layout instead.
     */
    private RelativeLayout nopinglun_div;
    private ImageView dianzan_div, bagua_user_photo, iv_gossipPhoto;
    private LinearLayout data_div, bottom_div;
    private TextView sexView, timeView, contentView
            ,aooView, tv_seePosition, tv_comment, tv_dianZan, tvAddress;

    /**
     * Gets detailHeadView as its header, so the post body scrolls together with the comment rows.
     */
    private XListView listView;

    private LinearLayout detailHeadView;

    private TextView nameView;
    /**
     * Each list holds a single URL, rebuilt on every successful load. They are passed as a pair to
     * the picture viewer.
     */
    private ArrayList<String> big_url = new ArrayList<String>();
    private ArrayList<String> small_url = new ArrayList<String>();

    /**************     缓存     *****************/
    private Map<String, String> dataMap = new HashMap<String, String>();
	@Override
	public void onBackPressed() {
	    // reportCount is the server total plus the net local change. For example, 12 on the
	    // server, two comments posted and one deleted give 12 + 1 = "13".
	    if (isDianZan || isReply || isDeleteReply) {
            Intent i = new Intent();
            i.putExtra("reportCount", ""+(zongpinglunCount+tzsc));
            setResult(Activity.RESULT_OK,i);
		}
		finish();
		super.onBackPressed();
	}

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_gossipPhoto:
                LookAtTheBigPictureActivity.start(this, 0, small_url, big_url);
                break;
            case R.id.tv_seePosition:
                // gossipType and flag are set only by bindGossipInfo. With "1", flag is passed as
                // the job to open; with "2", it goes out as the "company_id" extra.
                if (gossipType.equals("1")) {
                    JobDetailsSlideActivity.startDetails(this,
                            GossipDetailActivity.class.getSimpleName(),
                            flag);

                } else if (gossipType.equals("2")) {
                    AppUtils.startActivityWithExtras(this,
                            CompanyDetailActivity.class, "company_id", flag);
                }

                break;

            case R.id.dianzan_div:
                // The UI switches to liked before the request and does not depend on its result.
                // Disabling the button blocks a second like, and likedFlagMap keeps the liked look on
                // reload.
                dianzan_div.setClickable(false);
                dianzan_div.setImageResource(R.mipmap.gossip_fabulous_big_on_icon);
                isDianZan = true;
                gossipLike(gossipId);
                GossipFragment.likedFlagMap.put(gossipId, "true");
                // gossipLike only shows a toast and returns when offline. The liked icon, the
                // disabled button, the flag map entry and the raised count are applied here in
                // either case.
                tv_dianZan.setText((Integer.valueOf(dianzanCount)+1)+"");
                break;

            case R.id.tv_input:
                // A post-level comment dialog: an empty reply-to name, with gossipId as its
                // target.
                final GossipInputDialog gossipInputDialog = new GossipInputDialog(
                        GossipDetailActivity.this, "", gossipId);
                gossipInputDialog.show();
                gossipInputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // Back dismisses the dialog. Returning false still lets the dialog's own
                        // key handling run.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (gossipInputDialog != null) {
                                if (gossipInputDialog.isShowing()) {
                                    gossipInputDialog.dismiss();
                                }
                            }
                        }
                        return false;
                    }
                });
                gossipInputDialog.setOnSendListener(new GossipInputDialog.OnSendListener() {
                    @Override
                    public void onSend(String content) {
                        // The network check comes before dismiss, so when offline the dialog stays
                        // open and nothing is added.
                        if (!AppUtils.isNetworkAvailable()) {
                            ToastUtils.showShortToast("网络不给力，请稍后在试");
                            return;
                        }
                        gossipInputDialog.dismiss();
                        // Each local comment gets the next sequence number, for example 1 and then
                        // 2. The same number goes to addLocalComment and to sendReply, so the
                        // server's echoed unique_id can be matched back to the entry.
                        unique_id++;
                        // The reply text, reply-to name and comment_id are all empty, so the
                        // adapter shows no quoted reply for this row.
                        addLocalComment(anonymity,
                                anonyarea, "刚刚",
                                anonyphoto, content, "", "", "",unique_id);
                        sendReply("", content, unique_id);
                        // Raises the shown count right away. For example, 12 on the server becomes
                        // "13" after the first post.
                        tzsc++;
                        tv_comment.setText((""+(zongpinglunCount+tzsc)));
                        GossipFragment.replyFlagMap.put(gossipId, "true");
                        GossipFragment.replyCountMap.put(gossipId, ""+(zongpinglunCount+tzsc));
                        isReply = true;
                        // jsonArray already holds the new entry at this point, so the
                        // empty-comments hint is hidden.
                        if (null != jsonArray && jsonArray.length() > 0) {
                            nopinglun_div.setVisibility(View.GONE);
                        } else {
                            nopinglun_div.setVisibility(View.VISIBLE);
                        }
                        try {
                            // Resets this post's entry in the fragment's shared map to an empty
                            // string.
                            GossipFragment.dataMap.put(gossipId, "");
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. initViews reads gossipId and inflates detailHeadView, initListView
        // attaches that header, and only then does loadDetail fill the views.
        setContentView(R.layout.activity_bagua_detail);
        initViews();
        showStateOnly(2311);
        initListView();
        loadDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The adapter reads the jsonArray field on every call, so later reassignments of the field
     * show up after notifyDataSetChanged.
     */
    private void initListView() {
        listView = (XListView) findViewById(R.id.listView);
        listView.addHeaderView(detailHeadView);
        commentAdapter = new CommentAdapter(this);
        listView.setAdapter(commentAdapter);
    }

	private void loadDetail() {
        // The request sends gossipId, the last limitTime, pageNo2 and pageSize under the "page_"
        // keys.
        requestParams.clear();
		requestParams.put("gossip_id", gossipId);
        requestParams.put("limit_time", limitTime);
        requestParams.put("page_pageno", "" + pageNo2);
        requestParams.put("page_pagesize", "" + pageSize);

        NetWorkRequestUtils.sendRequest(this, "gossip_detail", requestParams,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                // pageNo2 is only assigned here, so from its initial 1 each
                                // successful load starts jsonArray afresh instead of appending to
                                // the previous list.
                                if (pageNo2 <= 1) {
                                    pageNo2 = 1;
                                    jsonArray = null;
                                    jsonArray = new JSONArray();
                                }
                                JSONObject gossipData = jsonObject.optJSONObject("data");
                                ImageLoader.getInstance().loadForActivity(GossipDetailActivity.this, gossipData.optString("photo"), bagua_user_photo, R.mipmap.morentouxiangx1);
                                ImageLoader.getInstance().loadCircle(GossipDetailActivity.this, gossipData.optString("photo"), bagua_user_photo, R.mipmap.morentouxiangx1);

                                String photoSmall = gossipData.optString("album");
                                String photo = gossipData.optString("album_real");
                                // bindGossipInfo does nothing when "gossip_other_data" is missing.
                                JSONObject groupOther = gossipData.optJSONObject("gossip_other_data");
                                bindGossipInfo(groupOther);
                                // Replaced on every successful load; the picture viewer opens
                                // at index 0.
                                big_url.clear();
                                small_url.clear();
                                big_url.add(photo);
                                small_url.add(photoSmall);
                                // An empty "album" hides the post photo. The URL lists are still
                                // filled, holding an empty string.
                                if (TextUtils.isEmpty(photoSmall)) {
                                    iv_gossipPhoto.setVisibility(View.GONE);
                                } else {
                                    iv_gossipPhoto.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().load(GossipDetailActivity.this,
                                            photoSmall, iv_gossipPhoto, R.mipmap.morentupianx1);
                                }
                                String sex = gossipData.optString("sex");
                                // A missing or empty sex counts as "1" (男). Any other value shows
                                // 女 with the female icon.
                                if (TextUtils.isEmpty(sex)) {
                                    sex = "1";
                                }
                                if (sex.equals("1")) {
                                    sexView.setText("男");
                                    sexView.setCompoundDrawablesWithIntrinsicBounds(
                                            getResources().getDrawable(R.mipmap.gossip_male_icon), null, null, null);
                                } else {
                                    sexView.setText("女");
                                    sexView.setCompoundDrawablesWithIntrinsicBounds(
                                            getResources().getDrawable(R.mipmap.gossip_female_icon), null, null, null);
                                }

                                // These values are kept for later local comments and for
                                // sendReply's parameters, not for display here.
                                sexS = gossipData.optString("person_sex");
                                anonymity = gossipData.optString("anonymity");
                                anonyphoto = gossipData.optString("anonyphoto");
                                anonyarea = gossipData.optString("anonyarea");
                                anonyareaid = gossipData.optString("anonyareaid");

                                // The top-level "time" is taken, not a field of "data".
                                limitTime = jsonObject.optString("time");
                                nameView.setText(gossipData.optString("name"));
                                tvAddress.setText(gossipData.optString("area_name"));


                                // is_self picks the right title text, and onRightClick branches on
                                // exactly that text: "删除" leads to the delete dialog, "举报" to the
                                // report screen.
                                if (gossipData.optBoolean("is_self")) {
                                    aooView.setText("删除");
                                } else {
                                    aooView.setText("举报");
                                }
                                // Official posts drop the address icon and hide the sex label and
                                // the right title view, so neither delete nor report can be
                                // reached.
                                if (gossipData.optBoolean("is_official")) {
                                    tvAddress.setCompoundDrawablesWithIntrinsicBounds(null
                                            , null, null, null);
                                    sexView.setVisibility(View.GONE);
                                    aooView.setVisibility(View.GONE);
                                } else {
                                    tvAddress.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.gossip_address_icon)
                                            , null, null, null);
                                    sexView.setVisibility(View.VISIBLE);
                                    aooView.setVisibility(View.VISIBLE);
                                }
                                timeView.setText(gossipData.optString("create_time"));
                                contentView.setText(gossipData.optString("content"));

                                // getJSONObject and getInt throw JSONException when "page" or its
                                // total is missing. The catch below only prints it, so the later
                                // fields and the final state call are skipped.
                                zongpinglunCount = jsonObject.getJSONObject("page").getInt(
                                        "page_totalnum");
                                tv_comment.setText(zongpinglunCount + "");
                                dianzanCount = gossipData.optString("goods");
                                // When the server says already liked, its "goods" count is shown
                                // as is and the button stays disabled.
                                if (gossipData.optBoolean("is_gooded")) {
                                    dianzan_div.setClickable(false);
                                    dianzan_div.setImageResource(R.mipmap.gossip_fabulous_big_on_icon);
                                    tv_dianZan.setText(dianzanCount);
                                } else {
                                    // When the server reports no like but GossipFragment.likedFlagMap
                                    // marks this post, the liked state is shown with goods plus
                                    // one. For example, goods "7" shows 8.
                                    if ("true".equals(GossipFragment.likedFlagMap.get(gossipId))) {
                                        dianzan_div.setClickable(false);
                                        dianzan_div.setImageResource(R.mipmap.gossip_fabulous_big_on_icon);
                                        tv_dianZan.setText((Integer.valueOf(dianzanCount)+1)+"");
                                    } else {
                                        dianzan_div.setClickable(true);
                                        dianzan_div.setImageResource(R.mipmap.gossip_fabulous_big_off_icon);
                                        tv_dianZan.setText(dianzanCount);
                                    }
                                }
                                // getJSONArray throws if "comments" is absent. The same catch
                                // applies, and no comments are added.
                                JSONArray info = gossipData.getJSONArray("comments");
                                for (int i = 0; i < info.length(); i++) {
                                    jsonArray.put(info.getJSONObject(i));
                                }
                                // Passes the page number, 15 and the number of comments fetched to
                                // XListView's load-more check.
                                listView.checkLoadMore(pageNo2, 15, info.length());
                                if (null != jsonArray && jsonArray.length() > 0) {
                                    nopinglun_div.setVisibility(View.GONE);
                                } else {
                                    nopinglun_div.setVisibility(View.VISIBLE);
                                }
                                // Reached only when every parse step above succeeded. showState
                                // keeps data_div and bottom_div visible only for this code.
                                showStateOnly(2312);
                            } else {
                                // On failure, the server's "msg" is shown when online and a fixed
                                // network message when offline.
                                if (AppUtils.isNetworkAvailable()) {
                                    showState(2313, jsonObject.optString("msg"));
                                } else {
                                    showState(2313, "网络不给力，请稍候再试！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
	}

    /**初始化*/
	public void initViews(){
		// Title bar, loading and load-fail views are set up before any showState call can touch
		// them.
		initTitleBar();
		initLoadingViews();
		initLoadFailViews();
		
		setTitleText("八卦详情");
		setRightTitle(true, "");

        dataMap.clear();
        AnimationUtils.loadAnimation(this, R.anim.bagua_dianzan_anim);
		
		// The "gossip_id" intent extra is required here: every request and every shared-map key
		// below uses it.
		gossipId = getIntent().getStringExtra("gossip_id");
        GossipFragment.dataMap.put(gossipId, "");
        // The right title view doubles as the delete or report control. Its text is set in
        // loadDetail and read in onRightClick.
        aooView = getRightTitleView();
        data_div = (LinearLayout) findViewById(R.id.data_div);
        bottom_div = (LinearLayout) findViewById(R.id.bottom_div);

        dianzan_div = (ImageView) findViewById(R.id.dianzan_div);
        dianzan_div.setOnClickListener(this);

        // Inflated with no parent, then added as the list header in initListView.
        detailHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_bagua_detail_top, null);

        //头像
        bagua_user_photo = (ImageView) detailHeadView.findViewById(R.id.bagua_user_photo);
        iv_gossipPhoto = (ImageView) detailHeadView.findViewById(R.id.iv_gossipPhoto);
        //名字
        nameView = (TextView) detailHeadView.findViewById(R.id.bagua_user_name);
        //地址
        tvAddress = (TextView) detailHeadView.findViewById(R.id.tv_userAddress);
        //性别
        sexView = (TextView) detailHeadView.findViewById(R.id.tv_userSex);
        //时间
        timeView = (TextView) detailHeadView.findViewById(R.id.bagua_time);
        //内容
        contentView = (TextView) detailHeadView.findViewById(R.id.bagua_content);
        nopinglun_div = (RelativeLayout) detailHeadView.findViewById(R.id.nopinglun_div);
        tv_seePosition = (TextView) detailHeadView.findViewById(R.id.tv_seePosition);
        tv_comment = (TextView) detailHeadView.findViewById(R.id.tv_comment);
        tv_dianZan = (TextView) detailHeadView.findViewById(R.id.tv_dianZan);

        iv_gossipPhoto.setOnClickListener(this);
        tv_seePosition.setOnClickListener(this);
        findViewWithClick(R.id.tv_input, true);
	}

    private void likeComment(String commentId) {
        // Sends "gossip_comment_good". The reply is parsed but its result is not used; the row was
        // already updated by the adapter's click handler.
        requestParams.clear();
        requestParams.put("gossip_id", gossipId);
        requestParams.put("comment_id", commentId);
        NetWorkRequestUtils.sendRequest(this, "gossip_comment_good", requestParams,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            new JSONObject(result).optBoolean("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void deleteComment(final String commentId) {
        requestParams.clear();
        // Only "comment_id" is sent; gossip_id is not part of this request.
        requestParams.clear();
        requestParams.put("comment_id", commentId);
        NetWorkRequestUtils.sendRequest(this, "gossip_deletecomment", requestParams,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            // On success the row is removed locally by its server comment_id,
                            // which also lowers tzsc. On failure the server message is shown and
                            // the list is left as it was.
                            if (success) {
                                ToastUtils.showShortToast("删除成功");
                                removeLocalComment(commentId, "");
                            } else {
                                ToastUtils.showShortToast(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**删除帖子*/
    private void deleteGossip(final String gossipId) {
        // On success the deleted post's id goes back with RESULT_OK and the screen closes. This
        // result carries no "reportCount".
        requestParams.clear();
        requestParams.put("gossip_id", gossipId);
        NetWorkRequestUtils.sendRequest(this, "gossip_delete", requestParams,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                ToastUtils.showShortToast("删除成功");
                                Intent i = new Intent();
                                i.putExtra("gossip_id", gossipId);
                                setResult(Activity.RESULT_OK,i);
                                finish();
                            } else {
                                ToastUtils.showShortToast(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void gossipLike(String gossipId) {
        // When offline it shows a toast and sends nothing. The caller has already updated the UI
        // by then.
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showShortToast("网络不给力，请检查后重试");
            return;
        }
        requestParams.clear();
        requestParams.put("gossip_id", gossipId);
        NetWorkRequestUtils.sendRequest(this, "gossip_good", requestParams,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            // Only parses the reply; a failed like is not reflected in the UI.
                            new JSONObject(result).optBoolean("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Shows the same state as onCreate before reloading, with the current limitTime and
        // pageNo2.
        showStateOnly(2311);
        loadDetail();
    }

	@Override
	public void onBackClick() {
		super.onBackClick();
        // Same result rule as onBackPressed, plus hiding the soft keyboard before finishing.
        if (isDianZan || isReply || isDeleteReply) {
            Intent i = new Intent();
            i.putExtra("reportCount", "" +(zongpinglunCount+tzsc));
            setResult(Activity.RESULT_OK,i);
        }
        hideSoftInput();
		finish();
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
        // Compares against the literal "举报" set in loadDetail. Any other text, including the empty
        // initial one, leads to the delete confirmation.
        if (aooView.getText().toString().equals("举报")) {
            HashMap<String, String> intent = new HashMap<String, String>();
            intent.put("which", "gossip");
            intent.put("gossip_id", gossipId);
            AppUtils.startActivityWithExtras(this, GossipReportActivity.class, intent);
        } else {
            // Cancelling does nothing; confirming deletes the whole post on the server.
            final CommonHintDialog commonDialog = new CommonHintDialog(this, "是否要删除该条帖子?");
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.show();
            commonDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    deleteGossip(gossipId);
                }

                @Override
                public void onCancel() {

                }
            });
        }
	}

	@Override
	public void showLoadingDialog(String msg) {
		// Only delegates to BaseActivity.
		super.showLoadingDialog(msg);
	}

    /**
     * commentId is empty for a local comment whose server id has not arrived yet. Such rows are
     * then looked up by unique_id in localArray.
     */
    private void confirmDeleteComment(final String commentId, final String unique_id) {
        final CommonHintDialog commonDialog = new CommonHintDialog(this, "是否要删除该条评论?");
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.show();
        commonDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // If sendReply has already stored a server id for this unique_id, the comment is
                // deleted on the server. Otherwise it is only dropped locally by unique_id, with
                // no request sent.
                if (TextUtils.isEmpty(commentId)) {
                    String id = findCommentId(unique_id);
                    if (!TextUtils.isEmpty(id)) {
                        deleteComment(id);
                    } else {
                        removeLocalComment("",unique_id);
                    }
                } else {
                    deleteComment(commentId);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Scans localArray linearly; if several entries share a unique_id, the last match wins. It
     * returns "" when unique_id is empty, when nothing matches or when the server id has not been
     * stored yet.
     */
    private String findCommentId(String unique_id) {
        String cId = "";
        try {
            // Any exception during the scan is swallowed, and the result is whatever was found
            // before it.
            if (!TextUtils.isEmpty(unique_id) && !TextUtils.isEmpty(localArray.toString())
                    && localArray.length() > 0) {
                for (int i = 0; i < localArray.length(); i++) {
                    JSONObject tempJSON = localArray.getJSONObject(i);
                    if (tempJSON.optString("unique_id").equals(unique_id)) {
                        cId = tempJSON.optString("comment_id");
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return cId;
    }

    @Override
    public void showState(int stateCode, String msg) {
        super.showState(stateCode, msg);
        // data_div and bottom_div are visible only for state 2312; every other code hides both,
        // alongside BaseActivity's own handling.
        data_div.setVisibility(stateCode == 2312
            ? View.VISIBLE : View.GONE);
        bottom_div.setVisibility(stateCode == 2312
                ? View.VISIBLE : View.GONE);
    }

    /** 动态类型: 0 不显示, 1 查看该职位, 2 查看该公司 */
    private String gossipType;
    /**
     * A null object leaves gossipType, flag and tv_seePosition as they were. A type other than
     * "0", "1" or "2" shows the link with its text unchanged.
     */
    private void bindGossipInfo(JSONObject groupOther) {
        if (groupOther != null) {
            gossipType = groupOther.optString("gossip_type");
            tv_seePosition.setVisibility(gossipType.equals("0")
                    ? View.GONE : View.VISIBLE);
            if (gossipType.equals("1")) {
                tv_seePosition.setText("查看该职位");
            } else if (gossipType.equals("2")) {
                tv_seePosition.setText("查看该公司");
            }
            flag = groupOther.optString("flag");
        }
    }

    /**
     * Replies to one comment: the dialog is addressed to name and targets commentId. The local
     * entry stores the quoted text and author so the adapter can render "name:content".
     */
    private void showReplyDialog(final String commentId, final String photo, final String name,
                                 final String replayContent) {
        final GossipInputDialog gossipInputDialog = new GossipInputDialog(
                GossipDetailActivity.this, name, commentId);
        gossipInputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back dismisses the dialog; returning false keeps the dialog's own key handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (gossipInputDialog != null) {
                        if (gossipInputDialog.isShowing()) {
                            gossipInputDialog.dismiss();
                        }
                    }
                }
                return false;
            }
        });

        gossipInputDialog.setOnSendListener(new GossipInputDialog.OnSendListener() {
            @Override
            public void onSend(String content) {
                // Checked before dismiss, so an offline send keeps the dialog open and adds
                // nothing.
                if (!AppUtils.isNetworkAvailable()) {
                    ToastUtils.showShortToast("网络不给力，请稍后在试");
                    return;
                }
                gossipInputDialog.dismiss();
                // Same sequence scheme as post-level comments: one new number shared by the local
                // entry and the request.
                unique_id++;
                addLocalComment(anonymity,
                        anonyarea, "刚刚",
                        photo, content, replayContent, name, commentId, unique_id);
                // Unlike a post-level comment, the server receives the replied-to comment's id as
                // "comment_id".
                sendReply(commentId, content, unique_id);
                tzsc++;
                tv_comment.setText(""+(zongpinglunCount+tzsc));
                GossipFragment.replyFlagMap.put(gossipId, "true");
                GossipFragment.replyCountMap.put(gossipId, ""+(zongpinglunCount+tzsc));
                isReply = true;
                try {
                    // This reply keys the shared map by the replied-to comment's id rather than by
                    // the post id.
                    GossipFragment.dataMap.put(commentId, "");
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
        // Shown only after both listeners are set.
        gossipInputDialog.show();
    }

    /**
     * Appends a comment for the current user. The comment_id parameter is not stored: the entry
     * always starts with an empty comment_id, and only unique_id ties it to the later server
     * reply.
     */
    private void addLocalComment(String name, String area_name, String create_time,
                         String photo, String content, String reply
            , String reply_man, String comment_id, int unique_id) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("area_name", area_name);
            json.put("create_time", create_time);
            json.put("reply", reply);
            json.put("photo", photo);
            json.put("content", content);
            json.put("reply_man", reply_man);
            json.put("comment_id", "");
            json.put("unique_id", unique_id);
            json.put("is_self", true);
            // The adapter reads "sex" for local rows, so they show the sex of the last load.
            json.put("sex", sexS);
            if (null == tempJsonArray) {
                tempJsonArray = new JSONArray();
            }

            // The same JSONObject is put in localArray and, below, in the rebuilt jsonArray. When
            // sendReply later stores comment_id in the localArray entry, the displayed row holds
            // that id too.
            localArray.put(json);

            // Copies every existing entry into tempJsonArray in order, then appends the new one
            // last. For example, three server comments plus one new one give four rows with the
            // new one at the bottom.
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                String tempJsonId = jsonObject.optString("unique_id");
                for (int i = 0; i < localArray.length(); i++) {
                    JSONObject tempJSON = localArray.getJSONObject(i);
                    String tempLocalID = tempJSON.optString("unique_id");
                    String tempId = tempJSON.optString("comment_id");
                    if (!TextUtils.isEmpty(tempJsonId)
                            && TextUtils.isEmpty(tempLocalID)
                            && !TextUtils.isEmpty(tempId)) {
                        if (tempJsonId.equals(tempLocalID)) {
                            jsonObject.put("comment_id", tempId);
                        }
                    }
                }

                tempJsonArray.put(jsonObject);
            }
            tempJsonArray.put(json);
            jsonArray = null;
            jsonArray = new JSONArray();
            // jsonArray now refers to the rebuilt list. tempJsonArray is set to null and is
            // recreated by the null check on the next call.
            jsonArray = tempJsonArray;
            tempJsonArray = null;
            commentAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * localCommentId is sent as "unique_id". The server is expected to echo it under "data", and
     * the echoed value is matched against localArray.
     */
    private void sendReply(String commentId, String content, final int localCommentId) {
        requestParams.clear();
        requestParams.put("gossip_id", gossipId);
        requestParams.put("comment_id", commentId);
        requestParams.put("content", content);
        requestParams.put("name", anonymity);
        requestParams.put("area_id", anonyareaid);
        requestParams.put("photo", anonyphoto);
        requestParams.put("unique_id", localCommentId+"");
        NetWorkRequestUtils.sendRequest(this, "gossip_reply", requestParams,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            // Every localArray entry whose unique_id equals the echo gets the
                            // server comment_id. Through the shared objects, the row in jsonArray
                            // gets it as well.
                            if (success) {
                                String comment_id = jsonObject.optJSONObject("data").optString("comment_id");
                                String unique_id = jsonObject.optJSONObject("data").optString("unique_id");
                                for (int i = 0; i < localArray.length(); i++) {
                                    JSONObject j = localArray.optJSONObject(i);
                                    if (j.optString("unique_id").equals(unique_id)) {
                                        j.put("comment_id", comment_id);
                                    }
                                }
                                ToastUtils.showShortToast("回复成功");
                                hideSoftInput();
                            } else {
                                // On failure the local entry stays in the list with an empty
                                // comment_id, and tzsc keeps the raised count.
                                ToastUtils.showShortToast(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Rebuilds jsonArray without the removed row. A non-empty commentId matches on "comment_id";
     * otherwise unique_id matches on "unique_id". If both are empty, remainArray stays empty and
     * the list ends up empty.
     */
    private void removeLocalComment(String commentId, String unique_id) {
        JSONArray remainArray = new JSONArray();
        try {
            if (!TextUtils.isEmpty(commentId)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.getJSONObject(i);
                    if (!j.optString("comment_id").equals(commentId)) {
                        remainArray.put(j);
                    }
                }
            } else if (!TextUtils.isEmpty(unique_id)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.getJSONObject(i);
                    if (!j.optString("unique_id").equals(unique_id)) {
                        remainArray.put(j);
                    }
                }
            }

            jsonArray = null;
            jsonArray = new JSONArray();

            for (int i = 0; i < remainArray.length(); i++) {
                jsonArray.put(remainArray.getJSONObject(i));
            }

            if (null != jsonArray && jsonArray.length() > 0) {
                nopinglun_div.setVisibility(View.GONE);
            } else {
                nopinglun_div.setVisibility(View.VISIBLE);
            }

            // tzsc drops on every call, even when no row matched. For example, 12 on the server,
            // one posted and one deleted shows "12" again.
            tzsc--;
            tv_comment.setText(""+(zongpinglunCount+tzsc));
            // The shared maps get the new count, so the fragment sees the same total this screen
            // shows.
            GossipFragment.replyFlagMap.put(gossipId, "true");
            GossipFragment.replyCountMap.put(gossipId, ""+(zongpinglunCount+tzsc));
            isDeleteReply = true;
            commentAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are drawn straight from the jsonArray field; getCount re-reads it, so each reassignment
     * takes effect on the next notifyDataSetChanged.
     */
    class CommentAdapter extends BaseAdapter {
        private Context context;

        public CommentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            try{
                // Recycled rows reuse the ViewHolder stored in the tag, so only new rows inflate
                // and look up their subviews.
                if (convertView != null)
                    holder = (ViewHolder) convertView.getTag();
                else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.activity_bagua_replay_item, null);
                    holder = new ViewHolder();

                    holder.photoView = (ImageView) convertView.findViewById(R.id.bagua_user_photo);
                    holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_top);
                    holder.nameText = (TextView) convertView.findViewById(R.id.bagua_user_name);
                    holder.addressText = (TextView) convertView.findViewById(R.id.tv_userAddress);
                    holder.timeText = (TextView) convertView.findViewById(R.id.bagua_time);
                    holder.actionIcon = (ImageView) convertView.findViewById(R.id.iv_replayOrDelete);
                    holder.toReplyText = (TextView) convertView.findViewById(R.id.to_bagua_replay_msg);
                    holder.replyText = (TextView) convertView.findViewById(R.id.bagua_replay_msg);
                    holder.sexText = (TextView) convertView.findViewById(R.id.tv_userSex);
                    holder.sexAddressLayout = (LinearLayout) convertView.findViewById(R.id.ll_sexAndAddress);
                    holder.likeCountText = (TextView) convertView.findViewById(R.id.tv_dianZanComment);
                    holder.reportText = (TextView) convertView.findViewById(R.id.tv_report);

                    convertView.setTag(holder);
                }

                JSONObject jo = jsonArray.optJSONObject(position);

                // Server rows carry comment_id, local rows carry unique_id. Both are captured
                // final for the click handlers of this bind.
                final String commentId = jo.optString("comment_id");
                final String name = jo.optString("name");
                final String personId = jo.optString("person_id");
                String areaName = jo.optString("area_name");
                String createTime = jo.optString("create_time");
                String reply = jo.optString("reply");
                final String photo = jo.optString("photo");
                String replyMan = jo.optString("reply_man");
                final String replayContent = jo.optString("content");
                final String uniqueId = jo.optString("unique_id");
                final boolean isSelf = jo.optBoolean("is_self");
                // Own comments get the delete icon and no report link; others get the reply icon
                // and the report link.
                if (isSelf) {
                    holder.actionIcon.setImageResource(R.mipmap.gossip_delete_icon);
                    holder.reportText.setVisibility(View.GONE);
                } else {
                    holder.actionIcon.setImageResource(R.mipmap.gossip_reply_home_icon);
                    holder.reportText.setVisibility(View.VISIBLE);
                }
                String personSex = jo.optString("sex");
                String canGood = jo.optString("can_good");
                final String goodCount = jo.optString("goods_num");
                // A count of "0" is shown as blank text, and any other string is shown as is.
                holder.likeCountText.setText(goodCount.equals("0") ? "" : goodCount);
                // can_good "0" means already liked: highlighted and disabled. Any other value,
                // including a missing one, leaves the like enabled.
                if (!canGood.equals("0")) {
                    holder.likeCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources()
                            .getDrawable(R.mipmap.gossip_fabulous_off_icon), null, null, null);
                    holder.likeCountText.setTextColor(getResources().getColor(R.color.color_999999));
                    holder.likeCountText.setEnabled(true);
                } else {
                    holder.likeCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources()
                            .getDrawable(R.mipmap.gossip_fabulous_home_on_icon), null, null, null);
                    holder.likeCountText.setTextColor(getResources().getColor(R.color.base_color));
                    holder.likeCountText.setEnabled(false);
                }
                // An empty sex falls back to "1", as in the header.
                if (TextUtils.isEmpty(personSex)) {
                    personSex = "1";
                }
                if (personSex.equals("1")) {
                    holder.sexText.setText("男");
                    holder.sexText.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.mipmap.gossip_male_icon), null, null, null);
                } else {
                    holder.sexText.setText("女");
                    holder.sexText.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.mipmap.gossip_female_icon), null, null, null);
                }

                // Puts an empty entry for this comment id only when none exists yet.
                if (GossipFragment.dataMap.get(commentId) == null) {
                    GossipFragment.dataMap.put(commentId, "");
                }

                holder.nameText.setText(name);
                // Rows with person_id "-1" hide the sex and address line and the report link, add
                // a badge after the name and use a fixed avatar instead of loading "photo".
                if (!personId.equals("-1")) {
                    ImageLoader.getInstance().loadCircle(GossipDetailActivity.this, photo,
                            holder.photoView, R.mipmap.morentouxiangx1);
                    holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null
                        , null, null);
                } else {
                    holder.sexAddressLayout.setVisibility(View.GONE);
                    holder.reportText.setVisibility(View.GONE);
                    holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null
                        , getResources()
                        .getDrawable(R.mipmap.gossip_lorrera_img), null);
                    holder.photoView.setImageResource(R.mipmap.gossip_head_img);
                }
                // Only the exact string "1" marks a row as pinned.
                boolean isTop = jo.optString("is_top").equals("1");
                holder.topIcon.setVisibility(isTop ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(areaName)) {
                    holder.addressText.setText(areaName);
                    holder.addressText.setVisibility(View.VISIBLE);
                } else {
                    holder.addressText.setVisibility(View.GONE);
                }

                holder.timeText.setText(createTime);
                // A non-empty reply shows the quoted reply as author and text joined by a colon,
                // for example "A" and "hi" give "A:hi".
                if (!TextUtils.isEmpty(reply)) {
                    holder.toReplyText.setVisibility(View.VISIBLE);
                    holder.toReplyText.setText(replyMan+":"+reply);
                } else {
                    holder.toReplyText.setVisibility(View.GONE);
                }


                // Reports the single comment, with "which" set to "comment" next to the post and
                // comment ids.
                holder.reportText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> intent = new HashMap<String, String>();
                        intent.put("which", "comment");
                        intent.put("gossip_id", gossipId);
                        intent.put("comment_id", commentId);
                        AppUtils.startActivityWithExtras(GossipDetailActivity.this, GossipReportActivity.class, intent);
                    }
                });
                holder.likeCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When offline it only toasts. Otherwise the row's icon, count and color
                        // change before the request is sent.
                        if (!AppUtils.isNetworkAvailable()) {
                            ToastUtils.showShortToast("网络不给力，请稍候再试！");
                        } else {
                            holder.likeCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources()
                                    .getDrawable(R.mipmap.gossip_fabulous_on_icon), null, null, null);
                            // An empty count counts as 0, so "" shows 1 and "4" shows 5.
                            int dianzanCount = Integer.valueOf(TextUtils.isEmpty(goodCount) ? "0" : goodCount) + 1;
                            holder.likeCountText.setText(""+dianzanCount);
                            try {
                                // Writes the new count and can_good "0" into the backing JSON, so
                                // a rebind of this position keeps the liked look.
                                jsonArray.optJSONObject(position).put("goods_num", ""+dianzanCount);
                                jsonArray.optJSONObject(position).put("can_good", ""+"0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            holder.likeCountText.setTextColor(getResources().getColor(R.color.base_color));
                            holder.likeCountText.setEnabled(false);
                            likeComment(commentId);
                        }
                    }
                });
                holder.replyText.setText(replayContent);
                holder.actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Own comments go to the delete confirmation; others open a reply dialog
                        // that passes anonyphoto as the avatar.
                        if (isSelf) {
                            confirmDeleteComment(commentId, uniqueId);
                        } else {
                            showReplyDialog(commentId, anonyphoto, name, replayContent);
                        }
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same branching as the action icon, except the reply dialog gets this
                        // row's own photo.
                        if (isSelf) {
                            confirmDeleteComment(commentId, uniqueId);
                        } else {
                            showReplyDialog(commentId, photo, name, replayContent);
                        }
                    }
                });
            } catch (Exception e) {
                // Any error while binding is only printed. The row view is still returned,
                // possibly half bound.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Holds one row's subviews, looked up once per inflated row and stored as the row's tag.
     */
    class ViewHolder {
        ImageView photoView;
        ImageView topIcon;
        TextView nameText;
        TextView addressText;
        TextView timeText;
        ImageView actionIcon;
        TextView toReplyText;
        TextView replyText;
        TextView sexText;
        TextView reportText;
        LinearLayout sexAddressLayout;
        TextView likeCountText;
    }
}
