/*
 * Loads the launcher's layout from the content provider at ModelWriter.getContentUri() on a
 * background thread, and hands items to the UI by posting to LauncherModel's handler. run drives
 * one pass. loadWorkspaceOptimize resets the shared BgDataModel and reads, in order, the screens,
 * the dock, the current page and then its neighbours, SD-card apps, unplaced apps and container
 * -102 rows; finishBinding then closes the binding. After that, run waits for the handler, saves
 * the placed rest apps and releases its references. Each row goes to an ItemLoadPolicy chosen by
 * item type, and the policies call back into the bind methods here. stopLocked sets mIsStopped,
 * which is checked between rows and screens, and every post re-checks through tryGetCallbacks.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.huawei.android.launcher.LauncherModel.Callbacks;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.composite.core.RefreshDataCache;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderRestoreManager;
import com.huawei.android.launcher.cota.CotaManager;
import com.huawei.android.launcher.cota.EcotaManager;
import com.huawei.android.launcher.download.DownloadAppWidgetInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.FavoritesCursor;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.ColumnIndexContainer;
import com.huawei.android.launcher.model.strategy.AbilityFormLoadPolicy;
import com.huawei.android.launcher.model.strategy.AbilityFormStackLoadPolicy;
import com.huawei.android.launcher.model.strategy.ApplicationLoadPolicy;
import com.huawei.android.launcher.model.strategy.CardFolderItemLoadPolicy;
import com.huawei.android.launcher.model.strategy.CombinationShortcutLoadPolicy;
import com.huawei.android.launcher.model.strategy.ContinutyItemLoadPolicy;
import com.huawei.android.launcher.model.strategy.DeepShortcutLoadPolicy;
import com.huawei.android.launcher.model.strategy.DownloadItemLoadPolicy;
import com.huawei.android.launcher.model.strategy.DownloadWidgetItemLoadPolicy;
import com.huawei.android.launcher.model.strategy.DrawerShortcutLoadPolicy;
import com.huawei.android.launcher.model.strategy.FolderItemLoadPolicy;
import com.huawei.android.launcher.model.strategy.FormCombinationLoadPolicy;
import com.huawei.android.launcher.model.strategy.ItemLoadPolicy;
import com.huawei.android.launcher.model.strategy.LiveFolderItemLoadPolicy;
import com.huawei.android.launcher.model.strategy.SystemSwitchLoadPolicy;
import com.huawei.android.launcher.model.strategy.WidgetItemLoadPolicy;
import com.huawei.android.launcher.model.strategy.restapp.BaseRestAppLoadHandler;
import com.huawei.android.launcher.model.strategy.restapp.DrawerRestAppLoadHandler;
import com.huawei.android.launcher.model.strategy.restapp.SimpleRestAppLoadHandler;
import com.huawei.android.launcher.model.strategy.restapp.UniRestAppLoadHandler;
import com.huawei.android.launcher.monitor.TimeMonitor;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.settings.ConfigSettings;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.PinCount;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.systemcontext.UserSwitchManager;
import com.huawei.android.launcher.unihome.UniHomeLauncher;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.ComponentChangeOta;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.MdmManager;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.android.launcher.utils.external.KidsModeAppUtils;
import com.huawei.android.launcher.utils.io.SqlUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutAnimationUtil;
import com.huawei.decision.DecisionManager;
import com.huawei.launcher.cust.LauncherShortcutManager;
import com.huawei.launcher.cust.MatchCardLayoutManager;
import com.huawei.launcher.cust.followcountry.FollowCountryManager;
import com.huawei.launcher.iconloader.icons.cache.BaseIconCache;
import com.huawei.launcher.iconloader.icons.cache.IconCacheUpdateHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 启动数据加载线程。加载桌面应用item都在这个后台线程里面进行。
 */
@SuppressWarnings("FutureReturnValueIgnored")
public class LoaderTask implements Runnable {
    private static final String TAG = "LoaderTask";

    /**
     * Icon cache of the active application; updateSavedIcon compares stored icon bytes against it,
     * and its update handler feeds the rest-app handlers and the no-cache registration.
     */
    private final IconCache mIconCache;

    /**
     * Not final because releaseReference sets it to null at the end of run, so any code that reads
     * mContext after the pass sees null.
     */
    private Context mContext;

    /**
     * Chooses the thread priority at the start of run: default when launching, background
     * otherwise; a launching task also drops to background once the workspace is loaded.
     */
    private final boolean mIsLaunching;

    private final BgDataModel mBgDataModel;

    /**
     * Monitor for thread-priority changes, for the stop and callbacks check in tryGetCallbacks,
     * and for the hand-off of the model's loader task in releaseReference; stopLocked and
     * waitForIdle use this object's own monitor instead.
     */
    private final Object mLock = new Object();

    // Whether the thread is stopped.
    private boolean mIsStopped;

    /**
     * Raised at the start of loadWorkspaceOptimize and lowered only inside the runnable that
     * finishBinding posts; isLoadingWorkspace exposes it.
     */
    private boolean mIsLoadingAndBindingWorkspace;

    /**
     * Set by the idle callback posted in waitForIdle, under this object's monitor, to end that
     * method's wait loop.
     */
    private boolean mIsLoadAndBindFinished;

    /**
     * Launcher policy from ModelWriter that supplies the launcher type, the screen-count
     * preference key and shouldLoad; it is null in the Context-only constructor.
     */
    private final ILauncherPolicy mLoadInterface;

    /**
     * Whether the current user was unlocked when run began; it gates removal of refused rows,
     * deep-shortcut loading, download-widget checks and widget binding.
     */
    private boolean mIsUserUnlock;

    /**
     * Largest screen index returned by a policy that loaded successfully in loadAppInDesktop;
     * clearAllCollection resets it to 0 and getBeginScreen exposes it.
     */
    private int mBeginScreen;

    /**
     * Wall-clock start of run; finishBinding's posted runnable turns it into mFinishLoadTime for
     * the log and then zeroes both.
     */
    private long mStartLoadTime;

    private long mFinishLoadTime;

    /**
     * All-apps list owned by the model; loaded apps, SD apps and rest apps are added to it, and
     * checkMultiApps removes from it.
     */
    private final AllIdleAppsList mAllIdleAppsList;

    private final UserManagerCompat mUserManager;

    private final LauncherAppsCompat mLauncherApps;

    private final DeepShortcutManager mDeepShortcutManager;

    private final HwCustLauncher mCustLauncher;

    protected final LauncherModel.Callbacks mCallbacks;

    private final IconCacheUpdateHandler mIconCacheUpdateHandler;

    /**
     * Guarded by this object's monitor; cleared at the start of loadWorkspaceOptimize and set only
     * when the element load ends without a stop.
     */
    private boolean mHasLoadWorkspace;

    private final LauncherApplication mApp;

    /**
     * Apps placed by a rest-app handler through addRestAppInfo. They are bound through
     * bindRestAppInfo, and after waitForIdle saveRestAppShortcutInfoToDb writes them to the
     * database and empties the list.
     */
    private final List<ShortcutInfo> mRestAppShortcutInfos = new ArrayList<>(8);

    /**
     * Set of package@serial keys seen once by checkDelPkgForUser (key and value are the same
     * string); a key seen again moves into mCheckDelPkgForUser.
     */
    private final Map<String, String> mCheckPkgMultiAppsForUser = new HashMap<>(8);

    /**
     * Package@serial keys met more than once during the load; checkMultiApps looks up their apps
     * and removes those whose activity class is gone.
     */
    private final List<String> mCheckDelPkgForUser = new ArrayList<>(8);

    private final LoadResultReporter mLoadResultReporter;

    /**
     * Owning model; null in the Context-only constructor, so the loading path depends on the other
     * constructor.
     */
    private LauncherModel mModel;

    /**
     * Constructor of LoaderTask.
     *
     * @param context Context
     */
    public LoaderTask(Context context) {
        // Builds a task with no model, data model, callbacks, launcher policy, idle-app list or
        // customisation object; only the members that need just a Context are set.
        mBeginScreen = 0;
        mHasLoadWorkspace = false;
        mIsUserUnlock = false;

        mCallbacks = null;
        mBgDataModel = null;

        mApp = LauncherApplication.getActiveInstance();
        mIconCache = mApp.getIconCache();
        mContext = context;
        mIsLaunching = false;
        mAllIdleAppsList = null;
        mLoadInterface = null;
        mUserManager = UserManagerCompat.getInstance(mContext);
        mLauncherApps = LauncherAppsCompat.getInstance(mContext);
        mDeepShortcutManager = DeepShortcutManager.getInstance(mContext);
        mCustLauncher = null;
        mIconCacheUpdateHandler = mIconCache.getUpdateHandler();
        mLoadResultReporter = new LoadResultReporter(context);
    }

    /**
     * Constructor of LoaderTask.
     *
     * @param model LauncherModel
     * @param context Context
     * @param isLaunching if it is Launching
     * @param bgDataModel BgDataModel
     * @param callbacks Callbacks
     */
    LoaderTask(LauncherModel model, Context context, boolean isLaunching,
            BgDataModel bgDataModel, LauncherModel.Callbacks callbacks) {
        // Main constructor used by the model: it takes the shared data model and the callbacks to
        // bind against, and pulls the idle-app list from the model and the launcher policy from
        // ModelWriter.
        mBeginScreen = 0;
        mHasLoadWorkspace = false;
        mIsUserUnlock = false;

        mModel = model;
        mBgDataModel = bgDataModel;
        mApp = LauncherApplication.getActiveInstance();
        mIconCache = mApp.getIconCache();
        mContext = context;
        mIsLaunching = isLaunching;
        mAllIdleAppsList = mModel.getAllIdleAppsList();
        mCallbacks = callbacks;
        mLoadInterface = ModelWriter.getLauncherPolicy();
        mUserManager = UserManagerCompat.getInstance(mContext);
        mLauncherApps = LauncherAppsCompat.getInstance(mContext);
        mDeepShortcutManager = DeepShortcutManager.getInstance(mContext);
        mCustLauncher = HwCustManager.getInstance().getHwCustObj(
                HwCustLauncher.class, mContext.getApplicationContext());
        mIconCacheUpdateHandler = mIconCache.getUpdateHandler();
        mLoadResultReporter = new LoadResultReporter(context);
    }

