/*
 * Drives the grow and shrink animation of the ring drawn behind a folder icon while an item is
 * dragged over it. animateToAcceptState scales the ring from 1.0 to 1.25 times the folder preview
 * size, and animateToNaturalState scales it back; each one cancels the other's animator first.
 * Every frame stores the new ring width and height and invalidates the current CellLayout, which
 * reads the size back through getRingWidth and getRingHeight. The inner ring drawable is static
 * and shared by all instances: the first constructor after FolderIcon's static values are marked
 * dirty loads it, and clearStaticRes releases it. Callers attach the cell layout, cell span and
 * screen location through setters that return this for chaining.
 */
package com.huawei.android.launcher.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.launcher.BubbleImageView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.anim.RingAnimator;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * This class mainly control the drawing and animation of the folder preview
 * background in cell layout. The preview background is displayed when items are
 * dragged over the folder icon.
 */
public class FolderRingAnimator implements RingAnimator {
    /**
     * Shared by every instance; filled through accept in the constructor and nulled by
     * clearStaticRes, which also marks the values dirty so the next constructor reloads it.
     */
    private static Drawable sSharedInnerRingDrawable = null;

    /**
     * The folder icon associated with this animation.
     */
    private final FolderIcon mFolderIcon;

    /**
     * A new animator is created on each animateToAcceptState call, and animateToNaturalState
     * cancels it.
     */
    protected ValueAnimator mAcceptAnimator;

    protected ValueAnimator mNeutralAnimator;

    /**
     * The width and height of the inner ring to render.
     */
    protected float mInnerRingWidth;
    /**
     * Both are the preview size times a factor between 1.0 and 1.25, and they stay 0 until the
     * first animation frame runs.
     */
    protected float mInnerRingHeight;
    /**
     * setLocationOnScreen replaces this array reference with the caller's array rather than
     * writing into it.
     */
    protected int[] mLocationOnScreen = new int[2];
    /**
     * setCellAndSpan fills this instance through copyFrom instead of replacing the reference, and
     * getCellAndSpan returns this same object.
     */
    private final CellAndSpan mCellAndSpan = new CellAndSpan();

    /**
     * The CellLayout that we are currently representing: Hotseat OR
     * Workspace OR AppLauncher all screens.
     */
    protected CellLayout mCellLayout;

    /**
     * Empty when there is no folder icon or when its preview background is null.
     */
    public Optional<BubbleImageView> getBubbleImageView() {
        if (mFolderIcon != null) {
            return Optional.ofNullable(mFolderIcon.getPreviewBackground());
        }
        return Optional.empty();
    }

    public FolderRingAnimator(Launcher launcher, FolderIcon folderIcon) {
        mFolderIcon = folderIcon;

        // Only the first constructor after the dirty flag is set loads the drawable; the flag is
        // then cleared, so later instances reuse it. If no drawable is present, the flag is still
        // cleared and the previous static value stays.
        if (FolderIcon.isStaticValuesDirty()) {
            FolderIcon.getBackgroundDrawable(launcher).ifPresent(FolderRingAnimator::accept);

            FolderIcon.setStaticValuesDirty(false);
        }
    }

    /**
     * Clear static resources to prevent memory leaks of {@link Launcher}.
     */
    public static void clearStaticRes() {
        // reset default
        resetPreviewSize();
        // Dropping the static reference and re-marking the values dirty makes the next constructor
        // fetch a fresh drawable for the current Launcher.
        sSharedInnerRingDrawable = null;
        FolderIcon.setStaticValuesDirty(true);
    }

