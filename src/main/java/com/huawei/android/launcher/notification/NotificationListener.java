/*
 * Receives notification posts, removals and connection events from the platform, decides which
 * notifications should count toward badges, and passes the results to registered
 * NotificationsChangedListener callbacks on the main thread. Each event goes first to a Handler on
 * the worker looper. That handler relays posts and removals as they are, and for a full refresh it
 * reads and filters the active notifications. It then posts to a main-looper Handler, whose
 * UiCallback walks the static listener list while holding the class lock. Adding a new listener
 * registers the singleton with the system through HwNotificationListenerEx, and removing the last
 * one while connected unregisters it. The static sIsConnected flag, set by the connect and
 * disconnect callbacks, gates full-refresh filtering and getInstanceIfConnected.
 */
package com.huawei.android.launcher.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.systemmanager.notificationmanager.HwNotificationListenerEx;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationListener extends NotificationListenerService {
    private static final String TAG = "NotificationListener";
    private static final int MSG_NOTIFICATION_POSTED = 1;
    private static final int MSG_NOTIFICATION_REMOVED = 2;
    private static final int MSG_NOTIFICATION_FULL_REFRESH = 3;
    /**
     * Shared by every instance and iterated on the main thread. Copy-on-write lets other threads
     * add or remove listeners during that iteration without a ConcurrentModificationException.
     */
    private static volatile List<NotificationsChangedListener> sNotificationsChangedListenerList = new CopyOnWriteArrayList<>();
    private static HwNotificationListenerEx sHwNotificationListenerEx = new HwNotificationListenerEx();
    private static IHwNotificationManager sINM = HwNotificationManagerEx.getNotificationManager();
    /**
     * Computed once at class load. When true, badge permission is taken from sINM rather than from
     * the ranking's canShowBadge.
     */
    private static boolean sIsSilentFeatureEnable = isSilentNotificationEnable();
    /**
     * Written by the connect and disconnect callbacks and read from other threads without a lock.
     */
    private static boolean sIsConnected = false;
    /**
     * Reusable Ranking that getRanking fills in place. shouldBeFilteredOut is synchronized so that
     * concurrent callers cannot overwrite each other's values.
     */
    private final NotificationListenerService.Ranking mTempRanking = new NotificationListenerService.Ranking();
    private final Handler mWorkerHandler;
    private final Handler mUiHandler;
    /**
     * Caches isOhosApplication per package name, so the package manager is asked once per package;
     * entries are never removed.
     */
    private final Map<String, Boolean> mAppTypeMap = new ConcurrentHashMap<>();
    private Handler.Callback mUiCallback = new UiCallback();

    public NotificationListener() {
        Handler.Callback workCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NOTIFICATION_POSTED:
                    case MSG_NOTIFICATION_REMOVED:
                        // Posts and removals already carry their data, so the worker relays the
                        // same what code and object to the UI handler.
                        mUiHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
                        break;
                    case MSG_NOTIFICATION_FULL_REFRESH:
                        handleFullRefresh(msg);
                        break;
                    default:
                        break;
                }
                return true;
            }

            private void handleFullRefresh(Message msg) {
                // Stays null if the query throws. The refresh is still sent below with an empty
                // list, so listeners get a full-refresh callback in every case.
                StatusBarNotification[] activeNotifications = null;
                try {
                    activeNotifications = getActiveNotifications();
                } catch (SecurityException e) {
                    Logger.warn(TAG, String.format(Locale.ENGLISH, "handleFullRefresh what=%s", msg.what));
                } catch (Exception e) {
                    Logger.warn(TAG, String.format(Locale.ENGLISH,
                            "handleFullRefresh exception what=%s", msg.what));
                }
                // When disconnected or the query failed, listeners receive an empty list rather
                // than null.
                List<StatusBarNotification> filteredList = sIsConnected && activeNotifications != null ?
                    filterNotifications(activeNotifications) : new ArrayList<>(16);
                mUiHandler.obtainMessage(msg.what, filteredList).sendToTarget();
            }
        };
        // Running on the model's worker looper keeps full-refresh queries and filtering off the
        // main thread.
        mWorkerHandler = new Handler(LauncherModel.getWorkerLooper(), workCallback);
        mUiHandler = new Handler(Looper.getMainLooper(), mUiCallback);
    }

    /**
     * Holder idiom: the instance is created on the first call, and class initialization makes that
     * creation thread-safe.
     */
    public static NotificationListener getInstance() {
        return NotificationListener.SingletonHolder.INSTANCE;
    }

    public static NotificationListener getInstanceIfConnected() {
        // Null before onListenerConnected has run and again after onListenerDisconnected.
        return sIsConnected ? getInstance() : null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind()");
        return super.onBind(intent);
    }

    @Override
    public void onListenerConnected() {
        Logger.info(TAG, "onListenerConnected()");
        super.onListenerConnected();
        setConnected(true);
        // Sent right after connecting, so listeners learn about notifications that were already
        // active before the bind.
        onNotificationFullRefresh();
    }

    @Override
    public void onListenerDisconnected() {
        Logger.info(TAG, "onListenerDisconnected()");
        super.onListenerDisconnected();

        setConnected(false);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Logger.dbg(TAG, "onNotificationPosted() sbn = " + sbn);
        // Checked on the calling thread before super; a rejected notification produces no message
        // at all.
        if (!isValidNotification(PackageUserKey.fromNotification(sbn))) {
            return;
        }
        super.onNotificationPosted(sbn);
        // The NotificationPostedMsg constructor runs shouldBeFilteredOut here, so the ranking is
        // read at posting time rather than when the UI handles it.
        mWorkerHandler.obtainMessage(MSG_NOTIFICATION_POSTED,
                new NotificationPostedMsg(this, sbn)).sendToTarget();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Logger.dbg(TAG, "onNotificationRemoved() sbn = " + sbn);
        if (!isValidNotification(PackageUserKey.fromNotification(sbn))) {
            return;
        }
        // Removals skip shouldBeFilteredOut and carry only the package key and the notification
        // key.
        Pair<PackageUserKey, NotificationKeyData> pair = new Pair<>(
                PackageUserKey.fromNotification(sbn),
                NotificationKeyData.fromNotification(sbn));
        mWorkerHandler.obtainMessage(MSG_NOTIFICATION_REMOVED,
                pair).sendToTarget();
    }

    private void onNotificationFullRefresh() {
        mWorkerHandler.obtainMessage(MSG_NOTIFICATION_FULL_REFRESH).sendToTarget();
    }

    /**
     * True when exactly one of isOhosApp and the badge state is true. For example, a package that
     * is not an ohos app with badge state true gives true, and both true gives false. The app type
     * comes from mAppTypeMap when cached.
     */
    private boolean isValidNotification(PackageUserKey packageUserKey) {
        String packageName = packageUserKey.getPackageName();
        boolean isOhosApp = false;
        if (mAppTypeMap.containsKey(packageName)) {
            isOhosApp = Boolean.TRUE.equals(mAppTypeMap.get(packageName));
        } else {
            isOhosApp = PackageManagerHelper.isOhosApplication(
                    LauncherApplication.getActiveInstance(), packageName);
            mAppTypeMap.put(packageName, isOhosApp);
        }
        // valid only when the app type differs from the badge state
        return isOhosApp ^ Settings.getBadgeState();
    }

    /**
     * add a NotificationsChangedListener and register this listener service
     *
     * @param context the android context
     * @param listener NotificationsChangedListener
     */
    public static void addNotificationsChangedListener(Context context, NotificationsChangedListener listener) {
        if (context == null || listener == null) {
            return;
        }
        if (sNotificationsChangedListenerList.contains(listener)) {
            return;
        }
        // Registration is attempted for each newly added listener, not only the first. If it
        // fails, the error is logged and the listener stays in the list.
        sNotificationsChangedListenerList.add(listener);
        NotificationListener instance = getInstance();
        // Names this class within the caller's package, built from the context's package name and
        // the canonical class name.
        ComponentName mCn =
                new ComponentName(context.getPackageName(), NotificationListener.class.getCanonicalName());
        try {
            sHwNotificationListenerEx.registerAsSystemService(instance, context, mCn,
                    ActivityManagerEx.getCurrentUser());
        } catch (RemoteException e) {
            Logger.err(TAG, "Cannot register listener, RemoteException");
        } catch (Exception e) {
            Logger.err(TAG, "Cannot register listener, exception");
        }
    }

    /**
     * remove all the NotificationsChangedListener instance
     *
     */
    public static void clearNotificationsChangedListener() {
        sNotificationsChangedListenerList.clear();
    }

    /**
     * remove a NotificationsChangedListener instance
     *
     * @param listener NotificationsChangedListener
     */
    public static void removeNotificationsChangedListener(NotificationsChangedListener listener) {
        if (listener == null) {
            return;
        }
        sNotificationsChangedListenerList.remove(listener);
        // The same lock UiCallback holds while dispatching, so unregistering cannot interleave
        // with a dispatch. The listener itself was already removed above, outside the lock.
        synchronized (NotificationListener.class) {
            NotificationListener instanceIfConnected = getInstanceIfConnected();
            if (instanceIfConnected != null) {
                // Unregisters only when the list has become empty and the service is connected;
                // while disconnected, nothing is unregistered.
                if (sNotificationsChangedListenerList.size() == 0) {
                    try {
                        sHwNotificationListenerEx.unregisterAsSystemService(instanceIfConnected);
                    } catch (RemoteException e) {
                        Logger.err(TAG, "Cannot unregister listener, RemoteException");
                    } catch (Exception e) {
                        Logger.err(TAG, "Cannot unregister listener, exception");
                    }
                }
            }
        }
    }

    /**
     * Looks up active notifications by their keys. Null keys, a SecurityException or a null result
     * give an empty immutable list; otherwise the result is a fixed-size list backed by the
     * platform's array.
     */
    public List<StatusBarNotification> getNotificationsForKeys(List<NotificationKeyData> keys) {
        if (keys == null) {
            return Collections.emptyList();
        }
        StatusBarNotification[] activeNotifications;
        try {
            activeNotifications = getActiveNotifications(NotificationKeyData.extractKeysOnly(keys).
                    toArray(new String[keys.size()]));
        } catch (SecurityException e) {
            activeNotifications = null;
            Logger.warn(TAG, " getNotificationsForKeys disallowed call notification listener");
        }
        return activeNotifications == null ? Collections.emptyList() : Arrays.asList(activeNotifications);
    }

    /**
     * Works in two passes: first it collects the indices to drop, then it copies the rest in their
     * original order. For example, with 5 notifications and indices 1 and 3 excluded, a list of
     * capacity 3 holds entries 0, 2 and 4.
     */
    private List<StatusBarNotification> filterNotifications(StatusBarNotification[] notifications) {
        if (notifications == null) {
            return new ArrayList<>(0);
        }
        Set<Integer> excludedIndices = new HashSet<>(16);
        for (int index = 0; index < notifications.length; index++) {
            boolean ret = shouldBeFilteredOut(notifications[index]);
            // The || short-circuits, so isValidNotification, and with it the package-type lookup,
            // runs only for notifications that shouldBeFilteredOut keeps.
            if (ret
                    || !isValidNotification(PackageUserKey.fromNotification(notifications[index]))) {
                excludedIndices.add(index);
            }
        }
        List<StatusBarNotification> filteredList = new ArrayList<>(notifications.length - excludedIndices.size());
        for (int index = 0; index < notifications.length; index++) {
            if (!excludedIndices.contains(index)) {
                filteredList.add(notifications[index]);
            }
        }
        return filteredList;
    }

    /**
     * True only when sINM reports that the package may not show badges. The uid is resolved
     * through the launcher. Any exception is logged and yields false, so the notification is kept.
     */
    private boolean filterBySystemManager(StatusBarNotification sbn) {
        int uid =ProviderCallUtils.getUidByPackageName(Launcher.getLauncher(),sbn.getPackageName());
        try {
            if (!sINM.canShowBadge(sbn.getPackageName(),uid)) {
                Logger.info(TAG, " filterBySystemManager true, packageName = " + sbn.getPackageName());
                return true;
            }
        } catch (RemoteException e){
            Logger.info(TAG, "RemoteException");
        } catch (Exception e) {
            Logger.info(TAG, "Exception");
        }
        return false;
    }

    /**
     * Drops a notification for any of three reasons, checked in order: badges are not permitted;
     * it is an ongoing event on the "miscellaneous" channel; or both its title and its text are
     * empty.
     */
    private synchronized boolean shouldBeFilteredOut(StatusBarNotification sbn) {
        getCurrentRanking().getRanking(sbn.getKey(), mTempRanking);
        if ((sIsSilentFeatureEnable && filterBySystemManager(sbn))
            || (!sIsSilentFeatureEnable && !mTempRanking.canShowBadge())) {
            return true;
        }
        Notification notification = sbn.getNotification();
        NotificationChannel channel = mTempRanking.getChannel();
        // Ongoing notifications on the platform's default "miscellaneous" channel are dropped even
        // when badges are allowed.
        if (channel != null
                && "miscellaneous".equals(channel.getId())
                && (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
            return true;
        }
        Bundle extras = notification.extras;
        CharSequence title = "";
        CharSequence content = "";
        // With null extras, title and content stay empty, so the check below filters the
        // notification out.
        if (extras != null) {
            title = extras.getCharSequence(Notification.EXTRA_TITLE);
            content = extras.getCharSequence(Notification.EXTRA_TEXT);
        } else {
            Logger.warn(TAG, " shouldBeFilteredOut bundle is null");
        }
        // A notification needs only one of title or text to pass. For example, a null title with
        // text "2 new messages" is kept.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return true;
        }
        return false;
    }

    private static class SingletonHolder {
        private static final NotificationListener INSTANCE = new NotificationListener();
    }

    /**
     * Snapshot of a posted notification, built on the posting thread. It carries the keys and the
     * filter decision to the UI thread.
     */
    private static class NotificationPostedMsg {
        PackageUserKey packageUserKey;
        NotificationKeyData notificationKey;
        boolean mIsShouldBeFilteredOut;

        NotificationPostedMsg(NotificationListener listener, StatusBarNotification sbn) {
            this.packageUserKey = PackageUserKey.fromNotification(sbn);
            this.notificationKey = NotificationKeyData.fromNotification(sbn);
            this.mIsShouldBeFilteredOut = listener.shouldBeFilteredOut(sbn);
        }
    }

    /**
     * Static, so it uses only the static listener list. It runs on the main looper and calls each
     * non-null listener in list order while holding the class lock.
     */
    private static class UiCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            synchronized (NotificationListener.class) {
                switch (msg.what) {
                    case MSG_NOTIFICATION_POSTED:
                        NotificationPostedMsg action = (NotificationPostedMsg) msg.obj;
                        sNotificationsChangedListenerList.forEach(listener -> {
                            if (listener != null) {
                                listener.onNotificationPosted(action.packageUserKey,
                                        action.notificationKey,
                                        action.mIsShouldBeFilteredOut);
                            }
                        });
                        break;
                    case MSG_NOTIFICATION_REMOVED:
                        Pair<PackageUserKey, NotificationKeyData> pair =
                                (Pair<PackageUserKey, NotificationKeyData>) msg.obj;
                        sNotificationsChangedListenerList.forEach(listener -> {
                            if (listener != null) {
                                listener.onNotificationRemoved(pair.first, pair.second);
                            }
                        });
                        break;
                    case MSG_NOTIFICATION_FULL_REFRESH:
                        sNotificationsChangedListenerList.forEach(listener -> {
                            if (listener != null) {
                                // Every listener receives the same list instance, so a change made
                                // by one listener is visible to the ones after it.
                                listener.onNotificationFullRefresh((List<StatusBarNotification>) msg.obj);
                            }
                        });
                        break;
                    default:
                        break;
                }

            }
            return true;
        }
    }

    /**
     * Returns a constant true, which makes filterBySystemManager the badge-permission check in
     * shouldBeFilteredOut.
     */
    private static boolean isSilentNotificationEnable() {
        return true;
    }

    /**
     * callbacks for posted, removed and fully refreshed notifications
     *
     */
    public interface NotificationsChangedListener {
        /**
         * shouldBeFilteredOut carries the decision shouldBeFilteredOut made when the notification
         * was posted, not a fresh evaluation.
         */
        void onNotificationPosted(PackageUserKey postedPackageUserKey,
                                  NotificationKeyData notificationKey,
                                  boolean shouldBeFilteredOut);

        void onNotificationRemoved(PackageUserKey removedPackageUserKey,
                                   NotificationKeyData notificationKey);

        /**
         * On a failed or disconnected refresh, the list is empty rather than null.
         */
        void onNotificationFullRefresh(List<StatusBarNotification> activeNotifications);
    }

    /**
     * A plain write to a static that is not volatile. Readers on other threads are not guaranteed
     * to see it at once.
     */
    private static void setConnected(boolean isConnected) {
        sIsConnected = isConnected;
    }
}
