/*
 * Builds the grouped shortcut list for an expandable chooser. getAppShortcutsMapPair queries every
 * deep shortcut for the current user. It drops hidden ones, and call and messaging ones on
 * wifi-only devices, then groups the rest by app name. getAllShortcutListMap adds an optional
 * system switch group and turns each group into a header item with its child items.
 * constructInventory then converts that map into an HwExpandableAdapter inventory, so it runs
 * after getAllShortcutListMap. Header icons come from a chain of fallbacks, while every child
 * starts with one placeholder bitmap built lazily and kept in a static field.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.constants.SystemSwitchType;
import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;
import com.huawei.android.launcher.abilityform.model.ShortcutRecyclerViewItem;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchRecyclerViewItem;
import com.huawei.android.launcher.abilityform.utils.comparator.AppNameComparator;
import com.huawei.android.launcher.abilityform.utils.comparator.ShortcutAppNameComparator;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ui.DrawableUtil;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shortcut list utility
 *
 */
public class ShortcutListUtils {
    /**
     * Placeholder bitmap shared by every shortcut child item, built on first use by
     * constructDefaultIcon. It stays null if the drawable-to-bitmap conversion yields nothing, so
     * the next call tries again.
     */
    private static Bitmap mDefaultIcon = null;

    /**
     * Get application shortcut map
     *
     * @param context context
     * @return Pair<TreeMap < String, List < ShortcutInfoCompat>>, ConcurrentHashMap<String, List<ShortcutInfoCompat>>>
     */
    public static Pair<TreeMap<String, List<ShortcutInfoCompat>>, ConcurrentHashMap<String, List<ShortcutInfoCompat>>>
            getAppShortcutsMapPair(Context context) {
        // Returns two maps: named apps in a TreeMap ordered by AppNameComparator, and shortcuts
        // with no resolvable app name grouped under the localized other_apps title. A shortcut
        // lands in at most one of the two maps, because every filter step uses continue.
        UserHandleCompat user = UserHandleCompat.myUserHandle();
        DeepShortcutManager shortCutManager = DeepShortcutManager.getInstance(context);
        List<ShortcutInfoCompat> allShortcuts = shortCutManager.queryForAllShortcuts(user);
        // Keys that AppNameComparator judges equal share one list, so shortcuts from such apps are
        // merged into a single group.
        TreeMap<String, List<ShortcutInfoCompat>> allShortcutListMap = new TreeMap<String, List<ShortcutInfoCompat>>(
                new AppNameComparator());
        ConcurrentHashMap<String, List<ShortcutInfoCompat>> filterShortcutMap = new ConcurrentHashMap<>();
        for (ShortcutInfoCompat shortcutInfo : allShortcuts) {
            ComponentName componentName = shortcutInfo.getActivity();
            // On wifi-only devices, shortcuts whose activity is one of the call or messaging
            // components are skipped.
            if (Utilities.isWifiOnly()) {
                if (LauncherConstants.CALL_COMPONENT_NAME_NEW.equals(componentName)
                        || LauncherConstants.CALL_COMPONENT_NAME_OLD.equals(componentName)
                        || LauncherConstants.MMS_COMPONENT_NAME.equals(componentName)) {
                    continue;
                }
            }
            String packageName = shortcutInfo.getPackage();
            // Hidden-icon checks use the shortcut's activity component, not only its package.
            if (HiddenIconsManager.getInstance().isHiddenIcon(componentName, user)) {
                Logger.info("ShortcutListUtils", "hide package " + packageName);
                continue;
            }
            String appName = AppNameCache.getSupportShortcutAppName(packageName, shortcutInfo);
            // A true result means the shortcut was already put in filterShortcutMap and must not
            // also go into the named map.
            if (isPkgNameWillFiltered(context, appName, shortcutInfo, filterShortcutMap)) {
                Logger.warn("ShortcutListUtils", "filter package " + packageName);
                continue;
            }
            // Appends to the existing list for this name or starts a new one. For example, three
            // shortcuts of one app yield one key whose list holds three entries.
            if (allShortcutListMap.containsKey(appName)) {
                allShortcutListMap.get(appName).add(shortcutInfo);
            } else {
                List<ShortcutInfoCompat> shortcutInfoList = new ArrayList<>();
                shortcutInfoList.add(shortcutInfo);
                allShortcutListMap.put(appName, shortcutInfoList);
            }
        }
        return new Pair<>(allShortcutListMap, filterShortcutMap);
    }

