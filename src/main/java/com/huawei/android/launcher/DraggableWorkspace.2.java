package com.huawei.android.launcher;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.core.view.OneShotPreDrawListener;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.createcard.CreatCardAnimUtils;
import com.huawei.android.launcher.abilityform.animation.formcombination.DefaultDropAnimation;
import com.huawei.android.launcher.abilityform.animation.formcombination.DropToFormCombinationAnimation;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormCombinationRingAnimator;
import com.huawei.android.launcher.abilityform.composite.core.Utils;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.builder.FormCombinationGroupBuilder;
import com.huawei.android.launcher.abilityform.view.celllayout.CellViewContainer;
import com.huawei.android.launcher.abilityform.view.pagedview.AbsFormCombinationDragParentView;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.animutils.AnimationHelper;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.FormStackRecommendStatus;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.decision.DsEngineManager;
import java.util.Collection;
import java.util.Optional;

public abstract class DraggableWorkspace extends GridPagedWorkspace
        implements DropTarget, DragSource, DragScroller, DragController.DragListener {

    protected DragController mDragController;

    protected GridCell mDragInfo;

    private AbilityFormStackGroup mStackGroup;

    private boolean mIsCreatingFormCombination;
    private boolean mIsAddingToFormCombination;
    private boolean mIsCreatingFormStack;
    private boolean mIsAddingFormStack;

    private final Alarm mSlideAlarm = new Alarm();

    private final Alarm mReorderAlarm = new Alarm();
    /**
     * Folder Creation Alarm
     */
    private final Alarm mFolderCreationAlarm = new Alarm();
    private final Alarm mFormGroupCreationAlarm = new Alarm();
    protected int[] mTargetCell = new int[2];
    private boolean mIsInScrollArea = false;
    private FormStackInfo mStackInfo;

    /**
     * Drop animation with a spring interpolator used when a dragged form moves into a stack
     */
    private static class DragIntoStackDropAnimation extends DefaultDropAnimation {
        @Override
        public Optional<Interpolator> getMoveAnimatorInterpolator() {
            // Spring interpolator for the move into the stack, paired with the longer duration
            // below.
            return Optional.of(new HwSpringInterpolator(1.2F, 1.2F));
        }

        @Override
        public long getMoveAnimatorDuration() {
            return 700L;
        }
    }

    private void addCreateFormCombinationAnim(
            DropTarget.DragObject d, FormCombinationGroupView groupView,
            FormCombinationInfo info, CellLayout originalCellLayout, View originalView) {
        // Runs either at once or when the original view's move animation ends; it clears the temp
        // flags and then pins the group view into its grid slot.
        Runnable animEndAction = () -> {
            clearFormCombinationTempStatus();
            AnimatorConfig config = getAnimatorConfig(info, groupView, d, originalCellLayout);
            config.setIsUseOriginalPosition(true);
            if (mLauncher instanceof HwLauncher) {
                ((HwLauncher) mLauncher).setInCombinationFormAnimation(true);
            }
            // The scale step is skipped when the next vacant slot is exactly the group's stored
            // screen and cell.
            config.setSkipScaleAnimation(isDropLocationNotChanged(info));
            mLauncher.getDragLayer().dropChildViewToAvailableArea(groupView, config, info, null);
        };

        View groupViewContentView = groupView.getContentView();
        if (groupViewContentView instanceof FormCombinationCellLayout) {
            // Without an original view there is nothing to fly into the group, so it goes straight
            // to the pin animation.
            if (originalView == null) {
                animEndAction.run();
                return;
            }
            Optional<FormCombinationRingAnimator> formCombinationRingAnimator =
                    getFormCombinationRingAnimator(originalCellLayout);
            // The ring animator is fetched just above, before the outer rings are cleared, and the
            // held reference is used later for the shrink animation.
            originalCellLayout.clearContainerOuterRings();
            DragView dragView = d.dragView;
            // Waits for the next pre-draw so the new group's children have been laid out and have
            // positions before the move animations read them.
            OneShotPreDrawListener.add(groupViewContentView, () -> {
                FormCombinationCellLayout formCombinationContainer =
                        (FormCombinationCellLayout) groupViewContentView;
                Optional<Pair<View, View>> dragAndDragOverView =
                        getDragAndDragOverView(formCombinationContainer.getCellViewContainer(),
                                originalView.getTag());
                dragAndDragOverView.ifPresent(dragOverToDrag -> {
                    originalView.bringToFront();
                    DropToFormCombinationAnimation dropToFormCombinationAnimation =
                            new DropToFormCombinationAnimation();
                    dropToFormCombinationAnimation.animateViewIntoPosition(
                            Launcher.getLauncher().getDragLayer(), originalView,
                            dragOverToDrag.second, groupView.getFormLayout(), animEndAction);
                    dragView.bringToFront();
                    new DropToFormCombinationAnimation().animateViewIntoPosition(
                            d, dragOverToDrag.first, groupView.getDropLayout(), null);
                    formCombinationRingAnimator.ifPresent(ringAnimator ->
                            playCombinationRingAnim(groupViewContentView, ringAnimator,
                                    DropToFormCombinationAnimation.getDropAbilityAnimDuration()));
                });
            });
        } else {
            animEndAction.run();
        }
    }

    /*
     * Checks whether the next vacant location for the group is the info's current location.
     */
    private boolean isDropLocationNotChanged(FormCombinationInfo info) {
        int[] targetCell = new int[2];
        long foundVacantScreenId = findNextVacantScreenId(targetCell, info, true);
        return foundVacantScreenId == info.getScreenId() && targetCell[0] == info.getCellX()
                && targetCell[1] == info.getCellY();
    }

    private void playCombinationRingAnim(
            View cellLayoutContentView, FormCombinationRingAnimator ringAnimator, int duration) {
        Rect innerRingDrawRect = new Rect(ringAnimator.getInnerRingDrawable().getBounds());
        int measuredWidth = cellLayoutContentView.getMeasuredWidth();
        int measuredHeight = cellLayoutContentView.getMeasuredHeight();

        // Guards the divisions below against zero sizes and skips the effect when the ring has no
        // bounds.
        if (innerRingDrawRect.isEmpty() || measuredWidth == 0 || measuredHeight == 0) {
            return;
        }

        // Starts at the inner ring's size and grows back to 1, e.g. ring 200x100 over a 400x400
        // view gives scale 0.5 x 0.25.
        cellLayoutContentView.setScaleX(((float) innerRingDrawRect.width()) / measuredWidth);
        cellLayoutContentView.setScaleY(((float) innerRingDrawRect.height()) / measuredHeight);
        Rect combineAnimDrawRect = new Rect();
        Rect originalDrawRect = new Rect();
        // Without both rects no pivot can be chosen, so it grows from the view's current pivot.
        if (ringAnimator.getRingDrawRect() == null || ringAnimator.getCombineRect() == null) {
            cellLayoutContentView.animate()
                    .scaleX(1F)
                    .scaleY(1F)
                    .setDuration(duration)
                    .start();
            return;
        }

        ringAnimator.getRingDrawRect()
                .round(combineAnimDrawRect);
        ringAnimator.getCombineRect()
                .round(originalDrawRect);
        // If the ring's centre lies right of the combine rect's centre, the pivot goes to the
        // right edge and growth extends leftward; otherwise it grows from the left edge.
        if ((combineAnimDrawRect.left + combineAnimDrawRect.right) / 2
                > (originalDrawRect.left + originalDrawRect.right) / 2) {
            cellLayoutContentView.setPivotX(cellLayoutContentView.getMeasuredWidth());
        } else {
            cellLayoutContentView.setPivotX(0F);
        }

        // The same rule on the vertical axis: a lower ring centre pins the bottom edge.
        if ((combineAnimDrawRect.top + combineAnimDrawRect.bottom) / 2
                > (originalDrawRect.top + originalDrawRect.bottom) / 2) {
            cellLayoutContentView.setPivotY(cellLayoutContentView.getMeasuredHeight());
        } else {
            cellLayoutContentView.setPivotY(0F);
        }
        cellLayoutContentView.animate()
                .scaleX(1F)
                .scaleY(1F)
                .setDuration(duration)
                .start();
    }

    /*
     * Get the dragged view and the view it is dropped over.
     */
    private Optional<Pair<View, View>> getDragAndDragOverView(CellViewContainer mCellViewContainer, Object tag) {
        // The instanceof check also rejects a null tag; it is kept with the null checks for
        // clarity.
        if (mCellViewContainer == null || tag == null || !(tag instanceof ItemInfo)) {
            return Optional.empty();
        }

        // A pair needs at least two children; with zero or one there is nothing to animate
        // between.
        if (mCellViewContainer.getChildCount() <= 1) {
            return Optional.empty();
        }

        ItemInfo dragItemInfo = (ItemInfo) tag;
        View dragView = (View) mCellViewContainer
                .getChildAt(dragItemInfo.getCellX(), dragItemInfo.getCellY())
                .orElse(null);
        if (dragView != null) {
            for (int j = 0; j < mCellViewContainer.getChildCount(); j++) {
                View dragOverView = mCellViewContainer.getChildAt(j);
                if (dragOverView != dragView) {
                    // The pair is (drag-over view, dragged view): first is any other child, second
                    // is the child at the tag's cell. Callers rely on this order.
                    return Optional.of(new Pair<>(dragOverView, dragView));
                }
            }
        }
        // Reached only when no child sits at the tag's cell, because with two or more children the
        // loop above always returns. The first two children are then used in index order.
        return Optional.of(new Pair<>(mCellViewContainer.getChildAt(0), mCellViewContainer.getChildAt(1)));
    }

    /**
     * Returns the first combination ring animator that has an inner ring drawable; any other ring
     * types are ignored.
     */
    private Optional<FormCombinationRingAnimator> getFormCombinationRingAnimator(CellLayout cellLayout) {
        Collection<OuterRingAnimator> outerRings = cellLayout.getContainerOutRings();
        if (outerRings == null) {
            return Optional.empty();
        }

        return outerRings.stream()
                .filter(ringAnimator -> ringAnimator instanceof FormCombinationRingAnimator
                        && ringAnimator.getInnerRingDrawable() != null)
                .map(ringAnimator -> (FormCombinationRingAnimator) ringAnimator)
                .findFirst();
    }

    private AnimatorConfig getAnimatorConfig(
            FormCombinationInfo info, FormCombinationGroupView groupView, DropTarget.DragObject d,
            CellLayout originalCellLayout) {
        AnimatorConfig config = AbilityFormUtil.getPinAnimatorConfig(mLauncher,
                () -> {
                    // Runs when the pin animation ends: children are saved, the temporary group
                    // view is released and removed, and the combination-animation flag is turned
                    // off.
                    info.updateChildInfoToDb();
                    groupView.release();
                    if (mLauncher != null && mLauncher.getDragLayer() != null) {
                        mLauncher.getDragLayer().removeView(groupView);
                    }
                    clearFormCombinationTempStatus();
                    // -1, -1 clears the outline cell left from the drag.
                    originalCellLayout.setOutlineCellXy(-1, -1);
                    findAndRemoveBlankScreens();
                    if (mLauncher != null && mLauncher.getDragController() != null) {
                        mLauncher.getDragController().removeDragView(d);
                    }
                    if (mLauncher instanceof HwLauncher) {
                        ((HwLauncher) mLauncher).setInCombinationFormAnimation(false);
                    }
                });
        return config;
    }

    private Optional<FormCombinationGroupView> createAnimateView(CellLayout originalCellLayout, CellAndSpan outlineInfo,
            final FormCombinationInfo info) {
        if (originalCellLayout == null || outlineInfo == null || info == null) {
            return Optional.empty();
        }
        final FormCombinationGroupView animateView = new FormCombinationGroupBuilder(this.mLauncher, null, info)
                .calculateSize()
                .initViews()
                .setOnLongClickListener(this.mLauncher)
                .build();
        // The title stays hidden while the temporary view animates.
        animateView.getTitleView().setVisibility(View.INVISIBLE);
        mLauncher.getDragLayer().addView(animateView);
        int posX = outlineInfo.getCellX();
        if (mIsRtl) {
            // Mirrors the column for RTL, e.g. 4 columns, span 2, cell 0 gives column 2.
            posX = originalCellLayout.getLayoutInfo().getCellNumX() - outlineInfo.getSpanX() - outlineInfo.getCellX();
        }
        CellLayout.LayoutParams layoutParams = new CellLayout.LayoutParams(posX, outlineInfo.getCellY(),
                outlineInfo.getSpanX(), outlineInfo.getSpanY());
        int[] originalXy = originalCellLayout.getCellCoordRelativeToDragLayer(layoutParams, false);
        int[] originalContentXy = AbilityFormCalculator.getContentOffset(mLauncher, outlineInfo.getSpanX(),
                outlineInfo.getSpanY());
        // Final position is the cell's drag-layer coordinate plus the form content's inset within
        // the cell.
        int targetX = originalXy[0] + originalContentXy[0];
        int targetY = originalXy[1] + originalContentXy[1];
        if (mIsRtl) {
            // For RTL, x is reduced to within one screen width and negated, e.g. width 1080 and x
            // 1200 gives -120.
            targetX = -(targetX % mLauncher.getResources().getDisplayMetrics().widthPixels);
        }
        animateView.setX(targetX);
        animateView.setY(targetY);
        return Optional.of(animateView);
    }

    private Optional<View> createDragOverAnimateView(IAbilityFormContainer view) {
        final Bitmap viewBitmap = (Bitmap) view.getViewBitmap().orElse(null);
        if (viewBitmap == null) {
            return Optional.empty();
        }

        final int[] originalXy = new int[2];
        View contentView = view.getContentView();
        contentView.getLocationOnScreen(originalXy);
        final AnimationImageView animateView = new AnimationImageView(mLauncher);
        animateView.setImageDrawable(new BitmapDrawable(viewBitmap));
        // The image view is sized to the bitmap so it matches the captured content exactly.
        Launcher.getLauncher().getDragLayer().addView(animateView,
                new ViewGroup.LayoutParams(viewBitmap.getWidth(), viewBitmap.getHeight()));

        int targetX = originalXy[0];
        int targetY = originalXy[1];
        if (mIsRtl) {
            // Reduced modulo the screen width but not negated, e.g. width 1080 and x 1500 gives
            // 420.
            targetX = targetX % mLauncher.getResources().getDisplayMetrics().widthPixels;
        }
        animateView.setX(targetX);
        animateView.setY(targetY);

        return Optional.of(animateView);
    }

    private FormCombinationInfo createFormCombinationInfo(ItemInfo dragInfo, CellLayout mCurrentDragOverLayout,
            View targetView, CellAndSpan outlineInfo) {
        // The target's tag must be a LauncherAbilityFormInfo; any other tag throws
        // ClassCastException here.
        LauncherAbilityFormInfo dragOverInfo = (LauncherAbilityFormInfo) targetView.getTag();
        int layoutStyle = AbilityFormCalculator.getCombinationFormLayout(dragOverInfo, dragInfo);
        final FormCombinationInfo groupInfo = new FormCombinationInfo(layoutStyle);
        groupInfo.initTitle("");
        // Same container value as the stack info built below.
        groupInfo.setContainer(-100L);

        // Both children's cells and spans are laid out for the chosen style before the two are
        // added to the group.
        DragUtils.updateChildCellAndSpan(layoutStyle, dragOverInfo, dragInfo,
                mCurrentDragOverLayout.getOutLineCellXy());
        groupInfo.onItemAdded(dragOverInfo);
        groupInfo.onItemAdded(dragInfo);
        // The pinned shortcut count is raised only for a dynamic-icon ShortcutInfo with item type
        // 7.
        if (dragInfo.getItemType() == 7
                && dragInfo instanceof ShortcutInfo && DynamicIconManager.isDynamicIcon((ShortcutInfo) dragInfo)) {
            ModelWriter.incrementPinnedShortcutCount(ShortcutKey.fromItemInfo(dragInfo), true);
        }
        // The group takes the dragged-over item's screen and the outline cell as its own position.
        groupInfo.setScreenId(dragOverInfo.getScreenId())
                .setCellX(outlineInfo.getCellX())
                .setCellY(outlineInfo.getCellY());
        return groupInfo;
    }

    /**
     * Sets whether the current drag is adding to a form combination.
     *
     * @param active current mode
     */
    public void setAddingToFormCombination(boolean active) {
        Logger.warn("Workspace", "setAddingToFormCombination: " + active);
        mIsAddingToFormCombination = active;
    }

    private boolean handleAddToFormStackGroup(DragObject d, CellLayout target, GridCellIndex index) {
        if (!mIsAddingFormStack) {
            Logger.info("Workspace", "handleAddToFormStackGroup, mIsAddingFormStack is false");
            return false;
        }

        // A combination in progress takes precedence over adding to a stack.
        if (isCreatingOrAddingFormCombination()) {
            Logger.info("Workspace", "handleAddToFormStackGroup, is Creating FormCombination");
            return false;
        }

        if (d == null || target == null || index == null || !(d.dragInfo instanceof ItemInfo)) {
            return false;
        }

        int[] targetCoord = new int[2];
        targetCoord[0] = index.getCellX();
        targetCoord[1] = index.getCellY();
        View dragOverView = getDragOverView((ItemInfo) d.dragInfo, target, targetCoord);
        if (!(dragOverView instanceof AbilityFormStackGroup)) {
            return false;
        }
        if (!willAddToFormStack((ItemInfo) d.dragInfo, dragOverView)) {
            return false;
        }
        // Kept until endAddFormStackInScreen, which restores the title and clears this field.
        mStackGroup = (AbilityFormStackGroup) dragOverView;
        mStackGroup.getTitleView().setVisibility(View.INVISIBLE);
        AbilityFormStackView stackView = mStackGroup.getFormStackView();
        Optional<Runnable> creatCardAnimation =
                CreatCardAnimUtils.getStackViewAnimation(stackView, stackView.getScaleX());
        // The drag-into-stack animation starts only if a card animation exists, and only after the
        // next pre-draw.
        creatCardAnimation.ifPresent(
                runnable -> OneShotPreDrawListener.add(stackView,
                        () -> {
                            runnable.run();
                            doDragViewIntoStackGroupAnim(d, stackView);
                        }));

        if (d.dragInfo instanceof IFormLayout) {
            IFormLayout formInfo = (IFormLayout) d.dragInfo;
            if (mStackGroup.acceptDrop(formInfo)) {
                // The dragged item's original cell view is removed before the stack takes the
                // item.
                if (mDragInfo != null) {
                    removeViewFromCellLayout(mDragInfo.getCell());
                }
                mStackGroup.onDrop((ItemInfo) d.dragInfo, false);
                TalkBackHelper.announceForFinishAddToFormStack(mStackGroup, mDragController);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean handleCreateFormStackGroup(DragObject mDragObject, CellLayout target, View dragOverView,
            GridCellIndex index) {
        if (mDragObject == null || target == null || index == null) {
            return false;
        }

        // Creating a stack is refused while a combination is being created or when no stack
        // creation is pending.
        if (mIsCreatingFormCombination || !(mDragObject.dragInfo instanceof ItemInfo) || !mIsCreatingFormStack) {
            Logger.err("Workspace",
                    "handleCreateFormStackGroup(), mIsCreatingFormCombination:" + mIsCreatingFormCombination);
            return false;
        }

        int[] targetCoord = new int[2];
        targetCoord[0] = index.getCellX();
        targetCoord[1] = index.getCellY();
        View currentDragOverView = getDragOverView((ItemInfo) mDragObject.dragInfo, target, targetCoord);

        if (currentDragOverView != null) {
            Object tag = currentDragOverView.getTag();
            if (tag instanceof ItemInfo && willCreateFormStack((ItemInfo) mDragObject.dragInfo, currentDragOverView)) {
                ItemInfo stackTargetItemInfo = (ItemInfo) tag;
                // The caller's index is overwritten with the target item's cell, span and screen,
                // so the stack takes exactly the target's slot.
                index.setCellX(stackTargetItemInfo.getCellX());
                index.setCellY(stackTargetItemInfo.getCellY());
                index.setSpanX(stackTargetItemInfo.getSpanX());
                index.setSpanY(stackTargetItemInfo.getSpanY());
                index.setScreenId(getScreenIdByCellLayout(target));
                // The target's current content scale is carried into the card animation so it
                // starts from the same visual size; 1.0 is used when there is no content view.
                float scale = 1.0f;
                if (currentDragOverView instanceof IAbilityFormContainer) {
                    View contentView = ((IAbilityFormContainer) currentDragOverView).getContentView();
                    scale = contentView != null ? contentView.getScaleX() : scale;
                }
                // Both the dragged view and the target view leave the layout before the stack view
                // is added in their place.
                removeViewFromCellLayout(dragOverView);
                target.removeView(currentDragOverView);

                ItemInfo dragItemInfo = (ItemInfo) mDragObject.dragInfo;
                FormStackInfo stackInfo = buildFormStackInfo(index, dragItemInfo);
                // The stack row is written first, then the target and the dragged item are added,
                // in that order.
                ModelWriter.addItemToDatabase(mLauncher, stackInfo, new GridCell(stackInfo.getContainer(),
                        stackInfo.getScreenId(), stackInfo.getCellX(), stackInfo.getCellY()), false);
                stackInfo.addInfo(stackTargetItemInfo, false);
                stackInfo.addInfo(dragItemInfo, false);

                addFormStackInScreenWithAnim(mDragObject, target, stackInfo, scale);
                AbilityFormStackGroup.showStackTipsDialog();
                TalkBackHelper.announceForFinishCreateFormStack(dragItemInfo, stackTargetItemInfo, mDragController);
                AbilityFormReporterUtil.creatFormStack(getContext(), dragItemInfo, stackTargetItemInfo, stackInfo);
                // Sent after the stack exists so the decision service is told of the new layout.
                notifyStackAndCombinationsOfflineToDs();
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private void addFormStackInScreenWithAnim(DragObject mDragObject, CellLayout target, FormStackInfo stackInfo,
            float scale) {
        // Both fields must be set before addFormStackInScreenInternal, which returns without
        // adding if either is null.
        mStackGroup = AbilityFormStackGroup.fromXml(target, stackInfo, null);
        mStackGroup.getTitleView().setVisibility(View.INVISIBLE);
        mStackInfo = stackInfo;
        AbilityFormStackView stackView = mStackGroup.getFormStackView();
        addFormStackInScreenInternal();

        Optional<Runnable> creatCardAnimation =
                CreatCardAnimUtils.getStackViewAnimation(stackView, scale);
        creatCardAnimation.ifPresent(
                runnable -> OneShotPreDrawListener.add(stackView,
                        () -> {
                            runnable.run();
                            doDragViewIntoStackGroupAnim(mDragObject, stackView);
                        }));
    }

    private void doDragViewIntoStackGroupAnim(DragObject sourceDragObject, AbilityFormStackView stackView) {
        // Only an ability form dragged from a combination parent gets this animation; otherwise
        // nothing runs here, including endAddFormStackInScreen.
        if (!(sourceDragObject.dragSource instanceof AbsFormCombinationDragParentView)
                || !(sourceDragObject.dragInfo instanceof LauncherAbilityFormInfo)) {
            return;
        }
        Runnable onDropAnimEndRunnable = () -> {
            mLauncher.setIsAnimating(false);
            endAddFormStackInScreen();
        };

        View targetOfDrag = stackView.getPageAt(stackView.getCurrentPage());
        // With no host view to aim at, the animation is skipped and the end step runs at once.
        if (!(targetOfDrag instanceof AbilityFormHostView)) {
            onDropAnimEndRunnable.run();
            return;
        }
        int[] toXy = new int[2];
        View contentView = ((AbilityFormHostView) targetOfDrag).getContentView();
        // The running card animation's transform is saved so the resting position can be measured
        // untransformed and the transform put back.
        float scaleX = stackView.getScaleX();
        float scaleY = stackView.getScaleY();
        float translationX = stackView.getTranslationX();
        float translationY = stackView.getTranslationY();

        // Locate the normal target position
        stackView.setScaleX(1F);
        stackView.setScaleY(1F);
        stackView.setTranslationX(0F);
        stackView.setTranslationY(0F);
        contentView.getLocationOnScreen(toXy);

        // Restore from the animation status to the original status
        stackView.setScaleX(scaleX);
        stackView.setScaleY(scaleY);
        stackView.setTranslationX(translationX);
        stackView.setTranslationY(translationY);

        DragView dragView = sourceDragObject.dragView;
        DragIntoStackDropAnimation dragIntoStackDropAnimation = new DragIntoStackDropAnimation();
        dragIntoStackDropAnimation.dropAnimForAbility(sourceDragObject, new Pair<>(dragView, targetOfDrag),
                dragView.getCurrentLocation(), toXy, onDropAnimEndRunnable);
    }

    private void notifyStackAndCombinationsOfflineToDs() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        DsEngineManager manager = launcher.getDsProviderManager();
        if (manager == null) {
            return;
        }
        // No broadcast is sent while service cards are offline.
        if (manager.isServiceCardOffline()) {
            return;
        }
        manager.sendDsBroadcast(false, false);
    }

    private void addFormStackInScreenInternal() {
        if (mStackInfo == null || mStackGroup == null) {
            Logger.warn("Workspace",
                    String.format("addFormStackInScreen: null, mStackInfo %s, mStackGroup %s", mStackInfo, mStackGroup));
            return;
        }
        mLauncher.getWorkspace().addInScreen(mStackGroup, mStackInfo.getGridCell());
    }

    /**
     * Ends the temporary status of the stack group after a form is added to it
     */
    public void endAddFormStackInScreen() {
        if (mStackGroup == null) {
            return;
        }
        BubbleTextView titleView = mStackGroup.getTitleView();
        AnimationHelper.doFadeInAnimation(titleView);
        titleView.setVisibility(View.VISIBLE);

        AbilityFormStackView stackView = mStackGroup.getFormStackView();
        // Resets attributes of the last page in the stack.
        stackView.resetFormAttribute(stackView.getPageCount() - 1);

        // Fields are cleared before the cleanup calls, so a second call returns at the null check.
        mStackInfo = null;
        mStackGroup = null;
        cleanFormStackTempState();
        findAndRemoveBlankScreens();
    }

    /**
     * Build up the stack info according to the drag target
     *
     * @param index         a GridCell which is the FormStack's target position
     * @param dragItemInfo  The target itemInfo which is dragged into the stack
     * @return              A FormStackInfo created from param
     */
    private FormStackInfo buildFormStackInfo(GridCellIndex index, ItemInfo dragItemInfo) {
        int[] spanXy = new int[] { index.getSpanX(), index.getSpanY() };
        int formLayout = AbilityFormCalculator.getFormLayout(spanXy);
        final FormStackInfo stackInfo = new FormStackInfo(formLayout);
        stackInfo.setCellX(index.getCellX())
                .setCellY(index.getCellY())
                .setSpanX(spanXy[0])
                .setSpanY(spanXy[1])
                .setMinSpanX(spanXy[0])
                .setMinSpanY(spanXy[1])
                .setContainer(-100L)
                .setScreenId(index.getScreenId());
        stackInfo.setTitle(Utils.getTitle(dragItemInfo));
        stackInfo.setSupportAutoSwitch(FormStackRecommendStatus.getInstance().isFormStackRecommendEnable());
        return stackInfo;
    }

    private long getScreenIdAndSetResetDock(CellLayout mCurrentDragOverLayout, boolean isFromAllApp, long screenId) {
        // Only for items dragged from container -101 and not from all apps is the hotseat flagged
        // for a dock layout reset.
        if (!isFromAllApp && mDragInfo.getContainer() == -101L) {
            mLauncher.getHotseat().setResetDockLayout(true);
        }
        // With the productivity dock on, target x of -2, and not from all apps, the screen id
        // comes from the layout under the drag; otherwise the passed id is kept.
        return Settings.isProductivityDockEnable() && mTargetCell[0] == -2
                && !isFromAllApp ? getScreenIdByCellLayout(mCurrentDragOverLayout) : screenId;
    }

    /**
     * cancel all alarm on drop
     */
    private void cancelAlarmOnDrop() {
        // All four alarms are cancelled so no pending folder, group, reorder or slide action fires
        // after the drop.
        mFolderCreationAlarm.cancelAndClear();
        mFormGroupCreationAlarm.cancelAndClear();

        mReorderAlarm.cancelAndClear();
        mSlideAlarm.cancelAndClear();
    }

    private boolean handleAddIconToFolder(DragObject d, CellLayout target, View child,
            float scale, GridCellIndex index) {
        // A new folder is not created while the drag is in the scroll area, but adding to an
        // existing folder is still tried.
        if (!mIsInScrollArea && createUserFolderIfNecessary(child, index, target, scale, false, d)) {
            handleWithStkIcon(target, child);
            return true;
        }

        if (addToExistingFolderIfNecessary(child, target, mTargetCell, scale, d, false)) {
            handleWithStkIcon(target, child);
            return true;
        }
        return false;
    }

}
