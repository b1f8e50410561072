/*
 * Maps a paged view's scrolling axis onto the vertical screen axis for a layout turned 90 degrees,
 * so shared paging and recents code can stay axis-neutral. Simple getters and setters swap x and
 * y, or top and left. The geometry helpers convert rects, points, matrices and motion events
 * between landscape and portrait coordinates. The remaining methods place task views, pivots,
 * snapshots and tip views from sizes held in LayoutUtils. The class keeps no mutable state, but
 * updatePointSize rewrites the Point it is given, and several methods call it on their caller's
 * Point.
 */
package com.huawei.android.launcher.touch;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.views.RtFloatView;

/**
 * Besides the log tag it has no fields, so every result depends only on the arguments and on
 * static values read from LayoutUtils and the other helpers.
 */
public class LandscapePagedViewHandler implements PagedOrientationHandler {
    private static final String TAG = "LandscapePagedViewHandler";

    @Override
    public float getPrimaryDirection(MotionEvent ev, int pointerIndex) {
        // The paging axis is vertical here, so the primary coordinate is the event's y and the
        // secondary one is its x.
        return ev.getY(pointerIndex);
    }

    @Override
    public float getSecondaryDirection(MotionEvent ev, int pointerIndex) {
        return ev.getX(pointerIndex);
    }

    @Override
    public float getTaskDragDirection(float fullscreenProgress) {
        // Drag direction runs opposite to fullscreen progress, so a progress of 0.25 gives -0.25.
        return -fullscreenProgress;
    }

    @Override
    public float getTaskDragPivotCoeffY(float fullscreenProgress) {
        // The pivot coefficient falls from 1 at progress 0 to 0 at progress 1; a progress of 0.3
        // gives 0.7.
        return 1f - fullscreenProgress;
    }

    @Override
    public float getPrimaryVelocity(VelocityTracker velocityTracker, int pointerIndex) {
        return velocityTracker.getYVelocity(pointerIndex);
    }

    @Override
    public int getMeasuredSize(View view) {
        // Like the velocity above, sizes, scroll, scale and child start below are read from the
        // vertical axis.
        return view.getMeasuredHeight();
    }

    @Override
    public int getPrimarySize(Rect rect) {
        return rect.height();
    }

    @Override
    public int getPrimarySize(View view) {
        return view.getHeight();
    }

    @Override
    public int getSecondarySize(View view) {
        return view.getWidth();
    }

    @Override
    public int getPrimaryScroll(View view) {
        return view.getScrollY();
    }

    @Override
    public float getPrimaryScale(View view) {
        return view.getScaleY();
    }

    @Override
    public int getChildStart(View view) {
        return view.getTop();
    }

    @Override
    public int getScrollOffsetStart(View scrollParent, Rect childRect) {
        // The child's top plus the parent's top padding; a top of 40 with 16 padding gives 56.
        return childRect.top + scrollParent.getPaddingTop();
    }

    @Override
    public ChildBounds getChildBounds(View child, int childStart,
                                      int childEnd, boolean layout) {
        // The child's top is childStart and its left edge is childEnd. The height is fixed to the
        // task height and the width is the task width plus the header. With childStart 100, height
        // 600, width 1000 and header 80, the child spans 100..700 vertically and
        // childEnd..childEnd+1080 horizontally.
        int layoutHeight = LayoutUtils.getTaskHeight();
        int childBottom = childStart + layoutHeight;
        // the task header sits beside the task in landscape, so it widens the child
        int layoutWidth = LayoutUtils.getTaskWidth() + LayoutUtils.getTaskHeaderHeight();
        // Without layout, or with no child, only the bounds are computed and nothing is moved.
        if (layout && child != null) {
            child.layout(childEnd, childStart, childEnd + layoutWidth, childBottom);
        }
        return new ChildBounds(layoutHeight);
    }

