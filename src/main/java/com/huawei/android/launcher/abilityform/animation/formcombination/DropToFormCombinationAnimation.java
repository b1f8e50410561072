/*
 * Plays the landing animation for a view dropped into a form combination cell layout, and for a
 * view moving into a group. Both public entry points read the target's CellViewContainer parent
 * and CellLayoutParams. They compute the scaled top-left corner with getCoordinates and convert it
 * into drag layer coordinates. They then branch on the view type: an AbilityFormHostView goes to
 * dropAnimForAbility, and a BubbleTextView goes to one of the two dropAnimForShortcut overloads.
 * calculateTargetPosition shifts that corner by shortcut padding from FormCombinationLayoutUtils
 * and, if asked, by half the workspace drag bitmap padding.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.abilityform.view.celllayout.CellViewContainer;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * 动画
 */
public class DropToFormCombinationAnimation extends DefaultDropAnimation {
    private static final String TAG = "DropToFormCombinationAnimation";

    /**
     * 拖放到控件组后的落位动画
     *
     * @param dragObject dragObject
     * @param view 落位的view
     * @param cellLayout cellLayout
     * @param runnable runnable
     */
    public void animateViewIntoPosition(DropTarget.DragObject dragObject, View view,
                                        FormCombinationCellLayout cellLayout, Runnable runnable) {
        // Passes needAlphaAnim as false. getShortcutToRect therefore receives true, so the target
        // rect keeps the view's full measured size and has the drag padding offset subtracted.
        animateViewIntoPosition(dragObject, view, cellLayout, false, runnable);
    }

    /**
     * 拖放到控件组后的落位动画
     *
     * @param dragObject dragObject
     * @param view 落位的view
     * @param cellLayout cellLayout
     * @param needAlphaAnim 是否需要透明度动画
     * @param runnable runnable
     */
    public void animateViewIntoPosition(DropTarget.DragObject dragObject, View view,
                                        FormCombinationCellLayout cellLayout,
                                        boolean needAlphaAnim, Runnable runnable) {
        ViewParent parent = view.getParent();
        ViewGroup.LayoutParams params = view.getLayoutParams();

        DragLayer dragLayer =
                Optional.ofNullable(Launcher.getLauncher()).map(Launcher::getDragLayer).orElse(null);
        // All four checks must pass before anything is animated. On any failure the method only
        // logs, and the runnable is not called.
        if (!(parent instanceof CellViewContainer) || !(params instanceof CellLayoutParams) || cellLayout == null
                || dragLayer == null) {
            Logger.warn(TAG, "animateViewIntoPosition: invalid param");
            return;
        }
        CellViewContainer cell = (CellViewContainer) parent;
        CellLayoutParams cellLayoutParams = (CellLayoutParams) params;

        // The params are locked to the grid, and the child is measured and laid out again, so the
        // x and y read from the params below give its final cell rather than an earlier layout.
        cellLayoutParams.setLockedToGrid(true);
        cell.measureChild(view);
        cell.layoutChild(view);

        float finalScale = view.getScaleX();
        // getDescendantCoordRelativeToSelf rewrites coord in place into drag layer space and
        // returns the scale of the cell's ancestors. Multiplying gives the on-screen end scale:
        // for example, a view scale of 0.9 under a 0.8 ancestor scale ends at 0.72.
        int[] coord = getCoordinates(view, cellLayoutParams, finalScale);
        float descendantCoordRelativeToSelf = dragLayer.getDescendantCoordRelativeToSelf(cell, coord);
        finalScale = descendantCoordRelativeToSelf * finalScale;
        DragView dragViewTmp = dragObject.dragView;
        Rect fromRect = getFromRect(dragLayer, dragViewTmp);
        // The two type checks are independent ifs. A view of neither type gets no animation, and
        // the runnable is not called for it.
        if (view instanceof AbilityFormHostView) {
            view.setAlpha(0f);
            dropAnimForAbility(dragObject, new Pair<>(dragViewTmp, view), fromRect, coord, runnable);
        }
        // The shortcut stays invisible while it animates. The drag view is removed here, yet it is
        // still handed to the drag layer below as the moving view.
        if (view instanceof BubbleTextView) {
            view.setVisibility(View.INVISIBLE);
            dragViewTmp.remove();
            // The flag is inverted here. When the caller wants the alpha animation, the rect is
            // icon-sized and has no end offset.
            Rect shortcutToRect =
                    getShortcutToRect((BubbleTextView) view, coord, cellLayout.getCombinationFormLayout(),
                            !needAlphaAnim);
            dropAnimForShortcut(dragViewTmp, view, new Pair<Rect, Rect>(
                    fromRect, shortcutToRect), finalScale, runnable);
        }
    }

