/*
 * Drives the animation that carries a card into the card management sheet. init makes the sheet's
 * elements transparent, and once the target host view exists, notifyHostViewHasBeenInstantiated
 * picks one of two paths. The card path moves the floating source card next to the target and
 * computes the on-screen offset between them. It then plays translation, scale and alpha animators
 * together in mTranslationAnimatorSet, whose end hides the source, re-enables the target and puts
 * the sheet in full screen. The sheet path instead slides the whole sheet in from beside a parent
 * card sheet; both paths flag the sheet as animating while they run.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardAnimUtil;
import com.huawei.android.launcher.abilityformmanager.view.AbsCardSheet;
import com.huawei.android.launcher.abilityformmanager.view.ServiceCardSearchSheet;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * enter cardmanagement animationcontroller base class
 */
public class EnterCardManagementAnimController extends AbsCardManagementAnimController {
    private static final String SLOG_TAG = "EnterCardManagementAnimController";

    /**
     * translation and scale animations moving the source card into card management
     */
    private AnimatorSet mTranslationAnimatorSet;

    /**
     * avoid closing the shortcuts board twice
     */
    private boolean isShortCutBoardClosed = false;

    /**
     * Passes the sheet to the base controller; the sheet holds the target views this controller
     * fades, scales and moves.
     */
    public EnterCardManagementAnimController(AbilityFormFullSheet cardManagementSheet) {
        super(cardManagementSheet);
    }

    /**
     * init
     */
    @Override
    protected void init() {
        // Runs the base setup first, then hides the sheet elements and rearms closeShortcutsBoard
        // so that it can act again for this run.
        super.init();
        setInitialAlphaForCardManagementElemens();
        isShortCutBoardClosed = false;
    }

    /**
     * close shortcuts window and system bar blur background
     */
    protected void closeShortcutsBoard() {
        // The flag is set before the mLauncher null check, so even a call that does nothing counts
        // as closing; the layout-change listener in executeCardTranslationAnimation can call this
        // on several layout passes, and only the first one acts.
        if (isShortCutBoardClosed) {
            Logger.info(SLOG_TAG, "closeShortcutsBoard Shortcuts has closed");
            return;
        }
        isShortCutBoardClosed = true;

        if (mLauncher == null) {
            return;
        }
        // The blur foreground is removed only while a shortcuts popup is open.
        if (mLauncher.getOpenShortcutsContainer() != null) {
            PopupContainerWithArrow.removeBlurViewForeground();
        }
        // When the sheet's navigation icon is in return mode the shortcuts container is left open;
        // otherwise the blur is kept and the container is closed.
        if (null == mCardManagementSheet || !mCardManagementSheet.isNavigationIconIsReturn()) {
            PopupContainerWithArrow.keepBlurWhenClose();
            mLauncher.closeShortcutsContainer(true);
        }
    }

    /**
     * make card management elements fully transparent before the animation starts
     */
    private void setInitialAlphaForCardManagementElemens() {
        // Ids that the sheet lacks are skipped by the helper, but the toolbar lookup below is not
        // null-checked, so the sheet layout must contain full_sheet_tool_bar with a navigation
        // icon.
        setInitialAlphaForCardManagementView(R.id.ability_form_title);
        setInitialAlphaForCardManagementView(R.id.ability_form_description);
        setInitialAlphaForCardManagementView(R.id.ability_form_full_sheet_HwDotsPageIndicator);
        setInitialAlphaForCardManagementView(R.id.button_set_default);
        setInitialAlphaForCardManagementView(R.id.button_add_to_screen);
        setInitialAlphaForCardManagementView(R.id.button_add_to_hi_board);
        setInitialAlphaForCardManagementView(R.id.blur_view_upon_viewpager);
        HwToolbar hwToolbar = mCardManagementSheet.findViewById(R.id.full_sheet_tool_bar);
        // The navigation icon is a Drawable, whose alpha runs from 0 to 255, so it is hidden
        // separately from the view alpha.
        hwToolbar.getNavigationIcon().setAlpha(0);
    }

    /**
     * set alpha for single card management  view
     * 
     * @param viewId view id
     */
    private void setInitialAlphaForCardManagementView(int viewId) {
        // A missing view is ignored rather than failing, so layouts without one of these ids still
        // work.
        View toBeAlphadView = mCardManagementSheet.findViewById(viewId);
        if (toBeAlphadView != null) {
            toBeAlphadView.setAlpha(0.0F);
        }
    }

