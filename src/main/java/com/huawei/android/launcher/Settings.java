/*
 * Holds the launcher's process-wide settings in static fields and moves them between those fields
 * and the private "LAUNCHER_SETTINGS" shared preferences. Constructing an instance measures the
 * display's aspect ratio and picks a default cell option. load() then reads the stored values
 * through setters, merges the customised default config XML when needed, and ends by calling
 * save(), which writes the fields back. Two static readers fill other state: readHwFeatureConfig
 * parses a feature XML into sConfigMap, which the typed get*Config methods serve, and readThemeXml
 * reads shadow and colour flags from theme zip packages. getLauncherType caches the launcher mode
 * under a lock, and type 5 selects the separate simple copies of the hiboard, cycle-scroll and
 * home-lock state.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.WindowManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.res.ConfigurationEx;
import com.huawei.android.launcher.abilityform.utils.SystemSwitchUtilsManager;
import com.huawei.android.launcher.cota.RegionalPhoneManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsUtils;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.newhomescreen.settings.NewHomeRecommendSettingsDbHelper;
import com.huawei.android.launcher.preference.BadgeIconSwitchPreference;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.settings.ConfigSettings;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.Themes;
import com.huawei.android.launcher.utils.string.StringUtils;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.provider.SettingsEx;
import com.huawei.android.util.NoExtAPIException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Settings.
 *
 */
public class Settings {
    private static final String TAG = "Launcher.Settings ";
    /**
     * hiboard card dialog  box default value
     */
    public static final boolean IS_OPEN_MYTAB_OR_TODAY = SystemPropertiesEx.getBoolean(
            "hw_mc.launcher.hiboard_checkbox_default_value", true);
    /**
     * use lite feature flag.
     */
    public static final boolean HW_EMUI_ULTRA_LITE = SystemPropertiesEx.getBoolean("ro.build.hw_emui_ultra_lite", false);
    /**
    *   enable the play effect
    */
    public static final boolean IS_PLAYIVTEFFECT_ON = SystemPropertiesEx.getBoolean("ro.config.touch_vibrate", false);
    /**
     * whether cloning apps is supported.
     */
    public static final boolean IS_SUPPORT_CLONE_APP = SystemPropertiesEx.getBoolean("ro.config.hw_support_clone_app", false);
    /**
     * Read once when the class loads, with a default of false. It feeds
     * sIsProductivityShowMoreEnable at startup only; updateProductivityDockSwitch reads the
     * property again instead of using this constant.
     */
    public static final boolean IS_PAD_PRODUCTIVITY_DESK_ENABLE = SystemPropertiesEx.getBoolean(
            "hw_mc.launcher.pad_productivity_desk_enable", false);
    /**
     * Read once when the class loads. Both the initial sIsProductivityDockEnable and its later
     * recomputation in updateProductivityDockSwitch use this constant.
     */
    public static final boolean IS_PAD_PRODUCTIVITY_DOCK_ENABLE = SystemPropertiesEx.getBoolean(
            "hw_mc.launcher.pad_productivity_dock_enable", false);
    /**
     * Maps string tags to integers. The DEFAULT_*_INDEX tags hold indexes into the cell option
     * list, the DESKTOP_SCREENS_* tags hold screen counts, and the DESKTOP_DEFAULT* tags hold
     * stored defaults. load fills the map, and getDefaultDesktopLayoutCell returns 0 for any tag
     * that is not present.
     */
    protected static final HashMap<String, Integer> sDefaultDeskLayoutConfigMap = new HashMap<String, Integer>();
    /**
     * At startup this is true on any two-panel fold device. updateProductivityDockSwitch later
     * narrows the fold case so it also requires a dual-screen display.
     */
    private static boolean sIsProductivityDockEnable = IS_PAD_PRODUCTIVITY_DOCK_ENABLE
            || RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE;
    private static boolean sIsProductivityShowMoreEnable = IS_PAD_PRODUCTIVITY_DESK_ENABLE
            || RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE;
    /**
     * The property's default is the dock flag, so when the property is absent, blur follows
     * whether the dock is enabled.
     */
    private static boolean sIsProductivityBlurEnable = SystemPropertiesEx.getBoolean(
            "hw_mc.launcher.productive_blur_enable", sIsProductivityDockEnable);
    /**
     * With the initial values 7 and 5, getPcCellXY returns 35. setPcCellX can change X, but Y has
     * no setter in this class.
     */
    private static int sPcCellX = 7;
    private static int sPcCellY = 5;
    /**
     * A comma-separated list of cell options such as "4x4,4x5". It is kept without the ",3x3,3x4"
     * new-simple suffix, which getDesktopLayoutCells appends only when asked.
     */
    private static String sDesktopLayoutCells;
    /**
     * Holds the cell list that was replaced by setDesktopLayoutCellsByConfig. save writes it to
     * DESKTOP_LAYOUT_BEFORE once and then empties it.
     */
    private static String sLayoutCellsBefore;
    private static String sLocaleInfo;
    /**
     * Both page counts are restored in load with a default of 2 and written back by save.
     */
    private static int sLookAheadPageCount;
    private static int sLookBehindPageCount;
    private static boolean isDrawWallpaperSelfEnabled = false;
    private static boolean isSelfDrawAtScrollWallpaper = false;
    private static boolean isBigDataStatistics = true;
    /**
     * These cache the result of isContinuityFolderEnabled: the first call queries the package
     * manager and the launcher type, then clears sIsFirstInstalledHiFolder so later calls reuse
     * the cached values.
     */
    private static boolean sIsInstalledHiFolder = true;
    private static boolean sIsFirstInstalledHiFolder = true;
    private static boolean sIsUniHome = true;
    /*
     * whether the callback of starting app is controlled.
     */
    private static AtomicBoolean sIsControlStartApp = new AtomicBoolean(false);

    /**
     * readThemeXml resets these three shadow flags to these same values before each read, so a
     * theme that omits an attribute falls back to these defaults.
     */
    private static boolean isSupportWorkspaceApptextShadow = true;
    private static boolean isSupportFolderApptextShadow = true;
    private static boolean isSupportFolderAddApptextShadow = false;

    /**
     * The notify flags are restored in load with a default of true and persisted by
     * saveBooleanAttributes under their *_NOTIFY_ENABLED keys.
     */
    private static boolean isMissedCallNotify = false;
    private static boolean isNewMessageNotify = false;
    private static boolean isNewEmailNotify = false;
    private static boolean isNewHotTalkNotify = false;
    private static boolean isNewUpdateNotify = false;

    private static boolean isSupportedRtl = false;

    private static boolean isNewThemeNotify = false;
    private static boolean isNewEspaceNotify = false;

    private static boolean isChangeBadgeEnable = false;
    private static boolean isOpenModeChangeBadgeEnable = false;

    private static boolean isLauncherPmqosEnabled = false;

    /**
     * Chooses the default used when LAUNCHER_ROTATE_CHECK_SHARE_PRE has no stored value in
     * handleLoadRotatePerfs. Factory mode on a panel with orientation 90 forces it to true.
     */
    private static boolean isSetAutoRotateDefaultOn = false;
    /*
     * the flag whether showed form-comb to stack guide dialog box or not
     */
    private static boolean isFormCombStackGuideDialogShowed = false;
    /*
     * the flag whether showed card to folder guide dialog box or not
     */
    private static boolean isCardFolderGuideDialogShowed = false;
    /*
     * the flag whether showed form top stack tip dialog box or not
     */
    private static boolean isFormStackTipDialogShowed = false;

    private static boolean isAbilityFormGuideDialogShowed = false;

    /**
     * The starting value is 1. getNegativescreenKeyByLauncherType gives the preference key under
     * which callers keep this choice for each launcher type.
     */
    private static int sNegativeScreenType = 1;

    /**
     * The initial values of these gesture fields are replaced during load by stored values or by
     * load's own defaults, for example a touch slop of 4, a paging slop of 16 and a minimum snap
     * velocity of 2300.
     */
    private static int sSnapVelocity = 50;
    private static float sSignificantMoveThreshold = 0.4f;
    private static float sShadowRadius = 5f;
    private static float sShadowDx = 0;
    private static float sShadowDy = 3f;
    private static int sTouchSlop = 0;
    private static int sPagingTouchSlop = 0;
    private static int sMinimumSnapVelocity = 2200;
    private static int sMaximumSnapVelocity = 10000;
    /**
     * Stays 0 until readShadowParam accepts a four-part config_IconTitleShadow value. The colour
     * is parsed from unsigned hex, so values with the high bit set become negative ints.
     */
    private static int sShadowColor = 0;
    private static boolean isMoveCompensate = false;
    private static boolean sMoveDegreeEnabled = false;
    private static boolean isUseReflectionDock = false;
    /**
     * An index into EffectCustomizeContainer.TRANSITION_EFFECT_TYPES. The setter stores any value,
     * and getEffectIdex resets out-of-range values to 0 when they are read.
     */
    private static int sEffectIdex = 0;
    private static int sResetEffectIndex = 0;
    /**
     * When no stored value exists, load replaces these with 288, 208 and 24. The drawing delay
     * initializer of 32 is therefore overridden on the first load.
     */
    private static int sSmoothMaxScrollTime = 288;
    private static int sSmoothMinScrollTime = 208;
    private static int sDrawingDelay = 32;
    private static boolean sFollowTouch = true;
    /**
     * Controls whether the rotation option is offered. load clears it on devices that are neither
     * a pad nor a full display, even if the stored value was true.
     */
    private static boolean sOrientationEnable = false;
    /**
     * While true, getOrientationEnabled reports rotation as on before checking any other setting.
     */
    private static boolean sInMultiWindowMode = false;
    private static boolean sTransPageEnabled = true;
    /**
     * The value -1 means unset. The setters ignore -1, and the getters substitute their defaults
     * for it.
     */
    private static int sMaxCountOfRecents = -1;
    private static int sLandShowCountOfRecents = -1;
    private static int sPortShowCountOfRecents = -1;
    /**
     * Plain values written by their setters and returned unchanged by their getters, with no
     * clamping or persistence in this class.
     */
    private static int sMaxPortDockNumWhenCockpitShown = 0;
    private static int sLandShowCountOfCockpitControl = 0;
    private static int sShowCountOfMobile = 0;
    /**
     * The user's rotation checkbox. setLauncherRotateCheckSharePre persists it, while
     * setReadLauncherRotateCheckValue only updates this field in memory.
     */
    private static boolean sAutoRotateCheckValue = false;
    private static boolean sIsShowRecentCheckValue = true;
    private static boolean sFaSettingsHorizontalBarCheckedValue = true;
    /**
     * The default option index for the DEFAULT_DESKTOP_LAYOUT_INDEX and
     * DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX tags when they have no stored value. It is set from the
     * workspace row count, or remapped by setDesktopLayoutCellsByConfig.
     */
    private static int sDefaultCellOptionIndex = 0;
    /**
     * Holds text values from readHwFeatureConfig, keyed by each tag's first attribute. The map is
     * never cleared, so reading several files merges them, and later files overwrite earlier keys.
     */
    private static Map<String, String> sConfigMap = new HashMap<String, String>();
    /**
     * Set by isFullScreen(Context). It chooses whether the new-simple option index points at the
     * last entry of the extended cell list or the one before it.
     */
    private static boolean sIsFullScreen = true;
    private static String sAutoAlignFolders = "";
    private static boolean sCycleScrollEnable = false;
    private static boolean sSimpleCycleScrollEnable = false;
    /**
     * Plain title sizes set by callers. getIconTitleSize may scale sIconTitleSize on the way out,
     * but the stored value is never changed.
     */
    private static int sIconTitleSize = 0;
    private static float sFloatIconTitleSize = 0;
    private static boolean sInstalledAppPlaceOtherScreen = true;
    /**
     * Filled from config_IconTitleSize by adaptFontSizeSetting and pushed into the current
     * LayoutConfig by refreshFontSize2LayoutConfig. Both stay 0 until that config is read.
     */
    private static float sCustIconTitleSize = 0;
    private static float sCustIconTitleSizeMoreColumn = 0;

    /**
     * Starts from the system-property default. handleLoadHiboard later replaces it with the stored
     * or derived value.
     */
    private static boolean sHiboardOpened = IS_OPEN_MYTAB_OR_TODAY;
    private static boolean sSimpleHiboardOpened = false;
    /**
     * sIsHomeLock serves every launcher type except 5, and sIsSimpleLock serves type 5.
     * setHomeLock and isHomeLock choose between them by type.
     */
    private static boolean sIsHomeLock = false;
    private static boolean sIsSimpleLock = false;
    private static boolean sIsFirstEnterNewSimpleMode = true;
    /**
     * An instance field computed in load from the extended cell list. It is the fallback for
     * DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX, although getDefaultDesktopLayoutCell recomputes
     * that index on every read.
     */
    private int mNewSimpleDefaultCellOptionIndex = 0;

    // navi bar become opaque in landscape screen
    private static boolean sOpaqueNaviBarWhenLand = false;

    // Cloud folder dailog checked set default = true
    private static boolean sClouldFolderDailogChecked = true;
    /*
     * When installing or uninstalling an app, whether to check the permission by the system manager.
     */
    private static boolean sCheckPermissionBySystemManagerFlag = false;
    /**
     * Semicolon-separated flattened component names. The private setter rewrites any renamed
     * components; the public setter stores the string as given.
     */
    private static String sSuggestionApp = "";
    /**
     * Guards sCurrentLauncherType. The value -1 means the type has not been resolved since startup
     * or since resetLauncherType was last called.
     */
    private static final Object LOCK_LAUNCHER_TYPE = new Object();
    private static int sCurrentLauncherType = -1;
    /**
     * Package names hidden in device-owner mode. The set is loaded from preferences or a resource
     * array, and getDoModeNotShownApps hands out this live set.
     */
    private static Set<String> sDoModeNotShownApps = new HashSet<String>();
    private static String sCustWidgetOrder = "";
    /**
     * A value of 0 means no theme supplied a colour. readThemeXml uses that to decide whether to
     * try the framework theme file.
     */
    private static int sStackBackGroundColor = 0;
    // for new card dialog
    private static long sLastShowCardDialogTime = 0;
    /**
     * Counters mirrored to their own preference files by the set* methods and loaded back through
     * initSharedPreference.
     */
    private static int sShowCardDialogCount = 0;
    private static int sShowFormCombStackGuideDialogCount = 0;
    private static int sShowWisdomLayoutDialogCount = 0;
    /**
     * Config names that readHwFeatureConfig stores even when they lack the hw_mc prefix.
     */
    private static final Set<String> CONFIG_READ_LIST = new HashSet<String>();
    /**
     * True only on a lite build where neither the low-performance-animation flag nor the
     * forced-full-animation flag is set.
     */
    private static final boolean IS_EMUI_ENHANCED_LITE = RoPropConstant.IS_EMUI_LITE
            && !RoPropConstant.LOW_PERF_ANIM && !RoPropConstant.IS_FORCE_FULL_ANIM_ENABLE;
    /**
     * These stay empty arrays until a non-empty parameter string is set. The source strings are
     * kept alongside them so that save can persist them.
     */
    private static float[] sLauncherWallpaperAnimPara = new float[0];
    private static float[] sExitWallpaperAnimPara = new float[0];
    private static String sLauncherWallpaperAnimStr = "";
    private static String sExitWallpaperAnimStr = "";
    private static boolean sLoadingDialogEnabled = false;
    private static boolean sTrimMemoryEnabled = false;
    private static int sHotSeatCellCountX;
    private static long sLastReportEmptyCellTime = 0;
    /**
     * Instance fields used only by the preference helpers. All settings state is static, so every
     * instance reads and writes the same values.
     */
    Context mContext;
    Resources mRes;

