package com.huawei.android.launcher.superlauncher.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.communication.entry.NotificationInfo;
import com.huawei.android.launcher.utils.Logger;

/**
 * The session notification with the title and device name a smart screen sends in the phone's
 * language; it stands in the place of the plain session notification.
 */
public final class SmartScreenNotificationManager {
    private static final String TAG = "SmartScreenNotificationManager";

    private static final SmartScreenNotificationManager INSTANCE = new SmartScreenNotificationManager();

    private SmartScreenNotificationManager() {
    }

    public static SmartScreenNotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the sink's texts; without usable texts the plain session notification shows instead.
     */
    public void notify(Context context, String deviceId, String uniqueDeviceId, NotificationInfo info) {
        if (context == null) {
            return;
        }
        if (info == null || TextUtils.isEmpty(info.getTitle())) {
            Logger.warn(TAG, "notify: no notification info, show the plain one");
            SuperLauncherNotificationManager.getInstance().notify(context, deviceId, uniqueDeviceId);
            return;
        }
        SuperLauncherNotificationManager.show(context, info.getTitle(), info.getDeviceName(), null);
    }

    public void cancel(Context context) {
        if (context == null) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(SuperLauncherNotificationManager.NOTIFICATION_ID);
        }
    }
}
