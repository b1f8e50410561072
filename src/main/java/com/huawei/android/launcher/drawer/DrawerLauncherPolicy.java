/*
 * Supplies the drawer-mode answers to the launcher policy interface: content URIs under the
 * "drawer_" prefix, fixed keys, and rules for which item types load, count as app icons, are
 * deduplicated or support shortcuts. Uncontained all-app entries are turned into standalone copies
 * that carry a "translatetitle" extra, and isAppIconInfo checks that extra when its flag is set.
 * Badge lookup walks a snapshot of workspace items, kept in mTmpWorkspaceItems, and one level into
 * folders. The remaining helpers merge or prune the model's all-app data by comparing component
 * names, users, titles and shortcut ids.
 */
package com.huawei.android.launcher.drawer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.MaliciousAppHelper;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.LowFrequencyAppDownloadIntent;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrawerLauncherPolicy implements ILauncherPolicy {

    /**
     * Scratch snapshot of the workspace items, cleared and refilled on each
     * getShortcutListForBadge call so the loop reads a copy rather than the model's list; being
     * copy-on-write, it also tolerates changes made while that loop runs.
     */
    private List<ItemInfo> mTmpWorkspaceItems = new CopyOnWriteArrayList<>();

    /**
     * Posted to the main thread by updateCustomizeShortcut; it asks the model callbacks to rebind
     * drawer app badges, and does nothing when the model had no callback when this runnable was
     * built.
     */
    private static class UpdateDrawerCutBadge implements Runnable {
        LauncherModel.Callbacks mCallbacks;

        UpdateDrawerCutBadge(LauncherModel.Callbacks callback) {
            mCallbacks = callback;
        }

        @Override
        public void run() {
            if (mCallbacks != null) {
                mCallbacks.bindDrawerAppBadgeUpdated();
            }
        }
    }

    /**
     * Constructor of DrawerLauncherPolicy
     */
    public DrawerLauncherPolicy() {
        Logger.verbose("DrawerLauncherPolicy");
    }

    /**
     * Returns the content uri of the drawer favorites.
     * @return Uri the uri to use.
     */
    @Override
    public Uri getContentUri() {
        // The per-item and no-notify variants below use the same "drawer_" prefix, adding the
        // constant 4 as an argument.
        return LauncherSettings.Favorites.getFavoriteContentUri("drawer_");
    }

    @Override
    public Uri getContentUri(long id, boolean notify) {
        return LauncherSettings.Favorites.getContentUri(id, notify, 4, "drawer_");
    }

    @Override
    public Uri getContentUriNoNotify() {
        return LauncherSettings.Favorites.getFavoriteContentUriNoNotify(4, "drawer_");
    }

    /**
     * Returns the item itself, or a copy of it as a new drawer item when it has no container.
     * @param shortcutInfo the Shortcutinfo
     * @return ShortcutInfo the passed item or its new copy
     */
    @Override
    public ShortcutInfo createNewItemIfNeeded(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return null;
        }
        // Items of type 7 and items already inside a container (any value other than -1) are
        // returned unchanged, so only uncontained entries are copied.
        if (shortcutInfo.getItemType() == 7) {
            return shortcutInfo;
        }
        if (shortcutInfo.getContainer() != -1L) {
            return shortcutInfo;
        }

        /*
         * Items without a container are copied as new items.
         */
        ShortcutInfo newItem = new ShortcutInfo(shortcutInfo);
        // The "translatetitle" extra set to "1" is what isAppIconInfo requires when called with
        // flag true.
        if (newItem.getIntent() != null) {
            newItem.getIntent().putExtra("translatetitle", "1");
        }
        // Unread count, badge bitmap, icon, component, restriction and disabled state are carried
        // over explicitly, while the copy is forced to type 1 with container -1 and marked as
        // using a fallback icon.
        newItem.setUnreadCount(shortcutInfo.getUnreadCount());
        newItem.setUnReadNumBitmap(shortcutInfo.getUnReadNumBitmap());
        newItem.mIsCustomIcon = false;
        newItem.setContainer(-1L);
        newItem.setIcon(shortcutInfo.mIcon);
        newItem.componentName = shortcutInfo.componentName;
        newItem.usingFallbackIcon = true;
        newItem.setItemType(1);
        newItem.setIsRestrictedApp(shortcutInfo.isRestrictedApp());
        // Mark flags are applied only after the type and container are set on the copy, followed
        // by the malicious-app mark when needed.
        MarkBitmapUtils.addOrRemoveMarkIconInContainer(newItem, "add_clone_mark_flag");
        MarkBitmapUtils.addOrRemoveMarkIconInContainer(newItem, "add_trustspace_mark_flag");
        MarkBitmapUtils.addOrRemoveMarkIconInContainer(newItem, "add_low_frequency_mark_flag");
        MaliciousAppHelper.addMaliciousMarkIfNeeded(newItem);
        newItem.setShortcutDisabled(shortcutInfo.getShortcutDisabled());
        return newItem;
    }

    @Override
    public int getDockCellNum() {
        return Settings.getHotSeatCellCountX();
    }

    @Override
    public void registerReceiver(Context context, int broadcastType, BroadcastReceiver receiver) {
        // A null context or receiver only logs and returns, and registration also happens only
        // while the configured launcher type is 4, the same value getLauncherType returns.
        if (context == null || receiver == null) {
            Logger.warn("DrawerLauncherPolicy", "registerReceiver. Param null. type:" + broadcastType);
            return;
        }
        if (Settings.getLauncherType() != 4) {
            Logger.warn("DrawerLauncherPolicy", " current launcher is not DrawerLauncher");
            return;
        }
        switch (broadcastType) {
            // Type 0 listens for the app-info-change action, and the permission argument admits
            // only senders that hold the named permission. Type 3 hands off to the low-frequency
            // download receiver, and any other type registers nothing.
            case 0:
                context.registerReceiver(receiver,
                        new IntentFilter("com.huawei.appmarket.intent.action.APP_INFO_CHANGE"),
                        "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
                break;
            case 3:
                LowFrequencyAppDownloadIntent.registerLowFrequencyAppReceiver(context, receiver);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldLoad(int integer, int integer1) {
        // A first argument of 0 never loads, 6 loads only when the second argument is 2, and any
        // other value loads. For example, (6, 2) gives true, (6, 1) false and (3, 9) true.
        if (integer == 0) {
            return false;
        }
        if (integer == 6) {
            return integer1 == 2;
        }
        return true;
    }

    @SuppressLint("PreferForInList")
    @Override
    public List<ShortcutInfo> getShortcutListForBadge(ComponentName cn, UserHandleCompat user) {
        // tmpItems collects the matches, and itemList is a scratch buffer refilled with each
        // folder's contents in turn.
        mTmpWorkspaceItems.clear();
        List<ItemInfo> workspaceItems = LauncherModel.getWorkspaceItems();
        mTmpWorkspaceItems.addAll(workspaceItems);
        List<ShortcutInfo> tmpItems = new ArrayList<>(workspaceItems.size());
        List<ShortcutInfo> itemList = new ArrayList<>(16);
        for (ItemInfo info : mTmpWorkspaceItems) {
            getTempListItems(cn, user, tmpItems, itemList, info);
        }
        return tmpItems;
    }

    private boolean shouldDrawBadge(ShortcutInfo shortcutInfo, ComponentName cn) {
        // A shortcut matches when its intent component equals cn and Utilities.isAppIcon accepts
        // the intent. For clone apps, cn is first rewritten by CloneAppManager, and an item
        // without an intent or component never matches.
        Intent intent = shortcutInfo.mIntent;
        if (null == intent || null == intent.getComponent()) {
            return false;
        }
        ComponentName targetComponent = cn;
        if (shortcutInfo.isCloneApp) {
            targetComponent = CloneAppManager.replaceRealClassInComponent(targetComponent);
        }
        return PackageManagerHelper.isSameComponentName(intent.getComponent(), targetComponent) && Utilities.isAppIcon(intent);
    }

    private void getTempListItems(ComponentName cn, UserHandleCompat user,
            List<ShortcutInfo> tmpItems, List<ShortcutInfo> itemList, ItemInfo info) {
        // Folders are expanded one level by copying their shortcut list into the reused itemList,
        // and each entry passes the same user and shouldDrawBadge checks as a plain shortcut.
        // Items of any other kind are ignored.
        if (info instanceof FolderInfo) {
            List<ShortcutInfo> shortcutsInFolder = ((FolderInfo) info).getFolderShortcutList();
            itemList.clear();
            itemList.addAll(shortcutsInFolder);
            for (ShortcutInfo shortcutInfo : itemList) {
                // Only items of the requested user are collected.
                if (!shortcutInfo.getUser().equals(user)) {
                    continue;
                }

                if (shouldDrawBadge(shortcutInfo, cn)) {
                    tmpItems.add(shortcutInfo);
                }
            }
        } else if (info instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            // Only items of the requested user are collected.
            if (!info.getUser().equals(user)) {
                return;
            }

            if (shouldDrawBadge(shortcutInfo, cn)) {
                tmpItems.add(shortcutInfo);
            }
        }
    }

    @Override
    public boolean shouldRemoveRepeat(int itemType) {
        // Types 1, 7, 13 and 14 are kept even when repeated, and any other type, for example 0,
        // returns true.
        if (itemType == 1) {
            return false;
        }

        return itemType != 7
                && itemType != 13
                && itemType != 14;
    }

    @Override
    public boolean isDrawerLauncher() {
        return true;
    }

    @Override
    public boolean isAppIconInfo(ShortcutInfo info, boolean flag) {
        if (info == null) {
            return false;
        }
        int itemType = info.getItemType();
        // Type 0 always counts. Type 1 counts only with an intent component, and when flag is true
        // it also needs "translatetitle" equal to "1", as set by createNewItemIfNeeded and
        // updateDownloadCutInfo. Every other type returns false.
        if (itemType == 0) {
            return true;
        } else if (itemType != 1) {
            return false;
        }
        Intent intent = info.mIntent;
        if (intent != null && intent.getComponent() != null) {
            if (flag) {
                String intentStringExtra = IntentUtils.getIntentStringExtra(intent,
                    "translatetitle", "");
                return TextUtils.equals(intentStringExtra, "1");
            }
            return true;
        }
        return false;
    }

    @Override
    public void updateCustomizeShortcut(List<ShortcutInfo> shortcutInfoList) {
        // The list argument is not read; the call only posts a drawer badge rebind onto the main
        // thread.
        LauncherModel model = LauncherApplication.getActiveInstance().getModel();
        model.runOnMainThread(new UpdateDrawerCutBadge(model.getCallback()));
    }

    @Override
    public long getMaxId() {
        LauncherProvider launcherProvider = LauncherApplication.getActiveInstance().getLauncherProvider();
        // Returns -1 without a provider, otherwise one more than getDrawerNewId, for example 41
        // when it returns 40.
        if (launcherProvider == null) {
            return -1;
        }
        return launcherProvider.getDrawerNewId() + 1;
    }

    /**
     * Returns all apps of the model, each passed through createNewItemIfNeeded.
     * @param launcherModel model
     * @return List<ShortcutInfo> an applist
     */
    @Override
    public List<ShortcutInfo> getAllApps(LauncherModel launcherModel) {
        if (launcherModel == null) {
            return new ArrayList<>(0);
        }
        // The all-app data is copied locally before iterating, and null entries are skipped. Each
        // other entry passes through createNewItemIfNeeded, so uncontained apps come back as fresh
        // copies and the rest as the same objects.
        int allAppsSize = launcherModel.getAllAppData().size();
        List<ShortcutInfo> result = new ArrayList<>(allAppsSize);
        List<ShortcutInfo> allAppDataList = new ArrayList<>(allAppsSize);
        allAppDataList.addAll(launcherModel.getAllAppData());
        for (ShortcutInfo info : allAppDataList) {
            if (info == null) {
                continue;
            }
            ShortcutInfo newItem = createNewItemIfNeeded(info);
            result.add(newItem);
        }
        allAppDataList.clear();
        return result;
    }

    @Override
    public List<ShortcutInfo> removeDuplicatedApps(List<ShortcutInfo> absoluteAppList, List<ShortcutInfo> visibleApps) {
        // Either list being null yields a new empty list; otherwise absoluteAppList itself is
        // pruned in place and returned. Each entry whose component equals that of a visible app is
        // removed, so visible {A} against {A, B, A} leaves {B}.
        if (absoluteAppList == null || visibleApps == null) {
            return new ArrayList<>(0);
        }
        for (ShortcutInfo info : visibleApps) {
            if (info == null) {
                continue;
            }
            final Intent intent = info.getIntent();
            if (intent == null) {
                continue;
            }
            absoluteAppList.removeIf(product -> product.getIntent() != null
                    && PackageManagerHelper.isSameComponentName(intent.getComponent(),
                            product.getIntent().getComponent()));
        }
        return absoluteAppList;
    }

    @Override
    public boolean supportsShortcuts(ItemInfo info) {
        if (info == null) {
            return false;
        }
        // Only types 0 and 1 support shortcuts, and null is rejected.
        return (info.getItemType() == 0
                || info.getItemType() == 1);
    }

    @Override
    public Uri[] getExtraDatabaseUri() {
        // Two no-notify URIs built with the arguments 1 and 5 and a single-space prefix instead of
        // "drawer_".
        return new Uri[]{
                LauncherSettings.Favorites.getFavoriteContentUriNoNotify(1, " "),
                LauncherSettings.Favorites.getFavoriteContentUriNoNotify(5, " "),};
    }

    @Override
    public boolean rewriteDownloadInfoIfInstalled(int itemType) {
        return false;
    }

    @Override
    public boolean isSupportAbilityFormManagement(ShortcutInfo info) {
        // The checks run in order: non-null info and model, type 0 or 1, support from the data
        // provider, then absence from the update package list. Only that last failure shows a
        // toast.
        LauncherApplication launcherApp = LauncherApplication.getActiveInstance();
        if (info == null || launcherApp == null || launcherApp.getModel() == null) {
            return false;
        }
        int itemType = info.getItemType();
        if (itemType != 1 && itemType != 0) {
            return false;
        }
        AbilityFormDataProvider dataProvider = launcherApp.getModel().getAbilityFormDataProvider();
        if (dataProvider == null || !dataProvider.isSupportAbilityForm(info)) {
            Logger.info("DrawerLauncherPolicy", "not support abilityForm:" + info);
            return false;
        }
        // Apps in the updating process are not supported.
        if (ActivityUtil.getUpdatePackageList().contains(info.getInfoPackageName())) {
            LauncherApplication.showToast(launcherApp.getResources().getString(
                    R.string.update_package_message), Toast.LENGTH_SHORT);
            Logger.info("DrawerLauncherPolicy", "app in updating process:" + info);
            return false;
        }
        return true;
    }

    @Override
    public boolean canDragToDeleteFolder() {
        return true;
    }

    @Override
    public String getDefaultDeskTopLayoutIndexKey() {
        return "DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX";
    }

    @Override
    public String getDeskTopScreensKey() {
        return "DESKTOP_SCREENS_DRAWER";
    }

    /**
     * for finish binding
     * @return string for finish binding
     */
    @Override
    public String getHomeBindingKey() {
        return "DrawerLauncherFinishBindingItems";
    }

    @Override
    public String getHomePageKey() {
        return "DESKTOP_DEFAULT_DRAWER";
    }

    @Override
    public int getLauncherType() {
        return 4;
    }

    @Override
    public String getTableNameWithoutXY() {
        return "drawer_favorites";
    }

    /**
     * Swiping ability forms is not supported.
     * @param info show up the short cut info
     * @param isByXDistance whether the swipe is measured by x distance
     * @return Boolean always false
     */
    @Override
    public boolean isSupportAbilityFormSwipe(ShortcutInfo info, boolean isByXDistance) {
        return false;
    }

    @Override
    public boolean isDuplicateDeepShortcut(Context context, ShortcutInfo shortcutInfo) {
        // Reports every deep shortcut as a duplicate, ignoring both arguments.
        return true;
    }

    @Override
    public void updateDownloadCutInfo(ShortcutInfo shortcutInfo) {
        // Turns the entry into type 1 and adds the "translatetitle" extra, so isAppIconInfo with
        // flag true accepts it once it has an intent component; a null argument is ignored.
        if (shortcutInfo != null) {
            shortcutInfo.setItemType(1);
            shortcutInfo.mIntent.putExtra("translatetitle", "1");
        }
    }

    /**
     * A match needs a non-null title equal to the listed item's title plus agreement from
     * checkSameShortcutInfo, so an item with a null title never matches and is always treated as
     * new.
     */
    private boolean checkIfAlreadyExist(ShortcutInfo curr, List<ShortcutInfo> allApps) {
        for (ShortcutInfo info : allApps) {
            if (curr.getTitle() != null && curr.getTitle().equals(info.getTitle())
                    && checkSameShortcutInfo(curr, info)) {
                return true;
            }
        }

        return false;
    }

    private boolean checkSameShortcutInfo(ShortcutInfo curr, ShortcutInfo info) {
        // If curr has no intent or component, an equal title alone counts as the same item.
        // Otherwise both the component and the "shortcut_id" extra must match, and two missing ids
        // count as equal under TextUtils.equals.
        if (curr.mIntent == null || curr.mIntent.getComponent() == null) {
            return true;
        }
        if (info.mIntent == null) {
            return false;
        }
        return PackageManagerHelper.isSameComponentName(curr.mIntent.getComponent(),
                info.mIntent.getComponent())
                && TextUtils.equals(curr.mIntent.getStringExtra("shortcut_id"),
                        info.mIntent.getStringExtra("shortcut_id"));
    }

    private boolean checkIfExistInAllApps(ShortcutInfo info, LauncherModel model) {
        // Missing intent, component or user reports the item as already present, so
        // addShortcutInfoToModelData never adds such an entry. Otherwise it looks for an entry
        // with the same component and the same user.
        if (info.mIntent == null || info.mIntent.getComponent() == null || info.getUser() == null) {
            return true;
        }
        int allAppsSize = model.getAllAppData().size();
        for (int i = 0; i < allAppsSize; i++) {
            ShortcutInfo allAppInfo = (ShortcutInfo) model.getAllAppData().get(i);
            if (allAppInfo.mIntent == null) {
                continue;
            }
            if (PackageManagerHelper.isSameComponentName(info.mIntent.getComponent(),
                    allAppInfo.mIntent.getComponent()) && info.getUser().equals(allAppInfo.getUser())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addShortcutInfoToModelData(ShortcutInfo info, LauncherActivityInfoCompat compat) {
        LauncherApplication launcherAppInstance = LauncherApplication.getActiveInstance();
        if (info == null || compat == null || launcherAppInstance == null) {
            return;
        }
        IconCache iconCache = launcherAppInstance.getIconCache();
        LauncherModel model = launcherAppInstance.getModel();
        if (iconCache == null || model == null) {
            return;
        }
        // Builds a fresh type 0, uncontained item from the activity info and the given item's
        // user. It is appended to the model's all-app data only when checkIfExistInAllApps finds
        // no equal entry, and null inputs return silently.
        ShortcutInfo shortcutInfo = new ShortcutInfo(compat, info.getUser(),
                iconCache, null);
        shortcutInfo.setItemType(0).setContainer(-1L);
        if (checkIfExistInAllApps(shortcutInfo, model)) {
            Logger.err("DrawerLauncherPolicy", "add a new download app to all app list failed for already exist.");
            return;
        }
        model.getAllAppData().add(shortcutInfo);
    }

    @Override
    public List<ShortcutInfo> getShortcutsWithoutDuplications() {
        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        LauncherModel model = launcherApplication.getModel();
        // Copies of the id map and of the idle apps list are used, so additions go only to the
        // returned list.
        Map<Long, ItemInfo> itemsIdMap = new HashMap<>(LauncherModel.getItemsIdMap().size());
        itemsIdMap.putAll(LauncherModel.getItemsIdMap());
        Iterator<ItemInfo> iterator = itemsIdMap.values().iterator();
        List<ShortcutInfo> totalApps = new ArrayList<>(model.getAllIdleAppsList().getAllAppData().size());
        totalApps.addAll(model.getAllIdleAppsList().getAllAppData());
        while (iterator.hasNext()) {
            ItemInfo itemInfo = iterator.next();
            if (itemInfo instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
                // Type 6 items are skipped, and only items with no intent or no "packagname" extra
                // are considered. Each is added unless the list already holds an entry with the
                // same title and matching component and shortcut id, which also removes repeats
                // among the items added here.
                if (shortcutInfo.getItemType() == 6) {
                    continue;
                }
                if (shortcutInfo.mIntent == null || shortcutInfo.mIntent.getStringExtra("packagname") == null) {
                    if (!checkIfAlreadyExist(shortcutInfo, totalApps)) {
                        totalApps.add(shortcutInfo);
                    }
                }
            }
        }

        return totalApps;
    }
}
