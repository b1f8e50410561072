/*
 * Loads launcher defaults from an XML file whose root element is launcher_config and applies the
 * text of each entry to launcher settings or to static fields here. A static table maps each
 * config name to a preference name and a setter. readDefaultConfig walks the start tags, reads the
 * name from attribute 0 and asks checkConfigInfo whether to apply it. Once sIsReadDefaultConfig is
 * set, a value is applied only on reset="true", on a preference missing from existConfig, or on an
 * out-of-range drawer layout index. readCloudFolderDefaultConfig is a separate pass that reads
 * only the two folder flags and the folder host.
 */
package com.huawei.android.launcher.settings;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Xml;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.cota.RegionalPhoneManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All state is static and the class is never instantiated here, so the readers and the getters
 * share the same fields across the process.
 */
public class ConfigSettings {
    private static final String CLOUD_FOLDER_HOST = "config_CloudFolderHost";

    private static final String CLOUD_FOLDER_ENABLED = "config_CloudFolderEnabled";

    private static final String CONTINUITY_FOLDER_ENABLED = "config_ContinuityFolderEnabled";

    private static final String TAG = "ConfigSettings";

    /**
     * Switches checkConfigInfo from applying every value to applying only values that are reset,
     * newly added or invalid; it is false until setIsReadDefaultConfig(true) is called.
     */
    private static boolean sIsReadDefaultConfig;

    /**
     * Keyed by the XML config name; the static block below fills it once at class load, and each
     * entry holds the preference name used by isAddNewConfig and the setter that applies the text.
     */
    private static final Map<String, ConfigItem> CONFIG_MAP = new HashMap<String, ConfigItem>(128);

    /**
     * These three fields can be written both by readCloudFolderDefaultConfig and, through their
     * table entries, by readDefaultConfig; whichever runs later wins.
     */
    private static boolean sIsCloudFolderEnabled = false;

    private static boolean sIsContinuityFolderEnabled = false;

    private static String sCloudFolderHost = null;

