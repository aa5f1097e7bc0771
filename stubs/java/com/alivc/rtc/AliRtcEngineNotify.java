// Stand-in for AliRTC's remote-user notifications (none arrive: no RTC server).
package com.alivc.rtc;

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

public abstract class AliRtcEngineNotify {
    public abstract void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack);

    public abstract void onRemoteUserOnLineNotify(String uid);

    public abstract void onRemoteUserOffLineNotify(String uid);

    public abstract void onRemoteUserUnPublish(AliRtcEngine engine, String uid);

    public abstract void onParticipantSubscribeNotify(AliSubscriberInfo[] subscriberInfos, int count);

    public abstract void onParticipantUnsubscribeNotify(AliParticipantInfo[] participantInfos, int count);

    public abstract void onParticipantStatusNotify(AliStatusInfo[] statusInfos, int count);

    public abstract void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack);

    public abstract void onFirstPacketSent(String channelId, String trackId, String userId, int mediaType);

    public abstract void onFirstPacketReceived(String channelId, String trackId, String userId, int mediaType);

    public abstract void onFirstFramereceived(String channelId, String trackId, String userId, int mediaType);

    public abstract void onBye(int code);

    public abstract void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats stats);
}
