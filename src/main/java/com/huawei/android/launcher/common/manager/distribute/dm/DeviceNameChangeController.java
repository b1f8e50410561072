/*
 * Fans a device-name change out to registered listeners. The controller is itself a listener, and
 * it re-posts each change it receives to the main executor, where every registered listener gets
 * the same change map in registration order.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device name change controller.
 *
 */
public class DeviceNameChangeController implements IDeviceNameChangeListener {
    /**
     * Copy-on-write, so the main-thread iteration in onDeviceNameChanged works on a snapshot that
     * adds and removes from other threads do not disturb.
     */
    private final List<IDeviceNameChangeListener> mListeners;

    public DeviceNameChangeController() {
        mListeners = new CopyOnWriteArrayList<>();
    }

    public void addListener(IDeviceNameChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Null and duplicate listeners are ignored, so each listener is notified once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * 添加很多listener
     *
     * @param listeners listeners
     */
    public void addListeners(List<IDeviceNameChangeListener> listeners) {
        if (CollectionUtil.isListEmpty(listeners)) {
            return;
        }
        listeners.forEach(this::addListener);
    }

    public void removeListener(IDeviceNameChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void onDeviceNameChanged(Map<String, String> changeInfo) {
        Executors.MAIN_EXECUTOR.post(() -> mListeners.forEach(listener -> listener.onDeviceNameChanged(changeInfo)));
    }

    /**
     * On destroy.
     */
    public void onDestroy() {
        mListeners.clear();
    }
}
