/*
 * Constructing a ChatHelper from an Activity creates a ChatContactStore and two empty lists, and
 * reads the IM user id through PreferenceUtils.
 */
package com.lorrera.bluecollar.utils.communicate;

import android.app.Activity;

import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.communicate.store.ChatContactStore;

import java.util.ArrayList;

public class ChatHelper {

    static {
        String tag = "slin_" + ChatHelper.class.getSimpleName();
    }

    public ChatHelper(Activity activity) {
        new ChatContactStore();
        new ArrayList<>();
        new ArrayList<>();
        PreferenceUtils.getNeteaseIMUserId();
    }

}
