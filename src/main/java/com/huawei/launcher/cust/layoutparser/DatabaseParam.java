/*
 * Holds the context, favorites-table info and grid sizes that the layout parsers share. The
 * constructor sets the table name for the current launcher type and caches the desktop cell
 * counts, the folder height and the icon DPI. A LayoutLoader registers itself through
 * setLayoutLoader, and isParamValid reports false until that has happened.
 */
package com.huawei.launcher.cust.layoutparser;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.util.SparseArray;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.launcher.cust.DatabaseInfo;

/**
 * 数据库参数对象
 *
 */
public class DatabaseParam {
    /**
     * 数据库信息对象
     */
    private DatabaseInfo mDatabaseInfo;

    /**
     * 上下文对象
     */
    private final Context mContext;

    /**
     * Only checked for presence by isParamValid; the LayoutLoader constructor sets it.
     */
    private LayoutLoader mLayoutLoader;

    private final int mCellNumX;

    private final int mCellNumY;

    private final int mMaxFolderCellY;

    private final int mIconDpi;

    private final SparseArray<AppWidgetHost> mAppWidgets = new SparseArray<>(3);

    /**
     * The DatabaseInfo passed in is changed here: its table name is overwritten to match
     * ModelWriter.getLauncherType().
     */
    public DatabaseParam(Context context, DatabaseInfo databaseInfo) {
        mContext = context;
        mDatabaseInfo = databaseInfo;

        mLayoutLoader = null;
        int launcherType = ModelWriter.getLauncherType();
        if (mDatabaseInfo != null) {
            mDatabaseInfo.setTableName(getFavoriteTableName(context, launcherType));
        }

        CellNumCalculator calculator = CellNumCalculator.getInstance(mContext);
        // Index 0 holds the column count and index 1 the row count for the given launcher type.
        int[] resultArr = calculator.getCellNumXY(launcherType);

        mCellNumX = resultArr[0];
        mCellNumY = resultArr[1];
        // The folder height is cached once, while getMaxFolderCellX reads the folder width from
        // device resources on every call.
        mMaxFolderCellY = DeviceResourceManager.getDeviceResource(context).getFolderCellMaxY();
        mIconDpi = LauncherApplication.getActiveInstance().getIconCache().getIconDpi();
    }

    /**
     * 获取对应桌面模式的数据库表名
     *
     * @param context 上下文
     * @param launcherType 桌面模式
     * @return favorite表名
     */
    private String getFavoriteTableName(Context context, int launcherType) {
        CellNumCalculator calculator = CellNumCalculator.getInstance(context);
        String drawer = "drawer_";
        String simpleName = "simple_";
        String tableNamePrefix = "";
        if (launcherType == 4) {
            tableNamePrefix = drawer;
        } else if (launcherType == 5) {
            tableNamePrefix = simpleName;
        }
        if (launcherType == Settings.getLauncherType()) {
            return tableNamePrefix + calculator.getFavoriteTableName();
        } else {
            return calculator.getFavoriteTableName(launcherType);
        }
    }

    public int getMaxFolderCellX() {
        return DeviceResourceManager.getDeviceResource(mContext).getFolderCellMaxX();
    }

    /**
     * 判断DatabaseParam是否合法
     *
     * @return true if valid
     */
    public boolean isParamValid() {
        // All of the context, the registered loader, the provider and the open database must be
        // non-null.
        boolean isDatabaseParamValid = (mDatabaseInfo != null) && (mDatabaseInfo.getProvider() != null)
                && (mDatabaseInfo.getDatabase() != null);
        return (mContext != null) && (mLayoutLoader != null) && isDatabaseParamValid;
    }

    public Context getContext() {
        return mContext;
    }

    public DatabaseInfo getDatabaseInfo() {
        return mDatabaseInfo;
    }

    public int getMaxFolderCellY() {
        return mMaxFolderCellY;
    }

    public void setLayoutLoader(LayoutLoader layoutLoader) {
        mLayoutLoader = layoutLoader;
    }
}
