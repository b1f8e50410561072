package com.huawei.android.launcher.popup;

import android.content.ComponentName;
import android.os.Handler;
import android.service.notification.StatusBarNotification;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.notification.NotificationInfo;
import com.huawei.android.launcher.notification.NotificationItemView;
import com.huawei.android.launcher.notification.NotificationKeyData;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.shortcuts.ShortcutsItemView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Fills the long-press popup of an app: which rows it gets (a notification row, up to four
 * shortcut rows), and the data of those rows, loaded off the main thread.
 */
public class PopupPopulator {
    private static final int MAX_ITEMS = 4;
    private static final int MAX_SHORTCUTS_WITH_NOTIFICATION = 2;

    /**
     * Pinned (manifest) shortcuts first, then by rank.
     */
    private static final Comparator<ShortcutInfoCompat> SHORTCUT_RANK_COMPARATOR =
            Comparator.comparing((ShortcutInfoCompat shortcut) -> !shortcut.isDeclaredInManifest())
                    .thenComparingInt(ShortcutInfoCompat::getRank);

    /**
     * Ongoing notifications first, then the newest.
     */
    private static final Comparator<StatusBarNotification> NOTIFICATION_COMPARATOR =
            Comparator.comparing((StatusBarNotification sbn) -> !sbn.isOngoing())
                    .thenComparing(StatusBarNotification::getPostTime, Comparator.reverseOrder());

    /**
     * A row of the popup, with the layout it is inflated from.
     */
    public enum Item {
        SHORTCUT(R.layout.deep_shortcut, true),
        NOTIFICATION(R.layout.notification, false);

        private final int mLayoutId;
        private final boolean mIsShortcut;

        Item(int layoutId, boolean isShortcut) {
            mLayoutId = layoutId;
            mIsShortcut = isShortcut;
        }

        public int getLayoutId() {
            return mLayoutId;
        }

        public boolean getIsShortcut() {
            return mIsShortcut;
        }
    }

    private PopupPopulator() {
    }

    /**
     * The rows for the item: a notification row first when there are notifications (then at most
     * two shortcuts), and at most four rows in all.
     */
    public static Item[] getItemsToPopulate(List<String> shortcutIds, List<NotificationKeyData> notificationKeys) {
        boolean hasNotifications = !notificationKeys.isEmpty();
        int numShortcuts = hasNotifications
                ? Math.min(shortcutIds.size(), MAX_SHORTCUTS_WITH_NOTIFICATION) : shortcutIds.size();
        int numItems = Math.min(MAX_ITEMS, numShortcuts + (hasNotifications ? 1 : 0));
        Item[] items = new Item[numItems];
        for (int i = 0; i < numItems; i++) {
            items[i] = hasNotifications && i == 0 ? Item.NOTIFICATION : Item.SHORTCUT;
        }
        return items;
    }

    /**
     * The rows in reverse order, for a popup that opens above its icon.
     */
    public static Item[] reverseItems(Item[] items) {
        int count = items.length;
        Item[] reversed = new Item[count];
        for (int i = 0; i < count; i++) {
            reversed[i] = items[count - 1 - i];
        }
        return reversed;
    }

    /**
     * Leaves out the shortcut a notification was posted on, sorts the rest and keeps the first
     * ones that the rows can show.
     */
    static List<ShortcutInfoCompat> sortAndFilterShortcuts(List<ShortcutInfoCompat> shortcuts,
            String excludeShortcutId) {
        List<ShortcutInfoCompat> filtered = new ArrayList<>(shortcuts.size());
        for (ShortcutInfoCompat shortcut : shortcuts) {
            if (excludeShortcutId == null || !excludeShortcutId.equals(shortcut.getId())) {
                filtered.add(shortcut);
            }
        }
        filtered.sort(SHORTCUT_RANK_COMPARATOR);
        return filtered.size() > MAX_ITEMS ? filtered.subList(0, MAX_ITEMS) : filtered;
    }

    /**
     * Loads the notifications and shortcuts of the popup's rows (run it on a worker thread) and
     * posts each row's data to the ui handler.
     */
    public static Runnable createUpdateRunnable(Launcher launcher, ItemInfo originalInfo, Handler uiHandler,
            PopupContainerWithArrow container, List<String> shortcutIds, List<DeepShortcutView> shortcutViews,
            List<NotificationKeyData> notificationKeys, NotificationItemView notificationView) {
        final ComponentName activity = originalInfo.getTargetComponent();
        final UserHandleCompat user = originalInfo.getUser();
        return () -> {
            if (notificationView != null) {
                List<StatusBarNotification> notifications = new ArrayList<>(
                        launcher.getPopupDataProvider().getStatusBarNotificationsForKeys(notificationKeys));
                notifications.sort(NOTIFICATION_COMPARATOR);
                List<NotificationInfo> infos = new ArrayList<>(notifications.size());
                for (StatusBarNotification notification : notifications) {
                    infos.add(new NotificationInfo(launcher, notification));
                }
                uiHandler.post(() -> notificationView.applyNotificationInfos(infos, originalInfo));
            }
            if (activity == null) {
                return;
            }
            List<ShortcutInfoCompat> shortcuts = DeepShortcutManager.getInstance(launcher)
                    .queryForShortcutsContainer(activity, shortcutIds, user);
            String excludeShortcutId = notificationKeys.isEmpty() ? null : notificationKeys.get(0).getShortcutId();
            shortcuts = sortAndFilterShortcuts(shortcuts, excludeShortcutId);
            for (int i = 0; i < shortcuts.size() && i < shortcutViews.size(); i++) {
                ShortcutInfoCompat detail = shortcuts.get(i);
                ShortcutInfo info = ShortcutInfo.createDeepShortcut(detail);
                info.setIcon(LauncherIcons.createShortcutIcon(detail, launcher, false));
                DeepShortcutView view = shortcutViews.get(i);
                uiHandler.post(() -> {
                    view.applyShortcutInfo(info, detail);
                    ShortcutsItemView shortcutsItemView = container.getShortcutsItemView();
                    view.getBubbleText().setOnClickListener(launcher);
                    view.getBubbleText().setOnLongClickListener(shortcutsItemView);
                    view.getBubbleText().setOnTouchListener(shortcutsItemView);
                });
            }
        };
    }
}
