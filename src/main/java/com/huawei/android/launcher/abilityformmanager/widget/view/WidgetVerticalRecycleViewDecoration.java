/*
 * Puts a fixed gap of mDivider pixels below every item of a list, after the superclass call zeroes
 * the other sides.
 */
package com.huawei.android.launcher.abilityformmanager.widget.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WidgetVerticalRecycleViewDecoration extends RecyclerView.ItemDecoration {
    private final int mDivider;

    public WidgetVerticalRecycleViewDecoration(int divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = mDivider;
    }
}
