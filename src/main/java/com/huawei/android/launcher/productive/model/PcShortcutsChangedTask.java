/*
 * Refreshes the workspace shortcut items of type 7 for one user after shortcuts change, either for
 * one package or, when the package is null, for every package. Items are matched to shortcut ids,
 * and DeepShortcutManager is asked once for the full details of those ids. Still-pinned shortcuts
 * get the fresh data and a new icon; unpinned ones, and ids the query did not return, are deleted.
 * Both lists are bound in one call before the deletions reach the database. When mIsUpdateIdMap is
 * set, the model's deep-shortcut map is also refreshed from mShortcuts and rebound.
 */
package com.huawei.android.launcher.productive.model;

import android.content.ComponentName;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.productive.download.PcAllIdleAppsList;
import com.huawei.android.launcher.productive.dynamicicon.PcDynamicIconManager;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.MultiHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PcShortcutsChangedTask extends PcBaseModelUpdateTask {
    /**
     * When true, each updated shortcut's activity entry is dropped from the icon cache before its
     * new icon is built, unless that activity has a dynamic icon; the four-argument constructor
     * leaves it false.
     */
    private final boolean mIsRemoveIconCache;
    private final boolean mIsUpdateIdMap;
    /**
     * Null means the change covers every package of mUser, and it also switches id matching to the
     * contacts-qualified form.
     */
    private final String mPackageName;
    /**
     * Only feeds the deep-shortcut map refresh in execute; the workspace refresh queries fresh
     * details instead.
     */
    private final List<ShortcutInfoCompat> mShortcuts;
    private final UserHandleCompat mUser;

    public PcShortcutsChangedTask(String packageName, List<ShortcutInfoCompat> shortcuts, UserHandleCompat user, boolean isUpdateIdMap) {
        this(packageName, shortcuts, user, isUpdateIdMap, false);
    }

    public PcShortcutsChangedTask(String packageName, List<ShortcutInfoCompat> shortcuts, UserHandleCompat user, boolean isUpdateIdMap, boolean isRemoveIconCache) {
        this.mPackageName = packageName;
        this.mShortcuts = shortcuts;
        this.mUser = user;
        this.mIsUpdateIdMap = isUpdateIdMap;
        this.mIsRemoveIconCache = isRemoveIconCache;
    }

    @Override
    public void execute(LauncherApplication application, PcAllIdleAppsList allIdleAppsList, BgDataModel bgDataModel) {
        if (application == null) {
            Logger.err("ShortcutsChangedTask execute.application is null");
            return;
        }
        // Workspace items are refreshed even when bgDataModel is null; only the map update below
        // needs the model.
        updateShortcutsIfNeeded(application);
        if (this.mIsUpdateIdMap && bgDataModel != null) {
            bgDataModel.updateDeepShortcutMap(this.mPackageName, this.mUser, this.mShortcuts);
            bindDeepShortcuts(bgDataModel);
        }
    }

    private void updateShortcutsIfNeeded(LauncherApplication application) {
        DeepShortcutManager sm = DeepShortcutManager.getInstance(application);
        // Keys are shortcut ids, and one id can hold several workspace items.
        MultiHashMap<String, ShortcutInfo> shortcutMap = matchUpdateShortcutsInWorkspace();
        List<ShortcutInfo> deleteShortcutList = new ArrayList<>(16);
        List<ShortcutInfo> updateShortcutList = new ArrayList<>(16);
        if (!shortcutMap.isEmpty()) {
            findUpdatedShortcuts(application, sm, shortcutMap, deleteShortcutList, updateShortcutList);
        }
        // findUpdatedShortcuts removes every id it got details for, so the ids left here were not
        // returned by the query, and their items are deleted. Example: ids a, b and c are matched,
        // and the query returns a as pinned and b as unpinned; a is updated, b is deleted there,
        // and c is deleted here.
        for (Map.Entry<String, ? extends List<ShortcutInfo>> entry : shortcutMap.entrySet()) {
            deleteShortcutList.addAll(entry.getValue());
        }
        // Updates and removals go to the binder in a single call; the database delete follows only
        // when the list is non-empty.
        bindUpdatedShortcuts(updateShortcutList, deleteShortcutList, this.mUser);
        if (!deleteShortcutList.isEmpty()) {
            PcModelWriter.deleteItemsFromDatabase(application, deleteShortcutList);
        }
    }

    /**
     * Collects items of type 7 that belong to mUser from the global id map, grouped by id. With a
     * package set, only items whose intent targets that package are kept.
     */
    private MultiHashMap<String, ShortcutInfo> matchUpdateShortcutsInWorkspace() {
        MultiHashMap<String, ShortcutInfo> matchedShortcutMap = new MultiHashMap<>();
        for (Map.Entry<Long, ItemInfo> entry : PcLauncherModel.getItemsIdMap().entrySet()) {
            ItemInfo itemInfo = entry.getValue();
            if (itemInfo instanceof ShortcutInfo) {
                if (itemInfo.getItemType() == 7) {
                    ShortcutInfo workspaceShortcutInfo = (ShortcutInfo) itemInfo;
                    if (workspaceShortcutInfo.getUser().equals(this.mUser)) {
                        String packageName = this.mPackageName;
                        if (packageName == null) {
                            // With no package filter, every item of the user is taken, keyed by
                            // the possibly contacts-qualified id so that it matches the key built
                            // from the full details.
                            matchedShortcutMap.addToList(getDeepShortcutId(workspaceShortcutInfo), workspaceShortcutInfo);
                        } else if (!packageName.equals(workspaceShortcutInfo.getIntent().getPackage()) || !workspaceShortcutInfo.getUser().equals(this.mUser)) {
                            Logger.info("ShortcutsChangedTask ", "not matchUpdateShortcutsInWorkspace");
                        } else {
                            matchedShortcutMap.addToList(workspaceShortcutInfo.getDeepShortcutId(), workspaceShortcutInfo);
                        }
                    }
                }
            }
        }
        return matchedShortcutMap;
    }

    /**
     * Consumes shortcutMap as it goes. Each returned shortcut whose key removes a list decides
     * that whole list: unpinned means all its items are deleted, while pinned means each item gets
     * the new data and icon and is queued for binding.
     */
    private void findUpdatedShortcuts(LauncherApplication launcherApl, DeepShortcutManager sm, MultiHashMap<String, ShortcutInfo> shortcutMap, List<ShortcutInfo> deleteShortcutList, List<ShortcutInfo> updateShortcutList) {
        for (ShortcutInfoCompat fullDetail : sm.queryForFullDetails(this.mPackageName, new ArrayList<>(shortcutMap.keySet()), this.mUser)) {
            // The key must be built the same way as in matchUpdateShortcutsInWorkspace; otherwise
            // remove misses, the items stay in the map, and they end up deleted.
            List<ShortcutInfo> workspaceShortcutsToUpdate = shortcutMap.remove(getDeepShortcutId(fullDetail));
            if (workspaceShortcutsToUpdate != null) {
                if (!fullDetail.isPinned()) {
                    deleteShortcutList.addAll(workspaceShortcutsToUpdate);
                } else {
                    for (ShortcutInfo workspaceShortcutToUpdate : workspaceShortcutsToUpdate) {
                        workspaceShortcutToUpdate.applyFromDeepShortcutInfo(fullDetail);
                        ComponentName cn = fullDetail.getActivity();
                        // Dynamic icons are left in the cache, and nothing is removed when the
                        // shortcut has no activity.
                        if (this.mIsRemoveIconCache && cn != null && !isDynamicIcon(cn)) {
                            launcherApl.getIconCache().remove(cn, fullDetail.getUserHandle());
                            Logger.info("ShortcutsChangedTask ", "ShortcutsChangedTask,remove icon from IconCache with cn =  " + cn);
                        }
                        workspaceShortcutToUpdate.setIcon(LauncherIcons.createShortcutIcon(fullDetail, launcherApl));
                        updateShortcutList.add(workspaceShortcutToUpdate);
                    }
                }
            }
        }
    }

    /**
     * Returns the raw id when a package is set, or when the intent lacks a package or component;
     * otherwise the id may be qualified by the contacts rule.
     */
    private String getDeepShortcutId(ShortcutInfo shortcutInfo) {
        if (this.mPackageName != null) {
            return shortcutInfo.getDeepShortcutId();
        }
        if (shortcutInfo.getIntent() == null || shortcutInfo.getIntent().getPackage() == null || shortcutInfo.getIntent().getComponent() == null) {
            return shortcutInfo.getDeepShortcutId();
        }
        return getDeepShortcutId(shortcutInfo.getDeepShortcutId(), shortcutInfo.getIntent().getPackage(), shortcutInfo.getIntent().getComponent());
    }

    /**
     * Counterpart for queried details, using the shortcut's activity as the component, with the
     * same fallback to the raw id.
     */
    private String getDeepShortcutId(ShortcutInfoCompat shortcutInfo) {
        if (this.mPackageName != null) {
            return shortcutInfo.getId();
        }
        ComponentName cn = shortcutInfo.getActivity();
        if (cn == null || cn.getPackageName() == null) {
            return shortcutInfo.getId();
        }
        return getDeepShortcutId(shortcutInfo.getId(), cn.getPackageName(), cn);
    }

    // For the contacts packages the id is qualified with the component name.
    private String getDeepShortcutId(String shortcutId, String pkg, ComponentName cn) {
        // Example: id "call" from one of the two contacts packages with component X becomes "call"
        // followed by the string form of X; any other package keeps "call".
        if (!"com.huawei.contacts".equals(pkg) && !"com.android.contacts".equals(pkg)) {
            return shortcutId;
        }
        return shortcutId + cn;
    }

    private boolean isDynamicIcon(ComponentName cn) {
        // The dynamic-icon lookup key is the class name, then "#", then the package name, in that
        // order.
        return PcDynamicIconManager.isDynamicIcon(cn.getClassName() + "#" + cn.getPackageName());
    }
}
