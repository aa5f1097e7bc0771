/*
 * Keeps one PermissionHost per BasicActivity or BasicFragment in a static weak-keyed map and
 * creates it on the first request. with, permission and getTools all return that same cached
 * object, and it stays in the map until release removes it. updateLocation passes a location to
 * each host still in the map.
 */
package com.basic;

import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;
import com.basic.util.Preconditions;
import com.basic.utils.map.LocationInfo;
import com.basic.widget.preview.BasicPreviewPictureIntent;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 工具入口：按宿主（BasicActivity / BasicFragment）缓存 PermissionHost。
 */
public class BasicTools {

    private static final Map<Object, PermissionHost> hosts = new WeakHashMap<>();

    public static PermissionHost with(BasicActivity activity) {
        return getTools(activity);
    }

    public static PermissionHost with(BasicFragment fragment) {
        return getTools(fragment);
    }

    public static PermissionHost getTools(Object host) {
        // Any other host type is rejected before the cache is touched. Only getTools puts entries
        // in the map, so it holds only activities and fragments.
        if (!(host instanceof BasicActivity) && !(host instanceof BasicFragment)) {
            throw new IllegalArgumentException("tool config activity or fragment instance Illegal");
        }
        // The lookup uses the host's equals and hashCode, so a second call for the same host
        // returns the PermissionHost created by the first call.
        PermissionHost tools = hosts.get(host);
        if (tools == null) {
            tools = new PermissionHost(host);
            hosts.put(host, tools);
        }
        return tools;
    }

    /**
     * 宿主销毁时移除：缓存的工具持有宿主，弱引用的键因此不会自行清除
     */
    public static void release(Object host) {
        hosts.remove(host);
    }

    public static PermissionHost permission(Object host) {
        return getTools(host);
    }

    public static BasicPreviewPictureIntent imagePreview(Object host) {
        return new BasicPreviewPictureIntent(host);
    }

    /**
     * 把后台刷新的定位交给各宿主的 onBusEvent
     */
    public static void updateLocation(LocationInfo info) {
        // The loop runs over a snapshot of the keys, so an onBusEvent that registers or releases a
        // host does not change the set being iterated.
        for (Object host : new ArrayList<>(hosts.keySet())) {
            if (host instanceof BasicActivity) ((BasicActivity) host).onBusEvent(info);
            else if (host instanceof BasicFragment) ((BasicFragment) host).onBusEvent(info);
        }
    }

    public static void checkNotNull(Object object) {
        Preconditions.requireNonNull(object);
    }
}
