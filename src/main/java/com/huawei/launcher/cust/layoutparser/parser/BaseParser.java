/*
 * Base for tag parsers that turn layout XML attributes into rows of the launcher table described
 * by a DatabaseParam. A subclass fills a ContentValues from the tag, for example with
 * parseItemSpan, and then calls addTag, which gives the row a fresh _id and inserts it.
 * printItemInfo writes a summary of the finished row to the log in debug builds. The constructor
 * also builds a container map from the strings "-100", "-101" and "-102" to their int values, for
 * subclasses to look up.
 */
package com.huawei.launcher.cust.layoutparser.parser;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.utils.IndentingPrintWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.layoutparser.DatabaseParam;

import java.io.CharArrayWriter;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseParser implements TagParser {
    private static final String TAG = "LayoutLoader.BaseParser ";

    private static final String MINUS_HUNDRED = "-100";

    private static final String MINUS_HUNDRED_ONE = "-101";

    private static final String MINUS_HUNDRED_TWO = "-102";

    /**
     * 参数类
     *
     */
    protected DatabaseParam mDatabaseParam;

    /**
     * Holds exactly the three entries added in initContainerMap, so get returns null for any other
     * string, such as "-103" or "5".
     */
    protected Map<String, Integer> mContainerMap;

    /**
     * 构造函数
     *
     * @param mDatabaseParam 参数类
     */
    protected BaseParser(DatabaseParam mDatabaseParam) {
        // Stored without a null check; addTag and subclasses dereference it, so it must carry
        // valid database info before any insert.
        this.mDatabaseParam = mDatabaseParam;

        // Runs in the base constructor, so the map is ready before any subclass constructor body
        // runs.
        initContainerMap();
    }

    private void initContainerMap() {
        mContainerMap = new HashMap<>(8);
        mContainerMap.put(MINUS_HUNDRED, -100);
        mContainerMap.put(MINUS_HUNDRED_ONE, -101);
        mContainerMap.put(MINUS_HUNDRED_TWO, -102);
    }

    /**
     * 添加了itemspan后需要对内容进行相关的填充
     *
     * @param attrs       对应的xml属性
     * @param contentValues 参数类
     */
    protected void parseItemSpan(AttributeSet attrs, ContentValues contentValues) {
        // If either argument is missing, contentValues is left unchanged.
        if (attrs == null || contentValues == null) {
            return;
        }
        String span;
        String spanX = LauncherProvider.getAttributeValue(attrs, "spanX");
        // An absent or empty attribute falls back to "1", so a tag with only spanX="2" stores
        // spanX "2" and spanY "1"; values are kept as strings and are not checked to be numbers.
        if (TextUtils.isEmpty(spanX)) {
            span = String.valueOf("1");
        } else {
            span = spanX;
        }
        contentValues.put("spanX", span);
        String spanY = LauncherProvider.getAttributeValue(attrs, "spanY");
        String span1;
        if (TextUtils.isEmpty(spanY)) {
            span1 = String.valueOf("1");
        } else {
            span1 = spanY;
        }
        contentValues.put("spanY", span1);
    }

    /**
     * Returns -1 when contentValues is null, before any id is generated.
     */
    protected long addTag(ContentValues contentValues) {
        if (contentValues == null) {
            return -1L;
        }

        final int launcherType = mDatabaseParam.getDatabaseInfo().getLauncherType();
        String tableName = mDatabaseParam.getDatabaseInfo().getTableName();
        // The provider generates the id for this launcher type, and it is written into the
        // caller's values before the insert, so _id stays set even when the insert fails.
        long id = mDatabaseParam.getDatabaseInfo().getProvider().generateNewId(launcherType);
        contentValues.put("_id", id);

        final long retId = DatabaseUtils.dbInsertAndCheck(mDatabaseParam.getDatabaseInfo().getDatabase(),
                tableName, null, contentValues);
        Logger.info(TAG, " addTag retId: " + retId);
        // A negative result from dbInsertAndCheck means failure and maps to -1; otherwise the
        // generated id is returned, not retId.
        return retId >= 0 ? id : -1L;
    }

    /**
     * Logs nothing unless CustUtils.LAUNCHER_DEBUG is true and both arguments are non-null.
     */
    protected void printItemInfo(ContentValues values, Intent intent) {
        if (values == null || intent == null || !CustUtils.LAUNCHER_DEBUG) {
            return;
        }

        // The try-with-resources closes both writers; the text is read from the char buffer inside
        // the block, before they close.
        try (CharArrayWriter out = new CharArrayWriter();
            IndentingPrintWriter writer = new IndentingPrintWriter(out, "  ")) {
            writer.println("Add ItemInfo:");
            writer.increaseIndent();
            writer.printPair("title", values.getAsString("title"));
            writer.printPair("itemType",
                    values.getAsString("itemType"));
            // The component line is printed only for intents that name an explicit component.
            if (intent.getComponent() != null) {
                writer.printPair("component", intent.getComponent().flattenToShortString());
            }
            writer.printPair("container",
                    values.getAsString("container"));
            writer.printPair("screen",
                    values.getAsString("screen"));
            writer.printPair("cellX",
                    values.getAsString("cellX"));
            writer.printPair("cellY",
                    values.getAsString("cellY"));
            writer.decreaseIndent();
            Logger.ii(TAG, out.toString());
        }
    }
}
