/*
 * Plays the animations that land a dragged view in a form combination grid and that settle an
 * ability form host view onto its home cell. The grid path measures and lays out the target cell,
 * converts its position into drag-layer coordinates and corrects it for the cell's visual bounds.
 * It then hands a DragLayer.AnimatorEntity to the drag layer and starts a repulsion gravity effect
 * around the drop point. The form path moves and scales the animating view toward the host view's
 * slot. Two frames later, a bitmap snapshot of the host content fades in over it while the
 * animating view fades out and is removed. mTmpView and isTmpViewShouldRemoved carry that snapshot
 * between the delayed crossfade, the per-frame listeners and the end listener of the move set.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.PreviewItemWrapperView;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.abilityform.view.celllayout.CellViewContainer;
import com.huawei.android.launcher.abilityform.view.celllayout.draganddrop.IDraggable;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.animation.physical.interpolator.SpringInterpolator;
import com.huawei.gravity.animation.GravityAnimationGenerator;
import com.huawei.gravity.animation.GravityAnimator;
import com.huawei.gravity.animation.physical.GravityField;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

/**
 * 功能描述:默认动画
 */
public class DefaultDropAnimation implements IDropAnimation {
    private static final String TAG = "DefaultDropAnimation";

    // 入场动画duration
    private static final int COME_ANIM_DURATION = 200;

    /**
     * Bitmap snapshot of the host view content, created by playFormAnim and added to the drag
     * layer. The move and scale listeners keep it aligned with the animating view, and the move
     * set's end listener removes it and clears this field.
     */
    private View mTmpView;

    /**
     * False while the move-and-scale set runs and true once it has ended, so a delayed
     * playFormAnim that arrives after the end creates no snapshot that nothing would remove.
     */
    private boolean isTmpViewShouldRemoved = false;

    /**
     * Returns the dropped item to its slot; nothing happens unless the cell sits in a
     * CellViewContainer with CellLayoutParams. The drag view flies from its current drag-layer
     * rect to the cell's position at its own size over COME_ANIM_DURATION, ending at the cell's
     * effective scale. The cell stays invisible until the drag layer's end callback shows it. The
     * gravity effect is centred on the calibrated target, since calibrateCoordinatesIfNeed changes
     * to in place before doGravityAnimation reads it.
     */
    @Override
    public void animateViewIntoOriginalPosition(DragLayer dragLayer, DragView dragView, View cell,
        DropTarget.DragObject dragObject, FormCombinationCellLayout formCombinationCellLayout) {
        ViewParent viewParent = cell.getParent();
        ViewGroup.LayoutParams layoutParams = cell.getLayoutParams();
        if (!(viewParent instanceof CellViewContainer) || !(layoutParams instanceof CellLayoutParams)) {
            return;
        }
        CellViewContainer cellViewContainer = (CellViewContainer) viewParent;
        // Measuring and laying out first makes the measured size and the layout params' position
        // current before the target is derived from them.
        cellViewContainer.measureChild(cell);
        cellViewContainer.layoutChild(cell);
        // 计算子视图(原icon)响应的scale
        int[] to = new int[2];
        CellLayoutParams lp = (CellLayoutParams) layoutParams;
        float childScale = cell.getScaleX();
        // Adds half the size lost to scaling, which is the top-left offset of a view scaled about
        // its centre; e.g. x 100, width 200 and scale 0.8 give 100 + 0.2 * 200 / 2 = 120.
        to[0] = (int) (lp.getX() + (1.0F - childScale) * cell.getMeasuredWidth() / 2);
        to[1] = (int) (lp.getY() + (1.0F - childScale) * cell.getMeasuredHeight() / 2);
        // getDescendantCoordRelativeToSelf rewrites to into drag-layer coordinates and returns the
        // container's accumulated scale; multiplied by the cell's own scale, it gives the final
        // scale of the drop view.
        float targetScale =
            childScale * dragLayer.getDescendantCoordRelativeToSelf(cellViewContainer, to);
        Rect fromRect = dragLayer.getAnimateViewIntoPositionRect(dragView, null);
        int left = fromRect.left;
        int top = fromRect.top;
        calibrateCoordinatesIfNeed(dragView, cell, to, targetScale);
        // init anim entity
        DragLayer.AnimatorEntity entity = new DragLayer.AnimatorEntity();
        Rect fromPosition = new Rect(left, top, left + dragView.getMeasuredWidth(), top + dragView.getMeasuredHeight());
        int toX = to[0];
        int toY = to[1];
        Rect toPosition =
            new Rect(toX, toY, toX + dragView.getMeasuredWidth(), toY + dragView.getMeasuredHeight());
        entity.setDropView(dragView).setDropViewScale(dragView.getScaleX())
            .setFromRect(fromPosition).setToRect(toPosition).setChildView(cell)
            .setFinalAlpha(1)
            .setFinalScale(targetScale)
            .setDuration(COME_ANIM_DURATION);
        // Hidden so only the flying drag view is seen; the callback below makes it visible again
        // when the animation finishes.
        cell.setVisibility(View.INVISIBLE);
        // 播放动画
        dragLayer.animateViewIntoPosition(entity, () -> cell.setVisibility(View.VISIBLE), true, false);
        doGravityAnimation(to[0], to[1], formCombinationCellLayout, dragView, cell);
    }

