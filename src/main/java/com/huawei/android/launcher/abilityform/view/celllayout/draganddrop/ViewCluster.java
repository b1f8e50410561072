/*
 * Tracks a group of views whose cell positions live in a shared ItemConfiguration, so that they
 * can be pushed one cell at a time as a unit. For each row it records the cluster's leftmost and
 * rightmost occupied cell, and for each column its topmost and bottommost. Each edge is computed
 * only when first queried, tracked by a dirty bit mask. isViewTouchingEdge uses these edges to
 * tell whether another view sits directly against one side of the cluster. shift and addView
 * invalidate every edge and the bounding rect so the next queries recompute them.
 */
package com.huawei.android.launcher.abilityform.view.celllayout.draganddrop;

import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
* A group of views that are shifted together when pushing items in a cell layout.
*/
public class ViewCluster {
    // Edge flags, combinable as a bit mask
    private static final int LEFT_EDGE_MASK = 1;
    private static final int TOP_EDGE_MASK = 2;
    private static final int RIGHT_EDGE_MASK = 4;
    private static final int BOTTOM_EDGE_MASK = 8;

    // The list of views in the cluster, shifted together
    private final List<View> mViews;
    /**
     * Owns the CellAndSpan objects that shift edits in place; views it has no entry for are
     * skipped throughout.
     */
    private final ItemConfiguration mConfig;
    // The bounding rectangle for the cluster (bounding rect of all of the views)
    private final Rect mBoundingRect = new Rect();
    // The grid size
    private final int mCountX;
    private final int mCountY;
    // The top, left, right and bottom edges of the cluster, one entry per column or row,
    // -1 where no view of the cluster occupies that column or row.
    private final int[] mLeftEdge;
    private final int[] mRightEdge;
    private final int[] mTopEdge;
    private final int[] mBottomEdge;
    /**
     * One bit per edge whose array is stale and must be rebuilt before it is read.
     */
    private int mDirtyEdges;

    // whether the bounding rect has to be recomputed
    private boolean mIsBoundingRectDirty;
    private final PositionComparator mComparator = new PositionComparator();

    public ViewCluster(final List<View> views, final ItemConfiguration config, final int countX, final int countY) {
        // Copying the list keeps addView from changing the caller's list.
        mViews = new ArrayList<>(views);
        mConfig = config;
        mCountX = countX;
        mCountY = countY;
        // Left and right edges are indexed by row, so they have countY entries; top and bottom are
        // indexed by column. Every span must lie inside the grid or the edge loops index out of
        // bounds.
        mLeftEdge = new int[mCountY];
        mRightEdge = new int[mCountY];
        mTopEdge = new int[mCountX];
        mBottomEdge = new int[mCountX];
        resetEdges();
    }

    /**
     * reset top left bottom right to -1, prepare for computing
     */
    private void resetEdges() {
        for (int cx = 0; cx < mCountX; cx++) {
            mTopEdge[cx] = -1;
            mBottomEdge[cx] = -1;
        }

        for (int cy = 0; cy < mCountY; cy++) {
            mLeftEdge[cy] = -1;
            mRightEdge[cy] = -1;
        }

        // Setting all four bits defers the actual recomputation to isViewTouchingEdge, which
        // rebuilds only the edge it needs.
        mDirtyEdges = LEFT_EDGE_MASK | RIGHT_EDGE_MASK |
                BOTTOM_EDGE_MASK | TOP_EDGE_MASK;

        // Tells getBoundingRect to refill the rect from the configuration.
        mIsBoundingRectDirty = true;
    }

    private void computeViewEdges(final int whichEdge, final CellAndSpan cs) {
        switch (whichEdge) {
            case LEFT_EDGE_MASK:
                int left = cs.getCellX();
                int bottom = cs.getCellY() + cs.getSpanY();
                for (int y = cs.getCellY(); y < bottom; y++) {
                    // The -1 sentinel check lets the first view claim the row, after which the
                    // smallest cellX wins; views at cellX 4 and 2 covering row 1 leave
                    // mLeftEdge[1] = 2.
                    if (left < mLeftEdge[y] || mLeftEdge[y] < 0) {
                        mLeftEdge[y] = left;
                    }
                }
                break;
            case RIGHT_EDGE_MASK:
                // Right and bottom edges are exclusive (cellX 1, spanX 2 gives 3), and any such
                // value exceeds -1, so no sentinel check is needed.
                int right = cs.getCellX() + cs.getSpanX();
                bottom = cs.getCellY() + cs.getSpanY();
                for (int y = cs.getCellY(); y < bottom; y++) {
                    if (right > mRightEdge[y]) {
                        mRightEdge[y] = right;
                    }
                }
                break;
            case TOP_EDGE_MASK:
                int top = cs.getCellY();
                right = cs.getCellX() + cs.getSpanX();
                for (int x = cs.getCellX(); x < right; x++) {
                    if (top < mTopEdge[x] || mTopEdge[x] < 0) {
                        mTopEdge[x] = top;
                    }
                }
                break;
            case BOTTOM_EDGE_MASK:
                bottom = cs.getCellY() + cs.getSpanY();
                right = cs.getCellX() + cs.getSpanX();
                for (int x = cs.getCellX(); x < right; x++) {
                    if (bottom > mBottomEdge[x]) {
                        mBottomEdge[x] = bottom;
                    }
                }
                break;
            default:
                break;
        }
    }

