/*
 * Turns package-installer session events into DownloadInfo updates for the launcher, and answers
 * whether a package has a cached install session. Once registerInstallerSessionCallback has run,
 * the session callbacks build DownloadInfo objects keyed by package name and pass them to
 * handleDownloadUpdated. Two static collections are shared by all instances. sActiveSessions maps
 * session ids to package names so the finish callback, which gets no package, can find one.
 * sSessionInfos caches the sessions read by updateAndGetActiveSessionCache for the preset lookups
 * and the database helpers. Static helpers open the store page for a package.
 */
package com.huawei.android.launcher.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GooglePlayDownloadModel extends LauncherDownloadModel {
    private static final String TAG = "GooglePlayDownloadModel";

    private final PackageInstaller mInstaller;

    /**
     * Maps session id to package name. An entry is added when a progress event or a cache refresh
     * first sees a session, and is removed in sessionCallbackFinished.
     */
    private static SparseArray<String> sActiveSessions =
            new SparseArray<String>(16);
    /**
     * Sessions appended by updateAndGetActiveSessionCache; clearSessionInfo is the only method
     * here that empties it.
     */
    private static List<PackageInstaller.SessionInfo> sSessionInfos =
            new ArrayList<PackageInstaller.SessionInfo>(16);
    /**
     * Callbacks are delivered through whatever ExecutorsEx.getWorker() returned at registration.
     */
    private final PackageInstaller.SessionCallback mCallback = new PackageInstaller.SessionCallback() {
        @Override
        public void onCreated(int sessionId) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "onCreated: sessionId: %d",
                    sessionId));
            pushSessionDisplayToLauncher(sessionId);
        }

        @Override
        public void onFinished(int sessionId, boolean success) {
            String packageName = sActiveSessions.get(sessionId);
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "onFinished: sessionId: %d, packageName: %s, success: %b",
                    sessionId, packageName, success));
            // The package is null when the session was never recorded. In that case no update is
            // sent, but the id is still removed.
            sessionCallbackFinished(success, packageName, sessionId);
        }

        @Override
        public void onProgressChanged(int sessionId, float progress) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "onProgressChanged: sessionId: %d, progress: %f",
                    sessionId, progress));
            if (mInstaller == null) {
                Logger.warn(TAG, "onProgressChanged installer is null.");
                return;
            }
            // If the installer returns no info for the id, the event is dropped.
            final PackageInstaller.SessionInfo sessionInfo = mInstaller.getSessionInfo(sessionId);
            if (sessionInfo == null) {
                Logger.info(TAG, "onProgressChanged: session info is null, " +
                        "maybe it's not pai info, return.");
                return;
            }
            sessionProgressChanged(sessionId, progress, sessionInfo);
        }

        @Override
        public void onBadgingChanged(int sessionId) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "onBadgingChanged: sessionId: %d", sessionId));
            pushSessionDisplayToLauncher(sessionId);
        }

        // Activity changes are ignored.
        @Override
        public void onActiveChanged(int sessionId, boolean active) {
        }
    };

    /**
     * With a null application there is no installer. The methods that use it then log and return
     * early, returning false or null where they return a value.
     */
    public GooglePlayDownloadModel(LauncherApplication application,
            IconCache iconCache) {
        super(application, iconCache);
        if (application != null) {
            mInstaller = application.getPackageManager().getPackageInstaller();
        } else {
            mInstaller = null;
        }
    }

    /**
     * push session display to launcher
     *
     * @param sessionId int
     */
    private void pushSessionDisplayToLauncher(int sessionId) {
        if (mInstaller == null) {
            Logger.warn(TAG, "onProgressChanged installer is null.");
            return;
        }
        final PackageInstaller.SessionInfo sessionInfo =
                mInstaller.getSessionInfo(sessionId);
        // A session without a package name cannot be matched to an item, so it is skipped.
        if (sessionInfo == null || sessionInfo.getAppPackageName() == null) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "pushSessionDisplayToLauncher: sessionId: %d, packageName: %s",
                sessionId, sessionInfo.getAppPackageName()));
        // Operation 23 carries only display data: the label when the session has one, and the
        // session icon flagged as changed. It carries no progress.
        DownloadInfo info = new DownloadInfo();
        info.buildDownloadId(sessionInfo.getAppPackageName());
        info.buildDownloadType(2);
        if (sessionInfo.getAppLabel() != null) {
            info.buildDownloadTitle(sessionInfo.getAppLabel().toString());
        }
        if (sessionInfo.getAppIcon() != null) {
            info.setDownloadIcon(sessionInfo.getAppIcon());
            info.setIsDownloadIconChanged(true);
        }
        info.setOper(23);
        handleDownloadUpdated(info);
    }

    /**
     * session progress changed
     * @param sessionId int
     * @param progress float
     * @param sessionInfo SessionInfo
     */
    private void sessionProgressChanged(int sessionId, float progress,
            PackageInstaller.SessionInfo sessionInfo) {
        String packageName = sessionInfo.getAppPackageName();
        // The first progress event for a session records its package; later events use the
        // recorded name instead.
        if (sActiveSessions.get(sessionInfo.getSessionId()) == null) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            sActiveSessions.put(sessionInfo.getSessionId(), packageName);
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "onProgressChanged: save packages: %s in session, sessionId: %d",
                    packageName, sessionInfo.getSessionId()));
        } else {
            packageName = sActiveSessions.get(sessionId);
        }
        // installer progress reaches 0.9 when the download is done, scale it to a full range
        float realProgress = progress / 0.9f;

        Logger.info(TAG, String.format(Locale.ENGLISH,
                "onProgressChanged: sessionId: %d, packageName: %s, progress: %f",
                sessionId, packageName, realProgress));
        DownloadInfo info = new DownloadInfo();
        info.buildDownloadId(packageName);
        info.buildDownloadType(2);
        // Example: installer progress 0.45 scales to 0.5 and is sent with operation 1. Progress of
        // 0.9 or more scales to 1.0 or above and is sent as operation 2, with progress fixed at
        // 1.0.
        if (realProgress < 1) {
            info.buildOper(1);
            info.setProgress(realProgress);
        } else {
            info.buildOper(2);
            info.setProgress(1.0f);
        }
        handleDownloadUpdated(info);
    }

    /**
     * call back finished
     * @param success boolean
     * @param packageName String
     * @param sessionId int
     */
    private void sessionCallbackFinished(boolean success, String packageName, int sessionId) {
        // Success sends operation 11. Failure sends operation 13 and resets progress to 0.
        if (packageName != null) {
            DownloadInfo info = new DownloadInfo();
            info.buildDownloadId(packageName);
            info.buildDownloadType(2);
            if (success) {
                info.buildOper(11);
                handleDownloadUpdated(info);
            } else {
                info.buildOper(13);
                info.setProgress(0.0f);
                handleDownloadUpdated(info);
            }
        }
        // Removed whether or not an update was sent, so finished sessions do not stay in the map.
        sActiveSessions.remove(sessionId);
    }

    /**
     * push sessionInfo to cache
     * @param sessionInfo SessionInfo
     */
    private void pushSessionInfoToCache(PackageInstaller.SessionInfo sessionInfo) {
        // Sessions without a package name are not cached, so a lookup by name can never match
        // them.
        String packageName = sessionInfo.getAppPackageName();
        if (packageName == null) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "sSessionInfos.add sessionInfo : %s, sessionId = %d",
                packageName, sessionInfo.getSessionId()));
        sSessionInfos.add(sessionInfo);
    }

    /**
     * update and get active session cache
     */
    public void updateAndGetActiveSessionCache() {
        if (mInstaller == null) {
            Logger.warn(TAG, "updateAndGetActiveSessionCache installer is null.");
            return;
        }
        // Each call appends every session that has a package name to sSessionInfos without
        // clearing the list first. It also records in sActiveSessions any session id that is not
        // yet mapped, and keeps existing mappings.
        List<PackageInstaller.SessionInfo> list = mInstaller.getAllSessions();
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "updateAndGetActiveSessionCache : size = %d",
                list.size()));
        for (PackageInstaller.SessionInfo sessionInfo : list) {
            if (sessionInfo == null) {
                continue;
            }
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "updateAndGetActiveSessionCache : pkgName = %s, sessionId = %d",
                    sessionInfo.getAppPackageName(), sessionInfo.getSessionId()));
            pushSessionInfoToCache(sessionInfo);
            if (sessionInfo.getAppPackageName() != null &&
                    sActiveSessions.get(sessionInfo.getSessionId()) == null) {
                sActiveSessions.put(sessionInfo.getSessionId(), sessionInfo.getAppPackageName());
            }
        }
    }

    /**
     * preset application
     * @param packageName String
     * @return boolean
     */
    public boolean isPresetApp(String packageName) {
        //for debug, return true.
        if (DownloadCutManager.DEBUG_PAI) {
            // While DownloadCutManager.DEBUG_PAI is set, every package counts as preset, even a
            // null or empty name.
            return true;
        }

        if (mInstaller == null || TextUtils.isEmpty(packageName)) {
            Logger.err(TAG, "isPresetApp return false because pkg name is null.");
            return false;
        }

        // Searches only the cached sSessionInfos, so the result stays false until
        // updateAndGetActiveSessionCache has cached a matching session.
        return getPreloadSessoinInfo(packageName) == null ? false : true;
    }

    /**
     * Empties both static collections, which every instance shares.
     */
    public void clearSessionInfo() {
        if (sSessionInfos != null) {
            sSessionInfos.clear();
            sActiveSessions.clear();
        }
    }

    /**
     * register installer session callback
     */
    public void registerInstallerSessionCallback() {
        if (mInstaller == null) {
            Logger.err(TAG, "registerInstallerSessionCallback failed, installer is null");
            return;
        }
        Logger.info(TAG, "register installer session callback");
        mInstaller.registerSessionCallback(mCallback, ExecutorsEx.getWorker());
    }

    /**
     * unregister installer session callback
     */
    public void unregisterInstallerSessionCallback() {
        if (mInstaller == null) {
            Logger.err(TAG, "unregisterInstallerSessionCallback failed, installer is null");
            return;
        }
        Logger.info(TAG, "unregister installer session callback");
        // Needs the same callback object that was registered, and the final mCallback field
        // provides it.
        mInstaller.unregisterSessionCallback(mCallback);
    }

    /**
     * preload Sessoin Info
     *
     * @param packageName String
     * @return SessionInfo
     */
    private PackageInstaller.SessionInfo getPreloadSessoinInfo(String packageName) {
        if (sSessionInfos == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        // Returns the first cached session whose package name matches, ignoring case.
        for (PackageInstaller.SessionInfo sessionInfo : sSessionInfos) {
            if (sessionInfo != null && packageName.equalsIgnoreCase(
                    sessionInfo.getAppPackageName())) {
                return sessionInfo;
            }
        }
        return null;
    }

    /**
     * preset application saved to db
     *
     * @param context Context
     * @param values ContentValues
     * @param packageName String
     * @param isMarketIntent boolean
     */
    public void savePresetAppInfoToDb(Context context,
            ContentValues values, String packageName, boolean isMarketIntent) {
        // Writes nothing unless values is non-null and the package is preset. For a non-market
        // intent, the title comes from the cached session label, or from the download_wait string
        // when there is no label; a market intent keeps its title. The row is then marked with app
        // type 2, the package as download id, and status 0.
        if (values != null && isPresetApp(packageName)) {
            if (!isMarketIntent) {
                PackageInstaller.SessionInfo sessionInfo = getPreloadSessoinInfo(packageName);
                if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getAppLabel())) {
                    values.put("title", sessionInfo.getAppLabel().toString());
                } else if (context != null) {
                    values.put("title",
                            context.getResources().getString(R.string.download_wait));
                }
            }
            values.put("downloadAppType", 2);
            values.put("downloadAppId", packageName);
            values.put("downloadStatus", 0);
        }
    }

    /**
     * preset application icon saved to db
     *
     * @param values ContentValues
     * @param packageName String
     */
    public void savePresetAppIconToDb(ContentValues values, String packageName) {
        if (isPresetApp(packageName) && values != null) {
            PackageInstaller.SessionInfo sessionInfo = getPreloadSessoinInfo(packageName);
            // Writes only when the cached session has an icon. It then sets icon type 3 and stores
            // the bitmap taken from a BitmapDrawable wrapped around that icon.
            if (sessionInfo != null && sessionInfo.getAppIcon() != null) {
                BitmapDrawable drawable = new BitmapDrawable(sessionInfo.getAppIcon());
                values.put("iconType", 3);
                Bitmap bitmap = drawable.getBitmap();
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "savePresetAppIconToDb writeDownloadBitmap %s", sessionInfo));
                ItemInfo.writeDownloadBitmap(values, bitmap);
            }
        }
    }

    /**
     * get preset app icon and return this icon
     * @param packageName String
     * @return icon Bitmap
     */
    public Bitmap getPresetAppIcon(String packageName) {
        if (mInstaller == null || TextUtils.isEmpty(packageName)) {
            Logger.err(TAG, "getPresetAppIcon failed, install is null or packageName is null");
            return null;
        }

        // Unlike the cached lookups, this asks the installer for its current sessions and matches
        // the package name exactly, case included. The first match wins, even if its icon is null.
        List<PackageInstaller.SessionInfo> list = mInstaller.getAllSessions();
        for (PackageInstaller.SessionInfo sessionInfo : list) {
            if (sessionInfo == null) {
                continue;
            }
            if (TextUtils.equals(packageName, sessionInfo.getAppPackageName())) {
                return sessionInfo.getAppIcon();
            }
        }
        return null;
    }

    /**
     * google play 's deepLink opern
     *
     * @param context Context
     * @param v View
     * @param packageName String
     */
    public static void startMarketIntentForPackage(Context context, View v, String packageName) {
        // Returns silently when any argument is null or when the view's tag is not an ItemInfo,
        // because the start call needs that item.
        if (context == null) {
            return;
        }
        if (v == null) {
            return;
        }
        if (packageName == null) {
            return;
        }
        Object tag = v.getTag();
        if (!(tag instanceof ItemInfo)) {
            return;
        }
        ItemInfo info = (ItemInfo) tag;
        Intent marketIntent = getMarketIntent(packageName);
        // setPackage limits the view intent to the com.android.vending package, and
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the target.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        marketIntent.setPackage("com.android.vending");

        ActivityUtil.startActivitySafely(context, v, marketIntent, info);
    }

    /**
     * get play market intent
     *
     * @param packageName String
     * @return  Intent
     */
    private static Intent getMarketIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW)
                .setData(new Uri.Builder()
                        .scheme("market")
                        .authority("details")
                        .appendQueryParameter("id", packageName)
                        .build());
    }
}
