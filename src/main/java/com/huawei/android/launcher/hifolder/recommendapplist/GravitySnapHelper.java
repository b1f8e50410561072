/*
 * Snaps a horizontal RecyclerView so that an item's start edge, or its end edge in RTL, lines up
 * with the padded start of the list, and scales fling jumps to the fling speed.
 * findTargetSnapPosition scales the fling velocity for density, turns it into a page limit, and
 * caps the estimated item jump by that limit. It stores the velocity and page count in fields, and
 * the smooth scroller from createSnapScroller reads them later to choose a duration and a cubic
 * Bézier curve. findSnapView picks the first visible item or the next one, and no snap target is
 * chosen once the last item is fully visible.
 */
package com.huawei.android.launcher.hifolder.recommendapplist;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.uikit.hwcommon.anim.HwCubicBezierInterpolator;

public class GravitySnapHelper extends LinearSnapHelper {

    // When using page, use this horizontal helper instead of creating it each time
    // to avoid unnecessary object new allocation
    private OrientationHelper mHorizontalHelper;

    /**
     * Set by attachToRecyclerView; until then createSnapScroller returns null and velocity scaling
     * skips the dpi factor.
     */
    private RecyclerView mRecyclerView;

    /**
     * Written by findTargetSnapPosition and read later in onTargetFound, so a fling must compute
     * it before its scroller reaches the target.
     */
    private int mScrollPages;

    /**
     * Fling velocity divided by 1000 and scaled by dpi/373, kept from the last fling for the
     * interpolator.
     */
    private float mVelocityX;

    /**
     * Stays true when no context is given, so items then align on their end edges.
     */
    private boolean mIsRtl = true;

    private Context mContext;

    /** recyclerview timeline */
    private static final float RECYCLERVIEW_TIME_SCALE = 0.33f;

    /** recyclerview velocityx secondary coefficient */
    private static final float RECYCLERVIEW_RATE_SECENDORDER = 0.01f;

    /** recyclerview velocityx first order coefficient */
    private static final float RECYCLERVIEW_RATE_FIRSTORDER = 0.31f;

    /** velocityx constant */
    private static final float VELOCITY_CONSTANT = 1000.0f;

    /** widget scrolling time smalldivisor */
    private static final int SCROLLING_TIME_SMALLDIVISOR = 5;

    /** widget scrolling time firstdivisor */
    private static final int SCROLLING_TIME_FIRSTDIVISOR = 216;

    /** widget scrolling time seconddivisor */
    private static final int SCROLLING_TIME_SECONDDIVISOR = 34;

    /** widget scrolling time thirddivisor */
    private static final int SCROLLING_TIME_THIRDDIVISOR = 642;

