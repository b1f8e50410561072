/*
 * Serves as the launcher process's application object. It publishes itself as a static active
 * instance and builds the icon caches and models for the normal, power-save, street-mode and
 * simple home screens. It then wires those models to broadcasts, content observers and system
 * callbacks. attachBaseContext runs first and sets the static instance and the dock sizes;
 * onCreate then builds the main model before registering any callback, receiver or observer that
 * delivers to it. Activities bind back through setLauncher, setPowerSaveLauncherModel and
 * setIsSimpleLauncher, each of which hands a model to the activity. Static fields cache device and
 * mode flags that other code reads through the static getters, and onTerminate unregisters the
 * main receivers and observers.
 */
package com.huawei.android.launcher;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.accessibility.AccessibilityManager;

import com.huawei.android.dynamicfeature.plugin.language.LanguagePlugin;
import com.huawei.android.dynamicfeature.plugin.language.LocaleChangedReceiverMethodProvied;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.AbilityReleaseAndRestoreUtil;
import com.huawei.android.launcher.anim.WallpaperOffsetInterpolator;
import com.huawei.android.launcher.appload.AppPreLoader;
import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutUtils;
import com.huawei.android.launcher.common.manager.distribute.dm.FeatureSupportStateChangeController;
import com.huawei.android.launcher.common.manager.distribute.dm.LauncherDeviceManagerService;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.drawer.DrawerLauncherPolicy;
import com.huawei.android.launcher.exitapp.HwActivityNotifierEx;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.globalsearch.HiSearchTouchManager;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.iconsettings.IconZoomUtils;
import com.huawei.android.launcher.middleground.MiddleGroundManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.monitor.MemoryMonitor;
import com.huawei.android.launcher.monitor.TimeMonitor;
import com.huawei.android.launcher.newsimpleui.NewSimpleLauncherPolicy;
import com.huawei.android.launcher.powermode.PowerModeManager;
import com.huawei.android.launcher.powersavemode.PowerSaveIconCache;
import com.huawei.android.launcher.powersavemode.PowerSaveLauncherModel;
import com.huawei.android.launcher.powersavemode.PowerSaveModeLauncher;
import com.huawei.android.launcher.powersavemode.PowerSaveReceiver;
import com.huawei.android.launcher.quickstep.AppLockedManager;
import com.huawei.android.launcher.quickstep.views.HwRecentsClearBox;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.simpleui.SimpleIconCache;
import com.huawei.android.launcher.simpleui.SimpleLauncherModel;
import com.huawei.android.launcher.simpleui.SimpleUILauncher;
import com.huawei.android.launcher.splitscreen.SplitScreenNotifierEx;
import com.huawei.android.launcher.streetmode.StreetModeIconCache;
import com.huawei.android.launcher.streetmode.StreetModeLauncherModel;
import com.huawei.android.launcher.unihome.UniHomeLauncherPolicy;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.FormStackRecommendStatus;
import com.huawei.android.launcher.utils.FpsXmlParser;
import com.huawei.android.launcher.utils.JLogUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.original.WisdomBackup;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.SystemStateCacheManager;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.ToastUtil;
import com.huawei.android.launcher.utils.system.RunningState;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.wallpaper.WallpaperHelper;
import com.huawei.android.launcher.widget.WidgetPreviewLoader;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.cust.HwCustUtils;
import com.huawei.launcher.cust.followcountry.FollowCountryManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class LauncherApplication extends AbsBaseLauncherApplication {
    /**
     * Read once when the class loads, with a default of true; when the property is false,
     * registerBroadcastReceiverScreen returns before saving or changing any thread priority.
     */
    private static final boolean ENABLE_HIGH_PRIO =
            SystemPropertiesEx.getBoolean(
                    "persist.sys.launcher.enable_high_prio", true);

    /**
     * Created lazily by initializeCustObject at the very start of onCreate. It is volatile so that
     * an object created on one thread is seen on others. registerBroadcastReceiverStandard
     * null-checks it before letting it add SIM-state actions to a filter.
     */
    private static volatile HwCustLauncherApplication sHwCustLauncherApplication = null;

    /**
     * Set in attachBaseContext, before onCreate runs. The static showToast overloads,
     * getLauncherPolicy, isNaviBarOnRightWhenLand and the simple cell-count getters all reach
     * context and resources through it.
     */
    private static LauncherApplication sActiveInstance;

    /**
     * The static sizes and flags below are written during startup (setDock, setCellCount,
     * onCreate) or by callers switching modes. They are read through the static getters without
     * any locking.
     */
    private static int sAddAppNumColumns;
    private static int sDockDefaultIconNum;
    private static int sDockMaxIconNum;
    private static float sScreenDensity;
    private static boolean sIsPowerSaveLauncher = false;
    private static boolean sIsStreetModeLauncher = false;
    private static boolean sIsMotionDetectAvailable = false;
    private static boolean sIsNaviBarOnRightWhenLand = false;// whether navigationbar on right,defalut not
    // Whether the screen size is large or xlarge
    private static boolean sIsScreenLarge = false;
    /**
     * Atomic so that launcher activities and other threads can set and read whether a launcher
     * activity exists without a lock; only the static setter changes it.
     */
    private static AtomicBoolean sHasLauncherActivityCreated =
            new AtomicBoolean(false);

    /**
     * getCloneUid returns this starting value until setCloneUid stores another id.
     */
    private static int sCloneUserid = -10101;

    /**
     * The launcher activity last passed to setLauncher; finishActivity finishes this one.
     */
    private Activity mActivity;
    private HwCustHiddenIconsManager mCust;
    private IconCache mIconCache;
    private LanguagePlugin mLanguagePlugin;
    private LauncherAppWidgetHost mAppWidgetHost;
    private AppWidgetManager mAppWidgetManager;
    private DeepShortcutManager mDeepShortcutManager;
    private LauncherModel mModel;
    private Settings mSettings;
    private PowerSaveLauncherModel mPowerSaveLauncherModel;
    private PowerSaveIconCache mPowerSaveIconCache;
    private StreetModeLauncherModel mStreetModeLauncherModel;
    private StreetModeIconCache mStreetModeIconCache;
    private WidgetPreviewLoader mWidgetCache;
    private AccessibilityManager mAccessibilityManager;
    private static volatile boolean sIsSimpleLauncher;
    private SimpleIconCache mSimpleIconCache;
    private SimpleLauncherModel mSimpleModel;
    /**
     * Held weakly so that the application does not keep the split-screen activity alive after it
     * closes; removeSplitScreenCallback drops the reference.
     */
    private WeakReference<Activity> mSplitScreenCallback;
    private AppLockedManager mAppLockedManager;
    private WallpaperOffsetInterpolator mWallpaperOffset;


    /**
     * Starts true and changes only through setIsFirstStop; it is atomic so that callers on any
     * thread see the latest value.
     */
    private final AtomicBoolean mIsFirstStop = new AtomicBoolean(true);
    private boolean mIsReadDataFromSim = false;
    private boolean mIsShakeInHome = false;
    private boolean mIsShakeAllowed = false;
    private boolean mIsPrefEnabled = true;
    private int mDefaultPriority;
    private AppPreLoader mAppPreLoader = new AppPreLoader();
    private boolean mNeedCheckCreateXiaoyi = false;
    private boolean mIsAppForcedLmitFpsEnable = false;
    /**
     * A strong reference paired with the weak one below. getLauncherProvider rebuilds the weak
     * wrapper from this field when the wrapper is missing or cleared.
     */
    private LauncherProvider mLauncherProviderInstance;
    private WeakReference<LauncherProvider> mLauncherProvider;
    /**
     * Both elder-care observers are created only when icon zoom is supported and not ignored;
     * otherwise they stay null, which is why onTerminate checks them before unregistering.
     */
    private ContentObserver mElderSwitchObserver;
    private ContentObserver mElderDisplayObserver;

    /**
     * Bound to the main looper so that onChange runs on the UI thread and may touch launcher
     * views. A setting of 1 means the notch area is open; any other value, including the 0 default
     * when the setting is absent, means closed. It is registered only on notch or foldable
     * devices.
     */
    private final ContentObserver mSettingsNotchStatusSwitch = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int status = android.provider.Settings.Secure.getInt(getContentResolver(), "display_notch_status", 0);
            boolean isOpen = status == 1;
            // The status is stored first so that the black-view update and the listeners notified
            // by dispatchNotchChange read the new value.
            HwNotchUtils.getInstance(LauncherApplication.this).setDisplayNotchStatus(isOpen);
            Logger.info("LauncherApplication ", "notch status changed isOpen : " + isOpen);
            HwNotchUtils.getInstance(LauncherApplication.this).updateNotchTopBlackView(Launcher.getLauncher());
            HwNotchUtils.getInstance(LauncherApplication.this).dispatchNotchChange();
        }
    };

    /**
     * Created lazily by registerOrUnregisterReturnHomeNotifier and set back to null when that
     * method unregisters it.
     */
    private HwActivityNotifierEx mReturnHomeNotifier = null;

    @Override
    protected void attachBaseContext(Context base) {
        // With a null base the method returns before super and before the static instance is set,
        // so none of the steps below run.
        if (base == null) {
            return;
        }
        super.attachBaseContext(base);

        // Published first so that setDock and every later lifecycle step can reach the application
        // through getActiveInstance.
        setLauncherApplication(this);
        // The dock sizes are set before the content providers start: LauncherProvider loads the
        // settings, which cap the dock's icon count by them.
        setDock();

        // Forward locale changes to the language plugin
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // Registered on the base context and never unregistered here. Each locale broadcast is
        // forwarded to the plugin's static handler with the application context rather than the
        // receiver's context.
        base.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocaleChangedReceiverMethodProvied.onReceive(
                        LauncherApplication.this.getApplicationContext(), intent);
            }
        }, filter);
    }

    @Override
    public void onCreate() {
        // The order below matters. The customization object must exist before the receivers that
        // consult it, setCellCount runs before initCacheModel, and the model built there must
        // exist before the app callbacks, receivers, SIM broadcast and content observers that
        // deliver to it. TimeMonitor brackets the whole method.
        Logger.ii("LauncherApplication ", "onCreate");
        JLogUtil.logCpu(1, "Application OnCreate");
        TimeMonitor.start(getClass().getSimpleName() + ":onCreate");
        // Registered before super.onCreate so that the callbacks are in place before any activity
        // of the process is created.
        registerActivityLifecycleCallbacks(new LauncherActivityLifecycleCallbacks());
        // Must precede registerBroadcastReceiver, which lets this customization object add
        // SIM-state actions to the model's filter.
        initializeCustObject();

        super.onCreate();
        RunningState.setGcThreadPriority();
        setTheme();

        setShouldDefuse();

        setCellCount();
        initCacheModel();

        // Only the exact string "true" turns on reading data from the SIM; the default and any
        // other value leave the flag false.
        if ("true".equals(SystemPropertiesEx.get(
                "ro.config.hw_showSimName", "false"))) {
            mIsReadDataFromSim = true;
        }
        // Both registrations pass mModel and the mode models, so they depend on initCacheModel
        // having run above.
        addOnAppsChangedCallback();
        addOnSysAppIconChangedCallback();

        registerBroadcastReceiver();

        FormStackRecommendStatus.getInstance().init(this);
        PowerModeManager.getInstance().initPowerMode(this);
        // The customization object is optional. When present, it gets a SIM-card broadcast bound
        // to the main model and is kept in mCust so that onTerminate can remove that broadcast.
        HiddenIconsManager hiddenIconsManager = HiddenIconsManager.getInstance();
        if (null != hiddenIconsManager && null != hiddenIconsManager.getCust()) {
            mCust = hiddenIconsManager.getCust();
            mCust.addSimCardChangedBroadcast(this.getBaseContext(), mModel);
        }

        registerContentObserver();
        // smart layout keeps the original layout and follows the items' changes from the start. Its
        // loader's query sizes the grid off the main thread (CellNumCalculator, which waits for the
        // main thread to read the navigation mode): it starts once the line above made the grid here.
        WisdomBackup.getInstance().init();

        // Kept in a field so that onTerminate can unregister the same manager's observer.
        mAppLockedManager = new AppLockedManager(getApplicationContext());
        mAppLockedManager.registerAppLockedObserver(getApplicationContext());

        // The motion-service probe result is stored in a static flag that isMotionDetectAvailable
        // returns.
        setIsMotionDetectAvailable(MotionManager.isMotionServiceExist(this));
        setShakeAllowed();
        HwNotchUtils.getInstance(this).refreshDisplayNotchStatus();


        mAccessibilityManager = getSystemService(AccessibilityManager.class);
        PowerSaveReceiver.disableLimitPowerModeHome(getApplicationContext(), false);

        CombinationShortcutUtils.registerCombination();

        // This method is public, so later callers can rerun it to switch the notifier on or off as
        // the navigation mode changes.
        registerOrUnregisterReturnHomeNotifier();

        ActivityUtil.registerSplitScreenStateChangeNotifier(new SplitScreenNotifierEx());
        MiddleGroundManager.getInstance().registerStateChangeNotifier();

        registerFaCard();

        MemoryMonitor.startMemoryMonitor(getApplicationContext());

        initDeviceManager();

        initLanguagePlugin();
        // The preloader is created with the object, so loading here only needs the application
        // context.
        mAppPreLoader.load(this);
        HiSearchTouchManager.getInstance().updateMetaData(this);

        FoldDeviceManager.registerFoldDisplayMode();

        ActivityUtil.preStartHomeBackground(this);

        setNeedCheckCreateXiaoyiFlag();
        // The switch is read on a pool thread, so isAppForcedLmitFpsEnable reports the default
        // false until that task has written the field.
        setAppForcedLmitFpsEnable();

        TimeMonitor.end(getClass().getSimpleName() + ":onCreate");
    }

    private void initLanguagePlugin() {
        // Kept in a field so that getLanguagePlugin returns the same plugin that received
        // appOnCreate.
        mLanguagePlugin = new LanguagePlugin();
        mLanguagePlugin.appOnCreate(this);
    }

    public void setIsFirstStop(boolean isFirstStop) {
        mIsFirstStop.set(isFirstStop);
    }

    public boolean isFirstStop() {
        return mIsFirstStop.get();
    }

    private void setNeedCheckCreateXiaoyiFlag() {
        // The flag is only ever set to true here, while the device is not provisioned. On a
        // provisioned device it keeps its current value, which is false unless
        // setNeedCheckCreateXiaoyi changed it.
        if (!ActivityUtil.isDevicePrivisioned(this)) {
            setNeedCheckCreateXiaoyi(true);
            Logger.info("LauncherApplication ", "checkCreateXiaoYiShortcut, in OOBE need to check");
        }
    }

    private void initCacheModel() {
        // The icon cache and shortcut manager come first because the model takes both. The policy
        // is installed on ModelWriter right after the model exists, and DownloadCutManager is then
        // given both the cache and the model.
        mIconCache = new IconCache(this);
        mDeepShortcutManager = DeepShortcutManager.getInstance(this);
        mModel = new LauncherModel(this, mIconCache, mDeepShortcutManager);
        ModelWriter.setLauncherPolicy(createLauncherPolicy());
        DownloadCutManager.getInstance().initialize(this, mIconCache, mModel);
        initFollowCountryManger();

        // Power-save and street mode each get their own cache and model, separate from the main
        // pair; onCreate later registers each for app-change callbacks and broadcasts.
        mPowerSaveIconCache = new PowerSaveIconCache(this);
        mPowerSaveLauncherModel = new PowerSaveLauncherModel(this, mPowerSaveIconCache);

        mStreetModeIconCache = new StreetModeIconCache(this);
        mStreetModeLauncherModel = new StreetModeLauncherModel(this, mStreetModeIconCache);

        // Widget previews share the main icon cache, so when reCreateIconCache rebuilds that cache
        // in place the previews see the change too.
        mWidgetCache = new WidgetPreviewLoader(this, mIconCache);

        CastProxyManagerHelper.setCastProxyManager(new CastProxyManagerImpl(this));
    }

    private void registerFaCard() {
        // FA cards are registered only when ability-form support reports ready; otherwise the step
        // is skipped.
        if (AbilityFormUtil.isAbilityFormReady()) {
            AbilityFormUtil.registerValidFaCard(this);
        }
    }

    private void setShakeAllowed() {
        // Shake is allowed only when the privacy-mode system property is true, and only then is
        // the shake setting read. When the property is false, shake is disallowed and
        // mIsShakeInHome keeps its previous value.
        if (SystemPropertiesEx.getBoolean("ro.config.hw_privacymode", false)) {
            setShakeAllowed(true);
            readShakeSwitchOfPrivacy();
        } else {
            setShakeAllowed(false);
        }
    }

    private void initFollowCountryManger() {
        try {
            // Any exception is caught and logged so that startup continues without the
            // follow-country feature.
            FollowCountryManager.getInstance().init(this, mModel);
        } catch (Exception e) {
            Logger.info("LauncherApplication ", "initFollowCountryManger error.");
        }
    }

    private void registerContentObserver() {
        ContentResolver resolver = getContentResolver();
        // The favorites observer watches descendant URIs too (true), so a change to any favorites
        // row triggers a model reload through startLoader.
        ContentObserverUtil.registerContentObserver(resolver,
                LauncherSettings.Favorites.getFavoriteContentUri(""), true, mFavoritesObserver);
        ContentObserverUtil.registerContentObserver(resolver,
                android.provider.Settings.Secure.getUriFor("ui_night_mode"), true, mUiNightModeObserver);

        // onTerminate checks this same condition before unregistering, so the notch observer is
        // only ever removed where it was added.
        if (HwNotchUtils.getInstance(this).hasNotchInScreen() || FoldDeviceManager.isFoldable()) {
            ContentObserverUtil.registerContentObserver(resolver,
                    android.provider.Settings.Secure.getUriFor("display_notch_status"), false,
                    mSettingsNotchStatusSwitch);
        }

        // Both elder-care observers watch their settings and descendants. They are created here
        // only under this condition, leaving the fields null on other devices.
        if (!IconSettingsHelper.isIgnore() && IconZoomUtils.isSupportIconZoom()) {
            mElderSwitchObserver = new IconSettingsHelper.ElderSwitchContentObserver();
            mElderDisplayObserver = new IconSettingsHelper.ElderDisplayContentObserver();
            ContentObserverUtil.registerContentObserver(resolver,
                    android.provider.Settings.Secure.getUriFor("elder_care_switch"), true, mElderSwitchObserver);
            ContentObserverUtil.registerContentObserver(resolver,
                    android.provider.Settings.Secure.getUriFor("elder_care_font_scale"), true, mElderDisplayObserver);
        }
    }

    private void setDock() {
        // The navigation-bar and default dock values come from configuration resources, while the
        // hotseat maximum comes from DeviceResourceManager for this device.
        setIsNaviBarOnRightWhenLand(getResources().getBoolean(R.bool.navi_bar_on_right_when_land));
        setDockDefaultIconNum(getResources().getInteger(R.integer.dock_default_icon_num));
        setDockMaxIconNum(DeviceResourceManager.getDeviceResource(this).getHotseatMaxIconNum());
    }

    private void addOnAppsChangedCallback() {
        LauncherAppsCompat launcherApps =
                LauncherAppsCompat.getInstance(this);
        // All three models receive app add, remove and change callbacks, so each mode's data
        // follows package changes even while another mode is showing.
        launcherApps.addOnAppsChangedCallback(mModel);
        launcherApps.addOnAppsChangedCallback(mPowerSaveLauncherModel);
        launcherApps.addOnAppsChangedCallback(mStreetModeLauncherModel);
    }

    private void addOnSysAppIconChangedCallback() {
        // Only the main model listens for removable system-app icon changes.
        RemovableIconManager.getInstance(this).addOnChangeListener(mModel);
    }

    private void setCellCount() {

        // The mask isolates the size class from the other layout bits. For example,
        // SCREENLAYOUT_SIZE_XLARGE or SIZE_LARGE makes sIsScreenLarge true, while SIZE_NORMAL
        // makes it false.
        int screenSize = getResources().getConfiguration().screenLayout
               & Configuration.SCREENLAYOUT_SIZE_MASK;
        setAddAppNumColumns(getResources().getInteger(R.integer.add_app_num_columns));
        setScreenLarge(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // The display density scale, for example 3.0 on a 480 dpi screen.
        setScreenDensity(getResources().getDisplayMetrics().density);
    }

    private void setShouldDefuse() {
        try {
            // BaseBundle.setShouldDefuse is a hidden static framework method, so it is reached by
            // reflection. The class object passed as the receiver is ignored for a static method,
            // and any lookup or call failure is only logged so startup continues.
            Class<?> baseBundleClazz = Class.forName("android.os.BaseBundle");
            Method setShouldDefuse = baseBundleClazz.getMethod("setShouldDefuse", boolean.class);
            setShouldDefuse.invoke(baseBundleClazz, true);
        } catch (ClassNotFoundException ex) {
            Logger.err("LauncherApplication ", " onCreate. unknown action.");
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Logger.err("LauncherApplication ", " onCreate. set should defuse failed");
        }
    }

    private void setTheme() {
        // The platform light theme is applied only when the launcher is not the immersion type; in
        // the immersion case the method leaves the theme untouched.
        if (!Settings.isImmersionType()) {
           try {
               // the vendor framework's theme (33947656) is not on Android: its own light theme instead
               setTheme(android.R.style.Theme_DeviceDefault_Light);
           } catch (UnsupportedOperationException e) {
               Logger.err("LauncherApplication ", e.getMessage());
           }
        }
    }

    private void registerBroadcastReceiverStandard() {
        // Most filters below go to mModel. They are registered separately so that filters
        // registered with a broadcast permission only accept senders that hold that permission.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        // Package broadcasts carry a package URI, so without this scheme the intents would not
        // match the filter.
        filter.addDataScheme("package");
        registerReceiver(mModel, filter);
        // The date, locale, configuration, user-unlock and ability events reach the same model
        // through this separate filter.
        registerLauncherModel();

        filter = new IntentFilter();
        filter.addAction("com.huawei.android.thememanager.applytheme");
        filter.addAction("com.huawei.settingsprovider.sim_data_changed");
        registerReceiver(mModel, filter);

        filter = new IntentFilter();
        filter.addAction("com.huawei.camera.action.PREFERENCE_CHANGED");
        filter.addAction("com.huawei.camera.action.CAMERA_EXIT");
        filter.addAction("com.huawei.android.launcher.reset_camera_id");
        // Senders must hold the camera preference permission for these three actions to reach the
        // model.
        registerReceiver(mModel, filter, "com.huawei.camera.permission.PREFERENCE_PROVIDER", null);

        filter = new IntentFilter("com.android.stk.status_change");
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        // The STK name change and boot-completed actions arrive only from senders holding the STK
        // name permission.
        registerReceiver(mModel, filter, "com.huawei.android.launcher.permission.CHANGE_STK_NAME", null);

        filter = new IntentFilter();
        filter.addAction("com.huawei.android.launcher.HIDE_APPS");
        registerReceiver(mModel, filter, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);

        filter = new IntentFilter();
        filter.addAction("com.huawei.android.launcher.DISABLE_CLOUD_FOLDERS");
        registerReceiver(mModel, filter, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);

        filter = new IntentFilter();
        filter.addAction("android.intent.action.appname.change.stk");
        // When present, the customization object adds its SIM-state actions to this same filter
        // before the managed-profile and user actions are appended.
        if (sHwCustLauncherApplication != null) {
            sHwCustLauncherApplication.addSimStateChangeAction(getBaseContext(), filter);
        }
        // Add actions for managed profile support.
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_AVAILABLE);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
        filter.addAction("android.intent.action.USER_ADDED");
        filter.addAction("android.intent.action.USER_REMOVED");
        // FrameWork Broadcast for then application is updating or has updated
        filter.addAction("com.huawei.intent.action.UPDATING_PACKAGES_STATUS");
        // Priority 1000 applies to this filter only and affects delivery order only for ordered
        // broadcasts.
        filter.setPriority(1000);
        registerReceiver(mModel, filter);

        // Cache wifi and bluetooth state changes
        IntentFilter filterSystemAction = new IntentFilter();
        filterSystemAction.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filterSystemAction.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // A separate receiver instance, not mModel, caches these two radio states.
        registerReceiver(new SystemStateCacheManager(), filterSystemAction);

        registerOverlayChangedModel();
    }

    private void registerOverlayChangedModel() {
        // Overlay changes also carry a package URI, so the filter needs the package scheme to
        // match them.
        IntentFilter filterOverlayAction = new IntentFilter("android.intent.action.OVERLAY_CHANGED");
        filterOverlayAction.addDataScheme("package");
        registerReceiver(mModel, filterOverlayAction);
    }

    private void registerBroadcastReceiverPowerSave() {
        // The power-save model gets its own data-cleared and locale filters at priority 1000,
        // independent of the main model's registrations.
        IntentFilter filterPwa = new IntentFilter();
        filterPwa.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        filterPwa.addDataScheme("package");
        filterPwa.setPriority(1000);
        registerReceiver(mPowerSaveLauncherModel, filterPwa);

        IntentFilter filterLocalePwa = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        filterLocalePwa.setPriority(1000);
        registerReceiver(mPowerSaveLauncherModel, filterLocalePwa);
    }

    private void registerBroadcastReceiverStreet() {
        // Street mode mirrors the power-save registrations with its own model as the receiver.
        IntentFilter filterStreetPwa = new IntentFilter();
        filterStreetPwa.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        filterStreetPwa.addDataScheme("package");
        filterStreetPwa.setPriority(1000);
        registerReceiver(mStreetModeLauncherModel, filterStreetPwa);

        IntentFilter filterLocaleStreetPwa = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        filterLocaleStreetPwa.setPriority(1000);
        registerReceiver(mStreetModeLauncherModel, filterLocaleStreetPwa);
    }

    private void registerBroadcastReceiverScreen() {
        if (!ENABLE_HIGH_PRIO) {
            Logger.warn("LauncherApplication ", "do not setting high priority");
            return;
        }

        // save default priority
        mDefaultPriority = Process.getThreadPriority(Process.myTid());
        Logger.info("LauncherApplication ", "mDefaultPriority:" + mDefaultPriority);

        // register screen status receiver
        IntentFilter filterStatus = new IntentFilter();
        filterStatus.addAction(Intent.ACTION_SCREEN_OFF);
        filterStatus.addAction(Intent.ACTION_SCREEN_ON);
        filterStatus.addAction(Intent.ACTION_USER_PRESENT);
        BroadcastReceiver statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = (intent == null ? null : intent.getAction());
                if (action == null) {
                    return;
                }
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // Screen-on raises the thread to -20, while screen-off and user-present both
                    // restore the saved value, so the boost lasts from screen-on until unlock or
                    // screen-off. For example, with a default of 0 the sequence is 0, then -20 on
                    // screen-on, then 0 after unlock.
                    setThreadPriority(-20);
                } else {
                    setThreadPriority(mDefaultPriority);
                }
            }
        };
        Logger.info("LauncherApplication ", "registerReceiver screen broadcast");
        registerReceiver(statusReceiver, filterStatus);
    }

    private void registerBroadcastReceiver() {
        registerBroadcastReceiverStandard();
        registerBroadcastReceiverPowerSave();
        registerBroadcastReceiverStreet();
        registerBroadcastReceiverScreen();

        // The remove-task receiver is registered after all the model receivers and is removed
        // again in onTerminate.
        HwRecentsClearBox.registerRemoveTaskReceiver(this);
    }

    private void registerLauncherModel() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DATE_CHANGED");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("android.intent.action.USER_UNLOCKED");
        filter.addAction("android.intent.action.MANAGED_PROFILE_UNLOCKED");

        // AbilityKit
        filter.addAction("common.event.CORE_SA_READY");
        filter.addAction("common.event.ABILITY_ADDED");
        filter.addAction("common.event.ABILITY_UPDATED");
        filter.addAction("common.event.ABILITY_REMOVED");
        filter.addAction("common.event.COMMON_EVENT_BUNDLE_ASSOCIATED");
        filter.addAction("common.event.COMMON_EVENT_BUNDLE_DISASSOCIATED");
        registerReceiver(mModel, filter);
    }

    private ILauncherPolicy createLauncherPolicy() {
        ILauncherPolicy layoutPolicy;
        // Launcher type 4 selects the drawer policy, type 5 selects the new simple policy, and any
        // other value selects UniHome. getLauncherPolicy repeats this mapping for when no instance
        // exists.
        if (Settings.getLauncherType() == 4) {
            layoutPolicy = new DrawerLauncherPolicy();
        } else if (Settings.getLauncherType() == 5) {
            layoutPolicy = new NewSimpleLauncherPolicy();
        } else {
            layoutPolicy = new UniHomeLauncherPolicy();
        }

        return layoutPolicy;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The steps below undo the device-manager setup, the receivers, the main app callback, the
        // observers and the managers that onCreate set up.
        unInitDeviceManager();
        unregisterReceiver(mModel);
        LauncherModel.clearSimDataChangeCallback();
        unregisterReceiver(mPowerSaveLauncherModel);
        unregisterReceiver(mStreetModeLauncherModel);
        HwRecentsClearBox.unregisterRemoveTaskReceiver(this);

        LauncherAppsCompat.getInstance(this).removeOnAppsChangedCallback(mModel);
        if (mCust != null) {
            mCust.removeSimCardChangedBroadcast(getBaseContext());
        }
        ContentResolver resolver = getContentResolver();

        CombinationShortcutUtils.unregisterCombination();

        resolver.unregisterContentObserver(mFavoritesObserver);
        resolver.unregisterContentObserver(mUiNightModeObserver);
        if (mElderSwitchObserver != null) {
            resolver.unregisterContentObserver(mElderSwitchObserver);
        }
        if (mElderDisplayObserver != null) {
            resolver.unregisterContentObserver(mElderDisplayObserver);
        }
        if (HwNotchUtils.getInstance(this).hasNotchInScreen() || FoldDeviceManager.isFoldable()) {
            getContentResolver().unregisterContentObserver(mSettingsNotchStatusSwitch);
        }
        FormStackRecommendStatus.getInstance().destroy(this);
        mAppLockedManager.unregisterAppLockedObserver(getApplicationContext());
        HiddenIconsManager.destoryInstance();
        DownloadCutManager.getInstance().clearDownloadEvent();
        MiddleGroundManager.getInstance().unRegisterStateChangeNotifier();
    }

    private final ContentObserver mFavoritesObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Every favorites change restarts the main model's loader, passing false.
            mModel.startLoader(false);
        }
    };

    private final ContentObserver mUiNightModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // On a night-mode change, forms are restored and the cached static wallpaper is
            // recycled.
            AbilityReleaseAndRestoreUtil.getInstance().restoreFormsOnUiNightModeChanged();
            WallpaperHelper.recycleStaticWallpaperCache();
        }
    };

    public LauncherModel setLauncher(Launcher launcher) {
        // Stores the activity for finishActivity and binds the main model to it. The same model
        // object is returned to every launcher that calls this method.
        mActivity = launcher;
        mModel.initialize(mActivity);
        return mModel;
    }

    public void finishActivity() {
        // Finish the launcher activity when it is not the default launcher.
        if (mActivity != null) {
            Logger.info("LauncherApplication ", "finishActivity with is not default launcher");
            mActivity.finish();
        } else {
            Logger.info("LauncherApplication ", "finishActivity mActivity is null");
        }
    }

    public PowerSaveIconCache getPowerSaveIconCache() {
        return mPowerSaveIconCache;
    }

    public void setPowerSaveLauncherModel(PowerSaveModeLauncher launcher) {
        mPowerSaveLauncherModel.initialize(launcher);
    }

    public PowerSaveLauncherModel getPowerSaveLauncherModel() {
        return mPowerSaveLauncherModel;
    }

    public StreetModeIconCache getStreetModeIconCache() {
        return mStreetModeIconCache;
    }

    public StreetModeLauncherModel getStreetModeLauncherModel() {
        return mStreetModeLauncherModel;
    }

    public void reCreateIconCache() {
        // A missing cache is created anew; otherwise it is rebuilt in place, so the model, widget
        // preview loader and download manager that were handed this object in initCacheModel keep
        // seeing the same cache.
        if (mIconCache == null) {
            Logger.warn("LauncherApplication ", "Re-Create IconCache. Original cache is null.");
            mIconCache = new IconCache(this);
        } else {
            Logger.info("LauncherApplication ", "Re-Create IconCache");
            mIconCache.reCreate(this);
        }
    }

    void setLauncherProvider(LauncherProvider launcherProvider) {
        mLauncherProviderInstance = launcherProvider;
        // The weak wrapper always points at the same provider as the strong field.
        mLauncherProvider = new WeakReference<>(mLauncherProviderInstance);
    }

    public LauncherProvider getLauncherProvider() {
        // Returns null only when neither reference was ever set; otherwise a missing or cleared
        // weak wrapper is rebuilt from the strong field before get is called.
        if (null == mLauncherProvider && null == mLauncherProviderInstance) {
            Logger.err("LauncherApplication ",
                    "FATAL EXCEPTION: mLauncherProvider and mLauncherProviderInstance is null");
            return null;
        }

        if (null == mLauncherProvider || null == mLauncherProvider.get()) {
            setLauncherProvider(mLauncherProviderInstance);
        }

        return mLauncherProvider.get();
    }

    private void readShakeSwitchOfPrivacy() {
        // When the setting is absent it defaults to 1, so shake-in-home is on unless the setting
        // holds another value.
        int value =
                android.provider.Settings.System.getInt(getContentResolver(),
                        "motion_shake_start_privacy", 1);
        mIsShakeInHome = (value == 1);

        Logger.info("LauncherApplication ", "readShakeSwitchOfPrivacy mShakeInHome="
                + mIsShakeInHome);
    }

    public static void showToast(Context context, CharSequence desp, int length) {
        ToastUtil.showToast(context, desp, length);
    }

    public static void showToast(Context context, int desp, int length) {
        ToastUtil.showToast(context, desp, length);
    }

    /**
     * Uses the application instance published in attachBaseContext as the toast context.
     */
    public static void showToast(CharSequence desp, int length) {
        // Context use sActiveInstance,application context
        showToast(sActiveInstance, desp, length);
    }

    public static void showToast(int desp, int length) {
        showToast(sActiveInstance, desp, length);
    }

    public boolean isNormalLand() {
        // Returns false whenever there is no model or no bound launcher, so callers receive false
        // when the orientation is unknown.
        if (mModel == null) {
            Logger.warn("get launcher orientation fail mModel is null");
            return false;
        }

        Launcher launcher = mModel.getLauncher();
        if (launcher != null) {
            return launcher.isLand();
        } else {
            Logger.warn("get launcher orientation fail launcher is null");
            return false;
        }
    }

    public void finishAllLaunchers() {
        // Finishes only the launcher currently bound to the main model; it does nothing when no
        // model or launcher exists.
        if (mModel != null) {
            Activity launcher = mModel.getLauncher();
            if (launcher != null) {
                launcher.finish();
            }
        }
    }

    public static boolean isNaviBarOnRightWhenLand() {
        // The resource flag stored by setDock is passed as input, and DeviceResourceManager
        // decides the final answer for this device.
        return DeviceResourceManager.getDeviceResource(getActiveInstance()).isNaviBarOnRightWhenLand(
                sIsNaviBarOnRightWhenLand);
    }

    public static ILauncherPolicy getLauncherPolicy() {
        // Prefers the policy that initCacheModel installed on ModelWriter and creates one if it is
        // missing. Before any instance exists, a new policy object is built on each call.
        if (sActiveInstance != null) {
            ILauncherPolicy layoutPolicy = ModelWriter.getLauncherPolicy();
            if (null == layoutPolicy) {
                layoutPolicy = sActiveInstance.createLauncherPolicy();
            }

            return layoutPolicy;
        }
        if (Settings.getLauncherType() == 4) {
            return new DrawerLauncherPolicy();
        } else if (Settings.getLauncherType() == 5) {
            return new NewSimpleLauncherPolicy();
        } else {
            return new UniHomeLauncherPolicy();
        }
    }

    private static synchronized void initializeCustObject() {
        // Synchronized together with the null check so that the customization object is created at
        // most once, even if two threads call this concurrently.
        if (sHwCustLauncherApplication == null) {
            sHwCustLauncherApplication = (HwCustLauncherApplication) HwCustUtils.createObj(
                    HwCustLauncherApplication.class, new Object[] {});
        }
    }

    public static void setHasLauncherActivityCreated(boolean hasLauncherActivityCreated) {
        sHasLauncherActivityCreated.set(hasLauncherActivityCreated);
    }

    private void setAppForcedLmitFpsEnable() {
        // The lambda runs on a pool thread and writes the field when FpsXmlParser returns.
        ThreadPoolManager.executeRunnable(() -> mIsAppForcedLmitFpsEnable = FpsXmlParser.getAppForcedLmitFpsSwitchState()
                , "setAppForcedLmitFpsEnable");
    }

    public static boolean hasLauncherActivityCreated() {
        return sHasLauncherActivityCreated.get();
    }

    private void setThreadPriority(int priority) {
        // Process.setThreadPriority changes only the calling thread, which is the main thread when
        // the screen receiver calls it.
        Process.setThreadPriority(priority);
        Logger.info("LauncherApplication ", "for unlock setThreadPriority:" + Process.getThreadPriority(Process.myTid())
                + ",myTid:" + Process.myTid());
    }

    private void initDeviceManager() {
        // The controller is added after onInit; unInitDeviceManager removes it first and then
        // destroys the service, the reverse order.
        LauncherDeviceManagerService.getInstance().onInit(this);
        LauncherDeviceManagerService.getInstance().addFeatureSupportController(
                FeatureSupportStateChangeController.getInstance());
    }

    private void unInitDeviceManager() {
        LauncherDeviceManagerService.getInstance().removeFeatureSupportController(
                FeatureSupportStateChangeController.getInstance());
        LauncherDeviceManagerService.getInstance().onDestroy();
    }

    /**
     * register or unregister return home notifier.
     */
    public void registerOrUnregisterReturnHomeNotifier() {
        // At animation level 0 with gesture navigation, any existing notifier is unregistered and
        // dropped. Otherwise the notifier is created once and registered for "returnToHome" on
        // every call that takes this branch.
        if (RoPropConstant.LAUNCHER_ANIM_LEVEL == 0 && GestureUtil.isGestureNav()) {
            if (mReturnHomeNotifier != null) {
                ActivityUtil.unregisterHwActivityNotifier(mReturnHomeNotifier);
                mReturnHomeNotifier = null;
            }
        } else {
           if (mReturnHomeNotifier == null) {
               mReturnHomeNotifier = new HwActivityNotifierEx();
           }
           ActivityUtil.registerHwActivityNotifier(
               mReturnHomeNotifier, "returnToHome");
        }
    }

    public static LauncherApplication getActiveInstance() {
        return sActiveInstance;
    }

    public static int getAddAppNumColumns() {
        return sAddAppNumColumns;
    }

    public static int getCloneUid() {
        return sCloneUserid;
    }

    public static int getDockDefaultIconNum() {
        return sDockDefaultIconNum;
    }

    public static int getDockMaxIconNum() {
        return sDockMaxIconNum;
    }

    public static int getFoldDockAllMaxNum() {
        return 10;
    }

    public static int getFoldDockMaxIconNum() {
        return 5;
    }

    public static float getScreenDensity() {
        return sScreenDensity;
    }

    public static boolean isInPowerSaveLauncher() {
        return sIsPowerSaveLauncher;
    }

    public static boolean isInStreetModeLauncher() {
        return sIsStreetModeLauncher;
    }

    public static boolean isMotionDetectAvailable() {
        return sIsMotionDetectAvailable;
    }

    public static boolean isScreenLarge() {
        return sIsScreenLarge;
    }

    public static void setAddAppNumColumns(int addAppNumColumns) {
        LauncherApplication.sAddAppNumColumns = addAppNumColumns;
    }

    public static void setCloneUid(int uid) {
        LauncherApplication.sCloneUserid = uid;
    }

    public static void setDockDefaultIconNum(int dockDefaultIconNum) {
        LauncherApplication.sDockDefaultIconNum = dockDefaultIconNum;
    }

    public static void setDockMaxIconNum(int dockMaxIconNum) {
        LauncherApplication.sDockMaxIconNum = dockMaxIconNum;
    }

    public static void setIsInPowerSaveLauncher(boolean isPowerSaveLauncher) {
        LauncherApplication.sIsPowerSaveLauncher = isPowerSaveLauncher;
    }

    public static void setIsInStreetModeLauncher(boolean isStreetModeLauncher) {
        LauncherApplication.sIsStreetModeLauncher = isStreetModeLauncher;
    }

    public static void setIsMotionDetectAvailable(boolean isAvailable) {
        LauncherApplication.sIsMotionDetectAvailable = isAvailable;
    }

    public static void setIsNaviBarOnRightWhenLand(boolean isNaviBarOnRightWhenLand) {
        LauncherApplication.sIsNaviBarOnRightWhenLand = isNaviBarOnRightWhenLand;
    }

    private static void setLauncherApplication(LauncherApplication activeInstance) {
        // Set once from attachBaseContext; getActiveInstance returns null before that point.
        LauncherApplication.sActiveInstance = activeInstance;
    }

    private static void setScreenDensity(float screenDensity) {
        LauncherApplication.sScreenDensity = screenDensity;
    }

    private static void setScreenLarge(boolean isScreenLarge) {
        LauncherApplication.sIsScreenLarge = isScreenLarge;
    }

    public AccessibilityManager getAccessibilityManager() {
        return mAccessibilityManager;
    }

    public boolean isTouchExplorationEnable() {
        // Reports false when the accessibility service was unavailable at onCreate as well as when
        // touch exploration is off.
        return mAccessibilityManager != null && mAccessibilityManager.isTouchExplorationEnabled();
    }

    public static boolean isSimpleLauncher() {
        return sIsSimpleLauncher;
    }

    public static void setIsSimpleLauncher(boolean isSimpleLauncher) {
        sIsSimpleLauncher = isSimpleLauncher;
    }

    /**
     * The simple launcher starts: the model of the simple home screen binds to it.
     */
    public SimpleLauncherModel setIsSimpleLauncher(SimpleUILauncher launcher) {
        // The first call creates the model with the lazily created simple icon cache and registers
        // its package receiver. Later calls reuse both and only bind the new activity, so the
        // receiver is registered once per process.
        sIsSimpleLauncher = true;
        if (mSimpleModel == null) {
            mSimpleModel = new SimpleLauncherModel(this, getSimpleIconCache());
            // the model hears the package events (SimpleLauncherModel.onReceive)
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addDataScheme("package");
            registerReceiver(mSimpleModel, filter);
        }
        mSimpleModel.initialize(launcher);
        return mSimpleModel;
    }

    public SimpleLauncherModel getSimpleModel() {
        return mSimpleModel;
    }

    public synchronized SimpleIconCache getSimpleIconCache() {
        // Synchronized lazy creation so that concurrent callers share one simple icon cache.
        if (mSimpleIconCache == null) {
            mSimpleIconCache = new SimpleIconCache(this);
        }
        return mSimpleIconCache;
    }

    public static int getSimpleWorkspaceCellCountX() {
        // Read from the active instance's resources on each call, so the counts follow the current
        // configuration; these getters require attachBaseContext to have run.
        return getActiveInstance().getResources().getInteger(R.integer.simple_workspace_cell_count_x);
    }

    public static int getSimpleWorkspaceCellCountY() {
        return getActiveInstance().getResources().getInteger(R.integer.simple_workspace_cell_count_y);
    }

    public static int getSimpleFolderCellCountX() {
        return getActiveInstance().getResources().getInteger(R.integer.simple_folder_cell_count_x);
    }

    public static int getSimpleFolderCellCountY() {
        return getActiveInstance().getResources().getInteger(R.integer.simple_folder_cell_count_y);
    }

    /**
     * The split-screen app list shows while open; it is told of badge changes.
     */
    public void addSplitScreenCallback(Activity splitScreenActivity) {
        // Replaces any earlier split-screen activity; only the most recent one is held.
        mSplitScreenCallback = new WeakReference<>(splitScreenActivity);
    }

    public void removeSplitScreenCallback() {
        mSplitScreenCallback = null;
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    public AppWidgetManager getAppWidgetManager() {
        return mAppWidgetManager;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public LanguagePlugin getLanguagePlugin() {
        return mLanguagePlugin;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public boolean getNeedCheckCreateXiaoyi() {
        return mNeedCheckCreateXiaoyi;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public boolean getShakeAllowed() {
        return mIsShakeAllowed;
    }

    public DeepShortcutManager getShortcutManager() {
        return mDeepShortcutManager;
    }

    public WidgetPreviewLoader getWidgetCache() {
        return mWidgetCache;
    }

    public boolean isAppForcedLmitFpsEnable() {
        // Stays false until the background task started in onCreate has stored the parsed switch.
        return mIsAppForcedLmitFpsEnable;
    }

    public boolean isPrefEnabled() {
        return mIsPrefEnabled;
    }

    public boolean isReadDataFromSim() {
        return mIsReadDataFromSim;
    }

    public void setAppWidgetHost(LauncherAppWidgetHost appWidgetHost) {
        mAppWidgetHost = appWidgetHost;
    }

    public void setAppWidgetManager(AppWidgetManager appWidgetManager) {
        mAppWidgetManager = appWidgetManager;
    }

    public void setIsShakeInHome(boolean isShakeInHome) {
        mIsShakeInHome = isShakeInHome;
    }

    public void setNeedCheckCreateXiaoyi(boolean needCheckCreateXiaoyi) {
        mNeedCheckCreateXiaoyi = needCheckCreateXiaoyi;
    }

    public void setSettings(Settings settings) {
        mSettings = settings;
    }

    public void setShakeAllowed(boolean isShakeAllowed) {
        mIsShakeAllowed = isShakeAllowed;
    }

    public void setWallpaperOffset(WallpaperOffsetInterpolator wallpaperOffset) {
        mWallpaperOffset = wallpaperOffset;
    }
}
