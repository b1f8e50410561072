/*
 * Tracks which launcher items a cota layout config has added (app components, widgets and shortcut
 * ids) and stores them in the "launcher_flag" shared preferences as ';'-joined strings, so the
 * next load can tell old items from new ones. During a layout load, initCota must run first: it
 * resets every cache, reloads the last recorded items and deletes those whose apps or shortcuts
 * are gone. Callers then record parsed items, test and mark cells in per-screen occupancy grids
 * that are built lazily from the database, map symbolic screen names to screen ids, and add or
 * remove screens. Replacement pairs gathered from the XML are swapped in the favorites table
 * afterwards. A force-load flag and version kept in settings, plus a confirmation dialog, decide
 * when the whole layout is reset, and they gate the theme configuration update.
 */
package com.huawei.android.launcher.cota;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.android.hwtheme.HwThemeManagerEx;
import com.huawei.android.launcher.CustomizedXmlPath;
import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ProcessUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cota manager.
 *
 */
public class CotaManager {
    /**
     * flag is debug cota.
     */
    public static final boolean IS_COTA_DEBUG = SystemPropertiesEx.getBoolean("ro.config.hw_launcher_debug", false);
    private static final String TAG = "CotaManager";
    /**
     * Created lazily by getsIntance and never reset, so field state outlives a single load until
     * initCota clears it.
     */
    private static CotaManager sIntance = null;

    /**
     * Columns read for each home-screen row when a grid is filled; the cursor overload looks up
     * only the cell and span columns, by name.
     */
    private static final String[] PROJECTION_SCREEN_OCCUPID =
            new String[] {"_id", "cellX", "cellY", "spanX", "spanY"};

    /**
     * Also the value read when the key is missing from either store, so a shared-preferences copy
     * that is gone, as after the app data is cleared, reads as this value.
     */
    private static final int FLAG_USER_CLEAR_DATA = 0;
    /**
     * Written when the user accepts the force-load dialog; clearLauncherLayoutDataIfNeed resets
     * the layout only when the global flag equals this.
     */
    private static final int FLAG_INIT = 1;
    /**
     * Written once a force load has been offered or handled; the flag getters also return this
     * when the context or resolver is null.
     */
    private static final int FLAG_CLEAR_LAYOUT = 2;

    /**
     * Read from resources in initCota; it chooses which default-page adjustment runs in
     * addLeftScreenInCota, addRightScreenInCota and resetDefaultScreen.
     */
    private boolean mIsSupportedRtl;
    /**
     * Occupancy grids keyed by screen id string and indexed [x][y]. Cells stay null until marked,
     * and null counts as free. Each grid is queried from the database once, then changed only in
     * memory, until initCota clears the map.
     */
    private Map<String, Boolean[][]> mOccupiedMaps = new HashMap<>(16);

    /**
     * Grid size copied from ModelWriter in initCota. Before that both are zero, which gives empty
     * grids and caps every span end at 0.
     */
    private int mCellCountX = 0;
    private int mCellCountY = 0;

    private Context mContext;

    /**
     * The mAll* lists hold everything known (items from the last run plus those recorded now) and
     * are what saveAllCotaItem writes. The mLast* lists hold only what was loaded at initCota and
     * are used to skip items already handled.
     */
    private List<String> mAllAppComponents = new ArrayList<>(32);
    private List<String> mLastAppComponents = new ArrayList<>(8);
    private List<String> mAllWidgetComponents = new ArrayList<>(16);
    private List<String> mLastWidgetComponents = new ArrayList<>(8);
    private List<String> mAllAppShortcuts = new ArrayList<>(16);
    private List<String> mLastAppShortcuts = new ArrayList<>(8);
    /**
     * Loaded from preferences in initCota and returned by getLastAddNewScreenFlag.
     */
    private boolean mLastTimeNewScreenFlag = false;
    /**
     * Only setCurrentAddNewScreenFlag sets this, and saveAllCotaItem writes the preference only
     * when it is true, so a stored true is never written back to false.
     */
    private boolean mCurrentAddNewScreenFlag = false;

    /**
     * Maps each cota item to the existing item it takes the place of. checkCotaReplaceApp fills it
     * and switchCotaAppAndReplaceApp applies and clears it.
     */
    private Map<ReplaceItemInfo, ReplaceItemInfo> mCotaApkReplaceMap = new HashMap<>(8);
    // key: new screen rank, value: new screen id
    private Map<Long, Long> mCotaAddScreens = new HashMap<>(8);
    /**
     * Kept so dismissCotaForceLoadDialog can close it; set back to null after dismissal.
     */
    private AlertDialog mCotaForceLoadDialog = null;
    /**
     * Together with mIsCotaDialogShown this gates updateThemeConfiguration: the theme update runs
     * only when a hot theme refresh was requested and the dialog step is finished, and both flags
     * are then reset.
     */
    private boolean mIsThemeHotUpdate = false;
    private boolean mIsCotaDialogShown = false;

    /**
     * Private, so instances come only from getsIntance.
     */
    private CotaManager() {
        Logger.verbose("CotaManager Construction method");
    }

    /**
     * Init the cota state.
     *
     * @param context the context
     */
    public void initCota(Context context) {
        // A null context keeps the previous context and RTL setting, while all the other state
        // below is still reset.
        if (context != null) {
            mContext = context;
            mIsSupportedRtl = RtlUtil.isRtl(context.getResources());
        }

        // Cached grids are dropped so they are rebuilt from the database at the grid size read
        // next; a grid created at an older size could be indexed out of bounds.
        mOccupiedMaps.clear();
        mCellCountX = ModelWriter.getCellCountX();
        mCellCountY = ModelWriter.getCellCountY();
        mAllAppComponents.clear();
        mLastAppComponents.clear();
        mAllWidgetComponents.clear();
        mLastWidgetComponents.clear();
        mAllAppShortcuts.clear();
        mLastAppShortcuts.clear();
        // Order matters: the lists are cleared before they are refilled from preferences, and the
        // uninstall pass must come after that because it reads the mLast* lists it has just
        // loaded.
        getLastRecordCotaItems();
        getLastAddNewScreenFlagFromSp();
        removeUninstalledCotaItem();
        // Replacement pairs and added screens belong to one load only, so they start empty for
        // each one.
        mCotaApkReplaceMap.clear();
        mCotaAddScreens.clear();
    }

    /**
     * Get the single instance.
     *
     * @return The single instance.
     */
    public static synchronized CotaManager getsIntance() {
        // The check-then-create runs under the method's class lock, so concurrent first calls
        // still produce one instance.
        if (sIntance == null) {
            sIntance = new CotaManager();
        }
        return sIntance;
    }

    private void removeUninstalledCotaItem() {
        // Each helper deletes the matching launcher items through LauncherCustProvider before it
        // returns the keys it removed.
        List<String> uninstalledApps = getRemovedCotaAppItems();
        Logger.info(TAG, String.format(Locale.ENGLISH, "removed uninstalled apps: %s", uninstalledApps));
        List<String> uninstalledWidgets = getRemovedCotaWidgetItems();
        Logger.info(TAG, String.format(Locale.ENGLISH, "removed uninstalled widget: %s", uninstalledWidgets));
        List<String> uninstalledShortcus = getRemovedCotaShortcutItems();
        Logger.info(TAG, String.format(Locale.ENGLISH, "removed uninstalled shortcuts: %s", uninstalledShortcus));

        // Removing the keys from both lists keeps them out of the next saveAllCotaItem and out of
        // the isLastCotaItem checks; removeAll drops every equal entry.
        mAllAppComponents.removeAll(uninstalledApps);
        mLastAppComponents.removeAll(uninstalledApps);

        mAllWidgetComponents.removeAll(uninstalledWidgets);
        mLastWidgetComponents.removeAll(uninstalledWidgets);

        mAllAppShortcuts.removeAll(uninstalledShortcus);
        mLastAppShortcuts.removeAll(uninstalledShortcus);
    }

    /**
     * Scans shortcut ids from the last run. An id missing from the shortcut database has its
     * launcher item deleted through the intent built from that id and is returned. Empty ids are
     * skipped and kept.
     */
    private List<String> getRemovedCotaShortcutItems() {
        List<String> uninstalledShortcuts = new ArrayList<>(8);

        int length = mLastAppShortcuts.size();
        for (int i = 0; i < length; i++) {
            String shortcutId = mLastAppShortcuts.get(i);
            if (TextUtils.isEmpty(shortcutId)) {
                continue;
            }

            if (!LauncherShortcutManager.isExistsInShortcutDb(CustUtils.getLauncherDatabase(), shortcutId)) {
                LauncherCustProvider.deleteItemByIntent(CustUtils.getLauncherShortIntent(shortcutId, mContext));
                uninstalledShortcuts.add(shortcutId);
            }
        }
        return uninstalledShortcuts;
    }

    /**
     * For each widget recorded last time whose package is not installed, deletes the item matched
     * by an intent that carries only the widget component, and returns the flattened name.
     */
    private List<String> getRemovedCotaWidgetItems() {
        List<String> uninstalledWidgets = new ArrayList<>(8);

        int length = mLastWidgetComponents.size();
        for (int i = 0; i < length; i++) {
            String componentName = mLastWidgetComponents.get(i);
            if (TextUtils.isEmpty(componentName)) {
                continue;
            }

            // unflattenFromString returns null for a string without '/', so such entries are
            // skipped and stay in both lists.
            ComponentName appWidget = ComponentName.unflattenFromString(componentName);
            if (appWidget == null) {
                continue;
            }

            if (!PackageManagerHelper.isApkInstalled(mContext, appWidget.getPackageName())) {
                Intent intent = new Intent();
                intent.setComponent(appWidget);
                LauncherCustProvider.deleteItemByIntent(intent);
                uninstalledWidgets.add(componentName);
            }
        }
        return uninstalledWidgets;
    }

