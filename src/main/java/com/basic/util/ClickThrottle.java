/*
 * Limits repeated clicks per view. Each key, made from a caller prefix and a view id, remembers
 * the time of its last accepted click, and isAllowed rejects another click on that key within 300
 * ms. One shared instance holds all timestamps, so resetClicks and removeByPrefix let a screen
 * clear its own keys.
 */
package com.basic.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.IdRes;

import com.basic.utils.log.LogUtils;
import com.basic.map.LruMap;
import com.basic.map.MapUtils;

import java.util.Iterator;
import java.util.Map;

//点击频率控制
public class ClickThrottle {

    /**
     * Minimum gap in milliseconds between two accepted clicks on the same key.
     */
    private static final int INTERVAL = 300;//毫秒

    private static class SingletonHolder {
        private static final ClickThrottle INSTANCE = new ClickThrottle();
    }

    public static ClickThrottle getInstance() {
        return ClickThrottle.SingletonHolder.INSTANCE;
    }

    @SuppressLint("UseSparseArrays")
    private LruMap<String, Long> timestamps = new LruMap<>(100);

    private String buildKey(String prefix, @IdRes int viewId) {
        // For example, prefix "home" and id 42 give the key "home-42".
        return prefix + "-" + viewId;
    }

    private ClickThrottle() {
    }

    /**
     * 重置点击状态
     */
    public void resetClicks(String prefix, @IdRes int... ids) {
        if (TextUtils.isEmpty(prefix)) {
            return;
        }
        if (ids != null && ids.length != 0) {
            for (int viewId : ids) {
                // Storing 0 makes the next isAllowed call on this key pass at once.
                timestamps.put(buildKey(prefix, viewId), 0L);
            }
        }
    }

    public void removeByPrefix(String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return;
        }
        Iterator<Map.Entry<String, Long>> iterator = timestamps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            // Matches by plain prefix, so "home" also removes keys built with the prefix
            // "homepage".
            if (entry.getKey().startsWith(prefix)) {
                iterator.remove();
            }
        }
    }

    public boolean isAllowed(String prefix, @IdRes int viewId) {
        // No prefix means no throttling.
        if (TextUtils.isEmpty(prefix)) {
            return true;
        }
        try {
            long lastTime = MapUtils.getLong(timestamps, buildKey(prefix, viewId));
            // Zero or less means there is no accepted click yet, or the key was reset.
            if (lastTime <= 0) {
                timestamps.put(buildKey(prefix, viewId), System.currentTimeMillis());
                return true;
            }
            // Rejected clicks do not update the stored time. After an accepted click at 1000 ms, a
            // click at 1200 ms is refused (200 < 300), and one at 1350 ms is accepted and stored.
            if (System.currentTimeMillis() - lastTime < INTERVAL) {
                return false;
            } else {
                timestamps.put(buildKey(prefix, viewId), System.currentTimeMillis());
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            // Fails open, so an error never blocks a click.
            return true;
        }
    }
}