    /**
     * make card management elements fully opaque
     */
    private void setAlphaForCardManagementElemens() {
        // Mirrors the initial fade list and adds the toolbar view itself; it is called when the
        // sheet-slide animation starts, so that path shows every element at once.
        setAlphaForCardManagementView(R.id.ability_form_title);
        setAlphaForCardManagementView(R.id.ability_form_description);
        setAlphaForCardManagementView(R.id.ability_form_full_sheet_HwDotsPageIndicator);
        setAlphaForCardManagementView(R.id.button_set_default);
        setAlphaForCardManagementView(R.id.button_add_to_screen);
        setAlphaForCardManagementView(R.id.button_add_to_hi_board);
        setAlphaForCardManagementView(R.id.blur_view_upon_viewpager);
        setAlphaForCardManagementView(R.id.full_sheet_tool_bar);
        HwToolbar hwToolbar = mCardManagementSheet.findViewById(R.id.full_sheet_tool_bar);
        // 255 is the fully opaque Drawable alpha, undoing the 0 set in
        // setInitialAlphaForCardManagementElemens.
        hwToolbar.getNavigationIcon().setAlpha(255);
    }

    /**
     * make a single card management view fully opaque
     * 
     * @param viewId view id
     */
    private void setAlphaForCardManagementView(int viewId) {
        View toBeAlphadView = mCardManagementSheet.findViewById(viewId);
        if (toBeAlphadView != null) {
            toBeAlphadView.setAlpha(1.0F);
        }
    }

    /**
     * setanimation source view trans to  target view
     * 
     * @param info card info
     * @param sourceView source
     * @param targetView target
     */
    private void executeCardTranslationAnimation(LauncherAbilityFormInfo info, View sourceView, View targetView) {
        // Both views must exist; otherwise nothing is animated and the sheet is never flagged as
        // animating.
        if (sourceView == null) {
            Logger.err(SLOG_TAG, "executeCardTranslationAnimation fail, sourceView is null");
            return;
        }
        if (targetView == null) {
            Logger.err(SLOG_TAG, "executeCardTranslationAnimation fail, targetView is null");
            return;
        }
        // Reparenting comes first, so both views share one parent before any position is measured.
        moveSourceViewIntoTargetViewParent(sourceView, targetView);

        int[] sourceViewPosition = new int[2];
        // The source is measured before initSourceView moves its pivot, so the offset uses its
        // current on-screen spot.
        sourceView.getLocationOnScreen(sourceViewPosition);
        AnimationUtils.logPosition(SLOG_TAG, "executeCardTranslationAnimation sourceView", sourceViewPosition);

        initTargetView(targetView, sourceView);
        initSourceView(targetView, sourceView);

        int[] targetViewPosition = new int[2];
        // The target is measured after it has taken the source's scale, because
        // getLocationOnScreen includes a view's scale and translation.
        targetView.getLocationOnScreen(targetViewPosition);
        AnimationUtils.logPosition(SLOG_TAG, "executeCardTranslationAnimation targetView", targetViewPosition);

        // dX and dY are the target's screen position minus the source's; for example, a source at
        // (100, 900) and a target at (60, 300) give dX = -40 and dY = -600.
        int dX = targetViewPosition[0] - sourceViewPosition[0];
        int dY = targetViewPosition[1] - sourceViewPosition[1];
        // The target is first shifted back by this offset so that it sits over the source, and
        // setTargetViewTransAnim later animates it to translation 0.
        setTargetViewTranslation(targetView, sourceView, dX, dY);

        List<Animator> translationAnimatorList = new ArrayList<>(8);
        setSourceViewTransAnim(sourceView, dX, dY, translationAnimatorList);
        setTargetViewScaleAnim(sourceView, targetView, translationAnimatorList);
        setSourceViewScaleAnim(info, sourceView, targetView, translationAnimatorList);
        // Only the icon variant fades the source out; other variants leave the source visible
        // until onAnimationEnd hides it.
        if (this instanceof EnterCardManagementFromIconAnimController) {
            setSourceViewAlphaAnim(sourceView, translationAnimatorList);
        }
        setTargetViewAlphaAnim(targetView, translationAnimatorList);
        setTargetViewTransAnim(targetView, translationAnimatorList);

        // mScaleTransformer may add its own animators to the same list, so they play together with
        // these; without it the card still flies.
        if (mScaleTransformer != null) {
            mScaleTransformer.buildAnimForCards(translationAnimatorList, true);
        } else {
            Logger.err(SLOG_TAG, "Can not find mScaleTransformer!");
        }

        // close shortcuts board and floating card container once the source view layout changes
        sourceView.addOnLayoutChangeListener((view, i1, i2, i3, i4, i5, i6, i7, i8) -> {
            // Because this listener can fire on every layout pass, closeShortcutsBoard relies on
            // its flag to act only once.
            closeShortcutsBoard();
            mLauncher.closeAbilityFormContainer(false);
        });
        // The running flag is set before the set starts and is cleared by the listener's
        // onAnimationEnd or onAnimationCancel.
        mCardManagementSheet.setIsEnterCardAnimateRunning(true);
        // The set is stored in mTranslationAnimatorSet so that cancel() can reach it.
        buildTranslationAnimationSet(sourceView, targetView, translationAnimatorList);
        mTranslationAnimatorSet.start();
    }

