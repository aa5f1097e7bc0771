// Stands in for NetEase NIM's MsgTypeEnum: the kinds of message the app sends.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, audio
}
