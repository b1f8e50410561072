/*
 * Chooses and fills the rows of the PC-mode long-press popup: at most four rows of shortcuts, with
 * one notification row first when the app has notifications. getItemsToPopulate sets the row
 * layout from the counts of shortcut IDs and notification keys. The runnable from
 * createUpdateRunnable loads and sorts the notifications and shortcut details itself. It touches
 * no views, and instead posts UpdateNotificationChild and AllUpdateShortcutChild to the UI handler
 * to bind them. Shortcut order comes from SHORTCUT_RANK_COMPARATOR and sortAndFilterShortcuts.
 * Notification order comes from the insertion sort in updateStatusBarNotification.
 */
package com.huawei.android.launcher.productive;

import android.content.ComponentName;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.TextView;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.notification.NotificationInfo;
import com.huawei.android.launcher.notification.NotificationItemView;
import com.huawei.android.launcher.notification.NotificationKeyData;
import com.huawei.android.launcher.productivity.LauncherMenuListener;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * PC模式下的长按弹窗数据填充开放类
 */
public class PcPopupPopulator {
    /**
     * 动态快捷方式最大数量，防止界面过于复杂
     */
    static final int NUM_DYNAMIC = 2;
    /**
     * Manifest-declared shortcuts come before the rest, and within each group a lower rank comes
     * first. For example, a manifest shortcut of rank 3 sorts ahead of a non-manifest one of rank
     * 0. A null on either side returns -1.
     */
    private static final Comparator<ShortcutInfoCompat> SHORTCUT_RANK_COMPARATOR = new Comparator<ShortcutInfoCompat>() {
        @Override
        public int compare(ShortcutInfoCompat first, ShortcutInfoCompat second) {
            if (first == null || second == null) {
                Logger.warn("PopupPopulator", "compare input param is null.");
                return -1;
            }
            if (first.isDeclaredInManifest() && !second.isDeclaredInManifest()) {
                return -1;
            }
            if (!first.isDeclaredInManifest() && second.isDeclaredInManifest()) {
                return 1;
            }
            return Integer.compare(first.getRank(), second.getRank());
        }
    };

    /**
     * 弹窗长按控件(消息和快捷方式弹窗项)
     */
    public enum Item {
        /**
         * 快捷方式item
         */
        SHORTCUT(com.huawei.android.launcher.productive.R.layout.pc_system_shortcut_view, true),
        /**
         * 通知item
         */
        NOTIFICATION(R.layout.pc_notification_item_view, false);

        private final int layoutId;
        private final boolean isShortcut;

        Item(int layoutId, boolean isShortcut) {
            this.layoutId = layoutId;
            this.isShortcut = isShortcut;
        }

        /**
         * 是否是快捷方式档位，用于生成不同的view
         *
         * @return true快捷方式,false消息
         */
        public boolean getIsShortcut() {
            return isShortcut;
        }

        /**
         * 获取Item布局资源文件
         *
         * @return Item布局资源文件
         */
        public int getLayoutId() {
            return layoutId;
        }
    }

    /**
     * 获取需要弹出的快捷方式(和消息控件)
     *
     * @param shortcutIds 快捷方式ID
     * @param notificationKeys 通知ID
     * @return 快捷方式控件
     */
    public static Item[] getItemsToPopulate(List<String> shortcutIds, List<NotificationKeyData> notificationKeys) {
        // Example: 5 shortcut IDs plus notifications gives 2 shortcuts plus 1 notification, so
        // [NOTIFICATION, SHORTCUT, SHORTCUT]. Without notifications, 5 IDs give 4 SHORTCUT rows.
        // Empty inputs give an empty array. Both lists must be non-null.
        boolean hasNotification = notificationKeys.size() > 0;
        final int numItemsToPopulate;

        int numShortcuts = shortcutIds.size();
        if (hasNotification && numShortcuts > NUM_DYNAMIC) {
            numShortcuts = NUM_DYNAMIC; // 有通知时快捷方式最多显示2个
        }

        if (hasNotification) {
            // The notification row counts toward the overall limit of four rows.
            numItemsToPopulate = Integer.min(numShortcuts + 1, 4);
        } else {
            numItemsToPopulate = Integer.min(numShortcuts, 4);
        }

        // 默认全部为快捷方式，有通知时第一项为通知
        Item[] items = new Item[numItemsToPopulate];
        for (int i = 0; i < numItemsToPopulate; i++) {
            items[i] = Item.SHORTCUT;
        }

        if (hasNotification) {
            items[0] = Item.NOTIFICATION;
        }
        return items;
    }

