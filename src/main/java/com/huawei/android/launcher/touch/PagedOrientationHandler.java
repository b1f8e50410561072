/*
 * Lets paging, touch and recents-layout code work in one of three screen orientations without
 * branching on that orientation itself. Callers pick one of the shared PORTRAIT, LANDSCAPE or
 * SEASCAPE instances and send every axis-dependent read or write through it: sizes, scrolls,
 * translations, touch coordinates, velocities and paddings are expressed as "primary" and
 * "secondary" values that each handler maps onto x or y. Beyond axis mapping, the contract also
 * covers geometry for recents task views, snapshots, multi-window translation and multi-row
 * placement, so every handler has to produce matching rectangles and offsets for its orientation.
 * The four default methods only write a verbose log entry, so a handler that does not override
 * them leaves its arguments unchanged.
 */
package com.huawei.android.launcher.touch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.views.RtFloatView;

public interface PagedOrientationHandler {
    /**
     * Adapts Canvas.translate(dx, dy) to Float2dAction, so set(canvas, CANVAS_TRANSLATE, value)
     * moves the canvas along whichever axis the chosen handler treats as primary.
     */
    public static final Float2dAction<Canvas> CANVAS_TRANSLATE = Canvas::translate;
    /**
     * One instance per orientation, shared by every caller; PortraitPagedViewHandler declares no
     * fields, so sharing it carries no state from one call to the next.
     */
    public static final PagedOrientationHandler PORTRAIT = new PortraitPagedViewHandler();
    public static final PagedOrientationHandler LANDSCAPE = new LandscapePagedViewHandler();
    public static final PagedOrientationHandler SEASCAPE = new SeascapePagedViewHandler();

    void applyTransAndScale4Snapshot(@Nullable View view, @Nullable Matrix matrix, @Nullable Point pivot);

    PointF calInitScale4SingleToDoubleAnim(
            float actualWidth,
            float actualHeight,
            float actualScaleX,
            float actualScaleY);

    Rect calMaxRect4MultiRow(@Nullable Point screenSize, @Nullable Point cellSize, int realPageIndex, int leftMargin);

    int calPageScrollY(int pageIndex, @Nullable Point screenSize, @Nullable RecentsView pagedView,
            int taskViewOffsetY);

    PointF calTransFromValue4SingleToDoubleAnim(@Nullable Rect rect, @Nullable Point realSize,
            @Nullable RecentsView pagedView, float transFromFactor);

    PointF calTransToValue4SingleToDoubleAnim(@Nullable Rect rect);

    float calculateMaxActorDeltaY(int moveLimitedY, View recentsView,
            float maxDeltaY, int[] disappearedTasksOut);

    float calculateMaxDelta(float maxDeltaY, Context activity);

    PointF calculatePivotPoint(View taskOrActionBar, Rect taskBounds, int oneTaskWidgetHeight);

    Point calculateSingleRowTaskSize(@NonNull Rect inset, @NonNull Point stableSize,
            @NonNull Resources res);

    float calculateTaskDismissOffset(@Nullable View taskView, int taskRotation, int taskRectWidth);

    PointF calculateTranslateForMultiWindow(@Nullable Point pageSize, @Nullable Rect taskRect,
            @Nullable Point displaySize, int applicationMode, boolean isDivider);

    float calculateVerticalTransGestureToRecents(
            View taskView,
            Point realSize,
            RectF taskViewRect,
            float targetScale);

    /**
     * When layout is true the handler positions the child itself; in either case it returns the
     * child's extent along the primary axis wrapped in ChildBounds.
     */
    ChildBounds getChildBounds(View child, int childStart, int childPrimarySize, boolean layout);

    int getChildStart(View child);

    float getDegreesRotated();

    float getFloatFgDeltaTransX(View floatViewFg, float transX);

    float getFloatFgDeltaTransY(View floatViewFg, float transY);

    PointF getFloatFgTransPoint(RtFloatView floatView);

    int getLayoutGravity();

    int getLocationIndexX();

    int getLocationIndexY();

    /**
     * Takes a two-element view location and the real screen size, and returns the coordinate the
     * handler treats as the snapshot's top.
     */
    float getLocationTopPoint4Snapshot(@NonNull int[] point, @NonNull Point realSize);

    int getMeasuredSize(View view);

    int getOrientation();

    int getPaddingEnd(View child);

    int getPaddingStart(View child);

    /**
     * Reads the touch coordinate of the given pointer along the primary axis, so drag logic can
     * work in one dimension.
     */
    float getPrimaryDirection(MotionEvent event, int pointerIndex);

    float getPrimaryScale(View view);

    int getPrimaryScroll(View view);

    int getPrimarySize(Rect rect);

    int getPrimarySize(View view);

