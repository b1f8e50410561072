/*
 * Adds a fixed left gap before every item except the first in a RecyclerView, and leaves all
 * offsets untouched when the adapter holds one item or none.
 */
package com.huawei.android.launcher.devices;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public HorizontalItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null) {
            return;
        }
        final int position = parent.getChildAdapterPosition(view);
        // A negative adapter position skips the offset, as does a list of at most one item.
        if (parent.getAdapter().getItemCount() <= 1 || position < 0) {
            return;
        }
        if (position == 0) {
            // The first item gets no gap, so the spacing appears only between neighbouring items.
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(space, 0, 0, 0);
        }
    }
}
