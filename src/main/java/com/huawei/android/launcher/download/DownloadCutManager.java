/*
 * Coordinates several download sources for launcher icons and widgets: a market, a game box,
 * Google Play, cloud backup, low frequency apps and, when supported, Hsl. initialize builds a
 * model for each source, files it under its download type 1 to 5 and registers it to receive
 * broadcasts, so initialize must run before the other instance methods do anything. Later calls
 * fan out to every model that exists and skip missing ones. Static helpers handle taps on download
 * icons and the fill-line animation, and they tell a store when an install has finished. Other
 * static helpers rewrite favorites rows into normal apps or widgets once the app is installed, and
 * delete download rows when a package is removed.
 */
package com.huawei.android.launcher.download;

import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hsl.HslAppDownloadModel;
import com.huawei.hsl.HslAppManager;
import com.huawei.launcher.cust.CustUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * A lazily created process-wide instance holds the per-source models. Every instance method
 * tolerates a model that was never built, so calls made before initialize, or after the Google
 * Play model is dropped, do nothing for that source.
 */
public class DownloadCutManager {
    /**
     * Frame length that calculatePerLevel uses to turn a progress step into a per-frame increment.
     * It is also the lower bound for the step's elapsed time, so the division never uses less than
     * one frame.
     */
    private static final long ANIM_FRAME_TIME = 16L;
    /**
     * Top of the fill-line scale. calculateLevel drives the line to this value once the download
     * status is 11, whatever progress was last reported.
     */
    private static final float MAX_LEVEL = 10000f;

    /**
     * Read once when the class loads, so a changed system property only takes effect in a new
     * process. The flag is false when the property is absent.
     */
    public static final boolean IS_COTA_PAI_ENABLED = SystemPropertiesEx.getBoolean("ro.config.hw_cota", false);

    public static final boolean IS_SINGLE_PAI_ENABLED =
            SystemPropertiesEx.getBoolean("ro.config.only_google_pai_show", false);

    /**
     * PAI handling is on when either property is set. onClickPendingWidget, deleteOobeWidget and
     * the database cleanup check this combined flag rather than its two parts.
     */
    public static final boolean IS_PAI_ENABLED = IS_COTA_PAI_ENABLED || IS_SINGLE_PAI_ENABLED;

    public static final boolean IS_OOBE_ENABLED = SystemPropertiesEx.getBoolean("ro.config.hw_cota", false);

    public static final boolean DEBUG_OOBE = SystemPropertiesEx.getBoolean("ro.config.hw_launcher_debug_oobe", false);

    public static final boolean DEBUG_PAI = SystemPropertiesEx.getBoolean("ro.config.hw_launcher_debug_pai", false);

    /**
     * An empty or missing gmsversion keeps initialize from building the Google Play model, even
     * when IS_PAI_ENABLED is true.
     */
    public static final String GMS_APP_VERSION = SystemPropertiesEx.get("ro.com.google.gmsversion");

    /**
     * Created on the first call to getInstance. That method is synchronized, so concurrent first
     * calls still yield a single instance.
     */
    private static DownloadCutManager sInstance = null;

    /**
     * Set only after the PAI package receiver is registered and cleared only after it is
     * unregistered, so each registration and each removal is applied once.
     */
    private boolean isGooglePaiRegistered = false;

    /**
     * True while the game box receiver is registered. initialize sets it only when the game box
     * package is present, and registerGameBoxDownloadBroadcast checks it to avoid registering
     * twice.
     */
    private boolean isGameBoxDownloadBroadcastRegistered = false;

    /**
     * Maps download type to model, with keys 1 to 5 as filled in initialize. Key 2 exists only
     * when the Google Play model was built, and stopListenPaiInstallEventIfNeed removes it again.
     */
    private Map<Integer, LauncherDownloadModel> mLauncherModelHashMap = new HashMap<>(16);

    /**
     * Each model field stays null until initialize builds it, and every method that uses a model
     * checks for null first.
     */
    private HwAppMarketDownloadModel mHwAppMarketDownloadModel = null;

    private HwGameBoxDownloadModel mHwGameBoxDownloadModel = null;

    private GooglePlayDownloadModel mGooglePlayDownloadModel = null;

    private HwCloudBackupDownloadModel mHwCloudBackupDownloadModel = null;

    private LowFrequencyAppDownloadModel mLowFrequencyAppDownloadModel = null;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private DownloadCutManager() {
    }

