/*
 * Loads a form stack from a preset-layout XML element into the favorites table, together with its
 * nested child forms. parse runs the steps in order. findIfExitsInDbs reuses an existing stack row
 * matched on stackid, or else generateDbValues and insertToDb create one. setInitChildCount counts
 * the children the stack already has, traverseParse hands each nested element to its tag's parser
 * with the stack as container, and adjustChildItems trims the stack to the configured size. Rows
 * are linked through mContainerId, the stack's id, which every child row uses as its container.
 */
package com.huawei.android.launcher.presetlayout;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.newhomescreen.DatabaseItemInfo;
import com.huawei.android.launcher.newhomescreen.util.NewHomeDbUtil;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FormStackParser extends AbsMultiInfoParser {
    private static final String TAG = "FormStackParser";

    private static final long CONTAINER_DESKTOP = 0L;

    private static final int LAUNCHER_STAGING = 1;

    private static final int LAUNCHER_FESTIVAL = 4;

    private static final int ITEM_TYPE_FORM = 9;

    private static final int ITEM_TYPE_FORM_STACK = 11;

    private static final int ITEM_TYPE_FORM_COMBINATION = 12;

    private static final long DEFAULT_SCREEN_NUM = -1L;

    /**
     * Hard cap on children while parsing; children already in the database count toward it through
     * mInitChildCount.
     */
    private static final int MAX_SUB_ITEM_SIZE = 10;

    private static final String INTENT_THIRD_FORM = "third_form";

    /**
     * Set by setInitChildCount before traverseParse, which starts its count from this value.
     */
    private int mInitChildCount;// 原有的Stack的child数量

    public FormStackParser(DatabaseHelper databaseHelper, SQLiteDatabase db, LayoutInfo info) {
        super(databaseHelper, db, info);
    }

    /**
     * 判断数据是否有效
     *
     * @param parser parser
     * @return boolean
     */
    @Override
    public boolean isInfoValid(XmlPullParser parser) {
        // Any container id above 0 is rejected, so stacks are accepted only when the container id
        // is 0 or below.
        if (mContainer > CONTAINER_DESKTOP) {
            Logger.info(TAG, "container not valid");
            return false;
        }
        if (mLauncherType != LAUNCHER_STAGING && mLauncherType != LAUNCHER_FESTIVAL) {
            Logger.warn(TAG, " launcher type not valid");
            return false;
        }
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.info(TAG, "the device does not support ability form");
            return false;
        }
        if (!RoPropConstant.isSupportFormStack()) {
            Logger.info(TAG, "the device does not support form stack");
            return false;
        }
        return true;
    }

    @Override
    public boolean parse(XmlPullParser parser) {
        if (!isInfoValid(parser)) {
            return false;
        }
        // Attributes are read from the stack's own start tag now, before traverseParse moves the
        // parser into the children.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        String opDiff = LauncherProvider.getAttributeValue(attrs, "op");
        setOpDiff(opDiff);
        // When a matching stack exists, mContainerId already points at its row and no new row is
        // inserted.
        boolean isFindStackInDb = findIfExitsInDbs(attrs);
        if (!isFindStackInDb) {
            Optional<ContentValues> values = generateDbValues(attrs);
            if (!values.isPresent()) {
                Logger.warn(TAG, " db values generate failed");
                return false;
            }
            ContentValues dbValues = values.get();
            if (!insertToDb(mLauncherType, mDatabase, dbValues)) {
                Logger.warn(TAG, " insert to db failed");
                return false;
            }
        }
        // Must run after the stack row is resolved, because it counts rows whose container is
        // mContainerId.
        setInitChildCount(isFindStackInDb);
        // The whole parse fails unless at least one child element produced a valid item.
        boolean isChildItemValid = traverseParse(mContainerId, parser);
        if (!isChildItemValid) {
            Logger.warn(TAG, " all child info not valid");
            return false;
        }
        // Runs last, so children that existed before and children just parsed are trimmed
        // together.
        adjustChildItems();
        return true;
    }

    /**
     * 预布局Stack调整：按cellY倒序排列，超出最大数量的child删除，其余child的cellY前移
     */
    private void adjustChildItems() {
        List<DatabaseItemInfo> childList = getChildItems(mContainerId);
        // Sorts by cellY, highest first, so the lowest cellY values end up at the tail that is
        // deleted.
        childList.sort((item1, item2) -> {
            if (item1 == null || item2 == null) {
                return -1;
            }
            return item2.getOccupiedItem().getCellY() - item1.getOccupiedItem().getCellY();
        });
        int childCount = childList.size();
        int maxStackCount = getMaxStackCount(childList);
        Logger.info(TAG, String.format(Locale.ENGLISH, "adjustChildItems childCount:%d, maxStackCount:%d", childCount, maxStackCount));
        if (childCount <= maxStackCount) {
            return;
        }
        // Example: 6 children with a limit of 4 delete the two with the lowest cellY, and the four
        // kept move down by 2.
        List<DatabaseItemInfo> deleteList = new ArrayList<>(childList.subList(maxStackCount, childCount));
        deleteChildItems(deleteList);
        List<DatabaseItemInfo> updateList = new ArrayList<>(childList.subList(0, maxStackCount));
        updateChildCellY(updateList, childCount - maxStackCount);
    }

    private int getMaxStackCount(List<DatabaseItemInfo> childList) {
        int childCount = childList.size();
        // At or below the configured child count nothing is trimmed.
        if (childCount <= Settings.getConfigStackChildNum()) {
            return childCount;
        }
        int maxStackCount = childCount;
        // Index 0 is skipped; the first non-third-party child from index 1 on sets the limit, and
        // if there is none the limit stays the full count before the cap below.
        for (int i = 1; i < childCount; i++) {
            if (!isThirdPartyForm(childList.get(i))) {
                maxStackCount = getMaxStackCount(i);
                break;
            }
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "getMaxStackCount stackChildNum:%d, allThirdFormNum:%d",
            Settings.getConfigStackChildNum(), Settings.getConfigStackAllThirdFormNum()));
        // Example with child count 5 and third-form count 8: 10 children whose first
        // non-third-party child is at index 6 keep 6; if all are third-party, min(10, 8) keeps 8.
        return Math.min(maxStackCount, Settings.getConfigStackAllThirdFormNum());
    }

    // 将第一个非第三方child的位置限制在配置的child数量与第三方卡片数量之间
    private int getMaxStackCount(int notThirdFormIndex) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "getMaxStackCount notThirdFormIndex:%d", notThirdFormIndex));
        // Example with child count 5 and third-form count 8: index 2 gives 5, index 6 gives 6, and
        // index 9 gives 8.
        if (notThirdFormIndex < Settings.getConfigStackChildNum()) {
            return Settings.getConfigStackChildNum();
        } else if (notThirdFormIndex >= Settings.getConfigStackAllThirdFormNum()) {
            return Settings.getConfigStackAllThirdFormNum();
        }
        return notThirdFormIndex;
    }

    private void updateChildCellY(List<DatabaseItemInfo> updateList, int diff) {
        String favoritesTableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        // Each row is updated in its own transaction, so a failed row is logged and the rest are
        // still shifted.
        for (DatabaseItemInfo updateInfo: updateList) {
            ContentValues values = new ContentValues();
            // diff is the number of deleted children; for example, cellY 9 with 2 deleted becomes
            // 7.
            values.put("cellY", updateInfo.getOccupiedItem().getCellY() - diff);
            String whereClause = "_id = ?";
            String[] whereArgs = new String[] {String.valueOf(updateInfo.getOccupiedItem().getId())};
            try (SQLiteTransaction db = new SQLiteTransaction(mDatabase)) {
                db.getSqLiteDatabase().update(favoritesTableName, values, whereClause, whereArgs);
                db.commit();
            } catch  (SQLException e) {
                Logger.err(TAG, "updateChildCellY error:" + updateInfo);
            }
        }
    }

    private void deleteChildItems(List<DatabaseItemInfo> deleteList) {
        for (DatabaseItemInfo deleteInfo: deleteList) {
            // A combination's own children are found by its id as container and deleted first,
            // then the combination row itself.
            if (deleteInfo.getOccupiedItem().getItemType() == ITEM_TYPE_FORM_COMBINATION) {
                deleteChildItems(getChildItems(deleteInfo.getOccupiedItem().getId()));
            }
            deleteChildItem(deleteInfo);
        }
    }

    private void deleteChildItem(DatabaseItemInfo deleteInfo) {
        String favoritesTableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(deleteInfo.getOccupiedItem().getId())};
        // One transaction per row; a failure is logged and does not stop the remaining deletes.
        try (SQLiteTransaction db = new SQLiteTransaction(mDatabase)) {
            int count = db.getSqLiteDatabase().delete(favoritesTableName, whereClause, whereArgs);
            Logger.info(TAG, String.format(Locale.ENGLISH, "deleteChildItem delete:%d, item:%s", count, deleteInfo));
            db.commit();
        }  catch  (SQLException e) {
            Logger.err(TAG, "deleteChildItems error:" + deleteInfo);
        }
    }

    /**
     * Reads every row whose container is the given id, using the columns listed by NewHomeDbUtil.
     * It returns an empty list when there are no rows or the query fails.
     */
    private List<DatabaseItemInfo> getChildItems(long containerId) {
        List<DatabaseItemInfo> result = new ArrayList<>(8);
        String whereSql = "container = ?";
        String[] whereArgs = new String[] {String.valueOf(containerId)};
        List<String> items = NewHomeDbUtil.getItemDatabaseInfoList();
        String[] queryItem = new String[items.size()];
        queryItem = items.toArray(queryItem);
        String favoritesTableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        try (Cursor cursor = mDatabase.query(favoritesTableName, queryItem, whereSql, whereArgs, null, null, null)) {
            if (null == cursor || cursor.getCount() <= 0) {
                return result;
            }
            while (cursor.moveToNext()) {
                DatabaseItemInfo itemInfo = new DatabaseItemInfo();
                itemInfo.fillItemInfoFromCursor(cursor);
                result.add(itemInfo);
            }
        } catch (SQLException e) {
            Logger.err(TAG, "getChildItems error");
        }
        return result;
    }

    private boolean isThirdPartyForm(DatabaseItemInfo child) {
        if (!isValidStackChild(child)) {
            return false;
        }
        // extendInfo1 holds an intent URI; the child counts as third-party only if that intent's
        // third_form boolean extra is true.
        String intentParams = child.getExtendInfo1();
        if (TextUtils.isEmpty(intentParams)) {
            return false;
        }
        Intent intent = null;
        try {
            intent = Intent.parseUri(intentParams, 0);
        } catch (URISyntaxException e) {
            Logger.err(TAG, "isAllThirdPartyForm parse error");
        }
        return IntentUtils.getIntentBooleanExtra(intent, INTENT_THIRD_FORM, false);
    }

    private boolean isValidStackChild(DatabaseItemInfo child) {
        if (child == null) {
            return false;
        }
        // Only plain forms (9) and form combinations (12) can be third-party stack children.
        return child.getOccupiedItem().getItemType() == ITEM_TYPE_FORM || child.getOccupiedItem().getItemType() == ITEM_TYPE_FORM_COMBINATION;
    }

    @Override
    public Optional<ContentValues> generateDbValues(AttributeSet attrs) {
        if (attrs == null) {
            Logger.err(TAG,"generateDbValues attrs null");
            return Optional.empty();
        }
        ContentValues values = new ContentValues();
        values.put("itemType", ITEM_TYPE_FORM_STACK);
        int formDimension = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attrs, "formDimension"));
        AbilityFormCalculator formCalculator = new AbilityFormCalculator(LauncherProvider.getProviderContext(), formDimension);
        values.put("spanX", formCalculator.getSpanX());
        values.put("spanY", formCalculator.getSpanY());
        // Unlike the combination parser, the container here is taken as the raw string of the
        // element's container attribute.
        values.put("container", LauncherProvider.getAttributeValue(attrs, "container"));
        String screenStr = LauncherProvider.getAttributeValue(attrs,"screen");
        long stackId = DataProcessUtil.string2Long(LauncherProvider.getAttributeValue(attrs,"stackid"), -1L);
        // The stackid attribute is stored in appWidgetId, which is the column findIfExitsInDbs
        // matches on, with -1 when it is missing.
        values.put("appWidgetId", stackId);
        long screen = mScreen;
        if (screen == DEFAULT_SCREEN_NUM) {
            screen = DataProcessUtil.string2Long(screenStr, DEFAULT_SCREEN_NUM);
        }
        values.put("screen", screen);
        String xStr = LauncherProvider.getAttributeValue(attrs,"x");
        String yStr = LauncherProvider.getAttributeValue(attrs,"y");
        values.put("cellX", String.valueOf(DataProcessUtil.string2Int(xStr)));
        values.put("cellY", String.valueOf(DataProcessUtil.string2Int(yStr)));
        return handleDiffOp(values, attrs, formCalculator.getSpanX(), formCalculator.getSpanY(), screen);
    }

    private void setInitChildCount(boolean isFindStackInDb) {
        if (!isFindStackInDb) {
            // A newly inserted stack starts with no children.
            mInitChildCount = 0;
            return;
        }
        String sql = "select _id from "
            + mDataBaseHelper.getFavoriteTableName(mLauncherType)
            + " where container = "
            + mContainerId;
        try (Cursor c = mDatabase.rawQuery(sql, null)) {
            if (c != null) {
                // Counts every row under the stack, whatever its type; a query error falls back to
                // 0.
                mInitChildCount = c.getCount();
            }
        } catch (SQLiteException e) {
            Logger.err(TAG, "setInitChildCount error");
            mInitChildCount = 0;
        }
    }

    @Override
    public boolean traverseParse(long parentContainer, XmlPullParser parser) {
        if (parser == null) {
            Logger.err(TAG, "traverseParse parser null");
            return false;
        }
        int currentDepth = parser.getDepth();
        boolean isInfoValid = false;
        int childCount = mInitChildCount;
        try {
            int event;
            // Loops until the END_TAG at the stack's own depth, so tags nested inside children do
            // not end the loop early.
            while ((event = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > currentDepth) {
                // 子item数量最多有10个，其他的忽略
                if (event != XmlPullParser.START_TAG || childCount >= MAX_SUB_ITEM_SIZE) {
                    continue;
                }
                String tagName = parser.getName();
                // Each child is given the stack as its container and shares this parser's screen
                // and launcher type.
                LayoutInfo subInfo = new LayoutInfo(tagName, mScreen, parentContainer, mLauncherType);
                IXmlParser childParser = IXmlParser.getXmlParser(mDataBaseHelper, mDatabase, subInfo);
                if (childParser == null) {
                    continue;
                }
                // Children take the stack's op attribute, so one op value applies to the whole
                // stack.
                childParser.setOpDiff(mOpDiff);
                boolean isValid = childParser.parse(parser);
                if (isValid) {
                    ++childCount;
                }
                // Once any child is valid the result stays true.
                if (isValid || isInfoValid) {
                    isInfoValid = true;
                }
            }
        } catch (XmlPullParserException e) {
            Logger.err(TAG, " occurs pullParserException");
        } catch (IOException e) {
            Logger.err(TAG, " occurs IOException");
        }
        Logger.info(TAG, "traverseParse childCount:" + childCount);
        return isInfoValid;
    }

    private boolean findIfExitsInDbs(AttributeSet attrs) {
        String stackId = LauncherProvider.getAttributeValue(attrs,"stackid");
        // Without a stackid the stack is always treated as new.
        if (TextUtils.isEmpty(stackId)) {
            return false;
        }
        boolean isFindByDb = false;
        String favoritesTableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        String sql = "select _id from " + favoritesTableName
                + " where itemType = " + ITEM_TYPE_FORM_STACK
                + " and appWidgetId = ?";
        try (SQLiteTransaction transaction = new SQLiteTransaction(mDatabase);
            Cursor cursor = mDatabase.rawQuery(sql, new String[] {stackId})) {
            // The first matching stack row wins; its _id (column 0) becomes mContainerId, for
            // example stackid 3 matching row 42 makes children use container 42.
            if (cursor != null && cursor.moveToFirst()) {
                isFindByDb = true;
            }
            if (isFindByDb) {
                String containerStr = cursor.getString(0);
                mContainerId = DataProcessUtil.string2Long(containerStr, -1L);
            }
            transaction.commit();
        } catch (SQLiteException e) {
            Logger.err(TAG, "findIfExitsInDbs occurs exception");
        }
        Logger.info(TAG, " isFindStackInDb:" + isFindByDb + " container:" + mContainerId);
        return isFindByDb;
    }
}
