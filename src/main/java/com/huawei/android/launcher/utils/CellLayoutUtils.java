/*
 * Static helpers for the launcher's workspace grid and dock. They find a free cell on the current
 * page or its visible partner page, renumber hotseat children after a removal, and compute where a
 * hotseat child lands in two-panel mode. They also animate dock width changes: a named animation
 * is cancelled, the shared dock gap is resized, and one AnimatorSet is built with a width animator
 * per affected cell layout and a position animator per child. When that set ends, every Runnable
 * queued under the same name in mRunnerMap runs. Slot positions everywhere use dock cell width
 * plus gap per slot, mirrored in right-to-left layouts.
 */
package com.huawei.android.launcher.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BubbleImageView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CellLayoutUtils {
    /*
     * Runnables waiting for a dock animation to end, keyed by the animation name.
     * They are executed and the key is removed when that animation ends.
     */
    private static Map<String, List<Runnable>> mRunnerMap =
            new ConcurrentHashMap<>(8);

    /**
     * Find a vacant area in cur screen
     *
     * @param cellLayout the target cell layout
     * @param span the cell layout span size
     * @param ignoringView the view to ignore while searching
     * @return the GridCell object
     */
    public static GridCell findVacantAreaInCurScreen(CellLayout cellLayout, int[] span, View ignoringView) {
        // Default result. A screen id of -1 with cell 0,0 marks failure, and it is returned
        // unchanged for any bad input or when no cell is found.
        GridCell addPosition = new GridCell().setScreenId(-1L).setCellX(0).setCellY(0);
        if (cellLayout == null) {
            return addPosition;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return addPosition;
        }
        // The span must hold exactly two entries, the x span then the y span.
        if (span == null || span.length != 2) {
            return addPosition;
        }

        addPosition.setSpanX(span[0]).setSpanY(span[1]);
        int[] curCellXY = new int[2];
        // The first search is on the given page; on success curCellXY holds the found cell.
        boolean findCellRst = cellLayout.findCellForSpanIgnoringView(curCellXY, span[0], span[1], ignoringView);
        Workspace workspace = launcher.getWorkspace();
        if (!findCellRst) {
            // When the page is full, the search moves to the other page of the visible group. If
            // the page is the leftmost one, panelCount - 1 is added to reach the rightmost.
            // Example with two panels: page 4 as leftmost gives page 5, and page 5 gives leftmost
            // 4.
            int pageIndex = workspace.indexOfChild(cellLayout);
            int leftmostPageIndex = workspace.getLeftmostVisiblePageForIndex(pageIndex);
            if (leftmostPageIndex == pageIndex) {
                leftmostPageIndex = leftmostPageIndex + workspace.getPanelCount() - 1;
            }
            // With a panel count of 1 the adjustment adds zero, so a full page that is its own
            // leftmost page ends here with the failure result.
            if (leftmostPageIndex == pageIndex) {
                return addPosition;
            }

            cellLayout = workspace.getScreenByIndex(leftmostPageIndex);
            // The partner page does not exist yet. A new screen is created at that index and the
            // item is placed at whatever coordinates the failed search left in curCellXY, which
            // start as 0,0.
            if (cellLayout == null) {
                // add new screen
                long screenId = LauncherApplication.getActiveInstance().getLauncherProvider().generateNewScreenId();
                workspace.addNewScreen(screenId, leftmostPageIndex);
                addPosition.setScreenId(screenId).setCellCoord(curCellXY[0], curCellXY[1]);
                return addPosition;
            }

            findCellRst = cellLayout.findCellForSpanIgnoringView(curCellXY, span[0], span[1], ignoringView);
        }

        // Only a successful search on either page sets a real screen id; otherwise the result
        // keeps -1.
        if (findCellRst) {
            addPosition.setScreenId(workspace.getScreenIdByCellLayout(cellLayout)).setCellCoord(curCellXY[0],
                    curCellXY[1]);
        }
        return addPosition;
    }

    /**
     * Reset hot seat child cellX
     *
     * @param removeView the only remove view
     */
    public static void resetHotSeatChildCellX(View removeView) {
        // Compacts row 0 of the hotseat so the remaining children close the gaps. Example: countX
        // 5, slot 1 empty, removeView at slot 3. Slot 0 stays 0, slot 2 becomes 1 and slot 4
        // becomes 2.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getHotseat() == null || launcher.getHotseat().getLayout() == null) {
            return;
        }

        CellLayout hoseat = launcher.getHotseat().getLayout();
        int hoseatCellX = hoseat.getCountX();
        Logger.info("CellLayoutUtils", String.format(Locale.ENGLISH, "resetHotSeatChildCellX removeView=%s"
                + " countX=%d dockSize=%d",
                removeView, hoseatCellX, launcher.getHotseat().getLayoutChildCount()));
        int hasRemovedCount = 0;
        // Only row 0 is scanned, up to the layout's column count.
        for (int index = 0; index < hoseatCellX; index++) {
            View child = hoseat.getChildAt(index, 0);
            // An empty slot, a non-grid child, a hidden child or the removed view each count as
            // one gap that shifts later children left.
            if (child == null
                    || !(child.getLayoutParams() instanceof CellLayout.LayoutParams)
                    || child.getVisibility() != View.VISIBLE
                    || child == removeView) {
                hasRemovedCount++;
                continue;
            }

            if (child.getTag() instanceof ItemInfo) {
                final ItemInfo itemInfo = (ItemInfo) child.getTag();
                // The model's cellX is updated alongside the layout params below, so model and
                // view agree.
                itemInfo.setCellX(index - hasRemovedCount);
                Logger.info("CellLayoutUtils", String.format(Locale.ENGLISH, "resetHotSeatChildCellX itemInfo=%s",
                        itemInfo));
            }

            CellLayout.LayoutParams layoutParams = (CellLayout.LayoutParams) child.getLayoutParams();
            layoutParams.cellX = index - hasRemovedCount;
            // When temporary coordinates are in use, tmpCellX is kept in step with the new cellX.
            if (layoutParams.useTmpCoords) {
                layoutParams.tmpCellX = layoutParams.cellX;
            }
        }
    }

    /**
     * when DragEnd and placed in Hotseat, if no animation is playing will execute runner
     * if animation is playing,will add runner to mRunnerMap
     *
     * @param runner execute runner
     */
    public static void executeDragEndRunner(Runnable runner) {
        if (runner == null) {
            return;
        }
        // Three named dock animations are checked in this fixed order. The runner is queued under
        // the first one found running and runs when that animation's end listener flushes the
        // queue; if none is running it runs at once.
        if (AnimationManager.isAnimationRunning("drag_to_hotseat_recent_anim")) {
            putRunnerMap("drag_to_hotseat_recent_anim", runner);
            return;
        } else if (AnimationManager.isAnimationRunning("drag_to_hotseat_anim")) {
            putRunnerMap("drag_to_hotseat_anim", runner);
            return;
        } else if (AnimationManager.isAnimationRunning("drop_end_to_hotseat_anim")) {
            putRunnerMap("drop_end_to_hotseat_anim", runner);
            return;
        }
        Logger.info("CellLayoutUtils", "mDropAnim onAnimationEnd, execute completeRunnable.");
        runner.run();
    }

    /**
     * Creates the list on first use of a key and appends otherwise. Insertion order is the order
     * of execution.
     */
    private static void putRunnerMap(String key, Runnable runner) {
        List<Runnable> runnerList = mRunnerMap.get(key);
        if (runnerList != null) {
            runnerList.add(runner);
        } else {
            List<Runnable> list = new ArrayList<>(8);
            list.add(runner);
            mRunnerMap.put(key, list);
        }
    }

    /**
     * A missing or empty list does nothing and leaves the key in place.
     */
    private static void executeRunnerListWhenEnd(String key) {
        List<Runnable> list = mRunnerMap.get(key);
        if (CollectionUtil.isListEmpty(list)) {
            return;
        }
        for (Runnable runnable : list) {
            runnable.run();
        }
        // The key is dropped after running, so a later end of an animation with the same name does
        // not rerun these runnables.
        mRunnerMap.remove(key);
        Logger.info("CellLayoutUtils", "execute end runner." + key);
    }

    /*
     * In two pane mode, if the hot view does not move with the slot position, use this method
     * to calculate the final position of the hot view
     *@return x position of the hotView after movement, if equal to -1 has not found.
     */
    public static int getTwoPanelHotSeatChildFinalPositionX(View child, boolean isRemove, int targetCellX) {
        // Requires two-panel mode and a child whose grandparent is the hotseat CellLayout. Every
        // failed check returns -1.
        if (!FoldDeviceManager.isTwoPanels() || child == null || child.getParent() == null
                || child.getParent().getParent() == null
                || !(child.getParent().getParent() instanceof View)
                || !(child.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            return -1;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getHotseat() == null) {
            return -1;
        }
        // if is not hot view return -1
        View viewParent = (View) child.getParent().getParent();
        if (!launcher.isHotseatLayout(viewParent)) {
            return -1;
        }

        if (!(child.getParent().getParent() instanceof CellLayout)) {
            return -1;
        }
        CellLayout hotSeatCellLayout = (CellLayout) child.getParent().getParent();
        // When the child is being removed, it is left out of the slot count.
        int count = isRemove ? hotSeatCellLayout.getInnerChildCount() - 1
                : hotSeatCellLayout.getInnerChildCount();
        // width of the hotseat layout holding count children
        int hotViewLayoutWidth = count * ProductivityDockData.getDockCellWidth()
                + (count - 1) * ProductivityDockData.getDockWidthCap() + hotSeatCellLayout.getPaddingStart()
                + hotSeatCellLayout.getPaddingEnd();
        // The recent area's width is added because the total width of hotseat plus recent area is
        // what gets centered on screen below.
        int recentCurWidth = calculateRecentCurWidth(child, launcher.getHotseat());
        hotViewLayoutWidth += recentCurWidth;
        int screenWidth = CellNumCalculator.getScreenSize(launcher).x;
        boolean isRtl = Launcher.getLauncher() != null
                && RtlUtil.isRtl(Launcher.getLauncher().getResources());
        // Right-to-left mirrors the slot index. Example: count 4 and target 0 give slot 3.
        int targetCellXFinal = isRtl ? (count - targetCellX - 1) : targetCellX;
        // Worked example, no recents: screen 2000, count 3, cell 100, gap 20, padding 10 and 10.
        // Width is 300 + 40 + 20 = 360. Target 1 gives (2000 - 360) / 2 + 10 + 1 * 120 = 950.
        int startPosX =
                (screenWidth - hotViewLayoutWidth) / 2
                        + hotSeatCellLayout.getPaddingStart() + targetCellXFinal
                        * (ProductivityDockData.getDockCellWidth() + ProductivityDockData.getDockWidthCap());
        if (isRtl) {
            // In right-to-left the recent area's width lies before the hotseat slots, so the start
            // is shifted by it.
            startPosX += recentCurWidth;
        }
        return startPosX;
    }

    /**
     * Returns the width of the recent area (cells, gaps, padding and divider line area), or 0 when
     * it is hidden, empty or set to show no recents.
     */
    private static int calculateRecentCurWidth(View child, Hotseat hotSeat) {
        CellLayout recentLayout = hotSeat.getRecentLayout();
        if (recentLayout == null || recentLayout.getInnerChildCount() <= 0 ||
                recentLayout.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int numRecents = Settings.getRealPortShowCountOfRecents();
        if (numRecents <= 0) {
            return 0;
        }
        int recentCurWidth =  numRecents * ProductivityDockData.getDockCellWidth()
                + (numRecents - 1) * ProductivityDockData.getDockWidthCap() + recentLayout.getPaddingStart()
                + recentLayout.getPaddingEnd() + ProductivityDockData.getLineAreaWidth();
        // A child without ShortcutInfo cannot match a recent entry, so the full width is used.
        if (!(child.getTag() instanceof ShortcutInfo)) {
            return recentCurWidth;
        }
        int count = recentLayout.getInnerChildCount();
        ShortcutInfo childInfo = (ShortcutInfo) child.getTag();
        for (int i = count - 1; i >= count - numRecents; i--) {
            View recentChild = recentLayout.getChildAt(i, 0);
            if (recentChild == null || !(recentChild.getTag() instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo shortcutInfo = (ShortcutInfo) recentChild.getTag();
            if (shortcutInfo.getComponent() != null
                    && shortcutInfo.getComponent().equals(childInfo.getComponent())) {
                numRecents = Settings.getRealPortShowCountOfRecents();
                if (numRecents - 1 <= 0) {
                    return 0;
                }
                recentCurWidth =  (numRecents - 1) * ProductivityDockData.getDockCellWidth()
                        + (numRecents - 2) * ProductivityDockData.getDockWidthCap() + recentLayout.getPaddingStart()
                        + recentLayout.getPaddingEnd() + ProductivityDockData.getLineAreaWidth();
                return recentCurWidth;
            }
        }
        return recentCurWidth;
    }

    /**
     * get Descendant OfFolderIcon Preview background Rect
     *
     * @param target target view
     * @param dragLayer dragLayer
     * @param rect rect
     * @return float
     */
    public static float getDescendantRectOfFolderIconPreview(View target, DragLayer dragLayer, Rect rect) {
        // With a null input the rect is left untouched and a scale of 1.0 is returned.
        if (target == null || dragLayer == null) {
            return 1.0f;
        }
        BubbleImageView folderIconPreview = null;
        // For a folder icon the preview background is measured instead of the whole icon view,
        // when it exists.
        if (target instanceof FolderIcon) {
            folderIconPreview = ((FolderIcon) target).getPreviewBackground();
        }
        return dragLayer.getDescendantRectRelativeToSelf(
                folderIconPreview != null ? folderIconPreview : target, rect);
    }

    /**
     * Change dock CellLayout Size animation
     *
     * @param animName animation name
     * @param cellLayout dock cellLayout
     * @param hotseatSize target hotseatSize
     * @param recentSize target recentSize
     */
    public static void changeDockCellLayoutSizeAnim(
            String animName, final CellLayout cellLayout, final int hotseatSize, final int recentSize) {
        // Runs only in two-panel mode, for a non-empty name and for a cell layout whose parent is
        // the Hotseat.
        if (TextUtils.isEmpty(animName) || cellLayout == null || !FoldDeviceManager.isTwoPanels()) {
            return;
        }
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getHotseat() == null || !(cellLayout.getParent() instanceof Hotseat)) {
            return;
        }
        // Any running animation with the same name is cancelled first, so two sets do not drive
        // the same layout params at once.
        AnimationManager.cancelAnimation(animName);
        AnimationManager.interrupt(Integer.valueOf(1024));
        // The gap is captured before the resize so a change can be detected afterwards.
        int oldWidthCap = ProductivityDockData.getDockWidthCap();
        // The shared dock gap must be resized before the animators are built, because their target
        // widths and positions read the new value.
        ProductivityDockData.resizeDockWidthCap(launcher, hotseatSize, recentSize);
        // anim set for the dock size change
        final AnimatorSet updateAnimatorSet = AnimationManager.createInterruptAnimSet(animName, 16,
                AnimationManager.InterruptType.END);
        createCellLayoutChangingAnim(cellLayout, hotseatSize, recentSize, updateAnimatorSet);
        // The other dock layout (the recent layout when given the hotseat, otherwise the hotseat)
        // is also animated. This happens when the gap changed, since its widths and positions
        // depend on it, or in right-to-left, where positions are mirrored.
        if (oldWidthCap != ProductivityDockData.getDockWidthCap() || RtlUtil.isRtl(launcher.getResources())) {
            createCellLayoutChangingAnim(launcher.isHotseatLayout(cellLayout) ? launcher.getHotseat().getRecentLayout()
                    : launcher.getHotseat().getLayout(), hotseatSize, recentSize, updateAnimatorSet);
        }

        // When the whole set ends, the runnables queued under this animation name are run.
        updateAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                executeRunnerListWhenEnd(animName);
                Logger.info("CellLayoutUtils", "changeDockCellLayoutSizeAnim end." + animName);
            }
        });
        Logger.info("CellLayoutUtils", "changeDockCellLayoutSizeAnim start." + animName);
        updateAnimatorSet.start();
    }

    private static void createCellLayoutChangingAnim(final CellLayout cellLayout, final int newCount,
            final int tmpRecentCount, final AnimatorSet updateAnimatorSet) {
        // Child position animators are added first, so they play even when the width animation is
        // skipped below.
        final Launcher launcher = Launcher.getLauncher();
        final boolean isHotSeat = launcher.isHotseatLayout(cellLayout);
        // The recent count counts as changed when the requested count differs from the current
        // setting; this selects the slot formula in getTargetPosition.
        int curRecentCount = Settings.getShowCountOfRecents();
        // anim to change dockChild layout
        sizeChangeAnimOfDockChild(updateAnimatorSet, cellLayout, isHotSeat,
                tmpRecentCount != curRecentCount, newCount);
        // The width animation edits FrameLayout params directly, so other param types get only the
        // child animators.
        if (!(cellLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            Logger.warn("CellLayoutUtils", "createCellLayoutChangingAnim -> not FrameLayout.LayoutParams");
            return;
        }

        final int newDockWidthCap = ProductivityDockData.getDockWidthCap();
        // The hotseat uses the hotseat count and the recent layout uses the recent count.
        final int realCount = isHotSeat ? newCount : tmpRecentCount;
        // the target width
        int newWidth = realCount * ProductivityDockData.getDockCellWidth() + (realCount - 1) * newDockWidthCap;
        // A count of 0 collapses the layout to width 0 with no padding. Example: 4 cells of 100,
        // gap 20, padding 10 and 10 give 400 + 60 + 20 = 480.
        newWidth = realCount == 0 ? 0 : newWidth + cellLayout.getPaddingStart() + cellLayout.getPaddingEnd();
        // ValueAnimator used to change cellLayout Size
        ValueAnimator changingCellLayoutAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        View dockLine = launcher.getHotseat().getDockLine();
        // The line width is captured before animating so it can be set back when the animation
        // ends.
        final int oldLineSize = dockLine != null ? dockLine.getWidth() : 0;
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (cellLayout.getLayoutParams());
        final int oldWidth = cellLayout.getWidth();
        final int newWidthTmp = newWidth;
        final int oldHeight = cellLayout.getHeight();
        changingCellLayoutAnim.addUpdateListener(
                animation -> {
                    Object animatedValue = animation.getAnimatedValue();
                    if (!(animatedValue instanceof Float)) {
                        return;
                    }
                    Float progress = (Float) animatedValue;
                    // Width is interpolated from the interpolated progress, and height is pinned
                    // to its starting value. Example: old 480, new 360, progress 0.5 gives 420.
                    layoutParams.width = (int) (oldWidth + (newWidthTmp - oldWidth) * progress);
                    layoutParams.height = oldHeight;
                    // change dock lineWidth
                    updateDockLineSize(launcher.getHotseat(), progress, isHotSeat, realCount, oldLineSize);
                    cellLayout.requestLayout();
                });
        changingCellLayoutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The layout's size-animating flag is set at start and cleared at end.
                cellLayout.setIsUpdateSizeAnimating(false);
                if (dockLine != null && dockLine.getLayoutParams() != null) {
                    // After the animation the dock line's width is set back to its starting width.
                    dockLine.getLayoutParams().width = oldLineSize;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                cellLayout.setIsUpdateSizeAnimating(true);
                super.onAnimationStart(animation);
            }
        });
        // The 400 ms duration and the curve match the child animators, so width and positions move
        // in step.
        changingCellLayoutAnim.setDuration(400L);
        changingCellLayoutAnim.setInterpolator(Curves.IOS_INTERPOLATOR);
        updateAnimatorSet.play(changingCellLayoutAnim);
    }

    private static void updateDockLineSize(Hotseat hotSeat, float progress, boolean isHotSeat,
            int newCount, int oldLineSize) {
        // Acts only for the recent layout collapsing to zero. Line and line area both shrink
        // linearly to 0; progress 0.25 turns an old line width of 40 into 30.
        if (isHotSeat || newCount > 0) {
            return;
        }
        View dockLineArea = hotSeat.getDockLineArea();
        if (dockLineArea == null || dockLineArea.getLayoutParams() == null) {
            return;
        }

        View dockLine = hotSeat.getDockLine();
        if (dockLine == null || dockLine.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams lineLayoutParams = dockLine.getLayoutParams();
        lineLayoutParams.width = (int) (oldLineSize * (1.0f - progress));
        dockLineArea.getLayoutParams().width =
                (int) (ProductivityDockData.getLineAreaWidth() * (1.0f - progress));
        dockLine.requestLayout();
    }

    private static void sizeChangeAnimOfDockChild(AnimatorSet updateAnimatorSet, final CellLayout dockCellLayout,
            boolean isHotSeat, boolean isRecentCountChanged, int newSize) {
        boolean isRtl = Launcher.getLauncher() != null
                && RtlUtil.isRtl(Launcher.getLauncher().getResources());
        // For a right-to-left hotseat, the container's maximum column count is set to the new size
        // before positions are computed.
        if (isHotSeat && isRtl) {
            dockCellLayout.getShortcutsAndWidgets().setMaxCellXCount(newSize);
        }
        int childCount = dockCellLayout.getInnerChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = dockCellLayout.getInnerChildAt(i);
            if (child == null || !(child.getLayoutParams() instanceof CellLayout.LayoutParams)
                    || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) (child.getLayoutParams());
            final int originPosX = lp.getPositionX();
            final int newPosX = getTargetPosition(lp, isHotSeat, isRecentCountChanged, newSize, childCount);
            // Hotseat children that do not move are skipped; recent children always get an
            // animator, even when unchanged.
            if (originPosX == newPosX && isHotSeat) {
                continue;
            }

            ValueAnimator itemLayoutAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
            final int index = i;
            final boolean isRtlFinal = isRtl;
            itemLayoutAnim.addUpdateListener(
                    animation -> {
                        Object animatedValue = animation.getAnimatedValue();
                        if (!(animatedValue instanceof Float)) {
                            return;
                        }
                        Float valueTmp = (Float) animatedValue;
                        final int realPosNowX = originPosX + (int) ((newPosX - originPosX) * valueTmp);
                        // In right-to-left, the first visible recent child (index childCount minus
                        // the shown count) also drives the container's left offset, using the
                        // negative of its current position.
                        if (isRtlFinal && !isHotSeat && index == childCount - Settings.getShowCountOfRecents()) {
                            dockCellLayout.setShortcutsAndWidgetsLeft(-realPosNowX);
                        }
                        lp.setPositionX(realPosNowX);
                        child.requestLayout();
                    });
            itemLayoutAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The child is unlocked from the grid while its position is animated and
                    // locked again at the end.
                    lp.isLockedToGrid = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    lp.isLockedToGrid = true;
                }
            });
            itemLayoutAnim.setDuration(400L);
            itemLayoutAnim.setInterpolator(Curves.IOS_INTERPOLATOR);
            updateAnimatorSet.play(itemLayoutAnim);
        }
    }

    private static int getTargetPosition(CellLayout.LayoutParams lp, boolean isHotSeat,
            boolean isRecentCountChanged, int newSize, int childCount) {
        // target slot index of the child, mirrored in right-to-left mode
        boolean isRtl = Launcher.getLauncher() != null
                && RtlUtil.isRtl(Launcher.getLauncher().getResources());
        // Highest slot index used for mirroring: newSize - 1 when the new size covers all
        // children, otherwise childCount - 2. Example: newSize 5 and childCount 4 give 4, so cellX
        // 1 maps to slot 3.
        int rtlBaseCount = newSize >= childCount ? newSize - 1 : childCount - 2;

        int tmpCount = isRtl ? rtlBaseCount - lp.cellX :
                lp.cellX;

        // Recent children are counted from the end in left-to-right. Example with childCount 4 and
        // cellX 1: slot 1 when the recent count changed, slot 2 when it did not. Right-to-left
        // uses cellX directly.
        if (!isHotSeat) {
            tmpCount = isRtl ? lp.cellX :
                    childCount - lp.cellX - 2;
            int oldCount = isRtl ? lp.cellX :
                    childCount - lp.cellX - 1;
            tmpCount = isRecentCountChanged ? tmpCount : oldCount;
        }

        // A negative slot is clamped to 0. Pixel x is slot * (cell width + gap) + leftMargin; for
        // example slot 2, cell 100, gap 20 and margin 8 give 248.
        return (Math.max(tmpCount, 0))
                * (ProductivityDockData.getDockCellWidth() + ProductivityDockData.getDockWidthCap())
                + lp.leftMargin;
    }
}
