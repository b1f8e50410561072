/*
 * Tracks download placeholder items for the PC launcher and keeps them in step with the launcher
 * database. A lazily created singleton owns one PcHwAppMarketDownloadModel, which initialize
 * builds and registers as a broadcast receiver. Most instance methods forward to that model and do
 * nothing while it is still null, so initialize has to run first. Shortcut and widget placeholders
 * from loading are added to the model's idle lists, and those with status 10 are also recorded as
 * installing so that isDownloadPackageInstalling can find them. Static helpers toggle the download
 * state when an icon is tapped, turn rows into normal apps or widgets once their package or
 * provider is installed, and delete placeholder rows of removed packages from the other launcher's
 * favorites table.
 */
package com.huawei.android.launcher.productive.download;

import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.download.DownloadAppWidgetInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.LauncherDownloadModel;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.utils.BroadcastReceiverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.os.SystemPropertiesEx;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download cut manager for the PC launcher.
 */
public class PcDownloadCutManager {
    /**
     * Each flag is read from a system property once, when the class loads, and defaults to false
     * when the property is absent.
     */
    public static final boolean IS_COTA_PAI_ENABLED = SystemPropertiesEx.getBoolean("ro.config.hw_cota", false);
    public static final boolean IS_SINGLE_PAI_ENABLED =
            SystemPropertiesEx.getBoolean("ro.config.only_google_pai_show", false);
    /**
     * True when either PAI property is set; deleteOneItemByPackageName combines it with
     * IS_OOBE_ENABLED to decide whether rows of download types other than 1 and 5 are deleted.
     */
    public static final boolean IS_PAI_ENABLED = IS_COTA_PAI_ENABLED || IS_SINGLE_PAI_ENABLED;
    public static final boolean IS_OOBE_ENABLED = SystemPropertiesEx.getBoolean("ro.config.hw_cota", false);
    private static final boolean IS_DEBUG_OOBE_ENABLED =
            SystemPropertiesEx.getBoolean("ro.config.hw_launcher_debug_oobe", false);
    private static final boolean IS_DEBUG_PAI_ENABLED =
            SystemPropertiesEx.getBoolean("ro.config.hw_launcher_debug_pai", false);
    private static final String GMSVERSION = SystemPropertiesEx.get("ro.com.google.gmsversion");
    private static final String TAG = "PcDownloadCutManager ";
    private static PcDownloadCutManager sInstance = null;
    /**
     * Keyed by download app type; initialize stores the app market model under key 1, the same
     * type value the item checks below accept.
     */
    private Map<Integer, LauncherDownloadModel> mLauncherModelHashMap = new HashMap<>(16);
    /**
     * Stays null until initialize gets three non-null arguments; the forwarding methods test it
     * first, so calls made earlier are silent no-ops.
     */
    private PcHwAppMarketDownloadModel mHwAppMarketDownloadModel = null;

    private PcDownloadCutManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; later calls return
     * the same object.
     */
    public static synchronized PcDownloadCutManager getInstance() {
        if (sInstance == null) {
            sInstance = new PcDownloadCutManager();
        }
        return sInstance;
    }

    /**
     * Initialize manager information.
     *
     * @param application application instance
     * @param iconCache IconCache
     * @param appsModel PcLauncherModel
     */
    public void initialize(LauncherApplication application, IconCache iconCache, PcLauncherModel appsModel) {
        // A null argument leaves the manager uninitialized and logs nothing, so every later
        // forwarding call keeps doing nothing.
        if (application == null || iconCache == null || appsModel == null) {
            return;
        }
        Logger.info(TAG, "start to initialize.");
        // The model gets the PC model before it is registered, and the receiver is registered on
        // the launcher that appsModel returns. Each call builds a new model and replaces the
        // previous field value.
        mHwAppMarketDownloadModel = new PcHwAppMarketDownloadModel(application, iconCache);
        mHwAppMarketDownloadModel.setPcModel(appsModel);
        mLauncherModelHashMap.put(1, mHwAppMarketDownloadModel);
        PcModelWriter.getLauncherPolicy()
            .registerReceiver(appsModel.getLauncher(), 0, mHwAppMarketDownloadModel);
    }

