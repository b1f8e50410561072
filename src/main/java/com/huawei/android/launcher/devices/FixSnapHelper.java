/*
 * Snaps a RecyclerView so that the centre of the chosen child lines up with a reference point,
 * half a first-child size in from the start padding. Fling and snap animations are driven by a
 * FlingInterpolator. findTargetSnapPosition estimates the fling distance through the interpolator,
 * divides it by the average on-screen spacing of the children to get a position offset, and clamps
 * the target to the adapter range. The snap scroller then gets the remaining offset from
 * calculateDistanceToFinalSnap, and takes its duration and easing from the interpolator created
 * during that estimate. OrientationHelpers are cached and rebuilt when the layout manager changes.
 */
package com.huawei.android.launcher.devices;

import android.content.res.Resources;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.animation.physical.interpolator.FlingInterpolator;

public class FixSnapHelper extends LinearSnapHelper {
    private RecyclerView mRecyclerView;
    private OrientationHelper mVerticalHelper;
    private OrientationHelper mHorizontalHelper;
    /**
     * Created anew on each fling estimate and read afterwards by the snap scroller, so the
     * scroller's timing comes from the most recent fling. It is null until the first fling.
     */
    private FlingInterpolator mFlingInterpolator;

    public FixSnapHelper(RecyclerView recyclerView) {
        super();
        // Stored for its context and layout manager; createSnapScroller returns null when it is
        // null.
        mRecyclerView = recyclerView;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // out[0] is the x offset and out[1] is the y offset, and an axis that cannot scroll gets
        // 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // The scroll vector gives the direction towards the last item, which is needed to set the
        // sign of the position offset.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        final int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }

        int deltaPosition = 0;
        if (layoutManager.canScrollHorizontally()) {
            deltaPosition = estimateNextPositionDiffForFling(layoutManager, getHorizontalHelper(layoutManager),
                    velocityX, vectorForEnd.x);
        } else if (layoutManager.canScrollVertically()) {
            deltaPosition = estimateNextPositionDiffForFling(layoutManager, getVerticalHelper(layoutManager),
                    velocityY, vectorForEnd.y);
        }
        // When no movement is estimated, NO_POSITION tells the caller that no fling target was
        // chosen.
        if (deltaPosition == 0) {
            return RecyclerView.NO_POSITION;
        }

        // Example: with current position 3, a delta of 5 and 6 items, the target 8 is clamped to
        // 5. A delta of -5 gives -2, which is clamped to 0.
        int targetPos = currentPosition + deltaPosition;
        if (targetPos < 0) {
            targetPos = 0;
        }

        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Vertical is checked before horizontal here, the reverse of findTargetSnapPosition; for a
        // layout that scrolls on one axis the result is the same.
        if (layoutManager.canScrollVertically()) {
            return findStartView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findStartView(layoutManager, getHorizontalHelper(layoutManager));
        }

        return null;
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }

        if (mRecyclerView == null || mRecyclerView.getContext() == null || mRecyclerView.getLayoutManager() == null) {
            return null;
        }

