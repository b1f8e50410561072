package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.model.formcomb.choose.systemswitch.AnimationIcon;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.SystemSwitchIcon;
import com.huawei.android.launcher.utils.ui.DrawableUtil;

/**
 * System switch Utils
 *
 */
public abstract class BaseSystemSwitchUtils {
    /**
     * Share of the icon size used as the content inset on each side. With a 96 px icon the content
     * is inset 24 px.
     */
    private static final int PERCENTAGE = 25;
    protected BaseSystemSwitchHelper mSwitchHelper;
    protected AnimationIcon mEnable;
    protected AnimationIcon mDisable;

    /**
     * change switch icon status for set mode status
     *
     * @param context context
     * @param newStatus new status
     */
    public void changeSwitchIconStatus(Context context, int newStatus) {
        // Only changes the system mode through the helper, which the subclass must set first. The
        // icon is not redrawn here.
        mSwitchHelper.setModeStatus(context, newStatus);
    }

    /**
     * set icon for System Switch
     *
     * @param targetView  target View
     * @param context     context
     */
    public void setIconForSwitch(Context context, SystemSwitchIcon targetView) {
        if (context == null || targetView == null) {
            return;
        }
        boolean switchIsOn = getIsSwitchOn(context);
        int iconSize = ShortcutListUtils.getCorrectedIconSize(context);
        int bgColor = getSwitchBgColor(context, switchIsOn);

        GradientDrawable cicleBackgourndDrawable = DrawableUtil.getCircleCornerColorDrawable(
                context, bgColor);
        Drawable contentDrawable = getContentDrawable(context);
        // The tint is applied only when the subclass supplies a content drawable.
        if (contentDrawable != null) {
            contentDrawable.setTint(getSwitchShapeColor(context, switchIsOn));
        }
        // The background must stay at layer 0. setBackgroundForSwitchIcon recolors layer 0 in
        // place and does nothing if it is not a GradientDrawable.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{cicleBackgourndDrawable, contentDrawable});
        // When switching on and off, the content is static and the background color changes.
        int insetSize = context.getResources().getDimensionPixelSize(R.dimen.system_switch_icon_inset_size);
        // The background is the icon size minus the inset on both sides, e.g. 96 - 2 * 8 = 80 px
        // square.
        int widgetSize = iconSize - insetSize * 2;
        layerDrawable.setLayerSize(0, widgetSize, widgetSize);
        layerDrawable.setLayerInset(0, insetSize, insetSize, insetSize, insetSize);
        // Inset the content by a quarter of the icon size on each side.
        int contentInsetSize = (int) (iconSize * (double) PERCENTAGE / 100);
        // With a 96 px icon this leaves a 48 px content area in the middle.
        layerDrawable.setLayerInset(1, contentInsetSize, contentInsetSize, contentInsetSize, contentInsetSize);
        targetView.setIcon(layerDrawable);
    }

    /**
     * update drawable for animation by old mode status
     *
     * @param context the context
     * @param oldStatus the old status
     */
    public Drawable getAnimationDrawableToNewState(Context context, int oldStatus) {
        // The drawable is chosen from the state that getOldState maps oldStatus to, not from
        // oldStatus directly.
        int needSetStage = getOldState(oldStatus);
        return getAnimationDrawableByState(context, needSetStage);
    }

    /**
     * restart the animation of the drawable
     *
     * @param draw the animation drawable
     */
    public void doAnimByAnimationDrawable(Drawable draw) {
        // Drawables of any other type are left untouched.
        if (draw instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) draw;

            /* The animationVectorDrawable may already running,
             * we need to ensure it is stopped and then restart
             */
            if (animatedVectorDrawable.isRunning()) {
                animatedVectorDrawable.stop();
            }
            animatedVectorDrawable.start();
        }
        if (draw instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) draw;

            /* The animationDrawable may already running,
             * we need to ensure it is stopped and then restart
             */
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable.start();
        }
    }

    /**
     * get drawable for animation by state
     *
     * @param context the context
     * @param stage the stage
     */
    public abstract Drawable getAnimationDrawableByState(Context context, int stage);

    /**
     * get the old state of animation drawable, or just return state
     *
     * @param oldState the state neeed to set
     * @return the stage state will set
     */
    public abstract int getOldState(int oldState);

    /**
     * get status of the system switch
     *
     * @param context context
     */
    public abstract int getSysSwitchStatus(Context context);

    /**
     * Obtain the title of the switch.
     *
     * @param context context
     * @param switchInfo switch info
     */
    public abstract String getTitle(Context context, SystemSwitchInfo switchInfo);

    /**
     * check whether the system switch is available
     *
     * @return true if available, false otherwise
     */
    public abstract boolean isSystemSwitchAvailable();

    /**
     * get SwitchState
     *
     * @param context  context
     * @return switchSate
     */
    protected abstract boolean getIsSwitchOn(Context context);

    /**
     * get SwitchBgColor
     *
     * @param context  context
     * @param switchState  switch State
     * @return BgColor
     */
    protected int getSwitchBgColor(Context context, boolean switchState) {
        // With no context, -1 is returned, which as an ARGB int is opaque white.
        if (context == null) {
            return -1;
        }
        int color;
        // the "on" color (a vendor framework colour on the device)
        color = switchState ? com.huawei.android.launcher.R.color.switch_on_background
                : R.color.form_combination_emui_color_bg;
        return context.getResources().getColor(color);
    }

    /**
     * get SwitchShapeColor
     *
     * @param context  context
     * @param switchState  switch State
     * @return ShapeColor
     */
    public int getSwitchShapeColor(Context context, boolean switchState) {
        // With no context, 0 is returned, which as an ARGB int is fully transparent.
        if (context == null) {
            return 0;
        }
        int color;
        // the "on" color (a vendor framework colour on the device)
        color = switchState ? com.huawei.android.launcher.R.color.switch_on_foreground
                : R.color.form_combination_emui_color_fg_60_alpha;
        return context.getResources().getColor(color);
    }

    /**
     * get ContentDrawable
     *
     * @param context  context
     * @return Drawable
     */
    protected abstract Drawable getContentDrawable(Context context);

    /**
     * handle switch click event
     * @param context context
     * @param view view
     */
    protected abstract void handleSwitchClickEvent(Context context, SystemSwitchIcon view);

    /**
     * setBackgroundColorForSwitchIcon
     *
     * @param context  context
     * @param targetView targetView
     * @param switchIsOn switch State
     */
    public void setBackgroundForSwitchIcon(Context context, SystemSwitchIcon targetView, boolean switchIsOn) {
        if (context == null || targetView == null) {
            return;
        }
        int bgColor = getSwitchBgColor(context, switchIsOn);
        // Only the icon built by setIconForSwitch is recolored; any other icon is left as it is.
        if (!(targetView.getIcon() instanceof LayerDrawable)) {
            return;
        }
        LayerDrawable layerDrawable = (LayerDrawable) targetView.getIcon();
        if (!(layerDrawable.getDrawable(0) instanceof GradientDrawable)) {
            return;
        }
        GradientDrawable cicleBackgourndDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
        cicleBackgourndDrawable.setColor(bgColor);
    }
}
