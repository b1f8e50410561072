/*
 * Holds the latest SuperLauncherState in a process-wide singleton and pushes each new state to the
 * registered listeners. updateState is synchronized, so each update and its callbacks run one at a
 * time on the caller's thread. Readers get the last written state through a volatile field without
 * locking, and it is null until the first update.
 */
package com.huawei.android.launcher.superlauncher.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SuperLauncherStateManager
 *
 */
public class SuperLauncherStateManager {
    private static final SuperLauncherStateManager INSTANCE = new SuperLauncherStateManager();

    private volatile SuperLauncherState currentState;

    /**
     * Copy-on-write, so a listener can add or remove listeners during a callback without a
     * ConcurrentModificationException. The change does not affect the iteration already in
     * progress.
     */
    private List<SpLauncherStateChangeListener> mListeners = new CopyOnWriteArrayList<>();

    private SuperLauncherStateManager() {
    }

    /**
     * getInstance
     *
     * @return SuperLauncherStateManager instance
     */
    public static synchronized SuperLauncherStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * update the Current SuperLauncher state
     *
     * @param state the Current SuperLauncher state.
     */
    public synchronized void updateState(SuperLauncherState state) {
        this.currentState = state;
        notifyListener(state);
    }

    /**
     * addStateChangeListener
     *
     * @param listener SpLauncherStateChangeListener
     */
    public void addStateChangeListener(SpLauncherStateChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Registering the same listener twice is ignored, so each listener gets one callback per
        // update.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * removeStateChangeListener
     *
     * @param listener SpLauncherStateChangeListener
     */
    public void removeStateChangeListener(SpLauncherStateChangeListener listener) {
        if (listener == null) {
            return;
        }
        mListeners.remove(listener);
    }

    private void notifyListener(SuperLauncherState state) {
        mListeners.forEach(listener -> listener.onSpLauncherStateChange(state));
    }

    /**
     * getSuperLauncherState.
     *
     * @return the SuperLauncherState.
     */
    public SuperLauncherState getSuperLauncherState() {
        return currentState;
    }
}
