/*
 * Queries the launcher's content provider with a caller-supplied selection, ordered by cellY, and
 * turns each row into a ShortcutInfoForSuggestion. A row is kept only if its stored intent exists
 * and names a component. Each kept row gives the component's package name, the intent's
 * "shortcut_id" extra and the row title. Results are grouped by the row's container value through
 * putItemToMap from the helper base class. Invalid parameters or a thrown exception give an empty
 * or partly filled map rather than an error.
 */
package com.huawei.android.launcher.abilityform.external.query.imp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.huawei.android.launcher.abilityform.external.entity.ShortcutInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.IQueryLauncherInfoInterface;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 快捷方式查询接口实现类
 */
public class QueryShortcutInfoImp extends QueryLauncherInfoHelper
        implements IQueryLauncherInfoInterface<ShortcutInfoForSuggestion> {
    private static final String TAG = "QueryShortcutInfoImp";

    /**
     * query shortcut info form table
     *
     * @param context 上下文
     * @param selection 查询方式
     * @param selectionArgs 查询参数
     * @return Map<Long, List<ShortcutInfoForSuggestion>>
     */
    @Override
    public Map<Long, List<ShortcutInfoForSuggestion>> query(Context context, String selection,
            String[] selectionArgs) {
        // Invalid parameters return a fresh empty map, so callers never receive null.
        if (!isQueryParamValid(context, selection, selectionArgs)) {
            Logger.warn(TAG, "query shortcut info params invalid");
            return new HashMap<>(16);
        }
        Map<Long, List<ShortcutInfoForSuggestion>> shortcutInfoList = new HashMap<>(16);
        // The try-with-resources block closes the cursor on every path, and rows reach
        // putItemToMap in cellY order.
        try (Cursor cursor = context.getContentResolver().query(
                ModelWriter.getContentUri(), null, selection, selectionArgs, "cellY")) {
            // The content resolver may return a null cursor; the loop is then skipped and the
            // empty map is returned.
            while (cursor != null && cursor.moveToNext()) {
                // Rows whose intent cannot be built, or whose intent has no component, are skipped
                // without being logged.
                Optional<Intent> intentOptional = getIntent(cursor);
                Intent intent = intentOptional.orElse(null);
                if (intent == null) {
                    continue;
                }
                ComponentName componentName = intent.getComponent();
                if (componentName == null) {
                    continue;
                }

                ShortcutInfoForSuggestion shortcutInfo = new ShortcutInfoForSuggestion();
                shortcutInfo.setPackageName(componentName.getPackageName());
                shortcutInfo.setShortcutId(intent.getStringExtra("shortcut_id"));
                shortcutInfo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent;
                // the catch below logs it and keeps the rows already grouped.
                putItemToMap(shortcutInfoList, cursor.getLong(cursor.getColumnIndexOrThrow(
                        "container")), shortcutInfo);
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.err(TAG, "query shortcut info error");
        } catch (Exception e) {
            Logger.err(TAG, "query shortcut info exception");
        }
        return shortcutInfoList;
    }
}
