package com.huawei.android.launcher.cockpitcontrol;

/**
 * Interface to respond to cockpit floating window status
 */
public interface IFloatingWindowObserver {
    /**
     * Trigger after floating window dismissed
     *
     * @param dismissWindowPriority dismiss window priority
     */
    void onWindowDismissed(int dismissWindowPriority);
}