    /**
     * setsource viewaddtotarget view layout so animation can cross card management
     * 
     * @param sourceView source view which has info data
     * @param targetView target view which clicked
     */
    private void moveSourceViewIntoTargetViewParent(View sourceView, View targetView) {
        if (sourceView == null) {
            Logger.warn(SLOG_TAG, "moveSourceViewIntoTargetViewParent sourceView is null");
            return;
        }
        if (targetView == null) {
            Logger.warn(SLOG_TAG, "moveSourceViewIntoTargetViewParent targetView is null");
            return;
        }

        // Without a ViewGroup parent the source is not moved; the offset below is still taken from
        // screen positions.
        if (targetView.getParent() == null || !(targetView.getParent() instanceof ViewGroup)) {
            return;
        }

        ViewGroup parentOfTagetView = (ViewGroup) targetView.getParent();
        int[] parentPosition = new int[2];
        parentOfTagetView.getLocationOnScreen(parentPosition);
        // Subtracting the parent's screen top converts the source's Y to the new parent's frame;
        // for example, a Y of 900 with the parent at screen top 200 becomes 700.
        sourceView.setY(sourceView.getY() - parentPosition[1]);

        // Removing and re-adding the target puts the source before it in child order, so the
        // target is drawn over the source during the cross-fade.
        parentOfTagetView.removeView(targetView);
        parentOfTagetView.addView(sourceView);
        parentOfTagetView.addView(targetView);

        // postInvalidate requests a redraw after the children changed and may be called from any
        // thread.
        parentOfTagetView.postInvalidate();
    }

    /**
     * setsetcard management target view scale
     * 
     * @param targetView target view
     * @param sourceView source view
     */
    protected void initTargetView(View targetView, View sourceView) {
        if (targetView == null) {
            Logger.warn(SLOG_TAG, "initTargetView targetView is null");
            return;
        }
        if (sourceView == null) {
            Logger.warn(SLOG_TAG, "initTargetView sourceView is null");
            return;
        }

        // Starting the target at the source's scale makes both views the same size when the target
        // is measured and overlaid.
        targetView.setScaleX(sourceView.getScaleX());
        targetView.setScaleY(sourceView.getScaleY());
    }

    /**
     * setsource viewpivotY, pointtop
     * 
     * @param targetView target view
     * @param sourceView source view
     */
    protected void initSourceView(View targetView, View sourceView) {
        if (sourceView == null) {
            return;
        }
        // A pivot Y of 0 makes the source scale from its top edge, so its top follows the
        // translation while its height changes.
        sourceView.setPivotY(0);
    }

    /**
     * set target view translation x axis
     * 
     * @param targetView target view
     * @param sourceView source view
     * @param dX delta x axisdistance
     * @param dY delta y axisdistance
     */
    protected void setTargetViewTranslation(View targetView, View sourceView, int dX, int dY) {
        if (sourceView == null) {
            Logger.warn(SLOG_TAG, "setTargetViewTranslation sourceView is null");
            return;
        }
        if (targetView == null) {
            Logger.warn(SLOG_TAG, "setTargetViewTranslation targetView is null");
            return;
        }

        // In right-to-left layouts the offset and twice the source's x are added; in left-to-right
        // layouts the offset is subtracted, e.g. dX -40 moves the target 40 px right onto the
        // source; Y uses the same rule in both directions.
        if (mIsRtl) {
            targetView.setTranslationX(targetView.getTranslationX() + dX + sourceView.getX() * 2);
        } else {
            targetView.setTranslationX(targetView.getTranslationX() - dX);
        }
        targetView.setTranslationY(targetView.getTranslationY() - dY);
    }