    /**
     * Works like the widget pass, but the delete intent comes from CustUtils.getPackageIntent with
     * the launcher type read once before the loop.
     */
    private List<String> getRemovedCotaAppItems() {
        int launcherType = Settings.getLauncherType();
        List<String> uninstalledApps = new ArrayList<>(8);

        int length = mLastAppComponents.size();
        for (int i = 0; i < length; i++) {
            String componentName = mLastAppComponents.get(i);
            if (TextUtils.isEmpty(componentName)) {
                continue;
            }
            ComponentName app = ComponentName.unflattenFromString(componentName);
            if (app == null) {
                continue;
            }

            if (!PackageManagerHelper.isApkInstalled(mContext, app.getPackageName())) {
                LauncherCustProvider.deleteItemByIntent(CustUtils.getPackageIntent(app, launcherType));
                uninstalledApps.add(componentName);
            }
        }
        return uninstalledApps;
    }

    /**
     * Each preference holds entries each followed by ';', as saveAllCotaItem writes them. split
     * drops the trailing empty piece, and an unset key gives "" whose single empty piece is
     * skipped. For example "a/.A;b/.B;" adds two entries to both the all and last lists.
     */
    private void getLastRecordCotaItems() {
        SharedPreferences sp =
                LauncherApplication.getActiveInstance().getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        String appList = sp.getString("cota_app_list", "");
        for (String componetName : appList.split(";")) {
            if (TextUtils.isEmpty(componetName)) {
                continue;
            }
            mAllAppComponents.add(componetName);
            mLastAppComponents.add(componetName);
        }

        String widgetList = sp.getString("cota_widget_list", "");
        for (String componetName : widgetList.split(";")) {
            if (TextUtils.isEmpty(componetName)) {
                continue;
            }
            mAllWidgetComponents.add(componetName);
            mLastWidgetComponents.add(componetName);
        }

        String shortcutList = sp.getString("cota_shortcut_list", "");
        for (String shortcut : shortcutList.split(";")) {
            if (TextUtils.isEmpty(shortcut)) {
                continue;
            }
            mAllAppShortcuts.add(shortcut);
            mLastAppShortcuts.add(shortcut);
        }
    }

    /**
     * Whether the item was added by the last cota update.
     *
     * @param componentInfo componentInfo
     * @param attrs attrs
     * @return reval
     */
    public boolean isLastCotaItem(ComponentName componentInfo, AttributeSet attrs) {
        // Null arguments count as not recorded.
        if (componentInfo == null || attrs == null) {
            return false;
        }

        // Launcher shortcuts are matched by their shortcutid attribute rather than their
        // component. A shortcut without that attribute returns true, the same answer as an item
        // already recorded, so it is skipped as the log says.
        if (LauncherShortcutManager.isLauncherShortcut(componentInfo)) {
            String shortcutId = LauncherProvider.getAttributeValue(attrs, "shortcutid");
            if (TextUtils.isEmpty(shortcutId)) {
                Logger.err(TAG, "add cota shortcut item but shortcutId is null, skip this cota item");
                return true;
            }
            return mLastAppShortcuts.contains(shortcutId);
        }

        // Other items match on the short flattened form. For example package "com.a" with class
        // "com.a.Main" gives "com.a/.Main", which is the form every list stores.
        return mLastAppComponents.contains(componentInfo.flattenToShortString())
                || mLastWidgetComponents.contains(componentInfo.flattenToShortString());
    }

    /**
     * Record a cota item parsed from the layout xml.
     *
     * @param attrs parser params
     * @param tagName tag name
     */
    public void recordCotaItem(AttributeSet attrs, String tagName) {
        // Both attributes come from the launcher's own XML namespace; they are not used until the
        // tag passes the check below.
        String packageName = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/com.huawei.android.launcher", "packageName");
        String className = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/com.huawei.android.launcher", "className");

        // Only "favorite" (apps and launcher shortcuts) and "appwidget" tags are tracked; every
        // other tag is ignored.
        if (!"favorite".equals(tagName) && !"appwidget".equals(tagName)) {
            return;
        }

        // An item missing either name part, or any record made while no application instance is
        // active, is not recorded.
        if (LauncherApplication.getActiveInstance() == null || TextUtils.isEmpty(packageName)
                || TextUtils.isEmpty(className)) {
            return;
        }

        // launcher shortcuts are recorded by their shortcut id
        if (recordCotaShortcutItem(attrs, className, tagName)) {
            return;
        }

        // The package manager is needed only for the fallback below.
        PackageManager pm = LauncherApplication.getActiveInstance().getPackageManager();
        ComponentName cn;
        // If building the component throws, the package name is mapped through
        // currentToCanonicalPackageNames and the first result is used instead.
        try {
            cn = new ComponentName(packageName, className);
        } catch (Exception e) {
            // fall back to the canonical package name
            String orignPkgName = pm.currentToCanonicalPackageNames(new String[] {packageName})[0];
            cn = new ComponentName(orignPkgName, className);
        }

        // Stored in short flattened form so that it matches isLastCotaItem and the uninstall
        // checks.
        String shortCNString = cn.flattenToShortString();

        // Duplicates are skipped; the lists keep insertion order, and saveAllCotaItem writes them
        // in that order.
        if ("favorite".equals(tagName)) {
            if (!mAllAppComponents.contains(shortCNString)) {
                mAllAppComponents.add(shortCNString);
            }
        } else {
            if (!mAllWidgetComponents.contains(shortCNString)) {
                mAllWidgetComponents.add(shortCNString);
            }
        }
    }

    /**
     * Returns true once a launcher-shortcut favorite has been handled by recording its shortcutid
     * attribute, so the caller stops there. False leaves the item to be recorded as an app or
     * widget.
     */
    private boolean recordCotaShortcutItem(AttributeSet attrs, String className, String tagName) {
        if (!"favorite".equals(tagName)) {
            return false;
        }

        if (!LauncherShortcutManager.isLauncherShortcut(className)) {
            return false;
        }

        String shortcutId = LauncherProvider.getAttributeValue(attrs, "shortcutid");
        if (!mAllAppShortcuts.contains(shortcutId)) {
            mAllAppShortcuts.add(shortcutId);
        }
        return true;
    }

    /**
     * Save all recorded cota items to the shared preferences.
     */
    public void saveAllCotaItem() {
        // Without an active application instance there are no preferences to write, so nothing is
        // saved.
        if (LauncherApplication.getActiveInstance() == null) {
            return;
        }
        // Joins each list as entries each followed by ';'. For example ["a/.A","b/.B"] becomes
        // "a/.A;b/.B;", the form getLastRecordCotaItems splits.
        StringBuilder appsCstInfo = new StringBuilder(16);
        for (String componetName : mAllAppComponents) {
            appsCstInfo.append(componetName);
            appsCstInfo.append(";");
        }

        StringBuilder widgetsCstInfo = new StringBuilder(16);
        for (String componetName : mAllWidgetComponents) {
            widgetsCstInfo.append(componetName);
            widgetsCstInfo.append(";");
        }

        StringBuilder shortcutCstInfo = new StringBuilder(16);
        for (String shortcutId : mAllAppShortcuts) {
            shortcutCstInfo.append(shortcutId);
            shortcutCstInfo.append(";");
        }

        SharedPreferences.Editor editor =
                LauncherApplication.getActiveInstance().getSharedPreferences("launcher_flag", Context.MODE_PRIVATE).edit();
        // An empty list leaves the stored value as it was rather than clearing it.
        if (appsCstInfo.length() > 0) {
            editor.putString("cota_app_list", appsCstInfo.toString());
        }
        if (widgetsCstInfo.length() > 0) {
            editor.putString("cota_widget_list", widgetsCstInfo.toString());
        }
        if (shortcutCstInfo.length() > 0) {
            editor.putString("cota_shortcut_list", shortcutCstInfo.toString());
        }
        if (mCurrentAddNewScreenFlag) {
            editor.putBoolean("new_screen_flag", mCurrentAddNewScreenFlag);
        }
        // commit writes synchronously, so the values are on disk when the method returns.
        editor.commit();
    }

    /**
     * The flag stays false when no instance is active or the key is unset.
     */
    private void getLastAddNewScreenFlagFromSp() {
        if (LauncherApplication.getActiveInstance() == null) {
            return;
        }
        SharedPreferences sp =
                LauncherApplication.getActiveInstance().getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        mLastTimeNewScreenFlag = sp.getBoolean("new_screen_flag", false);
    }