    /**
     * Each getPrimaryValue overload receives a pair of values in (horizontal-case, vertical-case)
     * order and returns the one that applies to this handler's primary axis.
     */
    float getPrimaryValue(float m1, float m2);

    int getPrimaryValue(int m1, int m2);

    <T> T getPrimaryValue(T m1, T m2);

    float getPrimaryVelocity(VelocityTracker velocityTracker, int pointerIndex);

    Rect getRecentsBottomAreaRect(Point realSize, int actionBarHeight);

    int getRectBottom(Rect rect);

    int getRectTop(Rect rect);

    int getRotation();

    int getScrollOffsetStart(View view, Rect insets);

    float getSecondaryDirection(MotionEvent event, int pointerIndex);

    int getSecondaryScroll(View view);

    int getSecondarySize(View view);

    /**
     * Counterpart of getPrimaryValue that returns whichever argument belongs to the secondary
     * axis.
     */
    float getSecondaryValue(float m1, float m2);

    int getSecondaryValue(int m1, int m2);

    <T> T getSecondaryValue(T m1, T m2);

    Rect getSnapshotRectByTaskViewRect(@Nullable Rect rect, int scrollX, int scrollY);

    /**
     * Returns the factor to multiply when dragging along primary axis when quick switch.
     */
    float getTaskDragDirection(float displacementPrimary);

    float getTaskDragPivotCoeffY(float mRtl);

    /**
     * Returns a direction factor for task layout; the portrait handler returns 1 whatever flag it
     * is given.
     */
    int getTaskLayoutDirection(boolean taskLayoutRtl);

    int getTaskRotationFactor();

    int getTaskSpacing(int taskSpacing);

    int getTaskWidth();

    float getTranslationX(View view);

    float getTranslationY(View view);

    int getVerticalStartForPage(View pageContentView);

    /**
     * Returns true if drag starting motion should be classified as up gesture;
     * false otherwise.
     */
    boolean isDragStartDirectionGoingUp(boolean mTouchedOverviewPanel);

    boolean isLayoutNaturalToLauncher();

    boolean isStatusRightWhenLand();

    void offsetMaxRect4MultiRow(@Nullable Rect rect, @Nullable Point point, @Nullable Point pivot,
            @Nullable Point dimenInfo);

    void offsetTargetRect(Rect rect, int width, int height);

    void setActionButtonLayoutParams(FrameLayout.LayoutParams layoutParams, int actionBottomMargin);

    <T> void set(T view, Float2dAction<T> setter, float value);

    void setMargins(ViewGroup.MarginLayoutParams params, Rect taskRect);

    void setPaddingValues(View view, Rect taskRect, Rect displayPadding, int oneTaskWidgetHeight,
            Point pageSize);

    void setPivotRotation(View view, float degrees);

    void setPivotTranslation(View view, float translation);

    void setTranslationX(View view, float translation);

    void setTranslationY(View view, float translation);

    void transFormMotionEvent(MotionEvent ev, int startX, int left);

    Point transitionLeftTopPivotToPortrait(Point leftTop);

    PointF transitionTransToPortrait(PointF trans);

    void updateBubbleTipsView(FrameLayout bubbleView, int translationY);

    void updateDeviceRecyclerView(RecyclerView recyclerDevices);

    void updateDeviceSearchTips(TextView deviceSearchTips, int searchTipsTranslationYWhenInDevices);

    /**
     * Default only logs, so the point keeps its original x and y.
     */
    default void updatePointSize(Point point) {
        Logger.verbose("updatePointSize");
    }

    /**
     * Default only logs; the rect is not modified.
     */
    default void transitionRect(Rect rect, Point point, boolean isThirdHome) {
        Logger.verbose("transitionRect");
    }

    default void transitionRectF(RectF accureAccRectF, Point realSize, boolean isFullSwipe) {
        Logger.verbose("transitionRectF");
    }

    /**
     * Default only logs; the matrix is not modified.
     */
    default void transitionMatrixToPortrait(Matrix matrix) {
        Logger.verbose("transitionMatrixToPortrait");
    }

    /**
     * Two-value setter such as Canvas.translate; handlers decide which of the two arguments
     * receives the value, and the portrait handler passes the value first and 0 second.
     */
    public interface Float2dAction<T> {
        void call(T obj, float value1, float value2);
    }

    /**
     * Holds a single extent along the primary axis; the field has no setter and the constructor is
     * package-private, so only code in this package creates instances and they never change
     * afterwards.
     */
    public static class ChildBounds {
        private int mPrimaryDimension;

        ChildBounds(int primaryDimension) {
            this.mPrimaryDimension = primaryDimension;
        }

        public int getPrimaryDimension() {
            return this.mPrimaryDimension;
        }
    }
}
