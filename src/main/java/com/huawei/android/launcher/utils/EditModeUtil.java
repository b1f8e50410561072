/*
 * Computes pixel offsets for edit mode: a fixed pivot correction, a top offset scaled by the
 * workspace's final scale factor, and a vertical offset kept in static state, which one caller
 * sets and others read back.
 */
package com.huawei.android.launcher.utils;

import android.content.Context;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.foldable.FoldDeviceManager;

/**
 * Edit模式工具类
 */
public class EditModeUtil {
    // 编辑模式下workspace额外的垂直偏移
    private static int sCellAddDynamicReactLayoutOffsetY;

    /**
     * 获取进入编辑模式时的pivot Y修正值
     *
     * @param context 上下文
     * @return offsetY 进入编辑模式时垂直方向上pivot Y坐标的修正值
     */
    public static int adjustPivotYIfNeeded(Context context) {
        if (context == null) {
            return 0;
        }
        // 全面屏竖屏使用更大的偏移
        float offsetScale = 70.0f;
        // Portrait full-display devices use 330dp instead of 70dp.
        if (FoldDeviceManager.isPortraitGlobalFullDisplay(context)) {
            offsetScale = 330.0f;
        }
        return ViewUtils.dip2px(context, offsetScale);
    }

    /**
     * Workspace响应下拉动作向下偏移时的修正方法
     * 偏移量按workspace缩放比例计算，全面屏竖屏使用更大的偏移
     *
     * @param context 上下文
     * @return offset 下偏移距离
     */
    public static int offsetTopIfNeeded(Context context) {
        if (context == null) {
            return 0;
        }
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return 0;
        }
        float mWorkspacePreScale = Launcher.getLauncher().getWorkspace().getFinalScaleFactor();
        float offsetScale = 70.0f;
        if (FoldDeviceManager.isPortraitGlobalFullDisplay(context)) {
            offsetScale = 330.0f;
        }
        // The offset grows as the workspace shrinks. Example: at scale 0.8 with 70dp, (1 - 0.8) *
        // 70 = 14dp; at scale 1 the offset is 0.
        float realOffsetScale = (1 - mWorkspacePreScale) * offsetScale;
        int offset = ViewUtils.dip2px(context, realOffsetScale);
        return offset;
    }

    /**
     * 获取workspace移动高度
     *
     * @return int
     */
    public static int getCellAddOffsetY() {
        // Returns 0 until setCellAddOffsetY is first called.
        return sCellAddDynamicReactLayoutOffsetY;
    }

    /**
     * 设置workspace移动高度
     *
     * @param offsetY offsetY
     */
    public static void setCellAddOffsetY(int offsetY) {
        EditModeUtil.sCellAddDynamicReactLayoutOffsetY = offsetY;
    }
}
