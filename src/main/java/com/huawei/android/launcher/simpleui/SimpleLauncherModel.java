/*
 * Keeps an in-memory model of the simple-mode desktop's apps, shortcuts, folders and widgets in
 * step with its favorites table and with package broadcasts. startLoader posts a LoaderTask to the
 * single static worker thread. That task reads the table into the shared static lists, files every
 * installed launcher activity not already on the desktop into one of two folder lists, and posts
 * bind steps through sHandler to the registered Callbacks. onReceive turns package, storage,
 * locale and unlock broadcasts into SimplePackageUpdatedTask runs on the same worker; these update
 * mAllAppsList and hand its pending lists to the callbacks. The static database writers run inline
 * on the worker thread and are posted there from any other thread, so table changes happen one
 * after another in posting order.
 */
package com.huawei.android.launcher.simpleui;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.os.Process;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.huawei.android.launcher.DeferredHandler;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherHelper;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Registered as a BroadcastReceiver so that the model object itself receives package and locale
 * events. The static collections below are shared by every instance. They are filled on the worker
 * thread and read again by runnables posted through sHandler.
 */
public class SimpleLauncherModel extends BroadcastReceiver {
    /**
     * Desktop items in load order. bindWorkspace hands slices of this list to bindItems, and
     * addItemToDatabase appends to it directly. It is the only shared list wrapped as
     * synchronized.
     */
    static List<SimpleItemInfo> sFavoriteItems = Collections.synchronizedList(new ArrayList<>(32));

    /**
     * Widget rows read from the table. If the load happened while the user was locked, entries
     * that fail canLoad are removed later by bindWorkspaceAppWidgetAfterUserUnlocked.
     */
    static ArrayList<SimpleLauncherAppWidgetInfo> sFavoriteWidgets = new ArrayList<>(32);

    /**
     * Rows with itemType 2, which getFavoriteAppItem also adds to sFavoriteItems. This list is
     * what bindFolders receives.
     */
    static ArrayList<SimpleItemInfo> sFolders = new ArrayList<>(32);

    /**
     * Contents of the non-download folder, ordered by ShortcutNameComparator and laid out by
     * arrangeFolderIcons. getFavoriteAppItem empties it at the start of every load, before
     * filterDeskApps refills it.
     */
    static ArrayList<SimpleApplicationInfo> sOtherApps = new ArrayList<>(32);

    /**
     * Apps for which isBelongToDownloadFolder returned true in filterDeskApps, plus any added
     * later through addDownloadApp.
     */
    static ArrayList<SimpleApplicationInfo> sDownloadApps = new ArrayList<>(8);

    /**
     * Maps a favorites row _ID to its item. addOrUpdtateItemInDatabase uses membership here to
     * choose between insert and update, and the delete helpers drop the key before the row itself
     * is deleted.
     */
    static HashMap<Long, SimpleItemInfo> sItemsIdMap = new HashMap<>(32);

    /**
     * Per-intent icon overrides read by loadIconMatchDb and searched by findIconMatch.
     */
    static ArrayList<IconMatchInfo> sIconMatchInfos = new ArrayList<>(32);

    /**
     * Handler on WORKER_THREAD, created once by createWorkerThread. The loader, the package tasks
     * and the database write runnables are all posted here.
     */
    private static Handler sWorker;

    /**
     * Set true each time a registered FolderCallbacks is sent bindAppsChanged; it is read and
     * reset through the static accessors.
     */
    private static boolean sIsNeedSimpleLauncherRefresh = false;

    /**
     * Guards mLoaderTask, mCallbacks and mFolderCallbacks. LoaderTask.run also takes it around its
     * priority change and around clearing itself at the end.
     */
    private final Object mLock = new Object();

    /**
     * Components of the apps loaded onto the desktop, mapped to each intent's package.
     * filterDeskApps and makeItemInfoForNormalHome skip any activity found here, so an app is
     * never both on the desktop and in a folder after a load.
     */
    private HashMap<ComponentName, String> mFavoriteDeskApps = new HashMap<>(32);

    /**
     * The task most recently created by startLoader. run clears it only if no newer task has
     * replaced it in the meantime.
     */
    private LoaderTask mLoaderTask;

    /**
     * Set only after loadWorkspace completes without a stop. While it is true, a new loader skips
     * reading the table and only rebinds.
     */
    private boolean mIsWorkspaceLoaded;

    /**
     * Folder counterpart of mIsWorkspaceLoaded, set by loadAndBindFolder and cleared by
     * forceReload.
     */
    private boolean mIsFolderLoaded;

    /**
     * Label cache passed to every SimpleApplicationInfo built during a load. Each LoaderTask
     * constructor replaces it with an empty map.
     */
    private HashMap<Object, CharSequence> mLabelCache;

    /**
     * Held weakly so the model does not keep a closed launcher alive. If the referent has been
     * collected, startLoader, reloadFolders and refreshApp return without doing anything.
     */
    private WeakReference<Callbacks> mCallbacks;

    /**
     * Optional listener for an open folder. When it is present, it receives bindAppsChanged in
     * place of the main callback's bindFolders.
     */
    private WeakReference<FolderCallbacks> mFolderCallbacks;

    /**
     * Tracks the installed apps and holds the pending added, modified, removed and uninstalled-SD
     * lists that SimplePackageUpdatedTask drains.
     */
    private SimpleAllAppsList mAllAppsList;

    /**
     * Largest screen value among the workspace rows. It stays 1 until loadMaxScreen has run.
     */
    private int mMaxScreenIndexInFavoriteTable = 1;

    /**
     * Whether the current user was unlocked at the last loadAndBindWorkspace. While false, widget
     * providers are not queried and bindWorkspace does not bind widgets.
     */
    private boolean mIsUserUnlock = false;

    /**
     * Widget host built with the fixed host id passed in the constructor. It is used to update and
     * check widget intents.
     */
    private SimpleLauncherAppWidgetHost sSimpleAppWidgetHost = null;

    private LauncherApplication mApp;

    private SimpleIconCache mIconCache;

    /**
     * Shared by every model instance. The thread is started at most once, because
     * createWorkerThread starts it only while sWorker is still null.
     */
    private static final Object WORKER_THREAD_LOCK = new Object();
    private static final HandlerThread WORKER_THREAD = new HandlerThread("simpleui-loader");

    /**
     * Bind and callback runnables are posted through this handler rather than run on the worker
     * thread.
     */
    private static DeferredHandler sHandler = new DeferredHandler();

    /**
     * True when a load happened while the user was locked, meaning widgets still need binding
     * after ACTION_USER_UNLOCKED. loadWidgetsAfterUserUnlockIfNeeded clears it.
     */
    private static boolean sIsLoadWidgetOnResume = false;

    /**
     * Builds the app list and widget host from the application and icon cache. It then makes sure
     * the shared worker is running, so sWorker is ready for the first startLoader.
     */
    public SimpleLauncherModel(LauncherApplication app, SimpleIconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
        mAllAppsList = new SimpleAllAppsList(iconCache);
        sSimpleAppWidgetHost = new SimpleLauncherAppWidgetHost(mApp, 1025);

        createWorkerThread();
    }

    /**
     * Starting a HandlerThread twice throws. The null check under WORKER_THREAD_LOCK therefore
     * makes a second model instance reuse the running thread and its handler.
     */
    private void createWorkerThread() {
        synchronized (WORKER_THREAD_LOCK) {
            if (sWorker == null) {
                WORKER_THREAD.start();
                sWorker = new Handler(WORKER_THREAD.getLooper());
            }
        }
    }

    /**
     * Replaces the launcher callback. startLoader does nothing until this has been called with a
     * live object.
     */
    public void initialize(Callbacks callbacks) {
        synchronized (mLock) {
            mCallbacks = new WeakReference<>(callbacks);
        }
    }

    /**
     * Registers the listener that reloadFolders, refreshApp and bindFolder prefer over
     * bindFolders.
     */
    public void initializeFolder(FolderCallbacks callbacks) {
        synchronized (mLock) {
            mFolderCallbacks = new WeakReference<>(callbacks);
        }
    }

    /**
     * After this, folder updates fall back to the main callback's bindFolders.
     */
    public void destroyFolderCallbacks() {
        synchronized (mLock) {
            mFolderCallbacks = null;
        }
    }

    /**
     * Implemented by an open folder view that only needs to be told its app list changed.
     */
    public interface FolderCallbacks {
        void bindAppsChanged();
    }

    /**
     *  Stop Loader, and don't load anymore
     */
    public void stopLoader() {
        // Marks the current task stopped. Any bind runnables it already queued then do nothing,
        // because tryGetCallbacks returns null for a stopped task.
        synchronized (mLock) {
            if (null != mLoaderTask) {
                mLoaderTask.stopLocked();
            }
        }
    }

    /**
     * loadAndBindWorkspace sets this to the opposite of the unlock state, and
     * loadWidgetsAfterUserUnlockIfNeeded clears it.
     */
    public static void setLoadWidgetOnResume(boolean isLoadWidgetOnResume) {
        sIsLoadWidgetOnResume = isLoadWidgetOnResume;
    }

    /**
     * The caller must hold mLock. It stops the current task and returns whether that task was
     * started as launching, so the replacement can keep the higher priority.
     */
    private boolean stopLoaderLocked() {
        boolean isLaunching = false;
        LoaderTask oldTask = mLoaderTask;
        if (null != oldTask) {
            isLaunching = oldTask.isLaunching();
            oldTask.stopLocked();
        }
        return isLaunching;
    }

    /**
     * Starts the loader
     */
    public void startLoader(Context ctx, boolean bringToTop) {
        synchronized (mLock) {
            Logger.info(TAG, "startLoader isLaunching is " + bringToTop);
            // With no callback, or a collected one, nothing is loaded, since every bind step would
            // have no target.
            if (mCallbacks != null) {
                Callbacks cb = mCallbacks.get();
                if (null == cb) {
                    return;
                }
                // A replaced task that was launching makes the new one launching too. For example,
                // startLoader(ctx, false) called while a launching task is current still gets
                // DEFAULT priority in run.
                bringToTop = bringToTop || stopLoaderLocked();
            }
            else {
                return;
            }

            mLoaderTask = new LoaderTask(ctx, bringToTop);
            // Resets the Java-level priority of the shared thread. run then sets the process-level
            // thread priority from the launching flag.
            WORKER_THREAD.setPriority(Thread.NORM_PRIORITY);
            sWorker.post(mLoaderTask);
        }
    }

