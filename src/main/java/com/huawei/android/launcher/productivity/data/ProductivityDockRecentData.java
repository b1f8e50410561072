/*
 * Keeps two parallel static lists of recently used dock items, each index pairing a stored item in
 * sRecentTrulyLists with the item shown on the dock in sRecentLists. addRecentInfo and
 * removeRecentInfo change both lists together and persist through ProductivityDockSaveUtilities;
 * they and getRecentInfoByTruly do nothing when the lists differ in length.
 * refreshDockRecentInfoAfterWisdom swaps each stored item for the matching live item from the
 * launcher model and drops repeats. The visible-list readers walk from newest to oldest, keep
 * items of the current or clone user and stop at the configured show count. getCanSeeRecentList
 * reads memory once sIsRecentHasBeenLoad is set, and otherwise reads the saved strings.
 */
package com.huawei.android.launcher.productivity.data;

import android.os.UserHandle;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.external.AppInfoForSuggestion;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockSaveUtilities;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.UserHandleEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Productivity DockRecentData
 */
public class ProductivityDockRecentData {
    /**
     * Items shown on the dock, oldest first; a copy-on-write list, and getRecentLists returns the
     * list itself, so callers can read it outside the lock.
     */
    private static List<ShortcutInfo> sRecentLists = new CopyOnWriteArrayList<>();

    /**
     * Stored items at the same indices as sRecentLists; the getter returns this list itself, not a
     * copy.
     */
    private static List<ShortcutInfo> sRecentTrulyLists = new ArrayList<>(8);

    /**
     * Chooses where getCanSeeRecentList reads from; set from outside via setRecentHasBeenLoad
     * without taking the class lock.
     */
    private static AtomicBoolean sIsRecentHasBeenLoad = new AtomicBoolean(false);

    public static synchronized List<ShortcutInfo> getRecentTrulyLists() {
        return sRecentTrulyLists;
    }

    public static synchronized int getRecentTrulyListSize() {
        return sRecentTrulyLists.size();
    }

    public static synchronized List<ShortcutInfo> getRecentLists() {
        return sRecentLists;
    }

    /**
     * 加载最近调用
     *
     * @param trulyShortcut 数据库实际内容
     * @param fakeShortcut  展示 Dock 上推荐内容
     */
    public static synchronized void addRecentInfo(ShortcutInfo trulyShortcut, ShortcutInfo fakeShortcut) {
        if (trulyShortcut == null || fakeShortcut == null) {
            return;
        }

        // Differing lengths mean the pairing is lost, so the call does nothing and saves nothing.
        if (sRecentTrulyLists.size() != sRecentLists.size()) {
            return;
        }

        // An item already present (by equals) is removed from both lists at one index, so
        // re-adding moves it to the newest end.
        int addKey = sRecentTrulyLists.indexOf(trulyShortcut);
        if (addKey != -1) {
            sRecentTrulyLists.remove(trulyShortcut);
            sRecentLists.remove(addKey);
        }
        // When full, the oldest pair at index 0 is dropped: with a limit of 7 and 7 items, adding
        // a new one keeps the size at 7.
        if (!sRecentTrulyLists.isEmpty() && sRecentTrulyLists.size() >= ProductivityDockData.getDockRecentMaxNum()) {
            sRecentTrulyLists.remove(0);
            sRecentLists.remove(0);
        }
        sRecentTrulyLists.add(trulyShortcut);
        sRecentLists.add(fakeShortcut);

        ProductivityDockSaveUtilities.saveDockRecentIconInfo();
    }

    /**
     * 智服后刷新dock上的数据
     */
    public static synchronized void refreshDockRecentInfoAfterWisdom() {
        // Display entries are removed at index - removedCount, because each earlier removal shifts
        // later entries left. Example: stored [A, null, B] removes display index 1, and B's entry
        // at index 2 is then found at 1.
        if (CollectionUtil.isListEmpty(sRecentTrulyLists)) {
            return;
        }
        List<ShortcutInfo> removeRecentTrulyList = new ArrayList<>(sRecentTrulyLists.size());
        String shortcutIdExtra;
        int removedCount = 0;
        for (int index = 0; index < sRecentTrulyLists.size(); ++index) {
            ShortcutInfo recent = sRecentTrulyLists.get(index);
            if (recent == null || recent.mIntent == null) {
                sRecentLists.remove(index - removedCount);
                removedCount++;
                continue;
            }

            shortcutIdExtra = recent.mIntent.getStringExtra("shortcut_id");
            ShortcutInfo trulyShortcut = getRealShortcutInfo(recent, shortcutIdExtra);

            // When two stored items resolve to the same live item, only the first keeps its
            // display entry.
            if (removeRecentTrulyList.contains(trulyShortcut)) {
                /* 只保留 truly 列表中的第一项对应的 weFake 列表项 */
                sRecentLists.remove(index - removedCount);
                removedCount++;
                continue;
            }
            removeRecentTrulyList.add(trulyShortcut);
        }
        // The stored list is rebuilt from the resolved items; nothing is written to storage here.
        sRecentTrulyLists.clear();
        sRecentTrulyLists.addAll(removeRecentTrulyList);
        removeRecentTrulyList.clear();
    }

