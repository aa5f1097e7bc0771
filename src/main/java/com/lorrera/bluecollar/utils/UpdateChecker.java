/*
 * Runs a manual version check for the fragment's activity through ActivityResultUtils.checkVersion
 * and shows a toast only on failure.
 */
package com.lorrera.bluecollar.utils;

import androidx.fragment.app.Fragment;

/**
 * 手动检查更新：有新版本时弹出更新框
 */
public class UpdateChecker {

    private final Fragment fragment;

    public UpdateChecker(Fragment fragment) {
        this.fragment = fragment;
    }

    public void checkForUpdate() {
        // A detached fragment has no activity, so the check is skipped without any message.
        if (fragment.getActivity() == null) {
            return;
        }
        ActivityResultUtils.checkVersion(fragment.getActivity(), success -> {
            if (!success) {
                ToastUtils.showShortToast("检查更新失败，请稍候再试");
            }
        });
    }
}
