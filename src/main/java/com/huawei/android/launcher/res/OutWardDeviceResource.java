/*
 * Describes outward-folding devices. Widths map state 1 to full, 2 to main and 3 to sub-screen
 * size from FoldableState, and any other state to 0. The top margin offset is never applied.
 */
package com.huawei.android.launcher.res;

import android.content.Context;

import com.huawei.android.launcher.foldable.FoldableState;

public class OutWardDeviceResource extends FoldableDeviceResource {
    public OutWardDeviceResource(Context context) {
        super(context);
    }

    @Override
    public int getFoldWidth(int screenState) {
        if (screenState == 1) {
            return FoldableState.getScreenFoldFullWidth();
        } else if (screenState == 2) {
            return FoldableState.getScreenFoldMainWidth();
        } else if (screenState == 3) {
            return FoldableState.getScreenFoldSubWidth();
        }
        return 0;
    }

    @Override
    public int getFoldHeight(int screenState) {
        // States 2 and 3 both return the main-screen height; only state 1 uses the full height.
        if (screenState == 2) {
            return FoldableState.getScreenFoldMainHeight();
        } else if (screenState == 1) {
            return FoldableState.getScreenFoldFullHeight();
        } else if (screenState == 3) {
            return FoldableState.getScreenFoldMainHeight();
        }
        return 0;
    }

    @Override
    public boolean shouldHaveMarginTopOffset() {
        return false;
    }
}
