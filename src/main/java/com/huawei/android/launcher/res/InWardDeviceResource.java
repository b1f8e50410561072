/*
 * Describes inward-folding devices. Screen state 1 maps to the full-screen size and state 2 to the
 * main-screen size from FoldableState; any other state yields 0, which getRogModeScale treats as
 * "no reference". In state 2 the logical width prefers a separate main logical width. Top margin
 * offset is dropped in full display mode, and horizontal fixed padding is zero on one product.
 */
package com.huawei.android.launcher.res;

import android.content.Context;

import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.os.SystemPropertiesEx;

public class InWardDeviceResource extends FoldableDeviceResource {
    /**
     * This is evaluated once when the class loads, by comparing the build product system property
     * with a fixed name.
     */
    private static final boolean IS_BAL_PRODUCT = "BAL".equals(SystemPropertiesEx.get("ro.build.product"));

    public InWardDeviceResource(Context context) {
        super(context);
    }

    @Override
    public int getFoldWidth(int screenState) {
        if (screenState == 1) {
            return FoldableState.getScreenFoldFullWidth();
        } else if (screenState == 2) {
            return FoldableState.getScreenFoldMainWidth();
        }
        return 0;
    }

    @Override
    public int getFoldHeight(int screenState) {
        if (screenState == 1) {
            return FoldableState.getScreenFoldFullHeight();
        } else if (screenState == 2) {
            return FoldableState.getScreenFoldMainHeight();
        }
        return 0;
    }

    @Override
    public int getLogicalFoldWidth(int screenState) {
        if (screenState != 2) {
            return getFoldWidth(screenState);
        }
        int mainLogicalScreenWidth = FoldableState.getScreenFoldMainLogicalWidth();
        // A logical width of 0 means none is set, so the physical main width is used instead.
        return mainLogicalScreenWidth == 0 ? getFoldWidth(screenState) : mainLogicalScreenWidth;
    }

    @Override
    public boolean shouldHaveMarginTopOffset() {
        if (FoldDeviceManager.isFullDisplayMode()) {
            return false;
        }
        return super.shouldHaveMarginTopOffset();
    }

    @Override
    public float getHorizontalFixedPadding(int cellNumX, DeviceInfo deviceInfo) {
        // On the matching product every column count gets zero padding, skipping the full display
        // logic entirely.
        if (IS_BAL_PRODUCT) {
            return 0;
        }
        return super.getHorizontalFixedPadding(cellNumX, deviceInfo);
    }
}
