/*
 * Loads application shortcut rows from the launcher database. After the availability check, it
 * builds a ShortcutInfo through the app model and rewrites leftover deep-shortcut intent data. It
 * skips a row whose intent changed when the row duplicates another. A built info is recorded as a
 * preset desk app under its user serial, flagged when the user is in quiet mode, passed through
 * deleted-package and clone-app handling, checked for availability and bound. When no info can be
 * built, the row goes to processAppInSd instead.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.android.launcher.utils.system.UserInfoCache;

import java.util.Locale;

/**
 * Item loader of Application.
 */
public class ApplicationLoadPolicy extends BaseIconLoadPolicy {
    private static final String TAG = "ApplicationLoadPolicy";

    public ApplicationLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
                                 HwCustLauncher hwCustLauncher, LoaderTask loaderTask) {
        super(context, loaderCursor, bgDataModel, hwCustLauncher, loaderTask);
    }

    @Override
    public boolean load() {
        if (!checkItemAvailability()) {
            // item not available, just return
            Logger.warn(TAG, "load: item unavailable. id=" + mId + " intent=" + mIntent);
            return false;
        }

        // Check for the validity of the shortcut, dealing with abnormal data
        ShortcutInfo info = buildItemInfo();
        // The cleanup runs before the repeat check, so repeat detection sees the already rewritten
        // intent.
        amendDeepShortcutDirtyData(info);

        if (checkItemRepeat(info)) {
            return false;
        }

        if (info != null) {
            // preset apps of HwLauncher; a twin stored the old way (class ending "_cloneapp") is
            // its app's activity, its intent keeps the mark
            info.componentName = CloneAppManager.replaceRealClassInComponent(mIntent.getComponent());
            info.setIsNewInstalled(mLoaderCursor.getIsNewInstalled());
            // The key is the component joined with '@' and the user's serial number, so the same
            // app under two users gives two distinct entries.
            mBgDataModel.getPresetDeskApps().add(
                    info.componentName + "@" + UserInfoCache.getInstance()
                            .getUserSerialNumber(mUserManagerCompat, info.getUser()));
            UserManagerCompat userManager = UserManagerCompat.getInstance(mContext);
            boolean quietMode = userManager.isQuietModeEnabled(mUser);
            if (quietMode) {
                // ORs in the value 8 and keeps the existing bits; for example, a disabled value of
                // 2 becomes 10.
                int currentState = info.getShortcutDisabled() | 8;
                info.setShortcutDisabled(currentState);
            }

            // Deleted-package and clone-app handling run before the availability check, so they
            // also see shortcuts that are then rejected.
            mLoaderTask.checkDelPkgForUser(info);
            // handle clone app after load
            handleCloneApp(info, mUser, mIntent);
            if (!checkShortcutInfoAvailable(info)) {
                Logger.warn(TAG, "load: shortcut unavailable. info=" + info);
                return false;
            }
            addBottomMarkIfNeeded(info);
            EvilAppHelper.onLoadApp(info);
            bindInfo(info);
            return true;
        } else {
            return processAppInSd();
        }
    }

    @Override
    protected boolean checkShortcutInfoAvailable(ShortcutInfo info) {
        if (info == null) {
            return false;
        }
        boolean isWifiOnly = false;
        if (!Utilities.checkShortcutInfoAvailable(info)) {
            isWifiOnly = Utilities.isWifiOnly();
        }
        if (isWifiOnly) {
            return false;
        } else {
            return super.checkShortcutInfoAvailable(info);
        }
    }

    /**
     * A shortcut whose intent has the deep-shortcut category is turned back into a
     * launcher-category intent without a package or shortcut_id extra. It is saved to the database
     * only when a Launcher instance exists; otherwise the fix stays in memory.
     */
    private void amendDeepShortcutDirtyData(ShortcutInfo shortcutInfo) {
        if (shortcutInfo != null && (shortcutInfo.mIntent != null)
                && (hasDeepShortCategory(shortcutInfo.mIntent))) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "amendDeepShortcutDirtyData find dirty data, info:%s", shortcutInfo));
            shortcutInfo.mIntent.removeCategory("com.android.launcher3.DEEP_SHORTCUT");
            shortcutInfo.mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutInfo.mIntent.setPackage(null);
            shortcutInfo.mIntent.removeExtra("shortcut_id");

            Logger.warn(TAG, String.format(Locale.ENGLISH, "amendDeepShortcutDirtyData dirty data fix end info:%s", shortcutInfo));
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                ModelWriter.updateItemInDatabase(launcher, shortcutInfo);
            }
        }
    }

    private boolean hasDeepShortCategory(Intent intent) {
        if (intent == null || intent.getCategories() == null) {
            return false;
        }
        return intent.getCategories().contains("com.android.launcher3.DEEP_SHORTCUT");
    }

    @Override
    protected ShortcutInfo getShortcutInfo() {
        // The label cache is passed only when a model exists; otherwise null is sent.
        return LauncherApplication.getActiveInstance().getModel().getShortcutInfo(mIntent, mUser, mContext, mLoaderCursor,
                mLoaderCursor.getIconIndex(), mLoaderCursor.getTitleIndex(),
                mBgDataModel == null ? null : mBgDataModel.getLabelCache());
    }

    private boolean checkItemRepeat(ShortcutInfo info) {
        // Only a row whose intent changed during building is checked; the base overload then
        // compares this row's intent, id, title, user serial and item type with other rows.
        if (info != null && info.isIntentChanged() && checkItemRepeat(mIntent, mId, mTitle, mSerialNumber, mItemType)) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "loadHotseatAndDesktop intent changed, intent:%s, title:%s is repeat.",
                mIntent.toUri(0), mTitle));
            return true;
        }
        return false;
    }

    @Override
    protected boolean isNeedCheckItemPlacement() {
        return true;
    }
}
