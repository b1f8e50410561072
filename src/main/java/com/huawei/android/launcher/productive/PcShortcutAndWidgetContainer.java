/*
 * Hosts launcher icons and widgets on a cell grid, turning each child's cell position and span
 * into pixel bounds. Cell sizes and gaps set through setCellDimensions are read back by setupLp
 * and measureChild, which pass them to each child's layout params; onLayout then places children
 * at the x and y those params computed. The grandparent view decides the variant: a Workspace
 * parent adds the edit-mode icon height, a Hotseat parent records its bubble size, and a landscape
 * FolderWorkspace parent gets a bitmap filter while drawing. Call setMaxCellXCount before
 * measuring, since every setup call reads it.
 */
package com.huawei.android.launcher.productive;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DeviceProfile;
import com.huawei.android.launcher.DimensResource;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.LauncherAppState;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.monitor.ExceptionMonitor;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

public class PcShortcutAndWidgetContainer extends ShortcutAndWidgetContainer {
    /**
     * Used in onLayout to tell the wallpaper where a dropped item landed.
     */
    private final WallpaperManager mWallpaperManager;

    /**
     * Reused buffer for getLocationOnScreen, so onLayout allocates no array for each dropped
     * child.
     */
    private final int[] mTmpCellCords = new int[2];

    /**
     * Stays zero until setMaxCellXCount is called, and is passed to every layout-params setup.
     */
    private int mMaxCellXCount;

    public PcShortcutAndWidgetContainer(Context context) {
        super(context);
        mWallpaperManager = WallpaperManager.getInstance(context);
    }

