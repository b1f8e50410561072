/*
 * Builds badge state for each package and user from notification listener callbacks, and keeps a
 * map from launcher components to deep shortcut IDs for popups. The posted, full-refresh and
 * removed callbacks change mPackageUserToBadgeInfos on the calling thread. Each then hands icon
 * work to BINDER_HELPER_EXECUTOR, which picks the notification each badge should show and passes
 * the affected keys to the launcher for redrawing. The full-refresh and removed callbacks also
 * trim an open popup. The item queries read the same two maps, and a badge entry is dropped once
 * its key list becomes empty.
 */
package com.huawei.android.launcher.productive;

import android.content.ComponentName;
import android.content.Intent;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.badge.BadgeInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.notification.NotificationKeyData;
import com.huawei.android.launcher.notification.NotificationListener;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.MultiHashMap;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * PC桌面弹窗数据(角标等)提供者入口实现类
 */
public class PcPopupDataProvider implements NotificationListener.NotificationsChangedListener {
    private static final String TAG = "PcPopupDataProvider";

    /**
     * Used to redraw icon badges, to find the open popup and to build PcNotificationInfo objects.
     */
    private final PcHomeLauncher mLauncher;

    /** ComponentKey -> ShortcutId */
    private MultiHashMap<ComponentKey, String> mDeepShortcutMap = new MultiHashMap<>();

    /** PackageUserKey -> BadgeInfo */
    private Map<PackageUserKey, BadgeInfo> mPackageUserToBadgeInfos = new HashMap<>(16);

