package com.huawei.android.launcher.abilityform.view.celllayout.draganddrop;

import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.model.bean.CellAndSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A candidate arrangement of a card grid during a drag: where the dragged item would go (its own
 * cell and span) and where every other view would move. A snapshot taken by save can be brought
 * back by restore when a push fails.
 */
public class ItemConfiguration extends CellAndSpan {
    private final Map<View, CellAndSpan> mSolutionMap = new HashMap<>();

    private final Map<View, CellAndSpan> mSavedMap = new HashMap<>();

    private final List<View> mSortedViews = new ArrayList<>();

    private List<View> mIntersectingViews = new ArrayList<>();

    private boolean mIsSolutionValid = false;

    /**
     * Records the position of a view in this arrangement; a view added again takes the new position
     * and keeps its place in the sorted views.
     */
    public void add(View view, CellAndSpan cellAndSpan) {
        if (mSolutionMap.put(view, cellAndSpan) == null) {
            mSortedViews.add(view);
        }
        mSavedMap.put(view, new CellAndSpan());
    }

    public void save() {
        for (Map.Entry<View, CellAndSpan> entry : mSolutionMap.entrySet()) {
            mSavedMap.get(entry.getKey()).copyFrom(entry.getValue());
        }
    }

    public void restore() {
        for (Map.Entry<View, CellAndSpan> entry : mSavedMap.entrySet()) {
            mSolutionMap.get(entry.getKey()).copyFrom(entry.getValue());
        }
    }

    public CellAndSpan getCellAndSpan(View view) {
        return mSolutionMap.get(view);
    }

    public Map<View, CellAndSpan> getSolutionMap() {
        return mSolutionMap;
    }

    public List<View> getSortedViews() {
        return mSortedViews;
    }

    public void setIntersectingViews(List<View> intersectingViews) {
        mIntersectingViews = intersectingViews;
    }

    public boolean isSolutionValid() {
        return mIsSolutionValid;
    }

    public void setIsSolutionValid(boolean isSolutionValid) {
        mIsSolutionValid = isSolutionValid;
    }

    /**
     * Cells that the dragged item covers in this arrangement.
     */
    public int area() {
        return getSpanX() * getSpanY();
    }

    /**
     * Sets outRect to the smallest cell rectangle (right and bottom exclusive) holding all the views
     * of this arrangement that are given; empty when none of them is placed.
     */
    public void getBoundingRectForViews(List<View> views, Rect outRect) {
        boolean isFirst = true;
        for (View view : views) {
            CellAndSpan c = mSolutionMap.get(view);
            if (c == null) {
                continue;
            }
            Rect rect = new Rect(c.getCellX(), c.getCellY(), c.getCellX() + c.getSpanX(), c.getCellY() + c.getSpanY());
            if (isFirst) {
                outRect.set(rect);
                isFirst = false;
            } else {
                outRect.union(rect);
            }
        }
        if (isFirst) {
            outRect.setEmpty();
        }
    }
}