    private void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        // Cell width and height are stored as non-integers and truncated before comparing, so a
        // change below one pixel is neither logged nor treated as a change.
        boolean isShouldLogDimens = !((int) ((BasicCellLayoutInfo) mLayoutInfo).getCellWidth() == cellWidth
            && (int) ((BasicCellLayoutInfo) mLayoutInfo).getCellHeight() == cellHeight
            && mLayoutInfo.getWidthGap() == widthGap && mLayoutInfo.getHeightGap() == heightGap);
        if (isShouldLogDimens) {
            String formatString = String.format(Locale.ROOT, "{%d, %d, %d, %d} to {%d, %d, %d, %d}",
                (int) ((BasicCellLayoutInfo) mLayoutInfo).getCellWidth(),
                (int) ((BasicCellLayoutInfo) mLayoutInfo).getCellHeight(), mLayoutInfo.getWidthGap(),
                mLayoutInfo.getHeightGap(), cellWidth, cellHeight, widthGap, heightGap);
            Logger.dbg("ShortcutAndWidgetContainer ", formatString);
        }
        // The new dimensions are stored whether or not they differ, so repeated calls are
        // harmless.
        mLayoutInfo.setDims(cellWidth, cellHeight, widthGap, heightGap);
    }

    /**
     * CelLayout dimensions
     *
     * @param layout is CellLayoutInfo
     */
    public void setCellDimensions(CellLayoutInfo layout) {
        if (layout != null) {
            // Needs a BasicCellLayoutInfo at run time because of the cast; a null layout leaves
            // the current dimensions unchanged.
            setCellDimensions((int) ((BasicCellLayoutInfo) layout).getCellWidth(),
                (int) ((BasicCellLayoutInfo) layout).getCellHeight(), layout.getWidthGap(), layout.getHeightGap());
        } else {
            Logger.warn("ShortcutAndWidgetContainer ", "Null layout when setCellDimensions");
        }
    }

    private boolean isChildInCell(PcCellLayout.LayoutParams layoutParams, int cellX, int cellY) {
        boolean isChildInRectangleCellX = false;
        // Spans are half-open: a child at cellX 2 with cellHSpan 2 covers columns 2 and 3 but not
        // 4.
        if (layoutParams.cellX <= cellX &&
                layoutParams.cellX + layoutParams.cellHSpan > cellX) {
            isChildInRectangleCellX = true;
        }
        boolean isChildInRectangleCellY = false;
        if (layoutParams.cellY <= cellY &&
                layoutParams.cellY + layoutParams.cellVSpan > cellY) {
            isChildInRectangleCellY = true;
        }
        return isChildInRectangleCellX && isChildInRectangleCellY;
    }

    /**
     * Get view with specified x,y
     *
     * @param cellX CellX
     * @param cellY CellY
     * @return View
     */
    public View getChildAt(int cellX, int cellY) {
        int childCount = getChildCount();
        // Children are checked in child order, so if spans overlap the earliest-added child that
        // covers the cell wins; null means the cell is empty.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            PcCellLayout.LayoutParams lp = (PcCellLayout.LayoutParams) child.getLayoutParams();
            if (isChildInCell(lp, cellX, cellY)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (canvas == null) {
            Logger.warn("ShortcutAndWidgetContainer ", "dispatchDraw input param is null.");
            return;
        }
        boolean isLandscape = Utilities.isLandscape(getContext());
        // Walks two levels up because the grandparent, not the direct parent, tells which screen
        // this container belongs to.
        boolean bFolderWorkSpace = isLandscape && (getParent().getParent() instanceof FolderWorkspace);
        if (bFolderWorkSpace) {
            canvas.save();
            // The filter clears the dither flag and sets bitmap filtering on everything drawn by
            // the children; the save here is paired with the restore below.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        }
        try {
            // A runtime exception from a child is logged instead of thrown, so the draw filter is
            // still cleared and the canvas restored.
            super.dispatchDraw(canvas);
        } catch (RuntimeException e) {
            Logger.err("ShortcutAndWidgetContainer  dispatchDraw with RuntimeException catch");
        }
        if (bFolderWorkSpace) {
            canvas.setDrawFilter(null);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is sized from its cell span through measureChild, not from the specs passed
        // in.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child);
        }
        // Takes the spec sizes whatever the spec mode is, so this container always fills what its
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setupLp(PcCellLayout.LayoutParams layoutParams) {
        if (layoutParams == null) {
            return;
        }
        // Workspace screens reserve the edit-mode icon height; every other parent passes 0.
        if (getParent().getParent() instanceof Workspace) {
            layoutParams.setup(mLayoutInfo, DimensResource.getHomeIconHeightInEditMode(), mMaxCellXCount);
        } else {
            layoutParams.setup(mLayoutInfo, 0, mMaxCellXCount);
        }
    }

    private int measureChildTahiti() {
        // Truncates the stored cell width to whole pixels.
        return (int) ((BasicCellLayoutInfo) mLayoutInfo).getCellWidth();
    }

    @Override
    public void measureChild(View child) {
        if (child == null) {
            Logger.warn("ShortcutAndWidgetContainer ", "measureChild. child is null.");
            return;
        }
        int cellWidth = measureChildTahiti();
        PcCellLayout.LayoutParams lp = (PcCellLayout.LayoutParams) child.getLayoutParams();
        final int viewCellHeight = (int) ((BasicCellLayoutInfo) mLayoutInfo).getCellHeight();

        // Builds a fresh CellLayoutInfo from the current dimensions so the child's params see any
        // size set since the last pass; lp.setup fills lp.width and lp.height used below.
        if (getParent().getParent() instanceof Workspace) {
            lp.setup(new CellLayoutInfo(cellWidth, viewCellHeight, mLayoutInfo.getWidthGap(),
                mLayoutInfo.getHeightGap()), DimensResource.getHomeIconHeightInEditMode(), mMaxCellXCount);
        } else {
            lp.setup(new CellLayoutInfo(cellWidth, viewCellHeight, mLayoutInfo.getWidthGap(),
                mLayoutInfo.getHeightGap()), 0, mMaxCellXCount);
        }

        // Both specs are EXACTLY, so a child gets exactly the pixel size of its span and cannot
        // ask for more or less.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        try {
            child.measure(childWidthSpec, childHeightSpec);
        } catch (IllegalStateException e) {
            String errMsg = "ShortcutAndWidgetContainer  child did not set the measured dimension : " + child;
            Logger.err(errMsg);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lets only the first visible child in a Hotseat record its size in the portrait profile.
        boolean isPcType = true;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                PcCellLayout.LayoutParams lp = (PcCellLayout.LayoutParams) child.getLayoutParams();
                // lp.x and lp.y must already be filled by setupLp or measureChild; onLayout does
                // not compute positions.
                int childLeft = lp.x;
                int childTop = lp.y;
                if (isPcType && (getParent().getParent() instanceof Hotseat)) {
                    loadHotseatBubbleSize(lp.width, lp.height);
                    isPcType = false;
                }
                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);

                if (lp.dropped) {
                    // The flag is cleared first so the wallpaper gets one drop command per drop,
                    // not one per layout pass.
                    lp.dropped = false;

                    final int[] cellXY = mTmpCellCords;
                    getLocationOnScreen(cellXY);
                    // Converts to screen coordinates: with this view at screen x 100, childLeft 40
                    // and width 80, the drop x is 100 + 40 + 40 = 180.
                    int visibleCenterX = cellXY[0] + childLeft + lp.width / 2;
                    int visibleCenterY = cellXY[1] + childTop + lp.height / 2;
                    mWallpaperManager.sendWallpaperCommand(this.getWindowToken(), WallpaperManager.COMMAND_DROP,
                        visibleCenterX, visibleCenterY, 0, null);
                }
            }
        }
    }

    private void loadHotseatBubbleSize(int width, int height) {
        LauncherAppState appState = LauncherAppState.getInstance(getContext());
        if (appState == null) {
            return;
        }
        // Sizes are always written to the portrait profile, whatever the current orientation.
        DeviceProfile profile = appState.getInvariantDeviceProfile().getPortraitProfile();
        if (profile != null) {
            profile.setHotseatBubbleWidth(width);
            profile.setHotseatBubbleHeight(height);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            Rect r = new Rect();
            // The child's own drawing rectangle is passed to requestRectangleOnScreen so that a
            // scrolling ancestor can bring the focused item into view.
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        // Cancel long press for all children
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.cancelLongPress();
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false shows a child's pressed state at once on touch down instead of waiting
        // for the tap timeout.
        return false;
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);
            // Update the drawing caches
            if (!view.isHardwareAccelerated() && enabled) {
                view.buildDrawingCache(true);
            }
        }
    }

    /**
     * Wrap method of setChildrenDrawnWithCacheEnabled
     *
     * @param enabled true for enabled, false for disabled
     */
    public void wrapSetChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    /**
     * Child view added
     *
     * @param child View
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Removing a dock-recent bubble while the productivity dock is on skips the exception
        // check; any other removal runs it.
        boolean isBubbleTextView = Settings.isProductivityDockEnable() && child instanceof BubbleTextView;
        if (isBubbleTextView) {
            boolean isDockRecent = ((BubbleTextView) child).isDockRecent();
            if (isDockRecent) {
                return;
            }
        }
        ExceptionMonitor.getInstance().handleCheck("onViewRemoved", "check");
    }

    /**
     * Set max cell x count
     *
     * @param cellXCount Cell x count
     */
    public void setMaxCellXCount(int cellXCount) {
        mMaxCellXCount = cellXCount;
    }

    public int getMaxCellXCount() {
        return mMaxCellXCount;
    }
}
