package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.constants.SystemSwitchType;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.SystemSwitchIcon;
import com.huawei.android.launcher.abilityform.view.observer.EyeComfortModeObserver;
import com.huawei.android.launcher.abilityform.view.observer.ObserverItem;
import com.huawei.android.launcher.abilityform.view.observer.RingVibrateSilentModeObserver;
import com.huawei.android.launcher.abilityform.view.observer.ZenModeObserver;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.HashMap;
import java.util.Locale;

/**
 * System switch listener utils
 */
public class SystemSwitchUtilsManager {
    /**
     * Read once when the class loads, defaulting to false; a later property change is not seen by
     * this process.
     */
    public static final boolean IS_SUPPORT_SYSTEMSWITCH = SystemPropertiesEx
            .getBoolean("hw.launcher.show_system_shortcut", false);
    /**
     * All three maps are keyed by switch type 0, 1 or 2.
     */
    private static final HashMap<Integer, ContentObserver> SWITCH_OBSERVER_MAP = new HashMap();
    private static final HashMap<Integer, BaseSystemSwitchUtils> SWITCH_UTIL_MAP = new HashMap();
    private static final HashMap<Integer, BaseSystemSwitchHelper> SWITCH_HELPER_MAP = new HashMap();

    static {
        // Handler() binds to the looper of the thread that first loads this class and throws if
        // that thread has none. The class must therefore be first touched on a looper thread.
        Handler handler = new Handler();
        EyeComfortModeObserver eyeComfortModeObserver = new EyeComfortModeObserver(handler);
        SWITCH_OBSERVER_MAP.put(0, eyeComfortModeObserver);
        ZenModeObserver zenModeObserver = new ZenModeObserver(handler);
        SWITCH_OBSERVER_MAP.put(1, zenModeObserver);
        RingVibrateSilentModeObserver ringVibrateObserver = new RingVibrateSilentModeObserver(handler);
        SWITCH_OBSERVER_MAP.put(2, ringVibrateObserver);
        // Only observers that also implement ObserverItem get init().
        for (ContentObserver observer : SWITCH_OBSERVER_MAP.values()) {
            if (observer instanceof ObserverItem) {
                ObserverItem item = (ObserverItem) observer;
                item.init();
            }
        }
    }

    /**
     * get system switch listener by type
     *
     * @param switchType type in SystemSwitchType
     * @return target switch listener
     */
    public static ContentObserver getSwitchObserver(int switchType) {
        // Returns null for any type other than 0, 1 or 2.
        return SWITCH_OBSERVER_MAP.get(switchType);
    }

    /**
     * get system switch util by type
     *
     * @param context    the context
     * @param switchType type in SystemSwitchType
     * @return target switch util
     */
    public static BaseSystemSwitchUtils getSwitchUtil(Context context, int switchType) {
        // One util is kept per type for the life of the process. An unknown type caches null, so
        // later calls for it return null without logging again.
        if (SWITCH_UTIL_MAP.containsKey(switchType)) {
            return SWITCH_UTIL_MAP.get(switchType);
        }
        BaseSystemSwitchUtils utils = null;
        switch (switchType) {
            case 0:
                utils = new EyeComfortSysSwitchUtils();
                break;
            case 1:
                utils = new ZenModeSysSwitchUtils();
                break;
            case 2:
                // The type 2 util keeps the context passed on the first call for that type.
                utils = new RingSilenceVibrateSysSwitchUitls(context);
                break;
            default:
                Logger.err("SystemSwitchListUtils", "can not resolve the type");
                break;
        }
        SWITCH_UTIL_MAP.put(switchType, utils);
        return utils;
    }

