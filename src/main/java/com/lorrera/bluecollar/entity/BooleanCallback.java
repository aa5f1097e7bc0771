/*
 * One-method callback carrying a boolean outcome back to the caller.
 */
package com.lorrera.bluecollar.entity;

/**
 * 布尔值回调接口
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
