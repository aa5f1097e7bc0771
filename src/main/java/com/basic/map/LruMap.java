/*
 * Bounded map that drops its earliest-inserted entry once size exceeds maxSize; lookups do not
 * refresh an entry's position.
 */
package com.basic.map;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 条目数超过 maxSize 时移除最早的条目
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {

    private int maxSize;

    public LruMap(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
