/*
 * Scrolls a RecyclerView so that it lands on a page snap position. Once the target item is laid
 * out, it moves by the offset that PagerGridLayoutManager reports for that item's adapter
 * position, instead of the default linear alignment. The duration comes from the larger of the two
 * offsets at a fixed speed per pixel.
 */
package com.huawei.android.launcher.productive.allapp;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.utils.Logger;

public class PagerGridSmoothScroller extends LinearSmoothScroller {

    private RecyclerView mRecyclerView;

    public PagerGridSmoothScroller(RecyclerView recyclerView) {
        super(((ViewGroup) recyclerView).getContext());
        mRecyclerView = recyclerView;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        if (targetView == null || state == null || action == null) {
            Logger.warn("PagerGridSmoothScroller ", "onTargetFound input param is null.");
            return;
        }

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // With any other layout manager, the action is not updated here.
        if (layoutManager instanceof PagerGridLayoutManager) {
            PagerGridLayoutManager horizontalPageLayoutManager = (PagerGridLayoutManager) layoutManager;
            int[] snapDistances = horizontalPageLayoutManager.getSnapOffset(mRecyclerView.getChildAdapterPosition(targetView));
            final int dx = snapDistances[0];
            final int dy = snapDistances[1];
            // Only the longer axis sets the duration; for example, dx -300 and dy 0 gives 300 px.
            final int time = calculateTimeForScrolling(Math.max(Math.abs(dx), Math.abs(dy)));
            // A zero time means there is no distance to cover, so the action is left unchanged.
            if (time > 0) {
                action.update(dx, dy, time, mDecelerateInterpolator);
            }
        }
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel, which works out to 60 ms per inch of screen; at 480 dpi that is
        // 0.125 ms per pixel.
        return 60f / displayMetrics.densityDpi;
    }
}
