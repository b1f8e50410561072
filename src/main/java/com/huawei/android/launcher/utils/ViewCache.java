package com.huawei.android.launcher.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View cache pool
 *
 */
public class ViewCache {
    /**
     * Keyed by layout id. Each entry holds at most one idle view.
     */
    protected final SparseArray<CacheEntry> mCache = new SparseArray<>();

    /**
     * Get the view layout. Can be recycled.
     * If it cannot be fetched, the layout will be generated via LayoutInflater.
     *
     * @param layoutId general layout ID
     * @param context Context
     * @param rootView layout root
     * @param <T> Corresponding to layoutId
     * @return The corresponding view object of layoutId
     */
    public <T extends View> T getView(int layoutId, Context context, ViewGroup rootView) {
        if (context == null) {
            return null;
        }
        // Generate cache pool marks based on layoutId
        CacheEntry ce = mCache.get(layoutId);
        if (ce == null) {
            // Cache dimensions in layout cache
            ce = new CacheEntry(1);
            mCache.put(layoutId, ce);
        }
        if (ce.mCurrentSize > 0) {
            // Pops the last cached view and clears its slot so the pool no longer holds it. The
            // cast is unchecked, so T must match the layout's root type or the caller gets a
            // ClassCastException.
            T result = (T) ce.mViews[--ce.mCurrentSize];
            ce.mViews[ce.mCurrentSize] = null;
            return result;
        }
        // Cache in the cache pool if it cannot be obtained, then implement it and return it
        T result = (T) LayoutInflater.from(context).inflate(layoutId, rootView, false);
        return result;
    }

    /**
     * Recycle view layout
     *
     * @param layoutId general layout ID
     * @param view view
     */
    public void recycleView(int layoutId, View view) {
        if (view == null) {
            return;
        }
        CacheEntry ce = mCache.get(layoutId);
        // Views are kept only for layouts already requested through getView, since getView creates
        // the entry. Nothing checks that the view was inflated from layoutId.
        if (ce != null && ce.mCurrentSize < ce.mMaxSize) {   // If it can be fetched from the corresponding pool, save it once
            ce.mViews[ce.mCurrentSize++] = view;
        }
    }

    private static class CacheEntry {
        final int mMaxSize; // Current pool maximum throughput
        final View[] mViews; // The location where the current object is cached
        int mCurrentSize; // The current number of element filling in the cache

        /**
         * Construction method
         *
         * @param maxSize Maximum number of pool
         */
        CacheEntry(int maxSize) {
            mMaxSize = maxSize;
            mViews = new View[maxSize];
            mCurrentSize = 0;
        }
    }
}
