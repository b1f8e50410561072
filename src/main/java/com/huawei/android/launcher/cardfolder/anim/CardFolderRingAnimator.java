/*
 * Drives the drop-target ring shown while an item is dragged over a card folder. The ring is sized
 * from the card folder's own width and height rather than the base preview size.
 * animateToAcceptState and animateToNaturalState each cancel the other's running animator first.
 * On every frame they write mInnerRingWidth and mInnerRingHeight and invalidate mCellLayout, and
 * getRingWidth and getRingHeight return those current values. Both animations also hide and
 * restore the card folder workspace's background paint or visibility, and the natural animation
 * ends by removing this ring from the cell layout.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderWorkspace;
import com.huawei.android.launcher.folder.FolderRingAnimator;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

public class CardFolderRingAnimator extends FolderRingAnimator {
    private CardFolder mCardFolder;

    private CardFolderWorkspace mCardFolderWorkspace;

    /**
     * Filled from the card folder calculator in initData; they stay 0 when the folder or its
     * calculator is null, and keep their earlier values if that happens on relayout.
     */
    private int mCardFolderWidth;

    private int mCardFolderHeight;

    /**
     * Set equal to the card folder height, so getPreviewSize reports the height rather than a
     * square icon preview.
     */
    private int mCardFolderPreviewSize;

    public CardFolderRingAnimator(Launcher launcher, CardFolder cardFolder, CardFolderWorkspace workspace) {
        super(launcher, cardFolder);
        initData(workspace, cardFolder);
    }

    /**
     * Called by the constructor and by relayoutSize; the workspace is stored even when the folder
     * is null, but the sizes are refreshed only when a calculator is available.
     */
    private void initData(CardFolderWorkspace workspace, CardFolder cardFolder) {
        mCardFolderWorkspace = workspace;
        mCardFolder = cardFolder;

        if (mCardFolder != null && mCardFolder.getCardFolderCalculator() != null) {
            mCardFolderWidth = mCardFolder.getCardFolderCalculator().getCardFolderWidth();
            mCardFolderHeight = mCardFolder.getCardFolderCalculator().getCardFolderHeight();
            mCardFolderPreviewSize = mCardFolderHeight;
        }
    }

    @Override
    public void animateToAcceptState() {
        if (mNeutralAnimator != null) {
            mNeutralAnimator.cancel();
        }
        mAcceptAnimator = ValueAnimator.ofFloat(0, 1);
        mAcceptAnimator.setDuration(300);
        mAcceptAnimator.addUpdateListener((ValueAnimator animation) -> {
            if (animation == null) {
                Logger.warn("CardFolderRingAnimator", "onAnimationUpdate param is null");
                return;
            }
            // grow the ring by up to 5%
            float revisionRingScale = 1 + 0.05f * (float) animation.getAnimatedValue();
            // At animated value 0.5 the scale is 1.025, so a 400-pixel-wide card folder gets a
            // 410-pixel-wide ring; the height is scaled the same way.
            mInnerRingWidth = mCardFolderWidth * revisionRingScale;
            mInnerRingHeight = mCardFolderHeight * revisionRingScale;
            if (mCellLayout != null) {
                mCellLayout.invalidate();
            }
        });
        mAcceptAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.warn("CardFolderRingAnimator", "animateToAcceptState onAnimationStart");
                Launcher launcher = Launcher.getLauncher();
                // The blur is removed only when the apps view is hidden, but the workspace
                // background paint is hidden in every case.
                if (launcher != null && !launcher.isAppsViewVisible()) {
                    PopupContainerWithArrow.removeBlur();
                }
                mCardFolderWorkspace.setBackGroundPaintHideState();
                mCardFolderWorkspace.invalidate();
            }
        });
        mAcceptAnimator.start();
    }

    @Override
    public void animateToNaturalState() {
        if (mAcceptAnimator != null) {
            mAcceptAnimator.cancel();
        }
        mNeutralAnimator = ValueAnimator.ofFloat(0, 1);
        // Pad hotseat cells shrink back in 200 ms; every other case takes 300 ms.
        if (Utilities.isPad() && mCellLayout != null && mCellLayout.isHotseat()) {
            mNeutralAnimator.setDuration(200);
        } else {
            mNeutralAnimator.setDuration(300);
        }
        mNeutralAnimator.setInterpolator(CardFolderAnimConstant.CARD_FOLDER_RING_OVERSHOOT_INTERPOLATOR);
        mNeutralAnimator.addUpdateListener((ValueAnimator animation) -> {
            float value = (float) animation.getAnimatedValue();
            // Runs the accept growth in reverse, from 1.05 back to 1, and always starts at 1.05
            // even when the accept animation was cancelled part-way.
            float revisionRingScale = 1
                + 0.05f * (1 - value);
            mInnerRingWidth = mCardFolderWidth * revisionRingScale;
            mInnerRingHeight = mCardFolderHeight * revisionRingScale;
            if (mCellLayout != null) {
                mCellLayout.invalidate();
            }
        });
        mNeutralAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.warn("CardFolderRingAnimator", "animateToNaturalState onAnimationStart");
                // With real-time blur the whole workspace is hidden while the ring shrinks;
                // otherwise only its background paint is hidden, and onAnimationEnd undoes
                // whichever branch was taken.
                if (WallpaperUtil.isUseRealtimeBlur()) {
                    mCardFolderWorkspace.setVisibility(View.INVISIBLE);
                } else {
                    mCardFolderWorkspace.setBackGroundPaintHideState();
                }
                mCardFolderWorkspace.invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCellLayout != null) {
                    mCellLayout.hideContainerAccept(CardFolderRingAnimator.this);
                }
                if (WallpaperUtil.isUseRealtimeBlur()) {
                    mCardFolderWorkspace.setVisibility(View.VISIBLE);
                } else {
                    mCardFolderWorkspace.setBackGroundPaintShowState();
                }
                mCardFolderWorkspace.invalidate();
            }
        });
        mNeutralAnimator.start();
    }

    @Override
    public Drawable getInnerRingDrawable() {
        if (mCardFolder != null && mCardFolder.getCardFolderCalculator() != null) {
            return mCardFolder.getCardFolderCalculator().getCardFolderInnerRingDrawable();
        }
        return null;
    }

    /**
     * Rereads the sizes from the given folder and keeps the current workspace; it only logs and
     * returns when no Launcher instance exists.
     */
    public void relayoutSize(CardFolder folder) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn("CardFolderRingAnimator", "launcher is null.");
            return;
        }
        initData(mCardFolderWorkspace, folder);
    }

    public CardFolder getCardFolder() {
        return mCardFolder;
    }

    public CardFolderWorkspace getCardFolderWorkspace() {
        return mCardFolderWorkspace;
    }

    @Override
    public int getPreviewSize() {
        return mCardFolderPreviewSize;
    }

    /**
     * The previewSize argument is ignored; the result is the size stored by the last animation
     * frame, truncated to an int.
     */
    @Override
    public int getRingHeight(int previewSize) {
        return (int) (mInnerRingHeight);
    }

    @Override
    public int getRingWidth(int previewSize) {
        return (int) (mInnerRingWidth);
    }

    @Override
    public boolean useIconHyaline() {
        return true;
    }
}
