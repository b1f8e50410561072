/*
 * Converts the landscape paged-view geometry of the parent handler for a screen turned the other
 * way, reported as 270 degrees, by swapping axes and flipping signs. The same recents and launcher
 * code can then drive task layout, snapshots, drag gestures, floating views and touch input
 * without knowing the rotation. Most methods are stateless conversions: they read a View, Rect,
 * Point or Matrix and either return a new value or write the converted value back into the
 * argument. Many take the long screen side as max(x, y) of the device size, so they give the same
 * result however that point is ordered. Where a method checks for null input, it returns an empty
 * or zero result.
 */
package com.huawei.android.launcher.touch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.views.RtFloatView;

/**
 * Declares no fields of its own; each override reads only its arguments and static layout helpers.
 */
public class SeascapePagedViewHandler extends LandscapePagedViewHandler {
    @Override
    public void setPivotTranslation(View targetView, float translation) {
        // The primary axis of this rotated layout is X, so the pivot translation is written to
        // translationX.
        targetView.setTranslationX(translation);
    }

    @Override
    public int getPaddingStart(View header) {
        // Start and end padding come from the bottom and top edges because the view's vertical
        // axis is the paged axis here.
        return header.getPaddingBottom();
    }

    @Override
    public int getPaddingEnd(View header) {
        return header.getPaddingTop();
    }

    @Override
    public void setPivotRotation(View taskView, float rotation) {
        // Negating the angle makes the tilt mirror the parent's direction for this rotation.
        taskView.setRotationY(-rotation);
    }

    @Override
    public ChildBounds getChildBounds(View child, int secondaryLocation, int primaryLocation,
        boolean layout) {
        // Lays the child out from (primaryLocation, secondaryLocation), header height plus task
        // width wide and task height tall; with secondary 100 and height 500 the bottom is 600.
        // The bounds are computed even when layout is false or child is null, and the returned
        // ChildBounds carries the negated height, e.g. -500.
        int height = LayoutUtils.getTaskHeight();
        int bottom = secondaryLocation + height;
        int right = LayoutUtils.getTaskHeaderHeight() + LayoutUtils.getTaskWidth();
        if (layout && child != null) {
            child.layout(primaryLocation, secondaryLocation, right + primaryLocation, bottom);
        }
        return new ChildBounds(-height);
    }

    @Override
    public void setPaddingValues(View taskView, Rect positionRect, Rect taskInsets, int taskMargin,
        Point deviceProfile) {
        // The long side feeds the bottom padding and the short side feeds the right padding. For
        // example, long side 2340, positionRect.bottom 2000 and inset bottom 40 give bottom
        // padding 300.
        int deviceHeight = Math.max(deviceProfile.x, deviceProfile.y);
        int width = Math.min(deviceProfile.x, deviceProfile.y);
        int rightTop = (int) (width * LayoutUtils.getBottomScale()) + taskMargin;
        rightTop -= (int) LayoutUtils.getTaskViewOffsetY();
        // The header height is removed from the left padding along with the right inset, so the
        // header sits inside the padded area.
        int left = positionRect.left - LayoutUtils.getTaskHeaderHeight() - taskInsets.right;
        int top = positionRect.top - taskInsets.top;
        int right = rightTop;
        int bottom = deviceHeight - positionRect.bottom - taskInsets.bottom;
        taskView.setPadding(left, top, right, bottom);
    }

    @Override
    public int getPrimaryScroll(View recentsView) {
        // Scrolling runs along Y and is negated, so a larger scrollY yields a smaller primary
        // scroll.
        return -recentsView.getScrollY();
    }

