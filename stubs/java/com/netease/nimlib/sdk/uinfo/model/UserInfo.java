// Stands in for NetEase NIM's UserInfo: a user's name and avatar.
package com.netease.nimlib.sdk.uinfo.model;

/**
 * Only name and avatar getters.
 */
public interface UserInfo {
    String getName();

    String getAvatar();
}
