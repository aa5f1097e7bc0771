// Stands in for NetEase NIM's MessageBuilder: makes the messages the app sends (and the receive call takes).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        return new IMMessage(sessionId, type, MsgTypeEnum.text, text, null, System.currentTimeMillis());
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        // displayName is dropped here; the library's builder keeps it as the image attachment's
        // display name.
        return new IMMessage(sessionId, type, MsgTypeEnum.image, "", new ImageAttachment(file.getPath()), System.currentTimeMillis());
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        return new IMMessage(sessionId, type, MsgTypeEnum.audio, "", new AudioAttachment(file.getPath(), duration),
                System.currentTimeMillis());
    }

    /** An anchor for history queries; time 0 stands after the newest message. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        return new IMMessage(sessionId, type, MsgTypeEnum.text, "", null, time);
    }
}
