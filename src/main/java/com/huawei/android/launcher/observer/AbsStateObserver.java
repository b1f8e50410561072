package com.huawei.android.launcher.observer;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * StateObserver abstract base class.
 */
@Keep
public abstract class AbsStateObserver implements StateObserver {
    /**
     * Application context, or null when built with a null context; subclasses check it before use.
     */
    protected Context mContext;
    /**
     * Copy-on-write, so a listener may add or remove listeners while notifyStateChange iterates;
     * the loop sees a snapshot.
     */
    private List<StateChangeListener> mStateChangeListeners = new CopyOnWriteArrayList<>();

    public AbsStateObserver(Context context) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext();
    }

    /**
     * Add state change listener.
     *
     * @param stateChangeListener state change listener
     */
    @Override
    public void addStateChangeListener(StateChangeListener stateChangeListener) {
        if (stateChangeListener == null) {
            return;
        }
        // The same listener added twice is kept once, so it is called once per notification.
        if (!mStateChangeListeners.contains(stateChangeListener)) {
            mStateChangeListeners.add(stateChangeListener);
        }
    }

    /**
     * Remove state change listener.
     *
     * @param stateChangeListener state change listener
     */
    @Override
    public void removeStateChangeListener(StateChangeListener stateChangeListener) {
        if (stateChangeListener == null) {
            return;
        }
        mStateChangeListeners.remove(stateChangeListener);
    }

    /**
     * Notify state change.
     *
     * @param isOpened switch is opened
     */
    @Override
    public void notifyStateChange(boolean isOpened) {
        mStateChangeListeners.forEach(listener -> listener.onStateChange(isOpened));
    }
}
