/*
 * Receives the platform's notification listener callbacks and forwards posts, removals and ranking
 * updates, plus events from the sink, to a SourceNotificationManager. register hooks the listener
 * into the notification service for all users and creates the manager only after that succeeds.
 * While no manager exists, every callback is ignored. unregister detaches the listener and resets
 * the manager, and television devices skip both steps. A single static instance is shared through
 * getInstance.
 */
package com.huawei.android.launcher.superlauncher.notification;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.huawei.android.launcher.communication.entry.notification.NotificationEvent;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.systemmanager.notificationmanager.HwNotificationListenerEx;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

public class SpNotificationListener extends NotificationListenerService {
    private static final String TAG = "SpNotificationListener";
    /**
     * The shared instance; the manager calls back into it to cancel notifications.
     */
    private static final SpNotificationListener NOTIFICATION_LISTENER = new SpNotificationListener();
    private static final HwNotificationListenerEx NOTIFICATION_LISTENER_EX = new HwNotificationListenerEx();

    /**
     * Non-null only between a successful register and a successful unregister.
     */
    private SourceNotificationManager mCommunicationManager;

    /**
     * register the SpNotificationListener to notification manage server.
     *
     * @param context context
     * @param deviceId deviceId
     * @param deviceType deviceType
     */
    public void register(Context context, String deviceId, int deviceType) {
        if (deviceType == DeviceBasicInfo.DeviceType.TELEVISION.ordinal()) {
            Logger.info(TAG, "deviceType is tv, don't register notification listener");
            return;
        }
        if (context == null) {
            Logger.info(TAG, "register context is null.");
            return;
        }
        // Already registered, so the manager is only re-initialized with the new device id and
        // context.
        if (mCommunicationManager != null) {
            mCommunicationManager.init(deviceId, context);
            Logger.info(TAG, "register has register.");
            return;
        }
        ComponentName componentName = new ComponentName(context.getPackageName(),
                SpNotificationListener.class.getCanonicalName());
        try {
            // -1: listen to notifications of all users
            NOTIFICATION_LISTENER_EX.registerAsSystemService(this,
                    context, componentName, -1);
            // Created after registration, so a RemoteException leaves it null and the callbacks
            // stay inactive.
            mCommunicationManager = new SourceNotificationManager();
            mCommunicationManager.init(deviceId, context);
        } catch (RemoteException e) {
            Logger.err(TAG, "register fail.");
        }
    }

    /**
     * unregister the SpNotificationListener to notification manage server.
     *
     * @param deviceType deviceType
     */
    public void unregister(int deviceType) {
        if (deviceType == DeviceBasicInfo.DeviceType.TELEVISION.ordinal()) {
            Logger.info(TAG, "deviceType is tv, don't unregister notification listener");
            return;
        }
        if (mCommunicationManager == null) {
            Logger.info(TAG, "unregister register fail.");
            return;
        }
        try {
            NOTIFICATION_LISTENER_EX.unregisterAsSystemService(this);
            // Reset only after unregistering succeeds; on a RemoteException the manager stays in
            // place.
            mCommunicationManager.reset();
            mCommunicationManager = null;
        } catch (RemoteException e) {
            Logger.err(TAG, "unregister fail.");
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap ranking) {
        // Callbacks that arrive before register or after unregister are dropped.
        if (mCommunicationManager == null) {
            return;
        }
        mCommunicationManager.postNotification(sbn, ranking);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (mCommunicationManager == null) {
            return;
        }
        mCommunicationManager.removeNotification(sbn);
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap ranking) {
        if (mCommunicationManager == null) {
            return;
        }
        mCommunicationManager.updateRankingMap(ranking);
    }

    /**
     * forward a notification event coming from the sink device
     *
     * @param notificationEvent notificationEvent
     */
    public void onSinkNotificationChangeEvent(NotificationEvent notificationEvent) {
        if (mCommunicationManager == null) {
            return;
        }
        mCommunicationManager.dispatchNotificationChangeEvent(notificationEvent);
    }

    public static SpNotificationListener getInstance() {
        return NOTIFICATION_LISTENER;
    }
}
