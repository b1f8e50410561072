/*
 * Keeps the data behind the power-save launcher: the items placed on its small page, a shared list
 * of the other launchable apps, and a short list of recommended apps. A LoaderTask posted to the
 * worker handler reads the page items from the power-save favorites table. It hands a copy of them
 * to the launcher callbacks on the main thread, then rebuilds the all-apps and recommendation
 * lists. Package events and user edits arrive through the app-change callbacks, onReceive, delApps
 * and addItemToPowerSaveLauncher. Most of them become PowerSavePackageUpdatedTask runs on the same
 * worker, which update the in-memory lists, the table and the notification safelist in settings,
 * then push the page list back to the launcher. initialize must run before startLoader, because
 * loading is skipped while no live callbacks object is held.
 */
package com.huawei.android.launcher.powersavemode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.launcher.DeferredHandler;
import com.huawei.android.launcher.GetOemName;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.powersavemode.PowerSaveSettings.PowersaveFavorites;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.launcher.cust.CustUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

/**
 * model for power-save-mode launcher
 *
 */
public class PowerSaveLauncherModel extends BroadcastReceiver implements LauncherAppsCompat.OnAppsChangedCallbackCompat {
    /**
     * maximum number for recommendations
     */
    public static final int MAX_RECOMMENDATIONS_SIZE = 4;

    /**
     * notification safe list item
     */
    public static final String POWER_SAVE_NOTIFICATION_SAFE_LIST = "super_power_save_notification_whitelist";
    /**
     * Global settings key that is read when the safelist is written; a non-empty value is appended
     * after the page's package list before the combined string is stored under
     * POWER_SAVE_NOTIFICATION_SAFE_LIST.
     */
    private static final String SUPERPOWER_NOTIFICATION_SAFE_LIST = "superpower_notification_white_apps";

    /**
     * constant tags
     */
    private static final String TAG = "PowerSaveLauncherModel";

    /**
     * Extra name put on the payment-code intent; INTENT_VALUE, the launcher's own package name, is
     * its value.
     */
    private static final String INTENT_KEY = "packageName";

    private static final String INTENT_VALUE = "com.huawei.android.launcher";

    /**
     * Package the payment-code intent is restricted to, whose manifest metadata supplies the
     * item's title and icon, and which isPaymentApp checks for.
     */
    private static final String PAYMENT_CODE_PACKAGE_NAME = "com.huawei.wallet";

    /**
     * View URI for the payment-code intent built in createPaymentItemInfo.
     */
    private static final String PAYMENT_CODE_REDIRECTION_LINK = "wallet://com.huawei.wallet/openwallet?"
            + "action=com.huawei.wallet.intent.action.PAYMENTCODE&type=0&jumpSource=SuperPowerSaving"
            + "&battery_mode=lowest";
    private static final String PAYMENT_CODE_REDIRECTION_LINK_ONE = "wallet://com.huawei.wallet/openwallet?"
            + "action=com.huawei.wallet.intent.action.PAYMENTCODE";
    private static final String PAYMENT_CODE_REDIRECTION_LINK_TWO =
            "&type=0&jumpSource=SuperPowerSaving&battery_mode=lowest";

    /**
     * Metadata key in the payment package's manifest whose int value is the string resource id for
     * the item's title; an absent or zero value means no payment item is built.
     */
    private static final String PAYMENT_CODE_APP_NAME = "com.huawei.wallet.payment_code_name_str";

    /**
     * Metadata key whose int value is the drawable resource id for the payment item's icon; a zero
     * value also means no payment item is built.
     */
    private static final String PAYMENT_CODE_APP_IMAGES = "com.huawei.wallet.payment_code_icon";

    /**
     * shared lock
     */
    private final Object mLock = new Object();

    /**
     * Bound to the main looper; worker code uses it to hand copies of the page list to the
     * launcher callbacks.
     */
    private final DeferredHandler mHandler = new DeferredHandler(Looper.getMainLooper());

    /**
     * Held weakly so the model does not keep a finished launcher alive; written under mLock by
     * initialize and read without the lock by the worker tasks.
     */
    private WeakReference<Callbacks> mCallbacks;

    /**
     * Most recently posted loader, guarded by mLock; a finishing task clears it only if no newer
     * task has replaced it.
     */
    private LoaderTask mLoaderTask;

    /**
     * True once a loader that was not stopped has filled mAppsList; while true, later loaders skip
     * the table read and only rebind. forceReload, and with it the locale broadcast, resets it.
     */
    private boolean mIsWorkspaceLoaded;

    /**
     * Items on the power-save page, each carrying its cell, in the order the table returned them;
     * replaced whole by loadWorkspace and edited in place by the package tasks on the worker
     * thread.
     */
    private List<PowerSaveItemInfo> mAppsList = new ArrayList<>(256);

    private LauncherApplication mApp;

    /**
     * Icon cache handed to new items; a component's entry is removed when its items are replaced
     * or its package disappears.
     */
    private PowerSaveIconCache mIconCache;

    /**
     * Label cache shared by the items built during one load; each new LoaderTask replaces it with
     * an empty map.
     */
    private Map<Object, CharSequence> mLabelCache;

    /**
     * Collator for the default locale when the class loads, used by ShortcutNameComparator to
     * order the all-apps list by title.
     */
    private static final Collator COLLATOR = Collator.getInstance();

    /**
     * Component to package for every item on the page; apps in this map are left out of the
     * all-apps list and the recommendations.
     */
    private Map<ComponentName, String> mPowerSaveDeskApps = new HashMap<>(16);

    /**
     * Launchable apps that are not on the page, shared statically with other classes; the methods
     * here that change or walk it hold this list's own monitor.
     */
    private static final List<PowerSaveItemInfo> POWER_SAVE_ITEM_INFOS = new ArrayList<>(256);
    /**
     * The page grid has APP_MAX_X columns of APP_MAX_Y rows, six cells in all, and cell (x, y)
     * maps to index x * 3 + y in checkOverlapApp.
     */
    private static final int APP_MAX_X = 2;
    private static final int APP_MAX_Y = 3;

    /**
     * Recommended apps not on the page, trimmed to MAX_RECOMMENDATIONS_SIZE after each update;
     * setRecommendationsApps replaces the whole reference.
     */
    private static List<PowerSaveItemInfo> sRecommendationsAppList = new ArrayList<>(16);

    /**
     * Only stores the application and icon cache; nothing is read until initialize and startLoader
     * run.
     */
    public PowerSaveLauncherModel(LauncherApplication app, PowerSaveIconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
    }

    /**
     * Set this as the current Launcher activity object for the loader.
     *
     * @param callbacks port
     */
    public void initialize(Callbacks callbacks) {
        Logger.info(TAG, "initialize");
        synchronized (mLock) {
            // Written under mLock because startLoader checks it under the same lock, possibly from
            // another thread.
            mCallbacks = new WeakReference<>(callbacks);
        }
    }

    /**
     * Reloads the workspace items from the DB and re-binds the workspace.
     */
    public void forceReload() {
        Logger.info(TAG, "forceReload");
        synchronized (mLock) {
            // Stop any existing loader first.
            stopLoaderLocked();
            // Clearing the flag makes the next loader read the table again instead of only
            // rebinding the page list it already holds.
            mIsWorkspaceLoaded = false;
        }
        // Called after mLock is released; startLoader stops any task again under its own lock and
        // posts a fresh one, and posts nothing if no callbacks are registered.
        startLoader(mApp, false);
    }

    /**
     * init loader
     *
     * @param context context
     * @param isLaunching true if launching
     */
    public void startLoader(Context context, boolean isLaunching) {
        Logger.info(TAG, "startLoader");
        synchronized (mLock) {
            Logger.info(TAG, "startLoader: isLaunching is " + isLaunching);
            // Without a live callbacks object there is nobody to bind to, so no task is created
            // and a running task is left running.
            if (mCallbacks == null || mCallbacks.get() == null) {
                return;
            }
            // A launching call keeps its own true flag and, by short-circuit, never reaches
            // stopLoaderLocked; otherwise the previous task is stopped and its launching flag is
            // inherited, so a restart during launch keeps the higher thread priority.
            mLoaderTask = new LoaderTask(context, isLaunching || stopLoaderLocked());
            ExecutorsEx.setWorkerPriority(0);
            // Loader and package-update tasks are posted to the same worker handler, so they run
            // one after another in post order.
            ExecutorsEx.getWorker().post(mLoaderTask);
        }
    }

    /**
     * read data from database
     *
     * @param context context
     * @return all app information from database
     */
    private List<PowerSaveItemInfo> getAppListFromDb(Context context) {
        Logger.info(TAG, "getAppListFromDb");
        // A null context yields an empty page instead of an error.
        if (context == null) {
            return new ArrayList<>(0);
        }
        List<PowerSaveItemInfo> appList = new ArrayList<>(16);
        ContentResolver contentResolver = context.getContentResolver();
        List<ComponentName> needToDeleteList = new ArrayList<>(8);
        // Rows come newest id first; try-with-resources closes the cursor even when a row throws.
        try (Cursor cursor = contentResolver.query(PowersaveFavorites.CONTENT_URI,
                null, null, null, "_id desc")) {
            if (cursor != null) {
                // Every path of handleOneAppFromDb returns true, so the loop ends only at the last
                // row or on an exception, which the catches below turn into a log line and a
                // partial list.
                while (cursor.moveToNext() && handleOneAppFromDb(context, cursor, appList, needToDeleteList)) {
                }
            }
        } catch (SQLiteException e) {
            Logger.err(TAG, "getAppListFromDb. Database error.");
        } catch (Exception e) {
            Logger.err(TAG, "getAppListFromDb. Unknown error.");
        }
        Logger.info(TAG, "getAppListFromDb: appList size is " + appList.size() + " , needToDeleteList app size is "
                + needToDeleteList.size());
        // The payment-code entry is added only in emergency mode when CustUtils.isOversea() is
        // false, and only after the table rows are in, so it can take the first cell they leave
        // free.
        if (PowerSaveModeLauncher.isEmergencyMode() && !CustUtils.isOversea()) {
            addPaymentItemInfo(context, appList);
        }
        // Rows whose activity no longer resolves are removed after the cursor is closed, one full
        // table scan and asynchronous delete per component.
        deleteNoExitsApps(needToDeleteList);

        return appList;
    }