    /**
     * Parses either "component" or "component;shortcutId". With a ';' there must be exactly two
     * parts, otherwise the info is left untouched with cn null and the caller rejects it. The
     * second part is kept only when the component is a launcher shortcut; for any other component
     * it is ignored.
     */
    private void getCotaReplaceInfo(ReplaceItemInfo replaceInfo, String replaceInfoStr) {
        if (replaceInfoStr.contains(";")) {
            String[] replaceInfos = replaceInfoStr.split(";");
            if (replaceInfos.length != 2) {
                return;
            }
            replaceInfo.cn = ComponentName.unflattenFromString(replaceInfos[0]);
            if (LauncherShortcutManager.isLauncherShortcut(replaceInfo.cn)) {
                replaceInfo.isShortcut = true;
                replaceInfo.shortcutId = replaceInfos[1];
            } else {
                replaceInfo.isShortcut = false;
            }
        } else {
            replaceInfo.isShortcut = false;
            replaceInfo.cn = ComponentName.unflattenFromString(replaceInfoStr);
        }
    }
    /**
     * Register a cota app that replaces an existing app.
     *
     * @param attrs attrs
     * @param launcherType launcherType
     */
    public void addCotaReplaceApp(AttributeSet attrs, int launcherType) {
        // Reads a replace tag: comName is the cota item and repComName is the item it replaces,
        // each in the form getCotaReplaceInfo accepts.
        if (attrs == null) {
            return;
        }

        String cotaApp = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/com.huawei.android.launcher", "comName");
        String replaceApp = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/com.huawei.android.launcher", "repComName");
        if (TextUtils.isEmpty(cotaApp) || TextUtils.isEmpty(replaceApp)) {
            Logger.warn(TAG, "addCotaReplaceApp, tag replace favorite param invalid");
            return;
        }

        // Both sides are parsed the same way, so either one may be an app or a launcher shortcut.
        ReplaceItemInfo cotaItemInfo = new ReplaceItemInfo();
        ReplaceItemInfo replaceItemInfo = new ReplaceItemInfo();
        getCotaReplaceInfo(cotaItemInfo, cotaApp);
        getCotaReplaceInfo(replaceItemInfo, replaceApp);

        String pos = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/com.huawei.android.launcher", "repPos");
        // Any repPos other than "home", including a missing one, means the dock. Only the replaced
        // side gets a position.
        boolean isAppInHome = "home".equals(pos);
        replaceItemInfo.pos = !isAppInHome ? "dock" : "home";

        ComponentName cotaCmp = cotaItemInfo.cn;
        ComponentName repCmp = replaceItemInfo.cn;
        // A null component means the string did not parse or its ';' form did not have exactly two
        // parts.
        if (cotaCmp == null || repCmp == null) {
            Logger.warn(TAG, "addCotaReplaceApp, convert string to component failed");
            return;
        }

        Logger.info(TAG,
                String.format(Locale.ENGLISH,
                        "addCotaReplaceApp cotaCmp:%s, shortcutId:%s, repCmp:%s, rep shortcutId:%s",
                        cotaCmp.flattenToShortString(), cotaItemInfo.shortcutId, repCmp.flattenToShortString(),
                        replaceItemInfo.shortcutId));

        // if shortcut has been replaced in last cota update, we won't replace it again.
        if (cotaItemInfo.isShortcut && mLastAppShortcuts.contains(cotaItemInfo.shortcutId)) {
            Logger.info(TAG, "addCotaReplaceApp, shortcut is replaced in last cota update, skip it.");
            return;
        }

        // if apk has been replaced in last cota update, we won't replace it again.
        if (!cotaItemInfo.isShortcut && mLastAppComponents.contains(cotaItemInfo.cn.flattenToShortString())) {
            Logger.info(TAG, "addCotaReplaceApp, apk is replaced in last cota update, skip it.");
            return;
        }

        // Only items not handled by the previous run reach the install and position checks.
        checkCotaReplaceApp(cotaItemInfo, replaceItemInfo, launcherType);
    }

    /**
     * Finds a favorites row whose intent contains the component's short string (LIKE '%...%'),
     * copies its intent, title and itemType into values, and returns its _id. It returns -1 when
     * there is no match, no context or resolver, or the query fails.
     */
    private long getIdAndValueByComponentName(ReplaceItemInfo itemInfo, ContentValues values) {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null || itemInfo == null || itemInfo.cn == null) {
            return -1;
        }

