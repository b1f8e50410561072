package com.huawei.android.launcher.castworkspace.utils;

import android.content.Context;

import com.huawei.android.launcher.castworkspace.data.CastDataManager;
import com.huawei.android.launcher.entity.CastMetaData;

/**
 * Sizes of the cast desktop: dimensions in pixels and the grid the source's layout really has.
 */
public final class CalculatorUtils {
    private CalculatorUtils() {
    }

    /**
     * A dimension resource in whole pixels.
     */
    public static int getDimenPixelValue(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * The source's grid of a container (0 workspace, 1 dock) as {cellNumX, cellNumY}; {0, 0} without
     * the cast proxy.
     */
    public static int[] getContainerRealCellNumArr(int containerType) {
        CastMetaData cellNumbers = CastDataManager.getInstance().getLayoutCellNumbers(containerType);
        return new int[] {cellNumbers.getCellNumX(), cellNumbers.getCellNumY()};
    }
}
