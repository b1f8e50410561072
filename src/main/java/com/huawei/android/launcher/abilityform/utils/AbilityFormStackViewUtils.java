package com.huawei.android.launcher.abilityform.utils;

import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.RoPropConstant;

public class AbilityFormStackViewUtils {
    /**
     * Checks whether the popupable sits in a form stack that can be handled
     *
     * @param launcher current launcher
     * @param popupable popupable
     * @return is avaible for
     */
    public static boolean isAvaiable(Launcher launcher, Popupable popupable) {
        // True only for a View whose direct parent is an AbilityFormStackView, with form stacks
        // supported, edit mode off and launcher type not 5. Any null argument gives false.
        boolean isAvailable = false;
        if (launcher == null || popupable == null) {
            return false;
        }
        if (!RoPropConstant.isSupportFormStack()) {
            return false;
        }
        if (launcher.isInEditMode()) {
            return false;
        }
        if ((popupable instanceof View)
                && ((View) popupable).getParent() instanceof AbilityFormStackView
                && Settings.getLauncherType() != 5) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Obtains the item info of the current page of the form stack holding the popupable
     *
     * @param popupable popupable
     * @return the item info, or null if there is none
     */
    public static ItemInfo getHeaderViewItemInfo(Popupable popupable) {
        if (popupable == null) {
            return null;
        }
        if (popupable instanceof View) {
            View view = (View) popupable;
            if (view.getParent() instanceof AbilityFormStackView) {
                AbilityFormStackView parent = (AbilityFormStackView) view.getParent();
                // getChildAt returns null for an out-of-range page. That fails the instanceof
                // check and yields null, as does an empty item info.
                View currentPageView = parent.getChildAt(parent.getCurrentPage());
                if (currentPageView instanceof IAbilityFormContainer) {
                    return ((IAbilityFormContainer) currentPageView).getItemInfo().orElse(null);
                }
            }
        }
        return null;
    }
}
