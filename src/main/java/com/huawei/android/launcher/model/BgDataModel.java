/*
 * Holds the launcher's in-memory model: items by id, workspace screens and their order, folders,
 * widgets, ability forms and their stacks, deep and pinned shortcut data, per-user activity lists,
 * and several caches and bookkeeping sets used while loading. Almost all state is exposed through
 * getters that return the backing collections, so loaders and update tasks read and write it
 * directly. Some collections are concurrent maps or copy-on-write lists; others are plain HashMap,
 * HashSet or ArrayList. clear resets most of this state between loads. Two helpers build filtered
 * views: app shortcuts taken from the id map, and activities taken from the per-user cache, with a
 * fallback to the system query.
 */
package com.huawei.android.launcher.model;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.shortcuts.PinCount;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.MultiHashMap;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * A helper class for the model that manipulates and stores data related to the model.
 */
public class BgDataModel {
    // Misc.
    private final Map<Object, byte[]> mDbIconCache = new HashMap<>(8);

    // Workspace Items
    private final Map<Long, CellLayout> mBgWorkspaceScreens = new ConcurrentHashMap<>(8);

    /**
     * A plain ArrayList, unlike the concurrent collections around it, so readers and writers on
     * different threads need their own coordination.
     */
    private final List<Long> mBgScreenOrders = new ArrayList<>(8);

    // Deep Shortcuts
    private volatile boolean mIsDeepShortcutsLoaded;

    /**
     * Copy-on-write, like the other CopyOnWriteArrayList fields: each write copies the backing
     * array, and iterators see a snapshot, so changes made during a loop do not affect that loop.
     */
    private final List<ItemInfo> mFutureDeepShortcuts = new CopyOnWriteArrayList<>();

    /**
     * Items keyed by id; getAllShortcutInfos scans its values.
     */
    private final Map<Long, ItemInfo> mItemsIdMap = new ConcurrentHashMap<>(16);

    private final List<ItemInfo> mWorkspaceItems = new CopyOnWriteArrayList<>();

    private final List<LauncherAppWidgetInfo> mAppWidgets = new CopyOnWriteArrayList<>();

    private final List<LauncherAppWidgetInfo> mToBeLoadAppWidget = new CopyOnWriteArrayList<>();

    private final List<LauncherAbilityFormInfo> mAbilityFormInfos = new CopyOnWriteArrayList<>();

    private final List<LauncherAppWidgetInfo> mWidgets = new ArrayList<>(16);

    private final List<CombinationShortcutInfo> mCombinationShortcuts = new ArrayList<>(16);

    private final Map<Long, FolderInfo> mFolders = new ConcurrentHashMap<>(8);

    private final Map<Long, FormStackInfo> mAbilityFormStacks = new ConcurrentHashMap<>(8);

    private final Map<Long, FormCombinationInfo> mFormCombinations = new ConcurrentHashMap<>(8);

    /**
     * A plain HashMap, not a concurrent one.
     */
    private final Map<ShortcutKey, PinCount> mBgPinnedShortcutCounts = new HashMap<>(8);

    /**
     * Filled and pruned by updateDeepShortcutMap; bindDeepShortcuts in BaseModelUpdateTask passes
     * its copy() result to the UI.
     */
    private final MultiHashMap<ComponentKey, ShortcutInfoCompat> mBgDeepShortcutMap =
            new MultiHashMap<>();

    private final List<Long> mItemsToRemove = new CopyOnWriteArrayList<>();

    private final Set<String> mPresetDeskApps = new HashSet<>(8);

    private final List<ShortcutInfo> mRedundantItemApps = new ArrayList<>(8);

    private final List<FolderInfo> mRedundantItemFolders = new ArrayList<>(8);

    private final Map<FolderInfo, String> mRedundantFolderName = new HashMap<>(8);

    private final Map<Object, CharSequence> mLabelCache = new HashMap<>(8);

    private List<ItemInfo> mDockItems = new CopyOnWriteArrayList<>();

    private final LongSparseArray<Boolean> mQuietMode = new LongSparseArray<>(8);

    private final LongSparseArray<Boolean> mUnlockedUsers = new LongSparseArray<>(8);

    private final Map<ShortcutKey, ShortcutInfoCompat> mShortcutKeyToPinnedShortcuts =
            new ConcurrentHashMap<>(8);

    private Map<String, String> mCheckIntent = new HashMap<>(8);

    private List<String> mCheckComponents = new ArrayList<>(8);

    private List<ShortcutInfo> mSdApps = new ArrayList<>(8);

