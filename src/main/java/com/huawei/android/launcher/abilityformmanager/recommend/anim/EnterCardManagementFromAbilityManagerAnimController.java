/*
 * Scales the card copies used by the parent controller's transition into card management. It uses
 * two calculators built from the same form layout: one gives the card's card manager size and the
 * other its ability form size. initTargetView sets the target copy's first-frame scale.
 * setTargetViewScaleAnim animates that copy from the same ratio to getFinalScale(), and
 * setSourceViewScaleAnim animates the source copy from its current scale to a target derived from
 * both sizes and the final scale. If the launcher or form info was missing at construction, the
 * calculators stay null and all three methods log and return without effect.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.anim;

import android.animation.Animator;
import android.view.View;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.EnterCardManagementFromHostViewAnimController;
import com.huawei.android.launcher.abilityformmanager.recommend.builder.CardManagerCalculator;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * Animation controller for entering ability form Manager from AbilityFormHost
 */
public class EnterCardManagementFromAbilityManagerAnimController
        extends EnterCardManagementFromHostViewAnimController {
    /**
     * Gives the card manager size; index 0 feeds X scales and index 1 feeds Y scales.
     */
    private CardManagerCalculator mCardManagerCalculator;

    /**
     * Gives the ability form size, indexed the same way as the card manager size.
     */
    private AbilityFormCalculator mAbilityFormCalculator;

    /**
     * Constructor.
     *
     * @param sheet  ability form full sheet
     * @param caller launcher ability form info
     */
    public EnterCardManagementFromAbilityManagerAnimController(AbilityFormFullSheet sheet,
                                                               LauncherAbilityFormInfo caller) {
        super(sheet, caller);
        // mLauncher and mLauncherAbilityFormInfo are set by the super constructor; if either is
        // null, both calculators stay null.
        if (mLauncher != null && mLauncherAbilityFormInfo != null) {
            mCardManagerCalculator = new CardManagerCalculator(mLauncher, mLauncherAbilityFormInfo.getFormLayout());
            mAbilityFormCalculator = new AbilityFormCalculator(mLauncher, mLauncherAbilityFormInfo.getFormLayout());
        }
    }

    @Override
    protected View getTranslationSourceView() {
        if (mLauncher == null || mLauncherAbilityFormInfo == null) {
            return null;
        }

        // Without a host view, a blank View on the launcher context serves as the source;
        // otherwise a floating copy of the host view is used.
        AbilityFormHostView cardView = mLauncherAbilityFormInfo.getAbilityFormHostView();
        if (cardView == null) {
            return new View(mLauncher);
        }
        return initFloatingAbilityFormHostView(cardView);
    }

    @Override
    protected void initTargetView(View destViewCopy, View sourceViewCopy) {
        if (destViewCopy == null) {
            Logger.warn("EnterCardManagementFromAbilityManagerAnimController",
                    "initTargetView targetCardView is null");
            return;
        }
        if (sourceViewCopy == null) {
            Logger.warn("EnterCardManagementFromAbilityManagerAnimController",
                    "initTargetView sourceCardView is null");
            return;
        }
        if (mCardManagerCalculator == null || mAbilityFormCalculator == null) {
            Logger.warn("EnterCardManagementFromAbilityManagerAnimController",
                    "initTargetView cardManagerCalculator or abilityFormCalculator is null");
            return;
        }
        int[] cardSize = mCardManagerCalculator.getSize();
        int[] originCardSize = mAbilityFormCalculator.getSize();
        // 计算动画第一帧的缩放比例
        float cardStartScaleX = originCardSize[0] != 0
                ? (float) cardSize[0] / originCardSize[0] : 1;
        float cardStartScaleY = originCardSize[1] != 0
                ? (float) cardSize[1] / originCardSize[1] : 1;
        // 目标卡片设置大小覆盖原组件区在编辑模式下的缩放
        destViewCopy.setScaleX(cardStartScaleX);
        destViewCopy.setScaleY(cardStartScaleY);
    }

    @Override
    protected void setTargetViewScaleAnim(View sourceCardView, View destViewCopy,
                                          List<Animator> animators) {
        // Any missing input logs a warning and adds no animators to the list.
        if (sourceCardView == null) {
            Logger.warn("EnterCardManagementFromAbilityManagerAnimController",
                    "setTargetViewScaleAnim sourceCardView is null");
            return;
        }
        if (destViewCopy == null) {
            Logger.warn("EnterCardManagementFromAbilityManagerAnimController",
                    "setTargetViewScaleAnim targetCardView is null");
            return;
        }
        if (animators == null) {
            Logger.warn("EnterCardManagementFromAbilityManagerAnimController",
                    "setTargetViewScaleAnim animatorList is null");
            return;
        }
        if (mCardManagerCalculator == null || mAbilityFormCalculator == null) {
            Logger.warn("EnterCardManagementFromAbilityManagerAnimController",
                    "setTargetViewScaleAnim cardManagerCalculator or abilityFormCalculator is null");
            return;
        }
        // Both axes end at this single final scale, though they start from separate per-axis
        // ratios.
        float abilityFormFinalScale = getFinalScale();

        // Start scales are computed the same way as in initTargetView, so the animation starts
        // from the scale that method sets.
        int[] cardManagerSize = mCardManagerCalculator.getSize();
        int[] abilityFormSize = mAbilityFormCalculator.getSize();

        // 计算动画第一帧的缩放比例
        float cardStartScaleX = abilityFormSize[0] != 0
                ? (float) cardManagerSize[0] / abilityFormSize[0] : 1;
        float cardStartScaleY = abilityFormSize[1] != 0
                ? (float) cardManagerSize[1] / abilityFormSize[1] : 1;
        // 目标卡片设置大小覆盖原组件区在编辑模式下的缩放
        buildScalexAnimationForView(destViewCopy, animators, cardStartScaleX, abilityFormFinalScale);
        buildScaleyAnimationForView(destViewCopy, animators, cardStartScaleY, abilityFormFinalScale);
    }

    @Override
    protected void setSourceViewScaleAnim(LauncherAbilityFormInfo resetInfo, View sourceViewCopy,
                                          View destViewCopy, List<Animator> animators) {
        if (sourceViewCopy == null) {
            Logger.warn("EnterCardManagementFromAbilityManagerAnimController",
                    "setSourceViewScaleAnim sourceCardView is null");
            return;
        }
        if (destViewCopy == null) {
            Logger.warn("EnterCardManagementFromAbilityManagerAnimController",
                    "setSourceViewScaleAnim targetCardView is null");
            return;
        }
        if (mCardManagerCalculator == null || mAbilityFormCalculator == null) {
            Logger.warn("EnterCardManagementFromAbilityManagerAnimController",
                    "setSourceViewScaleAnim cardManagerCalculator or abilityFormCalculator is null");
            return;
        }
        // The source target is ability form size times final scale over card manager size, for
        // example 600 * 0.8 / 300 = 1.6. This equals the final scale divided by the target copy's
        // start scale (0.8 / 0.5); a zero card manager size falls back to 1.
        float abilityFormFinalScale = getFinalScale();

        int[] cardManagerSize = mCardManagerCalculator.getSize();
        int[] abilityFormSize = mAbilityFormCalculator.getSize();

        // 原先卡片缩放到编辑模式大小再缩放到抽屉卡片大小
        float cardTargetScaleX = cardManagerSize[0] != 0
                ? abilityFormSize[0] * abilityFormFinalScale / cardManagerSize[0] : 1;
        float cardTargetScaleY = cardManagerSize[1] != 0
                ? abilityFormSize[1] * abilityFormFinalScale / cardManagerSize[1] : 1;
        // Starts from the copy's current scale, so any scale already applied becomes the first
        // frame; both animators are appended to the caller's list.
        buildScalexAnimationForView(sourceViewCopy, animators, sourceViewCopy.getScaleX(), cardTargetScaleX);
        buildScaleyAnimationForView(sourceViewCopy, animators, sourceViewCopy.getScaleY(), cardTargetScaleY);
    }
}
