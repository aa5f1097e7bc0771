package com.lorrera.bluecollar.entity;

import com.lorrera.bluecollar.utils.AppUtils;

/**
 * 当前登录用户
 */
public class UserSession {

    public static String getUserId() {
        return AppUtils.getUserKey();
    }
}
