/*
 * Stand-in for Huawei's notification manager wrapper,
 * com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx: its manager asks the framework's
 * notification service (INotificationManager.canShowBadge) whether an app may show a badge.
 */
package com.huawei.systemmanager.notificationmanager;

import android.app.INotificationManager;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;

public class HwNotificationManagerEx {
    public static IHwNotificationManager getNotificationManager() {
        return (packageName, uid) -> {
            INotificationManager service = INotificationManager.Stub.asInterface(
                    ServiceManager.getService(Context.NOTIFICATION_SERVICE));
            if (service == null) {
                throw new RemoteException("notification service is not running");
            }
            return service.canShowBadge(packageName, uid);
        };
    }
}
