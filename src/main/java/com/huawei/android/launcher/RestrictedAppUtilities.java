/*
 * Keeps student-mode restriction state for launcher icons in static fields: a cached on/off flag
 * from two secure settings, the package list last read from the parent-control provider (the new
 * list) and the list last applied to icons (the old list). The diff methods compare the two under
 * RESTRICTED_LOCK. They flag matching items across workspace, folders, multi-shortcut containers,
 * the productivity dock and all-apps data, return the shortcuts to redraw, and then copy the new
 * list into the old one. checkIsRestricted tests the new list, while setShortcutRetrictedIfNeed
 * tests the old one.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.model.info.IMultiShortcutInfoContainer;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;
import java.util.stream.Collectors;

/**
 * RestrictedAppUtilities
 *
 */
public class RestrictedAppUtilities {
    /**
     * restrictedApp 相关
     */
    public static final Uri URI_RESTRICTEDAPP = Uri.parse("content://com.huawei.parentcontrol/restricted_app");

    /**
     * Held for a whole diff so the read of the old list, the flagging and the final copy into it
     * are not interleaved by another diff.
     */
    private static final Object RESTRICTED_LOCK = new Object();

    /**
     * Guards lazy creation of the badge so concurrent callers build it once.
     */
    private static final Object APP_ICON_LOCK = new Object();

    /**
     * Last query result; its contents are swapped under its own monitor, which checkIsRestricted
     * also takes to copy a snapshot.
     */
    private static final List<String> sNewRestrictedAppList = new ArrayList<>(8);

    /**
     * Packages whose icons were last flagged by a diff; it is changed only through
     * setOldRestrictedAppList.
     */
    private static final List<String> sOldRestrictedAppList = new ArrayList<>(8);

    /**
     * Starts false, so nothing counts as restricted until queryStudentModeState, its only writer,
     * has run.
     */
    private static volatile boolean sIsStudentOn = false;

    private static volatile Bitmap sRestrictedAppIcon;

    /**
     * 学生模式受限应用状态改变时需要绘制的列表
     *
     * @return 学生模式受限应用状态改变的列表
     */
    public static List<ShortcutInfo> getChangedAppListStudentMode() {
        // Incremental diff for change notifications: only packages added since the last diff are
        // flagged and only removed ones cleared, and student mode is not re-queried. For old [a,
        // b] and new [b, c], c is flagged, a is cleared, b is untouched, and old becomes [b, c].
        synchronized (RESTRICTED_LOCK) {
            final List<ShortcutInfo> changeList = new ArrayList<>();

            // When student mode is off the old list is left unchanged and nothing is redrawn.
            if (!getStudentMode()) {
                return changeList;
            }

            // 读取限制应用列表
            final List<String> newList = getNewRestrictedAppList();
            final List<String> oldList = getOldRestrictedAppList();
            for (final String packageName : newList) {
                // 取交集，已经存在的受限应用，不对其重复添加
                if (oldList.contains(packageName)) {
                    continue;
                }
                // findApplicationInfoWithPackageName already flags top-level and dock items;
                // setting the flag again here also covers folder and container children, which it
                // only collects.
                final List<ShortcutInfo> changeInfoList = findApplicationInfoWithPackageName(packageName, true);
                for (final ShortcutInfo info : changeInfoList) {
                    info.setIsRestrictedApp(true);
                    changeList.add(info);
                }
            }
            for (final String packageName : oldList) {
                if (newList.contains(packageName)) {
                    continue;
                }
                final List<ShortcutInfo> changeInfoList = findApplicationInfoWithPackageName(packageName, false);
                for (final ShortcutInfo info : changeInfoList) {
                    info.setIsRestrictedApp(false);
                    changeList.add(info);
                }
            }
            if (sNewRestrictedAppList.size() < 1) {
                Logger.info("RestrictedAppUtilities", "getChangedAppListStudentMode set OldRestrictedAppList is null");
            }
            // sNewRestrictedAppList is the same object as newList; setOldRestrictedAppList copies
            // its contents, so the two lists stay separate afterwards.
            setOldRestrictedAppList(sNewRestrictedAppList);
            return changeList;
        }
    }