    /**
     * Logs both flags, then connects the OOBE service and requests the task info through
     * getOobeTaskInfo below.
     */
    public void initDownloadTaskInfo() {
        Logger.info(TAG, "initDownloadTaskInfo OOBE: " + IS_OOBE_ENABLED + ", PAI: " + IS_PAI_ENABLED);
        getOobeTaskInfo();
    }

    public void clearHwAppMarketDownload() {
        Logger.info(TAG, "clearHwAppMarketDownload");
        // Counterpart of the connectOobeService call in getOobeTaskInfo; has no effect before
        // initialize.
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.disconnectOobeService();
        }
    }

    /**
     * Unregister broadcast for hw appMarket
     *
     * @param appsModel PcLauncherModel
     */
    public void unRegisterHwAppMarketDownBroadcast(PcLauncherModel appsModel) {
        // Checked because the launcher to unregister from comes from appsModel.getLauncher().
        if (appsModel == null) {
            Logger.warn(TAG, "unRegisterHwAppMarketDownBroadcast input param is null.");
            return;
        }

        Logger.info("unRegisterHwAppMarketDownBroadcast begin");
        BroadcastReceiverUtil.unregisterReceiverSafely(appsModel.getLauncher(), mHwAppMarketDownloadModel);
        Logger.info("unRegisterHwAppMarketDownBroadcast end");
    }

    private void getOobeTaskInfo() {
        if (mHwAppMarketDownloadModel != null) {
            // Connects the service before the task info is requested on the same model.
            mHwAppMarketDownloadModel.connectOobeService();
            mHwAppMarketDownloadModel.getOobeTaskInfo();
        }
    }

    /**
     * Forward the launcher idle event to the hw appMarket model.
     */
    public void addLauncherIdle() {
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.addLauncherIdle();
        }
    }

    /**
     * Set launcher instance to hw appMarket model.
     *
     * @param launcher PcHomeLauncher instance
     */
    public void setLauncherExtra(PcHomeLauncher launcher) {
        if (mHwAppMarketDownloadModel != null) {
            // This initializes the model with the launcher, which is separate from the manager's
            // initialize, so it only has an effect after initialize has created the model.
            mHwAppMarketDownloadModel.initialize(launcher);
        }
    }

    /**
     * Set downloadCut current task info when launcher is start.
     *
     * @param callbacks LauncherModel callbacks
     */
    public void setDownloadStart(LauncherModel.Callbacks callbacks) {
        if (callbacks != null) {
            if (mHwAppMarketDownloadModel != null) {
                // Hands the callbacks the shortcut placeholders (data) and the widget placeholders
                // (widget_data) that the model currently holds.
                callbacks.setDownloadStart(mHwAppMarketDownloadModel.getPcAllIdleAppsList().data);
                callbacks.setDownloadWidgetStart(
                    ((PcLauncherDownloadModel) mHwAppMarketDownloadModel).getPcAllIdleAppsList().widget_data);
            }
        }
    }

    /**
     * Add downloadCut application for DownloadCutInfo.
     *
     * @param info application info
     */
    public void addDownloadCutApp(final ShortcutInfo info) {
        // check if the info is a download cut info
        if (!(info instanceof DownloadCutInfo)) {
            return;
        }
        // Only DownloadCutInfo instances get past this point; any other ShortcutInfo is ignored
        // without logging.
        DownloadCutInfo downloadInfo = (DownloadCutInfo) info;

        // check if type of the info is app market app
        if (downloadInfo.getDownloadAppType() != 1) {
            Logger.err(TAG, "addDownloadCutApp app type of the downloadcut info is error.");
            return;
        }

        final int downloadStatus = downloadInfo.getDownloadStatus();
        if (mHwAppMarketDownloadModel != null) {
            // Every accepted item goes into the idle list whatever its status. Only status 10 also
            // adds (downloadAppId, user) to the installing set. Because
            // isDownloadPackageInstalling looks up a package name, an item matches later only when
            // its downloadAppId equals that package name.
            mHwAppMarketDownloadModel.getPcAllIdleAppsList().data.add(info);
            if (downloadStatus == 10) {
                UserAppPackage appPackage = new UserAppPackage(downloadInfo.getDownloadAppId(), info.getUser());
                ((PcLauncherDownloadModel) mHwAppMarketDownloadModel).getPcAllIdleAppsList().addInstalling(appPackage);
            }
        }
    }

    /**
     * Add downloadCut application for DownloadAppWidgetInfo.
     *
     * @param info launcher application widget info
     */
    public void addDownloadAppWidget(final LauncherAppWidgetInfo info) {
        // Non-download widgets return quietly, before anything is logged.
        if (!(info instanceof DownloadAppWidgetInfo)) {
            return;
        }

        Logger.info(TAG, "addDownloadAppWidget info: " + info.intent.toString());
        DownloadAppWidgetInfo widgetInfo = (DownloadAppWidgetInfo) info;

        // check if type of the widget info is app market app
        if (widgetInfo.downloadWidgetType != 1) {
            Logger.err(TAG, "addDownloadCutApp app type of the download widget info is error.");
            return;
        }

        final int downloadStatus = widgetInfo.downloadStatus;
        if (mHwAppMarketDownloadModel != null) {
            // Mirrors addDownloadCutApp, but uses widget_data and the widget's public
            // downloadAppid field.
            mHwAppMarketDownloadModel.getPcAllIdleAppsList().widget_data.add(info);
            if (downloadStatus == 10) {
                UserAppPackage appPackage = new UserAppPackage(widgetInfo.downloadAppid, info.getUser());
                ((PcLauncherDownloadModel) mHwAppMarketDownloadModel).getPcAllIdleAppsList().addInstalling(appPackage);
            }
        }
    }

    /**
     * Clear all downloadCut information.
     */
    public void clearItems() {
        // Clears the model's items; does nothing before initialize.
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.clearItems();
        }
    }

    /**
     * Check if the download package is installing.
     *
     * @param packageName package name of app
     * @param userHandleCompat UserHandleCompat
     * @return true if input package is installing
     */
    public boolean isDownloadPackageInstalling(final String packageName, final UserHandleCompat userHandleCompat) {
        // Returns false before initialize. Otherwise it looks for the (package, user) pair that
        // addDownloadCutApp or addDownloadAppWidget recorded for status 10.
        return mHwAppMarketDownloadModel != null && mHwAppMarketDownloadModel.getPcAllIdleAppsList().findInstalling(
            new UserAppPackage(packageName, userHandleCompat));
    }

    /**
     * Judge if to start activity according to download view.
     *
     * @param context Context
     * @param v download view
     * @param tag The info of the tag of the view
     */
    public static void startDownloadActivityInfo(Context context, View v, Object tag) {
        // A tap is handled only for a DownloadCutInfo tag of download app type 1 shown in a
        // BubbleTextView; every other case returns or logs without acting.
        if (!(tag instanceof DownloadCutInfo) || v == null || context == null) {
            return;
        }
        DownloadCutInfo info = (DownloadCutInfo) tag;
        if (info.getDownloadAppType() != 1) {
            return;
        }

        if (v instanceof BubbleTextView) {
            startHwAppMarketAppActivity(context, (BubbleTextView) v, info);
        } else {
            Logger.info(TAG, "startDownloadActivityInfo not bubbleTextView ");
        }
    }

    private static void startHwAppMarketAppActivity(Context context, BubbleTextView bubbleTextView, DownloadCutInfo info) {
        // The view's status flips between two states, with a broadcast each time. Status 1 sends
        // broadcast code 6 and sets the view to 4 with the pause label. Status 4 sends code 16 and
        // sets it back to 1 with the waiting label. Two taps starting from 1 therefore end at 1,
        // and any other status only logs.
        if (bubbleTextView.getDownloadStatus() == 1) {
            // add pause download for switch icon
            PcHwAppMarketDownloadModel.sendDownloadStatusBroadCast(context,
                6, info.getDownloadAppId(), info.getUser());
            bubbleTextView.setDownloadStatusAndTitle(4,
                context.getResources().getString(R.string.download_cut_pause_download_label));
        } else if (bubbleTextView.getDownloadStatus() == 4) {
            // add begin download for switch icon
            PcHwAppMarketDownloadModel.sendDownloadStatusBroadCast(context,
                16, info.getDownloadAppId(), info.getUser());
            bubbleTextView.setDownloadStatusAndTitle(1,
                context.getResources().getString(R.string.download_cut_waiting_download_label));
        } else {
            Logger.info(TAG, "startHwAppMarketAppActivity other download status");
        }
    }

    /**
     * judge if the download application can be dropped into the recycle bin.
     *
     * @param info shortcutInfo.
     * @return true if the download application can not be removed.
     */
    public static boolean isDownloadAppNotRemovable(ItemInfo info) {
        if (!(info instanceof ShortcutInfo)) {
            return false;
        }

        // Without an active application the install check cannot run, so the item is reported as
        // removable.
        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        if (launcherApplication == null) {
            return false;
        }

        // True only for a DownloadCutInfo with item type 6 and download app type 2 whose intent
        // package is not installed. For example, a type 2 placeholder whose package is already
        // installed returns false and can be removed. Unlike the update helpers, this reads
        // intent.getPackage(), not the component's package.
        return (info instanceof DownloadCutInfo && info.getItemType() == 6
            && ((DownloadCutInfo) info).getDownloadAppType() == 2
            && info.getIntent() != null
            && !PackageManagerHelper.isApkInstalled(launcherApplication, info.getIntent().getPackage()));
    }

    /**
     * Check if the downloadApp is already installed, if it is then update it to a normal app in database
     *
     * @param context Context
     * @param c Cursor
     * @param launcherType Launcher type
     * @param appType AppType
     * @param compat UserHandle
     * @return DownloadUpdateInfo- null if no need to update or update failed,
     *     otherwise return new itemType which need to be updated from sql.
     */
    public static DownloadUpdateInfo checkAndUpdateDownloadApp(Context context, Cursor c,
            int launcherType, int appType, UserHandleCompat compat) {
        if (context == null || c == null) {
            Logger.warn(TAG, "checkAndUpdateDownloadApp input param context or cursor is null.");
            return null;
        }

        // The column is read before appType is tested, so the cursor must be on a valid row and
        // must have a downloadAppType column even when appType is not 6.
        final int downloadAppType = c.getInt(c.getColumnIndex("downloadAppType"));
        if (appType != 6) {
            return null;
        }
        // Only these download app types need to be checked.
        if (downloadAppType != 2
            && downloadAppType != 5
            && downloadAppType != 1) {
            return null;
        }

        Intent intent = null;
        try {
            // An empty intent string returns null from inside the try. A parse failure is only
            // logged and leaves intent null, which the check after the try then rejects.
            final String intentString = c.getString(c.getColumnIndex("intent"));
            if (TextUtils.isEmpty(intentString)) {
                return null;
            }
            intent = Intent.parseUri(intentString, 0);
        } catch (URISyntaxException e) {
            Logger.err(TAG, "checkAndUpdateItemInfo, parse uri exception when get the intent");
        }

        if (intent == null || intent.getComponent() == null) {
            Logger.warn(TAG, "intent or it getComponent is null.");
            return null;
        }
        final String pkgName = intent.getComponent().getPackageName();

        // check if app is already existed.
        if (!PackageManagerHelper.isAppInstalled(context, new UserAppPackage(pkgName, compat))) {
            Logger.warn(TAG, "The app: " + pkgName + " is not installed.");
            return null;
        }

        Logger.info(TAG, "The download app: " + pkgName + " is already installed, change the itemType to normal app.");
        DownloadUpdateInfo updateInfo = new DownloadUpdateInfo();
        // Worked case: launcherType 4 gives itemType 1, and any other launcher type, such as 0,
        // gives itemType 0.
        if (launcherType == 4) {
            updateInfo.mItemType = 1;
        } else {
            updateInfo.mItemType = 0;
        }

        ContentValues values = new ContentValues();
        values.put("itemType", updateInfo.getItemType());
        final long id = c.getInt(c.getColumnIndex("_id"));
        // Only itemType is written, to the row with this _id. The returned info keeps mAppWidgetId
        // at its default 0.
        PcModelWriter.updateItemInDatabaseDirect(context, values, id);

        return updateInfo;
    }

    /**
     * Check if the downloadWidget is already installed, if it is then update it to normal widget view
     *
     * @param context Context
     * @param c Cursor
     * @param launcherType Launcher type
     * @param appType AppType
     * @param compat UserHandle
     * @return DownloadUpdateInfo- null if no need to update or update failed,
     *      otherwise return new itemType which need to be updated from sql.
     */
    public static DownloadUpdateInfo checkAndUpdateDownloadWidget(Context context, Cursor c,
            int launcherType, int appType, UserHandleCompat compat) {
        if (context == null || c == null) {
            Logger.warn(TAG, "checkAndUpdateDownloadWidget input param context or cursor is null.");
            return null;
        }

        // Only rows with appType 8 are widget placeholders here; other rows return null before the
        // cursor is read.
        if (appType != 8) {
            return null;
        }

        // Both columns are read before the intent is parsed, so the cursor must be on a valid row.
        final long id = c.getLong(c.getColumnIndex("_id"));
        final String intentString = c.getString(c.getColumnIndex("intent"));
        if (TextUtils.isEmpty(intentString)) {
            return null;
        }
        Intent intent = null;
        try {
            intent = Intent.parseUri(intentString, 0);
        } catch (URISyntaxException e) {
            Logger.err(TAG, "checkAndUpdateItemInfo, parse uri exception when get the intent");
        }

        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        // Provider lookup, widget id binding and the database write all happen in
        // updateToDatabase.
        return updateToDatabase(context, intent, compat, id);
    }

    /**
     * findProvider doubles as the installed check: the row is converted only when the component is
     * among the providers installed for this user's profile.
     */
    public static DownloadUpdateInfo updateToDatabase(Context context, Intent intent, UserHandleCompat compat, long id) {
        if (intent == null || intent.getComponent() == null
            || findProvider(context, intent.getComponent(), compat) == null) {
            Logger.warn(TAG, "updateToDatabase intent or its component is null, or provider is not installed.");
            return null;
        }

        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        if (launcherApplication == null) {
            return null;
        }
        AppWidgetHost appWidgetHost = launcherApplication.getAppWidgetHost();
        if (appWidgetHost == null) {
            Logger.warn(TAG, "appWidgetHost is null.");
            return null;
        }

        // From here on an id is allocated, and each failure path below deletes it again before
        // returning null, so a failed conversion leaves no id held by the host.
        final int appWidgetId = appWidgetHost.allocateAppWidgetId();
        Logger.info(TAG, "The download widget: " + intent.getComponent().toString()
            + " is already installed, update it to normal widget and bind appWidgetId: " + appWidgetId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) {
            Logger.warn(TAG, "appWidgetManger is null.");
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            return null;
        }

        // bindAppWidgetIdIfAllowed returns false when the launcher may not bind this provider, and
        // then the row stays a placeholder.
        if (!appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, intent.getComponent())) {
            Logger.err(TAG, "Bind appWidgetId: " + appWidgetId
                + " to provider: " + intent.getComponent().toString() + " failed.");
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            return null;
        }

        DownloadUpdateInfo updateInfo = new DownloadUpdateInfo();
        updateInfo.mAppWidgetId = appWidgetId;
        // Both itemType 4 and the new appWidgetId are written to the row in one update, so the row
        // and the bound id stay paired.
        updateInfo.mItemType = 4;

        ContentValues values = new ContentValues();
        values.put("itemType", updateInfo.getItemType());
        values.put("appWidgetId", updateInfo.getAppWidgetId());
        PcModelWriter.updateItemInDatabaseDirect(context, values, id);
        return updateInfo;
    }

    /**
     * Scans the providers installed for the user's profile in list order and returns the first one
     * whose component matches by isSameComponentName. It returns null when nothing matches or when
     * any argument is null.
     */
    public static AppWidgetProviderInfo findProvider(Context context, ComponentName provider, UserHandleCompat user) {
        if (context == null || provider == null || user == null) {
            Logger.warn(TAG, "findProvider input param context, provider or user is null.");
            return null;
        }

        List<AppWidgetProviderInfo> providerList = AppWidgetManager.getInstance(context)
            .getInstalledProvidersForProfile(user.getUser());
        final int providerNum = providerList.size();
        for (int i = 0 ; i < providerNum ; i++) {
            AppWidgetProviderInfo info = providerList.get(i);
            if (PackageManagerHelper.isSameComponentName(provider, info.provider)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Delete download item from database.
     *
     * @param packageName package name
     * @param userHandleCompat UserHandleCompat
     */
    public static void deleteDownloadItemsFromDatabase(String[] packageName, UserHandleCompat userHandleCompat) {
        // A null array is logged and ignored; an empty array runs no query.
        if (packageName == null) {
            Logger.warn(TAG, "deleteDownloadItemsFromDatabase input packageName is null.");
            return;
        }

        // Selects the favorites table of the other launcher: launcher type 4 gives the (1, "")
        // URI, and any other type gives the (4, "drawer_") URI. The current launcher's table is
        // not touched here.
        Uri anotherLauncherUri = (Settings.getLauncherType() == 4)
            ? LauncherSettings.Favorites.getFavoriteContentUriNoNotify(1, "")
            : LauncherSettings.Favorites.getFavoriteContentUriNoNotify(4, "drawer_");

        // remove another launcher's database item
        final int packageNames = packageName.length;
        for (int index = 0; index < packageNames; index++) {
            Logger.info(TAG, "when remove package, delete download items in another launcher: " + anotherLauncherUri
                + " for packageName: " + packageName[index]);
            // Each package name runs its own query and its own deletes against that table.
            deleteItemByPackageNameFromDataBase(anotherLauncherUri, packageName[index], userHandleCompat);
        }
    }

    /**
     * The column indexes 0, 1 and 2 rely on the projection order _id, downloadAppId,
     * downloadAppType in deleteItemByPackageNameFromDataBase; reordering that projection breaks
     * this method.
     */
    private static void deleteOneItemByPackageName(Cursor cursor, List<Long> idList, String packageName) {
        long id = cursor.getLong(0);
        final String downloadAppId = cursor.getString(1);
        final int downloadAppType = cursor.getInt(2);

        // PAI / OOBE not deployed and not one of the always cleaned app types, no need to delete
        if (!(IS_PAI_ENABLED || IS_OOBE_ENABLED) && downloadAppType != 1
            && downloadAppType != 5) {
            Logger.info(TAG, "no need to delete download info");
            return;
        }

        // The match is exact and case-sensitive, and a null downloadAppId never matches. Example:
        // with both flags off, a type 2 row is skipped even when its id equals the package, while
        // a type 1 row with id "a.b" is collected for package "a.b".
        if (downloadAppId != null && downloadAppId.equals(packageName)) {
            idList.add(id);
        }
    }

    private static void deleteItemByPackageNameFromDataBase(Uri uri, String packageName,
        UserHandleCompat userHandleCompat) {
        if (uri == null || packageName == null || userHandleCompat == null) {
            Logger.warn(TAG,
                "deleteItemByPackageNameFromDataBase input packageName uri,packageName or userHandleCompat is null.");
            return;
        }

        Application app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return;
        }
        ContentResolver cr = app.getContentResolver();

        Cursor c = null;
        List<Long> idList = new ArrayList<>(16);
        // The user's serial number is stored as profileId, so only rows of that user are scanned.
        final long serialNumber = UserInfoCache.getInstance().getUserSerialNumber(
                UserManagerCompat.getInstance(app), userHandleCompat);
        try {
            // SQL narrows the rows to item types 6 and 8 in the profile; the package and type
            // filtering then happens in Java, row by row.
            c = cr.query(uri,
                    new String[]{"_id", "downloadAppId", "downloadAppType"},
                    "(itemType=? or itemType=?) and profileId=?",
                    new String[]{String.valueOf(6),
                        String.valueOf(8),
                        String.valueOf(serialNumber)},
                    null);

            if (c != null) {
                // Ids are collected during the whole scan, and the deletes run only after it ends,
                // one delete call per id.
                while (c.moveToNext()) {
                    deleteOneItemByPackageName(c, idList, packageName);
                }
            }

            final int size = idList.size();
            if (size > 0) {
                Logger.info(TAG, "delete " + size + " items from another launcher for packageName: " + packageName);
                for (int index = 0; index < size; index++) {
                    cr.delete(uri, "_id=?", new String[]{String.valueOf(idList.get(index))});
                }
            }
        } catch (SQLiteException ex) {
            Logger.err(TAG, "delete download items from database. Database error.");
        } catch (Exception e) {
            Logger.err(TAG, "delete download items from database. Unknown error.");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Class to save data which need to be updated from sql.
     */
    public static class DownloadUpdateInfo {
        /**
         * Set directly by the enclosing class's static methods. The database column is the
         * itemType value for the item's row.
         */
        private int mItemType;
        /**
         * Set only when a widget is converted; for app conversions it keeps its default 0.
         */
        private int mAppWidgetId;

        public int getItemType() {
            return mItemType;
        }

        public int getAppWidgetId() {
            return mAppWidgetId;
        }
    }
}
