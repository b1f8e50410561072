package com.huawei.android.launcher.castproxy;

/**
 * NotificationState的proxy
 */
public interface ICastNotificationStateProxy {
    /**
     * notification State changed
     *
     * @param pkg package name
     * @param used used
     * @param state state
     */
    void onNotificationStateChanged(String pkg, boolean used, int state);
}
