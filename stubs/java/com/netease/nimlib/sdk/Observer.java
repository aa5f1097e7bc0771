// Stands in for NetEase NIM's Observer: what the in-process IM (msg.model.ImStandIn) calls back on the main thread.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