    /**
     * 获取新数据库中的受限应用列表与原受限列表相比
     * 查出来的数据为新增的或者已经删除的
     *
     * @return 受限应用变更的列表
     */
    public static List<ShortcutInfo> getChangedAppList() {
        List<ShortcutInfo> changeInfoList;
        // Full refresh: student mode is re-queried first. When on, removed packages are cleared
        // and every package in the new list is flagged and returned, not only the added ones; for
        // old [a, b] and new [b, c] the result holds items for a, then b and c. When off, all old
        // packages are cleared.
        synchronized (RESTRICTED_LOCK) {
            queryStudentModeState();
            if (getStudentMode()) {
                // 读取限制应用列表
                final List<String> newList = getNewRestrictedAppList();
                final List<String> oldList = getOldRestrictedAppList();
                final List<String> removeList = oldList.stream().filter(t -> !newList.contains(t))
                        .collect(Collectors.toList());
                changeInfoList = new ArrayList<>(newList.size());
                if (!removeList.isEmpty()) {
                    changeInfoList.addAll(updateShortcutRestrictedStatus(removeList, false));
                }
                changeInfoList.addAll(updateShortcutRestrictedStatus(newList, true));
                // 更新新的受限应用列表
                Logger.info("RestrictedAppUtilities", String.format(Locale.ENGLISH,
                        "student mode on newList Size=%d changeInfoList Size=%d oldList Size=%d",
                        newList.size(), changeInfoList.size(), removeList.size()));
                setOldRestrictedAppList(newList);
            } else {
                // 取消之前受限应用图标
                final List<String> oldList = getOldRestrictedAppList();
                changeInfoList = updateShortcutRestrictedStatus(oldList, false);
                Logger.info("RestrictedAppUtilities", String.format(Locale.ENGLISH,
                        "student mode off oldList size=%d changeInfoList size=%d", oldList.size(),
                        changeInfoList.size()));
                // Emptying the old list means that when student mode is next on, every restricted
                // package is treated as newly added.
                setOldRestrictedAppList(new ArrayList<>(0));
            }
        }
        return changeInfoList;
    }

    /**
     * Looks up the items of each package, which also flags top-level, dock and all-apps items,
     * then sets the flag on every returned shortcut and collects them in package order; an empty
     * package list yields an empty result.
     */
    private static List<ShortcutInfo> updateShortcutRestrictedStatus(List<String> packageNames,
            boolean isRestricted) {
        List<ShortcutInfo> infoList = new ArrayList<>();
        for (final String packageName : packageNames) {
            List<ShortcutInfo> changeInfoList = findApplicationInfoWithPackageName(packageName, isRestricted);
            for (ShortcutInfo info : changeInfoList) {
                info.setIsRestrictedApp(isRestricted);
                infoList.add(info);
            }
        }
        return infoList;
    }

