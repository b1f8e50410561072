/*
 * Adds a fixed horizontal gap after each item of a horizontal list, on the side that follows the
 * item in reading direction.
 */
package com.huawei.android.launcher.abilityformmanager.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.system.RtlUtil;

public class WidgetHorizontalRecycleVIewMarginDecoration extends RecyclerView.ItemDecoration {
    private int mDivider;

    public WidgetHorizontalRecycleVIewMarginDecoration(int divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The direction comes from the launcher's resources, and no gap is added when there is no
        // launcher instance. Right-to-left puts the gap on the left, otherwise it goes on the
        // right.
        Context context = Launcher.getLauncher();
        if (context != null) {
            if (RtlUtil.isRtl(context.getResources())) {
                outRect.left = mDivider;
            } else {
                outRect.right = mDivider;
            }
        }
    }
}
