/*
 * Runs the company side of a one-to-one video interview: it reads the room credentials from the
 * launching intent, starts a real-time audio/video engine with a local preview, joins the channel
 * and then waits for the candidate. A once-a-second Timer posts to a main-thread Handler, and
 * onTimerTick drives the waiting countdown, the 45-second no-answer timeout, the mm:ss call clock,
 * the per-minute server time report and the hang-up when room time runs out. Engine callbacks are
 * moved onto the UI thread before they touch the remote user list or the connected state. The
 * hang-up, timeout, candidate-offline, refusal and error paths all end in leaveRoom, which tears
 * down the engine and, for scan-started sessions, sends the end reason to the candidate as an
 * instant message.
 */
package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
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

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

/**
 * Android视频面试-企业端
 */
public class CompanyVideoInterviewActivity extends BaseActivity {

    /**
     * Set to the live activity in onCreate and cleared in leaveRoom and onDestroy, so it is
     * non-null only while an interview screen exists.
     */
    @SuppressLint("StaticFieldLeak")
    public static CompanyVideoInterviewActivity instance = null;
    private static final String TAG = CompanyVideoInterviewActivity.class.getName();


    //-------------视图------------------------------------------
    private SophonSurfaceView selfSurfaceView;//视频窗口
    /**
     * Doubles as the call clock once connected, because onTimerTick writes mm:ss into its text;
     * the end reason reads that text back.
     */
    private TextView hangUpView;//挂断
    private TextView interviewTimeView;//面试时间
    private LinearLayout interviewTimeLayout;//面试时间布局
    private TextView targetNameView;//候选人名字
    private ImageView targetHeadView;//候选人头像
    /**
     * Shown only for scan-started sessions after connecting, holding the remaining-seconds
     * countdown and the extend button.
     */
    private LinearLayout countdownLayout;
    /**
     * Visible while waiting for the candidate, with their name and avatar; hidden by
     * updateViewState once connected becomes true.
     */
    private RelativeLayout waitAnswerLayout;//等待接听
    private TextView waitCountView;//等待倒计时
    private TextView countdownView;//面试倒计时
    private TextView extendTimeView;//延长时间
    /**
     * Holds one CallSession per remote user; updated from onRemoteUserOnline and
     * updateRemoteDisplay.
     */
    private CompanyVideoInterviewUserAdapter userAdapter;//成员列表适配器


    //-------------参数-------------------------------------------
    private JSONObject interviewData;//面试数据
    private JSONObject targetUserInfo;//对方用户信息
    private JSONObject cardInfo;//简历信息
    /**
     * Filled in joinChannel from channel_id and reused in every set_rtc_time and set_rtc_end
     * request.
     */
    private String channelId;//rtc channel_id，用于面试结束上报
    private AliRtcEngine rtcEngine = null;

    /**
     * The candidate's IM session id; used as the invitation target and to filter incoming IM
     * messages in onIMMessage.
     */
    private String targetUserId;//IM用户ID
    private String fromActivity;//跳转来源页面
    /**
     * Played on loop as background audio while waiting, then released when the candidate comes
     * online.
     */
    private String defaultVideoUri = "android.resource://com.lorrera.bluecollar/2131689480";
    private AudioPlayer mediaHelper;//背景音频播放

    private Timer timer = null;//计时器
    /**
     * Incremented on the Timer thread and read on the UI thread in onTimerTick; reset to 0 when
     * the candidate comes online, so after connecting it counts call seconds, not waiting seconds.
     */
    private int elapsedSeconds = 0;//计时器累计秒数
    /**
     * Only ever set to true, in onRemoteUserOnline; it selects the waiting or in-call branch of
     * onTimerTick, updateViewState and the hang-up handling.
     */
    private boolean connected = false;//是否已连接的标志符
    /**
     * Sent as an IM message to the candidate in leaveRoom for scan-started sessions; set to the
     * call duration, "已取消" or "无应答" depending on how the session ends.
     */
    private String endReason = "";//面试结束原因
    /**
     * Attached as the remote extension to both the invitation and the end message, so the
     * candidate receives the same user and resume data each time.
     */
    private Map<String, Object> extras = new HashMap<>();