    /**
     * Puts the payment-code item in the first free cell of the 2 x 3 grid, scanning column by
     * column. Cells are marked from the loaded items, and items outside the grid are ignored. For
     * example, with items at (0,0) and (0,1) the scan stops at (0,2). If all six cells are taken
     * nothing is added; if the item cannot be built, the free cell still counts as found and the
     * scan ends.
     */
    private void addPaymentItemInfo(Context context, List<PowerSaveItemInfo> appList) {
        int[][] place = new int[APP_MAX_X][APP_MAX_Y];
        for (int i = 0; i < appList.size(); i++) {
            ItemInfo itemInfo = appList.get(i);
            if (itemInfo.getCellX() < APP_MAX_X && itemInfo.getCellY() < APP_MAX_Y) {
                place[itemInfo.getCellX()][itemInfo.getCellY()] = 1;
            }
        }
        boolean findPlace = false;
        for (int x = 0; x < APP_MAX_X && !findPlace; x++) {
            for (int y = 0; y < APP_MAX_Y; y++) {
                if (place[x][y] == 1) {
                    continue;
                }
                Optional<PowerSaveItemInfo> paymentCodeAppInfo = createPaymentItemInfo(context, x, y);
                if (paymentCodeAppInfo.isPresent()) {
                    appList.add(paymentCodeAppInfo.get());
                }
                // Set even when creation failed, so at most one cell is ever tried.
                findPlace = true;
                break;
            }
        }
    }

    /**
     * Builds a VIEW intent for the payment link, restricted to the payment package and tagged with
     * the launcher's package name, then takes the title and icon from that package's metadata. The
     * result is empty whenever setIconAndTitle finds no package, no metadata or a zero resource
     * id.
     */
    private Optional<PowerSaveItemInfo> createPaymentItemInfo(Context context, int cellX, int cellY) {
        PowerSaveItemInfo paymentCodeAppInfo = new PowerSaveItemInfo();
        paymentCodeAppInfo.setCellX(cellX);
        paymentCodeAppInfo.setCellY(cellY);
        Uri uri = Uri.parse(PAYMENT_CODE_REDIRECTION_LINK);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(INTENT_KEY, INTENT_VALUE);
        intent.setPackage(PAYMENT_CODE_PACKAGE_NAME);
        paymentCodeAppInfo.mIntent = intent;
        Optional<PowerSaveItemInfo> item = setIconAndTitle(paymentCodeAppInfo, context, PAYMENT_CODE_PACKAGE_NAME,
                PAYMENT_CODE_APP_IMAGES, PAYMENT_CODE_APP_NAME);
        if (!item.isPresent()) {
            return Optional.empty();
        }
        return Optional.ofNullable(item.get());
    }

    /**
     * Identifies the payment-code entry by the package on its intent, since createPaymentItemInfo
     * sets a package but no component; a null item, intent or package gives false.
     */
    public static boolean isPaymentApp(PowerSaveItemInfo item) {
        return item != null && item.mIntent != null && item.mIntent.getPackage() != null
                && item.mIntent.getPackage().equals(PAYMENT_CODE_PACKAGE_NAME);
    }

    /**
     * Callers hold mLock. Marks the current loader stopped, which makes it skip marking the page
     * loaded and skip binding once its table read ends. Returns that loader's launching flag, or
     * false when there is none.
     */
    private boolean stopLoaderLocked() {
        Logger.info(TAG, "stopLoaderLocked");
        boolean isLaunching = false;
        LoaderTask isLoaderRunning = mLoaderTask;
        if (isLoaderRunning != null) {
            // Stop the previous task if it exists
            isLaunching = isLoaderRunning.isLaunching();
            isLoaderRunning.stopLocked();
        }
        return isLaunching;
    }

    /**
     * @param context context
     * @param cursor cursor
     * @param list powersave current item info
     * @param needToDeleteList components whose activity no longer resolves
     * @return true if without exception, else false
     */
    private boolean handleOneAppFromDb(Context context, Cursor cursor, List<PowerSaveItemInfo> list,
            List<ComponentName> needToDeleteList) {
        String intentDescription = cursor.getString(cursor.getColumnIndex("intent"));
        Intent intent;
        try {
            // A row whose intent string cannot be parsed is skipped for this load but kept in the
            // table.
            intent = Intent.parseUri(intentDescription, 0);
        } catch (URISyntaxException uriSyntaxException) {
            // just ignore
            return true;
        }
        // true if the database record needs to be updated
        boolean needUpdateSql = PackageChangedUtil.getInstance(mApp).updateDatabaseIntent(intent);
        // Category and flags are added after the rewrite check, so a row rewritten below is stored
        // with these additions in its intent string.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Hidden icons and apps the device owner does not show are left off the page, but their
        // rows stay in the table.
        if (HiddenIconsManager.getInstance().isHiddenIcon(intent)) {
            Logger.warn(TAG, "hide icon: " + intent.getComponent());
            return true;
        }
        if (intent.getComponent() != null && Utilities
                .isDeviceOwnerNotShowApp(intent.getComponent().getPackageName())) {
            return true;
        }
        ResolveInfo resolveInfo = LauncherPackageManager.resolveActivity(intent, context.getPackageManager(),
                PackageManager.GET_META_DATA);
        // Only unresolvable activities are queued for deletion; if the intent has no component, a
        // null is queued, which deleteItemInPowersaveTableByComponentName matches against no row.
        if (resolveInfo == null) {
            Logger.info(TAG, "getAppListFromDb: ResolveInfo is null.");
            needToDeleteList.add(intent.getComponent());
            return true;
        }
        // Id and cell come from the row; label and icon come from the resolved activity.
        PowerSaveItemInfo powerSaveItemInfo = fetchItemInfoFromQuerySet(resolveInfo, cursor);
        powerSaveItemInfo.mIntent = intent;
        Logger.info(TAG, "getAppListFromDb: powerSaveItemInfo is " + powerSaveItemInfo.toString());
        list.add(powerSaveItemInfo);
        // Recording the component here keeps the app out of the all-apps list and the
        // recommendations built later in the load.
        mPowerSaveDeskApps.put(intent.getComponent(), intent.getPackage());
        // When PackageChangedUtil rewrote the intent, the row is updated asynchronously by id with
        // the new intent string and the item's title and cell.
        if (needUpdateSql) {
            updatePowerSaveItemInfoFromDb(mApp, contentValuesFromPowerSaveItemInfo(powerSaveItemInfo),
                    powerSaveItemInfo.getId());
        }
        return true;
    }

