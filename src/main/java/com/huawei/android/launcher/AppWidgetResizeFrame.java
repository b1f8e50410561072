/*
 * Shows a draggable frame around an app widget and turns frame drags into whole-cell resizes of
 * that widget on its cell grid. beginResizeIfPointInRegion chooses the active borders and resets
 * the per-drag state, so it must run before any visualize or commit call. visualizeResizeForDelta
 * moves the frame in drag-layer pixels, then converts the pixel delta into cell spans and rewrites
 * the widget's CellLayout.LayoutParams, bounded by the minimum spans, the expandability data and
 * occupied cells. commitResizeForDelta applies the final delta, persists and reports the new cell
 * rectangle, pushes new size ranges to the widget and posts snapToWidget, which fits the frame
 * back around the widget. mRunningDeltaSpans carries the spans already applied during one drag, so
 * later pixel deltas are not counted twice.
 */
package com.huawei.android.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.model.bean.GridExpandableZoom;
import com.huawei.android.launcher.report.WidgetReporter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.widget.WidgetMaxResizeManager;

import java.util.Locale;

/**
 * Provide special resize frame view for widget view.
 */
public class AppWidgetResizeFrame extends BaseResizeFrame {
    private static final String TAG = "AppWidgetResizeFrame ";

    /**
     * Item whose container, screen id and new cell rectangle are written to the database on
     * commit.
     */
    private final ItemInfo mItemInfo;
    /**
     * Spans already applied to the widget during the current drag, in drag direction; reset at
     * each drag start and subtracted from the pixel-derived units in getCurrentDeltaSpans.
     */
    private final Spans mRunningDeltaSpans = new Spans();
    private final LauncherAppWidgetHostView mWidgetView;
    private int mResizeMode;
    /**
     * Minimum horizontal and vertical spans from the launcher; a shrink can never take cellHSpan
     * or cellVSpan below these. They stay 0 if the constructor returns early.
     */
    private int mMinSpanH;
    private int mMinSpanV;
    /**
     * Widget padding in pixels, first from the platform default for the provider, then replaced by
     * the view's actual padding in snapToWidget.
     */
    private int mWidgetPaddingLeft;
    private int mWidgetPaddingTop;
    private int mWidgetPaddingRight;
    private int mWidgetPaddingBottom;
    /**
     * Free room around the widget in cells, refreshed at drag start and before and after each span
     * change because occupancy changes as the widget grows.
     */
    private GridExpandableZoom mExpandability = new GridExpandableZoom();