    /**
     * Applies only when a context is present to resolve the other_apps string. With a null context
     * and an empty name it returns false, and the caller files the shortcut under the empty name
     * in the named map. For example, two shortcuts with empty names give one other_apps entry
     * holding both.
     */
    private static boolean isPkgNameWillFiltered(Context context, String appName, ShortcutInfoCompat shortcutInfo,
            ConcurrentHashMap<String, List<ShortcutInfoCompat>> filterShortcutMap) {
        // These shortcuts that can't get app name will filter to Other app name.
        if (context != null && TextUtils.isEmpty(appName)) {
            String otherName = context.getString(R.string.other_apps);
            if (filterShortcutMap.containsKey(otherName)) {
                filterShortcutMap.get(otherName).add(shortcutInfo);
            } else {
                List<ShortcutInfoCompat> filterShortcutInfoList = new ArrayList<>();
                filterShortcutInfoList.add(shortcutInfo);
                filterShortcutMap.put(otherName, filterShortcutInfoList);
            }
            return true;
        }
        return false;
    }

    /**
     * Get all shortcuts
     *
     * @param context context
     * @return map (key = appList include system switch, value = shortCuts list)
     */
    public static Map<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> getAllShortcutListMap(Context context) {
        // A null context yields an immutable empty map, so callers must not add to the result in
        // that case.
        if (context == null) {
            return Collections.emptyMap();
        }
        // Map order, and so group order in the list, comes from ShortcutAppNameComparator, not
        // insertion order. A later put whose key compares equal to an existing key replaces that
        // key's child list.
        TreeMap<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> allShortcutMap =
                new TreeMap<>(new ShortcutAppNameComparator(context));
        // System switches go in first, but they are sorted among the app groups like any other
        // key.
        processSystemShortcuts(context, allShortcutMap);
        Pair<TreeMap<String, List<ShortcutInfoCompat>>, ConcurrentHashMap<String, List<ShortcutInfoCompat>>> allMapPair
                = getAppShortcutsMapPair(context);
        if (allMapPair == null || allMapPair.first == null || allMapPair.second == null) {
            return allShortcutMap;
        }
        for (Map.Entry<String, List<ShortcutInfoCompat>> entry : allMapPair.first.entrySet()) {
            processAppShortcuts(context, allShortcutMap, entry);
        }
        // The other_apps group goes through the same path as named apps. processAppShortcuts
        // recognizes it by title and gives it no header icon.
        for (Map.Entry<String, List<ShortcutInfoCompat>> entry : allMapPair.second.entrySet()) {
            processAppShortcuts(context, allShortcutMap, entry);
        }
        return allShortcutMap;
    }

    /**
     * Adds nothing when the system-property flag is off or when none of the switch types 0, 1 and
     * 2 is available. The header takes its icon from the settings package, and that icon may be
     * null.
     */
    private static void processSystemShortcuts(Context context,
            Map<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> allShortcutMap) {
        if (context == null || !SystemSwitchUtilsManager.IS_SUPPORT_SYSTEMSWITCH) {
            return;
        }
        String systemAppName = context.getResources().getString(R.string.form_combination_system);
        Drawable settingsIcon = getTileViewIcon(context, "com.android.settings").orElse(null);
        BaseRecyclerViewItem settingsAppItem = new BaseRecyclerViewItem();
        settingsAppItem.setAppTitle(systemAppName);
        settingsAppItem.setAppIcon(settingsIcon);
        // Capacity three matches the three switch types checked below.
        List<BaseRecyclerViewItem> systemShortcutBseList = new ArrayList<>(3);
        if (SystemSwitchType.isSystemSwitchAvailable(0)) {
            SystemSwitchInfo eyeComfortInfo = new SystemSwitchInfo(0);
            // The title is resolved through SystemSwitchUtilsManager, which creates and caches the
            // per-type helper on first use.
            eyeComfortInfo.setTitle(
                    SystemSwitchUtilsManager.getTitle(context, 0, eyeComfortInfo));
            BaseRecyclerViewItem eyeComfortItem = new SystemSwitchRecyclerViewItem(null, eyeComfortInfo);
            systemShortcutBseList.add(eyeComfortItem);
        }
        if (SystemSwitchType.isSystemSwitchAvailable(1)) {
            SystemSwitchInfo zenModeInfo = new SystemSwitchInfo(1);
            zenModeInfo.setTitle(
                    SystemSwitchUtilsManager.getTitle(context, 1, zenModeInfo));
            BaseRecyclerViewItem zenModeItem = new SystemSwitchRecyclerViewItem(null, zenModeInfo);
            systemShortcutBseList.add(zenModeItem);
        }
        if (SystemSwitchType.isSystemSwitchAvailable(2)) {
            SystemSwitchInfo ringModeInfo = new SystemSwitchInfo(2);
            ringModeInfo.setTitle(
                    SystemSwitchUtilsManager.getTitle(context, 2, ringModeInfo)
            );
            BaseRecyclerViewItem ringModeItem = new SystemSwitchRecyclerViewItem(null, ringModeInfo);
            systemShortcutBseList.add(ringModeItem);
        }
        // Without this check an empty system group would appear as a header with no children.
        if (!systemShortcutBseList.isEmpty()) {
            allShortcutMap.put(settingsAppItem, systemShortcutBseList);
        }
    }

