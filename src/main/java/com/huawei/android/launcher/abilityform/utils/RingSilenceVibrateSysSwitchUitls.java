/*
 * Backs the quick switch that cycles the ringer mode from normal to vibrate to silent and back to
 * normal. A RingSilenceVibrateModeHelper built in the constructor supplies the current mode. Click
 * handling computes the next mode, hands it to changeSwitchIconStatus and reports the click. The
 * icon, title and previous-state lookups map each of the three AudioManager modes to their own
 * values, and any other value, including the helper's -1, falls to a default.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.model.formcomb.choose.systemswitch.AnimationIcon;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.SystemSwitchIcon;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;

import java.util.Objects;

/**
 * 铃声，静音，振动快捷开关管理类
 *
 */
public class RingSilenceVibrateSysSwitchUitls extends BaseSystemSwitchUtils {
    /**
     * Each constant pairs two drawable resources. getAnimationDrawableByState calls getDrawable on
     * the icon of the mode a click moves to, while getContentDrawable calls getInvisibleDrawable
     * on the icon of the current mode.
     */
    private static final AnimationIcon ENABLE_NORMAL =
        new AnimationIcon(R.drawable.ic_soundmode_silent2bell, R.drawable.ic_soundmode_tile_bell);
    private static final AnimationIcon ENABLE_VIBRATE =
        new AnimationIcon(R.drawable.ic_soundmode_bell2vibrate, R.drawable.ic_soundmode_tile_vibration);
    private static final AnimationIcon ENABLE_SILENT =
        new AnimationIcon(R.drawable.ic_soundmode_vibrate2silent, R.drawable.ic_soundmode_tile_silent);

    public RingSilenceVibrateSysSwitchUitls(Context context) {
        super();
        mSwitchHelper = new RingSilenceVibrateModeHelper(context);
    }

    @Override
    protected void handleSwitchClickEvent(Context context, SystemSwitchIcon systemSwitchIcon) {
        // Stays -1 when the current mode is none of the three, for example when the helper has no
        // audio manager; that -1 is still passed to changeSwitchIconStatus and reported.
        int nextStatus = -1;
        int status = mSwitchHelper.getModeStatus(context);
        switch (status) {
            case AudioManager.RINGER_MODE_SILENT:
                // 静音
                nextStatus = AudioManager.RINGER_MODE_NORMAL;
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                // 振动
                nextStatus = AudioManager.RINGER_MODE_SILENT;
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                // 普通
                nextStatus = AudioManager.RINGER_MODE_VIBRATE;
                break;
            default:
                break;
        }
        changeSwitchIconStatus(context, nextStatus);
        LauncherReporterUtils.reportClickSystemShortcut(context, systemSwitchIcon, 2, nextStatus);
        AbilityFormReporterUtil.reportClickFormStackSystemShortcut(context, systemSwitchIcon, 2);
    }

    @Override
    public Drawable getAnimationDrawableByState(Context context, int state) {
        // The state is the current mode, and the drawable belongs to the mode a click moves to,
        // matching handleSwitchClickEvent. NORMAL gives ENABLE_VIBRATE, VIBRATE gives
        // ENABLE_SILENT and SILENT gives ENABLE_NORMAL; anything else gives null.
        Drawable drawable = null;
        switch (state) {
            case AudioManager.RINGER_MODE_SILENT:
                drawable = ENABLE_NORMAL.getDrawable(context);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                drawable = ENABLE_SILENT.getDrawable(context);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                drawable = ENABLE_VIBRATE.getDrawable(context);
                break;

            default:
                break;
        }
        return drawable;
    }

    /**
     * 获取当前铃声模式
     *
     * @param context context
     * @return int
     */
    @Override
    public int getSysSwitchStatus(Context context) {
        return mSwitchHelper.getModeStatus(context);
    }

    @Override
    protected boolean getIsSwitchOn(Context context) {
        // The AudioManager ringer mode constants run from 0 to 2, so the switch counts as on for
        // any real mode and off only when the helper returns -1.
        return getSysSwitchStatus(context) >= 0;
    }

    @Override
    protected Drawable getContentDrawable(Context context) {
        // Shows the icon of the current mode rather than the next one; an unknown mode gives null.
        Drawable drawable = null;
        int status = getSysSwitchStatus(context);
        switch (status) {
            case AudioManager.RINGER_MODE_SILENT:
                drawable = ENABLE_SILENT.getInvisibleDrawable(context);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                drawable = ENABLE_VIBRATE.getInvisibleDrawable(context);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                drawable = ENABLE_NORMAL.getInvisibleDrawable(context);
                break;
            default:
                break;
        }
        return drawable;
    }

    @Override
    public String getTitle(Context context, SystemSwitchInfo effect) {
        // The mode is read before the context check; the helper built in the constructor ignores
        // its context argument, so a null context does not disturb this read. Unknown modes fall
        // back to the sound title.
        int ringerMode = getSysSwitchStatus(context);
        if (Objects.isNull(context)) {
            return "";
        }
        String text;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                text = context.getResources().getString(R.string.silent_widget_name);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                text = context.getResources().getString(R.string.vibration_widget_name);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                text = context.getResources().getString(R.string.sound_widget_name);
                break;

            default:
                text = context.getResources().getString(R.string.sound_widget_name);
                break;
        }
        return text;
    }

    @Override
    public int getOldState(int state) {
        // Inverts the click cycle by returning the mode that leads to the given one. VIBRATE, for
        // example, gives NORMAL, because a click on NORMAL moves to VIBRATE; unknown values give
        // -1.
        int oldState;
        switch (state) {
            case AudioManager.RINGER_MODE_NORMAL:
                // 普通
                oldState = AudioManager.RINGER_MODE_SILENT;
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                // 振动
                oldState = AudioManager.RINGER_MODE_NORMAL;
                break;

            case AudioManager.RINGER_MODE_SILENT:
                // 静音
                oldState = AudioManager.RINGER_MODE_VIBRATE;
                break;
            default:
                oldState = -1;
                break;
        }
        return oldState;
    }

    @Override
    public boolean isSystemSwitchAvailable() {
        // Reports the switch as available with no device check.
        return true;
    }
}
