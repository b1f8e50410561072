/*
 * Tells the settings search whether this launcher's home settings screen, and each of its entries,
 * may be shown or found. Both checks first require the asking activity to be one of two home
 * settings class names, then require launcher settings to be visible, meaning not in PC cast mode
 * and not hidden by isHideLauncherSettings. Search keys are matched by exact equality with
 * localized resource strings, some gated by device properties, so matches follow the current
 * locale.
 */
package com.huawei.android.launcher.settingsearch;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.huawei.android.launcher.BaseContentProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.hiboard.HiBoardClient;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsUtils;
import com.huawei.android.launcher.iconsettings.IconZoomUtils;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.launcher.cust.CustUtils;

public class LsSearchIndexablesProvider extends BaseContentProvider {
    private Context mContext; // 全局Context

    private Resources mResources; // 全局Resources

    public LsSearchIndexablesProvider() {
    }

    @Override
    public boolean onCreate() {
        // getResource reads mResources, so every check depends on onCreate having run first.
        mContext = getContext();
        mResources = mContext.getResources();
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.info("LsSearchIndexablesProvider ", " call method = " + method + " ; arg = " + arg + " ; extras = "
            + extras);
        // arg is an activity class name for checkMenuIsSupportToShow but a search key for
        // checkResIsSupportToSearch, which takes the class name from extras under "className".
        if ("checkMenuIsSupportToShow".equals(method)) {
            return checkMenuIsSupportToShow(arg);
        } else if ("checkResIsSupportToSearch".equals(method)) {
            return checkResIsSupportToSearch(arg, extras);
        }
        return super.call(method, arg, extras);
    }

    /**
     * 检查菜单是否支持展示
     * 
     * @param arg activity
     * @return Bundle
     */
    protected Bundle checkMenuIsSupportToShow(String arg) {
        Bundle result = new Bundle();
        // A non-matching or null class name gives IS_SUPPORT false without checking the launcher
        // state.
        if (!isHomeMoreSettingsCategory(arg)) {
            result.putBoolean("IS_SUPPORT", false);
            return result;
        }
        result.putBoolean("IS_SUPPORT", isLauncherSettingsShow());
        return result;
    }

    /**
     * 检查资源是否支持检索
     * 
     * @param arg 检索key值
     * @param extras 包含Activity名
     * @return Bundle
     */
    protected Bundle checkResIsSupportToSearch(String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (extras == null) {
            result.putBoolean("IS_SUPPORT", false);
            return result;
        }
        if (!isHomeMoreSettingsCategory(extras.getString("className"))) {
            result.putBoolean("IS_SUPPORT", false);
            return result;
        }
        result.putBoolean("IS_SUPPORT", checkResForSearch(arg));
        return result;
    }

    private boolean checkResForSearch(String key) {
        // When the settings screen itself is hidden, no key is searchable, whatever it matches.
        if (!isLauncherSettingsShow()) {
            Logger.info("LsSearchIndexablesProvider ",
                "don't show search result when huawei launcher settings not show in Settings");
            return false;
        }
        // key must be non-null, since each check calls key.equals; title matches are tried before
        // the property-gated ones below.
        if (checkSearchByTitle(key)) {
            return true;
        }
        if (key.equals(getResource(R.string.smart_assistant_content)) && isHiboard()) {
            return true;
        } else if (key.equals(getResource(R.string.smart_assistant_content)) && !isHiboard()) {
            return true;
        } else if ((key.equals(getResource(R.string.cycle_scroll_title))
            || key.equals(getResource(R.string.cycle_scroll_summary))) && RoPropConstant.IS_LAUNCHER_SETTING_CYCLE_KEEP) {
            return true;
        }
        // The recent apps entry matches only when the productivity dock is enabled and
        // FOLD_DEVICE_TWO_PANELS_ENABLE is false; for example, dock enabled on a two-panel device
        // gives false.
        boolean isShowTaskBar = Settings.isProductivityDockEnable() && !RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE;
        if ((key.equals(getResource(R.string.show_recent_apps_title))
            || key.equals(getResource(R.string.show_recent_apps_summary))) && isShowTaskBar) {
            return true;
        }
        if (isSupportHorizontalBarSwitch(key)) {
            return true;
        }
        return false;
    }