    /**
     * 获取受限应用列表
     *
     * @return 受限应用名称列表
     */
    public static List<String> getNewRestrictedAppList() {
        // Replaced after the query, so a failed or missing provider leaves an empty list, which is
        // read as no restricted apps.
        final List<String> queriedList = new ArrayList<>(8);
        Cursor cursor = null;
        ContentProviderClient client = null;
        try {
            final ContentResolver resolver = LauncherApplication.getActiveInstance().getContentResolver();
            // acquireUnstableContentProviderClient returns null when no provider serves the URI,
            // and an unstable client keeps a provider crash from taking the launcher process down
            // with it.
            client = resolver.acquireUnstableContentProviderClient(URI_RESTRICTEDAPP);
            if (client != null) {
                // 限制性应用插入后，value值为非0
                cursor = client.query(URI_RESTRICTEDAPP, null, "value <> ?", new String[] {"0"}, null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    queriedList.add(key);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; the rows read before it still replace the stored list
            // below.
            Logger.err("RestrictedAppUtilities", "getRestrictedAppList() ->> failed ,throw exception");
        } finally {
            // Both are closed in finally so a failing query does not leak the cursor or the
            // provider client.
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.close();
            }
        }
        // Swapping under the list's monitor lets checkIsRestricted copy either the previous or the
        // new contents, never a half-filled list.
        synchronized (sNewRestrictedAppList) {
            sNewRestrictedAppList.clear();
            sNewRestrictedAppList.addAll(queriedList);
        }
        // Returns the shared static list, not a copy; its contents change on the next query.
        return sNewRestrictedAppList;
    }

    /**
     * 判断该icon是否为restrictApp
     *
     * @param object object
     * @return true=受限应用
     */
    public static boolean checkShortcutLaunchRestricted(Object object) {
        // Non-shortcut objects, and any object while student mode is off, are never restricted.
        if (object instanceof ShortcutInfo && sIsStudentOn) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) object;
            if (shortcutInfo instanceof CombinationShortcutInfo) {
                // A combination shortcut is restricted when either its primary or its secondary
                // package is.
                return checkIsRestricted(((CombinationShortcutInfo) shortcutInfo).getPrimPackage()) || checkIsRestricted(
                    ((CombinationShortcutInfo) shortcutInfo).getSecPackage());
            }
            return checkIsRestricted(shortcutInfo.getInfoPackageName());
        }
        return false;
    }

    /**
     * 校验该应用连是否为受限应用
     *
     * @param packageName packageName
     * @return true=该包命中受限名单
     */
    public static boolean checkIsRestricted(String packageName) {
        if (packageName == null) {
            return false;
        }
        // 拷贝一份后再遍历
        List<String> newList;
        synchronized (sNewRestrictedAppList) {
            // Copying under the monitor lets the loop run without holding it while a query may be
            // swapping the list.
            newList = new ArrayList<>(sNewRestrictedAppList);
        }
        if (newList.isEmpty()) {
            return false;
        }
        boolean isRestricted = false;
        for (String infoPackage : newList) {
            // Both sides are trimmed, so " com.example " in the list matches "com.example".
            if (infoPackage.trim().equals(packageName.trim())) {
                isRestricted = true;
                break;
            }
        }
        return isRestricted;
    }

    /**
     * 保存的受限离线列表
     *
     * @param list 保存的list
     */
    public static void setOldRestrictedAppList(List<String> list) {
        // Clears before copying, so passing the old list itself would leave it empty; passing the
        // new list copies it.
        sOldRestrictedAppList.clear();
        sOldRestrictedAppList.addAll(list);
    }

    /**
     * 查询系统学生模式level设置
     * 如果PcStatus为空,将读取绿色守护设置
     */
    public static void queryStudentModeState() {
        OptionalInt parentControlStatus = getParentControlStatus();
        // 家长控制状态TAB
        if (parentControlStatus.isPresent()) {
            // A present parent-control value decides alone: 1 means on and anything else off, even
            // if the child-mode setting is 1.
            sIsStudentOn = parentControlStatus.getAsInt() == 1;
            return;
        }
        OptionalInt childMode = getChildMode();
        // 绿色守护状态TAB
        sIsStudentOn = childMode.isPresent() && childMode.getAsInt() == 1;
    }

    /**
     * 获取家长控制当前状态
     *
     * @return 若未找到该设置或读取失败，返回空
     */
    public static OptionalInt getParentControlStatus() {
        try {
            // Settings.Secure.getInt without a default throws SettingNotFoundException when the
            // key is absent; that and any other error yield an empty result instead of a value.
            return OptionalInt.of(
                android.provider.Settings.Secure.getInt(LauncherApplication.getActiveInstance().getContentResolver(),
                    "parentcontrol_screentime_status"));
        } catch (android.provider.Settings.SettingNotFoundException e) {
            Logger.err("RestrictedAppUtilities", "getParentControlStatus: not found");
        } catch (Exception e) {
            Logger.err("RestrictedAppUtilities", "getParentControlStatus: error");
        }
        return OptionalInt.empty();
    }

    /**
     * 获取绿色守护当前状态
     *
     * @return 若未找到该设置或读取失败，返回空
     */
    public static OptionalInt getChildMode() {
        try {
            return OptionalInt.of(
                android.provider.Settings.Secure.getInt(LauncherApplication.getActiveInstance().getContentResolver(),
                    "childmode_status"));
        } catch (android.provider.Settings.SettingNotFoundException e) {
            Logger.err("RestrictedAppUtilities", "getChildMode: not found");
        } catch (Exception e) {
            Logger.err("RestrictedAppUtilities", "getChildMode: error");
        }
        return OptionalInt.empty();
    }

    /**
     * 获取受限应用图标徽标
     *
     * @return 徽标bitmap
     */
    public static Bitmap getRestrictedAppIcon() {
        synchronized (APP_ICON_LOCK) {
            // Built on first use, or again after clearRestrictedAppIconData has dropped it.
            if (sRestrictedAppIcon == null) {
                sRestrictedAppIcon = MarkBitmapUtils.getIconForMarkContainer(
                        LauncherApplication.getActiveInstance(), R.drawable.ic_student_app_limited);
            }
        }
        return sRestrictedAppIcon;
    }

    /**
     * 回收 RestrictedAppIcon
     */
    public static void clearRestrictedAppIconData() {
        if (sRestrictedAppIcon != null) {
            Logger.info("RestrictedAppUtilities", "clearRestrictedAppIconData  recycle");
            if (!sRestrictedAppIcon.isRecycled()) {
                // Recycling frees the pixels; nulling the field makes the next
                // getRestrictedAppIcon build a fresh bitmap.
                sRestrictedAppIcon.recycle();
            }
            sRestrictedAppIcon = null;
        }
    }

    /**
     * 通过稳定性查询到的受限应用名称，遍历对应的快捷方式列表
     *
     * @param packageName packageName
     * @param item item
     * @return 需要更新的列表
     */
    public static List<ShortcutInfo> findApplicationInfoWithPackageName(String packageName, boolean item) {
        // item is the flag value written to matches. Returned are matching folder and container
        // children, top-level workspace items that are ShortcutInfo, and dock items; only
        // top-level, dock and all-apps matches are flagged here, and all-apps matches are never
        // returned.
        if (TextUtils.isEmpty(packageName)) {
            return new ArrayList<>(0);
        }
        final List<ItemInfo> workspaceItems = LauncherModel.getWorkspaceItems();
        final List<ShortcutInfo> appInfoList = new ArrayList<>();
        appInfoList.addAll(LauncherApplication.getActiveInstance().getModel().getAllAppData());
        final List<ShortcutInfo> findItems = new ArrayList<>();
        for (final ItemInfo itemInfo : workspaceItems) {
            // Folder and container children are matched by their intent's component package,
            // top-level items by getInfoPackageName.
            if (itemInfo instanceof FolderInfo) {
                addMatchedShortcutInfo(((FolderInfo) itemInfo).getFolderShortcutList(), findItems, packageName);
            } else if (itemInfo instanceof IMultiShortcutInfoContainer) {
                addMatchedShortcutInfo(((IMultiShortcutInfoContainer) itemInfo).getDeepShortcutListOnWorkspace(), findItems, packageName);
            } else {
                if (isInfoSamePackageName(itemInfo, packageName)) {
                    itemInfo.setIsRestrictedApp(item);
                    if (itemInfo instanceof ShortcutInfo) {
                        findItems.add((ShortcutInfo) itemInfo);
                    }
                }
            }
        }
        // Dock recents are searched only while the productivity dock is enabled.
        if (Settings.isProductivityDockEnable()) {
            final List<ShortcutInfo> dockItems = ProductivityDockRecentData.getRecentLists();
            for (final ShortcutInfo itemInfo : dockItems) {
                if (!isInfoSamePackageName(itemInfo, packageName)) {
                    continue;
                }
                findItems.add(itemInfo);
                itemInfo.setIsRestrictedApp(item);
            }
        }
        // All-apps entries only get the flag; they are not added to the returned list.
        for (ShortcutInfo itemInfo : appInfoList) {
            if (!isInfoSamePackageName(itemInfo, packageName)) {
                continue;
            }
            itemInfo.setIsRestrictedApp(item);
        }
        return findItems;
    }

    private static void addMatchedShortcutInfo(List<ShortcutInfo> shortcutList, List<ShortcutInfo> matchedList,
            String packageName) {
        for (ShortcutInfo info : shortcutList) {
            // Entries without an intent or without an explicit component are skipped, so they
            // never match.
            if (info.mIntent == null) {
                continue;
            }
            ComponentName component = info.mIntent.getComponent();
            if (component == null) {
                continue;
            }
            if (packageName.equals(component.getPackageName())) {
                matchedList.add(info);
            }
        }
    }

    private static boolean isInfoSamePackageName(ItemInfo itemInfo, String packageName) {
        if (itemInfo == null || packageName == null) {
            return false;
        }
        return packageName.equals(itemInfo.getInfoPackageName());
    }

    /**
     * 根据更新的应用列表和应用信息，设置当前应用信息的IsRestrictedApp值
     * 如果是受限应用，设置为true
     *
     * @param shortcutInfo shortcutInfo
     * @param view view
     */
    public static void setShortcutRetrictedIfNeed(ShortcutInfo shortcutInfo, BubbleTextView view) {
        if (shortcutInfo == null || view == null) {
            return;
        }
        // Checks the saved list against the intent's package, or its component's package when no
        // explicit package is set. This only ever sets restricted and never clears it.
        List<String> oldList = RestrictedAppUtilities.getOldRestrictedAppList();
        Intent intent = shortcutInfo.getIntent();
        String intentPackage = intent == null ? null : intent.getPackage();
        if (intentPackage == null && intent != null && intent.getComponent() != null) {
            intentPackage = intent.getComponent().getPackageName();
        }
        // Tests the old list, the one last applied by a diff, rather than the latest query result;
        // with student mode off or an empty old list nothing changes.
        if (RestrictedAppUtilities.getStudentMode() && oldList.size() > 0 && intent != null
                && oldList.contains(intentPackage)) {
            shortcutInfo.setIsRestrictedApp(true);
            view.setStudentModeIconFilter(false);
        }
    }

    /**
     * 获取保存的受限应用列表
     *
     * @return 保存的受限应用列表
     */
    public static List<String> getOldRestrictedAppList() {
        // Returns the live static list, not a copy, so changes made through it alter the stored
        // state.
        return sOldRestrictedAppList;
    }

    /**
     * 获取学生模式
     *
     * @return sIsStudentOn
     */
    public static boolean getStudentMode() {
        // Returns the cached flag; only queryStudentModeState refreshes it.
        return sIsStudentOn;
    }
}
