// Stands in for NetEase NIM's MsgAttachment: the file a message carries, by local path and url.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public class MsgAttachment implements Serializable {
    private final String path;
    private String url;

    protected MsgAttachment(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
