/*
 * Keeps the download items of the launcher (app shortcuts and widgets for packages being
 * downloaded or installed) in step with download events and package broadcasts. onReceive filters
 * package added, removed and data-cleared broadcasts and maps them to an operation code on a fresh
 * DownloadInfo; handleDownloadUpdated takes an already filled DownloadInfo. Both run a
 * DownloadUpdatedTask on the thread pool. Under a lock on the active LauncherApplication, each
 * task changes the AllIdleAppsList for its operation, swaps out the removed, added and modified
 * lists, and posts them to the main-thread handler. There they are bound through the LauncherModel
 * callbacks, or queued as pending updates while the loader runs. initialize and setModle must be
 * called before tasks reach their bind steps, because the posted code reads mCallbacks and mModel
 * directly.
 */
package com.huawei.android.launcher.download;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.android.launcher.AllIdleAppsList;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherDeferredHandler;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderManager;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsUtils;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.PendingPackageUpdatedTask;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.monitor.ExceptionMonitor;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.settings.ConfigSettings;
import com.huawei.android.launcher.utils.IndentingPrintWriter;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.external.KidsModeAppUtils;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.hsl.HslAppManager;

import java.io.CharArrayWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives package broadcasts and keeps the download items of the model up to date.
 */
public class LauncherDownloadModel extends BroadcastReceiver {
    /**
     * The application instance. DownloadUpdatedTask.run passes it as the Context for every list
     * update and event handler.
     */
    protected final LauncherApplication mApp;

    /**
     * Operation code of the most recently constructed DownloadUpdatedTask, shared by all tasks of
     * this model. It starts at -1, so the first task whose op is above 2 is recorded by the
     * exception monitor. After that, only a change of op in a row is recorded again.
     */
    private int mLastOp = -1;

    /**
     * Download items of this model: app and widget download data, the set of packages marked
     * installing, and the removed, added and modified lists that tasks hand to the UI. It is
     * created once in the constructor and never replaced; clearItems only empties it.
     */
    private AllIdleAppsList mAllIdleDownloadsList;

    /**
     * Set through setModle. The posted bind code reads it to check whether the loader task is
     * running and to queue pending updates, and handleAppAdded and handleAddApps add items to its
     * app list.
     */
    private LauncherModel mModel;

    /**
     * Bound to the main looper, so every bind posted through it runs on the main thread.
     * addLauncherIdle also registers it as an idle handler on the calling thread's queue.
     */
    private LauncherDeferredHandler mHandler = new LauncherDeferredHandler(Looper.getMainLooper());

    /**
     * Kept weak so this model does not hold the launcher alive. Posted bind code compares the
     * callbacks captured when the task ran with the current referent and drops its work when they
     * differ.
     */
    private WeakReference<LauncherModel.Callbacks> mCallbacks;

