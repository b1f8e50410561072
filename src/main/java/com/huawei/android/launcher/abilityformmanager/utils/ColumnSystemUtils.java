package com.huawei.android.launcher.abilityformmanager.utils;

import android.content.Context;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

/**
 * the Utils of ColumnSystem
 *
 */
public class ColumnSystemUtils {
    /**
     * get the left and right margin of ScrollList.
     *
     * @param context the requirement context.
     * @return left and right margin.
     */
    public static int getScrollListColumnMargin(Context context) {
        if (context == null) {
            return 0;
        }
        // The margin is half the width left over once the required columns are laid out. For
        // example, a width of 1080 with a column width of 1000 gives 40 on each side.
        int widthPixels = CellNumCalculator.getScreenSize(context).x;
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        // The column type is set before the count and width are read, so both come from type 0.
        hwColumnSystem.setColumnType(0);
        int requireColumns = getRequireColumnCount(hwColumnSystem);
        return (widthPixels - (int) hwColumnSystem.getColumnWidth(requireColumns)) / 2;
    }

    /**
     * get the Required Column Count.
     *
     * @param hwColumn the layout of ColumnSystem.
     * @return the Required Column Count.
     */
    public static int getRequireColumnCount(HwColumnSystem hwColumn) {
        if (hwColumn == null) {
            return 0;
        }
        int totalColumns = hwColumn.getTotalColumnCount();
        int requireColumns = totalColumns;
        // With 8 or more columns, two are left out. For example, 12 gives 10, and 4 stays 4.
        if (totalColumns >= 8) {
            requireColumns = totalColumns - 2;
        }
        return requireColumns;
    }

    /**
     * get the constant value of minWidth from the hwColumnSystem.
     *
     * @param context the Context
     * @param columnType the columnType.
     * @return the constant value of minWidth.
     */
    public static int getRequireWidgetMinWidth(Context context, int columnType) {
        // A null context yields a width of 0, not a thrown exception.
        if (context == null) {
            Logger.info("ColumnSystemUtils", "the parameter context is null");
            return 0;
        }
        HwColumnSystem hwColumn = new HwColumnSystem(context);
        hwColumn.setColumnType(columnType);
        return hwColumn.getMinColumnWidth();
    }

    /**
     * get the constant value of maxWidth from the hwColumnSystem.
     *
     * @param context the Context.
     * @param columnType the columnType.
     * @return the constant value of the maxWidth.
     */
    public static int getRequireWidgetMaxWidth(Context context, int columnType) {
        // A null context yields a width of 0, not a thrown exception.
        if (context == null) {
            Logger.info("ColumnSystemUtils", "the parameter context is null");
            return 0;
        }
        HwColumnSystem hwColumn = new HwColumnSystem(context);
        hwColumn.setColumnType(columnType);
        return hwColumn.getMaxColumnWidth();
    }
}