    private Set<String> mExtraShortCutIds = new HashSet<>(8);

    /**
     * Per-user activity cache read by getActivityList; the capacity of 128 is only an initial
     * sizing hint.
     */
    private Map<UserHandleCompat, List<LauncherActivityInfoCompat>>
            mAllActivityInfoMap = new ConcurrentHashMap<>(128);

    /**
     * Clear all the data.
     */
    public void clear() {
        // Empties most collections and caches. The deep-shortcut map, per-user activity map,
        // ability form info list, screen order, redundant folder names, and the check, SD-app and
        // extra-id collections are left as they are, and the deep-shortcut loaded flag is not
        // reset.
        mItemsIdMap.clear();
        mWorkspaceItems.clear();
        mAppWidgets.clear();
        mWidgets.clear();
        mToBeLoadAppWidget.clear();
        mFolders.clear();
        mBgPinnedShortcutCounts.clear();
        mBgWorkspaceScreens.clear();
        mAbilityFormStacks.clear();
        mFutureDeepShortcuts.clear();
        mDbIconCache.clear();
        mItemsToRemove.clear();
        mPresetDeskApps.clear();
        mRedundantItemApps.clear();
        mRedundantItemFolders.clear();
        mDockItems.clear();
        mShortcutKeyToPinnedShortcuts.clear();
        mUnlockedUsers.clear();
        mQuietMode.clear();
        mLabelCache.clear();
        mFormCombinations.clear();
        mAbilityFormStacks.clear();
        mCombinationShortcuts.clear();
    }

    /**
     * Builds a new list on each call in the id map's iteration order. It keeps only ShortcutInfo
     * items whose type passes the check below and that are not cloud apps. For example, a
     * non-ShortcutInfo entry fails the instanceof test, and a ShortcutInfo of type 2 fails the
     * type check.
     */
    public List<ShortcutInfo> getAllShortcutInfos() {
        List<ShortcutInfo> shortcutInfos = new ArrayList<>(8);
        for (ItemInfo itemInfo : getItemsIdMap().values()) {
            if (!(itemInfo instanceof ShortcutInfo)) {
                continue;
            }
            // only item types 0 and 1 are collected
            if (itemInfo.getItemType() != 0
                    && itemInfo.getItemType() != 1) {
                continue;
            }
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            if (shortcutInfo.isCloudApp()) {
                continue;
            }
            shortcutInfos.add(shortcutInfo);
        }
        return shortcutInfos;
    }

    /**
     * Clear the packageName set of shortcuts data.
     */
    public void updateDeepShortcutMap(String packageName, UserHandleCompat user,
            List<ShortcutInfoCompat> shortcuts) {
        // With a package name, first removes, through the key-set view, every key whose component
        // is in that package and whose user matches. A null package name skips the removal and
        // only adds.
        if (packageName != null) {
            mBgDeepShortcutMap.keySet().removeIf(
                      componentKey -> componentKey.getComponentName().getPackageName().equals(packageName)
                              && componentKey.getUser().equals(user.getUser()));
        }
        // A null list still leaves the removal above in effect, so that package ends up with no
        // entries.
        if (shortcuts == null) {
            Logger.err("BgDataModel",
                    "updateDeepShortcutMap.shortcuts is null");
            return;
        }
        for (ShortcutInfoCompat shortcutInfo : shortcuts) {
            // Skips disabled shortcuts, and enabled ones that are neither declared in the manifest
            // nor dynamic.
            if (!shortcutInfo.isEnabled() || (!shortcutInfo.isDeclaredInManifest() && !shortcutInfo.isDynamic())) {
                continue;
            }
            // Keyed by the launching activity and the shortcut's own user, so one activity
            // collects all of its accepted shortcuts in a single list.
            ComponentKey componentKey = new ComponentKey(shortcutInfo.getActivity(),
                    shortcutInfo.getUserHandle().getUser());
            mBgDeepShortcutMap.addToList(componentKey, shortcutInfo);
        }
    }