    public AppWidgetResizeFrame(
            Context context, ItemInfo itemInfo, LauncherAppWidgetHostView widgetView,
            CellLayout cellLayout, DragLayer dragLayer) {
        super(context, cellLayout, dragLayer);
        mItemInfo = itemInfo;
        mWidgetView = widgetView;

        // Without a launcher the constructor stops here, leaving resize mode 0, minimum spans 0
        // and no background or border set up.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AppWidgetProviderInfo info = widgetView.getAppWidgetInfo();
        mResizeMode = info.resizeMode;
        Spans spans = launcher.getMinResizeSpanForWidget(info);
        mMinSpanH = spans.getSpanX();
        mMinSpanV = spans.getSpanY();

        // A non-zero control color selects the themed drawable; otherwise the frame is tinted with
        // mSelectedFrame using SRC_IN, which keeps the drawable's alpha and replaces its color.
        Drawable dr = ContextCompat.getDrawable(context, R.drawable.widget_resize_frame);
        initDrawablePadding(dr);
        int config = Utilities.getControlColor(getResources());
        if (config != 0) {
            Utilities.getColorfulThemeDrawable(getContext(), dr, false);
        } else {
            dr.setColorFilter(mSelectedFrame, PorterDuff.Mode.SRC_IN);
        }
        setBackground(dr);
        setPadding(0, 0, 0, 0);
        initResizeBorder(config, context);

        // Default padding is taken before the view has been laid out; snapToWidget overwrites it
        // with the view's real padding.
        Rect p = AppWidgetHostView.getDefaultPaddingForWidget(context, widgetView.getAppWidgetInfo().provider, null);
        mWidgetPaddingLeft = p.left;
        mWidgetPaddingTop = p.top;
        mWidgetPaddingRight = p.right;
        mWidgetPaddingBottom = p.bottom;
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "info:%s, widget resize mode:%d, minSpans:%s", info, mResizeMode, spans));
        // Exact equality means only single-axis modes hide handles; RESIZE_BOTH matches neither
        // branch and keeps all four.
        if (mResizeMode == AppWidgetProviderInfo.RESIZE_HORIZONTAL) {
            mTopHandle.setVisibility(GONE);
            mBottomHandle.setVisibility(GONE);
        } else if (mResizeMode == AppWidgetProviderInfo.RESIZE_VERTICAL) {
            mLeftHandle.setVisibility(GONE);
            mRightHandle.setVisibility(GONE);
        }
    }

    /**
     * Determine whether the point on given x and y coordinate is in the region of resize frame.
     *
     * @param x x coordinate of given point.
     * @param y y coordinate of given point.
     * @return true if in the region, false otherwise.
     */
    @Override
    public boolean beginResizeIfPointInRegion(int x, int y) {
        // Resize-mode bits tell the base class which axes may activate, so a horizontal-only
        // widget can never get an active top or bottom border.
        initBorderAcitveAndBaseLine(x, y,
                (mResizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0,
                (mResizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0);
        // Clears spans from any earlier drag; without this the next drag would subtract stale
        // spans and lag or jump.
        mRunningDeltaSpans.reset();
        boolean res =
                mIsLeftBorderActive || mIsRightBorderActive || mIsTopBorderActive || mIsBottomBorderActive;
        if (res) {
            setHandleAlpha();
        }
        // Expandability is fetched even when no border is active, so it matches the grid at the
        // moment the touch began.
        mExpandability = WidgetMaxResizeManager.getInstance().getExpandabilityArrayForView(mCellLayout, mWidgetView);
        return res;
    }

    /**
     * Visualize the resize frame on given delta of x and y coordinate.
     *
     * @param deltaX delta of x coordinate
     * @param deltaY delta of y coordinate
     */
    @Override
    public void visualizeResizeForDelta(int deltaX, int deltaY) {
        updateDeltas(deltaX, deltaY);
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof DragLayer.LayoutParams) {
            final DragLayer.LayoutParams dragLp = (DragLayer.LayoutParams) lp;
            // Dragging the left border moves the frame's x and shrinks its width by the same
            // amount so the right edge stays fixed: baseline x 100 and width 400 with deltaX -50
            // give x 50 and width 450.
            if (mIsLeftBorderActive) {
                dragLp.setX(mBaselineX + mDeltaX);
                dragLp.width = mBaselineWidth - mDeltaX;
            } else if (mIsRightBorderActive) {
                dragLp.width = mBaselineWidth + mDeltaX;
            } else {
                Logger.dbg(TAG, "Neither mIsLeftBorderActive, nor mIsRightBorderActive");
            }

            // Same anchoring on the vertical axis: the top border moves y, and height changes
            // oppositely so the bottom edge stays put.
            if (mIsTopBorderActive) {
                dragLp.setY(mBaselineY + mDeltaY);
                dragLp.height = mBaselineHeight - mDeltaY;
            } else if (mIsBottomBorderActive) {
                dragLp.height = mBaselineHeight + mDeltaY;
            } else {
                Logger.dbg(TAG, "Neither mIsTopBorderActive, nor mIsBottomBorderActive");
            }
        }

        resizeWidgetIfNeeded();
        requestLayout();
    }

    /**
     * Turns fractional cell units into whole spans only past a 0.66 threshold, so a small drag
     * does nothing: 0.6 gives 0, 0.7 gives 1, -0.7 gives -1 and 1.5 gives 2.
     */
    private Spans roundSpanDelta(float unitX, float unitY) {
        int deltaXSpans = 0;
        int deltaYSpans = 0;
        if (Math.abs(unitX) > 0.66f) {
            deltaXSpans = Math.round(unitX);
        }
        if (Math.abs(unitY) > 0.66f) {
            deltaYSpans = Math.round(unitY);
        }
        return new Spans(deltaXSpans, deltaYSpans);
    }

    /**
     * Converts the pixel drag into new spans not yet applied, using the cell pitch of cell size
     * plus gap per axis.
     */
    private Spans getCurrentDeltaSpans() {
        final int hDeltaInPixels = mCellLayout.getCellWidth() + mCellLayout.getWidthGap();
        final int vDeltaInPixels = mCellLayout.getCellHeight() + mCellLayout.getHeightGap();
        int deltaX = mDeltaX;
        // In RTL layouts the horizontal drag is mirrored, so later start/end logic can treat
        // positive X as toward the end edge.
        if (RtlUtil.isLayoutRtl(this)) {
            deltaX = -deltaX;
        }
        if (hDeltaInPixels == mRunningDeltaSpans.getSpanX() || vDeltaInPixels == mRunningDeltaSpans.getSpanY()) {
            return roundSpanDelta(deltaX, mDeltaY);
        } else {
            // Example with a pitch of 200: deltaX 150 gives 0.75 and rounds to 1 span; after that
            // span is applied, deltaX 330 gives 1.65 - 1 = 0.65, which is 0, and deltaX 350 gives
            // 0.75, which is 1 more.
            float horizontalUnit = (float) deltaX / hDeltaInPixels;
            float verticalUnit = (float) mDeltaY / vDeltaInPixels;
            return roundSpanDelta(horizontalUnit - mRunningDeltaSpans.getSpanX(),
                    verticalUnit - mRunningDeltaSpans.getSpanY());
        }
    }

    /**
     * Limits the requested span change to what the widget may do and returns, in cellXY, the cell
     * offset used when shrinking from the start or top edge. It rewrites deltaSpans so positive
     * means grow and negative means shrink, and adds the applied amount to mRunningDeltaSpans in
     * drag direction.
     */
    private GridCellIndex updateCellSpansByExpandability(Spans deltaSpans) {
        // Freeing the widget's own cells first keeps them from counting as obstacles in the
        // expandability and occupancy checks; resizeWidgetIfNeeded marks them occupied again
        // afterwards.
        mCellLayout.markCellsAsUnoccupiedForView(mWidgetView);
        mExpandability = WidgetMaxResizeManager.getInstance().getExpandabilityArrayForView(mCellLayout, mWidgetView);
        final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mWidgetView.getLayoutParams();
        int hSpanDelta = deltaSpans.getSpanX();
        int vSpanDelta = deltaSpans.getSpanY();
        GridCellIndex cellXY = new GridCellIndex().setCellX(0).setCellY(0);
        // At the start border, dragging toward negative X means growing, so the delta is negated
        // before being bounded below by -(cellHSpan - mMinSpanH) and above by the free room on the
        // left.
        if (mIsStartBorderActive) {
            int largerValue = DataProcessUtil.getLargerValue(mExpandability.getVectorialLeft(), hSpanDelta,
                    lp.cellHSpan - mMinSpanH);
            cellXY.setCellX(largerValue);
            hSpanDelta = DataProcessUtil.getMaxValue(-(lp.cellHSpan - mMinSpanH),
                    DataProcessUtil.getMinValue(mExpandability.getLeft(), (int) ((-1.0f) * hSpanDelta)));
            // The applied value is negated back before being recorded so mRunningDeltaSpans stays
            // in drag-direction units, matching what getCurrentDeltaSpans subtracts.
            mRunningDeltaSpans.addSpanX(-hSpanDelta);
        } else if (mIsEndBorderActive) {
            hSpanDelta = DataProcessUtil.getMaxValue(-(lp.cellHSpan - mMinSpanH),
                    DataProcessUtil.getMinValue(mExpandability.getRight(), hSpanDelta));
            mRunningDeltaSpans.addSpanX(hSpanDelta);
        }
        if (mIsTopBorderActive) {
            int largerValue = DataProcessUtil.getLargerValue(mExpandability.getVectorialTop(), vSpanDelta,
                    lp.cellVSpan - mMinSpanV);
            cellXY.setCellY(largerValue);
            vSpanDelta = DataProcessUtil.getMaxValue(-(lp.cellVSpan - mMinSpanV),
                    DataProcessUtil.getMinValue(mExpandability.getTop(), (int) ((-1.0f) * vSpanDelta)));
            mRunningDeltaSpans.addSpanY(-vSpanDelta);
        } else if (mIsBottomBorderActive) {
            vSpanDelta = DataProcessUtil.getMaxValue(-(lp.cellVSpan - mMinSpanV),
                    DataProcessUtil.getMinValue(mExpandability.getBottom(), vSpanDelta));
            mRunningDeltaSpans.addSpanY(vSpanDelta);
        }

        // Callers read the bounded values from deltaSpans after this call, not the raw rounded
        // ones.
        deltaSpans.setSpanX(hSpanDelta).setSpanY(vSpanDelta);
        return cellXY;
    }

    /**
     * Grows the widget column by column toward the active side and stops at the first column in
     * which any row of the widget's height is out of bounds or occupied. Example: cellX 2, span 2,
     * end border, delta 2 checks column 4 and then 5; if column 5 is blocked the span becomes 3.
     * From the start border the same inputs check columns 1 and 0 and can yield cellX 0 with span
     * 4.
     */
    private void expandInHorizon(CellLayout.LayoutParams lp, GridCellIndex cellXY, Spans deltaSpans) {
        int offsetX = 0;
        int spanX = 0;
        boolean found = false;
        for (int i = 0; i < deltaSpans.getSpanX(); i++) {
            for (int j = lp.cellY; j < lp.cellY + lp.cellVSpan; j++) {
                if (mIsStartBorderActive) {
                    cellXY.setCellX(lp.cellX - i - 1).setCellY(j);
                } else if (mIsEndBorderActive) {
                    cellXY.setCellX(lp.cellX + lp.cellHSpan + i).setCellY(j);
                }
                // cellXY is reused as scratch for each probe, so its value on entry is
                // overwritten.
                found = checkExpand(cellXY, deltaSpans);
                if (found) {
                    break;
                }
            }
            if (found) {
                break;
            }
            spanX++;
            if (mIsStartBorderActive) {
                offsetX--;
            }
        }

        // Only columns that were fully clear are added, and for the start border the origin shifts
        // left by the same count so the far edge stays fixed.
        lp.cellHSpan += spanX;
        lp.cellX += offsetX;
    }

    /**
     * Returns true when the probed cell blocks growth. An index failing isCellValid returns false
     * and so does not stop the scan, while an index past the grid size or holding a view does.
     */
    private boolean checkExpand(GridCellIndex cellXY, Spans deltaSpans) {
        if (!cellXY.isCellValid()) {
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "expandInHorizon. Cell invalid:%s", cellXY));
            return false;
        }

        if (cellXY.getCellX() >= ModelWriter.getCellCountX() || cellXY.getCellY() >= ModelWriter.getCellCountY()) {
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "expandInHorizon. Cell out bound:%s", cellXY));
            return true;
        } else if (mCellLayout.isExistView(cellXY.getCellX(), cellXY.getCellY())) {
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "expandInHorizon. Cell occupied:%s,Spans:%s",
                            cellXY, deltaSpans));
            return true;
        }

        return false;
    }

    /**
     * Shrinks directly by the bounded delta, which is zero or negative, moving cellX by the
     * start-edge offset; growth goes through the cell-by-cell scan instead.
     */
    private void resizeInHorizon(GridCellIndex oldCellXY, CellLayout.LayoutParams lp, GridCellIndex cellXY,
            Spans deltaSpans) {
        if (deltaSpans.getSpanX() <= 0) {
            lp.cellHSpan += deltaSpans.getSpanX();
            lp.cellX += oldCellXY.getCellX();
            return;
        }
        expandInHorizon(lp, cellXY, deltaSpans);
    }

    /**
     * Vertical counterpart of expandInHorizon: scans rows above or below across the widget's
     * current columns, which already include any columns added by the horizontal pass.
     */
    private void expandInVertical(CellLayout.LayoutParams lp, GridCellIndex cellXY, Spans deltaSpans) {
        int offsetY = 0;
        int spanY = 0;
        boolean found = false;
        for (int i = 0; i < deltaSpans.getSpanY(); i++) {
            for (int j = lp.cellX; j < lp.cellX + lp.cellHSpan; j++) {
                if (mIsTopBorderActive) {
                    cellXY.setCellX(j).setCellY(lp.cellY - i - 1);
                } else if (mIsBottomBorderActive) {
                    cellXY.setCellX(j).setCellY(lp.cellY + lp.cellVSpan + i);
                }
                found = checkExpand(cellXY, deltaSpans);
                if (found) {
                    break;
                }
            }
            if (found) {
                break;
            }
            spanY++;
            if (mIsTopBorderActive) {
                offsetY--;
            }
        }

        lp.cellVSpan += spanY;
        lp.cellY += offsetY;
    }

    /**
     * Shrinks directly and moves cellY by the top-edge offset, or grows through expandInVertical
     * when the delta is positive.
     */
    private void resizeInVertical(GridCellIndex oldCellXY, CellLayout.LayoutParams lp, GridCellIndex cellXY,
            Spans deltaSpans) {
        if (deltaSpans.getSpanY() <= 0) {
            lp.cellVSpan += deltaSpans.getSpanY();
            lp.cellY += oldCellXY.getCellY();
            return;
        }
        expandInVertical(lp, cellXY, deltaSpans);
    }

    /**
     * Maps left and right to start and end for the layout direction, so in RTL the right border is
     * the start. Then it bounds the delta and applies the horizontal pass before the vertical one.
     */
    private void resizeWidget(Spans delta) {
        mIsStartBorderActive = RtlUtil.isLayoutRtl(this) ? mIsRightBorderActive : mIsLeftBorderActive;
        mIsEndBorderActive = RtlUtil.isLayoutRtl(this) ? mIsLeftBorderActive : mIsRightBorderActive;
        final GridCellIndex cellXY = updateCellSpansByExpandability(delta);
        // The copy is the scratch index the expand methods overwrite; the original keeps the
        // offsets the shrink branches read, including the Y offset the vertical pass needs after
        // the horizontal one.
        final GridCellIndex cellYXBak = new GridCellIndex(cellXY);
        final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mWidgetView.getLayoutParams();
        if (mIsStartBorderActive || mIsEndBorderActive) {
            resizeInHorizon(cellXY, lp, cellYXBak, delta);
        }
        if (mIsTopBorderActive || mIsBottomBorderActive) {
            resizeInVertical(cellXY, lp, cellYXBak, delta);
        }
    }

    /**
     * Does nothing until the drag adds up to at least one whole span. After a change it re-marks
     * the widget's cells as occupied, undoing the unmark in updateCellSpansByExpandability, and
     * refreshes expandability for the new footprint.
     */
    @SuppressLint("AvoidMax/Min")
    private void resizeWidgetIfNeeded() {
        Spans delta = getCurrentDeltaSpans();
        if (delta.getSpanX() == 0 && delta.getSpanY() == 0) {
            return;
        }
        resizeWidget(delta);
        mExpandability = WidgetMaxResizeManager.getInstance().getExpandabilityArrayForView(mCellLayout, mWidgetView);
        mCellLayout.markCellsAsOccupiedForView(mWidgetView);
        mWidgetView.requestLayout();
    }

    /**
     * Commit the resize result on given delta of x and y coordinate.
     *
     * @param deltaX delta of x coordinate
     * @param deltaY delta of y coordinate
     */
    @Override
    public void commitResizeForDelta(int deltaX, int deltaY) {
        // Reusing visualize applies the last delta, so the committed spans are exactly what the
        // user last saw.
        visualizeResizeForDelta(deltaX, deltaY);
        final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mWidgetView.getLayoutParams();
        // The database record is built from the widget's layout params as changed during the drag,
        // not from the frame's pixel size.
        final GridCell cell = new GridCell(new GridCellIndex(mItemInfo.getContainer(), mItemInfo.getScreenId(),
                lp.cellX, lp.cellY), null, lp.cellHSpan, lp.cellVSpan);

        WidgetReporter.reportResizeWidget(getContext(), mItemInfo, lp.cellHSpan, lp.cellVSpan);
        ModelWriter.updateItemInDatabase(getContext(), mItemInfo, cell);
        mWidgetView.requestLayout();

        // Update the widget sizes
        if (Launcher.getLauncher() != null) {
            // The new spans are pushed to the widget as size ranges. The snap is posted because
            // the widget only gets its new size and position after the layout just requested,
            // which snapToWidget reads.
            updateWidgetSizeRanges(mWidgetView, Launcher.getLauncher(), lp.cellHSpan, lp.cellVSpan);
        }

        // Post the snap back operation
        post(() -> snapToWidget(true));
    }

    /**
     * Snap the frame to the widget.
     *
     * @param animate whether to do snap animation
     */
    public void snapToWidget(boolean animate) {
        // In edit mode the workspace is drawn scaled, so widget pixel sizes are multiplied by the
        // final scale factor to match on-screen size.
        final float factor = mWorkspace.getState() == GridPagedWorkspace.State.EDIT_MODE
                ? mWorkspace.getFinalScaleFactor() : 1.0f;

        final DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        // The view's current padding replaces the defaults taken in the constructor.
        mWidgetPaddingLeft = mWidgetView.getPaddingLeft();
        mWidgetPaddingRight = mWidgetView.getPaddingRight();
        mWidgetPaddingTop = mWidgetView.getPaddingTop();
        mWidgetPaddingBottom = mWidgetView.getPaddingBottom();

        // The frame covers the widget's content area plus the frame drawable's own padding: width
        // 500, padding 20 on each side and factor 0.8 give 368 plus the drawable's left and right
        // padding.
        int newWidth =
                (int) ((mWidgetView.getWidth() - mWidgetPaddingLeft - mWidgetPaddingRight) * factor)
                        + mDrawablePadding.left
                        + mDrawablePadding.right;
        int newHeight =
                (int) ((mWidgetView.getHeight() - mWidgetPaddingTop - mWidgetPaddingBottom) * factor)
                        + mDrawablePadding.top
                        + mDrawablePadding.bottom;

        final int[] xy = new int[2];
        xy[0] = mWidgetView.getLeft();
        xy[1] = mWidgetView.getTop();

        // Converts the widget's position from its parent's coordinates into drag-layer
        // coordinates, where this frame is placed.
        mDragLayer.getDescendantCoordRelativeToSelf(mCellLayout.getShortcutsAndWidgets(), xy);
        // The frame starts outside the content by the drawable padding and inside the widget by
        // its scaled padding.
        int x = xy[0] - mDrawablePadding.left + (int) (mWidgetPaddingLeft * factor);
        int y = xy[1] - mDrawablePadding.top + (int) (mWidgetPaddingTop * factor);

        // A frame starting above the drag layer is clipped to y 0 and loses the overflow from its
        // height.
        if (y < 0) {
            newHeight -= -y;
            y = 0;
        }

        int bottom = y + newHeight;
        // Bottom overflow is clipped only when a launcher exists and it is not in landscape.
        if (bottom > mDragLayer.getHeight() && Launcher.getLauncher() != null && !Launcher.getLauncher().isLand()) {
            newHeight -= bottom - mDragLayer.getHeight();
        }

        // Without animation, all handles are made fully opaque at once, matching the end state of
        // the animated path.
        if (!animate) {
            lp.width = newWidth;
            lp.height = newHeight;
            lp.setX(x);
            lp.setY(y);
            mLeftHandle.setAlpha(1.0f);
            mRightHandle.setAlpha(1.0f);
            mTopHandle.setAlpha(1.0f);
            mBottomHandle.setAlpha(1.0f);
            requestLayout();
        } else {
            doSnapToWidgetAnimation(lp, newWidth, newHeight, x, y);
        }
    }

    /**
     * Animates the frame's layout params from their current values to the target rectangle and
     * fades visible handles to full alpha over 150 ms. Only handles that the resize mode keeps
     * visible are animated.
     */
    private void doSnapToWidgetAnimation(DragLayer.LayoutParams lp, int newWidth, int newHeight, int x, int y) {
        PropertyValuesHolder width = PropertyValuesHolder.ofInt("width", lp.width, newWidth);
        PropertyValuesHolder height = PropertyValuesHolder.ofInt("height", lp.height, newHeight);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("x", lp.getX(), x);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("y", lp.getY(), y);

        final ValueAnimator addAnimation = ObjectAnimator.ofPropertyValuesHolder(lp, width, height, pvhX, pvhY);

        final ObjectAnimator leftOa = ObjectAnimator.ofFloat(mLeftHandle, "alpha", 1.0f);
        final ObjectAnimator rightOa = ObjectAnimator.ofFloat(mRightHandle, "alpha", 1.0f);
        final ObjectAnimator topOa = ObjectAnimator.ofFloat(mTopHandle, "alpha", 1.0f);
        final ObjectAnimator bottomOa = ObjectAnimator.ofFloat(mBottomHandle, "alpha", 1.0f);

        // Changing layout params alone does not move the view, so each frame requests a layout.
        addAnimation.addUpdateListener(animation -> requestLayout());

        AnimatorSet together = new AnimatorSet();
        if (mResizeMode == AppWidgetProviderInfo.RESIZE_VERTICAL) {
            together.playTogether(addAnimation, topOa, bottomOa);
        } else if (mResizeMode == AppWidgetProviderInfo.RESIZE_HORIZONTAL) {
            together.playTogether(addAnimation, leftOa, rightOa);
        } else {
            together.playTogether(addAnimation, leftOa, rightOa, topOa, bottomOa);
        }
        together.setDuration(150L);
        together.start();
    }

    /**
     * Update a widget's range size
     */
    static void updateWidgetSizeRanges(AppWidgetHostView widgetView, Launcher launcher, int spanX, int spanY) {
        // Metrics index 0 and 1 supply per-cell size and gap in pixels: left and top as cell width
        // and height, right and bottom as gaps.
        final Rect maxSizes = Workspace.getCellLayoutMetrics(launcher, 0);
        final Rect minSizes = Workspace.getCellLayoutMetrics(launcher, 1);

        final float density = launcher.getResources().getDisplayMetrics().density;
        // Missing metrics or a zero density skip the update rather than dividing by zero.
        if ((maxSizes == null) || (minSizes == null) || Float.compare(density, 0.0f) == 0) {
            return;
        }
        // Size in dp is spans times cell plus the gaps between them, divided by density: spanX 2,
        // cell 300, gap 20 and density 2 give (600 + 20) / 2 = 310.
        int xPort = (int) ((spanX * maxSizes.left + (spanX - 1) * maxSizes.right) / density);
        int yPort = (int) ((spanY * maxSizes.top + (spanY - 1) * maxSizes.bottom) / density);
        int xLand = (int) ((spanX * minSizes.left + (spanX - 1) * minSizes.right) / density);
        int yLand = (int) ((spanY * minSizes.top + (spanY - 1) * minSizes.bottom) / density);

        try {
            // Arguments follow the platform order of options, min width, min height, max width and
            // max height, so the minimum pairs width from index 1 with height from index 0. A
            // thrown IllegalStateException is logged and ignored.
            widgetView.updateAppWidgetSize(null, xLand, yPort, xPort, yLand);
        } catch (IllegalStateException ignored) {
            Logger.warn(TAG, "updateWidgetSizeRanges failed.");
        }
    }

    /**
     * Get specific widget size
     *
     * @param context context
     * @param spanX widget span in num of x
     * @param spanY widget span in num of y
     * @param rect result size
     * @return result size (style width and style height)
     */
    public static Rect getWidgetSizeRanges(Context context, int spanX, int spanY, Rect rect) {
        // Cell sizes are truncated to whole pixels before multiplying, and no gaps are counted
        // here, unlike updateWidgetSizeRanges.
        final CellNumCalculator inst = CellNumCalculator.getInstance(context);
        final int hSpanPixels = (int) inst.getWidgetCellWidth();
        final int vSpanPixels = (int) inst.getWidgetCellHeight();
        if (rect == null) {
            rect = new Rect();
        }
        // Without a context the density stays 1, so the result is in pixels rather than dp.
        float density = 1.0f;
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // Example: spanX 2, cell width 180.5 truncated to 180, density 3 gives 360 / 3 = 120.
        int xPort = (int) (spanX * hSpanPixels / density);
        int yPort = (int) (spanY * vSpanPixels / density);
        // Portrait and landscape sizes are the same here, and the given rect is filled and
        // returned, or a new one if it was null.
        int xLand = xPort;
        int yLand = yPort;
        rect.set(xLand, yLand, xPort, yPort);
        return rect;
    }

    public LauncherAppWidgetHostView getWidgetView() {
        return mWidgetView;
    }
}