    public static synchronized DownloadCutManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadCutManager();
        }

        return sInstance;
    }

    /**
     * Builds each model, gives it the LauncherModel through setModle, files it under its type key
     * and registers most of them as receivers through the launcher policy. A null argument returns
     * at once and leaves every field null, which turns the rest of the class into no-ops.
     */
    public void initialize(LauncherApplication application, IconCache iconCache, LauncherModel casModel) {
        // Application, IconCache or LauncherModel is null
        if (application == null || iconCache == null || casModel == null) {
            return;
        }
        Logger.info("DownloadCutManager ", "start to initialize.");
        mHwAppMarketDownloadModel = new HwAppMarketDownloadModel(application, iconCache);
        mHwAppMarketDownloadModel.setModle(casModel);
        mLauncherModelHashMap.put(1, mHwAppMarketDownloadModel);
        ILauncherPolicy policy = LauncherApplication.getLauncherPolicy();
        // The second argument to registerReceiver selects which receiver setup the policy applies.
        // The market model and the Hsl model both pass 0.
        policy.registerReceiver(application.getApplicationContext(), 0, mHwAppMarketDownloadModel);
        mHwGameBoxDownloadModel = new HwGameBoxDownloadModel(application, iconCache);
        mHwGameBoxDownloadModel.setModle(casModel);
        mLauncherModelHashMap.put(5, mHwGameBoxDownloadModel);
        // The game box model is always built and mapped, but its receiver is registered only when
        // the game box package is installed. Otherwise registerGameBoxDownloadBroadcast can
        // register it later.
        if (PackageManagerHelper.getPackageInfo(application.getPackageManager(), "com.huawei.gamebox", 0).isPresent()) {
            policy.registerReceiver(application.getApplicationContext(), 4, mHwGameBoxDownloadModel);
            isGameBoxDownloadBroadcastRegistered = true;
        }
        mHwCloudBackupDownloadModel = new HwCloudBackupDownloadModel(application, iconCache);
        mHwCloudBackupDownloadModel.setModle(casModel);
        mLauncherModelHashMap.put(3, mHwCloudBackupDownloadModel);
        policy.registerReceiver(application.getApplicationContext(), 2, mHwCloudBackupDownloadModel);
        // The Google Play model needs both the PAI flag and a GMS version string. It is not
        // registered through the policy here; registerPaiPackageReceiver registers its package
        // receiver later.
        if (IS_PAI_ENABLED && !TextUtils.isEmpty(GMS_APP_VERSION)) {
            mGooglePlayDownloadModel = new GooglePlayDownloadModel(application, iconCache);
            mGooglePlayDownloadModel.setModle(casModel);
            mLauncherModelHashMap.put(2, mGooglePlayDownloadModel);
        }
        mLowFrequencyAppDownloadModel = new LowFrequencyAppDownloadModel(application, iconCache);
        mLowFrequencyAppDownloadModel.setModle(casModel);
        mLauncherModelHashMap.put(4, mLowFrequencyAppDownloadModel);
        policy.registerReceiver(application.getApplicationContext(), 3, mLowFrequencyAppDownloadModel);
        // With Hsl support the model lives in HslAppManager, not in this class. The instanceof
        // check guards the cast before the model is registered with the same policy argument as
        // the market model.
        if (HslAppManager.isSupportHsl()) {
            HslAppManager.newHslAppDownloadModel(application, iconCache);
            if (HslAppManager.getsHslAppDownloadModel() instanceof HslAppDownloadModel) {
                policy.registerReceiver(application.getApplicationContext(), 0,
                        (HslAppDownloadModel) HslAppManager.getsHslAppDownloadModel());
            }
        }
    }

    /**
     * Registers the game box receiver when initialize skipped it. The flag makes repeated calls
     * harmless.
     */
    public void registerGameBoxDownloadBroadcast() {
        if (isGameBoxDownloadBroadcastRegistered) {
            return;
        }
        // Uses the active application rather than the one passed to initialize.
        // mHwGameBoxDownloadModel must already exist, so this call belongs after initialize.
        Application application = LauncherApplication.getActiveInstance();
        ILauncherPolicy policy = LauncherApplication.getLauncherPolicy();
        policy.registerReceiver(application.getApplicationContext(), 4, mHwGameBoxDownloadModel);
        isGameBoxDownloadBroadcastRegistered = true;
    }

    /**
     * Unregisters directly on the application object and clears the flag, so a later
     * registerGameBoxDownloadBroadcast registers again.
     */
    public void unRegisterGameBoxDownloadBroadcast() {
        if (isGameBoxDownloadBroadcastRegistered) {
            Application application = LauncherApplication.getActiveInstance();
            application.unregisterReceiver(mHwGameBoxDownloadModel);
            isGameBoxDownloadBroadcastRegistered = false;
        }
    }

    /**
     * Launcher start initialize to initialize DownloadCutTaskInfo.
     */
    public void initDownloadTaskInfo() {
        // Connects the OOBE service and requests its task info first, then starts PAI install
        // listening. The second step does nothing when the Google Play model was not built.
        Logger.info("DownloadCutManager ", String.format(Locale.ENGLISH, "initDownloadTaskInfo OOBE:%b, PAI:%b", IS_OOBE_ENABLED, IS_PAI_ENABLED));
        getOobeTaskInfo();
        startListenPaiInstallEvent();
    }

    /**
     * when clear all the download event, release the service and broadcast.
     */
    public void clearDownloadEvent() {
        // Counterpart of initDownloadTaskInfo: it drops the OOBE service connection, then stops
        // PAI listening, which also clears the cached session info.
        clearHwAppMarketDownload();
        stopListenPaiInstallEvent();
    }

    public void clearHwAppMarketDownload() {
        Logger.info("DownloadCutManager ", "clearHwAppMarketDownload");
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.disconnectOobeService();
        }
    }

    private void getOobeTaskInfo() {
        // Connects first and queries second, the same order getOobeLayoutData uses. Nothing
        // happens without a market model.
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.connectOobeService();
            mHwAppMarketDownloadModel.getOobeTaskInfo();
        }
    }

    /**
     * Without a market model it returns a zero-length array rather than null.
     */
    public byte[] getOobeLayoutData() {
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.connectOobeService();
            return mHwAppMarketDownloadModel.getOobeLayoutData();
        }
        return new byte[0];
    }

    private void registerPaiPackageReceiver() {
        // Runs only when a Google Play model exists and is not yet registered. A missing
        // application returns before the flag is set, so a later call tries again.
        if (mGooglePlayDownloadModel != null && !isGooglePaiRegistered) {
            Logger.info("DownloadCutManager ", "register package broadcast receiver for pai.");
            Application application = LauncherApplication.getActiveInstance();
            if (application == null) {
                return;
            }
            // Covers data-cleared, removed and added events. The package data scheme is needed
            // because these broadcasts carry a package: URI, and a filter that names no scheme
            // does not match intents that have data.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            // Registered on the application context, so unregisterPaiPackageReceiver must
            // unregister from that same context, which it does.
            application.getApplicationContext().registerReceiver(mGooglePlayDownloadModel, filter);
            isGooglePaiRegistered = true;
        }
    }

    private void unregisterPaiPackageReceiver() {
        // Mirrors registerPaiPackageReceiver. It needs a model and an active registration, and a
        // missing application leaves the flag set so a later call can retry.
        if (mGooglePlayDownloadModel != null && isGooglePaiRegistered) {
            Logger.info("DownloadCutManager ", "unregister package broadcast receiver for pai.");
            Application application = LauncherApplication.getActiveInstance();
            if (application == null) {
                return;
            }
            application.getApplicationContext().unregisterReceiver(mGooglePlayDownloadModel);
            isGooglePaiRegistered = false;
        }
    }

    /**
     * Registers the package receiver, adds the installer session callback and then refreshes the
     * active session cache. All three steps are skipped without a Google Play model.
     */
    public void startListenPaiInstallEvent() {
        if (mGooglePlayDownloadModel != null) {
            registerPaiPackageReceiver();
            mGooglePlayDownloadModel.registerInstallerSessionCallback();
            mGooglePlayDownloadModel.updateAndGetActiveSessionCache();
        }
    }

    /**
     * Reverses startListenPaiInstallEvent in the same order and also clears the session info. The
     * model itself stays until stopListenPaiInstallEventIfNeed drops it.
     */
    public void stopListenPaiInstallEvent() {
        if (mGooglePlayDownloadModel != null) {
            unregisterPaiPackageReceiver();
            mGooglePlayDownloadModel.unregisterInstallerSessionCallback();
            mGooglePlayDownloadModel.clearSessionInfo();
        }
    }

    /**
     * all the download packages installed, stop listen if need.
     */
    public void stopListenPaiInstallEventIfNeed() {
        // Drops the Google Play model only when both its app list and its widget list are empty.
        // Listening stops, key 2 leaves the map and the field becomes null. Every later Google
        // Play branch in this class is then skipped until initialize builds a new model.
        if (mGooglePlayDownloadModel != null) {
            if (mGooglePlayDownloadModel.getAllIdleAppsList().getAllAppData().isEmpty()
                    && mGooglePlayDownloadModel.getAllIdleAppsList().widgetData.isEmpty()) {
                Logger.info("DownloadCutManager ", "all PAI install apk are installed finish, stop and clear the download model.");
                stopListenPaiInstallEvent();
                mLauncherModelHashMap.remove(2);
                mGooglePlayDownloadModel = null;
            }
        }
    }

    /**
     * when launcher model is idle, add the download items if are in the idle list.
     */
    public void addLauncherIdle() {
        // Asks each built model to add its idle-list items now that the launcher model is idle.
        // The order is market, game box, Google Play, cloud backup, then low frequency.
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.addLauncherIdle();
        }
        if (mHwGameBoxDownloadModel != null) {
            mHwGameBoxDownloadModel.addLauncherIdle();
        }
        if (mGooglePlayDownloadModel != null) {
            mGooglePlayDownloadModel.addLauncherIdle();
        }
        if (mHwCloudBackupDownloadModel != null) {
            mHwCloudBackupDownloadModel.addLauncherIdle();
        }
        if (mLowFrequencyAppDownloadModel != null) {
            mLowFrequencyAppDownloadModel.addLauncherIdle();
        }
    }

    public void setLauncherExtra(Launcher launcher) {
        // Passes the launcher to every model that exists. Hsl receives it through
        // initializeCallback when supported.
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.initialize(launcher);
        }
        if (mHwGameBoxDownloadModel != null) {
            mHwGameBoxDownloadModel.initialize(launcher);
        }
        if (mGooglePlayDownloadModel != null) {
            mGooglePlayDownloadModel.initialize(launcher);
        }
        if (mHwCloudBackupDownloadModel != null) {
            mHwCloudBackupDownloadModel.initialize(launcher);
        }
        if (mLowFrequencyAppDownloadModel != null) {
            mLowFrequencyAppDownloadModel.initialize(launcher);
        }
        if (HslAppManager.isSupportHsl()) {
            HslAppManager.initializeCallback(launcher);
        }
    }

    public LauncherDownloadModel getLauncherDownloadMode(int appType) {
        // Only types 1 to 5 reach the map, and any other value returns null at once. A valid type
        // can still yield null, for example 2 when no Google Play model exists.
        if (appType != 1 && appType != 2 && appType != 3 && appType != 5 && appType != 4) {
            return null;
        }
        return mLauncherModelHashMap.get(appType);
    }

    /**
     * set download items info when launcher start.
     *
     * @param callbacks callback instance
     */
    public void setDownloadStart(LauncherModel.Callbacks callbacks) {
        // A null callbacks object skips everything. Each model hands over its idle app list, and
        // the market, game box and Google Play models hand over their widget list too. The cloud
        // backup and low frequency models pass apps only.
        if (callbacks != null) {
            if (mHwAppMarketDownloadModel != null) {
                callbacks.setDownloadStart(mHwAppMarketDownloadModel.getAllIdleAppsList().getAllAppData());
                callbacks.setDownloadWidgetStart(mHwAppMarketDownloadModel.getAllIdleAppsList().widgetData);
            }
            if (mHwGameBoxDownloadModel != null) {
                callbacks.setDownloadStart(mHwGameBoxDownloadModel.getAllIdleAppsList().getAllAppData());
                callbacks.setDownloadWidgetStart(mHwGameBoxDownloadModel.getAllIdleAppsList().widgetData);
            }
            if (mGooglePlayDownloadModel != null) {
                callbacks.setDownloadStart(mGooglePlayDownloadModel.getAllIdleAppsList().getAllAppData());
                callbacks.setDownloadWidgetStart(mGooglePlayDownloadModel.getAllIdleAppsList().widgetData);
            }
            if (mHwCloudBackupDownloadModel != null) {
                callbacks.setDownloadStart(mHwCloudBackupDownloadModel.getAllIdleAppsList().getAllAppData());
            }
            if (mLowFrequencyAppDownloadModel != null) {
                callbacks.setDownloadStart(mLowFrequencyAppDownloadModel.getAllIdleAppsList().getAllAppData());
            }
            if (HslAppManager.isSupportHsl()) {
                HslAppManager.setDownloadStart(callbacks);
            }
        }
    }

    public void setDownloadWidgetStart(LauncherModel.Callbacks callbacks) {
        // Widget-only counterpart of setDownloadStart, covering the three models that keep
        // download widgets.
        if (callbacks != null) {
            if (mHwAppMarketDownloadModel != null) {
                callbacks.setDownloadWidgetStart(mHwAppMarketDownloadModel.getAllIdleAppsList().widgetData);
            }
            if (mHwGameBoxDownloadModel != null) {
                callbacks.setDownloadWidgetStart(mHwGameBoxDownloadModel.getAllIdleAppsList().widgetData);
            }
            if (mGooglePlayDownloadModel != null) {
                callbacks.setDownloadWidgetStart(mGooglePlayDownloadModel.getAllIdleAppsList().widgetData);
            }
        }
    }

    /**
     * when add a download cut item to a screen, put it to the corresponding list.
     *
     * @param shortcutInfo object of ShortcutInfo
     */
    public void addDownloadCutApp(ShortcutInfo shortcutInfo) {
        // Only download cut items are tracked; any other ShortcutInfo is ignored.
        if (!(shortcutInfo instanceof DownloadCutInfo)) {
            return;
        }

        DownloadCutInfo downloadInfo = (DownloadCutInfo) shortcutInfo;
        printDownLoadAppType(downloadInfo);
        // Preset-type bookkeeping and the Hsl copy run for every download item before the type
        // dispatch, so they happen even when the type matches no model.
        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(shortcutInfo);
        addHslDownloadCutApp(downloadInfo);
        // Routes the item by download type to the matching model's idle app list. A status of 10
        // also records the package and user in that model's installing set, which
        // isDownloadPackageInstalling later queries.
        if (downloadInfo.getDownloadAppType() == 1 && mHwAppMarketDownloadModel != null) {
            int status = downloadInfo.getDownloadStatus();
            mHwAppMarketDownloadModel.getAllIdleAppsList().getAllAppData().add(shortcutInfo);
            if (status == 10) {
                mHwAppMarketDownloadModel.getAllIdleAppsList().addInstalling(
                        new UserAppPackage(downloadInfo.getDownloadAppId(), downloadInfo.getUser()));
            }
        } else if (downloadInfo.getDownloadAppType() == 5 && mHwGameBoxDownloadModel != null) {
            mHwGameBoxDownloadModel.getAllIdleAppsList().getAllAppData().add(shortcutInfo);
            if (downloadInfo.getDownloadStatus() == 10) {
                mHwGameBoxDownloadModel.getAllIdleAppsList().addInstalling(
                        new UserAppPackage(downloadInfo.getDownloadAppId(), downloadInfo.getUser()));
            }
        } else if (downloadInfo.getDownloadAppType() == 2 && mGooglePlayDownloadModel != null) {
            // Google Play items only join the list and get no installing entry.
            // isDownloadPackageInstalling checks Google Play by list membership instead.
            mGooglePlayDownloadModel.getAllIdleAppsList().getAllAppData().add(shortcutInfo);
        } else if (downloadInfo.getDownloadAppType() == 3 && mHwCloudBackupDownloadModel != null) {
            int status = downloadInfo.getDownloadStatus();
            Logger.info("DownloadCutManager ", String.format(Locale.ENGLISH, "add cloud backup app shortCutInfo:%s,status:%d", shortcutInfo, status));
            mHwCloudBackupDownloadModel.getAllIdleAppsList().getAllAppData().add(shortcutInfo);
            if (status == 10) {
                mHwCloudBackupDownloadModel.getAllIdleAppsList().addInstalling(
                        new UserAppPackage(downloadInfo.getDownloadAppId(), downloadInfo.getUser()));
            }
        } else if (downloadInfo.getDownloadAppType() == 4 && mLowFrequencyAppDownloadModel != null) {
            int status = downloadInfo.getDownloadStatus();
            Logger.info("DownloadCutManager ", String.format(Locale.ENGLISH, "add low frequency app shortCutInfo:%s,status:%d", shortcutInfo, status));
            mLowFrequencyAppDownloadModel.getAllIdleAppsList().getAllAppData().add(shortcutInfo);
            if (status == 10) {
                mLowFrequencyAppDownloadModel.getAllIdleAppsList().addInstalling(
                        new UserAppPackage(downloadInfo.getDownloadAppId(), downloadInfo.getUser()));
            }
        } else {
            // Reached both for unknown types and for a known type whose model is null, for example
            // type 3 before initialize built the cloud backup model.
            Logger.err("DownloadCutManager ", "addDownloadCutApp app type of the download cut info is error.");
        }
    }

    private void addHslDownloadCutApp(DownloadCutInfo downloadInfo) {
        if (HslAppManager.isSupportHsl()) {
            HslAppManager.addHslDownloadCutApp(downloadInfo);
        }
    }

    private void printDownLoadAppType(DownloadCutInfo downloadInfo) {
        Logger.info("DownloadCutManager ",
                String.format(Locale.ENGLISH, "addDownloadCutApp packageName=%s,appType=%d", downloadInfo.mPackageName,
                        downloadInfo.mAppType));
    }

    /**
     * when add a download widget to a screen, put it to the corresponding list.
     *
     * @param lawi LauncherAppWidgetInfo
     */
    public void addDownloadAppWidget(LauncherAppWidgetInfo lawi) {
        // Only DownloadAppWidgetInfo is tracked; other widgets return at once.
        if (!(lawi instanceof DownloadAppWidgetInfo)) {
            return;
        }
        DownloadAppWidgetInfo downloadAppWidgetInfo = (DownloadAppWidgetInfo) lawi;
        Logger.info("DownloadCutManager ", String.format(Locale.ENGLISH, "addDownloadAppWidget info:%s", downloadAppWidgetInfo.intent));

        // Widget types 1, 5 and 2 go to the market, game box and Google Play widget lists. Unlike
        // addDownloadCutApp, a missing model is skipped silently here, and only an unknown type
        // logs an error.
        if (downloadAppWidgetInfo.downloadWidgetType == 1) {
            int downloadStatus = downloadAppWidgetInfo.downloadStatus;
            if (mHwAppMarketDownloadModel != null && mHwAppMarketDownloadModel.getAllIdleAppsList() != null) {
                mHwAppMarketDownloadModel.getAllIdleAppsList().widgetData.add(downloadAppWidgetInfo);
                // Status 10 also marks the package as installing, the same way addDownloadCutApp
                // does for icons.
                if (downloadStatus == 10) {
                    mHwAppMarketDownloadModel.getAllIdleAppsList().addInstalling(
                            new UserAppPackage(downloadAppWidgetInfo.downloadAppid, downloadAppWidgetInfo.getUser()));
                }
            }
        } else if (downloadAppWidgetInfo.downloadWidgetType == 5) {
            int downloadStatus = downloadAppWidgetInfo.downloadStatus;
            if (mHwGameBoxDownloadModel != null && mHwGameBoxDownloadModel.getAllIdleAppsList() != null) {
                mHwGameBoxDownloadModel.getAllIdleAppsList().widgetData.add(downloadAppWidgetInfo);
                if (downloadStatus == 10) {
                    mHwGameBoxDownloadModel.getAllIdleAppsList().addInstalling(
                            new UserAppPackage(downloadAppWidgetInfo.downloadAppid, downloadAppWidgetInfo.getUser()));
                }
            }
        } else if (downloadAppWidgetInfo.downloadWidgetType == 2) {
            // The Google Play branch adds no installing entry, matching the icon path for type 2.
            if (mGooglePlayDownloadModel != null && mGooglePlayDownloadModel.getAllIdleAppsList() != null) {
                mGooglePlayDownloadModel.getAllIdleAppsList().widgetData.add(downloadAppWidgetInfo);
            }
        } else {
            Logger.err("DownloadCutManager ", "addDownloadCutApp app type of the download widget info is error.");
        }
    }

    /**
     * remove the download cut/widget in list.
     *
     * @param lawi LauncherAppWidgetInfo
     */
    public void removeDownloadAppWidget(LauncherAppWidgetInfo lawi) {
        if (!(lawi instanceof DownloadAppWidgetInfo)) {
            return;
        }
        DownloadAppWidgetInfo downloadAppWidgetInfo = (DownloadAppWidgetInfo) lawi;
        Logger.info("DownloadCutManager ", String.format(Locale.ENGLISH, "removeDownloadAppWidget info:%s", downloadAppWidgetInfo.intent));

        // Removes the widget from the list that addDownloadAppWidget filled, chosen by the same
        // downloadWidgetType. The installing set is left as it is.
        if (downloadAppWidgetInfo.downloadWidgetType == 1) {
            if (mHwAppMarketDownloadModel != null && mHwAppMarketDownloadModel.getAllIdleAppsList() != null) {
                mHwAppMarketDownloadModel.getAllIdleAppsList().widgetData.remove(downloadAppWidgetInfo);
            }
        } else if (downloadAppWidgetInfo.downloadWidgetType == 5) {
            if (mHwGameBoxDownloadModel != null && mHwGameBoxDownloadModel.getAllIdleAppsList() != null) {
                mHwGameBoxDownloadModel.getAllIdleAppsList().widgetData.remove(downloadAppWidgetInfo);
            }
        } else if (downloadAppWidgetInfo.downloadWidgetType == 2) {
            if (mGooglePlayDownloadModel != null && mGooglePlayDownloadModel.getAllIdleAppsList() != null) {
                mGooglePlayDownloadModel.getAllIdleAppsList().widgetData.remove(downloadAppWidgetInfo);
            }
        } else {
            Logger.err("DownloadCutManager ", "removeDownloadAppWidget app type of the download widget info is error.");
        }
    }

    /**
     * Clears the items of every built model and, when supported, the Hsl items. The models
     * themselves stay in place.
     */
    public void clearItems() {
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.clearItems();
        }
        if (mHwGameBoxDownloadModel != null) {
            mHwGameBoxDownloadModel.clearItems();
        }
        if (mGooglePlayDownloadModel != null) {
            mGooglePlayDownloadModel.clearItems();
        }
        if (mHwCloudBackupDownloadModel != null) {
            mHwCloudBackupDownloadModel.clearItems();
        }
        if (mLowFrequencyAppDownloadModel != null) {
            mLowFrequencyAppDownloadModel.clearItems();
        }
        if (HslAppManager.isSupportHsl()) {
            HslAppManager.clearItems();
        }
    }

    /**
     * check if the app is installing/downloading.
     *
     * @param packageName packageName
     * @param user user
     * @return true/false true means the app is installing/downloading
     */
    public boolean isDownloadPackageInstalling(String packageName, UserHandleCompat user) {
        // Consults four sources. The market, game box and cloud backup models are checked through
        // their installing sets, keyed by package and user, and Google Play through presence in
        // its app or widget list. Any single true makes the result true, and with no models built
        // it is false.
        boolean isMarketInstalling = false;
        if (mHwAppMarketDownloadModel != null) {
            isMarketInstalling = mHwAppMarketDownloadModel.getAllIdleAppsList().findInstalling(new UserAppPackage(packageName, user));
        }

        boolean isGameBoxInstalling = false;
        if (mHwGameBoxDownloadModel != null) {
            isGameBoxInstalling = mHwGameBoxDownloadModel.getAllIdleAppsList().findInstalling(new UserAppPackage(packageName, user));
        }

        boolean isGooglePlayDownloading = false;
        boolean isGooglePlayWidgetDownloading = false;
        if (mGooglePlayDownloadModel != null) {
            // Google Play has no installing set, so a listed icon or widget for this package and
            // user counts as downloading.
            isGooglePlayDownloading = mGooglePlayDownloadModel.getAllIdleAppsList().findDownload(mGooglePlayDownloadModel.getAllIdleAppsList().getAllAppData(), packageName, user);
            isGooglePlayWidgetDownloading = mGooglePlayDownloadModel.getAllIdleAppsList().findDownloadWidget(mGooglePlayDownloadModel.getAllIdleAppsList().widgetData, packageName, user);
        }

        boolean isCloudBackUpInstalling = false;
        if (mHwCloudBackupDownloadModel != null) {
            isCloudBackUpInstalling = mHwCloudBackupDownloadModel.getAllIdleAppsList().findInstalling(new UserAppPackage(packageName, user));
        }

        return isMarketInstalling || isGameBoxInstalling || isGooglePlayDownloading
                || isGooglePlayWidgetDownloading || isCloudBackUpInstalling;
    }

    public void savePresetAppInfoToDb(Context context, ContentValues values, String json, boolean hasWidget) {
        // The same values and JSON go to the market model, Hsl and the Google Play model, in that
        // order. Only the market and Google Play models receive hasWidget.
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.savePresetAppInfoToDb(context, values, json, hasWidget);
        }
        if (HslAppManager.isSupportHsl()) {
            HslAppManager.savePresetAppInfoToDb(context, values, json);
        }
        if (mGooglePlayDownloadModel != null) {
            mGooglePlayDownloadModel.savePresetAppInfoToDb(context, values, json, hasWidget);
        }
    }

    /**
     * Same fan-out as savePresetAppInfoToDb, except the Google Play variant takes no context.
     */
    public void savePresetAppIconToDb(Context context, ContentValues values, String json) {
        if (mHwAppMarketDownloadModel != null) {
            mHwAppMarketDownloadModel.savePresetAppIconToDb(context, values, json);
        }
        if (HslAppManager.isSupportHsl()) {
            HslAppManager.savePresetAppIconToDb(context, values, json);
        }
        if (mGooglePlayDownloadModel != null) {
            mGooglePlayDownloadModel.savePresetAppIconToDb(values, json);
        }
    }

    public boolean isPresetApp(String packageName) {
        // Checks Hsl, then the market, then Google Play. The first source that claims the package
        // wins, and later ones are not asked.
        if (HslAppManager.isSupportHsl() && HslAppManager.isPresetApp(packageName)) {
            return true;
        }
        if (mHwAppMarketDownloadModel != null && mHwAppMarketDownloadModel.isPresetApp(packageName)) {
            return true;
        }
        return mGooglePlayDownloadModel != null && mGooglePlayDownloadModel.isPresetApp(packageName);
    }

    public boolean isPresetApp(String packageName, int downloadAppType) {
        // Under this overload only type 2 can be preset, and only through the Google Play model.
        // Other types return false without a lookup.
        if (downloadAppType != 2) {
            return false;
        }
        if (mGooglePlayDownloadModel != null) {
            return mGooglePlayDownloadModel.isPresetApp(packageName);
        }
        return false;
    }

    /**
     * start the download activity when click the download item.
     *
     * @param context context
     * @param view item view
     * @param itemInfo item info
     */
    public static void startDownloadActivityInfo(Context context, View view, Object itemInfo) {
        // Ignores the tap unless the item is a download cut and both view and context exist. The
        // download type then picks the action.
        if (itemInfo instanceof DownloadCutInfo && view != null && context != null) {
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) itemInfo;
            int appType = downloadCutInfo.getDownloadAppType();
            switch (appType) {
                case 1:
                    if (view instanceof BubbleTextView) {
                        startHwAppMarketAppActivity(context, (BubbleTextView) view, downloadCutInfo);
                    }
                    break;
                case 2:
                    Intent intent = downloadCutInfo.mIntent;
                    if (intent != null) {
                        // The package comes from the component when the intent has one, otherwise
                        // from the intent's package. The store page opens only for a non-empty
                        // name of an app that is not yet installed.
                        String packageName = null;
                        if (intent.getComponent() != null) {
                            packageName = downloadCutInfo.mIntent.getComponent().getPackageName();
                        } else {
                            packageName = downloadCutInfo.mIntent.getPackage();
                        }
                        if (view instanceof BubbleTextView && !TextUtils.isEmpty(packageName) &&
                                !PackageManagerHelper.isApkInstalled(context, packageName)) {
                            GooglePlayDownloadModel.startMarketIntentForPackage(context, view, packageName);
                        }
                    }
                    break;
                case 3:
                    if (view instanceof BubbleTextView) {
                        startCloudBackAppActivity(context, (BubbleTextView) view, downloadCutInfo);
                    }
                    break;
                case 5:
                    if (view instanceof BubbleTextView) {
                        HwGameBoxDownloadModel.sendStatusToHwGameBox(context, (BubbleTextView) view, downloadCutInfo);
                    }
                    break;
                case 4:
                    // For type 4 a tap only shows a toast while the app is downloading; otherwise
                    // it does nothing here.
                    if (LowFrequencyAppManager.getInstance().isDownloading(context, downloadCutInfo)) {
                        Logger.info("DownloadCutManager ", "startDownloadActivityInfo: click low frequency app, but app is downloading, toast");
                        LauncherApplication.showToast(R.string.app_downloading_toast, Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A download icon takes taps when its download type has something to do on a tap (see
     * startDownloadActivityInfo): types 1 to 5.
     */
    public static void setBubbleTextViewClickStatus(BubbleTextView view) {
        Object tag = view.getTag();
        // A tag that is not a download cut counts as type 0, which makes the view not clickable.
        int appType = tag instanceof DownloadCutInfo ? ((DownloadCutInfo) tag).getDownloadAppType() : 0;
        view.setClickable(appType >= 1 && appType <= 5);
    }

    /**
     * How far the icon's fill line moves in one animation frame (16 ms): the last progress step
     * spread over the time it took, at least one level.
     */
    public static int calculatePerLevel(DownloadCutInfo info) {
        // Example: a step of 500 levels that took 1000 ms gives round(500 × 16 / 1000) = 8 levels
        // per frame. A step timed at 10 ms is treated as 16 ms, so 300 levels give 300. A step of
        // 5 levels over 1000 ms rounds to 0 and is raised to 1, so the line always moves.
        long deltaTime = Math.max(ANIM_FRAME_TIME, info.getModifiedLevelLineDeltaTime());
        return Math.max(1, Math.round(info.getDeltaModifiedLevelLine() * ANIM_FRAME_TIME / deltaTime));
    }

    /**
     * Moves the icon's fill line by the given levels, up to the download's progress; once the app
     * is installed (status 11) the line goes on to full.
     */
    public static void calculateLevel(DownloadCutInfo info, int downloadStatus, int deltaLevel) {
        // Example: with a last reported level of 6000, a current level of 5990 and a delta of 20,
        // the result is min(6000, 6010) = 6000. With status 11 the target is 10000 instead. The
        // line never moves backwards: at or above the target nothing changes.
        float target = downloadStatus == 11 ? MAX_LEVEL : info.getDownloadLastModifiedLevelline();
        float current = info.getDownloadCurrentLevelLine();
        if (current < target) {
            info.setDownloadCurrentLevelLine(Math.min(target, current + deltaLevel));
        }
    }

    /**
     * Tells the store that downloaded the app that its icon finished the install animation.
     */
    public static void sendDownLoadAppSuccessBroadCast(Context context, DownloadCutInfo info) {
        // Only types 1, 3 and 5 are notified, each through its own model with the code shown.
        // Types 2 and 4 send nothing.
        switch (info.getDownloadAppType()) {
            case 1:
                HwAppMarketDownloadModel.sendDownloadStatusBroadCast(context, 15, info.getDownloadAppId(),
                        info.getUser());
                break;
            case 3:
                HwCloudBackupDownloadModel.sendDownloadStatusBroadCast(context, 13, info.getDownloadAppId(),
                        info.getUser());
                break;
            case 5:
                HwGameBoxDownloadModel.sendDownloadStatusBroadCast(context, 15, info.getDownloadAppId(),
                        info.getUser());
                break;
            default:
                break;
        }
    }

    private static void startHwAppMarketAppActivity(Context context, BubbleTextView view,
            DownloadCutInfo downloadCutInfo) {
        // Toggles the market download from the icon. View status 1 sends code 6, shows the pause
        // text and moves the view to status 4. Status 4 sends code 16, shows the start text and
        // moves the view back to 1. Any other status leaves the tap without effect.
        if (view.getDownloadStatus() == 1) {
            HwAppMarketDownloadModel.sendDownloadStatusBroadCast(context, 6,
                    downloadCutInfo.getDownloadAppId(), downloadCutInfo.getUser());
            view.setDownloadStatusAndTitle(4,
                    context.getResources().getString(R.string.download_pause));
            // Each direction of the toggle also reports an event carrying the package id: 1059 on
            // the way to status 4 and 929 on the way back.
            LauncherReporter.reportData(context, 1059,
                    "{\"packageName\":\"%s\"}", downloadCutInfo.getDownloadAppId());
        } else if (view.getDownloadStatus() == 4) {
            HwAppMarketDownloadModel.sendDownloadStatusBroadCast(context, 16,
                    downloadCutInfo.getDownloadAppId(), downloadCutInfo.getUser());
            view.setDownloadStatusAndTitle(1,
                    context.getResources().getString(R.string.download_start));
            LauncherReporter.reportData(context, 929, "{\"packageName\":\"%s\"}",
                    downloadCutInfo.getDownloadAppId());
        }
    }

    private static void startCloudBackAppActivity(Context context, BubbleTextView view,
            DownloadCutInfo downloadCutInfo) {
        // Same toggle as startHwAppMarketAppActivity, but the cloud backup model is sent codes 1
        // and 2 instead.
        if (view.getDownloadStatus() == 1) {
            HwCloudBackupDownloadModel.sendDownloadStatusBroadCast(context,
                    1, downloadCutInfo.getDownloadAppId(), downloadCutInfo.getUser());
            view.setDownloadStatusAndTitle(4,
                    context.getResources().getString(R.string.download_pause));
            LauncherReporter.reportData(context, 1059,
                    "{\"packageName\":\"%s\"}", downloadCutInfo.getDownloadAppId());
        } else if (view.getDownloadStatus() == 4) {
            HwCloudBackupDownloadModel.sendDownloadStatusBroadCast(context,
                    2, downloadCutInfo.getDownloadAppId(), downloadCutInfo.getUser());
            view.setDownloadStatusAndTitle(1,
                    context.getResources().getString(R.string.download_start));
            LauncherReporter.reportData(context, 929, "{\"packageName\":\"%s\"}",
                    downloadCutInfo.getDownloadAppId());
        }
    }

    public static boolean isIncludeDelApp(Context context, ShortcutInfo itemInfo) {
        if (!(itemInfo instanceof DownloadCutInfo)) {
            return false;
        }
        DownloadCutInfo downloadCutInfo = (DownloadCutInfo) itemInfo;
        // Returns false for items that are not download cuts and for a type 2 item whose intent
        // package is not installed. A type 4 item counts only while it is not downloading, and
        // every other download cut returns true.
        int downloadAppType = downloadCutInfo.getDownloadAppType();
        if (downloadAppType == 2 && itemInfo.mIntent != null
                && !PackageManagerHelper.isApkInstalled(context, itemInfo.mIntent.getPackage())) {
            return false;
        }
        if ((downloadAppType == 1
                || downloadAppType == 5)
                && downloadCutInfo.getDownloadStatus() != 10
                && downloadCutInfo.getDownloadStatus() != 11) {
            return true;
        } else if (downloadAppType == 4) {
            return !LowFrequencyAppManager.getInstance().isDownloading(context, itemInfo);
        }
        return true;
    }

    /**
     * check if the download app is removable in the drop down menu.
     *
     * @param itemInfo item data
     * @return true/false , true means it is not removable
     */
    public static boolean isDownloadAppNotRemovable(ItemInfo itemInfo) {
        if (!(itemInfo instanceof ShortcutInfo)) {
            return false;
        }

        // A missing application makes the item count as removable.
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            return false;
        }

        // if it is google play app and not installed, do not popup the item in the drop down menu.
        if (itemInfo instanceof DownloadCutInfo && itemInfo.getItemType() == 6) {
            DownloadCutInfo downloadInfo = (DownloadCutInfo) itemInfo;
            if (downloadInfo.getDownloadAppType() == 2
                    && itemInfo.getIntent() != null
                    && !PackageManagerHelper.isApkInstalled(application, itemInfo.getIntent().getPackage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * get the local icon of a preset app.
     *
     * @param packageName packageName
     * @return the icon of the app
     */
    public Bitmap getPresetAppIcon(String packageName) {
        // Hsl icons take precedence when present; otherwise the Google Play model answers. Null
        // comes back when neither source exists.
        if (HslAppManager.isSupportHsl()) {
            Optional<Bitmap> hslAppIcon = HslAppManager.getPresetAppIcon(packageName);
            if (hslAppIcon.isPresent()) {
                return hslAppIcon.get();
            }
        }
        if (mGooglePlayDownloadModel != null) {
            return mGooglePlayDownloadModel.getPresetAppIcon(packageName);
        }
        return null;
    }

    public static int updateDownloadAppTypeInHota(Context context, int appType, long itemId) {
        // Maps a stored download type during an upgrade. Types 1 to 5 stay as they are. Type 0 is
        // rewritten to 1 in the database row and returned as 1. Any other value returns -1 with no
        // write, so this method itself deletes nothing despite its log text.
        switch (appType) {
            case 1:
            case 5:
            case 2:
            case 3:
            case 4:
                return appType;
            case 0:
                Logger.info("DownloadCutManager ", "updateDownloadAppTypeInHota downloadAppType is default, change to hw app market.");
                ContentValues updateContentValues = new ContentValues();
                updateContentValues.put("downloadAppType", 1);
                ModelWriter.updateItemInDatabaseDirect(context, updateContentValues, itemId);
                return 1;
            default:
                Logger.info("DownloadCutManager ", "updateDownloadAppTypeInHota downloadAppType is invalid, delete the download app.");
                return -1;
        }
    }

    /**
     * check if the if it is a downloaded app, update it if need.
     *
     * @param context context of launcher
     * @param cursor cursor of favorite table
     * @param newItemType new item type for the item
     * @param itemType lasted item type for the item
     * @return the update info
     */
    public static DownloadUpdateInfo checkAndUpdateDownloadApp(Context context, Cursor cursor,
            int newItemType, int itemType, UserHandleCompat userHandle) {
        // Expects the cursor to be positioned on a favorites row that has downloadAppType, intent
        // and _id columns. getColumnIndexOrThrow throws if any of them is missing.
        if (context == null || cursor == null) {
            return null;
        }
        int appType = cursor.getInt(cursor.getColumnIndexOrThrow("downloadAppType"));
        // Only item type 6 with download type 1, 2 or 5 is upgraded. Other rows return null, as do
        // rows whose intent is empty, unparsable or without a component, or whose package is not
        // installed for the given user.
        if (itemType == 6
                && (appType == 2
                || appType == 5
                || appType == 1)) {
            Intent intent = null;
            try {
                String intentDescription = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
                if (TextUtils.isEmpty(intentDescription)) {
                    return null;
                }
                intent = Intent.parseUri(intentDescription, 0);
            } catch (URISyntaxException ex) {
                intent = null;
                Logger.err("DownloadCutManager ", "checkAndUpdateItemInfo, parse uri exception when get the intent");
            }

            if (intent == null || intent.getComponent() == null) {
                return null;
            }

            String packageName = intent.getComponent().getPackageName();
            if (!PackageManagerHelper.isAppInstalled(context, new UserAppPackage(packageName, userHandle))) {
                return null;
            }

            Logger.info("DownloadCutManager ", String.format(Locale.ENGLISH,
                    "The download app:%s is already installed, change the itemType to normal app.", packageName));

            DownloadUpdateInfo downloadUpdateInfo = new DownloadUpdateInfo();
            // An installed app becomes item type 1 when the new item type is 4, and 0 otherwise.
            if (newItemType == 4) {
                downloadUpdateInfo.mItemType = 1;
            } else {
                downloadUpdateInfo.mItemType = 0;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("itemType", downloadUpdateInfo.mItemType);
            // The new type is written to the row by its _id before the info is returned, so the
            // database and the returned info agree.
            ModelWriter.updateItemInDatabaseDirect(context, contentValues, cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

            return downloadUpdateInfo;
        }
        return null;
    }

    /**
     * check the downloaded widget of the cursor's row, of the given item type, as below.
     */
    public static DownloadUpdateInfo checkAndUpdateDownloadWidget(Context context, Cursor cursor, int itemType,
                                                                  UserHandleCompat userHandle) {
        // Passes the same type as both the new and the last item type.
        return checkAndUpdateDownloadWidget(context, cursor, itemType, itemType, userHandle);
    }

    /**
     * check the downloaded widget, if it is installed, change it to a normal widget, update the database.
     *
     * @param context context of launcher
     * @param cursor cursor of favorite table
     * @param newItemType item type of the current item
     * @param itemType last item type of the item
     * @return update info after check
     */
    public static DownloadUpdateInfo checkAndUpdateDownloadWidget(Context context, Cursor cursor,
                                                                  int newItemType, int itemType, UserHandleCompat userHandle) {
        if (context == null || cursor == null) {
            return null;
        }
        // Only item type 8 rows are handled. The later checks match checkAndUpdateDownloadApp up
        // to a parsed intent with a component.
        if (itemType != 8) {
            return null;
        }
        long itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        Intent intent = null;
        try {
            String intentDescription = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
            if (TextUtils.isEmpty(intentDescription)) {
                return null;
            }
            intent = Intent.parseUri(intentDescription, 0);
        } catch (URISyntaxException ex) {
            intent = null;
            Logger.err("DownloadCutManager ", "checkAndUpdateItemInfo, parse uri exception when get the intent");
        }

        if (intent == null || intent.getComponent() == null) {
            return null;
        }

        // The installed check and the conversion to a real widget are both left to
        // updateToDatabase.
        return updateToDatabase(context, intent, userHandle, itemId);
    }

    /**
     * check the downloaded widget, if it is installed, change it to a normal widget, update the database.
     *
     * @param context context of launcher
     * @param intent intent of the widget
     * @param userHandle user info of the widget
     * @param itemId database id of the item
     * @return update info after check
     */
    public static DownloadUpdateInfo updateToDatabase(Context context, Intent intent, UserHandleCompat userHandle,
                                                      long itemId) {
        if (intent == null) {
            return null;
        }
        // Null here means no installed provider for this user has the widget's component, so the
        // row stays unchanged.
        AppWidgetProviderInfo info = findProvider(context, intent.getComponent(), userHandle);
        if (info == null) {
            return null;
        }

        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return null;
        }
        AppWidgetHost host = app.getAppWidgetHost();
        if (host == null) {
            return null;
        }
        // An id is allocated before binding, and each failure after this point deletes it again so
        // no unbound id is left with the host.
        int newAppWidgetId = host.allocateAppWidgetId();
        Logger.info("DownloadCutManager ", String.format(Locale.ENGLISH,
                "The download widget:%s is already installed, update it to normal widget and bind appWidgetId:%d",
                intent.getComponent(), newAppWidgetId));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) {
            host.deleteAppWidgetId(newAppWidgetId);
            return null;
        }
        // bindAppWidgetIdIfAllowed returns false when this app may not bind the provider without
        // asking the user; the item then stays as it was.
        if (!appWidgetManager.bindAppWidgetIdIfAllowed(newAppWidgetId, intent.getComponent())) {
            Logger.err("DownloadCutManager ", String.format(Locale.ENGLISH,
                    "Bind appWidgetId:%d to provider:%s failed.", newAppWidgetId, intent.getComponent()));
            host.deleteAppWidgetId(newAppWidgetId);
            return null;
        }

        // change the item type to appwidget, update the database
        DownloadUpdateInfo downloadUpdateInfo = new DownloadUpdateInfo();
        // The row becomes item type 4 and stores the new widget id. Both values are written in one
        // update by item id.
        downloadUpdateInfo.mItemType = 4;
        downloadUpdateInfo.mAppWidgetId = newAppWidgetId;

        ContentValues contentValues = new ContentValues();
        contentValues.put("itemType", downloadUpdateInfo.mItemType);
        contentValues.put("appWidgetId", downloadUpdateInfo.mAppWidgetId);
        ModelWriter.updateItemInDatabaseDirect(context, contentValues, itemId);
        return downloadUpdateInfo;
    }

    /**
     * check the launcher if it is locating a app or not, get the flag from launcher.
     */
    public static boolean isLocationApp(Context context) {
        // Any context that is not a Launcher returns false.
        if (context instanceof Launcher) {
            return ((Launcher) context).isLocatingApp();
        }
        return false;
    }

    /**
     * check the launcher if it is dragging or not, get the flag from launcher.
     */
    public static boolean isMoving(Context context) {
        // With both the drag controller and the workspace present, either a drag or an active
        // workspace touch counts as moving. With only one present, only that one is asked. A
        // Launcher with neither is not moving, while a context that is not a Launcher counts as
        // moving.
        if (context instanceof Launcher) {
            Launcher launcher = (Launcher) context;
            DragController dragController = launcher.getDragController();
            Workspace workspace = launcher.getWorkspace();
            if (dragController != null && workspace != null) {
                return (dragController.isDragging() || workspace.isTouchActive());
            } else if (workspace != null) {
                return workspace.isTouchActive();
            } else if (dragController != null) {
                return dragController.isDragging();
            }
            return false;
        }
        Logger.info("DownloadCutManager ", "is Moving for current context is not launcher");
        return true;
    }

    /**
     * check the workspace if it is in edit mode or not.
     */
    public static boolean isEditMode(Context context) {
        // A context that is not a Launcher counts as edit mode, and a Launcher without a workspace
        // as not in edit mode. Because shouldAnimate returns false in edit mode, it never animates
        // for a non-Launcher context.
        if (context instanceof Launcher) {
            GridPagedWorkspace workspace = ((Launcher) context).getWorkspace();
            if (workspace != null) {
                return workspace.getState() == GridPagedWorkspace.State.EDIT_MODE;
            }
            return false;
        }
        return true;
    }

    /**
     * Any context that is not a Launcher returns false.
     */
    public static boolean isPause(Context context) {
        if (context instanceof Launcher) {
            return ((Launcher) context).getPauseStatus();
        }
        return false;
    }

    static int getCurrentScreen(Context context) {
        // Returns -1 when the context is not a Launcher.
        if (context instanceof Launcher) {
            Workspace workspace = ((Launcher) context).getWorkspace();
            return ViewUtils.getCurrentFocusedWorkspaceScreen(workspace);
        }
        return -1;
    }

    /**
     * shoud we animate the view.
     */
    public static boolean shouldAnimate(ItemInfo info) {
        if (info == null) return false;
        if (isEditMode(Launcher.getLauncher())) {
            return false;
        }
        // Items in containers -101 and -102 always animate outside edit mode, without looking at
        // the current screen.
        if (info.getContainer() == -101L
                || info.getContainer() == -102L) {
            return true;
        }
        int currentScreen = getCurrentScreen(Launcher.getLauncher());
        int index = (int) info.getScreenId();
        // For container -100 the screen id is turned into its position in getBgScreenOrder, or -1
        // when absent; other containers use the id itself. Example: with order [3, 7, 9], screen
        // id 7 gives 1, which animates only if the focused screen is 1.
        int viewScreen = info.getContainer() == -100L
                ? LauncherModel.getBgScreenOrder().indexOf(Long.valueOf(info.getScreenId())) : index;
        return currentScreen == viewScreen;
    }

    /* find the widget provider according to the component name */
    public static AppWidgetProviderInfo findProvider(Context context, ComponentName provider, UserHandleCompat user) {
        // Returns null for any null argument, or when no installed provider for that user has the
        // same component. Otherwise the first match in the list is returned.
        if (context == null || provider == null || user == null) {
            return null;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        List<AppWidgetProviderInfo> appWidgetList = appWidgetManager.getInstalledProvidersForProfile(user.getUser());
        for (AppWidgetProviderInfo info : appWidgetList) {
            if (info == null) {
                continue;
            }

            // check the activity if it is the same.
            if (!PackageManagerHelper.isSameComponentName(provider, info.provider)) {
                continue;
            }
            return info;
        }
        return null;
    }

    /**
     * click the preset widget, check the app package and start the market activity.
     *
     * @param launcher launcher activity
     * @param widgetView widget view
     * @param itemInfo item data
     */
    public void onClickPendingWidget(Launcher launcher, DownloadAppWidgetHostView widgetView, LauncherAppWidgetInfo itemInfo) {
        // Logs and returns on a missing launcher or item, and on items that are not item type 8
        // download widgets. It also returns on widget types 1 and 5, when PAI is off, or when the
        // intent has no component. Only then does the store page open, and only for a package that
        // is not installed.
        if (launcher == null || itemInfo == null) {
            Logger.err("DownloadCutManager ", " onClickPendingWidget context or info is null, context : " + launcher);
            return;
        }
        if (itemInfo.getItemType() != 8
                || !(itemInfo instanceof DownloadAppWidgetInfo)) {
            Logger.err("DownloadCutManager ", "it is not preset widget, skip the click event.");
            return;
        }
        DownloadAppWidgetInfo appWidget = (DownloadAppWidgetInfo) itemInfo;
        // if it is supported by OOBE feature, return directly.
        if (appWidget.downloadWidgetType == 1
                || appWidget.downloadWidgetType == 5) {
            Logger.info("DownloadCutManager ", "click preset widget for OOBE feature, skip the click event.");
            return;
        }
        if (!IS_PAI_ENABLED) {
            return;
        }
        if (itemInfo.intent == null || itemInfo.intent.getComponent() == null) {
            return;
        }
        String packageName = itemInfo.intent.getComponent().getPackageName();
        if (!PackageManagerHelper.isApkInstalled(launcher, packageName)) {
            GooglePlayDownloadModel.startMarketIntentForPackage(launcher, widgetView, packageName);
        }
    }

    /**
     * to delete the download items in the db when uninstall a app.
     */
    public static void deleteDownloadItemsFromDatabase(String[] packages, UserHandleCompat user) {
        // A null array is ignored. Each package runs its own query and its own deletes against a
        // single table.
        if (packages == null) {
            return;
        }
        Uri uri;
        // Launcher type 4 picks favorites table 1 with no prefix; any other type picks table 4
        // with the drawer_ prefix.
        if (Settings.getLauncherType() == 4) {
            uri = LauncherSettings.Favorites.getFavoriteContentUriNoNotify(1, "");
        } else {
            uri = LauncherSettings.Favorites.getFavoriteContentUriNoNotify(4, "drawer_");
        }
        for (int i = 0, len = packages.length; i < len; i++) {
            Logger.info("DownloadCutManager ", String.format(Locale.ENGLISH,
                    "when remove package, delete download items in another launcher:%s,for packageName:%s",
                    uri, packages[i]));
            deleteItemByPackageNameFromDataBase(uri, packages[i], user);
        }
    }

    private static void deleteOneItemByPackageName(Cursor cursor, List<Long> ids, String packageName) {
        // Reads columns by position, so they must stay in the projection order used by
        // deleteItemByPackageNameFromDataBase: _id, downloadAppId, downloadAppType.
        long id = cursor.getLong(0);
        String downloadAppId = cursor.getString(1);
        int downloadAppType = cursor.getInt(2);
        // The row is skipped only when both PAI and OOBE are off and the type is neither 1 nor 5.
        // Otherwise its id is kept when downloadAppId equals the package exactly.
        if (!IS_PAI_ENABLED && !IS_OOBE_ENABLED
                && downloadAppType != 1
                && downloadAppType != 5) {
            Logger.info("DownloadCutManager ", "no need to delete download info");
            return;
        }
        if (downloadAppId != null && downloadAppId.equals(packageName)) {
            ids.add(Long.valueOf(id));
        }
    }

    private static void deleteItemByPackageNameFromDataBase(Uri uri, String packageName,
                                                            UserHandleCompat user) {
        if (uri == null || packageName == null || user == null) {
            return;
        }

        Application app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return;
        }
        ContentResolver cr = app.getContentResolver();
        Cursor cursor = null;
        List<Long> ids = new ArrayList<Long>(16);
        final UserManagerCompat userManager = UserManagerCompat.getInstance(app);
        // Rows are stored per profile by the user's serial number, so the query matches that
        // number rather than the user handle.
        final long profileId = UserInfoCache.getInstance().getUserSerialNumber(userManager, user);
        try {
            // Selects only item types 6 and 8 for this profile. The package match is done in Java
            // on downloadAppId, row by row.
            cursor = cr.query(uri, new String[] {
                    "_id", "downloadAppId", "downloadAppType"
            }, "(itemType=? or itemType=?) and profileId=?", new String[] {
                    String.valueOf(6),
                    String.valueOf(8),
                    String.valueOf(profileId)
            }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    deleteOneItemByPackageName(cursor, ids, packageName);
                }
            }
            // Deletes run after the scan, one per gathered id. A failure is logged and ends the
            // loop, leaving the remaining ids in place, and the finally block closes the cursor
            // either way.
            int size = ids.size();
            if (size > 0) {
                Logger.info("DownloadCutManager ", "delete " + size + " items from another launcher for packageName: " + packageName);
                for (Long id : ids) {
                    if (id == null) {
                        continue;
                    }
                    // Remove it from the database
                    cr.delete(uri, "_id=?", new String[] {
                            String.valueOf(id)
                    });
                }
            }
        } catch (SQLiteException sqe) {
            Logger.err("DownloadCutManager ", "delete download items from database. Database error.");
        } catch (Exception e) {
            Logger.err("DownloadCutManager ", "delete download items from database. Unknown error.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * uninstall the oobe app, delete the oobe widget in the workspace.
     *
     * @param launcher launcher instance
     * @param itemInfo item info
     */
    public static void deleteOobeWidget(Launcher launcher, ShortcutInfo itemInfo) {
        if (launcher == null) {
            return;
        }
        // Does nothing unless PAI or OOBE is on. Only type 1 icons trigger removal, and then every
        // workspace widget item tied to the same download id is removed.
        if (!IS_PAI_ENABLED && !IS_OOBE_ENABLED) {
            return;
        }
        if (itemInfo instanceof DownloadCutInfo && ((DownloadCutInfo) itemInfo).getDownloadAppType() == 1) {
            Logger.info("DownloadCutManager ", String.format(Locale.ENGLISH, "delete oobe widget when delete oobe app:%s", itemInfo));
            Workspace workspace = launcher.getWorkspace();
            if (workspace == null) {
                return;
            }
            workspace.removeWidgetItems(((DownloadCutInfo) itemInfo).getDownloadAppId());
        }
    }

    /**
     * save the oobe layout to custom widget package name.
     *
     * @param oobeData oobe data
     */
    public static void saveOobeLayoutData(byte[] oobeData) {
        // The file is written only when CustUtils.LAUNCHER_DEBUG is set.
        if (!CustUtils.LAUNCHER_DEBUG) {
            return;
        }
        Application app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return;
        }
        // The file goes in the device-protected storage cache, which is readable before the user
        // unlocks the device. FileOutputStream creates or truncates it, so each call replaces the
        // previous layout.
        File cacheDir = app.createDeviceProtectedStorageContext().getCacheDir();
        String path = cacheDir.getPath() + File.separator + "hw_launcher_custom_workspace.xml";
        Logger.info("DownloadCutManager ", String.format(Locale.ENGLISH, "saveOobeLayoutData save layout to path:%s", path));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(oobeData);
        } catch (FileNotFoundException e) {
            Logger.err("DownloadCutManager ", "saveOobeLayoutData. Custom file not exist.");
        } catch (IOException e) {
            Logger.err("DownloadCutManager ", "saveOobeLayoutData IOException");
        } finally {
            // The stream is closed in finally whether or not the write worked; a close failure is
            // only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.err("DownloadCutManager ", "saveOobeLayoutData close output IOException");
                }
            }
        }
    }

    /**
     * the structure for the app or widget data info.
     */
    public static class DownloadUpdateInfo {
        /**
         * Filled only by the outer class's static check-and-update methods, which reach these
         * private fields directly. The app path sets just the item type; the widget path also sets
         * the new widget id.
         */
        private int mItemType;

        private int mAppWidgetId;

        public int getItemType() {
            return mItemType;
        }

        public int getAppWidgetId() {
            return mAppWidgetId;
        }
    }
}
