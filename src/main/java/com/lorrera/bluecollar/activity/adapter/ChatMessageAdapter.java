/*
 * Renders a chat conversation in a RecyclerView from IM SDK messages, each wrapped in a
 * MultiItemData whose item type picks one of five layouts. convert sends types 3, 4 and 5 to
 * binders for the interview invite, interview result and phone-exchange cards, and every other
 * type to bindMessage, which handles text, voice and image bubbles. Binding reads state the caller
 * fills in through setters: avatar URLs, a time-label map keyed by message uuid, the company name
 * and a read timestamp. Card progress is stored in the MessageTypeResolver singleton, so a row
 * changes only after its step is updated there and the row is rebound. A header row shows
 * older-message loading and is added or removed by setUpFetchEnable.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.BaseActivity;
import com.lorrera.bluecollar.activity.InterviewNoteDetailActivity;
import com.lorrera.bluecollar.activity.LookAtTheBigPictureActivity;
import com.lorrera.bluecollar.entity.MultiItemData;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ClickableColorSpan;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.MessageTypeResolver;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.utils.VoiceManager;
import com.lorrera.bluecollar.widget.EmojiParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Item types 1 and 2 are the left and right chat bubbles. Types 3 to 5 are cards, and their
 * wrapper's tag or extras carry the ids that look up each card's step.
 */