        long itemId = -1;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return itemId;
        }

        Uri uri = LauncherApplication.getLauncherPolicy().getContentUri();
        String selWhere = "intent like ?";
        String[] selArgs = {"%" + itemInfo.cn.flattenToShortString() + "%"};
        // try-with-resources closes the cursor even when reading it throws.
        try (Cursor cursor = contentResolver.query(uri,
                new String[] {"_id", "intent", "title", "itemType"},
                selWhere, selArgs, null);) {
            if (cursor != null) {
                itemId = dbGetIdAndValueFromCursor(cursor, itemInfo, values);
            }
        } catch (SQLException e) {
            Logger.err(TAG, "getIdByComponentName SQLException");
        } catch (RuntimeException e) {
            Logger.err(TAG, "getIdByComponentName throw exception");
        }
        return itemId;
    }

    /**
     * Several rows can share one shortcut component, so rows are scanned until the intent's
     * shortcutid extra equals the wanted id. Intents that fail to parse are skipped, and an empty
     * wanted id returns -1 without reading any row.
     */
    private long dbGetIdAndValueForShortcut(Cursor cursor, ReplaceItemInfo itemInfo, ContentValues values) {
        if (TextUtils.isEmpty(itemInfo.shortcutId)) {
            return -1;
        }
        while (cursor.moveToNext()) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(cursor.getString(1), 0);
            } catch (URISyntaxException e) {
                Logger.err(TAG, "parse uri exception when get the intent");
            }
            if (intent == null) {
                continue;
            }
            String shortcutId = IntentUtils.getIntentStringExtra(intent, "shortcutid", "");
            if (itemInfo.shortcutId.equals(shortcutId)) {
                values.put("intent", cursor.getString(1));
                values.put("title", cursor.getString(2));
                values.put("itemType", cursor.getInt(3));
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    /**
     * A non-shortcut item takes the first matching row only; with no sort order given, which row
     * comes first is up to the query.
     */
    private long dbGetIdAndValueFromCursor(Cursor cursor, ReplaceItemInfo itemInfo, ContentValues values) {
        if (itemInfo.isShortcut) {
            return dbGetIdAndValueForShortcut(cursor, itemInfo, values);
        }
        if (cursor.moveToFirst()) {
            values.put("intent", cursor.getString(1));
            values.put("title", cursor.getString(2));
            values.put("itemType", cursor.getInt(3));
            return cursor.getLong(0);
        }
        return -1;

    }

    /**
     * Updates the one row with this _id; any failure is logged only and not reported to the
     * caller.
     */
    private void updateItemsInDatabase(long favoriteId, ContentValues values) {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }
        Uri uri = LauncherApplication.getLauncherPolicy().getContentUri();
        try {
            contentResolver.update(uri, values, "_id=?", new String[] {String.valueOf(favoriteId)});
        } catch (SQLException e) {
            Logger.err(TAG, "updateItemsInDatabase. Query failed.");
        } catch (RuntimeException e) {
            Logger.err(TAG, "updateItemsInDatabase. Failed.");
        }
    }

    /**
     * Swap the positions of the cota apps and the apps they replace.
     */
    public void switchCotaAppAndReplaceApp() {
        if (mCotaApkReplaceMap == null || mCotaApkReplaceMap.size() == 0) {
            Logger.info(TAG, "no cota app need switch position.");
            return;
        }

        // For each pair both rows are read before either is written, so the swap uses the original
        // values. The cota row receives the replaced item's intent, title and itemType and the
        // other way round, while each row keeps its own position, so the two items trade places.
        Iterator<Map.Entry<ReplaceItemInfo, ReplaceItemInfo>> iterator = mCotaApkReplaceMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ReplaceItemInfo, ReplaceItemInfo> entry = iterator.next();
            ReplaceItemInfo itemInfo1 = entry.getKey();
            ReplaceItemInfo itemInfo2 = entry.getValue();
            ContentValues cotaValues = new ContentValues();
            ContentValues repValues = new ContentValues();
            long cotaId = getIdAndValueByComponentName(itemInfo1, cotaValues);
            long repId = getIdAndValueByComponentName(itemInfo2, repValues);
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "switch app position in cota, cotaValues:%s, repValues:%s", cotaValues,
                            repValues));

            // A pair with a missing row is skipped. The map is cleared afterwards in every case,
            // so failed pairs are not tried again.
            if (cotaId != -1 && repId != -1) {
                updateItemsInDatabase(cotaId, repValues);
                updateItemsInDatabase(repId, cotaValues);
            } else {
                Logger.err(TAG, "switch cota app and replace app failed for cotaId or repId is -1");
            }
        }
        mCotaApkReplaceMap.clear();
    }

    /**
     * True when the position query returns at least one row, meaning the replaced app sits in the
     * place its pos names. A missing cursor or a query error gives false.
     */
    private boolean checkReplaceAppPosition(Context context, ReplaceItemInfo replaceInfo, int launcherType) {
        if (context == null || replaceInfo == null || replaceInfo.cn == null) {
            return false;
        }

        boolean ret = false;
        try (Cursor cursor = dbGetCheckPositionCursor(context, replaceInfo, launcherType);) {
            if (cursor != null && cursor.moveToNext()) {
                ret = true;
            }
        } catch (SQLException e) {
            Logger.err(TAG, "checkReplaceAppPosition SQLException");
        } catch (RuntimeException e) {
            Logger.err(TAG, "checkReplaceAppPosition throw exception");
        }
        return ret;
    }

    /**
     * Like checkReplaceAppPosition, but a row counts only when its intent's shortcutid matches.
     * The early returns inside try still close the cursor.
     */
    private boolean checkReplaceShortcutPosition(Context context, ReplaceItemInfo replaceInfo, int launcherType) {
        if (context == null || replaceInfo == null || replaceInfo.cn == null
                || TextUtils.isEmpty(replaceInfo.shortcutId)) {
            return false;
        }

        boolean ret = false;
        try (Cursor cursor = dbGetCheckPositionCursor(context, replaceInfo, launcherType);) {
            if (cursor == null) {
                return false;
            }

            if (checkReplaceShortcutPosition(cursor, replaceInfo)) {
                return true;
            }
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "Can not find the replaced shortcut:%s, shortcutId:%s in launcher pos:%s",
                    replaceInfo.cn.flattenToShortString(), replaceInfo.shortcutId, replaceInfo.pos));
        } catch (SQLException e) {
            Logger.err(TAG, "checkReplaceShortcutPosition Query failed.");
        } catch (RuntimeException e) {
            Logger.err(TAG, "checkReplaceShortcutPosition exception");
        }
        return ret;
    }

    /**
     * Scans the remaining rows for an intent whose shortcutid extra equals the wanted id; intents
     * that fail to parse are skipped.
     */
    private boolean checkReplaceShortcutPosition(Cursor cursor, ReplaceItemInfo replaceInfo) {
        while (cursor.moveToNext()) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(cursor.getString(1), 0);
            } catch (URISyntaxException e) {
                Logger.err(TAG, "parse uri exception when get the intent");
            }
            if (intent == null) {
                continue;
            }
            String shortcutId = IntentUtils.getIntentStringExtra(intent, "shortcutid", "");
            if (replaceInfo.shortcutId.equals(shortcutId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the position query from pos. "home" matches container -100 on the home screen id from
     * CustUtils; anything else matches container -101 alone. For "home" with no home screen id it
     * returns null, which callers treat as not found. The caller owns and closes the returned
     * cursor.
     */
    private Cursor dbGetCheckPositionCursor(Context context, ReplaceItemInfo replaceInfo, int launcherType) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }

        boolean isAppInHome = "home".equals(replaceInfo.pos);
        String homeScreenId = CustUtils.getHomeScreenId(launcherType);
        Logger.info(TAG, String.format(Locale.ENGLISH, "checkReplaceAppPosition get home screen id:%s", homeScreenId));

        if (isAppInHome && TextUtils.isEmpty(homeScreenId)) {
            return null;
        }

        String[] selIntentHomeArgs = {"%" + replaceInfo.cn.flattenToShortString() + "%",
                String.valueOf(-100), homeScreenId};
        String[] selIntentDockArgs = {"%" + replaceInfo.cn.flattenToShortString() + "%",
                String.valueOf(-101)};
        String selWhere = isAppInHome
                ? "intent like ? and container=? and screen=?"
                : "intent like ? and container=?";
        String[] selArgs = isAppInHome ? selIntentHomeArgs : selIntentDockArgs;

        Uri uri = LauncherApplication.getLauncherPolicy().getContentUri();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[] {"_id", "intent"},
                    selWhere, selArgs, null);
        } catch (SQLException e) {
            Logger.warn(TAG, "dbGetCheckPositionCursor has cast a query sql error");
        } catch (RuntimeException e) {
            Logger.warn(TAG, "dbGetCheckPositionCursor has cast a error");
        }
        return cursor;

    }

    /**
     * Adds the pair only when the arguments are valid, a non-shortcut cota app is installed for
     * the current user, and the replaced item is found where its pos says. Shortcut cota items
     * skip the install check.
     */
    private void checkCotaReplaceApp(ReplaceItemInfo cotaItemInfo, ReplaceItemInfo replaceItemInfo, int launcherType) {
        LauncherApplication context = LauncherApplication.getActiveInstance();
        if (isParamsError(cotaItemInfo, replaceItemInfo, context)) {
            return;
        }

        if (!cotaItemInfo.isShortcut) {
            ComponentName cotaCmp = cotaItemInfo.cn;
            boolean isInstalled = PackageManagerHelper.isAppInstalled(context,
                    new UserAppPackage(cotaCmp.getPackageName(), UserHandleCompat.myUserHandle()));
            if (!isInstalled) {
                Logger.err(TAG,
                        String.format(Locale.ENGLISH, "cota apk:%s is not installed.", cotaCmp.getPackageName()));
                return;
            }
        }

        boolean isReplaceAppExists = replaceItemInfo.isShortcut
                ? checkReplaceShortcutPosition(context, replaceItemInfo, launcherType)
                : checkReplaceAppPosition(context, replaceItemInfo, launcherType);
        if (isReplaceAppExists) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "add cota app:%s to replace map list.",
                    cotaItemInfo.cn.flattenToShortString()));
            // The first pair stored for a key wins; later pairs for the same key are dropped.
            if (!mCotaApkReplaceMap.containsKey(cotaItemInfo)) {
                mCotaApkReplaceMap.put(cotaItemInfo, replaceItemInfo);
            }
        }
    }

    private boolean isParamsError(ReplaceItemInfo cotaItemInfo, ReplaceItemInfo replaceItemInfo,
            LauncherApplication context) {
        return context == null || cotaItemInfo == null || replaceItemInfo == null || cotaItemInfo.cn == null
                || replaceItemInfo.cn == null;
    }

    /**
     * Marks the cells of every item on container -100 and this screen as occupied. A query error
     * is logged and leaves the grid unmarked, so those cells read as free.
     */
    private void setOccupiedFlagForScreen(SQLiteDatabase db, String tableName, String screen,
            Boolean[][] screenOccupied) {
        if (db == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(screen)) {
            Logger.err(TAG, "setOccupiedFlagForScreen param invalid.");
            return;
        }
        try (Cursor cursor = db.query(tableName, PROJECTION_SCREEN_OCCUPID, "container=? and screen=?",
                new String[] {"-100", screen}, null, null, null);) {
            if (cursor == null) {
                Logger.warn(TAG,
                        String.format(Locale.ENGLISH, "setOccupiedFlagForScreen there is no item in screen %s", screen));
                return;
            }
            setOccupiedFlagForScreen(cursor, screenOccupied);
        } catch (SQLException e) {
            Logger.err(TAG, "setOccupiedFlagForScreen Query failed.");
        } catch (RuntimeException e) {
            Logger.err(TAG, "setOccupiedFlagForScreen throw exception");
        }
    }

    /**
     * Each row fills the rectangle from its cell to the capped span end. For example cellX 3 and
     * spanX 2 on a 4-column grid mark column 3 only, because getLastX caps the end at 4.
     */
    private void setOccupiedFlagForScreen(Cursor cursor, Boolean[][] screenOccupied) {
        while (cursor.moveToNext()) {
            int xCol = cursor.getColumnIndexOrThrow("cellX");
            int yCol = cursor.getColumnIndexOrThrow("cellY");
            int spanXCol = cursor.getColumnIndexOrThrow("spanX");
            int spanYCol = cursor.getColumnIndexOrThrow("spanY");

            int xPos = cursor.getInt(xCol);
            int yPos = cursor.getInt(yCol);
            int spanX = cursor.getInt(spanXCol);
            int spanY = cursor.getInt(spanYCol);

            int lastI = getLastX(xPos, spanX);
            int lastJ = getLastY(yPos, spanY);
            for (int i = xPos; i < lastI; i++) {
                for (int j = yPos; j < lastJ; j++) {
                    screenOccupied[i][j] = true;
                }
            }
        }
    }


    /**
     * End column used as an exclusive bound by every grid loop. With getMinValue taking the
     * smaller value, start 2 and span 3 on 4 columns give 4, so columns 2 and 3 are covered.
     */
    private int getLastX(int startX, int span) {
        return DataProcessUtil.getMinValue(startX + span, mCellCountX);
    }

    /**
     * Row counterpart of getLastX, capped by mCellCountY.
     */
    private int getLastY(int startY, int span) {
        return DataProcessUtil.getMinValue(startY + span, mCellCountY);
    }

    /**
     * Builds a grid once per screen. The grid is cached before it is filled, so a failed query
     * leaves an empty cached grid that is not queried again. Later database changes are seen only
     * through setCotaItemOccupied and deleteItemOccupiedByIntent.
     */
    private Boolean[][] getScreenOccupied(SQLiteDatabase db, String tableName, String screen) {
        Boolean[][] screenOccupied = mOccupiedMaps.get(screen);
        if (screenOccupied == null) {
            screenOccupied = new Boolean[mCellCountX][mCellCountY];
            mOccupiedMaps.put(screen, screenOccupied);
            setOccupiedFlagForScreen(db, tableName, screen, screenOccupied);
        }
        return screenOccupied;
    }

    /**
     * Debug builds only. Prints one line per row with '#' for occupied and '.' for free, for
     * example "row 0 [##..]".
     */
    private void printScreenOccupied(String screen, Boolean[][] screenOccupied, String methodName) {
        if (!IS_COTA_DEBUG) {
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "printScreenOccupied screenId:%s in %s", screen, methodName));
        for (int j = 0; j < mCellCountY; j++) {
            StringBuffer lineSb = new StringBuffer();
            for (int i = 0; i < mCellCountX; i++) {
                Boolean occupied = screenOccupied[i][j];
                if (occupied != null && Boolean.TRUE.equals(occupied)) {
                    lineSb.append("#");
                } else {
                    lineSb.append(".");
                }
            }
            Logger.info(TAG, String.format(Locale.ENGLISH, "row %d [%s]", j, lineSb));
        }
    }

    /**
     * set cota item occupied
     *
     * @param db db
     * @param tableName tableName
     * @param screen screen
     * @param cellX0 cellX0
     * @param cellY0 cellY0
     * @param attrs attrs
     * @param isSpanNeed isSpanNeed
     * @param isOccupied isOccupied
     */
    public void setCotaItemOccupied(SQLiteDatabase db, String tableName, String screen, String cellX0, String cellY0,
            AttributeSet attrs, boolean isSpanNeed, boolean isOccupied) {
        // Marks (isOccupied true) or frees the cells one item covers. Its size comes from the
        // spanX and spanY attributes only when isSpanNeed is set and the attribute is present;
        // otherwise it is 1x1.
        if (db == null || attrs == null || TextUtils.isEmpty(tableName)) {
            Logger.err(TAG, "setCotaItemOccupied failed for invalid param.");
            return;
        }

        String spanXAttr = LauncherProvider.getAttributeValue(attrs, "spanX");
        String spanYAttr = LauncherProvider.getAttributeValue(attrs, "spanY");
        int cellX = DataProcessUtil.string2Int(cellX0);
        int cellY = DataProcessUtil.string2Int(cellY0);
        int spanX = isSpanNeed && !TextUtils.isEmpty(spanXAttr) ? DataProcessUtil.string2Int(spanXAttr) : 1;
        int spanY = isSpanNeed && !TextUtils.isEmpty(spanYAttr) ? DataProcessUtil.string2Int(spanYAttr) : 1;

        int lastX = getLastX(cellX, spanX);
        int lastY = getLastY(cellY, spanY);

        // The grid is built from the database first if it is not cached, and the item's cells are
        // then overwritten with the given value.
        Boolean[][] occupied = getScreenOccupied(db, tableName, screen);
        for (int i = cellX; i < lastX; i++) {
            for (int j = cellY; j < lastY; j++) {
                occupied[i][j] = isOccupied;
            }
        }

        printScreenOccupied(screen, occupied, "setCotaItemOccupied");
    }

    /**
     * delete item occupied by intent.
     *
     * @param db The database.
     * @param tableName The table name.
     * @param intent The intent.
     * @param attrs The attributes.
     */
    public void deleteItemOccupiedByIntent(SQLiteDatabase db, String tableName, Intent intent, AttributeSet attrs) {
        // Finds the first home row (container -100) whose intent equals intent.toUri(0) exactly
        // and frees its cells in that screen's grid. When there is no matching row nothing
        // changes.
        if (db == null || TextUtils.isEmpty(tableName) || intent == null) {
            Logger.warn(TAG, "deleteItemOccupiedByIntent. param illegal.");
            return;
        }

        // query screen id
        try (Cursor cursor = db.query(tableName,
                new String[] {"screen", "cellX", "cellY", "spanX", "spanY"},
                "intent=? and container=?",
                new String[] {intent.toUri(0), "-100"}, null, null, null);) {
            if (cursor != null && cursor.moveToNext()) {
                int indexScreen = cursor.getColumnIndexOrThrow("screen");
                int indexCellX = cursor.getColumnIndexOrThrow("cellX");
                int indexCellY = cursor.getColumnIndexOrThrow("cellY");
                int indexSpanX = cursor.getColumnIndexOrThrow("spanX");
                int indexSpanY = cursor.getColumnIndexOrThrow("spanY");

                // The screen is read as an int and turned into a string so it matches the cache
                // keys the other methods use.
                String screen = String.valueOf(cursor.getInt(indexScreen));

                Boolean[][] occupied = getScreenOccupied(db, tableName, screen);

                int startX = cursor.getInt(indexCellX);
                int startY = cursor.getInt(indexCellY);

                int spanX = cursor.getInt(indexSpanX);
                int spanY = cursor.getInt(indexSpanY);

                int lastX = getLastX(startX, spanX);
                int lastY = getLastY(startY, spanY);

                for (int i = startX; i < lastX; i++) {
                    for (int j = startY; j < lastY; j++) {
                        occupied[i][j] = false;
                    }
                }

                printScreenOccupied(screen, occupied, "deleteItemOccupiedByIntent");
            }
        } catch (SQLException e) {
            Logger.err(TAG, "deleteItemOccupiedByIntent Query failed.");
        } catch (RuntimeException e) {
            Logger.err(TAG, "deleteItemOccupiedByIntent Exception");
        }
    }

    /**
     * if File include icons
     *
     * @param db db
     * @param tableName table name
     * @param screenId screenId
     * @param attrs attrs
     * @param isSpanNeed isSpanNeed
     * @return if has packge
     */
    public boolean isHasIconsExists(SQLiteDatabase db, String tableName, String screenId, AttributeSet attrs,
            boolean isSpanNeed) {
        // True means the configured place cannot be used: a position part is missing, the start
        // cell lies outside the grid, or any covered cell is occupied. False means every covered
        // cell is free.
        String x = LauncherProvider.getAttributeValue(attrs, "x");
        String y = LauncherProvider.getAttributeValue(attrs, "y");

        if (!LauncherCustProvider.isConfigPositionCompleted(screenId, x, y)) {
            Logger.err(TAG, "The cota item x or y or screenId is null.");
            return true;
        }

        int cellX = DataProcessUtil.string2Int(x);
        int cellY = DataProcessUtil.string2Int(y);

        // Only the start cell is checked against the grid. The span end is capped by getLastX and
        // getLastY, so a 2-wide item starting in the last column is tested on that one column.
        if (cellX >= mCellCountX || cellY >= mCellCountY) {
            Logger.warn(TAG, "The cota item x or y is out of max cell count, find a new position.");
            return true;
        }
        String spanXAttr = LauncherProvider.getAttributeValue(attrs, "spanX");
        String spanYAttr = LauncherProvider.getAttributeValue(attrs, "spanY");

        int spanX = isSpanNeed && !TextUtils.isEmpty(spanXAttr) ? DataProcessUtil.string2Int(spanXAttr) : 1;
        int spanY = isSpanNeed && !TextUtils.isEmpty(spanYAttr) ? DataProcessUtil.string2Int(spanYAttr) : 1;

        int lastX = getLastX(cellX, spanX);
        int lastY = getLastY(cellY, spanY);

        Boolean[][] occupied = getScreenOccupied(db, tableName, screenId);
        printScreenOccupied(String.valueOf(screenId), occupied, "isHasIconsExists");

        return isHasIconsExists(occupied, cellX, lastX, cellY, lastY);
    }

    /**
     * Null and false cells both count as free; one true cell in the rectangle returns true.
     */
    private boolean isHasIconsExists(Boolean[][] occupied, int cellX, int lastX, int cellY, int lastY) {
        for (int i = cellX; i < lastX; i++) {
            for (int j = cellY; j < lastY; j++) {
                Boolean flag = occupied[i][j];
                if (flag != null && Boolean.TRUE.equals(flag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get next empty position (an empty array if none exists).
     *
     * @param db the db.
     * @param tableName table name.
     * @param screen the screen id.
     * @return a array of string with next position.
     */
    public String[] getNextLegalPosition(SQLiteDatabase db, String tableName, String screen) {
        // Scans row by row, left to right within each row, and returns the first free cell as
        // {screen, x, y} strings. For example a 4x4 grid with row 0 full and (0,1) free gives
        // {screen, "0", "1"}. A full grid gives an empty array. The cell is not marked here.
        if (db == null || tableName == null || TextUtils.isEmpty(screen)) {
            Logger.warn(TAG, "para is invalid");
            return new String[0];
        }

        Boolean[][] occupied = getScreenOccupied(db, tableName, screen);
        printScreenOccupied(screen, occupied, "getNextLegalPosition");

        for (int j = 0; j < mCellCountY; j++) {
            for (int i = 0; i < mCellCountX; i++) {
                Boolean flag = occupied[i][j];
                if (flag == null || Boolean.FALSE.equals(flag)) {
                    if (IS_COTA_DEBUG) {
                        Logger.info(TAG, String.format(Locale.ENGLISH, "get next empty position screen_x_y:%s_%d_%d",
                                screen, i, j));
                    }
                    return new String[] {screen, "" + i, "" + j};
                }
            }
        }
        Logger.info(TAG, "get next empty position return null");
        return new String[0];
    }

    /**
     * get screen id int cota.
     *
     * @param db The database
     * @param screenId The screen id.
     * @param screenList The screen list.
     * @param launcherType The launcher type.
     * @return The screen id, or null if it can't be found.
     */
    public String getScreenIdInCota(SQLiteDatabase db, String screenId, List<Long> screenList, int launcherType) {
        // Maps a screen name to a screen id: "home" is the entry at the home index, "home-1" and
        // "home+1" are its neighbours (a screen is added when a neighbour is missing), and
        // anything else is read as an index into screenList. screenId must not be null, since a
        // switch on a null String throws NullPointerException.
        String screenIdInCota = null;
        Workspace workspace = getWorkspace();
        if (screenList == null || workspace == null) {
            return screenIdInCota;
        }

        switch (screenId) {
            case "home":
                int homeScreenIndex = CustUtils.getHomeScreenIndex();
                if (homeScreenIndex >= 0 && homeScreenIndex < screenList.size()) {
                    screenIdInCota = String.valueOf(screenList.get(homeScreenIndex));
                    Logger.info(TAG, String.format(Locale.ENGLISH, "home ScreenId = %s", screenIdInCota));
                }
                break;
            case "home-1":
                screenIdInCota = getHomeLeftScreen(db, screenList, screenId, launcherType);
                Logger.info(TAG,
                        String.format(Locale.ENGLISH, "home-1 ScreenId = %s, screenSize = %d", screenIdInCota,
                                screenList.size()));
                break;
            case "home+1":
                screenIdInCota = getHomeRightScreen(db, screenList, screenId, launcherType);
                Logger.info(TAG, String.format(Locale.ENGLISH, "home+1 ScreenId = %s", screenIdInCota));
                break;
            default:
                screenIdInCota = getOtherScreenIdInCota(screenId, screenList);
                break;
        }
        return screenIdInCota;
    }

    /**
     * Right neighbour of home. When home is the last screen, for example [10, 11, 12] with home
     * index 2, index 3 is out of range and a new screen is appended, because "home+1" takes the
     * right-hand branch.
     */
    private String getHomeRightScreen(SQLiteDatabase db, List<Long> screenList, String screenId,
        int launcherType) {
        String screenIdInCota = null;
        int homeScreenIndex = CustUtils.getHomeScreenIndex();
        int rightScreenIndex = homeScreenIndex + 1;
        if (rightScreenIndex >= screenList.size()) {
            long newScreenId = addNewScreenInCota(db, screenList, screenId, launcherType);
            if (newScreenId < 0) {
                return screenIdInCota;
            }
            screenIdInCota = String.valueOf(newScreenId);
        } else {
            screenIdInCota = String.valueOf(screenList.get(rightScreenIndex));
        }
        return screenIdInCota;
    }

    /**
     * Left neighbour of home. At index 0 a new screen is inserted at the left, which also moves
     * the stored home index up by one. A negative or out-of-range home index gives null.
     */
    private String getHomeLeftScreen(SQLiteDatabase db, List<Long> screenList, String screenId, int launcherType) {
        String screenIdInCota = null;
        int homeScreenIndex = CustUtils.getHomeScreenIndex();
        if (homeScreenIndex == 0) {
            long newScreenId = addNewScreenInCota(db, screenList, screenId, launcherType);
            if (newScreenId < 0) {
                return screenIdInCota;
            }
            screenIdInCota = String.valueOf(newScreenId);
        } else if (homeScreenIndex > 0 && homeScreenIndex < screenList.size()) {
            screenIdInCota = String.valueOf(screenList.get(homeScreenIndex - 1));
        }
        return screenIdInCota;
    }

    /**
     * Plain index lookup. For example "2" with [10, 11, 12] gives "12", while "5" gives null and
     * is logged.
     */
    private String getOtherScreenIdInCota(String screenId, List<Long> screenList) {
        if (screenList == null) {
            return null;
        }

        int screenIndex = DataProcessUtil.string2Int(screenId);
        String screenIdInCota = null;
        if (IS_COTA_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "all screen id list:%s", screenList));
        }
        if (screenIndex < 0 || screenIndex >= screenList.size()) {
            Logger.err(TAG,
                    String.format(Locale.ENGLISH, "screen index: %d is not in the range of work screen.", screenIndex));
            return screenIdInCota;
        }
        screenIdInCota = String.valueOf(screenList.get(screenIndex));
        return screenIdInCota;
    }

    /**
     * Inserts a workspace_screens row with a fresh id from the database helper and the given rank.
     * It returns -1 when the provider or helper is missing or the insert fails.
     */
    private long addNewScreenInCota(SQLiteDatabase db, int insertScreenRank, int launcherType) {
        LauncherProvider provider = getLauncherProvider();
        if (provider == null) {
            return -1;
        }

        DatabaseHelper helper = provider.getDatabaseHelper();
        if (helper == null) {
            return -1;
        }

        long newScreenId = helper.generateNewScreenId();
        Logger.info(TAG, String.format(Locale.ENGLISH, "add a new screen and newScreenId = %d", newScreenId));
        ContentValues values = new ContentValues();
        values.put("_id", String.valueOf(newScreenId));
        values.put("screenRank", insertScreenRank);
        values.put("launcherType", launcherType);
        long dbInsertValue = DatabaseUtils.dbInsertAndCheck(db, "workspace_screens", null, values);
        if (dbInsertValue < 0) {
            return -1;
        }
        // The helper's maximum id is raised only after a successful insert, so later generated ids
        // do not reuse this one.
        helper.updateMaxScreenId(newScreenId);
        return newScreenId;
    }

    /**
     * Add a new screen in cota, unless the screen count would reach the max screen count.
     *
     * @param db The database.
     * @param screenList The screen list.
     * @param screenId The screen id.
     * @param launcherType The launcher type.
     * @return The new screen id, or -1 on failure.
     */
    public long addNewScreenInCota(SQLiteDatabase db, List<Long> screenList, String screenId, int launcherType) {
        // Refuses when the new count would reach the maximum: with a maximum of 15 and 14 screens,
        // 15 >= 15 returns -1, so the count stays below the maximum.
        if (db == null || screenList == null) {
            Logger.warn(TAG, "addNewScreenInCota. param illegal.");
            return -1;
        }

        int newTotalScreen = screenList.size() + 1;

        long dbMaxScreen = GridPagedWorkspace.getMaxScreen();
        if (newTotalScreen >= dbMaxScreen) {
            return -1;
        }

        LauncherProvider provider = getLauncherProvider();
        Workspace workspace = getWorkspace();
        if (provider == null || workspace == null) {
            return -1;
        }

        // Only "-1" and "home-1" insert at the left; every other value appends at the right.
        boolean addInLeft = "-1".equals(screenId) || "home-1".equals(screenId);
        return !addInLeft ? addRightScreenInCota(db, workspace, screenList, launcherType)
                : addLeftScreenInCota(provider, db, workspace, screenList, launcherType);
    }

    /**
     * All existing ranks are shifted first and the new screen takes rank 0. The stored home index
     * then grows by one so it still points at the same screen, and in left-to-right layouts the
     * default page follows. screenList and mCotaAddScreens are updated so later lookups and the
     * blank-screen cleanup see the new screen.
     */
    private long addLeftScreenInCota(LauncherProvider provider, SQLiteDatabase db, Workspace workspace,
            List<Long> screenList, int launcherType) {
        boolean moveSuc = DatabaseUtils.dbMoveAllNextScreens(provider.getDatabaseHelper(), db, launcherType);
        if (!moveSuc) {
            Logger.err(TAG, "move all current screen index failed.");
            return -1;
        }
        long insertScreen = addNewScreenInCota(db, 0, launcherType);
        if (insertScreen > 0) {
            int index = CustUtils.getHomeScreenIndex();
            index += 1;
            CustUtils.saveHomeScreenIndex(index);
            if (!mIsSupportedRtl) {
                workspace.setDefaultPage(index);
            }
            screenList.add(0, insertScreen);
            mCotaAddScreens.put(0L, insertScreen);
        }

        return insertScreen;
    }

    /**
     * Appends at the highest rank plus one. In RTL layouts the default page is recomputed as size
     * minus home index minus 1; for example 5 screens with home index 1 give page 3.
     */
    private long addRightScreenInCota(SQLiteDatabase db, Workspace workspace, List<Long> screenList, int launcherType) {
        long dbMaxScreenRank = DatabaseUtils.dbGetMaxScreenRank(db, launcherType);
        long insertScreen = addNewScreenInCota(db, (int) dbMaxScreenRank + 1, launcherType);
        if (insertScreen > 0) {
            screenList.add(insertScreen);
            mCotaAddScreens.put(dbMaxScreenRank + 1, insertScreen);
            if (mIsSupportedRtl) {
                workspace.setDefaultPage(screenList.size() - CustUtils.getHomeScreenIndex() - 1);
            }
        }
        return insertScreen;
    }

    /**
     * Find and remove cota add screens.
     *
     * @param db The database.
     * @param tableName The table name.
     *
     */
    public void findAndRemoveCotaBlankScreens(SQLiteDatabase db, String tableName) {
        // Deletes screens added during this load that ended up with no items, closing the rank
        // gaps and adjusting the home and default pages.
        if (db == null || TextUtils.isEmpty(tableName)) {
            Logger.warn(TAG, "Don't remove blank screens for invalid param.");
            return;
        }

        Map<Long, Long> blankScreens = filterCotaAddBlankScreens(db, tableName);
        removeCotaAddBlankScreens(db, blankScreens);
    }

    /**
     * Only screens this load added are candidates, keyed by the rank they had when they were
     * inserted.
     */
    private Map<Long, Long> filterCotaAddBlankScreens(SQLiteDatabase db, String table) {
        if (mCotaAddScreens == null || mCotaAddScreens.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Long> blankScreens = new HashMap<>(8);
        for (Map.Entry<Long, Long> entry : mCotaAddScreens.entrySet()) {
            long screenRank = entry.getKey();
            long screenId = entry.getValue();
            boolean isScreenEmpty = LauncherCustProvider.dbIsDesktopScreenEmpty(db, table, screenId);
            if (isScreenEmpty) {
                blankScreens.put(screenRank, screenId);
            }
        }
        return blankScreens;
    }

    /**
     * All deletions and rank shifts run in one transaction that is committed after the loop.
     */
    private void removeCotaAddBlankScreens(SQLiteDatabase db, Map<Long, Long> blankScreens) {
        if (blankScreens == null || blankScreens.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<Long, Long>> iterator = blankScreens.entrySet().iterator();
        int launcherType = LauncherApplication.getLauncherPolicy().getLauncherType();

        try (SQLiteTransaction transtion = new SQLiteTransaction(db);) {
            while (iterator.hasNext()) {
                Map.Entry<Long, Long> entry = iterator.next();
                long screenRank = entry.getKey();
                long screenId = entry.getValue();

                // The screen list is read again on each pass so the shift bound reflects earlier
                // deletions; the loop stops if no screens remain.
                List<Long> screenIds = LauncherCustProvider.dbGetAllScreenId(db, launcherType);
                if (screenIds == null || screenIds.isEmpty()) {
                    break;
                }
                boolean isDeleteScreenSuc = dbDeleteScreenByScreenId(db, screenId, launcherType);
                if (isDeleteScreenSuc) {
                    updateWorkspaceScreenIndex(db, screenRank, screenIds.size(), launcherType);
                    resetDefaultScreen(screenRank);
                }

            }
            transtion.commit();
        }
    }

    /**
     * Deletes only the row that matches both the id and the launcher type; returns true only if a
     * row was removed.
     */
    private boolean dbDeleteScreenByScreenId(SQLiteDatabase db, long screenId, int launcherType) {
        boolean isDeleteSuc = false;
        try {
            int deleteItem = db.delete("workspace_screens",
                    "_id = ? and launcherType = ?",
                    new String[] {String.valueOf(screenId), String.valueOf(launcherType)});
            if (deleteItem > 0) {
                isDeleteSuc = true;
            }
        } catch (SQLException e) {
            Logger.err(TAG, "dbDeleteItemByScreenIndex meets some exception.");
        }
        return isDeleteSuc;
    }

    /**
     * Closes the gap by moving each rank above the deleted one down by one, in ascending order so
     * each target rank is already free. For example after deleting rank 1 with size 4, ranks 2 and
     * 3 become 1 and 2. It stops after the first SQL error.
     */
    private void updateWorkspaceScreenIndex(SQLiteDatabase db, long screenRank, long size, int launcherType) {
        long index = screenRank + 1;
        boolean isUpdateSuc = true;
        while (index < size && isUpdateSuc) {
            long newRank = index - 1;
            try {
                ContentValues values = new ContentValues();
                values.put("screenRank", newRank);
                db.update("workspace_screens", values,
                        "screenRank = ? and launcherType = ?",
                        new String[] {String.valueOf(index), String.valueOf(launcherType)});
            } catch (SQLException e) {
                isUpdateSuc = false;
                Logger.err(TAG, "updateWorksapceScreenIndex for some exception.");
            }
            index++;
        }
    }

    /**
     * If the deleted screen lay left of home, the home index drops by one and, in left-to-right
     * layouts, so does the default page. In RTL layouts the default page drops when the deleted
     * screen was at or right of home. This undoes the adjustments made when screens are added.
     */
    private void resetDefaultScreen(long screenRank) {
        Workspace workspace = getWorkspace();
        if (workspace == null) {
            Logger.err(TAG, "resetDefaultScreen failed for workspace is null.");
            return;
        }

        int homeScreenIndex = CustUtils.getHomeScreenIndex();
        if (homeScreenIndex > screenRank) {
            homeScreenIndex -= 1;
            CustUtils.saveHomeScreenIndex(homeScreenIndex);
            if (!mIsSupportedRtl) {
                workspace.setDefaultPage(workspace.getDefaultPageIndex() - 1);
            }
        } else {
            if (mIsSupportedRtl) {
                workspace.setDefaultPage(workspace.getDefaultPageIndex() - 1);
            }
        }
    }

    /**
     * Walks from the application through the model and launcher to the workspace, returning null
     * at any missing link.
     */
    private static Workspace getWorkspace() {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return null;
        }

        LauncherModel model = app.getModel();
        if (model == null) {
            return null;
        }

        Launcher launcher = model.getLauncher();
        if (launcher == null) {
            return null;
        }

        return launcher.getWorkspace();
    }

    /**
     * Null when no application instance is active.
     */
    private LauncherProvider getLauncherProvider() {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return null;
        }
        return app.getLauncherProvider();
    }

    /**
     * Refresh layout for cota hot update.
     *
     * @param context The context.
     * @param model The model.
     */
    public void refreshLayoutForCotaHotUpdate(Context context, LauncherModel model) {
        // The dialog flag is cleared on both paths.
        if (context == null || model == null) {
            Logger.warn(TAG, "refreshLayoutForCotaHotUpdate failed for invalid parameters.");
            mIsCotaDialogShown = false;
            return;
        }

        mIsCotaDialogShown = false;
        // Marks the broadcast as received, restarts the model loader so the layout reloads, then
        // writes "cota_launcher" as the previous "cota_update_flag" value with "_1" appended, for
        // example "v2" becomes "v2_1".
        android.provider.Settings.Global.putString(context.getContentResolver(), "cota_broadcast_received",
                Boolean.TRUE.toString());
        String hotUpdateFalg = android.provider.Settings.Global.getString(context.getContentResolver(),
                "cota_update_flag");

        model.stopLoader();
        model.startLoader();
        android.provider.Settings.Global.putString(context.getContentResolver(), "cota_launcher",
                hotUpdateFalg + "_1");
        Logger.info(TAG, String.format(Locale.ENGLISH, "refresh layout for cota finished and set cota update flag to %s",
                hotUpdateFalg + "1"));
    }

    /**
     * Refresh theme config for cota hot update.
     */
    public void refreshThemeConfig() {
        // Sets the hot-update flag and posts the launcher's theme update to the UI thread. The
        // theme manager update itself waits in updateThemeConfiguration until the dialog step is
        // also done.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "refreshThemeConfig failed for launcher is null.");
            mIsThemeHotUpdate = false;
            return;
        }
        mIsThemeHotUpdate = true;
        launcher.runOnUiThread(() -> {
            launcher.updateThemeConfiguration();
        });
    }

    /**
     * Calculate the position of folder items.
     *
     * @param favorites The cota folder items.
     * @param itemValues The content values for the folder. The screen, cellX, cellY attributes of the items will be
     * changed.
     * @param cellCountX The column count.
     * @param cellCountY The row count.
     */
    public void setFolderCotaItemPos(List<Long> favorites, ContentValues itemValues, int cellCountX, int cellCountY) {
        // Places a new folder item after the existing ones. The index is the item count, screen is
        // index / (x*y), cellX is index % x and cellY is (index - screen*x*y) / x. For example 13
        // items on a 3x4 page (12 cells) give screen 1, cellX 1, cellY 0. Both counts must be
        // positive, since a zero cell count makes the division throw ArithmeticException.
        if (favorites == null || itemValues == null) {
            return;
        }

        int index = favorites.size();
        int maxSizeInScreen = cellCountX * cellCountY;
        int screen = index / maxSizeInScreen;
        int cellX = index % cellCountX;
        int cellY = (index - screen * maxSizeInScreen) / cellCountX;

        itemValues.put("screen", String.valueOf(screen));
        itemValues.put("cellX", String.valueOf(cellX));
        itemValues.put("cellY", String.valueOf(cellY));
    }

    /**
     * Builds "xml/<x>x<y>/hw_launcher_cotaworkspace_config.xml" from the cell counts for the
     * launcher type; for example a 4x6 grid gives "xml/4x6/...".
     */
    private String getCotaRelativeXmlPath(Context context, int launcherType) {
        int[] xyPair = CellNumCalculator.getInstance(context).getCellNumXY(launcherType);
        int x = xyPair[0];
        int y = xyPair[1];
        String screensize = x + "x" + y + File.separator;
        return "xml" + File.separator + screensize + "hw_launcher_cotaworkspace_config.xml";
    }

    /**
     * Any setting value above zero enables force loading; it is unset or zero by default.
     */
    private boolean isCotaForceLoadEnable(Context context) {
        if (context == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return false;
        }
        int enable = android.provider.Settings.System.getInt(resolver, "hw_launcher_cota_force_load", 0);
        return enable > 0;
    }

    /**
     * The system setting acts as a version. A force load is needed when it exceeds the last
     * handled version in Global: config 3 with last 2 is true, 3 with 3 is false, and a negative
     * last version always gives false.
     */
    private boolean isNeedForceLoadCota(Context context) {
        if (context == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return false;
        }
        int version = android.provider.Settings.System.getInt(resolver, "hw_launcher_cota_force_load", 0);
        int versionLast = android.provider.Settings.Global.getInt(resolver, "hw_launcher_cota_force_load_version",
                0);
        Logger.ii(TAG,
                String.format(Locale.ENGLISH, "isNeedForceLoadCota version config:%d, versionLast:%d", version,
                        versionLast));

        return versionLast >= 0 && version > versionLast;
    }

    /**
     * Global copy of the flag; reads FLAG_USER_CLEAR_DATA (0) when unset.
     */
    private int getCotaForceLoadFlag(Context context) {
        if (context == null) {
            return FLAG_CLEAR_LAYOUT;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return FLAG_CLEAR_LAYOUT;
        }
        return android.provider.Settings.Global.getInt(resolver, "hw_launcher_cota_force_load_flag", 0);
    }

    /**
     * Shared-preferences copy. After the app data is cleared this reads 0 while the Global copy
     * may still hold another value, and saveCotaConfigFileDigests uses that difference to detect a
     * data clear.
     */
    private int getCotaForceLoadFlagFromSp(Context context) {
        if (context == null) {
            return FLAG_CLEAR_LAYOUT;
        }
        SharedPreferences sp = context.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        return sp.getInt("hw_launcher_cota_force_load_flag", 0);
    }

    /**
     * Writes both copies so they agree; commit is synchronous.
     */
    private void setCotaForceLoadFlag(Context context, int cotaForceLoadFlag) {
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "set cota force load flag:%d", cotaForceLoadFlag));
        android.provider.Settings.Global.putInt(resolver, "hw_launcher_cota_force_load_flag",
                cotaForceLoadFlag);
        SharedPreferences sp = context.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        sp.edit().putInt("hw_launcher_cota_force_load_flag", cotaForceLoadFlag).commit();
    }

    /**
     * Records the configured version as handled, using the same test as isNeedForceLoadCota, so
     * that check returns false afterwards.
     */
    private void updateCotaForceLoadVersion(Context context) {
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }
        int version = android.provider.Settings.System.getInt(resolver, "hw_launcher_cota_force_load", 0);
        int versionLast = android.provider.Settings.Global.getInt(resolver, "hw_launcher_cota_force_load_version",
                0);
        if (versionLast >= 0 && version > versionLast) {
            Logger.ii(TAG, String.format(Locale.ENGLISH, "update cota force load version: %d", version));
            android.provider.Settings.Global.putInt(resolver, "hw_launcher_cota_force_load_version", version);
        }
    }

    /**
     * clear Launcher Layout Data And SharedPreferences if need in unihome launcher.
     *
     * @param context the application context
     * @param launcherType launcher Type
     */
    public void clearLauncherLayoutDataIfNeed(Context context, int launcherType) {
        // Without force loading enabled neither the flags nor the layout are touched.
        if (!isCotaForceLoadEnable(context)) {
            return;
        }

        // Launcher types other than 1 never reset the layout. They only save digests when a data
        // clear is detected, set both flag copies to clear-layout, and mark the version as
        // handled.
        if (launcherType != 1) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "No need force load cota layout in non unihome launcher, launcherType:%d", launcherType));
            int cotaForceLoadFlag = getCotaForceLoadFlag(context);
            if (cotaForceLoadFlag == FLAG_CLEAR_LAYOUT) {
                saveCotaConfigFileDigests(context, cotaForceLoadFlag);
            }

            if (getCotaForceLoadFlag(context) != FLAG_CLEAR_LAYOUT
                    || getCotaForceLoadFlagFromSp(context) != FLAG_CLEAR_LAYOUT) {
                setCotaForceLoadFlag(context, FLAG_CLEAR_LAYOUT);
            }
            updateCotaForceLoadVersion(context);
            return;
        }

        // For type 1 the layout is reset only after the user accepted the dialog (FLAG_INIT); with
        // any other flag the digests are saved if a data clear is detected.
        int cotaForceLoadFlag = getCotaForceLoadFlag(context);
        if (cotaForceLoadFlag != FLAG_INIT) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "cota force load flag isn't FLAG_INIT, current flag: %d",
                    cotaForceLoadFlag));
            saveCotaConfigFileDigests(context, cotaForceLoadFlag);
            return;
        }

        // The flag is set to clear-layout before the reset, so the restarted process sees a flag
        // other than FLAG_INIT and does not reset again. On success the digests are saved and the
        // process is killed so it restarts with the new data.
        setCotaForceLoadFlag(context, FLAG_CLEAR_LAYOUT);
        boolean resetPosSuccess = CustUtils.resetLayoutDataAndConfig(context, launcherType);
        if (resetPosSuccess) {
            Logger.ii(TAG, "reset layout index, save cota incremental layout file digests directly");
            saveCotaConfigFileDigests(context);
            ProcessUtil.killLauncherProcess();
        }
    }

    /**
     * Check show cota force load dialog
     */
    public void checkShowForceLoadCotaIfNeed() {
        // When force loading is enabled and a newer version exists, the dialog is posted to the UI
        // thread. Otherwise the dialog step counts as done and the theme update is posted.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "checkShowForceLoadCotaIfNeed failed for launcher is null.");
            mIsCotaDialogShown = false;
            return;
        }

        if (isCotaForceLoadEnable(launcher) && isNeedForceLoadCota(launcher)) {
            launcher.runOnUiThread(() -> {
                launcher.showForceLoadCotaDialog();
            });
        } else {
            mIsCotaDialogShown = true;
            launcher.runOnUiThread(() -> {
                launcher.updateThemeConfiguration();
            });
        }
    }

    /**
     * Applies the pending theme configuration through the theme manager.
     */
    private void updateConfiguration() {
        Logger.info(TAG, "update theme configuration start.");
        HwThemeManagerEx.updateConfiguration();
    }

    /**
     * Update theme configuration
     */
    public void updateThemeConfiguration() {
        // Runs only when both steps are done, and then once, because both flags are reset.
        if (mIsThemeHotUpdate && mIsCotaDialogShown) {
            updateConfiguration();
            mIsThemeHotUpdate = false;
            mIsCotaDialogShown = false;
        }
    }

    /**
     * Show force load cota dialog.
     *
     * @param context The context.
     */
    public void showForceLoadCotaDialog(Context context) {
        // The flag and version are set before the dialog shows, so the same version is not offered
        // again even if the dialog is dismissed. Accepting writes FLAG_INIT, the value
        // clearLauncherLayoutDataIfNeed needs before it resets, and reloads the layout.
        if (context == null) {
            mIsCotaDialogShown = false;
            return;
        }

        Logger.info(TAG, "start show cota force load dialog.");
        setCotaForceLoadFlag(context, FLAG_CLEAR_LAYOUT);
        updateCotaForceLoadVersion(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.cota_force_load_layout_tip_title);
        builder.setMessage(R.string.cota_force_load_layout_tip_description);

        builder.setPositiveButton(context.getString(R.string.cota_force_load_layout_tip_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.info(TAG, "user accept load cota force layout, reset cota force load flag to FLAG_INIT");
                        setCotaForceLoadFlag(context, FLAG_INIT);
                        mIsCotaDialogShown = true;
                        CustUtils.reloadLauncherLayout();
                        updateThemeConfiguration();
                    }
                });
        builder.setNegativeButton(context.getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsCotaDialogShown = true;
                updateThemeConfiguration();
                dialog.cancel();
            }
        });
        mCotaForceLoadDialog = builder.create();
        // Touches outside the dialog do not close it, though it remains cancelable.
        mCotaForceLoadDialog.setCanceledOnTouchOutside(false);
        mCotaForceLoadDialog.setCancelable(true);
        mCotaForceLoadDialog.show();
    }

    /**
     * dismiss cota force load dialog.
     */
    public void dismissCotaForceLoadDialog() {
        // Dismissal counts as finishing the dialog step, so a pending theme update can run.
        if (mCotaForceLoadDialog != null) {
            mCotaForceLoadDialog.dismiss();
            mCotaForceLoadDialog = null;
            mIsCotaDialogShown = true;
            updateThemeConfiguration();
        }
    }

    /**
     * Saves digests only when the flag is clear-layout and the shared-preferences copy reads
     * FLAG_USER_CLEAR_DATA, the state left when the app data was cleared after an earlier force
     * load.
     */
    private void saveCotaConfigFileDigests(Context context, int cotaForceLoadFlag) {
        if (context == null) {
            return;
        }

        if (cotaForceLoadFlag == FLAG_CLEAR_LAYOUT && getCotaForceLoadFlagFromSp(context) == FLAG_USER_CLEAR_DATA) {
            Logger.ii(TAG, "user clear launcher data, save cota incremental layout file digests directly");
            saveCotaConfigFileDigests(context);
        }
    }

    /**
     * Always sets the flag to clear-layout first, even when no config file exists. The path is
     * built for launcher type 1, and the digests are stored under
     * "hw_launcher_cotaworkspace_config" in the launcher_flag preferences using the canonical file
     * path.
     */
    private void saveCotaConfigFileDigests(Context context) {
        setCotaForceLoadFlag(context, FLAG_CLEAR_LAYOUT);
        File cfgFile = CustomizedXmlPath.getCfgFile(getCotaRelativeXmlPath(context, 1), 0);
        if (cfgFile == null || !cfgFile.exists()) {
            return;
        }

        try {
            SharedPreferences sp = context.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
            CustUtils.saveFileDigestsDirectly(cfgFile.getCanonicalPath(), "hw_launcher_cotaworkspace_config", sp);
        } catch (IOException e) {
            Logger.err(TAG, "saveCotaConfigFileDigests IOException");
        }
    }

    /**
     * @return is last new screen flag
     */
    public boolean getLastAddNewScreenFlag() {
        // Value loaded from preferences at the last initCota.
        return mLastTimeNewScreenFlag;
    }

    /**
     * set current add new screen flag
     */
    public void setCurrentAddNewScreenFlag() {
        // One-way switch; it is reset only when the process restarts, and saveAllCotaItem persists
        // it.
        mCurrentAddNewScreenFlag = true;
    }

    /**
     * One side of a replacement pair. shortcutId is set only when cn is a launcher shortcut, and
     * pos ("home" or "dock") is set only on the replaced side, where dbGetCheckPositionCursor
     * reads it.
     */
    static class ReplaceItemInfo {
        ComponentName cn;
        String pos;
        String shortcutId;
        boolean isShortcut;
    }
}
