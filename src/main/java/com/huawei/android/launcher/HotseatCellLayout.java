/*
 * A dock (hotseat) cell layout built on CellLayout. Its measured size never falls below one cell,
 * and it maps cell coordinates to pixel centers with separate rules for normal landscape, large
 * pads and other cases, mirroring columns in RTL. On two-panel fold devices it changes measuring
 * and child animation while a size animation runs. The externally set mIsNeedToResize flag and
 * mResizeWidth replace the measured width, and they steer the cockpit-control handling in
 * addChildView and removeView.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.utils.CellLayoutUtils;

public class HotseatCellLayout extends CellLayout {

    /**
     * While true, modifyMeasureWidthAndHeight uses mResizeWidth as the width and addChildView
     * skips the cockpit reset. removeView clears it once the dock items fit in portrait.
     */
    private boolean mIsNeedToResize = false;
    /**
     * Pixel width read only while mIsNeedToResize is true, so it should be set before the flag
     * takes effect.
     */
    private int mResizeWidth;

    public HotseatCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first, and each dimension is then raised to at least one cell. For
        // example, a measured width of 80 with a cell width of 120 becomes 120, and larger sizes
        // are left as they are.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int currentWidth = getMeasuredWidth();
        final int currentHeight = getMeasuredHeight();
        final int minWidth = getMinimumWidth();
        final int minHeight = getMinimumHeight();

        if (currentWidth < minWidth || currentHeight < minHeight) {
            setMeasuredDimension(Math.max(currentWidth, minWidth), Math.max(currentHeight, minHeight));
        }
    }

    @Override
    public int getMinimumWidth() {
        // The float cell size is truncated to int, so 120.7 gives 120.
        return (int) mLayoutInfo.getCellWidth();
    }

    @Override
    public int getMinimumHeight() {
        return (int) mLayoutInfo.getCellHeight();
    }

    /**
     * cellToCenterPoint.
     *
     * @param cellX cellx
     * @param cellY celly
     * @param point point
     */
    @Override
    public void cellToCenterPoint(int cellX, int cellY, int[] point) {
        // Writes the pixel center of cell (cellX, cellY) into point[0] and point[1], so point
        // needs two or more slots. In normal landscape, x starts at the left padding only and
        // columns are not mirrored for RTL. For example, with padding 10, width-with-gap 100, cell
        // width 80 and cellX 2, x is 10 + 200 + 40 = 250.
        if (LauncherApplication.getActiveInstance().isNormalLand()) {
            int left = getPaddingLeft();
            int top = getTop();
            point[0] = left + (cellX * mLayoutInfo.getCellWidthWithGap()) + ((int) mLayoutInfo.getCellWidth() / 2);
            point[1] = top + getPaddingTop() + (cellY * mLayoutInfo.getCellHeightWithGap())
                    + ((int) mLayoutInfo.getCellHeight() / 2);
        } else {
            // Large pads offset x by getLeft() plus padding and mirror the column in RTL. With 5
            // columns, cellX 0 maps to 4 - 0 = 4.
            if (compatForLargePad()) {
                int left = getLeft();
                int top = getTop();
                int newCellX = cellX;
                if (isRtl) {
                    newCellX = mLayoutInfo.getCellNumX() - cellX - 1;
                }
                point[0] = left + getPaddingLeft() + (newCellX * mLayoutInfo.getCellWidthWithGap())
                        + ((int) mLayoutInfo.getCellWidth() / 2);
                point[1] = top + getPaddingTop() + (cellY * mLayoutInfo.getCellHeightWithGap())
                        + ((int) mLayoutInfo.getCellHeight() / 2);
            } else {
                int left = getLeft();
                int top = getPaddingTop();
                int newCellX = cellX;
                if (isRtl) {
                    newCellX = mLayoutInfo.getCellNumX() - cellX - 1;
                }
                point[0] = left + getPaddingLeft() + (newCellX * mLayoutInfo.getCellWidthWithGap())
                        + ((int) mLayoutInfo.getCellWidth() / 2);
                // Here y is centered on the icon rather than on the cell: bubble top padding plus
                // half the icon size, starting from the top padding instead of getTop().
                CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
                point[1] = top + (cellY * mLayoutInfo.getCellHeightWithGap()) + (int) calculator.getBubblePaddingTop()
                        + ((int) calculator.getIconSize(true) / 2);
            }
        }
    }

    /*
     * if pad BoD >= maxHotseatDistanceToFolderCreateFactor * iconSize,will calculate the hotseat-icon center point
     * in computationShortCutMoveToFolder
     */
    private boolean compatForLargePad() {
        // Off pads this is always false. On a pad it is true when the view's top is at least
        // factor × icon size; for example, with factor 1.5 and icon 100, a top of 150 or more
        // qualifies.
        if (!Utilities.isPad()) {
            return false;
        }

        float iconSize = CellNumCalculator.getInstance(mLauncher).getIconSize(true);
        float distanceToFolderCreationFactor = getResources().getDimension(
                R.dimen.max_hotseat_distance_folder_creation_factor);
        return getTop() >= distanceToFolderCreationFactor * iconSize;
    }

    /**
     * Off pads, top and bottom margins of any MarginLayoutParams are zeroed before the base class
     * stores the params. Pads keep the margins they were given.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The room launcher.xml leaves above and below the cells on a tablet's width is a pad's (compatForLargePad);
        // a fold opened to that width keeps its dock's height, its cells the whole of it.
        if (!Utilities.isPad() && params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = 0;
            ((MarginLayoutParams) params).bottomMargin = 0;
        }
        super.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler still runs first, so its side effects happen even when the result is
        // then discarded in fold display mode.
        boolean ret = super.onTouchEvent(event);
        if (FoldDeviceManager.isMainDisplayModeWithFoldDevice2()) {
            // The hotseat does not consume touch events in this display mode of the fold device.
            return false;
        }
        return ret;
    }

    /**
     * Remove a view from the CellLayout with animation.
     */
    @Override
    public void removeViewWithAnimation(View view, long delay, Runnable postRunnable) {
        super.removeViewWithAnimation(view, delay, postRunnable);
        // With at most one inner child left, the removed view's cellX is not reset and no resize
        // animation starts.
        if (getInnerChildCount() <= 1) {
            return;
        }
        CellLayoutUtils.resetHotSeatChildCellX(view);
        // The target item count passed is the current inner child count minus one, together with
        // the number of recents shown in portrait.
        CellLayoutUtils.changeDockCellLayoutSizeAnim(
                "drag_to_hotseat_anim", this, getInnerChildCount() - 1, Settings.getRealPortShowCountOfRecents());
    }

    @Override
    protected boolean isNeedUpdateMeasureSize(int widthMeasureSpecMode) {
        // Single-panel devices always update the measured size. On two panels it updates only for
        // an AT_MOST width spec or when no size animation is running.
        if (!FoldDeviceManager.isTwoPanels()) {
            return true;
        }
        return widthMeasureSpecMode == MeasureSpec.AT_MOST || !mIsUpdateSizeAnimating;
    }

    @Override
    protected boolean isNeedDoChildToPositionAnim(View child) {
        // Only on two panels during a size animation are child position animations suppressed; in
        // every other case the base class decides.
        if (!FoldDeviceManager.isTwoPanels()) {
            return super.isNeedDoChildToPositionAnim(child);
        } else if (mIsUpdateSizeAnimating) {
            return false;
        } else {
            return super.isNeedDoChildToPositionAnim(child);
        }
    }

    @Override
    protected int updateWidthSpecSize(int widthSpecSize) {
        if (!FoldDeviceManager.isTwoPanels()) {
            // Single-panel devices ignore the incoming spec size and use the width from
            // CellNumCalculator.
            return (int) CellNumCalculator.getInstance(getContext()).getLayoutWidthSepcSize();
        } else {
            return super.updateWidthSpecSize(widthSpecSize);
        }
    }

    @Override
    protected int updatePaddingLeft(int measuredWidth) {
        if (getShortcutsAndWidgets() == null) {
            return super.updatePaddingLeft(measuredWidth);
        }

        int count = getShortcutsAndWidgets().getChildCount();
        int cellNumX = count;
        // Left padding is the width left over after one dock cell per child and one gap between
        // neighbours. For example, 1000 - (3 × 200 + 2 × 20) = 360.
        return measuredWidth - (ProductivityDockData.getDockCellWidth() * cellNumX + (cellNumX - 1) * ProductivityDockData.getDockWidthCap());
    }

    @Override
    protected int[] modifyMeasureWidthAndHeight(int widthSpecSize, int heightSpecSize) {
        int[] measureWidthAndHeight = super.modifyMeasureWidthAndHeight(widthSpecSize, heightSpecSize);
        if (mIsNeedToResize) {
            // Only the width is overridden; the height from the base class is kept.
            measureWidthAndHeight[0] = mResizeWidth;
        }
        return measureWidthAndHeight;
    }

    /**
     * Empty override, so the base padding relayout never runs for the hotseat.
     */
    @Override
    void relayoutPadding() {
    }

    @Override
    protected void addChildView(View child, LayoutParams lp, int index) {
        super.addChildView(child, lp, index);
        // Once a child is added, the cockpit control is reset only if it is shown and no resize is
        // pending.
        if (mLauncher != null && ProductivityDockUtilities.isCockpitControlLayoutShown(mLauncher.getHotseat()) && !mIsNeedToResize) {
            ProductivityDockUtilities.resetDockCockpitControl(mLauncher);
        }
    }

    @Override
    public void removeView(View child) {
        super.removeView(child);
        // Once a child is removed while the cockpit is shown, a pending resize is cleared if the
        // remaining items fit.
        if (mLauncher != null && ProductivityDockUtilities.isCockpitControlLayoutShown(mLauncher.getHotseat()) && mIsNeedToResize) {
            if (isPortSpaceEnoughWhenCockpitShown()) {
                mIsNeedToResize = false;
            }
        }
    }

    private boolean isPortSpaceEnoughWhenCockpitShown() {
        int pinedNum = ProductivityDockData.getPinedNum(mLauncher.getHotseat());
        int cockpitNum = ProductivityDockData.getCockpitShowNum(mLauncher.getHotseat());
        int recentNum = ProductivityDockData.getRecentShowNum(mLauncher.getHotseat());
        // Cockpit items count as at most 4. For example, cockpit 6, recents 2 and pinned 3 give 4
        // + 2 + 3 = 9, which is checked against the portrait maximum.
        return Math.min(cockpitNum, 4) + recentNum + pinedNum
                <= Settings.getMaxPortDockNumWhenCockpitShown();
    }

    public boolean getIsNeedToResize() {
        return mIsNeedToResize;
    }

    public void setIsNeedToResize(boolean isNeedToResize) {
        mIsNeedToResize = isNeedToResize;
    }

    public void setResizeWidth(int width) {
        mResizeWidth = width;
    }

}
