/*
 * Linear layout manager whose smooth scrolls run at an adjustable speed and snap the target item
 * to the start. Its layout pass logs an IndexOutOfBoundsException instead of letting it propagate.
 * A new scroller is built on every smoothScrollToPosition call, and it reads mMillisecondsPreInch
 * when its speed is computed. setSpeedSlow therefore affects later scrolls.
 */
package com.huawei.android.launcher.abilityformmanager.widget.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.utils.Logger;

/**
 * scroll Linear LayoutManager
 *
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {
    private final Context mContext;
    /**
     * Milliseconds spent per inch of scroll; 1.0 until setSpeedSlow changes it.
     */
    private float mMillisecondsPreInch = 1.0f;

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mContext = context;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.err("ScrollLinearLayoutManager ", "onLayoutChildren index error");
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel is the per-inch value divided by density. For example, 1.0 at
                // density 3 gives about 0.33 ms per pixel, and lower values scroll faster.
                return mMillisecondsPreInch / displayMetrics.density;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // -1 is LinearSmoothScroller.SNAP_TO_START, so the target item ends aligned with
                // the top edge.
                return -1;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * slow scroll speed
     *
     * @param speed base milliseconds per inch, increased by a density-dependent amount
     */
    public void setSpeedSlow(float speed) {
        // For example, a speed of 0.1 at density 3 gives 0.1 + 0.15 = 0.25 ms per inch. The
        // scroller then turns this into about 0.083 ms per pixel.
        mMillisecondsPreInch = speed + 0.05f * mContext.getResources().getDisplayMetrics().density;
    }
}
