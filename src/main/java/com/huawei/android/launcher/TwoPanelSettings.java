/*
 * Holds the process-wide two-panel switch in a static flag and keeps it in step with two stores:
 * the LAUNCHER_SETTINGS preference key dual_screen_enable and the secure system setting
 * dual_screen_layout_enable. setIsTwoPanelSwitchOn loads the flag at startup, preferring the
 * preference and falling back to the system setting. saveFoldScreenDualScreenDisplay writes both
 * stores, updates the flag and then notifies registered listeners. The query methods read the flag
 * back, and each assignment to the flag is followed by a call to
 * Settings.updateProductivityDockSwitch.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 双页模式开关相关内容
 */
public class TwoPanelSettings {
    /**
     * Listeners told of each saved value by saveFoldScreenDualScreenDisplay; the list is created
     * on first registration, so it stays null until then and readers null-check it.
     */
    private static List<IPanelSettingChangeListener> sChangeListeners;

    /**
     * Last loaded or saved switch value, false until one of the two writers sets it;
     * isFoldScreenDualScreenDisplay ignores it when FoldableState.isFoldDevice2 is true.
     */
    private static boolean sIsTwoPanelSwitchOn;

    /**
     * 方法说明：双页模式开关初始化
     * @param sharedPreferences LAUNCHER_SETTINGS的sharedPreferences
     */
    public static void setIsTwoPanelSwitchOn(SharedPreferences sharedPreferences) {
        // 双页功能未开启，直接置false
        if (!RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            // With the feature property off, no preference or system setting is read, and the
            // fragment and dock state are brought in line with the forced value.
            sIsTwoPanelSwitchOn = false;
            HomeMoreSettingsFragment.setmIsLastTwoPanelSwitch(false);
            Settings.updateProductivityDockSwitch();
            return;
        }
        // Without preferences there is nothing to read, so the flag keeps its previous value and
        // no dependent state is refreshed.
        if (sharedPreferences == null) {
            return;
        }
        // The empty default tells "never stored" apart from a stored true or false; only the empty
        // case falls through to the system setting below.
        String dualScreenEnable = sharedPreferences.getString("dual_screen_enable", "");
        if (!TextUtils.isEmpty(dualScreenEnable)) {
            // 折叠屏2.0上强制开启双页
            if (FoldableState.isFoldDevice2() && TextUtils.equals(dualScreenEnable, "false")) {
                // A stored false is rewritten as true, so the next load on this device type reads
                // true straight from the preference.
                sIsTwoPanelSwitchOn = true;
                sharedPreferences.edit().putString("dual_screen_enable", "true").apply();
            } else {
                // parseBoolean accepts only "true" in any case, so any other non-empty text,
                // including "1", gives false here, unlike the system-setting path.
                sIsTwoPanelSwitchOn = Boolean.parseBoolean(dualScreenEnable);
            }

            HomeMoreSettingsFragment.setmIsLastTwoPanelSwitch(sIsTwoPanelSwitchOn);
            Settings.updateProductivityDockSwitch();
            return;
        }
        // 偏好值为空时，从系统settings读取
        final Context providerContext = LauncherProvider.getProviderContext();
        if (providerContext == null) {
            Logger.err("TwoPanelSettings", "isFoldScreenDualScreenDisplay, context is null");
            Settings.updateProductivityDockSwitch();
            return;
        }
        // Reads the copy that saveFoldScreenDualScreenDisplay mirrors into the secure settings.
        String enabled = android.provider.Settings.Secure.getString(providerContext.getContentResolver(),
                "dual_screen_layout_enable");
        // Accepts a boolean string or "1"; an unset (null) value gives false. Example: "1" or
        // "TRUE" gives true, "0" gives false.
        sIsTwoPanelSwitchOn = Boolean.parseBoolean(enabled) || "1".equalsIgnoreCase(enabled);

        // 折叠屏2.0上开关开启时写回偏好
        if (sIsTwoPanelSwitchOn && FoldableState.isFoldDevice2()) {
            // Caching true in the preference makes later loads take the preference branch above
            // and skip this settings read.
            sharedPreferences.edit().putString("dual_screen_enable", "true").apply();
        }
        HomeMoreSettingsFragment.setmIsLastTwoPanelSwitch(sIsTwoPanelSwitchOn);
        Settings.updateProductivityDockSwitch();
    }

    /**
     * 保存双页模式开关
     * @param newValue newValue
     */
    public static void saveFoldScreenDualScreenDisplay(String newValue) {
        final Context providerContext = LauncherProvider.getProviderContext();
        if (providerContext == null) {
            Logger.err("TwoPanelSettings", "saveFoldScreenDualScreenDisplay, context is null");
            return;
        }

        SharedPreferences sharedPreferences = providerContext.getSharedPreferences("LAUNCHER_SETTINGS",
                Context.MODE_PRIVATE);
        // The preference is written first and then mirrored to the secure setting, so a load that
        // finds the preference empty can still recover the value through the fallback read.
        sharedPreferences.edit().putString("dual_screen_enable", newValue).apply();

        // settings 备份一份
        android.provider.Settings.Secure.putString(providerContext.getContentResolver(),
                "dual_screen_layout_enable", newValue);

        // The flag is set before listeners run, so each onChange receives the new value; any
        // string other than "true" (any case) stores false.
        sIsTwoPanelSwitchOn = Boolean.parseBoolean(newValue);
        Settings.updateProductivityDockSwitch();

        if (sChangeListeners != null) {
            // The copy-on-write list lets a registration made during this iteration go ahead
            // without disturbing the loop.
            sChangeListeners.forEach(listener -> listener.onChange(sIsTwoPanelSwitchOn));
        }
    }

    /**
     * 方法说明：获取双页模式开关，外部调用
     * @return 是否是双页模式
     */
    public static boolean isFoldScreenDualScreenDisplay() {
        // 折叠屏2.0默认处于双页模式
        if (FoldableState.isFoldDevice2()) {
            // On this device type the stored switch is ignored for reporting.
            return true;
        }
        return sIsTwoPanelSwitchOn;
    }

    /**
     * 方法说明： 获取统计双页开关状态值
     * @return  双页开关状态值
     */
    public static int getDualSwitchStatus() {
        // Gives 1 only when the feature property is on and dual display is in effect; a
        // fold-device-2 device with the property off still gives 0.
        return RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE && isFoldScreenDualScreenDisplay() ? 1 : 0;
    }

    /**
     * 获取当前是否双页显示状态
     * @return 双页显示状态
     */
    public static int getFoldDisplayDualStatus() {
        // Reads FoldDeviceManager.isTwoPanels instead of the stored switch, so it can differ from
        // getDualSwitchStatus.
        return FoldDeviceManager.isTwoPanels() ? 1 : 0;
    }

    /**
     * 添加双页模式开关变化监听
     * @param listener 开关变化监听
     */
    public static void registerPanelSettingChangeListener(IPanelSettingChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Null listeners and duplicates by equals are ignored, so each listener is called at most
        // once per save.
        if (sChangeListeners == null) {
            sChangeListeners = new CopyOnWriteArrayList<>();
        } else {
            if (sChangeListeners.contains(listener)) {
                return;
            }
        }
        sChangeListeners.add(listener);
    }

    /**
     * 双页模式开关变化监听接口
     */
    public interface IPanelSettingChangeListener {
        /**
         * 双页模式开关变化时调用
         * @param isSwitchOn 双页模式开关
         */
        void onChange(boolean isSwitchOn);
    }
}