    public List<LauncherActivityInfoCompat> getActivityList(UserHandleCompat user, String packageName,
            LauncherAppsCompat launcherApps) {
        if (launcherApps == null) {
            return new ArrayList<>();
        }
        // Falls back to the system query when the user has no cached entry or an empty one.
        List<LauncherActivityInfoCompat> activityList = mAllActivityInfoMap.get(user);
        if (CollectionUtil.isListEmpty(activityList)) {
            return launcherApps.getActivityList(packageName, user);
        }
        // An empty or null package name returns the cached list itself, not a copy, so callers
        // share it with the cache.
        if (TextUtils.isEmpty(packageName)) {
            return activityList;
        }
        // Matches on the application's package name and skips entries without ApplicationInfo.
        // Example: with cached activities from packages a and b, packageName b yields only b's
        // activities, while packageName c matches none and falls through to the system query
        // below.
        List<LauncherActivityInfoCompat> infoCompatList = activityList.stream()
                .filter(activityInfoCompat -> activityInfoCompat.getApplicationInfo() != null
                        && packageName.equals(activityInfoCompat.getApplicationInfo().packageName))
                .collect(Collectors.toList());
        return CollectionUtil.isListEmpty(infoCompatList)
                ? launcherApps.getActivityList(packageName, user) : infoCompatList;
    }

    /**
     * Like every getter in this class, returns the field itself rather than a copy, so callers'
     * changes land in the shared model.
     */
    public List<LauncherAbilityFormInfo> getAbilityFormInfos() {
        return mAbilityFormInfos;
    }

    public Map<Long, FormStackInfo> getAbilityFormStacks() {
        return mAbilityFormStacks;
    }

    public Map<UserHandleCompat, List<LauncherActivityInfoCompat>> getAllActivityInfoMap() {
        return mAllActivityInfoMap;
    }

    public List<LauncherAppWidgetInfo> getAppWidgets() {
        return mAppWidgets;
    }

    public MultiHashMap<ComponentKey, ShortcutInfoCompat> getBgDeepShortcutMap() {
        return mBgDeepShortcutMap;
    }

    public Map<ShortcutKey, PinCount> getBgPinnedShortcutCounts() {
        return mBgPinnedShortcutCounts;
    }

    public List<Long> getBgScreenOrder() {
        return mBgScreenOrders;
    }

    public Map<Long, CellLayout> getBgWorkspaceScreens() {
        return mBgWorkspaceScreens;
    }

    public List<String> getCheckComponents() {
        return mCheckComponents;
    }

    public Map<String, String> getCheckIntent() {
        return mCheckIntent;
    }

    public List<CombinationShortcutInfo> getCombinationShortcuts() {
        return mCombinationShortcuts;
    }

    public Map<Object, byte[]> getDbIconCache() {
        return mDbIconCache;
    }

    public List<ItemInfo> getDockItems() {
        return mDockItems;
    }

    public Set<String> getExtraShortCutIds() {
        return mExtraShortCutIds;
    }

    public Map<Long, FolderInfo> getFolders() {
        return mFolders;
    }

    public Map<Long, FormCombinationInfo> getFormCombinations() {
        return mFormCombinations;
    }

    public List<ItemInfo> getFutureDeepShortcut() {
        return mFutureDeepShortcuts;
    }

    public Map<Long, ItemInfo> getItemsIdMap() {
        return mItemsIdMap;
    }

    public List<Long> getItemsToRemove() {
        return mItemsToRemove;
    }

    public Map<Object, CharSequence> getLabelCache() {
        return mLabelCache;
    }

    public Set<String> getPresetDeskApps() {
        return mPresetDeskApps;
    }

    public LongSparseArray<Boolean> getQuietMode() {
        return mQuietMode;
    }

    public Map<FolderInfo, String> getRedundantFolderName() {
        return mRedundantFolderName;
    }

    public List<ShortcutInfo> getRedundantItemApp() {
        return mRedundantItemApps;
    }

    public List<FolderInfo> getRedundantItemFolder() {
        return mRedundantItemFolders;
    }

    public List<ShortcutInfo> getSdApps() {
        return mSdApps;
    }

    public Map<ShortcutKey, ShortcutInfoCompat> getShortcutKeyToPinnedShortcuts() {
        return mShortcutKeyToPinnedShortcuts;
    }

    public List<LauncherAppWidgetInfo> getToBeLoadAppWidget() {
        return mToBeLoadAppWidget;
    }

    public LongSparseArray<Boolean> getUnlockedUsers() {
        return mUnlockedUsers;
    }

    public List<LauncherAppWidgetInfo> getWidgets() {
        return mWidgets;
    }

    public List<ItemInfo> getWorkspaceItems() {
        return mWorkspaceItems;
    }

    /**
     * The flag is volatile, so a value set on one thread is seen by readers on other threads
     * without locking.
     */
    public boolean isDeepShortcutsLoaded() {
        return mIsDeepShortcutsLoaded;
    }

    public void setDeepShortcutsLoaded(boolean isDeepShortcutsLoaded) {
        mIsDeepShortcutsLoaded = isDeepShortcutsLoaded;
    }
}