    static {
        // Boolean entries use Boolean.valueOf, so only "true" in any letter case gives true; any
        // other text, including "1" or "yes", gives false.
        initConfigItem("config_missedCallNotifyEnabled", "MISSED_CALL_NOTIFY_ENABLED",
                (value) -> Settings.setMissedCallNotify(Boolean.valueOf(value)));

        initConfigItem("config_newMessageNotifyEnabled", "NEW_MESSAGE_NOTIFY_ENABLED",
                (value) -> Settings.setNewMessageNotify(Boolean.valueOf(value)));

        initConfigItem("config_newEmailNotifyEnabled", "NEW_EMAIL_NOTIFY_ENABLED",
                (value) -> Settings.setNewEmailNotify(Boolean.valueOf(value)));

        initConfigItem("config_newHotTalkNotifyEnabled", "NEW_HOTTALK_NOTIFY_ENABLED",
                (value) -> Settings.setNewHotTalkNotify(Boolean.valueOf(value)));

        initConfigItem("config_changeNewUpdateIconEnabled", "NEW_UPDATE_NOTIFY_ENABLED",
                (value) -> Settings.setNewUpdateNotify(Boolean.valueOf(value)));

        // An empty preference name is not null, so isAddNewConfig still looks it up in existConfig
        // exactly as given.
        initConfigItem("config_pmqosEnabled", "",
                (value) -> Settings.setLauncherPmqosEnabled(Boolean.valueOf(value)));

        initConfigItem("config_newThemeNotifyEnabled", "NEW_THEME_NOTIFY_ENABLED",
                (value) -> Settings.setNewThemeNotify(Boolean.valueOf(value)));

        initConfigItem("config_newEspaceNotifyEnabled", "NEW_ESPACE_NOTIFY_ENABLED",
                (value) -> Settings.setNewEspaceNotify(Boolean.valueOf(value)));

        initConfigItem("config_changeBadgeEnabled", "CHANGE_BADGE_ENABLED",
                (value) -> Settings.setChangeBadgeEnable(Boolean.valueOf(value)));

        initConfigItem("config_changeBadgeWithOpenModeEnabled", "CHANGE_BADGE_OPENMODE_ENABLED",
                (value) -> Settings.setOpenModeChangeBadgeEnable(Boolean.valueOf(value)));

        initConfigItem("config_drawWallPaperSelf", "DRAW_WALLPAPER_SELF_ENABLED",
                (value) -> Settings.setDarwWallPaperSelfEnabled(Boolean.valueOf(value)));

        initConfigItem("config_selfDrawAtScrollWallpaper", "SELF_DRAW_AT_SCROLL_WALLPAPER",
                (value) -> Settings.setSelfDrawAtScrollWallpaper(Boolean.valueOf(value)));

        initConfigItem("config_moveCompensateEnabled", "MOVE_COMPENSATE_ENABLED",
                (value) -> Settings.setIsMoveCompensate(Boolean.valueOf(value)));

        initConfigItem("config_moveDegreeEnabled", "MOVE_DEGREE_ENABLED",
                (value) -> Settings.setMoveDegreeEnabled(Boolean.valueOf(value)));

        // Unlike the integer entries, this one passes 0.4f to string2Float alongside the text.
        initConfigItem("config_significantMoveThreshold", "SIGNIFICANT_MOVE_THRESHOLD",
                (value) -> Settings.setSignificantMoveThreshold(DataProcessUtil.string2Float(value, 0.4f)));

        initConfigItem("config_trimMemoryEnabled", "TRIM_MEMORY_ENABLED",
                (value) -> Settings.setTrimMemoryEnabled(Boolean.valueOf(value)));

        initConfigItem("config_loadingDialogEnabled", "LOADING_DIALOG_ENABLED",
                (value) -> Settings.setLoadingDialogEnabled(Boolean.valueOf(value)));

        initConfigItem("config_lookBehindPageCount", "LOOK_BEHIND_PAGE_COUNT",
                (value) -> Settings.setLookBehindPageCount(DataProcessUtil.string2Int(value)));

        initConfigItem("config_lookAheadPageCount", "LOOK_AHEAD_PAGE_COUNT",
                (value) -> Settings.setLookAheadPageCount(DataProcessUtil.string2Int(value)));

        initConfigItem("config_snapVelocity", "SNAP_VELOCITY",
                (value) -> Settings.setSnapVelocity(DataProcessUtil.string2Int(value)));

        initConfigItem("config_touchSlop", "TOUCH_SLOP",
                (value) -> Settings.setTouchSlop(DataProcessUtil.string2Int(value)));

        initConfigItem("config_pagingTouchSlop", "PAGING_TOUCH_SLOP",
                (value) -> Settings.setPagingTouchSlop(DataProcessUtil.string2Int(value)));

        initConfigItem("config_minimumSnapVelocity", "MINIMUM_SNAP_VELOCITY",
                (value) -> Settings.setMinimumSnapVelocity(DataProcessUtil.string2Int(value)));

        initConfigItem("config_maximumSnapVelocity", "MAXIMUM_SNAP_VELOCITY",
                (value) -> Settings.setMaximumSnapVelocity(DataProcessUtil.string2Int(value)));

        initConfigItem("config_DesktopScreenNum", "DESKTOP_SCREENS_UNIHOME",
                (value) -> Settings.setDefaultDesktopLayoutCell("DESKTOP_SCREENS_UNIHOME",
                        DataProcessUtil.string2Int(value)));

        initConfigItem("config_DesktopDrawerScreenNum", "DESKTOP_SCREENS_DRAWER",
                (value) -> Settings.setDefaultDesktopLayoutCell("DESKTOP_SCREENS_DRAWER",
                        DataProcessUtil.string2Int(value)));

        // Writes the static flag directly instead of a Settings setter, so the result is read back
        // through isCloudFolderEnabled.
        initConfigItem("config_CloudFolderEnabled", "", (value) -> sIsCloudFolderEnabled = Boolean.valueOf(value));

        initConfigItem("config_ContinuityFolderEnabled", "",
                (value) -> sIsContinuityFolderEnabled = Boolean.valueOf(value));

        initConfigItem("config_CloudFolderHost", "", (value) -> sCloudFolderHost = value);

        initConfigItem("config_DesktopDefaultScreen", "DESKTOP_DEFAULT",
                (value) -> Settings.setDefaultDesktopLayoutCell("DESKTOP_DEFAULT",
                        DataProcessUtil.string2Int(value)));

        initConfigItem("config_DesktopDrawerScreen", "DESKTOP_DEFAULT_DRAWER",
                (value) -> Settings.setDefaultDesktopLayoutCell("DESKTOP_DEFAULT_DRAWER",
                        DataProcessUtil.string2Int(value)));

        // Registered with a null setter: the name is known, so the tag is recognised and checked,
        // but doReadNormalConfig applies nothing for it.
        initConfigItem("config_DesktopNewSimpleScreen", "DESKTOP_DEFAULT_NEWSIMPLE", null);

        // One integer feeds both the current effect index and the index used on reset, so both
        // start from the same configured value.
        initConfigItem("config_DefaultEffectIndex", "EFFECT_IDEX", (value) -> {
            final int effectIdex = DataProcessUtil.string2Int(value);
            Settings.setEffectIdex(effectIdex);
            Settings.setResetEffectIndex(effectIdex);
        });

        initConfigItem("config_drawdelay", "DRAW_DELAY",
                (value) -> Settings.setDrawingDelayTime(DataProcessUtil.string2Int(value)));

        initConfigItem("config_followTouch", "FOLLOW_TOUCH",
                (value) -> Settings.setFollowTouchEnable(Boolean.valueOf(value)));

        initConfigItem("config_orientation_enabled", "ORIENTATION_ENABLED",
                (value) -> Settings.setOrientationEnable(Boolean.valueOf(value)));

        initConfigItem("config_transPageEnabled", "TRANS_PAGE_ENABLED",
                (value) -> Settings.setTransPageEnable(Boolean.valueOf(value)));

        initConfigItem("config_desktopCellsOptionItems", "DESKTOP_LAYOUT_CELLS",
                (value) -> Settings.setDesktopLayoutCellsByConfig(value));

        initConfigItem("config_AutoAlignFolders", "AUTO_ALIGN_FOLDERS",
                (value) -> Settings.setAutoAlignFolders(value));

        initConfigItem("config_cellsDefaultLayoutIndex", "DEFAULT_DESKTOP_LAYOUT_INDEX",
                (value) -> Settings.setDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_INDEX",
                        DataProcessUtil.string2Int(value)));

