/*
 * Keeps launcher icons in step with apps that a separate hsl package-manager service installs. The
 * code binds to that service and asks it for preset app lists, icons, install status, shortcut
 * creation and uninstalls. Broadcasts from that service and from the app-market downloader arrive
 * in onReceive, which sends each action to a handler; the handler finds the matching icon view in
 * workspace, hotseat and folder layouts, then removes, retitles or replaces it. Preset placeholder
 * icons are written into launcher database values during load, tracked by app id in memory and in
 * a database row, and cleaned up when installation ends or four minutes after launcher start.
 * Service calls go through tryConnect first, which binds and waits briefly on a lock that the
 * connection callbacks notify; the service stub is static and shared.
 */
package com.huawei.hsl;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.huawei.android.launcher.AllIdleAppsList;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.LauncherDownloadModel;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hsl.market.entity.HslAppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * hsl app download model
 *
 */
public class HslAppDownloadModel extends BroadcastReceiver implements IHslAppDownload {
    /**
     * Read once when the class loads; isSupportHsl also requires a pad device before reporting
     * support.
     */
    private static final boolean IS_SUPPORT_HSL = SystemPropertiesEx.getBoolean("hw_sc.hsl_enable", false);

    /**
     * Monitor that tryConnect waits on for at most 500 ms; every connection callback calls
     * notifyAll on it, so a waiting bind returns as soon as the stub changes.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = "HslAppDownloadModel";

    /**
     * Fixed download app ids; handleUnInstallAction removes download placeholder rows only when
     * their downloadAppId is one of these.
     */
    private static final HashSet<String> mDownloadAppIdSet = new HashSet<>(Arrays.asList("net.cnki.cajviewer-pcengine",
            "edrawmax-pcengine", "wps-office", "wps-office-pcengine-ovs"));

    /**
     * Static service stub shared by every instance. Only the connection callbacks write it, under
     * LOCK; everything else reads it without the lock, so each user checks it for null after
     * tryConnect. Null means not yet bound, disconnected, null binding or binding died.
     */
    private static IHslPackageManagerForLauncher mHslPackageManager;

    /**
     * Set by notifyHslLauncherStart; until then the installed broadcast removes placeholders but
     * does not ask the service for a new shortcut.
     */
    private boolean isLauncherStarted = false;

    private final LauncherApplication mApp;

    /**
     * Download entries added through addHslDownloadCutApp and updated by the installing broadcast;
     * clearItems empties it.
     */
    private final AllIdleAppsList mAllIdleDownloadsList;

    /**
     * Create-shortcut tasks that are posted to the worker and not yet finished. Each task removes
     * itself through clearHslShortcutRunnable, which also cancels it if it is still queued.
     * Synchronized because posting threads and the worker both touch it.
     */
    private final List<Runnable> mCreateShortcutRunnables = Collections.synchronizedList(new ArrayList<>(16));

    /**
     * Weak, so this model does not keep the callbacks alive; every user checks both the reference
     * and its target for null.
     */
    private WeakReference<LauncherModel.Callbacks> mCallbackReference;

    /**
     * Preset placeholder positions keyed by app id. handleProgressAction fills it when a preset
     * icon is replaced, and fixHslIconInstallingPosition drops the entry once the installed
     * shortcut takes that spot.
     */
    private final ConcurrentHashMap<String, ShortcutInfo> mPresetIconShortcutMap =
            new ConcurrentHashMap<>(8);

    /**
     * App ids that the service reports as preset; isPresetApp adds to it on every call and nothing
     * clears it.
     */
    private final Set<String> mLinuxAppSet = new HashSet<>(8);
    /**
     * Preset ids met while the launcher loads; notifyHslLauncherStart sends them to the service,
     * copies them into mPresetBackupAppList and clears this set.
     */
    private final Set<String> mPresetAppSet = new HashSet<>(8);
    /**
     * Receives every id from mPresetAppSet at launcher start; nothing in this class reads it
     * afterwards.
     */
    private final Set<String> mPresetBackupAppList = new HashSet<>(8);

    /**
     * HslAppDownloadModel
     *
     * @param app LauncherApplication
     * @param iconCache IconCache
     */
    public HslAppDownloadModel(LauncherApplication app, IconCache iconCache) {
        mApp = app;
        mAllIdleDownloadsList = new AllIdleAppsList(iconCache);
        // Broadcast handlers are registered before any connection exists, so every handler that
        // needs the service goes through tryConnect and copes with a null stub.
        registerLinuxAppReceiver(app, this);
        // Runs off the calling thread because each attempt may pause for six seconds. Ten
        // attempts, each with up to 500 ms of bind wait plus a 6000 ms pause, give roughly 65
        // seconds at most before the loop gives up.
        Executors.THREAD_POOL_EXECUTOR
            .execute(new TaskWrapper(() -> loopTryConnect(10), "HslAppDownloadModel time wait hsl start"));
    }

    /**
     * Calls tryConnect up to time times and stops as soon as the stub is set. An interrupted pause
     * is logged and the loop goes on to the next attempt rather than ending early.
     */
    private void loopTryConnect(int time) {
        int tryTime = 0;
        Logger.info(TAG, "construct LinuxAppDownloadModel enter while");
        while (mHslPackageManager == null && tryTime < time) {
            tryTime++;
            Logger.info(TAG, "construct LinuxAppDownloadModel tryConnect tryTimes: " + tryTime);
            tryConnect();
            if (mHslPackageManager != null) {
                break;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(6000);
            } catch (InterruptedException interruptedException) {
                Logger.warn(TAG, "loopTryConnect catch Exception.");
            }
        }
        Logger.info(TAG, "construct LinuxAppDownloadModel after while");
    }

    /**
     * initializeCallback
     *
     * @param callbacks LauncherModel.Callbacks
     */
    @Override
    public void initializeCallback(LauncherModel.Callbacks callbacks) {
        Logger.info(TAG, "initializeCallback.");
        // Only a weak reference is kept; removeApp and handleInstallAction skip their callback
        // work until this has been called.
        mCallbackReference = new WeakReference<>(callbacks);
    }