    /**
     * 过滤并排序快捷方式
     *
     * @param shortcuts 快捷方式列表
     * @param excludeShortcutId 需要过滤的ID
     * @return 快捷方式列表
     */
    public static List<ShortcutInfoCompat> sortAndFilterShortcuts(
        List<ShortcutInfoCompat> shortcuts, String excludeShortcutId) {
        // Only the first shortcut with the excluded ID is removed. The caller's list is changed in
        // place, so it must be mutable.
        if (excludeShortcutId != null) { // Remove shortcut on which the notification is posted.
            for (Iterator<ShortcutInfoCompat> iter = shortcuts.iterator(); iter.hasNext();) {
                final ShortcutInfoCompat shortcut = iter.next();
                if (shortcut.getId().equals(excludeShortcutId)) {
                    iter.remove();
                    break;
                }
            }
        }
        // 排序,用于过滤的简单规则为排序后优先是固定快捷方式并且快捷方式优先级高
        Collections.sort(shortcuts, SHORTCUT_RANK_COMPARATOR);
        // 最多显示4个快捷方式
        int maxShortcutNum = 4;
        // Four or fewer shortcuts are returned as the sorted list itself, with no dynamic limit
        // applied.
        if (shortcuts.size() <= maxShortcutNum) {
            return shortcuts;
        }

        // The first four sorted shortcuts are kept. Each later dynamic shortcut then replaces an
        // entry counted back from the end, until NUM_DYNAMIC dynamic shortcuts are present.
        List<ShortcutInfoCompat> filteredShortcuts = new ArrayList<>(maxShortcutNum);
        int numDynamic = 0;
        for (ShortcutInfoCompat si : shortcuts) {
            int numDisplayedShortcuts = filteredShortcuts.size();
            if (numDisplayedShortcuts >= maxShortcutNum) {
                // 不在显示列表但是是动态快捷方式，则替换掉列表中的一个快捷方式，动态快捷方式总数最多NUM_DYNAMIC个
                if (si.isDynamic() && numDynamic < NUM_DYNAMIC) {
                    numDynamic++;
                    // Trace with [M1, M2, M3, M4] all static: D1 makes numDynamic 1 and removes
                    // index 3, giving [M1, M2, M3, D1]. D2 makes it 2 and removes index 2, giving
                    // [M1, M2, D1, D2]. A third dynamic shortcut is ignored.
                    filteredShortcuts.remove(numDisplayedShortcuts - numDynamic);
                    filteredShortcuts.add(si);
                }
            } else {
                filteredShortcuts.add(si);
                if (si.isDynamic()) {
                    numDynamic++;
                }
            }
        }
        return filteredShortcuts;
    }

