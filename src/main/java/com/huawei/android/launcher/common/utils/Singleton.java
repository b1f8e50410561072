package com.huawei.android.launcher.common.utils;

/**
 * Provides a single instance for multiple objects lazy loading
 *
 * @param <T>  type T
 * @param <R>  type R
 */
public abstract class Singleton<T, R> {
    private R mInstance;

    protected abstract R create(T param);

    /**
     * Obtain this instance
     * @param param param
     * @return lazy loading object
     */
    public final R get(T param) {
        // create runs under the lock until it returns non-null; after that, param is ignored.
        synchronized (this) {
            if (mInstance == null) {
                mInstance = create(param);
            }
            return mInstance;
        }
    }
}