    @Override
    public <T> void set(T target, Float2dAction<T> setter, float primaryValue) {
        // The value goes in the setter's second slot, with 0 in the first, so the target sees it
        // on its y axis.
        setter.call(target, 0, primaryValue);
    }

    @Override
    public void setTranslationX(View view, float translationY) {
        // The caller's x translation lands on the view's y, and the y setter below does the
        // reverse.
        view.setTranslationY(translationY);
    }

    @Override
    public void setTranslationY(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    @Override
    public void setPivotTranslation(View view, float translationX) {
        // Pivot translation is written negated to x, so 30 becomes -30.
        view.setTranslationX(-translationX);
    }

    @Override
    public int getSecondaryScroll(View view) {
        return view.getScrollX();
    }

    @Override
    public int getPaddingStart(View view) {
        return view.getPaddingTop();
    }

    @Override
    public int getPaddingEnd(View view) {
        return view.getPaddingBottom();
    }

    @Override
    public float getTranslationX(View view) {
        return view.getTranslationY();
    }

    @Override
    public float getTranslationY(View view) {
        return view.getTranslationX();
    }

    @Override
    public int getLocationIndexX() { return 1; }

    @Override
    public int getLocationIndexY() { return 0; }

    @Override
    public float getDegreesRotated() { return 90f; }

    @Override
    public int getTaskWidth() {
        // Task width along the paging axis is the LayoutUtils task height, because the axes swap.
        return LayoutUtils.getTaskHeight();
    }

    @Override
    public int getTaskRotationFactor() {
        return 1;
    }

    @Override
    public boolean isLayoutNaturalToLauncher() {
        return false;
    }

    @Override
    public boolean isStatusRightWhenLand() {
        return false;
    }

    @Override
    public int getOrientation() { return LinearLayout.VERTICAL; }

    @Override
    public int getRotation() { return 1; }

    @Override
    public void updatePointSize(Point surfaceSize) {
        // Puts the longer side in x and the shorter in y, in place: (1080, 2340) becomes (2340,
        // 1080), and an already landscape point is unchanged.
        surfaceSize.set(Math.max(surfaceSize.x, surfaceSize.y), Math.min(surfaceSize.x, surfaceSize.y));
    }

    @Override
    public int getVerticalStartForPage(View view) { return view.getPaddingLeft(); }

    @Override
    public void setPaddingValues(View view, Rect taskRect, Rect insets, int paddingOffset, Point screenSize) {
        // The caller's screenSize is normalized first, so afterwards y is the short side and x the
        // long side.
        updatePointSize(screenSize);
        // Left padding is the bottom-area share of the short side, plus the offset, minus the task
        // view's y offset. Short side 1080, scale 0.2, offset 10 and y offset 6 give 216 + 10 - 6
        // = 220.
        int paddingLeft = (int) (LayoutUtils.getBottomScale() * screenSize.y) + paddingOffset
            - (int) LayoutUtils.getTaskViewOffsetY();
        int paddingTop = taskRect.top - insets.top;
        int taskHeaderHeight = LayoutUtils.getTaskHeaderHeight();
        // Right padding is what the short side leaves after the task's right edge, the right inset
        // and the header. Bottom padding is what the long side leaves after the task's bottom and
        // the bottom inset.
        view.setPadding(paddingLeft, paddingTop, screenSize.y - (taskRect.right + insets.right + taskHeaderHeight),
            screenSize.x - taskRect.bottom - insets.bottom);
    }

    @Override
    public boolean isDragStartDirectionGoingUp(boolean isDraggingOrSettling) { return isDraggingOrSettling; }

    @Override
    public int getTaskSpacing(int spacing) { return spacing; }

    /**
     * -1 for right-to-left and 1 otherwise.
     */
    @Override
    public int getTaskLayoutDirection(boolean isRtl) { return isRtl ? -1 : 1; }

    /**
     * Primary values pick the landscape argument and secondary values the portrait one;
     * updateDeviceRecyclerView relies on this to get 1.
     */
    @Override
    public int getPrimaryValue(int portrait, int landscape) { return landscape; }

    @Override
    public <T> T getPrimaryValue(T portrait, T landscape) { return landscape; }

    @Override
    public float getPrimaryValue(float portrait, float landscape) { return landscape; }

    @Override
    public int getSecondaryValue(int portrait, int landscape) { return portrait; }

    @Override
    public <T> T getSecondaryValue(T portrait, T landscape) { return portrait; }

    @Override
    public float getSecondaryValue(float portrait, float landscape) { return portrait; }

    @Override
    public void setMargins(ViewGroup.MarginLayoutParams mlp, Rect rect) {
        if (mlp != null && rect != null) {
            // Margins are rotated: left takes rect.bottom, top takes left, right takes top and
            // bottom takes right. Rect (1,2,3,4) gives margins (4,1,2,3).
            mlp.setMargins(rect.bottom, rect.left, rect.top, rect.right);
        }
    }

    @Override
    public int getLayoutGravity() { return Gravity.RIGHT; }

    @Override
    public void setPivotRotation(View view, float currentRotation) { view.setRotationY(currentRotation); }

    /**
     * The rotated rect's top is read from its right edge and its bottom from its left edge.
     */
    @Override
    public int getRectTop(Rect targetRect) { return targetRect.right; }

    @Override
    public int getRectBottom(Rect targetRect) { return targetRect.left; }

    @Override
    public float calculateMaxDelta(float defaultMax, Context context) {
        // With no context the default is returned unchanged.
        if (context == null) {
            return defaultMax;
        }
        // Otherwise the result is the distance left after defaultMax along the screen size's x;
        // 1080 - 300 gives 780.
        return LayoutUtil.getScreenSize(context, false, false).x - defaultMax;
    }

    @Override
    public float calculateMaxActorDeltaY(int width, View taskView, float targetX, int[] taskLocation) {
        // Only taskLocation[0] is read, so a one-element array is enough.
        if (taskView == null || taskLocation == null || taskLocation.length <= 0) {
            return 0;
        }
        // Gap between the task view's right edge and width. Width 2000, location 400 and view
        // width 600 give 1000.
        int offsetX = width - taskLocation[0] - taskView.getWidth();
        float pivotY = taskView.getHeight() >> 1;
        // Side effect: the pivot is moved on taskView. With targetX 700 it becomes 600 - 300 = 300
        // on x, and half the height on y.
        taskView.setPivotX(taskView.getWidth() - (targetX - taskLocation[0]));
        taskView.setPivotY(pivotY);
        // Continuing the example: 1000 - 100 + 300 * 0.6 = 1080.
        return offsetX - 100f + (targetX - taskLocation[0]) * 0.6f;
    }

    @Override
    public Rect getRecentsBottomAreaRect(Point screenSize, int minHeight) {
        if (screenSize == null) {
            return new Rect();
        }
        // The point's orientation does not matter: the strip's thickness comes from the short side
        // and its length from the long side.
        int recentsWidth = Math.min(screenSize.x, screenSize.y);
        int recentsHeight = Math.max(screenSize.x, screenSize.y);
        // The strip is at least minHeight thick. Short side 1080 at scale 0.2 gives 216, raised to
        // 250 if minHeight is 250, so the rect is (0, 0, 250, 2340).
        int bottomHeight = Math.max((int) (recentsWidth * LayoutUtils.getBottomScale()), minHeight);
        return new Rect(0, 0, bottomHeight, recentsHeight);
    }

    @Override
    public void setActionButtonLayoutParams(FrameLayout.LayoutParams layoutParams, int margin) {
        layoutParams.setMargins(margin, 0, 0, 0);
        // The button is anchored to the left edge, centered vertically, with the margin on its
        // left only.
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }

    @Override
    public Point calculateSingleRowTaskSize(Rect taskViewRect, Point recentsSize, Resources res) {
        Point taskViewSize;
        // Normalizes the caller's recentsSize in place before any math.
        updatePointSize(recentsSize);
        // Half the space the landscape scale leaves unused: a scale of 0.8 leaves 0.1 on each
        // side.
        float verticalPadding = (1 - LayoutUtils.getLandScale()) / 2;
        int recentsTaskHorizontalPadding = Math.round(recentsSize.x * verticalPadding);
        int recentsTaskRight = Math.round(recentsSize.x * (verticalPadding + LayoutUtils.getLandScale()));
        // When memory info is hidden the task is not shifted up; otherwise top and bottom both
        // move up by this dimension.
        int meminfoOffset = RoPropConstant.HIDE_MEMORY_INFO ? 0 : res.getDimensionPixelOffset(R.dimen.recents_task_view_meminfo_offset);
        // Top edge at the top-scale share and bottom edge at (1 - bottom scale) of the short side.
        // With (2340, 1080), land 0.8, top 0.1 and bottom 0.2, the rect is (234, 108, 2106, 864)
        // before the meminfo shift.
        int taskHeight = Math.round(recentsSize.y * LayoutUtils.getTopScale());
        int bottomScale = Math.round(recentsSize.y * (1 - LayoutUtils.getBottomScale()));
        taskViewRect.set(recentsTaskHorizontalPadding, taskHeight - meminfoOffset,
            recentsTaskRight, bottomScale - meminfoOffset);
        // The size is returned in portrait order: (864 - 108, 2106 - 234) = (756, 1872).
        taskViewSize = new Point(bottomScale - taskHeight, recentsTaskRight - recentsTaskHorizontalPadding);
        // The rect the caller passed in is rewritten in portrait coordinates.
        transitionRectToPortrait(taskViewRect, recentsSize);
        return taskViewSize;
    }

    @Override
    public void transitionRect(Rect rect, Point screenSize, boolean transToPortrait) {
        // Null arguments leave the rect untouched.
        if (rect == null || screenSize == null) {
            return;
        }
        if (transToPortrait) {
            transitionRectToPortrait(rect, screenSize);
        } else {
            transitionRectToLandscape(rect, screenSize);
        }
    }

    @Override
    public void transitionRectF(RectF transitionRectF, Point screenSize, boolean transToPortrait) {
        if (transitionRectF == null || screenSize == null) {
            return;
        }
        if (transToPortrait) {
            transitionRectToPortrait(transitionRectF, screenSize);
        } else {
            transitionRectToLandscape(transitionRectF, screenSize);
        }
    }

    /**
     * Left becomes the short side minus bottom, top becomes the old left, and width and height
     * swap. The width and height arguments are evaluated before set runs, so they are the old
     * ones. Short side 1080 and rect (100,200,500,300) give (780,100,880,500).
     */
    public void transitionRectToPortrait(Rect rect, Point screenSize) {
        if (screenSize != null && rect != null) {
            int width = Math.min(screenSize.x, screenSize.y);
            width = width - rect.bottom;
            int height = rect.left;
            rect.set(width, height, width + rect.height(), height + rect.width());
        }
    }

    public void transitionRectToPortrait(RectF transitionRectF, Point screenSize) {
        if (screenSize != null && transitionRectF != null) {
            float width = Math.min(screenSize.x, screenSize.y);
            width = width - transitionRectF.bottom;
            float height = transitionRectF.left;
            transitionRectF.set(width, height, width + transitionRectF.height(), height + transitionRectF.width());
        }
    }

    /**
     * Inverse of the portrait conversion. Left takes the old top and top takes the short side
     * minus right, so (780,100,880,500) returns to (100,200,500,300).
     */
    public void transitionRectToLandscape(Rect rect, Point screenSize) {
        if (screenSize != null && rect != null) {
            int width = Math.min(screenSize.x, screenSize.y);
            int height = rect.top;
            rect.set(height, width - rect.right, height + rect.height(), width - rect.right + rect.width());
        }
    }

    public void transitionRectToLandscape(RectF transitionRectF, Point screenSize) {
        if (screenSize != null && transitionRectF != null) {
            float width = Math.min(screenSize.x, screenSize.y);
            float height = transitionRectF.top;
            transitionRectF.set(height, width - transitionRectF.right, height + transitionRectF.height(),
                width - transitionRectF.right + transitionRectF.width());
        }
    }

    @Override
    public PointF calculatePivotPoint(View taskView, Rect targetRect, int scrollX) {
        if (taskView == null || targetRect == null) {
            return new PointF();
        }
        // The view's short side stands for its height and its long side for its width, whichever
        // way the view is measured.
        int targetHeight = Math.min(taskView.getWidth(), taskView.getHeight());
        int targetWidth = Math.max(taskView.getWidth(), taskView.getHeight());
        // For a 1000x600 view with rect (100, ?, 500, 400), no padding and no scroll: x = 600 -
        // (500 + 600 - 100) / 2 = 100, and y = (100 + 1000 - 400) / 2 = 350.
        float targetX = targetHeight - (targetRect.right + taskView.getPaddingRight() + scrollX
            + targetHeight - targetRect.left - taskView.getPaddingLeft()) / 2.0f;
        return new PointF(targetX, (targetRect.left + taskView.getPaddingTop()
            + targetWidth - targetRect.bottom - taskView.getPaddingBottom()) / 2.0f);
    }

    @Override
    public float calculateTaskDismissOffset(View dismissedTaskView, int width, int height) {
        float[] dismissTaskViewLoc = new float[2];
        // Maps the view's origin through its transform matrix and keeps the resulting y.
        dismissedTaskView.getMatrix().mapPoints(dismissTaskViewLoc, new float[]{0, 0});
        return dismissTaskViewLoc[1];
    }

    @Override
    public void offsetTargetRect(Rect targetRect, int offsetX, int offsetY) {
        if (targetRect == null) {
            return;
        }
        // Offsets are swapped: (10, 20) moves the rect by (-20, 10).
        targetRect.offset(-offsetY, offsetX);
    }

    @Override
    public float calculateVerticalTransGestureToRecents(View taskView, Point screenSize, RectF targetRect,
        float scale) {
        if (taskView == null || screenSize == null || targetRect == null) {
            return 0f;
        }
        float top = targetRect.top;
        // Works on a copy, so normalizing it does not change the caller's screenSize.
        Point landscapeSize = new Point(screenSize);
        updatePointSize(landscapeSize);
        // Distance from the pivot to the short side.
        float pivotDistance = landscapeSize.y - taskView.getPivotX();
        float clampedScale = 1f;
        // a non-positive scale counts as no scaling
        if (Float.compare(scale, 0f) <= 0) {
            scale = 1f;
        }
        // Scales at or above 1 / land scale are treated as 1. With land 0.8 the limit is 1.25.
        if (Float.compare(scale, 1f / LayoutUtils.getLandScale()) < 0) {
            clampedScale = scale;
        }
        // Short side 1080, pivotX 540, scale 0.5, top 100, right padding 20 and header 80 give
        // -100 + 270 + 50 = 220.
        return -top + (pivotDistance - pivotDistance * clampedScale)
            + (taskView.getPaddingRight() + LayoutUtils.getTaskHeaderHeight()) * clampedScale;
    }

    @Override
    public Rect calMaxRect4MultiRow(Point actorSize, Point screenSize, int row, int recentsVisibleLines) {
        if (actorSize == null || screenSize == null) {
            return new Rect();
        }
        int width = screenSize.x;
        int height = screenSize.y;

        int centerY = actorSize.y;

        // Rows pair up: rows 1 and 2 get 0, rows 3 and 4 get 1, and row 0 gets -1.
        int offsetY = row % 2 != 0 ? row / 2 : (row / 2 - 1);
        // Each pair of rows moves one screen height plus the visible-lines spacing.
        centerY += (height + recentsVisibleLines) * offsetY;

        int maxWidth = actorSize.x;
        int maxHeight = maxWidth + width;

        // Actor (50, 30), screen (1000, 600), spacing 20 and row 3 give (50, 650, 1050, 1250).
        return new Rect(maxWidth, centerY, maxHeight, centerY + height);
    }

    @Override
    public void offsetMaxRect4MultiRow(Rect rect, Point actorSize, Point rectOffset, Point screenSize) {
        if (rect == null || actorSize == null || rectOffset == null || screenSize == null) {
            return;
        }
        // The x step uses screenSize.y and the y step uses screenSize.x. Offset (1, 2), screen
        // (1080, 2340) and actor (50, 30) give (-2390, -2220).
        int left = -rectOffset.x * (screenSize.y + actorSize.x);
        int top = -rectOffset.y * (screenSize.x + actorSize.y);
        rect.offset(left, top);
    }

    @Override
    public Rect getSnapshotRectByTaskViewRect(Rect taskViewRect, int measuredWidth, int measuredHeight) {
        if (taskViewRect == null) {
            return new Rect();
        }
        Rect ret = new Rect(taskViewRect);
        // The snapshot sits measuredHeight above the task rect, and its right edge gives up the
        // header's width.
        ret.offset(0, -measuredHeight);
        ret.right = taskViewRect.right - LayoutUtils.getTaskHeaderHeight();
        return ret;
    }

    /**
     * Get pivot point translation for specific landscape-mode MultiWindow Button.
     * @param screenSizePoint Screen size.
     * @param oriButtonPosition Button position where the button is located in original position, not the outside window.
     * @param mwSizePoint The multi window size.
     * @param buttonSize The small size button.
     * @param isDoubleWindow If is double window, it might be different from the single window.
     * @return The translation x and y for pivot point.
     */
    @Override
    public PointF calculateTranslateForMultiWindow(Point screenSizePoint, Rect oriButtonPosition, Point mwSizePoint,
        int buttonSize, boolean isDoubleWindow) {
        if (screenSizePoint == null || oriButtonPosition == null || mwSizePoint == null) {
            return new PointF(0f, 0f);
        }
        // x is always 0. y scales the screen's y by the button's left edge (double window) or its
        // top edge (single window) over mwSizePoint.y; left 200 over 2000 on 1080 gives 108.
        return new PointF(0f, screenSizePoint.y * (isDoubleWindow
            ? (float) oriButtonPosition.left / mwSizePoint.y : (float) oriButtonPosition.top / mwSizePoint.y));
    }

    /**
     * Calculate the top point of the task view when take snapshot.
     * @param progressY The value when task view progress is 1.
     * @param screenSizePoint The task surface size.
     * @return The top point value
     */
    @Override
    public float getLocationTopPoint4Snapshot(int[] progressY, Point screenSizePoint) {
        if (progressY == null || progressY.length != 2 || screenSizePoint == null) {
            return 0f;
        }
        // Only the first entry is read, measured from the short side: 1080 - 300 gives 780.
        return Math.min(screenSizePoint.x, screenSizePoint.y) - progressY[0];
    }

    @Override
    public void applyTransAndScale4Snapshot(View taskView, Matrix matrix, Point screenSizePoint) {
        if (taskView == null || matrix == null) {
            return;
        }
        // Indices 0, 2, 4 and 5 are MSCALE_X, MTRANS_X, MSCALE_Y and MTRANS_Y. They are applied
        // swapped, and the matrix y translation is negated and offset by the short side.
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        taskView.setTranslationX((-matrixValues[5]) + Math.min(screenSizePoint.x, screenSizePoint.y));
        taskView.setTranslationY(matrixValues[2]);
        taskView.setScaleX(matrixValues[4]);
        taskView.setScaleY(matrixValues[0]);
    }

    @Override
    public void transitionMatrixToPortrait(Matrix matrix) {
        if (matrix == null) {
            return;
        }

        float[] mMatrixValues = new float[9];
        matrix.getValues(mMatrixValues);
        // Values are copied to locals before writing back, so the swap cannot overwrite an entry
        // before it is read.
        float transX = -mMatrixValues[Matrix.MTRANS_Y];
        float transY = mMatrixValues[Matrix.MTRANS_X];
        float scaleX = mMatrixValues[Matrix.MSCALE_Y];
        float scaleY = mMatrixValues[Matrix.MSCALE_X];
        mMatrixValues[Matrix.MTRANS_X] = transX;
        mMatrixValues[Matrix.MTRANS_Y] = transY;
        mMatrixValues[Matrix.MSCALE_X] = scaleX;
        mMatrixValues[Matrix.MSCALE_Y] = scaleY;
        // Trans (10, 20) and scale (0.5, 0.8) become trans (-20, 10) and scale (0.8, 0.5); skew
        // entries are untouched.
        matrix.setValues(mMatrixValues);
    }

    @Override
    public void updateDeviceRecyclerView(RecyclerView deviceRecyclerView) {
        // Views with other parameter types are left unchanged.
        if (!(deviceRecyclerView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams recyclerView = (RelativeLayout.LayoutParams) deviceRecyclerView.getLayoutParams();

        // Set the layout manager for the device list
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(deviceRecyclerView.getContext());
        // getPrimaryValue gives 1, LinearLayoutManager.VERTICAL.
        linearLayoutManager.setOrientation(getPrimaryValue(0, 1));
        deviceRecyclerView.setLayoutManager(linearLayoutManager);

        // All three edge rules are cleared before right alignment is added back, so only right
        // alignment remains among them.
        recyclerView.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        recyclerView.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recyclerView.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        recyclerView.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        recyclerView.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        deviceRecyclerView.setForegroundGravity(Gravity.CENTER_VERTICAL);
        recyclerView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Reassigning the parameters makes the edited rules and sizes take effect.
        deviceRecyclerView.setLayoutParams(recyclerView);
    }

    @Override
    public void updateBubbleTipsView(FrameLayout bubbleTipsView, int width) {
        // Pivot at the top-left corner so the 90 degree turn swings around that corner.
        bubbleTipsView.setPivotX(0f);
        bubbleTipsView.setPivotY(0f);
        bubbleTipsView.setRotation(getDegreesRotated());

        Point screenSizePoint = CellNumCalculator.getScreenSize(bubbleTipsView.getContext());
        updatePointSize(screenSizePoint);
        // On a normalized (2340, 1080) screen this moves down 1260 and, for width 400, right 680.
        bubbleTipsView.setTranslationY(screenSizePoint.x - screenSizePoint.y);

        bubbleTipsView.setTranslationX(screenSizePoint.y - width);
        bubbleTipsView.requestLayout();
    }

    @Override
    public void updateDeviceSearchTips(TextView deviceSearchTips, int width) {
        deviceSearchTips.setRotation(getDegreesRotated());
        deviceSearchTips.setPivotX(0f);
        deviceSearchTips.setPivotY(0f);

        Point screenSizePoint = CellNumCalculator.getScreenSize(deviceSearchTips.getContext());
        updatePointSize(screenSizePoint);
        deviceSearchTips.setTranslationX(screenSizePoint.y - width);
        // Unlike the bubble tips, only half the side difference is used, so (2340, 1080) moves
        // down 630.
        deviceSearchTips.setTranslationY((screenSizePoint.x - screenSizePoint.y) / 2.0f);
        deviceSearchTips.requestLayout();
    }

    @Override
    public Point transitionLeftTopPivotToPortrait(Point pivotPoint) {
        // Keeps the point's shorter coordinate as x: (2340, 1080) gives (1080, 0).
        return new Point(Math.min(pivotPoint.x, pivotPoint.y), 0);
    }

    @Override
    public PointF transitionTransToPortrait(PointF trans) {
        // Rotates the translation: (10, 20) becomes (-20, 10).
        return new PointF(-trans.y, trans.x);
    }

    @Override
    public float getFloatFgDeltaTransX(View floatViewFg, float finalProgress) {
        if (floatViewFg == null) {
            Logger.err(TAG, "failed to getFloatFgDeltaTransX, floatviewfg invalid");
            return 0f;
        }
        // Shrinks to 0 as progress reaches 1: left 200 at progress 0.25 gives 150.
        return floatViewFg.getLeft() * (1 - finalProgress);
    }

    @Override
    public float getFloatFgDeltaTransY(View floatViewFg, float finalProgress) {
        if (floatViewFg == null) {
            Logger.err(TAG, "failed to getFloatFgDeltaTransY, floatviewfg invalid");
            return 0f;
        }
        // Same as the x delta, but negated and taken from the view's top.
        return -floatViewFg.getTop() * (1 - finalProgress);
    }

    @Override
    public PointF getFloatFgTransPoint(RtFloatView rtFloatView) {
        // The original rect comes from the shared RtFloatViewUtils instance before the view itself
        // is checked.
        RectF originFloatViewFgRect = RtFloatViewUtils.getInstance().getFgOriginalPosition();
        if (rtFloatView == null || originFloatViewFgRect == null || rtFloatView.getInitPosition() == null) {
            Logger.err(TAG, "failed to getFloatFgTransPoint, floatviewfg invalid");
            return new PointF();
        }
        RectF floatViewFgRect = rtFloatView.getInitPosition();
        // The x delta compares right edges, not left edges.
        float leftDelta = originFloatViewFgRect.right - floatViewFgRect.right;
        float topDelta = originFloatViewFgRect.top - floatViewFgRect.top;
        return new PointF(leftDelta, topDelta);
    }

    @Override
    public void transFormMotionEvent(MotionEvent ev, int screenWidth, int screenHeight) {
        if (ev == null) {
            return;
        }
        float x = ev.getRawX();
        // The event is moved in place to (screenWidth - rawY, rawX): width 1080 and raw (300, 200)
        // give (880, 300).
        float y = screenWidth - ev.getRawY();
        ev.setLocation(y, x);
    }

    @Override
    public PointF calTransFromValue4SingleToDoubleAnim(Rect windowRect, Point screenSizePoint, RecentsView view,
        float multiWindowBoundsLandToPort) {
        if (windowRect == null || view == null) {
            return new PointF();
        }
        float x = windowRect.left;
        // The recents view's scroll is added to y, which the end value below leaves out.
        float y = windowRect.top + view.getScrollY();
        return new PointF(x, y);
    }

    @Override
    public PointF calTransToValue4SingleToDoubleAnim(Rect windowRect) {
        if (windowRect == null) {
            return new PointF();
        }
        float x = windowRect.left;
        float y = windowRect.top;
        return new PointF(x, y);
    }

    @Override
    public PointF calInitScale4SingleToDoubleAnim(float windowTop, float windowLeft, float windowWidth, float windowHeight) {
        // Each ratio minus 1: top 900 over width 1080 less header 80 gives -0.1.
        float initScaleX = (windowTop / (windowWidth - LayoutUtils.getTaskHeaderHeight())) - 1;
        float initScaleY = (windowLeft / windowHeight) - 1;
        return new PointF(initScaleX, initScaleY);
    }

    @Override
    public int calPageScrollY(int childIndex, Point screenSizePoint, RecentsView view, int taskEdgeMargin) {
        if (view == null) {
            return 0;
        }
        // Odd-indexed children use the right padding directly and need no rect or screen size.
        if ((childIndex & 1) == 1) {
            return view.getPaddingRight();
        }

        if (view.getTempRect() == null || screenSizePoint == null) {
            return 0;
        }
        // Even children: screen y minus the temp rect's left, plus the margin. 1080 - 200 + 24
        // gives 904.
        int offsetX = screenSizePoint.y - view.getTempRect().left;
        return offsetX + taskEdgeMargin;
    }
}
