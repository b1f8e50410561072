/*
 * Base registry that keeps state listeners in a CopyOnWriteArrayList, so listeners can be added or
 * removed while notifyDeviceStateChanged iterates; each iteration sees a snapshot.
 */
package com.huawei.android.launcher.common.allconnect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsAllConnectRegistry implements AllConnectRegistry {
    private final List<AllConnectStateListener> mStateListeners;

    public AbsAllConnectRegistry() {
        mStateListeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void addOnStateChangeListener(AllConnectStateListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are not checked, so a listener added twice is called twice and needs two
        // removals.
        mStateListeners.add(listener);
    }

    @Override
    public void removeOnStateChangeListener(AllConnectStateListener listener) {
        if (listener == null) {
            return;
        }
        mStateListeners.remove(listener);
    }

    protected void notifyDeviceStateChanged(List<String> unaffectedDeviceIds, List<String> most, boolean isConnect) {
        mStateListeners.forEach(listener -> listener.onStateChanged(unaffectedDeviceIds, most, isConnect));
    }
}
