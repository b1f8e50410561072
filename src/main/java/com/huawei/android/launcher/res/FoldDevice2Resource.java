/*
 * Supplies fold-screen sizes and the top-margin rule for the foldable kind that
 * DeviceResourceManager picks when FoldableState.isFoldDevice2() holds. Width and height use the
 * same code to look up FoldableState: 1 gives the full screen, 2 the main screen and 7 the global
 * full screen.
 */
package com.huawei.android.launcher.res;

import android.content.Context;

import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;

/**
 * 上下折叠屏手机与内折屏手机功能不一样，这里直接区分
 */
public class FoldDevice2Resource extends FoldableDeviceResource {

    public FoldDevice2Resource(Context context) {
        super(context);
    }

    @Override
    public int getFoldWidth(int homeWidth) {
        // Stays 0 for any code other than 1, 2 or 7.
        int width = 0;
        switch (homeWidth) {
            case 1:
                width = FoldableState.getScreenFoldFullWidth();
                break;
            case 2:
                width = FoldableState.getScreenFoldMainWidth();
                break;
            case 7:
                width = FoldableState.getScreenFoldGlobalFullWidth();
                break;
            default:
                break;
        }
        return width;
    }

    @Override
    public int getFoldHeight(int homeWidth) {
        // Like getFoldWidth, any other code leaves the height at 0.
        int height = 0;
        switch (homeWidth) {
            case 1:
                height = FoldableState.getScreenFoldFullHeight();
                break;
            case 2:
                height = FoldableState.getScreenFoldMainHeight();
                break;
            case 7:
                height = FoldableState.getScreenFoldGlobalFullHeight();
                break;
            default:
                break;
        }
        return height;
    }

    @Override
    public boolean shouldHaveMarginTopOffset() {
        if (FoldDeviceManager.isFullDisplayMode()) {
            // 全面屏模式禁掉偏移值
            return false;
        }

        // Outside full-display mode the inherited rule applies unchanged.
        return super.shouldHaveMarginTopOffset();
    }
}