    void computeEdge(final int whichEdge) {
        for (View view : mViews) {
            CellAndSpan c = mConfig.getCellAndSpan(view);
            if (c == null) {
                continue;
            }
            computeViewEdges(whichEdge, c);
        }
    }

    boolean isViewTouchingEdge(final View v, final int whichEdge) {
        CellAndSpan c = mConfig.getCellAndSpan(v);
        if (c == null) {
            return false;
        }

        // The edge is rebuilt only while its bit is set, then the bit is cleared so later queries
        // reuse the arrays until resetEdges runs.
        if ((mDirtyEdges & whichEdge) == whichEdge) {
            computeEdge(whichEdge);
            mDirtyEdges &= ~whichEdge;
        }
        switch (whichEdge) {
            case LEFT_EDGE_MASK:
                for (int y = c.getCellY(); y < c.getCellY() + c.getSpanY(); y++) {
                    // A view touches the left edge when its exclusive right end meets the
                    // cluster's leftmost cell in a shared row; a view at cellX 1 with spanX 2 ends
                    // at 3, so it touches a cluster whose left edge is 3.
                    if (mLeftEdge[y] == (c.getCellX() + c.getSpanX())) {
                        return true;
                    }
                }
                break;
            case RIGHT_EDGE_MASK:
                for (int y = c.getCellY(); y < c.getCellY() + c.getSpanY(); y++) {
                    // Here the view's own start column must equal the cluster's exclusive right
                    // end, placing it immediately to the right.
                    if (mRightEdge[y] == c.getCellX()) {
                        return true;
                    }
                }
                break;
            case TOP_EDGE_MASK:
                for (int x = c.getCellX(); x < c.getCellX() + c.getSpanX(); x++) {
                    if (mTopEdge[x] == (c.getCellY() + c.getSpanY())) {
                        return true;
                    }
                }
                break;
            case BOTTOM_EDGE_MASK:
                for (int x = c.getCellX(); x < c.getCellX() + c.getSpanX(); x++) {
                    if (mBottomEdge[x] == c.getCellY()) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Moves every member one cell toward the given edge without bounds checks; any value other
     * than left, right or top moves down.
     */
    void shift(final int whichEdge) {
        for (View view : mViews) {
            CellAndSpan c = mConfig.getCellAndSpan(view);
            if (c == null) {
                continue;
            }
            switch (whichEdge) {
                case LEFT_EDGE_MASK:
                    c.setCellX(c.getCellX() - 1);
                    break;
                case RIGHT_EDGE_MASK:
                    c.setCellX(c.getCellX() + 1);
                    break;
                case TOP_EDGE_MASK:
                    c.setCellY(c.getCellY() - 1);
                    break;
                default:
                    c.setCellY(c.getCellY() + 1);
                    break;
            }
        }
        // Positions changed, so all cached edges and the bounding rect are now stale.
        resetEdges();
    }

    public void addView(final View v) {
        mViews.add(v);
        resetEdges();
    }

    public Rect getBoundingRect() {
        if (mIsBoundingRectDirty) {
            mConfig.getBoundingRectForViews(mViews, mBoundingRect);
        }
        return mBoundingRect;
    }

    /**
     * Sets the edge on the shared comparator, then reorders the configuration's own sorted view
     * list in place.
     */
    public void sortConfigurationForEdgePush(final int edge) {
        mComparator.whichEdge = edge;
        mConfig.getSortedViews().sort(mComparator);
    }

    class PositionComparator implements Comparator<View> {
        int whichEdge = 0;

        @Override
        public int compare(View tab1, View tab2) {
            final CellAndSpan span1 = mConfig.getCellAndSpan(tab1);
            final CellAndSpan span2 = mConfig.getCellAndSpan(tab2);
            // Views without a CellAndSpan sort before those that have one; two such views compare
            // equal.
            if (span1 == null || span2 == null) {
                if (span1 == null && span2 != null) {
                    return -1;
                } else if (span1 != null) {
                    return 1;
                } else {
                    return 0;
                }
            }
            int ret;
            switch (whichEdge) {
                case LEFT_EDGE_MASK:
                    // Sorts by right end, descending, so for a left push a view ending at 5 comes
                    // before one ending at 3.
                    ret = (span2.getCellX() + span2.getSpanX()) - (span1.getCellX() + span1.getSpanX());
                    break;
                case RIGHT_EDGE_MASK:
                    ret = span1.getCellX() - span2.getCellX();
                    break;
                case TOP_EDGE_MASK:
                    ret = (span2.getCellY() + span2.getSpanY()) - (span1.getCellY() + span1.getSpanY());
                    break;
                default:
                    // Bottom and any other edge value sort by cellY ascending.
                    ret = span1.getCellY() - span2.getCellY();
                    break;
            }
            return ret;
        }
    }

    public boolean isContainView(View view) {
        if (CollectionUtil.isListEmpty(mViews)) {
            return false;
        }

        // Membership is decided by List.contains, which compares with equals.
        return mViews.contains(view);
    }

    /**
     * Gets the all views in current cluster.
     *
     * @return the list of all views in the cluster
     */
    public List<View> getClusterViews() {
        // Returns the internal list itself, so changes made through it skip resetEdges.
        return mViews;
    }
}
