package com.huawei.android.launcher.hifolder.recommendapplist;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.utils.Logger;

/**
 * A linear layout manager for the HiFolder recommendation list, whose data is replaced from a
 * background load: a layout pass that meets a list changed under it is logged and skipped instead
 * of crashing, and the next pass lays the new data out.
 */
public class WrapperLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "WrapperLinearLayoutManager";

    public WrapperLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn(TAG, "onLayoutChildren, data changed during layout");
        }
    }
}