    /**
     * 入组动画
     *
     * @param dragLayer dragLayer
     * @param fromView 入组改变的view
     * @param cellView 目标图标
     * @param existCount 已经存在的元素个数
     * @param runnable runnable
     */
    public void animateViewIntoPosition(DragLayer dragLayer, View fromView, View cellView, int existCount,
                                        Runnable runnable) {
        // Moves an existing view into a group. The animation starts at fromView's own position and
        // ends at cellView's cell, offset for the number of elements already present.
        ViewParent parent = cellView.getParent();
        ViewGroup.LayoutParams params = cellView.getLayoutParams();
        if (!(parent instanceof CellViewContainer) || !(params instanceof CellLayoutParams)) {
            return;
        }
        CellViewContainer cell = (CellViewContainer) parent;
        CellLayoutParams cellLayoutParams = (CellLayoutParams) params;
        float finalScale = cellView.getScaleX();
        int[] coord = getCoordinates(cellView, cellLayoutParams, finalScale);
        // Only the in-place conversion of coord is used here; the returned scale is discarded.
        dragLayer.getDescendantCoordRelativeToSelf(cell, coord);
        // getX and getY include any translation, so the start rect follows where fromView is
        // currently drawn, with its measured size.
        Rect fromRect =
                new Rect((int) fromView.getX(), (int) fromView.getY(), (int) (fromView.getX() + fromView
                        .getMeasuredWidth()), (int) (fromView.getY() + fromView.getMeasuredHeight()));
        if (cellView instanceof AbilityFormHostView) {
            cellView.setAlpha(0f);
            // There is no drag in progress, so the drag object is null.
            dropAnimForAbility(null, new Pair<>(fromView, cellView), fromRect, coord, runnable);
        }
        if (cellView instanceof BubbleTextView) {
            // needEndOffset is false, so only the shortcut padding for existCount is added. The
            // end rect keeps fromView's size, so only its position animates.
            int[] position = calculateTargetPosition(true, coord, existCount, false);
            Rect toRect = new Rect(position[0], position[1], position[0] + fromView
                    .getMeasuredWidth(), position[1] + fromView.getMeasuredHeight());
            dropAnimForShortcut(fromView, cellView, new Pair<Rect, Rect>(fromRect, toRect), runnable);
        }
    }

