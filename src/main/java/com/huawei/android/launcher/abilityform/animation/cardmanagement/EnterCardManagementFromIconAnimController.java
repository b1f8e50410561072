/*
 * Drives the enter animation into card management when it starts from a long-pressed icon rather
 * than from a card. getTranslationSourceView builds a floating, icon-sized view over the pressed
 * BubbleTextView. As a side effect it sets mAbilityFormCalculator and mIconSizeWithoutHyaline,
 * which every later hook reads, and each of those hooks logs and returns early while the
 * calculator is null. The target card is first squeezed to the icon's visible width and then
 * scaled up to the final scale, while the floating icon grows to about the card's final size. In
 * right-to-left layout, horizontal positions are shifted by twice the icon hyaline.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import android.animation.Animator;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormFloatingView;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolderCalculator;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EnterCardManagementFromIconAnimController extends EnterCardManagementAnimController {
    private static final String TAG = "EnterCardManagementFromIconAnimController";

    /**
     * Set in getTranslationSourceView from the pressed icon and the form layout; while it is null
     * the init and animation hooks below do nothing.
     */
    private AbilityFormCalculator mAbilityFormCalculator;

    /**
     * Icon size minus the hyaline on both sides. Both views scale against this width. It stays 0
     * until getTranslationSourceView finds a BubbleTextView.
     */
    private int mIconSizeWithoutHyaline;

    /**
     * The ShortcutInfo argument is not kept; the icon is taken later from the launcher's
     * long-clicked view.
     */
    public EnterCardManagementFromIconAnimController(AbilityFormFullSheet cardManagementSheet, ShortcutInfo info) {
        super(cardManagementSheet);
    }

    @Override
    protected View getTranslationSourceView() {
        if (mLauncher == null) {
            return null;
        }
        final LauncherAbilityFormInfo currentInfo = mCardManagementSheet.getCurrentInfo();
        int formLayout = currentInfo.getFormLayout();
        View view = mLauncher.getLongClickedView();
        // When the long press was not on a BubbleTextView, a bare placeholder View is returned and
        // the calculator stays null, so every overridden hook below exits early.
        if (!(view instanceof BubbleTextView)) {
            return new View(mLauncher);
        }

        BubbleTextView btv = (BubbleTextView) view;
        mAbilityFormCalculator = new AbilityFormCalculator(mLauncher, btv, formLayout);
        int iconSize = mAbilityFormCalculator.getIconSize();
        // Icons inside a card folder are drawn at the folder's cell size, so that size replaces
        // the calculator's and the hyaline is subtracted on both sides by hand; e.g. a 96 px cell
        // with hyaline 8 gives 80.
        if (CardFolderUtils.isInCardFolder(view)) {
            CardFolderCalculator cardFolderCalculator = CardFolderUtils.getCardFolderCalculatorByTextView(view);
            if (cardFolderCalculator != null) {
                iconSize = cardFolderCalculator.getCardFolderCellIconSize();
            }
            mIconSizeWithoutHyaline = iconSize - LauncherAnimUtils.getIconHyalineWidth(btv.getInfo()) * 2;
        } else {
            mIconSizeWithoutHyaline = mAbilityFormCalculator.getIconSizeWithoutHyaline();
        }

        // Card size as {width, height}, handed to the floating view as ratios to the icon size;
        // e.g. a 400x200 card over a 100 px icon gives {4.0, 2.0}.
        int[] size = mAbilityFormCalculator.getSize();

        // 获取到的icon的宽高都是一致
        final View floatingView = new AbilityFormFloatingView(mLauncher, btv, iconSize,
            new float[] {size[0] * 1.0f / iconSize, size[1] * 1.0f / iconSize},
            true);
        floatingView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        final int[] locations = mAbilityFormCalculator.getIconLocation();
        // In RTL the floating view moves right by both hyaline widths, matching the amount
        // subtracted again in setTargetViewTranslation and setSourceViewTransAnim.
        if (mIsRtl) {
            locations[0] += mAbilityFormCalculator.getIconHyaline() * 2;
        }
        floatingView.setX(locations[0]);
        floatingView.setY(locations[1]);
        Logger.info(TAG, "initFloatingIconView -> iconSizeWithoutHyaline:" + mIconSizeWithoutHyaline + ", iconsize:"
            + iconSize + ", locations:" + Arrays.toString(locations));

        return floatingView;
    }

    @Override
    protected void initTargetView(View targetView, View translationSourceView) {
        if (targetView == null) {
            Logger.warn(TAG, "initTargetView targetView is null");
            return;
        }
        if (translationSourceView == null) {
            Logger.warn(TAG, "initTargetView sourceView is null");
            return;
        }
        if (mAbilityFormCalculator == null){
            Logger.warn(TAG, "initTargetView mAbilityFormCalculator is null");
            return;
        }
        // Starts the card at the icon's visible size by scaling each axis to
        // mIconSizeWithoutHyaline over that card dimension; e.g. 80 / 400 = 0.2 wide and 80 / 200
        // = 0.4 high, so the card begins as an icon-sized square.
        int[] targetViewsize = mAbilityFormCalculator.getSize();
        int targetViewWidth = mIconSizeWithoutHyaline;

        // iconSize -> AbilityFormSize
        float scaleX = targetViewWidth * 1.0f / targetViewsize[0];
        float scaleY = targetViewWidth * 1.0f / targetViewsize[1];
        targetView.setScaleX(scaleX);
        targetView.setScaleY(scaleY);
    }

    @Override
    protected void setTargetViewTranslation(View targetView, View translationSourceView, int translationX,
        int translationY) {
        if (translationSourceView == null) {
            Logger.warn(TAG, "setTargetViewTranslation sourceView is null.");
            return;
        }
        if (targetView == null) {
            Logger.warn(TAG, "setTargetViewTranslation targetView is null.");
            return;
        }

        //卡片布局为右边时要减去hyaline
        if (mIsRtl) {
            // In RTL with no calculator no translation is applied at all. Otherwise X is reduced
            // by both hyaline widths before the parent logic runs; e.g. a 300 px shift with
            // hyaline 8 becomes 284.
            if (mAbilityFormCalculator != null) {
                int hyaline = mAbilityFormCalculator.getIconHyaline();
                translationX -= (hyaline * 2);
                super.setTargetViewTranslation(targetView, translationSourceView, translationX, translationY);
            }
        } else {
            super.setTargetViewTranslation(targetView, translationSourceView, translationX, translationY);
        }
    }

    @Override
    protected void initSourceView(View targetView, View sourceView) {
        if (targetView == null || sourceView == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                "initSourceView targetView :%s,sourceView :%s", targetView, sourceView));
            return;
        }
        if (mAbilityFormCalculator == null){
            Logger.warn(TAG, "initSourceView mAbilityFormCalculator is null");
            return;
        }
        int[] targetViewsize = mAbilityFormCalculator.getSize();

        // Maps the card's X pivot into the icon's width so both views scale about the same
        // relative point; a pivot of 200 on a 400 px card becomes 200 / 400 * 80 = 40 on an 80 px
        // icon. Only X is changed here, and the parent finishes the setup.
        float pivotX = targetView.getPivotX();

        float targetViewWidth = mIconSizeWithoutHyaline * 1.0f;

        //sourceView调整到icon区域
        float pivotX2 = pivotX / targetViewsize[0] * targetViewWidth;
        sourceView.setPivotX(pivotX2);

        super.initSourceView(targetView, sourceView);
    }

    @Override
    protected void setTargetViewScaleAnim(View translationSourceView, View targetView,
        List<Animator> animatorList) {
        if (translationSourceView == null) {
            Logger.warn(TAG, "setTargetViewScaleAnim sourceView is null");
            return;
        }
        if (targetView == null) {
            Logger.warn(TAG, "setTargetViewScaleAnim targetView is null");
            return;
        }
        if (animatorList == null) {
            Logger.warn(TAG, "setTargetViewScaleAnim animatorList is null");
            return;
        }

        if (mAbilityFormCalculator == null){
            Logger.warn(TAG, "setTargetViewScaleAnim mAbilityFormCalculator is null");
            return;
        }
        // 为目标属性设置属性动画
        float defaultScale = getFinalScale();

        // 获取不同的缩放比例
        int[] targetViewSize = mAbilityFormCalculator.getSize();

        // targetViewWidth是卡片管理界面大小，targetViewSize是卡片初始大小
        float targetViewWidth = mIconSizeWithoutHyaline * 1.0f;
        // Both axes start from the icon-sized scales set in initTargetView and end at the shared
        // final scale, so the card's aspect ratio returns as it grows.
        float scaleX = targetViewWidth / targetViewSize[0];
        float scaleY = targetViewWidth / targetViewSize[1];

        buildScalexAnimationForView(targetView, animatorList, scaleX, defaultScale);
        buildScaleyAnimationForView(targetView, animatorList, scaleY, defaultScale);
    }

    @Override
    protected void setSourceViewScaleAnim(LauncherAbilityFormInfo currentInfo,
        View sourceView, View targetView, List<Animator> animatorList) {
        if (sourceView == null || targetView == null) {
            Logger.warn(TAG, "setSourceViewScaleAnim sourceView or targetView is null");
            return;
        }
        if (mAbilityFormCalculator == null){
            Logger.warn(TAG, "setSourceViewScaleAnim mAbilityFormCalculator is null");
            return;
        }
        float extraScale = getFinalScale();
        int[] targetsize = mAbilityFormCalculator.getSize();
        // Grows the floating icon to the card's final size minus 5 px per axis, measured against
        // the icon's visible width; e.g. a 400 px card at final scale 0.9 gives (360 - 5) / 80 ≈
        // 4.44. The start values are the view's current scale.
        float targetScale1 = (targetsize[0] * extraScale - 5.0f) / mIconSizeWithoutHyaline;
        float targetScale2 = (targetsize[1] * extraScale - 5.0f) / mIconSizeWithoutHyaline;

        buildScalexAnimationForView(sourceView, animatorList, sourceView.getScaleX(), targetScale1);
        buildScaleyAnimationForView(sourceView, animatorList, sourceView.getScaleY(), targetScale2);
    }

    @Override
    protected void setSourceViewTransAnim(View sourceView, int translationX, int translationY, List<Animator> animatorList) {
        if (sourceView == null) {
            Logger.warn(TAG, "setSourceViewTransAnim sourceView is null");
            return;
        }
        if (animatorList == null) {
            Logger.warn(TAG, "setSourceViewTransAnim translationAnimatorList is null");
            return;
        }
        // Y always gains 2 px. In LTR, X gains 2 px. In RTL, X instead loses both hyaline widths,
        // or nothing when the calculator is null.
        translationY += 2;
        if(mIsRtl) {
            int hyaline = 0;
            if (mAbilityFormCalculator != null) {
                hyaline = mAbilityFormCalculator.getIconHyaline();
            }
            translationX -= (hyaline * 2);
        } else {
            translationX += 2;
        }
        super.setSourceViewTransAnim(sourceView, translationX, translationY, animatorList);
    }
}
