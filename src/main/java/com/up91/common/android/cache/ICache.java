/*
 * Key-value cache contract shared by the memory and file layers, so that one layer can sit in
 * front of another.
 */
package com.up91.common.android.cache;

/**
 * 缓存接口。未命中时get返回null。
 */
public interface ICache<K, V> {

    V get(K key);

    void put(K key, V value);

    void clear();
}
