/*
 * Keeps a BadgeInfo of notification keys for each package and user, and the ids of the deep
 * shortcuts for each activity and user. The listener callbacks update the badge map: a post or a
 * removal changes one app's entry, and a full refresh rebuilds the map and works out which apps
 * differ. Whenever an entry changes, updateBadges asks the launcher to redraw those icons and, if
 * a popup is open, trims its notifications against the new badges. The getters serve the popup.
 * Notification bodies and cancels go to the notification listener only while it is connected.
 */
package com.huawei.android.launcher.popup;

import android.content.ComponentName;
import android.service.notification.StatusBarNotification;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.badge.BadgeInfo;
import com.huawei.android.launcher.notification.NotificationKeyData;
import com.huawei.android.launcher.notification.NotificationListener;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.MultiHashMap;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the home screen's long-press popups and badges show: the deep shortcut ids of each app
 * activity, and the badge (posted notifications) of each app of each user, kept up to date from
 * the notification listener. Badge changes redraw the launcher's icons and trim an open popup.
 */
public class PopupDataProvider implements NotificationListener.NotificationsChangedListener {
    private final Launcher mLauncher;
    /**
     * Only ever replaced whole by setDeepShortcutMap, never edited in place.
     */
    private MultiHashMap<ComponentKey, String> mDeepShortcutMap = new MultiHashMap<>();
    /**
     * The post and remove paths drop an entry as soon as its BadgeInfo has no keys left.
     */
    private final Map<PackageUserKey, BadgeInfo> mPackageUserToBadgeInfos = new HashMap<>();

