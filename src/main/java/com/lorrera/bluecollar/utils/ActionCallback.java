/*
 * Declares two no-argument callbacks, onConfirm and onCancel, one for each outcome of a choice.
 */
package com.lorrera.bluecollar.utils;

public interface ActionCallback {
    void onConfirm();
    void onCancel();
}
