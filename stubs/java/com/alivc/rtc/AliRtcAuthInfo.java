// Stand-in for AliRTC's channel credentials (no RTC server checks them, so they are not kept).
package com.alivc.rtc;

public class AliRtcAuthInfo {

    public void setAppid(String appid) {
    }

    public void setNonce(String nonce) {
    }

    public void setTimestamp(long timestamp) {
    }

    public void setUserId(String userId) {
    }

    public void setGslb(String[] gslb) {
    }

    public void setToken(String token) {
    }

    public void setConferenceId(String conferenceId) {
    }
}