    /**
     * build a LauncherDownloadModel.
     *
     * @param app
     * @param iconCache
     */
    public LauncherDownloadModel(LauncherApplication app, IconCache iconCache) {
        mApp = app;
        mAllIdleDownloadsList = new AllIdleAppsList(iconCache);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action is logged and ignored.
        if (intent == null) {
            Logger.err("LauncherDownloadModel ", "intent is null");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            Logger.err("LauncherDownloadModel ", "intent action is null");
            return;
        }
        // The action is trimmed before it is compared. Only the three package actions reach
        // handlePackageAction; every other action is ignored without logging.
        String newAction = action.trim();
        if (newAction.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)
                || newAction.equals(Intent.ACTION_PACKAGE_REMOVED)
                || newAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Logger.info("LauncherDownloadModel ",
                    String.format(Locale.ENGLISH, "onReceive intent=%s", intent));
            handlePackageAction(context, intent, newAction);
        }
    }

    /**
     * init mCallbacks.
     *
     * @param callbacks
     */
    public void initialize(LauncherModel.Callbacks callbacks) {
        // Only a weak reference is kept. A later call replaces it, and work posted by tasks that
        // captured the old callbacks is then dropped by the identity checks in the bind code.
        mCallbacks = new WeakReference<>(callbacks);
    }

    /**
     * get Launcher.
     *
     * @return Launcher
     */
    public Launcher getLauncher() {
        // Returns null before initialize, after the referent has been collected, or when the
        // callbacks are not a Launcher.
        if (mCallbacks != null) {
            LauncherModel.Callbacks callbacks = mCallbacks.get();
            if (callbacks instanceof Launcher) {
                return (Launcher) callbacks;
            }
        }
        return null;
    }

    /**
     * Check if this package is already added to db.
     *
     * @param context
     * @param packageName
     * @return boolean
     */
    public static boolean checkIfExitInDb(Context context, String packageName,
            UserHandleCompat userHandle, int itemType) {
        // Returns false for a null context or package name, when no row matches, and when the
        // query throws, because every exception is logged and swallowed here.
        boolean isExits = false;

        if (context == null || packageName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Rows store the profile as the user's serial number, so the user handle is converted
            // to that number for the profileId column.
            String serialNumber = String.valueOf(
                    UserInfoCache.getInstance().getUserSerialNumber(
                            UserManagerCompat.getInstance(context), userHandle));
            // Matches rows whose downloadAppId equals the trimmed package name and whose itemType
            // equals the argument. handleDownloadRunningEvent passes 6 for the app check and 8
            // before it updates a widget.
            cursor = context.getContentResolver().query(
                    LauncherSettings.Favorites.getFavoriteContentUri(""),
                    null,
                    "downloadAppId = ? and itemType = ? and profileId = ?",
                    new String[] { packageName.trim(), String.valueOf(itemType), serialNumber },
                    null);
            // Any number of matching rows counts as found; the count is not otherwise used.
            if (cursor != null && cursor.getCount() > 0) {
                isExits = true;
            }
        } catch (SQLiteException ex) {
            Logger.err("LauncherDownloadModel ", "checkIfExitInDb. Database error.");
        } catch (Exception ex) {
            Logger.err("LauncherDownloadModel ", "checkIfExitInDb. Failed");
        } finally {
            // The cursor is closed in finally. A failing close is only logged, so it cannot change
            // the returned result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Logger.err("LauncherDownloadModel ", "checkIfExitInDb cursor close exception");
                }
            }
        }
        return isExits;
    }

    /**
     * clearItems.
     */
    public void clearItems() {
        mAllIdleDownloadsList.clear();
    }

    /**
     * addLauncherIdle.
     */
    public void addLauncherIdle() {
        // Looper.myQueue uses the calling thread's queue, so mHandler's idle callback runs
        // whenever that thread goes idle. The call needs a thread that has a Looper.
        Looper.myQueue().addIdleHandler(mHandler);
    }

    /**
     * handleDownloadUpdated.
     *
     * @param info
     */
    protected void handleDownloadUpdated(DownloadInfo info) {
        // The info keeps the operation code it already carries. It runs through the same task
        // pipeline as the broadcasts, on the shared pool rather than the caller's thread.
        Executors.THREAD_POOL_EXECUTOR.execute(new DownloadUpdatedTask(info));
    }

    /**
     * The download type comes from the runtime class of this model, tested in this order: type 1,
     * then 5, 2, 3 and 4. An instance of several of these classes gets the first match. A plain
     * LauncherDownloadModel matches none and returns false, so it ignores every package broadcast.
     */
    private boolean checkDownloadType(DownloadInfo info) {
        boolean isChecked = true;
        if (this instanceof HwAppMarketDownloadModel) {
            info.setDownloadType(1);
        } else if (this instanceof HwGameBoxDownloadModel) {
            info.setDownloadType(5);
        } else if (this instanceof GooglePlayDownloadModel) {
            info.setDownloadType(2);
        } else if (this instanceof HwCloudBackupDownloadModel) {
            info.setDownloadType(3);
        } else if (this instanceof LowFrequencyAppDownloadModel) {
            info.setDownloadType(4);
        } else {
            isChecked = false;
        }
        return isChecked;
    }

    private void handlePackageAction(Context context, Intent intent, String newAction) {
        // A fresh info is built for each broadcast. Its user defaults to the current user, so the
        // lookups below only match items of that user.
        DownloadInfo info = new DownloadInfo();
        if (!checkDownloadType(info)) {
            Logger.warn("LauncherDownloadModel ",
                    "checkDownloadType return false. the appName is:"
                    + info.mAppName);
            return;
        }
        Uri data = intent.getData();
        // For package broadcasts the data URI has the form "package:<name>", and its
        // scheme-specific part is the package name itself.
        String packageName = data.getSchemeSpecificPart();
        // For this package a home settings flag is refreshed first. The broadcast then goes
        // through the normal handling below.
        if ("com.huawei.intelligent".equals(packageName)) {
            HomeMoreSettingsUtils.updateIsSupportAddFa2Hiboard();
        }

        // These two package names are handled apart from everything else, in any model whose
        // download type is set. Removal maps to a clear operation and adding maps to op 11.
        boolean isSpecialPackage = "com.huawei.appmarket".equals(packageName)
                || "com.huawei.gamebox".equals(packageName);
        if (isSpecialPackage) {
            boolean isReplacing = IntentUtils.getIntentBooleanExtra(intent, Intent.EXTRA_REPLACING, false);
            handleSpecialPackageAction(isReplacing, newAction, info, packageName);
            return;
        }

        // Data clearing of the launcher's own package name becomes a clear operation: op 25 in
        // HwGameBoxDownloadModel and op 20 in every other model. Data clearing of other packages,
        // and removal of a package that is not special, start no task.
        if (newAction.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
            if ("com.huawei.android.launcher".equals(packageName)) {
                if ((this instanceof HwGameBoxDownloadModel)) {
                    info.setOper(25);
                } else {
                    info.setOper(20);
                }
                Executors.THREAD_POOL_EXECUTOR.execute(new DownloadUpdatedTask(info));
                return;
            }
        } else if (newAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // An added package is matched against the existing download items of this user in
            // dealPackageAddedAction.
            dealPackageAddedAction(context, info, packageName);
            return;
        }
    }

    private void dealPackageAddedAction(Context context, DownloadInfo info, String packageName) {
        // In a type 2 model, an added package with an app or widget download item for this user
        // gets op 12. That runs the install-end path, which adds the installed app and its
        // widgets.
        if (info.getDownloadType() == 2) {
            boolean isDownload = mAllIdleDownloadsList.findDownload(
                    mAllIdleDownloadsList.getAllAppData(), packageName, info.mUser);
            boolean isDownloadWidget = mAllIdleDownloadsList.findDownloadWidget(
                    mAllIdleDownloadsList.widgetData, packageName, info.mUser);
            if (isDownload || isDownloadWidget) {
                info.buildDownloadId(packageName)
                    .buildOper(12);
                Executors.THREAD_POOL_EXECUTOR.execute(new DownloadUpdatedTask(info));
            }
        } else {
            // Other types compare the installing mark set by op 10 with the presence of an app
            // item. An item that exists but was never marked installing gets op 3, the failure
            // path, which removes it for types 1, 3, 4 and 5. A marked item gets op 11 with the
            // installing title. With no item, nothing happens.
            boolean isInstalling = mAllIdleDownloadsList.findInstalling(
                    new UserAppPackage(packageName, info.mUser));
            boolean isDownload = mAllIdleDownloadsList.findDownload(
                    mAllIdleDownloadsList.getAllAppData(), packageName, info.mUser);
            if (!isInstalling && isDownload) {
                info.buildDownloadId(packageName)
                    .buildOper(3);
                Logger.warn("LauncherDownloadModel ",
                        "install package success, but package is not in install list, delete from desk!");
                Executors.THREAD_POOL_EXECUTOR.execute(new DownloadUpdatedTask(info));
            } else if (getAllIdleAppsList().findInstalling(new UserAppPackage(packageName,
                    info.mUser))
                    && getAllIdleAppsList().findDownload(
                    mAllIdleDownloadsList.getAllAppData(), packageName, info.mUser)) {
                info.buildDownloadId(packageName)
                    .buildOper(11)
                    .buildDownloadTitle(context.getResources().getString(R.string.download_installing));
                Executors.THREAD_POOL_EXECUTOR.execute(new DownloadUpdatedTask(info));
            }
        }
    }

    private void handleSpecialPackageAction(boolean isReplacing, String action,
                                            DownloadInfo info, String packageName) {
        // Null arguments are logged and ignored.
        if (packageName == null || action == null) {
            Logger.warn("LauncherDownloadModel ", "The input parameter is empty.");
            return;
        }

        // A removal with EXTRA_REPLACING is the first half of an update of that package, so it is
        // ignored. A real removal falls through to the clear operation.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && isReplacing) {
            Logger.info("LauncherDownloadModel ",
                    String.format(Locale.ENGLISH, "packageName=%s is update return!", packageName));
            return;
        }

        // Adding maps to op 11 for either package. Removal or data clearing maps to op 25 or op 20
        // by package name, the same codes handlePackageAction uses when the launcher's own data is
        // cleared.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            info.setOper(11);
        } else if (packageName.equals("com.huawei.gamebox")) {
            info.setOper(25);
        } else if (packageName.equals("com.huawei.appmarket")) {
            info.setOper(20);
        } else {
            Logger.info("LauncherDownloadModel ",
                    String.format(Locale.ENGLISH, "packageName=%s is not special package", packageName));
        }

        // The package name becomes the download id. The task constructor may still replace the op
        // with 22 when the package is a hidden icon.
        info.setDownloadId(packageName);
        Executors.THREAD_POOL_EXECUTOR.execute(new DownloadUpdatedTask(info));
    }

    /**
     * Delete download from CloudFolder when appmarket already download app.
     *
     * @param packageName packageName that been downloaded
     * @param context Context
     * @param user Current User
     */
    @SuppressLint("PreferForInArrayList")
    private void deleteDownloadFromCloudFolder(String packageName, Context context, UserHandleCompat user) {
        // Only live folders, as judged by CloudFolderUtil, are searched. Each folder is handled
        // separately, so one package can be removed from several folders.
        Map<Long, FolderInfo> folders = LauncherModel.getFolders();
        for (Map.Entry<Long, FolderInfo> entry : folders.entrySet()) {
            if (entry == null) {
                continue;
            }
            FolderInfo folderInfo = entry.getValue();
            if (!CloudFolderUtil.isLiveFolder(folderInfo)) {
                continue;
            }
            deleteShotcutInfoFromCloudFolder(packageName, context, user, folderInfo);
        }
    }

    private void deleteShotcutInfoFromCloudFolder(String packageName, Context context,
                                                  UserHandleCompat user, FolderInfo folderInfo) {
        // Matches are collected first and deleted afterwards, so the folder's shortcut list is not
        // changed while it is being iterated.
        ArrayList<ShortcutInfo> liveFolderShortcutInfoList =
                new ArrayList<>(folderInfo.getFolderShortcutCount());
        for (ShortcutInfo shortcut : folderInfo.getFolderShortcutList()) {
            Intent intent = shortcut.mIntent;
            if (intent == null) {
                continue;
            }
            // The package is read from the intent extra spelled "packagname". Both sides are
            // trimmed before comparing, and the shortcut's user must also equal the given user.
            String packName = IntentUtils.getIntentStringExtra(intent, "packagname", "");
            boolean isTrimedPack = packName != null && packName.trim().equals(packageName.trim());
            if (isTrimedPack && user.equals(shortcut.getUser())) {
                liveFolderShortcutInfoList.add(shortcut);
            }
        }
        int size = liveFolderShortcutInfoList.size();
        Logger.ii("LauncherDownloadModel ", String.format(Locale.ENGLISH,
                        "after download from appmarket with:%s, delete shortcut from cloud folder the size is:%d",
                        packageName, size));
        // Each match is removed from the folder and from the launcher database.
        for (ShortcutInfo shortcutInfo : liveFolderShortcutInfoList) {
            folderInfo.deleteWhileAlreadyDownloadInAppMarket(shortcutInfo);
            ModelWriter.deleteItemFromDatabase(context, shortcutInfo);
        }
    }

    /**
     * get download icon from icon cache, then fill the icon to info.
     *
     * @param context content
     * @param info loader info struct entity
     */
    protected void getDownloadIcon(Context context, DownloadInfo info) {
        // The base implementation only logs and leaves the info's icon unchanged. The install and
        // download-running paths call it just before they update or add an app item, so an
        // overriding model can fill the icon there.
        Logger.verbose("LauncherDownloadModel getDownloadIcon");
    }

    /**
     * Called before added items are bound. It does nothing without a launcher, without a drag
     * controller, or when no drag is running.
     */
    private static void cancelDragIfNeed(Launcher launcher, LauncherModel.Callbacks callbacks) {
        if (launcher != null) {
            DragController dragController = launcher.getDragController();
            if ((dragController != null) && (dragController.isDragging())) {
                callbacks.cancelDrag();
            }
        }
    }

    public AllIdleAppsList getAllIdleAppsList() {
        return mAllIdleDownloadsList;
    }

    public WeakReference<LauncherModel.Callbacks> getCallbacks() {
        return mCallbacks;
    }

    public LauncherModel getModle() {
        return mModel;
    }

    /**
     * Must be set before tasks reach their bind steps, which read mModel directly.
     */
    public void setModle(LauncherModel model) {
        this.mModel = model;
    }

    /**
     * Handles one download or package event. It is constructed on the caller's thread, where the
     * op is resolved and logged, and run on a pool or worker thread. It holds the info, the op
     * fixed at construction, and a flag that the install-success path sets and the posted
     * modified-items bind reads.
     */
    public class DownloadUpdatedTask implements Runnable {
        private DownloadInfo mDownloadInfo;

        /**
         * Copied from the info at construction and never changed afterwards. Later changes to the
         * info's op, such as the type 2 failure reset, therefore change neither the dispatch nor
         * the op 21 checks in the removal binds.
         */
        private int mOp;

        /**
         * Set only by handleInstallSuccessEvent. The posted modified-items bind then removes the
         * package's shortcuts from live folders.
         */
        private boolean mIsShouldDeleteFromCloudFolder = false;

        public DownloadUpdatedTask(DownloadInfo downloadInfo) {
            mOp = downloadInfo.getOper();
            mDownloadInfo = downloadInfo;

            // hidden apps get a dedicated operation
            if (HiddenIconsManager.getInstance().isHiddenIcon(mDownloadInfo.getDownloadId())) {
                // Op 22 matches no branch in handleTaskOperation, so a hidden package changes no
                // download item and only flushes pending list changes.
                mOp = 22;
                Logger.info("LauncherDownloadModel ",
                        String.format(Locale.ENGLISH, "DownloadUpdatedTask The package %s is HiddenIcon package!",
                                mDownloadInfo.getDownloadId()));
            }

            Logger.info("LauncherDownloadModel ",
                    String.format(Locale.ENGLISH, "DownloadUpdatedTask  %s ", mDownloadInfo));
            // The event is recorded only when its op is above 2 and differs from the previous
            // task's op. Example: ops 1, 10, 10, 11 in a row record the first 10 and the 11; op 1
            // and the repeated 10 are skipped.
            if ((mLastOp != mOp) && (mOp > 2)) {
                ExceptionMonitor.getInstance().record(mDownloadInfo.getDownloadId()
                        + " " + mDownloadInfo.getDownloadTitle()
                        + " type:" + mDownloadInfo.getDownloadType() + " op:" + mOp
                        + " retry:" + mDownloadInfo.getRetry()
                        + " " + String.valueOf(mDownloadInfo.mUser)
                        + " AppName :" + mDownloadInfo.getAppName());
            }
            // Updated even when nothing is recorded. For example, an op 1 between two op 10 events
            // lets the second op 10 be recorded again.
            mLastOp = mOp;
        }

        private void handleTaskOperation(Context context, Launcher launcher,
                LauncherModel.Callbacks callbacks) {
            // Dispatch on the op fixed at construction. Ops 0, 1, 2 and 4 share the
            // download-running handler. Ops 3 and 5 share the failure handler, and op 13 uses it
            // too after the uninstall check. Any op not listed, such as 22, falls through and
            // changes nothing.
            if ((mOp == 0)
                    || (mOp == 1)
                    || (mOp == 2)
                    || (mOp == 4)) {
                handleDownloadRunningEvent(context, launcher);
            } else if (mOp == 3 || mOp == 5) {
                handleDownloadOrInstallFailedEvent(context);
            } else if (mOp == 10) {
                handleInstallRunningEvent(context);
            } else if (mOp == 11) {
                handleInstallSuccessEvent(context);
            } else if (mOp == 12) {
                handleInstallSuccessEndEvent(context, callbacks);
            } else if (mOp == 13) {
                // Before the shared failure handling, op 13 lets HslAppManager run its uninstall
                // handling when both of its checks hold for this package.
                if (HslAppManager.isSupportHsl() && HslAppManager.isOverseasWps(mDownloadInfo.getDownloadId())) {
                    HslAppManager.handleUnInstallAction();
                }
                handleDownloadOrInstallFailedEvent(context);
            } else if (mOp == 20) {
                handleAppMarketClearEvent();
            } else if (mOp == 25) {
                handleGameBoxClearEvent();
            } else if (mOp == 23) {
                handleIconOrTitleChanged(context);
            } else if (mOp == 21) {
                // Op 21 only drops the package's cloud app cache entry. The removal binds posted
                // later skip their exit-download calls for this op.
                mAllIdleDownloadsList.removeCloudAppCache(mDownloadInfo.getDownloadId());
            } else if (mOp == 24) {
                // Op 24 drops every installing mark and then every download item of this list.
                mAllIdleDownloadsList.removeAllInstalling();
                mAllIdleDownloadsList.removeAllDownload();
            }
        }

        private void handleDownloadList(Context context, Launcher launcher,
                LauncherModel.Callbacks callbacks) {
            // A null list means nothing to bind for that kind. modifyCuts and modifyNoCuts are
            // always created, so handleModified can test their sizes without null checks.
            List<ShortcutInfo> removeList = null;
            ArrayList<LauncherAppWidgetInfo> removeWidgetList = null;
            List<ShortcutInfo> addList = null;
            ArrayList<LauncherAppWidgetInfo> addWidgetList = null;
            ArrayList<ShortcutInfo> modifyCuts = null;
            ArrayList<ShortcutInfo> modifyNoCuts = null;
            ArrayList<LauncherAppWidgetInfo> modifyWidgetList = null;
            // Each non-empty list is taken and replaced with a fresh one while run holds the
            // application lock. Items that reach the fresh list later are left for a later task.
            int removeListSize = mAllIdleDownloadsList.removed.size();
            if (removeListSize > 0) {
                removeList = mAllIdleDownloadsList.removed;
                mAllIdleDownloadsList.removed = new CopyOnWriteArrayList<>();
            }
            int removeWidgetListSize = mAllIdleDownloadsList.widgetRemoved.size();
            if (removeWidgetListSize > 0) {
                removeWidgetList = mAllIdleDownloadsList.widgetRemoved;
                // The widget lists are replaced with plain ArrayLists of initial capacity 16,
                // while the app lists get CopyOnWriteArrayLists.
                mAllIdleDownloadsList.widgetRemoved = new ArrayList<>(16);
            }

            modifyCuts = new ArrayList<>(16);
            modifyNoCuts = new ArrayList<>(16);
            int modifiedSize = mAllIdleDownloadsList.modified.size();
            if (modifiedSize > 0) {
                // The modified items are split into download cuts and other items before the list
                // is replaced.
                handleAppModified(modifyCuts, modifyNoCuts);
                mAllIdleDownloadsList.modified = new CopyOnWriteArrayList<>();
            }
            int modifiedWidgetListSize = mAllIdleDownloadsList.widgetModified.size();
            if (modifiedWidgetListSize > 0) {
                modifyWidgetList = mAllIdleDownloadsList.widgetModified;
                mAllIdleDownloadsList.widgetModified = new ArrayList<>(16);
            }

            int addListSize = mAllIdleDownloadsList.added.size();
            if (addListSize > 0) {
                // handleAppAdded swaps the added list itself and also registers the items in the
                // model.
                addList = handleAppAdded();
            }
            int addWidgetListSize = mAllIdleDownloadsList.widgetAdded.size();
            if (addWidgetListSize > 0) {
                addWidgetList = mAllIdleDownloadsList.widgetAdded;
                mAllIdleDownloadsList.widgetAdded = new ArrayList<>(16);
            }

            // Without callbacks, the lists swapped above are not bound by this task. When
            // kids-mode auto sort is on, the package is handed to KidsModeAppUtils instead.
            if (isLauncherNotExistWhenDownloading(callbacks)) {
                return;
            }
            // Removals are posted to mHandler first, then additions, then modifications.
            handleRemoved(callbacks, removeList, removeWidgetList);
            handleAdded(launcher, callbacks, addList, addWidgetList);
            handleModified(context, callbacks, modifyCuts, modifyNoCuts, modifyWidgetList);
        }

        private boolean isLauncherNotExistWhenDownloading(LauncherModel.Callbacks callbacks) {
            if (callbacks == null) {
                Logger.warn("LauncherDownloadModel ",
                        "Nobody to tell about the new app. Launcher is probably loading.");
                if (!KidsModeAppUtils.isKidsModeAutoSortOn()) {
                    return true;
                }
                KidsModeAppUtils.addPackage(mDownloadInfo.getDownloadId());
                return true;
            }
            return false;
        }

        private void handleRemoved(LauncherModel.Callbacks callbacks,
                List<ShortcutInfo> removeList, ArrayList<LauncherAppWidgetInfo> removeWidgetList) {
            if (removeList != null) {
                handleRemovedCallback(callbacks, removeList);
            }

            if (removeWidgetList != null) {
                handleWidgetRemovedCallback(callbacks, removeWidgetList);
            }
        }

        private void handleAdded(Launcher launcher, LauncherModel.Callbacks callbacks,
                List<ShortcutInfo> addList, ArrayList<LauncherAppWidgetInfo> addWidgetList) {
            if (addList != null) {
                handleAddedCallback(launcher, callbacks, addList);
            }
            if (addWidgetList != null) {
                handleWidgetAddedCallback(launcher, callbacks, addWidgetList);
            }
        }

        private void handleModified(Context context, LauncherModel.Callbacks callbacks,
                ArrayList<ShortcutInfo> modifyCuts, ArrayList<ShortcutInfo> modifyNoCuts,
                ArrayList<LauncherAppWidgetInfo> modifyWidgetList) {
            if ((modifyCuts.size() > 0) || (modifyNoCuts.size() > 0)) {
                    handleModifiedCallback(context, callbacks, modifyCuts, modifyNoCuts);
            }

            if (modifyWidgetList != null) {
                handleWidgetModifiedCallback(callbacks, modifyWidgetList);
            }
        }

        @Override
        public void run() {
            // Launcher and callbacks are read once here and captured by all posted bind code. That
            // code compares them with the current callbacks before it acts.
            LauncherApplication app = mApp;

            Launcher launcher = getLauncher();
            LauncherModel.Callbacks callbacks = null;

            if (mCallbacks != null) {
                callbacks = mCallbacks.get();
            }

            // lock on the application instance while the lists are updated
            synchronized (LauncherApplication.getActiveInstance()) {
                // The operation runs first and fills the lists, and handleDownloadList then hands
                // them to the UI in the same run under the same lock.
                handleTaskOperation(app, launcher, callbacks);
                handleDownloadList(app, launcher, callbacks);
                // After the lists are handled, DownloadCutManager is asked on a worker thread
                // whether it can stop listening for install events.
                ExecutorsEx.runOnWorkerThread(new TaskWrapper(() ->
                    DownloadCutManager.getInstance().stopListenPaiInstallEventIfNeed(),
                    "LauncherDownloadModel.run"));
            }
        }

        private void handleModifiedCallback(Context context, LauncherModel.Callbacks callbacks, ArrayList<ShortcutInfo> modifyCuts,
                ArrayList<ShortcutInfo> modifyNoCuts) {
            final ArrayList<ShortcutInfo> modifiedCuts = modifyCuts;
            final ArrayList<ShortcutInfo> modifiedNoCuts = modifyNoCuts;
            mHandler.post(() -> {
                LauncherModel.Callbacks cb = null;
                if (mCallbacks != null) {
                    cb = mCallbacks.get();
                }
                // Drops the bind when the callbacks were replaced or collected after the task
                // captured them.
                if ((callbacks != cb) || (cb == null)) {
                    return;
                }

                // Download cut items get a download-start bind. Unlike the add, remove and widget
                // binds, this bind does not wait for or queue behind the loader task.
                if (modifiedCuts.size() > 0) {
                    // Folder cleanup runs only after an install success, and only when cloud
                    // folders or continuity folders are enabled. It runs before download start is
                    // set for the modified cuts.
                    if (mIsShouldDeleteFromCloudFolder
                            && (ConfigSettings.isCloudFolderEnabled() || Settings.isContinuityFolderEnabled())) {
                        deleteDownloadFromCloudFolder(mDownloadInfo.getDownloadId(), context, mDownloadInfo.getUser());
                    }
                    callbacks.setDownloadStart(modifiedCuts);
                }
                if (modifiedNoCuts.size() > 0) {
                    // Modified items that are not download cuts are bound as added or updated
                    // apps.
                    callbacks.bindAppsAddedOrUpdated(modifiedNoCuts);
                }

            });
        }

        private void handleWidgetModifiedCallback(LauncherModel.Callbacks callbacks, ArrayList<LauncherAppWidgetInfo> modifiedWidget) {
            final ArrayList<LauncherAppWidgetInfo> modifiedWidgets = modifiedWidget;
            mHandler.post(() -> {
                LauncherModel.Callbacks cb = null;
                if (mCallbacks != null) {
                    cb = mCallbacks.get();
                }

                if ((callbacks == cb) && (cb != null)) {
                    // While the loader task runs, modified widgets are dropped rather than queued
                    // as pending updates.
                    if (mModel.isLoaderTaskRunning()) {
                        return;
                    } else if (modifiedWidgets.size() > 0) {
                        callbacks.setDownloadWidgetStart(modifiedWidgets);
                    }
                }

            });
        }

        private void handleAddedCallback(Launcher launcher, LauncherModel.Callbacks callbacks, List<ShortcutInfo> addList) {
            final List<ShortcutInfo> added = addList;
            mHandler.post(() -> {
                LauncherModel.Callbacks cb = null;
                if (mCallbacks != null) {
                    cb = mCallbacks.get();
                }

                if ((callbacks == cb) && (cb != null)) {
                    // Any drag in progress is cancelled before the added items are bound or
                    // queued.
                    cancelDragIfNeed(launcher, callbacks);

                    // While loading, the items are queued as a PendingPackageUpdatedTask with code
                    // 1 for the loader to apply later. Otherwise they are bound as added and then
                    // marked as download start.
                    if (mModel.isLoaderTaskRunning()) {
                        mModel.getPendingUpdate().add(
                                new PendingPackageUpdatedTask(1,
                                        added));
                        Logger.info("LauncherDownloadModel ",
                                "LauncherDownloadModel is probably loading, Update later");
                    } else {
                        callbacks.bindAppsAdded(added, false);
                        callbacks.setDownloadStart(added);
                    }
                }
            });
        }

        private void handleWidgetAddedCallback(Launcher launcher, LauncherModel.Callbacks callbacks,
                ArrayList<LauncherAppWidgetInfo> addedWidget) {
            final ArrayList<LauncherAppWidgetInfo> addedWidgets = addedWidget;
            mHandler.post(() -> {
                LauncherModel.Callbacks cb = null;
                if (mCallbacks != null) {
                    cb = mCallbacks.get();
                }

                if ((callbacks == cb) && (cb != null)) {
                    cancelDragIfNeed(launcher, callbacks);

                    // Widgets use the same queue code 1 as apps, with the extra true argument of
                    // the widget constructor.
                    if (mModel.isLoaderTaskRunning()) {
                        mModel.getPendingUpdate().add(
                                new PendingPackageUpdatedTask(1,
                                        addedWidgets, true));
                        Logger.info("LauncherDownloadModel ",
                                "launcher is probably loading, Update later");
                    } else {
                        callbacks.bindWorkspaceWidgets(addedWidgets);
                    }
                }

            });
        }

        private void handleRemovedCallback(LauncherModel.Callbacks callbacks, List<ShortcutInfo> removeList) {
            final List<ShortcutInfo> removed = removeList;
            mHandler.post(() -> {
                LauncherModel.Callbacks cb = null;
                if (mCallbacks != null) {
                    cb = mCallbacks.get();
                }

                if ((callbacks == cb) && (cb != null)) {
                    // Removals are queued with code 3 while loading. Otherwise they are unbound
                    // and, except for op 21, their download threads are exited.
                    if (mModel.isLoaderTaskRunning()) {
                        mModel.getPendingUpdate()
                                .add(new PendingPackageUpdatedTask(3,
                                        removed));
                        Logger.info("LauncherDownloadModel ",
                                "LauncherDownloadModel is probably loading, Update later");
                    } else {
                        callbacks.bindAppsRemoved(removed, false, 0);
                        if (mOp != 21) {
                            callbacks.exitDownloadThread(removed);
                        }
                    }
                }

            });
        }

        private void handleWidgetRemovedCallback(LauncherModel.Callbacks callbacks,
                ArrayList<LauncherAppWidgetInfo> removedWidget) {
            final ArrayList<LauncherAppWidgetInfo> removedWidgets = removedWidget;
            mHandler.post(() -> {
                LauncherModel.Callbacks cb = null;
                if (mCallbacks != null) {
                    cb = mCallbacks.get();
                }

                if ((callbacks == cb) && (cb != null)) {
                    // Same rule as the app removal bind: code 3 with the widget flag while
                    // loading, and no exit-download call for op 21.
                    if (mModel.isLoaderTaskRunning()) {
                        mModel.getPendingUpdate().add(
                                new PendingPackageUpdatedTask(3,
                                        removedWidgets, true));
                        Logger.info("LauncherDownloadModel ",
                                "launcher is probably loading, Update later");
                    } else {
                        callbacks.removeAppWidgetFromWorkspace(removedWidgets);
                        if (mOp != 21) {
                            callbacks.exitDownloadWidgetThread(removedWidgets);
                        }
                    }
                }

            });
        }

        @SuppressLint("AvoidMethodInForloops")
        protected void handleAppModified(ArrayList<ShortcutInfo> modifyCuts, ArrayList<ShortcutInfo> modifyNoCuts) {
            // Items that are DownloadCutInfo go to modifyCuts and all others to modifyNoCuts. A
            // null item fails the instanceof test and is then skipped by the null check. The live
            // list is read here, and handleDownloadList replaces it right after.
            for (ShortcutInfo modified : mAllIdleDownloadsList.modified) {
                if (modified instanceof DownloadCutInfo) {
                    if (modifyCuts != null) {
                        modifyCuts.add(modified);
                    }
                } else {
                    if ((modifyNoCuts != null) && (modified != null)) {
                        modifyNoCuts.add(modified);
                    }
                }
            }
        }

        protected List<ShortcutInfo> handleAppAdded() {
            // The swap itself takes no lock; handleDownloadList calls this from run, which already
            // holds the application lock.
            List<ShortcutInfo> tmpAdded = mAllIdleDownloadsList.added;
            mAllIdleDownloadsList.added = new CopyOnWriteArrayList<>();

            // Register the new items as workspace items; real apps also go to the model's app data.
            for (ShortcutInfo shortcut : tmpAdded) {
                PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(shortcut);
                // Every added item becomes a workspace item. Only items that are not download cuts
                // also join the model's app data.
                LauncherModel.getWorkspaceItems().add(shortcut);
                if (!(shortcut instanceof DownloadCutInfo)) {
                    mModel.getAllIdleAppsList().getAllAppData().add(shortcut);
                }
            }
            return tmpAdded;
        }


        /**
         * Handle install success event. Update the download item and widget
         * and remove the local icon.
         *
         * @param context Context the download model binds to.
         */
        private void handleInstallSuccessEvent(Context context) {
            // The app item and the widget are looked up and updated independently, so a package
            // may have either one or both.
            boolean isDownload = mAllIdleDownloadsList.findDownload(
                    mAllIdleDownloadsList.getAllAppData(), mDownloadInfo.getDownloadId(),
                    mDownloadInfo.mUser);
            if (isDownload) {
                // the cloud folder copy is removed when the modified items are bound
                mIsShouldDeleteFromCloudFolder = true;
                // The icon hook runs before the app item is updated, and the local icon for the
                // package is removed afterwards.
                getDownloadIcon(context, mDownloadInfo);
                mAllIdleDownloadsList.updateDownloadApp(context, mDownloadInfo);
                RemovableIconManager.getInstance(context).tryToRemoveLocalIcon(mDownloadInfo.getDownloadId());
            } else {
                Logger.warn("LauncherDownloadModel ",
                        String.format(Locale.ENGLISH, "handleInstallSuccessEvent no find item in AllAppData : %s",
                                mDownloadInfo.getDownloadId()));
            }
            if (mAllIdleDownloadsList.findDownloadWidget(mAllIdleDownloadsList.widgetData,
                    mDownloadInfo.getDownloadId(), mDownloadInfo.mUser)) {
                mAllIdleDownloadsList.updateDownloadWidget(context, mDownloadInfo);
            }
            // Runs whether or not an app or widget item was found.
            handleInstallNoAnimationSuccess(context);
        }

        private void handleInstallNoAnimationSuccess(Context context) {
            // An empty download id or a null user ends the step with a log.
            if ((TextUtils.isEmpty(mDownloadInfo.getDownloadId()))
                    || (mDownloadInfo.mUser == null)) {
                Logger.err("LauncherDownloadModel ",
                        "mDownloadInfo getDownloadId or mUser is null return");
                return;
            }

            UserAppPackage uap = new UserAppPackage(mDownloadInfo.getDownloadId(),
                    mDownloadInfo.mUser);
            // Only this one package name is added as an app already at install success. Other
            // packages are added by handleAddApps on the op 12 path.
            if ("com.huawei.intelligent".equals(uap.getPackageName())) {
                Logger.info("LauncherDownloadModel ", "handleInstallNoAnimationSuccess com.huawei.intelligent");
                mAllIdleDownloadsList.addPackageAppFromAppMarket(context, uap, LauncherDownloadModel.this);
            }
        }

        /**
         * Handle install end event. Try to rebind callbacks according to item
         * in AllAppData.
         *
         * @param context Context the download model binds to.
         */
        private void handleInstallSuccessEndEvent(Context context, LauncherModel.Callbacks callbacks) {
            // While the loader runs, the whole install-end step is skipped, and nothing here
            // schedules it again.
            if ((mModel != null) && (mModel.isLoaderTaskRunning())) {
                Logger.info("LauncherDownloadModel ",
                        "due to being loading workspace, so return");
                return;
            }

            boolean isDownloadWidget = mAllIdleDownloadsList.findDownloadWidget(
                    mAllIdleDownloadsList.widgetData, mDownloadInfo.getDownloadId(),
                    mDownloadInfo.mUser);
            if (isDownloadWidget) {
                if (!mAllIdleDownloadsList.checkAllProvidersReady(context,
                        new UserAppPackage(mDownloadInfo.getDownloadId(), mDownloadInfo.mUser))) {
                    // With RETRY_MAXNUM 4 and a count starting at 0, the check passes for counts 0
                    // to 4. That gives up to five reposts 500 ms apart (about 2.5 s), and the
                    // sixth failed check gives up. Each repost is a new task on the same info, so
                    // the count carries over. This run returns at once, so the app part waits for
                    // the repost.
                    if (mDownloadInfo.getRetry() <= DownloadInfo.RETRY_MAXNUM) {
                        mDownloadInfo.increaseRetry();
                        ExecutorsEx.getWorker().postDelayed(new DownloadUpdatedTask(mDownloadInfo), 500L);
                        return;
                    }
                    List<DownloadAppWidgetInfo> giveUpInfos =
                            mAllIdleDownloadsList.findDownloadWidgetInfo(mAllIdleDownloadsList.widgetData,
                            mDownloadInfo.getDownloadId(), mDownloadInfo.getUser());
                    // After giving up, the package's download widgets go to widgetRemoved.
                    // handleDownloadList in this same run picks them up and posts their removal.
                    mAllIdleDownloadsList.widgetRemoved.addAll(giveUpInfos);
                } else {
                    // Once every provider is ready, the package's widgets are added.
                    mAllIdleDownloadsList.addPackageWidgetFromAppMarket(context,
                            new UserAppPackage(mDownloadInfo.getDownloadId(), mDownloadInfo.mUser));
                }
            }

            boolean isDownload = mAllIdleDownloadsList.findDownload(
                    mAllIdleDownloadsList.getAllAppData(), mDownloadInfo.getDownloadId(),
                    mDownloadInfo.mUser);
            // Without an app download item, the app is still added when the package has launcher
            // activities for this user. Otherwise the step ends.
            if (!isDownload) {
                Logger.warn("LauncherDownloadModel ",
                        "don't find the download id: " + mDownloadInfo.getDownloadId());
                List<?> matches = LauncherAppsCompat
                        .getInstance(context).getActivityList(mDownloadInfo.getDownloadId(),
                                mDownloadInfo.mUser);
                if (matches.size() <= 0) {
                    Logger.warn("LauncherDownloadModel ",
                            "don't find any matching activity, so return");
                    return;
                }
            }

            // Adding runs on mHandler, outside the application lock held in run; the swap of the
            // added list takes that lock, as the swap in run does.
            mHandler.post(() -> handleAddApps(context, callbacks));
        }

        private void handleAddApps(Context context, LauncherModel.Callbacks callbacks) {
            // The added list is read right after this call, which may have filled it.
            mAllIdleDownloadsList.addPackageAppFromAppMarket(context,
                    new UserAppPackage(mDownloadInfo.getDownloadId(), mDownloadInfo.getUser()),
                    LauncherDownloadModel.this);
            if (mAllIdleDownloadsList.added.size() > 0) {
                List<ShortcutInfo> tmpAdded;
                // The added list is swapped under the same application lock that run holds while
                // it swaps lists, so the two swaps cannot interleave.
                synchronized (LauncherApplication.getActiveInstance()) {
                    tmpAdded = mAllIdleDownloadsList.added;
                    mAllIdleDownloadsList.added = new CopyOnWriteArrayList<>();
                }
                // Items go only to the model's app data. Unlike handleAppAdded, they are not added
                // to the workspace item list.
                AllIdleAppsList allIdleAppsList = mModel.getAllIdleAppsList();
                for (ShortcutInfo shortcut : tmpAdded) {
                    PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(shortcut);
                    Logger.info("LauncherDownloadModel ",
                            "handleAddApps: add to mData " + shortcut.toString());
                    allIdleAppsList.getAllAppData().add(shortcut);
                }

                // While loading, the items are queued with code 1. With null callbacks they stay
                // only in the app data. Otherwise they are bound as added.
                if (mModel.isLoaderTaskRunning()) {
                    mModel.getPendingUpdate().add(
                            new PendingPackageUpdatedTask(1,
                                    tmpAdded));
                    Logger.info("LauncherDownloadModel ",
                            "LauncherDownloadModel is probably loading, Update later");
                } else if (callbacks == null) {
                    Logger.warn("LauncherDownloadModel ",
                            "Nobody to tell about the new app. Launcher is probably loading.");
                } else {
                    callbacks.bindAppsAdded(tmpAdded, false);
                }
            }
        }

        private void handleDownloadRunningEvent(Context context, Launcher launcher) {
            // A stub app, as judged by LowFrequencyAppManager, counts as not installed, so it
            // keeps the download handling of the else branch.
            boolean isInstall = PackageManagerHelper.isAppInstalled(context,
                    new UserAppPackage(mDownloadInfo.getDownloadId(), mDownloadInfo.getUser()));
            if (isInstall && !(LowFrequencyAppManager.getInstance().isStubApp(context,
                    mDownloadInfo.getDownloadId()))) {
                // For an installed package, types 1, 3 and 5 drop the app item, and types 1 and 5
                // also drop the widget. Types 2 and 4 leave their items unchanged.
                if (mDownloadInfo.getDownloadType() == 1
                 || mDownloadInfo.getDownloadType() == 5
                 || mDownloadInfo.getDownloadType() == 3) {
                    Logger.info("LauncherDownloadModel ",
                            "handleDownloadRunningEvent App is Installed, remove DownLoad !");
                    mAllIdleDownloadsList.removeDownload(context,
                            mDownloadInfo.getDownloadId(), mDownloadInfo.mUser);
                    if (mDownloadInfo.getDownloadType() == 1
                        || mDownloadInfo.getDownloadType() == 5) {
                        mAllIdleDownloadsList.removeDownloadWidget(mDownloadInfo.getDownloadId(),
                                mDownloadInfo.mUser);
                    }
                }
            } else {
                String packageName = mDownloadInfo.getDownloadId();
                UserHandleCompat user = mDownloadInfo.getUser();
                boolean isDownload = mAllIdleDownloadsList.findDownload(
                        mAllIdleDownloadsList.getAllAppData(), packageName, user);
                // An existing app item is updated when it sits in a continuity folder. Otherwise a
                // database row with item type 6 for this package and user also leads to an update.
                if ((isDownload && ContinuityFolderManager.getInstance().isInstallInContinuityFolder(
                        mAllIdleDownloadsList.getAllAppData(), packageName, user))
                    || (LauncherDownloadModel.checkIfExitInDb(context, mDownloadInfo.getDownloadId(),
                            mDownloadInfo.getUser(), 6))) {
                    getDownloadIcon(context, mDownloadInfo);
                    mAllIdleDownloadsList.updateDownloadApp(context, mDownloadInfo);
                } else if (LauncherDownloadModel.this instanceof GooglePlayDownloadModel) {
                    return;
                } else if (launcher != null && !launcher.isWorkspaceLoading()) {
                    getDownloadIcon(context, mDownloadInfo);
                    mAllIdleDownloadsList.addDownload(context, mDownloadInfo);
                } else {
                    Logger.warn("LauncherDownloadModel ",
                            "while addDownload, isWorkspaceLoading is true!");
                }
                boolean isDownloadWidget = mAllIdleDownloadsList.findDownloadWidget(
                        mAllIdleDownloadsList.widgetData, mDownloadInfo.getDownloadId(),
                        mDownloadInfo.mUser);
                // The widget is updated when it is in the widget data, or when the database has an
                // item type 8 row for the package and user.
                if (isDownloadWidget || (LauncherDownloadModel.checkIfExitInDb(context,
                        mDownloadInfo.getDownloadId(), mDownloadInfo.getUser(),
                        8))) {
                    mAllIdleDownloadsList.updateDownloadWidget(context, mDownloadInfo);
                }
            }
        }

        /**
         * Handle install running event. Update the download item and widget
         * and mark the package as installing.
         *
         * @param context Context the download model binds to.
         */
        private void handleInstallRunningEvent(Context context) {
            boolean isDownload = mAllIdleDownloadsList.findDownload(
                    mAllIdleDownloadsList.getAllAppData(), mDownloadInfo.getDownloadId(),
                    mDownloadInfo.mUser);
            if (isDownload) {
                getDownloadIcon(context, mDownloadInfo);
                mAllIdleDownloadsList.updateDownloadApp(context, mDownloadInfo);
                // The installing mark lets dealPackageAddedAction choose op 11 rather than op 3
                // when the package is added.
                mAllIdleDownloadsList.addInstalling(new UserAppPackage(mDownloadInfo.getDownloadId(),
                        mDownloadInfo.mUser));
            } else {
                Logger.warn("LauncherDownloadModel ",
                        String.format(Locale.ENGLISH, "handleInstallRunningEvent findDownload false : %s",
                                mDownloadInfo.getDownloadId()));
            }

            boolean isDownloadWidget = mAllIdleDownloadsList.findDownloadWidget(
                    mAllIdleDownloadsList.widgetData, mDownloadInfo.getDownloadId(),
                    mDownloadInfo.mUser);
            if (isDownloadWidget) {
                mAllIdleDownloadsList.updateDownloadWidget(context, mDownloadInfo);
                mAllIdleDownloadsList.addInstalling(new UserAppPackage(mDownloadInfo.getDownloadId(),
                        mDownloadInfo.mUser));
            }
        }

        /**
         * Handle download or install failed event. Try to delete installing
         * cutInfo and reset or remove cutInfo.
         *
         * @param context Context the download model binds to.
         */
        private void handleDownloadOrInstallFailedEvent(Context context) {
            // The installing mark is dropped first, for every download type.
            mAllIdleDownloadsList.deleteInstalling(new UserAppPackage(mDownloadInfo.getDownloadId(),
                    mDownloadInfo.mUser));
            int downLoadType = mDownloadInfo.getDownloadType();
            Logger.info("LauncherDownloadModel ",
                    String.format(Locale.ENGLISH, "handleDownloadOrInstallFailedEvent downLoadType = %d", downLoadType));
            switch (downLoadType) {
                case 1:
                case 5:
                    mAllIdleDownloadsList.removeDownload(context, mDownloadInfo.getDownloadId(),
                            mDownloadInfo.mUser);
                    mAllIdleDownloadsList.removeDownloadWidget(mDownloadInfo.getDownloadId(),
                            mDownloadInfo.mUser);
                    break;
                case 2:
                    // Type 2 keeps its items: the info is reset to op 0 with zero progress and
                    // redrawn through handleIconOrTitleChanged. Only the info changes; the task's
                    // mOp stays as it was.
                    mDownloadInfo.buildOper(0);
                    mDownloadInfo.setProgress(0.0f);
                    handleIconOrTitleChanged(context);
                    break;
                // Types 3 and 4 drop only the app item. Any other type gets no change beyond the
                // dropped installing mark.
                case 3:
                case 4:
                    mAllIdleDownloadsList.removeDownload(context, mDownloadInfo.getDownloadId(),
                            mDownloadInfo.mUser);
                    break;
                default:
            }
        }

        private void handleAppMarketClearEvent() {
            // Every installing mark is dropped. The first model class removes all downloads. The
            // second keeps its app and widget items and only resets them. Any other model keeps
            // its downloads.
            mAllIdleDownloadsList.removeAllInstalling();
            if (LauncherDownloadModel.this instanceof HwAppMarketDownloadModel) {
                mAllIdleDownloadsList.removeAllDownload();
            } else if (LauncherDownloadModel.this instanceof GooglePlayDownloadModel) {
                mAllIdleDownloadsList.resetDownloadAppAndWidget();
            }
        }

        private void handleGameBoxClearEvent() {
            // Every installing mark is dropped, but downloads are removed only in the game box
            // model.
            mAllIdleDownloadsList.removeAllInstalling();
            if (LauncherDownloadModel.this instanceof HwGameBoxDownloadModel) {
                mAllIdleDownloadsList.removeAllDownload();
            }
        }

        /**
         * Used for op 23 and for the type 2 failure reset. App and widget items are updated from
         * the info independently, without calling the icon hook first.
         */
        private void handleIconOrTitleChanged(Context context) {
            boolean isDownload = mAllIdleDownloadsList.findDownload(
                    mAllIdleDownloadsList.getAllAppData(), mDownloadInfo.getDownloadId(),
                    mDownloadInfo.mUser);
            if (isDownload) {
                mAllIdleDownloadsList.updateDownloadApp(context, mDownloadInfo);
            }

            boolean isDownloadWidget = mAllIdleDownloadsList.findDownloadWidget(
                    mAllIdleDownloadsList.widgetData, mDownloadInfo.getDownloadId(),
                    mDownloadInfo.mUser);
            if (isDownloadWidget) {
                mAllIdleDownloadsList.updateDownloadWidget(context, mDownloadInfo);
            }
        }
    }

    /**
     * DownloadInfo.
     */
    public static class DownloadInfo {
        /**
         * Compared with <= in handleInstallSuccessEndEvent, so a count starting at 0 allows five
         * delayed retries.
         */
        private static final int RETRY_MAXNUM = 4;
        private String mDownloadId;
        private String mDownloadTitle;
        private String mAppName;
        private int mDownloadType;
        private String mIconUrl;
        private Bitmap mDownloadIcon;
        private boolean mIsDownloadIconChanged;
        private float mProgress;
        private int mOper;
        private int mRetry;
        /**
         * Defaults to the current user, so infos built without an explicit user only match that
         * user's items.
         */
        private UserHandleCompat mUser = UserHandleCompat.myUserHandle();

        @Override
        public String toString() {
            // Renders dump into a CharArrayWriter with a two-space indent; the try-with-resources
            // block closes the writer.
            try (CharArrayWriter writer = new CharArrayWriter()) {
                dump(new IndentingPrintWriter(writer, "  "));
                return writer.toString();
            }
        }

        /**
         * dump to print.
         *
         * @param pw IndentingPrintWriter
         */
        public void dump(IndentingPrintWriter pw) {
            // A null writer prints nothing.
            if (pw == null) {
                return;
            }
            // The dump leaves out the app name, icon URL, icon bitmap and icon-changed flag.
            pw.println("DownloadInfo:");
            pw.increaseIndent();
            pw.printPair("mDownloadid", mDownloadId);
            pw.printPair("mProgress", mProgress);
            pw.printPair("mDownloadTitle", mDownloadTitle);
            pw.printPair("mDownloadType", mDownloadType);
            pw.printPair("mOp", mOper);
            pw.printPair("mRetry", mRetry);
            pw.printPair("mUser", mUser);
            pw.println();
            pw.decreaseIndent();
        }

        /**
         * The build methods return this so calls can be chained, as dealPackageAddedAction does;
         * the matching setters return nothing.
         */
        public DownloadInfo buildDownloadId(String downloadId) {
            this.mDownloadId = downloadId;
            return this;

        }

        public DownloadInfo buildDownloadTitle(String downloadTitle) {
            this.mDownloadTitle = downloadTitle;
            return this;
        }

        public DownloadInfo buildDownloadType(int downloadType) {
            this.mDownloadType = downloadType;
            return this;
        }

        public DownloadInfo buildOper(int oper) {
            this.mOper = oper;
            return this;
        }

        public String getAppName() {
            return mAppName;
        }

        public Bitmap getDownloadIcon() {
            return mDownloadIcon;
        }

        public String getDownloadId() {
            return mDownloadId;
        }

        public String getDownloadTitle() {
            return mDownloadTitle;
        }

        public int getDownloadType() {
            return mDownloadType;
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        public int getOper() {
            return mOper;
        }

        public float getProgress() {
            return mProgress;
        }

        public int getRetry() {
            return mRetry;
        }

        public UserHandleCompat getUser() {
            return mUser;
        }

        public void increaseRetry() {
            // The count lives on the info, so it survives the reposts in
            // handleInstallSuccessEndEvent, which each wrap the same info in a new task.
            mRetry++;
        }

        public boolean isDownloadIconChanged() {
            return mIsDownloadIconChanged;
        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        public void setDownloadIcon(Bitmap icon) {
            this.mDownloadIcon = icon;
        }

        public void setDownloadId(String downloadId) {
            this.mDownloadId = downloadId;
        }

        public void setDownloadTitle(String downloadTitle) {
            this.mDownloadTitle = downloadTitle;
        }

        public void setDownloadType(int downloadType) {
            this.mDownloadType = downloadType;
        }

        public void setIconUrl(String url) {
            this.mIconUrl = url;
        }

        public void setIsDownloadIconChanged(boolean isChanged) {
            this.mIsDownloadIconChanged = isChanged;
        }

        public void setOper(int oper) {
            this.mOper = oper;
        }

        public void setProgress(float progress) {
            this.mProgress = progress;
        }
    }
}