    @Override
    public PointF calculatePivotPoint(View child, Rect logicalRect, int headerHeight) {
        if (child == null || logicalRect == null) {
            return new PointF();
        }
        // The short side acts as the width and the long side as the height. Each centre is the
        // midpoint between the two inner edges; e.g. short side 1000, left 100, header 50, right
        // 100 and no padding give centerX (150 + 900) / 2 = 525.
        int paddingHeight = Math.min(child.getWidth(), child.getHeight());
        int currentHeight = Math.max(child.getWidth(), child.getHeight());
        float centerX = (logicalRect.left + child.getPaddingLeft() + headerHeight + (paddingHeight
                - logicalRect.right - child.getPaddingRight())) / 2.0f;
        float centerY = (logicalRect.bottom + child.getPaddingBottom() + (currentHeight
                - logicalRect.top - child.getPaddingTop())) / 2.0f;
        return new PointF(centerX, centerY);
    }

    @Override
    public float calculateTaskDismissOffset(View taskView, int taskId, int currentPanelOffset) {
        // Maps the point (currentPanelOffset, 0) through the view's matrix and returns its Y,
        // because a horizontal panel offset lands on the Y axis once rotated; an identity matrix
        // therefore returns 0.
        float[] downPos = new float[2];
        downPos[1] = 0.0f;
        downPos[0] = currentPanelOffset;
        final float[] outVector = new float[2];
        taskView.getMatrix().mapPoints(outVector, downPos);
        return outVector[1];
    }

    @Override
    public void transitionRectToPortrait(Rect outRect, Point deviceProfile) {
        if (outRect == null || deviceProfile == null) {
            return;
        }
        // rotate to portrait
        int newTop = Math.max(deviceProfile.x, deviceProfile.y);
        // Rotates in place, swapping width and height: (100,200,400,700) with long side 2340 gives
        // bottom 700, top 1940 and right 2240, then set(200,1940,700,2240), a 500 by 300 rect.
        int bottom = outRect.top + outRect.height();
        int top = newTop - outRect.right;
        int right = top + outRect.width();
        outRect.set(outRect.top, top, bottom, right);
    }

    @Override
    public void transitionRectToPortrait(RectF outRect, Point deviceProfile) {
        if (outRect == null || deviceProfile == null) {
            return;
        }
        // Same arithmetic as the Rect overload, kept in floats so no rounding occurs.
        float newTop = Math.max(deviceProfile.x, deviceProfile.y);
        float bottom = outRect.top + outRect.height();
        float top = newTop - outRect.right;
        float right = top + outRect.width();
        outRect.set(outRect.top, top, bottom, right);
    }

    @Override
    public void transitionRectToLandscape(Rect outRect, Point deviceProfile) {
        if (outRect == null || deviceProfile == null) {
            return;
        }
        // Inverse of the portrait conversion: (200,1940,700,2240) with long side 2340 gives left
        // 100, right 400, top 200 and bottom 700, which restores (100,200,400,700).
        int deviceHeight = Math.max(deviceProfile.x, deviceProfile.y);
        int left = deviceHeight - outRect.bottom;
        int right = deviceHeight - outRect.top;
        int top = outRect.left;
        int bottom = top + outRect.width();

        outRect.set(left, top, right, bottom);
    }

    @Override
    public void transitionRectToLandscape(RectF outRect, Point deviceProfile) {
        if (outRect == null || deviceProfile == null) {
            return;
        }
        // Float version of the same mapping, without rounding.
        float deviceHeight = Math.max(deviceProfile.x, deviceProfile.y);
        float left = deviceHeight - outRect.bottom;
        float right = deviceHeight - outRect.top;
        float top = outRect.left;
        float bottom = top + outRect.width();

        outRect.set(left, top, right, bottom);
    }

    @Override
    public void offsetTargetRect(Rect targetRect, int offsetX, int offsetY) {
        if (targetRect == null) {
            return;
        }
        // offset to portrait
        targetRect.offset(offsetY, offsetX);
    }

