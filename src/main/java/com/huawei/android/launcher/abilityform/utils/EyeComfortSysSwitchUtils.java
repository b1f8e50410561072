/*
 * Drives the eye comfort mode tile through the shared system-switch base. It supplies the
 * off-to-on and on-to-off animation icons, reads the mode through EyeComfortableModeDbHelper,
 * toggles it on click, and resolves the title and content drawable. Mode values 0 and 1 are
 * handled; any other value maps to -1 or to a null drawable. The constructor fills the mEnable,
 * mDisable and mSwitchHelper fields that every overridden method depends on.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.android.hwsmartdisplay.HwSmartDisplay;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.model.formcomb.choose.systemswitch.AnimationIcon;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.SystemSwitchIcon;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

/**
 * 护眼模式系统交互工具类
 */
public class EyeComfortSysSwitchUtils extends BaseSystemSwitchUtils {
    private static final String TAG = "EyeComfortSysSwitchUtils ";

    public EyeComfortSysSwitchUtils() {
        // mEnable plays the off-to-on animation and ends on the tile-on icon; mDisable is the
        // reverse.
        mEnable = new AnimationIcon(R.drawable.ic_eyecomfort_off2on, R.drawable.ic_eyecomfort_tile_on);
        mDisable = new AnimationIcon(R.drawable.ic_eyecomfort_on2off, R.drawable.ic_eyecomfort_tile_off);
        mSwitchHelper = new EyeComfortableModeDbHelper();
    }

    /**
     * 是否支持护眼模式
     *
     * @return 是否支持
     */
    public static boolean isEyeComfortModeSupported() {
        boolean isSupportComfort = false;

        try {
            HwSmartDisplay smartHiDisplay = new HwSmartDisplay();
            // feature type of eye protection
            int eyeProtection = 1;

            isSupportComfort = smartHiDisplay.isFeatureSupported(eyeProtection);
            Logger.info(TAG, " isSupportComfort: " + isSupportComfort);
        } catch (SecurityException securityException) {
            Logger.err(TAG, ": reflection SecurityException!");
        } catch (RuntimeException runtimeException) {
            Logger.err(TAG, ": reflection exception!");
        } catch (Exception exception) {
            Logger.err(TAG, ": Exception happend when check if eye protecton feature supported.");
        }

        // Support is true if either the display query reports the feature or the property is
        // non-zero. A thrown query is logged and falls through to the property check.
        if (!isSupportComfort) {
            isSupportComfort = RoPropConstant.SMART_DISPLAY_ENABLE != 0;
        }

        return isSupportComfort;
    }

    @Override
    public void handleSwitchClickEvent(Context context, SystemSwitchIcon systemSwitchIcon) {
        // Toggles 0 to 1 and 1 to 0; any other stored value yields -1. The new status is passed to
        // changeSwitchIconStatus and to both click reports.
        int status = mSwitchHelper.getModeStatus(context);
        int newStatus;

        switch (status) {
            case 0:
                newStatus = 1;
                break;
            case 1:
                newStatus = 0;
                break;
            default:
                newStatus = -1;
                break;
        }

        changeSwitchIconStatus(context, newStatus);
        LauncherReporterUtils.reportClickSystemShortcut(context, systemSwitchIcon, 0, newStatus);
        AbilityFormReporterUtil.reportClickFormStackSystemShortcut(context, systemSwitchIcon, 0);
    }

    @Override
    public Drawable getAnimationDrawableByState(Context context, int state) {
        // State 1 returns the on-to-off animation and 0 the off-to-on animation; other states
        // return null.
        switch (state) {
            case 1:
                return mDisable.getDrawable(context);
            case 0:
                return mEnable.getDrawable(context);
            default:
                return null;
        }
    }

    @Override
    public boolean isSystemSwitchAvailable() {
        return isEyeComfortModeSupported();
    }

    @Override
    public int getSysSwitchStatus(Context context) {
        // Returns -1 without a helper, the same value used for an unknown mode.
        if (mSwitchHelper == null) {
            Logger.err(TAG, "getSysSwitchStatus : mSwitchHelper is null");
            return -1;
        }

        return mSwitchHelper.getModeStatus(context);
    }

    @Override
    protected boolean getIsSwitchOn(Context context) {
        // Only a positive status counts as on, so both 0 and the -1 error value read as off.
        return getSysSwitchStatus(context) > 0;
    }

    @Override
    protected Drawable getContentDrawable(Context context) {
        final int eyeProtectionMode = getSysSwitchStatus(context);
        final Drawable drawable;

        // Mode 0 takes the still drawable of the on-to-off icon and mode 1 that of the off-to-on
        // icon, so each shows the end frame of its animation. Other values give null.
        switch (eyeProtectionMode) {
            case 0:
                drawable = mDisable.getInvisibleDrawable(context);
                break;
            case 1:
                drawable = mEnable.getInvisibleDrawable(context);
                break;
            default:
                drawable = null;
                break;
        }

        printLogForGetContentDrawable(eyeProtectionMode, drawable);

        return drawable;
    }

    private void printLogForGetContentDrawable(int eyeProtectionMode, Drawable drawable) {
        Logger.info(TAG, "getContentDrawable : eyeProtectionMode = " + eyeProtectionMode);

        if (drawable == null) {
            Logger.err(TAG, "getContentDrawable : drawable is null");
        } else {
            Logger.info(TAG, "getContentDrawable : drawable.width = " + drawable.getIntrinsicWidth()
                    + " drawable.height = " + drawable.getIntrinsicHeight());
        }
    }

    @Override
    public String getTitle(Context context, SystemSwitchInfo systemSwitchInfo) {
        String title;

        // Falls back to the string resource when no title is given, or to an empty string when the
        // context is also null.
        if (systemSwitchInfo == null || systemSwitchInfo.getTitle() == null) {
            title = (context == null) ? "" : context.getString(R.string.eye_comfort_widget_name);
        } else {
            title = systemSwitchInfo.getTitle().toString();
        }

        return title;
    }

    @Override
    public int getOldState(int state) {
        int oldState;

        // Uses the same 0/1 swap as handleSwitchClickEvent, so applying it to a click's new status
        // returns the status before the click.
        switch (state) {
            case 0:
                oldState = 1;
                break;
            case 1:
                oldState = 0;
                break;
            default:
                oldState = -1;
                break;
        }

        return oldState;
    }
}
