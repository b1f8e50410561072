/*
 * Pins the icon to the top of its cell by setting the top padding to zero, whatever the cell
 * height is.
 */
package com.huawei.android.launcher.layout.policy.incell;

import android.content.Context;

import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;

/**
 * 文字顶部对齐
 */
public class CellInnerTopAlign implements CellInnerLayoutPolicy {

    @Override
    public void calcInnerLayout(final LauncherLayoutInfo layoutInfo, final LayoutConfig config, Context context) {
        // A null layout is skipped, so any earlier padding stays as it was.
        if (layoutInfo == null) {
            return;
        }
        layoutInfo.getIcon().setPaddingTop(0f);
    }

    @Override
    public String toString() {
        return "InnerPolicy.Top";
    }

}