    static {
        // The static block adds the config names that readHwFeatureConfig keeps, in addition to
        // any name starting with hw_mc.
        CONFIG_READ_LIST.add("config_IconTitleSize");
        CONFIG_READ_LIST.add("config_IconTitleShadow");
        CONFIG_READ_LIST.add("config_dynamic_port_line_height");
        CONFIG_READ_LIST.add("config_dynamic_land_add_icon_transparent");
        CONFIG_READ_LIST.add("config_desktopCellsOptionItems");
        CONFIG_READ_LIST.add("config_cell_line_port_offsets");
        CONFIG_READ_LIST.add("config_cell_line_land_offsets");
        CONFIG_READ_LIST.add("config_cell_line_g_port_offsets");
        CONFIG_READ_LIST.add("config_cell_column_offsets");
        CONFIG_READ_LIST.add("config_cell_icon_size_offsets");
    }

    /**
     * Constructor.
     *
     * @param context context
     */
    public Settings(Context context) {
        // isFullScreen runs first so that sIsFullScreen is current before load computes the
        // new-simple option index from it.
        mContext = context;
        isFullScreen(mContext);
        mRes = context.getResources();
        // Needs mRes, so it must come after the resources are fetched.
        initWorkSpaceCellDefault();
    }

    /**
     * Picks the default cell option from the workspace_cell_count_Y resource. It scans from the
     * last option down, so the lowest matching index wins. For example, with 5 rows "4x5" at index
     * 1 matches; with 4 rows "4x4" at index 0 matches. When nothing matches, the index is left as
     * it was.
     */
    private void initWorkSpaceCellDefault() {
        int workCellCountY = mRes.getInteger(R.integer.workspace_cell_count_Y);
        String layoutCells = "4x4,4x5";
        String[] cellOption = layoutCells.split(",");
        for (int i = cellOption.length - 1; i >= 0; i--) {
            if (cellOption[i].endsWith(String.valueOf(workCellCountY))) {
                setDefaultCellOptionIndex(i);
            }
        }
    }

    /**
     * load function.
     *
     * @param ignoreComparison is exec getDefaultUiConfig branch
     */
    public void load(boolean ignoreComparison) {
        // The full preference map is only fetched when ignoreComparison is set. It is handed down
        // to ConfigSettings.readDefaultConfig, and otherwise it stays null.
        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Map all = null;
        if (ignoreComparison) {
            all = sp.getAll();
        }
        // Runs first because it restores READ_DEFAULT_CONFIG, which handleLoadLayoutScreen and
        // isThemeUnOnline consult later.
        handleLoadBasePerfs(sp);
        boolean orientationEnabled = sp.getBoolean("ORIENTATION_ENABLED", false);
        Logger.ii(TAG, String.format(Locale.ENGLISH, "load() sOrientationEnable = %b", orientationEnabled));
        setOrientationEnable(orientationEnabled);
        setTransPageEnable(sp.getBoolean("TRANS_PAGE_ENABLED", true));
        setCycleScrollEnable(sp.getBoolean("CYCLE_SCROLL_ENABLE", false));
        setSimpleCycleScrollEnable(sp.getBoolean("SIMPLE_CYCLE_SCROLL_ENABLE", false));
        // The default "4x4,4x5" is used when nothing is stored. The setter strips any stored
        // ",3x3,3x4" suffix.
        setDesktopLayoutCells(sp.getString("DESKTOP_LAYOUT_CELLS", "4x4,4x5"));
        setFaReminderValue(sp.getBoolean("FA_SETTINGS_HORIZONTAL_BAR", true));
        setAutoAlignFolders(sp.getString("AUTO_ALIGN_FOLDERS", ""));
        // Uses the extended list. For "4x4,4x5" the list becomes "4x4,4x5,3x3,3x4", so a full
        // screen gets index 3 and any other screen gets index 2.
        String[] cellOption = getDesktopLayoutCells().split(",");
        if (sIsFullScreen) {
            mNewSimpleDefaultCellOptionIndex = cellOption.length - 1;
        } else {
            mNewSimpleDefaultCellOptionIndex = cellOption.length - 2;
        }
        // Must follow the computation of mNewSimpleDefaultCellOptionIndex, because that value is
        // the fallback for the stored new-simple index.
        handleLoadLayoutCell(sp);
        // Reads CYCLE_SCROLL_ENABLE again itself and may clear cycle scroll, overriding the value
        // set a few lines earlier.
        handleLoadHiboard(sp);
        // load, orientation, default config, launcher type
        handleLoadLayoutScreen(sp, ignoreComparison, all);
        // Overrides both the stored ORIENTATION_ENABLED value and any later save of it: phones
        // that are neither pad nor full display persist false.
        if (!Utilities.isPadOrFullDisplay()) {
            Logger.ii(TAG, "load() sOrientationEnable false, isPad:false");
            setOrientationEnable(false);
        }
        // On a forced reload with no stored badge state, badges are switched off. Otherwise the
        // current state is read and written back unchanged.
        if (ignoreComparison && !BadgeIconSwitchPreference.containsBadgeState(mContext)) {
            setBadgeState(false);
        } else {
            setBadgeState(getBadgeState(mContext));
        }
        // The stored flag defaults to false and is written back by saveBooleanAttributes.
        setCheckPermissionBySystemManagerFlag(sp.getBoolean("CHECK_PERMISSION_BY_SYSTEM_MANAGER_FLAG", false));
        handleLoadRotatePerfs(sp);
        handleLoadHomelock(sp);
        // Writes the value it just read back to preferences, creating the key with true when it is
        // absent.
        setFirstEnterNewSimpleMode(sp.getBoolean("FIRST_ENTER_NEW_SIMPLE_KEY", true), mContext);
        // Runs on every load, so the in-memory set always reflects preferences or the resource
        // defaults.
        setDoModeNotShownApps(mContext, sp);
        initSharedPreference();
        initSettingsOfNewHomeScreen();
        initSystemSwitchAvailability();

        // Persists the whole state, including corrections made during load, such as cleared cycle
        // scroll or forced orientation.
        save();
    }

    /**
     * Each of these readers uses the provider context. When that context is null, they return
     * without touching their fields, so the initial values remain.
     */
    private void initSharedPreference() {
        initIfCardFolderGuideDialogHasShowed();
        initLastReportEmptyCellTime();
        initLastShowCardDialogTime();
        initShowCardDialogCount();
        initShowFormStackTip();
        initShowWisdomLayoutDialogCount();
    }

    /**
     * Hands the provider context to SystemSwitchUtilsManager on every load.
     */
    private static void initSystemSwitchAvailability() {
        SystemSwitchUtilsManager.initSystemSwitchAvailability(LauncherProvider.getProviderContext());
    }

    private static void initLastShowCardDialogTime() {
        Context context = LauncherProvider.getProviderContext();
        if (context == null) {
            return;
        }
        // When nothing is stored, the default is the current time, so a first run behaves as if
        // the dialog had just been shown.
        sLastShowCardDialogTime = context.getSharedPreferences("LAST_SHOW_CARD_GUIDE_DIALOG_TIME",
                Context.MODE_PRIVATE).getLong("LAST_SHOW_CARD_GUIDE_DIALOG_TIME", System.currentTimeMillis());
    }

    private static void initShowCardDialogCount() {
        Context context = LauncherProvider.getProviderContext();
        if (context == null) {
            return;
        }
        // Each counter lives in its own preference file rather than LAUNCHER_SETTINGS.
        sShowCardDialogCount = context.getSharedPreferences("SHOW_CARD_GUIDE_DIALOG_COUNT",
                Context.MODE_PRIVATE).getInt("SHOW_CARD_GUIDE_DIALOG_COUNT", 0);
    }

    private static void initShowWisdomLayoutDialogCount() {
        Context context = LauncherProvider.getProviderContext();
        if (context == null) {
            return;
        }
        sShowWisdomLayoutDialogCount = context.getSharedPreferences("SHOW_WISDOM_LAYOUT_DIALOG",
                Context.MODE_PRIVATE).getInt("SHOW_WISDOM_LAYOUT_DIALOG_COUNT", 0);
    }

    private static void initShowFormStackTip() {
        Context context = LauncherProvider.getProviderContext();
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.
                getSharedPreferences("SHOW_FORM_STATCK_TIP_DIALOG", Context.MODE_PRIVATE);
        // This is the only place the flag is restored from storage; setFormStackTipDialogHasShowed
        // changes it only in memory.
        isFormStackTipDialogShowed = sp.getBoolean("SHOW_FORM_STATCK_TIP_DIALOG", false);
    }

    /**
     * SetLastShowCardGuideDialogTime.
     *
     * @param context   context
     * @param showTime  long
     */
    public static void setLastShowCardGuideDialogTime(Context context, long showTime) {
        if (context == null) {
            return;
        }
        // The field is updated before the write, and apply() persists asynchronously, so readers
        // see the new time at once.
        sLastShowCardDialogTime = showTime;
        SharedPreferences.Editor editor = context.getSharedPreferences("LAST_SHOW_CARD_GUIDE_DIALOG_TIME",
                Context.MODE_PRIVATE).edit();
        editor.putLong("LAST_SHOW_CARD_GUIDE_DIALOG_TIME", sLastShowCardDialogTime);
        editor.apply();
    }

    /**
     * setShowCardGuideDialogCount.
     *
     * @param context   context
     * @param showCount  showCount
     */
    public static void setShowCardGuideDialogCount(Context context, int showCount) {
        if (context == null) {
            return;
        }
        sShowCardDialogCount = showCount;
        SharedPreferences.Editor editor = context.getSharedPreferences("SHOW_CARD_GUIDE_DIALOG_COUNT",
                Context.MODE_PRIVATE).edit();
        editor.putInt("SHOW_CARD_GUIDE_DIALOG_COUNT", sShowCardDialogCount);
        editor.apply();
    }

    /**
     * setShowWisdomLayoutDialogCount.
     *
     * @param context   context
     * @param showCount  showCount
     */
    public static void setShowWisdomLayoutDialogCount(Context context, int showCount) {
        if (context == null) {
            return;
        }
        sShowWisdomLayoutDialogCount = showCount;
        SharedPreferences.Editor editor = context.getSharedPreferences("SHOW_WISDOM_LAYOUT_DIALOG",
                Context.MODE_PRIVATE).edit();
        editor.putInt("SHOW_WISDOM_LAYOUT_DIALOG_COUNT", sShowWisdomLayoutDialogCount);
        editor.apply();
    }

    /**
     * Mirrors a stored user choice into NewHomeRecommendSettingsDbHelper: true writes "0" and
     * false writes "1". When the launcher_flag file has no choice key, nothing is written.
     */
    private void initSettingsOfNewHomeScreen() {
        Context context = LauncherProvider.getProviderContext();
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.
                getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        if (preferences.contains("user_choice_result_for_new_home")) {
            boolean useNewHomescreen =
                    preferences.getBoolean("user_choice_result_for_new_home", false);
            if (useNewHomescreen) {
                NewHomeRecommendSettingsDbHelper.setNotUseNewHome(context.getContentResolver(), "0");
            } else {
                NewHomeRecommendSettingsDbHelper.setNotUseNewHome(context.getContentResolver(), "1");
            }
        }
    }

    /**
     * Both lock flags default to the factory-mode property. The type argument 0 selects the normal
     * lock, because every type other than 5 does.
     */
    private void handleLoadHomelock(SharedPreferences sp) {
        // get homelock state
        boolean defaultState = RoPropConstant.IS_FACTORY_MODE;
        setHomeLock(sp.getBoolean("HOME_LOCK_SWITCH", defaultState), 0);
        setHomeLock(sp.getBoolean("SIMPLE_HOME_LOCK_SWITCH", defaultState), 5);
    }

    private void handleLoadHiboard(SharedPreferences sp) {
        // Hiboard and cycle scroll are kept mutually exclusive. When both are stored as on,
        // hiboard wins and cycle scroll is cleared in memory; save then persists the cleared
        // value.
        if (sp.getBoolean("CYCLE_SCROLL_ENABLE", false) && sp.getBoolean("PIFLOW_NEWS_SWITCH", false)) {
            Logger.warn(TAG, "Both hiboard and cycle-scroll is enabled.");
            setHiboardState(true, false, "handleLoadHiboard");
            setCycleScrollEnable(false);
        } else if (sp.getBoolean("CYCLE_SCROLL_ENABLE", false)) {
            setHiboardState(false, false, "handleLoadHiboard1");
        } else {
            // Neither is on. When PIFLOW_NEWS_SWITCH is absent, hiboard defaults to on if adding
            // FA to hiboard is supported or the property default is true.
            setHiboardState(
                    sp.getBoolean("PIFLOW_NEWS_SWITCH",
                            HomeMoreSettingsUtils.isSupportAddFaToHiboard()
                                    || IS_OPEN_MYTAB_OR_TODAY),
                    false, "handleLoadHiboard2");
        }

        // The simple launcher keeps its own pair and applies the same precedence, except that its
        // hiboard default is false.
        if (sp.getBoolean("SIMPLE_CYCLE_SCROLL_ENABLE", false)) {
            setHiboardState(false, true, "handleLoadHiboard3");
        } else {
            setHiboardState(sp.getBoolean("SIMPLE_PIFLOW_NEWS_SWITCH", false), true, "handleLoadHiboard4");
        }
    }