    /**
     * set translation animation for sourceview
     * 
     * @param sourceView source
     * @param dX delta x axisdistance
     * @param dY delta y axisdistance
     * @param translationAnimatorList animation
     */
    protected void setSourceViewTransAnim(View sourceView, int dX, int dY, List<Animator> translationAnimatorList) {
        if (sourceView == null) {
            Logger.warn(SLOG_TAG, "setSourceViewTransAnim sourceView is null");
            return;
        }
        if (translationAnimatorList == null) {
            Logger.warn(SLOG_TAG, "setSourceViewTransAnim translationAnimatorList is null");
            return;
        }

        // The end translation is the source's current x or y plus the offset; for example, x 20
        // with dX -40 gives -20, and the int casts drop any fractional pixels.
        int finalX = dX + (int) sourceView.getX();
        int finalY = dY + (int) sourceView.getY();
        // Right-to-left layouts negate the x target, the same mirroring applied to the target
        // view.
        translationAnimatorList.add(buildTranslationX(sourceView, mIsRtl ? -finalX : finalX));
        translationAnimatorList.add(buildTranslationY(sourceView, finalY));
    }

    /**
     * scale source view, to be same asfinal scale
     * 
     * @param info card info
     * @param sourceView source
     * @param targetView target view
     * @param translationAnimatorList animationset
     */
    protected void setSourceViewScaleAnim(LauncherAbilityFormInfo info, View sourceView, View targetView,
            List<Animator> translationAnimatorList) {
        if (sourceView == null) {
            Logger.warn(SLOG_TAG, "setSourceViewScaleAnim sourceView is null");
            return;
        }
        if (targetView == null) {
            Logger.warn(SLOG_TAG, "setSourceViewScaleAnim targetView is null");
            return;
        }
        // Only cards of form dimension 7 can get a reset scale; any other card, or a zero height,
        // gives 0 and takes the plain path below.
        float finalScale = getFinalScale();
        float sourceResultScale = getSourceResetScale(info, targetView);

        // With a reset scale, the source first jumps to that scale and then grows by finalScale
        // relative to it; for example, a reset of 0.5 and a finalScale of 1.2 animate from 0.5 to
        // 0.6.
        if (sourceResultScale != 0) {
            sourceView.setScaleX(sourceResultScale);
            sourceView.setScaleY(sourceResultScale);

            // The start values are read back right after they are set, so they equal
            // sourceResultScale.
            float startScaleX = sourceView.getScaleX();
            float startScaleY = sourceView.getScaleY();

            float endScaleX = finalScale * sourceResultScale;
            float endScaleY = finalScale * sourceResultScale;

            buildScalexAnimationForView(sourceView, translationAnimatorList, startScaleX, endScaleX);
            buildScaleyAnimationForView(sourceView, translationAnimatorList, startScaleY, endScaleY);
        } else {
            // Otherwise the source scales from its current scale straight to finalScale.
            buildScalexAnimationForView(sourceView, translationAnimatorList, sourceView.getScaleX(), finalScale);
            buildScaleyAnimationForView(sourceView, translationAnimatorList, sourceView.getScaleY(), finalScale);
        }
    }

    /**
     * when setwidgetscale, calculate source view scale base on widgetheigth
     * only scale when source dimension is 7 input size
     * 
     * @param info card info
     * @param targetView target view
     * @return sourceViewresult scale
     */
    private float getSourceResetScale(LauncherAbilityFormInfo info, View targetView) {
        // 0 means no reset. A dimension-7 card whose target has a ViewGroup parent gets
        // mSourceBitmapHeight divided by that parent's height; for example, 300 / 600 gives 0.5.
        float sourceResultScale = 0;
        if (info != null && info.getFormDimension() == 7
                && targetView != null && targetView.getParent() instanceof ViewGroup) {
            ViewGroup targetParent = (ViewGroup) targetView.getParent();
            // Both heights must be non-zero, so the ratio is never 0 or infinite.
            if (mSourceBitmapHeight != 0 && targetParent.getHeight() != 0) {
                sourceResultScale = mSourceBitmapHeight / (float) targetParent.getHeight();
            }
        }
        return sourceResultScale;
    }