    @Override
    public float calculateVerticalTransGestureToRecents(View header, Point deviceProfile,
        RectF taskViewRect, float progress) {
        if (header == null || deviceProfile == null || taskViewRect == null) {
            return 0;
        }
        // Returns taskViewRect.top minus the shrink of the pivot distance and minus the scaled
        // left padding and header. Progress of zero or less counts as 1, and the scale follows
        // progress only while it stays below 1 / landScale. For example, pivotX 400, scale 0.5,
        // padding 20 and header 60 give top - 200 - 40.
        float targetTargetRect = taskViewRect.top;
        Point point = new Point(deviceProfile);
        updatePointSize(point);
        float centerY = header.getPivotX();
        float progressValue = Float.compare(progress, 0) > 0 ? progress : 1.0f;
        float scale = 1.0f;
        if (Float.compare(progressValue, 1 / LayoutUtils.getLandScale()) < 0) {
            scale = progressValue;
        }
        float deltaY = centerY - centerY * scale;
        float paddingTop = header.getPaddingLeft();
        float headerTop = LayoutUtils.getTaskHeaderHeight();
        float actualPaddingHeight = (paddingTop + headerTop) * scale;

        return targetTargetRect - deltaY - actualPaddingHeight;
    }

    @Override
    public PointF calculateTranslateForMultiWindow(Point taskViewHeight, Rect parentRect,
        Point deviceProfile, int taskViewWidth, boolean dropAtRight) {
        if (taskViewHeight == null || parentRect == null || deviceProfile == null) {
            return new PointF(0, 0);
        }
        // Y shift is the dragged height times the share of the long side beyond the drop edge,
        // using the right edge when dropping at the right and the bottom edge otherwise. Height
        // 800, long side 2000 and right 1500 give 800 * 500 / 2000 = 200; X is always 0.
        float rawDraggedViewHeight = taskViewHeight.y;
        int deviceLength = Math.max(deviceProfile.x, deviceProfile.y);
        float deltaY;

        if (dropAtRight) {
            deltaY = rawDraggedViewHeight * (deviceLength - parentRect.right);
            deltaY /= deviceLength;
        } else {
            deltaY = rawDraggedViewHeight * (deviceLength - parentRect.bottom);
            deltaY /= deviceLength;
        }
        return new PointF(0, deltaY);
    }

    @Override
    public float getDegreesRotated() {
        return 270;
    }

    @Override
    public int getLayoutGravity() {
        return Gravity.LEFT;
    }