    /**
     * Resets the size with default values.
     */
    public static void resetPreviewSize() {
        // With both sizes at 0, every ring width and height computed from them is 0 until the
        // sizes are set again.
        FolderIcon.setPreviewSizeNotEdge(0);
        FolderIcon.setPreviewSizeNotScaled(0);
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            // clear edge mode
            FolderUtils.clearEdgeSize();
        }
    }

    /**
     * Grows the ring because the icon is about to be accepted into the
     * folder directly.
     */
    public void animateToAcceptState() {
        Logger.info("FolderRingAnimator", "animateToAcceptState");
        // Cancelling the shrink first keeps two animators from writing mInnerRingWidth and
        // mInnerRingHeight in the same frames.
        if (mNeutralAnimator != null) {
            mNeutralAnimator.cancel();
        }

        mAcceptAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAcceptAnimator.setDuration(300L);
        mAcceptAnimator.addUpdateListener(animation -> {
            Object object = animation.getAnimatedValue();
            if (!(object instanceof Float)) {
                return;
            }

            // Maps the fraction 0..1 onto a factor of 1.0..1.25. For example, at 0.5 the factor is
            // 1.125, so a preview size of 80 gives a ring of 90.
            float value = (Float) object * 0.25f + 1.0f;
            mInnerRingWidth = FolderIcon.getPreviewSizeNotEdge() * value;
            mInnerRingHeight = FolderIcon.getPreviewSizeNotEdge() * value;
            // Reads the field once so the null check and invalidate use the same layout even if
            // setCellLayout swaps it in between.
            View cellLayout = mCellLayout;
            if (cellLayout != null) {
                cellLayout.invalidate();
            }
        });

        mAcceptAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Launcher launcher = Launcher.getLauncher();
                // The popup blur is removed unless a launcher exists and its apps view is showing.
                if (launcher == null || !launcher.isAppsViewVisible()) {
                    PopupContainerWithArrow.removeBlur();
                }

                if (mFolderIcon != null) {
                    // Hides the icon's own preview background so that only the ring drawn by the
                    // cell layout is visible while it grows.
                    mFolderIcon.getPreviewBackground().setVisibility(View.INVISIBLE);
                    // For container -101 with the reflection dock on, the icon background is
                    // cleared here; the neutral animation's end refreshes the reflection.
                    if (mFolderIcon.mInfo.getContainer() == -101L && Settings.isUseReflectionDock()) {
                        mFolderIcon.setBackground(null);
                    }
                }
            }
        });
        AnimationManager.registerAnim(mAcceptAnimator, 1024, AnimationManager.InterruptType.END);
        mAcceptAnimator.start();
    }

    /**
     * Animates the ring back to its normal size.
     */
    @Override
    public void animateToNaturalState() {
        Logger.info("FolderRingAnimator", "animateToNaturalState");
        if (mAcceptAnimator != null) {
            mAcceptAnimator.cancel();
        }

        mNeutralAnimator = ValueAnimator.ofFloat(0f, 1f);
        int animTime = 300;
        // The ring disappears in 200 ms instead of 300 ms only on a pad in the hotseat layout.
        if (Utilities.isPad() && mCellLayout != null && mCellLayout.isHotseat()) {
            // shorter ring disappear animation on the pad hotseat
            animTime = 200;
        }
        mNeutralAnimator.setDuration(animTime);

        addNeutralAnimatorListener();
        AnimationManager.registerAnim(mNeutralAnimator, 1024, AnimationManager.InterruptType.END);
        mNeutralAnimator.start();
    }

    private void addNeutralAnimatorListener() {
        mNeutralAnimator.addUpdateListener(animation -> {
            Object object = animation.getAnimatedValue();
            if (!(object instanceof Float)) {
                return;
            }

            // The reverse mapping: fraction 0 gives 1.25 and fraction 1 gives 1.0. For example, at
            // 0.2 the factor is 1.2.
            float value = ((1.0f - (float) object) * 0.25f + 1.0f);
            mInnerRingWidth = FolderIcon.getPreviewSizeNotEdge() * value;
            mInnerRingHeight = FolderIcon.getPreviewSizeNotEdge() * value;
            View cellLayout = mCellLayout;
            if (cellLayout != null) {
                cellLayout.invalidate();
            }
        });

        mNeutralAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The running neutral animator is published to LauncherAnimUtils while it plays
                // and cleared again in onAnimationEnd.
                LauncherAnimUtils.setFolderRingNeutralAnimator(mNeutralAnimator);
                if (mFolderIcon != null) {
                    mFolderIcon.getPreviewBackground().setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LauncherAnimUtils.setFolderRingNeutralAnimator(null);
                CellLayout cellLayout = mCellLayout;
                if (cellLayout != null) {
                    // Once the shrink finishes, the layout stops showing this ring and the icon's
                    // own preview background becomes visible again.
                    cellLayout.hideContainerAccept(FolderRingAnimator.this);
                }
                if (mFolderIcon != null) {
                    mFolderIcon.getPreviewBackground().setVisibility(View.VISIBLE);

                    if (mFolderIcon.mInfo.getContainer() == -101L && Settings.isUseReflectionDock()) {
                        // Refresh reflection of dock's docIcon.
                        Launcher.getLauncher().getWorkspace().addInvertedshortcut(mFolderIcon, true);
                    }
                }
            }
        });
    }

    public RingAnimator setCellAndSpan(CellAndSpan cellAndSpan) {
        mCellAndSpan.copyFrom(cellAndSpan);
        return this;
    }

    /**
     * Sets cell layout value.
     * 
     * @param cellLayout the new value
     * @return this animator
     */
    public RingAnimator setCellLayout(CellLayout cellLayout) {
        // When moving to a different layout, the old layout's rings are cleared and redrawn so the
        // ring does not stay behind there; passing the same layout does nothing.
        if (mCellLayout != cellLayout && mCellLayout != null) {
            mCellLayout.clearContainerOuterRings();
            mCellLayout.invalidate();
        }

        mCellLayout = cellLayout;
        return this;
    }

    @Override
    public int getPreviewSize() {
        return FolderIcon.getPreviewSize();
    }

    private static void accept(Drawable innerRingDrawable) {
        sSharedInnerRingDrawable = innerRingDrawable;
    }

    @Override
    public CellAndSpan getCellAndSpan() {
        return mCellAndSpan;
    }

    @Override
    public Drawable getInnerRingDrawable() {
        return sSharedInnerRingDrawable;
    }

    @Override
    public int[] getLocationOnScreen() {
        return mLocationOnScreen;
    }

    @Override
    public int getRingHeight(int paddingTop) {
        // The float height is truncated before the padding is added. For example, 90.7 with a
        // paddingTop of 4 gives 94.
        return (int) mInnerRingHeight + paddingTop;
    }

    @Override
    public int getRingWidth(int paddingLeft) {
        return (int) mInnerRingWidth + paddingLeft;
    }

    /**
     * Set the location on the screen where this visualization should be centered around.
     * @param locationOnScreen the center of the visualization in screen coordinator.
     */
    public RingAnimator setLocationOnScreen(int[] locationOnScreen) {
        mLocationOnScreen = locationOnScreen;
        return this;
    }
}
