package com.huawei.android.launcher;

import android.content.Context;

/**
 * RightTopMarkUpdater
 *
 */
public interface RightTopMarkUpdater {
    /**
     * 查询通知数
     *
     * @param context context
     * @return 通知数
     */
    int queryNotifyNum(Context context);

    /**
     * 获取通知数
     *
     * @return 通知数
     */
    int getNotifyNum();

    /**
     * 更新图标
     */
    void updateIcon();

    /**
     * 发送更新信息
     */
    void sendUpdateSignal();

    /**
     * 注销观察者
     */
    void unregisterUpdaterObserver();
}
