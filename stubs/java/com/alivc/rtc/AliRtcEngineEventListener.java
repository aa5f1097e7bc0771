// Stand-in for AliRTC's engine event callbacks.
package com.alivc.rtc;

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;

public abstract class AliRtcEngineEventListener {
    public abstract void onConnectionLost();

    public abstract void onTryToReconnect();

    public abstract void onConnectionRecovery();

    public abstract void onOccurWarning(int warn);

    public abstract void onOccurError(int error);

    public abstract void onJoinChannelResult(int result);

    public abstract void onLeaveChannelResult(int result);

    public abstract void onPublishResult(int result, String publishId);

    public abstract void onUnpublishResult(int result);

    public abstract void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack);

    public abstract void onUnsubscribeResult(int result, String uid);

    public abstract void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality);

    public abstract void onPerformanceLow();

    public abstract void onPermormanceRecovery();

    public abstract void onUpdateRoleNotify(ALI_RTC_INTERFACE.AliRTCSDK_Client_Role oldRole, ALI_RTC_INTERFACE.AliRTCSDK_Client_Role newRole);
}
