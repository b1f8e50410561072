/*
 * Builds the app-drawer item for each launchable activity of one user during loading, and adds the
 * visible ones to the shared all-apps list inherited from BaseRestAppLoadHandler. processList
 * turns the user's id into a compat handle, then runs generateItemInfo on each activity and passes
 * the result to EvilAppHelper.onLoadApp. generateItemInfo picks a stub-download item or a plain
 * shortcut, sets disabled flags and filters out hidden or removed apps. The base-class fields
 * mApp, mBgDataModel and mAllIdleAppsList are the state it shares.
 */
package com.huawei.android.launcher.model.strategy.restapp;

import android.content.ComponentName;
import android.os.UserHandle;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TrustSpaceAppManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.launcher.iconloader.icons.cache.IconCacheUpdateHandler;

import java.util.List;

/**
 * 应用列表安装应用加载策略
 */
public class DrawerRestAppLoadHandler extends BaseRestAppLoadHandler {
    public DrawerRestAppLoadHandler(LauncherApplication app, IconCacheUpdateHandler cacheUpdateHandler,
                                    BgDataModel dataModel, LoaderTask loaderTask, ItemInfo[][][] folderOccupied) {
        // The argument order differs from this constructor's: folderOccupied goes before
        // loaderTask, as the super constructor takes them.
        super(app, cacheUpdateHandler, dataModel, folderOccupied, loaderTask);
    }

    @Override
    protected void processList(List<LauncherActivityInfoCompat> matchPackages, UserInfoEx user) {
        // A null or empty list, or a null user, adds nothing and reaches no helper.
        if (matchPackages == null || matchPackages.isEmpty() || user == null) {
            return;
        }
        int userSerial = user.getUserInfoId();
        // The user serial is resolved once through the cache, so every activity in the list shares
        // the same handle.
        UserHandle handle = UserInfoCache.getInstance().getUserHandle(userSerial);
        UserHandleCompat userHandleCompat = UserHandleCompat.fromUser(handle);
        for (LauncherActivityInfoCompat info : matchPackages) {
            ComponentName componentName = info.getComponentName();
            ShortcutInfo itemInfo = generateItemInfo(info, userHandleCompat, componentName);
            // Each built item is handed on here, including one that was hidden or had a null
            // component, because generateItemInfo returns it in every case.
            EvilAppHelper.onLoadApp(itemInfo);
        }
    }

    @Override
    protected ShortcutInfo generateItemInfo(LauncherActivityInfoCompat info, UserHandleCompat user, ComponentName cn) {
        ShortcutInfo drawerInfo = null;
        // The component is checked for null before the stub lookup, which needs a ComponentName.
        if ((info.getComponentName() != null)
                && LowFrequencyAppManager.getInstance().isStubApp(mApp, info.getComponentName())) {
            DownloadCutInfo downloadCutInfo = new DownloadCutInfo(info, user, mApp.getIconCache(),
                    mBgDataModel.getLabelCache());
            Logger.info("DrawerRestAppLoadHandler ", "loadRestApps: drawer launcher new DownloadCutInfo");
            // The stub item takes the package name as its download id, and its setters chain
            // because each returns the item.
            downloadCutInfo.setDownloadAppId(info.getComponentName().getPackageName())
                    .setDownloadAppType(4)
                    .setDownloadStatus(100);
            drawerInfo = downloadCutInfo;
        } else {
            drawerInfo = new ShortcutInfo(info, user, mApp.getIconCache(), mBgDataModel.getLabelCache());
        }
        // Container and item type are set the same way for both stub and plain items.
        drawerInfo.setContainer(-1L);
        drawerInfo.setItemType(0);
        // Flags are ORed in so earlier bits stay. For example, a suspended app in a quiet-mode
        // profile that starts at 0 ends with 4 | 8 = 12.
        if (PackageManagerHelper.isAppSuspended(info.getApplicationInfo())) {
            drawerInfo.setShortcutDisabled(drawerInfo.getShortcutDisabled() | 4);
        }
        if (UserManagerCompat.getInstance(mApp).isQuietModeEnabled(user)) {
            drawerInfo.setShortcutDisabled(drawerInfo.getShortcutDisabled() | 8);
        }
        // An item without a component is returned before the package-name read below and is never
        // added to the all-apps list.
        if (drawerInfo.getComponent() == null) {
            Logger.warn("DrawerRestAppLoadHandler loadAllApps drawerInfo component is null in user: " + user);
            return drawerInfo;
        }
        String pkgName = drawerInfo.getComponent().getPackageName();
        // If any one of the four checks matches, the app is hidden: it is logged and returned, but
        // not added to the list.
        if (!Utilities.isDeviceOwnerNotShowApp(pkgName) && !RemovableIconManager.getInstance(mApp)
                .isRemoved(drawerInfo)
                && !HiddenIconsManager.getInstance().isHiddenIcon(drawerInfo.getComponent(), user)
                && !HiddenIconsManager.getInstance().isHiddenHwSearch(mApp.getApplicationContext(),
                drawerInfo.getComponent())) {
            // The trust-space mark is added only when the app matches, so a non-matching app keeps
            // its default flag.
            if (TrustSpaceAppManager.getInstance().isTrustSpaceApp(drawerInfo)) {
                drawerInfo.isTrustSpaceApp = true;
                MarkBitmapUtils.addOrRemoveMarkIconInContainer(drawerInfo, "add_trustspace_mark_flag");
            }
            // a twin (an app of the clone user) is marked, as AllIdleAppsList.doAddPackage marks one added later
            drawerInfo.isCloneApp = CloneAppManager.getInstance().isCloneAppByPkg(pkgName, user);
            // This call runs for every visible app, right after isCloneApp is assigned, so the
            // mark helper sees the current value.
            MarkBitmapUtils.addOrRemoveMarkIconInContainer(drawerInfo, "add_clone_mark_flag");
            LowFrequencyAppManager.getInstance().addShortCutInfo(mApp, drawerInfo);
            PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(drawerInfo);
            // Only items that passed the filters reach the shared list. The list's contents depend
            // on the order in which processList visits the activities.
            mAllIdleAppsList.getAllAppData().add(drawerInfo);
        } else {
            Logger.warn("DrawerRestAppLoadHandler loadAllApps hide app: " + drawerInfo.getComponent()
                    + " in drawerui mode in user: " + user);
        }
        return drawerInfo;
    }

    /**
     * Returns false for every user and component.
     */
    @Override
    protected boolean checkItemValid(UserInfoEx user, ComponentName componentName, UserHandleCompat handleCompat) {
        return false;
    }
}