    /**
     * Reads two int metadata entries from the named package's manifest, resolves them as resources
     * of that package, and fills the item's title and big-size icon. Returns empty if the package
     * is missing, has no metadata, or either id is zero, which is what getInt gives for an absent
     * key.
     */
    private Optional<PowerSaveItemInfo> setIconAndTitle(PowerSaveItemInfo paymentCodeAppInfo, Context context,
            String packageName, String iconName, String titleName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return Optional.empty();
            }
            BaseBundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                return Optional.empty();
            }
            int iconResId = bundle.getInt(iconName);
            int titleResId = applicationInfo.metaData.getInt(titleName);
            if (iconResId == 0 || titleResId == 0) {
                return Optional.empty();
            }
            String title = getAppTitle(context, packageName, titleResId);
            Bitmap icon = GraphicUtil
                    .drawableToBitmap(getAppIcon(context, packageName, iconResId), Utilities.getBigIconSize());
            paymentCodeAppInfo.setTitle(title);
            paymentCodeAppInfo.setIcon(icon);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(TAG, "Failed to find the package name when obtaining application information.");
            return Optional.empty();
        }
        return Optional.ofNullable(paymentCodeAppInfo);
    }

    /**
     * getAppTitle
     *
     * @param context context
     * @param packageName packageName
     * @param titleId titleId
     * @return title
     */
    private String getAppTitle(Context context, String packageName, int titleId) {
        // Loads the string through a context for the target package, so the resource id is
        // resolved against that package's resources; a lookup failure is logged and yields an
        // empty title instead of an exception.
        if (context == null || TextUtils.isEmpty(packageName)) {
            Logger.err(TAG, "getAppTitle -> Invalid parameter");
            return "";
        }
        String title = "";
        if (!TextUtils.isEmpty(packageName)) {
            try {
                title = context.createPackageContext(packageName, 0).getResources()
                        .getString(titleId);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "getAppTitle could not create context for %s", packageName));
            } catch (Resources.NotFoundException e) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "getAppTitle could not get resource for %d, from %s", titleId, packageName));
            }
        }
        return title;
    }

    /**
     * getAppIcon
     *
     * @param context context
     * @param packageName packageName
     * @param iconId iconId
     * @return Drawable
     */
    private Drawable getAppIcon(Context context, String packageName, int iconId) {
        // Resolves the drawable the same way as getAppTitle; a null context, an empty package name
        // or a failed lookup gives null.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        Drawable drawable = null;
        try {
            drawable = context.createPackageContext(packageName, 0).getDrawable(iconId);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(
                    TAG, String.format(Locale.ENGLISH, "getAppIcon could not create " + "context for %s", packageName));
        } catch (Resources.NotFoundException e) {
            Logger.info(
                    TAG,
                    String.format(
                            Locale.ENGLISH,
                            "getAppIcon could not get resource " + "for %d, from %s",
                            iconId,
                            packageName
                    )
            );
        }
        return drawable;
    }

    /**
     * Builds the item from the resolved activity with the current label cache, then copies _id,
     * cellX and cellY from the cursor; the cursor must already be positioned on a row.
     */
    private PowerSaveItemInfo fetchItemInfoFromQuerySet(ResolveInfo info, Cursor cursor) {
        PowerSaveItemInfo itemInfo = new PowerSaveItemInfo(info, mIconCache, mLabelCache);
        itemInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")))
                .setCellX(cursor.getInt(cursor.getColumnIndex("cellX")))
                .setCellY(cursor.getInt(cursor.getColumnIndex("cellY")));
        return itemInfo;
    }

    /**
     * Runs one table scan and delete per component; an empty list does nothing.
     */
    private void deleteNoExitsApps(List<ComponentName> componentNameToDel) {
        if (CollectionUtil.isListEmpty(componentNameToDel)) {
            return;
        }
        for (ComponentName componentName : componentNameToDel) {
            deleteItemInPowersaveTableByComponentName(componentName);
        }
    }

    /**
     * Gets the callbacks object. may be null.
     *
     * @return power save mode callbacks
     */
    public PowerSaveModeLauncher getLauncher() {
        // Returns the callbacks only while they are still reachable and are a
        // PowerSaveModeLauncher; any other Callbacks implementation gives null.
        if (mCallbacks != null) {
            Callbacks callbacks = mCallbacks.get();
            if (callbacks instanceof PowerSaveModeLauncher) {
                return (PowerSaveModeLauncher) callbacks;
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, "onReceive:intent is null");
            return;
        }
        Logger.ii(TAG, String.format(Locale.ENGLISH, "onReceive intent=%s", intent));
        String aciton = intent.getAction();
        // A locale change reloads the page, which also builds a new label cache.
        if (Intent.ACTION_LOCALE_CHANGED.equals(aciton)) {
            forceReload();
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(aciton)) {
            // The package name is the scheme-specific part of the data URI; only packages known to
            // RightTopMarkUpdaterManager get a data-cleared task.
            String pkgName = intent.getData().getSchemeSpecificPart();
            if (pkgName != null && pkgName.length() != 0 && RightTopMarkUpdaterManager.isPackageExistInHashMap(pkgName)) {
                enqueuePackageUpdated(new PowerSavePackageUpdatedTask(
                        PowerSavePackageUpdatedTask.OP_DATA_CLEARED, new String[] {pkgName}));
            }
        }
    }

    /**
     * delete SimpleUI apps
     *
     * @param inputList list to delete
     */
    public void delApps(List<PowerSaveItemInfo> inputList) {
        Logger.info(TAG,"delAppList");
        if (CollectionUtil.isListEmpty(inputList)) {
            return;
        }
        // Each item's component goes to the same array index; an item without an intent leaves a
        // null slot, which the removal task passes along and which matches no page item or row.
        int size = inputList.size();
        ComponentName[] componentNames = new ComponentName[size];
        for (int i = 0; i < size; i++) {
            if (inputList.get(i).mIntent != null) {
                componentNames[i] = inputList.get(i).mIntent.getComponent();
            } else {
                Logger.err(TAG, "delApps: intent is null");
            }
        }
        // Removal happens later on the worker thread, which also returns each component to the
        // all-apps list and rewrites the safelist.
        enqueuePackageUpdated(new PowerSavePackageUpdatedTask(PowerSavePackageUpdatedTask.OP_REMOVE_FROM_SQL,
                componentNames));
    }

    /**
     * add a package to current SimpleUI list and update notification
     *
     * @param itemInfo the itemInfo we will add to SimpleUI page
     */
    public void addItemToPowerSaveLauncher(PowerSaveItemInfo itemInfo) {
        Logger.info(TAG, "addPackageByPackageName");
        if (itemInfo != null) {
            // The item is wrapped in a one-element list for OP_ADD_SQL; that task resolves the
            // item's component again and takes only its cell from it.
            List<PowerSaveItemInfo> infos = new ArrayList<>(8);
            infos.add(itemInfo);
            enqueuePackageUpdated(new PowerSavePackageUpdatedTask(PowerSavePackageUpdatedTask.OP_ADD_SQL, infos));

            // The accessibility announcement is sent at once, before the worker task has added the
            // item.
            Utilities.sendAccessibilityEvent(String.format(Locale.ROOT,
                    mApp.getString(R.string.accessibility_add_app_to_simplelauncher), itemInfo.getTitle()));
        }
    }

    /**
     * check every app's position in the app list, relocate the app which is
     * placed wrong
     * or has been placed the same position with other app
     *
     * @param sqlItemsList list from database
     */
    public void checkOverlapApp(List<PowerSaveItemInfo> sqlItemsList) {
        // Rebuilds the list as at most one item per cell of the six-cell grid. When two items with
        // different ids claim a cell, the lower id keeps it and the other is queued; queued items
        // then take the empty cells in index order. Example: A with id 5 and B with id 9 both at
        // (0,1) map to index 1; A stays, B is queued, then placed at index 0, which is (0,0).
        // Items outside the grid, and queued items left once no cell is empty, drop out of the
        // result.
        Queue<PowerSaveItemInfo> queue = new LinkedList<>();
        List<PowerSaveItemInfo> empty = new ArrayList<>();
        int mAppNum = APP_MAX_X * APP_MAX_Y;
        // init List
        for (int i = 0; i < mAppNum; i++) {
            empty.add(null);
        }
        PowerSaveItemInfo tmp;
        PowerSaveItemInfo preAppInfo;
        for (PowerSaveItemInfo item : sqlItemsList) {
            if (item == null) {
                continue;
            }
            // Index is x * APP_MAX_Y + y, so (1,2) gives 5; it is computed before the range check
            // but used only inside it.
            int position = item.getCellX() * APP_MAX_Y + item.getCellY();
            if (item.getCellX() < APP_MAX_X && item.getCellY() < APP_MAX_Y) {
                if (empty.get(position) != null) {
                    preAppInfo = (PowerSaveItemInfo) empty.get(position);
                    // tmp is the higher-id item and goes to the queue; item is reassigned to the
                    // lower-id one, which stays in the cell.
                    tmp = item.getId() > preAppInfo.getId() ? item : preAppInfo;
                    if (item.getId() >= preAppInfo.getId()) {
                        item = preAppInfo;
                    }
                    empty.set(position, item);
                    queue.offer(tmp);
                } else {
                    empty.set(position, item);
                }
            } else {
                Logger.err(TAG, String.format(Locale.ENGLISH,
                        "checkOverlapApp failed, position [%d, %d] is invalid",
                        item.getCellX(), item.getCellY()));
            }
        }
        // The scan ends as soon as the queue is empty.
        for (int i = 0; i < mAppNum; i++) {
            if (queue.size() <= 0) {
                // has relocated the repeat position app, quit
                break;
            }
            if (empty.get(i) == null) {
                // find first empty app place;
                PowerSaveItemInfo itemToChangePosition = (PowerSaveItemInfo) queue.poll();
                Logger.info(TAG, "Find OverlapApp: " + itemToChangePosition.toString());
                // Index back to cell: i / 3 is the column and i % 3 the row, so index 4 becomes
                // (1,1).
                itemToChangePosition.setCellX(i / APP_MAX_Y).setCellY(i % APP_MAX_Y);
                Logger.info(TAG, "Reset coordinates " + "for OverlapApp: " + itemToChangePosition.toString());
                empty.set(i, itemToChangePosition);
            }
        }
        // update mAppList
        sqlItemsList.clear();
        // After the clear the caller's list is refilled in index order, so it ends up sorted by
        // cell and holds no nulls.
        for (PowerSaveItemInfo item : empty) {
            if (item != null) {
                sqlItemsList.add(item);
            }
        }
    }

    /**
     * Writes the given values to the row with this id later, on a worker thread; the caller is not
     * told whether the update succeeded.
     */
    private void updatePowerSaveItemInfoFromDb(
            Context context,
            ContentValues contentValues,
            long itemId
    ) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uri = PowersaveFavorites.getContentUri(itemId, false);
        Runnable runnable = () -> cr.update(uri, contentValues, null, null);
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(runnable, "PowerSaveLauncherModel.updatePowerSaveItemInfoFromDb"));
    }

    /**
     * Saves a refreshed title and intent for the rows whose stored intent string equals this
     * item's. The item comes from infoFromResolveInfo with cell -1, so each matching row's cell is
     * read back and put into the values before the update.
     */
    private void updatePowerSaveItemInfoFromDb(Context context, PowerSaveItemInfo info) {
        final ContentResolver cr = context.getContentResolver();
        final PowerSaveItemInfo powerSaveItemInfo = info;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // update table
                ContentValues values = contentValuesFromPowerSaveItemInfo(powerSaveItemInfo);
                // _id is dropped so the update leaves the matching rows' ids as they are.
                values.remove("_id");

                Intent intent = powerSaveItemInfo.getIntent();
                String uri = intent.toUri(0);
                try (Cursor c = cr
                        .query(PowersaveFavorites.CONTENT_URI, null, "intent=?", new String[] {uri}, null)) {
                    if (c != null) {
                        while (c.moveToNext()) {
                            // find cellx & celly from db, then restore it
                            int cellX = c.getInt(c.getColumnIndex("cellX"));
                            int cellY = c.getInt(c.getColumnIndex("cellY"));
                            values.put("cellX", cellX);
                            values.put("cellY", cellY);
                            // Only -1 is treated as failure; any other count, zero included, is
                            // logged as success.
                            if (cr.update(
                                    PowersaveFavorites.CONTENT_URI,
                                    values,
                                    "intent=?",
                                    new String[] {uri}
                            ) == -1) {
                                Logger.err(TAG, "update PowerSave table failed");
                            } else {
                                Logger.info(TAG, "update PowerSave table success");
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.err(TAG, "updatePowerSaveItemInfoFromDb exception");
                }
            }
        };

        ExecutorsEx.runOnWorkerThread(new TaskWrapper(runnable, "PowerSaveLauncherModel.updatePowerSaveItemInfoFromDb"));
    }

    /**
     * Maps the item to table columns. Title and intent must be non-null, and the intent is stored
     * as its toUri(0) string, the form also used to match rows by intent.
     */
    private ContentValues contentValuesFromPowerSaveItemInfo(PowerSaveItemInfo itemInfo) {
        ContentValues values = new ContentValues();
        values.put("_id", itemInfo.getId());
        values.put("title", itemInfo.getTitle().toString());
        values.put("cellX", itemInfo.getCellX());
        values.put("cellY", itemInfo.getCellY());
        values.put("intent", itemInfo.mIntent.toUri(0));
        return values;
    }

    /**
     * Queries the package's launcher activities again: any match means the package is still
     * present and its items are refreshed; none means it is dropped from the in-memory lists.
     */
    @SuppressLint("AvoidMethodInForloops")
    private void updatePackage(Context context, String pkgName) {
        List<ResolveInfo> matches = findActivitiesForPackage(context, pkgName);
        Logger.info(
                TAG,
                String.format(
                        Locale.ROOT,
                        "updatePackage: package[%s] matched size is "
                                + "%d, main page List size is %d",
                        pkgName,
                        matches.size(),
                        mAppsList.size()
                )
        );
        if (matches.size() > 0) {
            // There is at least one match so it's not uninstall mode;
            // update the new package info to the out of date package.
            handelUpdatePackage(context, matches);
        } else {
            // There is no match so package was removed, remove it from current
            // appList, allAppList, and update it in sql.
            handelRemoveNotExistPackage(pkgName);
        }
    }

    /**
     * For each launcher activity: builds a fresh item, schedules the table update, and replaces
     * matching all-apps entries with a refresh broadcast if any matched. It then swaps matching
     * page entries for the fresh item.
     */
    private void handelUpdatePackage(Context context, List<ResolveInfo> matches) {
        int matchesSize = matches.size();
        for (int i = 0; i < matchesSize; i++) {
            PowerSaveItemInfo info = infoFromResolveInfo(matches.get(i), context);
            // update sql database first
            updatePowerSaveItemInfoFromDb(context, info);
            boolean isNeedRefreshUi;
            // isNeedRefreshUiAndRemoveInfo walks the shared list, so it runs under that list's
            // monitor.
            synchronized (POWER_SAVE_ITEM_INFOS) {
                isNeedRefreshUi = isNeedRefreshUiAndRemoveInfo(info);
            }
            if (isNeedRefreshUi) {
                notifyAddUiToRefresh();
            }
            int size = mAppsList.size();
            for (int j = 0; j < size; j++) {
                // update current exist appList
                PowerSaveItemInfo itemInfo = mAppsList.get(j);
                if (itemInfo.getIntent() == null || itemInfo.getIntent().getComponent() == null) {
                    continue;
                }
                if (itemInfo.getIntent().getComponent().equals(info.componentName)) {
                    // Get initial postion from current appList, set it to the new Info
                    info.setCellX(itemInfo.getCellX()).setCellY(itemInfo.getCellY());
                    mAppsList.set(j, info);
                }
            }
        }
    }

    /**
     * Caller holds the all-apps list's monitor. Replaces each entry with the same component by the
     * fresh item and evicts that component's cached icon. Returns true if at least one entry
     * matched.
     */
    private boolean isNeedRefreshUiAndRemoveInfo(PowerSaveItemInfo info) {
        int allAppsListSize = POWER_SAVE_ITEM_INFOS.size();
        boolean isNeedRefreshUi = false;
        for (int k = 0; k < allAppsListSize; k++) {
            ShortcutInfo workspaceItemInfo = POWER_SAVE_ITEM_INFOS.get(k);
            if (workspaceItemInfo.getIntent() == null) {
                continue;
            }
            ComponentName componentName = workspaceItemInfo.getIntent().getComponent();
            if (componentName == null) {
                continue;
            }
            if (componentName.equals(info.componentName)) {
                isNeedRefreshUi = true;
                POWER_SAVE_ITEM_INFOS.set(k, info);
                mIconCache.remove(info.getComponent());
            }
        }
        return isNeedRefreshUi;
    }

    /**
     * Drops every all-apps entry and page item of the package, evicting icons and sending one
     * refresh broadcast per removed all-apps entry; table rows and mPowerSaveDeskApps entries are
     * not touched here.
     */
    private void handelRemoveNotExistPackage(String pkgName) {
        synchronized (POWER_SAVE_ITEM_INFOS) {
            Iterator<PowerSaveItemInfo> iterator = POWER_SAVE_ITEM_INFOS.iterator();
            while (iterator.hasNext()) {
                PowerSaveItemInfo nextInfo = iterator.next();
                if (nextInfo.getIntent() == null || nextInfo.getIntent().getComponent() == null) {
                    continue;
                }
                if (nextInfo.getIntent().getComponent().getPackageName().equals(pkgName)) {
                    iterator.remove();
                    mIconCache.remove(nextInfo.getIntent().getComponent());
                    notifyAddUiToRefresh();
                }
            }
        }
        Iterator<PowerSaveItemInfo> appsIterator = mAppsList.iterator();
        while (appsIterator.hasNext()) {
            PowerSaveItemInfo checkedInfo = appsIterator.next();
            if (checkedInfo.getIntent() == null || checkedInfo.getIntent().getComponent() == null) {
                continue;
            }
            if (checkedInfo.getIntent().getComponent().getPackageName().equals(pkgName)) {
                appsIterator.remove();
            }
        }
    }

    /**
     * Removes the package's page items together with their mPowerSaveDeskApps entries, so later
     * all-apps and recommendation filtering no longer skips the package.
     */
    private void delItemFromAppList(String pkgName) {
        Iterator<PowerSaveItemInfo> iterator = mAppsList.iterator();
        while (iterator.hasNext()) {
            PowerSaveItemInfo checkedInfo = iterator.next();
            if (checkedInfo.getIntent() == null || checkedInfo.getIntent().getComponent() == null) {
                continue;
            }
            if (checkedInfo.getIntent().getComponent().getPackageName().equals(pkgName)) {
                iterator.remove();
                mPowerSaveDeskApps.remove(checkedInfo.getIntent().getComponent());
            }
        }
    }

    /**
     * Same as delItemFromAppList but matched by component equality, so a null argument removes
     * nothing.
     */
    private void delItemFromAppListByComponentName(ComponentName componentName) {
        Logger.info(TAG, "delItemFromAppListByComponentName");
        Iterator<PowerSaveItemInfo> iterator = mAppsList.iterator();
        while (iterator.hasNext()) {
            PowerSaveItemInfo checkedInfo = iterator.next();
            if (checkedInfo.getIntent() == null || checkedInfo.getIntent().getComponent() == null) {
                continue;
            }
            if (checkedInfo.getIntent().getComponent().equals(componentName)) {
                iterator.remove();
                mPowerSaveDeskApps.remove(checkedInfo.getIntent().getComponent());
            }
        }
    }

    /**
     * Removes the package's entries from the all-apps list under its monitor and sends one refresh
     * broadcast afterwards; an empty name returns before any change or broadcast.
     */
    private void deleteItemFromAllAppList(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            Logger.err(TAG, "deleteItemFromAllAppList: package name is null");
            return;
        }
        synchronized (POWER_SAVE_ITEM_INFOS) {
            Iterator<PowerSaveItemInfo> iterator = POWER_SAVE_ITEM_INFOS.iterator();
            while (iterator.hasNext()) {
                PowerSaveItemInfo next = iterator.next();
                if (next.getIntent() == null || next.getIntent().getComponent() == null) {
                    continue;
                }
                if (next.getIntent().getComponent().getPackageName().equals(pkgName)) {
                    iterator.remove();
                }
            }
        }
        notifyAddUiToRefresh();
    }

    /**
     * Same as deleteItemFromAllAppList but matched by exact component; entries without an intent
     * or component are skipped.
     */
    private void deleteItemFromAllAppListByComponentName(ComponentName componentName) {
        if (TextUtils.isEmpty(componentName.toString())) {
            Logger.err(TAG, "deleteItemFromAllAppListByComponentName: componentName is null");
            return;
        }
        synchronized (POWER_SAVE_ITEM_INFOS) {
            Iterator<PowerSaveItemInfo> iterator = POWER_SAVE_ITEM_INFOS.iterator();
            while (iterator.hasNext()) {
                PowerSaveItemInfo next = iterator.next();
                if (next == null) {
                    continue;
                }
                if (next.getIntent() == null) {
                    continue;
                }
                if (next.getIntent().getComponent() == null) {
                    continue;
                }
                if (next.getIntent().getComponent().equals(componentName)) {
                    iterator.remove();
                }
            }
        }
        notifyAddUiToRefresh();
    }

    /**
     * deleteItemInPowersaveTableByPackageName
     *
     * @param pkgName pkgName
     */
    private void deleteItemInPowersaveTableByPackageName(String pkgName) {
        // Scans the whole table on the calling thread, parses each stored intent, and schedules a
        // delete by id for rows whose component belongs to the package; rows with unparsable
        // intents or no component are kept.
        Logger.info(TAG, "deleteItemInPowersaveTableByPackageName");
        final ContentResolver cr = mApp.getContentResolver();
        try (Cursor c = cr.query(PowersaveFavorites.CONTENT_URI, null, null, null, null)) {
            if (c == null) {
                return;
            }
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("_id"));
                String intentDescription = c.getString(c.getColumnIndex("intent"));
                Intent intent;
                try {
                    intent = Intent.parseUri(intentDescription, 0);
                } catch (URISyntaxException e) {
                    // just ignore
                    continue;
                }
                if (intent == null || intent.getComponent() == null) {
                    continue;
                }
                String packageName = intent.getComponent().getPackageName();
                if (packageName.equals(pkgName)) {
                    Logger.info(TAG
                            + "deleteItemInPowersaveTableByPackageName, packagename is " + packageName);
                    deleteItemByIdFromPowersaveTable(mApp, id);
                }
            }
        } catch (SQLiteException e) {
            Logger.err(TAG, "Database exception!");
        } catch (Exception e) {
            Logger.err(TAG, "deleteItemInPowersaveTableByPackageName" + " Exception.");
        }
    }

    /**
     * Same scan as the package variant, but a row is deleted only if its component equals the
     * given one, so a null argument deletes nothing.
     */
    private void deleteItemInPowersaveTableByComponentName(ComponentName componentName) {
        Logger.info(TAG, "deleteItemInPowersaveTableByComponentName");
        final ContentResolver cr = mApp.getContentResolver();
        try (Cursor c = cr.query(PowersaveFavorites.CONTENT_URI, null, null, null, null)) {
            if (c == null) {
                return;
            }
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("_id"));
                String intentDescription = c.getString(c.getColumnIndex("intent"));
                Intent intent;
                try {
                    intent = Intent.parseUri(intentDescription, 0);
                } catch (URISyntaxException e) {
                    // just ignore
                    continue;
                }
                if (intent == null || intent.getComponent() == null) {
                    continue;
                }
                ComponentName mComponentName = intent.getComponent();
                if (mComponentName.equals(componentName)) {
                    Logger.info(TAG, "deleteItemInPowersaveTableByComponentName, ComponentName:"
                            + mComponentName);
                    deleteItemByIdFromPowersaveTable(mApp, id);
                }
            }
        } catch (SQLiteException e) {
            Logger.err(TAG, "Database exception!");
        } catch (Exception e) {
            Logger.err(TAG, "deleteItemInPowersaveTableByComponentName" + " Exception.");
        }
    }

    /**
     * Adds each launcher activity of the package to the all-apps list, skipping hidden icons and
     * apps the device owner does not show; every add sends its own refresh broadcast.
     */
    @SuppressLint("PreferForInList")
    private void addPackageToAllList(Context context, String pkgName) {
        Logger.info(TAG, "addPackageToAllList");
        List<ResolveInfo> matches = findActivitiesForPackage(context, pkgName);
        if (matches.size() <= 0) {
            return;
        }
        for (ResolveInfo item : matches) {
            // Built from the package argument and the activity name so that visibility can be
            // tested before an item is made.
            ComponentName componentName = new ComponentName(pkgName, item.activityInfo.name);
            if (HiddenIconsManager.getInstance().isHiddenIcon(componentName)
                    || Utilities.isDeviceOwnerNotShowApp(componentName.getPackageName())) {
                continue;
            }
            updateAllAppsList(new PowerSaveItemInfo(item, mIconCache, null), true);
        }
    }

    /**
     * Puts a component back in the all-apps list after it leaves the page; a null argument, or a
     * component that no longer resolves as a launcher activity, does nothing.
     */
    @SuppressLint("PreferForInList")
    private void addComponentNameToAllList(Context context, ComponentName componentName) {
        if (context == null || componentName == null) {
            return;
        }
        List<ResolveInfo> matches = findActivitiesForComponentName(context, componentName);
        if (matches.size() <= 0) {
            return;
        }

        for (ResolveInfo item : matches) {
            if (HiddenIconsManager.getInstance().isHiddenIcon(componentName)
                    || Utilities.isDeviceOwnerNotShowApp(componentName.getPackageName())) {
                continue;
            }
            updateAllAppsList(new PowerSaveItemInfo(item, mIconCache, null), true);
        }
    }

    /**
     * With canAdd true, adds the item unless contains already finds an equal one; with false,
     * removes it if present. Either way a refresh broadcast is sent, even when nothing changed.
     */
    private void updateAllAppsList(PowerSaveItemInfo itemInfo, boolean canAdd) {
        synchronized (POWER_SAVE_ITEM_INFOS) {
            if (canAdd) {
                if (!POWER_SAVE_ITEM_INFOS.contains(itemInfo)) {
                    POWER_SAVE_ITEM_INFOS.add(itemInfo);
                } else {
                    Logger.warn(TAG, "updateAllAppsList: " + "sAllAppsList has contains " + "this item "
                            + itemInfo.toString());
                }
            } else {
                if (POWER_SAVE_ITEM_INFOS.contains(itemInfo)) {
                    // Remove this item if it exists in all app list.
                    POWER_SAVE_ITEM_INFOS.remove(itemInfo);
                } else {
                    Logger.warn(TAG, "updateAllAppsList: " + "sAllAppsList " + "remove itemInfo " + itemInfo.toString()
                            + " fail");
                }
            }
        }
        notifyAddUiToRefresh();
    }

    /**
     * notify add management ui to refresh info
     */
    public void notifyAddUiToRefresh() {
        // A local broadcast within this process that carries no data, so receivers have to read
        // the static lists again to redraw.
        Intent intentToSend = new Intent("com.huawei.android.launcher.powersavemode.REFRESH_ADD_UI");
        intentToSend.setPackage(mApp.getPackageName());
        LocalBroadcastManager localBroadcastInstance = LocalBroadcastManager.getInstance(mApp);
        if (localBroadcastInstance != null) {
            localBroadcastInstance.sendBroadcast(intentToSend);
        }
    }

    /**
     * Resolves the requested component again. For each visible match, appends a fresh item at the
     * requested cell to the page, records it in the desk map and schedules its insert. An item
     * without a component, or one that no longer resolves, is ignored.
     */
    @SuppressLint("PreferForInList")
    private void addComponentNameToDbAndAppList(Context context, PowerSaveItemInfo item) {
        Logger.info(TAG, "addComponentNameToDbAndAppList");
        if (item.getIntent() == null || item.getIntent().getComponent() == null) {
            return;
        }
        ComponentName componentName = item.getIntent().getComponent();
        List<ResolveInfo> matches = findActivitiesForComponentName(context, componentName);
        if (matches.size() <= 0) {
            return;
        }
        for (ResolveInfo resolveInfo : matches) {
            if (HiddenIconsManager.getInstance().isHiddenIcon(componentName)
                    || Utilities.isDeviceOwnerNotShowApp(componentName.getPackageName())) {
                continue;
            }
            PowerSaveItemInfo itemInfo = new PowerSaveItemInfo(resolveInfo, mIconCache, null);
            // Get initial postion from current appList, set it to the new Info
            itemInfo.setCellX(item.getCellX()).setCellY(item.getCellY());
            mAppsList.add(itemInfo);
            mPowerSaveDeskApps.put(componentName, resolveInfo.activityInfo.packageName);
            addItemToDatabase(context, itemInfo, true);
        }
    }

    /**
     * Generates the new id synchronously, so the values and the item carry the same id. On a
     * worker thread it then deletes earlier rows for the same component before inserting; notify
     * picks the content URI with or without change notification.
     */
    private void addItemToDatabase(Context context, final PowerSaveItemInfo powerSaveItemInfo, final boolean notify) {
        final ContentResolver cr = context.getContentResolver();
        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        if (mApp.getLauncherProvider() == null) {
            Logger.warn(TAG, "addItemToDatabase: mApp.getLauncherProvider() is null");
            return;
        }
        powerSaveItemInfo.setId(app.getLauncherProvider().getDatabaseHelper().generatePowersaveNewId());
        Logger.info(TAG, "addItemToDatabase: powerSaveItemInfo is " + powerSaveItemInfo.toString());
        final ContentValues values = contentValuesFromPowerSaveItemInfo(powerSaveItemInfo);
        Runnable runnable = () -> {
            if (powerSaveItemInfo.componentName != null) {
                deleteItemInPowersaveTableByComponentName(powerSaveItemInfo.componentName);
            }
            Uri result = cr.insert(
                    notify ? PowersaveFavorites.CONTENT_URI : PowersaveFavorites.CONTENT_URI_NO_NOTIFICATION,
                    values
            );
            if (result != null) {
                Logger.info(TAG, "addItemToDatabase success");
            } else {
                Logger.err(TAG, "addItemToDatabase failed");
            }
        };
        // The safelist is built now from mAppsList, which already holds the new item, while the
        // row itself is written later.
        notifySafelistToSettingsProvider(context);
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(runnable, "PowerSaveLauncherModel.addItemToDatabase"));
    }

    /**
     * Launcher activities of one package; never null, an empty list when nothing matches.
     */
    private static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);

        final List<ResolveInfo> apps = LauncherPackageManager
                .queryIntentActivities(mainIntent, packageManager, PackageManager.GET_META_DATA);

        return apps == null ? new ArrayList<>(0) : apps;
    }

    /**
     * Same launcher-activity query narrowed to one component; never null.
     */
    private static List<ResolveInfo> findActivitiesForComponentName(Context context, ComponentName componentName) {
        PackageManager packageManager = context.getPackageManager();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setComponent(componentName);

        final List<ResolveInfo> apps = LauncherPackageManager
                .queryIntentActivities(mainIntent, packageManager, PackageManager.GET_META_DATA);

        return apps == null ? new ArrayList<>(0) : apps;
    }

    /**
     * Deletes the row through its id URI on a worker thread, passing an empty selection and no
     * arguments.
     */
    private static void deleteItemByIdFromPowersaveTable(Context context, final long id) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uriToDelete = PowersaveFavorites.getContentUri(id, false);
        if (uriToDelete == null) {
            Logger.err(TAG, "deleteItemByIdFromPowersaveTable: uriToDelete is null");
            return;
        }
        final String[] selectionArgs = new String[0];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (cr.delete(uriToDelete, "", selectionArgs) != -1) {
                    Logger.info(TAG, "deleteItemByIdFromPowersaveTable success");
                } else {
                    Logger.err(TAG, "deleteItemByIdFromPowersaveTable failed");
                }
            }
        };
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(runnable, "PowerSaveLauncherModel.deleteItemByIdFromPowersaveTable"));
    }

    /**
     * Exposes the worker handler that runs loaders and package tasks.
     */
    public Handler getWorker() {
        return ExecutorsEx.getWorker();
    }

    /**
     * One queued change to the page, the all-apps list or the table. Each constructor fills one
     * payload: package names, component names or items. The other two stay null, and run reads the
     * payload its operation uses.
     */
    private class PowerSavePackageUpdatedTask implements Runnable {
        /**
         * OP_ADD and OP_AVAILABLE both add the package's activities to the all-apps list;
         * OP_UPDATE and OP_UNAVAILABLE both go through updatePackage.
         */
        public static final int OP_ADD = 1;

        public static final int OP_UPDATE = 2;

        public static final int OP_REMOVE = 3;

        // packages unavailable.
        public static final int OP_UNAVAILABLE = 4;

        // packages available.
        public static final int OP_AVAILABLE = 5;

        /**
         * OP_ADD_SQL reads mInfos and OP_REMOVE_FROM_SQL reads mComponentNames; the remaining
         * operations read mPackages.
         */
        public static final int OP_ADD_SQL = 7;

        public static final int OP_REMOVE_FROM_SQL = 8;

        /**
         * Resets the app's right-top mark data, then refreshes its items through updatePackage.
         */
        public static final int OP_DATA_CLEARED = 6;

        int mOperation;

        String[] mPackages;

        ComponentName[] mComponentNames;

        List<PowerSaveItemInfo> mInfos;

        PowerSavePackageUpdatedTask(int op, String[] packages) {
            mOperation = op;
            mPackages = packages;
        }

        PowerSavePackageUpdatedTask(int op, ComponentName[] componentNames) {
            mOperation = op;
            mComponentNames = componentNames;
        }

        PowerSavePackageUpdatedTask(int op, List<PowerSaveItemInfo> infos) {
            mOperation = op;
            mInfos = infos;
        }

        @Override
        public void run() {
            Context context = mApp;
            // packageNum is zero for component and item payloads, so the package loops and the
            // OP_REMOVE branch in callCallback do nothing for them.
            int packageNum = mPackages == null ? 0 : mPackages.length;
            ComponentName[] componentsToRemoved = mComponentNames;
            List<PowerSaveItemInfo> itemInfosToAdd = mInfos;
            String[] packages = mPackages;
            int op = mOperation;
            // Holds the active application instance's monitor for the whole operation, so it
            // cannot overlap other code synchronized on that instance.
            synchronized (LauncherApplication.getActiveInstance()) {
                switch (op) {
                    case OP_ADD:
                        Logger.info(TAG, "PackageUpdatedTask.run: mOp is OP_ADD");
                        for (int i = 0; i < packageNum; i++) {
                            addPackageToAllList(context, packages[i]);
                        }
                        break;

                    case OP_UPDATE:
                        Logger.info(TAG, "PackageUpdatedTask.run: mOp is OP_UPDATE. Size:" + packageNum);
                        for (int i = 0; i < packageNum; i++) {
                            updatePackage(context, packages[i]);
                        }
                        break;

                    case OP_REMOVE:
                        handleUpdateOperRemove(packageNum, packages);
                        break;

                    case OP_UNAVAILABLE:
                        Logger.info(TAG, "PackageUpdatedTask.run: mOp is OP_UNAVAILABLE. Size:" + packageNum);
                        for (int i = 0; i < packageNum; i++) {
                            updatePackage(context, packages[i]);
                        }
                        break;
                    case OP_AVAILABLE:
                        for (int i = 0; i < packageNum; i++) {
                            addPackageToAllList(context, packages[i]);
                        }
                        break;
                    case OP_ADD_SQL:
                        handleUpdateOperAddSql(context, itemInfosToAdd);
                        break;
                    case OP_DATA_CLEARED:
                        for (int i = 0; i < packageNum; i++) {
                            String pkg = packages[i];
                            // Only packages still known to RightTopMarkUpdaterManager are reset
                            // and refreshed, the same test onReceive applied before queueing.
                            if (RightTopMarkUpdaterManager.isPackageExistInHashMap(pkg)) {
                                RightTopMarkUpdaterManager.resetCustomizeAppData(context, pkg);
                                updatePackage(context, pkg);
                            }
                        }
                        break;
                    case OP_REMOVE_FROM_SQL:
                        handleUpdateOperRemoveFromSql(context, componentsToRemoved);
                        break;

                    default:
                        break;
                }
            }

            // Runs after every operation, unknown ones included, once the monitor is released.
            callCallback(packageNum, packages);
        }

        /**
         * Pushes a copy of the page list to the launcher on the main thread. With no live
         * launcher, only OP_REMOVE does more: it deletes the removed packages' table rows.
         */
        private void callCallback(int packageNum, String[] packages) {
            Callbacks callbacks = null;
            if (mCallbacks != null) {
                callbacks = mCallbacks.get();
            }
            if (callbacks == null) {
                Logger.warn(TAG + "PackageUpdatedTask.run: Nobody to tell about the new" + " app. Launcher is"
                        + " probably loading.");
                if (mOperation == OP_REMOVE) {
                    Logger.info(TAG, "PackageUpdatedTask.run: OP_REMOVE" + " callback is null, "
                            + "delete simpleUI database record");
                    for (int i = 0; i < packageNum; i++) {
                        deleteItemInPowersaveTableByPackageName(packages[i]);
                    }
                }
                return;
            }
            if (mAppsList != null) {
                Logger.info(TAG, "PackageUpdatedTask.run: reforce load the appList");
                Callbacks finalCallbacks = callbacks;
                // Hands a copy of mAppsList to the launcher on the main thread.
                List<PowerSaveItemInfo> appsCopy = new ArrayList<>(mAppsList);
                // The copy is taken on the worker thread, so the main thread never reads mAppsList
                // while a later task changes it.
                mHandler.post(() -> finalCallbacks.reforceLoadAppList(appsCopy));
            }
        }

        /**
         * For each item: adds it to the page and table, removes its component from the all-apps
         * list, and recomputes the recommendations from the updated desk map. Items without a
         * component are skipped by both steps, and the safelist is rewritten inside
         * addItemToDatabase for each item that resolves.
         */
        private void handleUpdateOperAddSql(Context context, List<PowerSaveItemInfo> items) {
            Logger.info(TAG, "PackageUpdatedTask.run: OP_ADD_SQL or OP_AVAILABLE");
            ComponentName componentNameToDelete;
            int size = items == null ? 0 : items.size();
            for (int i = 0; i < size; i++) {
                addComponentNameToDbAndAppList(context, items.get(i));
                if (items.get(i).getIntent() != null && items.get(i).getIntent().getComponent() != null) {
                    componentNameToDelete = items.get(i).getIntent().getComponent();
                    Logger.info(TAG, "PackageUpdatedTask.run: intent component:" + componentNameToDelete);
                    deleteItemFromAllAppListByComponentName(componentNameToDelete);
                    updateRecommendationsApps(mPowerSaveDeskApps);
                }
            }
        }

        /**
         * Removes the package from the page and desk map, schedules its rows for deletion, and
         * drops it from the all-apps list; the recommendations are not recomputed here.
         */
        private void handleUpdateOperRemove(int packageNum, String[] packages) {
            Logger.info(TAG, "PackageUpdatedTask.run: OP_REMOVE");
            for (int i = 0; i < packageNum; i++) {
                delItemFromAppList(packages[i]);
                deleteItemInPowersaveTableByPackageName(packages[i]);
                deleteItemFromAllAppList(packages[i]);
            }
        }

        /**
         * The reverse of OP_ADD_SQL, done per component: removed from the page and desk map, rows
         * deleted, returned to the all-apps list, recommendations recomputed, and the safelist
         * rewritten from the shortened page list.
         */
        private void handleUpdateOperRemoveFromSql(Context context, ComponentName[] componentNames) {
            Logger.info(TAG, "PackageUpdatedTask.run: OP_REMOVE_FROM_SQL");
            int componentNum = componentNames == null ? 0 : componentNames.length;
            for (int i = 0; i < componentNum; i++) {
                delItemFromAppListByComponentName(componentNames[i]);
                deleteItemInPowersaveTableByComponentName(componentNames[i]);
                addComponentNameToAllList(context, componentNames[i]);
                updateRecommendationsApps(mPowerSaveDeskApps);
                notifySafelistToSettingsProvider(context);
            }
        }
    }

    /**
     * class for loader
     */
    private class LoaderTask implements Runnable {
        /**
         * Set by stopLocked and read under this task's own monitor, so the check in
         * tryGetCallbacks on the main thread sees a stop made from another thread.
         */
        private boolean mIsStopped;

        /**
         * Cleared when run ends.
         */
        private Context mContext;

        /**
         * Chooses this run's thread priority and is passed on to the next loader through
         * stopLoaderLocked.
         */
        private final boolean mIsLaunching;

        LoaderTask(Context context, boolean isLaunching) {
            mContext = context;
            mIsLaunching = isLaunching;
            // Each new loader starts the shared label cache empty, so items built by this load do
            // not reuse labels cached by an earlier one.
            mLabelCache = new HashMap<>(8);
        }

        /**
         * Reads the table only when no earlier load completed. If stopped during the read, it
         * returns before marking the page loaded or binding, so the next loader reads again.
         */
        private void loadAndBindWorkspace() {
            Logger.info(TAG, String.format(Locale.ENGLISH, "loadAndBindWorkspace mIsWorkspaceLoaded is %b",
                    mIsWorkspaceLoaded));
            if (!mIsWorkspaceLoaded) {
                loadWorkspace();
                synchronized (this) {
                    if (mIsStopped) {
                        return;
                    }
                }
                mIsWorkspaceLoaded = true;
            }

            bindWorkspace();
        }

        /**
         * Checks the power-save table when the provider and its helper exist, then replaces
         * mAppsList and rebuilds mPowerSaveDeskApps from the rows.
         */
        private void loadWorkspace() {
            if (mApp.getLauncherProvider() != null && mApp.getLauncherProvider().getDatabaseHelper() != null) {
                mApp.getLauncherProvider().getDatabaseHelper().checkPowersaveTable();
            }
            mAppsList.clear();
            mPowerSaveDeskApps.clear();
            mAppsList = getAppListFromDb(mContext);
        }

        @Override
        public void run() {
            // Set to a non background priority while launching
            synchronized (mLock) {
                // The worker thread's priority is set from mIsLaunching for this run and stays
                // that way after it.
                Logger.info(TAG, "Setting thread priority is " + (mIsLaunching ? "DEFAULT" : "BACKGROUND"));
                Process.setThreadPriority(mIsLaunching ? Process.THREAD_PRIORITY_DEFAULT
                        : Process.THREAD_PRIORITY_BACKGROUND);
            }
            loadAndBindWorkspace();
            synchronized (this) {
                if (mIsStopped) {
                }
            }
            mContext = null;
            synchronized (mLock) {
                // If we are still the last one to be scheduled, remove ourselves.
                if (mLoaderTask == this) {
                    mLoaderTask = null;
                }
            }
        }

        /**
         * Called under mLock by stopLoaderLocked; notifyAll wakes any thread waiting on this
         * task's monitor.
         */
        public void stopLocked() {
            synchronized (this) {
                mIsStopped = true;
                this.notifyAll();
            }
        }

        /**
         * Checks to see whether this loader can initiate the start call
         * back
         *
         * @param callbacks The callbacks listeners that are passed in
         * @return This is a non-null Callbacks object if the caller can
         *         initiate the start callback else null
         */
        Callbacks tryGetCallbacks(Callbacks callbacks) {
            synchronized (this) {
                if (mIsStopped) {
                    return null;
                }
                if (mCallbacks == null) {
                    return null;
                }
                final Callbacks cb = mCallbacks.get();
                // A different callbacks object means a newer launcher has called initialize, so
                // this loader must not bind to it.
                if ((cb == null) || (cb != callbacks)) {
                    Logger.warn(TAG, "callbacks is null or is change");
                    return null;
                }
                return cb;
            }
        }

        private void bindWorkspace() {
            // mCallbacks is non-null here because startLoader posts a loader only after seeing it
            // set, and this class never sets it back to null.
            final Callbacks callbacks = mCallbacks.get();
            if (callbacks == null) {
                // This launcher has exited and nobody bothered to tell us. Just
                // bail.
                Logger.warn(TAG, "LoaderTask running with no power save launcher");
                return;
            }
            // A copy of the workspace list is handed over on the main thread. The all-apps list and
            // the recommendations are then rebuilt on this worker thread. finishBindingItems is
            // called directly here, not posted.
            List<PowerSaveItemInfo> appsCopy = new ArrayList<>(mAppsList);
            mHandler.post(() -> {
                Callbacks cb = tryGetCallbacks(callbacks);
                // cb != null means the same launcher as callbacks
                if (cb != null) {
                    cb.reforceLoadAppList(appsCopy);
                }
            });
            // The all-apps list is emptied and refilled from the package manager, skipping desk
            // apps, so its order is the query order until a sorted read.
            synchronized (POWER_SAVE_ITEM_INFOS) {
                POWER_SAVE_ITEM_INFOS.clear();
            }
            loadAllApps();
            // Depends only on the desk map filled by loadWorkspace.
            updateRecommendationsApps(mPowerSaveDeskApps);

            Callbacks finalCallbacks = tryGetCallbacks(callbacks);
            if (finalCallbacks != null) {
                finalCallbacks.finishBindingItems();
            }
        }

        boolean isLaunching() {
            return mIsLaunching;
        }
    }

    /**
     * Posts to the same worker handler as the loader, so package tasks and loads run in the order
     * they were posted.
     */
    private void enqueuePackageUpdated(PowerSavePackageUpdatedTask task) {
        ExecutorsEx.getWorker().post(new TaskWrapper(task, "PowerSaveLauncherModel.enqueuePackageUpdated"));
    }

    /**
     * Each entry of the recommendations array has the form package/class; a class starting with a
     * dot is appended to the package, so a.b/.Main becomes a.b.Main. Entries without a slash are
     * skipped, as are components that do not resolve as launcher activities; the result keeps
     * array order.
     */
    private List<PowerSaveItemInfo> getAllRecommendationsApps() {
        String[] recommendationApps = mApp.getApplicationContext().getResources()
                .getStringArray(R.array.recommendations_item_info);
        // An empty array yields an immutable empty list.
        if (recommendationApps.length <= 0) {
            Logger.err(TAG, "getAllRecommendationsApps: recommendationApps.length is less than 0");
            return Collections.emptyList();
        }
        List<PowerSaveItemInfo> allRecommendationsApps = new ArrayList<>(recommendationApps.length);
        PackageManager packageManager = mApp.getApplicationContext().getPackageManager();
        for (int i = 0; i < recommendationApps.length; i++) {
            String[] split = recommendationApps[i].split("/");
            String pkgName = null, clsName = null;
            if (split.length >= 1) {
                pkgName = split[0];
            }
            if (split.length >= 2) {
                clsName = split[1].startsWith(".") ? split[0] + split[1] : split[1];
            }
            if (pkgName == null || clsName == null) {
                continue;
            }
            ComponentName componentName = new ComponentName(pkgName, clsName);
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setComponent(componentName);
            ResolveInfo resolveInfo = LauncherPackageManager
                    .resolveActivity(mainIntent, packageManager, PackageManager.GET_META_DATA);
            PowerSaveItemInfo itemInfo = new PowerSaveItemInfo(resolveInfo, mIconCache, mLabelCache);
            if (resolveInfo != null) {
                allRecommendationsApps.add(itemInfo);
            }
        }
        return allRecommendationsApps;
    }

    /**
     * Rebuilds the static recommendations from the resource array, minus apps on the page, keeps
     * the first MAX_RECOMMENDATIONS_SIZE, and tells the add screen to refresh. Example: six
     * candidates with one on the page leave five, and the loop removes index 4, leaving four.
     */
    private void updateRecommendationsApps(Map<ComponentName, String> powerSaveDeskApps) {
        List<PowerSaveItemInfo> allRecommendationsApps = getAllRecommendationsApps();
        if (allRecommendationsApps == null) {
            return;
        }
        removeHasShowDeskApps(powerSaveDeskApps, allRecommendationsApps);
        int recommendationsSize = getRecommendationsAppList() == null ? 0 : getRecommendationsAppList().size();
        // Removing from the tail keeps the lower indices valid; with four or fewer entries the
        // loop does not run, so an immutable empty list is never changed.
        for (int i = recommendationsSize - 1; i >= MAX_RECOMMENDATIONS_SIZE; i--) {
            sRecommendationsAppList.remove(i);
        }
        notifyAddUiToRefresh();
    }

    /**
     * Filters the fresh candidate list in place by component, then installs it as the static
     * recommendations list.
     */
    private void removeHasShowDeskApps(Map<ComponentName, String> powerSaveDeskApps,
                                       List<PowerSaveItemInfo> allRecommendationsApps) {
        Iterator<PowerSaveItemInfo> iterator = allRecommendationsApps.iterator();
        while (iterator.hasNext()) {
            PowerSaveItemInfo recommendationsApp = iterator.next();
            if (powerSaveDeskApps.containsKey(recommendationsApp.componentName)) {
                iterator.remove();
            }
        }
        setRecommendationsApps(allRecommendationsApps);
    }

    /**
     * Queries every launcher activity and hands the list to filterDeskApps, which fills the
     * all-apps list; an empty result leaves that list empty.
     */
    private void loadAllApps() {
        PackageManager packageManager = mApp.getApplicationContext().getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = LauncherPackageManager
                .queryIntentActivities(mainIntent, packageManager, PackageManager.GET_META_DATA);
        if (apps != null && apps.size() > 0) {
            filterDeskApps(apps);
        }
    }

    /**
     * Keeps apps that are not on the page, not flagged by PowerSaveUtilities.isNeedHideAPK or the
     * hidden-icon list, and not hidden by the device owner. Each kept app is added to the shared
     * list with its own refresh broadcast; removals only trim this local query result.
     */
    private void filterDeskApps(List<ResolveInfo> apps) {
        Iterator<ResolveInfo> iterator = apps.iterator();
        while (iterator.hasNext()) {
            ResolveInfo resolveInfo = iterator.next();
            if (resolveInfo == null) {
                continue;
            }
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo == null) {
                continue;
            }
            ApplicationInfo applicationInfo = activityInfo.applicationInfo;
            if (applicationInfo == null) {
                continue;
            }
            String pkgName = applicationInfo.packageName;
            String clsName = activityInfo.name;
            ComponentName componentName = new ComponentName(pkgName, clsName);
            if (mPowerSaveDeskApps.containsKey(componentName) || PowerSaveUtilities.isNeedHideAPK(pkgName)
                    || HiddenIconsManager.getInstance().isHiddenIcon(componentName)) {
                iterator.remove();
            } else {
                if (Utilities.isDeviceOwnerNotShowApp(componentName.getPackageName())) {
                    iterator.remove();
                    continue;
                }
                updateAllAppsList(new PowerSaveItemInfo(resolveInfo, mIconCache, mLabelCache), true);
            }
        }
    }

    /**
     * Swaps the updated item in for every all-apps entry with the same component; nothing is added
     * when no entry matches.
     */
    public static void updateAllAppList(PowerSaveItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        synchronized (POWER_SAVE_ITEM_INFOS) {
            int allAppsListSize = POWER_SAVE_ITEM_INFOS.size();
            for (int k = 0; k < allAppsListSize; k++) {
                ShortcutInfo workspaceItemInfo = POWER_SAVE_ITEM_INFOS.get(k);
                if (workspaceItemInfo == null || workspaceItemInfo.getIntent() == null) {
                    continue;
                }
                ComponentName componentName = workspaceItemInfo.getIntent().getComponent();
                if (componentName == null) {
                    continue;
                }
                if (componentName.equals(itemInfo.componentName)) {
                    POWER_SAVE_ITEM_INFOS.set(k, itemInfo);
                }
            }
        }
    }

    /**
     * Same replacement on the recommendations list, but, unlike updateAllAppList, without taking
     * any lock.
     */
    public static void updateRecommendationsAppsList(PowerSaveItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        int allRecommendationsSize = sRecommendationsAppList.size();
        for (int k = 0; k < allRecommendationsSize; k++) {
            ShortcutInfo workspaceItemInfo = sRecommendationsAppList.get(k);
            if (workspaceItemInfo.getIntent() == null) {
                continue;
            }
            ComponentName componentName = workspaceItemInfo.getIntent().getComponent();
            if (componentName == null) {
                continue;
            }
            if (componentName.equals(itemInfo.componentName)) {
                sRecommendationsAppList.set(k, itemInfo);
            }
        }
    }

    /**
     * The returned view wraps the live list, and the lock covers only the wrapping, so later
     * changes show through and iteration over the view is not guarded.
     */
    public static List<PowerSaveItemInfo> getUnmodifiableAllAppList() {
        synchronized (POWER_SAVE_ITEM_INFOS) {
            return Collections.unmodifiableList(POWER_SAVE_ITEM_INFOS);
        }
    }

    /**
     * Sorts the shared list itself, by title then id, before wrapping it, so the order seen
     * through getUnmodifiableAllAppList changes too.
     */
    public static List<PowerSaveItemInfo> getUnmodifiableSortedAllAppList() {
        synchronized (POWER_SAVE_ITEM_INFOS) {
            Collections.sort(POWER_SAVE_ITEM_INFOS, new ShortcutNameComparator());
            return Collections.unmodifiableList(POWER_SAVE_ITEM_INFOS);
        }
    }

    /**
     * @param inputString match name
     * @return list that match title
     */
    public static List<PowerSaveItemInfo> getAllAppListMatchTitle(String inputString) {
        // Titles are lower-cased with the default locale but the input is used as given, so only
        // lower-case input matches without regard to case: cam matches Camera, Cam does not. Empty
        // input returns an empty list.
        synchronized (POWER_SAVE_ITEM_INFOS) {
            Locale locale = Locale.getDefault();
            List<PowerSaveItemInfo> copy = new ArrayList<>(POWER_SAVE_ITEM_INFOS.size());
            if (TextUtils.isEmpty(inputString)) {
                return copy;
            }
            for (PowerSaveItemInfo itemInfo : POWER_SAVE_ITEM_INFOS) {
                if (itemInfo != null && itemInfo.getTitle() != null
                        && itemInfo.getTitle().toString().toLowerCase(locale)
                        .indexOf(inputString)
                        >= 0) {
                    copy.add(itemInfo);
                }
            }
            return copy;
        }
    }

    /**
     * Builds a page item at the given cell from the intent in EXTRA_SHORTCUT_INTENT. An inner
     * intent without a component gives empty; a component whose package is not found still gives
     * an item, only without a title.
     */
    public Optional<PowerSaveItemInfo> infoFromShortcutIntent(Context context, Intent data, int cellX, int cellY) {
        if (context == null || data == null) {
            Logger.warn(TAG, "infoFromShortcutIntent: "
                    + "context is null or data is null " + "return");
            return Optional.empty();
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = (Intent) IntentUtils.getIntentParcelableExtra(data, Intent.EXTRA_SHORTCUT_INTENT);
        if (intent != null && intent.getComponent() != null) {
            PowerSaveItemInfo itemInfo = new PowerSaveItemInfo();
            itemInfo.mIntent = intent;
            itemInfo.setCellX(cellX).setCellY(cellY);
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "infoFromShortcutIntent: cellX is %d cellY is %d",
                    itemInfo.getCellX(), itemInfo.getCellY()));
            ComponentName componentName = intent.getComponent();
            Logger.info(TAG, String.format(Locale.ENGLISH, "infoFromShortcutIntent: componentName is %s",
                    componentName));
            ActivityInfo activityInfo = null;
            try {
                activityInfo = LauncherPackageManager
                        .getActivityInfo(componentName, packageManager, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // If shortcut do not find the package, just add it for avoiding
                // loss.
                Logger.info(TAG, "infoFromShortcutIntent: Package not found.");
            }
            itemInfo.componentName = componentName;
            // The SIM toolkit component gets a fixed title when its intent does not resolve;
            // otherwise the title comes from the activity info, if one was found.
            if ("com.android.stk".equalsIgnoreCase(componentName.getPackageName())
                    && LauncherPackageManager.resolveActivity(intent, packageManager, 0) == null) {
                itemInfo.setTitle(context.getResources().getString(R.string.SIM_Toolkit));
            } else if (activityInfo != null) {
                itemInfo.setTitle(GetOemName.getOemName(activityInfo, packageManager));
            }
            return Optional.of(itemInfo);
        } else {
            Logger.warn(TAG, "infoFromShortcutIntent: " + "intent or ComponentName is null, return");
            return Optional.empty();
        }
    }

    /**
     * Cell -1, -1 marks the item as unplaced until updatePowerSaveItemInfoFromDb or
     * handelUpdatePackage copies a real cell onto it. The intent gets the same category, flags and
     * package as a page launch intent, and the SIM toolkit package gets a fixed title.
     */
    private PowerSaveItemInfo infoFromResolveInfo(ResolveInfo resolveInfo, Context context) {
        PowerSaveItemInfo itemInfo = new PowerSaveItemInfo();
        itemInfo.setCellX(-1).setCellY(-1);

        ActivityInfo info = resolveInfo.activityInfo;
        String clsName = info.name;
        String pkgName = info.packageName;
        ComponentName componentName = new ComponentName(pkgName, clsName);
        itemInfo.componentName = componentName;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.setComponent(componentName);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mainIntent.setPackage(pkgName);

        itemInfo.mIntent = mainIntent;
        if ("com.android.stk".equalsIgnoreCase(componentName.getPackageName())) {
            itemInfo.setTitle(context.getResources().getString(R.string.SIM_Toolkit));
        } else {
            itemInfo.setTitle(GetOemName.getOemName(resolveInfo, context.getPackageManager()));
        }
        return itemInfo;
    }

    /**
     * Joins the page items' package names with semicolons, for example p1;p2, on the calling
     * thread, then writes the string on a worker thread. Items without a component are skipped,
     * and a package with several items appears several times.
     */
    private void notifySafelistToSettingsProvider(final Context context) {
        final ContentResolver cr = context.getContentResolver();
        StringBuilder defaultSafelist = new StringBuilder(256);
        int itemCount = mAppsList == null ? 0 : mAppsList.size();
        for (int i = 0; i < itemCount; i++) {
            if (mAppsList.get(i) == null || mAppsList.get(i).getIntent() == null
                    || mAppsList.get(i).getIntent().getComponent() == null) {
                continue;
            }
            String packageName = mAppsList.get(i).getIntent().getComponent().getPackageName();
            if (defaultSafelist.length() > 0) {
                defaultSafelist.append(";");
            }
            defaultSafelist.append(packageName);
        }
        final String defaultSafelistString = defaultSafelist.toString();

        Runnable runnable = () -> writeSafeListToSettingsPorvder(defaultSafelistString, cr);
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(runnable, "PowerSaveLauncherModel.notifySafelistToSettingsProvider"));
    }

    /**
     * Appends the global list after the page list: page a;b with global c gives a;b;c, an empty
     * page gives c, and an empty global leaves the page list alone. The result goes to the secure
     * setting.
     */
    private void writeSafeListToSettingsPorvder(String defaultSafelistString, ContentResolver cr) {
        String superPowerWhiteApp = Settings.Global.getString(cr, SUPERPOWER_NOTIFICATION_SAFE_LIST);
        String safelist = defaultSafelistString;
        if (!TextUtils.isEmpty(superPowerWhiteApp)) {
            safelist = TextUtils.isEmpty(defaultSafelistString) ? superPowerWhiteApp
                    : safelist + ";" + superPowerWhiteApp;
        }
        boolean result = Settings.Secure.putString(cr, POWER_SAVE_NOTIFICATION_SAFE_LIST, safelist);
        Logger.info(TAG, String.format(Locale.ENGLISH, "writeSafeListToSettingsPorvder: result:%b", result));
    }

    @Override
    public void onPackageRemoved(UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.warn(TAG, "onPackageRemoved userAppPackage is null");
            return;
        }
        Logger.ii(TAG, String.format(Locale.ENGLISH, "onPackageRemoved:%s", userAppPackage));
        // Package events are ignored while the power-save launcher is not active; otherwise one
        // removal task is queued for the package.
        if (!LauncherApplication.isInPowerSaveLauncher()) {
            Logger.err(TAG, "onPackageRemoved: not inPowerSaveLauncher");
            return;
        }
        enqueuePackageUpdated(new PowerSavePackageUpdatedTask(PowerSavePackageUpdatedTask.OP_REMOVE,
                new String[] {userAppPackage.getPackageName()}));
    }

    @Override
    public void onPackageAdded(UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.warn(TAG, "onPackageAdded userAppPackage is null");
            return;
        }
        Logger.ii(TAG, String.format(Locale.ENGLISH, "onPackageAdded:%s", userAppPackage));
        // Only queues an OP_ADD task, which adds the package to the all-apps list, not to the
        // page.
        if (!LauncherApplication.isInPowerSaveLauncher()) {
            Logger.err(TAG, "onPackageAdded: not inPowerSaveLauncher");
            return;
        }
        enqueuePackageUpdated(new PowerSavePackageUpdatedTask(PowerSavePackageUpdatedTask.OP_ADD,
                new String[] {userAppPackage.getPackageName()}));
    }

    @Override
    public void onPackageChanged(UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.warn(TAG, "onPackageChanged userAppPackage is null");
            return;
        }
        Logger.ii(TAG, String.format(Locale.ENGLISH, "onPackageChanged:%s", userAppPackage));
        // Queues an OP_UPDATE task, which refreshes the package's items or drops them if no
        // launcher activity remains.
        if (!LauncherApplication.isInPowerSaveLauncher()) {
            Logger.err(TAG, "onPackageChanged: not inPowerSaveLauncher ");
            return;
        }
        enqueuePackageUpdated(new PowerSavePackageUpdatedTask(PowerSavePackageUpdatedTask.OP_UPDATE,
                new String[] {userAppPackage.getPackageName()}));
    }

    @Override
    public void onShortcutsChanged(String packageName, List<ShortcutInfoCompat> shortcuts,
                                   UserHandleCompat user) {
        // unused
    }

    @Override
    public void onPackagesAvailable(String[] pkgNameList, UserHandleCompat user, boolean replacing) {
        Logger.ii(TAG, String.format(Locale.ENGLISH,
                "onPackagesAvailable packageNames=%s, user=%s, isReplacing=%b",
                Arrays.toString(pkgNameList), user, replacing));
        if (!LauncherApplication.isInPowerSaveLauncher()) {
            Logger.err(TAG, "onPackagesAvailable: not inPowerSaveLauncher");
            return;
        }
        // Packages that become available are only added to the all-apps list, not put back on the
        // page.
        enqueuePackageUpdated(new PowerSavePackageUpdatedTask(PowerSavePackageUpdatedTask.OP_AVAILABLE, pkgNameList));
    }

    @Override
    public void onPackagesUnavailable(String[] pkgNameList, UserHandleCompat user, boolean replacing) {
        Logger.ii(TAG, String.format(Locale.ENGLISH, "onPackagesUnavailable packageNames=%s, user=%s, isReplacing=%b",
                Arrays.toString(pkgNameList), user, replacing));
        if (!LauncherApplication.isInPowerSaveLauncher()) {
            Logger.err(TAG, "onPackagesUnavailable: not inPowerSaveLauncher");
            return;
        }
        // updatePackage treats a package with no launcher activity left as removed, so unavailable
        // apps leave the in-memory lists while their table rows stay.
        enqueuePackageUpdated(new PowerSavePackageUpdatedTask(PowerSavePackageUpdatedTask.OP_UNAVAILABLE, pkgNameList));
    }

    @Override
    public void onPackagesSuspended(String[] pkgNameList, UserHandleCompat user) {
        // unused
    }

    @Override
    public void onPackagesUnsuspended(String[] pkgNameList, UserHandleCompat user) {
        // unused
    }

    /**
     * Returns the live static list itself, not a copy.
     */
    public static List<PowerSaveItemInfo> getRecommendationsAppList() {
        return sRecommendationsAppList;
    }

    private static void setRecommendationsApps(List<PowerSaveItemInfo> allRecommendationsApps) {
        sRecommendationsAppList = allRecommendationsApps;
    }

    /**
     * compares items by title, then by id
     */
    public static class ShortcutNameComparator implements Comparator<PowerSaveItemInfo>, Serializable {
        private static final long serialVersionUID = 1;

        @Override
        public final int compare(PowerSaveItemInfo a, PowerSaveItemInfo b) {
            // A null argument on either side compares as greater, and a missing title on either
            // side falls through to the id comparison.
            if (COLLATOR == null || a == null || b == null) {
                return 1;
            }
            int result = 0;
            if (a.getTitle() != null && b.getTitle() != null) {
                // Titles are trimmed and compared with the collator, so the order follows the
                // default locale at class load; equal titles are then ordered by id.
                result = COLLATOR.compare(a.getTitle().toString().trim(), b.getTitle().toString().trim());
            }
            if (result == 0) {
                return Long.compare(a.getId(), b.getId());
            }
            return result;
        }
    }

    /**
     * callback call back
     */
    public interface Callbacks {
        /**
         * reload the app list
         *
         * @param list apps
         */
        void reforceLoadAppList(List<PowerSaveItemInfo> list);

        /**
         * flush finished
         */
        void finishBindingItems();
    }
}