    /**
     * Hiboard entries need the Hiboard apk installed: the new summary when isSupportAddFaToHiboard
     * is true, the assistant title when it is false, and the hiboard title in either case.
     */
    private boolean checkSearchByTitle(String key) {
        // The dual layout title is searchable only with FOLD_DEVICE_TWO_PANELS_ENABLE set, while
        // the home layout, icon lock, auto align, home settings and search titles match with no
        // extra condition.
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE && key.equals(getResource(R.string.dual_layout_title))) {
            return true;
        } else if (key.equals(getResource(R.string.home_layout_title))) {
            return true;
        } else if (key.equals(getResource(R.string.icon_lock_title))) {
            return true;
        } else if (isShowAutoAlign(key)) {
            return true;
        } else if (key.equals(getResource(R.string.home_settings))) { // Home设置
            return true;
        } else if (HiBoardClientManager.isHiboardApkInstalled()
            && HomeMoreSettingsUtils.isSupportAddFaToHiboard()
            && key.equals(getResource(R.string.hw_assistant_new_summary))) { // 华为负一屏设置
            return true;
        } else if (HiBoardClientManager.isHiboardApkInstalled() && !HomeMoreSettingsUtils.isSupportAddFaToHiboard()
            && key.equals(getResource(R.string.huawei_assistant_title))) {
            return true;
        } else if (HiBoardClientManager.isHiboardApkInstalled() && key.equals(getResource(R.string.hiboard_tittle))) { // 负一屏设置
            return true;
        } else if (isShowIconZoom(key)) {
            return true;
        } else if (key.equals(getResource(R.string.setting_hisearch_title))) {
            return true;
        } else {
            return false;
        }

    }

    private boolean isShowAutoAlign(String key) {
        return key.equals(getResource(R.string.auto_align_title))
            || key.equals(getResource(R.string.auto_align_summary));
    }

    private boolean isShowIconZoom(String key) {
        // The icon zoom preview title counts only when IconZoomUtils.isSupportIconZoom() holds.
        return key.equals(getResource(R.string.icon_settings_preview_title)) && IconZoomUtils.isSupportIconZoom();
    }

    private boolean isSupportHorizontalBarSwitch(String key) {
        // The property hw_mc.launcher.ability_form_enable defaults to true when unset, so only an
        // explicit false or a launcher type other than 1 hides this entry.
        return key.equals(getResource(R.string.fa_settings_switch_title))
            && SystemPropertiesEx.getBoolean("hw_mc.launcher.ability_form_enable", true)
            && Settings.getLauncherType() == 1;
    }

    /**
     * 判断负一屏类型
     * 
     * @return true为系统负一屏类型，false为第三方类型
     */
    private boolean isHiboard() {
        // Only a HiBoardClient instance counts; any other client type, or a null client, gives
        // false.
        return HiBoardClientManager.getInstance().getClient() instanceof HiBoardClient;
    }

    private String getResource(int resId) {
        return mResources.getString(resId);
    }

    private boolean isLauncherSettingsShow() {
        // PC二屏模式 or 后预置非桌面 直接不展示华为桌面设置
        if (HwPCUtilsEx.isPcCastMode() || isHideLauncherSettings()) {
            Logger.info("LsSearchIndexablesProvider ",
                "is in pc mode or need to hide, don't show huawei launcher settings");
            return false;
        }
        return true;
    }

    private boolean isHideLauncherSettings() {
        // Settings are hidden only when CustUtils.isCustAppInfo() is true and this launcher is not
        // the default one.
        if (!CustUtils.isCustAppInfo()) {
            return false;
        }

        return !TranslateLauncherDatabases.getIsDefaultLauncher();
    }

    private boolean isHomeMoreSettingsCategory(String activityClassName) {
        // Both the HomeMoreSettings class name and its alias are accepted, so requests through
        // either entry point pass.
        return "com.huawei.android.launcher.HomeMoreSettingsAlias".equals(activityClassName)
            || "com.huawei.android.launcher.HomeMoreSettings".equals(activityClassName);
    }

}
