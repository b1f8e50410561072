package com.huawei.launcher.cust.followcountry;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.DatabaseInfo;
import com.huawei.launcher.cust.layoutparser.DatabaseParam;
import com.huawei.launcher.cust.layoutparser.util.LayoutParserUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Auto install app and enable some functions in special country.
 */
public class FollowCountryManager {
    /**
     * Trailing space keeps the log text apart from the message that follows it.
     */
    private static final String TAG = "FollowCountryManager ";

    /**
     * Only this value and TYPE_DRAWERUI have a loaded flag and a layout file; any other launcher
     * type is skipped throughout this class.
     */
    private static final int TYPE_UNIHOME = 1;

    private static final int TYPE_DRAWERUI = 4;

    private static final String LAUNCHER_FLAG = "launcher_flag";

    /**
     * Keys in the "launcher_flag" preferences, one per launcher type, so each type's country
     * layout is parsed at most once per data lifetime.
     */
    private static final String IS_FOLLOW_COUNTRY_UNIHOME_LAYOUT_LOADED = "follow_country_unihome_layout_loaded";

    private static final String IS_FOLLOW_COUNTRY_DRAWER_LAYOUT_LOADED = "follow_country_drawerui_layout_loaded";

    /**
     * Settings.Global key where 0 is read as "all country apps finished"; an absent key or any
     * other value counts as not finished.
     */
    private static final String COUNTRY_APPS_BY_AUTO_INSTALL_FINISHED = "country_apps_by_auto_install_finished";

    /**
     * Holds the string "true" once the disable pass below has run, so that pass runs once per
     * device.
     */
    private static final String AUTO_UNINSTALL_APPS_DISABLED = "auto_uninstall_apps_disabled";

    private static final String FN_CUST_XML_DIR = "xml";

    private static final String FN_WORKSPACE_CELL_SPLITER = "x";

    /**
     * Joined with the grid size into a config path, e.g. a 4x6 grid gives
     * "xml/4x6/hw_launcher_custom_workspace_autoinstall.xml".
     */
    private static final String FN_AUTO_INSTALL_FILE_SUFFIX =
            File.separator + "hw_launcher_custom_workspace_autoinstall.xml";

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static FollowCountryManager sInstance;

    /**
     * Model for auto install apps.
     */
    private AutoInstallModel mInstallModel = null;

    /**
     * If the country layout parser has completed.
     */
    private boolean mIsCountryLayoutCompleted = false;

    /**
     * If the country apps have installed completely.
     */
    private boolean mIsCountryAppsInstalled = false;

    /**
     * Constructor of FollowCountryManager for disable constructing.
     */
    private FollowCountryManager() {
    }

    /**
     * Get instance of FollowCountryManager
     *
     * @return Instance of FollowCountryManager.
     */
    public static synchronized FollowCountryManager getInstance() {
        if (sInstance == null) {
            sInstance = new FollowCountryManager();
        }

        return sInstance;
    }

    /**
     * Init FollowCountryManager and register the install receiver.
     *
     * @param context Application context.
     * @param model LauncherModel
     */
    public void init(Context context, LauncherModel model) {
        // mInstallModel is set only here, so the feature must be initialised before
        // checkUpdateIcons, isSkipRestAppLoad or unregisterReceiver are used while the switch is
        // on.
        if (context == null || model == null || !FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            Logger.err(TAG, "init failed for invalid param.");
            return;
        }

        mInstallModel = new AutoInstallModel(model);
        mInstallModel.registerReceiver(context);
    }

    /**
     * Check install info of installed app and installed icons of icon status, and update them.
     */
    public void checkUpdateIcons() {
        if (!FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            return;
        }

        mInstallModel.checkUpdateIcons();
    }

    /**
     * Check if it is needed to surrender load rest of app for app is need to be installed and not finished yet.
     *
     * @param context Application context.
     * @param shortcutInfo The ShortcutInfo of application.
     * @return True means no need to load, false means need to load.
     */
    public boolean isSkipRestAppLoad(Context context, ShortcutInfo shortcutInfo) {
        if (context == null || shortcutInfo == null || !FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            return false;
        }

        ComponentName componentName = shortcutInfo.getComponent();
        if (componentName == null) {
            return false;
        }
        String packageName = componentName.getPackageName();
        if (!FollowCountryUtil.isAwaitInstallApp(context, packageName)) {
            return false;
        }

        // Until the finished flag is set, every await-install app is skipped; after that, the
        // model decides per package.
        return !isCountryAppsInstalled(context) || mInstallModel.isSkipRestAppLoad(packageName);
    }