    /**
     * set sourceview alpha animation
     * 
     * @param sourceView source
     * @param translationAnimatorList animationset
     */
    protected void setSourceViewAlphaAnim(View sourceView, List<Animator> translationAnimatorList) {
        // The source fades from 1 to 0; it is only called for the icon variant.
        buildAlphaAnimationForView(sourceView, translationAnimatorList, 1.0F, 0.0F, 50L);
    }

    /**
     * setscale animation for target card
     * 
     * @param sourceView source view
     * @param targetView target view
     * @param translationAnimatorList animationset
     */
    protected void setTargetViewScaleAnim(View sourceView, View targetView, List<Animator> translationAnimatorList) {
        if (targetView == null) {
            Logger.warn(SLOG_TAG, "setTargetViewScaleAnim targetView is null");
            return;
        }
        if (sourceView == null) {
            Logger.warn(SLOG_TAG, "setTargetViewScaleAnim sourceView is null");
            return;
        }
        if (translationAnimatorList == null) {
            Logger.warn(SLOG_TAG, "setTargetViewScaleAnim animatorList is null");
            return;
        }

        float finalScale = getFinalScale();
        // The target grows from 1 to finalScale, the same end scale the source reaches on its
        // plain path.
        buildScalexAnimationForView(targetView, translationAnimatorList, 1.0F, finalScale);
        buildScaleyAnimationForView(targetView, translationAnimatorList, 1.0F, finalScale);
    }

    /**
     * settarget viewtranslation in ddimension
     * 
     * @param targetView target view
     * @param translationAnimatorList animationset
     */
    private void setTargetViewTransAnim(View targetView, List<Animator> translationAnimatorList) {
        if (translationAnimatorList == null) {
            return;
        }
        // Animating the translation back to 0 moves the target from over the source to its own
        // layout position, undoing setTargetViewTranslation.
        translationAnimatorList.add(buildTranslationX(targetView, 0));
        translationAnimatorList.add(buildTranslationY(targetView, 0));
    }

    /**
     * set target view alpha animation
     * 
     * @param targetView target
     * @param translationAnimatorList animationset
     */
    protected void setTargetViewAlphaAnim(View targetView, List<Animator> translationAnimatorList) {
        // The target fades from 0 to 1 while it moves; the host-view subclass overrides this with
        // a longer value.
        buildAlphaAnimationForView(targetView, translationAnimatorList, 0.0F, 1.0F, 50L);
    }

