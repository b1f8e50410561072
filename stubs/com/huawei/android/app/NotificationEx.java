/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.NotificationEx, which no registry
 * serves: it reaches the hidden StatusBarNotification members that the wrapper exposes.
 */
package com.huawei.android.app;

import android.app.Notification;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

public final class NotificationEx {
    private NotificationEx() {
    }

    public static int getInitialPid(StatusBarNotification sbn) {
        return sbn.getInitialPid();
    }

    public static StatusBarNotification getStatusBarNotification(String pkg, String opPkg, int id, String tag,
            int uid, int initialPid, Notification notification, UserHandle user, String overrideGroupKey,
            long postTime) {
        return new StatusBarNotification(pkg, opPkg, id, tag, uid, initialPid, notification, user,
                overrideGroupKey, postTime);
    }
}
