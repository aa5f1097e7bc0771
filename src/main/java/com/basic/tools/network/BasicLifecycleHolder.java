/*
 * Declares a single upload operation that takes a path string.
 */
package com.basic.tools.network;

public interface BasicLifecycleHolder {

    void upload(String path);
}
