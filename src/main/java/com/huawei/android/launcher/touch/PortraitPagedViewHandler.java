/*
 * Implements the orientation contract for upright portrait, where the primary axis is x and the
 * secondary axis is y: axis getters map directly to X, width, left and scrollX, rotation is 0, and
 * the "to portrait" helpers return their input or the origin. Geometry methods build recents rects
 * from screen or page sizes scaled by LayoutUtils fractions (top, bottom, land and portrait
 * scales), the task header height and the task-view Y offset, so their results follow whatever
 * LayoutUtils reports at call time. Many methods return an empty Rect, a zero PointF or 0 on null
 * input rather than throwing, and several write into caller-owned objects (Rects, Points, views,
 * layout params) instead of returning new ones. The class declares no fields, which is what lets
 * the single shared PORTRAIT instance be used from anywhere.
 */
package com.huawei.android.launcher.touch;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.devices.DeviceLayoutConfig;
import com.huawei.android.launcher.devices.DeviceLayoutManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.views.RtFloatView;

public class PortraitPagedViewHandler implements PagedOrientationHandler {
    /**
     * The value goes to the first argument and 0 to the second, so with CANVAS_TRANSLATE the
     * canvas moves by (value, 0), that is, horizontally.
     */
    @Override
    public <T> void set(T view, Float2dAction<T> setter, float value) {
        setter.call(view, value, 0);
    }