        initConfigItem("config_cellsDrawerLayoutIndex", "DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX",
                (value) -> Settings.setDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX",
                        DataProcessUtil.string2Int(value)));

        initConfigItem("config_BigDataStatistics", "DESKTOP_BIG_DATA_STATISTICS",
                (value) -> Settings.setDesktopBigDataStatistics(Boolean.valueOf(value)));

        // The same text enables or disables both the normal and the simple cycle scroll.
        initConfigItem("config_scrollCycleEnable", "CYCLE_SCROLL_ENABLE", (value) -> {
            Settings.setCycleScrollEnable(Boolean.valueOf(value));
            Settings.setSimpleCycleScrollEnable(Boolean.valueOf(value));
        });

        initConfigItem("config_InstalledAppNotPlaceOnHomeScreen", "INSTALLED_APP_NOT_PLACED_ON_HOMESCREEN",
                (value) -> Settings.setInstalledAppNotPlaceOnHomeScreen(Boolean.valueOf(value)));

        // A semicolon is prepended before storing, so "a;b" is stored as ";a;b".
        initConfigItem("config_CustWidgetOrder", "", (value) -> Settings.setCustWidgetOrder(";" + value));

        initConfigItem("config_CloudFolderDialogChecked", "CLOUD_FOLDER_DIALOG_CHECKED",
                (value) -> Settings.setClouldFolderDailogChecked(Boolean.valueOf(value)));

        initConfigItem("config_opaqueNaviBarWhenLand", "OPAQUE_NAVI_BAR_WHEN_LAND",
                (value) -> Settings.setOpaqueNaviBarWhenLand(Boolean.valueOf(value)));

        initConfigItem("config_setAutoRotateDefaultOn", "",
                (value) -> Settings.setAutoRotateDefaultOn(Boolean.valueOf(value)));

        initConfigItem("config_maxCountOfRecents", "MAX_COUNT_OF_RECENTS",
                (value) -> Settings.setMaxCountOfRecents(DataProcessUtil.string2Int(value)));

        initConfigItem("config_landshowCountOfRecents", "LAND_SHOW_COUNT_OF_RECENTS",
                (value) -> Settings.setLandShowCountOfRecents(DataProcessUtil.string2Int(value), false));

        initConfigItem("config_portShowCountOfRecents", "PORT_SHOW_COUNT_OF_RECENTS",
                (value) -> Settings.setPortShowCountOfRecents(DataProcessUtil.string2Int(value), true));

        // Method references are used where the Settings setter already takes the raw String, so
        // the text is passed through unparsed.
        initConfigItem("config_AppLauncherWallpaperAnim", "APP_LAUNCH_WALLPAPER_ANIM",
                Settings::setLauncherWallpaperAnimPara);

        initConfigItem("config_AppExitWallpaperAnim", "APP_EXIT_WALLPAPER_ANIM", Settings::setExitWallpaperAnimPara);
    }

    /**
     * Replaces any earlier entry with the same config name, because HashMap.put overwrites.
     */
    private static void initConfigItem(String configName, String prefName, SettingSetter setter) {
        CONFIG_MAP.put(configName, new ConfigItem(configName, prefName, setter));
    }

    public static boolean isReadDefaultConfig() {
        return sIsReadDefaultConfig;
    }

    public static void setIsReadDefaultConfig(boolean isRead) {
        sIsReadDefaultConfig = isRead;
    }

    /**
     * Returns true when the value should be applied. If defaults are not yet marked as read, or
     * RegionalPhoneManager reports the startup guide case, every value is applied. Otherwise a
     * value is applied only when one of the checks below passes. The parser must sit on the
     * config's start tag so its attributes can be read.
     */
    private static boolean checkConfigInfo(Context context, XmlPullParser parser, Map existConfig, String configName) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "checkConfigInfo ReadConfigInfo config=%s", configName));

        if (sIsReadDefaultConfig && !RegionalPhoneManager.isRegionphoneInStartupguide(context)) {
            if (parser == null) {
                Logger.warn(TAG, "checkConfigInfo. parser is null.");
                return false;
            }

            final int attrCount = parser.getAttributeCount();
            // The loop starts at 1 because attribute 0 holds the config name that doReadOneConfig
            // reads; a reset attribute at any later position with value "true" (any case) forces
            // the value to apply.
            for (int i = 1; i < attrCount; i++) {
                if ("reset".equalsIgnoreCase(parser.getAttributeName(i)) &&
                        "true".equalsIgnoreCase(parser.getAttributeValue(i))) {
                    Logger.info(TAG, "ReadConfigInfo reset = true");
                    return true;
                }
            }

            // Lets an update introduce new keys: a config whose preference name is absent from
            // existConfig is applied even though other defaults were already read.
            if (isAddNewConfig(existConfig, configName)) {
                Logger.info(TAG, "ReadConfigInfo ota add new config");
                return true;
            }

            // For the drawer layout index only, an index that no longer fits the stored layout
            // list is overwritten with the configured default.
            if ("config_cellsDrawerLayoutIndex".equals(configName)) {
                return isDrawerLauncherLayoutIndexInValid();
            }
            Logger.info(TAG, "ReadConfigInfo return false");
            return false;
        }
        return true;
    }

    /**
     * Returns false for a null map, an empty name, a name not in CONFIG_MAP (such as
     * config_SuggestionApp) or a null preference name; otherwise it is true only when existConfig
     * lacks that preference key.
     */
    private static boolean isAddNewConfig(Map existConfig, String configName) {
        if (existConfig == null || TextUtils.isEmpty(configName)) {
            return false;
        }

        if (CONFIG_MAP.containsKey(configName) && CONFIG_MAP.get(configName).prefName != null) {
            return !existConfig.containsKey(CONFIG_MAP.get(configName).prefName);
        }
        return false;
    }

    /**
     * Counts the comma-separated entries of the stored layout list and compares the stored drawer
     * index with that count. For example, with "4x4,4x5,5x5" there are 3 entries, so index 2 is
     * valid and index 3 makes this return true.
     */
    private static boolean isDrawerLauncherLayoutIndexInValid() {
        try {
            final int layoutIndex = Settings.getDefaultDesktopLayoutCell("DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX");
            final String allLayouts = Settings.getDesktopLayoutCells();
            if (layoutIndex >= allLayouts.split(",").length) {
                Logger.err(TAG, String.format(Locale.ENGLISH, "Drawer layout index invalid! LayoutIndex=%d allLayouts=%s",
                        layoutIndex, allLayouts));
                return true;
            }
            return false;
        } catch (PatternSyntaxException e) {
            Logger.err(TAG, " isDrawerLauncherLayoutIndexInValid Exception = " + e.getMessage());
            return true;
        }
    }

    /**
     * A null item means the config name is not in CONFIG_MAP; returning here leaves the parser on
     * the start tag, and the main loop simply moves on.
     */
    private static void doReadNormalConfig(
            ConfigItem item, Context context, Map existConfig, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        if (item == null) {
            return;
        }
        final boolean isConfigValid = checkConfigInfo(context, parser, existConfig, item.configName);
        Logger.info(TAG, String.format(Locale.ENGLISH, "Read config. configName=%s legal=%b", item.configName, isConfigValid));

        // Advances past the start tag whatever the check decided. An element with text yields TEXT
        // here; an empty element yields END_TAG, so nothing is set.
        parser.next();
        if (parser.getEventType() == XmlPullParser.TEXT && isConfigValid) {
            if (item.setter != null) {
                item.setter.set(parser.getText());
            }
        }
    }

    /**
     * Reads the name from attribute 0 and sends the single list-valued key to parserSuggestionApp;
     * every other name goes through the CONFIG_MAP lookup.
     */
    private static void doReadOneConfig(Context context, Map existConfig, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        final String configName = parser.getAttributeValue(0);
        if ("config_SuggestionApp".equals(configName)) {
            // The suggestion list is parsed and stored only when the check passes, so a rejected
            // list leaves its child elements to be visited by the main loop instead.
            if (checkConfigInfo(context, parser, existConfig, "config_SuggestionApp")) {
                final String value = parserSuggestionApp(parser);
                Settings.setSuggestionApp(value);
            }
        } else {
            doReadNormalConfig(CONFIG_MAP.get(configName), context, existConfig, parser);
        }
    }

    /**
     * Returns early, with only a log line, if the context or path is null. Parse errors are logged
     * and not rethrown, so values applied before the error stay in effect and the rest of the file
     * is skipped.
     */
    public static void readDefaultConfig(Context context, Map existConfig, String filePath) {
        if (context == null || filePath == null) {
            Logger.info(TAG, "readDefaultConfig. Param illegal.");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "readDefaultConfig isReadDefaultConfig=%b",
                sIsReadDefaultConfig));

        // try-with-resources closes the file stream on every exit path, including the logged
        // exceptions below.
        try (InputStream in = new FileInputStream(filePath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Positions the parser at the launcher_config root before the loop; the loop then
            // reacts only to START_TAG events and ignores text and end tags.
            HideApiManager.beginDocument(parser, "launcher_config");
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    doReadOneConfig(context, existConfig, parser);
                }
            }
        } catch (FileNotFoundException e) {
            Logger.err(TAG, "readDefaultConfig. Resource error.");
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "readDefaultConfig. Resource illegal.");
        } catch (IOException e) {
            Logger.err(TAG, "readDefaultConfig. Unknown error.");
        }
    }

    /**
     * Joins the text of each child element of the current tag with ";". For example, children
     * holding "a", "" and "b" give "a;b", because empty values are skipped and a separator is
     * added only once something is already collected.
     */
    private static String parserSuggestionApp(XmlPullParser parser) {
        String suggestionApp = "";
        // The depth of the enclosing tag marks where to stop: the loop ends on the END_TAG that
        // comes back to this depth, which is the closing tag of the suggestion element itself.
        int outerDepth = parser.getDepth();
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > outerDepth) {
                if (type == XmlPullParser.START_TAG) {
                    // nextText reads the child's text and leaves the parser on the child's
                    // END_TAG, which is deeper than outerDepth, so the loop does not stop there.
                    final String value = parser.nextText();
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    if (!"".equals(suggestionApp)) {
                        suggestionApp = suggestionApp + ";";
                    }
                    suggestionApp += value;
                }
            }
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "parserSuggestionApp, Unknown config.");
        } catch (IOException e) {
            Logger.err(TAG, "parserSuggestionApp, Unknown resource.");
        } catch (Exception e) {
            Logger.err(TAG, "parserSuggestionApp. Unknown error.");
        }
        return suggestionApp;
    }

    /**
     * Handles only the two folder flags and the folder host; other names are ignored. Each value
     * needs a TEXT event right after the start tag, so an empty element leaves the current value
     * unchanged.
     */
    private static void readOneCloudFolderConfig(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        final String configName = parser.getAttributeValue(0);
        if (CLOUD_FOLDER_ENABLED.equals(configName)) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.TEXT) {
                // Boolean.parseBoolean turns only "true" (any case) into true, so other text
                // switches the flag off.
                sIsCloudFolderEnabled = Boolean.parseBoolean(parser.getText());
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "readOneCloudFolderConfig() isCloudFolderEnabled = %b", sIsCloudFolderEnabled));
            }
        } else if (CONTINUITY_FOLDER_ENABLED.equals(configName)) {
            handleContinuityFolderConfig(parser);
        } else if (CLOUD_FOLDER_HOST.equals(configName)) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.TEXT) {
                sCloudFolderHost = String.valueOf(parser.getText());
                Logger.info(TAG, String.format(Locale.ENGLISH, "sCloudFolderHost = %s", sCloudFolderHost));
            }
        }
    }

    /**
     * Applies the folder values with no checkConfigInfo gating, so they are read from the file on
     * every call, unlike the values in readDefaultConfig.
     */
    public static void readCloudFolderDefaultConfig(String filePath) {
        if (filePath == null) {
            return;
        }

        XmlPullParser parser = null;
        try (InputStream in = new FileInputStream(filePath)) {
            parser = Xml.newPullParser();
            parser.setInput(in, null);
            HideApiManager.beginDocument(parser, "launcher_config");
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    readOneCloudFolderConfig(parser);
                }
            }
        } catch (FileNotFoundException e) {
            Logger.err(TAG, "Read cloud folder config. Illegal res.");
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "Read cloud folder config. Illegal config.");
        } catch (IOException e) {
            Logger.err(TAG, "Read cloud folder config. Unknown config.");
        } finally {
            // Detaches the input from the parser after the stream has been closed;
            // XmlResourceParser instances are left as they are, and any failure here is only
            // logged.
            try {
                if (parser != null && !(parser instanceof XmlResourceParser)) {
                    parser.setInput(null);
                }
            } catch (Exception e) {
                Logger.warn(TAG, "readCloudFolderDefaultConfig Exception when release.");
            }
        }
    }

    /**
     * Catches its own parse errors, so a bad continuity value is logged without ending the read of
     * the remaining tags.
     */
    private static void handleContinuityFolderConfig(XmlPullParser parser) {
        try {
            parser.next();
            if (parser.getEventType() == XmlPullParser.TEXT) {
                sIsContinuityFolderEnabled = Boolean.parseBoolean(parser.getText());
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "handleContinuityFolderConfig() sIsContinuityFolderEnabled = %b",
                        sIsContinuityFolderEnabled));
            }
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "handleContinuityFolderConfig. Illegal config.");
        } catch (IOException e) {
            Logger.err(TAG, "handleContinuityFolderConfig. Unknown config.");
        }
    }

    public static boolean isCloudFolderEnabled() {
        return sIsCloudFolderEnabled;
    }

    public static boolean isContinuityFolderEnabled() {
        return sIsContinuityFolderEnabled;
    }

    /**
     * Applies one config value given as the raw element text; implemented by the lambdas and
     * method references in the static block, and a null setter means the value is read but not
     * applied.
     */
    interface SettingSetter {
        void set(String value);
    }
}
