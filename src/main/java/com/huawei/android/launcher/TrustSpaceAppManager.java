/*
 * Tracks which packages TrustSpace intent-protects and keeps launcher shortcut marks in step with
 * that set. A process-wide protected-package list is loaded lazily from TrustSpaceManager under
 * S_CACHED_LOCK, and every membership check reads it. Add and remove requests resync that list,
 * then walk the launcher model to set isTrustSpaceApp and redraw each matching mark. On an app
 * launch, notifyTrustSpaceAppStartUp checks install, enable and owner-user state on the caller's
 * thread. It then classifies the package on a pool thread and may start the TrustSpace service
 * with an intent describing it. setLauncher needs to run before the model-walking paths, which use
 * mLauncher and the launcher type it sets.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.trustspace.TrustSpaceManager;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.os.UserHandleEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages TrustSpace protected apps and their TrustSpace marks in the launcher.
 */
public class TrustSpaceAppManager {
    private static final String TAG = "TrustSpaceAppManager";

    /**
     * Guards creation and recycling of sTrustSpaceBadgeIcon.
     */
    private static final Object S_BADGE_LOCK = new Object();
    /**
     * Guards sIntentProtectedAppsList; every read, refresh, reset and removal of the list happens
     * while holding this lock.
     */
    private static final Object S_CACHED_LOCK = new Object();

    /**
     * Lazily built badge bitmap shared by all callers; null until getTrustSpaceBadge runs, and
     * null again after clearTrustSpaceBitmapData.
     */
    private static Bitmap sTrustSpaceBadgeIcon;

    /**
     * Cached packages that TrustSpace reports as intent protected; null means not loaded or reset,
     * so the next check fetches it again.
     */
    private static List<String> sIntentProtectedAppsList;

    private Launcher mLauncher;
    /**
     * True when the supported-apps setting was empty, which makes every launch except a filtered
     * system app notify TrustSpace, with initSupportedApps set.
     */
    private boolean mShouldInitSupportedApps = false;

    /**
     * Whether the TrustSpace package is enabled, refreshed by setTrustSpaceStatus; when false,
     * notifyTrustSpaceAppStartUp does nothing.
     */
    private boolean mIsTrustSpaceApkInstalled = true;
    /**
     * Value of is_trustspace_enabled; -1 means unset and is re-read on the next launch, and only 1
     * allows notifying.
     */
    private int mTrustSpaceStatus = 0;
    /**
     * Cached trust_secure_hint_enable value; isTrustSpaceBadgeOn reports whether it equals 1.
     */
    private int mTrustSpaceBadgeStatus = 0;
    /**
     * Packages from trust_space_supported_apps; stays empty when the setting is the EMPTY marker
     * or unset.
     */
    private List<String> mSupportAppsList = new ArrayList<>();
    /**
     * System packages exempted from the system-app filter in isFilterSystemApp, so they can still
     * be classified and notified.
     */
    private String[] mSystemPayApp = {"com.huawei.wallet"};
    /**
     * Shortcuts whose container was changed to -100 in addShortCutInUniHomeLauncher; cleared by
     * initTrustSpaceManager.
     */
    private ArrayList<ShortcutInfo> mAddToLauncher = new ArrayList<>();
    /**
     * Mode chosen by setLauncher: 0 and 5 use the home-screen paths, 1 uses the drawer paths, and
     * any other value skips mark updates.
     */
    private int mLauncherType = 0;

    /**
     * Loads enable state, supported apps and the badge setting once, when SingletonHolder is first
     * initialized.
     */
    private TrustSpaceAppManager() {
        setTrustSpaceStatus();
        loadSupportedApps();
        initTrustSpaceBadgeStatus();
    }