    private void handleLoadLayoutCell(SharedPreferences sp) {
        // Both index tags fall back to sDefaultCellOptionIndex, which the constructor derived from
        // the workspace row count.
        setDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_INDEX",
                sp.getInt("DEFAULT_DESKTOP_LAYOUT_INDEX", sDefaultCellOptionIndex));
        setDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX",
                sp.getInt("DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX", sDefaultCellOptionIndex));
        setDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX",
                sp.getInt("DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX", mNewSimpleDefaultCellOptionIndex));
        // Screen counts default to 4 for each launcher variant when nothing is stored.
        setDefaultDesktopLayoutCell("DESKTOP_SCREENS_UNIHOME",
                sp.getInt("DESKTOP_SCREENS_UNIHOME", 4));
        setDefaultDesktopLayoutCell("DESKTOP_SCREENS_DRAWER",
                sp.getInt("DESKTOP_SCREENS_DRAWER", 4));
        setDefaultDesktopLayoutCell("DESKTOP_SCREENS_NEWSIMPLE",
                sp.getInt("DESKTOP_SCREENS_NEWSIMPLE", 4));
    }

    /**
     * Restores dock, rotation and recents values, then decides whether
     * hw_launcher_default_config.xml has to be merged into this load.
     */
    private void handleLoadLayoutScreen(SharedPreferences sp, boolean ignoreComparison, Map all) {
        setCustWidgetOrder(sp.getString("CUST_WIDGET_ORDER_KEY", ""));
        setAutoRotateDefaultOn(sp.getBoolean("SET_AUTO_ROTATE_DEFAULT_ON", false));
        setOpaqueNaviBarWhenLand(sp.getBoolean("OPAQUE_NAVI_BAR_WHEN_LAND", false));
        // When SUGGESTION_APP is absent, the default comes from the default_suggestionapp
        // resource, joined with semicolons.
        setSuggestionApp(mContext, sp.getString("SUGGESTION_APP", getDefaultSuggestionApp(mContext)));
        setMaxCountOfRecents(sp.getInt("MAX_COUNT_OF_RECENTS", -1));
        // A stored -1 leaves the current value alone. The land call does not flush; the port call
        // passes true, which writes all three recents counts through saveDockRecentCount when a
        // Launcher exists.
        setLandShowCountOfRecents(sp.getInt("LAND_SHOW_COUNT_OF_RECENTS", -1), false);
        setPortShowCountOfRecents(sp.getInt("PORT_SHOW_COUNT_OF_RECENTS", -1), true);
        setInstalledAppNotPlaceOnHomeScreen(sp.getBoolean("INSTALLED_APP_NOT_PLACED_ON_HOMESCREEN", true));
        setSupportedRtl(mContext, sp.getBoolean("SUPPORTED_RTL", false), false);
        // Clearing the flag here makes the condition below re-read the default config after a
        // vendor country change.
        if (RegionalPhoneManager.getInstance(mContext).isVendorCountryChanged()) {
            ConfigSettings.setIsReadDefaultConfig(false);
        }
        // The default config is merged on a first read, on a forced reload, or during regional
        // setup in the startup guide.
        if (!ConfigSettings.isReadDefaultConfig() || ignoreComparison
            || RegionalPhoneManager.isRegionphoneInStartupguide(mContext)) {
            // Cleared so that the widget order comes only from the config files about to be read.
            setCustWidgetOrder("");

            // read hw_launcher_default_config.xml
            readDefaultConfig(all);
            // On a genuine first read, or during regional setup, the configured screen counts are
            // committed to preferences immediately, not only through save.
            if (!ConfigSettings.isReadDefaultConfig() || RegionalPhoneManager
                    .isRegionphoneInStartupguide(mContext)) {
                setPresetScreenCount("DESKTOP_SCREENS_UNIHOME", getDefaultDesktopLayoutCell("DESKTOP_SCREENS_UNIHOME"));
                setPresetScreenCount("DESKTOP_SCREENS_DRAWER", getDefaultDesktopLayoutCell("DESKTOP_SCREENS_DRAWER"));
            }
            // Marks the config as read so that later loads skip it until a forced reload or a
            // country change.
            ConfigSettings.setIsReadDefaultConfig(true);
        }
    }

    private void handleLoadRotatePerfs(SharedPreferences sp) {
        // Factory mode on a panel whose orientation property is 90 forces rotation on and makes it
        // the default.
        if (RoPropConstant.IS_FACTORY_MODE && SystemPropertiesEx.getInt("ro.panel.hw_orientation", 0) == 90) {
            setOrientationEnable(true);
            setAutoRotateDefaultOn(true);
        }

        // The stored checkbox is only restored when the rotation option is shown. Its default
        // follows isSetAutoRotateDefaultOn, so a device with rotation on by default starts
        // checked.
        if (getLauncherRotateShow()) {
            // if auto-rotate setting is default, set default to true
            if (getAutoRotateDefaultOn()) {
                setReadLauncherRotateCheckValue(sp.getBoolean("LAUNCHER_ROTATE_CHECK_SHARE_PRE", true));
            } else {
                setReadLauncherRotateCheckValue(sp.getBoolean("LAUNCHER_ROTATE_CHECK_SHARE_PRE", false));
            }
        }
        // The recents checkbox is only restored while the productivity dock is enabled; otherwise
        // it keeps its in-memory value.
        if (sIsProductivityDockEnable) {
            setReadShowRecentCheckValue(sp.getBoolean("SHOW_RECENT_CHECK_SHARE_PRE", true));
        }
    }

    private void handleLoadBasePerfs(SharedPreferences sp) {
        // Must be the first step: isThemeUnOnline, called further down in this method, only
        // queries the system setting while this flag is false.
        ConfigSettings.setIsReadDefaultConfig(sp.getBoolean("READ_DEFAULT_CONFIG", false));

        setDefaultDesktopLayoutCell("DESKTOP_DEFAULT", sp.getInt("DESKTOP_DEFAULT", 0));
        setDefaultDesktopLayoutCell("DESKTOP_DEFAULT_DRAWER", sp.getInt("DESKTOP_DEFAULT_DRAWER", 0));
        setDefaultDesktopLayoutCell("DESKTOP_DEFAULT_NEWSIMPLE", sp.getInt("DESKTOP_DEFAULT_NEWSIMPLE", 0));

        setMissedCallNotify(sp.getBoolean("MISSED_CALL_NOTIFY_ENABLED", true));
        setNewMessageNotify(sp.getBoolean("NEW_MESSAGE_NOTIFY_ENABLED", true));
        setNewEmailNotify(sp.getBoolean("NEW_EMAIL_NOTIFY_ENABLED", true));
        setNewHotTalkNotify(sp.getBoolean("NEW_HOTTALK_NOTIFY_ENABLED", true));
        setNewUpdateNotify(sp.getBoolean("NEW_UPDATE_NOTIFY_ENABLED", true));

        // The theme notify default is the inverse of the theme_no_online system setting. It is
        // only consulted before the default config has been read.
        setNewThemeNotify(sp.getBoolean("NEW_THEME_NOTIFY_ENABLED", !isThemeUnOnline()));
        setNewEspaceNotify(sp.getBoolean("NEW_ESPACE_NOTIFY_ENABLED", true));
        setChangeBadgeEnable(sp.getBoolean("CHANGE_BADGE_ENABLED", true));
        setOpenModeChangeBadgeEnable(sp.getBoolean("CHANGE_BADGE_OPENMODE_ENABLED", true));
        setLauncherPmqosEnabled(sp.getBoolean("LAUNCHER_PMQOS_ENABLED", false));
        setDarwWallPaperSelfEnabled(sp.getBoolean("DRAW_WALLPAPER_SELF_ENABLED", false));
        setSelfDrawAtScrollWallpaper(sp.getBoolean("SELF_DRAW_AT_SCROLL_WALLPAPER", false));
        setDesktopBigDataStatistics(sp.getBoolean("DESKTOP_BIG_DATA_STATISTICS", true));
        setLocaleInfo(sp.getString("LOCALE_INFO", ""));
        // Both page counts default to 2 when nothing is stored.
        setLookBehindPageCount(sp.getInt("LOOK_BEHIND_PAGE_COUNT", 2));
        setLookAheadPageCount(sp.getInt("LOOK_AHEAD_PAGE_COUNT", 2));
        setSnapVelocity(sp.getInt("SNAP_VELOCITY", 50));
        setSignificantMoveThreshold(sp.getFloat("SIGNIFICANT_MOVE_THRESHOLD", 0.3f));
        setTouchSlop(sp.getInt("TOUCH_SLOP", 4));
        setPagingTouchSlop(sp.getInt("PAGING_TOUCH_SLOP", 16));
        setMinimumSnapVelocity(sp.getInt("MINIMUM_SNAP_VELOCITY", 2300));
        setMaximumSnapVelocity(sp.getInt("MAXIMUM_SNAP_VELOCITY", 10000));
        setIsMoveCompensate(sp.getBoolean("MOVE_COMPENSATE_ENABLED", true));
        setMoveDegreeEnabled(sp.getBoolean("MOVE_DEGREE_ENABLED", false));
        setTrimMemoryEnabled(sp.getBoolean("TRIM_MEMORY_ENABLED", false));
        setLoadingDialogEnabled(sp.getBoolean("LOADING_DIALOG_ENABLED", false));
        setHotseatCellcountX(sp.getInt("HOTSEAT_CELLCOUNTX", 4));
        setEffectIdex(sp.getInt("EFFECT_IDEX", 0));
        setResetEffectIndex(sp.getInt("RESET_EFFECT_INDEX", 0));
        setSmoothMaxScrollTime(sp.getInt("SMOOTH_MAX_SCROLL_TIME", 288));
        setSmoothMinScrollTime(sp.getInt("SMOOTH_MIN_SCROLL_TIME", 208));
        // When DRAW_DELAY has no stored value, 24 replaces the field's initial 32.
        setDrawingDelayTime(sp.getInt("DRAW_DELAY", 24));
        setFollowTouchEnable(sp.getBoolean("FOLLOW_TOUCH", true));
        // cloud folder dailog switch
        setClouldFolderDailogChecked(sp.getBoolean("CLOUD_FOLDER_DIALOG_CHECKED", true));
        // Empty strings are ignored by these setters, so an absent key keeps the arrays that were
        // already loaded.
        setLauncherWallpaperAnimPara(sp.getString("APP_LAUNCH_WALLPAPER_ANIM", ""));
        setExitWallpaperAnimPara(sp.getString("APP_EXIT_WALLPAPER_ANIM", ""));
        // TwoPanelSettings reads its own switch from the same preferences.
        TwoPanelSettings.setIsTwoPanelSwitchOn(sp);
    }

    /**
     * saveCycleScrollConfig.
     *
     * @param bEnable bEnable
     */
    public void saveCycleScrollConfig(boolean bEnable) {
        // Launcher type 5 stores under the simple key. Only preferences change; the in-memory
        // cycle flags are not updated here.
        if (getLauncherType() == 5) {
            saveKey("SIMPLE_CYCLE_SCROLL_ENABLE", bEnable);
        } else {
            saveKey("CYCLE_SCROLL_ENABLE", bEnable);
        }
    }

    /**
     * Joins the resource array with semicolons. For example, ["a/.A", "b/.B"] gives "a/.A;b/.B",
     * and an empty array gives "".
     */
    private String getDefaultSuggestionApp(Context context) {
        String apps = "";
        String[] defaultApps = context.getResources().getStringArray(R.array.default_suggestionapp);
        for (int i = 0; i < defaultApps.length; i++) {
            if (("").equals(apps)) {
                apps = defaultApps[i];
            } else {
                apps = apps + ";" + defaultApps[i];
            }
        }
        return apps;
    }

    /**
     * Returns true only when the system setting equals "true" and the default config has not been
     * read yet. Any exception is logged and yields false.
     */
    private boolean isThemeUnOnline() {
        ContentResolver cr = mContext.getContentResolver();
        boolean ret = false;
        if (!ConfigSettings.isReadDefaultConfig()) {
            try {
                ret = ("true".equals(SettingsEx.Systemex.getString(cr, "theme_no_online")));
                Logger.info(TAG, String.format(Locale.ENGLISH, "isThemeNoOnline result is %b", ret));
            } catch (NoExtAPIException e) {
                Logger.err(TAG, " isThemeNoOnline throw NoExtAPIException");
            } catch (Exception e) {
                Logger.err(TAG, " isThemeNoOnline throw Exception");
            }
        }
        return ret;
    }

    /**
     * Merges every customised copy of the default config. Each file is read separately, so one
     * failing file is logged and the rest are still read. If the file lookup itself fails, the two
     * fixed system and cust paths are read instead.
     */
    @SuppressLint("PreferForInArrayList")
    private void readDefaultConfig(Map all) {
        // Read the default config xml from all customized directories.
        final String xml = "xml/hw_launcher_default_config.xml";
        try {
            // The list and its order come from CustomizedXmlPath; ConfigSettings receives the
            // files one after another.
            List<File> xmlFiles = CustomizedXmlPath.getCfgFileList(xml, 0);
            for (File xmlFile : xmlFiles) {
                try {
                    ConfigSettings.readDefaultConfig(mContext, all, xmlFile.getPath());
                } catch (Exception e) {
                    Logger.warn(TAG, String.format(Locale.ENGLISH, "readDefaultConfig cfg=%s", xmlFile.getPath()));
                }
            }
        } catch (Exception e) {
            // The fallback also runs when the lookup class is absent at runtime, which surfaces as
            // NoClassDefFoundError below.
            Logger.info(TAG, "Exception HwCfgFilePolicy.getCfgFileList is not find ");
            ConfigSettings.readDefaultConfig(mContext, all, "/system/etc/xml/hw_launcher_default_config.xml");
            ConfigSettings.readDefaultConfig(mContext, all, "/data/cust/xml/hw_launcher_default_config.xml");
        } catch (NoClassDefFoundError error) {
            Logger.info(TAG, "NoClassDefFoundError HwCfgFilePolicy.getCfgFileList is not find ");
            ConfigSettings.readDefaultConfig(mContext, all, "/system/etc/xml/hw_launcher_default_config.xml");
            ConfigSettings.readDefaultConfig(mContext, all, "/data/cust/xml/hw_launcher_default_config.xml");
        }
    }

    /**
     * commitCellsData function.
     *
     * @param tag String
     */
    public void commitCellsData(String tag) {
        // Writes the cell list and one index tag together, synchronously, so they stay consistent
        // on disk.
        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("DESKTOP_LAYOUT_CELLS", sDesktopLayoutCells);
        editor.putInt(tag, getDefaultDesktopLayoutCell(tag));
        editor.commit();
    }

    /**
     * save function.
     */
    public void save() {
        // Writes every persisted field in one editor, then commits synchronously so the values are
        // on disk when save returns.
        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        saveBooleanAttributes(editor);
        editor.putInt("DESKTOP_DEFAULT", getDefaultDesktopLayoutCell("DESKTOP_DEFAULT"));
        editor.putInt("DESKTOP_DEFAULT_DRAWER", getDefaultDesktopLayoutCell("DESKTOP_DEFAULT_DRAWER"));
        editor.putInt("DESKTOP_DEFAULT_NEWSIMPLE", getDefaultDesktopLayoutCell("DESKTOP_DEFAULT_NEWSIMPLE"));
        editor.putInt("LOOK_BEHIND_PAGE_COUNT", sLookBehindPageCount);
        editor.putString("LOCALE_INFO", sLocaleInfo);
        editor.putInt("LOOK_AHEAD_PAGE_COUNT", sLookAheadPageCount);
        editor.putInt("SNAP_VELOCITY", sSnapVelocity);
        editor.putFloat("SIGNIFICANT_MOVE_THRESHOLD", sSignificantMoveThreshold);
        editor.putInt("TOUCH_SLOP", sTouchSlop);
        editor.putInt("PAGING_TOUCH_SLOP", sPagingTouchSlop);
        editor.putInt("MINIMUM_SNAP_VELOCITY", sMinimumSnapVelocity);
        editor.putInt("MAXIMUM_SNAP_VELOCITY", sMaximumSnapVelocity);
        editor.putInt("HOTSEAT_CELLCOUNTX", sHotSeatCellCountX);
        editor.putInt("EFFECT_IDEX", sEffectIdex);
        editor.putInt("RESET_EFFECT_INDEX", sResetEffectIndex);
        editor.putInt("SMOOTH_MAX_SCROLL_TIME", sSmoothMaxScrollTime);
        editor.putInt("SMOOTH_MIN_SCROLL_TIME", sSmoothMinScrollTime);
        editor.putInt("DRAW_DELAY", sDrawingDelay);
        editor.putString("DESKTOP_LAYOUT_CELLS", sDesktopLayoutCells);
        editor.putString("AUTO_ALIGN_FOLDERS", sAutoAlignFolders);
        editor.putInt("DEFAULT_DESKTOP_LAYOUT_INDEX", getDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_INDEX"));
        editor.putInt("DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX",
                getDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX"));
        editor.putInt("DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX",
                getDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX"));
        editor.putString("SUGGESTION_APP", sSuggestionApp);
        editor.putString("CUST_WIDGET_ORDER_KEY", sCustWidgetOrder);
        editor.putInt("MAX_COUNT_OF_RECENTS", sMaxCountOfRecents);
        editor.putInt("LAND_SHOW_COUNT_OF_RECENTS", sLandShowCountOfRecents);
        editor.putInt("PORT_SHOW_COUNT_OF_RECENTS", sPortShowCountOfRecents);
        editor.putString("APP_LAUNCH_WALLPAPER_ANIM", sLauncherWallpaperAnimStr);
        editor.putString("APP_EXIT_WALLPAPER_ANIM", sExitWallpaperAnimStr);
        // The replaced cell list is written once and then cleared, so later saves do not repeat
        // it.
        if (!TextUtils.isEmpty(sLayoutCellsBefore)) {
            editor.putString("DESKTOP_LAYOUT_BEFORE", sLayoutCellsBefore);
            sLayoutCellsBefore = "";
        }
        editor.commit();
    }

    private void saveBooleanAttributes(Editor editor) {
        // Stores whether the default config has been read, which handleLoadBasePerfs restores
        // first on the next load.
        editor.putBoolean("READ_DEFAULT_CONFIG", ConfigSettings.isReadDefaultConfig());
        editor.putBoolean("MISSED_CALL_NOTIFY_ENABLED", isMissedCallNotify);
        editor.putBoolean("NEW_MESSAGE_NOTIFY_ENABLED", isNewMessageNotify);
        editor.putBoolean("NEW_EMAIL_NOTIFY_ENABLED", isNewEmailNotify);
        editor.putBoolean("NEW_HOTTALK_NOTIFY_ENABLED", isNewHotTalkNotify);
        editor.putBoolean("NEW_UPDATE_NOTIFY_ENABLED", isNewUpdateNotify);
        editor.putBoolean("NEW_THEME_NOTIFY_ENABLED", isNewThemeNotify);
        editor.putBoolean("NEW_ESPACE_NOTIFY_ENABLED", isNewEspaceNotify);
        editor.putBoolean("CHANGE_BADGE_ENABLED", isChangeBadgeEnable);
        editor.putBoolean("CHANGE_BADGE_OPENMODE_ENABLED", isOpenModeChangeBadgeEnable);
        editor.putBoolean("LAUNCHER_PMQOS_ENABLED", isLauncherPmqosEnabled);
        editor.putBoolean("DRAW_WALLPAPER_SELF_ENABLED", isDrawWallpaperSelfEnabled);
        editor.putBoolean("SELF_DRAW_AT_SCROLL_WALLPAPER", isSelfDrawAtScrollWallpaper);
        editor.putBoolean("DESKTOP_BIG_DATA_STATISTICS", isBigDataStatistics);
        editor.putBoolean("MOVE_COMPENSATE_ENABLED", isMoveCompensate);
        editor.putBoolean("MOVE_DEGREE_ENABLED", sMoveDegreeEnabled);
        editor.putBoolean("TRIM_MEMORY_ENABLED", sTrimMemoryEnabled);
        editor.putBoolean("LOADING_DIALOG_ENABLED", sLoadingDialogEnabled);
        editor.putBoolean("FOLLOW_TOUCH", sFollowTouch);
        editor.putBoolean("ORIENTATION_ENABLED", sOrientationEnable);
        Logger.ii(TAG, String.format(Locale.ENGLISH, "save() sOrientationEnable:%b", sOrientationEnable));
        editor.putBoolean("TRANS_PAGE_ENABLED", sTransPageEnabled);
        editor.putBoolean("CYCLE_SCROLL_ENABLE", sCycleScrollEnable);
        editor.putBoolean("SIMPLE_CYCLE_SCROLL_ENABLE", sSimpleCycleScrollEnable);
        editor.putBoolean("INSTALLED_APP_NOT_PLACED_ON_HOMESCREEN", sInstalledAppPlaceOtherScreen);
        editor.putBoolean("PIFLOW_NEWS_SWITCH", sHiboardOpened);
        editor.putBoolean("SIMPLE_PIFLOW_NEWS_SWITCH", sSimpleHiboardOpened);
        editor.putBoolean("CLOUD_FOLDER_DIALOG_CHECKED", sClouldFolderDailogChecked);
        editor.putBoolean("OPAQUE_NAVI_BAR_WHEN_LAND", sOpaqueNaviBarWhenLand);
        editor.putBoolean("SET_AUTO_ROTATE_DEFAULT_ON", isSetAutoRotateDefaultOn);
        editor.putBoolean("CHECK_PERMISSION_BY_SYSTEM_MANAGER_FLAG", sCheckPermissionBySystemManagerFlag);
        // save homelock state, always locked on domestic demo versions
        if (!VersionUtil.isOversea() && Utilities.isDemoVersion()) {
            // On domestic demo builds both locks are forced on in memory as well as in storage,
            // whatever the user chose.
            sIsHomeLock = true;
            sIsSimpleLock = true;
        }
        editor.putBoolean("HOME_LOCK_SWITCH", sIsHomeLock);
        editor.putBoolean("SIMPLE_HOME_LOCK_SWITCH", sIsSimpleLock);
        editor.putBoolean("SUPPORTED_RTL", isSupportedRtl);
    }

    /**
     * readThemeXml function.
     */
    public static void readThemeXml() {
        // Resets the flags and colour first, so attributes missing from the current theme do not
        // keep values from a previous one. The launcher package is read before the system UI
        // package, so shared attributes end with the system UI value.
        isSupportWorkspaceApptextShadow = true;
        isSupportFolderApptextShadow = true;
        isSupportFolderAddApptextShadow = false;
        sStackBackGroundColor = 0;
        LauncherApplication mApp = LauncherApplication.getActiveInstance();
        String launcherPath = Themes.getDataSkinForLauncher(mApp, Themes.LAUNCHER_RELATIVE_PATH);
        String systemUiPath = Themes.getDataSkinForLauncher(mApp, Themes.SYSTEM_UI_RELATIVE_PATH);

        readThemeXmlByName(launcherPath, "hwthemes", "theme.xml");
        readThemeXmlByName(systemUiPath, "resources", "theme.xml");

        // fall back to the framework theme file
        if (sStackBackGroundColor == 0) {
            // Only tried when neither theme file supplied a stack background colour.
            readThemeXmlByName(systemUiPath, "resources", Themes.THEME_FILE_FRAMEWORK);
        }
    }

    /**
     * Opens a zip package and parses one XML entry from it. A missing entry returns silently, and
     * file, parse and data errors are logged and swallowed. The finally block releases the zip,
     * the stream and the parser's input.
     */
    private static void readThemeXmlByName(String path, String titleName, String xmlName) {
        ZipFile zipFile = null;
        InputStream themeInPut = null;
        XmlPullParser themeParser = null;
        try {
            zipFile = new ZipFile(path);
            ZipEntry entry = zipFile.getEntry(xmlName);
            if (entry == null) {
                return;
            }
            themeInPut = zipFile.getInputStream(entry);
            themeParser = Xml.newPullParser();
            themeParser.setInput(themeInPut, null);
            parseThemeXml(themeParser, titleName);
        } catch (FileNotFoundException | ZipException e) {
            Logger.err(TAG,"readThemeXml. Theme not exist.");
        } catch (XmlPullParserException | IOException | IllegalArgumentException e) {
            Logger.err(TAG,"readThemeXml. Theme error.");
        } catch (SecurityException | IllegalStateException | IndexOutOfBoundsException e) {
            Logger.err(TAG,"readThemeXml. Illegal data.");
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (themeInPut != null) {
                    themeInPut.close();
                }
                // Resetting the input is skipped for resource parsers.
                if (themeParser != null && !(themeParser instanceof XmlResourceParser)) {
                    themeParser.setInput(null);
                }
            } catch (IOException e) {
                Logger.err(TAG,"readThemeXml. Close stream failed.");
            } catch (Exception e) {
                Logger.err(TAG,"readThemeXml final Exception");
            }
        }
    }

    private static boolean parseThemeXml(XmlPullParser parser, String titleName) throws XmlPullParserException,
            IOException, IllegalArgumentException {
        // beginDocument requires the root tag to be titleName. After that, every start tag is
        // handed to readThemeAttr, so nesting depth does not matter.
        HideApiManager.beginDocument(parser, titleName);
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                readThemeAttr(parser);
            }
        }
        return true;
    }

    // Read attribute value from theme.xml
    private static void readThemeAttr(XmlPullParser parser) throws IOException, XmlPullParserException,
            IllegalArgumentException {
        // The first attribute is used as the key, and the value must be the very next TEXT event.
        // A tag with no attributes makes getAttributeValue(0) throw IndexOutOfBoundsException,
        // which the caller catches, ending the parse of that file.
        switch (parser.getAttributeValue(0)) {
            case "use_reflection_dock":
                parser.next();
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    isUseReflectionDock = Boolean.parseBoolean(parser.getText());
                }
                break;
            case "workspace_app_text_shadow":
                parser.next();
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    isSupportWorkspaceApptextShadow = Boolean.parseBoolean(parser.getText());
                }
                break;
            case "folder_app_text_shadow":
                parser.next();
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    isSupportFolderApptextShadow = Boolean.parseBoolean(parser.getText());
                }
                break;
            case "folderadd_text_shadow":
                parser.next();
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    isSupportFolderAddApptextShadow = Boolean.parseBoolean(parser.getText());
                }
                break;
            case "notification_background_color_without_alpha":
            // Both attribute names set the same colour, so the later tag in the file wins. An
            // unparsable colour throws IllegalArgumentException to the caller.
            case "emui_dialog_bg":
                parser.next();
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    sStackBackGroundColor = Color.parseColor(parser.getText());
                }
                break;
            default:
                break;
        }
    }

    /**
     * refreshFontSize2LayoutConfig.
     */
    public static void refreshFontSize2LayoutConfig() {
        // Applies the current customised sizes to the layout config currently in use.
        LayoutConfig config = LauncherLayoutManager.getInstance().getCurrentUsedConfig();
        refreshFontSize2LayoutConfig(config);
    }

    /**
     * refreshFontSize2LayoutConfig.
     *
     * @param layoutConfig the layout config
     */
    public static void refreshFontSize2LayoutConfig(LayoutConfig layoutConfig) {
        if (layoutConfig == null) {
            return;
        }
        // The values are 0 when config_IconTitleSize was never read.
        layoutConfig.setIconFontSizeNormal(sCustIconTitleSize);
        layoutConfig.setIconFontSizeMoreColumn(sCustIconTitleSizeMoreColumn);
    }

    /**
     * getBooleanConfig.
     *
     * @param key          key String
     * @param defaultValue defaultValue
     * @return Boolean
     */
    public static boolean getBooleanConfig(String key, boolean defaultValue) {
        // A key that is present but not "true" (in any letter case) yields false rather than
        // defaultValue, following Boolean.valueOf.
        if (!sConfigMap.containsKey(key)) {
            return defaultValue;
        } else {
            return Boolean.valueOf(sConfigMap.get(key));
        }
    }

    /**
     * getIntConfig.
     *
     * @param key          key String
     * @param defaultValue defaultValue
     * @return integer
     */
    public static int getIntConfig(String key, int defaultValue) {
        // Parsing is delegated to DataProcessUtil.string2Int together with defaultValue.
        if (!sConfigMap.containsKey(key)) {
            return defaultValue;
        } else {
            return DataProcessUtil.string2Int(sConfigMap.get(key), defaultValue);
        }
    }

    /**
     * getStringConfig.
     *
     * @param key          key String
     * @param defaultValue defaultValue String
     * @return String
     */
    public static String getStringConfig(String key, String defaultValue) {
        if (!sConfigMap.containsKey(key)) {
            return defaultValue;
        } else {
            return sConfigMap.get(key);
        }
    }

    /**
     * set TitleConfig.
     */
    public static void setTitleConfig() {
        // Runs the font-size and shadow readers only for keys that readHwFeatureConfig actually
        // stored.
        if (sConfigMap.containsKey("config_IconTitleSize")) {
            adaptFontSizeSetting(sConfigMap.get("config_IconTitleSize"));
        }
        if (sConfigMap.containsKey("config_IconTitleShadow")) {
            readShadowParam(sConfigMap.get("config_IconTitleShadow"));
        }
    }

    /**
     * getDynamicPortLineHeight.
     *
     * @return Integer
     */
    public static int getDynamicPortLineHeight() {
        // A missing key yields 0.
        if (sConfigMap.containsKey("config_dynamic_port_line_height")) {
            return DataProcessUtil.string2Int(sConfigMap.get("config_dynamic_port_line_height"));
        } else {
            return 0;
        }
    }

    /**
     * isDynamicLandAddIconTransparent.
     *
     * @return Boolean
     */
    public static boolean isDynamicLandAddIconTransparent() {
        // Case-sensitive: only the exact text "true" returns true.
        if (sConfigMap.containsKey("config_dynamic_land_add_icon_transparent")) {
            String config = sConfigMap.get("config_dynamic_land_add_icon_transparent");
            return Boolean.TRUE.toString().equals(config);
        } else {
            return false;
        }
    }

    /**
     * readHwFeatureConfig.
     *
     * @param xmlName String
     */
    public static void readHwFeatureConfig(String xmlName) {
        // Reads a launcher_config XML into sConfigMap without clearing it first. It keeps tags
        // whose first attribute is in CONFIG_READ_LIST or starts with hw_mc, taking their value
        // from the TEXT event that immediately follows.
        InputStream in = null;
        try {
            in = new FileInputStream(xmlName);
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(in, null);
            HideApiManager.beginDocument(xmlParser, "launcher_config");
            int type = xmlParser.next();
            String name = "";
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    name = xmlParser.getAttributeValue(0);
                    if (CONFIG_READ_LIST.contains(name) || xmlParser.getAttributeValue(0).startsWith("hw_mc")) {
                        xmlParser.next();
                        if (xmlParser.getEventType() == XmlPullParser.TEXT) {
                            // An element whose next event is not text, such as an empty element,
                            // stores nothing for that name.
                            sConfigMap.put(name, xmlParser.getText());
                        }
                    }
                }
                type = xmlParser.next();
            }
        } catch (FileNotFoundException notFound) {
            Logger.err(TAG, "config file isn't existed");
        } catch (XmlPullParserException e) {
            Logger.warn(TAG, "readHwFeatureConfig XmlPullParserException.");
        } catch (IOException e) {
            Logger.warn(TAG, "readHwFeatureConfig IOException.");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Logger.warn(TAG, "readHwFeatureConfig IOException when release.");
            }
        }
    }

    /**
     * Adapts the icon title font size setting.
     *
     * @param setting String
     */
    private static void adaptFontSizeSetting(String setting) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "Font size setting:%s", setting));
        // For example, "12.5,11" gives a normal size of 12.5 and a more-column size of 11, while
        // "13" gives 13 for both. Parsing is done by DataProcessUtil.string2Float.
        String[] fontSize = setting.split(",");
        if (fontSize.length > 0) {
            sCustIconTitleSize = DataProcessUtil.string2Float(fontSize[0]);
        }
        if (fontSize.length > 1) {
            sCustIconTitleSizeMoreColumn = DataProcessUtil.string2Float(fontSize[1]);
        } else {
            sCustIconTitleSizeMoreColumn = sCustIconTitleSize;
        }
        Logger.ii(TAG, String.format(Locale.ENGLISH, "Font size normal:%f more-column:%f", sCustIconTitleSize,
                sCustIconTitleSizeMoreColumn));

        // set font size to config
        refreshFontSize2LayoutConfig();
    }

    private static void readShadowParam(String shadowParam) {
        if (shadowParam == null) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "readShadowParam shadowParam:%s", shadowParam));
        // Expects radius, dx, dy and colour. For example, "5,0,3,7f000000" gives radius 5, offsets
        // 0 and 3, and a colour parsed as unsigned hex.
        String[] paramArray = shadowParam.split(",");
        if (paramArray.length != 4) {
            return;
        }
        try {
            float shadowRadius = Float.parseFloat(paramArray[0]);
            float shadowDx = Float.parseFloat(paramArray[1]);
            float shadowDy = Float.parseFloat(paramArray[2]);
            int shadowColor = 0;
            // The colour must be 1 to 8 hex digits. Otherwise the method returns before any field
            // is assigned, leaving the previous shadow unchanged.
            if (paramArray[3].length() > 0 && paramArray[3].length() <= 8) {
                shadowColor = Integer.parseUnsignedInt(paramArray[3], 16);
            } else {
                Logger.info(TAG, "sShadowColor is out of range");
                return;
            }
            // Fields are assigned only after all four parts parse, so a NumberFormatException
            // leaves the whole shadow untouched.
            sShadowRadius = shadowRadius;
            sShadowDx = shadowDx;
            sShadowDy = shadowDy;
            sShadowColor = shadowColor;
            Logger.info(
                    TAG,
                    String.format(Locale.ENGLISH, "sShadowRadius=%f sShadowDx=%f sShadowDy=%f sShadowColor=%s",
                            shadowRadius, sShadowDx, sShadowDy, Integer.toHexString(sShadowColor)));
        } catch (NumberFormatException e) {
            Logger.err(TAG, "readShadowParam NumberFormatException error");
            return;
        }
    }

    /**
     * getIconTitleSize.
     *
     * @param isNeedScale isNeedScale
     * @return int
     */
    public static int getIconTitleSize(boolean isNeedScale) {
        // Without scaling, the stored size is returned as is. With scaling, type 5 and the
        // two-line title mode keep the stored size.
        int iconTitleSize = sIconTitleSize;
        if (isNeedScale) {
            Context context = LauncherApplication.getActiveInstance();
            if (context != null) {
                context = context.getApplicationContext();
            } else {
                context = LauncherProvider.getProviderContext().getApplicationContext();
            }

            if (getLauncherType() != 5
                    && !(IconUtil.isAppNameTwoLine(context) && IconUtil.isCalculateTwoLine(context))) {
                float scale = CellNumCalculator.getInstance(context).getIconScale();
                // The compound assignment narrows back to int by truncation. For example, a size
                // of 14 with scale 0.9 gives 12.6, which becomes 12.
                iconTitleSize *= scale;
            }
        }
        return iconTitleSize;
    }

    /**
     * getCustIconTitleValue.
     *
     * @return icon title
     */
    public static float getCustIconTitleValue() {
        // Reads the size straight from the active LayoutConfig rather than from the customised
        // fields.
        LayoutConfig config = LauncherLayoutManager.getInstance().getCurrentUsedConfig();
        return config.getIconFontSize();
    }

    /**
     * getOrientationEnabled.
     *
     * @return true -- Auto rotate
     */
    public static boolean getOrientationEnabled() {
        return getOrientationEnabled(false);
    }

    static boolean getOrientationEnabled(boolean ignoreOverview) {
        // Precedence: multi-window first, then the overview state, then the rotation settings.
        if (sInMultiWindowMode) {
            // in multi window mode force orientation ON
            return true;
        }
        Launcher launcher = Launcher.getLauncher();
        // When ignoreOverview is true, the overview state only forces rotation on pads and full
        // displays. When it is false, the overview state counts on every device.
        boolean enableOverview = !ignoreOverview || Utilities.isPadOrFullDisplay();
        if (launcher != null && launcher.getStateManager() != null
                && launcher.getStateManager().getState() == LauncherState.OVERVIEW && enableOverview) {
            return true;
        }
        // Otherwise the result comes from the orientation flag and the rotation checkbox.
        return getLauncherRotate();
    }

    /**
     * getLauncherRotate.
     *
     * @return true -- Auto rotate
     */
    public static boolean getLauncherRotate() {
        // On pad-like displays this equals "option hidden or checkbox on", so hiding the option
        // makes the launcher rotate.
        if (FoldDeviceManager.isDisplayLikePad()) {
            return !getLauncherRotateShow() || (getLauncherRotateShow() && sAutoRotateCheckValue);
        }
        // Elsewhere both the option and the checkbox must be on.
        return sOrientationEnable && sAutoRotateCheckValue;
    }

    /**
     * getLauncherRotateShow.
     *
     * @return true -- Auto rotate
     */
    public static boolean getLauncherRotateShow() {
        Logger.dbg(TAG, String.format(Locale.ENGLISH,"getLauncherRotateShow sOrientationEnable=%b", sOrientationEnable));
        return sOrientationEnable;
    }

    /**
     * setShowRecentCheckSharePre.
     *
     * @param isShow boolean
     */
    public static void setShowRecentCheckSharePre(boolean isShow) {
        // Does nothing while the productivity dock is off. Otherwise it commits synchronously and
        // then updates the field.
        if (!sIsProductivityDockEnable) {
            return;
        }
        Context mContext = LauncherApplication.getActiveInstance();
        SharedPreferences sp = mContext.getApplicationContext().
                getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("SHOW_RECENT_CHECK_SHARE_PRE", isShow);
        editor.commit();
        sIsShowRecentCheckValue = isShow;
    }

    /**
     * getShowRecentCheckSharePre.
     *
     * @return true or false
     */
    public static boolean getShowRecentCheckSharePre() {
        // Two-panel fold devices report true whatever the checkbox says.
        return sIsShowRecentCheckValue || RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE;
    }

    /**
     * setFaSettingsHorizontalBarCheckSharePre.
     *
     * @param isCheckedFaReminder boolean
     */
    public static void setFaSettingsHorizontalBarCheckSharePre(boolean isCheckedFaReminder) {
        Context mContext = LauncherApplication.getActiveInstance();
        SharedPreferences sp = mContext.getApplicationContext().
                getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("FA_SETTINGS_HORIZONTAL_BAR", isCheckedFaReminder);
        editor.commit();
        sFaSettingsHorizontalBarCheckedValue = isCheckedFaReminder;
    }

    /**
     * set LauncherRotateCheckSharePre.
     *
     * @param isCheck boolean
     */
    public static void setLauncherRotateCheckSharePre(boolean isCheck) {
        Context mContext = LauncherApplication.getActiveInstance();
        SharedPreferences sp = mContext.getApplicationContext().
                getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("LAUNCHER_ROTATE_CHECK_SHARE_PRE", isCheck);
        editor.commit();
        sAutoRotateCheckValue = isCheck;
    }

    /**
     * setHotseatCellcountX.
     *
     * @param hotseatCellCountX hotseatCellCountX
     */
    public static void setHotseatCellcountX(int hotseatCellCountX) {
        // Only an upper bound is applied. For example, with a dock maximum of 5, a stored 6
        // becomes 5, while 0 or negative values pass through unchanged.
        if (hotseatCellCountX > LauncherApplication.getDockMaxIconNum()) {
            sHotSeatCellCountX = LauncherApplication.getDockMaxIconNum();
        } else {
            sHotSeatCellCountX = hotseatCellCountX;
        }
    }

    /**
     * getHotSeatCellCountX.
     *
     * @return Hotseat width
     */
    public static int getHotSeatCellCountX() {
        return sHotSeatCellCountX;
    }

    /**
     * get sEffectIdex.
     * @return sEffectIdex
     */
    public static int getEffectIdex() {
        // Corrects out-of-range values to 0 in the field itself, so later reads also see 0.
        if (sEffectIdex >= EffectCustomizeContainer.TRANSITION_EFFECT_TYPES.length || sEffectIdex < 0) {
            sEffectIdex = 0;
        }
        return sEffectIdex;
    }

    public static void setEffectIdex(int sEffectIdex) {
        Settings.sEffectIdex = sEffectIdex;
    }

    /**
     * get sResetEffectIndex.
     * @return sResetEffectIndex
     */
    public static int getResetEffectIndex() {
        if (sResetEffectIndex >= EffectCustomizeContainer.TRANSITION_EFFECT_TYPES.length
                || sResetEffectIndex < 0) {
            sResetEffectIndex = 0;
        }
        return sResetEffectIndex;
    }

    /**
     * setResetEffectIndex.
     * @param index  EffectIndex.
     */
    public static void setResetEffectIndex(int index) {
        sResetEffectIndex = index;
    }

    /**
     * is Continuity FolderEnabled.
     *
     * @return isContinuityFolderEnabled
     */
    public static boolean isContinuityFolderEnabled() {
        // Checks the package and the launcher type once, then caches them. A later
        // resetLauncherType does not refresh sIsUniHome, but setIsInstalledHiFolder can change the
        // cached install state.
        if (sIsFirstInstalledHiFolder) {
            sIsInstalledHiFolder = PackageManagerHelper.isApkInstalled(LauncherApplication.getActiveInstance(),
                    "com.huawei.hifolder");
            sIsFirstInstalledHiFolder = false;
            // Only launcher type 1 counts here.
            sIsUniHome = getLauncherType() == 1;
        }

        return ConfigSettings.isContinuityFolderEnabled() && sIsInstalledHiFolder && sIsUniHome;
    }

    /**
     * is after clone support continus-Folder.
     *
     * @return isContinuityFolderEnabledClone
     */
    public static boolean isContinuityFolderEnabledClone() {
        // Queries the package on every call and ignores the launcher type.
        return ConfigSettings.isContinuityFolderEnabled()
                && PackageManagerHelper.isApkInstalled(LauncherApplication.getActiveInstance(), "com.huawei.hifolder");
    }

    /**
     * setFollowTouchEnable.
     *
     * @param mFollowTouch follow touch
     */
    public static void setFollowTouchEnable(Boolean mFollowTouch) {
        sFollowTouch = mFollowTouch;
    }

    /**
     * set orientation enable.
     *
     * @param orientationEnabled boolean
     */
    public static void setOrientationEnable(boolean orientationEnabled) {
        Logger.ii(TAG, String.format(Locale.ENGLISH, "setOrientationEnable() sOrientationEnable:%b", orientationEnabled));
        sOrientationEnable = orientationEnabled;
    }

    public static int getDefaultDesktopLayoutCell(String tag) {
        // An unknown tag is logged and yields 0 without being stored.
        Integer cellIndex = sDefaultDeskLayoutConfigMap.get(tag);
        if (cellIndex == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "getDefaultDesktopLayoutCell() key = %s", tag));
            return 0;
        }
        int index = cellIndex;
        // The two layout index tags are checked against the stripped option list. For example,
        // with "4x4,4x5" a stored 3 is reset and saved in memory as 0.
        if (("DEFAULT_DESKTOP_LAYOUT_INDEX".equals(tag)
                || "DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX".equals(tag))
            && index >= getDesktopLayoutCellsList().split(",").length) {
            Logger.warn(
                    TAG,
                    String.format(Locale.ENGLISH, "getDefaultDesktopLayoutCell() Invalid index = %d, key = %s", index,
                            tag));
            setDefaultDesktopLayoutCell(tag, 0);
            return 0;
        }
        // new simple mode will add more cell info, we need recalculate it
        if ("DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX".equals(tag)) {
            // The stored value is ignored. For "4x4,4x5" the extended list has 4 entries, giving
            // index 3 on a full screen and 2 otherwise.
            String[] cellOption = getDesktopLayoutCells().split(",");
            if (sIsFullScreen) {
                index = cellOption.length - 1;
            } else {
                index = cellOption.length - 2;
            }
        }
        return index;
    }

    /**
     * set DefaultDesktopLayoutCell.
     *
     * @param key String
     * @param cellIndex cellIndex
     */
    public static void setDefaultDesktopLayoutCell(String key, int cellIndex) {
        sDefaultDeskLayoutConfigMap.put(key, cellIndex);
    }

    /**
     * check the screen is full or not.
     *
     * @param context context
     */
    public static void isFullScreen(Context context) {
        if (context == null) {
            Logger.warn(TAG, "isFullScreen. Null context.");
            return;
        }
        // getRealMetrics includes system bars, so the ratio reflects the whole panel.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        int large = DataProcessUtil.getMaxValue(dm.widthPixels, dm.heightPixels);
        int small = DataProcessUtil.getMinValue(dm.widthPixels, dm.heightPixels);
        // Full screen means a short-to-long side ratio of at most 0.5. For example, 1080x2340
        // gives about 0.46 (true), 1440x2880 gives exactly 0.5 (true), and 1080x1920 gives 0.5625
        // (false).
        float wii = (float) small / large;
        if (Float.compare(wii, 9f / 18f) <= 0) {
            sIsFullScreen = true;
        } else {
            sIsFullScreen = false;
        }
    }

    public static String getDesktopLayoutCells() {
        // Always appends the two new-simple options, so indexes into this list run two past the
        // stored options.
        return sDesktopLayoutCells + ",3x3,3x4";
    }

    public static String getDesktopLayoutCellsList() {
        // Strips any stored new-simple options before the list is returned.
        dealRedundantCellIfNeed();
        return sDesktopLayoutCells;
    }

    private static void dealRedundantCellIfNeed() {
        // remove the new simple mode options if they were stored with the layout cells
        if (sDesktopLayoutCells == null) {
            Logger.warn(TAG, " sDesktopLayoutCells is null");
            return;
        }
        // For example, "4x4,4x5,3x3,3x4" becomes "4x4,4x5".
        if (sDesktopLayoutCells.contains("3x3,3x4")) {
            sDesktopLayoutCells = sDesktopLayoutCells.replace(",3x3,3x4", "");
            Logger.ii(TAG,
                    String.format(Locale.ENGLISH,
                            "sDesktopLayoutCells contains new simple options, we need remove it ,sDesktopLayoutCells=%s",
                            sDesktopLayoutCells));
        }
    }

    /**
     * setDesktopLayoutCells.
     *
     * @param cells cells
     */
    public static void setDesktopLayoutCells(String cells) {
        sDesktopLayoutCells = cells;
        dealRedundantCellIfNeed();
    }

    /**
     * set Desktop LayoutCells ByConfig.
     *
     * @param str str
     */
    public static void setDesktopLayoutCellsByConfig(String str) {
        // During a recovery call the configured cells are ignored and the stored list is kept.
        if (ProviderCallUtils.getIsCallRecovering()) {
            Logger.info(TAG, "set config  by clone,not replace desktopLayoutCell due to reset=true");
            return;
        }
        Logger.info(TAG, "setDesktopLayoutCells  str " + str + " sDesktopLayoutCells:=> " + sDesktopLayoutCells);

        /*
         * if the configured cells differ from the stored ones, move the default index to the new option
         * with the same first dimension as the old layout
         */
        if (!TextUtils.isEmpty(sDesktopLayoutCells) && !TextUtils.equals(sDesktopLayoutCells, "4x4,4x5")
            && !TextUtils.equals(sDesktopLayoutCells, str)) {
            // The index tag comes from the launcher policy, so the index of the active launcher
            // variant is the one remapped.
            int index =
                getDefaultDesktopLayoutCell(LauncherApplication.getLauncherPolicy().getDefaultDeskTopLayoutIndexKey());
            // The old list is taken from the extended form, which is why the range check below
            // allows indexes into the appended options.
            String oldStr = DataProcessUtil.trimSpace2LowerCase(getDesktopLayoutCells());
            if (oldStr == null) {
                Logger.warn(TAG, "invalid desktopLayoutCells");
                return;
            }

            String[] oldCellArray = oldStr.split(",");
            // When the old index is out of range, the method returns before the new cells are
            // applied, so the stored list stays.
            if (index < 0 || index >= oldCellArray.length) {
                Logger.warn(TAG, "invalid layout index");
                return;
            }
            String oldLayout = oldCellArray[index];
            Logger.info(TAG, "setDesktopLayoutCellsByConfig  index: " + index + " getDesktopLayoutCells : " + oldStr
                    + " oldLayout " + oldLayout);

            String newStr = DataProcessUtil.trimSpace2LowerCase(str);
            String[] newCellArray = newStr.split(",");
            int newIndex = 0;
            // Only the first character of the old option is compared. For example, old "5x6" looks
            // for the first new option starting with "5": in "4x4,5x5" that is index 1, and if no
            // option matches, index 0 is used.
            String prex = String.valueOf(oldLayout.charAt(0));
            for (int i = 0, length = newCellArray.length; i < length; i++) {
                if (newCellArray[i].startsWith(prex)) {
                    newIndex = i;
                    break;
                }
            }
            // When the index changes, both the normal and the drawer index tags move to the new
            // option.
            if (index != newIndex) {
                setDefaultCellOptionIndex(newIndex);
                setDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_INDEX", sDefaultCellOptionIndex);
                setDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX", sDefaultCellOptionIndex);
            }
            // The replaced list is recorded so that the next save writes it to
            // DESKTOP_LAYOUT_BEFORE.
            sLayoutCellsBefore = sDesktopLayoutCells;
        }

        // Reached unless one of the early returns fired; the setter strips any new-simple suffix
        // from the config string.
        setDesktopLayoutCells(str);
    }

    /**
     * isCycleScrollEnable.
     *
     * @return Boolean
     */
    public static boolean isCycleScrollEnable() {
        // Cycle scroll only counts when the keep property is set, and an open hiboard for the same
        // launcher variant disables it.
        if (RoPropConstant.IS_LAUNCHER_SETTING_CYCLE_KEEP) {
            if (getLauncherType() == 5) {
                return sSimpleCycleScrollEnable && !sSimpleHiboardOpened;
            } else {
                return sCycleScrollEnable && !sHiboardOpened;
            }
        }
        return false;
    }

    /**
     * getCycleScrollState.
     *
     * @return Boolean
     */
    public static boolean getCycleScrollState() {
        // Returns the raw stored state, ignoring both hiboard and the keep property.
        if (getLauncherType() == 5) {
            return sSimpleCycleScrollEnable;
        } else {
            return sCycleScrollEnable;
        }
    }

    /**
     * setHomeLock.
     *
     * @param homelock true or false
     * @param type     LauncherType
     */
    public static void setHomeLock(Boolean homelock, int type) {
        // Every type other than 5 shares the normal lock.
        if (type == 5) {
            sIsSimpleLock = homelock;
        } else {
            sIsHomeLock = homelock;
        }
    }

    /**
     * isHomeLock.
     *
     * @return Boolean
     */
    public static boolean isHomeLock() {
        return isHomeLock(getLauncherType());
    }

    /**
     * isHomeLock.
     *
     * @param type type
     * @return Boolean
     */
    public static boolean isHomeLock(int type) {
        if (type == 5) {
            return sIsSimpleLock;
        } else {
            return sIsHomeLock;
        }
    }

    /**
     * set IsFirstEnterNewSimpleMode.
     *
     * @param isFirst isFirst
     * @param context context
     */
    public static void setFirstEnterNewSimpleMode(Boolean isFirst, Context context) {
        if (context == null) {
            return;
        }
        // The field is updated and then committed synchronously under FIRST_ENTER_NEW_SIMPLE_KEY.
        sIsFirstEnterNewSimpleMode = isFirst;
        SharedPreferences sp = context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("FIRST_ENTER_NEW_SIMPLE_KEY", sIsFirstEnterNewSimpleMode);
        editor.commit();
    }

    /**
     * saveKey.
     *
     * @param key   String
     * @param value true or false
     */
    public void saveKey(String key, boolean value) {
        // Writes synchronously and does not touch any in-memory field.
        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * removeKey.
     *
     * @param key   String
     */
    public void removeKey(String key) {
        // An empty key or a missing context is ignored. The removal is applied asynchronously.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mContext == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        if (editor == null) {
            return;
        }

        editor.remove(key);
        editor.apply();
    }

    /**
     * isContainsKey.
     *
     * @param key   String
     * @return true or false
     */
    public boolean isContainsKey(String key) {
        // An empty key, missing context or missing preferences all report false.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (mContext == null) {
            return false;
        }

        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        if (sp == null) {
            return false;
        }
        return sp.contains(key);
    }

    /**
     * getBooleanValueFromSettingsSp.
     *
     * @param key        String
     * @param defaultVal true or false
     * @return true or false
     */
    public boolean getBooleanValueFromSettingsSp(String key, boolean defaultVal) {
        // Returns defaultVal for an empty key, missing context or missing preferences, as well as
        // for an absent key.
        if (TextUtils.isEmpty(key)) {
            return defaultVal;
        }

        if (mContext == null) {
            return defaultVal;
        }

        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        if (sp == null) {
            return defaultVal;
        }
        return sp.getBoolean(key, defaultVal);
    }

    /**
     * saveIntValueToSettingsSp.
     *
     * @param key   String
     * @param value int
     */
    public void saveIntValueToSettingsSp(String key, int value) {
        // Applies asynchronously, unlike saveKey, which commits.
        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * getIntValueFromSettingsSp.
     *
     * @param key       String
     * @param defaltvar int
     * @return Integer
     */
    public int getIntValueFromSettingsSp(String key, int defaltvar) {
        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        return sp.getInt(key, defaltvar);
    }

    /**
     * setHiboardState.
     *
     * @param isHiboard true or false
     * @param caller where call this function (which class and which function)
     */
    public static void setHiboardState(Boolean isHiboard, String caller) {
        // The target flag follows the current launcher type: type 5 writes the simple flag.
        if (getLauncherType() == 5) {
            sSimpleHiboardOpened = isHiboard;
        } else {
            sHiboardOpened = isHiboard;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "setHiboardState isHiboard=%b, caller=%s", isHiboard, caller));
    }

    /**
     * setHiboardState.
     *
     * @param isHiboard true or false
     * @param isSimple true or false
     * @param caller where call this function (which class and which function)
     */
    public static void setHiboardState(Boolean isHiboard, boolean isSimple, String caller) {
        // The caller chooses the variant explicitly; load uses this form so that both variants are
        // restored regardless of the running type.
        if (isSimple) {
            sSimpleHiboardOpened = isHiboard;
        } else {
            sHiboardOpened = isHiboard;
        }
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "setHiboardState isHiboard=%b, isSimple=%b, caller=%s", isHiboard,
                        isSimple, caller));
    }

    /**
     * isHiboardOpened.
     *
     * @return true or false
     */
    public static boolean isHiboardOpened() {
        // Two support checks can report hiboard as open before the stored flags are consulted at
        // all.
        if (HomeMoreSettingsUtils.isSupportAddFaToHiboard()) {
            return true;
        } else if (!HomeMoreSettingsUtils.getIsUpdateFa2HiboardDone()
                && HomeMoreSettingsUtils.isSupportAddFaToHiBoard()) {
            return true;
        }
        // Otherwise the flag for the current launcher variant is returned.
        if (getLauncherType() == 5) {
            return sSimpleHiboardOpened;
        }
        return sHiboardOpened;
    }

    /**
     * setCheckPermissionBySystemManagerFlag.
     *
     * @param checkPermissionFlag true or false
     */
    public static void setCheckPermissionBySystemManagerFlag(Boolean checkPermissionFlag) {
        sCheckPermissionBySystemManagerFlag = checkPermissionFlag;
    }

    /**
     * Commits one integer synchronously, outside the save path.
     */
    private void setPresetScreenCount(String tag, int value) {
        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(tag, value);
        editor.commit();
    }

    /*
     * set the suggestion apps, translating renamed components
     */
    private static void setSuggestionApp(Context context, String value) {
        // Stores the raw string first, then replaces each component that PackageChangedUtil
        // translates. For example, "a/.A;b/.B" where b/.B maps to c/.C becomes "a/.A;c/.C".
        // String.replace rewrites every occurrence.
        String[] apps = value.split(";");
        sSuggestionApp = value;
        for (String app : apps) {
            ComponentName name = ComponentName.unflattenFromString(app);
            ComponentName newName = PackageChangedUtil.getInstance(context).componentNameTranslate(name);
            if (newName != null) {
                sSuggestionApp = sSuggestionApp.replace(name.flattenToString(), newName.flattenToString());
            }
        }
    }

    public static String getSuggestionApp() {
        return sSuggestionApp;
    }

    /**
     * Stores the string exactly as given, without component translation.
     */
    public static void setSuggestionApp(String value) {
        sSuggestionApp = value;
    }

    /**
     * saveDockSize.
     *
     * @param dockSize dockSize
     */
    public void saveDockSize(int dockSize) {
        // Only writes preferences; sHotSeatCellCountX keeps its value until the next load applies
        // the dock clamp.
        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("HOTSEAT_CELLCOUNTX", dockSize);
        editor.commit();
    }

    /**
     * is LiteDevice.
     *
     * @return true or false
     */
    public static boolean isLiteDevice() {
        return RoPropConstant.IS_EMUI_LITE;
    }

    /**
     * isImmersionType.
     *
     * @return true or false
     */
    public static boolean isImmersionType() {
        return true;
    }

    /**
     * get Launcher Type.
     *
     * @return Launcher Type
     */
    public static int getLauncherType() {
        // The first call resolves the type and caches it; later calls return the cache until
        // resetLauncherType is called.
        synchronized (LOCK_LAUNCHER_TYPE) {
            if (sCurrentLauncherType != -1) {
                return sCurrentLauncherType;
            }
            // Set before the try so that any caught exception or linkage error leaves type 1.
            sCurrentLauncherType = 1;
            Configuration configuration = new Configuration();
            try {
                configuration.updateFrom(ActivityManagerEx.getConfiguration());
                // The configuration reports the mode; a reported 0 is treated as unresolved and
                // replaced below.
                sCurrentLauncherType = new ConfigurationEx(configuration).getSimpleuiMode();
                if (sCurrentLauncherType == 0) {
                    // the reported type may be 0, fall back to the enabled home component.
                    sCurrentLauncherType = getLauncherTypeByComponentState();
                    Logger.warn(TAG, "invalid launcher type 0, reset it as " + sCurrentLauncherType);
                }
            } catch (Exception e) {
                Logger.err(TAG, " getLauncherType has occured exception");
            } catch (NoSuchFieldError noSuchField) {
                Logger.err(TAG, " getLauncherType has occured NoSuchFieldError:" + noSuchField.getMessage());
            } catch (NoClassDefFoundError noClassDef) {
                Logger.err(TAG, " getLauncherType has occured NoClassDefFoundError:" + noClassDef.getMessage());
            }
            Logger.info(TAG, "getLauncherType return type=" + sCurrentLauncherType);
            return sCurrentLauncherType;
        }
    }

    /**
     * Falls back to LauncherDataRecover when there is no context, no package manager or no enabled
     * home activity in this package.
     */
    private static int getLauncherTypeByComponentState() {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            context = LauncherProvider.getProviderContext();
        }
        if (context == null) {
            Logger.err(TAG, "application context and provider context is null");
            return LauncherDataRecover.getLauncherType();
        }

        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            Logger.err(TAG, "can not get package manager");
            return LauncherDataRecover.getLauncherType();
        }

        // Asks for home activities in this launcher's own package only.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> list = LauncherPackageManager.queryIntentActivities(intent, manager, PackageManager.GET_META_DATA);

        if (list == null || list.isEmpty()) {
            Logger.err(TAG, "no launcher home activity enabled, default launcher is not huawei launcher.");
            return LauncherDataRecover.getLauncherType();
        }

        // the last valid component decides the type; unknown components count as unihome.
        int launcherType = 1;
        // Every valid entry overwrites the result, so the last one decides: unihome 1, drawer 4,
        // new simple 5, simple 2, unknown 1. A list of only invalid entries yields 1.
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo == null || resolveInfo.activityInfo == null || resolveInfo.activityInfo.name == null) {
                continue;
            }
            ComponentName component = new ComponentName(context.getPackageName(), resolveInfo.activityInfo.name);
            Logger.warn(TAG,
                    String.format(Locale.ENGLISH, "current enable launcher component:%s", component));
            if (LauncherConstants.UNIHOME_COMPONENT.equals(component)) {
                launcherType = 1;
            } else if (LauncherConstants.DRAWERHOME_COMPONENT.equals(component)) {
                launcherType = 4;
            } else if (LauncherConstants.NEWSIMPLEHOME_COMPONENT.equals(component)) {
                launcherType = 5;
            } else if (LauncherConstants.SIMPLEHOME_COMPONENT.equals(component)) {
                launcherType = 2;
            } else {
                launcherType = 1;
            }
        }

        return launcherType;
    }

    /**
     * reset Launcher Type.
     */
    public static void resetLauncherType() {
        // Forces the next getLauncherType to query again. Caches derived from the type elsewhere,
        // such as sIsUniHome, are not cleared.
        synchronized (LOCK_LAUNCHER_TYPE) {
            sCurrentLauncherType = -1;
        }
    }

    /**
     * get BadgeState.
     *
     * @return true or false
     */
    public static boolean getBadgeState() {
        return getBadgeState(LauncherApplication.getActiveInstance());
    }

    /**
     * get BadgeState.
     *
     * @param context context
     * @return true or false
     */
    public static boolean getBadgeState(Context context) {
        // The badge state lives in BadgeIconSwitchPreference under "badge_switch_state", not in
        // LAUNCHER_SETTINGS.
        return BadgeIconSwitchPreference.getUnreadState(context, "badge_switch_state");
    }

    /**
     * set BadgeState.
     *
     * @param isOpenBadgeState true or false
     */
    private void setBadgeState(boolean isOpenBadgeState) {
        BadgeIconSwitchPreference.setUnreadState(mContext, "badge_switch_state", isOpenBadgeState);
    }

    /**
     * get whether the callback of starting app is controlled.
     *
     * @return true or false
     */
    public static boolean isControlStartApp() {
        // Atomic so the flag can be read and set from different threads without the type lock.
        return sIsControlStartApp.get();
    }

    /**
     * set whether the callback of starting app is controlled.
     *
     * @param control true or false
     */
    public static void setControlStartApp(boolean control) {
        sIsControlStartApp.set(control);
    }

    /**
     * setCreateNewDbWithOutUnlock.
     *
     * @param isCreateDbWithOutUnlock isCreateDbWithOutUnlock
     */
    public void setCreateNewDbWithOutUnlock(boolean isCreateDbWithOutUnlock) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "setCreateNewDbWithOutUnlock value:%b", isCreateDbWithOutUnlock));
        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("CREATE_DB_WITHOUTUNLOCK", isCreateDbWithOutUnlock);
        editor.commit();
    }

    /**
     * getCreateNewDbWithOutUnlock.
     *
     * @return CreateNewDbWithOutUnlock
     */
    public boolean getCreateNewDbWithOutUnlock() {
        SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        return sp.getBoolean("CREATE_DB_WITHOUTUNLOCK", false);
    }

    /**
     * save LauncherIsSupportedRtl.
     *
     * @param context context
     * @param isSupported isSupported
     * @param saveSp isSaveSp
     */
    public static void setSupportedRtl(Context context, boolean isSupported, boolean saveSp) {
        if (context == null) {
            return;
        }
        // With saveSp false, only the field changes, which is how load restores it without
        // writing.
        if (saveSp) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "setSupportedRtl value:%b", isSupported));
            SharedPreferences sp = context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putBoolean("SUPPORTED_RTL", isSupported);
            editor.commit();
        }

        isSupportedRtl = isSupported;
    }

    private static void setDoModeNotShownApps(Context context, SharedPreferences sp) {
        // The resource array is only the default. When the preference key exists, its set replaces
        // the defaults entirely.
        String[] donotShowInEmmMode = context.getResources().
                getStringArray(R.array.google_device_owner_not_show_apps);
        Set<String> donotShowInEmmModeDefault = new HashSet<String>();
        Collections.addAll(donotShowInEmmModeDefault, donotShowInEmmMode);
        // Cleared first so that repeated loads do not keep entries removed from storage.
        sDoModeNotShownApps.clear();
        sDoModeNotShownApps.addAll(sp.getStringSet("do_mode_not_shown_apps", donotShowInEmmModeDefault));
    }

    /**
     * When in do mode setting the app is shown on mainsceen, then the apps should show in all apps screen and
     * recommended;
     *
     * @param pkgName PackageName
     */
    public static void updateDoModeNotShownApps(String pkgName) {
        // Only packages that Utilities treats as device-owner hidden are affected; others return
        // without a write.
        if (!Utilities.isDeviceOwnerNotShowApp(pkgName)) {
            return;
        }
        sDoModeNotShownApps.remove(pkgName);
        SharedPreferences sp = LauncherApplication.getActiveInstance().
                getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        // The whole current set is written back and committed synchronously.
        sp.edit().putStringSet("do_mode_not_shown_apps", sDoModeNotShownApps).commit();
        Logger.ii(TAG, String.format(Locale.ENGLISH, "In DO mode %s is not hidden!", pkgName));
    }

    /**
     * set LandShowCountOfRecents.
     *
     * @param count show count
     * @param isFlushData whether save to setting sp.
     */
    public static void setLandShowCountOfRecents(int count, boolean isFlushData) {
        // -1 means "no change". Other negatives are raised to 0, so -3 becomes 0.
        if (count == -1) {
            return;
        }
        sLandShowCountOfRecents = DataProcessUtil.getMaxValue(count, 0);
        Logger.info(TAG, String.format(Locale.ENGLISH, "set land show count of recents:%d", sLandShowCountOfRecents));

        if (isFlushData) {
            saveDockRecentCount();
        }
    }

    /**
     * setPortShowCountOfRecents.
     *
     * @param count show count
     * @param isFlushData whether save to setting sp.
     */
    public static void setPortShowCountOfRecents(int count, boolean isFlushData) {
        if (count == -1) {
            return;
        }
        sPortShowCountOfRecents = DataProcessUtil.getMaxValue(count, 0);
        Logger.info(TAG, String.format(Locale.ENGLISH, "set port show count of recents:%d", sPortShowCountOfRecents));

        if (isFlushData) {
            saveDockRecentCount();
        }
    }

    /**
     * getShowCountOfRecents.
     *
     * @return count
     */
    public static int getShowCountOfRecents() {
        // Reports 0 whenever the productivity dock is off for the current display state.
        if (!isPadProductivityDockEnable()) {
            return 0;
        }
        int count = sPortShowCountOfRecents;
        // The land count is used only in landscape with the rotation checkbox on. An unset -1 is
        // lifted to 0 below.
        if (Utilities.isLandscape(Launcher.getLauncher()) && getLauncherRotateCheckSharePre()) {
            count = sLandShowCountOfRecents;
        }
        count = DataProcessUtil.getMaxValue(count, 0);
        Logger.verbose(TAG, String.format(Locale.ENGLISH, "get show count of recents:%d", count));
        return count;
    }

    /**
     * getConfigStackChildNum.
     *
     * @return count
     */
    public static int getConfigStackChildNum() {
        // Both stack limits come from hw_mc config keys, with defaults of 3 and 4.
        return getIntConfig("hw_mc_stack_child_num", 3);
    }

    /**
     * getConfigStackAllThirdFormNum.
     *
     * @return count
     */
    public static int getConfigStackAllThirdFormNum() {
        return getIntConfig("hw_mc_stack_all_third_form_num", 4);
    }

    /**
     * setMaxCountOfRecents.
     *
     * @param count show count
     */
    public static void setMaxCountOfRecents(int count) {
        // -1 is ignored, and anything lower is raised to 1, so 0 and -5 both become 1.
        if (count == -1) {
            return;
        }
        sMaxCountOfRecents = DataProcessUtil.getMaxValue(count, 1);
        Logger.info(TAG, String.format(Locale.ENGLISH, "set max count of recents:%d", sMaxCountOfRecents));
    }

    /**
     * getMaxCountOfRecents.
     *
     * @return int
     */
    public static int getMaxCountOfRecents() {
        // Since the setter stores at least 1, the -1 cases mean "never set", which gives 4 on two
        // panels, 3 in landscape and 1 in portrait.
        if (FoldDeviceManager.isTwoPanels()) {
            return sMaxCountOfRecents <= -1 ? 4 : sMaxCountOfRecents;
        }
        if (Utilities.isLandscape(Launcher.getLauncher())) {
            int count = sMaxCountOfRecents <= -1 ? 3 : sMaxCountOfRecents;
            Logger.verbose(TAG, String.format(Locale.ENGLISH, "get max count of land recents:%d", count));
            return count;
        }

        int count = sMaxCountOfRecents <= -1 ? 1 : sMaxCountOfRecents;
        Logger.verbose(TAG, String.format(Locale.ENGLISH, "get max count of port recents:%d", count));
        return count;
    }

    /**
     * saveDockRecentCount.
     */
    public static void saveDockRecentCount() {
        // Needs a live Launcher for its preferences; without one nothing is saved and the counts
        // stay only in memory.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        SharedPreferences sp = launcher.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("MAX_COUNT_OF_RECENTS", sMaxCountOfRecents);
        editor.putInt("LAND_SHOW_COUNT_OF_RECENTS", sLandShowCountOfRecents);
        editor.putInt("PORT_SHOW_COUNT_OF_RECENTS", sPortShowCountOfRecents);
        editor.commit();
    }

    /**
     * initIfCardFolderGuideDialogHasShowed.
     */
    public static void initIfCardFolderGuideDialogHasShowed() {
        Context context = LauncherProvider.getProviderContext();
        if (context == null) {
            return;
        }
        // Reads storage only while the flag is false, so a flag already set in memory is not
        // overwritten by an older stored false.
        if (!isCardFolderGuideDialogShowed) {
            SharedPreferences sp = context.getSharedPreferences("SHOW_CARD_FOLDER_GUIDE_DIALOG",
                    Context.MODE_PRIVATE);
            isCardFolderGuideDialogShowed = sp.getBoolean("SHOW_CARD_FOLDER_GUIDE_DIALOG", false);
        }
    }

    /**
     * initLastReportEmptyCellTime.
     */
    public static void initLastReportEmptyCellTime() {
        Context context = LauncherProvider.getProviderContext();
        if (context == null) {
            return;
        }
        // The default 0 means no report has been stored yet.
        sLastReportEmptyCellTime = context.getSharedPreferences("LAST_REPORT_EMPTY_CELL_TIME",
                Context.MODE_PRIVATE).getLong("LAST_REPORT_EMPTY_CELL_TIME", 0);
    }

    /**
     * setLastReportEmptyCellTime.
     *
     * @param context   context
     * @param reportTime  long
     */
    public static void setLastReportEmptyCellTime(Context context, long reportTime) {
        if (context == null) {
            return;
        }
        // The field is updated first, then written with apply().
        sLastReportEmptyCellTime = reportTime;
        SharedPreferences.Editor editor = context.getSharedPreferences("LAST_REPORT_EMPTY_CELL_TIME",
                Context.MODE_PRIVATE).edit();
        editor.putLong("LAST_REPORT_EMPTY_CELL_TIME", sLastReportEmptyCellTime);
        editor.apply();
    }

    /**
     * getLauncherWallpaperAnimPara.
     *
     * @return float number array
     */
    public static float[] getLauncherWallpaperAnimPara() {
        return StringUtils.getArrCopies(sLauncherWallpaperAnimPara);
    }

    /**
     * setLauncherWallpaperAnimPara.
     *
     * @param animParaStr param string
     */
    public static void setLauncherWallpaperAnimPara(String animParaStr) {
        // An empty string keeps both the previous array and the previous source string, so save
        // keeps writing the old string.
        if (TextUtils.isEmpty(animParaStr)) {
            Logger.info(TAG, "setLauncherWallpaperAnimPara -> launcherWallpaperAnimPara is null");
            return;
        }
        // The parsed array and the source string are replaced together.
        sLauncherWallpaperAnimPara = StringUtils.stringToFloatArr(animParaStr);
        sLauncherWallpaperAnimStr = animParaStr;
    }

    /**
     * getExitWallpaperAnimPara.
     *
     * @return float number array
     */
    public static float[] getExitWallpaperAnimPara() {
        return StringUtils.getArrCopies(sExitWallpaperAnimPara);
    }

    /**
     * setExitWallpaperAnimPara.
     *
     * @param animParaStr param string
     */
    public static void setExitWallpaperAnimPara(String animParaStr) {
        if (TextUtils.isEmpty(animParaStr)) {
            Logger.info(TAG, "setExitWallpaperAnimPara -> exitWallpaperAnimPara is null");
            return;
        }
        sExitWallpaperAnimPara = StringUtils.stringToFloatArr(animParaStr);
        sExitWallpaperAnimStr = animParaStr;
    }

    // on two-panel fold devices the productivity dock is only enabled while showing two panels
    public static boolean isPadProductivityDockEnable() {
        // A two-panel fold device that is currently folded reports false even when the dock flag
        // is true.
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE && !FoldDeviceManager.isTwoPanels()) {
            return false;
        }
        return sIsProductivityDockEnable;
    }

    /**
     * updateProductivityDockSwitch.
     */
    public static void updateProductivityDockSwitch() {
        // In the fold case, && binds tighter than ||, so this is the dock property, or a fold
        // device that is showing both screens.
        sIsProductivityDockEnable = IS_PAD_PRODUCTIVITY_DOCK_ENABLE
                || RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE && TwoPanelSettings.isFoldScreenDualScreenDisplay();
        sIsProductivityShowMoreEnable = SystemPropertiesEx.getBoolean("hw_mc.launcher.pad_productivity_desk_enable",
                false)
                || RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE && TwoPanelSettings.isFoldScreenDualScreenDisplay();
        // The blur default again follows the recomputed dock flag.
        sIsProductivityBlurEnable = SystemPropertiesEx.getBoolean("hw_mc.launcher.productive_blur_enable",
                sIsProductivityDockEnable);
    }

    /**
     * check whether the xiaoyi shortcut should be created
     *
     * @param context context
     * @return will create xiaoyi shortcut
     */
    public static boolean isCreateXiaoYiShortcutOOBE(Context context) {
        if (context == null) {
            Logger.warn("isCreateXiaoYiShortcutOOBE, context is null");
            return false;
        }
        // A missing secure setting returns null, which compares as false.
        String createXiaoYiShortcut = android.provider.Settings.Secure.getString(context.getContentResolver(),
                "createXiaoyiShortcutOOBE");
        Logger.info("checkCreateXiaoYiShortcut : " + createXiaoYiShortcut);
        // Compared ignoring case, so "TRUE" also counts.
        return "true".equalsIgnoreCase(createXiaoYiShortcut);
    }

    /**
     * put CreateXiaoYiShortcutOOBE value
     *
     * @param context context
     * @param value createXiaoYiShortcut value
     */
    public static void putCreateXiaoYiShortcutOOBEValue(Context context, String value) {
        if (context == null) {
            Logger.warn("putCreateXiaoYiShortcutOOBEValue, context is null");
            return;
        }
        // Writes the raw value; only a case-insensitive "true" is read back as true.
        android.provider.Settings.Secure.putString(context.getContentResolver(), "createXiaoyiShortcutOOBE", value);
    }

    /**
     * get productive blur enable.
     */
    public static boolean isProductivityBlurEnable() {
        // Blur is off on every two-panel fold device, whatever the stored flag says.
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            return false;
        }
        return sIsProductivityBlurEnable;
    }

    /*
     * The HiSearch switch is invisible when the RemovableIconManager is disabled
     * and RoPropConstant.IS_HISEARCH_CLOSEABLE is false.
     */
    public static boolean isHiSearchSwitchInvisible(Context context) {
        if (context == null) {
            return false;
        }

        // A null context counts as visible.
        return !RemovableIconManager.getInstance(context).isEnabled()
                && !RoPropConstant.IS_HISEARCH_CLOSEABLE;
    }

    //setter and getter
    public static boolean getIfFormCombStackGuideDialogHasShowed() {
        return isFormCombStackGuideDialogShowed;
    }

    /**
     * Loaded from its own preference file by initShowFormStackTip.
     */
    public static boolean getIfFormStackTipDialogHasShowed() {
        return isFormStackTipDialogShowed;
    }

    /**
     * These setters only mark the flags in memory; they neither persist them nor allow clearing
     * them.
     */
    public static void setFormStackTipDialogHasShowed() {
        Settings.isFormStackTipDialogShowed = true;
    }

    public static void setFormCombStackGuideDialogHasShowed() {
        Settings.isFormCombStackGuideDialogShowed = true;
    }

    public static void setCardFolderGuideDialogHasShowed() {
        Settings.isCardFolderGuideDialogShowed = true;
    }

    public static void setAbilityFormGuideDialogHasShowed() {
        Settings.isAbilityFormGuideDialogShowed = true;
    }

    public static int getNegativeScreenType() {
        return sNegativeScreenType;
    }

    public static void setNegativeScreenType(int negativeScreenType) {
        sNegativeScreenType = negativeScreenType;
    }

    /**
     * The stored key of the negative screen choice: the simple launcher keeps its own.
     */
    public static String getNegativescreenKeyByLauncherType() {
        // Type 5 uses its own key, so the two launcher variants remember separate negative screen
        // choices.
        return getLauncherType() == 5 ? "SIMPLE_NEGATIVE_SCREEN_TYPE" : "NEGATIVE_SCREEN_TYPE";
    }

    /**
     * The split-screen app list turns with the screen when the launcher does.
     */
    public static boolean getSplitScreenOrientationEnabled() {
        // Follows the same rules as the launcher's own rotation, including the pad-like display
        // case.
        return getLauncherRotate();
    }

    public static void setChangeBadgeEnable(boolean mIsChangeBadgeEnable) {
        Settings.isChangeBadgeEnable = mIsChangeBadgeEnable;
    }

    public static void setAutoAlignFolders(String folders) {
        Settings.sAutoAlignFolders = folders;
    }

    public static String getAutoAlignFolders() {
        return Settings.sAutoAlignFolders;
    }

    public static void setCycleScrollEnable(boolean cycleEnable) {
        Settings.sCycleScrollEnable = cycleEnable;
    }

    public static void setSimpleCycleScrollEnable(boolean cycleEnable) {
        Settings.sSimpleCycleScrollEnable = cycleEnable;
    }

    public static void setIconTitleSize(int cycleEnable) {
        Settings.sIconTitleSize = cycleEnable;
    }

    public static void setFloatIconTitleSize(float cycleEnable) {
        Settings.sFloatIconTitleSize = cycleEnable;
    }

    public static void setInstalledAppNotPlaceOnHomeScreen(boolean appNotPlace) {
        Settings.sInstalledAppPlaceOtherScreen = appNotPlace;
    }

    /**
     * Restored in load with a default of true and saved under
     * INSTALLED_APP_NOT_PLACED_ON_HOMESCREEN.
     */
    public static boolean getInstalledAppNotPlaceOnHomeScreen() {
        return Settings.sInstalledAppPlaceOtherScreen;
    }

    public static float getFloatIconTitleSize() {
        return Settings.sFloatIconTitleSize;
    }

    public static void setAutoRotateDefaultOn(boolean isSupport) {
        isSetAutoRotateDefaultOn = isSupport;
    }

    /**
     * Read by handleLoadRotatePerfs to pick the checkbox default, so it must be restored before
     * that call.
     */
    public static boolean getAutoRotateDefaultOn() {
        return isSetAutoRotateDefaultOn;
    }

    /*
     * set current navigation bar opaque when in landscape screen
     */
    public static void setOpaqueNaviBarWhenLand(boolean opaque) {
        Settings.sOpaqueNaviBarWhenLand = opaque;
    }

    public static boolean getIsFirstEnterNewSimpleMode() {
        return sIsFirstEnterNewSimpleMode;
    }

    public static void setCustWidgetOrder(String widgetOrder) {
        sCustWidgetOrder = widgetOrder;
    }

    public static String getCustWidgetOrder() {
        return sCustWidgetOrder;
    }

    /**
     * Package-private: it changes only the fallback index, not the stored index tags.
     */
    static void setDefaultCellOptionIndex(int index) {
        sDefaultCellOptionIndex = index;
    }

    public static int getDefaultCellOptionIndex() {
        return sDefaultCellOptionIndex;
    }

    /**
     * Returns the live set, so changes made by callers alter what is hidden and what
     * updateDoModeNotShownApps later persists.
     */
    public static Set<String> getDoModeNotShownApps() {
        return sDoModeNotShownApps;
    }

    public static void setFaReminderValue(boolean isChecked) {
        sFaSettingsHorizontalBarCheckedValue = isChecked;
    }

    public static boolean getFaSettingsHorizontalBarCheckSharePre() {
        return sFaSettingsHorizontalBarCheckedValue;
    }

    /**
     * Memory only; setLauncherRotateCheckSharePre is the version that also commits to preferences.
     */
    public static void setReadLauncherRotateCheckValue(boolean value) {
        sAutoRotateCheckValue = value;
    }

    /**
     * Memory only; setShowRecentCheckSharePre persists and also checks the dock flag.
     */
    public static void setReadShowRecentCheckValue(boolean value) {
        sIsShowRecentCheckValue = value;
    }

    /**
     * The raw checkbox value, without the orientation or display checks that getLauncherRotate
     * applies.
     */
    public static boolean getLauncherRotateCheckSharePre() {
        return sAutoRotateCheckValue;
    }

    public static int getMinimumSnapVelocity() {
        return sMinimumSnapVelocity;
    }

    public static void setMinimumSnapVelocity(int value) {
        sMinimumSnapVelocity = value;
    }

    public static int getSnapVelocity() {
        return sSnapVelocity;
    }

    public static void setSnapVelocity(int value) {
        sSnapVelocity = value;
    }

    /**
     * Restored with a default of 0.3 when nothing is stored, replacing the 0.4 initializer.
     */
    public static void setSignificantMoveThreshold(float value) {
        sSignificantMoveThreshold = value;
    }

    public static int getTouchSlop() {
        return sTouchSlop;
    }

    public static void setTouchSlop(int value) {
        sTouchSlop = value;
    }

    public static int getPagingTouchSlop() {
        return sPagingTouchSlop;
    }

    public static void setPagingTouchSlop(int value) {
        sPagingTouchSlop = value;
    }

    public static int getMaximumSnapVelocity() {
        return sMaximumSnapVelocity;
    }

    public static void setMaximumSnapVelocity(int value) {
        sMaximumSnapVelocity = value;
    }

    public static void setIsMoveCompensate(boolean value) {
        isMoveCompensate = value;
    }

    public static boolean isMoveCompensate() {
        return isMoveCompensate;
    }

    public static void setMoveDegreeEnabled(boolean value) {
        sMoveDegreeEnabled = value;
    }

    public static boolean isMoveDegreeEnabled() {
        return sMoveDegreeEnabled;
    }

    public static void setTrimMemoryEnabled(boolean value) {
        sTrimMemoryEnabled = value;
    }

    public static boolean isTrimMemoryEnabled() {
        return sTrimMemoryEnabled;
    }

    public static void setLoadingDialogEnabled(boolean value) {
        sLoadingDialogEnabled = value;
    }

    public static boolean isLoadingDialogEnabled() {
        return sLoadingDialogEnabled;
    }

    public static void setLocaleInfo(String value) {
        sLocaleInfo = value;
    }

    public static void setLookBehindPageCount(int value) {
        sLookBehindPageCount = value;
    }

    public static void setLookAheadPageCount(int value) {
        sLookAheadPageCount = value;
    }

    public static int getPcCellX() {
        return sPcCellX;
    }

    public static void setPcCellX(int value) {
        sPcCellX = value;
    }

    public static int getPcCellY() {
        return sPcCellY;
    }

    static boolean getFollowTouchEnable() {
        return sFollowTouch;
    }

    static void setSmoothMaxScrollTime(int value) {
        sSmoothMaxScrollTime = value;
    }

    static void setSmoothMinScrollTime(int value) {
        sSmoothMinScrollTime = value;
    }

    public static void setDrawingDelayTime(int value) {
        sDrawingDelay = value;
    }

    /**
     * With the initial values this is 7 × 5 = 35.
     */
    public static int getPcCellXY() {
        return sPcCellX * sPcCellY;
    }

    public static void setClouldFolderDailogChecked(boolean value) {
        sClouldFolderDailogChecked = value;
    }

    public static void setDarwWallPaperSelfEnabled(boolean enable) {
        isDrawWallpaperSelfEnabled = enable;
    }

    public static void setSelfDrawAtScrollWallpaper(boolean selfDraw) {
        isSelfDrawAtScrollWallpaper = selfDraw;
    }

    public static void setDesktopBigDataStatistics(boolean enable) {
        isBigDataStatistics = enable;
    }

    public static boolean isDesktopBigDataStatistics() {
        return isBigDataStatistics;
    }

    public static void setMissedCallNotify(boolean enable) {
        isMissedCallNotify = enable;
    }

    public static void setNewMessageNotify(boolean enable) {
        isNewMessageNotify = enable;
    }

    public static void setNewEmailNotify(boolean enable) {
        isNewEmailNotify = enable;
    }

    public static void setNewHotTalkNotify(boolean enable) {
        isNewHotTalkNotify = enable;
    }

    public static void setNewUpdateNotify(boolean enable) {
        isNewUpdateNotify = enable;
    }

    public static boolean isChangeBadgeEnable() {
        return isChangeBadgeEnable;
    }

    public static void setOpenModeChangeBadgeEnable(boolean enable) {
        isOpenModeChangeBadgeEnable = enable;
    }

    public static boolean isOpenModeChangeBadgeEnable() {
        return isOpenModeChangeBadgeEnable;
    }

    public static void setLauncherPmqosEnabled(boolean enabled) {
        isLauncherPmqosEnabled = enabled;
    }

    public static boolean isSupportFolderApptextShadow() {
        return isSupportFolderApptextShadow;
    }

    public static boolean isSupportFolderAddApptextShadow() {
        return isSupportFolderAddApptextShadow;
    }

    public static boolean isSupportWorkspaceApptextShadow() {
        return isSupportWorkspaceApptextShadow;
    }

    public static void setNewThemeNotify(boolean enabled) {
        isNewThemeNotify = enabled;
    }

    public static void setNewEspaceNotify(boolean enabled) {
        isNewEspaceNotify = enabled;
    }

    public static void setIsInstalledHiFolder(boolean installed) {
        sIsInstalledHiFolder = installed;
    }

    public static void setShowCountOfMobile(int num) {
        Settings.sShowCountOfMobile = num;
    }

    public static void setLandShowCountOfCockpitControl(int num) {
        Settings.sLandShowCountOfCockpitControl = num;
    }

    public static void setMaxPortDockNumWhenCockpitShown(int num) {
        Settings.sMaxPortDockNumWhenCockpitShown = num;
    }

    public static int getMaxPortDockNumWhenCockpitShown() {
        return sMaxPortDockNumWhenCockpitShown;
    }

    public static int getLandShowCountOfCockpitControl() {
        return sLandShowCountOfCockpitControl;
    }

    public static int getShowCountOfMobile() {
        return sShowCountOfMobile;
    }

    /**
     * These raw getters return the stored values, including -1 for unset, without the defaults
     * that getMaxCountOfRecents and getShowCountOfRecents apply.
     */
    public static int getRealLandShowCountOfRecents() {
        return sLandShowCountOfRecents;
    }

    public static int getRealMaxCountOfRecents() {
        return sMaxCountOfRecents;
    }

    public static int getRealPortShowCountOfRecents() {
        return sPortShowCountOfRecents;
    }

    /**
     * The raw flag, without the two-panel check that isPadProductivityDockEnable adds.
     */
    public static boolean isProductivityDockEnable() {
        return sIsProductivityDockEnable;
    }

    public static boolean isProductivityShowMoreEnable() {
        return sIsProductivityShowMoreEnable;
    }

    public static boolean isUseReflectionDock() {
        return isUseReflectionDock;
    }

    public static long getLastShowCardDialogTime() {
        return sLastShowCardDialogTime;
    }

    public static int getShowCardDialogCount() {
        return sShowCardDialogCount;
    }

    public static int getShowWisdomLayoutDialogCount() {
        return sShowWisdomLayoutDialogCount;
    }

    public static boolean getIfCardFolderGuideDialogHasShowed() {
        return Settings.isCardFolderGuideDialogShowed;
    }

    public static int getStackBackGroundColor() {
        return sStackBackGroundColor;
    }

    public static long getLastReportEmptyCellTime() {
        return sLastReportEmptyCellTime;
    }

    public static boolean getTransPageEnabled() {
        return sTransPageEnabled;
    }

    public static void setTransPageEnable(boolean transPageEnabled) {
        Settings.sTransPageEnabled = transPageEnabled;
    }

    /**
     * is enhanced lite device
     *
     * @return boolean
     */
    public static boolean isEnhancedLiteDevice() {
        // Fixed when the class loads; see IS_EMUI_ENHANCED_LITE.
        return IS_EMUI_ENHANCED_LITE;
    }
}
