package com.huawei.android.launcher.abilityform.composite.core;

/**
 * 资源加载回调类
 *
 */
public interface ResourceLoaderListener<T> {
    /**
     * 加载资源
     *
     * @param t 加载后返回的资源类型信息
     */
    void onLoaded(T t);
}