public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<MultiItemData<IMMessage>, BaseViewHolder> {
    private Activity          activity;
    private String            otherAvatarUrl = "",selfAvatarUrl = "";
    /**
     * Held as the caller's map, so labels the caller adds later appear on the next bind. A uuid
     * with no entry, or an empty label, hides the time header.
     */
    private Map<String, String> timeLabels;
    private String            companyName = "";
    /**
     * An outgoing message at or before this time counts as read even when isRemoteRead is false.
     * With 0, only isRemoteRead decides for real message times.
     */
    private long              readTimestamp = 0;
    private BaseQuickAdapter.UpFetchListener upFetchListener;
    private InviteActionListener             actionListener;
    /**
     * Recomputed on every text bind from that row's TextView, so rows with different text sizes
     * each get matching emoji.
     */
    private int    emojiSize = 0;
    /**
     * These four header views are created once in initUpFetchView and reused by every fetch,
     * failure and enable call.
     */
    private LinearLayout upFetchLayout;
    private TextView     upFetchText;
    private ProgressBar  upFetchProgress;
    private View         upFetchView;

    public ChatMessageAdapter(Activity activity,List<MultiItemData<IMMessage>> data,Map<String, String> timeLabels) {
        super(data);
        this.activity = activity;
        this.timeLabels = timeLabels;

        // The int returned by MultiItemData.getItemType must be one of these ids for a row to get
        // a layout; resolveMessage supplies it in addMessage and insertMessage.
        addItemType(1,                                  R.layout.chatting_item_left);
        addItemType(2,                                  R.layout.chatting_item_right);
        addItemType(3,                                  R.layout.chatting_item_card_dialog);
        addItemType(4,                                  R.layout.chatting_item_interview_result);
        addItemType(5,                                  R.layout.chatting_item_left_company_request_exchange_phone);

        // Runs after activity is assigned because inflation needs it as the context. The up-fetch
        // methods below assume these fields are non-null.
        initUpFetchView();
    }
    public void setAvatarUrls(String otherUrl,String selfUrl){
        this.otherAvatarUrl = otherUrl;
        this.selfAvatarUrl = selfUrl;
    }
    @Override
    public void setUpFetchEnable(boolean fetchEnable) {
        // The header view counts as an adapter position, so while it is attached,
        // getAdapterPosition values are one higher than indexes into mData.
        super.setUpFetchEnable(fetchEnable);
        if(fetchEnable){
            addHeaderView(upFetchView);
        }else {
            removeHeaderView(upFetchView);
        }
    }

    @Override
    public void setUpFetchListener(BaseQuickAdapter.UpFetchListener upFetchListener) {
        super.setUpFetchListener(upFetchListener);
        this.upFetchListener = upFetchListener;
    }

    @Override
    public void setUpFetching(boolean upFetching) {
        super.setUpFetching(upFetching);
        upFetchLayout.setVisibility(upFetching?View.VISIBLE:View.GONE);
        upFetchProgress.setVisibility(View.VISIBLE);
        upFetchText.setText("加载中...");
    }

    public void setCompanyName(String companyName){
        this.companyName = companyName;
    }
    public void setReadTimestamp(long readTimestamp){
        this.readTimestamp = readTimestamp;
    }

    /**
     * The message is first resolved into a typed wrapper, so it gets its layout and any card tag
     * before it is appended.
     */
    public void addMessage(IMMessage message){
        addData(MessageTypeResolver.getInstance().resolveMessage(message));
    }

    /**
     * position is an index into the data list, not counting the header; 0 places the message
     * before all others.
     */
    public void insertMessage(int position,IMMessage message) {
        addData(position,MessageTypeResolver.getInstance().resolveMessage(message));
    }

    /**
     * Unwraps the raw message at a data index; a header-inclusive adapter position would be off by
     * one here.
     */
    public IMMessage getMessage(int position){
        return mData.get(position).getData();
    }

    public int getMessageCount(){
        return mData.size();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MultiItemData<IMMessage> multiItemData) {
        switch (multiItemData.getItemType()){
            case 3:
                bindInterviewInvite(helper,multiItemData);
                break;
            case 4:
                bindInterviewResult(helper,multiItemData);
                break;
            case 5:
                bindExchangeRequest(helper, multiItemData);
                break;
            default:
                bindMessage(helper, multiItemData.getData());
        }
    }

    /**
     * Example of the read rule: with readTimestamp 1000, a sent message timed 900 shows as read
     * even if isRemoteRead is false, while one timed 1100 needs isRemoteRead.
     */
    private void bindMessage(BaseViewHolder helper, IMMessage message){
        MsgStatusEnum statusEnum = message.getStatus();
        MsgTypeEnum typeEnum = message.getMsgType();
        boolean     fromSelf = message.getDirect()==MsgDirectionEnum.Out;
        boolean     hasRead = message.isRemoteRead() || message.getTime()<=readTimestamp;

        // Visibility is reset on every bind because rows are recycled and a row may switch between
        // text, voice and image.
        bindBubbleBackground(helper,typeEnum,fromSelf);
        bindSendStatus(helper,statusEnum,hasRead,fromSelf,message.isInBlackList());

        String curTimeLabel = timeLabels.get(message.getUuid());
        if (TextUtils.isEmpty(curTimeLabel)) {
            helper.getView(R.id.tv_time).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_time,curTimeLabel);
            helper.getView(R.id.tv_time).setVisibility(View.VISIBLE);
        }
        // Direction picks both the avatar URL and the placeholder, so own messages use
        // selfAvatarUrl and the user placeholder, and incoming ones use the company logo.
        ImageLoader.getInstance().loadCircle(activity,fromSelf?selfAvatarUrl:otherAvatarUrl,(ImageView) helper.getView(R.id.iv_head),fromSelf?R.mipmap.chat_user_default:R.mipmap.default_company_logo);
        //bind text message
        if (typeEnum == MsgTypeEnum.text) {
            TextView tv = helper.getView(R.id.tv_content);
            // The text size is passed through dpToPx and halved to size the emoji images that
            // parseEmoji puts into the message text.
            emojiSize = AppUtils.dpToPx(activity, tv.getTextSize())/2;
            tv.setText(EmojiParser.getInstance().parseEmoji(activity, message.getContent(), emojiSize));

            //消息类型：语音
        } else if (typeEnum == MsgTypeEnum.audio) {
            bindAudioMessage(helper, message, fromSelf);

            //消息类型：图片
        } else if (typeEnum == MsgTypeEnum.image) {
            // The cast assumes every image message carries an ImageAttachment. The local path,
            // thumbnail and remote URL are all forwarded so bindImageMessage can choose by
            // direction.
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            bindImageMessage(helper, fromSelf, attachment.getPath(), attachment.getThumbUrl(), attachment.getUrl());
        }

        //重发
        View iv_sendFail = helper.getView(R.id.iv_sendFail);
        // BaseViewHolder.getView returns null when the inflated layout has no such view, so the
        // resend listener is only attached where the fail icon exists.
        if(iv_sendFail != null){
            // Set again on each bind so a recycled row resends its current message. The fail icon
            // is hidden and the spinner shown at once; the callback in resendMessage later sets
            // the final status and redraws.
            iv_sendFail.setOnClickListener(v -> {
                if (AppUtils.isNetworkAvailable()) {
                    resendMessage(message);
                    v.setVisibility(View.GONE);
                    helper.getView(R.id.pb_sending).setVisibility(View.VISIBLE);
                } else {
                    // With no network nothing is sent, and the fail icon stays visible so the user
                    // can tap again.
                    ToastUtils.showShortToast("网络不给力，请稍后重试");
                }
            });
        }
    }
    private void initUpFetchView(){
        // Inflated with no parent, so the layout's root layout params are not applied until the
        // adapter adds it as a header.
        upFetchView = LayoutInflater.from(activity).inflate(R.layout.layout_upfetch_load_progress,null);
        upFetchLayout = (LinearLayout) upFetchView.findViewById(R.id.ll_upFetchLoad);
        upFetchText = (TextView) upFetchView.findViewById(R.id.tv_loadText);
        upFetchProgress = (ProgressBar) upFetchView.findViewById(R.id.pb_loadProgress);

        // Tapping the header, mainly after showUpFetchFailed, starts another fetch through the
        // stored listener; before setUpFetchListener is called the tap does nothing.
        upFetchLayout.setOnClickListener(v -> {if(upFetchListener!=null)upFetchListener.onUpFetch();});
    }

    private void resendMessage(IMMessage message){
        // The true argument marks this as a resend of an existing message. Each callback sets the
        // status on the same object held in the data list, then redraws every row so
        // bindSendStatus shows the spinner, icon or read label to match.
        NIMClient.getService(MsgService.class).sendMessage(message,true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                message.setStatus(MsgStatusEnum.success);
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(int i) {
                // Failure and exception both end in the fail status, which shows the fail icon
                // again for another resend.
                message.setStatus(MsgStatusEnum.fail);
                notifyDataSetChanged();
            }

            @Override
            public void onException(Throwable throwable) {
                message.setStatus(MsgStatusEnum.fail);
                notifyDataSetChanged();
            }
        });
    }

    public void showUpFetchFailed(){
        // The header stays visible with the spinner hidden and a failure text, which leaves it as
        // a tap target for retrying.
        upFetchLayout.setVisibility(View.VISIBLE);
        upFetchProgress.setVisibility(View.GONE);
        upFetchText.setText("加载失败");
    }

    //region ----聊天item----
    private void bindAudioMessage(BaseViewHolder helper,IMMessage message, final boolean fromSelf) {
        AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
        // Duration in milliseconds is rounded up to whole seconds: 2000 gives 2, 2001 gives 3 and
        // 0 gives 0. Anything above 60 seconds is displayed as 60.
        long time = audioAttachment.getDuration();
        if (time % 1000 == 0) {
            time = time / 1000;
        } else {
            time = time / 1000 + 1;
        }
        helper.setText(R.id.tv_content,String.valueOf(time>60?60:time));
        // A local recording is played when present; otherwise the remote URL is used. The last
        // togglePlay argument is 1 for own messages and 2 for incoming ones.
        final String voicePath = TextUtils.isEmpty(audioAttachment.getPath())?audioAttachment.getUrl():audioAttachment.getPath();
        helper.getView(R.id.ll_chatBackground).setOnClickListener(v -> VoiceManager.getInstance().togglePlay(activity, voicePath, (ImageView) helper.getView(R.id.iv_voicePlayAnimation), fromSelf ? 1 : 2));
    }

    /**
     * Incoming images show the thumbnail and open the full picture from remotePath. If an own
     * message has no remote URL yet, its local file is used for both the preview and the full
     * picture.
     */
    private void bindImageMessage(BaseViewHolder helper,final boolean fromSelf, String localPath, String thumbPath, String remotePath) {
        // own messages show the local file and fall back to it for the big picture
        String path = fromSelf?localPath:thumbPath;
        if (fromSelf && TextUtils.isEmpty(remotePath)) {
            remotePath = localPath;
        }

        ImageView imageView = (ImageView) helper.getView(R.id.iv_image);
        if (!TextUtils.isEmpty(path)) {
            // The tag records which path this recycled ImageView was last bound to.
            imageView.setTag(path);
            ImageLoader.getInstance().load((Context) activity, path, imageView, R.mipmap.morenzhaopian);
        }else {
            helper.setImageResource(R.id.iv_image,R.mipmap.morenzhaopian);
        }
        final String finalLocalPath = path;
        final String finalRemotePath = remotePath;
        // Opens the full picture with the displayed path and the remote path; for incoming
        // messages the first is the thumbnail URL.
        imageView.setOnClickListener(v -> {
            LookAtTheBigPictureActivity.startSingle(activity, finalLocalPath, finalRemotePath);
        });
    }

    private void bindBubbleBackground(BaseViewHolder helper,MsgTypeEnum type,boolean fromSelf){
        // Text and voice share the bubble, and images replace it. The voice animation is shown
        // only for audio, so a voice row shows the bubble, the duration and the animation.
        helper.getView(R.id.ll_chatBackground).setVisibility(type!=MsgTypeEnum.image?View.VISIBLE:View.GONE);
        helper.getView(R.id.iv_image).setVisibility(type==MsgTypeEnum.image?View.VISIBLE:View.GONE);
        helper.getView(R.id.iv_voicePlayAnimation).setVisibility(type==MsgTypeEnum.audio?View.VISIBLE:View.GONE);

        // A background is set only when the bubble is visible, with the right-hand drawable for
        // own messages and the left-hand one for others.
        if (helper.getView(R.id.ll_chatBackground).getVisibility()==View.VISIBLE) {
            if (fromSelf) {
                helper.setBackgroundRes(R.id.ll_chatBackground,R.drawable.chat_right_bgm);
            } else {
                helper.setBackgroundRes(R.id.ll_chatBackground,R.drawable.chat_left_bgm);
            }
        }
    }

    private void bindSendStatus(BaseViewHolder helper,MsgStatusEnum status,boolean hasRead,boolean fromSelf,boolean ifBlackList) {
        // Incoming rows keep their status views as laid out, since only own messages track sending
        // and reading.
        if (!fromSelf) {
            return;
        }
        // Sending shows the spinner. Fail, or any message in the blacklist, shows the fail icon.
        // Only a successful, non-blacklisted message shows the read or unread label, so a
        // blacklisted success shows the fail icon and no label.
        helper.getView(R.id.pb_sending).setVisibility(status == MsgStatusEnum.sending?View.VISIBLE:View.GONE);
        helper.getView(R.id.iv_sendFail).setVisibility(status == MsgStatusEnum.fail || ifBlackList?View.VISIBLE:View.GONE);
        if (status == MsgStatusEnum.success && !ifBlackList) {
            helper.setText(R.id.tv_isRead,hasRead?"已读":"未读");
            helper.getView(R.id.tv_isRead).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_isRead).setVisibility(View.GONE);
        }
    }
    //endregion

    //region ----求面tip item----
    private void bindInterviewInvite(BaseViewHolder helper, final MultiItemData<IMMessage> item){
        IMMessage message = item.getData();

        helper.setText(R.id.tv_content,companyName+"向您发出面试邀请");
        // A tag with no stored step reads as 0, which shows the pending layout with agree and
        // reject buttons. Steps 4 and above collapse to 2, so a stored 5 shows the agreed text.
        int inviteStatus = MessageTypeResolver.getInstance().getStepOrZero(item.getTag());
        if(inviteStatus>=4)inviteStatus=2;

        if(inviteStatus==2 || inviteStatus==3){
            helper.setGone(R.id.ll_bottomButton,false);
            helper.setGone(R.id.tv_viewDetail,false);
            helper.setGone(R.id.view_bottomLineHorizontal,true);
            helper.setGone(R.id.tv_extraMessage,true);

            TextView textView = helper.getView(R.id.tv_extraMessage);
            String tailPart = (inviteStatus==2?"已同意":"已拒绝")+"，";
            // The decided state replaces the buttons with a status sentence ending in a clickable
            // link to the invite detail.
            ClickableColorSpan.setClickableText(textView,""+tailPart,"查看详情>>","", v -> {
                AppUtils.startActivityWithExtras(activity, InterviewNoteDetailActivity.class,"invite_id",item.getTag(), 17);
            });
        }else{
            // The listener decides the invite, then the row is redrawn. The redraw reads the step
            // from MessageTypeResolver again, so the row leaves the button layout only if that
            // step has changed by then.
            helper.getView(R.id.tv_reject).setOnClickListener(v -> {
                if(actionListener!=null)
                    actionListener.onInviteDecided(false,item);
                // getAdapterPosition includes the header row, which is what notifyItemChanged
                // expects.
                notifyItemChanged(helper.getAdapterPosition());
            });
            helper.getView(R.id.tv_agree).setOnClickListener(v -> {
                if(actionListener!=null)
                    actionListener.onInviteDecided(true,item);
                notifyItemChanged(helper.getAdapterPosition());
            });
            helper.getView(R.id.tv_viewDetail).setOnClickListener(v -> {
                AppUtils.startActivityWithExtras(activity, InterviewNoteDetailActivity.class,"invite_id",item.getTag());
            });
            // The pending layout shows the buttons and the detail link and hides the extra
            // message. The decided branch does the reverse, so both branches set all four views
            // for recycled rows.
            helper.setGone(R.id.ll_bottomButton,true);
            helper.setGone(R.id.tv_viewDetail,true);
            helper.setGone(R.id.view_bottomLineHorizontal,true);
            helper.setGone(R.id.tv_extraMessage,false);
        }
    }
    //endregion

    //region ----面试结果item----
    private void bindInterviewResult(BaseViewHolder helper, MultiItemData<IMMessage> item){
        IMMessage message = item.getData();
        helper.setText(R.id.tv_content,message.getContent());

        MsgStatusEnum statusEnum = message.getStatus();
        boolean     fromSelf = message.getDirect()==MsgDirectionEnum.Out;
        boolean     hasRead = message.isRemoteRead() || message.getTime()<=readTimestamp;
        // Result cards sent by the user get the same sending, fail and read indicators as plain
        // messages.
        bindSendStatus(helper,statusEnum,hasRead,fromSelf,message.isInBlackList());
        int interviewResult = MessageTypeResolver.getInstance().getStepOrZero(item.getTag());
        // Only steps 5 and 6 show a label, passed or not passed. Any other step, including a
        // missing tag read as 0, hides it.
        if(interviewResult==5 || interviewResult==6){
            helper.setGone(R.id.tv_extraMessage,true);
            TextView textView = helper.getView(R.id.tv_extraMessage);
            textView.setText(interviewResult==5?"已通过":"未通过");
        }else {
            helper.setGone(R.id.tv_extraMessage,false);
        }
    }
    //endregion

    //region ----交换联系方式求面item----
    private void bindExchangeRequest(BaseViewHolder helper, MultiItemData<IMMessage> item){
        IMMessage message = item.getData();

        boolean     fromSelf = message.getDirect()==MsgDirectionEnum.Out;
        // The avatar is always the other party's, since the layout is a left-side incoming card.
        ImageLoader.getInstance().loadCircle(activity,otherAvatarUrl,(ImageView) helper.getView(R.id.iv_head),R.mipmap.default_company_logo);

        helper.setText(R.id.tv_content,message.getContent());

        String curTimeLabel = timeLabels.get(message.getUuid());
        if (TextUtils.isEmpty(curTimeLabel)) {
            helper.setGone(R.id.tv_time,false);
        } else {
            helper.setText(R.id.tv_time,curTimeLabel);
            helper.setGone(R.id.tv_time,true);
        }

        String exchangeId = (String) item.getExtra("exchangeId");
        // Looked up by the exchangeId extra. Status 1 shows agreed and status 2 shows disagreed,
        // and anything else shows the buttons. setVisible hides views without removing them, so
        // the card keeps its height in every state.
        int exchangeStatus = MessageTypeResolver.getInstance().getStep(exchangeId);
        if(exchangeStatus==1){
            helper.setVisible(R.id.ll_bottomButton,false);
            helper.setVisible(R.id.tv_exchangeStatus,true);
            helper.setText(R.id.tv_exchangeStatus,"同意交换");
        }else if(exchangeStatus==2){
            helper.setVisible(R.id.ll_bottomButton,false);
            helper.setVisible(R.id.tv_exchangeStatus,true);
            helper.setText(R.id.tv_exchangeStatus,"不同意");
        }else {
            helper.setVisible(R.id.ll_bottomButton,true);
            helper.setVisible(R.id.tv_exchangeStatus,false);
        }
        String helloId = (String) item.getExtra("hello_id");

        // Listeners are set even when the buttons are hidden. They capture this row's wrapper and
        // helloId, so recycled rows post the right ids.
        helper.getView(R.id.tv_agree).setOnClickListener(v -> {
            updateExchangeStatus(1,item,helloId);
        });
        helper.getView(R.id.tv_disagree).setOnClickListener(v -> {
            updateExchangeStatus(2,item,helloId);
        });
    }

    /**
     * Returns without a request or any message when jobId or exchangeId is missing. helloId is
     * sent as given.
     */
    private void updateExchangeStatus(int status,MultiItemData<IMMessage> item,String helloId){
        Map<String,String> params = new HashMap<>();
        String jobId = (String) item.getExtra("jobId");
        String exchangeId = (String) item.getExtra("exchangeId");
        if(TextUtils.isEmpty(jobId) || TextUtils.isEmpty(exchangeId)){
            return;
        }
        params.put("exchange_status",String.valueOf(status));
        params.put("job_id",jobId);
        params.put("exchange_id",exchangeId);
        params.put("helloId",helloId);

        ((BaseActivity)activity).showLoadingDialog("请求中...");
        NetWorkRequestUtils.sendRequest(activity, "set_exchange_status", params, s -> {
            try {
                JSONObject jo = new JSONObject(s);
                if (jo.optBoolean("success")) {
                    // Any status other than 1 is stored as 2. The full redraw then makes
                    // bindExchangeRequest read the new step and hide the buttons.
                    MessageTypeResolver.getInstance().putStep(exchangeId,status==1?1:2);
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(jo.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A response that is not valid JSON ends here with a generic failure toast, and
                // the stored step stays unchanged.
                ToastUtils.showShortToast("操作失败");
            } finally {
                ((BaseActivity)activity).dismissLoadingDialog();
            }
        });
    }
    //endregion

    public void setActionListener(InviteActionListener actionListener){
        this.actionListener = actionListener;
    }
    /**
     * Receives the agree flag and the invite wrapper; the adapter redraws that row right after the
     * call.
     */
    public interface InviteActionListener{
        void onInviteDecided(boolean agree,MultiItemData<IMMessage> item);
    }
}
