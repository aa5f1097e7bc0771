/*
 * Shows an incoming video-interview invitation, rings until the user answers or declines, then
 * joins a real-time audio/video channel and lists remote participants. The intent's "data" JSON
 * fills the invite card and later supplies every field of the channel auth info. Answering asks
 * for camera and microphone permissions and confirms with the server; only then are the engine
 * created, the preview started and the channel joined, while a one-second timer drives the
 * elapsed-time label through a handler. Engine callbacks are posted to the UI thread before they
 * touch views. Declining, hanging up, a remote user going offline, a peer cancel message or a
 * confirmed error dialog all end in releaseAndFinish.
 */
package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.basic.permission.PermissionHelper;
import com.basic.permission.PermissionRequester;
import com.gyf.immersionbar.ImmersionBar;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CompanyVideoInterviewUserAdapter;
import com.lorrera.bluecollar.entity.CallSession;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.AudioPlayer;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.StreamStatLabels;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

/**
 * Full-screen call activity whose lifecycle is invite card, then accepted call, then teardown; the
 * rtcEngine field being null or not tells which side of acceptance it is on.
 */
public class VideoInterviewActivity extends BaseActivity {
    private static final String logTag = VideoInterviewActivity.class.getName();

    /**
     * Parsed once from the "data" extra; if it stays null the activity finishes at once, and
     * joinRtcChannel reads its auth fields later.
     */
    private JSONObject interviewData;

    /**
     * Attached unchanged as the remote extension of every hint message sent by sendImMessage.
     */
    private Map<String, Object> customData;   //IM消息自定义扩展字段
    private String targetUserId;   //发起方im用户id

    private TextView companyNameView;
    private TextView interviewPersonView;
    private TextView interviewPositionView;
    /**
     * The same view is the hang-up button (tv_hangUp) and the elapsed-time label, and onClick
     * reads its text to report the interview length.
     */
    private TextView interviewTimerView;
    private TextView expectedTimeView;
    private ImageView companyLogoView;
    private ImageView receiveButton;  //接收按钮

    private RelativeLayout inviteLayout;  //呼叫控件
    private LinearLayout answerTopLayout;

    /**
     * Played looping as soon as the data loads, and stopped when the call is accepted or the
     * activity pauses.
     */
    private String ringtoneUri = "android.resource://com.lorrera.bluecollar/2131689480";  //铃声
    private AudioPlayer videoPlayer;

    private SophonSurfaceView selfSurfaceView;  //surfaceview 内容
    private CompanyVideoInterviewUserAdapter userAdapter;

    /**
     * Stays null until initRtcEngine runs after the server accepts, and is reset to null by
     * teardown, so the callers that reach it guard on null.
     */
    private AliRtcEngine rtcEngine;

    private Timer elapsedTimer = null;
    /**
     * Incremented on the Timer's background thread and read on the UI thread through uiHandler.
     */
    private int elapsedSeconds = 0;

