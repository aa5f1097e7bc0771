// Stands in for NetEase NIM's NimUserInfo: one profile kept by the in-process IM.
package com.netease.nimlib.sdk.uinfo.model;

/**
 * Name and avatar are fixed at construction.
 */
public class NimUserInfo implements UserInfo {
    private final String name;
    private final String avatar;

    public NimUserInfo(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
