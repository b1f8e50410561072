/*
 * Keeps one shared instance that tracks which packages the platform TrustSpaceManager reports as
 * intent-protected, marks matching launcher shortcuts with a badge, and tells the trust space
 * service when an app starts. The protected-package list is a static cache guarded by
 * S_CACHED_LOCK. It is loaded lazily and reloaded whenever a package is added to or removed from
 * trust space. The supported-app list, the enabled status and the badge flag are read from
 * Settings.Secure. On a start-up, notifyTrustSpaceAppStartUp runs its install and enable checks on
 * the caller's thread, then a WorkRunnable on the thread pool classifies the package and may start
 * the service. Several methods do nothing until setLauncher has supplied a launcher.
 */
package com.huawei.android.launcher.productive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.trustspace.TrustSpaceManager;
import android.view.View;

import com.huawei.android.launcher.BadgeUtils;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TrustSpaceAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.os.UserHandleEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * responsible for processing trust space service.
 */
public class PcTrustSpaceAppManager {
    private static final String TAG = "PcTrustSpaceAppManager";
    private static final String LAUNCHER_ACTION = "com.huawei.launcher.action.LAUNCHER_APP_STARTUP";

    /**
     * Created lazily by getInstance while holding S_INSTANCE_SYNC.
     */
    private static PcTrustSpaceAppManager sInstance = null;
    private static final Object S_INSTANCE_SYNC = new Object();
    private PcHomeLauncher mLauncher;
    /**
     * True when the supported-app setting is empty. While true, every classified start-up except
     * type 4 is sent to the service, and the intent carries initSupportedApps.
     */
    private boolean mShouldInitSupportedApps = false;
    /**
     * Set by setTrustSpaceStatus from the package's enabled state. When false,
     * notifyTrustSpaceAppStartUp returns before any work.
     */
    private boolean mIsTrustSpaceApkInstalled = true;
    /**
     * -1 means the setting was absent when read; checkTrustSpaceStatusEnablePriv then re-reads it
     * with default 1. Only the value 1 lets notifications through.
     */
    private int mTrustSpaceStatus = 0;
    private static final Object S_BADGE_LOCK = new Object();
    private static Bitmap sTrustSpaceBadgeIcon;
    /**
     * Badge switch read from trust_secure_hint_enable; isTrustSpaceBadgeOn reports it as on only
     * for the value 1.
     */
    private int mTrustSpaceBadgeStatus = 0;
    private static final Object S_CACHED_LOCK = new Object();
    /**
     * Shared by all callers; null means not loaded yet. Read and replace it only while holding
     * S_CACHED_LOCK.
     */
    private static List<String> sIntentProtectedAppsList;
    /**
     * When filled from the setting it is an Arrays.asList view, so its size is fixed. It stays
     * empty when the setting is missing or holds only "EMPTY".
     */
    private List<String> mSupportAppsList = new ArrayList<>();

    /**
     * System packages exempt from the system-app filter in isFilterSystemApp.
     */
    private String[] mSystemPayApp = { "com.huawei.wallet"};

    /**
     * Collects protected shortcuts whose container was rewritten by addShortCutInPcHomeLauncher;
     * initTrustSpaceManager clears it.
     */
    private ArrayList<ShortcutInfo> mAddToLauncher = new ArrayList<>();

    /**
     * The value 2 selects the PC home launcher paths in addShortCutInfo, addToTrustSpace and
     * removeFromTrustSpace.
     */
    private int mLauncherType;

    /**
     * Reads the installed state and the status first, then the supported apps, then the badge
     * status. Every step uses LauncherApplication.getActiveInstance, so the application must exist
     * before the first getInstance call.
     */
    private PcTrustSpaceAppManager() {
        mLauncherType = 2;
        setTrustSpaceStatus();
        loadSupportedApps();
        initTrustSpaceBadgeStatus();
    }

    /**
     * Carries one shortcut onto a thread-pool thread, so the settings reads and the service start
     * stay off the caller's thread.
     */
    private final class WorkRunnable implements Runnable {
        private ShortcutInfo mInfo;

