/*
 * Builds two lists of animators that turn an expanded card folder into an ordinary folder icon.
 * One list fades and shrinks the card folder workspace. The other grows a stand-alone bitmap copy
 * of the folder icon from the card folder's size to the normal preview size. changeCardFolderAnim
 * stores the icon size difference that createPureFolderIcon and the icon translate listeners read,
 * so it has to run before those animators play. The copy, mPureFolderIcon, is created only when
 * the icon fade-in starts and is placed in the drag layer over the real icon, which is hidden at
 * that moment.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.List;

public class CardFolderToFolderIconAnimator {

    private static final int CARD_FOLDER_ALPHA_ANIM_DURATION = 200;
    private static final int CARD_FOLDER_ALPHA_ANIM_DELAY_TIME = 400;

    private static final int DEFAULT_FOLDER_ICON_MOVE_DURATION = 100;
    private static final int DEFAULT_FOLDER_ICON_SCALE_DELAY_TIME = 20;

    /**
     * Durations and delays are in milliseconds; the 600 ms length is shared by every scale and
     * translate animator here except the 40 ms workspace slide.
     */
    private static final int TO_FOLDER_ANIM_ENLARGE_FOLDER_ICON = 600;
    private static final int TO_FOLDER_ANIM_LOWER_FOLDER_ICON = 40;
    private static final int TO_FOLDER_ANIM_DISAPPEAR_CARD_FOLDER = 100;
    private static final int TO_FOLDER_ANIM_OVERLAP_FOLDER_ICON_DELAY_TIME = 50;

    private ImageView mPureFolderIcon = null;
    /**
     * Set by changeCardFolderAnim: 0 when the theme's edgeless icon size equals the preview size,
     * otherwise the full icon size minus the preview size.
     */
    private float mDefaultThemeIconSizeDiffVal = 0;

    /**
     * Returns the icon fade-in, the title fade-in, then two scale and two translate animators; the
     * last four have no start delay, so frames played before the fade-in creates mPureFolderIcon
     * are skipped by their null checks.
     */
    protected List<Animator> changeFolderIconAnim(CardFolder cardFolder, FolderIcon iconView,
        Launcher launcher) {
        ValueAnimator alphaAnim = LauncherAnimUtils.ofFloat(0, 1);
        alphaAnim.setStartDelay(DEFAULT_FOLDER_ICON_SCALE_DELAY_TIME);
        alphaAnim.setDuration(DEFAULT_FOLDER_ICON_MOVE_DURATION);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Creates the bitmap copy first, then resets the real icon's alpha to 1 and hides
                // it through LauncherAnimUtils.hideIcon, leaving the copy in its place.
                createPureFolderIcon(iconView, launcher);
                iconView.setAlpha(1);
                LauncherAnimUtils.hideIcon(launcher, iconView);
            }
        });
        List<Animator> animatorList = new ArrayList<>(8);
        alphaAnim.addUpdateListener(animation -> {
            // The copy fades from 0 to 1 over 100 ms; a linear interpolation returns the fraction
            // unchanged.
            float deltaAlpha = Interpolators.LINEAR.getInterpolation(animation.getAnimatedFraction());
            mPureFolderIcon.setAlpha(deltaAlpha);
            mPureFolderIcon.requestLayout();
        });
        animatorList.add(alphaAnim);

        ObjectAnimator fadeTitle = LauncherAnimUtils.
            ofFloat(iconView.mFolderName, View.ALPHA, 0f, 1f);
        fadeTitle.setStartDelay(CARD_FOLDER_ALPHA_ANIM_DELAY_TIME);
        fadeTitle.setDuration(CARD_FOLDER_ALPHA_ANIM_DURATION).setInterpolator(Interpolators.LINEAR);
        fadeTitle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Forces the title fully opaque if the fade stops early, since onAnimationEnd also
                // runs after a cancel.
                if (Float.compare(iconView.mFolderName.getAlpha(), 1) < 0) {
                    iconView.mFolderName.setAlpha(1);
                }
            }
        });
        animatorList.add(fadeTitle);
        animatorList.addAll(getFolderIconScaleAnim(cardFolder, launcher));
        animatorList.addAll(getFolderIconTranslateAnim(launcher));
        return animatorList;
    }

    private List<Animator> getFolderIconScaleAnim(CardFolder cardFolder, Launcher launcher) {
        List<Animator> scaleAnimators = new ArrayList<>(8);
        if (cardFolder == null || cardFolder.getCardFolderCalculator() == null) {
            return scaleAnimators;
        }

        final float folderPreviewSize = FolderIcon.calculatePreviewSizeNotEdge(launcher);
        ValueAnimator scaleFolderIconWidthAnim = LauncherAnimUtils.ofFloat(0, 1);
        scaleFolderIconWidthAnim.setDuration(TO_FOLDER_ANIM_ENLARGE_FOLDER_ICON);
        scaleFolderIconWidthAnim.addUpdateListener(value -> {
            if (mPureFolderIcon != null) {
                float deltaScale = CardFolderAnimConstant.TO_FOLDER_ICON_OVERSHOOT_INTERPOLATOR
                    .getInterpolation(value.getAnimatedFraction());
                // The copy starts at the card folder's size relative to the preview and eases to
                // scale 1: with a 300-pixel card folder and a 100-pixel preview, scaleX starts at
                // 3 and is 3 + (1 - 3) * 0.5 = 2 when the interpolator returns 0.5.
                float scaleX = cardFolder.getCardFolderCalculator().getCardFolderWidth()
                    / folderPreviewSize;
                mPureFolderIcon.setScaleX(scaleX + (1.0f - scaleX) * deltaScale);
            }
        });
        scaleAnimators.add(scaleFolderIconWidthAnim);

        ValueAnimator scaleFolderIconHeightAnim = LauncherAnimUtils.ofFloat(0, 1);
        scaleFolderIconHeightAnim.setDuration(TO_FOLDER_ANIM_ENLARGE_FOLDER_ICON);
        scaleFolderIconHeightAnim.addUpdateListener(value -> {
            if (mPureFolderIcon != null) {
                float deltaScale = CardFolderAnimConstant.TO_FOLDER_ICON_OVERSHOOT_INTERPOLATOR
                    .getInterpolation(value.getAnimatedFraction());
                // Same formula vertically, using the card folder height.
                float scaleY = cardFolder.getCardFolderCalculator().getCardFolderHeight()
                    / folderPreviewSize;
                mPureFolderIcon.setScaleY(scaleY + (1.0f - scaleY) * deltaScale);
            }
        });
        scaleAnimators.add(scaleFolderIconHeightAnim);
        return scaleAnimators;
    }

    private List<Animator> getFolderIconTranslateAnim(Launcher launcher) {
        float iconSize = CellNumCalculator.getInstance(launcher).getIconSize(true);
        float folderPreviewSize = FolderIcon.calculatePreviewSizeNotEdge(launcher);
        // Half the gap between the full icon size and the preview: a 120-pixel icon and a
        // 100-pixel preview give a 10-pixel slide, mirrored to the left in RTL.
        float dX = (iconSize - folderPreviewSize) / 2;
        boolean isRtl = RtlUtil.isRtl(launcher.getResources());

        ValueAnimator translateXAnim = LauncherAnimUtils.ofFloat(0, 1);
        translateXAnim.setDuration(TO_FOLDER_ANIM_ENLARGE_FOLDER_ICON);
        translateXAnim.addUpdateListener(value -> {
            if (mPureFolderIcon != null) {
                float deltaX = CardFolderAnimConstant.TO_FOLDER_ICON_OVERSHOOT_INTERPOLATOR
                    .getInterpolation(value.getAnimatedFraction());
                // Starts at minus half of mDefaultThemeIconSizeDiffVal, offsetting the bitmap that
                // createPureFolderIcon enlarged by that difference, then adds dX scaled by the
                // interpolated fraction.
                mPureFolderIcon.setTranslationX(dX * (isRtl ? (-deltaX) : deltaX)
                    - mDefaultThemeIconSizeDiffVal / 2);
            }
        });

        List<Animator> translateAnimList = new ArrayList<>(8);
        translateAnimList.add(translateXAnim);

        ValueAnimator translateYAnim = LauncherAnimUtils.ofFloat(0, 1);
        translateYAnim.setDuration(TO_FOLDER_ANIM_ENLARGE_FOLDER_ICON);
        translateYAnim.addUpdateListener(value -> {
            if (mPureFolderIcon != null) {
                float deltaY = CardFolderAnimConstant.TO_FOLDER_ICON_OVERSHOOT_INTERPOLATOR
                    .getInterpolation(value.getAnimatedFraction());
                // The vertical slide reuses the horizontal offset dX, with no RTL sign change.
                mPureFolderIcon.setTranslationY(dX * deltaY - mDefaultThemeIconSizeDiffVal / 2);
            }
        });
        translateAnimList.add(translateYAnim);
        return translateAnimList;
    }

    protected List<Animator> changeCardFolderAnim(CardFolder cardFolder, Launcher launcher) {
        List<Animator> animList = new ArrayList<>(8);
        if (cardFolder == null || launcher == null) {
            Logger.warn("CardFolderIconAnimator", "changeCardFolderAnim param is null");
            return animList;
        }
        // A zero difference between the theme's edgeless icon size and the preview is kept; any
        // other result is replaced by the full icon size minus the preview size.
        mDefaultThemeIconSizeDiffVal = FolderUtils.calculateIconSizeNotEdge(launcher,
            (int) CellNumCalculator.getInstance(launcher).getIconSize(true), true)
            - FolderIcon.calculatePreviewSizeNotEdge(launcher);

        if (Float.compare(mDefaultThemeIconSizeDiffVal, 0) != 0) {
            mDefaultThemeIconSizeDiffVal = CellNumCalculator.getInstance(launcher).getIconSize(true)
                - FolderIcon.calculatePreviewSizeNotEdge(launcher);
        }

        // The card folder fades fully out in 100 ms after a 50 ms delay.
        ValueAnimator alphaAnim = LauncherAnimUtils.ofFloat(cardFolder, View.ALPHA, 1f, 0f);
        alphaAnim.setStartDelay(TO_FOLDER_ANIM_OVERLAP_FOLDER_ICON_DELAY_TIME);
        alphaAnim.setDuration(TO_FOLDER_ANIM_DISAPPEAR_CARD_FOLDER).setInterpolator(Interpolators.LINEAR);
        animList.add(alphaAnim);
        animList.addAll(getCardFolderScaleAndTranslateAnim(cardFolder, launcher));

        // Pins the workspace's top corner on the reading-start side, the same corner used as the
        // pivot of the icon copy, so both scale toward one point.
        if (RtlUtil.isRtl(launcher.getResources())) {
            cardFolder.getCardFolderWorkspace().setPivotX(cardFolder.getCardFolderWorkspace().getWidth());
        } else {
            cardFolder.getCardFolderWorkspace().setPivotX(0);
        }
        cardFolder.getCardFolderWorkspace().setPivotY(0);
        return animList;
    }

    private List<Animator> getCardFolderScaleAndTranslateAnim(CardFolder cardFolder, Launcher launcher) {
        List<Animator> shrinkAnimatorList = new ArrayList<>(8);
        if (cardFolder == null || cardFolder.getCardFolderCalculator() == null) {
            return shrinkAnimatorList;
        }

        float iconSize = CellNumCalculator.getInstance(launcher).getIconSize(true);
        float folderPreviewSize = FolderIcon.calculatePreviewSizeNotEdge(launcher);
        float dX = (iconSize - folderPreviewSize) / 2;
        boolean isRtl = RtlUtil.isRtl(launcher.getResources());
        // Slides the workspace by the same dX as the icon copy, but over only 40 ms.
        ValueAnimator translateXAnim = ObjectAnimator.ofFloat(cardFolder.getCardFolderWorkspace(),
            "translationX", 0, isRtl ? -dX : dX);
        translateXAnim.setDuration(TO_FOLDER_ANIM_LOWER_FOLDER_ICON);
        shrinkAnimatorList.add(translateXAnim);

        final int fromW = cardFolder.getCardFolderCalculator().getCardFolderWidth();
        final float toW = folderPreviewSize;
        final int fromH = cardFolder.getCardFolderCalculator().getCardFolderHeight();

        ValueAnimator scaleAnim = LauncherAnimUtils.ofFloat(0, 1);
        scaleAnim.setDuration(TO_FOLDER_ANIM_ENLARGE_FOLDER_ICON);

        scaleAnim.addUpdateListener(value -> {
            // A missing workspace or a width of exactly 1 skips the frame.
            if (cardFolder.getCardFolderWorkspace() == null || fromW == 1) {
                return;
            }
            float deltaScale = CardFolderAnimConstant.TO_FOLDER_ICON_OVERSHOOT_INTERPOLATOR
                .getInterpolation(value.getAnimatedFraction());
            // Both axes shrink toward the square preview size: with fromW 300 and toW 100 the
            // target scaleX is 1/3, and at an interpolated 0.5 it is (1/3 - 1) * 0.5 + 1, about
            // 0.67; scaleY divides by the height instead.
            cardFolder.getCardFolderWorkspace()
                .setScaleX((toW / fromW - 1.0f) * deltaScale + 1.0f);
            cardFolder.getCardFolderWorkspace()
                .setScaleY((toW / fromH - 1.0f) * deltaScale + 1.0f);
            cardFolder.getCardFolderWorkspace().invalidate();
        });

        shrinkAnimatorList.add(scaleAnim);
        return shrinkAnimatorList;
    }

    private void createPureFolderIcon(FolderIcon iconView, Launcher launcher) {
        float iconSize = CellNumCalculator.getInstance(launcher).getIconSize(true);
        // The bitmap side is the edgeless preview size plus the theme difference, truncated to an
        // int; offset is how much larger, or smaller if negative, it is than the icon size.
        int previewSize = FolderIcon.calculatePreviewSizeNotEdge(launcher)
            + (int) mDefaultThemeIconSizeDiffVal;
        int offset = previewSize - (int) iconSize;
        Bitmap iconViewBmp = iconView.createFolderIconBitmap(iconView, previewSize, previewSize, launcher, offset);
        mPureFolderIcon = new ImageView(launcher);
        mPureFolderIcon.setImageBitmap(iconViewBmp);

        boolean isRtl = RtlUtil.isRtl(launcher.getResources());
        mPureFolderIcon.setPivotX(isRtl ? previewSize : 0);
        mPureFolderIcon.setPivotY(0);

        int[] location = new int[2];
        ViewUtils.getSelfLocationInScreen(iconView, true, location);
        // Horizontally centres the icon within the view and moves it back by offset in RTL, for
        // example 20 pixels for a 160-pixel view with a 120-pixel icon; vertically it sits below
        // the top padding.
        float deltaX = (iconView.getWidth() - iconSize) / 2 + (isRtl ? -offset : 0);
        float fromY = iconView.getPaddingTop();
        float beginX = location[0] + deltaX;
        float beginY = location[1] + fromY;
        RectF registerFrom = new RectF(beginX, beginY, beginX + previewSize, beginY + previewSize);
        CardFolderAnimUtils.addItemViewToGroup(registerFrom, mPureFolderIcon, launcher.getDragLayer());
    }

    /**
     * Returns null until the icon fade-in has started.
     */
    protected ImageView getPureFolderIcon() {
        return mPureFolderIcon;
    }
}
