package com.huawei.android.launcher.castproxy;

import com.huawei.android.launcher.entity.IDbChangeCallback;

/**
 * db change notify proxy
 */
public interface IDbChangeNotifyProxy {
    /**
     * 注册监听
     *
     * @param dbChangeObserver dbChangeObserver
     */
    void addDbChangeObserver(final IDbChangeCallback dbChangeObserver);

    /**
     * 移除监听
     *
     * @param dbChangeObserver dbChangeObserver
     */
    void removeDbChangeObserver(final IDbChangeCallback dbChangeObserver);
}
