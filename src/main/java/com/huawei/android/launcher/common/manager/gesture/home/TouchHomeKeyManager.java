/*
 * Singleton that fans out home-key touch phases to every registered ITouchHomeKeyListener. Each
 * doAction method forwards the same call to each listener in registration order. releaseResource
 * empties the list.
 */
package com.huawei.android.launcher.common.manager.gesture.home;

import android.content.Context;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TouchHomeKeyManager
 */
public class TouchHomeKeyManager implements ISingleton {
    private static final String TAG = "TouchHomeKeyManager";

    private static final TouchHomeKeyManager INSTANCE = new TouchHomeKeyManager();

    /**
     * Copy-on-write list: each dispatch loop iterates a snapshot, so listeners added or removed
     * during a callback take effect only from the next phase.
     */
    private List<ITouchHomeKeyListener> mTouchHomeKeyListenerList = new CopyOnWriteArrayList<>();

    private TouchHomeKeyManager() {
        SingletonsManager.getInstance().register(this);
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static TouchHomeKeyManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void releaseResource(Context context) {
        // After clearing, listeners must register again to receive any phase.
        mTouchHomeKeyListenerList.clear();
    }

    /**
     * 注册 TouchHomeKeyListener
     *
     * @param listener TouchHomeKeyListener
     */
    public void registerTouchHomeKeyManager(ITouchHomeKeyListener listener) {
        CollectionUtil.registerElement(mTouchHomeKeyListenerList, listener);
    }

    /**
     * 解注册 TouchHomeKeyListener.
     *
     * @param listener TouchHomeKeyListener
     */
    public void unregisterTouchHomeKeyManager(ITouchHomeKeyListener listener) {
        CollectionUtil.unregisterElement(mTouchHomeKeyListenerList, listener);
    }

    /**
     * ACTION_DOWN
     */
    public void doActionDown() {
        // A listener that throws ends the loop, so the listeners after it miss this phase.
        for (ITouchHomeKeyListener homeKeyListener : mTouchHomeKeyListenerList) {
            homeKeyListener.doActionDown();
        }
    }

    /**
     * ACTION_MOVE
     */
    public void doActionMove() {
        for (ITouchHomeKeyListener homeKeyListener : mTouchHomeKeyListenerList) {
            homeKeyListener.doActionMove();
        }
    }

    /**
     * ACTION_UP
     *
     * @param point 上移的点
     */
    public void doActionUp(int point) {
        for (ITouchHomeKeyListener homeKeyListener : mTouchHomeKeyListenerList) {
            // The same point value is passed unchanged to each listener.
            homeKeyListener.doActionUp(point);
        }
    }

    /**
     * ACTION_CANCEL
     */
    public void doActionCancel() {
        for (ITouchHomeKeyListener homeKeyListener : mTouchHomeKeyListenerList) {
            homeKeyListener.doActionCancel();
        }
    }
}