    /**
     * Check if all country apps are installed.
     *
     * @param context Application context.
     * @return True means country apps have installed completely, false means country apps not finished.
     */
    public boolean isCountryAppsInstalled(Context context) {
        if (context == null || !FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            return true;
        }

        // Only a true result is cached, so once finished the setting is never read again, while
        // "not finished" is re-read on every call.
        if (!mIsCountryAppsInstalled) {
            // Default 1 makes a missing key mean "not finished".
            mIsCountryAppsInstalled = (Settings.Global.getInt(context.getContentResolver(),
                   COUNTRY_APPS_BY_AUTO_INSTALL_FINISHED, 1) == 0);
        }
        return mIsCountryAppsInstalled;
    }

    /**
     * Set country app install status.
     *
     * @param context Application context.
     * @param waiting True means country apps have installed completely, false means country apps not finished.
     */
    public void setCountryAppsInstalled(Context context, boolean waiting) {
        if (context == null || !FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            return;
        }

        // Writes 0 when waiting is true, which isCountryAppsInstalled reads back as finished.
        Settings.Global.putInt(context.getContentResolver(),
                COUNTRY_APPS_BY_AUTO_INSTALL_FINISHED, waiting ? 0 : 1);
    }

    /**
     * Unregister install receiver.
     *
     * @param context Application context.
     */
    public void unregisterReceiver(Context context) {
        if (context == null || !FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            Logger.err(TAG, "Unregister receiver failed for invalid param.");
            return;
        }

        // Failures are only logged; Android throws IllegalArgumentException when the receiver was
        // never registered, e.g. after init bailed out.
        try {
            context.unregisterReceiver(mInstallModel);
        } catch (IllegalArgumentException ex) {
            Logger.err(TAG, "unregisterReceiver Receiver not registered.");
        } catch (Exception exception) {
            Logger.err(TAG, "unregisterReceiver meets error.");
        }
    }

