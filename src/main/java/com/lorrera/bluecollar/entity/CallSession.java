package com.lorrera.bluecollar.entity;

import org.webrtc.sdk.SophonSurfaceView;

/**
 * Mutable per-call state: call and channel identifiers, media toggles, and the local and remote
 * views.
 */
public class CallSession {
    public String callId;
    public String channelName;
    public boolean cameraEnabled;
    public boolean micEnabled;
    public SophonSurfaceView localView;
    public SophonSurfaceView remoteView;
}
