/*
 * Loads a drawer shortcut row into a ShortcutInfo and binds it, returning whether the item was
 * bound. load resolves the package, redirects clone-app components, and builds the item through
 * the shared model's getShortcutInfo; a null build result is handed to processAppInSd. It then
 * rejects invalid cloud-app rows, merges the disable bits (adding 4 for a suspended package), and
 * applies clone handling and availability checks. Only after all of these does it add a bottom
 * mark and bind. Rows rejected by the cloud check are queued in the data model's remove list.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.Locale;

/**
 * load strategy for shortcut button user could put in drawer.
 */
public class DrawerShortcutLoadPolicy extends BaseIconLoadPolicy {
    private static final String TAG = "DrawerShortcutLoadPolicy";

    public DrawerShortcutLoadPolicy(Context context, LoaderCursor loaderCursor,
                    BgDataModel bgDataModel, HwCustLauncher hwCustLauncher, LoaderTask loaderTask) {
        super(context, loaderCursor, bgDataModel, hwCustLauncher, loaderTask);
    }

    @Override
    public boolean load() {
        if (!checkItemAvailability()) {
            return false;
        }

        // The package comes from the component when one is present, else from the intent's
        // package. It is captured before the clone redirect, so it names the original component's
        // package.
        ComponentName intentComponent = mIntent.getComponent();
        String pkg;
        if (intentComponent == null) {
            pkg = mIntent.getPackage();
        } else {
            pkg = intentComponent.getPackageName();
        }
        CloneAppManager cloneAppManager = CloneAppManager.getInstance();
        // For a clone app, the component class is replaced and a title extra is added before
        // buildItemInfo. This means the built item and info.componentName both see the redirected
        // component.
        if (intentComponent != null && cloneAppManager.isCloneAppByPkg(intentComponent.getPackageName(), mUser)) {
            mIntent.setComponent(CloneAppManager.replaceRealClassInComponent(intentComponent));
            mIntent.putExtra("clone_app_title_key", "clone_app_title");
        }
        ShortcutInfo info = buildItemInfo();
        // Because a null item returns here, the cloud check below always receives a built item on
        // this path.
        if (info == null) {
            return processAppInSd();
        }

        if (!checkCloudAppCacheValid(info)) {
            return false;
        }
        info.componentName = mIntent.getComponent();
        info.setIsNewInstalled(0);
        PackageManagerHelper packageManagerHelper = new PackageManagerHelper(mContext);
        // Bit 4 is added only for a non-empty package that the helper reports as suspended. The
        // next step ORs the state into the item's existing bits; for example, stored bits 1
        // combined with 4 give 5.
        if (!TextUtils.isEmpty(pkg) && packageManagerHelper.isAppSuspended(new UserAppPackage(pkg, mUser))) {
            mDisableState = mDisableState | 4;
        }
        info.setShortcutDisabled(info.getShortcutDisabled() | mDisableState);

        handleCloneApp(info, mUser, mIntent);
        if (!checkShortcutInfoAvailable(info)) {
            return false;
        }

        addBottomMarkIfNeeded(info);
        bindInfo(info);
        return true;
    }

    @Override
    protected boolean checkShortcutInfoAvailable(ShortcutInfo info) {
        if (info == null) {
            return false;
        }
        // On Wi-Fi-only devices, the utility check can reject the item before the base check runs;
        // on other devices only the base check applies.
        if (Utilities.isWifiOnly()) {
            boolean infoAvailable = Utilities.checkShortcutInfoAvailable(info);
            if (!infoAvailable) {
                return false;
            }
        }
        return super.checkShortcutInfoAvailable(info);
    }

    private boolean checkCloudAppCacheValid(ShortcutInfo info) {
        String appId = mIntent.getStringExtra("appid");
        String folderId = mIntent.getStringExtra("folderid");
        // A row counts as a cloud app only when both extras are non-empty. A null info for a
        // non-cloud row queues the row id for removal.
        boolean isCloudApp = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(folderId);
        if (info == null && !isCloudApp) {
            mBgDataModel.getItemsToRemove().add(mLoaderCursor.getId());
            return false;
        }
        // Any non-null appid on an intent with no component queues the row for removal, even when
        // folderid is empty.
        if (mIntent.getComponent() == null && mIntent.getStringExtra("appid") != null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                            "loadHotseatAndDeskTop component is null, cloud app id is not null,"
                                            + " appId:%s, title:%s, remove it",
                            appId, mLoaderCursor.getTitle()));
            mBgDataModel.getItemsToRemove().add(mLoaderCursor.getId());
            return false;
        }
        // The icon is reloaded from the stored blob only for a non-empty appid.
        if (!TextUtils.isEmpty(appId)) {
            resetCloudAppIconForShown(info, mLoaderCursor, mLoaderCursor.getIconIndex(), mContext);
        }
        return true;
    }

    private void resetCloudAppIconForShown(ShortcutInfo info, Cursor cursor, int icon, Context context) {
        if ((info == null) || (cursor == null)) {
            Logger.err(TAG, "resetCloudAppIconForShown info or cursor is null");
            return;
        }
        byte[] data = cursor.getBlob(icon);
        // An exception here, such as the one a null blob causes at data.length, is only logged.
        // The item keeps whatever icons were set before the failing step.
        try {
            info.setSrcIcon(BitmapFactory.decodeByteArray(data, 0, data.length));
            info.setIcon(Utilities.createIconForLiveFolder(info.getSrcIcon(), context));
        } catch (Exception e) {
            Logger.warn(TAG, "resetCloudAppIconForShown Exception.");
        }
    }

    @Override
    protected ShortcutInfo getShortcutInfo() {
        // The cursor's column indexes are passed rather than their values, and the label cache is
        // null when there is no data model.
        return LauncherApplication.getActiveInstance().getModel()
            .getShortcutInfo(mLoaderCursor, mUser, mContext,
                mLoaderCursor.getIconTypeIndex(), mLoaderCursor.getIconPackageIndex(),
                mLoaderCursor.getIconResourceIndex(), mLoaderCursor.getIconIndex(), mLoaderCursor.getTitleIndex(),
                mLoaderCursor.getItemType(), mIntent,
                mBgDataModel == null ? null : mBgDataModel.getLabelCache());
    }

    @Override
    protected boolean isNeedCheckItemPlacement() {
        return true;
    }
}