    public GravitySnapHelper(Context context) {
        mContext = context;
        if (mContext != null) {
            mIsRtl = RtlUtil.isRtl(mContext.getResources());
        }
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        mRecyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) || mRecyclerView == null) {
            return null;
        }
        return new LinearSmoothScroller(mRecyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                // dy is always 0, since calculateDistanceToFinalSnap fills only the horizontal
                // slot.
                int[] snapDistances = calculateDistanceToFinalSnap(mRecyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                // Scrolling time depends on the number of pages to scroll
                int time = getScrollTime(mScrollPages);
                // getScrollTime gives at least 642 for the page counts it gets here, so this
                // branch is always taken.
                if (time > 0) {
                    // Use HwCubicBezier Interpolator to replace DecelerateInterpolator
                    action.update(dx, dy, time, getHorizontalSlideInterpolator(time, dx));
                }
            }

            // While the scroller is still seeking its target, 40/dpi ms per pixel applies. At 480
            // dpi that is about 0.083 ms per pixel, so 1000 px takes about 83 ms.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // base ratio of 40 over the screen density
                return 40f / displayMetrics.densityDpi;
            }
        };
    }

    /**
     * Scrolling time grows with the number of pages to scroll,
     * counting at most 5 pages.
     */
    private int getScrollTime(int scrollPages) {
        // Example: 2 pages gives 432 - 136 + 642 = 938 ms. The curve peaks at 3 pages (984) and
        // falls to 872 at 5, while 0 pages still gives 642.
        scrollPages = Math.abs(scrollPages);
        scrollPages = scrollPages > SCROLLING_TIME_SMALLDIVISOR ? SCROLLING_TIME_SMALLDIVISOR : scrollPages;
        return SCROLLING_TIME_FIRSTDIVISOR * scrollPages
            - SCROLLING_TIME_SECONDDIVISOR * scrollPages * scrollPages + SCROLLING_TIME_THIRDDIVISOR;
    }

    private HwCubicBezierInterpolator getHorizontalSlideInterpolator(int time, int dx) {
        // y1 = v*x1*time/dx makes the curve's starting slope equal the fling speed v in pixels per
        // ms. If that would push y1 above 1, y1 is set to 1 and x1 is solved for the same slope,
        // then x1 is kept between 0 and 0.3. Example: v 2, time 938, dx 1200 gives x1 0.29 and y1
        // about 0.453.
        float x1 = (float) (mVelocityX * -0.01 + RECYCLERVIEW_RATE_FIRSTORDER);
        float y1 = (mVelocityX * x1 * time) / dx;
        float x2 = 0.3f;
        float y2 = 1;
        if (y1 > 1) {
            x1 = ((float) dx) / (mVelocityX * time);
            y1 = 1;
        }
        if (x1 < 0) {
            x1 = 0;
        } else if (x1 > 0.3f) {
            x1 = 0.3f;
        }

        return new HwCubicBezierInterpolator(x1, y1, x2, y2);
    }

    private float updateVelocity(int newVelocity) {
        // Divides pixels per second by 1000, then scales by dpi/373. Example: 3000 px/s at 480 dpi
        // gives 3 × 480/373 ≈ 3.86.
        float nVelocity = newVelocity / VELOCITY_CONSTANT * 1;
        if (mRecyclerView != null) {
            int dpi = mRecyclerView.getContext().getResources().getDisplayMetrics().densityDpi;
            nVelocity = nVelocity * dpi / 373.0f;
        }
        return nVelocity;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager == null || targetView == null) {
            out[0] = 0;
            out[1] = 0;
            return out;
        }
        // Only the horizontal distance is ever filled, and out[1] keeps its default of 0.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        return out;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        int vStart = 0;
        int start = 0;
        // In LTR the item's decorated start is aligned with the start padding. Example: start 120
        // with padding 16 means 104 px to scroll. RTL aligns end edges in the same way.
        if (mIsRtl) {
            vStart = helper.getDecoratedEnd(targetView);
            start = helper.getEndAfterPadding();
        } else {
            vStart = helper.getDecoratedStart(targetView);
            start = helper.getStartAfterPadding();
        }
        return vStart - start;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Other layout managers get no snap target. The horizontal helper is used even for a
        // vertical layout.
        if (layoutManager instanceof LinearLayoutManager) {
            return findStartView((LinearLayoutManager) layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    private View findStartView(LinearLayoutManager layoutManager, OrientationHelper helper) {
        int firstChild = layoutManager.findFirstVisibleItemPosition();

        if (firstChild == RecyclerView.NO_POSITION) {
            return null;
        }

        int lastChild = layoutManager.findLastCompletelyVisibleItemPosition();
        // no snapping once the last item is fully visible
        if (lastChild == layoutManager.getItemCount() - 1) {
            return null;
        }

        View firstChildView = layoutManager.findViewByPosition(firstChild);
        if (firstChildView == null) {
            return null;
        }

        // get percent of view that is currently showing
        float currentPercentage = 0f;
        if (!mIsRtl) {
            // The item's end over its width gives the visible fraction from the left edge.
            // Example: width 200 and end 130 give 0.65, so it snaps to this item, while end 80
            // gives 0.4, so it snaps to the next.
            currentPercentage = helper.getDecoratedEnd(firstChildView);
            currentPercentage = currentPercentage / helper.getDecoratedMeasurement(firstChildView);
        } else {
            // The mirror of the LTR case: the space from the item's start to the right side, over
            // its width.
            currentPercentage = ((float) helper.getTotalSpace() - helper.getDecoratedStart(firstChildView));
            currentPercentage = currentPercentage / helper.getDecoratedMeasurement(firstChildView);
        }

        // snap to this view if more than half of it is showing, otherwise to the next one
        if (currentPercentage > 0.5f) {
            return firstChildView;
        } else {
            // This can be null if the next item is not laid out, and then no snap target is given.
            return layoutManager.findViewByPosition(firstChild + 1);
        }
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Built once from the first layout manager it sees and reused for any later one.
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }
        int currentPos = layoutManager.getPosition(currentView);
        if (currentPos == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
            (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // The sign of x tells which way positions increase. A negative x marks a reversed layout,
        // and the jump is flipped for it below.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }

        int hDeltaJump = 0;
        // These two fields must be set before the snap scroll starts, because onTargetFound reads
        // them for time and curve.
        mVelocityX = updateVelocity(velocityX);
        mScrollPages = calculateScrollPage(mVelocityX);
        if (layoutManager.canScrollHorizontally()) {
            // The estimate uses the raw velocity in pixels per second, not the scaled mVelocityX.
            hDeltaJump =
                estimateNextPositionDiffForFling(layoutManager, getHorizontalHelper(layoutManager), velocityX, 0);
            // Limit the jump to mScrollPages in either direction
            hDeltaJump = hDeltaJump > mScrollPages ? mScrollPages : hDeltaJump;
            // Example: an estimate of 7 with 2 pages becomes 2, and -7 becomes -2. With 0 pages
            // the jump is 0 and NO_POSITION is returned, so SnapHelper does not take over the
            // fling.
            hDeltaJump = (hDeltaJump < -mScrollPages) ? -mScrollPages : hDeltaJump;

            if (vectorForEnd.x < 0) {
                hDeltaJump = -hDeltaJump;
            }
        }
        if (hDeltaJump == 0) {
            return RecyclerView.NO_POSITION;
        }
        // Kept within the item range. Example: 10 items, current 8, jump 3 gives 11, cut to 9.
        int targetPos = currentPos + hDeltaJump;
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    private int estimateNextPositionDiffForFling(RecyclerView.LayoutManager layoutManager, OrientationHelper helper,
        int velocityX, int velocityY) {
        // SnapHelper's calculateScrollDistance predicts how far a fling at this velocity would
        // travel; only the x part is used.
        int[] distances = calculateScrollDistance(velocityX, velocityY);
        float distancePerChild = computeDistancePerChild(layoutManager, helper);
        if (distancePerChild <= 0) {
            return 0;
        }
        int distance = distances[0];
        // Rounds toward zero so a part item is not counted. Example: 950 px at 300 per child gives
        // 3, and -950 gives -3.
        int delta = (int) ((distance > 0) ? Math.floor(((double) distance) / distancePerChild)
            : Math.ceil(((double) distance) / distancePerChild));
        return delta;
    }

    private int calculateScrollPage(float velocityX) {
        double useValue = Math.abs(velocityX);
        // Velocities from 0.6 up to 1.5 get 1 added before rounding. So 1.0 becomes 2.0, and 0.66
        // + 0.04 rounds to 1 page, while 0.5 gives 0. Negative values get the same bump by
        // magnitude, so -1.0 gives the same as 1.0.
        if (useValue >= 0.6 && useValue < 1.5) {
            velocityX = Math.abs(velocityX) + 1.0f;
        }
        // pages = round(0.33·|v| + 0.01·v²). Example: v 3.86 gives 1.274 + 0.149 = 1.42, so 1
        // page, and v 10 gives 3.3 + 1 = 4.3, so 4 pages. The result is never negative.
        int computedValue = Math.round(RECYCLERVIEW_TIME_SCALE * Math.abs(velocityX)
            + RECYCLERVIEW_RATE_SECENDORDER * velocityX * velocityX);
        return computedValue;
    }

    private float computeDistancePerChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        // Average span per item, from the lowest-position child to the highest. Example: positions
        // 3 to 6 spanning 0 to 1200 give 1200 / 4 = 300. The fallback of 1 makes the estimate
        // equal the raw fling distance in pixels, which the page limit then caps.
        View minPosView = null;
        View maxPosView = null;
        int minPos = Integer.MAX_VALUE;
        int maxPos = Integer.MIN_VALUE;
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return 1f;
        }
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            int pos = layoutManager.getPosition(child);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (pos < minPos) {
                minPos = pos;
                minPosView = child;
            }
            if (pos > maxPos) {
                maxPos = pos;
                maxPosView = child;
            }
        }
        if (minPosView == null || maxPosView == null) {
            return 1f;
        }
        int start = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
        int end = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
        int distance = end - start;
        if (distance == 0) {
            return 1f;
        }
        return 1f * distance / ((maxPos - minPos) + 1);
    }
}
