/*
 * Relays notifications from this device to a paired sink device, identified by a device id, and
 * acts on the click and cancel events the sink sends back. Every post, removal, ranking update and
 * sink event is queued onto one background looper created in init, so the caches, user ids and
 * pack counter change on that thread in queue order. A posted notification is filtered by user and
 * by package allow lists, wrapped in a NotificationPack stamped with an increasing index, and sent
 * through a cooperative controller with up to three tries. Once sent, it is cached by key so a
 * later click from the sink can fire its intent. reset drains the queue, clears the caches and
 * reports how many notifications were sent.
 */
package com.huawei.android.launcher.superlauncher.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.android.systemui.shared.system.NotificationManagerWrapperEx;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.PendingIntentEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.communication.entry.notification.NotificationEvent;
import com.huawei.android.launcher.communication.entry.notification.NotificationPack;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.superlauncher.collaboration.SourceCollaboration;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherBuildManager;
import com.huawei.android.launcher.superlauncher.reporter.HopTagReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.UserManagerEx;
import com.huawei.ohos.collaboration.CollaborationContract;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class SourceNotificationManager {
    private static final String TAG = "SourceNotificationManager";

    /**
     * Event type from the sink asking to perform a cached notification's click action.
     */
    private static final int EVENT_POST_NOTIFICATION_CLICK = 1;

    /**
     * Event type from the sink asking to cancel the notification on this device.
     */
    private static final int EVENT_CANCEL_NOTIFICATION = 2;

    /**
     * Attempts per retry task; all of them run back to back inside one queued runnable, with no
     * delay between them.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Packages allowed through isInvalidApp when the build manager supplies no top notification
     * list; the first entry is also let through when the visible app list is empty.
     */
    private static final String[] DEFAULT_NOTIFICATION_TOP_LIST = new String[]{
        "com.tencent.mm", "com.tencent.mobileqq", "com.alibaba.android.rimet",
        "com.tencent.wemeet.app", "cn.wps.moffice_eng", "com.huawei.works"
    };

    /**
     * Held weakly so the manager does not keep the caller's context alive; getContext yields empty
     * once the context is collected or after reset.
     */
    private volatile WeakReference<Context> mContext;
    /**
     * Sent notifications keyed by their StatusBarNotification key, so a click event from the sink
     * can be mapped back to its intent; null until initUserHandle runs and again after reset.
     */
    private volatile ConcurrentHashMap<String, StatusBarNotification> mPostNotifications;
    private volatile String mDeviceId;
    /**
     * Stays -1 until initUserHandle reads the current user; -1 is also the all-users id, which
     * isInvalidSbnForCurrentUser accepts separately.
     */
    private int mCurrentUserId = -1;
    /**
     * Sequence number stamped on each outgoing pack; only changed on the background thread.
     */
    private int mPackIndex;
    /**
     * Counts successful posts since init; it is reported and zeroed in resetUserHandle.
     */
    private int mNotificationCount;
    /**
     * User ids of the current user's profiles; stays null when no profiles are returned.
     */
    private HashSet<Integer> mCurrentProfiles;
    private Looper mThreadLooper;
    private Handler mBgHandler;

    /**
     * init manager
     *
     * @param deviceId deviceId
     * @param context context
     */
    public void init(String deviceId, Context context) {
        mDeviceId = deviceId;
        mContext = new WeakReference<>(context);

        // A dedicated looper thread serializes all work, and initUserHandle is the first message
        // queued, so it runs before any notification task posted later.
        mThreadLooper = Executors.createAndStartNewLooper(TAG);
        mBgHandler = new Handler(mThreadLooper);
        startRunnable(() -> {
            initUserHandle(context);
        });
    }

    /**
     * stop the worker thread and clear the cached state
     */
    public void reset() {
        if (mBgHandler != null) {
            mBgHandler.removeCallbacksAndMessages(null);
            // The context is captured now because mContext is nulled below, before the queued
            // reset task gets to run.
            Context resetContext = getContext().orElse(null);
            // Posted after removeCallbacksAndMessages so it is not dropped, and before mBgHandler
            // is nulled, because startRunnable ignores work once the handler is gone.
            startRunnable(() -> {
                resetUserHandle(resetContext);
            });
            mBgHandler = null;
        }
        if (mThreadLooper != null) {
            // quitSafely still delivers messages already queued, so the resetUserHandle task runs
            // before the thread exits.
            mThreadLooper.quitSafely();
            mThreadLooper = null;
        }
        mDeviceId = null;
        mContext = null;
        // Restarts numbering so the next session's first pack carries index 0.
        mPackIndex = 0;
    }

    /**
     *  post SpNotification to super launcher.
     *
     * @param sbn sbn
     * @param ranking ranking
     */
    public void postNotification(StatusBarNotification sbn, NotificationListenerService.RankingMap ranking) {
        // Returning true ends the retries. Filtered-out notifications return true, so they count
        // as handled and are not retried. Missing parameters or a missing controller return false,
        // so the send is tried again, up to MAX_RETRY_COUNT times.
        startRetryRunnable(() -> {
            // user id invalid
            if (isInvalidSbnForCurrentUser(sbn)) {
                Logger.info(TAG, "postNotification user id invalid: " + sbn.getUserId());
                return true;
            }
            // allow some whitelist packages to super launcher
            if (isInvalidApp(sbn)) {
                Logger.info(TAG, "postNotification pkg is not top app: " + sbn.getPackageName());
                return true;
            }
            Context context = getContext().orElse(null);
            if (ranking == null || context == null || mDeviceId == null) {
                Logger.info(TAG, "postNotification params is null.");
                return false;
            }
            // transport a single notification, and a ranking
            NotificationPack notificationPack = new NotificationPack(ranking, sbn, context);
            boolean shouldRingtone = notificationPack.isShouldRingtone();
            // no ringtone for an app already running in the super launcher
            if (shouldRingtone && isRunningInSuperLauncher(sbn.getPackageName())) {
                notificationPack.setShouldRingtone(false);
            }
            Logger.info(TAG, "postNotification: shouldRingtone " + shouldRingtone + "->"
                + notificationPack.isShouldRingtone() + " for " + sbn.getPackageName());
            // a original notification has not title or content can not support to notify
            if (!notificationPack.hasTitleOrContent()) {
                Logger.info(TAG, "postNotification not support notification.");
                return true;
            }
            boolean isSuccess = notifyRemoteMessage(notificationPack, mDeviceId);
            // Only sent notifications are cached, so a click on a key that was never sent finds
            // nothing.
            if (isSuccess) {
                // cache to click and cancel notification
                cachePostNotification(sbn);
            }
            Logger.info(TAG, "postNotification key: " + sbn.getKey() + ", isSuccess: " + isSuccess);
            return isSuccess;
        }, () -> {
            if (sbn != null) {
                Logger.info(TAG, "postNotification fail report: " + sbn.getKey());
                getContext().ifPresent(pkgContext -> {
                    HopTagReporter.reportNotificationMigrateFail(pkgContext,
                        1, sbn.getKey());
                });
            }
        });
    }

    /**
     * remove SpNotification to super launcher.
     *
     * @param sbn sbn
     */
    public void removeNotification(StatusBarNotification sbn) {
        // Queued ahead of the retry task on the same looper, so the cached entry is dropped before
        // the removal is sent, and it is dropped even if sending fails.
        startRunnable(() -> {
            removePostNotification(sbn);
        });
        startRetryRunnable(() -> {
            Context context = getContext().orElse(null);
            if (sbn == null || context == null || mDeviceId == null) {
                Logger.info(TAG, "removeNotification params is null.");
                return false;
            }
            NotificationPack notificationPack = new NotificationPack(sbn, context);
            boolean isSuccess = notifyRemoteMessage(notificationPack, mDeviceId);
            Logger.info(TAG, "removeNotification key: " + sbn.getKey() + ", isSuccess: " + isSuccess);
            return isSuccess;
        }, () -> {
            if (sbn != null) {
                Logger.info(TAG, "removeNotification fail report: " + sbn.getKey());
                getContext().ifPresent(pkgContext -> {
                    HopTagReporter.reportNotificationMigrateFail(pkgContext,
                        2, sbn.getKey());
                });
            }
        });
    }

    /**
     * update ranking
     *
     * @param ranking ranking
     */
    public void updateRankingMap(NotificationListenerService.RankingMap ranking) {
        // There is no failure callback, so a ranking update that fails three times is dropped
        // without a report.
        startRetryRunnable(() -> {
            if (ranking == null || mDeviceId == null) {
                Logger.info(TAG, "updateRankingMap params is null.");
                return false;
            }
            NotificationPack notificationPack = new NotificationPack(ranking);
            boolean isSuccess = notifyRemoteMessage(notificationPack, mDeviceId);
            Logger.info(TAG, "updateRankingMap isSuccess: " + isSuccess);
            return isSuccess;
        });
    }

    /**
     * dispatch notification change event
     *
     * @param notificationEvent notificationEvent
     */
    public void dispatchNotificationChangeEvent(NotificationEvent notificationEvent) {
        // Null events are dropped on the caller's thread; all others run on the background thread,
        // where the cache is read.
        if (notificationEvent == null) {
            return;
        }
        startRunnable(() -> {
            int event = notificationEvent.getEventType();
            switch (event) {
                case EVENT_POST_NOTIFICATION_CLICK:
                    onPostNotificationClick(notificationEvent);
                    break;
                case EVENT_CANCEL_NOTIFICATION:
                    // Goes through the listener singleton, which cancels the notification on this
                    // device by key.
                    SpNotificationListener.getInstance()
                        .cancelNotification(notificationEvent.getNotificationKey());
                    break;
                // Unknown event types are only logged.
                default:
                    break;
            }
            Logger.info(TAG, "dispatchNotificationChangeEvent complete eventType: " + event
                + ", key: " + notificationEvent.getNotificationKey());
        });
    }

    /**
     * notify launcher notification change.
     *
     * @param notificationPack notificationPack
     * @param deviceId deviceId
     * @return success
     */
    private boolean notifyRemoteMessage(NotificationPack notificationPack, String deviceId) {
        // Looks up the controller for the paired device by id; without one the send counts as
        // failed, so the retry loop tries again.
        Optional<ISinkCooperativeController> optional = CooperativeClient
                .getSinkCooperativeClient(deviceId, 10000);
        ISinkCooperativeController controller = optional.orElse(null);
        if (controller == null) {
            return false;
        }
        // Each pack carries the current index, and the index advances only after a send, so
        // consecutive sends get 0, 1, 2 and so on.
        notificationPack.setPackIndex(mPackIndex);
        controller.notifyNotificationChange(notificationPack, null);
        nextPackIndex();
        // True means the pack was handed to the controller; the outcome on the remote side is not
        // checked here.
        return true;
    }

    /**
     * Accepts notifications for all users, for the current user, or for one of its profiles. With
     * current user 0 and profile 10, user ids -1, 0 and 10 pass and 11 is rejected. A null
     * notification counts as invalid.
     */
    private boolean isInvalidSbnForCurrentUser(StatusBarNotification sbn) {
        if (sbn == null) {
            return true;
        }
        int userId = sbn.getUserId();
        // -1 means the notification is for all users
        return !(userId == -1 || userId == mCurrentUserId
                || (mCurrentProfiles != null && mCurrentProfiles.contains(userId)));
    }

    /**
     * Returns false (allowed) for a package already running on the sink; otherwise the package
     * must be in a top list and also in the visible app list.
     */
    private boolean isInvalidApp(StatusBarNotification sbn) {
        if (sbn == null) {
            return true;
        }
        String appPackage = sbn.getPackageName();
        if (isRunningInSuperLauncher(appPackage)) {
            return false;
        }
        List<String> defaultTopList = Arrays.asList(DEFAULT_NOTIFICATION_TOP_LIST);
        List<String> visibleApps = SpLauncherBuildManager.getInstance().getVisibleAppList();
        List<String> topNotificationList = SpLauncherBuildManager.getInstance().getTopNotificationList();
        // Without a configured top list the default list is used; with an empty visible list, only
        // the first default package gets through.
        if (topNotificationList == null) {
            if (CollectionUtil.isListEmpty(visibleApps)) {
                if ("com.tencent.mm".equals(appPackage)) {
                    return false;
                }
            }
            return !(defaultTopList.contains(appPackage) && visibleApps.contains(appPackage));
        }
        return !(topNotificationList.contains(appPackage) && visibleApps.contains(appPackage));
    }

    /**
     * Asks the collaboration content provider for the app state of one package; a row whose
     * display id is above 0 counts as running.
     */
    private boolean isRunningInSuperLauncher(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            Logger.warn(TAG, "isRunningInSuperLauncher: invalid args");
            return false;
        }

        Context appContext = SuperLauncherConfig.getAppContext();
        Uri getState = CollaborationContract.APP_STATE_CONTENT_URI.buildUpon()
                .appendPath(pkgName)
                .build();
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor = appContext.getContentResolver().query(
                getState, null, null, null, null)) {
            if (cursor == null) {
                Logger.warn(TAG, "isRunningInSuperLauncher: cursor is null");
                return false;
            }

            if (!cursor.moveToFirst()) {
                Logger.warn(TAG, "isRunningInSuperLauncher: cursor is empty");
                return false;
            }

            // Column 0 holds the package name, which is only logged, and column 1 holds the
            // display id.
            String name = cursor.getString(0);
            int displayId = cursor.getInt(1);
            boolean isRunning = displayId > 0;
            Logger.info(TAG, "isRunningInSuperLauncher: pkgName=" + name + ", displayId=" + displayId);
            return isRunning;
        } catch (SQLException ex) {
            Logger.err(TAG, "isRunningInSuperLauncher: sql exception");
        } catch (Exception e) {
            Logger.err(TAG, "isRunningInSuperLauncher: err");
        }
        return false;
    }

    /**
     * Looks up the cached notification for the event key and fires its intent. Activity intents
     * are relaunched through the collaboration path; other intents are sent directly.
     */
    private void onPostNotificationClick(NotificationEvent notificationEvent) {
        if (mPostNotifications == null || notificationEvent == null) {
            Logger.info(TAG, "onPostNotificationClick has not cache");
            return;
        }

        String key = notificationEvent.getNotificationKey();
        StatusBarNotification sbn = mPostNotifications.get(key);
        PendingIntent intent = getNotificationIntent(sbn).orElse(null);
        if (intent == null) {
            Logger.info(TAG, "onPostNotificationClick has not intent");
            return;
        }
        if (!getContext().isPresent()) {
            Logger.info(TAG, "onPostNotificationClick context null");
            return;
        }
        boolean isActivity = NotificationManagerWrapperEx.getInstance().isActivityIntent(intent);
        Logger.info(TAG, "onPostNotificationClick isActivity: " + isActivity);
        if (isActivity) {
            Context context = getContext().get();
            sendActivity(intent, context);
        } else {
            sendReceiverService(intent);
        }
        // Auto-cancel drops the cache entry and cancels the notification on this device, as a
        // local tap would.
        if (notificationEvent.isAutoCancel()) {
            removePostNotification(sbn);
            SpNotificationListener.getInstance().cancelNotification(key);
        }
    }

    private void sendReceiverService(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            Logger.err(TAG, "sendReceiverService intent send err");
        }
    }

    /**
     * Resolves the Intent inside the PendingIntent and launches the first matching activity
     * explicitly by package, passing along the owning app's uid.
     */
    private void sendActivity(PendingIntent intent, Context context) {
        Intent mIntent = PendingIntentEx.getIntent(intent);
        List<ResolveInfo> resolveInfos = context.getPackageManager()
            .queryIntentActivities(mIntent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            Logger.info(TAG, "sendActivity has not match app");
            return;
        }
        ActivityInfo activityInfo = resolveInfos.get(0).activityInfo;
        if (activityInfo == null) {
            Logger.info(TAG, "sendActivity is not a activity");
            return;
        }
        String pkgName = activityInfo.packageName;
        int uid = activityInfo.applicationInfo.uid;
        mIntent.setPackage(pkgName);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the sink supports the optimized path, the uid travels as an intent extra and the
        // sink starts the app. Otherwise the collaboration layer starts it with the package and
        // uid.
        if (CastUtil.getSinkSupportOptimized()) {
            mIntent.putExtra("IntentUserId", uid);
            SourceCollaboration.getInstance().notifySinkToStartApp(mIntent);
        } else {
            SourceCollaboration.getInstance().startActivity(mIntent, pkgName, uid);
        }
    }

    /**
     * Prefers the content intent and falls back to the full-screen intent; the result is empty
     * when neither exists.
     */
    private Optional<PendingIntent> getNotificationIntent(StatusBarNotification sbn) {
        if (sbn == null) {
            return Optional.empty();
        }
        Notification notification = sbn.getNotification();
        if (notification == null) {
            return Optional.empty();
        }
        PendingIntent mIntent = notification.contentIntent;
        if (mIntent == null) {
            mIntent = notification.fullScreenIntent;
        }
        return Optional.ofNullable(mIntent);
    }

    /**
     * The counter grows before the null checks, so every successful send is counted even when it
     * cannot be cached.
     */
    private void cachePostNotification(StatusBarNotification sbn) {
        mNotificationCount++;
        if (sbn == null) {
            return;
        }
        if (mPostNotifications == null) {
            return;
        }
        mPostNotifications.put(sbn.getKey(), sbn);
    }

    private void removePostNotification(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }
        if (mPostNotifications == null) {
            return;
        }
        mPostNotifications.remove(sbn.getKey());
    }

    /**
     * Runs on the background thread after init. It starts a fresh cache and counter, records the
     * current user and collects its profile ids. If the user service or the profiles are
     * unavailable, mCurrentProfiles stays null and only the current user and -1 are accepted.
     */
    private void initUserHandle(Context context) {
        if (context == null) {
            return;
        }
        mNotificationCount = 0;
        mPostNotifications = new ConcurrentHashMap<>();
        mCurrentUserId = ActivityManagerEx.getCurrentUser();
        Logger.info(TAG, "initUserHandle id: " + mCurrentUserId);
        Object userService = context.getSystemService(Context.USER_SERVICE);
        if (!(userService instanceof UserManager)) {
            return;
        }
        UserManager userManager = (UserManager) userService;
        List<UserInfoEx> profile = UserManagerEx.getProfiles(userManager, mCurrentUserId);
        if (profile == null || profile.isEmpty()) {
            return;
        }
        mCurrentProfiles = new HashSet<>();
        profile.forEach(info -> {
            mCurrentProfiles.add(info.getUserInfoId());
        });
    }

    /**
     * Clears per-session state and reports how many notifications were sent; the report is skipped
     * when no context was available at reset.
     */
    private void resetUserHandle(Context context) {
        mCurrentUserId = -1;
        if (mPostNotifications != null) {
            mPostNotifications.clear();
            mPostNotifications = null;
        }
        if (mCurrentProfiles != null) {
            mCurrentProfiles.clear();
            mCurrentProfiles = null;
        }
        if (context != null) {
            Logger.info(TAG, "disconnected super launcher report: " + mNotificationCount);
            HopTagReporter.reportNotificationMigrateCount(context, mNotificationCount);
        }
        mNotificationCount = 0;
    }

    /**
     * Work posted before init or after reset is dropped.
     */
    private void startRunnable(Runnable runnable) {
        if (mBgHandler == null) {
            return;
        }
        mBgHandler.post(runnable);
    }

    private void startRetryRunnable(RetryRunnable runnable) {
        startRetryRunnable(runnable, null);
    }

    /**
     * All attempts run inside one queued task, so later work waits until the retries finish.
     */
    private void startRetryRunnable(RetryRunnable runnable, Runnable fail) {
        startRunnable(() -> {
            for (int i = 0; i < MAX_RETRY_COUNT; i++) {
                if (runnable.run()) {
                    return;
                }
            }
            if (fail != null) {
                fail.run();
            }
        });
    }

    private Optional<Context> getContext() {
        // Empty before init, after reset, or once the context has been garbage collected.
        return Optional.ofNullable(mContext).map(weakReference -> weakReference.get());
    }

    private void nextPackIndex() {
        // Wraps to 0 instead of overflowing into negative values.
        if (mPackIndex < Integer.MAX_VALUE) {
            mPackIndex++;
        } else {
            mPackIndex = 0;
        }
    }

    /**
     * A task that returns true when it is done; false makes startRetryRunnable try again.
     */
    interface RetryRunnable {
        boolean run();
    }
}
