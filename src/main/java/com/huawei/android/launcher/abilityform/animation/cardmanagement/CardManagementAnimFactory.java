/*
 * Picks the enter animation controller from the type of the clicked item, and always uses one exit
 * controller type. Form info that is a container, a recommended card in a card item view, or any
 * other host view each gets its own controller. Shortcut info gets the icon controller.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.recommend.anim.EnterCardManagementFromAbilityManagerAnimController;
import com.huawei.android.launcher.abilityformmanager.utils.CardItemViewUtils;

/**
 * Factory of the card management scene animations.
 */
public class CardManagementAnimFactory {
    /**
     * Single shared instance, returned by getInstance; the private constructor blocks other
     * instances.
     */
    private static final CardManagementAnimFactory INSTANCE = new CardManagementAnimFactory();

    private CardManagementAnimFactory() {
    }

    /**
     * create enter animation controller
     *
     * @param sheet current sheet
     * @param info current clicked item info
     * @return ISceneTransitionAnimation instance
     */
    public ISceneTransitionAnimation createEnterAnimationController(AbilityFormFullSheet sheet, ItemInfo info) {
        if (info instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) info;
            // The container check comes first, so a container form never reaches the
            // recommend-card check.
            if (formInfo.isAbilityFormContainer()) {
                return new EnterCardManagementAnimController(sheet);
            } else {
                if (CardItemViewUtils.isRecommendCardInCardItemView(formInfo.getAbilityFormHostView())) {
                    return new EnterCardManagementFromAbilityManagerAnimController(sheet, formInfo);
                } else {
                    return new EnterCardManagementFromHostViewAnimController(sheet, formInfo);
                }
            }
        } else if (info instanceof ShortcutInfo) {
            return new EnterCardManagementFromIconAnimController(sheet, (ShortcutInfo) info);
        }
        // Returns null for any other item type, including null, so callers must check the result.
        return null;
    }

    /**
     * create exit animation controller
     *
     * @param sheet sheet will be closed
     * @return ISceneTransitionAnimation instance
     */
    public ISceneTransitionAnimation createExitAnimationController(AbilityFormFullSheet sheet) {
        return new ExitCardManagementAnimController(sheet);
    }

    public static CardManagementAnimFactory getInstance() {
        return INSTANCE;
    }
}
