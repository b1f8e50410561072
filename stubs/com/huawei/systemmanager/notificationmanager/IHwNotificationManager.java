/*
 * Stand-in for Huawei's notification manager interface,
 * com.huawei.systemmanager.notificationmanager.IHwNotificationManager: whether an app may show a badge.
 */
package com.huawei.systemmanager.notificationmanager;

import android.os.RemoteException;

public interface IHwNotificationManager {
    boolean canShowBadge(String packageName, int uid) throws RemoteException;
}
