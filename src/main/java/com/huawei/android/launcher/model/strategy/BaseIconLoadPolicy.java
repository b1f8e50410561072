/*
 * Turns the current launcher database row into an app shortcut item and decides whether it should
 * be loaded, hidden or deleted. checkItemAvailability screens the parsed intent, and subclasses
 * call checkShortcutInfoAvailable to screen the built item. buildItemInfo copies the cursor's
 * position fields onto the item that the subclass supplies. bindInfo then hands the item to the
 * loader task and may queue its stored icon for a later check. Rows that must be deleted are
 * recorded by id in the items-to-remove list that BgDataModel shares across rows. Duplicate
 * detection also builds up a map and a set in BgDataModel as rows are loaded, so the order in
 * which rows arrive decides which copy is kept.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.huawei.android.launcher.AllIdleAppsList;
import com.huawei.android.launcher.DandelionPatternManager;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.MaliciousAppHelper;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TrustSpaceAppManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the concrete item through getShortcutInfo and decide through
 * isNeedCheckItemPlacement whether grid placement is validated.
 */
public abstract class BaseIconLoadPolicy<T extends ShortcutInfo> extends BaseItemLoadPolicy<T> {
    /**
     * May be null, in which case checkItemAvailability skips the custom hide check.
     */
    private final HwCustLauncher mCustLauncher;