    /**
     * translationandscale
     * card managementafterenter, card not gofull State, need set enabled *true*
     * when translationanimations end
     * 
     * @param sourceView source view
     * @param targetView target view
     * @param translationAnimatorList animationset
     */
    private void buildTranslationAnimationSet(final View sourceView, final View targetView, List<Animator> translationAnimatorList) {
        // A new set replaces any earlier one each time a card translation runs.
        mTranslationAnimatorSet = new AnimatorSet();
        mTranslationAnimatorSet.playTogether(translationAnimatorList);
        // Every animator in the list waits 50 ms and then starts together with the others.
        mTranslationAnimatorSet.setStartDelay(50L);
        mTranslationAnimatorSet.addListener(new AnimatorListenerAdapter() {
            // Set by onAnimationCancel. AnimatorSet still calls onAnimationEnd after a cancel, so
            // this flag stops the success cleanup from running on a cancelled set.
            private boolean mIsCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // The target is disabled during the flight so that it cannot be clicked before it
                // settles.
                targetView.setEnabled(false);
                closeDrawer();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mIsCanceled) {
                    return;
                }
                // The source is hidden and then removed from the target's parent, where
                // moveSourceViewIntoTargetViewParent put it.
                sourceView.setVisibility(View.GONE);
                if (targetView.getParent() != null) {
                    ViewParent viewParent = targetView.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(sourceView);
                    }
                }
                targetView.setEnabled(true);
                mCardManagementSheet.setIsEnterCardAnimateRunning(false);
                // Only after a full run does the sheet enter full screen and the floating card
                // container and any open popup close.
                mCardManagementSheet.enterFullScreenState(mLauncher);

                mLauncher.closeAbilityFormContainer(false);
                AbstractFloatingView abstractFloatingView = PopupContainerWithArrow.getOpen(mLauncher);
                if (abstractFloatingView != null) {
                    abstractFloatingView.close(false);
                }

                // remove navigation event observer
                unRegistNavigationEventObserver();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel the sheet is torn down instead of shown, and the flag makes the
                // following onAnimationEnd return early.
                mIsCanceled = true;
                mCardManagementSheet.setIsEnterCardAnimateRunning(false);
                mCardManagementSheet.removeViewAndReleaseResource();

                // remove navigation event observer
                unRegistNavigationEventObserver();
            }
        });
    }

    /**
     * close drawer if it is open
     */
    private void closeDrawer() {
        // Only a DrawerLauncher has an apps view to leave, and it returns to the workspace only
        // while that view is visible.
        if (!(mLauncher instanceof DrawerLauncher)) {
            return;
        }
        if (mLauncher.isAppsViewVisible()) {
            ((DrawerLauncher) mLauncher).showWorkspaceFromAllApps(false);
        }
    }

    /**
     * createtranslation x
     * 
     * @param view translated view
     * @param translateX translationdistance
     * @return objectanimation
     */
    protected ObjectAnimator buildTranslationX(final View view, int translateX) {
        // A null view yields an empty animator with no target, so callers can add the result to
        // the list without checking it.
        if (view == null) {
            return new ObjectAnimator();
        }

        // Only an end value is given, so the animation starts from the view's current
        // translationX.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", translateX);
        objectAnimator.setDuration(400L);
        objectAnimator.setInterpolator(mSharpCurveInterpolator);
        // A view that is a BlurBackground redraws its blur on each frame while it moves.
        objectAnimator.addUpdateListener(animation -> {
            if (view instanceof BlurBackground) {
                ((BlurBackground) view).refreshBlurBackground();
            }
        });
        return objectAnimator;
    }

    /**
     * createtranslation y
     * 
     * @param view translated view
     * @param translateY translationdistance
     * @return objectanimation
     */
    protected ObjectAnimator buildTranslationY(final View view, int translateY) {
        if (view == null) {
            return new ObjectAnimator();
        }

        // Uses the same 400 ms and curve as the x animator, but without the blur refresh.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", translateY);
        objectAnimator.setDuration(400L);
        objectAnimator.setInterpolator(mSharpCurveInterpolator);
        return objectAnimator;
    }

    /**
     * buildzoominanimation
     * 
     * @param view shown
     * @param translationAnimatorSet animationset
     * @param startValueX x initalscale
     * @param endValueX x endscale
     */
    protected void buildScalexAnimationForView(View view, List<Animator> translationAnimatorSet, float startValueX,
            float endValueX) {
        if (view == null || translationAnimatorSet == null) {
            return;
        }

        // Both a start and an end value are given, so the view's scale is set to startValueX when
        // the animator starts rather than taken from its current scale.
        ObjectAnimator scaleXAnimator = new ObjectAnimator();
        scaleXAnimator.setTarget(view);
        scaleXAnimator.setInterpolator(mSharpCurveInterpolator);
        scaleXAnimator.setValues(PropertyValuesHolder.ofFloat(View.SCALE_X, startValueX, endValueX));
        scaleXAnimator.setDuration(400L);
        translationAnimatorSet.add(scaleXAnimator);
    }

    /**
     * buildzoominanimation
     * 
     * @param view shown
     * @param translationAnimatorSet animationset
     * @param startValueY y initalscale
     * @param endValueY y endscale
     */
    protected void buildScaleyAnimationForView(View view, List<Animator> translationAnimatorSet, float startValueY,
            float endValueY) {
        if (view == null || translationAnimatorSet == null) {
            return;
        }

        // The Y counterpart of buildScalexAnimationForView; the two axes are added as separate
        // animators, each with its own range.
        ObjectAnimator scaleYAnimator = new ObjectAnimator();
        scaleYAnimator.setTarget(view);
        scaleYAnimator.setInterpolator(mSharpCurveInterpolator);
        scaleYAnimator.setValues(PropertyValuesHolder.ofFloat(View.SCALE_Y, startValueY, endValueY));
        scaleYAnimator.setDuration(400L);
        translationAnimatorSet.add(scaleYAnimator);
    }

    /**
     * notify whentarget card has instantiated
     * 
     * @param info card info
     * @param hostView view
     * @param isSheetTranslation isSheetTranslation
     */
    public void notifyHostViewHasBeenInstantiated(LauncherAbilityFormInfo info, AbilityFormHostView hostView, boolean isSheetTranslation) {
        // A null host view starts no animation.
        if (hostView == null) {
            return;
        }

        Logger.info(SLOG_TAG, "notifyHostViewHasBeenInstantiated is called");
        // isSheetTranslation selects the sideways slide from a parent sheet; otherwise the card
        // flies from getTranslationSourceView, which subclasses override to pick another source.
        if (isSheetTranslation) {
            executeSheetTranslationAnimation(hostView);
        } else {
            executeCardTranslationAnimation(info, getTranslationSourceView(), hostView);
        }
    }

    /**
     * performanimation enter sheet
     * 
     * @param targetView target view
     */
    private void executeSheetTranslationAnimation(View targetView) {
        if (targetView == null) {
            Logger.err(SLOG_TAG, "executeSheetTranslationAnimation fail, targetView is null");
            return;
        }
        // The drag layer is needed to find both blur views.
        if (null == mLauncher || null == mLauncher.getDragLayer()) {
            return;
        }

        // Without a parent card sheet there is nothing to slide from, so the method returns.
        Optional<AbsCardSheet> optionSheet = ServiceCardAnimUtil.getFatherSheet(mLauncher);
        if (!optionSheet.isPresent()) {
            return;
        }
        AbsCardSheet fatherSheet = optionSheet.get();
        View blurView = mLauncher.getDragLayer().findViewById(fatherSheet.getBlurId());
        View markingLayer = fatherSheet.findViewById(R.id.marking_layer);
        View viewPager = mCardManagementSheet.findViewById(R.id.ability_form_viewpager);
        // Unlike the card path, the pager and the target are shown at once at full alpha, and only
        // the sheets move.
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAlpha(1.0F);
        targetView.setAlpha(1.0F);
        targetView.setVisibility(View.VISIBLE);
        View cardsentDetailBlurView =
            mLauncher.getDragLayer().findViewById(R.id.full_sheet_blur_view_id);
        cardsentDetailBlurView.setAlpha(1.0F);
        // The sheet and its blur view start offset by the parent sheet's width;
        // getEnterSheetTranslateAnimator builds the animators for these views.
        mCardManagementSheet.setTranslationX(fatherSheet.getWidth());
        cardsentDetailBlurView.setTranslationX(fatherSheet.getWidth());
        List<Animator> translateSheetAnimtorList =
            ServiceCardAnimUtil.getEnterSheetTranslateAnimator(mCardManagementSheet,
                cardsentDetailBlurView, fatherSheet, blurView, markingLayer);
        // Both the sheet and the parent sheet are flagged as animating until the listener's
        // onAnimationEnd clears the flags.
        mCardManagementSheet.setIsEnterCardAnimateRunning(true);
        fatherSheet.setIsAnimating(true);
        AnimatorSet translateSheetAnimtorSet = new AnimatorSet();
        translateSheetAnimtorSet.playTogether(translateSheetAnimtorList);
        translateSheetAnimtorSet.addListener(getAnimatorListener(fatherSheet, blurView, markingLayer, targetView));
        translateSheetAnimtorSet.start();
    }

    /**
     * The start callback gives the target and the sheet elements their final look; the end
     * callback clears both animating flags, resets the parent sheet and its blur view to
     * translation 0, hides the marking layer and puts the sheet in full screen.
     */
    private Animator.AnimatorListener getAnimatorListener(AbsCardSheet fatherSheet, View blurView,
        View markingLayer, View targetView) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator arg0) {
                super.onAnimationCancel(arg0);
                // A cancelled set still gets onAnimationEnd afterwards, which re-enables the
                // target and clears the flags.
                targetView.setEnabled(false);
                closeDrawer();
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                super.onAnimationEnd(arg0);
                targetView.setEnabled(true);
                fatherSheet.setIsAnimating(false);
                // A parent that is a search sheet also has its edit fields closed.
                if (fatherSheet instanceof ServiceCardSearchSheet) {
                    ((ServiceCardSearchSheet) fatherSheet).closeEdits();
                }
                mCardManagementSheet.setIsEnterCardAnimateRunning(false);
                mCardManagementSheet.enterFullScreenState(mLauncher);
                fatherSheet.setTranslationX(0);
                blurView.setTranslationX(0);
                markingLayer.setAlpha(0);
            }

            @Override
            public void onAnimationStart(Animator arg0) {
                super.onAnimationStart(arg0);
                // The target is set straight to finalScale, the size the card path reaches by
                // animation.
                targetView.setScaleX(getFinalScale());
                targetView.setScaleY(getFinalScale());
                fatherSheet.setIsAnimating(true);
                mCardManagementSheet.setViewPageClipChildren(true);
                setAlphaForCardManagementElemens();
                mCardManagementSheet.setIsEnterCardAnimateRunning(true);

                // remove navigation event observer
                unRegistNavigationEventObserver();
            }
        };
    }

    /**
     * get animation source view from the open AbilityFormContainer
     * 
     * @return source view
     */
    protected View getTranslationSourceView() {
        // The source is the card inside the open floating AbilityFormContainer; if none is open,
        // no card animation can run.
        AbilityFormContainer sourceCard = AbilityFormContainer.getOpen(mLauncher);
        if (sourceCard == null) {
            Logger.err(SLOG_TAG, "notifyHostViewHasBeenInstantiated fail, sourceCard is null");
            return null;
        }
        sourceCard.setIsClickValidate(false); // enter card management do not support click shortcut
        AbilityFormHostView sourceView = sourceCard.findViewById(R.id.ability_form_view);
        // The returned view is the one that executeCardTranslationAnimation reparents, animates
        // and finally removes.
        return initFloatingAbilityFormHostView(sourceView);
    }

    /**
     * destroy popupcontainerwitharrow
     *
     * @param animator anim
     */
    @Override
    protected void onAlphaAnimationEnd(final Animator animator) {
        if (animator == null) {
            return;
        }
        // remove blurview behindsource view in popuparrowview
        PopupContainerWithArrow.removeBlur();
    }

    /**
     * onAlphaAnimationCancel
     *
     * @param animator anim
     */
    @Override
    protected void onAlphaAnimationCancel(final Animator animator) {
        if (null == mCardManagementSheet) {
            return;
        }
        // A cancelled fade restores the sheet's blur view alpha and visibility.
        mCardManagementSheet.resetBlurViewAlphaVisibility();
    }

    /**
     * set animation type
     * 
     * @return animation type
     */
    @Override
    protected int getSceneType() {
        return 0;
    }

    /**
     * register navigation event observer
     */
    @Override
    protected void registNavigationEventObserver() {
        // no need to register in this case
    }

    /**
     * preStart
     */
    @Override
    protected void preStart() {
        // The source card's pin button is hidden before the animation begins.
        hidePinButton();
    }

    /**
     * cancel
     */
    @Override
    public void cancel() {
        // Each set is cancelled only when it has been started but is not yet running, that is,
        // while it is still inside its start delay; the translation set's cancel then tears the
        // sheet down.
        if (mAlphaAnimatorSet != null && mAlphaAnimatorSet.isStarted() && !mAlphaAnimatorSet.isRunning()) {
            Logger.warn(SLOG_TAG, "mAlphaAnimatorSet has been canceled");
            mAlphaAnimatorSet.cancel();
        }
        if (mTranslationAnimatorSet != null && mTranslationAnimatorSet.isStarted() && !mTranslationAnimatorSet.isRunning()) {
            Logger.warn(SLOG_TAG, "mTranslationAnimatorSet has been canceled");
            mTranslationAnimatorSet.cancel();
        }
    }

    /**
     * hide pin button on source card
     */
    private void hidePinButton() {
        AbilityFormContainer sourceCard = AbilityFormContainer.getOpen(mLauncher);
        hidePinButton(sourceCard);
    }

    /**
     * hide source card`s pin button
     *
     * @param sourceCard sourcecard
     */
    protected void hidePinButton(AbilityFormContainer sourceCard) {
        if (sourceCard == null) {
            return;
        }
        // A null card is ignored; otherwise the pin is hidden through forcePushPinShow.
        sourceCard.forcePushPinShow(false, false);
    }

    @Override
    protected long getAlphaAnimationDelay() {
        // The same 50 ms as the translation set's start delay.
        return 50L;
    }
}
