// Stands in for NetEase NIM's MsgStatusEnum: sending state of own messages, read state of received ones.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail, unread, read
}