    private static ShortcutInfo getRealShortcutInfo(ShortcutInfo recent, String shortcutIdExtra) {
        // Items without a "shortcut_id" extra are matched by component and user in all-app data,
        // the others by that id in the items map; both fall back to the given item.
        if (shortcutIdExtra == null) {
            return getRealShortcutInfoInAllAppData(recent);
        }

        return getRealShortcutInfoInIdMap(recent, shortcutIdExtra);
    }

    private static ShortcutInfo getRealShortcutInfoInAllAppData(ShortcutInfo recent) {
        List<ShortcutInfo> allAppData = Launcher.getLauncher().getModel().getAllAppData();
        for (ShortcutInfo info : allAppData) {
            /* 从真实的数据中寻找相同的项 */
            if (info == null || info.getComponent() == null || info.getUser() == null) {
                continue;
            }

            if (!info.getComponent().equals(recent.getComponent())) {
                continue;
            }

            if (!info.getUser().equals(recent.getUser())) {
                continue;
            }
            return info;
        }
        return recent;
    }

    private static ShortcutInfo getRealShortcutInfoInIdMap(ShortcutInfo recent, String shortcutIdExtra) {
        Collection<ItemInfo> itemInfos = LauncherModel.getItemsIdMap().values();
        for (ItemInfo itemInfo : itemInfos) {
            if (!(itemInfo instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            // The id is compared from the given side, so an item whose intent lacks the extra
            // gives null and no match.
            if (shortcutIdExtra.equals(shortcutInfo.mIntent.getStringExtra("shortcut_id"))) {
                return shortcutInfo;
            }
        }
        return recent;
    }

    /**
     * 移除最近调用
     *
     * @param trulyShortcut 数据库实际内容
     */
    public static synchronized void removeRecentInfo(ShortcutInfo trulyShortcut) {
        if (trulyShortcut == null) {
            return;
        }

        if (sRecentTrulyLists.size() != sRecentLists.size()) {
            return;
        }

        // The index is looked up in sRecentLists, the display list, and the same index is then
        // removed from the stored list; storage is written only when a match is found.
        int delIndex = sRecentLists.indexOf(trulyShortcut);
        if (delIndex != -1) {
            sRecentLists.remove(trulyShortcut);
            sRecentTrulyLists.remove(delIndex);
            ProductivityDockSaveUtilities.saveDockRecentIconInfo();
        }
    }

    /**
     * 通过Icon查询ShortcutInfo
     *
     * @param trulyShortcut 数据库实际内容
     * @return 最近ShortcutInfo
     */
    public static synchronized Optional<ShortcutInfo> getRecentInfoByTruly(ShortcutInfo trulyShortcut) {
        if (trulyShortcut == null || sRecentTrulyLists.size() != sRecentLists.size()) {
            return Optional.empty();
        }

        // Maps a stored item to the display item at the same index; a null display entry gives an
        // empty result.
        int index = sRecentTrulyLists.indexOf(trulyShortcut);
        if (index != -1) {
            ShortcutInfo shortcut = sRecentLists.get(index);
            if (shortcut != null) {
                return Optional.of(shortcut);
            }
        }
        return Optional.empty();
    }

    /**
     * 清空数据
     */
    public static synchronized void clearAllInfo() {
        // Clears memory only; saved data and the load flag stay unchanged.
        sRecentTrulyLists.clear();
        sRecentLists.clear();
    }

    public static void setRecentHasBeenLoad(boolean set) {
        sIsRecentHasBeenLoad.set(set);
    }

    /**
     * 获取最近可见的List接口
     *
     * @return 最近可见的List接口
     */
    public static synchronized List<ShortcutInfo> getCanSeeRecentInfoList() {
        // Empty unless the show count is positive and the show-recent setting is on.
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>(8);
        int showAppCount = Settings.getShowCountOfRecents();
        if (showAppCount > 0 && Settings.getShowRecentCheckSharePre()) {
            int recentSize = sRecentLists.size();
            // 当前user
            UserHandle curHandle = UserHandleEx.getUserHandle(UserHandleCompat.getCurrentUserId());
            // 分身user
            UserHandleCompat cloudHandle = CloneAppManager.getCloneUserCompat();
            // The stop test counts positions walked, not items added. With a count of 2 and [A, B,
            // C], where C belongs to another user, C is skipped, B is added at i=1 where 3 - 1 =
            // 2, and only [B] is returned. Null entries are not added but can trigger the stop.
            for (int i = recentSize - 1; i >= 0; i--) {
                ShortcutInfo value = sRecentLists.get(i);
                if (value != null && !isUserEqual(value.getUser(), curHandle, cloudHandle)) {
                    continue;
                }
                if (value != null && value.getInfoPackageName() != null) {
                    shortcutInfoList.add(value);
                }
                if (recentSize - i == showAppCount) {
                    return shortcutInfoList;
                }
            }
        }
        return shortcutInfoList;
    }

    /**
     * 获取最近可见的List接口
     *
     * @return 最近可见的List接口
     */
    public static synchronized List<AppInfoForSuggestion> getCanSeeRecentList() {
        List<AppInfoForSuggestion> wecarAppList = new ArrayList<>(8);
        int showAppCount = Settings.getShowCountOfRecents();
        if (showAppCount > 0 && Settings.getShowRecentCheckSharePre()) {
            // 当前user
            UserHandle curHandle = UserHandleEx.getUserHandle(UserHandleCompat.getCurrentUserId());
            // 分身user
            UserHandleCompat cloudHandle = CloneAppManager.getCloneUserCompat();
            // Once the in-memory list is loaded it is used; before that, the saved strings stand
            // in.
            if (sIsRecentHasBeenLoad.get()) {
                Logger.info("ProductivityDockData ","getCanSeeRecentList sIsRecentHasBeenLoad true");
                wecarAppList.addAll(getRecentListFromCache(showAppCount, curHandle, cloudHandle));
            } else {
                List<AppInfoForSuggestion> recentListFromSp = getRecentListFromSp(showAppCount, curHandle, cloudHandle);
                if (recentListFromSp == null) {
                    return wecarAppList;
                }
                wecarAppList.addAll(recentListFromSp);
                Logger.info("ProductivityDockData ","getCanSeeRecentList return list:" + wecarAppList);
            }
        }
        return wecarAppList;
    }

    private static List<AppInfoForSuggestion> getRecentListFromSp(int showAppCount,
        UserHandle curHandle, UserHandleCompat cloudHandle) {
        List<String> readDockRecentList = ProductivityDockSaveUtilities.readDockRecentIconInfo();
        List<AppInfoForSuggestion> wecarAppList = new ArrayList<>(readDockRecentList.size());
        if (readDockRecentList.isEmpty()) {
            return wecarAppList;
        }
        Logger.info("ProductivityDockData ","getRecentListFromSp sIsRecentHasBeenLoad false list:" + readDockRecentList);
        int recentSize = readDockRecentList.size();
        for (int i = recentSize - 1; i >= 0; i--) {
            String value = readDockRecentList.get(i);
            // Each saved string must split on "#user_id#" into exactly three parts, the second
            // being the user handle's string form. Strings of any other shape are skipped but
            // still reach the stop test below.
            String[] valueInfo = value.split("#user_id#");
            if (valueInfo.length == 3 && valueInfo[0] != null) {
                boolean isSameUser = curHandle != null && curHandle.toString().equals(valueInfo[1]);
                boolean isCloneUser = cloudHandle != null && cloudHandle.toString().equals(valueInfo[1]);
                if (!isSameUser && !isCloneUser) {
                    continue;
                }
                String[] cmpInfo = valueInfo[0].split("cmp=");
                // cmpInfo[1] = com.android.mms/com.android.mms.ui.ConversationList
                if (cmpInfo.length <= 1 || cmpInfo[1] == null) {
                    continue;
                }
                // The package is the text after "cmp=" up to the first "/"; the clone flag comes
                // from matching the clone user.
                String[] info = cmpInfo[1].split("/");
                if (info[0] != null) {
                    wecarAppList.add(new AppInfoForSuggestion(info[0], "", isCloneUser));
                }
            }
            if (recentSize - i == showAppCount) {
                return wecarAppList;
            }
        }
        return wecarAppList;
    }

    private static List<AppInfoForSuggestion> getRecentListFromCache(int showAppCount, UserHandle curHandle,
        UserHandleCompat cloudHandle) {
        int recentSize = sRecentLists.size();
        List<AppInfoForSuggestion> wecarAppList = new ArrayList<>(recentSize);
        if (sRecentLists.isEmpty()) {
            return wecarAppList;
        }
        Logger.info("ProductivityDockData ","getRecentListFromCache sIsRecentHasBeenLoad true list:" + sRecentLists);
        for (int i = recentSize - 1; i >= 0; i--) {
            ShortcutInfo value = sRecentLists.get(i);
            // Null entries pass into the branch and count toward the stop test without being
            // added; other users' entries skip the test entirely. The clone flag comes from the
            // item's own isCloneApp.
            if (value == null || isUserEqual(value.getUser(), curHandle, cloudHandle)) {
                if (value != null && value.getInfoPackageName() != null) {
                    wecarAppList.add(new AppInfoForSuggestion(value.getInfoPackageName(), "", value.isCloneApp));
                }
                if (recentSize - i == showAppCount) {
                    return wecarAppList;
                }
            }
        }
        return wecarAppList;
    }

    /**
     * Compares string forms because the item user and the current user are of different types; a
     * null item user never matches, so such items are filtered out.
     */
    private static boolean isUserEqual(UserHandleCompat valueUser, UserHandle curHandle, UserHandleCompat cloudHandle) {
        if (valueUser == null) {
            return false;
        }
        if (curHandle != null && valueUser.toString().equals(curHandle.toString())) {
            return true;
        }
        return cloudHandle != null && valueUser.toString().equals(cloudHandle.toString());
    }

}
