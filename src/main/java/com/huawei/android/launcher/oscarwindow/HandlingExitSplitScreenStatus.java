package com.huawei.android.launcher.oscarwindow;

import com.huawei.android.launcher.splitscreen.SplitScreenStateChangeObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Obtain the split-screen enter or exit status
 */
public class HandlingExitSplitScreenStatus {
    private static HandlingExitSplitScreenStatus sInstance = null;

    /**
     * CopyOnWriteArrayList lets an observer register or unregister from inside onSplitStateChange
     * without a ConcurrentModificationException.
     */
    private List<SplitScreenStateChangeObserver> mObserverList = new CopyOnWriteArrayList<>();

    private HandlingExitSplitScreenStatus() {
    }

    /**
     * single instance
     *
     * @return HandlingExitSplitScreenStatus
     */
    public static synchronized HandlingExitSplitScreenStatus getInstance() {
        if (sInstance == null) {
            sInstance = new HandlingExitSplitScreenStatus();
        }
        return sInstance;
    }

    /**
     * Get the split-screen enter or exit status
     *
     * @param enter is enter or exit
     */
    public void getDeviceSplitScreenStatus(int enter) {
        notifyAllObservers(enter);
    }

    /**
     * Registering an Observer
     *
     * @param observer The observer function to be registered.
     */
    public void registerObserver(SplitScreenStateChangeObserver observer) {
        if (observer == null) {
            return;
        } else {
            // Duplicates are not filtered. An observer added twice is notified twice, and each
            // remove call takes out only one entry.
            mObserverList.add(observer);
        }
    }

    /**
     * Deregistering an Observer
     *
     * @param observer The observer function to be deregistered.
     */
    public void unRegisterObserver(SplitScreenStateChangeObserver observer) {
        if (observer == null) {
            return;
        } else {
            mObserverList.remove(observer);
        }
    }

    /**
     * Notify observers
     *
     * @param state split state
     */
    private void notifyAllObservers(int state) {
        // The loop walks a snapshot, so an observer removed during this pass still receives this
        // state.
        for (SplitScreenStateChangeObserver observer : mObserverList) {
            observer.onSplitStateChange(state);
        }
    }
}