    /**
     * True only when the "canExtend" extra is exactly "1"; controls whether the extend button is
     * shown in the connected scan layout.
     */
    private boolean canExtend = false;//是否有延时次数
    /**
     * Total allowed seconds from room_time; extendTime adds to it, so the countdown
     * roomTimeSeconds - elapsedSeconds grows at once, e.g. 600 + 300 gives 900.
     */
    private long roomTimeSeconds = 0;//房间时长（秒）

    /**
     * Defaults to true and is only read from is_show_handle in the scan path; when false, the
     * hang-up button is hidden for the first 30 waiting seconds.
     */
    private boolean showHandle = true;//is_show_handle

    /**
     * Only the error, subscribe and unsubscribe callbacks act; the rest are left empty.
     */
    private AliRtcEngineEventListener rtcEventListener = new AliRtcEngineEventListener() {
        @Override
        public void onOccurError(int error) {
            onEngineError(error);
        }

        @Override
        public void onLeaveChannelResult(int result) {

        }

        @Override
        public void onJoinChannelResult(int result) {

        }

        @Override
        public void onUpdateRoleNotify(ALI_RTC_INTERFACE.AliRTCSDK_Client_Role oldRole, ALI_RTC_INTERFACE.AliRTCSDK_Client_Role newRole) {

        }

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
        public void onPublishResult(int result, String publishId) {

        }

        @Override
        public void onUnpublishResult(int result) {

        }

        @Override
        public void onSubscribeResult(String uid, int errCode, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) {
            // A failed subscription leaves the remote display as it is.
            if (errCode != 0) {
                return;
            }
            updateRemoteDisplay(uid, audioTrack, videoTrack);
        }

        @Override
        public void onUnsubscribeResult(int result, String uid) {
            // Passing no tracks makes updateRemoteDisplay clear both views of this user's list
            // item.
            updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onOccurWarning(int warning) {

        }

        @Override
        public void onPerformanceLow() {

        }

        @Override
        public void onPermormanceRecovery() {

        }

        @Override
        public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality) {

        }
    };