    public PcPopupDataProvider(PcHomeLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onNotificationPosted(
        final PackageUserKey postedPackageUserKey, NotificationKeyData notificationKey, boolean replaceExisting) {
        Logger.dbg(TAG, "onNotificationPosted() postedPackageUserKey = " + postedPackageUserKey);
        // A null or invalid key leaves every map untouched and schedules no redraw.
        if (postedPackageUserKey == null) {
            Logger.warn(TAG, "onNotificationPosted, postedPackageUserKey is null");
            return;
        }
        boolean isValidPackageUser = postedPackageUserKey.isValidPackageUser();
        if (!isValidPackageUser) {
            Logger.info(TAG, "onNotificationPosted, isValidPackageUser = " + isValidPackageUser);
            return;
        }

        final boolean changed;
        final BadgeInfo badgeInfo = mPackageUserToBadgeInfos.get(postedPackageUserKey);
        // With no entry yet, a new post creates a badge holding this one key. A replacement has
        // nothing to remove, so it is reported as unchanged.
        if (badgeInfo == null) {
            if (!replaceExisting) {
                final BadgeInfo newBadgeInfo = new BadgeInfo(postedPackageUserKey);
                newBadgeInfo.addOrUpdateNotificationKey(notificationKey);
                mPackageUserToBadgeInfos.put(postedPackageUserKey, newBadgeInfo);
                changed = true;
            } else {
                // There was no notification before and there still isn't.
                changed = false;
            }
        } else {
            // When replaceExisting is true the key is removed rather than added. The changed flag
            // comes from whichever of the two calls ran.
            changed =
                replaceExisting
                    ? badgeInfo.removeNotificationKey(notificationKey)
                    : badgeInfo.addOrUpdateNotificationKey(notificationKey);
            // An emptied badge is dropped so that getBadgeInfoForItem returns null for the package
            // afterwards.
            if (badgeInfo.getNotificationKeys().size() == 0) {
                mPackageUserToBadgeInfos.remove(postedPackageUserKey);
            }
        }

        // Passing changed as updateAssociatedIcons lets the helper skip the launcher redraw when
        // nothing changed and no notification is left to show.
        ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(new TaskWrapper(new Runnable() {
            @Override
            public void run() {
                PcPopupDataProvider.this.updateLauncherIconBadges(
                    CollectionUtil.createSetWithOneElement(postedPackageUserKey), changed);
            }
        }, "PcPopupDataProvider.onNotificationPosted"));
    }

    @Override
    public void onNotificationFullRefresh(final List<StatusBarNotification> activeNotifications) {
        Logger.info(TAG, "onNotificationFullRefresh() activeNotifications = " + activeNotifications);
        if (activeNotifications == null) {
            Logger.warn(TAG, "onNotificationFullRefresh, activeNotifications is null");
            return;
        }

        // Set of PackageUserKeys whose badges that should be added or removed.
        final Map<PackageUserKey, BadgeInfo> map = new HashMap<>(mPackageUserToBadgeInfos);

        // Clear out all old values and start from a clean slate.
        mPackageUserToBadgeInfos.clear();

        // Rebuild the badge infos from the active notifications.
        for (StatusBarNotification sbn : activeNotifications) {
            PackageUserKey packageUserKey = PackageUserKey.fromNotification(sbn);
            // Notifications whose key is not a valid package user never get a badge entry.
            if (!packageUserKey.isValidPackageUser()) {
                continue;
            } else {
                // Notifications from the same package and user are grouped into a single
                // BadgeInfo, one key per notification.
                BadgeInfo badgeInfo = mPackageUserToBadgeInfos.get(packageUserKey);
                if (badgeInfo == null) {
                    badgeInfo = new BadgeInfo(packageUserKey);
                    mPackageUserToBadgeInfos.put(packageUserKey, badgeInfo);
                }
                NotificationKeyData notificationKey = NotificationKeyData.fromNotification(sbn);
                badgeInfo.addOrUpdateNotificationKey(notificationKey);
            }
        }

        // Populate the set of all package user whose badges should be added or removed.
        for (Map.Entry<PackageUserKey, BadgeInfo> entry : mPackageUserToBadgeInfos.entrySet()) {
            final PackageUserKey packageUserKey = entry.getKey();
            final BadgeInfo current = entry.getValue();
            final BadgeInfo prev = map.get(packageUserKey);
            if (prev == null) {
                map.put(packageUserKey, current);
            } else if (!prev.shouldBeInvalidated(current)) {
                map.remove(packageUserKey);
            }
        }

        ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(new TaskWrapper(new Runnable() {
            @Override
            public void run() {
                if (!map.isEmpty()) {
                    // Key A from that example has no current BadgeInfo, so updateBadgeIcon is
                    // skipped for it. It still stays in the set, so the launcher redraws its icon
                    // without a badge.
                    PcPopupDataProvider.this.updateLauncherIconBadges(map.keySet());
                }
                // Trim notifications of the open popup on the main thread
                Executors.MAIN_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        PcPopupContainerWithArrow popup = PcPopupContainerWithArrow.getOpen(mLauncher);
                        if (popup != null) {
                            popup.trimNotifications(map);
                        }
                    }
                });
            }
        }, "PcPopupDataProvider.onNotificationFullRefresh"));
    }

    @Override
    public void onNotificationRemoved(PackageUserKey removedPackageUserKey, NotificationKeyData notificationKey) {
        if (removedPackageUserKey == null) {
            return;
        }
        boolean isValidPackageUser = removedPackageUserKey.isValidPackageUser();
        if (!isValidPackageUser) {
            Logger.warn(TAG, "onNotificationRemoved, isValidPackageUser = " + isValidPackageUser);
            return;
        }
        Logger.dbg(TAG, "onNotificationRemoved, removedPackageUserKey = " + removedPackageUserKey);
        final BadgeInfo badgeInfo = mPackageUserToBadgeInfos.get(removedPackageUserKey);
        // An unknown package or a key the badge did not hold stops here with no redraw and no
        // popup trim.
        if (badgeInfo == null || !badgeInfo.removeNotificationKey(notificationKey)) {
            return;
        }
        final PackageUserKey packageUserKey = removedPackageUserKey;
        // Dropping the empty badge keeps the map free of entries that have no notifications.
        if (badgeInfo.getNotificationKeys().size() == 0) {
            mPackageUserToBadgeInfos.remove(packageUserKey);
        }

        // 在binder辅助线程更新图标角标
        ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(new TaskWrapper(new Runnable() {
            @Override
            public void run() {
                PcPopupDataProvider.this.updateLauncherIconBadges(CollectionUtil.createSetWithOneElement(packageUserKey));
            }
        }, "PcPopupDataProvider.onNotificationRemoved"));

        // Unlike the full refresh, the trim here runs directly on the calling thread and uses the
        // live badge map.
        PcPopupContainerWithArrow popup = PcPopupContainerWithArrow.getOpen(mLauncher);
        if (popup != null) {
            popup.trimNotifications(mPackageUserToBadgeInfos);
        }
    }

    /**
     * 更新图标角标
     *
     * @param packageUserKeysToUpdateBadge 需要更新角标的包名
     * @param updateAssociatedIcons 角标未变化时是否仍更新对应图标
     */
    private void updateLauncherIconBadges(final Set<PackageUserKey> packageUserKeysToUpdateBadge,
        boolean updateAssociatedIcons) {
        // Keys that have a BadgeInfo get their shown notification recomputed. Such a key is
        // removed from the passed set, in place, when nothing is shown before or after and
        // updateAssociatedIcons is false. Keys without a BadgeInfo always stay in the set.
        Iterator<PackageUserKey> iterator = packageUserKeysToUpdateBadge.iterator();
        while (iterator.hasNext()) {
            PackageUserKey packageUserKey = iterator.next();

            // Ensure that we have updated the notification info corresponding to this notification before proceeding.
            BadgeInfo badgeInfo = mPackageUserToBadgeInfos.get(packageUserKey);
            if (badgeInfo != null) {
                boolean hasNotification = updateBadgeIcon(badgeInfo);
                if (!hasNotification && !updateAssociatedIcons) {
                    // Skip updates for associated icons.
                    iterator.remove();
                }
            }
        }

        // The launcher is called only if at least one key survived the filtering.
        if (!packageUserKeysToUpdateBadge.isEmpty()) {
            mLauncher.updateIconBadges(packageUserKeysToUpdateBadge);
        }
    }

    /**
     * 更新图标角标，保留所有传入的包名
     */
    private void updateLauncherIconBadges(Set<PackageUserKey> packageUserKeysToUpdateBadge) {
        // Keeps every passed key, for callers that must redraw the icons even when no badge
        // changed.
        updateLauncherIconBadges(packageUserKeysToUpdateBadge, true);
    }

    /**
     * Asks the listener about each key one at a time. The first notification whose
     * PcNotificationInfo says it shows in the badge becomes notificationToShow. Returns false only
     * when no notification was shown before and none is shown now.
     */
    private boolean updateBadgeIcon(BadgeInfo badgeInfo) {
        boolean hadNotificationToShow = badgeInfo.hasNotificationToShow();
        boolean changed = false;
        NotificationListenerService notificationListener = NotificationListener.getInstanceIfConnected();
        PcNotificationInfo notificationToShow = null;
        try {
            // With the listener disconnected or no keys, notificationToShow stays null and the
            // call below clears any previous one.
            if (notificationListener != null && badgeInfo.getNotificationKeys().size() >= 1) {
                for (NotificationKeyData notificationKey : badgeInfo.getNotificationKeys()) {
                    StatusBarNotification[] activeNotifications = notificationListener.getActiveNotifications(
                        new String[] {notificationKey.getNotificationKey()});
                    if (mLauncher != null && isStatusBarNotificationsValid(activeNotifications)) {
                        PcNotificationInfo info = new PcNotificationInfo(mLauncher, activeNotifications[0]);
                        if (info.shouldShowIconInBadge()) {
                            notificationToShow = info;
                            break;
                        }
                    }
                }
            }
            badgeInfo.setNotificationToShow(notificationToShow);
        } catch (Exception e) {
            Logger.err("PcPopupDataProviderupdateBadgeIcon() occur exception");
        }
        if (hadNotificationToShow || badgeInfo.hasNotificationToShow()) {
            changed = true;
        }
        return changed;
    }

    private static boolean isStatusBarNotificationsValid(StatusBarNotification[] notifications) {
        // A single-key query is accepted only when it returns exactly one non-null notification.
        return notifications != null && notifications.length == 1 && notifications[0] != null;
    }

    /**
     * Keeps only the ID of each shortcut per component and swaps in the new map as a whole, so
     * readers see either the old map or the new one.
     */
    public void setDeepShortcutMap(MultiHashMap<ComponentKey, ShortcutInfoCompat> deepShortcutMapCopy) {
        MultiHashMap<ComponentKey, String> newDeepShortcutMap = new MultiHashMap<>();
        for (Map.Entry<ComponentKey, ArrayList<ShortcutInfoCompat>> entry : deepShortcutMapCopy.entrySet()) {
            ComponentKey componentKey = entry.getKey();
            ArrayList<ShortcutInfoCompat> shortcutInfoCompatList = entry.getValue();
            ArrayList<String> shortcutIds = new ArrayList<>(
                shortcutInfoCompatList.stream()
                    .map(ShortcutInfoCompat::getId)
                    .collect(Collectors.toList()));
            newDeepShortcutMap.put(componentKey, shortcutIds);
        }
        mDeepShortcutMap = newDeepShortcutMap;
        Logger.dbg(TAG, "bindDeepShortcutMap: " + mDeepShortcutMap);
    }

    public List<String> getShortcutIdsForItem(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return Collections.emptyList();
        }
        // An item yields no shortcut IDs when it is null, when the launcher policy does not
        // support shortcuts for it, or when it has no target component.
        if (!DeepShortcutManager.supportsShortcuts(PcModelWriter.getLauncherPolicy(), itemInfo)) {
            return Collections.emptyList();
        }
        ComponentName componentName = itemInfo.getTargetComponent();
        if (componentName == null) {
            return Collections.emptyList();
        }
        UserHandle currentUser = itemInfo.getUser().getUser();
        // Lookups are per component and per user, so the same activity under another profile has
        // its own ID list.
        ComponentKey componentKey = new ComponentKey(componentName, currentUser);
        List<String> strings = mDeepShortcutMap.get(componentKey);
        return strings == null ? Collections.emptyList() : strings;
    }

    public BadgeInfo getBadgeInfoForItem(ItemInfo info) {
        // Items in container -103L get no badge, just like null items and items that do not
        // support shortcuts.
        if (info == null || !DeepShortcutManager.supportsShortcuts(PcModelWriter.getLauncherPolicy(), info)
                || info.getContainer() == -103L) {
            return null;
        }
        PackageUserKey packageUserKey = PackageUserKey.fromItemInfo(info);
        if (packageUserKey == null) {
            return null;
        }
        String infoClassName = packageUserKey.getClassName();
        // When the key carries a class name, the item's intent component must agree with it. If
        // the intent's package is in the key's package list but its class differs, there is no
        // badge. For example, key class X with an intent to class Y in a listed package returns
        // null.
        if (!TextUtils.isEmpty(infoClassName)) {
            Intent intent = info.getIntent();
            if (intent == null) {
                return null;
            }
            ComponentName componentName = intent.getComponent();
            if (componentName == null) {
                return null;
            }
            String intentPackage = componentName.getPackageName();
            String intentClassName = componentName.getClassName();
            if (packageUserKey.getListPackage().contains(intentPackage) && !intentClassName.equals(infoClassName)) {
                return null;
            }
        }
        return mPackageUserToBadgeInfos.get(packageUserKey);
    }

    public List<NotificationKeyData> getNotificationKeysForItem(ItemInfo info) {
        // When the badge setting is off, popups get no notification keys at all.
        if (!Settings.getBadgeState()) {
            return Collections.emptyList();
        }
        BadgeInfo badgeInfo = getBadgeInfoForItem(info);
        return badgeInfo == null ? Collections.emptyList() : badgeInfo.getNotificationKeys();
    }

    public List<StatusBarNotification> getStatusBarNotificationsForKeys(List<NotificationKeyData> notificationKeys) {
        NotificationListener notificationListener = NotificationListener.getInstanceIfConnected();
        // Returns an empty list while the listener service is not connected.
        return notificationListener == null
            ? Collections.emptyList()
            : notificationListener.getNotificationsForKeys(notificationKeys);
    }

    /**
     * 取消通知
     *
     * @param key 通知ID
     */
    public void cancelNotification(String key) {
        NotificationListenerService notificationListener = NotificationListener.getInstanceIfConnected();
        // A cancel request made while the listener is disconnected is logged and dropped.
        if (notificationListener == null) {
            Logger.warn(TAG, "cancelNotification, notificationListener is null");
            return;
        }
        notificationListener.cancelNotification(key);
    }
}