    /**
     * waitForIdle
     */
    private void waitForIdle() {
        // Wait until the either we're stopped or the other threads are done.
        synchronized (this) {
            // Blocks the loader thread until the idle callback posted through LauncherModel's
            // handler runs. The callback sets the flag and calls notifyAll on this task, and
            // stopLocked notifies the same monitor, so a stop also ends the wait. The loop
            // re-tests both flags after each wake-up, so spurious wake-ups and interrupts, which
            // are only logged, just resume waiting; the elapsed time is logged at the end.
            final long workspaceWaitTime = SystemClock.uptimeMillis();
            LauncherModel.getHandler()
                    .postIdle(() -> {
                        synchronized (LoaderTask.this) {
                            mIsLoadAndBindFinished = true;
                            Logger.info(TAG, "done with previous binding step");
                            LoaderTask.this.notifyAll();
                        }
                    });

            while (!mIsStopped && !mIsLoadAndBindFinished) {
                try {
                    this.wait();
                } catch (InterruptedException ex) {
                    // Ignore
                    Logger.info(TAG, "waitForIdle interruptedException");
                }
            }
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "waited %d ms for previous step to finish binding",
                            SystemClock.uptimeMillis() - workspaceWaitTime));
        }
    }

    @Override
    public void run() {
        // Database and process checks come before anything is read: the default-launcher check, a
        // possible process kill, and the unlock state, which later steps read from mIsUserUnlock.
        TranslateLauncherDatabases.checkIsDefaultLauncher(mContext);
        TranslateLauncherDatabases.killProcessIfNeeded(mContext);
        mIsUserUnlock = TranslateLauncherDatabases.isCurrentUserUnlock(mContext);
        checkAbilityFormReady();

        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG,
                String.format(Locale.ENGLISH, "LoaderTask run begin mUserUnlock: %b", mIsUserUnlock));
        mStartLoadTime = System.currentTimeMillis();

        // Before unlock, widget loading is deferred to a later point; finishBinding's posted
        // runnable calls loadWidgetsAfterUserUnlockIfNeeded when the task is not stopped.
        LauncherModel.setLoadWidgetOnResume(!mIsUserUnlock);
        synchronized (mLock) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "Setting thread priority to %s", mIsLaunching ? "DEFAULT" : "BACKGROUND"));
            android.os.Process.setThreadPriority(mIsLaunching
                    ? android.os.Process.THREAD_PRIORITY_DEFAULT : android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        // The whole workspace load and bind happens here; it returns early when stopped or when no
        // callbacks are set.
        loadWorkspaceOptimize();

        // Post-load steps run only when the task was not stopped; the folder check, icon
        // comparison and reference release below run either way.
        if (!mIsStopped) {
            synchronized (mLock) {
                // Set the correct thread priority
                if (mIsLaunching) {
                    Logger.info(TAG, "Setting thread priority to BACKGROUND");
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                }
            }

            // wait until the previous binding is completed
            waitForIdle();

            // save rest app shortcut info to db
            saveRestAppShortcutInfoToDb();

            // The rows the load refused go; a load before the user's unlock leaves them to the widgets' load then.
            if (mIsUserUnlock) {
                mModel.itemsToRemove();
            }

            restoreContinuityFolder();

            checkMultiApps();

            // Restore the default thread priority after we are done loading items
            synchronized (mLock) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            }
        }

        //check empty or  count of one item folders,then delete it.
        mModel.checkEmptyOrSingleItemFolders();

        // Update the saved icons if necessary
        Logger.info(TAG, "Comparing loaded icons to database icons");
        // The data model's icon cache maps loaded items to the icon bytes read from the database;
        // each item's stored bytes are compared with its current icon and rewritten when they
        // differ, and the map is emptied afterwards.
        Map<?, ?> savedDBIcons = mBgDataModel.getDbIconCache();
        for (Object key : savedDBIcons.keySet()) {
            if (key instanceof ShortcutInfo) {
                updateSavedIcon(mContext, (ShortcutInfo) key, (byte[]) savedDBIcons.get(key));
            }
        }

        savedDBIcons.clear();
        Logger.info(TAG, "loading deep shortcuts");
        // Deep shortcuts are only loaded for an unlocked user; the pinned-shortcut map they rely
        // on is filled by initUserInfo.
        if (mIsUserUnlock) {
            mModel.loadAndBindDeepShortcuts();
        }

        // Release the reference
        releaseReference();

        Logger.info(TAG, "LoaderTask run end, app size:"
                + (mAllIdleAppsList != null ? mAllIdleAppsList.getAllAppData().size() : "null."));
        // 【记录原子log】切换风格时，记录数据库加载完成的时间点
        DatabaseUtils.dbInsertOpRecord(null, LauncherOpRecord.LauncherOpTypes.OP_SWITCH_STYLE, -1L);
    }

    /**
     * Only ever raises the model's readiness flag; a form system that is not ready leaves the
     * model's value as it was.
     */
    private void checkAbilityFormReady() {
        if (AbilityFormUtil.isAbilityFormReady()) {
            mModel.setIsAbilityReady(true);
        }
    }

    /**
     * Nulls the context first. The model's loader task is cleared only when it is still this task,
     * checked under mLock, so a newer task that replaced this one stays registered. Finally the
     * activity lists gathered in initUserInfo are dropped.
     */
    private void releaseReference() {
        mContext = null;
        synchronized (mLock) {
            // 检测当前线程是否是正在工作的Tasker
            if (mModel.getLoaderTask() == this) {
                mModel.setLoaderTask(null);
            }
        }
        mBgDataModel.getAllActivityInfoMap().clear();
    }

    /**
     * Continuity folders are restored only for launcher type 1.
     */
    private void restoreContinuityFolder() {
        if (mLoadInterface.getLauncherType() == 1) {
            ContinuityFolderRestoreManager manager = new ContinuityFolderRestoreManager(mContext);
            manager.restoreContinuityFolder();
        }
    }

    /**
     * 桌面是否已经加载
     *
     * @return mHasLoadWorkspace 桌面是否已经加载
     */
    public boolean hasLoadWorkspace() {
        // Read under this object's monitor, which loadWorkspaceOptimize also holds when it writes
        // the flag.
        synchronized (this) {
            return mHasLoadWorkspace;
        }
    }

    @SuppressLint("PreferForInArrayList")
    private void checkMultiApps() {
        // 工厂版本不需要走该逻辑
        if (RoPropConstant.IS_FACTORY_MODE) {
            Logger.info(TAG, "factory version needs not check this.");
            return;
        }
        // For each package@serial key seen more than once, apps of that package and user that have
        // a component whose class is no longer among the user's launcher activities are collected.
        // Apps without a component are skipped.
        final List<ShortcutInfo> removedApps = new ArrayList<>(8);
        if (mIsStopped) {
            return;
        }
        for (String delPkg : mCheckDelPkgForUser) {
            List<ShortcutInfo> shortArray = getApps(delPkg);
            for (ShortcutInfo info : shortArray) {
                if (info.componentName == null) {
                    continue;
                }
                if (!isLauncherClz(mApp, info)) {
                    removedApps.add(info);
                }
            }
        }
        // The callbacks are captured here and compared on the UI thread, so a launcher that was
        // replaced in the meantime does not receive the removal.
        final LauncherModel.Callbacks callbacks = mCallbacks;
        if (mIsStopped) {
            return;
        }
        LauncherModel.getHandler().post(() -> {
            if (mCallbacks == null) {
                return;
            }
            if (callbacks != mCallbacks || removedApps.size() == 0) {
                return;
            }
            // The idle-app list is pruned on the UI thread before the removal is bound, and only
            // when there is something to remove.
            removeAppFrommAllIdle(removedApps);
            callbacks.bindAppsRemoved(removedApps, false, 0);
        });
    }

    private void notifyOtaForClone() {
        // Clears the clone helper's loading lock and wakes any thread waiting on that helper's
        // monitor; it is called right after the rest apps are loaded.
        OTAHelperForAppClone helperForAppClone = OTAHelperForAppClone.getInstance(mContext);
        synchronized (helperForAppClone) {
            helperForAppClone.setLoadingLocked(false);
            helperForAppClone.notifyAll();
        }
        Logger.info(TAG, "notifyOTAForClone()");
    }

    /**
     * check whether current launcher is launcher
     *
     * @param context Context
     * @param info ShortcutInfo
     * @return true if current launcher is launcher
     */
    private boolean isLauncherClz(Context context, ShortcutInfo info) {
        // Returns true only when the info's class name matches the class of one of the launcher
        // activities returned for its package and user; a null package or class name gives false.
        String packageName = info.componentName.getPackageName();
        String clzName = info.componentName.getClassName();
        UserHandleCompat user = info.mUser;
        if (packageName != null && clzName != null) {
            // 【Multi-user compatible scheme adaptation】Return information of activities of the user
            List<LauncherActivityInfoCompat> acts = LauncherAppsCompat.getInstance(context).getActivityList(packageName, user);
            Iterator<LauncherActivityInfoCompat> it = acts.iterator();
            while (it.hasNext()) {
                String className = it.next().getComponentName().getClassName();
                if (clzName.equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removal goes through List.remove, so it matches by equals, and null entries are skipped;
     * nothing happens when either list is null.
     */
    private void removeAppFrommAllIdle(List<ShortcutInfo> removedApps) {
        if (removedApps == null) {
            return;
        }
        if (mAllIdleAppsList.getAllAppData() == null) {
            return;
        }
        for (ShortcutInfo info : removedApps) {
            if (info == null) {
                continue;
            }
            mAllIdleAppsList.getAllAppData().remove(info);
        }
    }

    /**
     * 在所有的空闲应用列表中查找属于该包名和用户的应用。
     *
     * @param rmPkg 已经被删除的应用的包名和用户序列号，以"@"分隔
     * @return ShortcutInfo的列表
     */
    private List<ShortcutInfo> getApps(String rmPkg) {
        // Splits the key at the first "@": for "com.example.app@10" the package is
        // "com.example.app" and serial 10 is turned into a user. A key without "@", or a null idle
        // list, gives an empty list; otherwise every idle app with a component of that package and
        // user is returned.
        List<ShortcutInfo> allApps = mAllIdleAppsList.getAllAppData();
        List<ShortcutInfo> removedApps = new ArrayList<>(8);
        if (allApps == null) {
            return removedApps;
        }
        int spe = rmPkg.indexOf("@");
        if (spe == -1) {
            return removedApps;
        }
        String rmPkgName = rmPkg.substring(0, spe);
        // 【Multi-user compatible scheme adaptation】
        UserHandleCompat rmUser = mUserManager.getUserForSerialNumber(DataProcessUtil.string2Long(rmPkg.substring(spe + 1)));
        for (ShortcutInfo info : allApps) {
            ComponentName component = info.componentName;
            if (component != null && component.getPackageName().equals(rmPkgName)
                // 【Multi-user compatible scheme adaptation】
                    && info.mUser.equals(rmUser)) {
                removedApps.add(info);
            }
        }
        return removedApps;
    }

    /**
     * 检测应用multi_app的情况，若是multi_app则把第二个已被删除的应用保存到checkDelPkg列表里面
     *
     * @param rmApp 已经被删除了的应用信息
     */
    public void checkDelPkgForUser(ShortcutInfo rmApp) {
        // Builds the package@serial key from the app's package and its user's serial number. The
        // first call for a key records it in the map; a later call adds it once to
        // mCheckDelPkgForUser. For example, two rows of the same package and user make the second
        // call add the key, and a third call changes nothing.
        if (rmApp == null) {
            return;
        }
        // 【Multi-user compatible scheme adaptation】包名附加用户序列号
        String serialNumber = PackageManagerHelper.getPackageNameForUser(rmApp.componentName.getPackageName(),
                UserInfoCache.getInstance().getUserSerialNumber(mUserManager, rmApp.mUser));
        if (mCheckPkgMultiAppsForUser.containsKey(serialNumber)) {
            if (!mCheckDelPkgForUser.contains(serialNumber)) {
                // 检测为multi_app,保存当前删除的应用
                mCheckDelPkgForUser.add(serialNumber);
            }
        } else {
            mCheckPkgMultiAppsForUser.put(serialNumber, serialNumber);
        }
    }

    /**
     * 结束该加载线程
     */
    public void stopLocked() {
        // Sets the flag under this object's monitor and wakes waitForIdle; the loops see the stop
        // at their next check.
        synchronized (this) {
            mIsStopped = true;
            this.notifyAll();
        }
    }

    /**
     * Each rest app is written to the database and then handed to the kids-mode handling; the list
     * is cleared afterwards so a later call does not write it twice.
     */
    private void saveRestAppShortcutInfoToDb() {
        // 没有需要保存的应用,返回
        if (mRestAppShortcutInfos == null || mRestAppShortcutInfos.size() == 0) {
            return;
        }
        for (ShortcutInfo info : mRestAppShortcutInfos) {
            // save to db
            ModelWriter.addItemToDatabase(mContext, info, false);
            // handle kids mode
            handleKidsAppInRestApp(info);
        }
        mRestAppShortcutInfos.clear();
    }

    /**
     * 若当前的回调已经更改或者该加载线程已结束,
     * 则返回null，以阻止LoaderTask再继续进行下去。
     *
     * @param callbacks 需要认证的回调
     * @return 若当前的回调已经更改或者该加载线程已结束, 则返回null, 否则返回该回调
     */
    LauncherModel.Callbacks tryGetCallbacks(LauncherModel.Callbacks callbacks) {
        // Returns the callbacks only when the task is not stopped and the given callbacks are
        // still the task's own. Every runnable posted by this class calls it first, so runnables
        // queued before a stop, or for a launcher that was replaced, do nothing.
        synchronized (mLock) {
            if (mIsStopped) {
                return null;
            }
            if (mCallbacks == null) {
                return null;
            }
            // 确认callbacks有没有被融合,mCallbacks != callbacks表示有被融合
            // 保证这次被清除的mCallbacks与本次的mCallbacks相同
            if (mCallbacks == null || mCallbacks != callbacks) {
                Logger.warn(TAG, "callbacks is null or is change");
                return null;
            }
            return mCallbacks;
        }
    }

    /**
     * The last screen id is the larger of two values, then limited through
     * DataProcessUtil.getSmallerValue by GridPagedWorkspace.getMaxScreen() - 1. The first value is
     * one less than a screen count left in preferences; that key is removed with commit, so it is
     * used once. The second is the Max(screen) over container -100 rows. Example: a stored count
     * of 6 gives 5, a database maximum of 3 gives 3, so the result is 5 unless the screen limit is
     * lower.
     */
    private long getMaxScreenId(Context context) {
        long maxScreenId = 0;
        long maxScreenIdInSettings = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        boolean isLoadScreenFromSharedPreferences = sharedPreferences.contains(mLoadInterface.getDeskTopScreensKey());
        if (isLoadScreenFromSharedPreferences) {
            Logger.info(TAG, "loadWorkspaceScreens loadScreen from sharedPreferences");
            int maxScreenCountFromSharedPreferences = sharedPreferences.getInt(mLoadInterface.getDeskTopScreensKey(), 4);
            maxScreenIdInSettings = maxScreenCountFromSharedPreferences - 1;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(mLoadInterface.getDeskTopScreensKey());
            editor.commit();
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "loadWorkspaceScreens isLoadScreenFromFavorites maxScreenIdInSettings = %d", maxScreenIdInSettings));
        }
        Uri contentUri = ModelWriter.getContentUri();
        try (Cursor workspaceDataCursor = context.getContentResolver().query(contentUri, new String[] {"Max(screen)"},
                SqlUtil.getContainerQueryString(), new String[] {"-100"}, null)) {
            // The aggregate query yields a single row; a null cursor leaves the database maximum
            // at 0.
            if (workspaceDataCursor != null) {
                workspaceDataCursor.moveToNext();
                maxScreenId = workspaceDataCursor.getInt(0);
            }
        }
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG,
                String.format(Locale.ENGLISH, "loadWorkspaceScreens isLoadScreenFromFavorites maxScreenId = %d", maxScreenId));
        long max = DataProcessUtil.getMaxValue(maxScreenIdInSettings, maxScreenId);
        return DataProcessUtil.getSmallerValue(max, GridPagedWorkspace.getMaxScreen() - 1, 0L);
    }

    /**
     * Appends screen ids to the model's screen order, so callers clear that list before reloading.
     * When the provider says screens come from the favorites table, the computed maximum decides.
     * With fewer stored screens than maxScreenId + 1, ids 0 through maxScreenId are used and the
     * order is written back; with enough screens, the stored order is used and its largest id
     * becomes the maximum. Either way, that maximum is passed to the provider. Without a provider,
     * or when that mode is off, the stored order is taken as it is.
     */
    private void loadWorkspaceScreens(Context context) {
        if (mLoadInterface == null) {
            Logger.warn(TAG, "loadWorkspaceScreens mLoadInterface is null");
            return;
        }
        LauncherProvider launcherProvider = LauncherApplication.getActiveInstance().getLauncherProvider();
        if (launcherProvider == null) {
            Logger.info(TAG, "launcherProvider == null");
        } else {
            boolean isLoadScreenFromFavoriateTable = launcherProvider.isLoadScreenFromFavoriateTable(mLoadInterface.getLauncherType());
            if (isLoadScreenFromFavoriateTable) {
                long maxScreenId = getMaxScreenId(context);
                TreeMap<Integer, Long> orderedScreens = ModelWriter.loadWorkspaceScreensDb(context, mLoadInterface.getLauncherType());
                if (orderedScreens == null) {
                    orderedScreens = new TreeMap<>();
                }
                Logger.info(TAG, "maxScreenId = " + maxScreenId + "orderedScreens.size() = " + orderedScreens.size());
                // Example: maxScreenId 3 with two stored screens gives the order 0, 1, 2, 3, which
                // is written back to the screens table.
                if (maxScreenId + 1 > orderedScreens.size()) {
                    // 屏幕表记录不足时，按最大屏幕ID补齐屏幕顺序
                    for (long i = 0; i <= maxScreenId; i++) {
                        LauncherModel.getBgScreenOrder().add(i);
                    }
                    ModelWriter.updateWorkspaceScreenOrder(context, mLoadInterface.getLauncherType());
                } else {
                    for (Map.Entry<Integer, Long> entry : orderedScreens.entrySet()) {
                        LauncherModel.getBgScreenOrder().add(entry.getValue());
                    }
                    final List<Long> bgScreenOrders = LauncherModel.getBgScreenOrder();
                    maxScreenId = Collections.max(bgScreenOrders);
                }
                LauncherApplication.getActiveInstance().getLauncherProvider().updateMaxScreenId(maxScreenId);
                return;
            }
        }
        TreeMap<Integer, Long> orderedScreens = ModelWriter.loadWorkspaceScreensDb(context, mLoadInterface.getLauncherType());
        // TreeMap iteration follows ascending keys, so screens are appended in their stored order.
        for (Map.Entry<Integer, Long> entry : orderedScreens.entrySet()) {
            LauncherModel.getBgScreenOrder().add(entry.getValue());
        }
        Logger.info(TAG, String.format(Locale.ROOT, "loadWorkspaceScreens loadScreen from WorkspaceScreensDb, mBgScreenOrders: %s", LauncherModel.getBgScreenOrder().toString()));
    }

    /**
     * Needs the application, provider and database helper; without them it does nothing. With the
     * region-phone feature only the update flag is refreshed. Otherwise, when
     * checkNewAppToLauncher reports a change, the screen order is rebuilt, since the layout may
     * have gained screens.
     */
    private void executeCotaIfNeed() {
        if (mApp == null || mApp.getLauncherProvider() == null || mApp.getLauncherProvider().getDatabaseHelper() == null) {
            return;
        }
        if (LauncherProvider.IS_REGIONPHONE_FEATURE_ENABLED) {
            mApp.getLauncherProvider().getDatabaseHelper().updataCotaFlag();
            return;
        }
        boolean ret = mApp.getLauncherProvider().getDatabaseHelper().checkNewAppToLauncher(1);
        if (ret) {
            LauncherModel.getBgScreenOrder().clear();
            //更新后台screen列表
            loadWorkspaceScreens(mContext);
            Logger.info(TAG, "executeCotaIfNeed");
        }
    }

    /**
     * Two posts on the same handler run in order, so startBinding always comes before bindScreens;
     * each re-checks the callbacks on its own.
     */
    private void bindWorkspaceScreens(final LauncherModel.Callbacks callbacks,
                                      final List<Long> orderedScreens) {
        LauncherModel.getHandler().post(() -> {
            final LauncherModel.Callbacks cbEx = tryGetCallbacks(callbacks);
            if (cbEx != null) {
                cbEx.startBinding();
            }
        });

        // Add the screens
        LauncherModel.getHandler().post(() -> {
            Callbacks cb = tryGetCallbacks(callbacks);
            if (cb != null) {
                cb.bindScreens(orderedScreens);
            }
        });
    }

    /**
     * 加载并绑定桌面数据。
     */
    @SuppressLint({"PreferForInArrayList", "AvoidMax/Min"})
    private void loadWorkspaceOptimize() {
        // Runs one full load. It resets state in init, hides the drag layer, loads the elements
        // with the thread-priority node set to "5" and then "0", marks the workspace loaded, and
        // then binds the customize view, download state and finish step. It returns early, leaving
        // the workspace unmarked, when stopped before or after the element load, or when no
        // callbacks are set.
        mIsLoadingAndBindingWorkspace = true;
        synchronized (this) {
            mHasLoadWorkspace = false;
            if (mIsStopped) {
                Logger.info(TAG, "the loader task is stopped before loading workspace");
                return;
            }
        }

        // init must come first: it clears the previous pass's collections and fills the user,
        // quiet-mode and pinned-shortcut maps that the row loading reads.
        init();
        final Context context = mContext;
        final ContentResolver cr = context.getContentResolver();
        final Callbacks oldCallbacks = mCallbacks;
        // 确认需要调用到的回调是否已经被融合了。如果mCallbacks为空，则表示oldCallbacks已经被融合了
        if (oldCallbacks == null) {
            Logger.warn(TAG, "LoaderTask running with no launcher");
            return;
        }
        // hide dragLayer view on workspace
        hideDragLayer();

        if (mCustLauncher != null) {
            mCustLauncher.loadListOfInstalledPackages();
        }

        // The string is written to this thread's node under /proc only around the element load; a
        // device without the node skips both writes.
        changePriority("5");
        loadWorkspaceElements(context, cr, oldCallbacks);

        changePriority("0");

        synchronized (this) {
            // 在此之前我们检查一遍load任务是否为已被关停了
            if (mIsStopped) {
                Logger.info(TAG, "the loader task is stopped after loading workspace");
                return;
            }
            // Set under the same monitor as the stop check, so hasLoadWorkspace never reports true
            // for a pass that was stopped at this point.
            mHasLoadWorkspace = true;
        }

        setupCustomizeView(oldCallbacks);
        processDownloadCut(oldCallbacks);

        //Prepare to finish loading
        finishBinding();
        // 是否弹出强制cota更新提示
        CotaManager.getsIntance().checkShowForceLoadCotaIfNeed();
        // 部分机型配置了强制联动的信息，需要弹出提示框告诉用户设置了联动的信息
        MatchCardLayoutManager.getInstance().checkUpShowPromptDialog(mContext, mLoadInterface.getLauncherType());
    }

    /**
     * 将优先级写入当前线程的hisi_vip_prio节点（节点存在时）
     *
     * @param priority 优先级
     */
    private void changePriority(String priority) {
        // Builds the path /proc/<tid>/<node> for the calling thread. When the node does not exist
        // nothing is written; any error is only logged, and the stream is closed in finally.
        String separator = File.separator;
        String path = separator + "proc" + separator + android.os.Process.myTid() + separator + "hisi_vip_prio";
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(priority.getBytes(Charset.defaultCharset()));
        } catch (FileNotFoundException e) {
            Logger.warn(TAG, "changePriority FileNotFoundException");
        } catch (IOException e) {
            Logger.warn(TAG, "changePriority IOException");
        } catch (Exception e) {
            Logger.warn(TAG, "changePriority Exception");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.err("LoaderTaskfileOutputStream close Exception");
                }
            }
        }
    }

    /**
     * 加载元素
     *
     * @param context context
     * @param cr ContentResolver
     * @param oldCallbacks 加载的回调接口
     */
    private void loadWorkspaceElements(Context context, ContentResolver cr, LauncherModel.Callbacks oldCallbacks) {
        // The order of steps matters. Card folders are converted before any row is read. Screens
        // are read before the current page is chosen, because the page is checked against their
        // count, and before the occupied grid is sized. Screens are bound before items, the dock
        // before the main page, and the main page before its neighbours. Rest apps come after all
        // placed items so they see the filled grid, and widgets come last. The reporter is cleared
        // at the start and reports once at the end.
        mLoadResultReporter.clear();

        // 卡包未启用时，将卡包数据转换为普通文件夹
        if (!RoPropConstant.IS_CARD_FOLDER_ENABLE) {
            CloudFolderUtil.updateCardFolderDataToCloudFolder(cr);
            updateCardFolderDataToFolder(cr);
        }

        //load screen
        loadWorkspaceScreen();

        // The layout-update check runs only for launcher type 1, after the screens exist, because
        // it may reload them.
        if (mLoadInterface != null && mLoadInterface.getLauncherType() == 1) {
            executeCotaIfNeed();
        }

        // setup current page and default page for workspace
        int currentPage = getDefaultAndCurrentPage(oldCallbacks);

        // dock and workspace size
        ItemInfo[][][] occupied = calculateWorkspaceSize(cr);

        // bind screens
        bindWorkspaceScreens(oldCallbacks, LauncherModel.getBgScreenOrder());

        Logger.info(TAG, String.format(Locale.ENGLISH, "loadWorkspaceElements refreshAllFormInfo, isAbilityReady = %b ", isAbilityFormEnable()));

        // Form info is refreshed before any row is read, so the form policies see current data.
        mModel.getAbilityFormDataProvider().refreshAllFormInfo();

        //load and bind HotseatIcon
        loadDockItemInfo(context, cr, occupied);

        // load and bind the current main screen
        loadMainScreen(context, cr, occupied, currentPage, oldCallbacks);

        // The drag layer hidden in hideDragLayer is shown again once the main page is bound,
        // unless the wisdom-layout animation is loading or the launcher is hidden for a pending
        // rotation.
        if (shouldShowDragLayer()) {
            mModel.showDraglayer();
        }

        // Clearing the start-up guide flag here means a later pass does not hide the drag layer
        // again.
        TranslateLauncherDatabases.setIsStartUpGuideToLauncher(false);

        //调整加载流程：中心页加载完后，再加载左侧和右侧页。
        loadLeftAndRightScreen(context, cr, occupied, currentPage);

        // Pinned-shortcut work and SD apps come after all screens, so the pin counts and the
        // idle-app list reflect every loaded row.
        processShortcutIfNeeded();
        loadSdApps();

        loadRestApps(occupied);
        notifyOtaForClone();

        loadWidgetsOfCustomize(cr, oldCallbacks, context, occupied);

        mLoadResultReporter.report();
    }

    /**
     * False while the wisdom-layout animation is loading, and false when the launcher is an
     * HwLauncher hidden during a pending rotation; true otherwise.
     */
    private boolean shouldShowDragLayer() {
        if (WisdomLayoutAnimationUtil.isLoadWisdomLayout()) {
            return false;
        }
        Launcher launcher = Launcher.getLauncher();
        return !(launcher instanceof HwLauncher) || !((HwLauncher) launcher).isLauncherHidingInPendingRotate();
    }

    /**
     * Acts only when the start-up guide flag is set and a launcher with a drag layer exists. On
     * the UI thread it makes the layer transparent, and also invisible when the database was
     * created without unlock and widgets are deferred.
     */
    private void hideDragLayer() {
        if (!TranslateLauncherDatabases.getIsStartUpGuideToLauncher()) {
            Logger.info(TAG, "hide not need!");
            return;
        }
        Launcher launcher = mModel.getLauncher();
        if (launcher == null) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        LauncherModel.getHandler().post(() -> {
            Settings settings = mApp.getSettings();
            if (settings != null && settings.getCreateNewDbWithOutUnlock()
                    && LauncherModel.getLoadWidgetOnResume()) {
                Logger.info(TAG, "hideDragLayer,set DragLayer INVISIBLE!");
                mModel.setDragLayerVisibility(View.INVISIBLE);
            }
            dragLayer.setAlpha(0f);
            Logger.info(TAG, "hideDragLayer!");
        });
    }

    /**
     * Prepares the databases and managers before any row is read. Layout clean-up, download tasks,
     * shortcut tables, the favorites and screens table checks and the device-manager placements
     * are done first; then the previous pass's collections are cleared and the user info is
     * rebuilt.
     */
    private void init() {
        CotaManager.getsIntance().clearLauncherLayoutDataIfNeed(mContext, mLoadInterface.getLauncherType());

        DownloadCutManager.getInstance().initDownloadTaskInfo();

        LauncherShortcutManager.getInst().checkAndInitShortcutTable(mContext);

        EcotaManager.getInstance().init(mContext, mLoadInterface.getLauncherType());

        //国别化禁用应用
        FollowCountryManager.getInstance().disableUninstallApps(mContext);

        RemovableIconManager.getInstance(mContext).init();
        mApp.getLauncherProvider().getDatabaseHelper().checkNormalFavoritesTable(mLoadInterface.getLauncherType());
        mApp.getLauncherProvider().getDatabaseHelper().checkWorkspaceScreenTable(mLoadInterface.getLauncherType());
        // places the device manager sent (RefreshLauncherLayoutReceiver) are written before the items load
        MdmManager.getInstance().resetHomeApps(mApp.getLauncherProvider().getDatabaseHelper().getWritableDatabase(),
                mApp.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(mLoadInterface.getLauncherType()),
                mLoadInterface.getLauncherType());

        //隐私空间管理器初始化
        TrustSpaceAppManager.getInstance().initTrustSpaceManager(mApp);

        // The live-folder database update runs only when cloud or continuity folders are enabled
        // and their configuration changed.
        if (ConfigSettings.isCloudFolderEnabled() || Settings.isContinuityFolderEnabled()) {
            if (ComponentChangeOta.isCloudFolderConfigChanged(mContext)) {
                Logger.info(TAG,
                        String.format(Locale.ENGLISH, "Updating db for cloud folder : %d", Settings.getLauncherType()));
                mApp.getLauncherProvider().updateDbForLiveFolder();
            }
        }
        clearAllCollection();
        initUserInfo();
    }

    /**
     * Loads the screen order, then loads it again from an empty list after each country or card
     * layout parse that reports a change, because the parse may have rewritten the screens.
     */
    private void loadWorkspaceScreen() {
        loadWorkspaceScreens(mContext);
        if (mLoadInterface != null && FollowCountryManager.getInstance().parseCountryLayout(mContext, mLoadInterface.getLauncherType())) {
            LauncherModel.getBgScreenOrder().clear();
            //更新后台screen列表
            loadWorkspaceScreens(mContext);
        }
        if (mLoadInterface != null && MatchCardLayoutManager.getInstance().parseMatchCardLayoutXml(mContext, mLoadInterface.getLauncherType())) {
            LauncherModel.getBgScreenOrder().clear();
            //更新后台screen列表
            loadWorkspaceScreens(mContext);
        }
    }

    /**
     * Posts the page correction to the UI and returns the home-page setting as an index into the
     * screen order. An index outside the order becomes 0: with 5 screens, a stored 7 or -1 gives
     * 0.
     */
    private int getDefaultAndCurrentPage(Callbacks oldCallbacks) {
        // correct default and current page
        LauncherModel.getHandler().post(() -> {
            Callbacks cb = tryGetCallbacks(oldCallbacks);
            if (cb != null) {
                cb.correctCurrentAndDefaultPage();
            }
        });

        int currentScreen = Settings.getDefaultDesktopLayoutCell(LauncherApplication.getLauncherPolicy().getHomePageKey());
        // 防止currentScreen超出范围
        if (currentScreen >= LauncherModel.getBgScreenOrder().size() || currentScreen < 0) {
            currentScreen = 0;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "currentScreen: %d", currentScreen));
        return currentScreen;
    }

    /**
     * The dock width is the count of valid dock rows, capped at the dock maximum; the setting is
     * saved when it differs. The grid has GridPagedWorkspace.getMaxScreen() + 1 pages, and each
     * side is the larger of the cell count plus one and the dock maximum. Example: with 4 by 6
     * cells and a dock maximum of 5, each page is 5 by 7.
     */
    private ItemInfo[][][] calculateWorkspaceSize(ContentResolver cr) {
        // load the number of HotseatIcon from db
        int dbHotseatCellCountX = loadHotseatCellCountX(cr);
        dbHotseatCellCountX = DataProcessUtil.getMinValue(dbHotseatCellCountX, LauncherApplication.getDockMaxIconNum());

        if (Settings.getHotSeatCellCountX() != dbHotseatCellCountX) {
            LauncherApplication.getActiveInstance().getSettings().saveDockSize(dbHotseatCellCountX);
        }

        int maxScreen = LauncherModel.getBgScreenOrder().size() - 1;
        Settings.setHotseatCellcountX(dbHotseatCellCountX);

        int countX = DataProcessUtil.getMaxValue(ModelWriter.getCellCountX() + 1, LauncherApplication.getDockMaxIconNum());
        int countY = DataProcessUtil.getMaxValue(ModelWriter.getCellCountY() + 1, LauncherApplication.getDockMaxIconNum());

        final ItemInfo[][][] occupied = new ItemInfo[GridPagedWorkspace.getMaxScreen() + 1][countX][countY];
        Logger.ii(TAG, String.format(Locale.ENGLISH,
                "loadWorkspaceOptimize start load mBgScreenOrder = %s, maxScreen = %d, dbHotseatCellCountX = %d, cellCountX = %d, cellCountY = %d",
                LauncherModel.getBgScreenOrder().toString(), maxScreen, dbHotseatCellCountX, countX, countY));
        return occupied;
    }

    /**
     * Dock rows are collected by bindLoadedInfo without binding; here they are reordered, bound
     * one by one, and the list is emptied so the next cursor starts fresh.
     */
    private void loadDockItemInfo(Context context, ContentResolver cr, ItemInfo[][][] occupied) {

        Logger.info(TAG, "load hotseat items");
        loadHotseatAndDesktop(context, cr, occupied,
                // return hotseat item only
                SqlUtil.getContainerQueryString(), new String[] {"-101"});

        confirmHotseatIconOrder(mBgDataModel.getDockItems());

        for (ItemInfo info : mBgDataModel.getDockItems()) {
            bindInfo(info);
        }

        mBgDataModel.getDockItems().clear();
    }

    /**
     * Loads only the current page's rows, selected by container -100 and the screen id at that
     * index. An index outside the screen order is logged and nothing is loaded. The trace section
     * is closed in finally either way.
     */
    private void loadMainScreen(Context context, ContentResolver cr, ItemInfo[][][] occupied, int currentPage,
            final Callbacks oldCallbacks) {
        try {
            Logger.ii(TAG, "load main screen items, currentScreen = " + currentPage);
            SystemTraceHelper.traceBegin("loadMainScreen");
            int maxScreen = LauncherModel.getBgScreenOrder().size();
            if (currentPage < 0 || currentPage >= maxScreen) {
                Logger.err(TAG, String.format(Locale.ENGLISH, "currentScreen: %d", currentPage));
                return;
            }

            loadHotseatAndDesktop(context, cr, occupied,
                    // Load items on the current page
                    SqlUtil.getScreenQueryString(), new String[] {"-100", ""
                            + String.valueOf(LauncherModel.getBgScreenOrder().get(currentPage))});

            final LauncherModel.Callbacks callbacks = tryGetCallbacks(oldCallbacks);
            reportBindMainScreenComplete(callbacks);

        } finally {
            SystemTraceHelper.traceEnd();
        }
    }

    /**
     * Reports the time from onCreate to the main-page bind when callbacks are still valid; the
     * cold-start timer is ended once, and the provider's cold-start flag is cleared so later
     * passes skip it.
     */
    private void reportBindMainScreenComplete(LauncherModel.Callbacks callbacks) {
        // 上报主界面绑定完成的耗时
        if (callbacks != null) {
            long duration = TimeMonitor.end(callbacks.getClass().getSimpleName() + ".onCreate to finishBindMainScreen");
            LauncherReporter.reportData(mContext, 2015, "{\"title\":\"%s\", \"time\":%d, \"userid\":%d}",
                    "ENTRY_PRIVACY_SPACE", duration, UserSwitchManager.getInstance().getCurrentUserId());
        }
        // 冷启动时
        LauncherProvider launcherProvider = LauncherApplication.getActiveInstance().getLauncherProvider();
        if (launcherProvider != null && launcherProvider.isLauncherColdStart()) {
            TimeMonitor.end("LauncherProvider.onCreate to bind main screen");
            launcherProvider.setLauncherColdStart(false);
        }
    }

    /**
     * Works outward from the current page, loading the right neighbour before the left one at each
     * distance, until both run off the ends or the task stops. Example: page 2 of 5 loads 3, 1, 4,
     * then 0.
     */
    private void loadLeftAndRightScreen(Context context, ContentResolver cr, ItemInfo[][][] occupied,
            int currentPage) {
        final int backCount = mBgDataModel.getBgScreenOrder().size();
        final int maxScreen = backCount - 1;
        Logger.ii(TAG, "load left and right screen items, currentScreen = " + currentPage);
        int startToLeftScreen = currentPage - 1;
        int startToRightScreen = currentPage + 1;
        while (!mIsStopped && (startToRightScreen <= maxScreen || startToLeftScreen >= 0)) {
            if (startToRightScreen <= maxScreen && startToRightScreen < LauncherModel.getBgScreenOrder().size()) {
                Logger.ii(TAG, String.format(Locale.ENGLISH,
                        "load items with right screen: %d", startToRightScreen));
                loadHotseatAndDesktop(context, cr, occupied,
                        // load items on the right
                        SqlUtil.getScreenQueryString(), new String[] {"-100", ""
                        + String.valueOf(LauncherModel.getBgScreenOrder().get(startToRightScreen))});
            }
            if (startToLeftScreen >= 0 && startToLeftScreen < LauncherModel.getBgScreenOrder().size()) {
                Logger.ii(TAG, String.format(Locale.ENGLISH,
                        "load items with left screen: %d", startToLeftScreen));
                loadHotseatAndDesktop(context, cr, occupied,
                        // load items on the left
                        SqlUtil.getScreenQueryString(), new String[] {"-100", ""
                        + String.valueOf(LauncherModel.getBgScreenOrder().get(startToLeftScreen))});
            }
            startToRightScreen++;
            startToLeftScreen--;
        }
    }

    /**
     * Stops the install listener and clears the download cache, then posts the download start with
     * the re-checked callbacks, which may be null.
     */
    private void processDownloadCut(final LauncherModel.Callbacks oldCallbacks) {
        // 停止对下载安装事件的监听（如需要）
        DownloadCutManager.getInstance().stopListenPaiInstallEventIfNeed();
        // 清除华为市场下载缓存
        DownloadCutManager.getInstance().clearHwAppMarketDownload();

        LauncherModel.getHandler().post(() -> {
            Callbacks cb = tryGetCallbacks(oldCallbacks);
            DownloadCutManager.getInstance().setDownloadStart(cb);
        });
    }

    /**
     * Extra-provider shortcuts are initialised only when at least one pinned shortcut was found;
     * unpinning then runs unless the task stopped.
     */
    private void processShortcutIfNeeded() {
        if (mBgDataModel.getShortcutKeyToPinnedShortcuts().size() > 0) {

            // 3RD serverShortCut
            for (Uri uri : ModelWriter.getExtraContentUri()) {
                mModel.initExtraPinShortcut(mContext, uri);
            }

        }
        if (!mIsStopped) {
            unpinShortcutIfNeeded();
        }
    }

    /**
     * 按查询条件加载hotseat或桌面的数据
     *
     * @param context  context
     * @param cr ContentResolver
     * @param occupied ItemInfo[][][]
     * @param selection 查询条件
     * @param selectionArgs 查询对应参数值
     */
    private void loadHotseatAndDesktop(Context context, ContentResolver cr, ItemInfo[][][] occupied,
                                       String selection, String[] selectionArgs) {
        // Queries every column of the matching rows. Exceptions are added to the reporter and
        // logged, not thrown, so a failed query for one screen does not stop the others from
        // loading.
        try (Cursor c = cr.query(ModelWriter.getContentUri(), null, selection, selectionArgs, null)) {
            if (c != null) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "loadHotseatAndDesktop container: %s, cursor count: %d", selectionArgs[0], c.getCount()));

                loadHotseatAndDeskTop(c, context, occupied);
            }
        } catch (SQLiteException | IllegalArgumentException e) {
            mLoadResultReporter.add(LoadResultReporter.ofException(e));
            Logger.err(TAG, "loadHotseatAndDesktop SQLiteException or IllegalArgumentException");
        } catch (ConcurrentModificationException e) {
            mLoadResultReporter.add(LoadResultReporter.ofException(e));
            Logger.err(TAG, "load App occurs error: " + Log.getStackTraceString(e));
        } catch (Exception e) {
            mLoadResultReporter.add(LoadResultReporter.ofException(e));
            Logger.err(TAG, "load App occurs exception", e);
        }
    }

    /**
     * Rows of type 10 with no appId become type 2 with a 1 by 1 span, which sends them to the
     * folder policy; failures are only logged.
     */
    private void updateCardFolderDataToFolder(ContentResolver contentResolver) {
        ContentValues values = new ContentValues();
        values.put("itemType", 2);
        values.put("spanX", 1);
        values.put("spanY", 1);
        try {
            contentResolver.update(ModelWriter.getContentUri(), values,
                    "itemType = ? and appId is NULL",
                    new String[]{String.valueOf(10)});
        } catch (SQLException ex) {
            Logger.err(TAG, "updateCardFolderDataToFolder. Query failed.");
        } catch (Exception e) {
            Logger.err(TAG, "updateCardFolderDataToFolder. Failed.");
        }
    }

    /**
     * Empties everything the previous pass built: the screen order, the data model, the idle apps,
     * download items, intent and component checks, multi-app keys, the begin screen, extra
     * shortcut ids, uncached icons, form counts and views, and pending refresh commands.
     */
    private void clearAllCollection() {
        mBgDataModel.getBgScreenOrder().clear();
        mBgDataModel.clear();
        mAllIdleAppsList.clear();
        //reset Download issue
        DownloadCutManager.getInstance().clearItems();

        mBgDataModel.getCheckIntent().clear();
        mBgDataModel.getCheckComponents().clear();
        mCheckPkgMultiAppsForUser.clear();
        mCheckDelPkgForUser.clear();
        mBeginScreen = 0;
        // reset extra pined shortcutids
        mBgDataModel.getExtraShortCutIds().clear();
        if (mIconCacheUpdateHandler.getIconCache() != null) {
            mIconCacheUpdateHandler.getIconCache().clearNoCachedApp();
        }
        //清空动态卡片计数
        AbilityFormUtil.clearAbilityFormCounts();
        releaseAndClearAbilityFormViews();
        LauncherModel.getAbilityFormList().clear();
        //清空上次加载残留的刷新命令
        RefreshDataCache.getInstance().clearRefreshCmdsMap();
    }

    /**
     * Releases the forms of the current launcher's form host, if the launcher and host exist.
     */
    private void releaseAndClearAbilityFormViews() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return;
        }
        abilityFormHost.releaseForms();
    }

    /**
     * 数据库中保存的图标与当前图标不一致时，更新数据库中的图标。
     *
     * @param context Context
     * @param info ShortcutInfo
     * @param iconBytes iconBytes
     */
    void updateSavedIcon(Context context, ShortcutInfo info, byte[] iconBytes) {
        // Writes the item back unless the stored bytes decode to a bitmap that is sameAs the
        // current icon. Null bytes, bytes that do not decode, and any exception during the
        // comparison all lead to a save.
        boolean needSave = true;
        try {
            if (iconBytes != null) {
                Bitmap loadIcon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                Bitmap currentIcon = info.getIcon(mIconCache);
                if (loadIcon != null) {
                    needSave = !loadIcon.sameAs(currentIcon);
                }
            }
        } catch (Exception e) {
            needSave = true;
        }
        if (needSave) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "going to save icon bitmap for info = %s", info));
            ModelWriter.updateItemInDatabase(context, info);
        }
    }

    /**
     * Counts dock rows that can be shown. Rows whose SD status is 1, whose intent is empty or does
     * not parse, or, on Wi-Fi-only devices, whose component is unavailable are skipped. Example: 5
     * rows with one SD-absent and one empty intent give 3. An exception, including a URI parse
     * error, ends the count with the rows counted so far; a null cursor gives 0.
     */
    private int loadHotseatCellCountX(ContentResolver cr) {

        int hotseatCountCursor = 0;

        try (Cursor c = cr.query(ModelWriter.getContentUri(), null,
                SqlUtil.getContainerQueryString(),
                new String[] {
                        "-101"
                }, null)) {

            if (c == null) {
                return 0;
            }

            FavoritesCursor fc = new FavoritesCursor(c);
            while (fc.moveToNext()) {
                if (fc.getSdAppStatus() == 1) {
                    Logger.info(
                            TAG,
                            "loadHotseatCellCountX: sd app absent at " + fc.getId() + " "
                                    + fc.getIntentDescription());
                    continue;
                }
                String intentDescription = fc.getIntentDescription();

                if (TextUtils.isEmpty(intentDescription)) {
                    Logger.warn(TAG, "loadHotseatCellCountX: intent invalid at " + fc.getId());
                    continue;
                }

                Intent intent = Intent.parseUri(intentDescription, 0);
                if (intent == null) {
                    Logger.warn(
                            TAG,
                            "loadHotseatCellCountX: parse intent " + intentDescription
                                    + " failed at "
                                    + fc.getId());
                    continue;
                }

                if (Utilities.isWifiOnly()) {
                    if (!Utilities.checkShortcutInfoAvailable(intent.getComponent())) {
                        Logger.info(
                                TAG,
                                "loadHotseatCellCountX: wifiOnly app at " + fc.getId() + " "
                                        + intent.getComponent());
                        continue;
                    }
                }

                hotseatCountCursor++;
            }
        } catch (IllegalStateException | SQLiteException ex) {
            Logger.err(TAG, "loadHotseatCellCountX query dbHotseatCellCountX exception");
        } catch (Exception e) {
            Logger.err(TAG, "loadHotseatCellCountX hotseatCountCursor is zero");
        }
        int dbHotseatCellCountX = hotseatCountCursor;
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "loadHotseatCellCountXFromDB: %d", dbHotseatCellCountX));
        return dbHotseatCellCountX;
    }

    /**
     * Posts the customize-view set-up so it runs after the bind runnables already queued.
     */
    private void setupCustomizeView(final LauncherModel.Callbacks callbacks) {
        LauncherModel.getHandler().post(() -> {
            LauncherModel.Callbacks cb = tryGetCallbacks(callbacks);
            if (cb != null) {
                cb.setupCustomizeView();
            }
        });
    }

    /**
     * Rows of container -102 go through the same row loading as the workspace. Before unlock it
     * stops there. Otherwise, when widgets were gathered, the whole widget list is bound in one
     * post. Exceptions are only logged.
     */
    private void loadWidgetsOfCustomize(ContentResolver cr, final LauncherModel.Callbacks callbacks, Context context, ItemInfo[][][] occupied) {
        Logger.info(TAG, "loadWidgetsOfCustomize start");
        try (Cursor c = cr.query(ModelWriter.getContentUri(), null, SqlUtil.getContainerQueryString(),
                new String[] {"-102"}, null)) {
            if (c == null) {
                Logger.warn(TAG, "4 step load appWidget appWidgetCursor is null");
                return;
            }
            loadHotseatAndDeskTop(c, context, occupied);

            if (!mIsUserUnlock) {
                return;
            }

            if (LauncherModel.getWidgets().isEmpty()) {
                Logger.info(TAG, "loadWidgetsOfCustomize widgets is empty");
                return;
            }
            // We have a list of widgets we want to bind.

            final List<LauncherAppWidgetInfo> widgets = LauncherModel.getWidgets();
            LauncherModel.getHandler()
                .post(() -> {
                    Callbacks cb = tryGetCallbacks(callbacks);
                    if (cb != null) {
                        cb.bindAppWidget(widgets);
                    }
            });
        } catch (IllegalStateException ex) {
            // EmptyCursor
            Logger.err(TAG, "loadWidgetsOfCustomize load appWidget meets IllegalStateException");
        } catch (Exception e) {
            Logger.err(TAG, "4 step load appWidget meets exception");
        }
    }

    /**
     * Refreshes multi-task info and checks SD items on the loader thread, then posts the last
     * step. That step runs only for a Launcher callback: it logs the elapsed time, clears the
     * loading flag, runs the widget-delete action when no app widgets exist, loads deferred
     * widgets unless stopped, completes pending adds and updates, and only then calls
     * finishBindingItems.
     */
    private void finishBinding() {
        // 此时更新APP启动的MultiTask信息
        AppMultiTask.getInstance().updateAll(mContext.getPackageManager());

        final Callbacks callbacks = mCallbacks;
        if (callbacks == null) {
            return;
        }
        Logger.info("Launcher.SD", String.format(Locale.ENGLISH, "load and bind over mSDApps.size()=%d", mBgDataModel.getSdApps().size()));
        mModel.checkSdInfo();

        LauncherModel.getHandler().post(() -> {
            Callbacks cb = tryGetCallbacks(callbacks);

            if (!(cb instanceof Launcher)) {
                return;
            }

            mFinishLoadTime = System.currentTimeMillis() - mStartLoadTime;
            Logger.info(TAG, String.format(Locale.ENGLISH, "mFinishLoadTime=%d", mFinishLoadTime));
            Logger.info(TAG, String.format(Locale.ENGLISH, "abilityFormLimits=%d", AbilityFormUtil.getAbilityFormLimits()));
            mStartLoadTime = 0;
            mFinishLoadTime = 0;
            mIsLoadingAndBindingWorkspace = false;
            if (LauncherModel.getAppWidget().size() == 0) {
                DecisionManager.getInstance().executDeleteWidgetAction(((Launcher) cb).getWorkspace());
            }
            if (!mIsStopped) {
                mModel.loadWidgetsAfterUserUnlockIfNeeded();
            }
            mModel.completePendingAdded();
            mModel.completePendingUpdate();
            FollowCountryManager.getInstance().checkUpdateIcons();
            cb.finishBindingItems();
            EvilAppHelper.onLoadAllAppFinish();
        });
    }

    /**
     * 加载hotseat和桌面上游标当前位置的item。
     *
     * @param loaderCursor LoaderCursor
     * @param context Context
     * @param occupied ItemInfo[][][]
     */
    private void loadAppInDesktop(final LoaderCursor loaderCursor,
            final Context context, final ItemInfo[][][] occupied) {
        // A profile id of -1 has no user, so isItemValid queues such a row for removal. The
        // download checks may turn the item into a different type before a policy is chosen, and
        // the widget check runs only after unlock. A successful load raises mBeginScreen; any
        // exception is added to the reporter and logged, and the next row continues.
        final long id = loaderCursor.getId();
        int itemType = loaderCursor.getItemType();
        int iDownloadItemType = loaderCursor.getDownLoadType();
        long serialNumber = loaderCursor.getProfileId();
        final int launcherType = mLoadInterface.getLauncherType();
        UserHandleCompat user = serialNumber != -1 ? mUserManager.getUserForSerialNumber(serialNumber) : null;
        if (!isItemValid(id, serialNumber, itemType, iDownloadItemType, user)) {
            return;
        }
        DownloadCutManager.DownloadUpdateInfo downloadInfo = DownloadCutManager.checkAndUpdateDownloadApp(context, loaderCursor,
                launcherType, itemType, user);
        if (downloadInfo != null) {
            itemType = downloadInfo.getItemType();
        }
        DownloadCutManager.DownloadUpdateInfo downloadWidgetInfo = null;
        if (mIsUserUnlock) {
            downloadWidgetInfo = DownloadCutManager.checkAndUpdateDownloadWidget(context, loaderCursor, itemType, user);
            if (downloadWidgetInfo != null) {
                itemType = downloadWidgetInfo.getItemType();
            }
        }
        try {
            ItemLoadPolicy policy = getItemLoadPolicy(context, loaderCursor, itemType, downloadWidgetInfo, occupied);
            if (policy != null && policy.load()) {
                mBeginScreen = DataProcessUtil.getMaxValue(mBeginScreen, (int) policy.getScreenIndex());
            }
        } catch (ConcurrentModificationException e) {
            mLoadResultReporter.add(LoadResultReporter.ofException(e));
            Logger.err(TAG, "loadAppInDesktop: failed. item="
                    + loaderCursor + " " + Logger.getStackTraceStringNormal());
        } catch (Exception e) {
            mLoadResultReporter.add(LoadResultReporter.ofException(e));
            Logger.err(TAG, "loadAppInDesktop: failed. item="
                    + loaderCursor + " " + loaderCursor.getIntentDescription(), e);
        }
    }

    /**
     * Load hotseat and desktop items from the cursor.
     *
     * @param c db cursor
     * @param context current context
     * @param occupied occupied
     */
    public void loadHotseatAndDeskTop(Cursor c, Context context, ItemInfo[][][] occupied) {
        // The LoaderCursor is closed by try-with-resources, and the loop re-checks the stop flag
        // before each row. Folder and form-combination name indexes are refreshed after every
        // cursor, stopped or not.
        try(LoaderCursor loaderCursor = new LoaderCursor(c, occupied)) {
            while (!mIsStopped && loaderCursor.moveToNext()) {
                // item in hotseat and desktop
                loadAppInDesktop(loaderCursor, context, occupied);
            }
        }
        ModelWriter.refreshDefaultFolderNameIndexs(context);
        ModelWriter.refreshDefaultFormCombinationNameIndexes(context);
    }

    /**
     * A row with no user, or one the launcher policy refuses for its type and download type, is
     * added to the items to remove and not loaded; run deletes those rows only when the user is
     * unlocked.
     */
    private boolean isItemValid(long id, long serialNumber, int itemType, int iDownloadItemType, UserHandleCompat user) {
        // Skip deleted user items
        if (user == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "id: %d user is null serialNumber is: %d", id, serialNumber));
            mBgDataModel.getItemsToRemove().add(id);
            return false;
        }

        if (!mLoadInterface.shouldLoad(itemType, iDownloadItemType)) {
            Logger.info(TAG, "current launcher type should not load download item");
            mBgDataModel.getItemsToRemove().add(id);
            return false;
        }
        return true;
    }

    /**
     * Get item loader policy.
     *
     * @param context Context
     * @param loadCursor LoaderCursor
     * @param type itemType
     * @param info DownloadUpdateInfo
     * @param occupied ItemInfo[][][]
     * @return Load Policy Instance
     */
    public ItemLoadPolicy getItemLoadPolicy(Context context, LoaderCursor loadCursor, int type,
        DownloadCutManager.DownloadUpdateInfo info, ItemInfo[][][] occupied) {
        // Maps the item type to its policy; folder, card-folder, live-folder, stack and
        // combination policies also get the occupied grid. An unknown type is logged and returns
        // null, which loadAppInDesktop treats as not loaded, without queuing the row for removal.
        ItemLoadPolicy itemLoadPolicy = null;
        switch (type) {
            case 1:
                // 抽屉app
                itemLoadPolicy = new DrawerShortcutLoadPolicy(context, loadCursor, mBgDataModel, mCustLauncher, this);
                break;
            case 0:
                itemLoadPolicy = new ApplicationLoadPolicy(context, loadCursor, mBgDataModel, mCustLauncher, this);
                break;
            case 2:
                // hotseat和桌面的普通应用folder
                itemLoadPolicy = new FolderItemLoadPolicy(context, loadCursor, mBgDataModel, this, occupied);
                break;
            case 10:
                // 卡包
                itemLoadPolicy = new CardFolderItemLoadPolicy(context, loadCursor, mBgDataModel, this, occupied);
                break;
            case 3:
                itemLoadPolicy = new LiveFolderItemLoadPolicy(context, loadCursor, mBgDataModel, this, occupied);
                break;
            case 4:
                itemLoadPolicy = new WidgetItemLoadPolicy(context, loadCursor, mBgDataModel, this);
                break;
            case 9:
                itemLoadPolicy = new AbilityFormLoadPolicy(context, loadCursor, mBgDataModel, this);
                break;
            case 14:
                itemLoadPolicy = new CombinationShortcutLoadPolicy(context, loadCursor, mBgDataModel, mCustLauncher, this);
                break;
            case 6:
                itemLoadPolicy = new DownloadItemLoadPolicy(context, loadCursor, mBgDataModel, this);
                break;
            case 8:
                itemLoadPolicy = new DownloadWidgetItemLoadPolicy(context, loadCursor, mBgDataModel, this, info);
                break;
            case 10000:
                // 接力app
                itemLoadPolicy = new ContinutyItemLoadPolicy(context, loadCursor, mBgDataModel, this);
                break;
            case 7:
                itemLoadPolicy = new DeepShortcutLoadPolicy(context, loadCursor, mBgDataModel, mCustLauncher, this);
                break;
            case 11:
                itemLoadPolicy = new AbilityFormStackLoadPolicy(context, loadCursor, mBgDataModel, this, occupied);
                break;
            case 12:
                itemLoadPolicy = new FormCombinationLoadPolicy(context, loadCursor, mBgDataModel, this, occupied);
                break;
            case 13:
                itemLoadPolicy = new SystemSwitchLoadPolicy(context, loadCursor, mBgDataModel, mCustLauncher, this);
                break;
            default:
                Logger.err(TAG, "unknown item type:" + type + " loaderCursor:" + loadCursor);
                break;
        }
        return itemLoadPolicy;
    }

    /**
     * Launcher types 5, 4 and 1 get the simple, drawer and uni rest-app handlers; any other type
     * gets null, so no rest apps are placed.
     */
    private BaseRestAppLoadHandler getRestAppLoadHandler(ItemInfo[][][] occupied) {
        BaseRestAppLoadHandler restAppLoadHandler = null;
        int launcherMode = mLoadInterface.getLauncherType();
        switch (launcherMode) {
            case 5:
                restAppLoadHandler = new SimpleRestAppLoadHandler(mApp, mIconCacheUpdateHandler, mBgDataModel, this, occupied);
                break;
            case 4:
                restAppLoadHandler = new DrawerRestAppLoadHandler(mApp, mIconCacheUpdateHandler, mBgDataModel, this, occupied);
                break;
            case 1:
                restAppLoadHandler = new UniRestAppLoadHandler(mApp, mIconCacheUpdateHandler, mBgDataModel, this, occupied);
                break;
            default:
                break;
        }
        return restAppLoadHandler;
    }

    /**
     * bindItems.
     *
     * @param info ItemInfo
     */
    public void bindInfo(final ItemInfo info) {
        // Captures the callbacks at call time and posts the bind; on the UI thread tryGetCallbacks
        // drops it when the task stopped or the launcher changed. A null item, no callbacks, or a
        // stopped task returns without posting.
        final Callbacks oldCallbacks = mCallbacks;
        if (info == null) {
            Logger.warn(TAG, "bindInfo failed");
            return;
        }

        if (oldCallbacks == null || mIsStopped) {
            Logger.warn(TAG, "bindInfo error, oldCallbacks:" + oldCallbacks + " mIsStopped:" + mIsStopped + " itemInfo:" + info);
            return;
        }
        LauncherModel.getHandler().post(() -> {
            Callbacks cb = tryGetCallbacks(oldCallbacks);
            if (cb != null) {
                cb.bindItem(info);
            } else {
                Logger.warn(TAG, "bindInfo return, callbacks is null:" + info);
            }
        });
    }

    /**
     * The callbacks are checked on the loader thread; only a UniHomeLauncher gets the kids-mode
     * handling, posted with the item's screen id.
     */
    private void handleKidsAppInRestApp(ShortcutInfo info) {
        final Callbacks callbacks = mCallbacks;
        if (callbacks == null) {
            return;
        }
        Callbacks cb = tryGetCallbacks(callbacks);
        if (cb instanceof UniHomeLauncher) {
            UniHomeLauncher launcher = (UniHomeLauncher) cb;
            LauncherModel.getHandler().post(() -> KidsModeAppUtils.handleKidsApp(launcher, null, info, info.getScreenId()));
        }
    }

    public void bindFolder(final FolderInfo folderInfo) {
        if (folderInfo == null) {
            Logger.warn(TAG, "bind folderInfo failed");
            return;
        }
        final Callbacks oldCallbacks = mCallbacks;
        if (oldCallbacks == null) {
            return;
        }
        LauncherModel.getHandler().post(() -> {
            Callbacks cb = tryGetCallbacks(oldCallbacks);
            if (cb != null) {
                cb.bindFolder(folderInfo);
            }
        });
    }

    /**
     * Download widgets and ordinary widgets go to different bind calls, chosen by the runtime
     * class of the info.
     */
    public void bindAppWidget(final LauncherAppWidgetInfo info) {
        if (info == null) {
            Logger.warn(TAG, "bind widget failed");
            return;
        }
        final Callbacks oldCallbacks = mCallbacks;
        if (oldCallbacks == null) {
            return;
        }
        LauncherModel.getHandler().post(() -> {
            Callbacks cb = tryGetCallbacks(oldCallbacks);
            if (cb == null) {
                return;
            }
            if (info instanceof DownloadAppWidgetInfo) {
                cb.bindWorkspaceDownloadWidget(info);
            } else {
                cb.bindWorkspaceWidget(info);
            }
        });
    }

    /**
     * Marks each SD app kept from the previous pass as removed and empties the list before the SD
     * rows are read again.
     */
    private void removeAllSdApps() {
        if (mBgDataModel.getSdApps().size() > 0) { // mSDApps
            for (ShortcutInfo info : mBgDataModel.getSdApps()) {
                if (info != null && info.getComponent() != null) {
                    Logger.info(TAG, String.format(Locale.ENGLISH, " move mSDApps apps className=%s", info.getComponent().getClassName()));
                }
                LauncherModel.markSdAppAsRemoved(mContext, info);
            }
            mBgDataModel.getSdApps().clear();
        }

    }

    /**
     * Looks up each needed column index once per cursor, so the per-row helpers read fields by
     * name through the container.
     */
    private ColumnIndexContainer fetchIndexOfSdAppsQuery(Cursor cursor) {
        ColumnIndexContainer columnIndexContainer = new ColumnIndexContainer(16);
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "_id");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "intent");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "title");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "icon");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "container");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "screen");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "cellX");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "cellY");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "iconType");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "iconPackage");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "iconResource");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "itemType");
        SqlUtil.fetchOneIndexOfCursor(columnIndexContainer, cursor, "profileId");
        return columnIndexContainer;
    }

    /**
     * Order matters: old SD apps are cleared before loading, and binding is posted only after the
     * whole cursor is read.
     */
    private void loadSdApps() {
        removeAllSdApps();
        final List<ShortcutInfo> infos = new ArrayList<>(8);
        doLoadSdApps(infos);
        postDoLoadSdApps(infos);
    }

    private UserHandleCompat fetchSdAppUser(Cursor cursor, ColumnIndexContainer cic) {
        // A serial number of -1 means no user, and the row is skipped by the caller.
        long serialNumber = cursor.getInt(cic.getFieldIndex("profileId"));
        // 【Multi-user compatible scheme adaptation】序列号为-1时没有对应的用户
        return serialNumber != -1 ? mUserManager.getUserForSerialNumber(serialNumber)
                : null;
    }

    /**
     * Returns null when the stored intent does not parse or has no component, so such rows are
     * skipped.
     */
    private Intent fetchSdAppIntent(Cursor cursor, ColumnIndexContainer cic) {
        final String intentDescription = cursor.getString(cic.getFieldIndex("intent"));
        Intent intent;
        try {
            intent = Intent.parseUri(intentDescription, 0);
        } catch (URISyntaxException e) {
            return null;
        }
        if (intent.getComponent() == null) {
            return null;
        }
        return intent;
    }

    private ShortcutInfo fetchSdAppShortcutInfo(Cursor cursor, ColumnIndexContainer cic,
                                                Intent intent, UserHandleCompat user) {
        // Type 1 rows need an activity that resolves for the user, and otherwise return null;
        // other types use the overload that builds the info from the intent, icon and title
        // columns.
        final int itemType = cursor.getInt(cic.getFieldIndex("itemType"));
        ShortcutInfo info;
        if (itemType == 1) {
            if (mLauncherApps.resolveActivity(intent, user) == null) {
                Logger.ii(TAG,
                        String.format(Locale.ENGLISH,
                                "loadSdApps the shortcut's Activity is not exist. Intent=%s", intent));
                return null;
            }
            info = mModel.getShortcutInfo(cursor, user, mContext,
                    cic.getFieldIndex("iconType"),
                    cic.getFieldIndex("iconPackage"),
                    cic.getFieldIndex("iconResource"),
                    cic.getFieldIndex("icon"),
                    cic.getFieldIndex("title"), itemType, intent,
                    mBgDataModel.getLabelCache());
        } else {
            info = mModel.getShortcutInfo(intent, user, mContext, cursor,
                    cic.getFieldIndex("icon"),
                    cic.getFieldIndex("title"),
                    mBgDataModel.getLabelCache());
        }
        return info;
    }

    /**
     * Copies id, container, screen and cells from the row, records the package@serial key as a
     * preset desk app, and ORs in disabled flag 8 when the user's quiet mode is on. The app joins
     * the idle list, and the workspace items only for containers -100 and -101, and is then
     * counted for the multi-app check.
     */
    private void doLoadSdAppFromCursor(ShortcutInfo info, Intent intent, Cursor cursor,
            ColumnIndexContainer cic, UserHandleCompat user) {
        if (info == null || intent == null || cursor == null || cic == null) {
            return;
        }
        Logger.info(TAG, String
                .format(Locale.ENGLISH, "loadSdApps info != null ComponentName = %s", intent.getComponent()));
        info.componentName = intent.getComponent();
        info.mIntent = intent;
        info.mId = cursor.getLong(cic.getFieldIndex("_id"));
        info.setContainer(cursor.getInt(cic.getFieldIndex("container")));
        info.setScreenId(cursor.getInt(cic.getFieldIndex("screen")));
        info.setCellX(cursor.getInt(cic.getFieldIndex("cellX")));
        info.setCellY(cursor.getInt(cic.getFieldIndex("cellY")));

        mBgDataModel.getPresetDeskApps().add(
                PackageManagerHelper.getPackageNameForUser(info.componentName,
                        UserInfoCache.getInstance().getUserSerialNumber(mUserManager, info.mUser)));
        // 【Multi-user compatible scheme adaptation】
        if (UserManagerCompat.getInstance(mContext).isQuietModeEnabled(user)) {
            int disableFlags =
                    info.getShortcutDisabled() | 8;
            info.setShortcutDisabled(disableFlags);
        }

        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(info);
        // add sdcard bundles to all
        mAllIdleAppsList.getAllAppData().add(info);
        if (info.getContainer() == -100L
                || info.getContainer() == -101L) {
            LauncherModel.getWorkspaceItems().add(info);
        }
        checkDelPkgForUser(info);
    }

    /**
     * Skips rows with no user or no valid intent, and rows whose activity is already in the
     * idle-app list. When no info can be built, only the preset key is recorded; otherwise the row
     * is filled in and queued for binding. Database errors are logged and the loop moves on.
     */
    private void doLoadOneSdApp(Cursor cursor, ColumnIndexContainer cic,
        List<ShortcutInfo> infos) {
        try {
            final UserHandleCompat user = fetchSdAppUser(cursor, cic);
            if (user == null) {
                return;
            }
            final Intent intent = fetchSdAppIntent(cursor, cic);
            if (intent == null) {
                return;
            }
            ShortcutInfo info = null;
            // 【Multi-user compatible scheme adaptation】Check whether the app in
            // mAllAppData
            if (!mAllIdleAppsList.findActivity(intent.getComponent(), user)) {
                info = fetchSdAppShortcutInfo(cursor, cic, intent, user);
                if (info == null) {
                    Logger.info(TAG, String.format(Locale.ENGLISH, "loadSdApps info == null className=%s", intent.getComponent()));
                    mBgDataModel.getPresetDeskApps().add(
                            PackageManagerHelper.getPackageNameForUser(intent.getComponent(),
                                    UserInfoCache.getInstance().getUserSerialNumber(mUserManager, user)));
                } else {
                    doLoadSdAppFromCursor(info, intent, cursor, cic, user);
                    infos.add(info);
                }
            }
        } catch (SQLiteException e) {
            Logger.err(TAG, "loadSdApps load sdCardCursor error");
        }
    }

    /**
     * load app info of sd card from desktop,dock and hotseats.
     *
     * @param infos output params
     */
    private void doLoadSdApps(List<ShortcutInfo> infos) {
        // Reads the rows whose sdAppStatus is 1, one at a time until the task stops; database and
        // other errors end the read and are only logged.
        try (Cursor sdCardTableCursor = mContext.getContentResolver().query(
                ModelWriter.getContentUri(), null,
                "sdAppStatus=?",
                new String[] {
                        "1"
                }, null)) {

            if (sdCardTableCursor == null) {
                Logger.err(TAG, "loadSdApps sdCardTableCursor is null");
                return;
            }
            final ColumnIndexContainer cic = fetchIndexOfSdAppsQuery(sdCardTableCursor);
            while (!mIsStopped && sdCardTableCursor.moveToNext()) {
                doLoadOneSdApp(sdCardTableCursor, cic, infos);
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.err(TAG, "loadSdApps failed. Database error.");
        } catch (Exception e2) {
            Logger.err(TAG, "loadSdApps failed. Unknown error.");
        }
    }

    /**
     * Binds the SD apps in one post, and only when there is at least one and the callbacks are
     * still valid.
     */
    private void postDoLoadSdApps(final List<ShortcutInfo> infos) {
        final Callbacks oldCallbacks = mCallbacks;
        if (oldCallbacks == null) {
            Logger.err(TAG, "loadSdApps but oldCallbacks is null");
            return;
        }
        LauncherModel.getHandler().post(() -> {
            Callbacks cb = tryGetCallbacks(oldCallbacks);
            if (infos.size() > 0 && cb != null) {
                cb.bindSdApps(infos);
            }
        });
    }

    /**
     * An index inside workspaceScreens returns that screen's id. Otherwise a new id comes from the
     * provider, the screen is added on the UI thread, and the id is appended only while the list
     * is below GridPagedWorkspace.getMaxScreen(). Example: 3 screens and index 3 create a new
     * screen. No callbacks or a null list gives -1.
     */
    public long getScreenIdForRestApp(int index, final List<Long> workspaceScreens) {
        final LauncherModel.Callbacks callbacks = mCallbacks;
        if (callbacks == null) {
            return -1;
        }
        if (workspaceScreens == null) {
            return -1;
        }

        // use the existed screen
        if (index >= 0 && index <= workspaceScreens.size() - 1) {
            return workspaceScreens.get(index);
        }

        final long screenId =
                LauncherApplication.getActiveInstance().getLauncherProvider().generateNewScreenId();

        // create new screen
        LauncherModel.getHandler().post(() -> {
            Callbacks cb = tryGetCallbacks(callbacks);
            if (cb != null) {
                if (callbacks instanceof Launcher) {
                    Launcher launcher = (Launcher) callbacks;
                    launcher.getWorkspace().addNewScreen(screenId);
                    if (RtlUtil.isRtl(mContext.getResources())) {
                        launcher.setNeedMoveDefaultScreen(true);
                    }
                }
            }
        });
        if (workspaceScreens.size() < GridPagedWorkspace.getMaxScreen()) {
            workspaceScreens.add(screenId);
        }
        return screenId;
    }

    /**
     * The UI adds the new screen at pos, while the id is appended to the end of workspaceScreens
     * with no screen limit; no callbacks or a null list gives -1.
     */
    public long addNewScreenByIndex(final List<Long> workspaceScreens, int pos) {

        final LauncherModel.Callbacks callbacks = mCallbacks;
        if (callbacks == null) {
            return -1;
        }
        if (workspaceScreens == null) {
            return -1;
        }

        final long screenId =
                LauncherApplication.getActiveInstance().getLauncherProvider().generateNewScreenId();

        // create new screen
        LauncherModel.getHandler().post(() -> {
            Callbacks cb = tryGetCallbacks(callbacks);
            if (cb != null) {
                if (callbacks instanceof Launcher) {
                    Launcher launcher = (Launcher) callbacks;
                    launcher.getWorkspace().addNewScreen(screenId, pos);
                    if (RtlUtil.isRtl(mContext.getResources())) {
                        launcher.setNeedMoveDefaultScreen(true);
                    }
                }
            }
        });
        workspaceScreens.add(screenId);
        return screenId;
    }

    /**
     * The item is added to the idle apps and workspace items now; the database write waits for
     * saveRestAppShortcutInfoToDb after waitForIdle, and binding for bindRestAppInfo.
     */
    public void addRestAppInfo(final ShortcutInfo info) {
        if (info == null) {
            return;
        }
        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(info);
        // cache to list in order to save to db and bind in last
        mAllIdleAppsList.getAllAppData().add(info);
        LauncherModel.getWorkspaceItems().add(info);
        mRestAppShortcutInfos.add(info);
    }

    public void bindRestAppInfo() {
        for (ShortcutInfo info : mRestAppShortcutInfos) {
            bindInfo(info);
        }
    }

    /**
     * 加载剩余应用，即桌面上尚未摆放的应用。
     */
    @SuppressLint("PreferForInList")
    private void loadRestApps(ItemInfo[][][] occupied) {
        //每次加载之前清空数据，防止重复
        mRestAppShortcutInfos.clear();
        // The list is emptied before each load so a repeated pass does not save or bind an app
        // twice.
        BaseRestAppLoadHandler restAppLoadHandler = getRestAppLoadHandler(occupied);
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "loadRestApps restAppLoadHandler: %s", restAppLoadHandler));
        if (restAppLoadHandler != null) {
            restAppLoadHandler.load();
        }
    }

    /**
     * Widens the dock only when the loaded count exceeds the policy's cell count and does not
     * exceed the dock maximum. Example: 4 cells, maximum 5, count 5 sets 5 and refreshes the grid
     * on the UI thread; a launcher without a hotseat skips it.
     */
    private void confirmHotseatIconSize(int countX) {
        if (countX > LauncherApplication.getLauncherPolicy().getDockCellNum()
                && countX <= LauncherApplication.getDockMaxIconNum()) {
            Launcher launcher = mModel.getLauncher();
            if (launcher == null || launcher.getHotseat() == null) {
                return;
            }
            Settings.setHotseatCellcountX(countX);
            LauncherModel.getHandler().post(() -> {
                launcher.getHotseat().confirmDockGridSize();
                // The dock shares its length anew among the cells its loaded items need.
                launcher.getHotseat().getLayout().setNeedUpdateCellDimensAfterMeasure();
            });
            Logger.warn(TAG, "dock size calculate error , need to reset it.");
        }
    }

    /**
     * 当加载完第1屏幕和Hotseat后，对所有加载到的HotseatItem信息按照下标进行排序
     * 自我检查容错
     *
     * @param hotseatItems Hotseat items to be sorted
     */
    private void confirmHotseatIconOrder(List<ItemInfo> hotseatItems) {
        // Sorts the dock items with HotseatScreenCompare and renumbers them so each one's screen
        // id is its index. In normal landscape the cells run down a column: of 3 items, index 0
        // goes to cellY 2 and index 2 to cellY 0, with cellX 0. Otherwise index i goes to cellX i
        // with cellY 0. Null entries are skipped, and the moves are logged.
        if (hotseatItems == null) {
            return;
        }

        StringBuilder dbgDetail = new StringBuilder();
        int count = hotseatItems.size();
        dbgDetail.append("count=").append(count);
        if (count > 0) {
            confirmHotseatIconSize(count);
            boolean isNormalLand = LauncherApplication.getActiveInstance().isNormalLand();

            Collections.sort(hotseatItems, new LauncherModel.HotseatScreenCompare());
            dbgDetail.append(" isNormalLand=").append(isNormalLand);
            for (ItemInfo info : hotseatItems) {
                if (info == null) {
                    Logger.warn(TAG, "confirmHotseatIconOrder info is null");
                    continue;
                }
                int i = hotseatItems.indexOf(info);
                dbgDetail.append(" index=").append(i);
                dbgDetail.append("[").append(info.getTitle()).append("@").append(info.getId());

                dbgDetail.append(" from ").append(info.getScreenId());
                dbgDetail.append(":").append(info.getCellX()).append(",").append(info.getCellY());

                if (info.getScreenId() != i) {
                    info.setScreenId(i);
                }
                if (isNormalLand) {
                    info.setCellY(count - 1 - i).setCellX(0);
                } else {
                    info.setCellX(i).setCellY(0);
                }

                dbgDetail.append(" to ").append(info.getScreenId());
                dbgDetail.append(":").append(info.getCellX()).append(",").append(info.getCellY());
                dbgDetail.append("]");
            }
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "confirmHotseatIconOrder %s", dbgDetail));
    }

    /**
     * A locked user gives false without a query. A failed query also gives false. Otherwise, each
     * pinned shortcut with an activity is stored by its key and the result is true.
     */
    private boolean queryShortcutOfUser(UserHandleCompat user) {
        boolean isUnLocked = mUserManager.isUserUnlocked(user);
        if (!isUnLocked) {
            Logger.warn(TAG, String.format(Locale.ROOT, "queryShortcutOfUser user:%s is locked", user));
            return isUnLocked;
        }
        List<ShortcutInfoCompat> pinnedShortcuts =
                mDeepShortcutManager.queryForPinnedShortcuts(null, user);

        if (mDeepShortcutManager.wasLastCallSuccess()) {
            for (ShortcutInfoCompat shortcutInfoCompat : pinnedShortcuts) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "initUserInfo shortcutInfoCompat:%s", shortcutInfoCompat.getActivity()));
                if (shortcutInfoCompat.getActivity() != null) {
                    Logger.info(TAG,
                            "queryShortcutOfUser shortcutKey:" + ShortcutKey.fromInfo(shortcutInfoCompat));
                    mBgDataModel.getShortcutKeyToPinnedShortcuts()
                            .put(ShortcutKey.fromInfo(shortcutInfoCompat), shortcutInfoCompat);
                }
            }
        } else {
            isUnLocked = false;
            Logger.info(TAG, "shortcut manager fail.");
        }
        return isUnLocked;
    }

    /**
     * 初始化用户快捷方式
     */
    private void initUserInfo() {
        // Rebuilds the per-user state for every profile: quiet mode, whether the user is unlocked
        // with working shortcuts, and the launcher activity list that isLauncherClz and
        // releaseReference rely on.
        mBgDataModel.getQuietMode().clear();
        mBgDataModel.getShortcutKeyToPinnedShortcuts().clear();
        mBgDataModel.getUnlockedUsers().clear();
        for (UserHandleCompat user : mUserManager.getUserProfiles()) {
            long serialNumber = UserInfoCache.getInstance().getUserSerialNumber(mUserManager, user);
            // Update the quiet mode state
            mBgDataModel.getQuietMode()
                    .put(serialNumber, mUserManager.isQuietModeEnabled(user));
            // Update the shortcuts permission state
            boolean userUnLocked = queryShortcutOfUser(user);
            mBgDataModel.getUnlockedUsers().put(serialNumber, userUnLocked);
            List<LauncherActivityInfoCompat> profileActivityList =
                    LauncherAppsCompat.getInstance(mContext)
                            .getActivityList(null, user);
            // 获取launcher所支持的用户的启动图标列表
            mBgDataModel.getAllActivityInfoMap().put(user, profileActivityList);
        }
    }

    /**
     * Unpins every pinned shortcut that no loaded item counts and that did not come from an extra
     * provider, and drops its count entry.
     */
    private void unpinShortcutIfNeeded() {
        for (ShortcutKey key : mBgDataModel.getShortcutKeyToPinnedShortcuts().keySet()) {
            boolean isPinnedShortcutFromExtraApp = mBgDataModel.getExtraShortCutIds().contains(key.getId());
            PinCount pinnedCountInfo = (PinCount) LauncherModel.getBgPinnedShortcutCounts().get(key);
            if (!isPinnedShortcutFromExtraApp && (pinnedCountInfo == null
                    || pinnedCountInfo.getCount() == 0)) {
                mDeepShortcutManager.unpinShortcut(key);
                LauncherModel.getBgPinnedShortcutCounts().remove(key);
            }
        }
    }

    /**
     * AbilityForm是否已经就绪
     *
     * @return AbilityForm是否已经就绪
     */
    public boolean isAbilityFormEnable() {
        return mModel.isAbilityReady();
    }

    /**
     * 如果指定的组件信息存在，则将其添加到桌面上相应的位置上
     *
     * @param info 桌面组件信息
     * @param loaderCursor 查询结果的游标
     */
    public void bindLoadedInfo(ShortcutInfo info, LoaderCursor loaderCursor) {
        // Adds the item to the idle apps only for type 0 and registers dynamic icons. It then
        // files the item by container type: a form combination for -106, the workspace and dock
        // lists for -101 (bound later in loadDockItemInfo), immediate binding for -100, and
        // otherwise the folder found or made for that container id. Every item is indexed by id.
        if (info == null || loaderCursor == null) {
            return;
        }
        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(info);
        if (info.mItemType == 0) {
            mAllIdleAppsList.getAllAppData().add(info);
        }
        addNoCachedApp(info);

        switch (info.getContainerType()) {
            case -106:
                LauncherModel.findOrMakeFormCombination(mBgDataModel.getFormCombinations(), info.getContainer())
                        .onItemAdded(info);
                break;
            case -101:
                mBgDataModel.getWorkspaceItems().add(info);
                mBgDataModel.getDockItems().add(info); // hotseat
                break;
            case -100:
                mBgDataModel.getWorkspaceItems().add(info);
                bindInfo(info);
                break;
            default:
                FolderInfo folderInfo = LauncherModel.findOrMakeFolder(mBgDataModel.getFolders(), info.getContainer());
                folderInfo.add(info);
                break;
        }
        mBgDataModel.getItemsIdMap().put(info.getId(), info);
    }

    /**
     * Needs an icon cache, a launcher and an item with a user; items that isNeedAddToNoCachedApp
     * accepts are registered by component and user.
     */
    private void addNoCachedApp(ShortcutInfo info) {
        BaseIconCache iconCache = mIconCacheUpdateHandler.getIconCache();
        Launcher launcher = mModel.getLauncher();
        if (iconCache == null || launcher == null) {
            return;
        }
        if (info == null) {
            return;
        }
        UserHandleCompat shortcutUser = info.getUser();
        if (shortcutUser == null) {
            return;
        }
        if (isNeedAddToNoCachedApp(info, launcher.getWorkspace())) {
            iconCache.addNoCachedApp(info.getComponent(), shortcutUser.getUser());
        }
    }

    /**
     * True for items that DynamicIconManager.isDynamicIcon reports as dynamic.
     */
    private boolean isNeedAddToNoCachedApp(ShortcutInfo info, Workspace workspace) {
        return DynamicIconManager.isDynamicIcon(info);
    }

    /**
     * Largest screen index among loaded items in this pass, 0 after a reset.
     */
    public int getBeginScreen() {
        return mBeginScreen;
    }

    public LauncherModel getLauncherModel() {
        return mModel;
    }

    public LoadResultReporter getReporter() {
        return mLoadResultReporter;
    }

    public boolean isLaunching() {
        return mIsLaunching;
    }

    boolean isLoadingWorkspace() {
        return mIsLoadingAndBindingWorkspace;
    }

    public boolean isStopped() {
        return mIsStopped;
    }

    public boolean isUserUnlock() {
        return mIsUserUnlock;
    }

    /**
     * LoadResultReporter
     */
    public static class LoadResultReporter {
        /**
         * The list allows entries to be added while report iterates it; the application context is
         * kept so the reporter does not hold an activity.
         */
        private final List<ReportEntry> mEntries = new CopyOnWriteArrayList<>();
        private final Context mAppContext;

        private LoadResultReporter(Context context) {
            mAppContext = context.getApplicationContext();
        }

        /**
         * Add Report Entry
         *
         * @param entry 实体对象
         */
        public void add(ReportEntry entry) {
            // Null entries, such as those the factory methods return, are ignored.
            if (entry == null) {
                return;
            }
            mEntries.add(entry);
        }

        private void clear() {
            mEntries.clear();
        }

        /**
         * With no entries a single success entry is reported; otherwise every entry is reported
         * with the same timestamp and the list is emptied.
         */
        private void report() {
            String timestamp = String.valueOf(System.currentTimeMillis());
            if (mEntries.isEmpty()) {
                reportOnce(ofSuccess(), timestamp);
                return;
            }
            for (ReportEntry entry : mEntries) {
                if (entry == null) {
                    return;
                }
                reportOnce(entry, timestamp);
            }
            mEntries.clear();
        }

        /**
         * Entries with an empty result are skipped; the others are sent as event 1158 with result,
         * detail, package name and timestamp.
         */
        private void reportOnce(ReportEntry entry, String timestamp) {
            String result = entry.getResult();
            if (TextUtils.isEmpty(result)) {
                return;
            }
            LauncherReporter.reportData(mAppContext, 1158,
                    "{\"result\":\"%s\", \"detail\":\"%s\", \"packageName\":\"%s\", \"timestamp\":\"%s\"}",
                    result, entry.getDetail(), entry.getPackageName(), timestamp);
        }

        private static ReportEntry ofSuccess() {
            return new ReportEntry("success", null, null);
        }

        /**
         * 返回异常的实体对象
         *
         * @param e 异常
         * @return 实体
         */
        public static ReportEntry ofException(Exception e) {
            // The detail joins the exception's simple class name and its stack trace; a null
            // exception gives null, which add ignores.
            if (e == null) {
                return null;
            }
            String detail = e.getClass().getSimpleName() + " " + Logger.getStackTraceStringNormal(e);
            return new ReportEntry("exception", detail, null);
        }

        /**
         * 返回下载图标无效的实体对象
         *
         * @param detail 详情
         * @param packageName 包名
         * @return 实体
         */
        public static ReportEntry ofInvalidIcon(String detail, String packageName) {
            // An empty detail gives null, so no entry is recorded.
            if (TextUtils.isEmpty(detail)) {
                return null;
            }
            return new ReportEntry("invalid_download_icon", detail, packageName);
        }
    }

    /**
     * ReportEntry
     */
    public static class ReportEntry {
        /**
         * Immutable fields set only through the factory methods of LoadResultReporter.
         */
        private final String mResult;
        private final String mDetail;
        private final String mPackageName;

        private ReportEntry(String result, String detail, String packageName) {
            mResult = result;
            mDetail = detail;
            mPackageName = packageName;
        }

        public String getDetail() {
            return mDetail;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getResult() {
            return mResult;
        }
    }
}
