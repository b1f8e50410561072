/*
 * Reads two dimension values once into static fields, at class load or again on an explicit init
 * call, and serves them to layout code. The top padding offset is dropped in landscape, judged by
 * the layout manager's current config at call time.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.utils.Logger;

public class DimensResource {
    private static int sHomeIconHeightInEditMode;

    private static int sWorkspaceTopPaddingOffset;

    static {
        // Runs on first use of the class, so the values are ready before any getter returns.
        init();
    }

    /**
     * 参数初始化
     */
    public static void init() {
        Context context = LauncherApplication.getActiveInstance();
        // Falls back to the provider's context when there is no active application instance.
        Resources res = context == null ? LauncherProvider.getProviderContext().getResources() : context.getResources();
        // With dynamic layout enabled, the edit-mode icon height is 0 and the dimension is not
        // read.
        sHomeIconHeightInEditMode = DynamicLayoutUtil.isDynamicLayoutEnabled() ? 0
                : res.getDimensionPixelSize(R.dimen.home_icon_height_edit_mode);
        sWorkspaceTopPaddingOffset = res.getDimensionPixelSize(R.dimen.workspace_top_padding_offset);

        Logger.info("sHomeIconHeightInEditMode:" + sHomeIconHeightInEditMode +
                " sWorkspaceTopPaddingOffset:" + sWorkspaceTopPaddingOffset);
    }

    /**
     * workspace top padding offset, 横屏时为0.
     *
     * @return workspace top padding offset.
     */
    public static int getWorkspaceTopPaddingOffset() {
        boolean isLand =
                LauncherLayoutManager.getInstance().getCurrentUsedConfig().isLand();
        // Checked on each call, so a later orientation change is picked up without calling init
        // again.
        return isLand ? 0 : DimensResource.sWorkspaceTopPaddingOffset;
    }

    /**
     * home icon edit mode height.
     *
     * @return home icon height ( edit mode )
     */
    public static int getHomeIconHeightInEditMode() {
        return sHomeIconHeightInEditMode;
    }
}