        return new LinearSmoothScroller(mRecyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int[] snapDistances = calculateDistanceToFinalSnap(
                        FixSnapHelper.this.mRecyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                int timeScroll;
                if (mFlingInterpolator != null) {
                    // With an interpolator, half of its duration is used. Without one, the time
                    // comes from the deceleration time for the larger of the two offsets.
                    timeScroll = (int) (0.5F * mFlingInterpolator.getDuration());
                } else {
                    timeScroll = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                }

                // A time of zero, for example both offsets 0 with no interpolator, leaves the
                // action unchanged.
                if (action != null && timeScroll > 0) {
                    action.update(dx, dy, timeScroll, mFlingInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                if (displayMetrics.densityDpi > 0) {
                    // Example: at 480 dpi this gives about 0.208 ms per pixel. A densityDpi that
                    // is not positive yields 0.
                    return 100.0F / (float) displayMetrics.densityDpi;
                }

                return 0.0F;
            }
        };
    }

    /**
     * Returns how far the target's centre lies past the reference point, which is the start
     * padding plus half the first attached child's size; the result is used directly as the scroll
     * offset.
     */
    private int distanceToStart(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
        if (layoutManager.getChildCount() <= 0 || targetView == null) {
            return 0;
        }

        int childDecoratedStart = helper.getDecoratedStart(targetView);
        int childDecoratedMeasurement = helper.getDecoratedMeasurement(targetView);
        // Example: a target starting at 300 with size 200 has its centre at 400. With a start
        // padding of 20 and a first child of size 200, the reference is 120, so the result is 280.
        int offsetFrontToCentre = childDecoratedStart + childDecoratedMeasurement / 2;

        int containerStart = helper.getStartAfterPadding();
        View startChild = layoutManager.getChildAt(0);
        // The reference uses the size of the first attached child rather than the target, so when
        // sizes differ the snap point follows whichever child is first.
        int targetViewSize = helper.getDecoratedMeasurement(startChild);
        int containerCenter = containerStart + targetViewSize / 2;

        return offsetFrontToCentre - containerCenter;
    }

    // compute the number of positions the recycler view will "travel" for a
    // given velocity.
    private int estimateNextPositionDiffForFling(RecyclerView.LayoutManager layoutManager, OrientationHelper helper,
                                                 int velocity, float velocityVector) {
        // As a side effect, this call replaces mFlingInterpolator through getOffset.
        int distance = calculateScrollDistance(velocity);
        float distancePerChild = computeDistancePerChild(layoutManager, helper);
        int deltaPosition = 0;
        // A spacing that is not positive, including the -1 returned when measuring fails, leaves
        // the offset at 0.
        if (Float.compare(distancePerChild, 0F) > 0) {
            if (distance > 0) {
                // Rounds away from zero: a distance of 250 with 100 px per child gives 3, and -250
                // gives -3.
                deltaPosition = (int) Math.ceil((double) distance / distancePerChild);
            } else if (distance < 0) {
                deltaPosition = (int) Math.floor((double) distance / distancePerChild);
            }
        }

        // The offset is negated when the vector towards the last item points in the negative
        // direction.
        if (Float.compare(velocityVector, 0F) < 0) {
            deltaPosition = -deltaPosition;
        }
        return deltaPosition;
    }

    private int calculateScrollDistance(int velocity) {
        return (int) getOffset(velocity);
    }

    private float getOffset(int velocity) {
        float densitySpeedX = getDensitySpeed((float) velocity);
        mFlingInterpolator = new FlingInterpolator(densitySpeedX, 0.8F);
        return mFlingInterpolator.getEndOffset();
    }

    private float getDensitySpeed(float velocityX) {
        if (mRecyclerView == null || mRecyclerView.getContext() == null) {
            return 0.0F;
        }
        Resources resources = mRecyclerView.getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Example: a density of 3.0 gives 480 / 480 = 1, so the velocity passes unchanged, while a
        // density of 1.5 doubles it.
        return 480.0F / (displayMetrics.density * 160.0F) * velocityX;
    }

    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        int startFirst = helper.getStartAfterPadding();
        int childSize = helper.getDecoratedMeasurement(layoutManager.getChildAt(0));
        // containerSize holds the reference point, the start padding plus half the first child's
        // size, which is the same point distanceToStart aligns to.
        int containerSize = startFirst + childSize / 2;
        int distance = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            int childSizeTemp = helper.getDecoratedMeasurement(child);
            int childCenter = childStart + childSizeTemp / 2;
            int newDistance = Math.abs(childCenter - containerSize);
            // The strict comparison keeps the earlier child when two children tie.
            if (newDistance < distance) {
                distance = newDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    /**
     * Returns the average spacing per adapter position among the attached children, or -1
     * (NO_POSITION) when it cannot be measured.
     */
    private float computeDistancePerChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        View minPosView = null;
        View maxPosView = null;
        int minPos = Integer.MAX_VALUE;
        int maxPos = Integer.MIN_VALUE;
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }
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
            return RecyclerView.NO_POSITION;
        }
        // Taking the min and max of both views' edges also covers layouts where the higher
        // position lies before the lower one on screen.
        int viewMin = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
        int viewMax = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
        int viewSpan = viewMax - viewMin;
        if (viewSpan == 0) {
            return RecyclerView.NO_POSITION;
        }

        int positionSpan = maxPos - minPos;
        if (positionSpan < 0) {
            return RecyclerView.NO_POSITION;
        }

        // Example: positions 2 to 5 spanning 0 to 800 px give 800 / 4 = 200 px per child.
        return (float) viewSpan / (positionSpan + 1);
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // The helper is rebuilt when the layout manager changes, so it never measures against a
        // previous manager.
        if (mVerticalHelper == null ||
                mVerticalHelper.getLayoutManager() != layoutManager) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null ||
                mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return mHorizontalHelper;
    }
}