    @Override
    public float getPrimaryDirection(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getSecondaryDirection(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }

    @Override
    public float getPrimaryVelocity(VelocityTracker velocityTracker, int pointerIndex) {
        return velocityTracker.getXVelocity(pointerIndex);
    }

    @Override
    public int getMeasuredSize(View view) {
        return view.getMeasuredWidth();
    }

    @Override
    public int getPrimarySize(Rect rect) {
        return rect.width();
    }

    @Override
    public int getPrimarySize(View view) {
        return view.getWidth();
    }

    @Override
    public int getSecondarySize(View view) {
        return view.getHeight();
    }

    @Override
    public int getPrimaryScroll(View view) {
        return view.getScrollX();
    }

    @Override
    public int getSecondaryScroll(View view) {
        return view.getScrollY();
    }

    @Override
    public float getPrimaryScale(View view) {
        return view.getScaleX();
    }

    @Override
    public int getChildStart(View child) {
        return child.getLeft();
    }

    @Override
    public int getScrollOffsetStart(View view, Rect insets) {
        return insets.left + view.getPaddingLeft();
    }

    /**
     * The width comes from LayoutUtils.getTaskWidth(), not from childPrimarySize; childPrimarySize
     * is used as the child's top edge instead. Example: childStart 100, childPrimarySize 50, task
     * width 600, measured height 900 gives layout(100, 50, 700, 950). The task width is returned
     * whether or not layout ran.
     */
    @Override
    public ChildBounds getChildBounds(View child, int childStart, int childPrimarySize,
            boolean layout) {
        int primarySize = LayoutUtils.getTaskWidth();
        int right = childStart + primarySize;
        int bottom = child.getMeasuredHeight();
        if (layout) {
            child.layout(childStart, childPrimarySize, right, childPrimarySize + bottom);
        }
        return new ChildBounds(primarySize);
    }

    /**
     * Runs only while fake rotation is enabled and then reorders the point so x is the shorter
     * side, e.g. (2400, 1080) becomes (1080, 2400); otherwise the point is left as given. It
     * mutates the caller's Point.
     */
    @Override
    public void updatePointSize(Point point) {
        if (RecentsOrientedState.isRecentsFakeRotateEnable()) {
            point.set(Math.min(point.x, point.y), Math.max(point.x, point.y));
        }
    }

    @Override
    public void setTranslationX(View view, float translation) {
        view.setTranslationX(translation);
    }

    @Override
    public void setTranslationY(View view, float translation) {
        view.setTranslationY(translation);
    }

    /**
     * In portrait the pivot axis is vertical, so pivot translation becomes Y translation.
     */
    @Override
    public void setPivotTranslation(View view, float translation) {
        view.setTranslationY(translation);
    }

    @Override
    public int getPaddingStart(View child) {
        return child.getPaddingLeft();
    }

    @Override
    public int getPaddingEnd(View child) {
        return child.getPaddingRight();
    }

    /**
     * Rotation is about the X axis, which tilts the view top-to-bottom.
     */
    @Override
    public void setPivotRotation(View view, float degrees) {
        view.setRotationX(degrees);
    }

    @Override
    public int getVerticalStartForPage(View pageContentView) {
        return pageContentView.getPaddingTop();
    }

    /**
     * Pads the view so its content area lines up with taskRect inside the page. Left and right are
     * the gaps to the page edges less the given rect's insets, the top also leaves room for the
     * task header, and the bottom is the widget height plus the bottom-scale share of page height
     * minus the task-view Y offset. Example: page width 1080, taskRect.right 900, rect.right 0
     * gives a right padding of 180.
     */
    @Override
    public void setPaddingValues(View view, Rect taskRect, Rect rect, int oneTaskWidgetHeight,
            Point pageSize) {
        int pageWidth = pageSize.x;
        int pageHeight = pageSize.y;

        int left = taskRect.left - rect.left;
        int top = taskRect.top - rect.top - LayoutUtils.getTaskHeaderHeight();
        int right = pageWidth - taskRect.right - rect.right;
        int bottom = oneTaskWidgetHeight + (int) (pageHeight * LayoutUtils.getBottomScale()) -
                (int) LayoutUtils.getTaskViewOffsetY();
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Returns a full-width strip along the bottom of the screen whose height is the larger of the
     * bottom-scale fraction of the screen height and the action bar height. Example: height 2400,
     * scale 0.1, action bar 300 gives (0, 2100, width, 2400). Null yields an empty Rect.
     */
    @Override
    public Rect getRecentsBottomAreaRect(Point realSize, int actionBarHeight) {
        if (realSize == null) {
            return new Rect();
        }
        final int bottomAreaHeight = Math.max((int) (realSize.y * LayoutUtils.getBottomScale()), actionBarHeight);
        final int bottom = realSize.y;
        final int top = bottom - bottomAreaHeight;
        return new Rect(0, top, realSize.x, bottom);
    }

    /**
     * Mutates estimatedSize through updatePointSize first, then writes the task rect into taskRect
     * and returns its width and height. In landscape the task is centred at land-scale width
     * (width 1000 at scale 0.5 spans 250 to 750); in portrait it starts at 20% of the width and
     * ends at portrait scale + 0.2 (scale 0.6 spans 200 to 800).
     */
    @Override
    public Point calculateSingleRowTaskSize(@NonNull Rect taskRect,
            @NonNull Point estimatedSize,
            @NonNull Resources res) {
        updatePointSize(estimatedSize);
        // A third-party home relies on the resource configuration's orientation; otherwise
        // LayoutUtils decides.
        boolean isLandscape = TouchInteractionService.isThirdHome()
                ? res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                : LayoutUtils.isLandscape();
        float primaryLeft;
        float primaryRight;
        if (isLandscape) {
            primaryLeft = estimatedSize.x * ((1 - LayoutUtils.getLandScale()) / 2);
            primaryRight = estimatedSize.x * ((1 - LayoutUtils.getLandScale()) / 2 + LayoutUtils.getLandScale());
        } else {
            primaryLeft = estimatedSize.x * 0.2f;
            primaryRight = estimatedSize.x * (LayoutUtils.getPortraitScale() + 0.2f);
        }
        // The memory-info offset applies only when memory info is shown and the normalized size is
        // wider than tall; it is subtracted from both top and bottom, so the rect moves up without
        // changing its height.
        int memoryInfoHeight =
                !RoPropConstant.HIDE_MEMORY_INFO && estimatedSize.x > estimatedSize.y
                        ? res.getDimensionPixelOffset(R.dimen.recents_task_view_meminfo_offset) : 0;
        float secondaryTop = Math.round(estimatedSize.y * LayoutUtils.getTopScale());
        float secondaryBottom = Math.round(estimatedSize.y * (1 - LayoutUtils.getBottomScale()));
        // Only portrait layout pushes the task down by the task-view Y offset.
        if (!isLandscape) {
            secondaryTop = secondaryTop + LayoutUtils.getTaskViewOffsetY();
            secondaryBottom = secondaryBottom + LayoutUtils.getTaskViewOffsetY();
        }
        int pLeft = Math.round(primaryLeft);
        int pTop = Math.round(secondaryTop) - memoryInfoHeight;
        int pRight = Math.round(primaryRight);
        int pBottom = Math.round(secondaryBottom) - memoryInfoHeight;
        taskRect.set(pLeft, pTop, pRight, pBottom);
        // The size comes from the unrounded edges and excludes the memory-info shift, so it can
        // differ by a pixel from taskRect's rounded width or height.
        return new Point(Math.round(primaryRight - primaryLeft),
                Math.round(secondaryBottom - secondaryTop));
    }

    /**
     * Treats taskBounds as per-side insets: pivotX is the midpoint between left + paddingLeft and
     * width - right - paddingRight, and pivotY does the same vertically with oneTaskWidgetHeight
     * added to the top side. Example: width 1080, insets 100 each side, no padding gives pivotX
     * (100 + 980) / 2 = 540. Null input yields (0, 0).
     */
    @Override
    public PointF calculatePivotPoint(View taskOrActionBar, Rect taskBounds,
            int oneTaskWidgetHeight) {
        if (taskOrActionBar == null || taskBounds == null) {
            return new PointF();
        }
        float pivotX = (taskBounds.left + taskOrActionBar.getPaddingLeft() + (taskOrActionBar.getWidth()
                - taskBounds.right - taskOrActionBar.getPaddingRight())) / 2f;
        float pivotY = (taskBounds.top + taskOrActionBar.getPaddingTop() + oneTaskWidgetHeight
                + (taskOrActionBar.getHeight() - taskBounds.bottom - taskOrActionBar.getPaddingBottom())) / 2f;
        return new PointF(pivotX, pivotY);
    }

    /**
     * Maps the point (0, taskRotation) through the view's current transform matrix and returns the
     * x it lands on; a null view gives 0.
     */
    @Override
    public float calculateTaskDismissOffset(@Nullable View taskView, int taskRotation, int taskRectWidth) {
        if (taskView == null) {
            return 0;
        }
        float[] point1 = new float[]{0, taskRotation};
        float[] point2 = new float[2];
        taskView.getMatrix().mapPoints(point2, point1);
        return point2[0];
    }

    @Override
    public float getTranslationX(View view) {
        return view.getTranslationX();
    }

    @Override
    public float getTranslationY(View view) {
        return view.getTranslationY();
    }

    @Override
    public int getTaskWidth() {
        return LayoutUtils.getTaskWidth();
    }

    /**
     * Shifts the rect by (width, height) used directly as dx and dy; null is ignored.
     */
    @Override
    public void offsetTargetRect(Rect rect, int width, int height) {
        if (rect == null) {
            return;
        }
        rect.offset(width, height);
    }

    /**
     * Returns where the top of the task content lands after scaling about pivotY: the rect top,
     * minus how far the pivot shrinks toward itself, minus the scaled padding and header. A
     * non-positive scale counts as 1, and any scale at or above 1 / landScale is also replaced by
     * 1. Example: top 300, pivot 1000, scale 0.5, padding 0, header 60 gives 300 - 500 - 30 =
     * -230.
     */
    @Override
    public float calculateVerticalTransGestureToRecents(
            View taskView,
            Point realSize,
            RectF taskViewRect,
            float targetScale) {
        if (taskView == null || taskViewRect == null) {
            return 0;
        }

        final float tL = taskViewRect.top;
        float pivot = taskView.getPivotY();
        if (Float.compare(targetScale, 0) <= 0) {
            targetScale = 1;
        }
        float scale = Float.compare(targetScale, 1 / LayoutUtils.getLandScale()) < 0 ? targetScale : 1;
        return tL - (pivot - pivot * scale)
                - (taskView.getPaddingTop() + LayoutUtils.getTaskHeaderHeight()) * scale;
    }

    /**
     * Converts a window's position on the display into a proportional offset in page space. Mode 2
     * gives a horizontal offset, mode 1 a vertical one, and any other mode gives (0, 0). Example
     * in mode 2: page width 540, taskRect.left 540, display width 1080 gives translateX 270. A
     * divider in mode 2 reads taskRect.top against the display width.
     */
    @Override
    public PointF calculateTranslateForMultiWindow(@Nullable Point pageSize, @Nullable Rect taskRect,
            @Nullable Point displaySize, int applicationMode, boolean isDivider) {
        if (pageSize == null || taskRect == null || displaySize == null) {
            return new PointF(0, 0);
        }

        float translateX = 0;
        float translateY = 0;
        int spaceForDivider = pageSize.x;
        int spaceForTaskHeight = pageSize.y;
        if (applicationMode == 2) {
            if (isDivider) {
                translateX = spaceForDivider * ((float) taskRect.top / displaySize.x);
            } else {
                translateX = spaceForDivider * ((float) taskRect.left / displaySize.x);
            }
        } else if (applicationMode == 1) {
            final float statusBarHeight = BaseActivity.getStatusBarHeight();
            // When LayoutUtils.isSecondaryOfTopAndBottom holds, the status bar height is the
            // reference top; otherwise the task's own top is, so a non-divider task then gets
            // translateY 0. Example: status bar 100, top 1100, display height 2000, page height
            // 1000 gives 1000 / 1900 × 1000 ≈ 526.
            final float tempTop = LayoutUtils.isSecondaryOfTopAndBottom(taskRect, true) ? statusBarHeight
                    : taskRect.top;
            float translateTop = 0;
            float heightFromTheEndOfDevice = displaySize.y;
            if (isDivider) {
                translateTop = taskRect.left;
                heightFromTheEndOfDevice = displaySize.y;
            } else {
                translateTop = taskRect.top - tempTop;
                heightFromTheEndOfDevice = displaySize.y - tempTop;
            }
            translateY = spaceForTaskHeight * (translateTop / heightFromTheEndOfDevice);
        }
        return new PointF(translateX, translateY);
    }

    /**
     * Returns the y entry of a two-element location; any other array, or null, gives 0.
     */
    @Override
    public float getLocationTopPoint4Snapshot(int[] location, Point realSize) {
        return location != null && location.length == 2 ? location[1] : 0;
    }

    /**
     * Copies only the translate entries (indices 2 and 5) and scale entries (0 and 4) of the 3×3
     * matrix into the view, so skew and perspective entries have no effect.
     */
    @Override
    public void applyTransAndScale4Snapshot(View view, Matrix matrix, Point pivot) {
        if (view == null || matrix == null) {
            return;
        }

        float[] values = new float[9];
        matrix.getValues(values);
        view.setTranslationX(values[2]);
        view.setTranslationY(values[5]);
        view.setScaleX(values[0]);
        view.setScaleY(values[4]);
    }

    /**
     * The rect's four fields are used as margin widths, not as edge coordinates.
     */
    @Override
    public void setMargins(ViewGroup.MarginLayoutParams params, Rect taskRect) {
        if (params == null || taskRect == null) {
            return;
        }
        params.setMargins(taskRect.left, taskRect.top, taskRect.right, taskRect.bottom);
    }

    @Override
    public int getRectTop(Rect rect) {
        return rect.top;
    }

    @Override
    public int getRectBottom(Rect rect) {
        return rect.bottom;
    }

    /**
     * Needs at least two entries in disappearedTasksOut and reads only index 1; otherwise returns
     * 0. As a side effect it moves the view's pivot to horizontal centre and y = maxDeltaY -
     * out[1]. Example: out[1] 500, moveLimitedY 200, maxDeltaY 1500 gives pivotY 1000 and a result
     * of 300 - 100 + 600 = 800.
     */
    @Override
    public float calculateMaxActorDeltaY(int moveLimitedY, View recentsView,
            float maxDeltaY, int[] disappearedTasksOut) {
        if (recentsView == null || disappearedTasksOut == null || disappearedTasksOut.length <= 1) {
            return 0;
        }
        int extraMaxDelta = disappearedTasksOut[1] - moveLimitedY;
        recentsView.setPivotX(recentsView.getWidth() >> 1);
        recentsView.setPivotY(maxDeltaY - disappearedTasksOut[1]);
        return extraMaxDelta - 100 + recentsView.getPivotY() * 0.6F;
    }

    /**
     * Anchors the button bottom-centre and clears the other three margins.
     */
    @Override
    public void setActionButtonLayoutParams(FrameLayout.LayoutParams layoutParams, int actionBottomMargin) {
        layoutParams.setMargins(0, 0, 0, actionBottomMargin);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Builds a cell-sized rect whose origin is screenSize shifted horizontally by factor ×
     * (leftMargin + cell width). Even indices give index / 2 - 1 and odd ones index / 2, so index
     * 0 maps to -1, indices 1 and 2 to 0, and 3 and 4 to 1. Example: index 3, margin 20, width
     * 300, screenSize.x 100 gives left 420 and right 720.
     */
    @Override
    public Rect calMaxRect4MultiRow(@Nullable Point screenSize, @Nullable Point cellSize, int realPageIndex,
            int leftMargin) {
        if (screenSize == null || cellSize == null) {
            return new Rect();
        }
        int width = cellSize.x;
        int height = cellSize.y;
        int factor = realPageIndex % 2 == 0 ? realPageIndex / 2 - 1 : realPageIndex / 2;
        int deltaX = factor * (leftMargin + width);
        int left = screenSize.x + deltaX;
        int top = screenSize.y;
        return new Rect(left, top, width + left, height + top);
    }

    /**
     * dx is -cellSize.y × (fullScreenSize.x + position.x) and dy is cellSize.x × (fullScreenSize.y
     * + position.y). Example: cell (2, 3), full (1, 1), position (0, 1) shifts by (-3, 4). Any
     * null argument leaves the rect as it is.
     */
    @Override
    public void offsetMaxRect4MultiRow(@Nullable Rect rect, @Nullable Point fullScreenSize, @Nullable Point cellSize,
            @Nullable Point position) {
        if (rect == null || fullScreenSize == null || cellSize == null || position == null) {
            return;
        }

        rect.offset(-cellSize.y * (fullScreenSize.x + position.x),
                cellSize.x * (fullScreenSize.y + position.y));
    }

    /**
     * Copies the rect, moves it left by scrollX and lowers only its top by the header height, so
     * the snapshot loses the header's height while keeping its bottom edge.
     */
    @Override
    public Rect getSnapshotRectByTaskViewRect(Rect rect, int scrollX, int scrollY) {
        if (rect == null) {
            return new Rect();
        }
        Rect snapshotRect = new Rect(rect);
        snapshotRect.offset(-scrollX, 0);
        snapshotRect.top = rect.top + LayoutUtils.getTaskHeaderHeight();
        return snapshotRect;
    }

    @Override
    public PointF calTransFromValue4SingleToDoubleAnim(@Nullable Rect tempRect, @Nullable Point realSize,
            @Nullable RecentsView pagedView, float transFromFactor) {
        if (tempRect == null || realSize == null || pagedView == null) {
            return new PointF();
        }
        // If the rect reaches the screen's right edge the start x is its left, otherwise its right
        // minus transFromFactor; adding the current scrollX puts the value in scrolled content
        // coordinates.
        float transFromLeft =
                tempRect.right == realSize.x ? tempRect.left + pagedView.getScrollX()
                        : tempRect.right - transFromFactor + pagedView.getScrollX();
        return new PointF(transFromLeft, tempRect.top);
    }

    @Override
    public PointF calTransToValue4SingleToDoubleAnim(@Nullable Rect tempRect) {
        if (tempRect == null) {
            return new PointF();
        }
        // The end point is the rect's top-left, lowered by the header so it aligns with the
        // snapshot rather than the header.
        return new PointF(tempRect.left, tempRect.top + LayoutUtils.getTaskHeaderHeight());
    }

    /**
     * Each value is the size-to-reference ratio minus 1, with the header height taken off the
     * vertical reference. Example: width 1200 against 600 gives 1. The division is float, so a
     * zero divisor yields infinity or NaN instead of throwing.
     */
    @Override
    public PointF calInitScale4SingleToDoubleAnim(float actualWidth, float actualHeight,
            float actualScaleX,
            float actualScaleY) {
        float preScaleX = actualWidth / actualScaleX - 1;
        float preScaleY = actualHeight / (actualScaleY - LayoutUtils.getTaskHeaderHeight()) - 1;
        return new PointF(preScaleX, preScaleY);
    }

    @Override
    public int calPageScrollY(int pageIndex, @Nullable Point screenSize,
            @Nullable RecentsView pagedView,
            int taskViewOffsetY) {
        if (pagedView == null) {
            return 0;
        }

        // Odd pages scroll to the view's top padding; even pages, including page 0, scroll to the
        // bottom of its temp rect plus the offset, or to 0 if it has none.
        boolean isOddNumber = (pageIndex & 1) == 1;
        if (isOddNumber) {
            return pagedView.getPaddingTop();
        } else {
            if (pagedView.getTempRect() == null) {
                return 0;
            }
            return pagedView.getTempRect().bottom + taskViewOffsetY;
        }
    }

    /**
     * Does nothing unless the layout params are RelativeLayout params. Each call installs a new
     * DeviceLayoutManager, drops the top, left and right parent alignments, then re-adds top
     * alignment with full width.
     */
    @Override
    public void updateDeviceRecyclerView(RecyclerView recyclerDevices) {
        if (!(recyclerDevices.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerDevices.getLayoutParams();
        DeviceLayoutManager manager = new DeviceLayoutManager(recyclerDevices.getContext(), false,
                DeviceLayoutConfig.getInstance());
        recyclerDevices.setLayoutManager(manager);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        recyclerDevices.setLayoutParams(params);
    }

    /**
     * Rotation is 0 here and the pivot is the top-left corner; X translation is reset and Y set to
     * the given value.
     */
    @Override
    public void updateBubbleTipsView(FrameLayout bubbleView, int translationY) {
        bubbleView.setPivotX(0);
        bubbleView.setPivotY(0);
        bubbleView.setRotation(getDegreesRotated());
        final Point size = CellNumCalculator.getScreenSize(bubbleView.getContext());
        updatePointSize(size);
        bubbleView.setTranslationX(0);
        bubbleView.setTranslationY(translationY);
        bubbleView.requestLayout();
    }

    /**
     * Same treatment as the bubble tips view: zero rotation about the top-left pivot, X reset and
     * Y set to the given translation.
     */
    @Override
    public void updateDeviceSearchTips(TextView deviceSearchTips, int searchTipsTranslationYWhenInDevices) {
        deviceSearchTips.setRotation(getDegreesRotated());
        deviceSearchTips.setPivotX(0);
        deviceSearchTips.setPivotY(0);
        final Point size = CellNumCalculator.getScreenSize(deviceSearchTips.getContext());
        updatePointSize(size);
        deviceSearchTips.setTranslationX(0);
        deviceSearchTips.setTranslationY(searchTipsTranslationYWhenInDevices);
        deviceSearchTips.requestLayout();
    }

    @Override
    public Point transitionLeftTopPivotToPortrait(Point leftTop) {
        // The layout is already portrait, so the pivot is the origin.
        return new Point(0, 0);
    }

    @Override
    public PointF transitionTransToPortrait(PointF translate) {
        // Returns the same PointF object, so later changes by the caller also affect the argument.
        return translate;
    }

    @Override
    public void transFormMotionEvent(MotionEvent ev, int startX, int left) {
        // Touch coordinates already match portrait layout, so the event is left unchanged.
        return;
    }

    @Override
    public float getFloatFgDeltaTransX(View floatViewFg, float transX) {
        if (floatViewFg == null) {
            Logger.err("PortraitPagedViewHandler",
                    "failed to getFloatFgDeltaTransX, floatViewFg invalid");
            return 0;
        }
        // Returns -left × (1 - transX); example: left 200, transX 0.5 gives -100. A null view is
        // logged and gives 0.
        return -floatViewFg.getLeft() * (1 - transX);
    }

    @Override
    public float getFloatFgDeltaTransY(View floatViewFg, float transY) {
        if (floatViewFg == null) {
            Logger.err("PortraitPagedViewHandler",
                    "failed to getFloatFgDeltaTransY, floatViewFg invalid");
            return 0;
        }
        // Vertical counterpart: -top × (1 - transY).
        return -floatViewFg.getTop() * (1 - transY);
    }

    @Override
    public PointF getFloatFgTransPoint(RtFloatView floatView) {
        // The offset is the foreground's recorded original position, taken from the
        // RtFloatViewUtils instance, minus the float view's initial position; a missing view or
        // position is logged and gives (0, 0).
        RectF curPosition = RtFloatViewUtils.getInstance().getFgOriginalPosition();
        if (floatView == null || curPosition == null || floatView.getInitPosition() == null) {
            Logger.err("PortraitPagedViewHandler",
                    "failed to getFloatFgTransPoint, floatViewFg invalid");
            return new PointF();
        }
        RectF initPostion = floatView.getInitPosition();
        return new PointF(curPosition.left - initPostion.left, curPosition.top - initPostion.top);
    }

    @Override
    public float getDegreesRotated() {
        return 0;
    }

    @Override
    public float calculateMaxDelta(float maxDeltaY, Context activity) {
        return maxDeltaY;
    }

    /**
     * The portrait handler passes drag displacement, pivot coefficient and drag-start flag through
     * unchanged, with no sign flip.
     */
    @Override
    public float getTaskDragDirection(float displacementPrimary) {
        return displacementPrimary;
    }

    @Override
    public float getTaskDragPivotCoeffY(float mRtl) {
        return mRtl;
    }

    @Override
    public boolean isDragStartDirectionGoingUp(boolean mTouchedOverviewPanel) {
        return mTouchedOverviewPanel;
    }

    @Override
    public int getTaskLayoutDirection(boolean taskLayoutRtl) {
        return 1;
    }

    @Override
    public int getTaskSpacing(int taskSpacing) {
        return taskSpacing;
    }

    @Override
    public int getOrientation() {
        return 0;
    }

    @Override
    public int getLayoutGravity() {
        return Gravity.TOP;
    }

    /**
     * Callers pass the horizontal-case value first, so portrait returns m1 from each overload.
     */
    @Override
    public float getPrimaryValue(float m1, float m2) {
        return m1;
    }

    @Override
    public int getPrimaryValue(int m1, int m2) {
        return m1;
    }

    @Override
    public <T> T getPrimaryValue(T m1, T m2) {
        return m1;
    }

    /**
     * Portrait returns the vertical-case value, m2, from each overload.
     */
    @Override
    public float getSecondaryValue(float m1, float m2) {
        return m2;
    }

    @Override
    public int getSecondaryValue(int m1, int m2) {
        return m2;
    }

    @Override
    public <T> T getSecondaryValue(T m1, T m2) {
        return m2;
    }

    @Override
    public int getTaskRotationFactor() {
        return 1;
    }

    /**
     * x is at index 0 and y at index 1 of a two-element location array, matching
     * getLocationTopPoint4Snapshot, which reads index 1.
     */
    @Override
    public int getLocationIndexX() {
        return 0;
    }

    @Override
    public int getLocationIndexY() {
        return 1;
    }

    @Override
    public boolean isLayoutNaturalToLauncher() {
        return true;
    }

    @Override
    public boolean isStatusRightWhenLand() {
        return false;
    }

    @Override
    public int getRotation() {
        return 0;
    }
}
