/*
 * Runs the leave animation of the card management sheet, reported as scene type 1, by adding a
 * fade of the current card's host view to the default animators. Whether that fade ends or is
 * cancelled, the sheet removes its view, releases its resources and the navigation observer is
 * unregistered, so cleanup happens on both paths.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import android.animation.Animator;

import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;

import java.util.List;

public class ExitCardManagementAnimController extends AbsCardManagementAnimController {
    public ExitCardManagementAnimController(AbilityFormFullSheet cardManagementSheet) {
        super(cardManagementSheet);
    }

    @Override
    protected int getSceneType() {
        return 1;
    }

    @Override
    protected void onAlphaAnimationEnd(Animator animation) {
        mCardManagementSheet.removeViewAndReleaseResource();
        unRegistNavigationEventObserver();
    }

    @Override
    protected void onAlphaAnimationCancel(Animator animation) {
        mCardManagementSheet.removeViewAndReleaseResource();
        unRegistNavigationEventObserver();
    }

    @Override
    protected void amendExtraAnimation(List<Animator> defaultAnimatorList) {
        LauncherAbilityFormInfo currentInfo = mCardManagementSheet.getCurrentInfo();
        // With no current card there is nothing extra to fade, and the default animators run
        // unchanged.
        if (currentInfo == null) {
            return;
        }
        AbilityFormHostView targetView = currentInfo.getAbilityFormHostView();
        buildAlphaAnimationForView(targetView, defaultAnimatorList);
    }
}
