package com.huawei.android.launcher.utils;

/**
 * Creates its one instance on the first {@link #get(Object)}, from that call's parameter; later
 * calls answer the same instance, whatever they pass.
 *
 * @param <P> what the instance is created from
 * @param <T> the instance
 */
public abstract class Singleton<P, T> {
    private volatile T mInstance;

    protected abstract T create(P param);

    public T get(P param) {
        T instance = mInstance;
        if (instance == null) {
            synchronized (this) {
                instance = mInstance;
                if (instance == null) {
                    instance = create(param);
                    mInstance = instance;
                }
            }
        }
        return instance;
    }
}
