// Stand-in for AliRTC's AliParticipantInfo record.
package org.webrtc.alirtcInterface;

/**
 * Empty: it carries none of the SDK record's data.
 */
public class AliParticipantInfo {
}