    /**
     * Two registrations share this one receiver, each filter guarded by its own permission, so
     * only senders holding that permission reach onReceive. Several registered actions have no
     * case in onReceive and fall to its default branch.
     */
    private void registerLinuxAppReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter linuxIntentFilter = new IntentFilter();
        linuxIntentFilter.addAction("com.huawei.hsl.intent.action.installing");
        linuxIntentFilter.addAction("com.huawei.hsl.intent.action.installed");
        linuxIntentFilter.addAction("com.huawei.hsl.intent.action.uninstall");
        linuxIntentFilter.addAction("com.huawei.hsl.intent.action.update");
        linuxIntentFilter.addAction("com.huawei.hsl.permission.preseticon");
        context.registerReceiver(receiver, linuxIntentFilter, "com.huawei.hsl.permission.installmanager", null);

        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction("com.huawei.appmarket.service.installerservice.Receiver");
        downloadIntentFilter.addAction("com.huawei.appmarket.intent.action.downloadmanager");
        downloadIntentFilter.addAction("com.huawei.appmarket.service.downloadservice.progress.Receiver");
        downloadIntentFilter.addAction("com.huawei.appmarket.service.downloadservice.Receiver");
        downloadIntentFilter.addAction("com.huawei.launcher.intent.action.installanmiend");
        downloadIntentFilter.addAction("com.huawei.launcher.intent.action.deletedownload");
        downloadIntentFilter.addAction("com.huawei.appmarket.service.DownloadAgent.StatusReport");
        downloadIntentFilter.addAction("com.huawei.launcher.intent.action.deletecloudCache");
        context.registerReceiver(receiver, downloadIntentFilter, "com.huawei.appmarket.permission.downloadmanager",
                null);
    }

    /**
     * connect service syn
     *
     * @return true will bind service and false will not
     */
    private boolean bindService() {
        // Binds by explicit component with BIND_AUTO_CREATE and delivers the connection callbacks
        // on the thread pool, so they can run while tryConnect waits on LOCK. The return value
        // only says whether binding started; the stub arrives later in onServiceConnected. A
        // SecurityException or a null context gives false.
        Context context = mApp;
        Intent bind = new Intent("com.huawei.hsl.intent.action.launcherbind");
        bind.setComponent(
            new ComponentName("com.huawei.hsl", "com.huawei.hsl.market.service.HslPackageManagerService"));

        if (context != null) {
            Logger.info(TAG, "bind Service.");
            try {
                return context
                    .bindService(bind, Context.BIND_AUTO_CREATE, Executors.THREAD_POOL_EXECUTOR, mConnection);
            } catch (SecurityException securityException) {
                Logger.warn(TAG, "context.bindService catch SecurityException");
                return false;
            }
        } else {
            Logger.warn(TAG, "Please call getInstance first and context can not be null");
            return false;
        }
    }

    /**
     * All four callbacks change the stub under LOCK and call notifyAll, so a tryConnect waiting on
     * LOCK wakes whether binding succeeded or failed.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (LOCK) {
                // asInterface returns null for a null binder; in that case no notify is sent and
                // the waiter runs out its 500 ms.
                mHslPackageManager = IHslPackageManagerForLauncher.Stub.asInterface(service);
                Logger.info(TAG, "onServiceConnected mHslPackageManager：" + mHslPackageManager);
                if (mHslPackageManager != null) {
                    LOCK.notifyAll();
                } else {
                    Logger.info(TAG, "onServiceConnected mHslPackageManager == null");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (LOCK) {
                // Clearing the stub makes the next tryConnect bind again.
                mHslPackageManager = null;
                LOCK.notifyAll();
            }
            Logger.info(TAG, "Service Disconnected.");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            synchronized (LOCK) {
                mHslPackageManager = null;
                LOCK.notifyAll();
            }
            Logger.info(TAG, "Service onNullBinding.");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            synchronized (LOCK) {
                mHslPackageManager = null;
                LOCK.notifyAll();
            }
            Logger.info(TAG, "Service onBindingDied.");
        }
    };

    /**
     * obtain preset app list
     */
    private void initLinuxAppList() {
        // Adds the service's preset package names to mLinuxAppSet without clearing it first, so an
        // id stays once it has been reported. A remote failure leaves the empty list and adds
        // nothing; a null list from the service returns early.
        if (mHslPackageManager == null) {
            Logger.warn(TAG, "initLinuxAppList return because mHslPackageManager is null.");
            return;
        }
        List<HslAppInfo> hslAppList = new ArrayList<>();
        try {
            hslAppList = mHslPackageManager.getPreSetHslPackageList();
        } catch (RemoteException | SecurityException remoteException) {
            Logger.warn(TAG, "initLinuxAppList catch RemoteException.");
        }

        if (hslAppList == null) {
            return;
        }

        hslAppList.forEach(hslAppInfo -> {
            mLinuxAppSet.add(hslAppInfo.getPackageName());
            Logger.info(TAG, "initLinuxAppList getPreSetHslPackageList " + hslAppInfo.getPackageName());
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.err(TAG, "onReceive intent is null, return");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "onReceive intent=%s", intent));
        String action = intent.getAction();
        if (action == null) {
            Logger.err(TAG, "onReceive action is null, return");
            return;
        }
        // Trimmed before the switch so an action with stray whitespace still matches its case.
        action = action.trim();
        // A fresh DownloadInfo is made for each broadcast; only the installing handler fills it.
        LauncherDownloadModel.DownloadInfo downloadInfo = new LauncherDownloadModel.DownloadInfo();
        switch (action) {
            case "com.huawei.hsl.intent.action.installing":
                handleInstallAction(context, intent, downloadInfo);
                break;
            // Both the progress action and the plain download action go to the same handler.
            case "com.huawei.appmarket.service.downloadservice.progress.Receiver":
            case "com.huawei.appmarket.service.downloadservice.Receiver":
                handleProgressAction(context, intent);
                break;
            // Removes the icon matched by the broadcast's own packagename and shortcut_id.
            case "com.huawei.hsl.intent.action.uninstall":
                dropViewByIntent(intent);
                break;
            case "com.huawei.hsl.permission.preseticon":
                handlePresetIconAction(context, intent);
                break;
            case "com.huawei.hsl.intent.action.update":
                handleUpdateAction(context, intent);
                break;
            case "com.huawei.hsl.intent.action.installed":
                handleInstallAnmiEndAction(intent);
                break;
            default:
                break;
        }
    }

    private void handlePresetIconAction(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.warn(TAG, "preset icon context or intent is null");
            return;
        }
        // shortcut_id carries the app id; it keys the service lookup, the new shortcut's intent
        // extra and the stored flag.
        String shortcutId = IntentUtils.getIntentStringExtra(intent, "shortcut_id", "");
        if (TextUtils.isEmpty(shortcutId)) {
            Logger.warn(TAG, "no shortcut id");
            return;
        }
        HslAppInfo appInfo = getPresetAppInfo(shortcutId);
        if (appInfo == null) {
            Logger.warn(TAG, "get linux app info is null from hsl");
            return;
        }
        ShortcutInfo shortcutInfo = createCommonCutInfo(appInfo, shortcutId);
        // A flag is stored under the shortcut id once the icon has been placed, so a repeated
        // broadcast for the same id adds nothing.
        if (shortcutInfo == null || getIconFlag(context, shortcutId)) {
            Logger.warn(TAG, "shortcut info is null or exist preset icon! flag :" + getIconFlag(context, shortcutId));
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "add preset icon error launcher is null");
            return;
        }
        // A -1 id, a deskPos other than 1, or a folder id missing from the launcher's folder map
        // all send the icon to the workspace instead.
        long folderId = getTopAppFolderId();

        FolderInfo folderInfo = (appInfo.getDeskPos() == 1 && folderId != -1)
                ? launcher.getFolders().get(folderId) : null;
        if (folderInfo != null) {
            folderInfo.add(shortcutInfo);
            // The shortcut is looked up again inside the folder by its deep shortcut id, and the
            // folder's instance is the one written back to the database.
            ShortcutInfo info =
                    (ShortcutInfo) folderInfo.getShortcutInfo(getDeepShortcutId(shortcutInfo));
            ModelWriter.updateItemInDatabase(LauncherApplication.getActiveInstance(), info);
        } else {
            launcher.addWorkShortcuts(Arrays.asList(shortcutInfo), context);
        }
        // Saved last, only after the icon has been added; every early return leaves no flag, so a
        // later broadcast can try again.
        saveIconFlag(context, shortcutId);
    }

    /**
     * get top apps folder id
     *
     * @return folder id, or -1 if it is not found
     */
    private long getTopAppFolderId() {
        // Matches favorites whose title contains the top-apps folder resource marker and takes the
        // _id of the last row. With an empty result getLong throws, and the generic catch leaves
        // the initial -1; database errors also give -1.
        long fid = -1;
        Logger.info(TAG, " query TopApp Id from the database.");
        try (Cursor cursor = LauncherApplication.getActiveInstance().getContentResolver()
            .query(LauncherSettings.Favorites.getFavoriteContentUri(""),
                new String[] {"_id"},
                "title like \"%@string/cust_folder_name_top_apps++++%\"",
                null, null)) {
            if (cursor != null) {
                final int rowIdIndex = cursor.getColumnIndexOrThrow("_id");
                cursor.moveToLast();
                fid = cursor.getLong(rowIdIndex);
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.err(TAG, "cursor top Folder id. Database error.");
        } catch (Exception e) {
            Logger.err(TAG, "cursor top Folder id error throw Exception");
        }
        return fid;
    }

    /**
     * createCommonCutInfo
     *
     * @params appInfo appInfo
     * @params shortcutId shortcutId
     * @return HSL app config info
     */
    private ShortcutInfo createCommonCutInfo(HslAppInfo appInfo, String shortcutId) {
        // Returns null for a null app info or id. The intent targets the service package with the
        // app's class name. It carries hslPresetIcon, which uninstallLinuxApp reads so that it
        // removes the icon instead of uninstalling, and shortcut_id, which getDeepShortcutId and
        // the view searches match on.
        if (appInfo == null || shortcutId == null) {
            return null;
        }
        final ShortcutInfo shortcutInfo = new ShortcutInfo();
        shortcutInfo.mPackageName = "com.huawei.hsl";
        shortcutInfo.setTitle(appInfo.getLabel());

        shortcutInfo.componentName = new ComponentName("com.huawei.hsl", appInfo.getClassName());
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK together with CLEAR_TASK starts the target activity in a fresh task each time
        // it is launched from this icon.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage("com.huawei.hsl");
        intent.setComponent(new ComponentName("com.huawei.hsl", appInfo.getClassName()));
        String hslPresetIconExtra = "hslPresetIcon";
        intent.putExtra(hslPresetIconExtra, true);
        intent.putExtra("shortcut_id", shortcutId);
        intent.putExtra("com.huawei.hsl.appid", appInfo.getPath());
        intent.putExtra("com.huawei.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION", true);
        shortcutInfo.mIntent = intent;
        // setSrcIcon keeps the bitmap as the service returned it, while the displayed icon is the
        // result of Utilities.createIconBitmap on a drawable wrapping that bitmap.
        shortcutInfo.setSrcIcon(appInfo.getIcon());
        final FastBitmapDrawable fastBitmapDrawable = new FastBitmapDrawable(appInfo.getIcon());
        shortcutInfo.setIcon(Utilities.createIconBitmap(
            fastBitmapDrawable, LauncherApplication.getActiveInstance(), 1));
        shortcutInfo.setItemType(1);
        shortcutInfo.setIsFrequencyApp(true);
        MarkBitmapUtils.addOrRemoveBottomMark(shortcutInfo, "add_low_frequency_mark_flag");
        Logger.info(TAG, "createCommonCutInfo shortcutInfo:" + shortcutInfo);
        return shortcutInfo;
    }

    private void handleProgressAction(Context context, Intent intent) {
        // Both app-market progress actions land here. getOpFromIntent returns -1 when the
        // downloadtask.all bundle is missing, so a non-negative op means the bundle is non-null
        // below.
        Bundle downloadAllBundle = IntentUtils.getIntentBundleExtra(intent, "downloadtask.all");
        int op = getOpFromIntent(intent, downloadAllBundle);
        if (op < 0) {
            return;
        }
        String packageName = downloadAllBundle.getString("packageName_");
        // Only statuses 0 and 6 act, and only once per app id: after the placeholder is stored in
        // mPresetIconShortcutMap, later broadcasts for the same id skip this block.
        if (op == 0 || op == 6) {
            if (mPresetIconShortcutMap.get(packageName) == null) {
                // A database placeholder left from an earlier run is deleted before the live
                // preset icon is looked up.
                ShortcutInfo dbShortcutInfo = getPresetIconShortCut(context, packageName);
                if (dbShortcutInfo != null) {
                    Logger.info(TAG, "clear preset icon db ");
                    ModelWriter.deleteItemFromDatabase(LauncherApplication.getActiveInstance(), dbShortcutInfo);
                }
                // Intent that matches the preset shortcut built by createCommonCutInfo: the
                // service package plus a shortcut_id equal to the app id.
                Intent args = new Intent();
                args.putExtra("packagename", "com.huawei.hsl");
                args.putExtra("shortcut_id", packageName);
                Optional<BubbleTextView> downloadView = getShortCutInfoByIntent(args);
                if (!downloadView.isPresent()) {
                    return;
                }
                ShortcutInfo shortcutInfo = getInfoFromView(downloadView.get());
                if (shortcutInfo == null) {
                    Logger.warn(TAG, "download preset icon is null");
                    return;
                }
                // Only container, screen, cell and app id are copied. This is the record that
                // getPresetIconShortCut later reads back by appId and that
                // fixHslIconInstallingPosition uses to place the installed icon.
                ShortcutInfo info = new ShortcutInfo();
                info.setContainer(shortcutInfo.getContainer()).setScreenId(shortcutInfo.getScreenId())
                        .setCellX(shortcutInfo.getCellX()).setCellY(shortcutInfo.getCellY()).setAppId(packageName);
                Logger.info(TAG, "wait download preset icon hsl :" + packageName + ", info = " + info);
                // The preset icon leaves the screen regardless of the status check below. The
                // placeholder is persisted and remembered only when the service reports -1, not
                // when getInstallStatus returns -2 for no connection or a remote error.
                removeApp(shortcutInfo);
                if (getInstallStatus(packageName) == -1) {
                    ModelWriter.addShortcutItemToDatabase(context, info, false);
                    mPresetIconShortcutMap.put(packageName, info);
                }
            }
        }
    }

    /**
     * Asks the launcher callbacks to unbind this single item, with no further flags; nothing
     * happens when callbacks were never set or have been collected.
     */
    private void removeApp(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            Logger.warn(TAG, "removeApp shortcutInfo is null");
            return;
        }
        List iconList = Arrays.asList(shortcutInfo);
        if (mCallbackReference == null) {
            Logger.warn(TAG, "removeApp mCallbackReference is null");
            return;
        }
        LauncherModel.Callbacks callbacks = mCallbackReference.get();
        if (callbacks != null) {
            callbacks.bindAppsRemoved(iconList, false, 0);
        }
    }

    /**
     * Returns the downloadtask.status extra, or 2 when it is absent. status_ from the bundle is
     * only compared with it and logged when the two differ, so the intent value is the one
     * returned. Example: extra 6 and bundle value 0 give 6 after a warning.
     */
    private int getOpFromIntent(Intent intent, Bundle downloadAllBundle) {
        if (downloadAllBundle == null) {
            Logger.warn(TAG, "get getBundleExtra with downloadtask all return null!");
            return -1;
        }
        int status = IntentUtils.getIntentIntExtra(intent, "downloadtask.status", 2);
        int statusInAll = downloadAllBundle.getInt("status_");
        if (status != statusInAll) {
            Logger.warn(TAG,
                    "the download status from downloadall is different from downloadtaskstatus, use downloadtaskstatus!"
                            + "status from downloadall is:" + statusInAll + " downloadtaskstatus is:" + status);
        } else {
            status = statusInAll;
        }
        return status;
    }

    private void handleInstallAnmiEndAction(Intent intent) {
        // packagename is the app id of the finished install. status defaults to 0, so a missing
        // status still counts as success for the shortcut step below.
        String packageName = IntentUtils.getIntentStringExtra(intent, "packagename", "");
        int status = IntentUtils.getIntentIntExtra(intent, "status", 0);
        if (DataProcessUtil.isStringEmpty(packageName)) {
            Logger.err(TAG, "handleInstallAnmiEndAction downloadId is null or empty.");
            return;
        }
        Logger.info(TAG,
                "handleInstallAnmiEndAction packagename:" + packageName + ", status:" + status
                        + ", isLauncherStarted:" + isLauncherStarted);

        // Preset icon.
        removePresetIcon(packageName);
        // No shortcut is requested before launcher start or when status is -1; in both cases only
        // the placeholder and any matching view are removed.
        if (isLauncherStarted && status != -1) {
            createShortcut(packageName);
        }
        // Uses the broadcast's packagename and shortcut_id, so it removes a download view tagged
        // with that id or a shortcut with the same package and shortcut id.
        dropViewByIntent(intent);
    }

    private void removePresetIcon(String packageName) {
        if (packageName == null) {
            return;
        }
        Logger.info(TAG, "removePresetIcon packageName: " + packageName);
        // A DownloadCutInfo carrying only the app id is passed to removeApp, so the callbacks
        // receive an item identified by nothing but that download id.
        DownloadCutInfo downloadCutInfo = new DownloadCutInfo();
        downloadCutInfo.setDownloadAppId(packageName);
        removeApp(downloadCutInfo);
    }

    private void handleInstallAction(Context context, Intent intent, LauncherDownloadModel.DownloadInfo downloadInfo) {
        String packageName = IntentUtils.getIntentStringExtra(intent, "packagename", "");
        if (DataProcessUtil.isStringEmpty(packageName)) {
            Logger.err(TAG, "handleInstallAction downloadId is null or empty.");
            return;
        }
        downloadInfo.setDownloadId(packageName);
        // status defaults to -1; only status 1 changes the idle download list and notifies the
        // callbacks.
        int op = IntentUtils.getIntentIntExtra(intent, "status", -1);
        Logger.info(TAG, "handleInstallAction op: " + op);
        if (op == -1) {
            downloadInfo.buildOper(13);
        } else if (op == 1) {
            downloadInfo.buildDownloadId(packageName);
            // Copies the app name from an existing download entry with the same id and user, if
            // there is one, before the entry is updated with the installing title.
            ItemInfo itemInfo = mAllIdleDownloadsList.findDownloadInfo(mAllIdleDownloadsList.getAllAppData(),
                downloadInfo.getDownloadId(), downloadInfo.getUser());
            if (itemInfo != null) {
                downloadInfo.setAppName(itemInfo.getAppName());
            }
            downloadInfo.buildOper(10)
                .buildDownloadTitle(context.getResources().getString(R.string.download_installing));
            mAllIdleDownloadsList.updateDownloadApp(context, downloadInfo);
            if (mCallbackReference == null) {
                Logger.warn(TAG, "handleInstallAction mCallbackReference is null");
                return;
            }
            LauncherModel.Callbacks callbacks = mCallbackReference.get();
            if (callbacks != null) {
                // The callbacks receive the list's modified entries from this update, not the
                // whole list as setDownloadStart sends.
                callbacks.setDownloadStart(mAllIdleDownloadsList.modified);
            }
        }
    }

    private void dropViewByIntent(Intent intent) {
        // Finds the first matching icon view on the workspace, the hotseat or their folders and
        // runs the launcher remove command on its item; when no view matches, nothing happens.
        Optional<BubbleTextView> viewOptional = getShortCutInfoByIntent(intent);
        DropActionCommand.RemoveCommand command = new DropActionCommand.RemoveCommand();
        viewOptional.ifPresent(view -> command.doAction(Launcher.getLauncher(), getInfoFromView(view)));
    }

    private void handleUpdateAction(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packagename");
        String id = intent.getStringExtra("shortcut_id");
        // Key format shared with updateShortcutInfoTitle and isUpdatingHslApp: packagename and
        // shortcut_id joined by a slash, so p and s give p/s.
        String packageNameShortcutId = packageName + "/" + id;
        int status = IntentUtils.getIntentIntExtra(intent, "status", 1);
        // Status 0 marks the key as updating and adds no duplicate. Status 1, the default, removes
        // every copy of the key and asks the service to recreate the shortcut for the id. Other
        // statuses leave the list alone.
        if (status == 0
            && !ActivityUtil.getUpdatePackageList().contains(packageNameShortcutId)) {
            ActivityUtil.getUpdatePackageList().add(packageNameShortcutId);
        }
        if (status == 1) {
            while (ActivityUtil.getUpdatePackageList().contains(packageNameShortcutId)) {
                ActivityUtil.getUpdatePackageList().remove(packageNameShortcutId);
            }
            createShortcut(id);
        }
        // Runs for every status, so the label follows the list change just made.
        updateShortcutInfoTitle(context, intent);
    }

    private void updateShortcutInfoTitle(Context context, Intent intent) {
        Optional<BubbleTextView> viewOptional = getShortCutInfoByIntent(intent);
        if (!viewOptional.isPresent()) {
            return;
        }
        int status = IntentUtils.getIntentIntExtra(intent, "status", 1);
        String title = intent.getStringExtra("title");
        BubbleTextView bubbleTextView = viewOptional.get();
        ShortcutInfo info = getInfoFromView(bubbleTextView);
        // Status 2 with a non-null title that differs from the current one renames the view and
        // persists the change. Otherwise the label shows the update text while the shortcut's
        // package/shortcut_id key is in the update list, and its own title when it is not, which
        // restores the title after status 1 removed the key.
        if (status == 2 && title != null && !title.equals(info.getTitle())) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "hsl update shortcutInfo title %s to %s",
                    info.getTitle(), title));
            bubbleTextView.setText(title);
            info.setTitle(title);
            ModelWriter.updateItemInDatabase(context, info, true);
        } else {
            String updatePackage = info.getInfoPackageName() + "/"
                    + IntentUtils.getIntentStringExtra(info.getIntent(), "shortcut_id", null);
            if (ActivityUtil.getUpdatePackageList().contains(updatePackage)) {
                bubbleTextView.setText(context.getResources().getString(R.string.update_package));
            } else {
                bubbleTextView.setText(info.getTitle());
            }
        }
    }

    /**
     * Returns the view's ShortcutInfo tag, or a new empty ShortcutInfo when the tag is anything
     * else, so callers never get null.
     */
    private ShortcutInfo getInfoFromView(BubbleTextView view) {
        Object tag = view.getTag();
        ShortcutInfo info = new ShortcutInfo();
        if (tag instanceof ShortcutInfo) {
            info = (ShortcutInfo) tag;
        }
        return info;
    }

    private Optional<BubbleTextView> getShortCutInfoByIntent(Intent intent) {
        String packageName = intent.getStringExtra("packagename");
        String shortcutId = intent.getStringExtra("shortcut_id");

        // An empty packagename or a missing launcher or workspace gives empty. Containers are
        // searched in the order the workspace returns them and the first match wins. Without a
        // shortcut_id only download items tagged with that app id can match.
        if (TextUtils.isEmpty(packageName)) {
            Logger.info(TAG, "package name is null.");
            return Optional.empty();
        }
        if (Launcher.getLauncher() == null
            || Launcher.getLauncher().getWorkspace() == null) {
            return Optional.empty();
        }
        Optional<BubbleTextView> bubbleTextViewOptional;
        for (ShortcutAndWidgetContainer container : Launcher.getLauncher().getWorkspace()
            .getWorkspaceAndHotseatCellLayoutChildren()) {
            bubbleTextViewOptional = getShortcutInfoInContainer(container, packageName, shortcutId);
            if (bubbleTextViewOptional.isPresent()) {
                return bubbleTextViewOptional;
            }
        }
        return Optional.empty();
    }

    /**
     * get shortcut info view in folder icon
     *
     * @params folderIcon folder icon
     * @params packageName packageName
     * @params shortcutId shortcutId
     * @return object optional
     */
    private Optional<BubbleTextView> getShortCutInFolder(FolderIcon folderIcon, String packageName, String shortcutId) {
        // Searches each CellLayout page of the folder's workspace with the container walk; other
        // children of that workspace are skipped, and a null folder icon, folder or workspace
        // gives empty.
        if (folderIcon == null) {
            Logger.info(TAG, "folderIcon is null");
            return Optional.empty();
        }
        Folder folder = folderIcon.getFolder();
        if (folder == null) {
            return Optional.empty();
        }
        ViewGroup folderWorkspace = folder.getFolderWorkspace();
        if (folderWorkspace == null) {
            return Optional.empty();
        }
        Optional<BubbleTextView> bubbleTextViewOptional;

        for (int j = 0; j < folderWorkspace.getChildCount(); j++) {
            View screenView = folderWorkspace.getChildAt(j);
            if (screenView instanceof CellLayout) {
                ShortcutAndWidgetContainer childrenContainer = ((CellLayout) screenView).getShortcutsAndWidgets();
                bubbleTextViewOptional = getShortcutInfoInContainer(childrenContainer, packageName, shortcutId);
                if (bubbleTextViewOptional.isPresent()) {
                    return bubbleTextViewOptional;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * get shortcut info view in screen
     *
     * @params container screen container
     * @params packageName packageName
     * @params shortcutId shortcutId
     * @return object optional
     */
    private Optional<BubbleTextView> getShortcutInfoInContainer(ShortcutAndWidgetContainer container, String packageName, String shortcutId) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View shortcutInfoView = container.getChildAt(i);
            if (shortcutInfoView == null) {
                Logger.err(TAG, String.format(Locale.ENGLISH, "hsl get %d shortcutInfo view is null ", i));
                continue;
            }
            Object tag = shortcutInfoView.getTag();
            if (tag instanceof ShortcutInfo && shortcutInfoView instanceof BubbleTextView) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
                // A download item matches on app id alone, before any shortcut id check, so an
                // installing placeholder is found even when the intent has no shortcut_id.
                if (shortcutInfo instanceof DownloadCutInfo && packageName.equals(((DownloadCutInfo) shortcutInfo).getDownloadAppId())) {
                    return Optional.of((BubbleTextView) shortcutInfoView);
                }
                // Any other shortcut needs its own package name and a requested shortcut_id, and
                // it matches only when both equal the intent's values.
                if (TextUtils.isEmpty(shortcutInfo.getInfoPackageName()) || TextUtils.isEmpty(shortcutId)) {
                    continue;
                }
                String id = shortcutInfo.getIntent().getStringExtra("shortcut_id");
                if (packageName.equals(shortcutInfo.getInfoPackageName()) && shortcutId.equals(id)) {
                    return Optional.of((BubbleTextView) shortcutInfoView);
                }
            }
            // A folder icon is searched only after the view's own tag has been checked, so an icon
            // on the page wins over one inside a folder at the same position.
            if (shortcutInfoView instanceof FolderIcon) {
                FolderIcon folderIcon = (FolderIcon) shortcutInfoView;
                Optional<BubbleTextView> viewInFolder = getShortCutInFolder(folderIcon, packageName, shortcutId);
                if (viewInFolder.isPresent()) {
                    return viewInFolder;
                }
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean isPresetApp(String packageName) {
        Logger.info(TAG, "loadXml check isPresetApp");
        // Binds if needed and refreshes the preset list from the service on every call, before the
        // package name is checked.
        tryConnect();
        if (mHslPackageManager == null) {
            Logger.warn(TAG, "isPresetApp return false because mHslPackageManager is null.");
            return false;
        }
        initLinuxAppList();
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "isPresetApp return false because packageName is null.");
            return false;
        }
        // A hit is also recorded in mPresetAppSet, which notifyHslLauncherStart later sends to the
        // service. An empty or unknown id, or no connection, gives false.
        if (mLinuxAppSet.size() > 0 && mLinuxAppSet.contains(packageName)) {
            mPresetAppSet.add(packageName);
            Logger.info(TAG, "loadXml check isPresetApp result true. packageName:" + packageName);
            return true;
        }
        return false;
    }

    @Override
    public Optional<Bitmap> getPresetAppIcon(String packageName) {
        Optional<Bitmap> bitmapOptional;
        tryConnect();
        if (mHslPackageManager == null) {
            Logger.warn(TAG, "getPresetAppIcon return empty because mHslPackageManager is null.");
            return Optional.empty();
        }

        HslAppInfo hslAppInfo = null;
        try {
            hslAppInfo = mHslPackageManager.getPreSetAppInfo(packageName);
            Logger.info(TAG, "getPreSetAppInfo: " + packageName);
        } catch (RemoteException | SecurityException remoteException) {
            Logger.warn(TAG, "getPresetAppIcon catch RemoteException.");
        }

        // Empty when the service is unconnected, when the remote call fails, or when it returns no
        // info or no icon.
        if (hslAppInfo != null && hslAppInfo.getIcon() != null) {
            bitmapOptional = Optional.of(hslAppInfo.getIcon());
        } else {
            Logger.warn(TAG, "getPresetAppIcon == null.");
            bitmapOptional = Optional.empty();
        }
        return bitmapOptional;
    }

    @Override
    public void savePresetAppInfoToDb(Context context, ContentValues values, String packageName) {
        // isPresetApp runs first, so this call may bind to the service and record the id even when
        // values or context are null.
        if (!isPresetApp(packageName)) {
            return;
        } else if (values == null || context == null) {
            Logger.warn(TAG, "savePresetAppInfoToDb. Null values.");
            return;
        }
        // Fills the row as a download placeholder with download type 0, the app id as
        // downloadAppId, status 10 and the install-wait title.
        values.put("downloadAppType", 0);
        values.put("downloadAppId", packageName);
        values.put("downloadStatus", 10);
        values.put("title",
                context.getResources().getString(R.string.download_installwait));
    }

    public HslAppInfo getPresetAppInfo(String packageName) {
        // Same lookup as getPresetAppIcon but returns the whole info; null when unconnected or
        // when the remote call fails.
        tryConnect();
        if (mHslPackageManager == null) {
            Logger.warn(TAG, "getPresetAppIcon return empty because mHslPackageManager is null.");
            return null;
        }
        try {
            Logger.info(TAG, "getPresetAppInfo: " + packageName);
            return mHslPackageManager.getPreSetAppInfo(packageName);
        } catch (RemoteException | SecurityException remoteException) {
            Logger.warn(TAG, "getPresetAppIcon catch RemoteException.");
        }
        return null;
    }

    @Override
    public void savePresetAppIconToDb(Context context, ContentValues values, String packageName) {
        if (!isPresetApp(packageName)) {
            return;
        } else if (values == null || context == null) {
            return;
        }
        // Icon type 3 is written even when no bitmap is available, and a null bitmap is passed on
        // to writeDownloadBitmap as it is.
        Optional<Bitmap> bitmapOptional = getPresetAppIcon(packageName);
        Bitmap bitmap = bitmapOptional.isPresent() ? bitmapOptional.get() : null;
        values.put("iconType", 3);
        ItemInfo.writeDownloadBitmap(values, bitmap);
        Logger.info(TAG, "savePresetAppIconToDb writeDownloadBitmap.");
    }

    @Override
    public void notifyHslLauncherStart() {
        Executors.THREAD_POOL_EXECUTOR
            .execute(new TaskWrapper(() -> {
                Logger.info(TAG, "notifyHslLauncherStart.");
                // Set before connecting, so installed broadcasts that arrive during the connection
                // attempts can already request shortcuts.
                isLauncherStarted = true;
                // Two attempts at most, about 13 seconds: two 500 ms bind waits and two 6000 ms
                // pauses.
                loopTryConnect(2);
                // Without a connection the set stays as it is, no timer starts and the service is
                // not told.
                if (mHslPackageManager == null) {
                    Logger.warn(TAG, "notifyHslLauncherStart return because mHslPackageManager is null.");
                    return;
                }
                // Starts the four-minute removal of preset placeholders for the ids gathered
                // during load.
                timeoutToDeletePresetIcon();
                try {
                    Logger.info(TAG, "mHslPackageManager launcherStart.");
                    // The service receives a copy of the set. If the remote call fails, the ids
                    // are still moved to the backup set and cleared, and they are not sent again.
                    mHslPackageManager.launcherStart(new ArrayList<>(mPresetAppSet));
                } catch (RemoteException | SecurityException remoteException) {
                    Logger.warn(TAG, "notifyHslLauncherStart catch RemoteException.");
                }
                mPresetBackupAppList.addAll(mPresetAppSet);
                mPresetAppSet.clear();
            }, "HslAppDownloadModel.notifyHslLauncherStart"));
    }

    /**
     * Timeout deletion processing for preset icon.
     */
    private void timeoutToDeletePresetIcon() {
        final Set<String> presetApps = new HashSet<>(mPresetAppSet);
        // Delay 4 minutes.
        ExecutorsEx.EXTERNAL_HELPER_EXECUTOR.getHandler().postDelayed(() -> {
            // Each intent carries only packagename, so dropViewByIntent can match only download
            // items whose app id equals it; the delay is 4 * 60 * 1000 = 240000 ms.
            Intent intent;
            // The set is copied when the task is posted, because notifyHslLauncherStart clears it
            // right after posting this task.
            for (String packageName : presetApps) {
                intent = new Intent();
                intent.putExtra("packagename", packageName);
                dropViewByIntent(intent);
            }
            Logger.info(TAG, "Timeout processing DeletePresetIcon.");
        }, 4 * 60 * 1000);
    }

    @Override
    public void uninstallLinuxApp(ShortcutInfo info) {
        // Items that are not hsl apps are ignored. Icons made from a preset broadcast carry
        // hslPresetIcon and are only unbound from the launcher, without calling the service.
        if (info == null || !isHslApp(info)) {
            return;
        }
        Intent intent = info.mIntent;
        if (intent != null && intent.getBooleanExtra("hslPresetIcon", false)) {
            Logger.warn(TAG, "user remove preset icon");
            removeApp(info);
            return;
        }
        tryConnect();
        if (mHslPackageManager == null) {
            Logger.warn(TAG, "uninstallLinuxApp return because mHslPackageManager is null.");
            return;
        }
        // The remote uninstall runs on the helper executor, so this method returns before the
        // binder call ends; the deep shortcut id is what the service receives as the package name.
        ExecutorsEx.EXTERNAL_HELPER_EXECUTOR
            .execute(new TaskWrapper(() -> {
                try {
                    String packageName = getDeepShortcutId(info);
                    mHslPackageManager.uninstallPackage(packageName);
                    Logger.info(TAG, "uninstallLinuxApp packageName:" + packageName);
                } catch (RemoteException | SecurityException e) {
                    Logger.warn(TAG, "uninstallLinuxApp catch RemoteException.");
                }
            }, "HslAppDownloadModel.uninstallLinuxApp"));
    }

    public String getDeepShortcutId(ShortcutInfo shortcutInfo) {
        // Null for any item outside the hsl package. It prefers the item's deep shortcut id and
        // falls back to the shortcut_id intent extra, so preset icons from createCommonCutInfo
        // still resolve to their app id.
        if (!"com.huawei.hsl".equals(shortcutInfo.getInfoPackageName())) {
            return null;
        }
        String deepShortcutId = shortcutInfo.getDeepShortcutId();
        if (deepShortcutId == null && shortcutInfo.mIntent != null) {
            deepShortcutId = IntentUtils
                .getIntentStringExtra(shortcutInfo.mIntent, "shortcut_id", null);
        }
        return deepShortcutId;
    }

    private void createShortcut(String packageName) {
        tryConnect();
        if (mHslPackageManager == null) {
            Logger.warn(TAG, "createShortcut return because mHslPackageManager is null.");
            return;
        }
        // Tracked before posting so that clearHslShortcutRunnable can cancel or drop it. Each call
        // posts a new task even for an id that is already queued; the task itself skips the work
        // if the icon exists.
        final CreateShortcutRunnable createShortcutRunnable = new CreateShortcutRunnable(packageName);
        mCreateShortcutRunnables.add(createShortcutRunnable);
        ExecutorsEx.getWorker().post(createShortcutRunnable);
    }

    private void clearHslShortcutRunnable(CreateShortcutRunnable createShortcutRunnable) {
        // Cancels the task if it is still queued on the worker and stops tracking it; a null or
        // untracked task is ignored.
        if (createShortcutRunnable != null && mCreateShortcutRunnables.contains(createShortcutRunnable)) {
            ExecutorsEx.getWorker().removeCallbacks(createShortcutRunnable);
            mCreateShortcutRunnables.remove(createShortcutRunnable);
        }
    }

    private int getInstallStatus(String packageName) {
        // Returns -2 when there is no connection or the remote call fails, so callers comparing
        // with -1 treat both cases as not matching.
        tryConnect();
        if (mHslPackageManager == null) {
            Logger.warn(TAG, "get install status fail because mHslPackageManager is null.");
            return -2;
        }
        try {
            return mHslPackageManager.getInstallStatus(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -2;
    }

    private void tryConnect() {
        // Double-checked: a non-null stub returns at once, and the check is repeated under LOCK so
        // that two threads do not both bind. The wait releases LOCK, letting the connection
        // callback on the pool set the stub and notify. After 500 ms the method returns either
        // way, so callers must check the stub for null again. An interrupt is logged and the call
        // returns.
        if (mHslPackageManager != null) {
            return;
        }
        Logger.info(TAG, "tryConnect enter.");
        try {
            synchronized (LOCK) {
                if (mHslPackageManager != null) {
                    return;
                }
                boolean isBindService = bindService();
                Logger.info(TAG, "isBindService success: " + isBindService + ", and enter Lock wait.");
                LOCK.wait(500);
                Logger.info(TAG, "isBindService success: " + isBindService + ", and after Lock wait.");
            }
        } catch (InterruptedException e) {
            Logger.err(TAG, "Thread was interrupted, bind service failed.");
        }
    }

    @Override
    public void clearItems() {
        mAllIdleDownloadsList.clear();
    }

    private String getHslUpdatePackageName(ComponentName ccinfo, View target) {
        // Builds the package/shortcut_id key from the component's package and the view's
        // shortcut_id extra; the name stays empty unless the target is a bubble tagged with an hsl
        // shortcut.
        String name = "";
        if (target instanceof BubbleTextView && (target.getTag() instanceof ShortcutInfo)) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) target.getTag();
            if (isHslApp(shortcutInfo)) {
                name = ccinfo.getPackageName() + "/"
                    + IntentUtils.getIntentStringExtra(shortcutInfo.getIntent(), "shortcut_id", "");
            }
        }
        return name;
    }

    @Override
    public boolean isHslApp(ItemInfo info) {
        // True only for shortcuts whose package name contains the hsl package name and belongs to
        // a system app, so a user app with a similar name does not count. Other item types and
        // empty names give false.
        if (info == null) {
            return false;
        }
        if (info instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            String packageName = getPackageName(shortcutInfo);
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            boolean isSystemApp = PackageManagerHelper.isSystemApp(mApp, packageName);
            if (packageName.contains("com.huawei.hsl") && isSystemApp) {
                Logger.info(TAG, "isHslApp: true, packageName: " + packageName);
                return true;
            }
            Logger.info(TAG, "isHslApp: false, packageName: " + packageName);
        }
        return false;
    }

    private static String getPackageName(ShortcutInfo shortcutInfo) {
        return (null == shortcutInfo) ? "" : shortcutInfo.getInfoPackageName();
    }

    /**
     * is support hsl
     *
     * @return true is support, false is not support
     */
    public static boolean isSupportHsl() {
        // Both the system property read at class load and a pad device are required.
        return IS_SUPPORT_HSL && Utilities.isPad();
    }

    @Override
    public boolean isUpdatingHslApp(Context context, ComponentName componentName, View target) {
        // Shows the update message and returns true while the target's package/shortcut_id key is
        // in the shared update list kept by handleUpdateAction; a null context or component
        // returns false without a toast.
        if (null != context && componentName != null
            && ActivityUtil.getUpdatePackageList().contains(getHslUpdatePackageName(componentName, target))) {
            LauncherApplication.showToast(context.getResources().getString(R.string.update_package_message),
                Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    @Override
    public void setDownloadStart(LauncherModel.Callbacks callbacks) {
        // Hands the callbacks every entry in the idle download list, unlike handleInstallAction,
        // which sends only the modified ones.
        if (callbacks == null) {
            return;
        }
        callbacks.setDownloadStart(mAllIdleDownloadsList.getAllAppData());
    }

    @Override
    public void addHslDownloadCutApp(DownloadCutInfo info) {
        mAllIdleDownloadsList.add(info);
    }

    /**
     * is hsl install
     *
     * @return true if hsl installing , else false
     */
    public boolean isHslStubInstalling(ShortcutInfo shortcutInfo) {
        // The app id comes from the download id, else from the deep shortcut id, else from the app
        // name. The result is true only when a preset placeholder exists for that id, in memory or
        // in the database, and hsl is supported on this device.
        if (shortcutInfo == null) {
            return false;
        }
        String packageName;
        if (shortcutInfo instanceof DownloadCutInfo) {
            packageName = ((DownloadCutInfo) shortcutInfo).getDownloadAppId();
        } else if (shortcutInfo.getDeepShortcutId() != null) {
            packageName = shortcutInfo.getDeepShortcutId();
        } else {
            packageName = shortcutInfo.getAppName();
        }
        if (packageName == null) {
            Logger.warn("isHslStubInstall packageName is null");
            return false;
        }
        if (mPresetIconShortcutMap.get(packageName) != null || getPresetIconShortCut(LauncherApplication.getActiveInstance(), packageName) != null) {
            return isSupportHsl();
        }
        return false;
    }

    /**
     * Moves an installing hsl icon to the position of its preset icon and removes the saved preset record.
     *
     * @param launcher this
     * @param view item view
     * @param shortcutInfo shortcut info
     */
    @Override
    public void fixHslIconInstallingPosition(Launcher launcher, View view, ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null || launcher == null) {
            Logger.warn(TAG, "fixHslIconInstallingPosition launcher or shortcutInfo is null");
            return;
        }
        String packageName;
        // Download items use their download app id; other shortcuts use their deep shortcut id.
        if (shortcutInfo instanceof DownloadCutInfo) {
            packageName = ((DownloadCutInfo) shortcutInfo).getDownloadAppId();
        } else {
            packageName = shortcutInfo.getDeepShortcutId();
        }
        // A download item is handled only while the service reports -1 for it; any other status,
        // including -2 for no connection, leaves it where it is.
        if (packageName == null || (shortcutInfo instanceof DownloadCutInfo && getInstallStatus(packageName) != -1)) {
            Logger.warn(TAG, "fixHslIconInstallingPosition packageName is null");
            return;
        }
        // The in-memory record wins; the database row is the fallback, for example after a restart
        // has emptied the map.
        ShortcutInfo info = mPresetIconShortcutMap.get(packageName);
        boolean isFromMap = true;
        if (info == null) {
            isFromMap = false;
            info = getPresetIconShortCut(LauncherApplication.getActiveInstance(), packageName);
        }
        if (info == null) {
            Logger.warn(TAG, "fixHslIconInstallingPosition last shortcutInfo is null");
            return;
        }
        // The preset icon is in the folder.
        if (info.getContainer() > 0) {
            // A positive container is taken as a folder id. If no such folder is loaded, the
            // method stops and keeps the record; otherwise the view leaves its cell layout and the
            // item joins the folder. A non-positive container gets no move here.
            FolderInfo folderInfo = getFolderById(info.getContainer());
            if (folderInfo == null) {
                return;
            }
            if (view != null) {
                launcher.getWorkspace().removeViewFromCellLayout(view);
            }
            folderInfo.add(shortcutInfo);
        }
        // A download item that is still installing keeps the placeholder record, so the final
        // shortcut can use it later.
        if (shortcutInfo instanceof DownloadCutInfo) {
            Logger.info(TAG, packageName + "is installing");
            return;
        }
        if (mPresetIconShortcutMap.get(packageName) != null) {
            mPresetIconShortcutMap.remove(packageName);
        }
        // A record taken from the map is replaced by the database row, which getPresetIconShortCut
        // fills with its _id, before the row is deleted.
        if (isFromMap) {
            info = getPresetIconShortCut(LauncherApplication.getActiveInstance(), packageName);
        }
        if (info != null) {
            Logger.info(TAG, "download over delete db save  shortcut = " + info);
            ModelWriter.deleteItemFromDatabase(LauncherApplication.getActiveInstance(), info);
        }
    }

    /**
     * delete install status download info in database
     */
    @Override
    public void handleUnInstallAction() {
        Uri contentUri = LauncherApplication.getLauncherPolicy().getContentUriNoNotify();
        String[] projection = null;
        // First pass: every stored item whose intent text mentions the hsl package is unbound from
        // the launcher.
        String where = "intent like '%com.huawei.hsl%'";
        String[] whereArgs = null;
        String sortOrder = null;
        List<ContentValues> hslValuesList = LauncherProvider.queryBaseOnPackageName(
                mApp,
                contentUri,
                projection,
                where,
                whereArgs,
                sortOrder);
        List<ShortcutInfo> shortcutInfoList = ShortcutInfo.copyFromContentValues(hslValuesList);
        for (ShortcutInfo info : shortcutInfoList) {
            Logger.info(TAG, "handleUnInstallAction remove icon hsl  info = " + info);
            removeApp(info);
        }
        where = " itemType = 6";
        // Second pass: rows with item type 6 whose downloadAppId is in mDownloadAppIdSet and whose
        // download type is non-null are unbound, and their views are then searched for.
        List<ContentValues> downloadValuesList = LauncherProvider.queryBaseOnPackageName(
                mApp,
                contentUri,
                projection,
                where,
                whereArgs,
                sortOrder);
        for (ContentValues values : downloadValuesList) {
            String appId = values.getAsString("downloadAppId");
            if (!mDownloadAppIdSet.contains(appId)) {
                continue;
            }
            Integer downloadAppType = values.getAsInteger("downloadAppType");
            if (downloadAppType == null) {
                continue;
            }
            DownloadCutInfo downloadCutInfo = new DownloadCutInfo();
            downloadCutInfo.setDownloadAppId(appId);
            downloadCutInfo.setDownloadAppType(downloadAppType);
            Logger.info(TAG, "handleUnInstallAction remove icon hsl downloadCutInfo = " + downloadCutInfo);
            removeApp(downloadCutInfo);
            final Launcher launcher = Launcher.getLauncher();
            ArrayList<ShortcutAndWidgetContainer> containers =  launcher.getWorkspace().getWorkspaceAndHotseatCellLayoutChildren();
            Logger.info(TAG, "handleUnInstallAction remove icon hsl view start ");
            for (ShortcutAndWidgetContainer container : containers) {
                Optional<BubbleTextView> downloadCutInfoView = getDownloadCutInfoInContainer(container, appId);
                if (downloadCutInfoView.isPresent()) {
                    Logger.info(TAG, "handleUnInstallAction remove icon hsl view start view =" + downloadCutInfoView);
                    // Removal is posted to the launcher handler with the view's own download info;
                    // every container with a match posts its own removal.
                    DeleteIconRunnable deleteIconRunnable = new DeleteIconRunnable(downloadCutInfoView.get().getDownloadInfo());
                    launcher.getHandler().post(deleteIconRunnable);
                }
            }
        }
    }

    /**
     * Same walk as getShortcutInfoInContainer but matches only download items, by app id, and
     * descends into card folders as well as ordinary folders.
     */
    private Optional<BubbleTextView> getDownloadCutInfoInContainer(ShortcutAndWidgetContainer container, String downloadAppId) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View shortcutInfoView = container.getChildAt(i);
            if (shortcutInfoView == null) {
                Logger.err(TAG, String.format(Locale.ENGLISH, "hsl get %d shortcutInfo view is null ", i));
                continue;
            }
            Logger.info(TAG, "handleUnInstallAction view =" + shortcutInfoView);
            Object tag = shortcutInfoView.getTag();
            if (tag instanceof DownloadCutInfo && shortcutInfoView instanceof BubbleTextView) {
                DownloadCutInfo downloadCutInfo = (DownloadCutInfo)tag;
                if (downloadCutInfo instanceof DownloadCutInfo &&
                        downloadAppId.equals(downloadCutInfo.getDownloadAppId())) {
                    return Optional.of((BubbleTextView) shortcutInfoView);
                }
            }
            if (shortcutInfoView instanceof CardFolder) {
                CardFolder cardFolder = (CardFolder) shortcutInfoView;
                Logger.info(TAG, "handleUnInstallAction CardFolder =" + cardFolder.toString());
                Optional<BubbleTextView> viewInFolder = getDownloadCutInfoInCardFolder(cardFolder, downloadAppId);
                if (viewInFolder.isPresent()) {
                    return viewInFolder;
                }
            }
            if (shortcutInfoView instanceof FolderIcon) {
                FolderIcon folderIcon = (FolderIcon) shortcutInfoView;
                Logger.info(TAG, "handleUnInstallAction folderIcon =" + folderIcon.toString());
                Optional<BubbleTextView> viewInFolder = getDownloadCutInfoInFolder(folderIcon, downloadAppId);
                if (viewInFolder.isPresent()) {
                    return viewInFolder;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Searches each CellLayout page of the card folder's workspace with the container walk; a null
     * card folder or workspace gives empty.
     */
    private Optional<BubbleTextView> getDownloadCutInfoInCardFolder(CardFolder cardFolder, String downloadAppId) {
        if (cardFolder == null) {
            Logger.info(TAG, "getDownloadCutInfoInCardFolder cardFolder is null");
            return Optional.empty();
        }
        ViewGroup folderWorkspace = cardFolder.getCardFolderWorkspace();
        if (folderWorkspace == null) {
            Logger.info(TAG, "getDownloadCutInfoInCardFolder CardFolderWorkspace  is null");
            return Optional.empty();
        }
        Optional<BubbleTextView> bubbleTextViewOptional;

        for (int j = 0; j < folderWorkspace.getChildCount(); j++) {
            View screenView = folderWorkspace.getChildAt(j);
            if (screenView instanceof CellLayout) {
                ShortcutAndWidgetContainer childrenContainer = ((CellLayout) screenView).getShortcutsAndWidgets();
                bubbleTextViewOptional = getDownloadCutInfoInContainer(childrenContainer, downloadAppId);
                if (bubbleTextViewOptional.isPresent()) {
                    return bubbleTextViewOptional;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Searches each CellLayout page of the folder's workspace with the download container walk; a
     * null folder icon, folder or workspace gives empty.
     */
    private Optional<BubbleTextView> getDownloadCutInfoInFolder(FolderIcon folderIcon, String downloadAppId) {
        if (folderIcon == null) {
            Logger.info(TAG, "getDownloadCutInFolder folderIcon is null");
            return Optional.empty();
        }
        Folder folder = folderIcon.getFolder();
        if (folder == null) {
            Logger.info(TAG, "getDownloadCutInFolder folder  is null");
            return Optional.empty();
        }
        ViewGroup folderWorkspace = folder.getFolderWorkspace();
        if (folderWorkspace == null) {
            Logger.info(TAG, "getDownloadCutInFolder folderWorkspace  is null");
            return Optional.empty();
        }
        Optional<BubbleTextView> bubbleTextViewOptional;
        for (int j = 0; j < folderWorkspace.getChildCount(); j++) {
            View screenView = folderWorkspace.getChildAt(j);
            if (screenView instanceof CellLayout) {
                ShortcutAndWidgetContainer childrenContainer = ((CellLayout) screenView).getShortcutsAndWidgets();
                bubbleTextViewOptional = getDownloadCutInfoInContainer(childrenContainer, downloadAppId);
                if (bubbleTextViewOptional.isPresent()) {
                    return bubbleTextViewOptional;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Runs the launcher remove command for one download item; handleUnInstallAction posts it to
     * the launcher's handler, so the removal happens on that handler's thread.
     */
    private class DeleteIconRunnable implements Runnable {
        private DownloadCutInfo mDownloadInfo;
        DeleteIconRunnable(DownloadCutInfo downloadInfo) {
            mDownloadInfo = downloadInfo;
        }

        @Override
        public void run() {
            DropActionCommand.RemoveCommand command = new DropActionCommand.RemoveCommand();
            Logger.info(TAG, "DeleteIconRunnable");
            command.doAction(Launcher.getLauncher(), mDownloadInfo);
        }
    }

    /**
     * Scans the model's folder map by each FolderInfo's own id rather than by key, skipping null
     * keys and values; returns null when none matches.
     */
    private FolderInfo getFolderById(long id) {
        Map<Long, FolderInfo> folderMap = LauncherModel.getFolders();
        for (Long key : folderMap.keySet()) {
            if (key == null) {
                continue;
            }
            FolderInfo folderInfo = folderMap.get(key);
            if (folderInfo != null && id == folderInfo.getId()) {
                return folderInfo;
            }
        }
        return null;
    }

    /**
     * get preset icon shortcut saved in database
     *
     * @params sContext context
     * @params appId hsl appId
     * @return the saved preset icon shortcut, or null if none is found
     */
    private ShortcutInfo getPresetIconShortCut(Context sContext, String appId) {
        // Reads only the first row whose appId matches, and only position, appId and _id, into a
        // new ShortcutInfo; null for null arguments, no matching row or any query error.
        if (sContext == null || appId == null) {
            Logger.warn(TAG, "getPresetIconShortCut context or appId illegal.");
            return null;
        }
        ShortcutInfo shortcutInfo = null;
        String[] selectArgs = new String[] {appId};

        try (Cursor cursor = sContext.getContentResolver().query(ModelWriter.getContentUri(),
                null, "appId=?", selectArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int idIndex = cursor.getColumnIndexOrThrow("_id");
                final int containerIndex = cursor.getColumnIndexOrThrow("container");
                final int screenIdx = cursor.getColumnIndexOrThrow("screen");
                final int cellXIndex = cursor.getColumnIndexOrThrow("cellX");
                final int cellYIndex = cursor.getColumnIndexOrThrow("cellY");
                int appIdIndex = cursor.getColumnIndex("appId");
                shortcutInfo = new ShortcutInfo();
                shortcutInfo.setContainer(cursor.getInt(containerIndex))
                            .setScreenId(cursor.getInt(screenIdx))
                            .setCellX(cursor.getInt(cellXIndex))
                            .setCellY(cursor.getInt(cellYIndex))
                            .setAppId(cursor.getString(appIdIndex))
                            .setId(cursor.getInt(idIndex));
                Logger.info(TAG, "getPresetIconShortCut shortcutInfo:" + shortcutInfo);
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.err(TAG, "getPresetIconShortCut failed. Database error.");
        } catch (Exception e) {
            Logger.err(TAG, " getPresetIconShortCut throw Exception");
        }
        return shortcutInfo;
    }

    /**
     * Stored in the private launcher_hsl_app_model preferences, where handlePresetIconAction
     * passes the shortcut id as the key. commit writes synchronously, so the flag is saved before
     * the method returns.
     */
    private void saveIconFlag(Context context, String packageName) {
        Logger.info(TAG, "saveIconFlag packageName:" + packageName);
        if (context == null || packageName == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("launcher_hsl_app_model", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(packageName, true);
        editor.commit();
    }

    /**
     * False when nothing was saved for the key or when either argument is null.
     */
    private boolean getIconFlag(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("launcher_hsl_app_model", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(packageName, false);
    }

    private class CreateShortcutRunnable implements Runnable {
        private String packageName;

        public CreateShortcutRunnable(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            // Runs on the worker; every exit path calls clearHslShortcutRunnable, so the tracking
            // list does not keep finished tasks.
            Context context = Launcher.getLauncher();
            if (context == null) {
                Logger.err(TAG, "launcher is null.");
                clearHslShortcutRunnable(this);
                return;
            }
            final Intent args = new Intent();
            args.putExtra("packagename", "com.huawei.hsl");
            args.putExtra("shortcut_id", packageName);
            // Stops if an icon with this shortcut id already exists anywhere on the workspace, so
            // repeated installed broadcasts do not duplicate it.
            if (getShortCutInfoByIntent(args).isPresent()) {
                Logger.info("Already have shortcut, won't create again.");
                clearHslShortcutRunnable(this);
                return;
            }
            try {
                // Deletes stored rows whose intent text contains shortcut_id=<id> followed by a
                // semicolon, clearing leftovers before the service makes the new shortcut. For id
                // a the pattern is %shortcut_id=a;%, and the semicolon keeps it from matching id
                // ab.
                context.getContentResolver().delete(ModelWriter.getContentUri(),
                        "intent like ?", new String[] {"%shortcut_id=" + packageName + ";%"});
            } catch (SQLiteException | IllegalStateException e) {
                Logger.err(TAG, "getPresetIconShortCut failed. Database error.");
            } catch (Exception e) {
                Logger.err(TAG, "getPresetIconShortCut throw Exception");
            }
            try {
                // A remote failure is only logged; the task is still cleared and not retried.
                mHslPackageManager.createShortcut(packageName);
                Logger.info(TAG, "mHslPackageManager createShortcut.");
            } catch (RemoteException | SecurityException remoteException) {
                Logger.warn(TAG, "createShortcut catch RemoteException.");
            }
            clearHslShortcutRunnable(this);
        }
    }

}