    @Override
    public int getOrientation() {
        return Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public int getRotation() {
        return 3;
    }

    @Override
    public int getRectTop(Rect rect) {
        // Top and bottom are read from left and right because the axes are swapped in this
        // rotation.
        return rect.left;
    }

    @Override
    public int getRectBottom(Rect rect) {
        return rect.right;
    }

    @Override
    public float calculateMaxDelta(float defaultMaxDelta, Context context) {
        return defaultMaxDelta;
    }

    @Override
    public float calculateMaxActorDeltaY(int windowHeight, View child, float maxScrollX,
        int[] iconLocation) {
        if (child == null || iconLocation == null || iconLocation.length <= 0) {
            return 0f;
        }
        // Sets the child's pivot to (maxScrollX - icon X, half the height) before returning, and
        // the result depends on that new pivotX. Icon X 900, windowHeight 600 and maxScrollX 1400
        // give 300 - 100 + 500 * 0.6 = 500. The shift halves the int height, rounding down.
        int roundWidth = iconLocation[0] - windowHeight;
        float height = child.getHeight() >> 1;
        float width = maxScrollX - iconLocation[0];
        child.setPivotX(width);
        child.setPivotY(height);

        return roundWidth - 100.0f + child.getPivotX() * 0.6f;
    }

    @Override
    public void setMargins(ViewGroup.MarginLayoutParams lp, Rect rect) {
        if (lp == null || rect == null) {
            return;
        }
        // Margins are applied rotated: rect.top becomes the left margin, right the top, bottom the
        // right and left the bottom.
        lp.setMargins(rect.top, rect.right, rect.bottom, rect.left);
    }

    @Override
    public boolean isStatusRightWhenLand() {
        return true;
    }

    @Override
    public float getLocationTopPoint4Snapshot(int[] location, Point deviceProfile) {
        float locationTopPoint = 0;
        // The location must hold exactly two values, or 0 is returned; the X coordinate then
        // serves as the top.
        if (location == null || location.length != 2) {
            return locationTopPoint;
        }
        locationTopPoint = location[0];
        return locationTopPoint;
    }

    @Override
    public void applyTransAndScale4Snapshot(View snapshotView, Matrix matrix, Point deviceProfile) {
        if (snapshotView == null || matrix == null) {
            return;
        }
        // Matrix values use the Android order: index 0 scale X, 2 translate X, 4 scale Y, 5
        // translate Y. The view's X translation takes the matrix Y translation, its Y translation
        // becomes the long side minus the matrix X translation, and the two scales swap.
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float snapshotTransX = matrixValues[2];
        int deviceHeight = Math.max(deviceProfile.x, deviceProfile.y);
        float tempSnapshotTransX = deviceHeight - snapshotTransX;
        float snapshotTransY = tempSnapshotTransX;
        float transX = matrixValues[5];
        float scaleX = matrixValues[4];
        snapshotView.setTranslationX(transX);
        snapshotView.setTranslationY(snapshotTransY);
        snapshotView.setScaleX(scaleX);
        snapshotView.setScaleY(matrixValues[0]);
    }

    @Override
    public Rect getSnapshotRectByTaskViewRect(Rect taskViewRect, int headerY, int headerHeight) {
        if (taskViewRect == null) {
            return new Rect();
        }
        // Copies the task rect, shifts it up by headerHeight, then moves only the left edge right
        // by the task header height. For (0,100,300,600) with headerHeight 40 this gives (header,
        // 60, 300, 560).
        Rect snapshotRect = new Rect(taskViewRect);
        snapshotRect.offset(0, -headerHeight);

        snapshotRect.left = taskViewRect.left + LayoutUtils.getTaskHeaderHeight();
        return snapshotRect;
    }

    @Override
    public PointF calTransToValue4SingleToDoubleAnim(Rect curTaskViewRect) {
        if (curTaskViewRect == null) {
            return new PointF();
        }
        // X is the rect's left edge past the task header, and Y is its top.
        float calculateMaxDelta = curTaskViewRect.left + LayoutUtils.getTaskHeaderHeight();
        float location = curTaskViewRect.top;
        return new PointF(calculateMaxDelta, location);
    }

    @Override
    public int calPageScrollY(int pageIndex, Point deviceProfile, RecentsView recentsView,
        int rowSpacing) {
        if (recentsView == null) {
            return 0;
        }
        // Odd page indices scroll to the recents view's left padding. Even ones use rowSpacing
        // plus the right edge of its temp rect, or 0 when that rect or deviceProfile is null.
        if ((pageIndex & 1) == 1) {
            return recentsView.getPaddingLeft();
        }
        int scrollY = 0;
        if (recentsView.getTempRect() != null && deviceProfile != null) {
            scrollY = rowSpacing + recentsView.getTempRect().right;
        }
        return scrollY;
    }

    @Override
    public Rect calMaxRect4MultiRow(Point maxPanelSize, Point spacing, int taskCount,
        int rowSpacing) {
        if (maxPanelSize == null || spacing == null) {
            return new Rect();
        }
        // brandingWidth counts row steps: an even taskCount gives n/2 - 1 and an odd one gives
        // n/2, rounded down. With 6 tasks, spacing.y 500 and rowSpacing 20, the top rises by 2 *
        // 520 = 1040. Zero tasks give -1, which moves the top down by one step.
        int maxWidth = spacing.y;
        int brandingWidth = (taskCount % 2 == 0) ? (taskCount / 2) - 1
            : taskCount / 2;
        int width = maxWidth + rowSpacing;
        int offsetWidth = brandingWidth * width;
        int bestLeft = maxPanelSize.x - LayoutUtils.getTaskHeaderHeight();
        int bestTop = maxPanelSize.y - offsetWidth;
        int bestRight = spacing.x + bestLeft;
        int bestBottom  = maxWidth + bestTop;
        return new Rect(bestLeft, bestTop, bestRight, bestBottom);
    }

    @Override
    public void offsetMaxRect4MultiRow(Rect targetRect, Point maxRect, Point spacing, Point snap) {
        if (targetRect == null || maxRect == null || spacing == null || snap == null) {
            return;
        }
        // Snap components are crossed: the X offset is spacing.x times (snap.y + maxRect.x), and
        // the Y offset is spacing.y times (snap.x + maxRect.y).
        int topX = snap.y + maxRect.x;
        int topY = snap.x + maxRect.y;
        targetRect.offset(spacing.x * topX, spacing.y * topY);
    }

    @Override
    public void setActionButtonLayoutParams(FrameLayout.LayoutParams iconParams, int iconMargin) {
        // Puts the icon at the right end, vertically centred, with only a right margin.
        iconParams.setMargins(0, 0, iconMargin, 0);
        iconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    }

    @Override
    public void updateDeviceRecyclerView(RecyclerView view) {
        // Returns without changes unless the list sits in a RelativeLayout, because the rules
        // below exist only on those params.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) params;
        final LinearLayoutManager dlayoutManager = new LinearLayoutManager(view.getContext());
        dlayoutManager.setOrientation(getPrimaryValue(
                LinearLayoutManager.HORIZONTAL, LinearLayoutManager.VERTICAL));
        view.setLayoutManager(dlayoutManager);
        // Clears the top alignment along with left and right before adding top back alone, leaving
        // the list pinned only to the parent's top edge with wrap-content size.
        layoutParam.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParam.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.setLayoutParams(layoutParam);
    }

    @Override
    public void updateBubbleTipsView(FrameLayout rightBubbleTips, int screenHeight) {
        // Pivot at the top-left corner makes the 270-degree rotation turn about that corner; the
        // translations then move the rotated view to the screen-size Y and to screenHeight on X.
        rightBubbleTips.setPivotX(0f);
        rightBubbleTips.setPivotY(0f);
        rightBubbleTips.setRotation(getDegreesRotated());
        Point outScreenSize = CellNumCalculator.getScreenSize(rightBubbleTips.getContext());
        updatePointSize(outScreenSize);
        rightBubbleTips.setTranslationY(outScreenSize.y);
        rightBubbleTips.setTranslationX(screenHeight);
        rightBubbleTips.requestLayout();
    }

    @Override
    public void updateDeviceSearchTips(TextView deviceSearchTips, int screenHeight) {
        // Same rotation about the top-left corner, but the Y translation is the average of the two
        // screen dimensions.
        deviceSearchTips.setRotation(getDegreesRotated());
        deviceSearchTips.setPivotX(0f);
        deviceSearchTips.setPivotY(0f);
        Point deviceScreenSize = CellNumCalculator.getScreenSize(deviceSearchTips.getContext());
        updatePointSize(deviceScreenSize);
        deviceSearchTips.setTranslationY((deviceScreenSize.x + deviceScreenSize.y) / 2.0f);
        deviceSearchTips.setTranslationX(screenHeight);
        deviceSearchTips.requestLayout();
    }

    @Override
    public void transitionMatrixToPortrait(Matrix matrix) {
        if (matrix == null) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        // Swaps the axes: the new X translation is the old Y, the new Y translation is the negated
        // old X, and the two scales swap. Translation (30, 80) becomes (80, -30); skew values are
        // left unchanged.
        float translationY = values[Matrix.MTRANS_Y];
        values[Matrix.MTRANS_Y] = -values[Matrix.MTRANS_X];
        float scaleY = values[Matrix.MSCALE_Y];
        values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
        values[Matrix.MTRANS_X] = translationY;
        values[Matrix.MSCALE_X] = scaleY;
        matrix.setValues(values);
    }

    @Override
    public Point transitionLeftTopPivotToPortrait(Point point) {
        // The pivot moves to (0, long side), the bottom-left corner of the portrait frame.
        int height = Math.max(point.x, point.y);
        return new Point(0, height);
    }

    @Override
    public PointF transitionTransToPortrait(PointF trans) {
        // Maps (x, y) to (y, -x), e.g. (30, 80) to (80, -30), matching the matrix conversion
        // above.
        return new PointF(trans.y, -trans.x);
    }

    @Override
    public int getTaskLayoutDirection(boolean isRtl) {
        // Right-to-left gives 1 and left-to-right gives -1, the reverse of the usual sign.
        return isRtl ? 1 : -1;
    }

    @Override
    public int getTaskRotationFactor() {
        return -1;
    }

    @Override
    public int getTaskSpacing(int pageSpacing) {
        // Spacing is negated so tasks step in the opposite direction along the rotated axis.
        return -pageSpacing;
    }

    @Override
    public float getTaskDragDirection(float deltaX) {
        return deltaX;
    }

    @Override
    public boolean isDragStartDirectionGoingUp(boolean isStaggeredTask) {
        // A drag starts going up only for non-staggered tasks.
        return !isStaggeredTask;
    }

    @Override
    public float getTaskDragPivotCoeffY(float taskListDim) {
        return taskListDim;
    }

    @Override
    public float getFloatFgDeltaTransX(View floatViewFg, float ratio) {
        if (floatViewFg == null) {
            Logger.err("SeascapePagedViewHandler", "failed to getFloatFgDeltaTransX, "
                + "floatviewfg invalid");
            return 0f;
        }
        // The delta starts at -left and reaches 0 at ratio 1; left 200 at ratio 0.25 gives -150.
        float startTargetDeltaX = -floatViewFg.getLeft();
        return startTargetDeltaX * (1 - ratio);
    }

    @Override
    public float getFloatFgDeltaTransY(View floatViewFg, float ratio) {
        if (floatViewFg == null) {
            Logger.err("SeascapePagedViewHandler", "failed to getFloatFgDeltaTransY, "
                + "floatviewfg invalid");
            return 0f;
        }
        Point deviceProfile = CellNumCalculator.getScreenSize(floatViewFg.getContext());
        // Measures from the view's bottom to the screen size Y; screen Y 2340, bottom 2000 and
        // ratio 0.5 give 170.
        float startTargetDeltaY = deviceProfile.y - floatViewFg.getBottom();
        return startTargetDeltaY * (1 - ratio);
    }

    @Override
    public PointF getFloatFgTransPoint(RtFloatView floatViewFg) {
        // The original position is fetched before the null checks, and either it or a missing init
        // position yields an empty point.
        RectF originPosition = RtFloatViewUtils.getInstance().getFgOriginalPosition();

        if (floatViewFg == null || originPosition == null || floatViewFg.getInitPosition() == null) {
            Logger.err("SeascapePagedViewHandler", "failed to getFloatFgTransPoint, "
                + "floatviewfg invalid");
            return new PointF();
        }

        RectF initPosition = floatViewFg.getInitPosition();
        // Aligns left edges and bottom edges, which stand for the start and top of the rotated
        // frame.
        float startTransX = originPosition.left - initPosition.left;
        float startTransY = originPosition.bottom - initPosition.bottom;
        return new PointF(startTransX, startTransY);
    }

    @Override
    public void transFormMotionEvent(MotionEvent event, int rotation, int screenHeight) {
        if (event == null) {
            return;
        }
        // Rotates raw coordinates: new X is raw Y and new Y is screenHeight minus raw X, so raw
        // (100, 500) with height 2340 becomes (500, 2240).
        float oldX = event.getRawX();
        float oldY = event.getRawY();
        float newX = oldY;
        float newY = screenHeight - oldX;
        event.setLocation(newX, newY);
    }
}
