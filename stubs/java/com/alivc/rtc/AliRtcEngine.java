// Stand-in for the AliRTC engine (camera, microphone, RTC server): joining answers success through the event listener; no media flows.
package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.webrtc.sdk.SophonSurfaceView;

public class AliRtcEngine {

    public enum AliRtcVideoTrack { AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth }

    public enum AliRtcAudioTrack { AliRtcAudioTrackNo }

    public enum AliRtcRenderMode { AliRtcRenderModeAuto, AliRtcRenderModeFill }

    public enum AliRtcRenderMirrorMode { AliRtcRenderMirrorModeAllEnabled, AliRtcRenderMirrorModeAllDisable }

    public enum AliRtcNetworkQuality { }

    public static class AliVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode;
        public AliRtcRenderMirrorMode mirrorMode;
    }

    private static AliRtcEngine instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AliRtcEngineEventListener eventListener;
    private boolean joined;

    public static synchronized AliRtcEngine getInstance(Context context) {
        if (instance == null) {
            instance = new AliRtcEngine();
        }
        return instance;
    }

    public static void setH5CompatibleMode(int mode) {
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        eventListener = listener;
    }

    /** No remote user ever joins, so the notify never hears anything. */
    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
    }

    public void enableSpeakerphone(boolean enable) {
    }

    public void setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {
    }

    public void setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void setAutoPublish(boolean autoPublish, boolean autoSubscribe) {
    }

    /** Answers 0 (joined) through the event listener on the main thread. */
    public void joinChannel(AliRtcAuthInfo authInfo, String userName) {
        // The authInfo and userName are not checked and no server is contacted; the real AliRTC
        // engine joins through its servers and can report a failing result.
        joined = true;
        mainHandler.post(() -> {
            if (eventListener != null) {
                eventListener.onJoinChannelResult(0);
            }
        });
    }

    public void leaveChannel() {
        if (!joined) {
            return;
        }
        joined = false;
        mainHandler.post(() -> {
            if (eventListener != null) {
                eventListener.onLeaveChannelResult(0);
            }
        });
    }

    public void stopAudioCapture() {
    }

    public void stopAudioPlayer() {
    }

    public void startAudioCapture() {
    }

    public void startAudioPlayer() {
    }

    /** No remote user ever joins this stand-in's channel. */
    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return null;
    }

    public String getMediaInfoWithUserId(String uid, AliRtcVideoTrack track, String[] keys) {
        return "";
    }

    public void destroy() {
        eventListener = null;
        joined = false;
        synchronized (AliRtcEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
