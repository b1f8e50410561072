/*
 * Reads fa form rows from the launcher content provider and groups them by their container value.
 * Each row with a usable intent and component becomes one FaInfoForSuggestion. Its dimensions come
 * from spanX and spanY, its bundle and ability names from the component, and its form id, module
 * name and form name from intent extras. Rows come back in cellY order, so each container's list
 * keeps that order.
 */
package com.huawei.android.launcher.abilityform.external.query.imp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.external.FaInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.IQueryLauncherInfoInterface;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：用于查询数据库得到卡片相关信息
 */
public class QueryFaImp extends QueryLauncherInfoHelper implements IQueryLauncherInfoInterface<FaInfoForSuggestion> {
    @Override
    public Map<Long, List<FaInfoForSuggestion>> query(Context context, String selection, String[] selectArgs) {
        // Invalid arguments short-circuit to an empty map and no query is made.
        if (!isQueryParamValid(context, selection, selectArgs)) {
            Logger.warn("QueryFaImp", "query fa params invalid");
            return new HashMap<>();
        }
        Map<Long, List<FaInfoForSuggestion>> queryResult = new HashMap<>();
        // A null cursor gives an empty result. An exception is logged, and the entries read so far
        // are still returned.
        try (Cursor cursor = context.getContentResolver()
                .query(ModelWriter.getContentUri(), null, selection, selectArgs,"cellY")) {
            while (cursor != null && cursor.moveToNext()) {
                // Rows whose intent cannot be read or carries no component are skipped, because
                // the bundle and ability names come from that component.
                Intent intent = getIntent(cursor).orElse(null);
                if (intent == null) {
                    continue;
                }
                ComponentName component = intent.getComponent();
                if (component == null) {
                    continue;
                }
                FaInfoForSuggestion faInfoForSuggestion = new FaInfoForSuggestion();
                faInfoForSuggestion.setDimensions(AbilityFormCalculator.getFormLayout(new int[]{
                    cursor.getInt(cursor.getColumnIndexOrThrow("spanX")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("spanY"))}));
                // A missing form identity extra leaves -1 as the form id.
                faInfoForSuggestion.setFormId(intent.getLongExtra("ohos.extra.param.key.form_identity", -1L));
                faInfoForSuggestion.setAbilityName(component.getClassName());
                faInfoForSuggestion.setBundleName(component.getPackageName());
                faInfoForSuggestion.setModuleName(intent.getStringExtra("ohos.extra.param.key.module_name"));
                faInfoForSuggestion.setFormName(intent.getStringExtra("ohos.extra.param.key.form_name"));
                // The row is handed to putItemToMap under its container value, which becomes the
                // key of the returned map.
                long container = cursor.getLong(cursor.getColumnIndexOrThrow("container"));
                putItemToMap(queryResult, container, faInfoForSuggestion);
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.err("QueryFaImp", "query fa info error");
        } catch (Exception e) {
            Logger.err("QueryFaImp", "query fa info exception");
        }
        return queryResult;
    }
}
