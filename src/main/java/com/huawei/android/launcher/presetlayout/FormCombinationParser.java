/*
 * Turns a preset-layout XML element for a service card combination into the values of one
 * favorites row with itemType 12. isInfoValid allows the element only for launcher types 1 and 4,
 * and only when the device reports support for ability forms and for form combinations.
 * generateDbValues reads position, title and screen from the element's attributes and takes the
 * span from AbilityFormCalculator for the given formDimension. It then passes the values, span and
 * screen to the base class's handleDiffOp, which decides the final Optional.
 */
package com.huawei.android.launcher.presetlayout;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;

/**
 * 服务卡片组合预布局解析
 */
public class FormCombinationParser extends AbsMultiInfoParser {
    private static final String TAG = "FormCombinationParser ";

    private static final int LAUNCHER_STAGING = 1;

    private static final int LAUNCHER_FESTIVAL = 4;

    private static final int ITEM_TYPE_FORM_COMBINATION = 12;

    /**
     * A value of -1 means the parser was given no screen, so the element's own screen attribute is
     * used instead, with -1 passed as the fallback when parsing it.
     */
    private static final long DEFAULT_SCREEN_NUM = -1L;

    public FormCombinationParser(DatabaseHelper databaseHelper, SQLiteDatabase db, LayoutInfo info) {
        super(databaseHelper, db, info);
    }

    @Override
    public boolean isInfoValid(XmlPullParser parser) {
        if (mLauncherType != LAUNCHER_STAGING && mLauncherType != LAUNCHER_FESTIVAL) {
            Logger.warn(TAG, " launcher type not valid");
            return false;
        }
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.info(TAG, "the device does not support ability form");
            return false;
        }
        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.info(TAG, "the device does not support form combination");
            return false;
        }
        return true;
    }
    
    @Override
    public Optional<ContentValues> generateDbValues(AttributeSet attrs) {
        if (attrs == null) {
            Logger.err(TAG,"generateDbValues attrs null");
            return Optional.empty();
        }
        ContentValues values = new ContentValues();
        values.put("itemType", ITEM_TYPE_FORM_COMBINATION);
        int formDimension = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attrs, "formDimension"));
        // One calculator gives the span both for the stored columns and for handleDiffOp, so the
        // two always agree.
        AbilityFormCalculator formCalculator = new AbilityFormCalculator(LauncherProvider.getProviderContext(), formDimension);
        values.put("spanX", formCalculator.getSpanX());
        values.put("spanY", formCalculator.getSpanY());
        String xStr = LauncherProvider.getAttributeValue(attrs,"x");
        String yStr = LauncherProvider.getAttributeValue(attrs,"y");
        String titleStr = LauncherProvider.getAttributeValue(attrs,"title");
        String screenStr = LauncherProvider.getAttributeValue(attrs,"screen");
        long screen = mScreen;
        if (screen == DEFAULT_SCREEN_NUM) {
            screen = DataProcessUtil.string2Long(screenStr, DEFAULT_SCREEN_NUM);
        }
        values.put("screen", screen);
        // The container comes from the parser's layout context, not from an element attribute.
        values.put("container", mContainer);
        // Cell coordinates are stored as the strings of the parsed integers.
        values.put("cellX", String.valueOf(DataProcessUtil.string2Int(xStr)));
        values.put("cellY", String.valueOf(DataProcessUtil.string2Int(yStr)));
        values.put("title", titleStr);
        // Further attribute-based columns are added by the base class before the values are handed
        // to handleDiffOp.
        addExtendInfo(attrs, values);
        return handleDiffOp(values, attrs, formCalculator.getSpanX(), formCalculator.getSpanY(), screen);
    }
}
