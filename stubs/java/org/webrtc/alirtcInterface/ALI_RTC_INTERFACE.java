// Stand-in for AliRTC's interface types (client role, stats).
package org.webrtc.alirtcInterface;

/**
 * The role enum has no constants, the stats class no fields.
 */
public abstract class ALI_RTC_INTERFACE {
    public enum AliRTCSDK_Client_Role { }

    public static class AliRtcStats {
    }
}
