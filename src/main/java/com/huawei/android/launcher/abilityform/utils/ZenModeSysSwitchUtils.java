/*
 * Drives the do-not-disturb quick switch shown as a system switch icon. Status is an int read
 * through ZenModeAmsHelper: 0 is off, 1 is on, and any other value is treated as invalid and
 * mapped to -1. A click reads the current status, flips it, updates the icon and sends two click
 * reports. mEnable holds the off-to-on animation and mDisable the on-to-off one; the state-based
 * drawable methods pick between them. The switch counts as available only on a device that is not
 * wifi-only, can make voice calls, and runs as user 0.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.huawei.android.content.ContextEx;
import com.huawei.android.dynamicfeature.plugin.language.utils.Logger;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.model.formcomb.choose.systemswitch.AnimationIcon;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.SystemSwitchIcon;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.net.ConnectivityManagerEx;

/**
 * 勿扰模式系统开关工具
 *
 */
public class ZenModeSysSwitchUtils extends BaseSystemSwitchUtils {
    private static final String TAG = "ZenModeSysSwitchUtils";

    public ZenModeSysSwitchUtils() {
        // mEnable pairs the off-to-on animation with the "on" tile, and mDisable pairs the reverse
        // animation with the "off" tile.
        mEnable = new AnimationIcon(R.drawable.ic_busymode_off2on,
                R.drawable.ic_busymode_tile_on);
        mDisable = new AnimationIcon(R.drawable.ic_busymode_on2off,
                R.drawable.ic_busymode_tile_off);
        // Every status read in this class goes through this helper.
        mSwitchHelper = new ZenModeAmsHelper();
    }

    @Override
    public void handleSwitchClickEvent(Context context, SystemSwitchIcon systemSwitchIcon) {
        int nextStatus;
        // The status is read fresh on each click rather than cached, so the toggle always starts
        // from the current system state.
        int statusBeforeClick = mSwitchHelper.getModeStatus(context);
        switch (statusBeforeClick) {
            case 0:
                nextStatus = 1;
                break;
            case 1:
                nextStatus = 0;
                break;
            default:
                // Any status other than 0 or 1 becomes -1, and that value goes unchanged to the
                // icon update and the report.
                nextStatus = -1;
                break;
        }
        // The icon is updated before both click reports are sent; the reports carry the new
        // status, e.g. 1 after turning the mode on.
        changeSwitchIconStatus(context, nextStatus);

        // 上报(系统快捷开关公共上报处)
        LauncherReporterUtils.reportClickSystemShortcut(context, systemSwitchIcon, 1,
                nextStatus);
        AbilityFormReporterUtil.reportClickFormStackSystemShortcut(
                context, systemSwitchIcon, 1);
    }

    @Override
    public Drawable getAnimationDrawableByState(Context context, int sysSwitchStatus) {
        // The argument is the state before the change: 0 (off) gets the off-to-on animation and 1
        // gets the on-to-off one; any other value gives null.
        switch (sysSwitchStatus) {
            case 0:
                return mEnable.getDrawable(context);
            case 1:
                return mDisable.getDrawable(context);
            default:
                return null;
        }
    }

    @Override
    public boolean isSystemSwitchAvailable() {
        // Only user id 0 counts as the main user; the flag is compared with 0 in the availability
        // check below.
        int isMainUser = ContextEx.getUserId(LauncherProvider.getProviderContext()) == 0 ? 1 : 0;

        // 判断可用性条件: 非wifiOnly + 具备语音能力 + 主用户模式
        return !isWifiOnly(LauncherProvider.getProviderContext()) && isVoiceCapable(
            LauncherProvider.getProviderContext()) && isMainUser != 0;
    }

    @Override
    protected boolean getIsSwitchOn(Context context) {
        // Only a positive status counts as on, so both 0 and -1 read as off.
        return getSysSwitchStatus(context) > 0;
    }

    @Override
    public int getSysSwitchStatus(Context context) {
        return mSwitchHelper.getModeStatus(context);
    }

    @Override
    protected Drawable getContentDrawable(Context context) {
        Drawable contentDrawable;

        // The status is read again from the helper, and an unknown status yields no content
        // drawable.
        switch (getSysSwitchStatus(context)) {
            // 关闭状态,图片为开启状态下对应的Icon
            case 0:
                contentDrawable = mDisable.getInvisibleDrawable(context);
                break;

            // 开启状态,图片为关闭状态下对应的Icon
            case 1:
                contentDrawable = mEnable.getInvisibleDrawable(context);
                break;
            default:
                contentDrawable = null;
                break;
        }
        return contentDrawable;
    }

    @Override
    public String getTitle(Context context, SystemSwitchInfo shortcut) {
        // A shortcut with a title wins; otherwise the built-in name resource is used, and with no
        // context the title is an empty string.
        if (shortcut == null || shortcut.getTitle() == null) {
            if (context == null) {
                return "";
            }
            return context.getString(R.string.busymode_widget_name);
        }
        return shortcut.getTitle().toString();
    }

    /**
     * 判断是否为wifiOnly版本
     *
     * @param context context
     * @return true:该版本属于wifiOnly版本  else:false
     */
    public static boolean isWifiOnly(Context context) {
        if (context == null) {
            // A null context counts as not wifi-only.
            Logger.e(TAG, "isWifiOnly: context == null !!!");
            return false;
        }

        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        // Wifi-only means the mobile network type is unsupported; if the ConnectivityManager is
        // missing, the result is false.
        return connectivityManager != null && !ConnectivityManagerEx.isNetworkSupported(
                ConnectivityManager.TYPE_MOBILE, connectivityManager);
    }

    /**
     * 判断设备是否具备Voice功能
     *
     * @param context context
     * @return true:具备Voice功能  else:false
     */
    public static boolean isVoiceCapable(Context context) {
        if (context == null) {
            Logger.e(TAG, "isVoiceCapable: context == null !!!");
            return false;
        }

        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        // A missing TelephonyManager counts as not voice-capable, which makes the switch
        // unavailable.
        return telephonyManager != null && telephonyManager.isVoiceCapable();
    }

    /**
     * oldState 变为newState
     *
     * @param oldState oldState
     * @return newState
     */
    @Override
    public int getOldState(int oldState) {
        // Returns the toggled state with the same mapping as a click: 0 gives 1, 1 gives 0, and
        // anything else gives -1.
        int newState;

        switch (oldState) {
            case 0:
                newState = 1;
                break;
            case 1:
                newState = 0;
                break;
            default:
                // receiver invalid msg
                newState = -1;
                break;
        }

        return newState;
    }
}
