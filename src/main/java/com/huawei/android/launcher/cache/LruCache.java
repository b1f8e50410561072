/*
 * A map with a fixed size limit that drops its least recently accessed entry whenever an insertion
 * takes it past that limit.
 */
package com.huawei.android.launcher.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存基类
 *
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
    /**
     * 最大存储数量
     */
    private final int mMaxSize;

    public LruCache(int maxSize) {
        // The third argument, true, keeps entries in access order, so reads as well as writes
        // count as recent use.
        super(16, 0.75f, true);
        mMaxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mMaxSize;
    }
}
