/*
 * Drives the ring highlight animations and the blurred backdrop shown while a dragged item hovers
 * over a form on the workspace. A caller chains setDragView, setCellLayout and setOverView, then
 * calls buildRingAnimator, which creates a stack animator, a combination animator, both or
 * neither, depending on the dragged item and the hovered view. start runs the backdrop animation
 * and the accept animation, the notify methods forward drag movement and type changes, and stop
 * reverses everything and drops the animators. The backdrop is a full-screen view at index 0 of
 * the drag layer, found by id, and a static AnimatorSet lets any instance cancel the open or close
 * animation that is still running.
 */
package com.huawei.android.launcher.abilityform.animation.ringanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class FormGroupRingAnimatorController {
    private static final String TAG = "FormGroupRingAnimatorController";
    /**
     * Duration in milliseconds used by both the opening and the closing backdrop animation.
     */
    private static final long ANIM_DURATION = 300L;

    /**
     * Static so that the open or close set started by one controller can be cancelled by another.
     * It is cleared when a close set ends.
     */
    private static AnimatorSet sOpenCloseAnimSet;

    /**
     * Blur drawable used on the global-blur path, created in setDrawableForBlur and released and
     * cleared in removeBlurView.
     */
    private UnifiedBlurDrawable mBlurDrawable;

    private CellLayout mCellLayout;

    private AbsFormRingAnimator mFormStackRingAnimator = null;
    private AbsFormRingAnimator mFormCombinationRingAnimator = null;

    /**
     * Screen position of the cell layout, captured in setCellLayout and subtracted from the drag
     * point in isDragInFormCombination. For example, a layout at (0, 120) and a drag point at
     * (300, 500) give (300, 380).
     */
    private int xOffset = 0;
    private int yOffset = 0;

    /**
     * Holds each ring animator that buildRingAnimator created, so notifyRingAnimatorChange can
     * reach them. It is cleared in stop.
     */
    private List<RingAnimatorTypeChangeListener> mListeners = new ArrayList<>(2);
    private DropTarget.DragObject mDragObject;
    private View mOverView;
    private ItemInfo mDragInfo;
    private Launcher mLauncher;
    private Workspace mWorkspace;

    public FormGroupRingAnimatorController(Launcher launcher) {
        mLauncher = launcher;
        mWorkspace = launcher.getWorkspace();
    }

    /**
     * The drag info is replaced only when it is an ItemInfo. Otherwise any earlier value stays.
     */
    public FormGroupRingAnimatorController setDragView(DropTarget.DragObject dragObject) {
        mDragObject = dragObject;
        if (dragObject.dragInfo instanceof ItemInfo) {
            mDragInfo = (ItemInfo) dragObject.dragInfo;
        }
        return this;
    }

    /**
     * The offsets reflect where the layout sits on screen at this call. This must run before
     * buildRingAnimator, which hands the layout to the animators.
     */
    public FormGroupRingAnimatorController setCellLayout(CellLayout layout) {
        mCellLayout = layout;
        int[] draggedViewPos = new int[2];
        layout.getLocationOnScreen(draggedViewPos);
        xOffset = draggedViewPos[0];
        yOffset = draggedViewPos[1];
        return this;
    }

    /**
     * Builds the stack and combination ring animators that apply to the dragged item and the view under it.
     *
     * @return this
     */
    public FormGroupRingAnimatorController buildRingAnimator() {
        // Without drag info and a hovered view nothing is built, so later accept animations and
        // type notifications have no effect, although start still runs the backdrop.
        if (mDragInfo == null || mOverView == null) {
            return this;
        }
        // Both checks can pass, so both animators can exist together. The acceptType given to
        // start then decides which one reaches the accept state.
        boolean canCreateFormStack = isCanCreateFormStack(mDragInfo, mOverView);
        boolean canCreateFormCombination = isCanCreateFormCombination(mDragInfo, mOverView);
        if (canCreateFormStack) {
            mFormStackRingAnimator = new FormStackRingAnimator(mLauncher).setCellLayout(mCellLayout)
                    .setCellAndSpan(FormGroupRingAnimatorHelper.getFormGroupRingCellAndSpan(0, mOverView, mDragInfo))
                    .setDragView(mDragObject)
                    .setOverView(mOverView)
                    .build();
            mListeners.add(mFormStackRingAnimator);
        }
        // The combination animator serves two cases: forming a new combination with a plain form,
        // or adding to an existing combination group.
        if (canCreateFormCombination || isCanAddToFormCombination(mDragInfo, mOverView)) {
            mFormCombinationRingAnimator = new FormCombinationRingAnimator(mLauncher).setCellLayout(mCellLayout)
                    .setCellAndSpan(FormGroupRingAnimatorHelper.getFormGroupRingCellAndSpan(1, mOverView, mDragInfo))
                    .setDragView(mDragObject)
                    .setOverView(mOverView)
                    .build();
            // When the target is an existing combination group, the group fills its temporary edit
            // drawing parameters from the new animator.
            if (mOverView instanceof FormCombinationGroupView
                    && mFormCombinationRingAnimator instanceof FormCombinationRingAnimator) {
                ((FormCombinationGroupView) mOverView).fillTempEditDrawParam(
                    (FormCombinationRingAnimator) mFormCombinationRingAnimator);
            }
            mListeners.add(mFormCombinationRingAnimator);
        }
        return this;
    }

    /**
     * True only for a combination group target and a dragged item of type 7 or 9.
     */
    private boolean isCanAddToFormCombination(ItemInfo dragInfo, View overView) {
        return overView instanceof FormCombinationGroupView
                && dragInfo != null
                && (dragInfo.getItemType() == 7
                || dragInfo.getItemType() == 9);
    }

    /**
     * The hovered view must carry a LauncherAbilityFormInfo tag and must not be a stack group. The
     * item-type rule is the same as for adding to a combination.
     */
    private boolean isCanCreateFormCombination(ItemInfo dragInfo, View overView) {
        return overView != null
                && !(overView instanceof AbilityFormStackGroup)
                && (overView.getTag() instanceof LauncherAbilityFormInfo)
                && dragInfo != null
                && (dragInfo.getItemType() == 7
                || dragInfo.getItemType() == 9);
    }

    /**
     * Both the drag info and the hovered view's tag must implement IFormLayout and report equal
     * form layouts, compared with ==.
     */
    private boolean isCanCreateFormStack(ItemInfo dragInfo, View overView) {
        return dragInfo instanceof IFormLayout
                && overView != null
                && overView.getTag() instanceof IFormLayout
                && ((IFormLayout) dragInfo).getFormLayout() == ((IFormLayout) overView.getTag()).getFormLayout();
    }

    /**
     * -1 means nothing is accepted, so neither the backdrop nor any ring animates.
     */
    public void start(int acceptType) {
        if (acceptType == -1) {
            return;
        }
        Logger.info(TAG, "form group ring animator START");
        startBackgroundAnimator();
        startAcceptAnimator(acceptType);
    }

    /**
     * Type 0 prefers the stack animator, and the combination animator then only runs
     * animateStackAndAmbiguity. Any other type, or type 0 with no stack animator, falls back to
     * the combination animator's accept state.
     */
    private void startAcceptAnimator(int acceptType) {
        if (acceptType == 0) {
            if (mFormStackRingAnimator != null) {
                mFormStackRingAnimator.animateToAcceptState();
                if (mFormCombinationRingAnimator instanceof FormCombinationRingAnimator) {
                    ((FormCombinationRingAnimator) mFormCombinationRingAnimator).animateStackAndAmbiguity();
                }
                return;
            }
        }
        if (mFormCombinationRingAnimator != null) {
            mFormCombinationRingAnimator.animateToAcceptState();
        }
    }

    private void startBackgroundAnimator() {
        // Without global blur, a running set is cancelled here. With global blur, it is cancelled
        // only below, when a new drawable is prepared.
        if (!UnifiedBlurUtils.isSupportGlobalBlur() && sOpenCloseAnimSet != null && sOpenCloseAnimSet.isRunning()) {
            sOpenCloseAnimSet.cancel();
        }
        // Adds the backdrop only when it is not already in the drag layer.
        addBlurView();
        AnimatorSet openCloseAnimSet = LauncherAnimUtils.createAnimatorSet();
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            // The drawable is made once per controller. Setting the visible tag to true makes a
            // pending close keep the view instead of removing it.
            if (mBlurDrawable == null) {
                getBlurView().ifPresent(blurView ->
                        blurView.setTag(R.id.drag_blur_view_visible, true));
                if (sOpenCloseAnimSet != null && sOpenCloseAnimSet.isRunning()) {
                    sOpenCloseAnimSet.cancel();
                }
                setDrawableForBlur();
                getBlurView().ifPresent(blurView -> {
                    Drawable oldBackground = blurView.getBackground();
                    blurView.setBackground(mBlurDrawable);
                    // Releases a blur drawable left on a reused view, unless it is the same
                    // instance.
                    if (oldBackground instanceof UnifiedBlurDrawable && oldBackground != mBlurDrawable) {
                        ((UnifiedBlurDrawable) oldBackground).release();
                    }
                });
            }
            getBlurView().ifPresent(blurView -> UnifiedBlurAnimationHelper.createOpenBlurAnimator(openCloseAnimSet,
                    blurView, ANIM_DURATION));
            // When the set starts, the backdrop becomes opaque and the page backgrounds are
            // hidden. resetBackground restores them after its close set ends.
            openCloseAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    getBlurView().ifPresent(blurView -> blurView.setAlpha(1.0f));
                    setAllBackgroundAlpha(false);
                }
            });
        } else {
            // Without global blur, the page backgrounds of the current and neighbouring page fade,
            // together with a backdrop animator if the helper supplies one.
            Optional<Animator> depthAnimator =
                    FormGroupRingAnimatorHelper.getBlurViewAnimator(true, getBlurView().orElse(null));
            List<Animator> backgroundAnimators = getBackgroundAnimators(false);
            depthAnimator.ifPresent(backgroundAnimators::add);
            openCloseAnimSet.playTogether(backgroundAnimators);
            openCloseAnimSet.setDuration(ANIM_DURATION);
        }
        // Stored statically so that a later open or close can cancel it.
        sOpenCloseAnimSet = openCloseAnimSet;
        sOpenCloseAnimSet.start();
    }

    private void setAllBackgroundAlpha(boolean isCurrentLayout) {
        FormGroupRingAnimatorHelper.setBackgroundAlpha(isCurrentLayout, mCellLayout, mOverView);
        Workspace workspace = mLauncher.getWorkspace();
        // getNearPage gives -1 when there is no neighbouring page, and then only this layout is
        // changed.
        int index = workspace.indexOfChild(mCellLayout);
        int targetPage = workspace.getNearPage(index);
        if (targetPage != -1) {
            FormGroupRingAnimatorHelper.setBackgroundAlpha(isCurrentLayout, workspace.getScreenByIndex(targetPage),
                    mOverView);
        }
    }

    private List<Animator> getBackgroundAnimators(boolean needOpenAnim) {
        List<Animator> backgroundAnims = FormGroupRingAnimatorHelper.getBackgroundAnimators(
                needOpenAnim, mCellLayout, mOverView);
        Workspace workspace = mLauncher.getWorkspace();
        int index = workspace.indexOfChild(mCellLayout);
        int targetPage = workspace.getNearPage(index);
        if (targetPage != -1) {
            backgroundAnims.addAll(FormGroupRingAnimatorHelper.getBackgroundAnimators(needOpenAnim,
                    workspace.getScreenByIndex(targetPage), mOverView));
        }
        return backgroundAnims;
    }

    private void addBlurView() {
        if (mLauncher == null || mLauncher.getDragLayer() == null || getBlurView().isPresent()) {
            return;
        }
        final View blurView = new View(mLauncher);
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            setDrawableForBlur();
            blurView.setBackground(mBlurDrawable);
        } else {
            ViewUtils.getBlurWallpaper().ifPresent(blurView::setBackground);
        }
        // Sized to the screen and starting at alpha 0 so the open animation reveals it. Index 0
        // places it beneath the other drag layer children.
        Point size = CellNumCalculator.getScreenSize(mLauncher, false, true);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size.x, size.y);
        blurView.setLayoutParams(lp);
        blurView.setAlpha(0.0f);
        blurView.setId(R.id.form_group_ring_blur_view_id);
        mLauncher.getDragLayer().addView(blurView, 0);
    }

    private void setDrawableForBlur() {
        // A popup blur still animating is cleared before the new drawable is made.
        if (PopupContainerWithArrow.isInAnimating()) {
            PopupContainerWithArrow.clearBlur();
        }
        float originOverViewAlpha = 1.0f;
        // The hovered view is made transparent while the drawable is created, and its earlier
        // alpha is restored at the end.
        if (mOverView != null) {
            originOverViewAlpha = mOverView.getAlpha();
            mOverView.setAlpha(0);
        }
        ShortcutAndWidgetContainer widgetsContainer = mCellLayout.getShortcutsAndWidgets();
        int layerType = widgetsContainer.getLayerType();
        // A hardware layer on the shortcut container is switched to none while the drawable is
        // created, then set back to its old type. On two-panel devices both panels' containers are
        // switched, and requireNonNull throws if either panel is missing.
        if (layerType != View.LAYER_TYPE_NONE) {
            if (FoldDeviceManager.isTwoPanels() && mWorkspace != null) {
                CellLayout leftComponent = mWorkspace.getLeftCellLayout().orElse(null);
                Objects.requireNonNull(leftComponent);
                ShortcutAndWidgetContainer leftWidgetsContainer = leftComponent.getShortcutsAndWidgets();
                CellLayout rightComponent = mWorkspace.getRightCellLayout().orElse(null);
                Objects.requireNonNull(rightComponent);
                ShortcutAndWidgetContainer rightWidgetsContainer = rightComponent.getShortcutsAndWidgets();
                leftWidgetsContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                rightWidgetsContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                mBlurDrawable = UnifiedBlurUtils.getBlurDrawableAsync(UnifiedBlurUtils.BlurLevel.SMALL, false);
                leftWidgetsContainer.setLayerType(layerType, null);
                rightWidgetsContainer.setLayerType(layerType, null);
            } else {
                widgetsContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                mBlurDrawable = UnifiedBlurUtils.getBlurDrawableAsync(UnifiedBlurUtils.BlurLevel.SMALL, false);
                widgetsContainer.setLayerType(layerType, null);
            }
        } else {
            mBlurDrawable = UnifiedBlurUtils.getBlurDrawableAsync(UnifiedBlurUtils.BlurLevel.SMALL, false);
        }
        UnifiedBlurUtils.destroyShortcutDrawingCache(mCellLayout);
        if (mOverView != null) {
            mOverView.setAlpha(originOverViewAlpha);
        }
    }

    /**
     * Called only when a close set ends. It skips removal while the visible tag is true, which
     * means a newer start has claimed the view.
     */
    private void removeBlurView() {
        DragLayer dragLayer = mLauncher.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        getBlurView().ifPresent(blurView -> {
            // Keep the view while it is still marked as visible
            Object tag = blurView.getTag(R.id.drag_blur_view_visible);
            if (tag != null && Boolean.parseBoolean(tag.toString())) {
                return;
            }
            dragLayer.removeView(blurView);
            blurView.setBackground(null);
            blurView.setTag(R.id.drag_blur_view_anim, null);
            blurView.setTag(R.id.drag_blur_view_visible, null);
            if (mBlurDrawable != null) {
                mBlurDrawable.release();
                mBlurDrawable = null;
            }
        });
    }

    /**
     * Static teardown that needs no instance. It releases the background drawable, cancels any
     * animator stored under the anim tag, and removes the view whatever the visible tag says.
     */
    public static void removeBlurViewImmediately() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        View view = dragLayer.findViewById(R.id.form_group_ring_blur_view_id);
        if (view == null) {
            return;
        }
        Drawable drawable = view.getBackground();
        if (drawable instanceof UnifiedBlurDrawable) {
            ((UnifiedBlurDrawable) drawable).release();
        }
        Object tag = view.getTag(R.id.drag_blur_view_anim);
        if (tag instanceof ObjectAnimator) {
            ((ObjectAnimator) tag).cancel();
        }
        dragLayer.removeView(view);
        view.setBackground(null);
        view.setTag(R.id.drag_blur_view_anim, null);
        view.setTag(R.id.drag_blur_view_visible, null);
    }

    private Optional<View> getBlurView() {
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return Optional.empty();
        }
        // Empty when there is no launcher or drag layer, or when the backdrop was never added.
        return Optional.ofNullable(mLauncher.getDragLayer().findViewById(R.id.form_group_ring_blur_view_id));
    }

    /**
     * Rings are reset and the close animation is started before the animators are dropped. A
     * controller then needs buildRingAnimator again before its rings can animate.
     */
    public void stop() {
        Logger.info(TAG, "form group ring animator STOP");
        resetToNatural();
        resetBackground();
        mListeners.clear();
        if (mFormStackRingAnimator != null) {
            mFormStackRingAnimator.stop();
            mFormStackRingAnimator = null;
        }
        if (mFormCombinationRingAnimator != null) {
            mFormCombinationRingAnimator.stop();
            mFormCombinationRingAnimator = null;
        }
    }

    /**
     * Only animators in the accept state go back to natural, but the combination animator's
     * ambiguity reset always runs.
     */
    private void resetToNatural() {
        if (mFormStackRingAnimator != null && mFormStackRingAnimator.getIsAccept()) {
            mFormStackRingAnimator.animateToNaturalState();
        }
        if (mFormCombinationRingAnimator != null && mFormCombinationRingAnimator.getIsAccept()) {
            mFormCombinationRingAnimator.animateToNaturalState();
        }
        if (mFormCombinationRingAnimator instanceof FormCombinationRingAnimator) {
            ((FormCombinationRingAnimator) mFormCombinationRingAnimator).animateAmbiguityNeutral();
        }
    }

    private void resetBackground() {
        AnimatorSet openCloseAnimSet = LauncherAnimUtils.createAnimatorSet();
        // Setting the visible tag to false lets removeBlurView delete the view when this close set
        // ends. Any open set still running is cancelled.
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            getBlurView().ifPresent(blurView -> {
                blurView.setTag(R.id.drag_blur_view_visible, false);
                UnifiedBlurAnimationHelper.createCloseBlurAnimator(openCloseAnimSet, blurView, ANIM_DURATION);
            });
            if (sOpenCloseAnimSet != null && sOpenCloseAnimSet.isRunning()) {
                sOpenCloseAnimSet.cancel();
            }
        } else {
            // Without global blur, the backgrounds animate back in, alongside the backdrop
            // animator if one exists.
            Optional<Animator> depthAnimator =
                    FormGroupRingAnimatorHelper.getBlurViewAnimator(false, getBlurView().orElse(null));
            List<Animator> backgroundAnimators = getBackgroundAnimators(true);
            depthAnimator.ifPresent(backgroundAnimators::add);
            openCloseAnimSet.playTogether(backgroundAnimators);
        }
        openCloseAnimSet.setDuration(ANIM_DURATION);
        openCloseAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeBlurView();
                if (UnifiedBlurUtils.isSupportGlobalBlur()) {
                    setAllBackgroundAlpha(true);
                }
                sOpenCloseAnimSet = null;
            }
        });
        sOpenCloseAnimSet = openCloseAnimSet;
        sOpenCloseAnimSet.start();
    }

    /**
     * Forwards drag movement to whichever animators exist.
     */
    public void notifyDragOverDeltaFromStackStatus(float x, float y) {
        if (mFormStackRingAnimator != null) {
            mFormStackRingAnimator.onDragDeltaFromAddStack(x, y);
        }
        if (mFormCombinationRingAnimator != null) {
            mFormCombinationRingAnimator.onDragDeltaFromAddStack(x, y);
        }
    }

    /**
     * 0-FormStack
     * 1-NewFormCombination
     * 2-AddToFormCombination
     *
     * @param type animator type
     */
    public void notifyRingAnimatorChange(int type) {
        // With no animators built, the workspace flags stay as they are.
        if (mListeners.isEmpty()) {
            return;
        }
        Logger.err(TAG, "notifyRingAnimatorChange, animateType:" + type);
        // Types 0, 1 and 2 each set exactly one flag to true. Any other value clears all three.
        if (mWorkspace != null) {
            mWorkspace.setCreateFormCombination(type == 1);
            mWorkspace.setAddingToFormCombination(type == 2);
            mWorkspace.setCreateFormStack(type == 0);
        }
        for (RingAnimatorTypeChangeListener listener : mListeners) {
            listener.onAnimatorTypeChange(type);
        }
    }

    /**
     * Needs setDragView and setCellLayout first, since it converts the drag point into layout
     * coordinates. Returns false when there is no combination animator.
     */
    public boolean isDragInFormCombination() {
        if (mFormCombinationRingAnimator instanceof FormCombinationRingAnimator) {
            int x = mDragObject.pointX - xOffset;
            int y = mDragObject.pointY - yOffset;
            return ((FormCombinationRingAnimator) mFormCombinationRingAnimator).isInCombineRect(x, y);
        }
        return false;
    }

    /**
     * Must be set before buildRingAnimator. The blur capture and the background alpha helpers also
     * read it.
     */
    public FormGroupRingAnimatorController setOverView(View overView) {
        mOverView = overView;
        return this;
    }
}
