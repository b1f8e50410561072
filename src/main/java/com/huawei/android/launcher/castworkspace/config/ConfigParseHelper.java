/*
 * Builds the cast layout config. A new parser resets the CastLayoutConfig singleton and fills it
 * from XML. Then the workspace and dock entries are patched with values taken from the display,
 * dimension resources and the data layer. Folder info is left as parsed. Patching must run after
 * parsing, because it reads the parsed margins, sizes and gaps.
 */
package com.huawei.android.launcher.castworkspace.config;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.data.CastDataManager;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.entity.CastMetaData;

/**
 * Xml file parser helper
 */
public class ConfigParseHelper {
    /**
     * Parse local xml config
     *
     * @param context Context
     */
    public static void parseLocalXmlConfig(Context context) {
        parseResources(context);
    }

    /**
     * Parse Resources
     *
     * @param context Context
     */
    private static void parseResources(Context context) {
        CastLayoutXmlParser layoutXmlParser = new CastLayoutXmlParser(context);
        // Parsing must finish first, because fixConfigInfo reads the margins and sizes that
        // parsing writes.
        layoutXmlParser.parseAllPresetXmlFile();
        fixConfigInfo(context, layoutXmlParser.getConfigInstance());
    }

    /**
     * Fix config info, replacing unset page sizes and gaps with values computed locally
     *
     * @param context Context
     * @param layoutConfig CastLayoutConfig
     */
    private static void fixConfigInfo(Context context, CastLayoutConfig layoutConfig) {
        if (layoutConfig == null || context == null) {
            return;
        }
        fixWorkspaceInfo(context, layoutConfig.getWorkspaceLayoutInfo());
        fillDockInfo(context, layoutConfig.getDockLayoutInfo());
    }

    private static void fixWorkspaceInfo(Context context, CastCellLayoutInfo workspaceLayoutInfo) {
        if (workspaceLayoutInfo == null || context == null) {
            return;
        }
        // The column and row counts always come from the grid of container 0, whatever the XML
        // said.
        int[] containerRealCellNumArr = CalculatorUtils.getContainerRealCellNumArr(0);
        workspaceLayoutInfo.setCellNumX(containerRealCellNumArr[0]);
        workspaceLayoutInfo.setCellNumY(containerRealCellNumArr[1]);
        Resources resources = context.getResources();
        // A negative page size means the XML left it unset. It becomes the display size minus the
        // margins. For example, a width of 1080 px with 40 px margins on each side gives 1000.
        if (workspaceLayoutInfo.getVpPageWidth() < 0) {
            workspaceLayoutInfo.setVpPageWidth(resources.getDisplayMetrics().widthPixels - workspaceLayoutInfo
                    .getMarginLeft() - workspaceLayoutInfo.getMarginRight());
        }
        if (workspaceLayoutInfo.getVpPageHeight() < 0) {
            workspaceLayoutInfo.setVpPageHeight(resources.getDisplayMetrics().heightPixels - workspaceLayoutInfo
                    .getMarginTop() - workspaceLayoutInfo.getMargitBottom());
        }
        // The parsed cell gaps are copied into the width and height gap fields.
        workspaceLayoutInfo.setWidthGap(workspaceLayoutInfo.getCellWidthGap());
        workspaceLayoutInfo.setHeightGap(workspaceLayoutInfo.getCellHeightGap());
    }

    private static void fillDockInfo(Context context, CastCellLayoutInfo dockLayoutInfo) {
        if (dockLayoutInfo == null || context == null) {
            return;
        }
        // Without cell numbers for container 1, the dock keeps its parsed values unchanged.
        CastMetaData cellNumbers = CastDataManager.getInstance()
                .getLayoutCellNumbers(1);
        if (cellNumbers == null) {
            return;
        }
        // fill number info
        dockLayoutInfo.setCellNumX(1);
        // The dock becomes a single column. Its row count is the column count from the metadata.
        dockLayoutInfo.setCellNumY(cellNumbers.getCellNumX());
        // fill width & height info
        if (dockLayoutInfo.getVpPageWidth() < 0) {
            // Page height must be read here, before the height is overwritten further down, so it
            // uses the parsed height.
            dockLayoutInfo.setVpPageWidth((int) dockLayoutInfo.getWidth());
        }
        if (dockLayoutInfo.getVpPageHeight() < 0) {
            dockLayoutInfo.setVpPageHeight((int) dockLayoutInfo.getHeight());
        }
        // The gaps are copied before the cell width gap is set to zero and the height gap is
        // recomputed below.
        dockLayoutInfo.setWidthGap(dockLayoutInfo.getCellWidthGap());
        dockLayoutInfo.setHeightGap(dockLayoutInfo.getCellHeightGap());
        // The dock height becomes the display height minus the top and bottom margins.
        dockLayoutInfo.setHeight(context.getResources().getDisplayMetrics().heightPixels
                - dockLayoutInfo.getMarginTop() - dockLayoutInfo.getMargitBottom());
        dockLayoutInfo.setCellWidthGap(0);
        // With one row or fewer there are no gaps, which also avoids dividing by zero below.
        if (dockLayoutInfo.getCellNumY() <= 1) {
            dockLayoutInfo.setHeightGap(0);
        } else {
            // Spreads the leftover height over the spaces between rows. For example, height 1000,
            // 5 rows of 150 and padding 20 give 1000 - 750 - 40 = 210, and 210 / 4 = 52 after
            // integer division.
            int gap = (int) dockLayoutInfo.getHeight() - dockLayoutInfo.getCellNumY() * dockLayoutInfo
                    .getCellHeight() - CalculatorUtils.getDimenPixelValue(context,
                    R.dimen.dock_cell_layout_padding_vertical) * 2;
            int heightGap = gap / (dockLayoutInfo.getCellNumY() - 1);
            // With fewer than 4 rows, the earlier result is discarded and the spacing is computed
            // as if there were 4 rows with 3 gaps. For example, height 1000, cell height 150 and
            // padding 20 give (1000 - 600 - 40) / 3 = 120.
            if (dockLayoutInfo.getCellNumY() < 4) {
                heightGap = (int) dockLayoutInfo.getHeight() - dockLayoutInfo.getCellHeight() * 4
                        - CalculatorUtils.getDimenPixelValue(context,
                        R.dimen.dock_cell_layout_padding_vertical) * 2;
                heightGap = heightGap / 3;
            }
            dockLayoutInfo.setHeightGap(heightGap);
        }
    }
}
