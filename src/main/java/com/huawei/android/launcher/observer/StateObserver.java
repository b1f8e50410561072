package com.huawei.android.launcher.observer;

import androidx.annotation.Keep;

/**
 * Watches one on/off switch and pushes changes to listeners. isSwitchOpened can be read at any
 * time; the implementations here call notifyStateChange only from callbacks set up in
 * startObserving.
 */
@Keep
public interface StateObserver {

    /**
     * Start observing a quick settings switch.
     */
    void startObserving();

    /**
     * Stop observing a quick settings switch.
     */
    void stopObserving();

    /**
     * Return the state of the observed switch.
     *
     * @return true if the switch is opened
     */
    boolean isSwitchOpened();

    /**
     * Add state change listener.
     *
     * @param stateChangeListener state change listener
     */
    void addStateChangeListener(StateChangeListener stateChangeListener);

    /**
     * Remove state change listener.
     *
     * @param stateChangeListener state change listener
     */
    void removeStateChangeListener(StateChangeListener stateChangeListener);

    /**
     * Notify state change.
     *
     * @param isOpened switch is opened
     */
    void notifyStateChange(boolean isOpened);

    /**
     * State change callback listener.
     */
    interface StateChangeListener {

        /**
         * Called back when the switch is turned on or turned off.
         *
         * @param isOpened true if switch is opened
         */
        void onStateChange(boolean isOpened);
    }
}