    /**
     * Turns one name-to-shortcuts entry into a header item plus child items. The header icon is
     * taken from the first shortcut's package and activity class.
     */
    private static void processAppShortcuts(Context context,
            Map<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> allShortcutMap,
            Map.Entry<String, List<ShortcutInfoCompat>> entry) {
        String appName = entry.getKey();
        List<ShortcutInfoCompat> shortcutInfoCompatList = entry.getValue();
        // Empty lists produce no group at all.
        if (shortcutInfoCompatList.isEmpty()) {
            return;
        }
        BaseRecyclerViewItem appInfoItem = new BaseRecyclerViewItem();
        appInfoItem.setAppTitle(appName);
        // The other_apps group mixes packages, so it gets no icon; using the first shortcut's app
        // would mislabel the group.
        if (!context.getString(R.string.other_apps).equals(appName)) {
            ShortcutInfoCompat info = shortcutInfoCompatList.get(0);
            // An empty class name makes the icon lookup match by package alone.
            String className = "";
            if (info.getActivity() != null) {
                className = info.getActivity().getClassName();
            }
            appInfoItem.setAppIcon(getTileViewIconByPkgAndClass(context, info.getPackage(), className).orElse(null));
        }
        List<BaseRecyclerViewItem> appShortcutList = new ArrayList<>(shortcutInfoCompatList.size());
        for (ShortcutInfoCompat shortcutInfoCompat : shortcutInfoCompatList) {
            // Each child wraps a launcher ShortcutInfo built from the compat object and keeps the
            // compat object itself. All children share the same placeholder bitmap instance.
            ShortcutInfo info = ShortcutInfo.createDeepShortcut(shortcutInfoCompat);
            info.setIcon(constructDefaultIcon(context));
            appShortcutList.add(new ShortcutRecyclerViewItem(null, info).setShortcutInfoCompat(shortcutInfoCompat));
        }
        allShortcutMap.put(appInfoItem, appShortcutList);
    }

    /**
     * Construct shortcut list
     *
     * @param allList map (key = appList include system switch, value = shortCuts list)
     * @return inventory
     */
    public static HwExpandableAdapter.Inventory constructInventory(
            Map<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> allList) {
        // Returns an empty inventory for a null or empty map.
        HwExpandableAdapter.Inventory<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> inventory =
                new HwExpandableAdapter.Inventory<>();
        if (allList == null || allList.isEmpty()) {
            return inventory;
        }

        // Group indexes follow the map's iteration order, so for a TreeMap input they run 0, 1, 2
        // in comparator order.
        int index = 0;
        for (Map.Entry<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> entry : allList.entrySet()) {
            BaseRecyclerViewItem group = entry.getKey();
            List<BaseRecyclerViewItem> childList = entry.getValue();
            HwExpandableAdapter.InventoryGroup<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> inventoryGroup =
                    inventory.newGroup(index);
            inventoryGroup.setHeaderItem(group);
            // The whole child list is added as one item, matching the inventory's List item type.
            inventoryGroup.addItem(childList);
            index++;
        }
        return inventory;
    }

    /**
     * Construct default icon
     *
     * @param context context
     * @return bitmap icon
     */
    private static Bitmap constructDefaultIcon(Context context) {
        // Returns the cached bitmap, ignoring the passed context, once it exists.
        if (mDefaultIcon != null) {
            return mDefaultIcon;
        }
        GradientDrawable drawable = DrawableUtil.getCircleCornerColorDrawable(context,
                context.getResources().getColor(R.color.emui_control_normal));
        // The bitmap is square, with both sides equal to getCorrectedIconSize for this context.
        int iconSize = getCorrectedIconSize(context);
        DrawableUtil.gradientDrawable2Bitmap(drawable, iconSize, iconSize).ifPresent(
                (Bitmap bitmap) -> ShortcutListUtils.mDefaultIcon = bitmap);
        return mDefaultIcon;
    }

    /**
     * Get the drawable of the specified app
     *
     * @param context     context
     * @param packageName package name of the specified app
     * @return Drawable
     */
    public static Optional<Drawable> getTileViewIcon(Context context, String packageName) {
        // With an empty class name, isSameApp compares packages only.
        return getTileViewIconByPkgAndClass(context, packageName, "");
    }