    /**
     * handle switch icon click event
     *
     * @param context    the context
     * @param switchIcon the target switch icon
     */
    public static void handleClickEventForSwitchIcon(Context context, SystemSwitchIcon switchIcon) {
        if (context == null || switchIcon == null) {
            return;
        }
        if (!(switchIcon.getInfo() instanceof SystemSwitchInfo)) {
            return;
        }
        SystemSwitchInfo switchInfo = (SystemSwitchInfo) switchIcon.getInfo();
        if (switchInfo == null) {
            return;
        }
        // Ignore clicks from the form combination container while the launcher is in edit mode
        if (switchInfo.getContainerType() == -106
                && Launcher.getLauncher().isInEditMode()) {
            Logger.info("SystemSwitchListUtils", "click switch icon in form combination return as edit mode");
            return;
        }
        BaseSystemSwitchUtils utils = SystemSwitchUtilsManager.getSwitchUtil(context, switchInfo.getSystemSwitchType());
        if (utils == null) {
            return;
        }
        utils.handleSwitchClickEvent(context, switchIcon);
    }

    /**
     * set the switch icon
     *
     * @param context    the context
     * @param switchIcon the target switch icon
     * @param info       the system switch info
     */
    public static void setIconForSwitch(Context context, SystemSwitchIcon switchIcon, SystemSwitchInfo info) {
        if (context == null || switchIcon == null || info == null) {
            return;
        }
        BaseSystemSwitchUtils utils = SystemSwitchUtilsManager.getSwitchUtil(context, info.getSystemSwitchType());
        if (utils == null) {
            return;
        }
        // The refresh flag is set before the util updates the icon.
        switchIcon.setIsNeedRefreshIcon(true);
        utils.setIconForSwitch(context, switchIcon);
    }

    /**
     * set title
     *
     * @param context    context
     * @param switchIcon SystemSwitchIcon
     * @param info       SysSwitchInfo
     */
    public static void setTitleForSwitch(Context context, SystemSwitchIcon switchIcon, SystemSwitchInfo info) {
        if (context == null || switchIcon == null || info == null) {
            return;
        }
        // The title is stored on info as well as shown, so later reads of info see the same text.
        String title = SystemSwitchUtilsManager.getTitle(context, info.getSystemSwitchType(), info);
        info.setTitle(title);
        switchIcon.setText(title);
    }

    /**
     * calculate and init  the system switch will be handled in launcher
     *
     * @param context context
     */
    public static void initSystemSwitchAvailability(Context context) {
        // A type whose util is null keeps its previous availability. The system group built in
        // ShortcutListUtils lists only the types marked available here.
        BaseSystemSwitchUtils eyeComfortUtil = getSwitchUtil(context, 0);
        if (eyeComfortUtil != null) {
            SystemSwitchType.setSystemSwitchAvailability(0,
                    eyeComfortUtil.isSystemSwitchAvailable());
        }
        BaseSystemSwitchUtils zenModeUtil = getSwitchUtil(context, 1);
        if (zenModeUtil != null) {
            SystemSwitchType.setSystemSwitchAvailability(1,
                    zenModeUtil.isSystemSwitchAvailable());
        }
        BaseSystemSwitchUtils ringVibrateUtil = getSwitchUtil(context, 2);
        if (ringVibrateUtil != null) {
            SystemSwitchType.setSystemSwitchAvailability(2,
                    ringVibrateUtil.isSystemSwitchAvailable());
        }
        Logger.info("SystemSwitchListUtils",
                String.format(Locale.ENGLISH, " isSupportEyeComfortMode %b, isSupportZenMode %b, isSupportRingMode: %b",
                        SystemSwitchType.isSystemSwitchAvailable(0),
                        SystemSwitchType.isSystemSwitchAvailable(1),
                        SystemSwitchType.isSystemSwitchAvailable(2)));
    }

    /**
     * get title for switch
     *
     * @param context           the context
     * @param systemSwitchtype  the type in SystemSwitchType
     * @param systemSwitchInfo  the system Switch info
     * @return the title, or an empty string if the type is unknown
     */
    public static String getTitle(Context context, int systemSwitchtype, SystemSwitchInfo systemSwitchInfo) {
        // An unknown type gives "" rather than null.
        BaseSystemSwitchUtils systemSwitchUtils = getSwitchUtil(context, systemSwitchtype);
        return systemSwitchUtils == null ? "" : systemSwitchUtils.getTitle(context, systemSwitchInfo);
    }
}
