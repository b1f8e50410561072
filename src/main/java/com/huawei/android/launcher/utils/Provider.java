package com.huawei.android.launcher.utils;

/**
 * Providers hint to the framework how to create instances.
 *
 */
public abstract class Provider<T> {
    /**
     * This func provides an instance.
     * @return instance.
     */
    public abstract T get();
}