    public BaseIconLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDatamodel,
        HwCustLauncher custLauncher, LoaderTask loaderTask) {
        super(context, loaderCursor, bgDatamodel, loaderTask);
        mCustLauncher = custLauncher;
    }

    @Override
    public T buildItemInfo() {
        // A null item from the subclass drops the row, and nothing below runs.
        T userIcon = getShortcutInfo();
        if (userIcon == null) {
            return null;
        }
        // For the com.android.stk package, an intent that resolves to no activity gets the
        // SIM_Toolkit resource string as its title, so the item still has a name.
        if (mIntent != null && mIntent.getComponent() != null
            && "com.android.stk".equalsIgnoreCase(mIntent.getComponent().getPackageName())) {
            if (LauncherPackageManager.resolveActivity(mIntent, mContext.getPackageManager(), 0) == null) {
                userIcon.setTitle(mContext.getResources().getString(R.string.SIM_Toolkit));
            }
        }
        userIcon.mIntent = mIntent;
        userIcon.setId(mLoaderCursor.getId())
            .setContainer(mLoaderCursor.getContainer())
            .setScreenId(mLoaderCursor.getScreenId())
            .setCellX(mLoaderCursor.getCellX())
            .setCellY(mLoaderCursor.getCellY())
            .setSpanX(mLoaderCursor.getSpanX())
            .setSpanY(mLoaderCursor.getSpanY())
            .setExtendInfo(mExtendInfo);
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "BaseIconLoadPolicy",
            String.format(Locale.ENGLISH,
            "loadHotseatAndDeskTop(), info:%s, screenId:%d, cellX:%d, cellY:%d, container:%d",
                userIcon, userIcon.getScreenId(), userIcon.getCellX(),
                    userIcon.getCellY(), userIcon.getContainer()));
        // The OR keeps any disabled flags the subclass already set and adds the quiet-mode bit
        // from init. For example, existing flags 2 and mDisableState 8 give 10.
        userIcon.setShortcutDisabled(userIcon.getShortcutDisabled() | mDisableState);
        return userIcon;
    }

    protected abstract T getShortcutInfo();

    /**
     * A null item is only logged; nothing is bound or written.
     */
    public void bindInfo(T userIcon) {
        if (userIcon == null) {
            Logger.err("BaseIconLoadPolicy", "info is null");
            return;
        }
        mLoaderTask.bindLoadedInfo(userIcon, mLoaderCursor);
        // The map is shared model state. queueIconToBeChecked adds an item to it only under the
        // conditions it checks.
        Map<Object, byte[]> itemsToBeCheckComponent = mBgDataModel.getDbIconCache();
        queueIconToBeChecked(itemsToBeCheckComponent, userIcon, mLoaderCursor, mLoaderCursor.getIconIndex());
        // The flag is cleared and the new title and intent are written back, so the database row
        // matches the loaded item.
        if (userIcon.isIntentChanged()) {
            userIcon.setIsIntentChanged(false);
            ModelWriter.updateShortcutTitleAndIntentToDb(mContext, userIcon);
        }
    }

    /**
     * Runs three checks in order: removed icon, grid placement, then clone availability. A null
     * shortcut fails without being queued, and every other failure queues the row id for deletion.
     */
    protected boolean checkShortcutInfoAvailable(ShortcutInfo shortcut) {
        if (shortcut == null) {
            return false;
        }
        if (RemovableIconManager.getInstance(mContext).isRemoved(shortcut)) {
            mBgDataModel.getItemsToRemove().add(shortcut.getId());
            Logger.info("BaseIconLoadPolicy",
                String.format(Locale.ENGLISH, "app is removed, so hide icon , load app , info =%s", shortcut));
            return false;
        }
        if (isNeedCheckItemPlacement()) {
            if (!mLoaderCursor.checkItemPlacement(shortcut)) {
                // A misplaced item is also kept in the redundant list besides being queued for
                // removal.
                mBgDataModel.getRedundantItemApp().add(shortcut);
                mBgDataModel.getItemsToRemove().add(shortcut.getId());
                Logger.info("BaseIconLoadPolicy", String.format(Locale.ENGLISH,
                    "this shortcut info's position is placement,need remove it, info:%s", shortcut));
                return false;
            }
        }
        // checkCloneAppAvailability returns true when the component is absent from the activity
        // list of the item's user, so true here means the clone cannot be launched.
        if (shortcut.isCloneApp && checkCloneAppAvailability(shortcut)) {
            mBgDataModel.getItemsToRemove().add(shortcut.getId());
            Logger.info("BaseIconLoadPolicy",
                String.format(Locale.ENGLISH,
                "clone app is not available under the primary user, so hide icon , load app , info =%s", shortcut));
            return false;
        }
        return true;
    }

    protected abstract boolean isNeedCheckItemPlacement();

    /**
     * A null intent fails without queuing removal. Of the later checks, only the update/MDM hide
     * case, the SD card case without SD support, and detected repeats delete the row. The others
     * only skip it for this load.
     */
    public boolean checkItemAvailability() {
        if (mIntent == null) {
            return false;
        }
        ComponentName componentName = mIntent.getComponent();
        boolean isHidden = checkItemHidden(componentName);
        if (isHidden) {
            return false;
        }
        // for device owner need not to show app
        if (componentName != null) {
            if (Utilities.isDeviceOwnerNotShowApp(componentName.getPackageName())) {
                return false;
            }
        }
        if (mCustLauncher != null) {
            if (mCustLauncher.needToHideCustApp(componentName)) {
                return false;
            }
        }
        // app installed on the sd card
        if (mSdAppStatus == 1) {
            if (!RoPropConstant.IS_SUPPORT_INSTALL_IN_SD) {
                mBgDataModel.getItemsToRemove().add(mId);
            }
            Logger.ii("BaseIconLoadPolicy",
                String.format(Locale.ENGLISH, "app in sd card, intent = %s IS_SUPPORT_INSTALL_IN_SD = %b",
                    mIntent, RoPropConstant.IS_SUPPORT_INSTALL_IN_SD));
            return false;
        }
        // checkItemRepeat has side effects: it records first occurrences in BgDataModel and queues
        // duplicates for removal.
        if (checkItemRepeat(mIntent, mId, mTitle, mSerialNumber, mItemType)) {
            Logger.warn("BaseIconLoadPolicy", String.format(Locale.ENGLISH,
                "loadHotseatAndDesktop intent:%s, title: %s is repeat.", mIntent.toUri(0), mTitle));
            return false;
        }
        return true;
    }

    /**
     * Needs a non-null mIntent. Without SD install support the row is deleted and false is
     * returned. Otherwise it builds a placeholder shortcut from the cursor, records it as a preset
     * desk app, and adds it to the SD apps list.
     */
    protected boolean processAppInSd() {
        if (!RoPropConstant.IS_SUPPORT_INSTALL_IN_SD) {
            mBgDataModel.getItemsToRemove().add(mLoaderCursor.getId());
            Logger.warn("BaseIconLoadPolicy", "loadHotseatAndDeskTop info is null and not supportSDInstall =  intent= "
                + mIntent);
            return false;
        } else {
            ShortcutInfo shortcut = new ShortcutInfo();
            shortcut.componentName = mIntent.getComponent();
            shortcut.setId(mLoaderCursor.getId())
                .setScreenId(mLoaderCursor.getScreenId())
                .setCellX(mLoaderCursor.getCellX())
                .setCellY(mLoaderCursor.getCellY())
                .setContainer(mLoaderCursor.getContainer());
            shortcut.setTitle(mLoaderCursor.getTitle());
            shortcut.mIntent = mIntent;
            shortcut.setIsNewInstalled(mLoaderCursor.getIsNewInstalled());
            Set<String> presetDeskApps = mBgDataModel.getPresetDeskApps();
            // The key is the component's string form, an "@", then the user serial number, for
            // example "ComponentInfo{com.example/com.example.Main}@0".
            String presetKey = shortcut.componentName + "@" + UserInfoCache.getInstance()
                    .getUserSerialNumber(mUserManagerCompat, shortcut.getUser());
            presetDeskApps.add(presetKey);
            Logger.err("BaseIconLoadPolicy", String.format(Locale.ENGLISH,
                "loadHotseatAndDeskTop sd info, shortcutinfo: %s", shortcut));
            mBgDataModel.getSdApps().add(shortcut);
        }
        return true;
    }

    /**
     * Returns true only when the item's icon blob was put into the map.
     */
    private boolean queueIconToBeChecked(Map<Object, byte[]> itemsToBeCheckComponent, ShortcutInfo item,
        Cursor c, int iconIndex) {
        // Queuing happens only when external storage is not emulated.
        if (!appsCanBeOnExternalStorage()) {
            return false;
        }
        // Items with a custom or fallback icon are never queued. The stored blob is keyed by the
        // item object itself.
        if (!item.mIsCustomIcon && !item.usingFallbackIcon) {
            itemsToBeCheckComponent.put(item, c.getBlob(iconIndex));
            return true;
        }
        return false;
    }

    /**
     * If isExternalStorageEmulated throws IllegalArgumentException, storage is treated as emulated
     * and false is returned.
     */
    private boolean appsCanBeOnExternalStorage() {
        try {
            if (!Environment.isExternalStorageEmulated()) {
                return true;
            }
        } catch (IllegalArgumentException e) {
        }
        return false;
    }

    /**
     * A null info, component or intent is logged, and isCloneApp is left as it was.
     */
    protected void handleCloneApp(ShortcutInfo appInfo, UserHandleCompat user, Intent intent) {
        if (appInfo == null || appInfo.componentName == null || intent == null) {
            Logger.err("BaseIconLoadPolicy", String.format(Locale.ENGLISH,
                "handleCloneApp.params is null.info：%s .intent:%s", appInfo, intent));
            return;
        }
        CloneAppManager cloneAppManager = CloneAppManager.getInstance();
        // Any one of three tests marks the item as a clone: its package for that user, its exact
        // component, or a flag in the intent.
        if (cloneAppManager.isCloneAppByPkg(appInfo.componentName.getPackageName(), user)
            || cloneAppManager.isCloneAppByCmp(intent.getComponent())
            || CloneAppManager.isCloneFlag(intent)) {
            appInfo.isCloneApp = true;
            MarkBitmapUtils.addOrRemoveMarkIconInContainer(appInfo, "add_clone_mark_flag");
        }
    }

    /**
     * Three hide cases are checked in order. Only the update/MDM case deletes the row; the
     * com.android.stk and search cases just skip it for this load. A null component is never
     * hidden here.
     */
    private boolean checkItemHidden(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        //hide stk icon
        if (HiddenIconsManager.getInstance().isHiddenIcon(mIntent)
            && "com.android.stk".equals(componentName.getPackageName())) {
            Logger.info("BaseIconLoadPolicy", "hide stk icon");
            return true;
        }
        //hide old icon in ota upgrade or mdm mode
        if (HiddenIconsManager.getInstance().isHiddenIconInOta(mIntent, mUser)
            || HiddenIconsManager.getInstance().isMdmHiddenIcon(componentName.getPackageName())) {
            Logger.warn("BaseIconLoadPolicy", String.format(Locale.ENGLISH,
                "hide app:%s  in user:%s in ota upgrade or mdm mode", componentName, mUser));
            mBgDataModel.getItemsToRemove().add(mId);
            return true;
        }
        if (HiddenIconsManager.getInstance().isHiddenHwSearch(mContext, componentName)) {
            Logger.info("BaseIconLoadPolicy", "hide petal search");
            return true;
        }
        return false;
    }

    /**
     * This call changes the passed intent: the "profile" extra is removed, and when called from
     * checkItemAvailability that is mIntent, before buildItemInfo copies it. The dedup key is the
     * per-user form of the intent's string with the shortcut_id extra appended.
     */
    protected boolean checkItemRepeat(Intent intent, long id, String title, long serialNumber, int itemType) {
        if (intent == null) {
            return false;
        }
        intent.removeExtra("profile");
        boolean hasRemovedRepeatItem = false;
        String shortcutId = IntentUtils.getIntentStringExtra(intent, "shortcut_id", "");
        String intentWithProfile = PackageManagerHelper.getPackageNameForUser(intent.toString(), serialNumber);
        if (shortcutId != null) {
            intentWithProfile = intentWithProfile + shortcutId;
        }
        ComponentName componentName = intent.getComponent();
        // Item types the policy does not dedupe, and launcher shortcuts, are neither recorded nor
        // reported as repeats.
        if (ModelWriter.getLauncherPolicy().shouldRemoveRepeat(itemType)
            && !LauncherShortcutManager.isLauncherShortcut(componentName)) {
            // A key seen before is a duplicate if it is type 0 with its per-user component already
            // recorded, if it belongs to com.android.stk, or if its title equals the saved title
            // ignoring case. For example, two type 1 rows with the same intent and serial titled
            // "Mail" and "mail": the first stores the key with "Mail" and returns false, and the
            // second matches and is queued for removal.
            if (mBgDataModel.getCheckIntent().containsKey(intentWithProfile)) {
                if (componentName != null && itemType == 0
                    && mBgDataModel.getCheckComponents().contains(
                    PackageManagerHelper.getPackageNameForUser(componentName, serialNumber))) {
                    mBgDataModel.getItemsToRemove().add(id);
                    hasRemovedRepeatItem = true;
                }
                if (componentName != null && "com.android.stk".equalsIgnoreCase(componentName.getPackageName())) {
                    mBgDataModel.getItemsToRemove().add(id);
                    hasRemovedRepeatItem = true;
                }
                String savedTitle = mBgDataModel.getCheckIntent().get(intentWithProfile);
                // A missing title on either side ends the title comparison, and only the earlier
                // results count.
                if (savedTitle == null || title == null) {
                    return hasRemovedRepeatItem;
                }
                if (savedTitle.equalsIgnoreCase(title)) {
                    mBgDataModel.getItemsToRemove().add(id);
                    hasRemovedRepeatItem = true;
                }
            } else if (componentName != null && itemType == 0) {
                if (!mBgDataModel.getCheckComponents().contains(
                    PackageManagerHelper.getPackageNameForUser(componentName, serialNumber))) {
                    mBgDataModel.getCheckComponents().add(
                        PackageManagerHelper.getPackageNameForUser(componentName, serialNumber));
                    mBgDataModel.getCheckIntent().put(intentWithProfile, title);
                } else {
                    mBgDataModel.getItemsToRemove().add(id);
                    hasRemovedRepeatItem = true;
                }
            } else {
                mBgDataModel.getCheckIntent().put(intentWithProfile, title);
            }
        }
        return hasRemovedRepeatItem;
    }

    /**
     * Returns true when the component is not found, which callers treat as unavailable.
     */
    private boolean checkCloneAppAvailability(ShortcutInfo info) {
        return !AllIdleAppsList.findActivity(LauncherAppsCompat.getInstance(mContext)
                .getActivityList(info.mPackageName, info.getUser()), info.componentName);
    }

    /**
     * A null item is ignored. Otherwise trust space, malicious, satellite mode and low frequency
     * marks are applied in that order.
     */
    protected void addBottomMarkIfNeeded(ShortcutInfo item) {
        if (item == null) {
            return;
        }
        TrustSpaceAppManager.getInstance().addShortCutInfo(item);
        MaliciousAppHelper.addMaliciousMarkIfNeeded(item);
        DandelionPatternManager.getInstance().addSatelliteModeMark(item);
        LowFrequencyAppManager.getInstance().addShortCutInfo(mContext, item);
    }
}
