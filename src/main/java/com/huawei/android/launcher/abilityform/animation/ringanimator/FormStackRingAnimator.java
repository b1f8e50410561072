/*
 * Animates the ring and card scaling shown while a dragged card hovers over a form stack, and the
 * drop into that stack. onAnimatorTypeChange sends type 0 to the accept state and any other type
 * to the natural state, and starting either cancels the other's unfinished set. The accept set
 * grows the inner ring from the form size while shrinking the stack's content view, and records
 * its progress in mPercent so the natural animator can shrink the ring back from that point. The
 * natural set also fades the ring, then either springs the content view back or, while the
 * workspace is creating or adding to a form stack, finishes with a drop that shows the stack again
 * and removes the drag view.
 */
package com.huawei.android.launcher.abilityform.animation.ringanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DraggableWorkspace;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.pagedview.AbsFormCombinationDragParentView;
import com.huawei.android.launcher.abilityformmanager.recommend.builder.CardManagerCalculator;
import com.huawei.android.launcher.abilityformmanager.view.CardItemView;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardItemView;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.animutils.AnimationHelper;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.model.iconhelper.IconHelperManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class FormStackRingAnimator extends AbsFormRingAnimator {
    /**
     * Content view of the stack, taken from the overview in setOverView; it is scaled to 0.95 on
     * accept and back to 1 on release. It stays null when the overview is not an
     * IAbilityFormContainer.
     */
    private View mHostView;

    /**
     * Rebuilt on each natural animation that moves the drag view to the drop cell; its end
     * listener triggers the drop into the stack.
     */
    private ValueAnimator mDropTranslateAnimator;

    /**
     * Latest value of the accept animator, running from 0 toward 1, so the natural animator can
     * start shrinking the ring from where acceptance stopped rather than from full size.
     */
    private float mPercent;

    // 默认内环放大0.1倍
    private float mInnerRingGrowthFactor = 0.1f;

    /**
     * 构造函数
     *
     * @param mLauncher Launcher
     */
    public FormStackRingAnimator(Launcher mLauncher) {
        this.mLauncher = mLauncher;
    }

    @Override
    public void animateToAcceptState() {
        // 触发卡片叠加态的语音播报
        if (mDragObject.dragInfo instanceof ItemInfo) {
            // The announcement is made only when the drag info is an ItemInfo; other drag payloads
            // get no spoken feedback.
            TalkBackHelper.announceForTriggerFormStack((ItemInfo) mDragObject.dragInfo, mOverView,
                    mLauncher.getDragController());
        }
        final boolean isAccept = true;
        if (mNaturalAnimatorSet != null) {
            // 取消上次未完成的动画
            mNaturalAnimatorSet.cancel();
        }
        super.animateToAcceptState();
        // The natural animation fades the ring alpha toward 0, so it is restored to fully opaque
        // before the ring grows again.
        mRingDrawable.setAlpha(0xff);
        animate(isAccept);
    }

    @Override
    public void animateToNaturalState() {
        final boolean isAccept = false;
        if (mAcceptAnimatorSet != null) {
            // 取消上次未完成的动画
            mAcceptAnimatorSet.cancel();
        }

        // getIsAccept becomes true when the accept animator starts and false when the natural
        // animator starts, so a repeated natural request, or one with no earlier accept, does
        // nothing.
        if (!getIsAccept()) {
            // 接入动画已取消或者没有接入动画存在，返回
            return;
        }

        animate(isAccept);
    }

    private Animator getNaturalAnimator() {
        ValueAnimator naturalAnimator;
        // The start value mirrors the accept progress: if accept stopped at mPercent 0.6, the
        // animator runs 0.4 to 1 and the growth percent below falls from 0.6 to 0; at mPercent 1
        // both branches start at 0.
        if (mPercent == 1f) {
            naturalAnimator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            naturalAnimator = ValueAnimator.ofFloat(1 - mPercent, 1f);
        }
        naturalAnimator.setInterpolator(Curves.FRICTION_CURVES);
        naturalAnimator.setDuration(400L);
        naturalAnimator.addUpdateListener(animation -> {
            Object animatedValue = animation.getAnimatedValue();
            if (!(animatedValue instanceof Float)) {
                return;
            }
            // 内环缩小动画百分比
            float percent = 1 - (float) animatedValue;
            // With a form size of 200 by 100 and growth factor 0.1, a percent of 1 gives a 220 by
            // 110 inner ring and a percent of 0 returns it to the form size.
            mInnerRingWidth =
                mFormSize[0] * (1 + percent * mInnerRingGrowthFactor);
            mInnerRingHeight =
                mFormSize[1] * (1 + percent * mInnerRingGrowthFactor);
            if (mCellLayout != null) {
                mCellLayout.invalidate();
            }
        });

        naturalAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Clearing the accept flag at start lets animateToNaturalState ignore further
                // requests while this release runs.
                setAccept(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCellLayout != null) {
                    // Removes this animator from the cell layout's accept display once the ring
                    // has shrunk back.
                    mCellLayout.hideContainerAccept(FormStackRingAnimator.this);
                }
            }
        });
        return naturalAnimator;
    }

    // 改变环形画笔alpha，使其淡出
    private ValueAnimator getRingDrawableAlphaAnim() {
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaValueAnimator.setInterpolator(Curves.ACCELERATION);
        alphaValueAnimator.setDuration(400L);
        // Alpha is captured when the animator is built, so the fade starts from whatever alpha the
        // ring had then; with 255 and a value of 0.5 the ring is drawn at 127.
        final int initialAlpha = mRingDrawable.getAlpha();
        alphaValueAnimator.addUpdateListener(animation -> {
            Object animatedValue = animation.getAnimatedValue();
            if (!(animatedValue instanceof Float)) {
                return;
            }
            mRingDrawable.setAlpha((int) (initialAlpha * (1 - (float) animatedValue)));
        });
        return alphaValueAnimator;
    }

    private ObjectAnimator getZoomInAnimator() {
        ObjectAnimator zoomInAnimator = ObjectAnimator.ofFloat(mHostView,
                LauncherAnimUtils.SCALE_PROPERTY,
                0.95f, 1f);
        final float currentOffsetY = mHostView.getTranslationY();
        // A nonzero vertical offset, such as the lift applied while accepting, is eased back to 0
        // alongside the scale: from -40 at fraction 0.5 it is -20.
        if (Float.compare(currentOffsetY, 0f) != 0) {
            zoomInAnimator.addUpdateListener(animation ->
                mHostView.setTranslationY(currentOffsetY -
                    animation.getAnimatedFraction() * currentOffsetY));
        }
        zoomInAnimator.setInterpolator(new HwSpringInterpolator(1.2f, 1.2f));
        zoomInAnimator.setDuration(550L);
        // Delayed 150 ms relative to the ring shrink and fade that start in the same set.
        zoomInAnimator.setStartDelay(150L);
        zoomInAnimator.addListener(new AnimStatusListenerAdapter("FormStackRingAnimator_zoomInAnim") {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mCellLayout != null) {
                    mCellLayout.hideContainerAccept(FormStackRingAnimator.this);
                }
            }
        });
        return zoomInAnimator;
    }

    /**
     * 获取视图缩小动画
     *
     * @return 动画
     */
    private ValueAnimator getZommOutAnimator() {
        // Without a drag view there is nothing to scale, so no animator is built.
        if (mDragObject.dragView == null) {
            return null;
        }

        ObjectAnimator zoomOutAnimator;
        // In edit mode the drag view animates from its scale factor to the workspace's final edit
        // scale; otherwise from its current X scale back to 1.
        if (getIsEditMode()) {
            // 编辑模式时，视图缩小到编辑模式下缩放值
            final float finalScale = Launcher.getLauncher().getWorkspace().getFinalScaleFactor();
            zoomOutAnimator = ObjectAnimator.ofFloat(mDragObject.dragView,
                    LauncherAnimUtils.SCALE_PROPERTY,
                    mDragObject.dragView.getScaleFactor(), finalScale);
        } else {
            zoomOutAnimator = ObjectAnimator.ofFloat(mDragObject.dragView,
                    LauncherAnimUtils.SCALE_PROPERTY,
                    mDragObject.dragView.getScaleX(), 1f);
        }

        zoomOutAnimator.setInterpolator(new HwSpringInterpolator(1.2f, 1.2f));
        zoomOutAnimator.setDuration(700L);
        zoomOutAnimator.addListener(new AnimStatusListenerAdapter("FormStackRingAnimator_zoomOutAnim"));
        return zoomOutAnimator;
    }

    private AnimatorSet getShapeChangeAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        Launcher launcher = Launcher.getLauncher();
        // Each early return yields an empty set, so the caller can still play it together with the
        // other natural animators.
        if (launcher == null || launcher.getWorkspace() == null) {
            return animatorSet;
        }
        if (!(mDragObject.dragInfo instanceof IFormLayout) || mDragObject.dragView == null) {
            return animatorSet;
        }
        // Outside edit mode the target size is used unshrunk.
        final float editModeShrinkFactor = launcher.isInEditMode()
                ? launcher.getWorkspace().getEditModeShrinkFactor()
                : 1.0f;

        // 根据卡片尺寸来计算需要拖拽过去的尺寸
        CardManagerCalculator cardCalculator = new CardManagerCalculator(launcher,
                (IFormLayout) mDragObject.dragInfo);
        AbilityFormCalculator calculator = new AbilityFormCalculator(launcher,
                (IFormLayout) mDragObject.dragInfo);
        int[] fromSize = cardCalculator.getSize();
        int[] toSize = calculator.getSize();
        // A zero source size would make the ratio below infinite and a zero target would collapse
        // the view, so no scaling is animated.
        if (fromSize[0] == 0 || fromSize[1] == 0 || toSize[0] == 0 || toSize[1] == 0) {
            return animatorSet;
        }

        float initialScaleX = mDragObject.dragView.getScaleX();
        float initialScaleY = mDragObject.dragView.getScaleY();
        // Each axis ends at workspace size over card-manager size, times the shrink: 400 over 300
        // with shrink 0.8 gives about 1.07.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mDragObject.dragView, View.SCALE_X, initialScaleX,
                toSize[0] * editModeShrinkFactor / fromSize[0]);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mDragObject.dragView, View.SCALE_Y, initialScaleY,
                toSize[1] * editModeShrinkFactor / fromSize[1]);
        scaleXAnim.setDuration(700L);
        scaleYAnim.setDuration(700L);
        scaleXAnim.setInterpolator(new HwSpringInterpolator(1.2f, 1.2f));
        scaleYAnim.setInterpolator(new HwSpringInterpolator(1.2f, 1.2f));
        animatorSet.play(scaleXAnim).with(scaleYAnim);
        return animatorSet;
    }

    private void setDropTranslateAnimator(Launcher launcher) {
        if (mDragObject.dragView == null || mCellLayout == null) {
            return;
        }

        // The destination is computed once, before the animator runs, from the cell and span held
        // in mCellAndSpan.
        int[] toPosition = getDropPosition();
        mDropTranslateAnimator = ValueAnimator.ofFloat(0f, 1f);
        mDropTranslateAnimator.setInterpolator(new HwSpringInterpolator(1.2f, 1.2f));
        mDropTranslateAnimator.setDuration(700L);
        // Start and end are fixed when the animator is built; each frame interpolates linearly
        // between them, so left 100 toward x 300 at fraction 0.25 gives 150.
        Rect fromPosition = mDragObject.dragView.getCurrentLocation();
        DragView dragView = mDragObject.dragView;
        mDropTranslateAnimator.addUpdateListener(animation -> {
            float percent = animation.getAnimatedFraction();
            float x = fromPosition.left * (1 - percent) + toPosition[0] * percent;
            float y = fromPosition.top * (1 - percent) + toPosition[1] * percent;
            dragView.setTranslationX(x);
            dragView.setTranslationY(y);
        });
        // Passing true makes the drop end clear the launcher's animating flag and call
        // endAddFormStackInScreen.
        mDropTranslateAnimator.addListener(getDropIntoStackAnimListener(launcher, true));
    }

    private void showHatTip() {
        // The tip is shown only in edit mode and only when it is not already visible, so repeated
        // drops do not show it twice.
        if (mLauncher != null && mLauncher.isInEditMode() && !mLauncher.isHatTipVisible()) {
            mLauncher.showCardHatTip();
        }
    }

    private int[] getDropPosition() {
        int[] targetPosition = {mCellAndSpan.getCellX(), mCellAndSpan.getCellY()};
        int[] spanSize = {mCellAndSpan.getSpanX(), mCellAndSpan.getSpanY()};
        final int[] contentOffset = AbilityFormCalculator.getContentOffset(Launcher.getLauncher(),
                mCellAndSpan.getSpanX(), mCellAndSpan.getSpanY());
        // Pixel coordinates of the target cell, adjusted by the content offset for this span,
        // before the mode-specific correction below.
        int[] newCoordinates = mCellLayout.getTargetCellCoordinates(targetPosition, spanSize,
                contentOffset);
        // Edit mode uses the scaled-layout correction; otherwise only half the drag bitmap padding
        // is subtracted from both axes.
        if (getIsEditMode()) {
            newCoordinates = getEditTargetCellCoordinates(mDragObject.dragView, mOverView, newCoordinates,
                    contentOffset);
        } else {
            int offset = getEndLocationOffset();
            newCoordinates[0] -= offset;
            newCoordinates[1] -= offset;
        }
        return newCoordinates;
    }

    private int getEndLocationOffset() {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return 0;
        }
        // Half the padding rounded down: 8 gives 4 and 7 gives 3. Returns 0 when there is no
        // launcher or workspace.
        int additionalPoint = Launcher.getLauncher().getWorkspace().getDragBitmapPadding();
        if (additionalPoint % 2 == 0) {
            return additionalPoint / 2;
        }
        return (additionalPoint - 1) / 2;
    }

    private void addFormStackGroup(boolean isChangeM1State) {
        if (mCellLayout != null) {
            // Runs at the end of the drop into the stack: hides the accept display, shows the
            // stack again and removes the drag view from the drag controller.
            mCellLayout.hideContainerAccept(this);
        }
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null) {
            // Only the path started from setDropTranslateAnimator passes true and ends the
            // workspace's add-form-stack state here.
            if (isChangeM1State) {
                Launcher.getLauncher().getWorkspace().endAddFormStackInScreen();
            }
        }

        if (mOverView instanceof IAbilityFormContainer) {
            // The container's title view fades in as the stack reappears.
            AnimationHelper.doFadeInAnimation(((IAbilityFormContainer) mOverView).getTitleView());
        }
        mOverView.setVisibility(View.VISIBLE);
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getDragController() != null) {
            Launcher.getLauncher().getDragController().removeDragView(mDragObject);
        }
    }

    private void restoreOverView() {
        // Unlike getZoomInAnimator this has no delay, spring interpolator or accept cleanup, and
        // it starts at once when a drop animation begins.
        ObjectAnimator restoreAnimator = ObjectAnimator.ofFloat(mHostView, LauncherAnimUtils.SCALE_PROPERTY,
                0.95f, 1f);
        final float currentOffsetY = mHostView.getTranslationY();
        if (Float.compare(currentOffsetY, 0f) != 0) {
            restoreAnimator.addUpdateListener(animation -> mHostView.setTranslationY(
                    currentOffsetY - animation.getAnimatedFraction() * currentOffsetY));
        }
        restoreAnimator.addListener(new AnimStatusListenerAdapter("FormStackRingAnimator_restoreOverView"));
        restoreAnimator.start();
    }

    private int[] getEditTargetCellCoordinates(DragView dragView, View overView, int[] newCoordinates,
            int[] contentOffset) {
        int[] cellCoordinates = new int[2];
        // From the cell target minus content offset, X is pulled back by half the drag view width
        // less half the overview width scaled by the cell layout: with 500, 20, drag width 240,
        // overview width 200 and scale 0.8, x is 500 - 20 - (120 - 80) = 440.
        int x = newCoordinates[0] - contentOffset[0];
        float cellLayoutScaleX = mCellLayout == null ? 1.0f : mCellLayout.getScaleX();
        float bitmapOffsetX = overView.getMeasuredWidth() / 2.0f;
        x -= Math.round(dragView.getMeasuredWidth() / 2.0f - Math.round(cellLayoutScaleX * bitmapOffsetX));
        cellCoordinates[0] = x;
        int y = newCoordinates[1] - contentOffset[1];
        // Y uses the icon helper's content height instead of the overview height, adds the
        // overview's top padding, and is scaled by the cell layout's X scale.
        int iconHeight = IconHelperManager.get()
                .getIconHelper(overView, null)
                .getContentHeight(dragView, overView);
        float bitmapOffsetY = iconHeight / 2.0f;
        y -= Math.round(
                dragView.getMeasuredHeight() / 2.0f - Math.round(cellLayoutScaleX * (overView.getPaddingTop()
                        + bitmapOffsetY)));
        cellCoordinates[1] = y;
        return cellCoordinates;
    }

    private boolean getIsEditMode() {
        // Edit mode here means the workspace state, not Launcher.isInEditMode, which showHatTip
        // and the shape change use.
        return Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null
                && Launcher.getLauncher().getWorkspace().getState()
                == GridPagedWorkspace.State.EDIT_MODE;
    }

    @Override
    public AbsFormRingAnimator setOverView(View overView) {
        super.setOverView(overView);
        if (overView instanceof IAbilityFormContainer) {
            // Without a content view the accept icon scale is skipped.
            mHostView = ((IAbilityFormContainer) overView).getContentView();
        } else {
            Logger.info("FormStackRingAnimator", "no mHostView");
        }
        return this;
    }

    /**
     * true runs the accept animations, false the release or drop animations.
     */
    public void animate(boolean isAccept) {
        if (isAccept) {
            animateIn();
        } else {
            animateOut();
        }
    }

    private void animateIn() {
        // The growth factor must be set before the accept animator runs, since its update listener
        // reads it each frame.
        setInnerRingGrowthFactor();
        ValueAnimator ringAnimator = getAcceptAnimator();
        List<Animator> acceptAnimatorList = new ArrayList<>(2);
        acceptAnimatorList.add(ringAnimator);
        // The icon scale is optional, so the list holds one or two animators.
        getIconScaleAnimator().ifPresent(animator -> acceptAnimatorList.add(animator));
        mAcceptAnimatorSet = LauncherAnimUtils.createAnimatorSet();
        mAcceptAnimatorSet.playTogether(acceptAnimatorList);
        mAcceptAnimatorSet.start();
        // Registers this animator with the cell layout as its accept display.
        mCellLayout.showContainerAccept(this);
    }

    private void setInnerRingGrowthFactor() {
        // Form layout 3 grows the ring to 1.05 times the form size and any other layout to 1.1;
        // non-form drag info keeps the previous factor.
        if (mDragObject.dragInfo instanceof IFormLayout) {
            if (((IFormLayout) mDragObject.dragInfo).getFormLayout() == 3) {
                // 布局类型3使用较小的放大系数
                mInnerRingGrowthFactor = 0.05f;
            } else {
                mInnerRingGrowthFactor = 0.1f;
            }
        }
    }

    private Optional<Animator> getIconScaleAnimator() {
        if (mHostView == null) {
            return Optional.empty();
        }

        // Only an AbilityFormStackView is also lifted, by its top bar height: with 30 it sits at
        // -15 halfway through.
        boolean isAbsOverView = mHostView instanceof AbilityFormStackView;
        ObjectAnimator iconOverViewAnimator = ObjectAnimator.ofFloat(mHostView, LauncherAnimUtils.SCALE_PROPERTY,
                1f,
                0.95f);
        if (isAbsOverView) {
            final int offsetY = ((AbilityFormStackView) mHostView).getTopBarHeight();
            iconOverViewAnimator.addUpdateListener(animation ->
                    mHostView.setTranslationY(-offsetY * animation.getAnimatedFraction()));
        }
        iconOverViewAnimator.setInterpolator(new HwSpringInterpolator(0.8f, 2f));
        iconOverViewAnimator.setDuration(550L);
        iconOverViewAnimator.addListener(new AnimStatusListenerAdapter("FormStackRingAnimator_iconScale"));
        return Optional.of(iconOverViewAnimator);
    }

    private ValueAnimator getAcceptAnimator() {
        ValueAnimator acceptAnimator = ValueAnimator.ofFloat(0f, 1f);
        acceptAnimator.setInterpolator(new HwSpringInterpolator(0.8f, 2f));
        acceptAnimator.setDuration(550L);
        acceptAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            // Stored so the natural animator can resume from this progress if acceptance is
            // interrupted.
            mPercent = (float) animation.getAnimatedValue();
            mInnerRingWidth = mFormSize[0] * (1 + mPercent * mInnerRingGrowthFactor);
            mInnerRingHeight = mFormSize[1] * (1 + mPercent * mInnerRingGrowthFactor);
            if (mCellLayout != null) {
                mCellLayout.invalidate();
            }
        });
        acceptAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Setting accept at start, not end, lets a natural request interrupt an accept
                // still running.
                setAccept(true);
            }
        });
        return acceptAnimator;
    }

    private void animateOut() {
        final Launcher launcher = Launcher.getLauncher();
        // Without a workspace nothing is animated and the ring keeps its accept state.
        if (launcher.getWorkspace() == null) {
            return;
        }

        DraggableWorkspace workspace = launcher.getWorkspace();
        List<Animator> naturalAnimatorList = new ArrayList<>(2);
        mNaturalAnimatorSet = LauncherAnimUtils.createAnimatorSet();
        // While the workspace is creating or adding to a form stack, the release becomes a drop
        // into the stack; otherwise the content view simply springs back.
        if (workspace.isCreatingOrAddingFormStack()) {
            // For a form info dragged from a combination drag parent no move is animated; the drop
            // listener is attached to the whole set and passes false.
            if (mDragObject.dragSource instanceof AbsFormCombinationDragParentView
                    && mDragObject.dragInfo instanceof LauncherAbilityFormInfo) {
                mNaturalAnimatorSet.addListener(getDropIntoStackAnimListener(launcher, false));
            } else {
                setDropTranslateAnimator(launcher);
                naturalAnimatorList.add(mDropTranslateAnimator);
                // Cards from the card manager are rescaled from manager size to workspace size;
                // other sources zoom back to normal or edit scale.
                if (mDragObject.dragSource instanceof CardItemView
                        || mDragObject.dragSource instanceof CombinationCardItemView) {
                    naturalAnimatorList.add(getShapeChangeAnimator());
                } else {
                    naturalAnimatorList.add(getZommOutAnimator());
                }
            }
        } else {
            naturalAnimatorList.add(getZoomInAnimator());
        }
        // The ring shrink and fade always play, in parallel with whichever branch above was
        // chosen.
        naturalAnimatorList.add(getNaturalAnimator());
        naturalAnimatorList.add(getRingDrawableAlphaAnim());
        mNaturalAnimatorSet.playTogether(naturalAnimatorList);
        mNaturalAnimatorSet.start();
    }

    /**
     * onAnimationStart marks the launcher as animating and springs the overview back;
     * onAnimationEnd completes the drop.
     */
    private Animator.AnimatorListener getDropIntoStackAnimListener(Launcher launcher, boolean isChangeM1State) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onDropIntoStackAnimEnd(isChangeM1State, launcher);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                launcher.setIsAnimating(true);
                restoreOverView();
            }
        };
    }

    private void onDropIntoStackAnimEnd(boolean isChangeM1State, Launcher launcher) {
        // The animating flag is cleared here only when isChangeM1State is true.
        Runnable resetStateAndLoadformStack = () -> {
            if (isChangeM1State) {
                launcher.setIsAnimating(false);
            }
            addFormStackGroup(isChangeM1State);
        };

        // Posting needs a drag view; without one the work runs at once even at zero scale.
        if (Float.compare(LauncherAnimUtils.getAnimDurationSettingScale(), 0.0f) == 0
                && mDragObject.dragView != null) {
            // 动画时长为0时，延后到下一帧执行
            mDragObject.dragView.post(resetStateAndLoadformStack);
        } else {
            resetStateAndLoadformStack.run();
        }
        // Runs immediately, so with a posted runnable the tip can appear before the stack is
        // added.
        showHatTip();
    }

    @Override
    public void onAnimatorTypeChange(final int type) {
        Logger.err("FormStackRingAnimator", "onAnimatorTypeChange :" + type);
        // 根据type去更新动画状态。
        if (type == 0) {
            animateToAcceptState();
        } else {
            animateToNaturalState();
        }
    }

    @Override
    public int[] getLocationOnScreen() {
        // Callers get a zero-length array, so there are no coordinates to read.
        return new int[0];
    }

    @Override
    public boolean useIconHyaline() {
        return true;
    }
}