    /**
     * Disable uninstall apps in country setting configuration.
     *
     * @param context Application context.
     */
    public void disableUninstallApps(Context context) {
        if (context == null || !FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            return;
        }

        String isEnabled = Settings.Global.getString(context.getContentResolver(),
                AUTO_UNINSTALL_APPS_DISABLED);
        // The done flag is written before the list and package manager checks, so even an empty
        // list or a null package manager marks the pass as done, and a pass cut short is not
        // retried.
        if (Boolean.TRUE.toString().equals(isEnabled)) {
            return;
        }
        Settings.Global.putString(context.getContentResolver(),
                AUTO_UNINSTALL_APPS_DISABLED, Boolean.TRUE.toString());

        List<String> uninstallApps = FollowCountryUtil.getUninstallList(context);
        if (CollectionUtil.isListEmpty(uninstallApps)) {
            return;
        }

        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        if (launcherApplication == null) {
            return;
        }

        PackageManager packageManager = LayoutParserUtil.getPackageManager();
        if (packageManager == null) {
            return;
        }

        Logger.info(TAG, "Disable uninstall apps: " + Arrays.toString(uninstallApps.toArray()));
        for (String packageName : uninstallApps) {
            // Packages in the list that are not installed are skipped without error.
            if (PackageManagerHelper.isApkInstalled(launcherApplication, packageName)) {
                LauncherPackageManager.setApplicationEnabledSetting(
                        packageName, packageManager, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            }
        }
    }

    /**
     * Parse country layout file only once.
     *
     * @param context Application context.
     * @param launcherType Launcher type.
     * @return True means parser success, false means parse failed.
     */
    public boolean parseCountryLayout(Context context, int launcherType) {
        if (context == null || !FollowCountryUtil.IS_AUTO_INSTALL_ENABLE) {
            return false;
        }
        // Set before the other checks, so once any call gets past the first guard, completion is
        // reported even when no parse happens.
        mIsCountryLayoutCompleted = true;

        if (!isNeedParseLayout(context, launcherType)) {
            return false;
        }

        // Marked loaded before the file lookup and the parse, so a missing file or a load of zero
        // items is not retried on later calls.
        updateCountryLayoutLoaded(context, launcherType, true);
        File countryLayoutFile = getCountryLayoutFile(context, launcherType);
        Logger.info(TAG, "parseCountryLayout countryLayoutFile: " + countryLayoutFile);
        if (countryLayoutFile == null) {
            return false;
        }

        DatabaseParam databaseParam = getDatabaseParam(context, launcherType);
        int loadCounts = new CountryLayoutLoader(databaseParam).loadLayout(countryLayoutFile);
        Logger.info(TAG, "parseCountryLayout loadCounts: " + loadCounts);

        // Success means at least one item was loaded from the file.
        return loadCounts > 0;
    }

    /**
     * Parsing is needed only when there are apps awaiting install and this launcher type has not
     * been marked loaded yet.
     */
    private boolean isNeedParseLayout(Context context, int launcherType) {
        List<String> awaitApps = FollowCountryUtil.getInstallList(context);
        if (CollectionUtil.isListEmpty(awaitApps)) {
            return false;
        }

        Logger.info(TAG, "Await install apps: " + Arrays.toString(awaitApps.toArray()));
        return !isCountryLayoutLoaded(context, launcherType);
    }

    private DatabaseParam getDatabaseParam(Context context, int launcherType) {
        DatabaseInfo dbInfo = new DatabaseInfo();
        dbInfo.setLauncherType(launcherType);
        dbInfo.setDatabase(CustUtils.getLauncherDatabase());
        dbInfo.setProvider(CustUtils.getLauncherProvider());

        return new DatabaseParam(context, dbInfo);
    }

    /**
     * An unsupported type logs a warning and still applies an empty edit.
     */
    private void updateCountryLayoutLoaded(Context context, int launcherType, boolean isLoaded) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(LAUNCHER_FLAG, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (launcherType == TYPE_UNIHOME) {
            edit.putBoolean(IS_FOLLOW_COUNTRY_UNIHOME_LAYOUT_LOADED, isLoaded);
        } else if (launcherType == TYPE_DRAWERUI) {
            edit.putBoolean(IS_FOLLOW_COUNTRY_DRAWER_LAYOUT_LOADED, isLoaded);
        } else {
            Logger.warn(TAG, "Launcher type is not supported:: " + launcherType);
        }

        edit.apply();
    }

    private boolean isCountryLayoutLoaded(Context context, int launcherType) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(LAUNCHER_FLAG, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            // Missing preferences count as loaded, so no parse is attempted.
            return true;
        }

        // Defaults to true so unsupported launcher types never trigger a parse.
        boolean isLoaded = true;
        if (launcherType == TYPE_UNIHOME) {
            isLoaded = sharedPreferences.getBoolean(IS_FOLLOW_COUNTRY_UNIHOME_LAYOUT_LOADED, false);
        } else if (launcherType == TYPE_DRAWERUI) {
            isLoaded = sharedPreferences.getBoolean(IS_FOLLOW_COUNTRY_DRAWER_LAYOUT_LOADED, false);
        }

        return isLoaded;
    }

    private File getCountryLayoutFile(Context context, int launcherType) {
        if (launcherType != TYPE_UNIHOME && launcherType != TYPE_DRAWERUI) {
            return null;
        }

        int cellNumX;
        int cellNumY;
        // The first two entries are read as the column and row counts.
        int[] cellNum = CellNumCalculator.getInstance(context).getCellNumXY(launcherType);
        cellNumX = cellNum[0];
        cellNumY = cellNum[1];

        return CustUtils.getConfigFile(FN_CUST_XML_DIR + File.separator
                + cellNumX + FN_WORKSPACE_CELL_SPLITER + cellNumY + FN_AUTO_INSTALL_FILE_SUFFIX);
    }

    /**
     * If country layout paraser has completed.
     *
     * @return True means completed, false means not.
     */
    public boolean isCountryLayoutCompleted() {
        return mIsCountryLayoutCompleted;
    }
}
