// Stands in for NetEase NIM's AudioAttachment: a voice note and its length in milliseconds.
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment extends MsgAttachment {
    private final long duration;

    public AudioAttachment(String path, long duration) {
        super(path);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