    /**
     * 通知更新条件函数
     *
     * @param isOngoingItem 当前通知是否常驻
     * @param itemPostTime 当前通知发布时间
     * @param notification 前一个通知
     * @return 是否需要与前一个通知交换位置
     */
    private static boolean checkNeedUpadate(
        boolean isOngoingItem, long itemPostTime, StatusBarNotification notification) {
        // Returns true when the item must move ahead of the notification before it. Ongoing goes
        // before not ongoing, and newer goes first within the same kind. A non-ongoing item never
        // passes an ongoing one, and equal post times never swap, so their existing order is kept.
        long notificationpostTime = notification.getPostTime();
        boolean isPreOngoing = notification.isOngoing();
        // 常驻通知排在非常驻通知之前，同类通知按发布时间由新到旧排序
        if (isOngoingItem && !isPreOngoing) {
            return true;
        } else if (isOngoingItem && (itemPostTime - notificationpostTime) > 0) {
            return true;
        } else if (!isOngoingItem && !isPreOngoing && (itemPostTime - notificationpostTime) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 通知按要求排序
     *
     * @param statusBarNotifications 通知列表
     */
    private static void updateStatusBarNotification(List<StatusBarNotification> statusBarNotifications) {
        // In-place insertion sort, so the list must be mutable. Lists with zero or one
        // notification are left as they are.
        int notifyNum = statusBarNotifications.size();
        Logger.info("PopupPopulator", " get " + notifyNum + " notifications");
        // 插入排序，从第二个通知开始
        for (int i = 1; i < notifyNum; ++i) {
            StatusBarNotification item = statusBarNotifications.get(i);
            boolean isItemOnGoing = item.isOngoing();
            long itemPostTime = item.getPostTime();
            int j = i;
            // Earlier notifications shift one slot right until the comparison stops, and then the
            // item drops into the gap at j.
            while (j > 0) {
                StatusBarNotification itemPre = statusBarNotifications.get(j - 1);
                if (checkNeedUpadate(isItemOnGoing, itemPostTime, itemPre)) {
                    statusBarNotifications.set(j, itemPre);
                    j--;
                } else {
                    break;
                }
            }
            statusBarNotifications.set(j, item);
        }
    }

    /**
     * 创建更新快捷方式Runnable
     *
     * @param launcher 桌面页
     * @param originalInfo 点击的目标
     * @param uiHandler ui线程
     * @param container 气泡容器
     * @param shortcutIds 快捷方式列表
     * @param shortcutViews 快捷方式控件列表
     * @param notificationKeys 通知列表
     * @param notificationView 通知控件
     * @return 创建更新快捷方式Runnable
     */
    public static Runnable createUpdateRunnable(PcHomeLauncher launcher, ItemInfo originalInfo, Handler uiHandler,
        PcPopupContainerWithArrow container, List<String> shortcutIds, List<DeepShortcutView> shortcutViews,
        List<NotificationKeyData> notificationKeys, NotificationItemView notificationView) {
        // Returns null when a required argument is missing. shortcutIds, container and
        // notificationView are not checked here.
        if (launcher == null || originalInfo == null || uiHandler == null || shortcutViews == null
            || notificationKeys == null) {
            Logger.warn("PopupPopulator", "createUpdateRunnable input param is null.");
            return null;
        }
        // The target and user are read once, when the runnable is created, and not when it runs.
        final ComponentName activity = originalInfo.getTargetComponent();
        final UserHandleCompat user = originalInfo.getUser();
        return new Runnable() {
            @Override
            public void run() {
                // 显示通知
                if (launcher != null && notificationView != null) {
                    // Notification views are bound only when a notificationView was supplied.
                    List<StatusBarNotification> statusBarNotificationList =
                        launcher.getPopupDataProvider().getStatusBarNotificationsForKeys(notificationKeys);
                    // 排序
                    PcPopupPopulator.updateStatusBarNotification(statusBarNotificationList);
                    List<NotificationInfo> notificationInfoList = new ArrayList<>(statusBarNotificationList.size());
                    for (int i = 0, notifyNum = statusBarNotificationList.size(); i < notifyNum; ++i) {
                        final StatusBarNotification statusBarNotification = statusBarNotificationList.get(i);
                        // Null entries from the listener are skipped, so the bound list can be
                        // shorter than the key list.
                        if (statusBarNotification != null) {
                            final NotificationInfo notification =
                                new PcNotificationInfo(launcher, statusBarNotification);
                            notificationInfoList.add(notification);
                        }
                    }
                    uiHandler.post(new UpdateNotificationChild(notificationView, notificationInfoList, originalInfo));
                }

                // 显示快捷方式选项
                List<ShortcutInfoCompat> fullDetailList = new ArrayList<>(16);
                if (activity != null && launcher != null) {
                    fullDetailList =
                        DeepShortcutManager.getInstance(launcher).queryForShortcutsContainer(activity, shortcutIds, user);
                }
                // 排序并过滤，排除通知对应的快捷方式
                String excludeShortcutId = notificationKeys.isEmpty() ? null
                    : notificationKeys.get(0).getShortcutId();
                List<ShortcutInfoCompat> filteredFullDetailList =
                    sortAndFilterShortcuts(fullDetailList, excludeShortcutId);
                Logger.info("PopupPopulator", "createUpdateRunnable shortcuts = " + filteredFullDetailList.size());

                // 快捷方式数量可能与快捷方式控件数量不一致，只更新两者都有的部分
                int shortcutNumber = filteredFullDetailList.size();
                int shortcutViewSize = shortcutViews.size();
                // Only the first min(shortcuts, views) pairs are bound. For example, 3 shortcuts
                // and 2 views bind 2, and extra views keep their old content.
                for (int i = 0; i < shortcutNumber; i++) {
                    if (i >= shortcutViewSize) {
                        break;
                    }
                    ShortcutInfoCompat fullDetail = filteredFullDetailList.get(i); // 数据
                    // The ShortcutInfo tag and its icon are built before posting, so the UI thread
                    // only applies them.
                    ShortcutInfo shortcutChildInfo = ShortcutInfo.createDeepShortcut(fullDetail); // Tag
                    shortcutChildInfo.setIcon(LauncherIcons.createShortcutIcon(fullDetail, launcher, false)); // Icon
                    uiHandler.post(
                        new AllUpdateShortcutChild(
                            container, shortcutViews.get(i), shortcutChildInfo, fullDetail));
                }
            }
        };
    }

    /**
     * 更新消息Item控件
     */
    private static class UpdateNotificationChild implements Runnable {
        private NotificationItemView mNotificationView;
        private List<NotificationInfo> mNotificationInfos;
        private ItemInfo mOriginalInfo;

        UpdateNotificationChild(NotificationItemView view, List<NotificationInfo> infos, ItemInfo originalInfo) {
            this.mNotificationView = view;
            this.mNotificationInfos = infos;
            this.mOriginalInfo = originalInfo;
        }

        @Override
        public void run() {
            // Runs on the UI handler, with the list already sorted and wrapped.
            mNotificationView.applyNotificationInfos(mNotificationInfos, mOriginalInfo);
        }
    }

    /**
     * 更新快捷方式Item控件
     */
    private static class AllUpdateShortcutChild implements Runnable {
        private final PcPopupContainerWithArrow mContainer;
        private final DeepShortcutView mShortcutChild;
        private final ShortcutInfo mShortcutChildInfo;
        private final ShortcutInfoCompat mDetail;

        AllUpdateShortcutChild(PcPopupContainerWithArrow container, DeepShortcutView shortcutChild,
            ShortcutInfo shortcutChildInfo, ShortcutInfoCompat detail) {
            this.mContainer = container;
            this.mShortcutChild = shortcutChild;
            this.mShortcutChildInfo = shortcutChildInfo;
            this.mDetail = detail;
        }

        @Override
        public void run() {
            // 更新所有快捷方式除文字以外内容
            mShortcutChild.applyShortcutInfo(mShortcutChildInfo, mDetail);

            // 更新所有快捷方式文字
            TextView textView = mShortcutChild.getBubbleText();
            PcShortcutsItemView shortcutItemView = mContainer.getAllShortcutsItemView();
            CharSequence tagText = mDetail != null ? mDetail.getLongLabel() : "";
            // The long label is used only if it fits the text width minus both paddings. For
            // example, a width of 300 with paddings of 20 and 20 leaves 260, so a long label that
            // measures 250 fits. Otherwise the short label is shown.
            boolean useLongText = !TextUtils.isEmpty(tagText)
                    && textView.getPaint().measureText(tagText.toString())
                    <= (textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight());
            textView.setText(useLongText ? tagText : (mDetail != null ? mDetail.getShortLabel() : ""));
            // Clicks go to the launcher, while long presses and touches go to the popup's shortcut
            // item view.
            textView.setOnClickListener(PcHomeLauncher.getLauncher());
            textView.setOnLongClickListener(shortcutItemView);
            textView.setOnTouchListener(shortcutItemView);
            // The extra mouse, key and focus listeners are attached only when the show-more
            // setting is on.
            if (Settings.isProductivityShowMoreEnable()) {
                textView.setOnGenericMotionListener(LauncherMenuListener.getInstance());
                textView.setOnKeyListener(LauncherMenuListener.getInstance());
                textView.setOnFocusChangeListener(new LauncherMenuListener.FocusChangeListener());
                textView.setDefaultFocusHighlightEnabled(false);
            }
        }
    }
}