    public PopupDataProvider(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onNotificationPosted(PackageUserKey postedPackageUserKey, NotificationKeyData notificationKey,
            boolean shouldBeFilteredOut) {
        if (postedPackageUserKey == null || !postedPackageUserKey.isValidPackageUser()) {
            return;
        }
        BadgeInfo badgeInfo = mPackageUserToBadgeInfos.get(postedPackageUserKey);
        boolean changed;
        // With no badge yet, a filtered-out notification changes nothing. Otherwise a new badge is
        // made holding just this key.
        if (badgeInfo == null) {
            changed = !shouldBeFilteredOut;
            if (changed) {
                badgeInfo = new BadgeInfo(postedPackageUserKey);
                badgeInfo.addOrUpdateNotificationKey(notificationKey);
                mPackageUserToBadgeInfos.put(postedPackageUserKey, badgeInfo);
            }
        } else {
            // For an existing badge, the boolean returned by the add or remove call decides
            // whether anything is redrawn.
            changed = shouldBeFilteredOut ? badgeInfo.removeNotificationKey(notificationKey)
                    : badgeInfo.addOrUpdateNotificationKey(notificationKey);
            // The emptied badge is removed before updateBadges runs, so the redraw sees the app as
            // having no badge.
            if (badgeInfo.getNotificationKeys().isEmpty()) {
                mPackageUserToBadgeInfos.remove(postedPackageUserKey);
            }
        }
        if (changed) {
            // Only this one app's icon is redrawn, but an open popup is handed the whole badge
            // map.
            updateBadges(Collections.singleton(postedPackageUserKey), mPackageUserToBadgeInfos);
        }
    }

    @Override
    public void onNotificationRemoved(PackageUserKey removedPackageUserKey, NotificationKeyData notificationKey) {
        BadgeInfo badgeInfo = removedPackageUserKey == null ? null : mPackageUserToBadgeInfos.get(removedPackageUserKey);
        // A null key, an app with no badge, or a key the badge did not hold ends here with no
        // redraw.
        if (badgeInfo == null || !badgeInfo.removeNotificationKey(notificationKey)) {
            return;
        }
        if (badgeInfo.getNotificationKeys().isEmpty()) {
            mPackageUserToBadgeInfos.remove(removedPackageUserKey);
        }
        updateBadges(Collections.singleton(removedPackageUserKey), mPackageUserToBadgeInfos);
    }

    @Override
    public void onNotificationFullRefresh(List<StatusBarNotification> activeNotifications) {
        if (activeNotifications == null) {
            return;
        }
        // The old map is copied before clearing so that the rebuilt badges can be compared with
        // it.
        Map<PackageUserKey, BadgeInfo> previous = new HashMap<>(mPackageUserToBadgeInfos);
        mPackageUserToBadgeInfos.clear();
        for (StatusBarNotification sbn : activeNotifications) {
            PackageUserKey packageUserKey = PackageUserKey.fromNotification(sbn);
            if (packageUserKey.isValidPackageUser()) {
                mPackageUserToBadgeInfos.computeIfAbsent(packageUserKey, BadgeInfo::new)
                        .addOrUpdateNotificationKey(NotificationKeyData.fromNotification(sbn));
            }
        }
        // Apps whose badge appeared, went away or changed its count.
        Set<PackageUserKey> changed = new HashSet<>(previous.keySet());
        changed.addAll(mPackageUserToBadgeInfos.keySet());
        // For example, with previous {A, B} and rebuilt {B, C}, the set starts as {A, B, C}. A and
        // C stay because one side is null, and B is dropped only if shouldBeInvalidated says its
        // badge is unchanged.
        changed.removeIf(key -> previous.get(key) != null && mPackageUserToBadgeInfos.get(key) != null
                && !previous.get(key).shouldBeInvalidated(mPackageUserToBadgeInfos.get(key)));
        // Apps whose badge went away map to null here.
        Map<PackageUserKey, BadgeInfo> updated = new HashMap<>();
        for (PackageUserKey key : changed) {
            updated.put(key, mPackageUserToBadgeInfos.get(key));
        }
        // A refresh that changes no badge redraws nothing and leaves an open popup alone.
        if (!changed.isEmpty()) {
            updateBadges(changed, updated);
        }
    }

    /**
     * keys names the icons to redraw, and updatedBadges is what an open popup trims its
     * notifications against.
     */
    private void updateBadges(Set<PackageUserKey> keys, Map<PackageUserKey, BadgeInfo> updatedBadges) {
        mLauncher.updateIconBadges(keys);
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(mLauncher);
        if (popup != null) {
            popup.trimNotifications(updatedBadges);
        }
    }

    /**
     * Keeps the shortcut ids of the model's deep shortcut map (component and user to shortcuts).
     */
    public void setDeepShortcutMap(MultiHashMap<ComponentKey, ShortcutInfoCompat> deepShortcutMap) {
        // Only shortcut ids are kept, grouped under the same component-and-user keys as the
        // model's map.
        MultiHashMap<ComponentKey, String> shortcutIds = new MultiHashMap<>();
        for (Map.Entry<ComponentKey, ArrayList<ShortcutInfoCompat>> entry : deepShortcutMap.entrySet()) {
            for (ShortcutInfoCompat shortcut : entry.getValue()) {
                shortcutIds.addToList(entry.getKey(), shortcut.getId());
            }
        }
        mDeepShortcutMap = shortcutIds;
    }

    public List<String> getShortcutIdsForItem(ItemInfo info) {
        ComponentName component = info == null ? null : info.getTargetComponent();
        // An item with no target component, or one that DeepShortcutManager says cannot have
        // shortcuts, gets an empty list.
        if (component == null || !DeepShortcutManager.supportsShortcuts(info)) {
            return Collections.emptyList();
        }
        List<String> ids = mDeepShortcutMap.get(new ComponentKey(component, info.getUser().getUser()));
        return ids == null ? Collections.emptyList() : ids;
    }

    public BadgeInfo getBadgeInfoForItem(ItemInfo info) {
        if (info == null || !DeepShortcutManager.supportsShortcuts(info)) {
            return null;
        }
        PackageUserKey packageUserKey = PackageUserKey.fromItemInfo(info);
        return packageUserKey == null ? null : mPackageUserToBadgeInfos.get(packageUserKey);
    }

    public List<NotificationKeyData> getNotificationKeysForItem(ItemInfo info) {
        // With badges turned off in Settings the popup gets no notification keys, although badges
        // are still tracked above.
        if (!Settings.getBadgeState()) {
            return Collections.emptyList();
        }
        BadgeInfo badgeInfo = getBadgeInfoForItem(info);
        return badgeInfo == null ? Collections.emptyList() : badgeInfo.getNotificationKeys();
    }

    public List<StatusBarNotification> getStatusBarNotificationsForKeys(List<NotificationKeyData> notificationKeys) {
        // Without a connected listener there are no notifications to fetch, and cancelNotification
        // below does nothing.
        NotificationListener listener = NotificationListener.getInstanceIfConnected();
        return listener == null ? Collections.emptyList() : listener.getNotificationsForKeys(notificationKeys);
    }

    public void cancelNotification(String notificationKey) {
        NotificationListener listener = NotificationListener.getInstanceIfConnected();
        if (listener != null) {
            listener.cancelNotification(notificationKey);
        }
    }
}
