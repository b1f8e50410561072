/*
 * Handles the case where a widget has no form to take its place: the widget is deleted outright.
 * Before that, its current cell position is obtained through NewHomeDbUtil.updatePosition. After a
 * successful delete, the screen is rearranged to deal with the space the removal leaves.
 */
package com.huawei.android.launcher.newhomescreen.widgettoform;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.newhomescreen.util.NewHomeDbUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeRearrangeUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.OccupiedItemInfo;

import java.util.Locale;

/**
 * 直接删除卡片策略
 */
public class DirectlyDeleteStrategy extends FormReplaceWidgetStrategy {
    public DirectlyDeleteStrategy(SQLiteDatabase db, DatabaseHelper databaseHelper,
        Pair<Integer, AbilityFormCalculator> calculatorPair) {
        super(db, databaseHelper, calculatorPair);
    }

    /**
     * transfer
     *
     * @param context Context
     * @param formInfo FormInfoWrapper
     * @param widgetInfo LauncherAppWidgetInfo
     * @param launcherType launcherType
     * @return boolean
     */
    @Override
    public boolean transfer(Context context, FormInfoWrapper formInfo, LauncherAppWidgetInfo widgetInfo,
        int launcherType) {
        if (context == null || formInfo == null || widgetInfo == null) {
            Logger.err("DirectlyDeleteStrategy ", "transfer failed for invalid param.");
            return false;
        }

        Logger.info("DirectlyDeleteStrategy ", String.format(Locale.ROOT,
            "transfer widgetInfo:%s, formInfo:%s", widgetInfo, formInfo));
        // 删除后，挤占的空间需要做移位
        OccupiedItemInfo itemInfo = new OccupiedItemInfo();
        itemInfo.setId(widgetInfo.getId());
        String tableName = mDatabaseHelper.getFavoriteTableName(launcherType);
        NewHomeDbUtil.updatePosition(mDb, tableName, itemInfo);
        widgetInfo.setCellX(itemInfo.getCellX());
        widgetInfo.setCellY(itemInfo.getCellY());

        // The return value reflects only the deletion. The result of the rearrangement is not
        // checked.
        boolean deleted = deleteWidget(widgetInfo, launcherType);
        if (deleted) {
            // 如果删除卡片导致桌面空间出现副作用，需要再次移位
            NewHomeRearrangeUtil.rearrange4WidgetRemove(mDb, tableName, itemInfo, (int) widgetInfo.getScreenId());
        }
        return deleted;
    }
}
