/*
 * Keeps one instance per class type in a process-wide singleton, so other code can store and look
 * up objects by their Class. The map is a ConcurrentHashMap, so threads can get, put and remove
 * entries at the same time. Putting an object under a class that already has one replaces it.
 */
package com.huawei.android.launcher.castproxy;

import com.huawei.android.launcher.utils.Logger;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * cast cache manager
 */
public class CastCacheManager {
    private static final String TAG = "CastCacheManager";

    /**
     * Declared volatile so the double-checked locking in getInstance never hands out an instance
     * before it is fully built.
     */
    private static volatile CastCacheManager sInstance;

    private final Map<Class<?>, Object> mCacheMap = new ConcurrentHashMap<>();

    private CastCacheManager() {
    }

    /**
     * 获取投屏缓存管理器实例
     *
     * @return 投屏缓存管理器实例
     */
    public static CastCacheManager getInstance() {
        // The unlocked check makes later calls skip the lock, and the second check inside the lock
        // stops two threads from each creating an instance.
        if (sInstance == null) {
            synchronized (CastCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CastCacheManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * get the cast cache by class type
     *
     * @param clazz 缓存的类型
     * @param <T> 此类型必须与clazz的类型一致
     * @return Optional<T> 缓存的实例
     */
    public <T> Optional<T> getCastCache(Class<T> clazz) {
        if (clazz == null) {
            Logger.warn(TAG, "getCastCache clazz is null");
            return Optional.empty();
        }
        Object cache = mCacheMap.get(clazz);
        // putCastCache does not check that the object matches its key, so callers must store an
        // instance of clazz. This cast is unchecked, and a mismatch fails only where the caller
        // uses the result.
        return cache == null ? Optional.empty() : Optional.of((T) cache);
    }

    /**
     * put cast cache
     *
     * @param clazz 被添加cache的类型
     * @param cache 被添加的cache实例
     */
    public void putCastCache(Class<?> clazz, Object cache) {
        // Null keys and values are refused with a warning, which also keeps them out of the
        // ConcurrentHashMap, since it rejects nulls.
        if (clazz == null || cache == null) {
            Logger.warn(TAG, "putCastCache input invalid params");
            return;
        }
        mCacheMap.put(clazz, cache);
        Logger.info(TAG, "putCastCache: " + cache);
    }

    /**
     * remove the cast cache
     *
     * @param clazz 要clear的cache类型
     */
    public <T> void removeCastCache(Class<T> clazz) {
        if (clazz == null) {
            Logger.warn(TAG, "removeCastCache clazz is null");
            return;
        }
        // Removing an absent key only logs a warning, so a double removal shows up in the log
        // without failing.
        if (!mCacheMap.containsKey(clazz)) {
            Logger.warn(TAG, "removeCastCache is not exist key: " + clazz.getSimpleName());
            return;
        }
        mCacheMap.remove(clazz);
    }
}
