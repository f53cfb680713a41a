/*
 * Collects cache settings through chained setters, and create builds the cache. The only type,
 * DEFAULT_L2, yields a MemCache of at most mMemMaxSize entries in front of a FileCache in the
 * directory mDiskPath/mCacheName.
 */
package com.up91.common.android.cache;

/**
 * 缓存构建器
 */
public class CacheBuilder<K, V> {

    public enum CacheType {
        /** 内存缓存在上，文件缓存在下的二级缓存 */
        DEFAULT_L2
    }

    private String mCacheName;
    private String mDiskPath;
    /**
     * If this is never set it stays 0, and the MemCache then evicts every entry right after it is
     * put.
     */
    private int mMemMaxSize;
    private CacheType mType = CacheType.DEFAULT_L2;

    public CacheBuilder<K, V> setCacheName(String cacheName) {
        mCacheName = cacheName;
        return this;
    }

    public CacheBuilder<K, V> setDiskPath(String diskPath) {
        mDiskPath = diskPath;
        return this;
    }

    public CacheBuilder<K, V> setMemMaxSize(int memMaxSize) {
        mMemMaxSize = memMaxSize;
        return this;
    }

    public CacheBuilder<K, V> setType(CacheType type) {
        mType = type;
        return this;
    }

    public ICache<K, V> create() {
        switch (mType) {
        case DEFAULT_L2:
        // Any value falls through to the two-level cache.
        default:
            return new MemCache<K, V>(mMemMaxSize, new FileCache<K, V>(mDiskPath, mCacheName));
        }
    }
}
