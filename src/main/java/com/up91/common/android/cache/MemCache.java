/*
 * Keeps up to maxSize entries in an access-ordered LinkedHashMap, optionally backed by a next
 * cache. A read that misses falls through to the next layer and copies any hit back up. Writes and
 * clears go to both layers.
 */
package com.up91.common.android.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存缓存，超出容量时淘汰最近最少使用的项。<br>
 * 可以带一个下级缓存：未命中时向下级查找，写入时同时写入下级。
 */
public class MemCache<K, V> implements ICache<K, V> {

    private final Map<K, V> mMap;
    private final ICache<K, V> mNext;

    public MemCache(final int maxSize, ICache<K, V> next) {
        mNext = next;
        // The true flag orders the map by access, so get moves an entry to the end and
        // removeEldestEntry drops the least recently used one. For example, with maxSize 2: put a,
        // put b, read a, put c, and b is evicted.
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    @Override
    public synchronized V get(K key) {
        V value = mMap.get(key);
        // A stored null cannot be told apart from a miss, so it always falls through to the next
        // layer.
        if (value == null && mNext != null) {
            value = mNext.get(key);
            if (value != null) {
                mMap.put(key, value);
            }
        }
        return value;
    }

    @Override
    public synchronized void put(K key, V value) {
        mMap.put(key, value);
        if (mNext != null) {
            mNext.put(key, value);
        }
    }

    @Override
    public synchronized void clear() {
        mMap.clear();
        if (mNext != null) {
            mNext.clear();
        }
    }
}
