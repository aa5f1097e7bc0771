package com.lorrera.bluecollar.entity;

import org.webrtc.sdk.SophonSurfaceView;

/**
 * Mutable per-call state for one remote user: user id and display name, camera and screen mirror
 * flags, and the camera and screen views.
 */
public class CallSession {
    public String userId;
    public String displayName;
    public boolean screenMirrored;
    public boolean cameraMirrored;
    public SophonSurfaceView cameraView;
    public SophonSurfaceView screenView;
}