    /**
     * 直接出现到目标位置带动画
     *
     * @param itemCell          目标位置
     * @param animateView       承载动画的view
     * @param hostView          实际view
     * @param onComingCallBack  动画结束的回调
     */
    public void animateViewIntoPosition(CellLayout itemCell, View animateView,
        AbilityFormHostView hostView, Runnable onComingCallBack) {
        // Returns early with no animation when any argument, the launcher or the host's item info
        // is missing, and onComingCallBack is not run in those cases.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || itemCell == null || animateView == null || hostView == null) {
            return;
        }
        // 通过坐标改变位置
        ItemInfo itemInfo = hostView.getItemInfo().orElse(null);
        if (itemInfo == null) {
            return;
        }
        // Built from the item's stored cell and span, so the target is the item's home cell in
        // itemCell, not where the views currently sit.
        CellLayout.LayoutParams originCoordinate = new CellLayout.LayoutParams(
            itemInfo.getCellX(),
            itemInfo.getCellY(),
            itemInfo.getSpanX(),
            itemInfo.getSpanY());
        // 获取原始坐标
        int[] toPosition = itemCell.getCellCoordRelativeToDragLayer(originCoordinate, false);
        // 处理偏移量
        int[] xyOffset = AbilityFormCalculator.getContentOffset(
            launcher, itemInfo.getSpanX(), itemInfo.getSpanY());
        int x = toPosition[0] + xyOffset[0];
        // In right-to-left layouts x is negated and reduced by the screen width. Java's remainder
        // keeps the sign, so x 1300 on a 1080-pixel screen gives -220, and x 300 gives -300.
        if (RtlUtil.isRtl(launcher.getResources())) {
            x = -x % launcher.getResources().getDisplayMetrics().widthPixels;
        }
        // The host view starts transparent; ToPositionAnimatorListenerAdapter restores alpha 1
        // when the move ends. dragObject is passed as null, so the animating view is later removed
        // straight from the drag layer rather than through the drag controller.
        hostView.setAlpha(0.0f);
        // 通过动作模拟移动
        dropAnimForAbility(null, new Pair<>(animateView, hostView),
            new Rect((int) animateView.getX(), (int) animateView.getY(),
                (int) (animateView.getX() + animateView.getMeasuredWidth()),
                (int) (animateView.getY() + animateView.getMeasuredHeight())),
            new int[] {x, toPosition[1] + xyOffset[1]}, onComingCallBack);
    }

    /*
    * 场景：拖拽和移动至目标位置的时候，需要计算目标view的坐标位置
    *   需要进行校准的场景，目标view包含一部分阴影等边缘效果，这个时候需要根据服务卡片的高宽象机校准坐标
    * */
    private void calibrateCoordinatesIfNeed(DragView dragView, View firstChild, int[] to, float from) {
        // Shifts to so the target matches the draggable's visual bounds rather than its full
        // measured box, which may include shadow; from is the scale at which the cell will be
        // drawn. Views that are not IDraggable, and arrays whose length is not two, are left
        // untouched.
        if (!(firstChild instanceof IDraggable) || to == null || to.length != 2) {
            return;
        }
        IDraggable iDraggable = (IDraggable) firstChild;
        Rect rect = new Rect();
        iDraggable.getDestVisualDragBounds(rect);
        // Half the horizontal margin between the child's measured width and its visual bounds.
        float lostLeftOffsetTimes = (firstChild.getMeasuredWidth() - rect.width()) / 2.0f;
        if (dragView == null) {
            return;
        }
        // 校准需要进行的偏移量
        float lostTopOffsetTimes = (dragView.getMeasuredHeight() - rect.height()) / 2.0f;
        // Ratio of the visual width at the target scale to the drag view's width, falling back to
        // from when the drag view has zero width so nothing is divided by zero.
        float rectScaleX = dragView.getMeasuredWidth() == 0 ? from : rect.width() * from / dragView.getMeasuredWidth();
        // Example with from 1, bounds left 10 and width 180, and child and drag view both 200
        // wide: the margin is 10 and the ratio 0.9, so to[0] grows by 10 + 9 - 10 = 9.
        to[0] += (int) (from * rect.left + lostLeftOffsetTimes * rectScaleX
            - dragView.getMeasuredWidth() * (1 - rectScaleX) / 2.0f);
        to[1] += (int) (from * rect.top + lostTopOffsetTimes * rectScaleX
            - dragView.getMeasuredHeight() * (1 - rectScaleX) / 2.0f);
    }

    /**
     * Fades the drag view out in place. The from and to rects are the same drag-layer rect, so it
     * only shrinks toward scale 0.4 and alpha 0, with no end callback and no change to firstChild
     * or targetCellLayout. A null launcher, drag view or drag object skips it.
     */
    public void animateViewDismiss(DragLayer launcher, DragView dragView, View firstChild,
        DropTarget.DragObject dragObject, FormCombinationCellLayout targetCellLayout) {
        if (launcher == null || dragView == null || dragObject == null) {
            return;
        }
        Rect rect = launcher.getAnimateViewIntoPositionRect(dragView, null);
        int left = rect.left;
        int top = rect.top;
        Rect toRect = new Rect(left, top, left + dragView.getMeasuredWidth(), top + dragView.getMeasuredHeight());
        DragLayer.AnimatorEntity entity = new DragLayer.AnimatorEntity();
        entity.setDropView(dragView)
            .setDropViewScale(dragView.getScaleX())
            .setFinalAlpha(0.0f)
            .setFromRect(toRect)
            .setToRect(toRect)
            .setFinalScale(0.4f);
        launcher.animateViewIntoPosition(entity, null, true, false);
    }

    // 停靠到目标格子
    @Override
    public void animateViewIntoPosition(DragLayer dragLayer, DragView dragView, View cell,
        DropTarget.DragObject dragObject, FormCombinationCellLayout formCombinationCellLayout) {
        // Derives the target as animateViewIntoOriginalPosition does, but the destination rect
        // takes the cell's measured size instead of the drag view's. On completion, a
        // PreviewItemWrapperView also starts its remove-icon animation. Nothing happens unless the
        // cell's parent is a CellViewContainer with CellLayoutParams.
        ViewParent viewParent = cell.getParent();
        ViewGroup.LayoutParams layoutParams = cell.getLayoutParams();
        if (!(viewParent instanceof CellViewContainer) || !(layoutParams instanceof CellLayoutParams)) {
            return;
        }
        CellViewContainer cellViewContainer = (CellViewContainer) viewParent;
        cellViewContainer.measureChild(cell);
        cellViewContainer.layoutChild(cell);
        // 计算子视图(原icon)响应的scale
        int[] to = new int[2];
        CellLayoutParams lp = (CellLayoutParams) layoutParams;
        float childScale = cell.getScaleX();
        to[0] = (int) (lp.getX() + (1.0F - childScale) * cell.getMeasuredWidth() / 2);
        to[1] = (int) (lp.getY() + (1.0F - childScale) * cell.getMeasuredHeight() / 2);
        float targetScale =
            childScale * dragLayer.getDescendantCoordRelativeToSelf(cellViewContainer, to);
        Logger.info(TAG, String.format(Locale.ENGLISH, "animateViewIntoPosition scale=%f childScale=%f to=%s",
            targetScale, childScale, Arrays.toString(to)));

        Rect fromRect = dragLayer.getAnimateViewIntoPositionRect(dragView, null);
        DragLayer.AnimatorEntity entity = new DragLayer.AnimatorEntity();
        Rect fromPosition = new Rect(fromRect.left, fromRect.top,
            fromRect.left + dragView.getMeasuredWidth(), fromRect.top + dragView.getMeasuredHeight());
        // 去掉透明区域
        Point point = get2Position(dragView, cell, targetScale, to);
        Rect toPosition = new Rect(point.x, point.y,
            point.x + cell.getMeasuredWidth(), point.y + cell.getMeasuredHeight());
        Logger.info(TAG, "animateViewIntoPosition fromRect:" + fromPosition + " toRect:" + toPosition);
        entity.setDropView(dragView).setDropViewScale(dragView.getScaleX())
            .setFromRect(fromPosition).setToRect(toPosition).setChildView(cell)
            .setFinalAlpha(1)
            .setFinalScale(targetScale)
            .setDuration(COME_ANIM_DURATION);
        cell.setVisibility(View.INVISIBLE);
        // 播放动画
        dragLayer.animateViewIntoPosition(entity, () -> {
            cell.setVisibility(View.VISIBLE);
            // The wrapper's remove-icon animation starts only after the cell has been made visible
            // again at the end of the drop.
            if (cell instanceof PreviewItemWrapperView) {
                ((PreviewItemWrapperView) cell).startRemoveIconAnimation(true);
            }
        }, true, false);
        doGravityAnimation(point.x, point.y, formCombinationCellLayout, dragView, cell);
    }

    /**
     * Wraps calibrateCoordinatesIfNeed: position is modified in place and the corrected pair is
     * also returned as a Point.
     */
    private Point get2Position(DragView dragView, View child, float targetScale, int[] position) {
        // 由于效果的原因 坐标 长宽可能偏移
        calibrateCoordinatesIfNeed(dragView, child, position, targetScale);
        return new Point(position[0], position[1]);
    }

    /**
     * Pushes neighbouring cells away from the drop point and is skipped when the layout or the
     * drag view is null. x and y are the drop's top-left, turned into a screen-space centre before
     * the repulsion field is built on the layout's cell view container.
     */
    protected void doGravityAnimation(int x, int y, FormCombinationCellLayout formCombinationCellLayout,
        DragView dragView, View cell) {
        if (formCombinationCellLayout != null && dragView != null) {
            int[] position = getPositionForGraAnim(x, y, formCombinationCellLayout, cell);
            int maxRadius = calculateMaxRadius(dragView.getMeasuredWidth(),
                dragView.getMeasuredHeight(), formCombinationCellLayout);
            Optional<GravityAnimator> optional = createRepulsionAnimation(position,
                maxRadius, formCombinationCellLayout.getCellViewContainer());
            optional.ifPresent(this::startWithInterpolator);
        }
    }

    /**
     * Returns the centre of dropPage placed at x, y, offset by parentPage's on-screen position, as
     * a new array; the inputs are not changed.
     */
    private int[] getPositionForGraAnim(int x, int y, View parentPage, View dropPage) {
        int[] location = new int[2];
        int[] parentLocation = new int[2];
        parentPage.getLocationOnScreen(parentLocation);
        location[0] = x + dropPage.getWidth() / 2 + parentLocation[0];
        location[1] = y + dropPage.getHeight() / 2 + parentLocation[1];
        return location;
    }

    /**
     * The impact radius is 0.8 of half the drop view's diagonal plus 1.6 cell diagonals. For a 300
     * x 400 view and 100 x 100 cells: 250 * 0.8 = 200, plus 141.4 * 1.6 = 226.3, giving 426 after
     * truncation.
     */
    private int calculateMaxRadius(int width, int height, FormCombinationCellLayout cellLayout) {
        float cellWidth = cellLayout.getCellWidth();
        float cellHeight = cellLayout.getCellHeight();
        return (int) (Math.sqrt(width * width + height * height) / 2.0
            * 0.8f
            + Math.sqrt(cellWidth * cellWidth + cellHeight * cellHeight) * 1.6f);
    }

    /**
     * Builds a repulsion gravity animator on the single container with a 200 ms duration, the
     * given radius and a spring interpolator for the reset phase. A null position or container is
     * logged and yields an empty Optional, so no effect is played.
     */
    private Optional<GravityAnimator> createRepulsionAnimation(
        int[] position, int radius, ViewGroup container) {
        if (position == null || container == null) {
            Logger.err(TAG, "createRepulsionAnimation param error");
            return Optional.empty();
        }
        GravityAnimator animator = new GravityAnimationGenerator.GravityAnimation(position,
            new ViewGroup[] {container}, GravityField.GravityType.REPULSION);
        animator.setDuration(200L)
            .setImpactRadius(radius)
            .setAmplitudeCoefficient(20.0f)
            .setGravityVelocity(3.0f)
            .setResetInterpolator(new SpringInterpolator(228.0f, 30.0f));
        return Optional.of(animator);
    }

    /**
     * Gives the main phase a cubic path curve with control points 0.33, 0 and 0.8, 1, then starts
     * it; the reset interpolator set earlier is separate from this one.
     */
    private void startWithInterpolator(GravityAnimator animator) {
        if (animator != null) {
            animator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.8f, 1.0f));
            animator.start();
        }
    }

    // 在添加上去方法就开始调用这个动画
    public void dropAnimForAbility(DropTarget.DragObject dragObject, Pair<View, View> pair, Rect rect,
        int[] toCoords, Runnable animEndCallback) {
        // Does nothing when the launcher, pair, rect or target coordinates are missing, or when
        // pair.second is not an AbilityFormHostView. Otherwise animEndCallback runs when the
        // move-and-scale set ends. rect is the animating view's unscaled drag-layer box and is
        // offset in place.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || pair == null || rect == null || toCoords == null) {
            return;
        }
        View animateView = pair.first;
        View hostView = pair.second;
        if (!(hostView instanceof AbilityFormHostView)) {
            return;
        }
        AbilityFormHostView abilityFormHostView = (AbilityFormHostView) hostView;
        // Moves rect to the visual top-left of a view scaled about its centre: a scale of 1.2 and
        // a width of 200 give an offset of -(0.2 * 200 / 2) = -20.
        int animateOffsetX = -(int) ((animateView.getScaleX() - 1.0f) * animateView.getWidth() / 2);
        int animateOffsetY = -(int) ((animateView.getScaleY() - 1.0f) * animateView.getHeight() / 2);
        rect.offset(animateOffsetX, animateOffsetY);

        // Keeps the drag controller from discarding the drag view, so it can fade out during the
        // crossfade; removeDragView clears this flag again.
        if (launcher.getDragController() != null) {
            launcher.getDragController().setIsNeedKeepDragView(true);
        }
        // 获取单帧时间
        long playAnimDelayMs = DefaultDisplay.getSingleFrameMs(launcher) * 2L;
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(
            () -> playFormAnim(abilityFormHostView, animateView, rect, playAnimDelayMs, dragObject),
            playAnimDelayMs);

        Rect toRect = new Rect(
            toCoords[0],
            toCoords[1],
            toCoords[0] + abilityFormHostView.getMeasuredWidth(),
            toCoords[1] + abilityFormHostView.getMeasuredHeight());

        int[] fromPosition = new int[] {rect.left, rect.top};
        int[] toPosition = new int[] {toRect.left, toRect.top};

        // 移动的动画
        Animator moveAnimator = getToPositionAnimator(animateView, abilityFormHostView, fromPosition, toPosition);
        // 缩放动画
        Animator scaleAnimator = getToScaleAnimator(animateView, abilityFormHostView.getContentView());
        // Moving and scaling run in one set, so the view's top-left and size reach the host slot
        // together; both take getMoveAnimatorDuration.
        AnimatorSet animatorSet =
            AnimationManager.createInterruptAnimSet(10, AnimationManager.InterruptType.END);
        animatorSet.playTogether(moveAnimator, scaleAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Reset on start so that the delayed playFormAnim creates a snapshot while the set
                // is still running.
                isTmpViewShouldRemoved = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (Launcher.getLauncher() != null && Launcher.getLauncher().getDragLayer() != null) {
                    // Removes the snapshot and records the end, so a playFormAnim that runs after
                    // this point skips creating one.
                    Launcher.getLauncher().getDragLayer().removeView(mTmpView);
                }
                mTmpView = null;
                isTmpViewShouldRemoved = true;
                if (animEndCallback != null) {
                    animEndCallback.run();
                }
            }
        });
        animatorSet.start();

        Logger.info(TAG, "dropAnimForAbility toRect:" + toRect + " fromRect:" + rect
            + " formView:" + abilityFormHostView);
    }

    /**
     * An empty result keeps the ValueAnimator default curve for the move and the scale; subclasses
     * can return an interpolator instead.
     */
    public Optional<Interpolator> getMoveAnimatorInterpolator() {
        return Optional.empty();
    }

    /**
     * Runs on the main thread after the delay posted in dropAnimForAbility: it creates the
     * snapshot, places it under the animating view, then crossfades. The snapshot reaches full
     * opacity at 35% of its duration, about when the animating view starts fading. With a 32 ms
     * delay the budget is 118 ms: the fade-out lasts 76 ms after a 41 ms delay, and the fade-in
     * lasts 118 ms but saturates near 41 ms.
     */
    private void playFormAnim(final AbilityFormHostView view, View animateView, Rect animeFormRect,
        long delayTimeMs, DropTarget.DragObject dragObject) {
        // When the snapshot is null (move already ended, no launcher or no bitmap),
        // setupAnimateView does nothing and the fade-in animator carries no listener.
        mTmpView = isTmpViewShouldRemoved ? null : getAnimatedView(view).orElse(null);
        setupAnimateView(animateView, animeFormRect, mTmpView);

        AnimatorSet fadeCombinedAnimatorSet =
            AnimationManager.createInterruptAnimSet(2, AnimationManager.InterruptType.END);

        final float animationTimeCoefficient = 150L - delayTimeMs;
        long fadeOutDuration = (long) (animationTimeCoefficient * 0.65f);
        long fadeOutStartDelay = (long) (animationTimeCoefficient * 0.35f);
        // 动画效果
        fadeCombinedAnimatorSet.play(getFadeOutAnimator(animateView, dragObject, fadeOutDuration, fadeOutStartDelay));
        fadeCombinedAnimatorSet.play(getFadeInAnimator(mTmpView, (long) animationTimeCoefficient));

        fadeCombinedAnimatorSet.start();
    }

    /**
     * Puts the snapshot at the animating view's visual start point and inserts it at that view's
     * child index, just beneath it in drawing order. Zero alpha hides it until the fade-in. The
     * top-left pivot matches the one getToScaleAnimator sets on the animating view, so both scale
     * from the same corner.
     */
    private void setupAnimateView(View animateView, Rect animeFormRect, View tmpView) {
        if (animateView == null || animeFormRect == null || tmpView == null) {
            return;
        }

        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null) {
            return;
        }

        tmpView.setX(animeFormRect.left);
        tmpView.setY(animeFormRect.top);

        launcher.getDragLayer().addView(tmpView, launcher.getDragLayer().indexOfChild(animateView));
        tmpView.setAlpha(0f);
        tmpView.setPivotX(0f);
        tmpView.setPivotY(0f);
    }

    /**
     * Linearly interpolates the top-left from fromPosition to toPosition, truncated to whole
     * pixels, and moves the snapshot the same way. The drag layer is invalidated each frame so the
     * moved children are redrawn. If either view is null, an unconfigured animator is returned; it
     * still plays in the set but has no effect.
     */
    private Animator getToPositionAnimator(View innerView, View containerView,
        int[] fromPosition, int[] toPosition) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        if (innerView == null || containerView == null) {
            return animator;
        }

        animator.setDuration(getMoveAnimatorDuration());
        getMoveAnimatorInterpolator().ifPresent(interpolator -> animator.setInterpolator(interpolator));

        animator.addUpdateListener((ValueAnimator valueAnimator) -> {
            final float progress = (float) valueAnimator.getAnimatedValue();
            final float previous = 1.0f - progress;
            final int currentX = (int) (fromPosition[0] * previous + toPosition[0] * progress);
            final int currentY = (int) (fromPosition[1] * previous + toPosition[1] * progress);
            innerView.setX(currentX);
            innerView.setY(currentY);
            if (mTmpView != null) {
                mTmpView.setX(currentX);
                mTmpView.setY(currentY);
            }
            if (Launcher.getLauncher() != null && Launcher.getLauncher().getDragLayer() != null) {
                Launcher.getLauncher().getDragLayer().invalidate();
            }
        });

        // At the end, the container, made transparent earlier by animateViewIntoPosition, is set
        // opaque and visible.
        animator.addListener(new ToPositionAnimatorListenerAdapter(containerView));
        return animator;
    }

    /**
     * Scales innerView from its current scale to fitView's measured size; e.g. 200 wide into 400
     * gives an end scale of 2. The pivot is set to the top-left so scaling does not move the
     * corner that getToPositionAnimator places.
     */
    private Animator getToScaleAnimator(View innerView, View fitView) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        if (innerView == null || fitView == null) {
            return animator;
        }

        animator.setDuration(getMoveAnimatorDuration());
        getMoveAnimatorInterpolator().ifPresent(interpolator -> animator.setInterpolator(interpolator));

        innerView.setPivotX((0f));
        innerView.setPivotY(0f);

        final float innerViewWidth = innerView.getMeasuredWidth();
        final float innerViewHeight = innerView.getMeasuredHeight();

        final float fitViewWidth = fitView.getMeasuredWidth();
        final float fitViewHeight = fitView.getMeasuredHeight();

        final float innerViewMinScaleX = innerView.getScaleX();
        final float innerViewMinScaleY = innerView.getScaleY();

        final float innerViewEndScaleX = fitViewWidth / innerViewWidth;
        final float innerViewEndScaleY = fitViewHeight / innerViewHeight;

        animator.addUpdateListener(valueAnimator -> {
            float progress = (float) valueAnimator.getAnimatedValue();

            float currentScaleX = innerViewMinScaleX + (innerViewEndScaleX - innerViewMinScaleX) * progress;
            float currentScaleY = innerViewMinScaleY + (innerViewEndScaleY - innerViewMinScaleY) * progress;

            innerView.setScaleX(currentScaleX);
            innerView.setScaleY(currentScaleY);

            if (mTmpView != null) {
                // Gives the snapshot innerView's drawn width divided by fitView's width as its
                // scale, so it reaches 1 once innerView has grown to fitView's size. With the
                // numbers above, it goes from 200 * 1 / 400 = 0.5 to 200 * 2 / 400 = 1.
                mTmpView.setScaleX(innerViewWidth * currentScaleX / fitViewWidth);
                mTmpView.setScaleY(innerViewHeight * currentScaleY / fitViewHeight);
            }
        });

        return animator;
    }

    /**
     * Linear fade-in whose alpha reaches 1 at 35% of the duration and holds there; a null view
     * gives a bare animator.
     */
    private Animator getFadeInAnimator(final View containerView, long duration) {
        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);

        if (containerView == null) {
            return fadeInAnimator;
        }

        fadeInAnimator.setInterpolator(Curves.LINEAR);
        fadeInAnimator.setDuration(duration);

        fadeInAnimator.addUpdateListener(valueAnimator -> {
            float alpha = valueAnimator.getAnimatedFraction() / 0.35f;
            alpha = Math.min(1.0f, alpha);
            containerView.setAlpha(alpha);
        });

        return fadeInAnimator;
    }

    /**
     * Fades the given view from 1 to 0 after startDelay, then removes it through removeDragView; a
     * null view gives a bare animator with no removal.
     */
    private Animator getFadeOutAnimator(final View dragView, DropTarget.DragObject dragObject,
        long duration, long startDelay) {
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0);
        if (dragView == null) {
            return fadeOutAnimator;
        }

        fadeOutAnimator.setInterpolator(Curves.LINEAR);
        fadeOutAnimator.setDuration(duration);
        fadeOutAnimator.setStartDelay(startDelay);

        fadeOutAnimator.addUpdateListener(valueAnimator -> {
            float alpha = (Float) valueAnimator.getAnimatedValue();
            dragView.setAlpha(alpha);
        });

        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeDragView(dragObject, dragView);
            }
        });

        return fadeOutAnimator;
    }

    /**
     * Clears the keep flag set in dropAnimForAbility. The drag view is then removed through the
     * drag controller when a drag object exists, or straight from the drag layer otherwise, as on
     * the path with a null dragObject.
     */
    private void removeDragView(DropTarget.DragObject dragObject, View dragView) {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getDragController() == null) {
            return;
        }

        Launcher.getLauncher().getDragController().setIsNeedKeepDragView(false);
        if (dragObject != null) {
            Launcher.getLauncher().getDragController().removeDragView(dragObject);
        } else if (dragView != null) {
            Launcher.getLauncher().getDragLayer().removeView(dragView);
        }
    }

    /**
     * Builds an ImageView showing a bitmap of the host's content, sized to the bitmap. The host's
     * X translation is reset even when no bitmap is available; then the result is empty and no
     * snapshot is shown.
     */
    private Optional<View> getAnimatedView(AbilityFormHostView view) {
        if (Launcher.getLauncher() == null) {
            return Optional.empty();
        }

        Bitmap contentBitmap = view.getHostViewContentBitmap().orElse(null);
        view.setTranslationX(0f);
        ImageView imageView = new ImageView(Launcher.getLauncher());
        if (contentBitmap == null) {
            return Optional.empty();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            contentBitmap.getWidth(),
            contentBitmap.getHeight());
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(contentBitmap);

        return Optional.of(imageView);
    }

    /**
     * Duration in milliseconds for both the move and the scale animators; subclasses can override
     * it.
     */
    public long getMoveAnimatorDuration() {
        return 200;
    }

    /**
     * Reveals the host view once its move animation ends.
     */
    private static class ToPositionAnimatorListenerAdapter extends AnimatorListenerAdapter {
        private final View cell;

        private ToPositionAnimatorListenerAdapter(View containerView) {
            this.cell = containerView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            cell.setAlpha(1f);
            cell.setVisibility(View.VISIBLE);
        }
    }
}