    /**
     * Reads the workspace rows whose container is -100 and spanX is 1, and dispatches each by
     * itemType: 0 goes to loadAppItems, 1 to loadShortcutTypeItems, and 2 becomes a folder entry
     * in sItemsIdMap, sFavoriteItems and sFolders. Other types are ignored. An exception ends the
     * scan at that row but keeps whatever was loaded before it, and the cursor is closed on every
     * path.
     */
    void getFavoriteAppItem(Context context) {
        sOtherApps.clear();
        sDownloadApps.clear();
        int workspaceContainer = -100;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        String itemTypeStr = "itemType";
        String selectionStr = "container =?and spanX =?";
        String[] selectionPara = new String[]{
                String.valueOf(workspaceContainer), "1"
        };
        try {
            cursor = cr.query(SimpleLauncherSettings.SimpleFavorites.CONTENT_URI, null, selectionStr, selectionPara, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int typeIndex = cursor.getInt(cursor.getColumnIndex(itemTypeStr));
                    String iconIntent = cursor.getString(cursor.getColumnIndex(queryIntent));
                    switch (typeIndex) {
                        case 0:
                            loadAppItems(context, cursor, iconIntent);
                            break;
                        case 1:
                            // True only when the intent string did not parse. Either way the loop
                            // moves on to the next row.
                            if (loadShortcutTypeItems(context, cursor, iconIntent)) {
                                continue;
                            }
                            break;
                        case 2:
                            SimpleItemInfo info = new SimpleItemInfo();
                            generateNormalItemInfo(info, cursor);
                            sItemsIdMap.put(info.id, info);
                            sFavoriteItems.add(info);
                            sFolders.add(info);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (SQLiteException e) {
            Logger.err(TAG, "getFavoriteAppItem. Database exception!");
        } catch (Exception e) {
            Logger.err(TAG, "getFavoriteAppItem. Exception!");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns true only when the row's intent resolves to an installed activity. The app is then
     * recorded in sFavoriteItems, sItemsIdMap, mAllAppsList and mFavoriteDeskApps; the last of
     * these keeps the same component out of the folders. An unparsable intent, a hidden icon or a
     * package excluded for the device owner returns false without touching the table.
     */
    private boolean loadAppItems(Context context, Cursor cursor, String iconIntent) {
        Intent intent;
        try {
            intent = Intent.parseUri(iconIntent, 0);
        } catch (URISyntaxException e) {
            return false;
        }

        // When this reports a change, updateItemInDatabaseHelper is called for the row once the
        // app has been recorded.
        boolean isResolveIntent = PackageChangedUtil.getInstance(mApp).updateDatabaseIntent(intent);

        if (HiddenIconsManager.getInstance().isHiddenIcon(intent)) {
            return false;
        }

        //If the package is not in the white list of the device owner, the application is not displayed.
        if (null != intent.getComponent()) {
            String pkgName = intent.getComponent().getPackageName();
            if (Utilities.isDeviceOwnerNotShowApp(pkgName)) {
                return false;
            }
        }

        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = LauncherPackageManager.resolveActivity(intent, packageManager, PackageManager.GET_META_DATA);
        int primaryIndex = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        String titleString = cursor.getString(cursor.getColumnIndex(title));
        // An app that no longer resolves keeps its row, but markSdAppAsRemoved sets its
        // sdAppStatus to 1. loadExistSDScreen later finds such rows, and getDataInDb clears the
        // flag.
        if (resolveInfo == null) {
            Logger.warn(TAG, "simpleUI load database resolveinfo is null package="
                    + intent.getComponent().getPackageName());
            SimpleApplicationInfo sderror = new SimpleApplicationInfo();
            sderror.title = titleString;
            generateNormalAppInfo(sderror, cursor, intent);
            markSdAppAsRemoved(context, primaryIndex);
            return false;
        }

        SimpleApplicationInfo simpleApplicationInfo = new SimpleApplicationInfo(packageManager, resolveInfo, mIconCache, mLabelCache);
        generateNormalAppInfo(simpleApplicationInfo, cursor, intent);
        sFavoriteItems.add(simpleApplicationInfo);
        mFavoriteDeskApps.put(intent.getComponent(), intent.getPackage());
        sItemsIdMap.put(simpleApplicationInfo.id, simpleApplicationInfo);
        mAllAppsList.mDataApps.add(simpleApplicationInfo);

        if (isResolveIntent) {
            updateItemInDatabaseHelper(mApp, new ContentValues(), simpleApplicationInfo);
        }

        return true;
    }

    /**
     * Builds a shortcut item from the row's icon blob and columns, without resolving the intent
     * against installed packages, and adds it to sItemsIdMap and sFavoriteItems. Returns true only
     * when the intent string does not parse, in which case nothing is added.
     */
    private boolean loadShortcutTypeItems(Context context, Cursor cursor, String iconIntent) {
        int columnIndex;
        Intent intent;
        SimpleItemInfo sxue;
        columnIndex = cursor.getColumnIndex("icon");
        try {
            intent = Intent.parseUri(iconIntent, 0);
        } catch (URISyntaxException e) {
            return true;
        }
        String iconResource = cursor.getString(cursor.getColumnIndex("iconResource"));
        boolean isResolveIntent = PackageChangedUtil.getInstance(mApp).updateDatabaseIntent(intent);
        sxue = getShortcutInfo(cursor, context, columnIndex);
        sxue.iconResource = iconResource;
        generateNormalItemInfo(sxue, cursor);
        sItemsIdMap.put(sxue.id, sxue);
        sFavoriteItems.add(sxue);

        if (isResolveIntent) {
            updateItemInDatabaseHelper(mApp, new ContentValues(), sxue);
        }
        return false;
    }

    /**
     * Copies the row's id, icon and position columns into the info and attaches the parsed intent;
     * a null info or cursor leaves everything as it is. container is forced to -100 to match the
     * query, and the app counts as preset exactly when iconResource is non-null.
     */
    private void generateNormalAppInfo(SimpleApplicationInfo sdaItemInfo, Cursor cursor, Intent intent) {
        if (sdaItemInfo != null && cursor != null) {
            sdaItemInfo.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            sdaItemInfo.iconResource = cursor.getString(cursor.getColumnIndex("iconResource"));
            sdaItemInfo.iconPackage = cursor.getString(cursor.getColumnIndex("iconPackage"));
            sdaItemInfo.itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
            sdaItemInfo.screen = cursor.getInt(cursor.getColumnIndex("screen"));
            // A displayMode of 1 sets isFixedPosition; any other value clears it.
            sdaItemInfo.isFixedPosition = cursor.getInt(cursor.getColumnIndex("displayMode")) == 1;
            sdaItemInfo.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
            sdaItemInfo.cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
            sdaItemInfo.intent = intent;
            sdaItemInfo.container = -100L;
            if (null != sdaItemInfo.iconResource) {
                sdaItemInfo.isPresetApp = true;
            }
            else {
                sdaItemInfo.isPresetApp = false;
            }
        }
    }

    /**
     * Same copying as generateNormalAppInfo for non-app items. It also copies the title, but sets
     * neither the intent nor the preset flag.
     */
    private void generateNormalItemInfo(SimpleItemInfo sdaItemInfo, Cursor cursor) {
        if (sdaItemInfo != null && cursor != null) {
            sdaItemInfo.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            sdaItemInfo.iconPackage = cursor.getString(cursor.getColumnIndex("iconPackage"));
            sdaItemInfo.title = cursor.getString(cursor.getColumnIndex(title));
            sdaItemInfo.itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
            sdaItemInfo.screen = cursor.getInt(cursor.getColumnIndex("screen"));
            sdaItemInfo.isFixedPosition = cursor.getInt(cursor.getColumnIndex("displayMode")) == 1;
            sdaItemInfo.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
            sdaItemInfo.cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
            sdaItemInfo.container = -100L;
        }
    }

    /**
     * The icon may be null when the blob is missing or cannot be decoded.
     */
    private SimpleItemInfo getShortcutInfo(Cursor cursor, Context context, int iconIndex) {
        Optional<Bitmap> bitmap;
        SimpleItemInfo info = new SimpleItemInfo();
        bitmap = getIconFromCursor(cursor, iconIndex, context, info);
        info.setIcon(bitmap.orElse(null));
        return info;
    }

    /**
     * decodeByteArray returns null for bytes it cannot decode, and a null blob throws at
     * data.length. Both cases end in an empty Optional.
     */
    private Optional<Bitmap> getIconFromCursor(Cursor cursor, int iconIndex, Context context, SimpleItemInfo info) {
        byte[] data = cursor.getBlob(iconIndex);
        try {
            return Optional.ofNullable(BitmapFactory.decodeByteArray(data, 0, data.length));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Loads every workspace row with itemType 4 into sFavoriteWidgets. Installed providers are
     * fetched only once the user is unlocked. Before that an empty list is passed and
     * buildSimpleItemInfo skips the canLoad check, so every row is kept for checking later.
     */
    void getAppWidgetItems(Context context) {
        if (context == null) {
            return;
        }
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "container =?and itemtype =?";
        String[] selectionArgs = new String[]{String.valueOf(-100), String.valueOf(4)};
        try {
            cursor = contentResolver.query(SimpleLauncherSettings.SimpleFavorites.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null) {
                List<AppWidgetProviderInfo> widgets = new ArrayList<>(16);
                if (mIsUserUnlock) {
                    widgets = AppWidgetManager.getInstance(context).getInstalledProviders();
                }
                // On an empty result, moveToFirst leaves the cursor after the last row, so the
                // loop in buildSimpleItemInfo never runs.
                cursor.moveToFirst();
                buildSimpleItemInfo(context, cursor, widgets);
            } else {
                Logger.err(TAG, "getAppWidgetItems cursor is null");
            }
        } catch (SQLiteException e) {
            Logger.err(TAG, "Database exception!");
        } catch (Exception e) {
            Logger.err(TAG, "happened exception at getAppWidgetItems!");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Walks the cursor from its current row. Every path, including skipped rows, calls moveToNext,
     * so the loop always advances.
     */
    private void buildSimpleItemInfo(Context context, Cursor cursor, List<AppWidgetProviderInfo> widgets) {
        while (!cursor.isAfterLast()) {
            Intent intent;
            String iconIntent = cursor.getString(cursor.getColumnIndex(queryIntent));
            try {
                intent = Intent.parseUri(iconIntent, 0);
            } catch (URISyntaxException e) {
                cursor.moveToNext();
                continue;
            }

            PackageChangedUtil.getInstance(context).updateDatabaseIntent(intent);
            ComponentName componentName = intent.getComponent();
            SimpleLauncherAppWidgetInfo siwItemInfo = new SimpleLauncherAppWidgetInfo(componentName);
            siwItemInfo.appWidgetId = cursor.getInt(cursor.getColumnIndex(queryAppWidgetId));
            siwItemInfo.intent = intent;
            siwItemInfo.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            // Before unlock, the host and provider checks are deferred to
            // bindWorkspaceAppWidgetAfterUserUnlocked.
            if (mIsUserUnlock) {
                siwItemInfo.updateIntent(siwItemInfo.appWidgetId, sSimpleAppWidgetHost);
                if (!siwItemInfo.canLoad(context, intent, widgets, sSimpleAppWidgetHost)) {
                    cursor.moveToNext();
                    continue;
                }
            }
            // If updateIntent left an intent with no component, the parsed row intent is put back.
            if (siwItemInfo.intent.getComponent() == null) {
                siwItemInfo.intent = intent;
            }
            siwItemInfo.screen = cursor.getInt(cursor.getColumnIndex("screen"));
            siwItemInfo.isFixedPosition = cursor.getInt(cursor.getColumnIndex("displayMode")) == 1;
            siwItemInfo.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
            siwItemInfo.cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
            siwItemInfo.spanX = cursor.getInt(cursor.getColumnIndex("spanX"));
            siwItemInfo.spanY = cursor.getInt(cursor.getColumnIndex("spanY"));
            sFavoriteWidgets.add(siwItemInfo);
            cursor.moveToNext();
        }
    }

    /**
     * Linear search comparing each provider with the component by equals. A null list or no match
     * gives false.
     */
    @SuppressLint("PreferForInList")
    public static boolean findAppWidgetProviderInfoWithComponent(List<AppWidgetProviderInfo> widgets, ComponentName componentName) {
        if (widgets == null) {
            return false;
        }
        for (AppWidgetProviderInfo info : widgets) {
            if (info.provider.equals(componentName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * sort the folder apps
     */
    public static class ShortcutNameComparator implements Comparator<SimpleApplicationInfo>, Serializable {

        /**
         * The SimpleOtherFolderAppsDefaultPos comparison decides first. Only when it ties does the
         * package check below apply: it puts that one package ahead of every other app and treats
         * two entries of it as equal.
         */
        @Override
        public int compare(SimpleApplicationInfo lhs, SimpleApplicationInfo rhs) {

            // firstly by default folder app position
            // if neither in default folder app, then sort by default method like below
            // only the default folder app's sort factor starts with a non-zero value
            int ret = SimpleOtherFolderAppsDefaultPos.getInstance().compare(lhs.mSortFactor, rhs.mSortFactor);
            if (ret != 0) {
                return ret;
            }

            if ("com.huawei.appmarket".equals(lhs.getPkgName())
                    && "com.huawei.appmarket".equals(rhs.getPkgName())) {
                return 0;
            }
            if ("com.huawei.appmarket".equals(lhs.getPkgName())) {
                return -1;
            }
            if ("com.huawei.appmarket".equals(rhs.getPkgName())) {
                return 1;
            }

            int compareRet = 0;
            if (null != lhs.title && null != rhs.title) {
                Collator collator = Collator.getInstance();
                compareRet = collator.compare(lhs.title, rhs.title);
            }
            long dif = lhs.firstInstallTime - rhs.firstInstallTime;
            if (dif > 0L) {
                compareRet = 1;
            } else if (dif < 0L) {
                compareRet = -1;
            }
            return compareRet;
        }
    }

    /**
     * Assigns positions in list order, filling rows of getSimpleFolderCellCountX columns and
     * grouping them into blocks of getSimpleFolderCellCountY rows. With 3 columns and 4 rows,
     * index 13 gets column 1 and row 4, so setShortcutPosition receives 1, 1, 0. The list must
     * already be sorted.
     */
    public static void arrangeFolderIcons(List<SimpleApplicationInfo> list) {
        if (list == null) {
            return;
        }
        int i;
        int num = list.size();
        for (i = 0; i < num; i++) {
            SimpleItemInfo item = list.get(i);
            int column = i % LauncherApplication.getSimpleFolderCellCountX();
            int row = i / LauncherApplication.getSimpleFolderCellCountX();
            item.setShortcutPosition(row / LauncherApplication.getSimpleFolderCellCountY(),
                    column, row % LauncherApplication.getSimpleFolderCellCountY());
        }
    }

    /**
     *  whether it has finished loading everything from database
     */
    public boolean isLoadingSimpleWorkspace() {
        // Reports the current task's view of mIsWorkspaceLoaded. Once run has cleared mLoaderTask,
        // this returns false whatever the flag holds.
        synchronized (mLock) {
            if (null != mLoaderTask) {
                return mLoaderTask.isLoadingWorkspace();
            }
            return false;
        }
    }

    /**
     * Lets callers post work that is ordered with the loader and the database writes.
     */
    public Handler getWorker() {
        return sWorker;
    }

    /**
     * Sorting must come before arranging, because positions are taken from list order.
     */
    public static void sortAndArrangeFolderApps(ArrayList<SimpleApplicationInfo> simpleApplicationInfoList) {
        Collections.sort(simpleApplicationInfoList, new ShortcutNameComparator());
        arrangeFolderIcons(simpleApplicationInfoList);
    }

    /**
     * Package tasks share the worker with the loader, so a task never overlaps a loader run.
     */
    void enqueuePackageUpdated(SimplePackageUpdatedTask task) {
        sWorker.post(task);
    }

    /**
     * Returns the marker allreadyHandle when the single reported package still has launcher
     * activities; onReceive then stops without further work. Otherwise, unless the broadcast is
     * for a replacement, it queues OP_UNAVAILABLE for the whole list and returns null. A replacing
     * broadcast queues nothing.
     */
    private String handleAppExternalApplicationsunavailableAction(Intent intent, Context context) {
        String[] packages = null;
        boolean replacing = IntentUtils.getIntentBooleanExtra(intent, Intent.EXTRA_REPLACING, false);
        Logger.ii(TAG, String.format(Locale.ENGLISH, "EXTERNAL_APPLICATIONS_UNAVAILABLE replacing = %b", replacing));
        String[] extraPackages = IntentUtils.getStringArrayExtra(intent, Intent.EXTRA_CHANGED_PACKAGE_LIST);
        // The flag is set before the replacing check, so it is raised even when nothing gets
        // queued.
        HwCustSimpleLauncherModel.setIsNsdAppPackageChanged(true);
        if (null != extraPackages) {
            for (String pkg : extraPackages) {
                Logger.ii(TAG, String.format(Locale.ENGLISH, "ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE packages = %s", pkg));
            }
        }
        if (!replacing) {
            if (extraPackages != null && extraPackages.length == 1) {
                List<ResolveInfo> list = SimpleAllAppsList.findActivitiesForPackage(context, extraPackages[0]);
                if (list.size() > 0) {
                    Logger.info(TAG, "Just move app to sd or phone, not really unmount sd, just return");
                    return "allreadyHandle";
                }
            }
            packages = extraPackages;
            enqueuePackageUpdated(new SimplePackageUpdatedTask(SimplePackageUpdatedTask.OP_UNAVAILABLE, packages));
        }
        return null;
    }

    /**
     * Maps each broadcast to a SimplePackageUpdatedTask operation and queues it on the worker. For
     * example, PACKAGE_REMOVED with EXTRA_REPLACING true yields OP_NONE and queues nothing, while
     * PACKAGE_ADDED with replacing true becomes OP_UPDATE. Every path that does not return early
     * ends by passing the action to handleCustIntent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, "The onReceive intent is null");
            return;
        }
        final String action = intent.getAction();
        String result = null;
        int removedDataFlag = SimplePackageUpdatedTask.OP_NONE;
        String pkgName = null;
        // Unlock only triggers the deferred widget bind and the process check; it skips the final
        // handleCustIntent.
        if (Intent.ACTION_USER_UNLOCKED.equals(action)) {
            loadWidgetsAfterUserUnlockIfNeeded();
            TranslateLauncherDatabases.killProcessIfNeeded(context);
            return;
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            final String packageName;
            if (null != intent.getData()) {
                packageName = intent.getData().getSchemeSpecificPart();
            } else {
                packageName = null;
            }
            final boolean replacing = IntentUtils.getIntentBooleanExtra(intent, Intent.EXTRA_REPLACING, false);
            Logger.info(TAG, String.format(Locale.ENGLISH, "action= %s packageName = %s", action, packageName));

            // A package broadcast without a package name is dropped before any flag is set.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // Every package except com.android.stk raises the custom package-changed flag.
            if (!"com.android.stk".equals(packageName)) {
                HwCustSimpleLauncherModel.setIsNsdAppPackageChanged(true);
            }
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                removedDataFlag = SimplePackageUpdatedTask.OP_UPDATE;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    removedDataFlag = SimplePackageUpdatedTask.OP_REMOVE;
                } else {
                    removedDataFlag = SimplePackageUpdatedTask.OP_NONE;
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // A fresh install is ignored unless the simple launcher is active, and that early
                // return also skips handleCustIntent.
                if (!replacing) {
                    if (!LauncherApplication.isSimpleLauncher()) {
                        Logger.warn(TAG, "onReceive : It's normal Launcher now, do not handle add packages");
                        return;
                    }
                    removedDataFlag = SimplePackageUpdatedTask.OP_ADD;
                } else {
                    // a replaced package is handled as an update
                    removedDataFlag = SimplePackageUpdatedTask.OP_UPDATE;
                }
            } else {
                Logger.warn(TAG, "handlePackageChangeAction with other action");
                removedDataFlag = SimplePackageUpdatedTask.OP_NONE;
            }
            if (removedDataFlag != SimplePackageUpdatedTask.OP_NONE) {
                enqueuePackageUpdated(new SimplePackageUpdatedTask(
                        removedDataFlag, new String[]{packageName}));
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            final String[] packages = IntentUtils.getStringArrayExtra(intent, Intent.EXTRA_CHANGED_PACKAGE_LIST);
            HwCustSimpleLauncherModel.setIsNsdAppPackageChanged(true);
            if (packages != null) {
                enqueuePackageUpdated(new SimplePackageUpdatedTask(
                        SimplePackageUpdatedTask.OP_AVAILABLE, packages));
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            result = handleAppExternalApplicationsunavailableAction(intent, context);
            // The package still has launcher activities, so nothing more happens, not even
            // handleCustIntent.
            if ("allreadyHandle".equals(result)) {
                return;
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            HwCustSimpleLauncherModel.setIsNsdLocaleChanged(true);
            Logger.info(TAG, "onReceive action = " + action);
            // when running simple home, the ui should be refreshed as it is based on the system language
            if (Settings.getLauncherType() == 2) {
                forceReload();
            }
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            // A configuration change reaches handleCustIntent here once, then returns before the
            // final call.
            HwCustSimpleLauncherModel.handleCustIntent(action);
            return;
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            // OP_CLEARDATA leads to badge cleanup and a right-top-mark reset for the cleared
            // package.
            pkgName = intent.getData().getSchemeSpecificPart();
            removedDataFlag = SimplePackageUpdatedTask.OP_CLEARDATA;
            enqueuePackageUpdated(new SimplePackageUpdatedTask(removedDataFlag,
                    new String[]{pkgName}));
        } else if (null != LauncherApplication.getActiveInstance()
                && LauncherApplication.getActiveInstance().isReadDataFromSim()
                && "android.intent.action.appname.change.stk".equals(action)) {
            // The new display name from the extra, not a package name, is what goes into the
            // task's package array for OP_UPDATE.
            final String newName = IntentUtils.getIntentStringExtra(
                    intent, "com.android.stk.intent.extra.STK_NAME", "");
            removedDataFlag = SimplePackageUpdatedTask.OP_UPDATE;
            enqueuePackageUpdated(new SimplePackageUpdatedTask(removedDataFlag,
                    new String[]{newName}));
            Logger.info(TAG, "STK reName intent is received.");
        } else {
            Logger.info(TAG, "onReceive unknown action " + action);
        }

        HwCustSimpleLauncherModel.handleCustIntent(action);
    }

    /**
     * Stops the current task and clears both loaded flags under mLock, so the next task rereads
     * the table and the installed apps instead of only rebinding. startLoader then runs with
     * launching false, unless the stopped task was launching.
     */
    public void forceReload() {
        synchronized (mLock) {
            stopLoaderLocked();
            mIsWorkspaceLoaded = false;
            mIsFolderLoaded = false;
        }

        startLoader(mApp, false);
    }

    /**
     * Passes a null component, so deleteItemInSimpleDataBase matches rows by package only.
     */
    public void deleteItemInSimpleDataBasedByPackageName(String pkgName, boolean is) {
        deleteItemInSimpleDataBase(mApp, null, pkgName, is);
    }

    /**
     * Handles one package event. run updates mAllAppsList under a lock. Then, if a launcher
     * callback is alive, it takes the pending added, removed, uninstalled-SD and modified lists
     * and posts their bind calls through sHandler. Modified apps are bound before removed ones,
     * and the uninstalled-SD rows are marked in the table last.
     */
    private class SimplePackageUpdatedTask implements Runnable {
        public static final int OP_NONE = 0;
        public static final int OP_ADD = 1;
        public static final int OP_UPDATE = 2;
        public static final int OP_REMOVE = 3; // uninstall
        public static final int OP_UNAVAILABLE = 4;
        public static final int OP_AVAILABLE = 5;
        public static final int OP_CLEARDATA = 6; // clear data

        /**
         * One of the OP_ constants. OP_NONE and any unknown value change nothing in
         * handleOperation.
         */
        int mOpStatus;
        String[] mPackages;

        public SimplePackageUpdatedTask(int op, String[] packages) {
            mOpStatus = op;
            mPackages = packages;
        }

        @Override
        public void run() {
            final LauncherApplication app = mApp;
            // A null package array counts as zero packages, so every per-package loop is skipped.
            final int N = mPackages == null ? 0 : mPackages.length;

            handleOperation(app, mPackages, N);

            Callbacks cb = null;
            if (null != mCallbacks) {
                cb = mCallbacks.get();
            }
            // Without a callback, the pending lists stay in mAllAppsList for a later task. Only an
            // uninstall also deletes its matching table rows here.
            if (cb == null) {
                Logger.warn(TAG, "Nobody to tell about the new app. Launcher is probably loading.");
                if (mOpStatus == OP_REMOVE) {
                    Logger.info(TAG, "OP_REMOVE callback is null, delete simpleUI database record");
                    for (int i = 0; i < N; i++) {
                        deleteItemInSimpleDataBasedByPackageName(mPackages[i], false);
                    }
                }
                return;
            }

            // Added apps are taken and bound first. getRemovedApps also drops icon cache entries
            // before any removal bind runs.
            handAddedApps(app, cb);

            List<SimpleApplicationInfo> removedApps = getRemovedApps();

            List<String> uninstallSDApps = getUninstalledSdApps();

            List<SimpleApplicationInfo> modApps = getModifiedApps();

            handleModifiedApps(cb, modApps);

            handleRemovedApps(cb, removedApps);

            handleUninstalledSdApps(uninstallSDApps);
        }

        /**
         * Takes the pending added list and posts bindAppsAdded. For OP_AVAILABLE the flag passed
         * is false, and mMaxScreenIndexInFavoriteTable is reloaded from the table first, inside
         * the posted runnable.
         */
        private void handAddedApps(LauncherApplication app, Callbacks cb) {
            final boolean isPkgAddResult;

            List<SimpleApplicationInfo> addedApps = getAddedApps();
            if (addedApps == null) {
                return;
            }
            isPkgAddResult = mOpStatus != OP_AVAILABLE;

            sHandler.post(() -> {
                if (cb != null) {
                    if (!isPkgAddResult) {
                        mMaxScreenIndexInFavoriteTable = loadMaxScreen(app, SimpleLauncherSettings.SimpleFavorites.CONTENT_URI);
                    }
                    cb.bindAppsAdded(addedApps, isPkgAddResult);
                }
            });
        }

        /**
         * The posted list is the one just detached from mAllAppsList. Later changes go into the
         * fresh list, so they do not alter what the callback receives.
         */
        private void handleModifiedApps(Callbacks cb, List<SimpleApplicationInfo> modApps) {
            if (modApps != null) {
                sHandler.post(() -> {
                    if (cb != null) {
                        cb.bindAppsUpdated(modApps);
                    }
                });
            }
        }

        /**
         * The second argument is false only for OP_UNAVAILABLE and true for every other operation.
         */
        private void handleRemovedApps(Callbacks cb, List<SimpleApplicationInfo> removedApps) {
            if (removedApps != null) {
                final boolean isRemoveResult = mOpStatus != OP_UNAVAILABLE;
                sHandler.post(() -> {
                    if (cb != null) {
                        cb.bindAppsRemoved(removedApps, isRemoveResult);
                    }
                });
            }
        }

        /**
         * The true argument makes deleteItemInSimpleDataBase set sdAppStatus 1 on matching rows
         * rather than delete them.
         */
        private void handleUninstalledSdApps(List<String> uninstalledSDApps) {
            if (uninstalledSDApps != null) {
                int len = uninstalledSDApps.size();
                for (int i = 0; i < len; i++) {
                    deleteItemInSimpleDataBasedByPackageName(uninstalledSDApps.get(i), true);
                }
            }
        }

        /**
         * Swaps in a new empty list and returns the old one, or null when nothing is pending, so
         * no bind is posted. getUninstalledSdApps, getAddedApps and getRemovedApps follow the same
         * pattern.
         */
        private List<SimpleApplicationInfo> getModifiedApps() {
            List<SimpleApplicationInfo> modApps = null;
            if (mAllAppsList.mModifiedApps.size() > 0) {
                modApps = mAllAppsList.mModifiedApps;
                mAllAppsList.mModifiedApps = new ArrayList<>(8);
            }
            return modApps;
        }

        private List<String> getUninstalledSdApps() {
            List<String> uninstalledSDApps = null;
            if (mAllAppsList.mUninstalledSdApps.size() > 0) {
                Logger.info(TAG, "uninstalledSDApps size > 0");
                uninstalledSDApps = mAllAppsList.mUninstalledSdApps;
                mAllAppsList.mUninstalledSdApps = new ArrayList<>(8);
            }
            return uninstalledSDApps;
        }

        private List<SimpleApplicationInfo> getAddedApps() {
            List<SimpleApplicationInfo> addedApps = null;
            if (mAllAppsList.mAddedApps.size() > 0) {
                addedApps = mAllAppsList.mAddedApps;
                mAllAppsList.mAddedApps = new ArrayList<>(8);
            }
            return addedApps;
        }

        /**
         * Icon cache entries are removed here, before the bind is posted, keyed by each removed
         * app's intent component.
         */
        private List<SimpleApplicationInfo> getRemovedApps() {
            List<SimpleApplicationInfo> removedApps = null;
            if (mAllAppsList.mRemovedApps.size() > 0) {
                removedApps = mAllAppsList.mRemovedApps;
                mAllAppsList.mRemovedApps = new ArrayList<>(8);
                int listSize = removedApps.size();
                for (int i = 0; i < listSize; i++) {
                    // can't get Intent ComponentName past this point
                    // just remove this specific cache entry from IconCache
                    mIconCache.remove(removedApps.get(i).intent.getComponent());
                }
            }
            return removedApps;
        }

        /**
         * Holds the monitor of LauncherApplication.getActiveInstance() while changing
         * mAllAppsList. OP_ADD and OP_AVAILABLE both add packages. OP_REMOVE also deletes the
         * package's badge rows, which OP_UNAVAILABLE does not.
         */
        private void handleOperation(LauncherApplication app, String[] packages, int N) {
            synchronized (LauncherApplication.getActiveInstance()) {
                switch (mOpStatus) {
                    case OP_ADD:
                    case OP_AVAILABLE:
                        for (int i = 0; i < N; i++) {
                            Logger.info(TAG, "mAllAppsList.addPackage " + packages[i]);
                            mAllAppsList.addPackage(app, packages[i]);
                        }
                        break;
                    case OP_UPDATE:
                        for (int i = 0; i < N; i++) {
                            Logger.info(TAG, "mAllAppsList.updatePackage " + packages[i]);
                            mAllAppsList.updatePackage(app, packages[i]);
                        }
                        break;
                    case OP_REMOVE:
                        for (int i = 0; i < N; i++) {
                            deleteBadgeItemFromDBByPkg(app, packages[i]);
                            mAllAppsList.removePackage(packages[i]);
                        }
                        break;
                    case OP_UNAVAILABLE:
                        for (int i = 0; i < N; i++) {
                            Logger.info(TAG, "mAllAppsList.removePackage " + packages[i]);
                            mAllAppsList.removePackage(packages[i]);
                        }
                        break;
                    case OP_CLEARDATA:
                        handleOperDataCleared(app, packages, N);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Deletes the badge rows of each package. If RightTopMarkUpdaterManager tracks the package
         * and the callback is a SimpleUILauncher, it also resets the package's customised data,
         * and for the email package it refreshes the icon of EMAIL_COMPONENTNAME.
         */
        private void handleOperDataCleared(LauncherApplication app, String[] packages, int N) {
            for (int i = 0; i < N; i++) {
                deleteBadgeItemFromDBByPkg(app, packages[i]);
                if (RightTopMarkUpdaterManager.isPackageExistInHashMap(packages[i])
                        && mCallbacks != null && mCallbacks.get() instanceof SimpleUILauncher) {
                    RightTopMarkUpdaterManager.resetCustomizeAppData(app, packages[i]);
                    SimpleUILauncher mLauncher = (SimpleUILauncher) mCallbacks.get();
                    if (RightTopMarkUpdaterManager.isEmailPackage(packages[i])) {
                        RightTopMarkUpdaterManager.updateSimpleUIAppIcon(mLauncher,
                                RightTopMarkUpdaterManager.EMAIL_COMPONENTNAME);
                    }
                }
            }
        }
    }

    /**
     * Deletes every badge row whose package column equals pkgName. On the worker thread the delete
     * runs now, and a failure is caught here. From any other thread it is posted to sWorker and
     * runs outside this try block.
     */
    public static void deleteBadgeItemFromDBByPkg(Context ctx, String pkgName) {
        Logger.info(TAG, "deleteBadgeItemFromDBByPkg packageName=" + pkgName);
        if (null == ctx) {
            Logger.warn(TAG, "deleteBadgeItemFromDBByPkg. Null param.");
            return;
        }
        final ContentResolver cr = ctx.getContentResolver();
        try {
            final String packageName = pkgName;
            Runnable runnable = () -> cr.delete(
                    LauncherSettings.Badge.CONTENT_URI,
                    "package = ?",
                    new String[]{packageName});
            if (WORKER_THREAD.getThreadId() == Process.myTid()) {
                runnable.run();
            } else {
                sWorker.post(runnable);
            }
        } catch (RuntimeException e) {
            Logger.err(TAG, "deleteBadgeItemFromDBByPkg RuntimeException");
        } catch (Exception e) {
            Logger.err(TAG, "deleteBadgeItemFromDBByPkg exception!");
        }
    }

    /**
     * Passes no package, so only rows whose intent component equals targetComponent are deleted.
     */
    public static void deleteItemInSimpleDataBasedByComponentName(Context context,
            ComponentName targetComponent) {
        deleteItemInSimpleDataBase(context, targetComponent, null, false);
    }

    /**
     * Scans the workspace rows with itemType 0 by their parsed intent. It matches every row of
     * targetPkg or, when targetPkg is null, the rows of targetComponent. For a package match,
     * deleteRecord true sets sdAppStatus 1 and false deletes the row; component matches are always
     * deleted. Rows with unparsable intents or no component are skipped.
     */
    public static void deleteItemInSimpleDataBase(Context context,
            ComponentName targetComponent, String targetPkg, boolean deleteRecord) {
        if (null == context) {
            return;
        }
        Cursor c = null;
        final ContentResolver cr = context.getContentResolver();
        try {
            String selection = "container =?and itemType =?";
            String[] selectionPara = new String[]{String.valueOf(-100), String.valueOf(0)};
            c = cr.query(SimpleLauncherSettings.SimpleFavorites.CONTENT_URI, null, selection, selectionPara, null);
            if (c != null) {
                while (c.moveToNext()) {
                    int primaryKeyId = c.getInt(c.getColumnIndex(BaseColumns._ID));
                    String iconIntent = c.getString(c.getColumnIndex(queryIntent));
                    Intent intent;
                    try {
                        intent = Intent.parseUri(iconIntent, 0);
                    } catch (URISyntaxException e) {
                        continue;
                    }
                    if (null == intent || null == intent.getComponent()) {
                        continue;
                    }
                    ComponentName cName = intent.getComponent();
                    String pkgName = cName.getPackageName();
                    if (null != targetPkg && pkgName.equals(targetPkg)) {
                        Logger.info(TAG, "uninstall app from other launcher to delete database record, packagename= "
                                + pkgName);
                        if (deleteRecord) {
                            // for sd app, do not need to delete the record, set remove
                            // status
                            markSdAppAsRemoved(context, primaryKeyId);
                        } else {
                            deleteItemByIdFromSimpleDataBase(context, primaryKeyId);
                        }
                    }
                    if (null == targetPkg && null != targetComponent && cName.equals(targetComponent)) {
                        Logger.info(TAG + "uninstall app from other launcher to delete database record, componentName= " + cName);
                        deleteItemByIdFromSimpleDataBase(context, primaryKeyId);
                    }
                }
            }
        } catch (SQLiteException e) {
            Logger.err(TAG, "deleteItemInSimpleDataBase. Database exception!");
        } catch (Exception e) {
            Logger.err(TAG, "deleteItemInSimpleDataBase. exception!");
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * delete the item by itemId in the simple favorites table
     * [context] context
     * [itemId] item id
     */
    static void deleteItemByIdFromSimpleDataBase(Context context, int itemId) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uri = SimpleLauncherSettings.SimpleFavorites.getContentUri(itemId, false);
        Runnable runnable = () -> cr.delete(uri, null, null);
        if (WORKER_THREAD.getThreadId() == Process.myTid()) {
            runnable.run();
        } else {
            sWorker.post(runnable);
        }
    }

    /**
     * Empties every shared list and map and mAllAppsList, but leaves mFavoriteDeskApps and the
     * loaded flags alone. A following load therefore skips reading the table unless the flags were
     * cleared, as forceReload does.
     */
    public void clearItems() {
        sIconMatchInfos.clear();
        sFavoriteItems.clear();
        sFavoriteWidgets.clear();
        sFolders.clear();

        sOtherApps.clear();
        sDownloadApps.clear();
        sItemsIdMap.clear();

        mAllAppsList.clear();
    }

    public static boolean isNeedSimpleLauncherRefresh() {
        return sIsNeedSimpleLauncherRefresh;
    }

    public static void setNeedSimpleLauncherRefresh(boolean isNeedSimpleLauncherRefresh) {
        sIsNeedSimpleLauncherRefresh = isNeedSimpleLauncherRefresh;
    }

    static final Uri FAVORITES_CONTENT_URI = Uri.parse("content://com.huawei.android.launcher.settings/favorites?notify=true");

    /**
     * Appends without sorting or positioning; reloadFolders does both before binding. The view
     * cache is told of the addition with false.
     */
    static public void addDownloadApp(SimpleApplicationInfo appInfo) {
        if (sDownloadApps != null) {
            sDownloadApps.add(appInfo);
            AddApplicationViewCache.getInstance().updateAllAppsView(appInfo, false);
        }
    }

    /**
     * Like addDownloadApp, the final order and positions are set later by reloadFolders.
     */
    static public void addOthersApp(SimpleApplicationInfo appInfo) {
        if (sOtherApps != null) {
            // first set sort factor, default app will have non-zero value
            SimpleOtherFolderAppsDefaultPos.getInstance().setSortFactor(appInfo);
            sOtherApps.add(appInfo);
            AddApplicationViewCache.getInstance().updateAllAppsView(appInfo, false);
        }
    }

    /**
     * Removes the app and tells the view cache with true only when the app was present. Returns
     * whether a removal happened.
     */
    static public boolean removeDownloadApp(SimpleApplicationInfo appInfo) {
        boolean result = false;
        if (sDownloadApps != null && sDownloadApps.contains(appInfo)) {
            // change result to the result of removing
            result = sDownloadApps.remove(appInfo);
            AddApplicationViewCache.getInstance().updateAllAppsView(appInfo, true);
        }
        return result;
    }

    /**
     * Same contract as removeDownloadApp, applied to the other-apps folder.
     */
    static public boolean removeOtherApp(SimpleApplicationInfo appInfo) {
        boolean result = false;
        if (sOtherApps != null && sOtherApps.contains(appInfo)) {
            result = sOtherApps.remove(appInfo);
            AddApplicationViewCache.getInstance().updateAllAppsView(appInfo, true);
        }
        return result;
    }

    /**
     * Needs a live launcher callback even when a folder listener exists; without one, nothing is
     * sorted or bound. The posted runnable sorts and lays out the chosen folder list. It then
     * either notifies the folder listener and sets the refresh flag, or calls bindFolders with
     * sFolders.
     */
    public void reloadFolders(boolean isDownloadFolder) {
        Callbacks cb = null;
        if (null != mCallbacks) {
            cb = mCallbacks.get();
        }
        if (cb == null) {
            Logger.warn(TAG, "Nobody to tell about the new app. Launcher is probably loading.");
            return;
        }
        final Callbacks callbacks = cb;
        sHandler.post(() -> {
            if (isDownloadFolder) {
                sortAndArrangeFolderApps(sDownloadApps);
            } else {
                sortAndArrangeFolderApps(sOtherApps);
            }
            FolderCallbacks folderCallbacks = null;
            if (null != mFolderCallbacks) {
                folderCallbacks = mFolderCallbacks.get();
            }
            if (folderCallbacks != null) {
                folderCallbacks.bindAppsChanged();
                sIsNeedSimpleLauncherRefresh = true;
            } else {
                callbacks.bindFolders(sFolders);
            }
        });
    }

    /**
     * whether the folders have already been loaded from the local database
     */
    public boolean getFolderLoaded() {
        // Read without mLock. It is set by LoaderTask after a complete folder load and cleared by
        // forceReload.
        return mIsFolderLoaded;
    }

    /**
     * Reloaded on every table load, and again when apps become available.
     */
    public int getMaxScreenIndexInFavoriteTable() {
        return mMaxScreenIndexInFavoriteTable;
    }

    /**
     * Returns false and logs an error when the provider is not ready, in which case loadWorkspace
     * keeps the previous max screen value.
     */
    private boolean isSimpleTableExist(String simpleTableName) {
        if (mApp.getLauncherProvider() == null) {
            Logger.err(TAG, "isSimpleTableExist FATAL EXCEPTION: LauncherProvider is null");
            return false;
        }
        return mApp.getLauncherProvider().isTableExist(simpleTableName);
    }

    /**
     * Queries MAX(screen) over the workspace rows and keeps the value from the last row the cursor
     * yields. If the cursor is null or the query throws, the result stays 1.
     */
    private int loadMaxScreen(Context context, Uri defaultUri) {
        int maxScreen = 1;
        Cursor maxScreenCoursor = null;
        final ContentResolver cr = context.getContentResolver();
        try {
            maxScreenCoursor = cr.query(defaultUri, new String[]{"Max(screen)"}, "container=?",
                    new String[]{"-100"}, null);
            if (maxScreenCoursor != null) {
                while (maxScreenCoursor.moveToNext()) {
                    maxScreen = maxScreenCoursor.getInt(0); // We want the last entry's data
                    Logger.info(TAG, " loadMaxScreen from database max: " + maxScreen);
                }
            }
        } catch (Exception e) {
            Logger.err(TAG, "loadMaxScreen query maxScreenCoursor exception");
        }
        finally {
            if (maxScreenCoursor != null) {
                maxScreenCoursor.close();
            }
        }
        return maxScreen;
    }

    /**
     * Collects the distinct screens that hold workspace rows with sdAppStatus 1; for example, rows
     * on screens 3, 3 and 5 give keys 3 and 5. A failure is logged and keeps what was collected so
     * far.
     */
    private SparseBooleanArray loadExistSDScreen(Context context, Uri defaultUri) {
        SparseBooleanArray sdScreenArray = new SparseBooleanArray();
        Cursor currentScreenCoursor = null;
        final ContentResolver cr = context.getContentResolver();
        try {
            currentScreenCoursor = cr.query(defaultUri, new String[]{"screen"},
                    "container=? and sdAppStatus=?",
                    new String[]{"-100", "1"}, null);
            if (null != currentScreenCoursor) {
                currentScreenCoursor.moveToFirst();
                while (!currentScreenCoursor.isAfterLast()) {
                    int screenIndex = currentScreenCoursor.getInt(currentScreenCoursor.getColumnIndex("screen"));
                    if (!sdScreenArray.get(screenIndex, false)) {
                        sdScreenArray.put(screenIndex, true);
                    }
                    currentScreenCoursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.err(TAG, "loadMaxScreen query maxScreenCoursor exception");
        }
        finally {
            if (currentScreenCoursor != null && !currentScreenCoursor.isClosed()) {
                currentScreenCoursor.close();
            }
        }
        return sdScreenArray;
    }

    /**
     * Returns empty when currentScreenIndex is below maxScreenIndex. Otherwise, for each screen
     * from currentScreenIndex down to maxScreenIndex, it stores -1 if the screen holds no flagged
     * rows, or else the number of lower screens, down to maxScreenIndex, that hold none. With max
     * 2, current 4 and flagged rows only on screen 3, the map is 4→-1, 3→1, 2→-1.
     */
    public Optional<SparseIntArray> getSDScreenMap(Context context, int maxScreenIndex, int currentScreenIndex) {
        if (currentScreenIndex <= maxScreenIndex - 1) {
            Logger.info(TAG, "getSDScreenMap there is no need to add new screen");
            return Optional.empty();
        }
        SparseBooleanArray screenArray = loadExistSDScreen(context, SimpleLauncherSettings.SimpleFavorites.CONTENT_URI);
        SparseIntArray resultArray = new SparseIntArray();
        for (int i = currentScreenIndex; i > maxScreenIndex - 1; i--) {
            if (!screenArray.get(i)) {
                resultArray.put(i, -1);
            } else {
                int existCount = 0;
                for (int j = i - 1; j > maxScreenIndex - 1; j--) {
                    if (!screenArray.get(j)) {
                        existCount++;
                    }
                }
                resultArray.put(i, existCount);
            }
        }
        return Optional.ofNullable(resultArray);
    }

    /**
     * Sets container to -1, adds the app to the chosen folder list, then re-sorts and rebinds that
     * folder. A null info does nothing.
     */
    public void addItemIntoFolder(SimpleApplicationInfo clientAppInfo, boolean isDownLoadFolder) {
        if (clientAppInfo != null) {
            clientAppInfo.container = -1L;
            if (isDownLoadFolder) {
                addDownloadApp(clientAppInfo);
                reloadFolders(true);
            } else {
                addOthersApp(clientAppInfo);
                reloadFolders(false);
            }
        }
    }

    /**
     * The other-apps folder is tried first, so an app present in both lists is removed only from
     * that one.
     */
    public void removeItemFromFolder(SimpleApplicationInfo correspondingAppInfo) {
        // remove it from one of the folders.
        if (removeOtherApp(correspondingAppInfo)) {
            reloadFolders(false);
        } else if (removeDownloadApp(correspondingAppInfo)) {
            reloadFolders(true);
        } else {
            Logger.warn(TAG, "removeItemFromFolder do nothing");
        }
    }

    /**
     * Builds an unsaved shortcut info with itemType 1 that takes originItem's screen, cell and
     * span. The icon is kept only when the icon extra is a Bitmap, and a missing name gives an
     * empty title. Returns empty when the data, its shortcut intent or originItem is missing.
     */
    public Optional<SimpleApplicationInfo> infoFromShortcutIntent(Intent data, SimpleItemInfo originItem) {
        if (data == null) {
            return Optional.empty();
        }
        Intent intent = (Intent) IntentUtils.getIntentParcelableExtra(data, Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null || originItem == null) {
            Logger.err(TAG, "Can't construct ShorcutInfo with intent == null :"
                    + (intent == null) + ",originItem == null :" + (originItem == null));
            return Optional.empty();
        }

        Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Bitmap icon = null;
        if (extra instanceof Bitmap) {
            icon = (Bitmap) extra;
        }

        String title = IntentUtils.getIntentStringExtra(data, Intent.EXTRA_SHORTCUT_NAME, "");
        SimpleApplicationInfo info = new SimpleApplicationInfo();
        info.title = title;
        info.itemType = 1;
        info.container = -100L;
        info.screen = originItem.screen;
        info.cellX = originItem.cellX;
        info.cellY = originItem.cellY;
        info.spanX = originItem.spanX;
        info.spanY = originItem.spanY;
        info.setIcon(icon);
        info.intent = intent;
        return Optional.ofNullable(info);
    }

    /**
     * Looks for a folder app with the same component, checking the other-apps folder first. Before
     * returning it, the method replaces that entry's stored intent with the incoming one, so the
     * shared folder entry is changed in place.
     */
    public Optional<SimpleApplicationInfo> infoFromAppExternalIntent(Intent data) {
        if (data == null) {
            return Optional.empty();
        }
        Intent intent = (Intent) IntentUtils.getIntentParcelableExtra(data, Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            Logger.warn(TAG, "Can't construct ShorcutInfo with null intent");
            return Optional.empty();
        }
        Logger.info(TAG, "infoFromAppExternalIntent intent = " + intent);
        for (SimpleApplicationInfo simpleApplicationInfo : sOtherApps) {
            if (null != simpleApplicationInfo && simpleApplicationInfo.intent != null) {
                if ((simpleApplicationInfo.intent.getComponent() != null)
                        && simpleApplicationInfo.intent.getComponent().equals(intent.getComponent())) {
                    Logger.info(TAG, "sOtherApps simpleApplicationInfo.id = " + simpleApplicationInfo.id);
                    simpleApplicationInfo.intent = intent;
                    return Optional.of(simpleApplicationInfo);
                }
            }
        }

        for (SimpleApplicationInfo simpleApplicationInfo : sDownloadApps) {
            if (null != simpleApplicationInfo && simpleApplicationInfo.intent != null) {
                if ((simpleApplicationInfo.intent.getComponent() != null)
                        && simpleApplicationInfo.intent.getComponent().equals(intent.getComponent())) {
                    simpleApplicationInfo.intent = intent;
                    Logger.info(TAG, "sDownloadApps simpleApplicationInfo.id = " + simpleApplicationInfo.id);
                    return Optional.ofNullable(simpleApplicationInfo);
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Makes two passes over both folders: first for an exact component match, then for any app
     * from the same package. For a recent activity pkg/.Main, an exact pkg/.Main entry in either
     * folder wins; pkg/.Other is returned only when no exact match exists.
     */
    public static Optional<SimpleApplicationInfo> getRecentShortcutInfo(ResolveInfo info) {
        ComponentName recentComponentName = PackageManagerHelper.getComponentNameFromResolveInfo(info);
        for (SimpleApplicationInfo app : sOtherApps) {
            if (app == null) {
                continue;
            }
            if (recentComponentName.equals(app.getComponentName())) {
                return Optional.ofNullable(app);
            }
        }
        for (SimpleApplicationInfo app : sDownloadApps) {
            if (app == null) {
                continue;
            }
            if (recentComponentName.equals(app.getComponentName())) {
                return Optional.ofNullable(app);
            }
        }

        for (SimpleApplicationInfo app : sOtherApps) {
            if (app == null) {
                continue;
            }
            if (app.getComponentName() != null
                    && recentComponentName.getPackageName().equals(app.getComponentName().getPackageName())) {
                return Optional.ofNullable(app);
            }
        }
        for (SimpleApplicationInfo app : sDownloadApps) {
            if (app == null) {
                continue;
            }
            if (app.getComponentName() != null
                    && recentComponentName.getPackageName().equals(app.getComponentName().getPackageName())) {
                return Optional.ofNullable(app);
            }
        }
        return Optional.empty();
    }

    /**
     * Finds the favorites row whose intent column equals the app's intent URI and copies its
     * container, position and _ID into resultApp. It then clears that row's sdAppStatus through
     * markSdAppAsAdded. Returns true only after the copy; a null context or app, a null cursor or
     * any exception gives false.
     */
    public boolean getDataInDb(Context context, SimpleApplicationInfo resultApp) {
        if (context == null || resultApp == null) {
            return false;
        }
        Cursor cursor = null;
        final ContentResolver cr = context.getContentResolver();
        try {
            cursor = cr.query(SimpleLauncherSettings.SimpleFavorites.CONTENT_URI,
                    null, "intent=?", new String[]{resultApp.intent.toUri(0) + ""}, null);
            if (null == cursor) {
                return false;
            }
            cursor.moveToNext();
            resultApp.container = cursor.getInt(cursor.getColumnIndex("container"));
            resultApp.screen = cursor.getInt(cursor.getColumnIndex("screen"));
            resultApp.isFixedPosition = cursor.getInt(cursor.getColumnIndex("displayMode")) == 1;
            resultApp.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
            resultApp.cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
            resultApp.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            markSdAppAsAdded(context, resultApp.id);
            return true;
        } catch (Exception e) {
            Logger.err(TAG, " query index exception");
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.err(TAG, " cursor close exception");
                }
            }
        }
        return false;
    }

    /**
     * Sends the same folder notification as reloadFolders, but without sorting. Nothing is posted
     * when no launcher callback is alive.
     */
    public void refreshApp() {
        Callbacks cb = null;
        if (null != mCallbacks) {
            cb = mCallbacks.get();
        }
        if (cb == null) {
            Logger.warn(TAG, "Nobody to tell about the new app. Launcher is probably loading.");
            return;
        }
        final Callbacks callbacks = cb;
        sHandler.post(() -> {
            FolderCallbacks folderCallbacks = null;
            if (null != mFolderCallbacks) {
                folderCallbacks = mFolderCallbacks.get();
            }
            if (folderCallbacks != null) {
                folderCallbacks.bindAppsChanged();
                sIsNeedSimpleLauncherRefresh = true;
            } else {
                callbacks.bindFolders(sFolders);
            }
        });
    }

    /**
     * Takes the first sIconMatchInfos entry whose intent component equals the app's, copies its
     * icon package and resource, and marks the app preset. Without a match the info is left as it
     * is.
     */
    public void findIconMatch(SimpleApplicationInfo info) {
        if (info == null) {
            return;
        }
        ComponentName componentName = info.getComponentName();
        if (componentName == null) {
            return;
        }
        Logger.info(TAG, "findIconMatch info.componentName = " + info.componentName);
        for (IconMatchInfo iconMatchInfo : sIconMatchInfos) {
            if (iconMatchInfo == null) {
                continue;
            }
            if (iconMatchInfo.intent == null) {
                continue;
            }
            ComponentName icComponentName = iconMatchInfo.intent.getComponent();
            Logger.info(TAG, "sIconMatchInfos icComponentName = " + icComponentName);
            if (componentName.equals(icComponentName)) {
                Logger.info(TAG, "find match");
                info.isPresetApp = true;
                info.iconPackage = iconMatchInfo.iconPackage;
                info.iconResource = iconMatchInfo.iconResource;
                break;
            }
        }
    }

    /**
     * sdAppStatus 0 clears the flag that markSdAppAsRemoved sets to 1.
     */
    public static void markSdAppAsAdded(Context context, long primaryId) {
        updateSdAppStatus(context, primaryId, 0);
    }

    public static void markSdAppAsRemoved(Context context, long primaryId) {
        updateSdAppStatus(context, primaryId, 1);
    }

    /**
     * Writes sdAppStatus for one row by _ID; a null context does nothing. The write runs inline on
     * the worker thread and is posted from any other.
     */
    public static void updateSdAppStatus(Context context, long primaryId, int sdStatus) {
        if (context == null) {
            return;
        }
        final ContentResolver cr = context.getContentResolver();
        final Uri uri = SimpleLauncherSettings.SimpleFavorites.getContentUri(primaryId, false);
        Runnable runnable = () -> {
            ContentValues values = new ContentValues();
            values.put("sdAppStatus", sdStatus);
            cr.update(uri, values, null, null);
        };
        if (WORKER_THREAD.getThreadId() == Process.myTid()) {
            runnable.run();
        } else {
            sWorker.post(runnable);
        }
    }

    /**
     * The id leaves sItemsIdMap at once, while the row delete may run later on the worker.
     */
    static void deleteItemInfoFromDatabase(Context context, SimpleItemInfo info) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uri = SimpleLauncherSettings.SimpleFavorites.getContentUri(info.id, false);
        sItemsIdMap.remove(info.id);
        Runnable runnable = () -> cr.delete(uri, null, null);
        if (WORKER_THREAD.getThreadId() == Process.myTid()) {
            runnable.run();
        } else {
            sWorker.post(runnable);
        }
    }

    /**
     * Treats sItemsIdMap as the record of what is already in the table. An unknown id is inserted
     * with notification, and a known one goes through updateItemInDatabaseHelper.
     */
    public static void addOrUpdtateItemInDatabase(Context context, SimpleApplicationInfo resultApp) {
        if (!sItemsIdMap.containsKey(resultApp.id)) {
            addItemToDatabase(context, resultApp, true);
        } else {
            updateItemInDatabaseHelper(context, new ContentValues(), resultApp);
        }
    }

    /**
     * Adds the item to sFavoriteItems at once. When the application context is a
     * LauncherApplication, the item gets a new id from the provider's database helper before the
     * values are filled. On the worker, an app item (itemType 0) with a component first has its
     * older rows for that component deleted; those deletes run inline there, before the insert.
     * notify picks the notifying or the silent URI.
     */
    public static void addItemToDatabase(final Context context, final SimpleApplicationInfo item, final boolean notify) {
        if (context == null || item == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        sFavoriteItems.add(item);
        Context pContext = context.getApplicationContext();
        if (pContext instanceof LauncherApplication) {
            item.id = ((LauncherApplication) pContext).getLauncherProvider()
                    .getDatabaseHelper().generateNewId(5);
            values.put(BaseColumns._ID, item.id);
        }

        values.put(title, item.title.toString());

        String iconPackage = item.iconPackage;
        if (iconPackage != null) {
            values.put("iconPackage", iconPackage);
        }

        String iconResource = item.iconResource;
        if (iconResource != null) {
            values.put("iconResource", iconResource);
        }

        final ContentResolver cr = context.getContentResolver();
        Runnable runnable = () -> {
            // delete the duplicated record from other launcher
            if (item.componentName != null && item.itemType == 0) {
                deleteItemInSimpleDataBasedByComponentName(context, item.componentName);
            }
            cr.insert(notify ? SimpleLauncherSettings.SimpleFavorites.CONTENT_URI
                            : SimpleLauncherSettings.SimpleFavorites.CONTENT_URI_NO_NOTIFICATION,
                    values);
        };
        if (WORKER_THREAD.getThreadId() == Process.myTid()) {
            runnable.run();
        } else {
            sWorker.post(runnable);
        }
    }

    /**
     * deleteRecord true deletes the row; false keeps it and sets sdAppStatus 1. In both cases the
     * id leaves sItemsIdMap first.
     */
    static void deleteAppFromDatabase(Context context, SimpleApplicationInfo appInfo, boolean deleteRecord) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uri = SimpleLauncherSettings.SimpleFavorites.getContentUri(appInfo.id, false);
        sItemsIdMap.remove(appInfo.id);
        Runnable runnable = () -> {
            if (deleteRecord) {
                cr.delete(uri, null, null);
            } else {
                // for sd app, do not need to delete the record, set remove status
                markSdAppAsRemoved(context, appInfo.id);
            }
        };
        if (WORKER_THREAD.getThreadId() == Process.myTid()) {
            runnable.run();
        } else {
            sWorker.post(runnable);
        }
    }

    /**
     * Writes the app's title and intent URI into its row. A null title or intent is stored as
     * null.
     */
    static void updateShortcutTitleAndIntentToDb(Context context, SimpleApplicationInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        String titleStr = appInfo.title == null ? null : appInfo.title.toString();
        String intentString = appInfo.intent == null ? null : appInfo.intent.toUri(0);
        values.put(title, titleStr);
        values.put(queryIntent, intentString);
        updateItemInDatabaseHelper(context, values, appInfo);
    }

    /**
     * Both public overloads only take the row id from the item and delegate to the private one
     * below.
     */
    public static void updateItemInDatabaseHelper(Context context, final ContentValues values,
            final SimpleApplicationInfo appInfo) {
        updateItemInDatabaseHelper(context, values, appInfo.id);
    }

    public static void updateItemInDatabaseHelper(Context context, final ContentValues values,
            final SimpleItemInfo item) {
        updateItemInDatabaseHelper(context, values, item.id);
    }

    /**
     * Updates the row at the id's content URI with the given values, inline on the worker or
     * posted to it. The runnable holds on to values, so callers should not change that object
     * afterwards.
     */
    private static void updateItemInDatabaseHelper(Context context, final ContentValues values,
            long itemId) {
        final Uri uri = SimpleLauncherSettings.SimpleFavorites.getContentUri(itemId, false);
        final ContentResolver cr = context.getContentResolver();
        Runnable runnable = () -> cr.update(uri, values, null, null);
        if (WORKER_THREAD.getThreadId() == Process.myTid()) {
            runnable.run();
        } else {
            sWorker.post(runnable);
        }
    }

    /**
     * One load-and-bind pass, posted to the worker by startLoader. It reads the table and the
     * installed apps only when the loaded flags are clear, then queues the bind steps. After
     * stopLocked, later stop checks and every queued bind step give up.
     */
    private class LoaderTask implements Runnable {
        private Context mContext;

        /**
         * Picks DEFAULT rather than BACKGROUND thread priority in run.
         */
        private boolean mIsLaunching;

        /**
         * Read and written only under the task's own monitor.
         */
        private boolean mIsStopped;

        LoaderTask(Context context, boolean isLaunching) {
            mContext = context;
            mIsLaunching = isLaunching;
            // Replacing the outer label cache here means labels are looked up afresh for every
            // load.
            mLabelCache = new HashMap<>(32);
        }

        boolean isLaunching() {
            return mIsLaunching;
        }

        /**
         * Reads the outer loaded flag rather than any state of the task itself.
         */
        private boolean isLoadingWorkspace() {
            return mIsWorkspaceLoaded;
        }

        /**
         * Clears the in-memory workspace state, then reads the app, shortcut and folder rows, the
         * widget rows and the icon overrides. It refreshes the max screen only when the simple
         * table exists. getFavoriteAppItem must fill mFavoriteDeskApps before loadFolder runs,
         * because filterDeskApps relies on it.
         */
        private void loadWorkspace() {
            mApp.getLauncherProvider().getDatabaseHelper().checkSimpleTable();

            mFavoriteDeskApps.clear();
            sFavoriteItems.clear();
            sFavoriteWidgets.clear();
            sFolders.clear();
            mAllAppsList.clear();
            sIconMatchInfos.clear();
            getFavoriteAppItem(mContext);
            getAppWidgetItems(mContext);

            loadIconMatchDb(mContext);
            if (isSimpleTableExist("favorites_simpleui")) {
                mMaxScreenIndexInFavoriteTable = loadMaxScreen(mContext, SimpleLauncherSettings.SimpleFavorites.CONTENT_URI);
            }
        }

        private void loadAndBindWorkspace() {
            Logger.info(TAG, "loadAndBindWorkspace mWorkspaceLoaded=" + mIsWorkspaceLoaded);
            // The unlock state is sampled once per load. A locked load sets sIsLoadWidgetOnResume,
            // so the unlock broadcast binds the widgets later.
            mIsUserUnlock = TranslateLauncherDatabases.isCurrentUserUnlock(mApp);
            setLoadWidgetOnResume(!mIsUserUnlock);
            // Load the workspace
            if (!mIsWorkspaceLoaded) {
                loadWorkspace();
                // Takes the same monitor as stopLocked, so the loaded flag cannot be set once a
                // stop has been recorded.
                synchronized (this) {
                    // Prevent rebinding if we were stopped half way through the loading.
                    if (mIsStopped) {
                        return;
                    }
                    mIsWorkspaceLoaded = true;
                }
            }
            // Binding happens even when loading was skipped. Folder steps are queued after the
            // workspace steps.
            bindWorkspace();
            loadAndBindFolder();
            AddApplicationViewCache.getInstance().updateAllAppsViewData();
        }

        /**
         * Reads every row of the icon-match table into sIconMatchInfos, skipping rows whose intent
         * does not parse. An error stops the scan but keeps the entries already read, and the
         * collected entries are always logged.
         */
        private void loadIconMatchDb(Context context) {
            Cursor c = null;
            final ContentResolver cr = context.getContentResolver();
            if (cr != null) {
                try {
                    c = cr.query(SimpleLauncherSettings.SimpleFavorites.ICON_MATCH_CONTENT_URI,
                            null, null, null, null);
                    if (c != null) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            String iconResource = c.getString(c.getColumnIndex("iconResource"));
                            String iconPackage = c.getString(c.getColumnIndex("iconPackage"));
                            String iconIntent = c.getString(c.getColumnIndex(queryIntent));
                            Intent intent;
                            try {
                                intent = Intent.parseUri(iconIntent, 0);
                            } catch (URISyntaxException e) {
                                c.moveToNext();
                                continue;
                            }
                            IconMatchInfo iconMatchInfo = new IconMatchInfo();
                            iconMatchInfo.setMatchInfo(intent, iconPackage, iconResource);
                            sIconMatchInfos.add(iconMatchInfo);
                            c.moveToNext();
                        }
                    }
                } catch (RuntimeException e) {
                    Logger.err(TAG, " loadIconMatchDb throw RuntimeException");
                } catch (Exception e) {
                    Logger.err(TAG, " loadIconMatchDb throw Exception");
                }
                finally {
                    try {
                        if (c != null) {
                            c.close();
                        }
                    } catch (Exception e) {
                        Logger.err(TAG, " loadIconMatchDb close cursor throw Exception");
                    }
                }
            } else {
                Logger.err(TAG, "Method loadIconMatchDb: The cursor is null.");
            }
            dumpIconMatchLog();
        }

        public void dumpIconMatchLog() {
            for (IconMatchInfo iconMatchInfo : sIconMatchInfos) {
                Logger.info(TAG, "IconMatchInfos iconMatchInfo.intent = " + iconMatchInfo.intent
                        + "iconMatchInfo.iconPackage = " + iconMatchInfo.iconPackage
                        + "iconMatchInfo.iconResource = " + iconMatchInfo.iconResource);
            }
        }

        /**
         * Handles a stop the same way as the workspace: a stop during loadFolder leaves
         * mIsFolderLoaded false and skips bindFolder.
         */
        private void loadAndBindFolder() {
            // Load the folders
            if (!mIsFolderLoaded) {
                loadFolder();
                synchronized (this) {
                    // Prevent rebinding if we were stopped half way through the loading.
                    if (mIsStopped) {
                        return;
                    }
                    mIsFolderLoaded = true;
                }
            }
            bindFolder();
        }

        /**
         * Removes from the passed list every activity that is already on the desktop, hidden, or
         * excluded for the device owner. Entries lacking activity or application info stay in the
         * list untouched. Each remaining activity becomes a SimpleApplicationInfo, added to
         * mAllAppsList and to either sDownloadApps or, after setting its sort factor, sOtherApps.
         */
        public void filterDeskApps(List<ResolveInfo> apps) {
            if (apps == null) {
                return;
            }
            final PackageManager packageManager = mContext.getPackageManager();
            Iterator<ResolveInfo> it = apps.iterator();
            while (it.hasNext()) {
                ResolveInfo resolveInfo = it.next();
                if (resolveInfo == null || resolveInfo.activityInfo == null
                        || resolveInfo.activityInfo.applicationInfo == null) {
                    continue;
                }
                ComponentName component =
                        new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                                resolveInfo.activityInfo.name);
                if (mFavoriteDeskApps.containsKey(component)
                        || HiddenIconsManager.getInstance().isHiddenIcon(component)) {
                    it.remove();
                } else {
                    //If the package is not in the white list of the device owner, the application is not displayed.
                    if (Utilities.isDeviceOwnerNotShowApp(component.getPackageName())) {
                        it.remove();
                        continue;
                    }
                    SimpleApplicationInfo sdai = new SimpleApplicationInfo(packageManager,
                            resolveInfo, mIconCache, mLabelCache);
                    mAllAppsList.mDataApps.add(sdai);
                    if (sdai.isBelongToDownloadFolder(packageManager)) {
                        sDownloadApps.add(sdai);
                    } else {
                        // only put other apps into folder, and second set sort factor,
                        // default app will have non-zero value, and sOtherApps's elements
                        // will not contain default app
                        SimpleOtherFolderAppsDefaultPos.getInstance().setSortFactor(sdai);
                        sOtherApps.add(sdai);
                    }
                }
            }
        }

        /**
         * Adds activities handling the ChangeToNormal action to the other-apps folder, unless they
         * are already on the desktop or hidden. Unlike filterDeskApps, it sets no sort factor and
         * skips the device-owner check.
         */
        private void makeItemInfoForNormalHome() {
            final PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> allNormalHomeApps;
            final Intent mainIntent = new Intent(
                    "com.huawei.android.launcher.action.ChangeToNormal", null);
            allNormalHomeApps = LauncherPackageManager.queryIntentActivities(mainIntent, packageManager,
                    PackageManager.GET_META_DATA);

            Iterator<ResolveInfo> it = allNormalHomeApps.iterator();
            while (it.hasNext()) {
                ResolveInfo normalHomeResolveInfo = it.next();
                String normalHometPackageName = normalHomeResolveInfo.activityInfo.applicationInfo.packageName;
                String normalHometResolveInfoName = normalHomeResolveInfo.activityInfo.name;
                ComponentName component = new ComponentName(normalHometPackageName,
                        normalHometResolveInfoName);
                if (mFavoriteDeskApps.containsKey(component)
                        || HiddenIconsManager.getInstance().isHiddenIcon(component)) {
                    it.remove();
                } else {
                    SimpleApplicationInfo sdai = new SimpleApplicationInfo(packageManager,
                            normalHomeResolveInfo, mIconCache, mLabelCache);
                    mAllAppsList.mDataApps.add(sdai);
                    sOtherApps.add(sdai);
                }
            }
        }

        /**
         * Queries the launcher activities and files them into the folders. Only when a launcher
         * callback is alive does it then ask the provider to updateDb, add the ChangeToNormal
         * entries when getHasHWControlsTheme is true, and sort and lay out both folders. With no
         * callback it returns right after filtering, leaving the folders unsorted.
         */
        private void loadFolder() {
            final PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> apps = null;
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            apps = LauncherPackageManager.queryIntentActivities(mainIntent, packageManager, PackageManager.GET_META_DATA);

            // Filter the apps
            if (null != apps && apps.size() > 0) {
                filterDeskApps(apps);
            }

            // need to refresh dock apps
            Callbacks cb = null;
            if (null!= mCallbacks) {
                cb = mCallbacks.get();
            }
            if (cb == null) {
                Logger.warn(TAG, "Nobody to tell about the new app. Launcher is probably loading.");
                return;
            } else {
                if (cb instanceof SimpleUILauncher) {
                    Context pContext = ((SimpleUILauncher) cb).getApplicationContext();
                    if (pContext instanceof LauncherApplication) {
                        ((LauncherApplication) pContext).getLauncherProvider().updateDb();
                    }
                }
            }

            if (LauncherHelper.getHasHWControlsTheme()) {
                makeItemInfoForNormalHome();
            }

            sortAndArrangeFolderApps(sOtherApps);
            sortAndArrangeFolderApps(sDownloadApps);
        }

        /**
         * The process-level priority follows mIsLaunching. mContext is dropped once binding has
         * been queued, and mLoaderTask is cleared only if no newer task has replaced this one.
         */
        @Override
        public void run() {
            synchronized (mLock) {
                Logger.info(TAG, "Setting thread priority to " + (mIsLaunching ? "DEFAULT" : "BACKGROUND"));
                Process.setThreadPriority(mIsLaunching ? Process.THREAD_PRIORITY_DEFAULT : Process.THREAD_PRIORITY_BACKGROUND);
            }

            loadAndBindWorkspace();

            synchronized (this) {
                if (mIsStopped) {
                }
            }

            // Clear out this reference, otherwise we end up holding it until all of the
            // callback runnables are done.
            mContext = null;

            synchronized (mLock) {
                // If we are still the last one to be scheduled, remove ourselves.
                if (mLoaderTask == this) {
                    mLoaderTask = null;
                }
            }
        }

        /**
         * Takes the task's own monitor, not mLock; the outer callers already hold mLock. notifyAll
         * wakes any thread waiting on the task's monitor.
         */
        public void stopLocked() {
            synchronized (this) {
                mIsStopped = true;
                this.notifyAll();
            }
        }

        /**
         * @return the callbacks object if current callback is unchanged yet, otherwise null.
         */
        Callbacks tryGetCallbacks(Callbacks oldCallbacks) {
            // Each bind runnable calls this when it runs. Steps queued before a stop, or before a
            // different launcher registered, therefore do nothing.
            synchronized (this) {
                if (mIsStopped) {
                    return null;
                }

                if (mCallbacks == null) {
                    return null;
                }

                final Callbacks callbacks = mCallbacks.get();
                if (callbacks == null || callbacks != oldCallbacks) {
                    Logger.warn(TAG, "callbacks is null or is change");
                    return null;
                }
                return callbacks;
            }
        }

        /**
         * Posts the folder bind and then finishBindingItems, so the finish signal arrives after
         * the folders. A folder listener, when present, is notified even if tryGetCallbacks
         * returns null.
         */
        private void bindFolder() {
            final Callbacks oldCallbacks = mCallbacks.get();
            if (oldCallbacks == null) {
                Logger.warn(TAG, "LoaderTask running with no launcher");
                return;
            }

            sHandler.post(() -> {
                Callbacks newCallbacks = tryGetCallbacks(oldCallbacks);
                FolderCallbacks folderCallbacks = null;
                if (null != mFolderCallbacks) {
                    folderCallbacks = mFolderCallbacks.get();
                }
                if (folderCallbacks != null) {
                    folderCallbacks.bindAppsChanged();
                    sIsNeedSimpleLauncherRefresh = true;
                } else if (newCallbacks != null) {
                    newCallbacks.bindFolders(sFolders);
                } else {
                    Logger.warn(TAG, "callbacks is null");
                }
            });

            sHandler.post(() -> {
                Callbacks newCallbacks = tryGetCallbacks(oldCallbacks);
                if (newCallbacks != null) {
                    newCallbacks.finishBindingItems();
                }
            });
        }

        /**
         * Binds all loaded data to actual views on the main thread.
         */
        private void bindWorkspace() {
            // Captures the callback once; every queued step then checks through tryGetCallbacks
            // that it is still current.
            final Callbacks oldCallbacks = mCallbacks.get();
            if (oldCallbacks == null) {
                // This launcher has exited and nobody bothered to tell us.  Just bail.
                Logger.warn(TAG, "LoaderTask running with no launcher");
                return;
            }

            sHandler.post(() -> {
                Callbacks newCallbacks = tryGetCallbacks(oldCallbacks);
                if (newCallbacks != null) {
                    newCallbacks.startBinding();
                }
            });

            // Add the items to the workspace.
            int N = sFavoriteItems.size();
            // Items are sent in slices of six. With 14 items, bindItems gets [0,6), [6,12) and
            // [12,14), each over the same sFavoriteItems list.
            for (int i = 0; i < N; i += 6) {
                final int start = i;
                final int chunkSize = (i + 6) <= N ? 6 : (N - i);
                sHandler.post(() -> {
                    Callbacks newCallbacks = tryGetCallbacks(oldCallbacks);
                    if (newCallbacks != null) {
                        newCallbacks.bindItems(sFavoriteItems, start, start+chunkSize);
                    }
                });
            }

            sHandler.post(() -> Logger.info(TAG, "Going to start binding Items soon."));

            // Widgets are bound here only if the user was unlocked at load time; otherwise
            // loadWidgetsAfterUserUnlockIfNeeded binds them later.
            if (sFavoriteWidgets.size() > 0) {
                sHandler.post(() -> {
                    Callbacks newCallbacks = tryGetCallbacks(oldCallbacks);
                    if (newCallbacks != null && mIsUserUnlock) {
                        newCallbacks.bindWidgets(sFavoriteWidgets);
                    }
                });
            }

            // Queued last, so it runs after every item and widget bind step.
            sHandler.post(() -> {
                Callbacks newCallbacks = tryGetCallbacks(oldCallbacks);
                if (newCallbacks != null) {
                    newCallbacks.bindNeedAddedItemsAndSave();
                }
            });
        }
    }

    /**
     * Implemented by the launcher. Every method here is called from runnables posted through
     * sHandler, except startWidgetListening, which loadWidgetsAfterUserUnlockIfNeeded calls
     * directly.
     */
    public interface Callbacks {
        // Add the new packages
        public void bindAppsAdded(List<SimpleApplicationInfo> apps, boolean updateRightTopData);

        // Remove the old packages
        public void bindAppsRemoved(List<SimpleApplicationInfo> apps, boolean updateRightTopData);

        // Update the changed packages
        public void bindAppsUpdated(List<SimpleApplicationInfo> apps);

        // Get called when we are completely finished binding the workspace.
        public void finishBindingItems();

        /**
         * Receives the shared sFolders list itself.
         */
        public void bindFolders(List<SimpleItemInfo> folders);

        // Bind the items start-end from the list.
        public void bindItems(List<SimpleItemInfo> items, int start, int end);

        // Get called before we start binding the workspace.
        public void startBinding();

        // Add the new items into allapps when workspace is finished loading.
        public void bindNeedAddedItemsAndSave();

        /**
         * Called with true just before widgets are rebound after unlock.
         */
        public void startWidgetListening(boolean realtimeUpdate);

        public void bindWidgets(final List<SimpleLauncherAppWidgetInfo> appWidgets);

        /**
         * Called just before bindWidgets, with the same list, when widgets are rebound after
         * unlock.
         */
        public void removeAddedViewForBindWidgets(ArrayList<SimpleLauncherAppWidgetInfo> removeAppWidgets);
    }

    private static final String TAG = "SimpleLauncherMode";

    /**
     * Column names used for cursor lookups and ContentValues keys.
     */
    private static final String title = "title";

    private static final String queryIntent = "intent";

    private static final String queryAppWidgetId = "appWidgetId";


    /**
     * Empty when no callback is alive or when it is not a SimpleUILauncher.
     */
    public Optional<SimpleUILauncher> getLauncher() {
        Callbacks cb = null;
        if (null != mCallbacks) {
            cb = mCallbacks.get();
        }
        if (cb != null && cb instanceof SimpleUILauncher) {
            return Optional.of((SimpleUILauncher) cb);
        }
        return Optional.empty();
    }

    /**
     * Runs the deferred widget bind only when the workspace is loaded, a locked load requested it,
     * the user is now unlocked, and a callback is alive. The request flag is cleared before
     * binding, so a second unlock broadcast does nothing.
     */
    public void loadWidgetsAfterUserUnlockIfNeeded() {
        if (!mIsWorkspaceLoaded) {
            Logger.ii(TAG, "loadWidgetsAfterUserUnlockIfNeeded, mWorkspaceLoaded is false!");
            return;
        }
        if (!sIsLoadWidgetOnResume) {
            Logger.ii(TAG, "loadWidgetsAfterUserUnlockIfNeeded, sLoadWidgetOnResume is false!");
            return;
        }
        if (!TranslateLauncherDatabases.isCurrentUserUnlock(mApp)) {
            Logger.ii(TAG, "loadWidgetsAfterUserUnlockIfNeeded, isUserUnlock is false!");
            return;
        }
        Callbacks callbacks = mCallbacks.get();
        if (null == callbacks) {
            Logger.info(TAG, "loadWidgetsAfterUserUnlockIfNeeded,callbacks is null!");
            return;
        }
        SimpleLauncherModel.setLoadWidgetOnResume(false);

        // start listening first, so that the pkg can be load successfully.
        callbacks.startWidgetListening(true);

        // bind widgets only when isCurrentUserUnlock.
        bindWorkspaceAppWidgetAfterUserUnlocked(callbacks);
    }

    /**
     * Providers are fetched on the calling thread. The worker then re-checks every stored widget
     * with updateIntent and canLoad, removes those that fail from sFavoriteWidgets, and queues the
     * bind.
     */
    private void bindWorkspaceAppWidgetAfterUserUnlocked(final Callbacks callbacks) {
        final List<AppWidgetProviderInfo> widgets =
                AppWidgetManager.getInstance(mApp).getInstalledProviders();
        final List<SimpleLauncherAppWidgetInfo> unLoadedWidgets = new ArrayList<>(8);

        sWorker.post(() -> {
            for (SimpleLauncherAppWidgetInfo appInfo : sFavoriteWidgets) {
                if (appInfo == null) {
                    continue;
                }
                Intent intent = appInfo.intent;
                appInfo.updateIntent(appInfo.appWidgetId, sSimpleAppWidgetHost);
                if (!appInfo.canLoad(mApp, intent, widgets, sSimpleAppWidgetHost)) {
                    unLoadedWidgets.add(appInfo);
                }
            }
            if (unLoadedWidgets.size() > 0) {
                sFavoriteWidgets.removeAll(unLoadedWidgets);
            }
            bindWorkspaceWidget(callbacks);
        });
    }

    /**
     * Posts nothing when no widget is left. Otherwise the shared list is passed to
     * removeAddedViewForBindWidgets and then to bindWidgets.
     */
    private static void bindWorkspaceWidget(final Callbacks callbacks) {
        if (sFavoriteWidgets.size() > 0) {
            sHandler.post(() -> {
                if (callbacks != null) {
                    final ArrayList<SimpleLauncherAppWidgetInfo> loadWidets = sFavoriteWidgets;
                    callbacks.removeAddedViewForBindWidgets(loadWidets);
                    callbacks.bindWidgets(loadWidets);
                }
            });
        }
    }
}
