// Stands in for NetEase NIM's QueryDirectionEnum: history older than the anchor message.
package com.netease.nimlib.sdk.msg.constant;

public enum QueryDirectionEnum {
    QUERY_OLD
}
