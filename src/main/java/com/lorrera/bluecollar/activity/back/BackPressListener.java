/*
 * Callback contract for reacting to a back-button press, with no arguments.
 */
package com.lorrera.bluecollar.activity.back;

/**
 * 返回键事件监听接口
 */
public interface BackPressListener {
    void onBackPressed();
}