    /**
     * Tries three icon sources in turn. First it searches the launcher model's idle app entries.
     * Then, only for icons marked removed, it uses the icon cache via the best activity. Last, it
     * falls back to PackageManager's application icon. Returns empty if the launcher or its model
     * is not available yet.
     */
    private static Optional<Drawable> getTileViewIconByPkgAndClass(Context context, String packageName,
            String className) {
        Launcher launcher = Launcher.getLauncher();
        if (context == null || launcher == null || launcher.getModel() == null) {
            Logger.warn("ShortcutListUtils", "getTileViewIcon Invalid parameter");
            return Optional.empty();
        }
        List<ShortcutInfo> infos = launcher.getModel().getAllIdleAppsList().getAllAppData();
        Bitmap iconBitmap = null;
        // The loop does not break, so when several entries match, the last one's icon is used.
        for (ShortcutInfo infoObj : infos) {
            boolean isSameApp = isSameApp(packageName, className, infoObj);
            if (isSameApp) {
                iconBitmap = infoObj.getIcon();
            }
        }
        // if iconBitmap is null, maybe the icon has removed in launcher, but we still need to get app icon here
        if (iconBitmap == null && RemovableIconManager.getInstance(context).isRemoved(
                packageName, Settings.getLauncherType(), 0)) {
            // The removed check is made for launcher type from Settings and with 0 as its third
            // argument.
            iconBitmap = getBestLauncherActivityInfo(context, packageName, className)
                    .map((LauncherActivityInfoCompat info) -> LauncherApplication.getActiveInstance().getIconCache()
                            .getIcon(info.getComponentName(), info, null))
                    .orElse(null);
        }
        if (iconBitmap == null) {
            Logger.info("ShortcutListUtils", "getTileViewIcon iconBitmap is null");
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    // NameNotFoundException, for example for an uninstalled package, is logged and
                    // leads to Optional.empty.
                    return Optional.ofNullable(packageManager.getApplicationIcon(packageName));
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.err("ShortcutListUtils", "getTileViewIcon PackageManager.NameNotFoundException");
                }
            }
            return Optional.empty();
        }

        return Optional.ofNullable(new BitmapDrawable(iconBitmap));
    }

    /**
     * Picks the activity whose class matches className exactly, or else the first launchable
     * activity of the package. For example, with activities A and B and class B it returns B; with
     * class C, or with no class, it returns A.
     */
    private static Optional<LauncherActivityInfoCompat> getBestLauncherActivityInfo(Context context,
            String packageName, String className) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        List<LauncherActivityInfoCompat> list =
                LauncherAppsCompat.getInstance(context).getActivityList(packageName, UserHandleCompat.myUserHandle());
        // A package with no launchable activities for this user yields empty.
        if (list.size() == 0) {
            return Optional.empty();
        }
        if (TextUtils.isEmpty(className)) {
            // just return the packageName default activity
            return Optional.of(list.get(0));
        }
        // try to match
        for (int i = 0; i < list.size(); i++) {
            LauncherActivityInfoCompat info = list.get(i);
            if (Objects.equals(className, info.getComponentName().getClassName())) {
                return Optional.of(info);
            }
        }
        return Optional.of(list.get(0));
    }

    /**
     * Compares classes only when both a class name and the entry's component exist; otherwise a
     * package match alone counts. A null or empty package never matches.
     */
    private static boolean isSameApp(String packageName, String className, ShortcutInfo info) {
        if (TextUtils.isEmpty(packageName) || info == null) {
            return false;
        }
        boolean isSamePkg = packageName.equals(info.getInfoPackageName());
        if (TextUtils.isEmpty(className) || info.getComponent() == null) {
            return isSamePkg;
        }
        boolean isSameClass = className.equals(info.getComponent().getClassName());
        return isSamePkg && isSameClass;
    }

    /**
     * Get adapted icon size
     *
     * @param context context
     * @return adapted icon size
     */
    public static int getCorrectedIconSize(Context context) {
        // A null context yields 0. Otherwise the result combines the grid icon size and the
        // narrowest cell width through DataProcessUtil.getMinValue, so the icon fits the smallest
        // cell.
        if (context == null) {
            return 0;
        }
        int minIconSize = (int) CellNumCalculator.getInstance(context).getIconSize(false);
        int minCellWidth = FormCombinationLayoutUtils.getMinestCellWidth(context);
        return DataProcessUtil.getMinValue(minIconSize, minCellWidth);
    }
}
