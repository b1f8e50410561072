/*
 * Adds one item from a layout XML element to the favorites table for a database version, or moves
 * a matching existing item instead of inserting a duplicate. addNewHomeItem reads the packageName
 * and className attributes into a ComponentName. It then looks for an existing row with that
 * component and the configured spans. If one is found and can be updated, moveDesktopWidget
 * repositions it onto the OTA new home screen. Otherwise parseWidgetInfo builds a fresh row for
 * that screen and it is inserted.
 */
package com.huawei.android.launcher.newhomescreen.itemparser;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.newhomescreen.DatabaseItemInfo;
import com.huawei.android.launcher.newhomescreen.newscreen.ChangeHomeScreenLoader;
import com.huawei.android.launcher.newhomescreen.util.NewHomeDbUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeRearrangeUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;

public class NewHomeWidgetParser extends NewHomeItemParser {
    private static final String TAG = "NewHomeWidgetParser";

    public NewHomeWidgetParser(SQLiteDatabase database, DatabaseHelper dataBaseHelper,
        Context context, ChangeHomeScreenLoader newHomeScreenLoader) {
        super(database, dataBaseHelper, context, newHomeScreenLoader);
    }

    /**
     * Returns false when the parser is null or the element lacks a package or class name.
     * Otherwise the result says whether the item was moved or inserted.
     */
    @Override
    public boolean addNewHomeItem(XmlPullParser parser, int fromDbVersion) {
        if (parser == null) {
            Logger.err(TAG, "addNewHomeItem failed for parser null");
            return false;
        }
        AttributeSet attrs = Xml.asAttributeSet(parser);
        ComponentName componentName = getComponentNameFromConfig(attrs).orElse(null);
        if (componentName == null) {
            Logger.err(TAG, "addNewHomeItem for lack param.");
            return false;
        }

        String tableName = mDatabaseHelper.getFavoriteTableName(fromDbVersion);
        String spanX = LauncherProvider.getAttributeValue(attrs, "spanX");
        String spanY = LauncherProvider.getAttributeValue(attrs, "spanY");
        // spanX and spanY are read once and reused, so the row inserted below carries the same
        // spans that were used for the lookup.
        DatabaseItemInfo widgetItem =
                NewHomeDbUtil.getDesktopWidget(mDb, tableName, componentName, spanX, spanY)
                .orElse(null);
        Logger.info(TAG, String.format(Locale.ENGLISH, "addNewHomeItem config:%s, widget:%s",
            componentName, widgetItem));
        // A found row whose update changes no rows falls through to the insert path, so the item
        // still gets added as a new row.
        if (widgetItem != null && moveDesktopWidget(attrs, tableName, widgetItem, fromDbVersion)) {
            return true;
        }

        ContentValues values = parseWidgetInfo(attrs, componentName, fromDbVersion, spanX, spanY);
        // dbInsertAndCheck signals failure with -1; any other id counts as success.
        return DatabaseUtils.dbInsertAndCheck(mDb, tableName, null, values) != -1;
    }

    /**
     * Moves an existing row onto the OTA new home screen at the x/y given in the attributes, with
     * container -100, keeping its id and other columns.
     */
    private boolean moveDesktopWidget(
        AttributeSet attrs, String tableName, DatabaseItemInfo widgetItem, int fromDbVersion) {
        ContentValues values = new ContentValues();
        // The screen is captured before the update so the later rearrange targets the screen the
        // item leaves.
        int orgHomeScreenId = widgetItem.getScreen();
        NewHomeScreenUtil.parsePosition(
                attrs, values, mOtaScreenLoader.getOtaNewHomeScreenId(), -100L);
        boolean succeed =
                DatabaseUtils.dbUpdateById(mDb, tableName, widgetItem.getOccupiedItem().getId(), values)
                        > 0;
        // Only for source database version 1 is the old screen compacted after a successful move.
        if (succeed && fromDbVersion == 1){
            NewHomeRearrangeUtil.rearrange4WidgetRemove(mDb, tableName, widgetItem.getOccupiedItem(), orgHomeScreenId);
        }
        return succeed;
    }

    /**
     * Builds a complete new row: item type 4, an intent holding only the component, a fresh id
     * from the helper for this version, container -100, the OTA new home screen and the configured
     * cell and span strings.
     */
    private ContentValues parseWidgetInfo(
        AttributeSet attrs, ComponentName componentName,
        int fromDbVersion, String spanX, String spanY) {
        Intent intent = new Intent();
        intent.setComponent(componentName);

        ContentValues values = new ContentValues();
        values.put("itemType", 4);
        values.put("intent", intent.toUri(0));
        values.put("_id", mDatabaseHelper.generateNewId(fromDbVersion));
        values.put("container", -100);

        String cellX = LauncherProvider.getAttributeValue(attrs, "x");
        String cellY = LauncherProvider.getAttributeValue(attrs, "y");
        values.put("screen", mOtaScreenLoader.getOtaNewHomeScreenId());
        values.put("cellX", cellX);
        values.put("cellY", cellY);

        values.put("spanX", spanX);
        values.put("spanY", spanY);

        return values;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing attribute and an empty one both
     * give an empty Optional.
     */
    private Optional<ComponentName> getComponentNameFromConfig(AttributeSet attrs) {
        String packageName = LauncherProvider.getAttributeValue(attrs, "packageName");
        String className = LauncherProvider.getAttributeValue(attrs, "className");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return Optional.empty();
        } else {
            return Optional.of(new ComponentName(packageName, className));
        }
    }
}
