/*
 * After a clone restore, rewrites ability-form rows (itemType 9) in the restored launcher tables.
 * backupRecoverComplement first records the pass through AbilityFormUtil. It then reads the rows
 * of each table whose name starts with "drawer_" or "favorites" through the clone content URI.
 * getTableChangedAbilities resets each row's appWidgetId, re-serializes its intent and copies the
 * form dimension out of that intent. updateDatabase writes all gathered rows back by _id in one
 * transaction, and on tablets deletes rows whose dimension is 7.
 */
package com.huawei.android.launcher.abilityform;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 克隆恢复后补充处理服务卡片记录：
 * 把服务卡片记录的 appWidgetId 改成0，重新生成intent值，并从intent中解析出dimension写入formDimension，
 * 平板上N*Y尺寸的卡片记录会被删除。
 */
public class AbilityFormCloneManager {
    private static final String TAG = "AbilityFormCloneManager";

    public static void backupRecoverComplement(SQLiteDatabase sqLiteDatabase, List<String> tableList, Context context) {
        if (tableList == null || context == null || sqLiteDatabase == null) {
            return;
        }
        // The preference is set before any table is scanned, so it is written even when no row
        // changes or the update later fails.
        AbilityFormUtil.setSpBackUpRecoverComplement(context);
        // Keyed by table name; only tables with at least one parsable form row get an entry.
        Map<String, List<ContentValues>> changedAbilities = new HashMap<>(16);
        for (String tableName : tableList) {
            // Any other table is skipped without a query.
            if (!tableName.startsWith("drawer_") && !tableName.startsWith("favorites")) {
                continue;
            }
            List<ContentValues> temp = getTableChangedAbilities(context, tableName);
            if (temp.isEmpty()) {
                continue;
            }
            Logger.info(TAG, String.format(Locale.ENGLISH, "backupRecoverComplement changed size=%d", temp.size()));
            changedAbilities.put(tableName, temp);
        }
        // With nothing to write, the database is left untouched.
        if (changedAbilities.isEmpty()) {
            Logger.warn(TAG, "backupRecoverComplement changedAbilities is null");
            return;
        }
        updateDatabase(sqLiteDatabase, changedAbilities);
    }

    private static List<ContentValues> getTableChangedAbilities(Context context, String tableName) {
        List<ContentValues> changedContent = new ArrayList<>(16);
        if (TextUtils.isEmpty(tableName) || context == null) {
            return changedContent;
        }
        Uri uri = ProviderCallUtils.getContentUriForClone(tableName);
        // Reads go through the content resolver with the clone URI, while the writes in
        // updateDatabase go straight to sqLiteDatabase. A null cursor returns an empty list.
        try (Cursor cursor = context.getContentResolver().query(uri, null, "itemType=9", null, null)) {
            if (cursor == null) {
                return changedContent;
            }
            while (cursor.moveToNext()) {
                ContentValues contentValues = LauncherProvider.cursorToContentValues(cursor);
                // Each ContentValues carries every column of the row, including _id, which
                // updateDatabase uses as the row key.
                String intentValue = contentValues.getAsString("intent");
                try {
                    // A row whose intent cannot be parsed is logged and left out of the list, so
                    // it stays as restored.
                    Intent dataIntent = Intent.parseUri(intentValue, 0);
                    contentValues.put("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
                    contentValues.put("intent", dataIntent.toUri(0));
                    contentValues.put("formDimension",
                            IntentUtils.getIntentIntExtra(dataIntent, "ohos.extra.param.key.form_dimension", 2));
                    changedContent.add(contentValues);
                } catch (URISyntaxException e) {
                    Logger.warn(TAG, "getTableChangedAbilities failed throw URISyntaxException");
                }
            }
        } catch (SQLiteException e) {
            // A query failure ends the scan of this table but keeps the rows already collected.
            Logger.warn(TAG, "getTableChangedAbilities failed throw SQLiteException");
        }
        return changedContent;
    }

    private static void updateDatabase(SQLiteDatabase sqLiteDatabase, Map<String, List<ContentValues>> changedAbilities) {
        if (sqLiteDatabase == null) {
            return;
        }
        // All updates and deletes share this transaction and are committed only if the loop
        // finishes. A SQLiteException from delete, which has no per-row catch, leaves commit
        // unreached.
        try (SQLiteTransaction transaction = new SQLiteTransaction(sqLiteDatabase)) {
            for (Map.Entry<String, List<ContentValues>> entry : changedAbilities.entrySet()) {
                String tableName = entry.getKey();
                List<ContentValues> contentValuesList = entry.getValue();
                if (contentValuesList == null || contentValuesList.isEmpty()) {
                    continue;
                }
                for (ContentValues contentValues : contentValuesList) {
                    // Rows without an _id cannot be targeted and are skipped.
                    Long id = contentValues.getAsLong("_id");
                    if (id == null) {
                        continue;
                    }
                    try {
                        // The full row, _id included, is written back; a failing row is logged and
                        // the loop moves on.
                        transaction.getSqLiteDatabase().update(tableName, contentValues, "_id=" + id, null);
                    } catch (IllegalArgumentException | SQLiteException e) {
                        Logger.warn(TAG, "updateDatabase update exception");
                    }
                    Integer formDimension = contentValues.getAsInteger("formDimension");
                    // On a tablet, a form with dimension 7 is deleted right after its update, in
                    // the same transaction.
                    if (formDimension != null && RoPropConstant.IS_TABLET && formDimension == 7) {
                        Logger.info(TAG, "updateDatabase remove N*Y form");
                        transaction.getSqLiteDatabase().delete(tableName, "_id=" + id, null);
                    }
                }
            }
            transaction.commit();
            Logger.info(TAG, "updateDatabase update successful");
        } catch (SQLiteException e) {
            Logger.warn(TAG, "updateDatabase failed throw SQLiteException");
        }
    }
}
