/*
 * Stand-in for Huawei's notification listener wrapper,
 * com.huawei.systemmanager.notificationmanager.HwNotificationListenerEx: registers a
 * NotificationListenerService with the system as a system service, through the framework's hidden
 * NotificationListenerService calls.
 */
package com.huawei.systemmanager.notificationmanager;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;

public class HwNotificationListenerEx {
    public void registerAsSystemService(NotificationListenerService service, Context context,
            ComponentName componentName, int currentUser) throws RemoteException {
        service.registerAsSystemService(context, componentName, currentUser);
    }

    public void unregisterAsSystemService(NotificationListenerService service) throws RemoteException {
        service.unregisterAsSystemService();
    }
}