    /**
     * TrustSpaceAppManager instance getter
     *
     * @return TrustSpaceAppManager instance
     */
    public static TrustSpaceAppManager getInstance() {
        // Class initialization of the holder builds the instance on the first call and only once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs on a pool thread through WorkRunnable: resolves the launched item's package, classifies
     * it and passes the type to notifyTrustSpaceInner.
     */
    private void notifyTrustSpace(ShortcutInfo info) {
        if (mLauncher == null) {
            return;
        }

        ComponentName componentName = extractComponentName(info);
        if (componentName == null) {
            return;
        }

        String packageName = componentName.getPackageName();
        int notifyAppType = getNotifyAppType(info, packageName);
        Logger.info(TAG, String.format(Locale.ENGLISH, "packageName: %s, start, notifyAppType : %d",
            packageName, notifyAppType));
        notifyTrustSpaceInner(packageName, notifyAppType);
    }

    /**
     * Type 4 (filtered system app) never notifies, types 0 and 2 always do, and types 1, 3 and 5
     * notify only while mShouldInitSupportedApps is true.
     */
    private void notifyTrustSpaceInner(String packageName, int notifyAppType) {
        if (notifyAppType == 4) {
            return;
        }

        // if need to notify TrustSpace
        if (mShouldInitSupportedApps || notifyAppType == 2 || notifyAppType == 0) {
            final boolean shouldInitSupportedApps = mShouldInitSupportedApps;
            Logger.info(TAG, String.format(Locale.ENGLISH, "notify packageName: %s, mShouldInitSupportedApps: %s",
                    packageName, Boolean.toString(shouldInitSupportedApps)));
            Intent intent = new Intent("com.huawei.launcher.action.LAUNCHER_APP_STARTUP");
            intent.setPackage("com.huawei.trustspace");
            intent.putExtra("packageName", packageName);
            if (shouldInitSupportedApps) {
                // The extra is added only when true, so an absent extra means no init request.
                intent.putExtra("initSupportedApps", shouldInitSupportedApps);
            }
            // Types 0 and 1 are the intent-protected ones, and only they carry isBackGround; for
            // example, type 2 sends isProtected false and no isBackGround extra.
            boolean isProtected = notifyAppType == 0 || notifyAppType == 1;
            intent.putExtra("isProtected", isProtected);
            if (isProtected) {
                intent.putExtra("isBackGround", isBackGround(mLauncher, packageName));
            }
            try {
                // A SecurityException from starting the service is logged and swallowed, so the
                // pool task ends normally.
                mLauncher.startService(intent);
            } catch (SecurityException e) {
                Logger.info(TAG, "notifyTrustSpaceInner startService Exception");
            }
        }
    }

    /**
     * Order matters: system filter first, then the protected list, then supported apps. A
     * protected app gets 1 in a trust payment environment, otherwise 0 if the last notification is
     * unset or over a day old, else 1. An unprotected app gets 3 if not supported, 5 if listed in
     * no_longer_recommended_apps, otherwise 2.
     */
    private int getNotifyAppType(ShortcutInfo info, String packageName) {
        if (isFilterSystemApp(info, packageName)) {
            return 4;
        }

        if (isIntentProtectedApp(packageName)) {
            if (isTrustPaymentEnvironment()) {
                return 1;
            } else if (isNotificationExpired()) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "app:%s that needs to be notified", packageName));
                return 0;
            } else {
                return 1;
            }
        } else if (!mSupportAppsList.contains(packageName)) {
            return 3;
        } else if (isNoLongerRecommendedApp(packageName)) {
            return 5;
        } else {
            Logger.info(TAG, String.format(Locale.ENGLISH, "found unprotected app: %s", packageName));
            return 2;
        }
    }

    /**
     * Check whether system is in Trust Payment Environment.
     *
     * @return True if should set as Trust Payment mode.
     */
    public static boolean isTrustPaymentEnvironment() {
        // Queries TrustSpaceManager on every call; the result is not cached.
        return TrustSpaceManager.getDefault().isTrustPaymentEnvironment(-1);
    }

    private boolean isNoLongerRecommendedApp(String packageName) {
        // The setting is a semicolon-separated package list, and an empty or missing value
        // excludes nothing; for example "a;b" matches "b" but not "c".
        String recommendedApp = Settings.Secure.getString(LauncherApplication.getActiveInstance()
                .getContentResolver(), "no_longer_recommended_apps");
        if (TextUtils.isEmpty(recommendedApp)) {
            return false;
        }
        List<String> noLongerRecommendedApps = Arrays.asList(recommendedApp.split(";"));
        if (noLongerRecommendedApps.contains(packageName)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "found no longer recommended app: %s", packageName));
            return true;
        }
        return false;
    }

    private boolean isNotificationExpired() {
        // Reads trust_space_notify_time in milliseconds; a missing value (default -1) or any
        // negative value counts as expired.
        long notifyTime = Settings.Secure.getLong(LauncherApplication.getActiveInstance().getContentResolver(),
                "trust_space_notify_time", -1L);
        if (notifyTime < 0) {
            return true;
        }

        // 86400000 ms is 24 hours; Math.abs also treats a stored time more than a day in the
        // future as expired.
        if (Math.abs(System.currentTimeMillis() - notifyTime) >= 86400000L) {
            Logger.info(TAG, "the risk notification interval over one day or reset");
            return true;
        }

        return false;
    }

    private void initTrustSpaceBadgeStatus() {
        // Only when trust_secure_hint_enable has never been written (-1): seeds it with 1 if
        // TrustSpace reports any protected app, else 0.
        if (Settings.Secure.getInt(LauncherApplication.getActiveInstance().getContentResolver(),
            "trust_secure_hint_enable",
            -1) == -1) {
            Logger.info(TAG, "init TrustSpaceBadgeStatus");
            synchronized (S_CACHED_LOCK) {
                // Fetches only if no cached copy exists; the nested call re-enters S_CACHED_LOCK,
                // which Java monitors allow.
                if (sIntentProtectedAppsList == null) {
                    syncIntentProtectedAppList();
                }
                if (sIntentProtectedAppsList == null || sIntentProtectedAppsList.isEmpty()) {
                    Logger.info(TAG, "TrustSpaceBadgeStatus should be set default");
                    Settings.Secure.putInt(LauncherApplication.getActiveInstance().getContentResolver(),
                        "trust_secure_hint_enable", 0);
                } else {
                    Settings.Secure.putInt(LauncherApplication.getActiveInstance().getContentResolver(),
                        "trust_secure_hint_enable", 1);
                }
            }
        }
        // Reads back the stored value, defaulting to 0 (badge off) when absent.
        mTrustSpaceBadgeStatus = Settings.Secure.getInt(LauncherApplication.getActiveInstance()
                        .getContentResolver(), "trust_secure_hint_enable",
                0);
    }

    /**
     * Initialize Supported Apps list from the trust_space_supported_apps setting.
     */
    final void loadSupportedApps() {
        // An unset setting sets mShouldInitSupportedApps so launches ask TrustSpace to initialize
        // the list; the literal EMPTY marks a known-empty list and leaves mSupportAppsList
        // unchanged. For example "a;b" yields [a, b].
        String allApps = Settings.Secure.getString(LauncherApplication.getActiveInstance()
                .getContentResolver(), "trust_space_supported_apps");
        if (TextUtils.isEmpty(allApps)) {
            mShouldInitSupportedApps = true;
        } else {
            String[] apps = allApps.split(";");
            if (apps.length == 1 && "EMPTY".equals(apps[0])) {
                Logger.info(TAG, "SUPPORTED_APPS is empty");
            } else {
                // Arrays.asList gives a fixed-size list backed by the split array; it is only read
                // afterwards, through contains.
                mSupportAppsList = Arrays.asList(apps);
            }
            mShouldInitSupportedApps = false;
        }
    }

    /**
     * Reset cached values and reload TrustSpace status and badge settings
     */
    public void initTrustSpaceManager(Context context) {
        // Forgets shortcuts moved to the desktop and drops the cached protected list so the next
        // check refetches it; the supported-apps list is not reloaded here.
        mAddToLauncher.clear();

        resetCachedValues();

        setTrustSpaceStatus();

        initTrustSpaceBadgeStatus();
        Logger.info(TAG, ": Initialize TrustSpace Manager.");
    }

    private static void resetCachedValues() {
        synchronized (S_CACHED_LOCK) {
            sIntentProtectedAppsList = null;
        }
    }

    /**
     * Prefers the item's componentName and falls back to its intent's component; returns null for
     * a null item or when neither is available.
     */
    private ComponentName extractComponentName(ShortcutInfo info) {
        if (info == null) {
            return null;
        }

        ComponentName componentName = info.componentName;
        if (componentName == null) {
            Intent intent = info.mIntent;
            if (intent == null) {
                return null;
            }
            componentName = intent.getComponent();
        }
        return componentName;
    }

    /**
     * if this is a new app installed by user add to trust space automatically
     *
     * @param info ShortcutInfo to add to TrustSpace.
     */
    public void addNewInstalledShortCutInfo(ShortcutInfo info) {
        // For a newly installed protected package, flags the item and redraws its mark; unlike
        // addShortCutInUniHomeLauncher, the container is left as is.
        ComponentName componentName = extractComponentName(info);
        if (mLauncher == null || componentName == null) {
            return;
        }
        String packageName = componentName.getPackageName();
        if (isIntentProtectedApp(packageName)) {
            info.isTrustSpaceApp = true;
            MarkBitmapUtils.addOrRemoveMarkIconInContainer(info, "add_trustspace_mark_flag");
            String logMessage = String.format(Locale.ENGLISH, "Add new installed package to trustspace: %s",
                    componentName.getPackageName());
            Logger.info(TAG, logMessage);
        }
    }

    /**
     * Add a ShortcutInfo info to trust space when generating launcher model data.
     *
     * @param info ShortcutInfo to add to TrustSpace.
     */
    public void addShortCutInfo(ShortcutInfo info) {
        // Dispatches on mLauncherType from setLauncher; before setLauncher runs it is 0, so the
        // home-screen path is used.
        switch (mLauncherType) {
            case 0:
            case 5:
                addShortCutInUniHomeLauncher(info);
                break;
            case 1:
                addShortCutInDrawerLauncher(info);
                break;
            default:
                // no operation
                break;
        }
    }

    private void addShortCutInUniHomeLauncher(ShortcutInfo info) {
        ComponentName componentName = extractComponentName(info);
        if (componentName == null) {
            return;
        }
        String packageName = componentName.getPackageName();

        // Every resolved item has isTrustSpaceApp reset from the current protected list, so a
        // stale true flag is cleared.
        if (!isIntentProtectedApp(packageName)) {
            info.isTrustSpaceApp = false;
            return;
        }
        info.isTrustSpaceApp = true;

        MarkBitmapUtils.addOrRemoveMarkIconInContainer(info, "add_trustspace_mark_flag");

        if (info.mItemType == 0) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "add shortcut info: %s", componentName));
        }

        // Items in container -10105 are moved to -100 and remembered in mAddToLauncher; the log
        // calls -100 the desktop container.
        if (info.getContainer() == -10105L) {
            info.setContainer(-100L);
            mAddToLauncher.add(info);
            String logMessage = String.format(Locale.ENGLISH,
                "Add package to trustspace: %s should display, update container to CONTAINER_DESKTOP", packageName);
            Logger.info(TAG, logMessage);
        }
    }

    private void addShortCutInDrawerLauncher(ShortcutInfo info) {
        // The drawer variant needs both a component and an intent, and only updates the flag and
        // mark, with no container change.
        ComponentName componentName = extractComponentName(info);
        Intent intent = info.mIntent;
        if (componentName == null || intent == null) {
            return;
        }

        final String packageName = componentName.getPackageName();
        if (!isIntentProtectedApp(packageName)) {
            info.isTrustSpaceApp = false;
            return;
        }
        info.isTrustSpaceApp = true;
        MarkBitmapUtils.addOrRemoveMarkIconInContainer(info, "add_trustspace_mark_flag");
    }

    /**
     * if trustspace force to add a app
     */
    public void addToTrustSpace(String packageName) {
        // Refreshes the cached list first so later isIntentProtectedApp calls see the added
        // package, then flags matching items for the current mode.
        syncIntentProtectedAppList();

        switch (mLauncherType) {
            case 0:
            case 5:
                changeMarkInUniHomeLauncher(packageName, true);
                break;
            case 1:
                changeMarkInDrawerLauncher(packageName, true);
                break;
            default:
                // no operation
                break;
        }
        if (mLauncher != null) {
            // The extra bitmap refresh through the launcher happens only on add, and only when a
            // launcher is set.
            mLauncher.updateMarkBitmapForApps(packageName, "add_trustspace_mark_flag");
        }
    }

    private static void syncIntentProtectedAppList() {
        synchronized (S_CACHED_LOCK) {
            // Replaces the cache wholesale with TrustSpaceManager's current list; a null result
            // leaves isIntentProtectedApp treating every package as unprotected until it fetches
            // again.
            sIntentProtectedAppsList = TrustSpaceManager.getDefault().getAllIntentProtectedApps();
        }
    }

    private static boolean removePackageInProtectedAppList(String packageName) {
        // Returns true only if the cached list exists and contained the package; a null cache is
        // not fetched first.
        synchronized (S_CACHED_LOCK) {
            if (sIntentProtectedAppsList == null) {
                return false;
            }
            // The removal changes only the cached list and lasts until the next sync or reset.
            return sIntentProtectedAppsList.remove(packageName);
        }
    }

    public void removeFromTrustSpace(ShortcutInfo info) {
        // Drops the package from the local cache only; the item's flag and mark are not touched,
        // and items marked as clone apps leave the cache unchanged.
        ComponentName componentName = extractComponentName(info);
        if (componentName == null) {
            return;
        }

        if (info.isCloneApp) {
            return;
        }

        String packageName = componentName.getPackageName();
        if (removePackageInProtectedAppList(packageName)) {
            String logMessage = String.format(Locale.ENGLISH, "RemoveFromTrustSpace: Intent-protected: %s", packageName);
            Logger.info(TAG, logMessage);
        }
    }

    /**
     * if trustspace force to remove a app
     */
    public void removeFromTrustSpace(String packageName) {
        // Resyncs from TrustSpaceManager before clearing marks, so any earlier local removal is
        // replaced by the service's list.
        syncIntentProtectedAppList();

        switch (mLauncherType) {
            case 0:
            case 5:
                changeMarkInUniHomeLauncher(packageName, false);
                break;
            case 1:
                changeMarkInDrawerLauncher(packageName, false);
                break;
            default:
                // no operation
                break;
        }
    }

    /**
     * set true to add trustspace
     */
    private void changeMarkInUniHomeLauncher(String packageName, boolean isTrustSpacePackage) {
        // Walks every shortcut in the model; each item whose resolved package equals packageName
        // gets the given flag and a redrawn mark.
        final List<ShortcutInfo> shortcuts = mLauncher.getModel().getAllShortcutInfos();
        for (ShortcutInfo shortcutInfo : shortcuts) {
            if (null == shortcutInfo) {
                continue;
            }

            ComponentName componentName = extractComponentName(shortcutInfo);
            if (componentName != null) {
                String shortcutPackageName = componentName.getPackageName();
                if (shortcutPackageName.equals(packageName)) {
                    shortcutInfo.isTrustSpaceApp = isTrustSpacePackage;
                    MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo,
                        "add_trustspace_mark_flag");
                }
            }
        }
    }

    private void changeMarkInDrawerLauncher(String packageName, boolean isTrustSpacePackage) {
        // Updates app-list items first, then workspace items and folder contents through
        // changeMarkInDrawerLauncherWorkspace.
        final List<ShortcutInfo> shortcuts = mLauncher.getModel().getAllAppData();
        for (ShortcutInfo shortcutInfo : shortcuts) {
            ComponentName componentName = extractComponentName(shortcutInfo);
            if (componentName != null) {
                String shortcutPackageName = componentName.getPackageName();
                if (shortcutPackageName.equals(packageName)) {
                    shortcutInfo.isTrustSpaceApp = isTrustSpacePackage;
                    MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo,
                        "add_trustspace_mark_flag");
                }
            }
        }
        changeMarkInDrawerLauncherWorkspace(packageName, isTrustSpacePackage);
    }

    /**
     * add or remove the trustspace mark on matching workspace items in drawer mode
     */
    @SuppressLint({"PreferForInArrayList", "PreferForInList"})
    public void changeMarkInDrawerLauncherWorkspace(String packageName, boolean isTrustSpacePackage) {
        // A null or empty name returns early, which also keeps addOrRemoveMarkIcon from calling
        // equals on null.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Folders are expanded one level into their shortcut list; other item types are skipped.
        for (ItemInfo shortcutInfo : LauncherModel.getWorkspaceItems()) {
            if (shortcutInfo instanceof FolderInfo) {
                addOrRemoveMarkIconInFolder(packageName, isTrustSpacePackage, (FolderInfo) shortcutInfo);
            } else if (shortcutInfo instanceof ShortcutInfo) {
                addOrRemoveMarkIcon(packageName, isTrustSpacePackage, (ShortcutInfo) shortcutInfo);
            }
        }
    }

    private void addOrRemoveMarkIconInFolder(String packageName, boolean isTrustSpacePackage, FolderInfo info) {
        for (ShortcutInfo shortcutInfo : info.getFolderShortcutList()) {
            addOrRemoveMarkIcon(packageName, isTrustSpacePackage, shortcutInfo);
        }
    }

    private void addOrRemoveMarkIcon(String packageName, boolean isTrustSpacePackage, ShortcutInfo shortcutInfo) {
        ComponentName componentName = extractComponentName(shortcutInfo);
        if (componentName == null) {
            return;
        }
        String componentNamePackageName = componentName.getPackageName();
        // packageName is the receiver, so a null component package simply does not match.
        if (packageName.equals(componentNamePackageName)) {
            shortcutInfo.isTrustSpaceApp = isTrustSpacePackage;
            MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo, "add_trustspace_mark_flag");
        }
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        // Maps the policy's launcher type to mLauncherType: 1 becomes 0, 4 becomes 1, and 5 stays
        // 5; any other value keeps the previous mode.
        switch (LauncherApplication.getLauncherPolicy().getLauncherType()) {
            case 1:
                mLauncherType = 0;
                break;
            case 4:
                mLauncherType = 1;
                break;
            case 5:
                mLauncherType = 5;
                break;
            default:
                // no operation
                break;
        }
    }

    public boolean isTrustSpaceApp(ShortcutInfo info) {
        ComponentName componentName = extractComponentName(info);
        // False for items without a resolvable component; otherwise the cached protected list
        // decides.
        return componentName != null && isIntentProtectedApp(componentName.getPackageName());
    }

    /**
     * Return whether a given package is intent protected by TrustSpace.
     *
     * @param packageName for package name.
     * @return is intent protected package.
     */
    public static boolean isIntentProtectedApp(String packageName) {
        synchronized (S_CACHED_LOCK) {
            // A missing cache is fetched on demand while the lock is held; if the fetch still
            // yields null, the answer is false and a later call tries again.
            if (sIntentProtectedAppsList == null) {
                syncIntentProtectedAppList();
            }
            if (sIntentProtectedAppsList == null) {
                return false;
            }
            return sIntentProtectedAppsList.contains(packageName);
        }
    }

    /**
     * Return trust space badge icon.
     *
     * @return Bitmap of the trust space badge
     */
    public static Bitmap getTrustSpaceBadge() {
        synchronized (S_BADGE_LOCK) {
            int trustSpaceBadge;
            // Picks the small or regular badge by layout mode on first use only; a later mode
            // change keeps the cached bitmap until clearTrustSpaceBitmapData runs.
            if (null == sTrustSpaceBadgeIcon) {
                if (LayoutUtil.isSmallMode()) {
                    trustSpaceBadge = R.drawable.ic_trustspace_badge_small;
                } else {
                    trustSpaceBadge = R.drawable.ic_trustspace_badge;
                }
                sTrustSpaceBadgeIcon = MarkBitmapUtils.getIconForMarkContainer(
                    LauncherApplication.getActiveInstance(), trustSpaceBadge);
            }
            return sTrustSpaceBadgeIcon;
        }
    }

    /**
     * clear trust space bitmap
     */
    public static void clearTrustSpaceBitmapData() {
        synchronized (S_BADGE_LOCK) {
            if (null != sTrustSpaceBadgeIcon) {
                Logger.info(TAG, "clearTrustSpaceBitmapData recycle()");
                // The bitmap is recycled before the reference is dropped, so callers still holding
                // the old bitmap must not draw it afterwards.
                sTrustSpaceBadgeIcon.recycle();
                sTrustSpaceBadgeIcon = null;
            }
        }
    }

    /**
     * Called when an app is launched from launcher; notifies TrustSpace it is opened when needed.
     *
     * @param itemInfo ShortcutInfo that is launched.
     */
    public void notifyTrustSpaceAppStartUp(final ShortcutInfo itemInfo) {
        // The quick checks run on the caller's thread in this order: package enabled, feature
        // enabled, non-null item, owner user; classification and service start run on the pool.
        if (!mIsTrustSpaceApkInstalled) {
            Logger.warn(TAG, " TrustSpace is not installed.");
            return;
        }

        // -1 means the setting was unset at load; it is re-read with default 1, so a still-unset
        // setting counts as enabled from now on.
        if (mTrustSpaceStatus == -1) {
            mTrustSpaceStatus = Settings.Secure.getInt(LauncherApplication.getActiveInstance().getContentResolver(),
                    "is_trustspace_enabled", 1);
        }

        if (mTrustSpaceStatus != 1) {
            Logger.info(TAG, "TrustSpace function is disable, should not notify.");
            return;
        }
        if (itemInfo == null) {
            return;
        }

        // do not notify TrustSpace if not owner
        UserHandle currentUser = UserHandleCompat.myUserHandle().getUser();
        // Only the owner user notifies; for any other user the method returns here.
        if (!UserHandleEx.OWNER.equals(currentUser)) {
            return;
        }

        ThreadPoolManager.executeRunnable(new WorkRunnable(itemInfo), TAG
                + ".notifyTrustSpaceAppStartUp");
    }

    /**
     * close TrustSpace, refresh workspace in Launcher when exit trustSpace
     */
    public void closeTrustSpace() {
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog(
            "INFO", TAG, "force reload the loaderTask in TrustSpaceApp");

        // Relies on setLauncher having supplied mLauncher, and forces the model to reload its
        // data.
        mLauncher.getModel().forceReload();
    }

    /**
     * Check whether the package is the base activity of a recent task.
     *
     * @param context used to context
     * @param packageName package name to look for
     * @return is app on foreground or background
     */
    private boolean isBackGround(Context context, String packageName) {
        // Scans up to 20 recent tasks and returns true if any task's base activity belongs to
        // packageName; a missing service, a SecurityException or a null list yields false.
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RecentTaskInfo> recentTaskInfoList = null;

        // Calling getRecentTasks() may result in Security Exception. So just add a block for it.
        try {
            recentTaskInfoList = activityManager.getRecentTasks(20, 62);
        } catch (SecurityException e) {
            Logger.err("Failed to get recent tasks");
        }

        if (recentTaskInfoList == null) {
            return false;
        }

        final int recentTaskInfoSize = recentTaskInfoList.size();
        for (int i = 0; i < recentTaskInfoSize; i++) {
            ActivityManager.RecentTaskInfo recentTaskInfo = recentTaskInfoList.get(i);
            if (recentTaskInfo == null || recentTaskInfo.baseActivity == null) {
                continue;
            }
            if (packageName.equals(recentTaskInfo.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * get the info whether trustspace filter this app
     *
     * @param info             ShortcutInfo to check
     * @param shortcutinfoName package name of shortcutInfo
     * @return true if it is the app which trustspace filters
     */
    private boolean isFilterSystemApp(ShortcutInfo info, String shortcutinfoName) {
        // Items without ApplicationInfo are never filtered; system apps are filtered unless listed
        // in mSystemPayApp, and non-system apps never are.
        ApplicationInfo appInfo = info.getAppInfo();
        if (appInfo == null) {
            return false;
        }
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            for (String pkg : mSystemPayApp) {
                if (TextUtils.equals(pkg, shortcutinfoName)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void checkTrustSpaceBadgeStatus() {
        // Unlike initTrustSpaceBadgeStatus, this seeds an unset value with 0 without consulting
        // the protected list.
        if (Settings.Secure.getInt(LauncherApplication.getActiveInstance().getContentResolver(),
            "trust_secure_hint_enable",
            -1) == -1) {
            Settings.Secure.putInt(LauncherApplication.getActiveInstance().getContentResolver(),
                "trust_secure_hint_enable", 0);
        }
    }

    /**
     * check whether launcher has TrustSpace installed and enabled
     */
    protected final void setTrustSpaceStatus() {
        // The default of -1 leaves an unset enable setting undecided until
        // notifyTrustSpaceAppStartUp re-reads it.
        mIsTrustSpaceApkInstalled = PackageManagerHelper.checkApkEnabled(
            LauncherApplication.getActiveInstance().getPackageManager(), "com.huawei.trustspace");
        mTrustSpaceStatus = Settings.Secure.getInt(LauncherApplication.getActiveInstance().getContentResolver(),
            "is_trustspace_enabled", -1);
    }

    /**
     * reload the badge setting and refresh the marks of TrustSpace shortcuts
     */
    public void setTrustSpaceBadgeStatus() {
        // Seeds the setting if unset and re-reads it, then redraws marks only on items already
        // flagged isTrustSpaceApp and hands those items to the workspace to refresh.
        checkTrustSpaceBadgeStatus();
        mTrustSpaceBadgeStatus = Settings.Secure.getInt(LauncherApplication.getActiveInstance()
                .getContentResolver(), "trust_secure_hint_enable",
                0);
        final List<ShortcutInfo> allShortcutInfos = mLauncher.getModel().getAllShortcutInfos();
        List<ShortcutInfo> trustSpaceShortcutInfoList = new CopyOnWriteArrayList<>();
        for (ShortcutInfo allShortcutInfo : allShortcutInfos) {
            if (allShortcutInfo.isTrustSpaceApp) {
                trustSpaceShortcutInfoList.add(allShortcutInfo);
                MarkBitmapUtils.addOrRemoveMarkIconInContainer(allShortcutInfo,
                    "add_trustspace_mark_flag");
            }
        }

        mLauncher.getWorkspace().updateCustomizeShortcuts(trustSpaceShortcutInfoList);
    }

    public boolean isTrustSpaceBadgeOn() {
        // Only the stored value 1 counts as on; 0 or any other value is off.
        return mTrustSpaceBadgeStatus == 1;
    }

    private static class SingletonHolder {
        private static final TrustSpaceAppManager INSTANCE = new TrustSpaceAppManager();
    }

    /**
     * Runnable that notifies TrustSpace about an app startup
     */
    private final class WorkRunnable implements Runnable {
        /**
         * Holds the launched item for the pool thread; run delegates to the outer instance's
         * notifyTrustSpace.
         */
        private ShortcutInfo mInfo;

        WorkRunnable(ShortcutInfo info) {
            mInfo = info;
        }

        @Override
        public void run() {
            notifyTrustSpace(mInfo);
        }
    }
}
