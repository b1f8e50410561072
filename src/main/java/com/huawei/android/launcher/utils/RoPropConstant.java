package com.huawei.android.launcher.utils;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * The launcher's switches and limits taken from system properties, read once when the class
 * loads. A device tunes them in its build; each default is what a plain phone uses.
 */
public final class RoPropConstant {
    private static final String PREFIX = "hw_mc.launcher.";

    // ---- Device kind and mode

    /**
     * A device of the tablet kind.
     */
    public static final boolean IS_TABLET = "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", ""));

    /**
     * The device runs in factory (test) mode.
     */
    public static final boolean IS_FACTORY_MODE = "factory".equals(SystemPropertiesEx.get("ro.runmode", "normal"));

    /**
     * A foldable whose unfolded screen shows two pages side by side.
     */
    public static final boolean FOLD_DEVICE_TWO_PANELS_ENABLE = bool("fold_two_panels_enable", false);

    /**
     * The light edition of the system, with simpler effects.
     */
    public static final boolean IS_EMUI_LITE = bool("emui_lite", false);

    /**
     * Curved screen sides: "0" for none, else the side widths, comma separated.
     */
    public static final String SIDE_DISPLAY = SystemPropertiesEx.get("ro.config.hw_curved_side_disp", "0");

    /**
     * Corner radius of the screen; "" when the device gives none.
     */
    public static final String FILLET_RADIUS_SIZE = SystemPropertiesEx.get("ro.config.fillet_radius_size", "");

    /**
     * Corner radius of a foldable's main screen; "" to use FILLET_RADIUS_SIZE.
     */
    public static final String MAIN_SCREEN_RADIUS_SIZE = str("main_screen_radius_size", "");

    public static final boolean IS_HW_MULTIWINDOW_SUPPORTED = bool("multiwindow_supported", true);

    public static final boolean IS_SUPPORT_INSTALL_IN_SD = bool("install_in_sd", false);

    public static final boolean IS_PAD_SUPPORT_FLASHLIGHT = bool("pad_support_flashlight", false);

    public static final boolean IS_SUPPORT_LIGHT_STRAP_CASE = bool("light_strap_case", false);

    /**
     * Eye-comfort display support, nonzero when present.
     */
    public static final int SMART_DISPLAY_ENABLE = integer("smart_display_enable", 0);

    // ---- Animations and effects

    /**
     * A device that gets simplified animations.
     */
    public static final boolean LOW_PERF_ANIM = bool("low_perf_anim", false);

    /**
     * 0 for full animations; higher levels leave some out.
     */
    public static final int LAUNCHER_ANIM_LEVEL = integer("anim_level", 0);

    public static final boolean ENABLE_APP_LAUNCH_ANIMATION = bool("app_launch_anim", true);

    public static final boolean IS_FORCE_ENABLE_APP_LAUNCH_ANIMATION = bool("force_app_launch_anim", false);

    public static final boolean IS_FORCE_FULL_ANIM_ENABLE = bool("force_full_anim", false);

    /**
     * Window corners stay square during app launch animations.
     */
    public static final boolean IS_ENABLE_APP_LAUNCH_ANIM_RIGHT_ANGLE = bool("app_launch_anim_right_angle", false);

    public static final boolean IS_OPEN_CLOSE_WALLPAPER_ANIM_ENABLE = bool("open_close_wallpaper_anim", false);

    public static final boolean IS_USE_SOFTLIGHT_ANIM = bool("softlight_anim", false);

    public static final boolean SUPER_LITE_BACK_TO_ICON_ANIM_OPEN = bool("super_lite_back_to_icon_anim", false);

    public static final boolean IS_MOTION_BLUR_ENABLE = bool("motion_blur", false);

    public static final boolean IS_SUPPORT_GLOBAL_BLUR = bool("global_blur", false);

    public static final boolean IS_SUPPORT_PARTIAL_BLUR = bool("partial_blur", false);

    public static final boolean IS_MATERIAL_EFFECT_ENABLE = bool("material_effect", false);

    public static final boolean IS_G2_DISABLE = SystemPropertiesEx.getBoolean("hw_mc.launcher.g2_disable", false);

    public static final boolean IS_EXTEND_TRANSPARENCY_FOR_FOLDER_DARK_BACKGROUND =
        bool("folder_dark_background_transparency", false);

    /**
     * Shortest follow-up animation after a swipe, in ms; only 400 to 700 are honoured.
     */
    public static final long FOLLOW_UP_ANIMATION_MIN_DURATION = longValue("follow_up_anim_min_duration", 400L);

    /**
     * Follow-up animation on a lite device, in ms.
     */
    public static final long FOLLOW_UP_LITE_DURATION = longValue("follow_up_lite_duration", 300L);

    // ---- Home screen and settings

    public static final boolean USE_DYNAMIC_LAYOUT = bool("dynamic_layout", false);

    public static final boolean IS_ICON_ZOOM_ENABLE = bool("icon_zoom", true);

    public static final boolean IS_CARD_FOLDER_ENABLE = bool("card_folder", true);

    /**
     * The cycle-scroll setting keeps its value when settings are reset.
     */
    public static final boolean IS_LAUNCHER_SETTING_CYCLE_KEEP = bool("setting_cycle_keep", false);

    public static final boolean IS_LAUNCHER_FORCE_HIDE_SOFT = bool("force_hide_soft_input", false);

    public static final boolean IS_MULTI_TOUCH_UPGLIDE_IGNORE_SWITCH = bool("multi_touch_upglide_ignore", false);

    public static final boolean IS_QUICK_SWITCH_FORCE_ENABLE = bool("quick_switch_force", false);

    public static final boolean IS_OTA_CHANGE_THEME = bool("ota_change_theme", false);

    public static final boolean IS_DELETE_USER_OLD_HOME_WIDGET = bool("delete_old_home_widget", false);

    public static final boolean IS_UNINSTALLABLE_HWREAD_APP = bool("uninstallable_read_app", false);

    /**
     * Recents hide the memory line.
     */
    public static final boolean HIDE_MEMORY_INFO = bool("hide_memory_info", false);

    public static final boolean IS_HISEARCH_CLOSEABLE = bool("hisearch_closeable", false);

    public static final boolean DEVICE_SUPPORT_HISEARCH_FOLLOW_HAND = bool("hisearch_follow_hand", false);

    /**
     * Delay before the home content comes back after search opens, in ms.
     */
    public static final long LAUNCHER_CONTENT_RESET_DELAY_TIME = longValue("content_reset_delay", 1000L);

    /**
     * Redraws of the calendar icon allowed in its update hour.
     */
    public static final int CALENDER_UPDATE_LIMIT = integer("calendar_update_limit", 2);

    public static final int COMBINATION_SHORTCUT_COUNT_LIMIT = integer("combination_shortcut_limit", 10);

    public static final boolean IS_WISDOM_LAYOUT_ENABLE = bool("wisdom_layout", true);

    public static final boolean IS_WISDOM_LAYOUT_COLOR_ENABLE = bool("wisdom_layout_color", true);

    public static final boolean IS_WISDOM_LAYOUT_CLASSIFY_ENABLE = bool("wisdom_layout_classify", true);

    /**
     * Cards that the smart layout may add.
     */
    public static final int WISDOM_LAYOUT_ADD_FORM_NUM = integer("wisdom_layout_add_form_num", 6);

    // ---- Service cards (ability forms)

    public static final boolean IS_ABILITY_FORM_ENABLE =
        SystemPropertiesEx.getBoolean("hw_mc.launcher.ability_form_enable", true);

    public static final boolean IS_ADAPT_ABILITY_FORM_GRID_LAYOUT = bool("ability_form_grid_layout", false);

    public static final boolean IS_ENABLE_WIDGET_TO_FORM_ADJUST_STRATEGY = bool("widget_to_form_adjust", false);

    public static final boolean IS_ENABLE_WIDGET_TO_FORM_PLACE_SPACE_STRATEGY = bool("widget_to_form_place_space", false);

    /**
     * Lets the provider's debug-only call methods run.
     */
    public static final boolean DEBUG_CALL_METHOD = bool("debug_call_method", false);

    /**
     * Fewest cards allowed on the home screen; a user's limit never goes below it.
     */
    public static final int ABILITY_FORM_LIMITS = integer("ability_form_limits", 30);

    /**
     * Delay before visible cards are told to refresh, in ms.
     */
    public static final long ABILITY_FORM_REFRESH_DELAY_TIME = longValue("ability_form_refresh_delay", 500L);

    /**
     * Cards are released in the background only when there are more than this many.
     */
    public static final int ABILITY_FORM_RELEASE_FORM_MIN_NUMBER = integer("ability_form_release_min_number", 10);

    /**
     * Shortest time between two releases of cards, in ms.
     */
    public static final long ABILITY_FORM_RELEASE_LATEST_TIMER = longValue("ability_form_release_timer", 180000L);

    /**
     * Delay before released cards are asked for again after the home screen shows, in ms.
     */
    public static final long ABILITY_FORM_RESTORE_ACQUIRE_TIME = longValue("ability_form_restore_time", 500L);

    /**
     * Neighbour pages on each side whose cards come back with the current page's.
     */
    public static final int ABILITY_RESTORE_SCREENS = integer("ability_restore_screens", 1);

    /**
     * Cards up to this many are all asked for at once; more go page by page.
     */
    public static final int REQUEST_FORM_MAX_LIMIT = integer("request_form_max_limit", 20);

    /**
     * Pages in the first batch of card requests; 0 for the current page alone.
     */
    public static final int FIRST_REQUEST_SCREEN_BATCH = integer("first_request_screen_batch", 1);

    /**
     * Pages, per panel, in each batch of card updates.
     */
    public static final int ENABLE_FORM_UPDATE_SCREEN_BATCH = integer("form_update_screen_batch", 1);

    /**
     * Delay between batches of card requests, in ms.
     */
    public static final long FORM_REQUEST_DELAY_TIME_WITH_BATCH = longValue("form_request_batch_delay", 100L);

    /**
     * Shortest time between two automatic turns of a card stack, in seconds.
     */
    public static final int FORM_STACK_AUTO_SWITCH_INTERNAL = integer("form_stack_auto_switch_interval", 30);

    /**
     * Further apps whose cards the card filter offers, comma separated.
     */
    public static final String SUPPORT_FORM_FILTER_BUNDLE_LIST = str("form_filter_bundles", "");

    private static final boolean IS_FORM_STACK_ENABLE = bool("form_stack", true);

    private static final boolean IS_FORM_COMBINATION_ENABLE = bool("form_combination", true);

    private RoPropConstant() {
    }

    /**
     * Cards can be stacked into one place.
     */
    public static boolean isSupportFormStack() {
        return IS_ABILITY_FORM_ENABLE && IS_FORM_STACK_ENABLE;
    }

    /**
     * Cards can be combined with app shortcuts.
     */
    public static boolean isSupportFormCombination() {
        return IS_ABILITY_FORM_ENABLE && IS_FORM_COMBINATION_ENABLE;
    }

    /**
     * Apps may be preloaded before the user opens them; read on each call, as it may change.
     */
    public static boolean isAppPreloadEnable() {
        return SystemPropertiesEx.getBoolean(PREFIX + "app_preload", false);
    }

    private static boolean bool(String name, boolean def) {
        return SystemPropertiesEx.getBoolean(PREFIX + name, def);
    }

    private static int integer(String name, int def) {
        return SystemPropertiesEx.getInt(PREFIX + name, def);
    }

    private static long longValue(String name, long def) {
        return SystemPropertiesEx.getInt(PREFIX + name, (int) def);
    }

    private static String str(String name, String def) {
        return SystemPropertiesEx.get(PREFIX + name, def);
    }
}