    /**
     * Turns engine notifications into UI updates: track changes refresh the remote views, the
     * candidate coming online starts the call and going offline ends the session.
     */
    private AliRtcEngineNotify rtcNotify = new AliRtcEngineNotify() {
        @Override
        public void onBye(int code) {
            Log.v(TAG, "被服务器踢出或者频道关闭时回调");
        }

        @Override
        public void onFirstFramereceived(String uid, String callId, String trackType, int timeCost) {
            Log.v(TAG, "onFirstFramereceived: 首帧的接收回调");
        }

        @Override
        public void onFirstPacketReceived(String uid, String callId, String trackType, int timeCost) {

        }

        @Override
        public void onFirstPacketSent(String callId, String trackType, String mediaType, int timeCostMS) {
            Log.v(TAG, "onFirstPacketSent: 首包的发送回调");
        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfos, int number) {
            Log.v(TAG, "onParticipantSubscribeNotify: 订阅自己这边流的user信息");
        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] statusInfos, int number) {

        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliParticipantInfos, int number) {
            Log.v(TAG, "aliParticipantInfos: 取消订阅信息回调");
        }

        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            Log.v(TAG, "onRemoteTrackAvailableNotify: 远端用户发布音视频流变化通知");
            updateRemoteDisplay(uid, audioTrack, videoTrack);
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            Log.v(TAG, "onRemoteUserOffLineNotify: 远端用户下线通知");
            // The candidate leaving ends the session through leaveRoom without a set_rtc_end
            // request.
            onRemoteUserOffline(uid);
        }

        @Override
        public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
            Log.v(TAG, "onRemoteUserUnPublish: 远端用户停止发布通知，处于OB（observer）状态");
            updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onRemoteUserOnLineNotify(String uid) {
            Log.v(TAG, "onRemoteUserOnLineNotify: 远端用户上线通知");
            onRemoteUserOnline(uid);
        }

        @Override
        public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            Log.v(TAG, "onSubscribeChangedNotify: 订阅流回调，可以做UI及数据的更新");
        }

        @Override
        public void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats stats) {
        }
    };


    /**
     * Action 1001 is the camera track and 1002 the screen-share track; any other action is ignored
     * by onItemToggle and maps to no track in onItemAction.
     */
    private CompanyVideoInterviewUserAdapter.ItemActionListener userAdapterListener = new CompanyVideoInterviewUserAdapter.ItemActionListener() {
        @Override
        public void onItemToggle(String uid, int action, boolean enabled) {
            AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(uid);
            switch (action) {
                case 1001://摄像头
                    if (remoteUserInfo != null) {
                        AliRtcEngine.AliVideoCanvas canvas = remoteUserInfo.getCameraCanvas();
                        if (canvas != null) {
                            // enabled selects full mirroring and disabled turns mirroring off; the
                            // same canvas is applied again so the engine uses the new mode.
                            canvas.mirrorMode = enabled ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                            rtcEngine.setRemoteViewConfig(canvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                        }
                    }
                    break;
                case 1002://屏幕共享
                    if (remoteUserInfo != null) {
                        AliRtcEngine.AliVideoCanvas canvas = remoteUserInfo.getScreenCanvas();
                        if (canvas != null) {
                            canvas.mirrorMode = enabled ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                            rtcEngine.setRemoteViewConfig(canvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onItemAction(String uid, int action) {
            // Stays at no track for unknown actions, so the media info is still requested, just
            // without a specific video track.
            AliRtcEngine.AliRtcVideoTrack track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
            switch (action) {
                case 1001://摄像头
                    track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
                    break;
                case 1002://屏幕共享
                    track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
                    break;
            }
            if (rtcEngine != null) {
                ToastUtils.showShortToast(rtcEngine.getMediaInfoWithUserId(uid, track, StreamStatLabels.LABELS));
            }
        }
    };

    /**
     * Built while the activity is constructed on the main thread, so messages posted from the
     * Timer thread are handled on the UI thread where views may be changed.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Posted once per Timer run, after elapsedSeconds has been incremented.
                case 0x101://每秒钟调用一次
                    onTimerTick();
                    break;
            }
            return false;
        }
    });

    //解析传递参数
    private void parseIntent() {
        // Required extras: "data", plus "userInfoSecond" and "cardInfo" for scan-started sessions;
        // missing or unparsable required data finishes the activity.
        Intent intent = this.getIntent();
        if (intent == null) return;
        try {
            fromActivity = intent.getStringExtra("fromActivity");
            // Any value but exactly "1", including a missing extra, leaves canExtend false.
            canExtend = "1".equals(intent.getStringExtra("canExtend"));
            String data = intent.getStringExtra("data");
            String userInfoSecond = intent.getStringExtra("userInfoSecond");
            String cardInfoString = intent.getStringExtra("cardInfo");

            if (!TextUtils.isEmpty(data)) {
                interviewData = new JSONObject(data);
            }

            if (interviewData == null) {
                finish();
                return;
            }
            this.targetUserId = interviewData.optString("im_targetUserId");
            // Only the scan path builds the extras and sends the invitation; in other paths extras
            // stays empty and no end message is sent.
            if (isFromScan()) {
                if (!TextUtils.isEmpty(userInfoSecond)) {
                    targetUserInfo = new JSONObject(userInfoSecond);
                }

                if (!TextUtils.isEmpty(cardInfoString)) {
                    cardInfo = new JSONObject(cardInfoString);
                }
                if (targetUserInfo == null || cardInfo == null) {
                    finish();
                    return;
                }
                // The company user's own name, avatar and IM id come from stored preferences, not
                // from the intent.
                JSONObject fistUserInfo = new JSONObject();
                String userName = PreferenceUtils.getResumeUserName();
                fistUserInfo.put("name", userName);
                fistUserInfo.put("url", PreferenceUtils.getUserHead());
                fistUserInfo.put("id", PreferenceUtils.getNeteaseIMUserId());
                extras.put("userInfoFirst", fistUserInfo);
                extras.put("userInfoSecond", targetUserInfo);
                extras.put("cardInfo", cardInfo);
                showHandle = "1".equals(interviewData.optString("is_show_handle"));
                // The invitation text is the user's name followed by a fixed phrase, and extras
                // carries both user records and the resume.
                sendInviteMessage(targetUserId, userName + "邀请你视频面试", extras);
            }


            this.roomTimeSeconds = interviewData.optInt("room_time", 0);

            // Zero, a negative or a missing room_time finishes the activity, since the countdown
            // would start already expired.
            if (this.roomTimeSeconds <= 0) {
                finish();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            finish();
        }

    }


    //初始化引擎
    private void initEngine() {
        // Runs only once per engine; the application context is used because the engine can
        // outlive this activity's view state.
        if(rtcEngine == null) {
            AliRtcEngine.setH5CompatibleMode(1);
            rtcEngine = AliRtcEngine.getInstance(this.getApplicationContext());
            rtcEngine.setRtcEngineEventListener(rtcEventListener);
            rtcEngine.setRtcEngineNotify(rtcNotify);

            AliRtcEngine.setH5CompatibleMode(1);
            //启用扬声器
            rtcEngine.enableSpeakerphone(true);

            // Must run after initViews, because it binds selfSurfaceView as the local camera
            // canvas; onCreate keeps that order.
            setLocalView();

            startPreview();
        }
    }

    private void initViews() {
        //init self surfaceview
        selfSurfaceView = findViewById(R.id.surfaceView_self);
        hangUpView = (TextView) findViewWithClick(R.id.tv_hangUp, true);
        interviewTimeView = (TextView) findView(R.id.tv_interviewTime);
        targetNameView = (TextView) findView(R.id.tv_targetName);
        targetHeadView = (ImageView) findView(R.id.iv_targetHead);
        interviewTimeLayout = (LinearLayout) findView(R.id.ll_InterviewTime);
        waitAnswerLayout = (RelativeLayout) findView(R.id.rl_waitAnswer);
        waitCountView = (TextView) findView(R.id.tv_waitCount);
        countdownView = (TextView) findView(R.id.tv_countdown);
        extendTimeView = (TextView) findViewWithClick(R.id.tv_extendTime, true);
        countdownLayout = (LinearLayout) findView(R.id.ll_countdownTime);

        //init user list
        userAdapter = new CompanyVideoInterviewUserAdapter();

        RecyclerView recyclerView = findViewById(R.id.chart_content_userlist);
        // Horizontal with reverseLayout set to true, so the list lays items out from the end side.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        recyclerView.setAdapter(userAdapter);

        userAdapter.setListener(userAdapterListener);

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });
    }

    //是否扫码
    private boolean isFromScan() {
        // A null or different source page returns false, so non-scan launches take the default
        // branches throughout.
        return ErWeiMaScanActivity.class.getSimpleName().equals(fromActivity);
    }

    private void joinChannel() {
        if (rtcEngine == null) return;
        if (interviewData == null) {
            finish();
            return;
        }
        // The credentials come directly from interviewData; gslb is copied into the String array
        // that AliRtcAuthInfo expects.
        JSONArray gslb = interviewData.optJSONArray("gslb");
        String[] gslbArr = new String[gslb.length()];
        for (int i = 0; i < gslb.length(); i++) {
            gslbArr[i] = gslb.optString(i);
        }

        AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
        authInfo.setAppid(interviewData.optString("appid"));
        authInfo.setNonce(interviewData.optString("nonce"));
        authInfo.setTimestamp(interviewData.optLong("timestamp"));
        authInfo.setUserId(interviewData.optString("userid"));
        authInfo.setGslb(gslbArr);
        authInfo.setToken(interviewData.optString("token"));
        //加入频道、开启自动发布及订阅模式
        channelId = interviewData.optString("channel_id");
        authInfo.setConferenceId(channelId);
        // Automatic publish and subscribe mean remote tracks arrive through the notify callbacks
        // without explicit subscribe calls here.
        rtcEngine.setAutoPublish(true, true);
        rtcEngine.joinChannel(authInfo, PreferenceUtils.getLoginToken());

        // The clock starts at join time, so the waiting counters in onTimerTick measure seconds
        // since joining the channel.
        startTimer();
    }

    private void stopAudio() {
        // Needs a non-null engine, so it is only called after initEngine.
        rtcEngine.stopAudioCapture();
        rtcEngine.stopAudioPlayer();
    }


    private void updateViewState() {
        if (connected) {
            waitAnswerLayout.setVisibility(View.GONE);

            // Once connected, the local preview shrinks to a 200dp square 30dp from the top and is
            // drawn above the remote surfaces, which ensureCanvas creates without the media
            // overlay flag.
            selfSurfaceView.setZOrderMediaOverlay(true);
            selfSurfaceView.setZOrderOnTop(true);
            int px = AppUtils.dpToPx(200.0F);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selfSurfaceView.getLayoutParams();
            params.height = px;
            params.width = px;
            params.topMargin = AppUtils.dpToPx(30.0F);
            selfSurfaceView.setLayoutParams(params);
            if (isFromScan()) {
                waitCountView.setVisibility(View.GONE);
                hangUpView.setVisibility(View.VISIBLE);
                if (roomTimeSeconds <= 0) {
                    countdownLayout.setVisibility(View.GONE);
                } else {
                    countdownLayout.setVisibility(View.VISIBLE);
                    // Shows the seconds left at that moment; onTimerTick keeps updating the same
                    // text every second.
                    countdownView.setText(MessageFormat.format("面试倒计时：{0}秒", roomTimeSeconds - elapsedSeconds));
                    extendTimeView.setVisibility(canExtend ? View.VISIBLE : View.GONE);
                }
            } else {
                if (roomTimeSeconds <= 0) {
                    interviewTimeLayout.setVisibility(View.GONE);
                } else {
                    interviewTimeLayout.setVisibility(View.VISIBLE);
                    // Integer division rounds down, e.g. 900 seconds shows 15 minutes and 90
                    // seconds shows 1.
                    interviewTimeView.setText("面试时长" + roomTimeSeconds / 60 + "分钟");
                }
            }
        } else {
            // The waiting state hides both time layouts and shows the candidate's name and avatar
            // from interviewData, falling back to a default head image.
            countdownLayout.setVisibility(View.GONE);
            interviewTimeLayout.setVisibility(View.GONE);
            waitAnswerLayout.setVisibility(View.VISIBLE);
            targetNameView.setText(interviewData.optString("im_targetUserName"));
            ImageLoader.getInstance().loadCircle(this, interviewData.optString("im_targetUserHead"), targetHeadView, R.mipmap.details_icon_head);
        }
    }

    //开启预览
    private void startPreview() {
        if (rtcEngine == null) return;
        try {
            // Preview failures are only logged, so the screen stays open without a local picture.
            rtcEngine.startPreview();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    //启动页面计时器
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // Zero delay and a 1000 ms period; the first run raises elapsedSeconds to 1 before
        // posting, so onTimerTick never sees 0 from the Timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                uiHandler.sendEmptyMessage(0x101);
            }
        }, 0, 1000L);
    }

    //停止计时器
    private void stopTimer() {
        if (timer != null) {
            // Cancel and purge drop pending tasks, and clearing the field lets startTimer create a
            // fresh Timer later.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    //退出房间
    private void leaveRoom() {
        // Clearing instance first means nothing reached through the static field uses this
        // activity during teardown.
        instance = null;
        if (rtcEngine != null) {
            if (mediaHelper != null) {
                mediaHelper.release();
            }
            stopTimer();

            // Both listeners are detached before the preview is stopped, the channel is left and
            // the engine is destroyed.
            rtcEngine.setRtcEngineNotify(null);
            rtcEngine.setRtcEngineEventListener(null);
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            rtcEngine.destroy();

            // A null engine makes a later onDestroy return early instead of tearing down twice.
            rtcEngine = null;
        }

        // The end message goes only to scan-started sessions and only when a reason was set;
        // finish() then closes the screen in every case.
        if (!TextUtils.isEmpty(endReason) && isFromScan()) {
            sendInviteMessage(targetUserId, endReason, extras);
        }

        finish();
    }

    private void extendTime() {
        showLoadingDialog("正在延长时间");
        Map<String, String> params = new HashMap<>();
        // The request only needs the channel id; the callback below runs once with the raw
        // response text.
        params.put("channel_id", interviewData.optString("channel_id"));
        NetWorkRequestUtils.sendRequest(this, "rtc_extend", params, resp -> {
            try {
                JSONObject result = new JSONObject(resp);
                // A missing "success" key throws from getBoolean and falls into the failure toast,
                // as does malformed JSON.
                if (result.getBoolean("success")) {
                    JSONObject jData = result.optJSONObject("data");
                    if (jData != null) {
                        //更新房间时长
                        roomTimeSeconds += jData.optInt("extent_time");
                    }
                    extendTimeView.setVisibility(View.GONE);
                    ToastUtils.showToast("延时成功", Gravity.CENTER);
                } else {
                    ToastUtils.showToast(result.optString("msg"), Gravity.CENTER);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtils.showToast("延长时间失败", Gravity.CENTER);
            } finally {
                // Runs on success, failure and parse errors alike, so the loading dialog never
                // stays open.
                dismissLoadingDialog();
            }
        });
    }

    private void onTimerTick() {
        // Skips a tick that sees 0, such as one right after onRemoteUserOnline resets the counter.
        if (this.elapsedSeconds > 0) {
            if (this.connected) {
                int minute_second = 60;
                // Reports the call every 60 seconds, e.g. at 60, 120 and 180; a response without
                // success shows the server message and hangs up.
                if (this.elapsedSeconds % minute_second == 0) {
                    String command = "set_rtc_time&channel_id=" + channelId;
                    NetWorkRequestUtils.sendRequest(this, command, null, (s) -> {
                        try {
                            JSONObject result = new JSONObject(s);
                            if (!result.optBoolean("success")) {
                                showMessageDialog(result.optString("msg"));
                                hangUp(connected);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    });
                }
                // mm:ss formatting, e.g. 125 seconds gives minutes 2 and seconds 5, shown as
                // "02:05"; minutes past 99 just show more digits.
                int minutes = elapsedSeconds / 60;
                int seconds = elapsedSeconds - minutes * 60;
                String minuteString = minutes < 10 ? ("0" + minutes) : String.valueOf(minutes);
                String secondString = seconds < 10 ? ("0" + seconds) : String.valueOf(seconds);
                hangUpView.setText(minuteString + ":" + secondString);
                // Seconds left from the possibly extended room time, e.g. 600 - 598 = 2; at 0 or
                // below the call ends with the clock text as the reason.
                long restTime = roomTimeSeconds - elapsedSeconds;
                countdownView.setText(MessageFormat.format("面试倒计时：{0}秒", restTime));

                if (restTime <= 0) {
                    endReason = "面试时长：" + hangUpView.getText().toString();
                    this.hangUp(connected);
                }

            } else {
                // For scan-started sessions without the hang-up handle, the first 29 seconds show
                // a wait countdown instead of the hang-up button.
                if (isFromScan() && !showHandle) {
                    if (elapsedSeconds <= 1) {
                        waitCountView.setVisibility(View.VISIBLE);
                        hangUpView.setVisibility(View.GONE);
                    }
                    if (elapsedSeconds < 30) {
                        // Counts down from 29 at tick 1 to 1 at tick 29, e.g. tick 10 shows 20s.
                        waitCountView.setText(MessageFormat.format("请耐心等待{0}s", 30 - elapsedSeconds));
                    }
                    // At exactly 30 seconds the countdown gives way to the hang-up button again.
                    if (elapsedSeconds == 30) {
                        waitCountView.setVisibility(View.GONE);
                        hangUpView.setVisibility(View.VISIBLE);
                    }
                }
                // At 15 seconds, non-scan sessions get a hint to phone the candidate; at 45
                // seconds the call is cancelled as unanswered.
                if (this.elapsedSeconds == 15) {
                    if (!isFromScan()) {
                        ToastUtils.showToast("对方未接听，可尝试先电话联系", Gravity.CENTER);
                    }
                } else if (this.elapsedSeconds == 45) {
                    endReason = "无应答";
                    ToastUtils.showToast("连接超时", Gravity.CENTER);
                    // false selects the cancel form of the end request, since no call took place.
                    this.hangUp(false);
                }
            }
        }
    }


    private void initData() {
        // parseIntent may already have called finish(); a null interviewData is the only case
        // where setup stops here.
        parseIntent();
        if (interviewData == null) {
            return;
        }
        if (mediaHelper != null) {
            // mediaHelper is created in onCreate before initData, so the waiting sound starts on
            // loop before the channel is joined.
            mediaHelper.play(this, Uri.parse(defaultVideoUri), true);
        }

        // connected is still false here, so this shows the waiting layout with the candidate's
        // name and avatar.
        this.updateViewState();

        this.initEngine();

        // Audio capture and playback are stopped before joining. The background audio from
        // mediaHelper plays until the remote user comes online, when onRemoteUserOnline starts
        // them again.
        this.stopAudio();

        // Joining also starts the once-a-second timer.
        this.joinChannel();
    }


    private void setLocalView() {
        AliRtcEngine.AliVideoCanvas canvas = new AliRtcEngine.AliVideoCanvas();
        canvas.view = selfSurfaceView;
        // Auto render mode for the local preview; remote canvases made in ensureCanvas use fill
        // mode instead.
        canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        if (rtcEngine != null) {
            rtcEngine.setLocalViewConfig(canvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }

    }

    @Override
    public void onBackPressed() {
        // Only a result is set; super is not called, so the back key does not close the screen and
        // leaving goes through the hang-up button.
        setResult(RESULT_OK);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_hangUp:
                // Before connecting, hanging up is recorded as a cancellation and sends the cancel
                // form of the end request.
                endReason = this.connected ? "面试时长：" + hangUpView.getText().toString() : "已取消";
                this.hangUp(this.connected);
                break;
            case R.id.tv_extendTime:
                this.extendTime();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_video_interview);
        // Set before initViews and initData so the static field points here from the start of
        // setup.
        instance = this;
        // Created before initData, which plays the waiting sound through it.
        mediaHelper = new AudioPlayer();
        initViews();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Returns early when leaveRoom has already destroyed the engine, skipping a second
        // teardown.
        if (rtcEngine == null) return;
        stopTimer();
        if (mediaHelper != null) {
            mediaHelper.release();
        }
        rtcEngine.setRtcEngineNotify(null);
        rtcEngine.setRtcEngineEventListener(null);
        rtcEngine.stopPreview();
        rtcEngine.leaveChannel();
        rtcEngine.destroy();

        rtcEngine = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaHelper != null) {
            // Stops the waiting sound when the screen is paused; it is not restarted on resume.
            mediaHelper.stop();
        }
    }

    private void hangUp(boolean isTarget) {
        // true sends the plain end report and false adds type=cancel; both are sent without a
        // response callback, and leaveRoom follows at once.
        if (isTarget) {
            String command = "set_rtc_end&channel_id=" + this.channelId;
            NetWorkRequestUtils.sendRequest(this, command, null, null);
        } else {//取消通知
            String command = "set_rtc_end&channel_id=" + this.channelId + "&type=cancel";
            NetWorkRequestUtils.sendRequest(this, command, null, null);
        }
        this.leaveRoom();
    }


    private void onRemoteUserOnline(String uid) {
        // Engine notifications arrive off the UI thread, so the list, flags and views are changed
        // inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) return;
                AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(uid);
                if (remoteUserInfo != null) {
                    userAdapter.updateItem(buildUserItem(remoteUserInfo), true);
                }
                // From here onTimerTick takes the in-call branch and updateViewState shows the
                // connected layout.
                connected = true;
                updateViewState();

                // Restarting at 0 makes the call clock and countdown measure time since the
                // candidate joined, not since the channel was joined.
                elapsedSeconds = 0;//重置计时器

                if (mediaHelper != null) {
                    mediaHelper.release();
                }
                // Turns on again the capture and playback that initData stopped, replacing the
                // released waiting sound.
                rtcEngine.startAudioCapture();
                rtcEngine.startAudioPlayer();
            }
        });
    }

    private void onRemoteUserOffline(String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaveRoom();
            }
        });
    }

    private void onEngineError(int error) {
        // Only these two engine error codes open the dialog; other errors are ignored. Confirming
        // leaves the room and cancelling keeps the screen open.
        if (error == 16908812 || error == 33620229) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonHintDialog dialog = new CommonHintDialog(CompanyVideoInterviewActivity.this, "网络超时，请退出房间");
                    dialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            leaveRoom();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    private void updateRemoteDisplay(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The engine may already be destroyed by the time this runnable runs, as may the
                // user's record, so both cases return without changing the list.
                if (rtcEngine == null) return;

                AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(uid);
                if (remoteUserInfo == null) {
                    Log.e(TAG, "updateRemoteDisplay remoteUserInfo = null, uid = " + uid);
                    return;
                }

                AliRtcEngine.AliVideoCanvas camera = remoteUserInfo.getCameraCanvas();
                AliRtcEngine.AliVideoCanvas screen = remoteUserInfo.getScreenCanvas();
                AliRtcEngine.AliVideoCanvas cameraCanvas = null;
                AliRtcEngine.AliVideoCanvas screenCanvas = null;
                // No video leaves both canvases null, which clears the user's views in the list
                // item below.
                if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {

                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    cameraCanvas = ensureCanvas(camera);
                    rtcEngine.setRemoteViewConfig(cameraCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    screenCanvas = ensureCanvas(screen);
                    rtcEngine.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                    cameraCanvas = ensureCanvas(camera);
                    rtcEngine.setRemoteViewConfig(cameraCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    screenCanvas = ensureCanvas(screen);
                    rtcEngine.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else return;

                CallSession item = buildUserItemWithCanvas(remoteUserInfo, cameraCanvas, screenCanvas);
                userAdapter.updateItem(item, true);
            }
        });
    }


    /**
     * Used when a user first comes online: sets id and name and resets both mirror flags to false,
     * leaving the item's views untouched.
     */
    private CallSession buildUserItem(AliRtcRemoteUserInfo userInfo) {
        String userId = userInfo.getUserID();
        CallSession item = userAdapter.getItem(userId);
        item.userId = userId;
        item.displayName = userInfo.getDisplayName();
        item.cameraMirrored = false;
        item.screenMirrored = false;
        return item;
    }

    private AliRtcEngine.AliVideoCanvas ensureCanvas(AliRtcEngine.AliVideoCanvas canvas) {
        // An existing canvas is reused only when it has a view; otherwise a new surface is made in
        // fill mode, not drawn as a media overlay, so the local preview stays above it.
        if (canvas == null || canvas.view == null) {
            canvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView surfaceView = new SophonSurfaceView(this);
            surfaceView.setZOrderMediaOverlay(false);
            canvas.view = surfaceView;
            canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
        }
        return canvas;
    }

    /**
     * updateRemoteDisplay passes the camera canvas first and the screen canvas second.
     * cameraMirrored and screenMirrored follow full mirroring on each. A null canvas gives a
     * null view and false.
     */
    private CallSession buildUserItemWithCanvas(AliRtcRemoteUserInfo userInfo, AliRtcEngine.AliVideoCanvas cameraCanvas, AliRtcEngine.AliVideoCanvas screenCanvas) {
        String userId = userInfo.getUserID();
        CallSession item = userAdapter.getItem(userId);
        item.userId = userInfo.getUserID();
        item.displayName = userInfo.getDisplayName();
        item.cameraView = cameraCanvas != null ? cameraCanvas.view : null;
        item.cameraMirrored = cameraCanvas != null && cameraCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled;
        item.screenView = screenCanvas != null ? screenCanvas.view : null;
        item.screenMirrored = screenCanvas != null && screenCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled;
        return item;
    }


    //接受来自IM的消息
    public void onIMMessage(IMMessage message) {
        // Refusal messages only matter while waiting; once connected, or from another session,
        // messages are ignored.
        if (message == null) return;
        if (this.connected) return;
        if (!TextUtils.equals(targetUserId, message.getSessionId())) return;
        String content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            // Any text containing "已拒绝" from the candidate ends the session through leaveRoom,
            // without a set_rtc_end request.
            if (content.contains("已拒绝")) {
                this.leaveRoom();
            }
        }
    }


    //发送消息
    private void sendInviteMessage(String sessionId, String msgContent, Map<String, Object> extras) {
        // Empty content sends nothing; leaveRoom relies on this by also checking endReason first.
        if (TextUtils.isEmpty(msgContent)) return;
        // A one-to-one text message to the given IM session, carrying extras as its remote
        // extension and sent without a result callback.
        IMMessage message = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, msgContent);
        message.setRemoteExtension(extras);
        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(null);
    }
}
