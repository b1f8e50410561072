/*
 * Starts the enter animation from a card host view already in the launcher instead of from the
 * floating card container. For info type 0 the source is the launcher's long-clicked view; for
 * other types it is the info's own host view. The target also gets a 150L fade-in instead of 50L,
 * and everything else follows the base controller.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import android.animation.Animator;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;

import java.util.List;

/**
 * enter card management animation controller, animation starts from the card host view
 */
public class EnterCardManagementFromHostViewAnimController extends EnterCardManagementAnimController {
    /**
     * cardinfo
     */
    protected LauncherAbilityFormInfo mLauncherAbilityFormInfo;

    /**
     * The card info decides which view is the source, so it must be non-null when
     * getTranslationSourceView runs.
     */
    public EnterCardManagementFromHostViewAnimController(AbilityFormFullSheet cardManagementSheet, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        super(cardManagementSheet);
        mLauncherAbilityFormInfo = launcherAbilityFormInfo;
    }

    @Override
    protected View getTranslationSourceView() {
        if (Launcher.getLauncher() == null) {
            return null;
        }
        // mLauncher is refreshed from the current Launcher each time the source is looked up.
        mLauncher = Launcher.getLauncher();
        View toBeAnimatedView;
        if (mLauncherAbilityFormInfo.getInfoType() == 0) {
            toBeAnimatedView = mLauncher.getLongClickedView();
        } else {
            toBeAnimatedView = mLauncherAbilityFormInfo.getAbilityFormHostView();
        }
        // A source that is not an AbilityFormHostView is replaced by a new blank View, so the
        // flight still runs but carries no card.
        if (!(toBeAnimatedView instanceof AbilityFormHostView)) {
            return new View(mLauncher);
        }
        AbilityFormHostView sourceView = (AbilityFormHostView) toBeAnimatedView;
        return initFloatingAbilityFormHostView(sourceView);
    }

    @Override
    protected void setTargetViewAlphaAnim(View targetView, List<Animator> translationAnimatorList) {
        buildAlphaAnimationForView(targetView, translationAnimatorList, 0.0F, 1.0F, 150L);
    }
}
