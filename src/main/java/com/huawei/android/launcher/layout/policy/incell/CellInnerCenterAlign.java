/*
 * Vertically centres the icon in its workspace cell by setting its top padding to half the spare
 * height, never below zero.
 */
package com.huawei.android.launcher.layout.policy.incell;

import android.content.Context;

import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;

/**
 * 文字居中
 */
public class CellInnerCenterAlign implements CellInnerLayoutPolicy {
    @Override
    public void calcInnerLayout(final LauncherLayoutInfo layoutInfo, final LayoutConfig config, Context context) {
        // Example: cell height 100 and icon height 60 give top 20; an icon of 120 gives -10, which
        // is clamped to 0.
        float top = (layoutInfo.getWorkspace().getCellHeight() - layoutInfo.getIcon().getRealHeight()) / 2f;
        if (top < 0) {
            top = 0;
        }
        layoutInfo.getIcon().setPaddingTop(top);
    }

    @Override
    public String toString() {
        return "InnerPolicy.Center";
    }
}
