/*
 * Static helpers for the enabled state of ability form views. One reports whether a view should
 * intercept touches, which is true only when the view is disabled and tagged with form info of
 * type 2. The other follows a popup host view to its composed info and to the child view recorded
 * as clicked. It then sets the enabled state on every sibling of that child, keeping the clicked
 * child enabled while its siblings are being disabled.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.Logger;

/**
 * set ability form's child view to enable or disable
 *
 */
public class AbilityFormViewEnableUtils {
    private static final String TAG = "AbilityFormViewEnableUtils";

    /**
     *judge whether need intercept touch event on view
     *
     * @param view AbilityFormHostView
     * @return boolean whether need intercept touch event on view
     */
    public static boolean isNeedInterceptTouchEventOnView(View view) {
        // A null view never intercepts, so touch handling continues normally.
        if (view == null) {
            Logger.warn(TAG, "view is null");
            return false;
        }

        // All three conditions must hold: the tag is form info, its type is 2, and the view is
        // disabled. An enabled view of that type returns false.
        Object tag = view.getTag();
        // info type 2: Xiaoyi form
        if (tag instanceof LauncherAbilityFormInfo
                && ((LauncherAbilityFormInfo) tag).getInfoType() == 2
                && !view.isEnabled()) {
            Logger.warn(TAG, "view is Xiaoyi form and it's disable");
            return true;
        }

        return false;
    }

    /**
     * set ability form's all child view to enable or disable
     *
     * @param enable: true represents setEnable(true), false represents setEnable(false)
     * @param popupIcon popupIcon
     */
    public static void freezeNonselectedChildAbilities (final boolean enable, final Popupable popupIcon) {
        LauncherAbilityFormInfo launcherAbilityFormInfo = null;
        if (popupIcon == null) {
            Logger.warn(TAG, "popupIcon is null");
            return;
        }
        // Only an AbilityFormHostView whose tag is a LauncherAbilityFormInfo supplies form info;
        // any other popup leaves it null, and the next check returns.
        if (popupIcon instanceof AbilityFormHostView && ((AbilityFormHostView) popupIcon).getTag()
                instanceof LauncherAbilityFormInfo) {
            launcherAbilityFormInfo = (LauncherAbilityFormInfo) ((AbilityFormHostView) popupIcon).getTag();
        }

        if (launcherAbilityFormInfo == null) {
            Logger.warn(TAG, "popupIcon's Tag is null");
            return;
        }

        // info type 1: parent ability form
        if (launcherAbilityFormInfo.getInfoType() != 1) {
            Logger.warn(TAG, "popupIcon is not parent ability form");
            return;
        }

        ComposedAbilitiesInfo composedInfo = launcherAbilityFormInfo.getComposedInfo();
        if (composedInfo == null) {
            Logger.warn(TAG, "launcherAbilityFormInfo composedInfo is null");
            return;
        }

        View clickView = composedInfo.getClickChildView();
        if (clickView == null) {
            Logger.warn(TAG, "freezeNonselectedChildAbilities clickChildView is null");
            return;
        }

        // Nothing changes when the clicked child has no ViewGroup parent.
        if (clickView.getParent() instanceof ViewGroup) {
            ViewGroup clickViewGroup = (ViewGroup) clickView.getParent();
            for (int i = 0; i < clickViewGroup.getChildCount(); i++) {
                // Siblings are matched to the clicked view by equal tags, not by identity.
                // Example: with enable false and siblings tagged A, B and C, where B is the
                // clicked tag, A and C are disabled and B is enabled. With enable true, all three
                // are enabled.
                if (!enable && clickView.getTag().equals(clickViewGroup.getChildAt(i).getTag())) {
                    clickViewGroup.getChildAt(i).setEnabled(true);
                } else {
                    clickViewGroup.getChildAt(i).setEnabled(enable);
                }
            }
        }
    }
}
