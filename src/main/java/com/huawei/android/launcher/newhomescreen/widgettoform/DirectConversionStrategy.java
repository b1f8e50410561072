/*
 * Handles a widget whose form has the same size: it asks the inherited getFormPlacePosition for
 * the form's cell position and passes it, with the form and the widget, to the inherited
 * handleTransfer, whose result is returned. No layout adjustment is done here.
 */
package com.huawei.android.launcher.newhomescreen.widgettoform;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Optional;

/**
 * 当卡片与表单大小一致，将卡片与表单相互转换策略
 */
public class DirectConversionStrategy extends FormReplaceWidgetStrategy {
    public DirectConversionStrategy(SQLiteDatabase db, DatabaseHelper databaseHelper,
        Pair<Integer, AbilityFormCalculator> calculatorPair) {
        super(db, databaseHelper, calculatorPair);
    }

    /**
     * transfer
     *
     * @param context Context
     * @param formInfo FormInfoWrapper
     * @param widgetInfo LauncherAppWidgetInfo
     * @param launcherType int
     * @return boolean
     */
    @Override
    public boolean transfer(Context context, FormInfoWrapper formInfo, LauncherAppWidgetInfo widgetInfo,
        int launcherType) {
        // Unlike the other strategies, this check does not log or return early for any argument
        // beyond these three.
        if (formInfo == null || context == null || widgetInfo == null) {
            Logger.err("DirectConversionStrategy ", "transfer failed for invalid param ");
            return false;
        }

        Logger.info("DirectConversionStrategy ", String.format(Locale.ROOT,
            "transfer widgetInfo:%s, formInfo:%s", widgetInfo, formInfo));
        // 将卡片插入到数据库的相应表单空位中
        Optional<GridCellIndex> formPositionOptional = getFormPlacePosition(widgetInfo, launcherType);
        // handleTransfer receives the position unwrapped straight from the Optional, so the
        // outcome depends on getFormPlacePosition returning a present value.
        return handleTransfer(context, formInfo, formPositionOptional.get(), widgetInfo, launcherType);
    }
}