    /**
     * 快捷方式落位动画
     *
     * @param dropView dropView
     * @param view 目标view
     * @param rectPair 起始位置与目标位置
     * @param finalScale 最终缩放系数
     * @param runnable 完成操作
     */
    private void dropAnimForShortcut(DragView dropView, View view, Pair<Rect, Rect> rectPair, float finalScale,
                                     Runnable runnable) {
        // Without a launcher or drag layer the method returns before the view is hidden, and the
        // runnable is never run.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getDragLayer() == null) {
            return;
        }
        Rect toRect = rectPair.second;
        Rect fromRect = rectPair.first;
        DragLayer.AnimatorEntity animatorEntity = new DragLayer.AnimatorEntity();
        // The drop view animates over 250 ms from its current scale to finalScale, ending at alpha
        // 1.
        animatorEntity.setDropView(dropView).setDropViewScale(dropView.getScaleX()).setFromRect(fromRect)
                .setToRect(toRect).setChildView(view).setFinalAlpha(1.0f).setFinalScale(finalScale)
                .setDuration(250);
        // The target stays invisible until the end callback shows it, and only then is the
        // caller's runnable run.
        view.setVisibility(View.INVISIBLE);
        Launcher.getLauncher().getDragLayer()
                .animateViewIntoPosition(animatorEntity, () -> {
                    view.setVisibility(View.VISIBLE);
                    if (runnable != null) {
                        runnable.run();
                    }
                }, true, false);
        Logger.info(TAG, "dropAnimForShortcut toRect:" + toRect + " fromRect:" + fromRect + " cell:" + view);
    }

    /**
     * 快捷方式移动动画
     *
     * @param dropView dropView
     * @param cellView 目标view
     * @param rectPair 起始位置与目标位置
     * @param runnable 完成操作
     */
    private void dropAnimForShortcut(View dropView, View cellView, Pair<Rect, Rect> rectPair, Runnable runnable) {
        Logger.info(TAG, "dropAnimForShortcut toRect:" + rectPair.second + " fromRect:" + rectPair.first + " cell:"
                + cellView);
        // The move animator comes from FormCombinationMoveAnimation. Its duration is fixed at 250
        // ms, and it starts immediately.
        AnimatorSet shortcutAnim = FormCombinationMoveAnimation.getMoveAnimator(dropView, cellView,
                rectPair, runnable);
        shortcutAnim.setDuration(250L);
        shortcutAnim.start();
    }

    /**
     * getCoordinates获取view缩放后的左上角坐标
     *
     * @param child view
     * @param lp CellLayoutParams
     * @param finalScale finalScale
     * @return 坐标
     */
    private int[] getCoordinates(View child, CellLayoutParams lp, float finalScale) {
        int coordinateXY = 2;
        int[] coord = new int[coordinateXY];
        if (child == null || lp == null) {
            return coord;
        }
        // Adds half of the size lost to scaling, which centres the scaled view in its slot. For
        // example, a width of 200 at scale 0.9 moves x right by 10. A null child or null params
        // gives {0, 0}.
        coord[0] = (int) (lp.getX() + (child.getMeasuredWidth() * (1.0f - finalScale)) / 2.0f);
        coord[1] = (int) (lp.getY() + (child.getMeasuredHeight() * (1.0f - finalScale)) / 2.0f);
        return coord;
    }

    private Rect getFromRect(DragLayer dragLayer, DragView dragView) {
        // Only the left and top of the drag layer's rect are kept. The size is rebuilt from the
        // drag view's measured dimensions.
        Rect srcRect = dragLayer.getAnimateViewIntoPositionRect(dragView, null);
        return new Rect(srcRect.left, srcRect.top, srcRect.left + dragView.getMeasuredWidth(),
                srcRect.top + dragView.getMeasuredHeight());
    }

    private static Rect getShortcutToRect(BubbleTextView child, int[] coord, int combinationFormLayout,
                                          boolean needAlphaAnim) {
        // combinationFormLayout is used as the existing-element count for the padding. Without the
        // alpha animation, the rect shrinks to a square of the icon size.
        int[] position = calculateTargetPosition(true, coord, combinationFormLayout, needAlphaAnim);
        if (needAlphaAnim) {
            return new Rect(position[0], position[1], position[0] + child.getMeasuredWidth(),
                    position[1] + child.getMeasuredHeight());
        }
        int iconSize = child.getIconSize();
        return new Rect(position[0], position[1], position[0] + iconSize, position[1] + iconSize);
    }

    /**
     * 计算目标位置
     *
     * @param isShortcut isShortcut
     * @param coord 坐标
     * @param existCount existCount
     * @param needEndOffset 是否减去拖拽图片的边距偏移
     * @return 目标坐标
     */
    public static int[] calculateTargetPosition(boolean isShortcut, int[] coord, int existCount,
                                                boolean needEndOffset) {
        // With no launcher or workspace, the caller's own array is returned unchanged. Otherwise a
        // new array is returned.
        if (Launcher.getLauncher() == null) {
            return coord;
        }
        if (Launcher.getLauncher().getWorkspace() == null) {
            return coord;
        }
        int verOffset = 0;
        int horOffset = 0;
        if (isShortcut) {
            verOffset = FormCombinationLayoutUtils.calcShortcutViewPaddingForCenter(Launcher.getLauncher(),
                    existCount);
            horOffset = FormCombinationLayoutUtils.calcShortcutViewPaddingForHorizontal(existCount);
        }
        int endLocationOffset = 0;
        if (needEndOffset) {
            endLocationOffset = getEndLocationOffset(Launcher.getLauncher().getWorkspace());
        }
        // Example: coord (100, 50), horizontal offset 8, vertical offset 12 and end offset 3 give
        // (105, 59).
        int startX = coord[0] + horOffset - endLocationOffset;
        int startY = coord[1] + verOffset - endLocationOffset;
        return new int[] {startX, startY};
    }

    private static int getEndLocationOffset(Workspace workspace) {
        if (workspace == null) {
            return 0;
        }
        int newDragOutlineAnimRadius = workspace.getDragBitmapPadding();
        // Returns half the padding, rounded down for odd values. For example, 8 gives 4 and 7
        // gives 3.
        if (newDragOutlineAnimRadius % 2 == 0) {
            return newDragOutlineAnimRadius / 2;
        }
        return (newDragOutlineAnimRadius - 1) / 2;
    }

    /**
     * A fixed 200 ms duration is exposed for the ability drop animation.
     */
    public static int getDropAbilityAnimDuration() {
        return 200;
    }
}