    @SuppressLint("StaticFieldLeak")
    public static VideoInterviewActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_interview);
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(R.color.color_00000000).init();

        videoPlayer = new AudioPlayer();
        setupViews();
        loadInterviewData();

        instance = this;
    }

    private void setupViews() {
        selfSurfaceView = (SophonSurfaceView) findViewById(R.id.surfaceView_self);
        companyNameView = (TextView) findViewById(R.id.tv_companyName);
        interviewPersonView = (TextView) findViewById(R.id.tv_companyInterviewPerson);
        interviewPositionView = (TextView) findViewById(R.id.tv_companyInterviewPosition);
        // The three views taken with findViewWithClick are exactly the ids handled in onClick.
        interviewTimerView = (TextView) findViewWithClick(R.id.tv_hangUp, true);
        expectedTimeView = (TextView) findView(R.id.tv_interviewTime);
        companyLogoView = (ImageView) findViewById(R.id.iv_companyLogo);

        inviteLayout = (RelativeLayout) findView(R.id.rl_videoInterViewCome);
        findViewWithClick(R.id.iv_cancel, true);
        receiveButton = (ImageView) findViewWithClick(R.id.iv_receive, true);

        userAdapter = new CompanyVideoInterviewUserAdapter();
        RecyclerView chartBench = (RecyclerView) findViewById(R.id.chart_content_userlist);
        // A horizontal list with reverseLayout true, so participant items are laid out from the
        // right edge.
        chartBench.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        chartBench.setAdapter(userAdapter);
        userAdapter.setListener(userActionListener);
        chartBench.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });

        // The invite card starts visible and is hidden only once joinRtcChannel runs.
        inviteLayout.setVisibility(View.VISIBLE);

        // ImmersionBar is set with fitsSystemWindows(false), so content draws under the status bar
        // and is pushed down by its height; the invite card and self preview get 1.5 times that,
        // e.g. a 24 px bar gives 24 px and 36 px.
        int mStatusBarHeight=AppUtils.getStatusBarHeight(this);

        answerTopLayout=findViewById(R.id.ll_answerTop);
        answerTopLayout.setPadding(0,mStatusBarHeight,0,0);
        inviteLayout.setPadding(0, (int) (mStatusBarHeight*1.5),0,0);
        selfSurfaceView.setPadding(0, (int) (mStatusBarHeight*1.5),0,0);
    }

    private void loadInterviewData() {
        try {
            String dataJson = getIntent().getStringExtra("data");
            if (!TextUtils.isEmpty(dataJson)) {
                interviewData = new JSONObject(dataJson);
            }
        } catch (Exception e) {
            // A parse failure is swallowed and leaves interviewData null, so the check below
            // finishes the activity.
            e.getLocalizedMessage();
        }
        if (interviewData == null) {
            finish();
            return;
        }

        // channel_time is taken as seconds and cut to whole minutes by integer division, e.g. 1799
        // gives 29 and a missing field gives 0.
        expectedTimeView.setText(String.format("预计面试时间%1$d分钟", interviewData.optInt("channel_time") / 60));

        targetUserId = getIntent().getStringExtra("im_targetUserId");   //发起方im用户名
        // Unchecked cast of the serialized extra; it is null when the extra is absent and is
        // passed on as is.
        customData = (Map<String, Object>) getIntent().getSerializableExtra("timCustomElemData");   //im消息

        //邀请公司信息
        ImageLoader.getInstance().loadCircle(this, interviewData.optString("company_logo"), companyLogoView, R.mipmap.details_icon_head);
        companyNameView.setText(interviewData.optString("company_name"));
        interviewPersonView.setText(interviewData.optString("invite_word"));
        interviewPositionView.setText("沟通职位：" + interviewData.optString("station"));

        // The true flag makes the ringtone loop until it is stopped.
        videoPlayer.play(this, Uri.parse(ringtoneUri), true);        //播放铃声
    }

    /**
     * The local preview is put on top so it stays above the remote surfaces, which ensureCanvas
     * creates with media overlay off; it is called from initRtcEngine once the engine exists.
     */
    private void setupLocalCanvas() {
        selfSurfaceView.setZOrderMediaOverlay(true);
        selfSurfaceView.setZOrderOnTop(true);

        AliRtcEngine.AliVideoCanvas mLocalCanvas = new AliRtcEngine.AliVideoCanvas();
        mLocalCanvas.view = selfSurfaceView;
        mLocalCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        if (rtcEngine != null) {
            rtcEngine.setLocalViewConfig(mLocalCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }
    }

    /**
     * Called only from the success path of acceptInvitation, right after initRtcEngine. It copies
     * appid, nonce, timestamp, userid, gslb, token and channel_id from interviewData into the auth
     * info and joins using the stored resume user name as display name.
     */
    private void joinRtcChannel() {
        if (rtcEngine == null) {
            return;
        }

        if (interviewData == null){
            finish();
            return;
        }

        JSONArray gslbJsonArray = interviewData.optJSONArray("gslb");
        // Copies the gslb JSON array element by element into a String array of the same length,
        // e.g. two entries give a two-element array.
        String[] gslbArray = new String[gslbJsonArray.length()];
        for (int i = 0 ; i < gslbJsonArray.length(); i++) {
            gslbArray[i] = gslbJsonArray.optString(i);
        }

        AliRtcAuthInfo mAuthInfo = new AliRtcAuthInfo();
        mAuthInfo.setAppid(interviewData.optString("appid"));
        mAuthInfo.setNonce(interviewData.optString("nonce"));
        mAuthInfo.setTimestamp(interviewData.optLong("timestamp"));
        mAuthInfo.setUserId(interviewData.optString("userid"));
        mAuthInfo.setGslb(gslbArray);
        mAuthInfo.setToken(interviewData.optString("token"));
        mAuthInfo.setConferenceId(interviewData.optString("channel_id"));

        // Set before joinChannel so that the auto settings are in force for this join.
        rtcEngine.setAutoPublish(true, true);

        //加入频道
        rtcEngine.joinChannel(mAuthInfo, PreferenceUtils.getResumeUserName());

        inviteLayout.setVisibility(View.GONE);  //呼叫控件消失

        // Timing starts when the join is requested, not when the remote side appears.
        startTimer();   //面试计时
    }

    /**
     * Halts microphone capture and playback right after the engine is created; addRemoteUser
     * starts both again. There is no null check, so it relies on initRtcEngine having run.
     */
    private void stopAudio() {
        rtcEngine.stopAudioCapture();
        rtcEngine.stopAudioPlayer();
    }

    /**
     * The answer button is disabled while the server request is in flight to block repeated taps,
     * and the finally block re-enables it whatever the outcome. Type 1 marks acceptance; decline
     * uses 0 and hang-up 2.
     */
    private void acceptInvitation() {
        receiveButton.setEnabled(false);
        showLoadingDialog("接收视频中...");

        videoPlayer.stop();     //停止铃声
        NetWorkRequestUtils.sendRequest(this, "get_rtc_channel&rong_id=" + targetUserId + "&type=1", null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject res = new JSONObject(result);
                    boolean success = res.optBoolean("success");

                    if (success) {
                        // The order matters: stopAudio and joinRtcChannel both use the engine that
                        // initRtcEngine creates.
                        initRtcEngine();
                        stopAudio();
                        joinRtcChannel();
                    } else {
                        // On refusal the server's msg is shown; confirming closes the call screen,
                        // while cancelling leaves the invite card up.
                        CommonHintDialog commonHintDialog=new CommonHintDialog(VideoInterviewActivity.this,res.optString("msg"),true);
                        commonHintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                releaseAndFinish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        commonHintDialog.show();
                    }
                } catch (Exception e) {
                    // JSON errors are swallowed, but the finally block still clears the loading
                    // dialog and the button state.
                    e.getLocalizedMessage();
                }finally {
                    dismissLoadingDialog();
                    receiveButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * 视频通话管理界面item操作
     */
    private CompanyVideoInterviewUserAdapter.ItemActionListener userActionListener = new CompanyVideoInterviewUserAdapter.ItemActionListener() {
        @Override
        public void onItemToggle(String uid, int type, boolean isMirror) {
            // The stored canvas is changed in place and then passed back to setRemoteViewConfig so
            // the engine applies the new mirror mode; nothing happens when the user or that canvas
            // is unknown.
            AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(uid);

            // 1001: 摄像头画面, 1002: 屏幕共享画面
            switch (type) {
                case 1001:
                    if (remoteUserInfo != null) {
                        AliRtcEngine.AliVideoCanvas videoCanvas = remoteUserInfo.getCameraCanvas();
                        if (videoCanvas != null) {
                            // 更新canvas
                            videoCanvas.mirrorMode = isMirror ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                            // 刷新SDK对应canvas
                            rtcEngine.setRemoteViewConfig(videoCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                        }
                    }
                    break;
                case 1002:
                    if (remoteUserInfo != null) {
                        AliRtcEngine.AliVideoCanvas screenCanvas = remoteUserInfo.getScreenCanvas();
                        if (screenCanvas != null) {
                            screenCanvas.mirrorMode = isMirror ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                            rtcEngine.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemAction(String uid, int type) {
            AliRtcEngine.AliRtcVideoTrack videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
            switch (type) {
                case 1001:
                    videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
                    break;
                case 1002:
                    videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
                    break;
                default:
                    break;
            }
            if (rtcEngine != null) {
                ToastUtils.showShortToast(rtcEngine.getMediaInfoWithUserId(uid, videoTrack, StreamStatLabels.LABELS));
            }
        }
    };

    /**
     * A preview failure is only printed, so the accept path goes on to join the channel anyway.
     */
    private void startLocalPreview() {
        if (rtcEngine == null) {
            return;
        }

        try {
            rtcEngine.startPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs at once and then every 1000 ms with fixed delay, so the first tick makes elapsedSeconds
     * 1 and the label reads 00:01. A new Timer is created only when none exists.
     */
    private void startTimer() {
        if (elapsedTimer == null){
            elapsedTimer = new Timer();
        }

        elapsedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds += 1;
                // The Timer thread must not touch views, so it posts message 0x0101 to uiHandler,
                // which updates the label on the main thread.
                uiHandler.sendEmptyMessage(0x0101);
            }
        },0,1000);
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is nulled and the next startTimer
     * builds a fresh one.
     */
    private void stopTimer() {
        if (elapsedTimer != null){
            elapsedTimer.cancel();
            elapsedTimer.purge();

            elapsedTimer = null;
        }
    }

    /**
     * instance is cleared first so no later cancel message is routed here. Listeners are removed
     * before leaving and destroying so no callbacks arrive during teardown. When the engine was
     * never created, as on a decline, only instance and finish are handled, and the ringtone is
     * stopped by onPause as the screen goes away.
     */
    private void releaseAndFinish() {
        instance = null;
        if (rtcEngine != null) {
            videoPlayer.release();
            stopTimer();
            rtcEngine.setRtcEngineNotify(null);
            rtcEngine.setRtcEngineEventListener(null);
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            rtcEngine.destroy();
            rtcEngine = null;
        }
        finish();
    }

    /**
     * Built during activity construction on the main thread, so it runs on the main looper;
     * returning false leaves any message that is not 0x0101 unhandled.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0x0101) {
                updateTimerText();
            }
            return false;
        }
    });

    /**
     * Splits the count into minutes and seconds with zero padding, e.g. 125 gives 2 and 5, so
     * "02:05"; minutes are not folded into hours, so 3725 gives "62:05". At 0 the label keeps its
     * current text.
     */
    private void updateTimerText() {
        if (elapsedSeconds > 0) {

            int minutes = elapsedSeconds / 60;
            int seconds = elapsedSeconds - 60 * minutes;

            String timeText = (minutes < 10 ? ("0" + minutes): String.valueOf(minutes)) + ":" + (seconds < 10 ? ("0" + seconds) : String.valueOf(seconds));
            interviewTimerView.setText(timeText);
        }
    }

    //音视频事件回调
    private AliRtcEngineEventListener engineEventListener = new AliRtcEngineEventListener() {
        @Override
        public void onConnectionLost() {
        }

        @Override
        public void onTryToReconnect() {
        }

        @Override
        public void onConnectionRecovery() {
        }

        @Override
        public void onOccurWarning(int warn) {
        }

        @Override
        public void onOccurError(int errorCode) {
            handleRtcError(errorCode);
        }

        @Override
        public void onJoinChannelResult(int result) {
        }

        @Override
        public void onPublishResult(int result, String rtcVideoTrack) {
        }

        @Override
        public void onUnpublishResult(int result) {
        }

        @Override
        public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack rtcVideoTrack, AliRtcEngine.AliRtcAudioTrack rtcAudioTrack) {
            if (result == 0) {      //订阅成功
                updateRemoteDisplay(uid, rtcAudioTrack, rtcVideoTrack);
            }
        }

        @Override
        public void onLeaveChannelResult(int result) {
        }

        @Override
        public void onUnsubscribeResult(int result, String rtcVideoTrack) {
            updateRemoteDisplay(rtcVideoTrack, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality) {
        }

        @Override
        public void onPerformanceLow() {
        }

        @Override
        public void onUpdateRoleNotify(ALI_RTC_INTERFACE.AliRTCSDK_Client_Role oldRole, ALI_RTC_INTERFACE.AliRTCSDK_Client_Role newRole) {
        }

        @Override
        public void onPermormanceRecovery() {
        }
    };

    /**
     * Maps engine notifications onto the participant list: a new track refreshes the display, a
     * user coming online is added, going offline ends the call, and an unpublish clears both
     * tracks.
     */
    private AliRtcEngineNotify engineNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            updateRemoteDisplay(uid, audioTrack, videoTrack);
        }

        @Override
        public void onRemoteUserOnLineNotify(String uid) {
            addRemoteUser(uid);
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            removeRemoteUser(uid);
        }

        @Override
        public void onRemoteUserUnPublish(AliRtcEngine aliRtcEngine, String uid) {
            updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfos, int count) {
        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] uidList, int count) {

        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] statusInfoArray, int count) {

        }
        @Override
        public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {

        }

        @Override
        public void onFirstPacketSent(String channelId, String trackId, String userId, int mediaType) {
        }

        @Override
        public void onFirstPacketReceived(String channelId, String trackId, String userId, int mediaType) {
        }

        @Override
        public void onFirstFramereceived(String channelId, String trackId, String userId, int mediaType) {
        }

        @Override
        public void onBye(int what) {
        }

        @Override
        public void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats stats) {

        }
    };

    /**
     * Only the first call creates the engine; listeners are attached before the canvas and preview
     * are set up, and the speakerphone is turned on.
     */
    private void initRtcEngine() {
        //设置同屏Web模式
        AliRtcEngine.setH5CompatibleMode(1);

        if (rtcEngine == null) {
            rtcEngine = AliRtcEngine.getInstance(this);
            rtcEngine.setRtcEngineEventListener(engineEventListener);
            rtcEngine.setRtcEngineNotify(engineNotify);
            //设置同屏Web模式
            AliRtcEngine.setH5CompatibleMode(1);
            rtcEngine.enableSpeakerphone(true);
            setupLocalCanvas();
            startLocalPreview();
        }
    }

    //视频通话错误回调
    private void handleRtcError(int errorCode) {
        //网络超时类错误码
        if (errorCode == 16908812 || errorCode == 33620229) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonHintDialog commonHintDialog=new CommonHintDialog(VideoInterviewActivity.this,"网络超时，请退出房间",
                            "确定","取消");
                    commonHintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            releaseAndFinish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    commonHintDialog.show();
                }
            });
        }
    }

    /**
     * Adds the user's item with both mirror flags reset and no change to its views, and refreshes
     * the list only if the engine knows the user. Audio is then resumed, as the earlier comment
     * notes.
     */
    private void addRemoteUser(final String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    return;
                }
                AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(uid);
                if (remoteUserInfo != null) {
                    CallSession item = buildUserItem(remoteUserInfo);
                    userAdapter.updateItem(item, true);
                }
                // The audio stopped before joining starts again once the other side is online.
                rtcEngine.startAudioCapture();
                rtcEngine.startAudioPlayer();
            }
        });
    }

    /**
     * Ends the whole call for whichever remote user went offline; uid is not consulted.
     */
    private void removeRemoteUser(final String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //对方结束通话
                releaseAndFinish();
                ToastUtils.showShortToast("视频通话结束");
            }
        });
    }

    /**
     * Chooses canvases by track: Camera or Screen configures that one, Both configures both, No
     * leaves both null so the item's views are cleared, and any other value returns without
     * touching the list. For Camera, the screen canvas stays null, so the item's screenView is
     * cleared.
     */
    private void updateRemoteDisplay(final String uid, final AliRtcEngine.AliRtcAudioTrack audioTrack, final AliRtcEngine.AliRtcVideoTrack videoTrack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    return;
                }
                AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(uid);
                if (remoteUserInfo == null) {
                    Log.e(logTag, "updateRemoteDisplay " + "remoteUserInfo = null, uid = " + uid);
                    return;
                }
                AliRtcEngine.AliVideoCanvas remoteCameraCanvas = remoteUserInfo.getCameraCanvas();
                AliRtcEngine.AliVideoCanvas remoteScreenCanvas = remoteUserInfo.getScreenCanvas();

                AliRtcEngine.AliVideoCanvas videoCanvas = null;
                AliRtcEngine.AliVideoCanvas screenCanvas = null;

                if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    //无视频流，画面均置空
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    videoCanvas = ensureCanvas(remoteCameraCanvas);
                    rtcEngine.setRemoteViewConfig(videoCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    screenCanvas = ensureCanvas(remoteScreenCanvas);
                    rtcEngine.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                    videoCanvas = ensureCanvas(remoteCameraCanvas);
                    rtcEngine.setRemoteViewConfig(videoCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

                    screenCanvas = ensureCanvas(remoteScreenCanvas);
                    rtcEngine.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else {
                    return;
                }
                CallSession item = buildUserItemWithCanvas(remoteUserInfo, videoCanvas, screenCanvas);
                userAdapter.updateItem(item, true);
            }
        });
    }

    /**
     * Fills the adapter's item for this user id with id and display name and resets both mirror
     * flags, leaving its camera and screen views as they were.
     */
    private CallSession buildUserItem(AliRtcRemoteUserInfo remoteUserInfo) {
        String otherUserId = remoteUserInfo.getUserID();
        CallSession item = userAdapter.getItem(otherUserId);

        item.userId = otherUserId;
        item.displayName = remoteUserInfo.getDisplayName();
        item.cameraMirrored = false;
        item.screenMirrored = false;

        return item;
    }

    /**
     * A canvas that already has a view is returned unchanged, so the engine keeps rendering into
     * the same surface. Otherwise a new surface is made with media overlay off, below the local
     * preview, in fill mode.
     */
    private AliRtcEngine.AliVideoCanvas ensureCanvas(AliRtcEngine.AliVideoCanvas videoCanvas) {
        if (videoCanvas == null || videoCanvas.view == null) {
            videoCanvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView surfaceView = new SophonSurfaceView(this);
            surfaceView.setZOrderMediaOverlay(false);
            videoCanvas.view = surfaceView;
            videoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
        }
        return videoCanvas;
    }

    /**
     * The mirror flags are read back from each canvas's mirrorMode, so a toggle set by
     * onItemToggle survives the next display refresh.
     */
    private CallSession buildUserItemWithCanvas(AliRtcRemoteUserInfo remoteUserInfo, AliRtcEngine.AliVideoCanvas videoCanvas,
                                                AliRtcEngine.AliVideoCanvas screenCanvas) {
        String otherUserId = remoteUserInfo.getUserID();
        CallSession item = userAdapter.getItem(otherUserId);

        item.userId = remoteUserInfo.getUserID();
        item.displayName = remoteUserInfo.getDisplayName();

        item.cameraView = videoCanvas != null ? videoCanvas.view : null;
        item.cameraMirrored = (videoCanvas != null && videoCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled);

        item.screenView = screenCanvas != null ? screenCanvas.view : null;
        item.screenMirrored = (screenCanvas != null && screenCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled);

        return item;
    }

    /**
     * Declining reports type 0 with "已拒绝". Answering goes ahead only when every requested
     * permission is granted, and denial leaves the invite up. Hanging up reports type 2 along with
     * the current timer text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:     //拒绝通话
                endInterview("已拒绝", "0");
                break;
            case R.id.iv_receive:   //接听
                PermissionRequester.PermissionRequest request = getTools().createRequest();
                request.setPermissions(PermissionHelper.getCameraAndMicrophonePermissions());
                request.request(new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantResults) {
                        if (allGranted) {
                            acceptInvitation();
                        }
                    }
                });
                break;
            case R.id.tv_hangUp:    //通话中，结束通话
                endInterview("面试时长：" + interviewTimerView.getText().toString(), "2");
                break;
        }
    }

    /**
     * The server request has no callback, so teardown does not wait for it; the hint message is
     * sent before the engine is released.
     */
    private void endInterview(String hint, String type) {
        NetWorkRequestUtils.sendRequest(this, "get_rtc_channel&rong_id=" + targetUserId + "&type=" + type, null, null);

        sendImMessage(hint);
        releaseAndFinish();
    }

    //发送im消息
    private void sendImMessage(String hint) {
        if (TextUtils.isEmpty(hint)) {
            return;
        }

        IMMessage message = MessageBuilder.createTextMessage(targetUserId, SessionTypeEnum.P2P, hint);
        message.setRemoteExtension(customData);
        // 该消息的当前状态为 sending
        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(null);
    }

    /**
     * The back key is ignored, so the screen closes only through its buttons, a dialog
     * confirmation or a remote event.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;

        if (rtcEngine != null) {
            stopTimer();    //停止计时器
            videoPlayer.release();
            rtcEngine.setRtcEngineNotify(null);
            rtcEngine.setRtcEngineEventListener(null);
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            rtcEngine.destroy();
            rtcEngine = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.stop();
    }

    /**
     * Ignores null messages, messages from other sessions and empty text. Content containing "已取消"
     * or "无应答" shows a toast and closes the call.
     */
    public void onInterviewCancelled(IMMessage message) {
        if (message == null) {
            return;
        }

        if (!targetUserId.equals(message.getSessionId())) {
            return;
        }

        String content = message.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (content.contains("已取消") || content.contains("无应答")) {
            ToastUtils.showShortToast("对方已取消");
            releaseAndFinish();
        }
    }
}
