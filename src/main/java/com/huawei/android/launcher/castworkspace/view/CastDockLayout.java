/*
 * Dock variant of the cast cell layout. It sets no background, and when the counts change it also
 * updates the row count and vertical gap of the dock info held by CastLayoutConfig, then pushes
 * those cell dimensions to the container.
 */
package com.huawei.android.launcher.castworkspace.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;

/**
 * Dock bar of HwLauncher
 *
 *
 */
public class CastDockLayout extends AbsCastCellLayout {
    /**
     * CastDockLayout construct
     *
     * @param context context
     * @param attrs attrs
     */
    public CastDockLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * CastDockLayout construct
     *
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     */
    public CastDockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param columnNum item number in a row
     * @param rowNum    item number in a column
     */
    @Override
    public void updateLayoutInfo(int columnNum, int rowNum) {
        // The base call first resets this layout's counts and occupancy grids; the dock info is
        // then updated separately.
        super.updateLayoutInfo(columnNum, rowNum);
        final Context context = getContext();
        if (context == null) {
            return;
        }
        BasicCellLayoutInfo dockLayoutInfo = CastLayoutConfig.getInstance().getDockLayoutInfo();
        if (dockLayoutInfo == null) {
            Logger.warn("CastDockLayout", "updateLayoutInfo: getDockLayoutInfo is null.");
            return;
        }
        dockLayoutInfo.setCellNumY(rowNum);
        // One row has no gap between rows, and this branch also keeps the division below from
        // dividing by rows minus one when that is zero.
        if (dockLayoutInfo.getCellNumY() <= 1) {
            dockLayoutInfo.setHeightGap(0);
        } else {
            // interval is the height left over after the rows' cells. The dock padding is twice
            // the vertical padding dimension, and what remains is split into rows-1 gaps. For
            // height 1200, cell height 200 and padding 20, five rows give (1200 - 1000 - 40) / 4 =
            // 40.
            int interval = (int) dockLayoutInfo.getHeight() - dockLayoutInfo.getCellNumY()
                * dockLayoutInfo.getCellHeight();
            // This holds a resource id, not pixels; getDimenPixelValue turns it into pixels.
            int dockPaddingVertical = R.dimen.dock_cell_layout_padding_vertical;
            int dockPadding = CalculatorUtils.getDimenPixelValue(context, dockPaddingVertical) * 2;
            // heightGap is used only for four or more rows. Below that the four-row gap applies:
            // for height 1000, cell height 200 and padding 20, (1000 - 800 - 40) / 3 = 53 after
            // integer division.
            int heightGap = (interval - dockPadding) / (dockLayoutInfo.getCellNumY() - 1);
            // fewer than four rows use the gap computed for four rows
            dockLayoutInfo.setHeightGap(dockLayoutInfo.getCellNumY() < 4
                ? ((int) dockLayoutInfo.getHeight() - dockLayoutInfo.getCellHeight()
                * 4
                - CalculatorUtils.getDimenPixelValue(context, dockPaddingVertical) * 2)
                / 3 : heightGap);
        }
        // Unlike the base method, this also refreshes the container's cell dimensions.
        if (getCellViewContainer() != null) {
            getCellViewContainer().setCellDimensions(dockLayoutInfo);
        }
    }

    @Override
    protected int getBgDrawableId() {
        // Zero means onLayout never sets a background on the dock.
        return 0;
    }
}
