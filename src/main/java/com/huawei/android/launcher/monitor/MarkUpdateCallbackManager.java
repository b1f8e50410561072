/*
 * Holds one lazily created, process-wide list of badge-update callbacks and passes each badge
 * change on to them. Every access to the list locks on the list itself, so clearing and notifying
 * never interleave.
 */
package com.huawei.android.launcher.monitor;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据更新通知管理类。
 *
 */
public class MarkUpdateCallbackManager {
    private static MarkUpdateCallbackManager sManager;

    private final List<IMarkUpdateCallback> sMarkUpdateCallbackList = new ArrayList<>(16);

    private MarkUpdateCallbackManager() {
    }

    /**
     * 获取实例
     *
     * @return MarkUpdateCallbackManager
     */
    public static synchronized MarkUpdateCallbackManager getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (sManager == null) {
            sManager = new MarkUpdateCallbackManager();
        }
        return sManager;
    }

    /**
     * 清除回调
     */
    public void clearMarkUpdateCallback() {
        synchronized (sMarkUpdateCallbackList) {
            sMarkUpdateCallbackList.clear();
        }
    }

    /**
     * 角标更新时通知回调
     *
     * @param cn 组件名
     * @param count 数据
     */
    public void notifyMarkUpdated(ComponentName cn, int count) {
        // Null component names are dropped before any callback sees them.
        if (cn == null) {
            return;
        }
        synchronized (sMarkUpdateCallbackList) {
            // Callbacks run on the caller's thread while the lock is held, so a slow callback
            // delays clearing and other notifications.
            for (IMarkUpdateCallback callback : sMarkUpdateCallbackList) {
                callback.onMarkUpdated(cn, count);
            }
        }
    }
}