        WorkRunnable(ShortcutInfo info) {
            this.mInfo = info;
        }

        @Override
        public void run() {
            notifyTrustSpace(mInfo);
        }
    }

    /**
     * Runs on the pool thread. It returns without notifying when no launcher is set or no
     * component can be found, then classifies the package and hands the type on.
     */
    private void notifyTrustSpace(ShortcutInfo info) {
        if (mLauncher == null) {
            return;
        }
        ComponentName cn = extractCName(info);
        if (cn == null) {
            return;
        }
        String packageName = cn.getPackageName();
        int notifyAppType = getNotifyAppTypePriv(info, packageName);
        Logger.info(TAG, String.format(Locale.ENGLISH, "packageName: %s, start, notifyAppType : %d",
            packageName, notifyAppType));
        notifyTrustSpaceInner(packageName, notifyAppType);
    }

    // Notify types: 0 intent-protected (needs notification), 1 protected, 2 unprotected,
    // 3 not supported, 4 filtered system app, 5 no longer recommended.
    private int getNotifyAppTypePriv(final ShortcutInfo info, String packageName) {
        if (isFilterSystemApp(info, packageName)) {
            return 4;
        }
        Integer checkResult = checkIntentProtectedApp(packageName);
        if (checkResult != null) {
            return checkResult;
        }
        if (!mSupportAppsList.contains(packageName)) {
            return 3;
        }
        if (isNoLongerRecommendedApp(packageName)) {
            return 5;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "found unprotected app: %s", packageName));
        return 2;
    }

    /**
     * A null result means the package is not protected, and the caller goes on checking. In a
     * trusted payment environment a protected package always gets 1. Otherwise it gets 0 only when
     * the last notification is missing or at least a day old.
     */
    private Integer checkIntentProtectedApp(String packageName) {
        if (isIntentProtectedAppPriv(packageName)) {
            if (TrustSpaceAppManager.isTrustPaymentEnvironment()) {
                return 1;
            }
            if (isNotificationExpired()) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "app:%s that needs to be notified", packageName));
                return 0;
            }
            return 1;
        }
        return null;
    }

    /**
     * Notifies for types 2 and 0, and for every type except 4 while the supported apps are still
     * uninitialized. Otherwise types 1, 3 and 5 produce no intent.
     */
    private void notifyTrustSpaceInner(String packageName, int type) {
        if (type == 4) {
            return;
        }
        shouldNotifyPriv(packageName, type,
            mShouldInitSupportedApps || type == 2
                || type == 0);
    }

    /**
     * Starts the service through the launcher cast to Activity. A SecurityException is logged and
     * swallowed, so the pool task ends normally.
     */
    private void shouldNotifyPriv(String packageName, int type, boolean shouldNotify) {
        if (shouldNotify) {
            Logger.info(TAG,
                String.format(Locale.ENGLISH, "notify packageName: %s, mShouldInitSupportedApps: %s",
                    packageName, Boolean.toString(mShouldInitSupportedApps)));
            Intent intent = getIntentPriv(packageName, type);
            try {
                ((Activity) mLauncher).startService(intent);
            } catch (SecurityException e) {
                Logger.info(TAG, "notifyTrustSpaceInner startService Exception");
            }
        }
    }

    /**
     * Builds an explicit intent for the trust space package. isProtected is true for types 0 and
     * 1, and only those intents pay for the recent-task lookup in isBackGround. initSupportedApps
     * is added only when it is true.
     */
    private Intent getIntentPriv(String packageName, int type) {
        Intent intent = new Intent(LAUNCHER_ACTION);
        intent.setPackage("com.huawei.trustspace");
        intent.putExtra("packageName", packageName);
        if (mShouldInitSupportedApps) {
            intent.putExtra("initSupportedApps", mShouldInitSupportedApps);
        }
        boolean isProtected = (type == 1
            || type == 0);
        intent.putExtra("isProtected", isProtected);
        if (isProtected) {
            intent.putExtra("isBackGround", isBackGround(mLauncher, packageName));
        }
        return intent;
    }

    /**
     * An absent setting (-1) counts as expired. Math.abs also treats a clock moved back by a day
     * or more as expired. Example: last notice at 10:00 yesterday and now 09:59 gives 86,340,000
     * ms, which is below 86,400,000, so it is not expired.
     */
    private boolean isNotificationExpired() {
        ContentResolver resolver = ((Application) LauncherApplication.getActiveInstance()).getContentResolver();
        long lastNotificationTime = Settings.Secure.getLong(resolver,
            "trust_space_notify_time", -1);
        if (lastNotificationTime < 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastNotificationTime) >= (1000 * 60 * 60 * 24)) {
            Logger.info(TAG, "the risk notification interval over one day or reset");
            return true;
        }
        return false;
    }

    /**
     * The setting is a semicolon-separated package list and needs an exact match. A missing or
     * empty setting means nothing is excluded.
     */
    private boolean isNoLongerRecommendedApp(String packageName) {
        ContentResolver resolver = ((Application) LauncherApplication.getActiveInstance()).getContentResolver();
        String noLongerRecommendedApps = Settings.Secure.getString(resolver,
            "no_longer_recommended_apps");

        if (TextUtils.isEmpty(noLongerRecommendedApps)) {
            return false;
        }
        List<String> nRApps = Arrays.asList(noLongerRecommendedApps.split(";"));

        if (nRApps != null && nRApps.contains(packageName)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "found no longer recommended app: %s", packageName));
            return true;
        }
        return false;
    }

    /**
     * When the setting has never been written (-1), a default is derived from the protected list
     * and stored first. The value is then read back with 0 as the fallback.
     */
    private void initTrustSpaceBadgeStatus() {
        ContentResolver contentResolver = ((Application) LauncherApplication.getActiveInstance())
            .getContentResolver();
        int status = Settings.Secure.getInt(contentResolver, "trust_secure_hint_enable", -1);

        if (status == -1) {
            Logger.info(TAG, "init TrustSpaceBadgeStatus");
            initTrustSpaceBadgeStatusSyncPriv();
        }
        mTrustSpaceBadgeStatus = Settings.Secure.getInt(contentResolver, "trust_secure_hint_enable", 0);
    }

    /**
     * Holds the cache lock across the load and the write, so the stored value is 1 exactly when
     * the protected list was non-empty at that moment, and 0 when the list is null or empty.
     */
    private void initTrustSpaceBadgeStatusSyncPriv() {
        synchronized (S_CACHED_LOCK) {
            if (sIntentProtectedAppsList == null) {
                syncIntentProtectedAppList();
            }
            ContentResolver contentResolver = ((Application) LauncherApplication.getActiveInstance())
                .getContentResolver();

            if (sIntentProtectedAppsList == null || sIntentProtectedAppsList.isEmpty()) {
                Logger.info(TAG, "TrustSpaceBadgeStatus should be set default");
                Settings.Secure.putInt(contentResolver, "trust_secure_hint_enable", 0);
            } else {
                Logger.info(TAG, "TrustSpaceBadgeStatus should be enable at first");
                Settings.Secure.putInt(contentResolver, "trust_secure_hint_enable", 1);
            }
        }
    }

    /**
     * A missing or empty setting sets the init flag and keeps the current list. The lone value
     * "EMPTY" also keeps the list but clears the flag. Anything else replaces the list; for
     * example "a;b" becomes [a, b].
     */
    final void loadSupportedApps() {
        ContentResolver resolver = ((Application) LauncherApplication.getActiveInstance()).getContentResolver();
        String supportedApps = Settings.Secure.getString(resolver, "trust_space_supported_apps");
        if (TextUtils.isEmpty(supportedApps)) {
            mShouldInitSupportedApps = true;
            return;
        }

        String[] appList = supportedApps.split(";");
        if (appList.length == 1 && "EMPTY".equals(appList[0])) {
            Logger.info(TAG, "SUPPORTED_APPS is empty");
        } else {
            mSupportAppsList = Arrays.asList(appList);
        }
        mShouldInitSupportedApps = false;

    }

    /**
     * Returns an instance
     */
    public static PcTrustSpaceAppManager getInstance() {
        synchronized (S_INSTANCE_SYNC) {
            if (sInstance == null) {
                sInstance = new PcTrustSpaceAppManager();
            }
            return sInstance;
        }
    }

    /**
     * Drops the cache so the next isIntentProtectedAppPriv call reloads it from TrustSpaceManager.
     */
    private static void resetCachedValues() {
        synchronized (S_CACHED_LOCK) {
            sIntentProtectedAppsList = null;
        }
    }

    /**
     * Clears pending desktop shortcuts, drops the protected cache, and re-reads the installed,
     * enabled and badge states. The supported-app list is left as it is.
     */
    public void initTrustSpaceManager(Context context) {
        mAddToLauncher.clear();
        resetCachedValues();
        setTrustSpaceStatus();
        initTrustSpaceBadgeStatus();
        Logger.info(TAG, ": Initialize TrustSpace Manager.");
    }

    /**
     * Prefers the shortcut's own componentName and uses the intent's component only when that is
     * null. A null shortcut yields null.
     */
    private ComponentName extractCName(ShortcutInfo info) {
        if (info == null) {
            return null;
        }
        ComponentName componentName = info.componentName;
        // Falls back to the intent's component. This casts info to ShortcutInfo, so other
        // ShortcutInfo subtypes with no componentName would fail here.
        if (componentName == null && info.mIntent != null) {
            componentName = info.mIntent.getComponent();
        }
        return componentName;
    }

    /**
     * Only ever sets the trust space flag and adds the mark; it never clears either. It does
     * nothing without a launcher.
     */
    public void addNewInstalledShortCutInfo(ShortcutInfo info) {
        ComponentName componentName = extractCName(info);
        if (mLauncher == null || componentName == null) {
            return;
        }

        if (isIntentProtectedAppPriv(componentName.getPackageName())) {
            info.isTrustSpaceApp = true;
            PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(info, "add_trustspace_mark_flag");
            Logger.info(TAG, String.format(Locale.ENGLISH, "Add new installed package to trustspace: %s",
                componentName.getPackageName()));
        }
    }

    /**
     * Only the PC home launcher type is handled; for any other type the shortcut is left
     * untouched.
     */
    public void addShortCutInfo(ShortcutInfo info) {
        if (mLauncherType == 2) {
            addShortCutInPcHomeLauncher(info);
        }
    }

    /**
     * Sets isTrustSpaceApp both ways, so an unprotected package loses a stale flag. Protected
     * shortcuts get the mark, and those in container -10105 are moved to -100 and queued in
     * mAddToLauncher; the log calls the target CONTAINER_DESKTOP.
     */
    private void addShortCutInPcHomeLauncher(ShortcutInfo info) {
        ComponentName componentName = extractCName(info);
        if (componentName == null) {
            return;
        }
        String packageName = componentName.getPackageName();
        if (!isIntentProtectedAppPriv(packageName)) {
            info.isTrustSpaceApp = false;
            return;
        }

        info.isTrustSpaceApp = true;
        PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(info, "add_trustspace_mark_flag");

        // Item type 0 only adds a log line; marking happened above for every item type.
        if (info.getItemType() == 0) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "add shortcut info: %s", componentName));
        }
        if (info.getContainer() == -10105L) {
            info.setContainer(-100L);
            mAddToLauncher.add(info);
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "Add package to trust space: %s should display, update container to CONTAINER_DESKTOP",
                packageName));
        }
    }

    /**
     * Reloads the protected list first so later lookups see the new package. It then updates the
     * all-apps data and the workspace marks, asks shortcut and folder views on the workspace to
     * refresh, and finally pushes the changed shortcuts to the customize, search and dock views.
     */
    public void addToTrustSpace(String packageName) {
        syncIntentProtectedAppList();
        if (mLauncherType == 2) {
            changeMarkInPcHomeLauncher(packageName, true);
        }
        if (mLauncher != null) {
            List<ShortcutAndWidgetContainer> cellLayout = mLauncher.getPcHomeDialog().getWorkspace()
                .getWorkspaceAndHotseatCellLayoutChildren();
            addToSpacePriv(packageName, cellLayout);
        }
        updateCustomizeShortcut(packageName);
    }

    /**
     * Shortcut views are refreshed through BadgeUtils. Folder views without a shortcut tag hand
     * the package name to PcFolderIcon.updateFolder, which applies it to their contents.
     */
    private void addToSpacePriv(String packageName, List<ShortcutAndWidgetContainer> cellLayout) {
        Iterator<ShortcutAndWidgetContainer> iter = cellLayout.iterator();
        while (iter.hasNext()) {
            ShortcutAndWidgetContainer container = iter.next();
            if (container == null) {
                continue;
            }
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                final View view = container.getChildAt(i);
                if (view == null) {
                    Logger.warn(TAG,
                            "updateMarkBitmapForApps(), view is not exist in screen");
                    continue;
                }

                if (view instanceof BubbleTextView || view instanceof PcFolderIcon) {
                    Object tag = view.getTag();
                    if (tag instanceof ShortcutInfo) {
                        BadgeUtils.updateMarkBitmapForAppsView(view, (ShortcutInfo) tag, packageName,
                                "add_trustspace_mark_flag");
                    } else if (view instanceof PcFolderIcon) {
                        PcFolderIcon fi = (PcFolderIcon) view;
                        fi.updateFolder(packageName, "add_trustspace_mark_flag");
                    } else {
                        Logger.dbg(TAG, "updateMarkBitmapForApps invalid view type");
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the cache is loaded and held the package; List.remove(Object) drops
     * just the first match.
     */
    private static boolean removePackageInProtectedAppListPriv(String packageName) {
        synchronized (S_CACHED_LOCK) {
            if (sIntentProtectedAppsList != null) {
                return sIntentProtectedAppsList.remove(packageName);
            }
        }
        return false;
    }

    /**
     * Replaces the cache with whatever the manager returns. A null result leaves it unloaded, so
     * the next lookup tries again.
     */
    private static void syncIntentProtectedAppList() {
        synchronized (S_CACHED_LOCK) {
            sIntentProtectedAppsList =
                TrustSpaceManager.getDefault().getAllIntentProtectedApps();
        }
    }

    /**
     * Clone apps are skipped. Only the cached list changes here; shortcut flags and marks are left
     * as they are.
     */
    public void removeFromTrustSpace(ShortcutInfo info) {
        ComponentName cn = extractCName(info);
        if (cn == null) {
            return;
        }
        if (info.isCloneApp) {
            return;
        }
        String packageName = cn.getPackageName();
        if (removePackageInProtectedAppListPriv(packageName)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "RemoveFromTrustSpace: Intent-protected: %s",
                packageName));
        }
    }

    /**
     * Reloads the whole list from TrustSpaceManager instead of removing one entry, then clears the
     * mark on the all-apps data and on the workspace.
     */
    public void removeFromTrustSpace(String packageName) {
        syncIntentProtectedAppList();
        if (mLauncherType == 2) {
            changeMarkInPcHomeLauncher(packageName, false);
        }
        updateCustomizeShortcut(packageName);
    }

    /**
     * Sets the flag and refreshes the mark on every all-apps entry of the package, then does the
     * same on the workspace.
     */
    private void changeMarkInPcHomeLauncher(String packageName, boolean isTrustSpaceApp) {
        for (ShortcutInfo shortcutInfo : mLauncher.getModel().getAllAppData()) {
            ComponentName cn = extractCName(shortcutInfo);
            if (cn == null || !cn.getPackageName().equals(packageName)) {
                continue;
            }
            shortcutInfo.isTrustSpaceApp = isTrustSpaceApp;
            PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo,
                    "add_trustspace_mark_flag");
        }
        changeMarkInPcHomeLauncherWorkspace(packageName, isTrustSpaceApp);
    }

    @SuppressLint({ "PreferForInArrayList", "PreferForInList" })
    public void changeMarkInPcHomeLauncherWorkspace(String packageName, boolean isTrustSpaceApp) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (mLauncher != null) {
            List<ShortcutAndWidgetContainer> cellLayout = mLauncher.getPcHomeDialog().getWorkspace()
                .getWorkspaceAndHotseatCellLayoutChildren();
            changeMarkPriv(packageName, isTrustSpaceApp, cellLayout);
        }
    }

    /**
     * Unlike addToSpacePriv, folders are walked here directly, and every shortcut inside them for
     * the package is updated.
     */
    private void changeMarkPriv(String packageName, boolean isTrustSpaceApp,
        List<ShortcutAndWidgetContainer> cellLayout) {

        Iterator<ShortcutAndWidgetContainer> iter = cellLayout.iterator();
        while (iter.hasNext()) {
            ShortcutAndWidgetContainer container = iter.next();
            if (container == null) {
                continue;
            }
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = container.getChildAt(i);
                if (view == null) {
                    continue;
                }
                if (view instanceof BubbleTextView || view instanceof PcFolderIcon) {
                    Object tag = view.getTag();
                    if (tag instanceof ShortcutInfo) {
                        ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
                        ComponentName cn = extractCName(shortcutInfo);
                        if (cn == null) {
                            continue;
                        }
                        if (packageName.equals(cn.getPackageName())) {
                            shortcutInfo.isTrustSpaceApp = isTrustSpaceApp;
                            PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo,
                                    "add_trustspace_mark_flag");
                        }
                    } else if (view instanceof PcFolderIcon) {
                        PcFolderIcon icon = (PcFolderIcon) view;
                        List<ShortcutInfo> shortcutInfos = icon.getInfo().getFolderShortcutList();
                        for (ShortcutInfo shortcutInfo : shortcutInfos) {
                            ComponentName cn = extractCName(shortcutInfo);
                            if (cn == null) {
                                continue;
                            }
                            if (packageName.equals(cn.getPackageName())) {
                                shortcutInfo.isTrustSpaceApp = isTrustSpaceApp;
                                PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo,
                                        "add_trustspace_mark_flag");
                            }
                        }
                    } else {
                        Logger.dbg(TAG, "updateMarkBitmapForApps invalid view type");
                    }
                }
            }
        }
    }

    /**
     * Also forces the PC home launcher type, so later calls take the PC paths.
     */
    public void setLauncher(PcHomeLauncher pcLauncher) {
        mLauncher = pcLauncher;
        mLauncherType = 2;

    }

    /**
     * May trigger the first lazy load of the protected list.
     */
    public boolean isTrustSpaceApp(ShortcutInfo info) {
        ComponentName componentName = extractCName(info);
        if (componentName != null && isIntentProtectedAppPriv(componentName.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Checks that are cheap and read fields run on the caller's thread; classifying the package
     * and starting the service are queued on the thread pool.
     */
    public void notifyTrustSpaceAppStartUp(ShortcutInfo info) {
        if (!mIsTrustSpaceApkInstalled) {
            Logger.warn(TAG, " TrustSpace is not installed.");
            return;
        }
        if (checkTrustSpaceStatusEnablePriv(info)) {
            return;
        }

        ThreadPoolManager.executeRunnable(new WorkRunnable(info),
            TAG + ".notifyTrustSpaceAppStartUp");
    }

    /**
     * Loads the list lazily inside the lock. If the manager returns null, this returns false and a
     * later call tries again.
     */
    public static boolean isIntentProtectedAppPriv(String packageName) {
        synchronized (S_CACHED_LOCK) {
            if (sIntentProtectedAppsList == null) {
                syncIntentProtectedAppList();
            }
            if (sIntentProtectedAppsList != null) {
                return sIntentProtectedAppsList.contains(packageName);
            }
        }
        return false;
    }

    /**
     * Returns true to mean skip the notification. A status of -1 is re-read with default 1 and
     * kept in the field. A null shortcut, any status other than 1, or a user other than the owner
     * all skip.
     */
    private boolean checkTrustSpaceStatusEnablePriv(ShortcutInfo info) {
        if (mTrustSpaceStatus == -1) {
            ContentResolver contentResolver = ((Application) LauncherApplication.getActiveInstance())
                .getContentResolver();
            mTrustSpaceStatus = Settings.Secure.getInt(
                    contentResolver, "is_trustspace_enabled",
                    1);
        }

        if (mTrustSpaceStatus != 1) {
            Logger.info(TAG, "TrustSpace function is disable, should not notify.");
            return true;
        }

        if (info == null) {
            return true;
        }

        boolean isOwner = UserHandleEx.OWNER.equals(UserHandleCompat.myUserHandle().getUser());

        return !isOwner;
    }

    /**
     * Recycles the shared badge bitmap and clears it, so the next getTrustSpaceBadge call builds a
     * new one.
     */
    public static void clearTrustSpaceBitmapData() {
        synchronized (S_BADGE_LOCK) {
            if (sTrustSpaceBadgeIcon != null) {
                sTrustSpaceBadgeIcon.recycle();
                sTrustSpaceBadgeIcon = null;
                Logger.info(TAG, "clearTrustSpaceBitmapData recycle()");
            }
        }
    }

    /**
     * The image is picked by LayoutUtil.isSmallMode only when the bitmap is first built. After
     * that the cached bitmap is returned until clearTrustSpaceBitmapData runs.
     */
    public static Bitmap getTrustSpaceBadge() {
        synchronized (S_BADGE_LOCK) {
            if (sTrustSpaceBadgeIcon == null) {
                int resId = LayoutUtil.isSmallMode()
                    ? 2131231583 : 2131231582;
                sTrustSpaceBadgeIcon = PcMarkBitmapUtils
                    .getIconForMarkContainer(LauncherApplication.getActiveInstance(), resId);
            }
            return sTrustSpaceBadgeIcon;
        }
    }

    /**
     * Forces the launcher model to reload; this needs a launcher to have been set.
     */
    public void closeTrustSpace() {
        mLauncher.getModel().forceReload();
    }

    /**
     * Asks for up to 20 recent tasks with flag value 62. A missing ActivityManager, a
     * SecurityException or a null result all give false.
     */
    private boolean isBackGround(final Context context, final String packageName) {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        if(am == null) {
            return false;
        }
        List<RecentTaskInfo> recentTasks = null;
        try {
            recentTasks = am.getRecentTasks(20, 62);
        } catch (SecurityException e) {
            Logger.err("Failed to get recent tasks");
        }

        if(recentTasks == null) {
            return false;
        }

        if(checkBackgroundPriv(packageName, recentTasks)) {
            return true;
        }
        return false;
    }

    /**
     * True when any recent task's base activity belongs to the package; tasks without a base
     * activity are ignored.
     */
    private boolean checkBackgroundPriv(final String packageName, final List<RecentTaskInfo> recentTasks) {
        final int recentTasksCount = recentTasks.size();
        for (int i = 0; i < recentTasksCount; i++) {
            RecentTaskInfo recentTask = recentTasks.get(i);
            if (recentTask.baseActivity != null && packageName.equals(recentTask.baseActivity.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves the shortcut's activity for its user. Apps that cannot be resolved or are not
     * system apps are not filtered, and system apps listed in mSystemPayApp are exempt.
     */
    private boolean isFilterSystemApp(final ShortcutInfo info, String packageName) {
        LauncherActivityInfoCompat appInfo = LauncherAppsCompat.getInstance(
            LauncherApplication.getActiveInstance()).resolveActivity(info.getIntent(),
                ((ItemInfo) info).getUser());
        ApplicationInfo mAppInfo = (appInfo != null) ? appInfo.getApplicationInfo() : null;

        if (mAppInfo == null) {
            return false;
        }

        if ((mAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            for (int i = 0; i < mSystemPayApp.length; i++) {
                if (mSystemPayApp[i].equals(packageName)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads is_trustspace_enabled with -1 as the fallback, so an absent setting is picked up again
     * on first use.
     */
    protected final void setTrustSpaceStatus() {
        mIsTrustSpaceApkInstalled = PackageManagerHelper
            .checkApkEnabled(((Application) LauncherApplication.getActiveInstance()).getPackageManager(),
                "com.huawei.trustspace");

        ContentResolver resolver = ((Application) LauncherApplication.getActiveInstance()).getContentResolver();
        mTrustSpaceStatus = Settings.Secure.getInt(resolver, "is_trustspace_enabled",
            -1);
    }

    /**
     * Makes sure the setting exists, reads it, and refreshes the mark on every flagged shortcut.
     * The full flagged list is then pushed to the workspace customize and search views, and to the
     * dock when one exists.
     */
    public void setTrustSpaceBadgeStatus() {
        checkTrustSpaceBadgeStatus();
        ContentResolver resolver = ((Application) LauncherApplication.getActiveInstance()).getContentResolver();
        mTrustSpaceBadgeStatus = Settings.Secure.getInt(resolver, "trust_secure_hint_enable", 0);

        List<ShortcutInfo> allShortCutInfo = mLauncher.getModel().getAllShortcutInfos();
        ArrayList<ShortcutInfo> trustSpaceShortCutInfo = new ArrayList<>();

        for (ShortcutInfo info : allShortCutInfo) {
            if (info.isTrustSpaceApp) {
                trustSpaceShortCutInfo.add(info);
                PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(info,
                        "add_trustspace_mark_flag");
            }
        }
        mLauncher.getPcHomeDialog().getWorkspace().updateCustomizeShortcuts(trustSpaceShortCutInfo);
        mLauncher.getPcHomeDialog().getWorkspace().updateSearchAppsShortcuts(trustSpaceShortCutInfo);
        if (mLauncher.getDockController() != null) {
            mLauncher.getDockController().updateCustomizeShortcuts(trustSpaceShortCutInfo);
        }
    }

    /**
     * Unlike initTrustSpaceBadgeStatus, an absent setting is set to 0 without looking at the
     * protected list.
     */
    private void checkTrustSpaceBadgeStatus() {
        ContentResolver contentResolver = ((Application) LauncherApplication.getActiveInstance())
            .getContentResolver();
        int status = Settings.Secure.getInt(contentResolver, "trust_secure_hint_enable", -1);

        if (status == -1) {
            Settings.Secure.putInt(contentResolver, "trust_secure_hint_enable", 0);
        }
    }

    /**
     * Reflects the value read at the last init or setTrustSpaceBadgeStatus call, not the live
     * setting.
     */
    public boolean isTrustSpaceBadgeOn() {
        return mTrustSpaceBadgeStatus == 1;
    }

    /**
     * Collects every shortcut whose component belongs to the package and pushes the list to the
     * customize, search and dock views, even when the list is empty.
     */
    private void updateCustomizeShortcut(String packageName) {
        if (mLauncher == null || mLauncher.getModel() == null) {
            Logger.warn(TAG, "mLauncher and its model is null.");
            return;
        }
        List<ShortcutInfo> allShortCutInfo = mLauncher.getModel().getAllShortcutInfos();
        ArrayList<ShortcutInfo> changeShortCutInfo = new ArrayList<>();

        for (ShortcutInfo info : allShortCutInfo) {
            ComponentName cn = extractCName(info);
            if (cn == null || !cn.getPackageName().equals(packageName)) {
                continue;
            }

            changeShortCutInfo.add(info);
        }

        mLauncher.getPcHomeDialog().getWorkspace().updateCustomizeShortcuts(changeShortCutInfo);
        mLauncher.getPcHomeDialog().getWorkspace().updateSearchAppsShortcuts(changeShortCutInfo);
        if (mLauncher.getDockController() != null) {
            mLauncher.getDockController().updateCustomizeShortcuts(changeShortCutInfo);
        }
    }
}
