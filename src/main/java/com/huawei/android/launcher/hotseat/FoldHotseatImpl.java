/*
 * Adapts the pad dock (hotseat) to foldable devices, choosing its behaviour from whether
 * FoldDeviceManager reports two panels. In two-panel mode the dock shows a recent-apps cell layout
 * beside the pinned icons, with fold-specific backgrounds, optional blur and a width cap that
 * ProductivityDockData computes from the pinned and recent counts. In single-panel mode the recent
 * layout is detached, backgrounds and blur are cleared, and the device's hotseat maximum icon
 * count applies. setInsetsImpl reapplies this whole state after a layout change. Touch handling on
 * the dock line changes the recent count and animates the dock width, and mMaskViewWidth from
 * initRecentCellLayout feeds the recent layout animations.
 */
package com.huawei.android.launcher.hotseat;

import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.lifecycle.Lifecycle;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.CellLayoutUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FoldHotseatImpl extends PadHotseatImpl implements Lifecycle {
    /**
     * Read from resources in initRecentCellLayout; it stays 0 until that runs.
     */
    private int mMaskViewWidth;

    @Override
    protected void doRecentLayoutWidthAnim(int maskViewCapWidth) {
        // With no animation helper created, the width animation is skipped and neither the start
        // nor the end callback runs.
        if (mRecentLayoutAnimation == null) {
            return;
        }
        mRecentLayoutAnimation.layoutResetAnimForTowPanel(mRecentCelllayout, maskViewCapWidth,
            this::handleUpAnimStartRunnable, this::handleUpAnimEndRunnable, mMaskViewWidth);
    }

    @Override
    public void setInsetsImpl(Rect insets) {
        // The fold dock data is initialised before the inherited insets handling and before the
        // panel-mode branch below.
        ProductivityDockData.initFoldDockData(mLauncher, LauncherApplication.getFoldDockAllMaxNum());
        super.setInsetsImpl(insets);
        // Attaches or detaches the recent layout so that it matches the current panel mode.
        resetDockRecentState(FoldDeviceManager.isTwoPanels());
        if (!FoldDeviceManager.isTwoPanels()) {
            clearDockViewsBackground();
            setBlurEnabled(false);
            // In single-panel mode the device hotseat maximum is published to LauncherApplication
            // before icon sizing. The cell layout is then re-measured using its old size as an
            // upper bound.
            mDockPinedMaxIconNum = DeviceResourceManager.getDeviceResource(mLauncher).getHotseatMaxIconNum();
            LauncherApplication.setDockMaxIconNum(mDockPinedMaxIconNum);
            changeDockIconSize(mContent);
            refreshLayoutAndLine();
            resetDockCellLayoutMeasureMode();
        } else {
            // In two-panel mode the line area and the width cap are computed from the current
            // column count and recent count before the fold maximum, the backgrounds and the
            // preview are reset.
            ProductivityDockData.setDockLineAreaWidth(mLauncher);
            ProductivityDockData.resizeDockWidthCap(mLauncher, mContent.getCountX(), Settings.getShowCountOfRecents());
            mDockPinedMaxIconNum = LauncherApplication.getFoldDockAllMaxNum();
            LauncherApplication.setDockMaxIconNum(mDockPinedMaxIconNum);
            resetDockAndPreviewResource();
            ProductivityFocusUtilities.dismissFocusViewBackground();
            mIsLineDrag = false;
            mProRecentListener.updateOrientation();
            // Icon sizing waits until the recent apps have loaded; the layout and line are
            // refreshed either way.
            if (mProRecentListener.isRecentLoadOk()) {
                changeDockIconSize(mContent);
            }
            refreshLayoutAndLine();
        }
    }

    @Override
    public void resetDockRecentState(boolean shouldShowRecent) {
        if (mRecentCelllayout == null) {
            return;
        }
        // should show recent when entering two panels mode, otherwise hide it.
        boolean mIsNoRecent = mRecentCelllayout.getParent() == null;
        // The layout changes only when the desired state differs from the current one. For
        // example, two panels with a detached layout whose recents have loaded leads to addView,
        // while single panel with an attached layout leads to removeView.
        if (shouldShowRecent == mIsNoRecent) {
            if (shouldShowRecent && mProRecentListener.isRecentLoadOk()) {
                mHotseat.addView(mRecentCelllayout);
            } else {
                mHotseat.removeView(mRecentCelllayout);
            }
        }
    }

    @Override
    protected void initRecentCellLayout() {
        super.initRecentCellLayout();
        if (mRecentCelllayout != null) {
            // A zero fading-edge length is set alongside the enabled fading edge.
            mRecentCelllayout.setHorizontalFadingEdgeEnabled(true);
            mRecentCelllayout.setFadingEdgeLength(0);
        }
        mMaskViewWidth = mLauncher.getResources()
            .getDimensionPixelSize((R.dimen.fold_two_panels_recent_layout_mask_view_width));
    }

    @Override
    protected void doRecentLayoutAnimation(int maskViewCapWidth) {
        if (mRecentLayoutAnimation == null) {
            return;
        }
        mRecentLayoutAnimation.recentLayoutChildAnim(mRecentCelllayout, maskViewCapWidth, mMaskViewWidth);
    }

    @Override
    protected void handleTouchActionDown(MotionEvent event) {
        super.handleTouchActionDown(event);
        // Touch down starts the dock-line drag animation with 0; handleTouchUp later passes 1.
        mRecentLayoutAnimation.startDockLineDragAnim(mDockLine, 0);
    }

    private void resetDockCellLayoutMeasureMode() {
        if (mContent == null) {
            return;
        }
        // Re-measures the dock with AT_MOST specs, using its last measured width and height as
        // upper bounds.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mContent.getMeasuredWidth(),
                View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mContent.getMeasuredHeight(),
                View.MeasureSpec.AT_MOST);
        mContent.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void setPadding() {
        if (mContent == null) {
            Logger.warn("FoldHotseatImpl", "mContent is null.");
            return;
        }
        super.setPadding();
        // In two-panel mode the cell width becomes the layout model's docker cell width minus the
        // dock cell horizontal padding. The side padding comes from ProductivityDockData, and
        // vertical padding is set to 0.
        if (FoldDeviceManager.isTwoPanels()) {
            int padding = ProductivityDockData.getLayoutHorPadding();
            int cellWidth = (int) LauncherLayoutManager.getInstance().getCurrentLayoutModel()
                    .getDocker().getCellWidth() - ProductivityDockData.getDockCellHorPadding();
            mContent.setCellWidth(cellWidth);
            mContent.setPadding(padding, 0, padding, 0);
        }
    }

    protected void resetDockAndPreviewResource() {
        // The fold backgrounds and blur are applied only in two-panel mode and only if the content
        // already has a background; blur follows the productivity blur setting. The preview layout
        // is re-initialised in every case.
        if (mContent != null && mContent.getBackground() != null && FoldDeviceManager.isTwoPanels()) {
            setDockViewsBackground();
            if (Settings.isProductivityBlurEnable()) {
                setBlurEnabled(true);
            } else {
                setBlurEnabled(false);
            }
        }
        LauncherGenericMotionListener.getInstance().reInitPreviewLayout();
    }

    /**
     * set dock background on the basis of background shape, color and alpha
     * For single panel device, it only can have resizing dock, not two panels.
     */
    @Override
    public void setDockViewsBg() {
        // On a single panel, the inherited background logic is skipped entirely.
        if (!FoldDeviceManager.isTwoPanels()) {
            clearDockViewsBackground();
            setBlurEnabled(false);
            refreshLayoutAndLine();
            return;
        }
        super.setDockViewsBg();
    }

    /**
     * set background for content, line and recent layout in Dock
     */
    @Override
    public void setDockViewsBackground() {
        // None of the three views is null-checked here, so mContent, mRecentCelllayout and
        // mDockLine must already exist when this is called.
        mContent.setBackground(mLauncher.getResources().getDrawable(R.drawable.fold_docker_background_shape));
        mRecentCelllayout.setBackground(mLauncher.getResources()
            .getDrawable(R.drawable.fold_docker_background_shape));
        mDockLine.setBackground(mLauncher.getResources().getDrawable(R.drawable.fold_docker_line_background_shape));
    }

    @Override
    protected void initDock() {
        // The pinned maximum and the fold dimensions are assigned before super.initDock() is
        // called. The line width depends on whether dynamic layout is enabled.
        if (FoldDeviceManager.isTwoPanels()) {
            mDockPinedMaxIconNum = LauncherApplication.getFoldDockAllMaxNum();
        } else {
            mDockPinedMaxIconNum = DeviceResourceManager.getDeviceResource(mLauncher).getHotseatMaxIconNum();
        }
        // update fold dock parameters.
        ProductivityDockData.initFoldDockData(mLauncher, LauncherApplication.getFoldDockAllMaxNum());

        mDockerCornerRadius = mLauncher.getResources()
                .getDimensionPixelSize(R.dimen.folder_two_panels_docker_corner_radius);
        mDockLineWidth = DynamicLayoutUtil.isDynamicLayoutEnabled() ? mLauncher.getResources()
                .getDimensionPixelSize(R.dimen.dynamic_layout_fold_two_panels_dock_line_width) : mLauncher.getResources()
                .getDimensionPixelSize(R.dimen.fold_two_panels_docker_line_width);
        mDockLineHeight = mLauncher.getResources()
                .getDimensionPixelSize(R.dimen.fold_two_panels_docker_line_height);
        super.initDock();
    }

    @Override
    protected int getRecentMaxWidth() {
        // The width is computed from the recent child count, capped at the fold dock maximum. For
        // example, 7 recent children with a maximum of 5 give the width for 5.
        return ProductivityDockData.getCountRecentWidth(Math.min(mRecentCelllayout.getInnerChildCount(),
            LauncherApplication.getFoldDockMaxIconNum()));
    }

    @Override
    public List<View> getHotseatViewListForUnlockAnim(AnimatorSet homeAnim) {
        // A null animator set yields an empty list, and no listener or state is changed.
        if (homeAnim == null) {
            return Collections.emptyList();
        }
        // Outlines are turned off and the dock views are collected. The listener is attached to
        // homeAnim, and the motion listener's unlock-animation state is set to false.
        setHotseatViewOutline(false);
        List<View> hotseatViews = new ArrayList<>();
        getHotseatViews(hotseatViews);
        homeAnim.addListener(mAnimatorListener);
        LauncherGenericMotionListener.getInstance().setLauncherUnlockAnimationState(false);
        return hotseatViews;
    }

    @Override
    public void handleTouchUp(int originIconCount) {
        // The old and new totals use the same pinned count and differ only in the recent count.
        // For example, 4 pinned icons with 3 recents becoming 2 gives totals of 7 and 6, and the
        // animated path runs only if ProductivityDockData reports that the width cap changes.
        int oldDockIconCount = mContent != null ? mContent.getInnerChildCount() : 0;
        int oldRecentCount = Settings.getShowCountOfRecents();
        int oldTotalCount = oldDockIconCount + oldRecentCount;
        int newRecentCount = calShowCountOfRecent();
        int newTotalCount = oldDockIconCount + newRecentCount;
        if (ProductivityDockData.isDockWidthCapChange(mLauncher, oldTotalCount, newTotalCount)) {
            // change the count of recent without updating it yet
            Settings.setPortShowCountOfRecents(newRecentCount, false);
            handleUpAnimStartRunnable();
            CellLayoutUtils.changeDockCellLayoutSizeAnim("drag_to_hotseat_anim", mContent,
                    mContent.getInnerChildCount(), newRecentCount);
            // The data reset and the end callback are deferred until the drag-end runner fires,
            // after the size animation has started.
            CellLayoutUtils.executeDragEndRunner(() -> {
                resetDataTouchUp(originIconCount, newRecentCount);
                handleUpAnimEndRunnable();
            });
            if (mLauncher != null) {
                Utilities.sendAccessibilityEvent(mLauncher.getResources().getQuantityString(
                        R.plurals.recent_dock_show_count_content_description, newRecentCount,
                        newRecentCount));
            }
        } else {
            super.handleTouchUp(originIconCount);
        }
        // Runs on both paths, ending the dock-line drag animation that handleTouchActionDown
        // started.
        mRecentLayoutAnimation.startDockLineDragAnim(mDockLine, 1);
    }

    @Override
    protected void resizeCellCap(int newRecentCount) {
        // Unlike handleTouchUp, this call stores the count with the update flag set to true. The
        // cap is then recomputed from the current pinned count, and the recent layout width is
        // refreshed.
        Settings.setPortShowCountOfRecents(newRecentCount, true);
        int applicationCount = mContent.getInnerChildCount();
        // settings has been changed, so need to compute again
        ProductivityDockData.resizeDockWidthCap(mLauncher, applicationCount, newRecentCount);
        ProductivityDockUtilities.updateRecentLayoutWidth(mHotseat, getRecentLayout());
    }

    @Override
    protected int getRecentCellWidth() {
        // One recent cell spans the dock cell width plus the current width cap.
        return ProductivityDockData.getDockCellWidth() + ProductivityDockData.getDockWidthCap();
    }

    @Override
    protected int getNewLocation(int targetCell, int lowerCellBoundary, int upperCellBoundary) {
        int newLocation = targetCell;
        // Past the lower boundary the offset is damped: with cell width plus cap equal to 100, max
        // distance is 200, so a target 100 px past lower maps to lower + 100 × (100 × 0.5 / 200) =
        // lower + 25. At 200 px or more the factor drops to 0 and the location snaps back to
        // lower.
        if (targetCell > lowerCellBoundary) {
            float maxDistance = (ProductivityDockData.getDockCellWidth()
                + ProductivityDockData.getDockWidthCap()) * 2.0F;
            float curDistance = targetCell - lowerCellBoundary;
            newLocation = (int) (lowerCellBoundary + curDistance * (Math.max(maxDistance - curDistance, 0)
                * 0.5F / maxDistance));
        }
        // Below the upper boundary the damping uses three cells and a 2/3 factor: with a max
        // distance of 300, a target 150 px below upper maps to upper − 150 × (150 × 2/3 / 300) =
        // upper − 50. When both conditions hold, this result replaces the one above.
        if (targetCell < upperCellBoundary) {
            float maxDistance = (ProductivityDockData.getDockCellWidth()
                + ProductivityDockData.getDockWidthCap()) * 3.0F;
            float curDistance = upperCellBoundary - targetCell;
            newLocation = (int) (upperCellBoundary - curDistance * (Math.max(maxDistance - curDistance, 0)
                * (2.0F / 3.0F) / maxDistance));
        }
        return newLocation;
    }

    /**
     * Change cell size when it is allowed to.
     *
     * @param cellLayout cell layout
     */
    @Override
    public void changeDockIconSize(CellLayout cellLayout) {
        // Returns early if the layout, the launcher or the recent listener is missing, or if the
        // layout is not the hotseat.
        if (cellLayout == null || mLauncher == null || mProRecentListener == null) {
            Logger.warn("FoldHotseatImpl", "changeDockIconSize input param is null.");
            return;
        }
        if (!mLauncher.isHotseatLayout(cellLayout)) {
            return;
        }

        if (cellLayout.getShortcutsAndWidgets() == null) {
            return;
        }
        int originIconCount = cellLayout.getShortcutsAndWidgets().getChildCount();
        // The live child count is kept only while a remove-view animation is running; otherwise
        // the stored hotseat column count is used instead.
        boolean isNeedUpdateDock = !LauncherGenericMotionListener.getInstance().getRemoveViewAnimationState();
        if (isNeedUpdateDock) {
            originIconCount = Settings.getHotSeatCellCountX();
        }
        // The width cap is resized only in two-panel mode. The recent layout width is then
        // refreshed only once recents have loaded.
        if (FoldDeviceManager.isTwoPanels()) {
            ProductivityDockData.resizeDockWidthCap(mLauncher, originIconCount, Settings.getShowCountOfRecents());
        }
        if (mProRecentListener.isRecentLoadOk() && getRecentLayout() != null) {
            ProductivityDockUtilities.updateRecentLayoutWidth(mHotseat, getRecentLayout());
        }

        int originHorPadding = cellLayout.getPaddingLeft();
        // The side padding is replaced only when it differs from ProductivityDockData's value, and
        // top and bottom padding are kept.
        if (FoldDeviceManager.isTwoPanels() && originHorPadding != ProductivityDockData.getLayoutHorPadding()) {
            int newHorPadding = ProductivityDockData.getLayoutHorPadding();
            cellLayout.setPadding(newHorPadding, cellLayout.getPaddingTop(),
                    newHorPadding, cellLayout.getPaddingBottom());
        }
    }
}
