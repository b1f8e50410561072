/*
 * Adds vertical spacing between device list rows, placing a gap of distance above every row except
 * the first.
 */
package com.huawei.android.launcher.devices;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * device list item decoration
 *
 */
public class VerticalItemDecoration extends RecyclerView.ItemDecoration {
    private int distance;

    public VerticalItemDecoration(int distance) {
        this.distance = distance;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // No offset is set when there is a single item or the view has no adapter position yet
        // (-1).
        if (parent.getAdapter().getItemCount() <= 1 || position < 0) {
            return;
        }
        int setLeftAndRight = 0;
        // The first row gets an all-zero offset, and later rows get distance on top only. For
        // example, distance 8 gives 0, 8, 0, 0.
        if (position == 0) {
            outRect.set(0, 0, setLeftAndRight, 0);
        } else {
            outRect.set(setLeftAndRight, distance, setLeftAndRight, 0);
        }
    }
}
