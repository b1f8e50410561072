/*
 * Horizontal list view that shows a fading edge only on the trailing side in reading direction.
 */
package com.huawei.android.launcher.abilityformmanager.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

public class WidgetHorizontalRecycleView extends HwRecyclerView {
    public WidgetHorizontalRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetHorizontalRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // In right-to-left layouts the left edge uses the strength the superclass computes for the
        // right edge, and the right edge never fades. Left-to-right is the mirror case.
        if (RtlUtil.isRtl(getResources())) {
            return super.getRightFadingEdgeStrength();
        }
        return 0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        if (RtlUtil.isRtl(getResources())) {
            return 0f;
        }
        return super.getRightFadingEdgeStrength();
    }
}
