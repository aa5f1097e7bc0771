// Stands in for NetEase NIM's AbortableFuture: the InvocationFuture a login answers with.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
}
