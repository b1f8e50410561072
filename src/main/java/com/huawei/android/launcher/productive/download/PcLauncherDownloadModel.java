/*
 * Tracks app and widget download and install progress for the PC-mode launcher and pushes the
 * results to its UI. Package broadcasts arrive in onReceive, become a DownloadInfo carrying an
 * operation code, and are posted as a PcDownloadUpdatedTask to one static worker thread shared by
 * every instance; handleDownloadUpdated posts the same task for updates from other callers. Each
 * task, holding the application-instance lock, applies its operation to the shared
 * PcAllIdleAppsList, which fills its added, removed and modified lists. It then drains those lists
 * and posts UI bindings to the main thread through mHandler. handleAppAdded and the main-thread
 * runnables call mModel without a null check, so setPcModel has to run before tasks that reach
 * them.
 */
package com.huawei.android.launcher.productive.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherDeferredHandler;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderManager;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.LauncherDownloadModel;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.productive.PcDragController;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcLauncherPolicy;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.external.KidsModeAppUtils;
import com.huawei.android.launcher.utils.system.UserInfoCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PcLauncherDownloadModel extends LauncherDownloadModel {

    /**
     * One worker thread for the whole process, started once in the static block and never quit
     * here, so tasks from all instances run one at a time in the order they were posted.
     */
    private static final HandlerThread S_WORKER_THREAD = new HandlerThread("PcLauncherDownloadModel");

    private static final Handler S_WORKER_HANDLER;

    static {
        // The thread has to be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        S_WORKER_THREAD.start();
        S_WORKER_HANDLER = new Handler(S_WORKER_THREAD.getLooper());
    }

    /**
     * Runnables posted here run on the UI thread; the same object is also registered as an idle
     * handler by addLauncherIdle.
     */
    private final LauncherDeferredHandler mHandler = new LauncherDeferredHandler(Looper.getMainLooper());

    /**
     * Shared state for all tasks of this model: the app entries in data, widget entries in
     * widget_data, the installing marks, and the added, removed and modified change lists that
     * each task drains.
     */
    private final PcAllIdleAppsList mAllIdleDownloadsList;

    /**
     * Null until setPcModel is called.
     */
    private PcLauncherModel mModel;

    /**
     * Constructor
     *
     * @param app application context
     * @param iconCache a cache to handle icon
     */
    public PcLauncherDownloadModel(LauncherApplication app, IconCache iconCache) {
        super(app, iconCache);
        // Built with the same icon cache that the base model receives.
        mAllIdleDownloadsList = new PcAllIdleAppsList(iconCache);
    }

    /**
     * Set PcLauncherModel, so this class can access it.
     *
     * @param pcHome indicate that launcher model
     */
    public void setPcModel(PcLauncherModel pcHome) {
        mModel = pcHome;
    }

    /**
     * getPcModel
     *
     * @return the pc launcher model.
     */
    public PcLauncherModel getPcModel() {
        return mModel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both null cases only log and return, so no task is posted.
        if (intent == null || context == null) {
            Logger.err("PcLauncherDownloadModel intent or context is null");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            Logger.err("PcLauncherDownloadModel intent action is null");
            return;
        }

        // Trimmed before comparing, so an action string with surrounding whitespace still matches
        // the constants below.
        action = action.trim();

        // Only these three package actions go further; any other action is ignored without
        // logging.
        if (action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)
            || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Logger.info("PcLauncherDownloadModel ", " " + this + " onReceive intent=" + intent);
            handlePackageAction(context, intent, action);
        }
    }

    /**
     * Builds a fresh DownloadInfo, fills in the package and an operation code, and posts it to the
     * worker. Only ACTION_PACKAGE_ADDED is acted on, so the data-cleared and removed actions that
     * onReceive forwards end here without a task.
     */
    private void handlePackageAction(Context context, Intent intent, String action) {
        LauncherDownloadModel.DownloadInfo downloadInfo = new LauncherDownloadModel.DownloadInfo();
        // A package broadcast carries a package: URI, so the scheme-specific part is the bare
        // package name, e.g. package:com.example.app gives com.example.app.
        String pkg = intent.getData().getSchemeSpecificPart();
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // Download type 2 continues only when the package has an app entry in data or a widget
            // entry in widget_data for this user; with neither it returns without posting.
            if (downloadInfo.getDownloadType() == 2) {
                PcAllIdleAppsList idleAppList = this.mAllIdleDownloadsList;
                if (!idleAppList.findDownload(idleAppList.data, pkg, downloadInfo.getUser())) {
                    if (!mAllIdleDownloadsList.findDownloadWidget(mAllIdleDownloadsList.widget_data,
                      pkg, downloadInfo.getUser())) {
                        return;
                    }
                }
                downloadInfo.buildDownloadId(pkg);
                // Operation 12 is dispatched to handleInstallSuccessEndEvent by the task.
                downloadInfo.buildOper(12);
                S_WORKER_HANDLER.post(new PcDownloadUpdatedTask(downloadInfo));
            } else {
                // check whether the package is in the installing list or not.
                if (!mAllIdleDownloadsList.findInstalling(new UserAppPackage(pkg, downloadInfo.getUser()))
                    && mAllIdleDownloadsList.findDownload(mAllIdleDownloadsList.data, pkg, downloadInfo.getUser())) {
                    // The package has an app entry but no installing mark, so operation 3 is sent;
                    // the task handles it in handleDownloadOrInstallFailedEvent, which removes or
                    // resets the entry by download type.
                    downloadInfo.buildDownloadId(pkg);
                    downloadInfo.buildOper(3);
                    Logger.warn("PcLauncherDownloadModel install package success, but package is "
                        + "not in install list, delete from desk!");
                    S_WORKER_HANDLER.post(new PcDownloadUpdatedTask(downloadInfo));
                } else if (getPcAllIdleAppsList().findInstalling(new UserAppPackage(pkg,
                    downloadInfo.getUser()))
                    && getPcAllIdleAppsList().findDownload(mAllIdleDownloadsList.data,
                    pkg, downloadInfo.getUser())) {
                    // Marked installing and listed: operation 11, with a title read from a string
                    // resource, goes to handleInstallSuccessEvent, which refreshes the icon and
                    // both entries.
                    downloadInfo.buildDownloadId(pkg);
                    downloadInfo.buildOper(11);
                    downloadInfo.buildDownloadTitle(context.getResources().getString(2131755464));
                    S_WORKER_HANDLER.post(new PcDownloadUpdatedTask(downloadInfo));
                } else {
                    // The package is not listed as a download, so nothing is posted.
                    Logger.warn("PcLauncherDownloadModel install package not success");
                }
            }
        }
    }

    public PcAllIdleAppsList getPcAllIdleAppsList() {
        return this.mAllIdleDownloadsList;
    }

    /** The PC list, which this model uses in place of the phone's (the phone model's clearItems clears its own). */
    @Override
    public void clearItems() {
        mAllIdleDownloadsList.clear();
    }

    /**
     * add Idle handler
     */
    public void addLauncherIdle() {
        // Looper.myQueue uses the looper of the calling thread, so this has to be called on a
        // thread that has one.
        Looper.myQueue().addIdleHandler(mHandler);
    }

    protected void handleDownloadUpdated(LauncherDownloadModel.DownloadInfo downloadInfo) {
        // Entry point for updates that do not come through onReceive; the task runs later on the
        // worker thread, after anything posted before it.
        S_WORKER_HANDLER.post(new PcDownloadUpdatedTask(downloadInfo));
    }

    /**
     * Get pc home launcher
     *
     * @return PcHomeLauncher
     */
    public PcHomeLauncher getPcHomeLauncher() {
        // Returns null when no callbacks are set, when the reference yields null, or when the
        // callbacks are not a PcHomeLauncher.
        if (getCallbacks() != null) {
            LauncherModel.Callbacks callbacks = getCallbacks().get();
            if (callbacks instanceof PcHomeLauncher) {
                return (PcHomeLauncher) callbacks;
            }
        }
        return null;
    }

    /**
     * One queued update. mOp is copied from the DownloadInfo when the task is built, so a later
     * buildOper on the same shared DownloadInfo, as the type-2 failure path does, does not change
     * which branch this task takes.
     */
    class PcDownloadUpdatedTask extends LauncherDownloadModel.DownloadUpdatedTask {
        private int mOp;
        private LauncherDownloadModel.DownloadInfo mDownloadInfo;

        PcDownloadUpdatedTask(LauncherDownloadModel.DownloadInfo downloadInfo) {
            super(downloadInfo);
            mOp = downloadInfo.getOper();
            mDownloadInfo = downloadInfo;
        }

        @Override
        public void run() {
            // mApp is the application held by the base model.
            Context context = mApp;
            // The launcher and callbacks are read once, before the lock; the main-thread runnables
            // compare this snapshot with the current callbacks and skip binding if they have
            // changed since.
            PcHomeLauncher pchomeLauncher = getPcHomeLauncher();
            LauncherModel.Callbacks callbacks = null;
            if (getCallbacks() != null) {
                callbacks = getCallbacks().get();
            }
            // The operation runs first because it fills the change lists that handleDownloadList
            // then drains in the same locked section; bindAppsAdded takes this same lock for its
            // swap of the added list.
            synchronized (LauncherApplication.getActiveInstance()) {
                handleTaskOperation(context, pchomeLauncher, callbacks);
                handleDownloadList(context, pchomeLauncher, callbacks);
            }
        }

        /**
         * Dispatch on mOp: 0, 1, 2 and 4 reach handleDownloadRunningEvent at the end; 3, 5 and 13
         * go to the failure handler; 10, 11 and 12 to the install handlers; 21 drops a cloud cache
         * entry; 24 clears the installing and download lists; any other code does nothing. For
         * example, 13 breaks out of the switch and falls to the failure handler exactly as 5 does.
         */
        private void handleTaskOperation(Context context, PcHomeLauncher pchomeLauncher,
            LauncherModel.Callbacks callbacks) {
            if (mOp != 0 && mOp != 1 && mOp != 2) {
                if (mOp == 3) {
                    handleDownloadOrInstallFailedEvent(context);
                    return;
                }
                if (mOp != 4) {
                    if (mOp != 5) {
                        if (mOp == 21) {
                            mAllIdleDownloadsList.removeCloudAppCache(mDownloadInfo.getDownloadId());
                            return;
                        }
                        if (mOp == 24) {
                            mAllIdleDownloadsList.removeAllInstalling();
                            mAllIdleDownloadsList.removeAllDownload();
                            return;
                        }
                        switch (mOp) {
                            case 10:
                                handleInstallRunningEvent(context);
                                return;
                            case 11:
                                handleInstallSuccessEvent(context);
                                return;
                            case 12:
                                handleInstallSuccessEndEvent(context, callbacks);
                                return;
                            case 13:
                                break;
                            default:
                                return;
                        }
                    }
                    handleDownloadOrInstallFailedEvent(context);
                    return;
                }
            }
            handleDownloadRunningEvent(context, pchomeLauncher);
        }

        /**
         * Queries the pchome_ favorites table for rows matching package, itemType and the user's
         * serial number, returning true when at least one row exists. A null context or package,
         * or any exception, which is logged, yields false, so a database error reads as not in the
         * database. Callers pass 6 on the app path and 8 on the widget path.
         */
        public boolean checkIfExistInDb(Context context, String pkg, UserHandleCompat user, int itemType) {
            boolean isExistInDb = false;
            if (null == context || null == pkg) {
                return isExistInDb;
            }
            Cursor cursor = null;
            try {
                // The package is trimmed before the lookup, and the profile column is matched
                // against the user serial number converted to a string.
                cursor = context.getContentResolver().query(PcLauncherPolicy.getFavoriteContentUri("pchome_"), null,
                    "downloadAppId = ? and itemType = ? and profileId = ?",
                    new String[] {pkg.trim(),
                        String.valueOf(itemType),
                        String.valueOf(UserInfoCache.getInstance()
                            .getUserSerialNumber(UserManagerCompat.getInstance(context), user))}, null);
                if (null != cursor) {
                    if (cursor.getCount() > 0) {
                        isExistInDb = true;
                    }
                }
            } catch (SQLiteException sqle) {
                Logger.err("PcLauncherDownloadModel checkIfExitInDb. Database error.");
            } catch (Exception e) {
                Logger.err("PcLauncherDownloadModel checkIfExitInDb. Failed");
            } finally {
                // The cursor is closed in finally so it is released on every path, including after
                // a caught exception.
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Logger.err("PcLauncherDownloadModel checkIfExitInDb cursor close exception");
                    }
                }
            }
            return isExistInDb;
        }


        /**
         * Two outcomes. If the package is already installed and is not a stub, the placeholder
         * entries are removed. Otherwise the existing app entry is updated or a new one is added,
         * and any widget entry is updated.
         */
        private void handleDownloadRunningEvent(Context context, PcHomeLauncher pchomeLauncher) {
            if (PackageManagerHelper.isAppInstalled(context,
                new UserAppPackage(mDownloadInfo.getDownloadId(), mDownloadInfo.getUser()))
                && !LowFrequencyAppManager.getInstance().isStubApp(context, mDownloadInfo.getDownloadId())) {
                // For other download types an installed package leaves its entries in place.
                if (mDownloadInfo.getDownloadType() == 1
                    || mDownloadInfo.getDownloadType() == 5
                    || mDownloadInfo.getDownloadType() == 3) {
                    mAllIdleDownloadsList.removeDownload(context,
                        mDownloadInfo.getDownloadId(),
                        mDownloadInfo.getUser());
                    // Type 3 removes only the app entry; types 1 and 5 also remove the widget
                    // entry.
                    if (mDownloadInfo.getDownloadType() == 1
                        || mDownloadInfo.getDownloadType() == 5) {
                        mAllIdleDownloadsList.removeDownloadWidget(mDownloadInfo.getDownloadId(),
                            mDownloadInfo.getUser());
                    }
                }
            } else {
                // && binds tighter than ||, so the update branch runs when the app is in data and
                // the continuity-folder check passes, or when a type-6 row exists in the database.
                // For example, an app found in data that fails the folder check and has no
                // database row goes to the add branch.
                if (mAllIdleDownloadsList.findDownload(mAllIdleDownloadsList.data,
                    mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())
                    && ContinuityFolderManager.getInstance().isInstallInContinuityFolder(
                    mAllIdleDownloadsList.data, mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())
                    || checkIfExistInDb(context, mDownloadInfo.getDownloadId(), mDownloadInfo.getUser(), 6)) {
                    getDownloadIcon(context, mDownloadInfo);
                    mAllIdleDownloadsList.updateDownloadApp(context, mDownloadInfo);
                } else {
                    // Adding needs a live PcHomeLauncher; without one the add is skipped and only
                    // a warning is logged.
                    if (pchomeLauncher != null) {
                        getDownloadIcon(context, mDownloadInfo);
                        mAllIdleDownloadsList.addDownload(context, mDownloadInfo);
                    } else {
                        Logger.warn("PcLauncherDownloadModel while addDownload,"
                            + " isWorkspaceLoading is true!");
                    }
                }
                // Widgets are checked separately from the app branch, and this path only updates
                // an existing widget entry; it never adds one.
                if (mAllIdleDownloadsList.findDownloadWidget(mAllIdleDownloadsList.widget_data,
                    mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())
                    || checkIfExistInDb(context, mDownloadInfo.getDownloadId(), mDownloadInfo.getUser(), 8)) {
                    mAllIdleDownloadsList.updateDownloadWidget(context, mDownloadInfo);
                } else {
                    Logger.dbg("PcLauncherDownloadModel while update download,"
                        + " not find download app or widget info!");
                }
            }
        }

        /**
         * The installing mark set here is what handlePackageAction later checks to choose
         * operation 11 over 3 when the package is added.
         */
        private void handleInstallRunningEvent(Context context) {
            if (mAllIdleDownloadsList.findDownload(mAllIdleDownloadsList.data,
                mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())) {
                getDownloadIcon(context, mDownloadInfo);
                mAllIdleDownloadsList.updateDownloadApp(context, mDownloadInfo);
                mAllIdleDownloadsList.addInstalling(new UserAppPackage(mDownloadInfo.getDownloadId(),
                    mDownloadInfo.getUser()));
            }
            if (mAllIdleDownloadsList.findDownloadWidget(mAllIdleDownloadsList.widget_data,
                mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())) {
                mAllIdleDownloadsList.updateDownloadWidget(context, mDownloadInfo);
                mAllIdleDownloadsList.addInstalling(new UserAppPackage(mDownloadInfo.getDownloadId(),
                    mDownloadInfo.getUser()));
            }
        }

        /**
         * The installing mark is cleared first for every type. Types 1 and 5 remove both the app
         * and widget entries; type 2 resets operation and progress to 0 and keeps the entries;
         * types 3 and 4 remove only the app entry; any other type only loses the mark.
         */
        private void handleDownloadOrInstallFailedEvent(Context context) {
            mAllIdleDownloadsList.deleteInstalling(new UserAppPackage(mDownloadInfo.getDownloadId(),
                mDownloadInfo.getUser()));
            if (mDownloadInfo.getDownloadType() == 1
                || mDownloadInfo.getDownloadType() == 5) {
                mAllIdleDownloadsList.removeDownload(context,
                    mDownloadInfo.getDownloadId(), mDownloadInfo.getUser());
                mAllIdleDownloadsList.removeDownloadWidget(mDownloadInfo.getDownloadId(),
                    mDownloadInfo.getUser());
            } else if (mDownloadInfo.getDownloadType() == 2) {
                // This changes the shared DownloadInfo that the entries are refreshed from, but
                // not this task's mOp.
                mDownloadInfo.buildOper(0);
                mDownloadInfo.setProgress(0.0f);
                if (mAllIdleDownloadsList.findDownload(mAllIdleDownloadsList.data,
                    mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())) {
                    mAllIdleDownloadsList.updateDownloadApp(context, mDownloadInfo);
                }
                if (mAllIdleDownloadsList.findDownloadWidget(mAllIdleDownloadsList.widget_data,
                    mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())) {
                    mAllIdleDownloadsList.updateDownloadWidget(context, mDownloadInfo);
                }
            } else if (mDownloadInfo.getDownloadType() == 3) {
                mAllIdleDownloadsList.removeDownload(context,
                    mDownloadInfo.getDownloadId(),
                    mDownloadInfo.getUser());
            } else if (mDownloadInfo.getDownloadType() == 4) {
                mAllIdleDownloadsList.removeDownload(context,
                    mDownloadInfo.getDownloadId(), mDownloadInfo.getUser());
            }
        }

        /**
         * Only refreshes entries that already exist; nothing is added here.
         */
        private void handleInstallSuccessEvent(Context context) {
            if (mAllIdleDownloadsList.findDownload(mAllIdleDownloadsList.data,
                mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())) {
                getDownloadIcon(context, mDownloadInfo);
                mAllIdleDownloadsList.updateDownloadApp(context, mDownloadInfo);
            }
            if (mAllIdleDownloadsList.findDownloadWidget(mAllIdleDownloadsList.widget_data,
                mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())) {
                mAllIdleDownloadsList.updateDownloadWidget(context, mDownloadInfo);
            }
        }

        private void handleInstallSuccessEndEvent(Context context, LauncherModel.Callbacks callbacks) {
            // While the loader is running the event is dropped, and no retry is scheduled on this
            // path.
            if (mModel != null && mModel.isLoaderTaskRunning()) {
                Logger.info("PcLauncherDownloadModel ",
                    "handleInstallSuccessEndEvent LauncherDownloadModel is probably loading return");
                return;
            }
            if (mAllIdleDownloadsList.findDownloadWidget(mAllIdleDownloadsList.widget_data,
                mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())) {
                if (!mAllIdleDownloadsList.checkAllProvidersReady(context,
                    new UserAppPackage(mDownloadInfo.getDownloadId(), mDownloadInfo.getUser()))) {
                    // Widget providers not ready yet: the same DownloadInfo is reposted after 500
                    // ms with its retry count raised. If the count starts at 0, values 0 to 4 each
                    // repost, giving five retries, about 2.5 s of waiting, before giving up.
                    if (mDownloadInfo.getRetry() <= 4) {
                        mDownloadInfo.increaseRetry();
                        S_WORKER_HANDLER.postDelayed(new PcDownloadUpdatedTask(mDownloadInfo), 500L);
                        return;
                    }
                    List widgetList = mAllIdleDownloadsList.findDownloadWidgetInfo(mAllIdleDownloadsList.widget_data,
                      mDownloadInfo.getDownloadId(), mDownloadInfo.getUser());
                    // After the retries the widget infos for this package are moved to
                    // widget_removed; the app check below still runs.
                    mAllIdleDownloadsList.widget_removed.addAll(widgetList);
                } else {
                    mAllIdleDownloadsList.addPackageWidgetFromAppMarket(context,
                        new UserAppPackage(mDownloadInfo.getDownloadId(),
                            mDownloadInfo.getUser()));
                }
            }
            // Not in data, for example an app installed without a placeholder: it is bound only if
            // the package has at least one launcher activity for this user; with zero matches the
            // method returns.
            if (!mAllIdleDownloadsList.findDownload(mAllIdleDownloadsList.data,
                mDownloadInfo.getDownloadId(), mDownloadInfo.getUser())) {
                Logger.warn("PcLauncherDownloadModel don't find the download id: " + mDownloadInfo.getDownloadId());
                List<?> matches = LauncherAppsCompat.getInstance(context)
                    .getActivityList(mDownloadInfo.getDownloadId(), mDownloadInfo.getUser());
                int count = matches.size();
                if (count > 0) {
                    bindAppsAdded(context, callbacks);
                } else {
                    Logger.warn("PcLauncherDownloadModel don't find any matching activity, so return");
                    return;
                }
                return;
            }

            bindAppsAdded(context, callbacks);
        }

        private void bindAppsAdded(final Context context, final LauncherModel.Callbacks callbacks) {
            // Without a context or callbacks nothing is posted, so the add is skipped.
            if (context == null || callbacks == null) {
                return;
            }

            // The add and the binding run on the main thread, outside the application lock held in
            // run; the swap of the added list takes that lock, as the swap in run does. The added list
            // is read there only after addPackageAppFromAppMarket has run.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mAllIdleDownloadsList.addPackageAppFromAppMarket(context,
                        new UserAppPackage(mDownloadInfo.getDownloadId(),
                            mDownloadInfo.getUser()),
                        PcLauncherDownloadModel.this);
                    PcHomeLauncher.getLauncher().bindDrawerAppBadgeUpdated();
                    // The added list is filled by the addPackageAppFromAppMarket call just above.
                    if (mAllIdleDownloadsList.added.size() > 0) {
                        List<ShortcutInfo> addedFinal;
                        synchronized (LauncherApplication.getActiveInstance()) {
                            addedFinal = mAllIdleDownloadsList.added;
                            mAllIdleDownloadsList.added = new CopyOnWriteArrayList<>();
                        }
                        // The items join the model's idle list even while loading; only the
                        // binding is deferred, as a pending update with code 1.
                        mModel.getAllIdleAppsList().data.addAll(addedFinal);
                        if (mModel.isLoaderTaskRunning()) {
                            mModel.getPendingUpdate().add(new PcLauncherModel.PendingPackageUpdatedTask(
                                1, addedFinal));
                            Logger.info("PcLauncherDownloadModel ",
                                "LauncherDownloadModel is probably loading, " + "Update later");
                            return;
                        }
                        callbacks.bindAppsAdded(addedFinal, false);
                    }
                }
            });
        }

        /**
         * Drains the three change lists. removed and modified are swapped for fresh lists, and
         * added is taken in handleAppAdded, while modified is split into download placeholders and
         * app icons. Each change is then posted to the main thread.
         */
        private void handleDownloadList(Context context, PcHomeLauncher pchomeLauncher,
            LauncherModel.Callbacks callbacks) {
            List<ShortcutInfo> removedFinal = null;
            // The list is swapped rather than cleared, so the list given to the UI runnable is not
            // changed by later tasks.
            if (!(mAllIdleDownloadsList.removed.size() <= 0)) {
                removedFinal = mAllIdleDownloadsList.removed;
                mAllIdleDownloadsList.removed = new CopyOnWriteArrayList<>();
            }
            List<ShortcutInfo> addedFinal = null;
            ArrayList<ShortcutInfo> downloadCutModifiedFinal = new ArrayList<>(16);
            ArrayList<ShortcutInfo> appIconModifiedFinal = new ArrayList<>(16);
            if (mAllIdleDownloadsList.modified.size() > 0) {
                handleAppModified(downloadCutModifiedFinal, appIconModifiedFinal);
                // modified is replaced only after handleAppModified has copied its items into the
                // two local lists.
                mAllIdleDownloadsList.modified = new CopyOnWriteArrayList<>();
            }
            if (mAllIdleDownloadsList.added.size() > 0) {
                addedFinal = handleAppAdded();
            }
            // With no callbacks the lists are already drained, so these changes never reach the
            // UI.
            if (callbacks == null) {
                Logger.warn("PcLauncherDownloadModel Nobody to tell about the new app."
                    + " Launcher is probably loading.");
                if (!KidsModeAppUtils.isKidsModeAutoSortOn()) {
                    return;
                }
                // With kids-mode auto sort on, the package is still recorded even though no
                // callbacks can be told.
                KidsModeAppUtils.addPackage(mDownloadInfo.getDownloadId());
            } else {
                if (removedFinal != null) {
                    handleRemovedCallback(callbacks, removedFinal);
                }
                if (addedFinal != null) {
                    handleAddedCallback(pchomeLauncher, callbacks, addedFinal);
                }
                if (downloadCutModifiedFinal.size() > 0 || appIconModifiedFinal.size() > 0) {
                    handleModifiedCallback(context, callbacks, downloadCutModifiedFinal, appIconModifiedFinal);
                }
            }
        }

        /**
         * Every added item goes into the workspace items, and only items that are not
         * DownloadCutInfo also go into the model's idle list. For example, one placeholder and one
         * app both reach the workspace, but only the app reaches the idle list.
         */
        protected List<ShortcutInfo> handleAppAdded() {
            List<ShortcutInfo> addedFinal = mAllIdleDownloadsList.added;
            mAllIdleDownloadsList.added = new CopyOnWriteArrayList<>();
            for (ShortcutInfo info : addedFinal) {
                PcLauncherModel.getWorkspaceItems().add(info);
                if (!(info instanceof DownloadCutInfo)) {
                    mModel.getAllIdleAppsList().data.add(info);
                }
            }
            return addedFinal;
        }

        /**
         * Sorts modified into download placeholders and app icons; a null output list only logs
         * and returns, leaving both lists unchanged.
         */
        @SuppressLint("AvoidMethodInForloops")
        protected void handleAppModified(ArrayList<ShortcutInfo> downloadCutModifiedFinal,
            ArrayList<ShortcutInfo> appIconModifiedFinal) {
            if (downloadCutModifiedFinal == null || appIconModifiedFinal == null) {
                Logger.warn("PcLauncherDownloadModel ", "handleAppModified input param is null.");
                return;
            }
            for (ShortcutInfo info : mAllIdleDownloadsList.modified) {
                if (info instanceof DownloadCutInfo) {
                    downloadCutModifiedFinal.add(info);
                } else {
                    appIconModifiedFinal.add(info);
                }
            }
        }

        /**
         * Runs on the main thread and binds only if the callbacks captured by the task are still
         * current. While the loader runs, the removal is queued as a pending update with code 3.
         * exitDownloadThread is skipped for operation 21.
         */
        private void handleRemovedCallback(final LauncherModel.Callbacks callbacks,
            final List<ShortcutInfo> removedFinal) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    LauncherModel.Callbacks cbk = getCallbacks() != null ? getCallbacks().get() : null;
                    if (callbacks == cbk && cbk != null) {
                        if (mModel.isLoaderTaskRunning()) {
                            mModel.getPendingUpdate().add(new PcLauncherModel.PendingPackageUpdatedTask(
                                3, removedFinal));
                            Logger.info("PcLauncherDownloadModel ",
                                "LauncherDownloadModel is probably loading, " + "Update later");
                            return;
                        }
                        callbacks.bindAppsRemoved(removedFinal, false, 0);
                        if (mOp != 21) {
                            callbacks.exitDownloadThread(removedFinal);
                        }
                    }
                }
            });
        }

        /**
         * Cancels an active drag before binding so the new items are not added during a drag.
         * While the loader runs, the additions are queued as a pending update with code 1 instead,
         * and setDownloadStart is not called.
         */
        private void handleAddedCallback(final PcHomeLauncher pchomeLauncher, final LauncherModel.Callbacks callbacks,
            final List<ShortcutInfo> addedFinal) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    LauncherModel.Callbacks cbk = getCallbacks() != null ? getCallbacks().get() : null;
                    if (callbacks == cbk && cbk != null) {
                        if (pchomeLauncher != null) {
                            PcDragController dragController = pchomeLauncher.getDragController();
                            if (dragController != null && dragController.isDragging()) {
                                callbacks.cancelDrag();
                            }
                        }
                        if (mModel.isLoaderTaskRunning()) {
                            mModel.getPendingUpdate().add(new PcLauncherModel.PendingPackageUpdatedTask(
                                1, addedFinal));
                            Logger.info("PcLauncherDownloadModel ",
                                "LauncherDownloadModel is probably loading, " + "Update later");
                            return;
                        }
                        callbacks.bindAppsAdded(addedFinal, false);
                        callbacks.setDownloadStart(addedFinal);
                    }
                }
            });
        }

        /**
         * Download placeholders go to setDownloadStart and app icons to bindAppsAddedOrUpdated.
         * Unlike the add and remove callbacks, this one does not check whether the loader is
         * running.
         */
        private void handleModifiedCallback(final Context context, final LauncherModel.Callbacks callbacks,
            final ArrayList<ShortcutInfo> downloadCutModifiedFinal, final ArrayList<ShortcutInfo> appIconModifiedFinal) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    LauncherModel.Callbacks cbk = getCallbacks() != null ? getCallbacks().get() : null;
                    if (callbacks == cbk && cbk != null) {
                        if (downloadCutModifiedFinal.size() > 0) {
                            callbacks.setDownloadStart(downloadCutModifiedFinal);
                        }
                        if (appIconModifiedFinal.size() > 0) {
                            callbacks.bindAppsAddedOrUpdated(appIconModifiedFinal);
                        }
                    }
                }
            });
        }
    }
}
