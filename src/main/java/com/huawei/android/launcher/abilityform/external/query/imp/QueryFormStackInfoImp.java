/*
 * Builds form-stack entries from launcher rows and fills each one with its stacked items.
 * queryFormStacksFromDb maps each row to a FormStackInfoForSuggestion with its position, screen
 * rank and dimensions. The current page comes from the in-memory stack map in LauncherModel, and
 * the auto-switch flag comes from a URI stored in extendInfo_1. queryByFormStacks then uses the
 * stack ids as container values to query QueryFormStackItemImp. That query in turn resolves
 * combined cards through QueryCombineCardItemImp, so one call reads three levels of rows. The
 * stacks are filled in place, and the map returned by query reflects the items.
 */
package com.huawei.android.launcher.abilityform.external.query.imp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.composite.core.Utils;
import com.huawei.android.launcher.abilityform.external.entity.BaseItemInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.FormStackInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.FormStackItemForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.IQueryLauncherInfoInterface;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：用于查询数据库得到formStack表中相关信息
 */
public class QueryFormStackInfoImp extends QueryLauncherInfoHelper
        implements IQueryLauncherInfoInterface<FormStackInfoForSuggestion> {
    @Override
    public Map<Long, List<FormStackInfoForSuggestion>> query(Context context, String selection,
        String[] selectArgs) {
        if (!isQueryParamValid(context, selection, selectArgs)) {
            Logger.warn("QueryFormStackInfoImp", "query form stack info params is invalid");
            return new HashMap<>();
        }
        // The first pass reads only the stacks themselves; their items are attached afterwards
        // through the flattened list, which holds the same objects as this map.
        Map<Long, List<FormStackInfoForSuggestion>> formStackInfos =
                queryFormStacksFromDb(context, selection, selectArgs);
        final List<FormStackInfoForSuggestion> formStacks = new ArrayList<>();
        formStackInfos.values().forEach(formStacks::addAll);
        queryByFormStacks(context, formStacks);
        return formStackInfos;
    }

    /**
     *  从formStack表中获取formStack信息
     *
     * @param context 上下文
     * @param selection selection
     * @param selectArgs selectArgs
     * @return {@code Map<Long, List<FormStackInfoForSuggestion>>} formStack信息
     */
    private Map<Long, List<FormStackInfoForSuggestion>> queryFormStacksFromDb(Context context, String selection,
        String[] selectArgs) {
        Map<Long, List<FormStackInfoForSuggestion>> formStackInfos = new HashMap<>();
        // Rows are ordered by cellY. A null cursor gives an empty map, and an exception ends the
        // loop, leaving the stacks read so far.
        try (Cursor cursor = context.getContentResolver()
                .query(ModelWriter.getContentUri(), null, selection, selectArgs, "cellY")) {
            while (cursor != null && cursor.moveToNext()) {
                FormStackInfoForSuggestion formStackItem = new FormStackInfoForSuggestion();
                long id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                formStackItem.setId(id);
                // The raw screen id is kept, and it is also converted to a rank by
                // Utils.getScreenRankByScreenId, so consumers get both values.
                int index = cursor.getInt(cursor.getColumnIndexOrThrow("screen"));
                formStackItem.setScreen(index);
                formStackItem.setScreenRank(Utils.getScreenRankByScreenId(index));
                formStackItem.setCellX(cursor.getInt(cursor.getColumnIndexOrThrow("cellX")));
                formStackItem.setCellY(cursor.getInt(cursor.getColumnIndexOrThrow("cellY")));
                formStackItem.setDimensions(AbilityFormCalculator.getFormLayout(new int[]{
                    cursor.getInt(cursor.getColumnIndexOrThrow("spanX")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("spanY"))}));
                // The current page is not stored in the row; it is looked up in the live model by
                // this stack's id.
                formStackItem.setCurrentIndex(getFormStackCurrentIndex(id));
                // The extendInfo_1 column holds an intent URI, and the auto-switch flag is read
                // from one of its boolean extras.
                formStackItem.setSupportAutoSwitch(isSupportAutoSwitch(cursor.getString(
                    cursor.getColumnIndexOrThrow("extendInfo_1"))));
                long container = cursor.getLong(cursor.getColumnIndexOrThrow("container"));
                putItemToMap(formStackInfos, container, formStackItem);
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.err("QueryFormStackInfoImp", "query form stack info error");
        } catch (Exception e) {
            Logger.err("QueryFormStackInfoImp", "query form stack info exception");
        }
        return formStackInfos;
    }

    /**
     * 功能说明：根据extenInfoOne字段，获取当前formStack卡片的切换状态
     * @param extendInfoOne formStack切换状态
     * @return {@code boolean} true:支持自动切换， false不支持自动切换
     */
    private boolean isSupportAutoSwitch(String extendInfoOne) {
        try {
            // An empty or null column means no switch setting was stored, so auto-switch is
            // reported as off.
            if (TextUtils.isEmpty(extendInfoOne)) {
                return false;
            }
            // Intent.parseUri throws URISyntaxException on a malformed string; that case is logged
            // and falls through to false below.
            Intent intent = Intent.parseUri(extendInfoOne, 0);
            if (intent == null) {
                return false;
            }
            // Auto-switch is off when the parsed intent lacks the extra.
            return intent.getBooleanExtra("extra.param.key.is_support_auto_switch", false);
        } catch (URISyntaxException e) {
            Logger.err("QueryFormStackInfoImp", "get switch status");
        }
        return false;
    }

    /**
     * Returns the stack's current page from LauncherModel.getAbilityFormStacks. It returns 0 when
     * the map is null, when the id is not present, or when the stored value is null.
     */
    private int getFormStackCurrentIndex(long id) {
        Map<Long, FormStackInfo> formStackMap = LauncherModel.getAbilityFormStacks();
        if (formStackMap == null || !formStackMap.containsKey(id)) {
            return 0;
        }
        FormStackInfo stackInfo = formStackMap.get(id);
        return (stackInfo != null) ? stackInfo.getCurrentPage() : 0;
    }

    /**
     * 根据formStack 查询formStackItem
     *
     * @param context    Context 上下文
     * @param formStacks formStack 信息
     */
    private void queryByFormStacks(Context context, List<FormStackInfoForSuggestion> formStacks) {
        // Each stack id becomes a container value for the item query; for example, stacks 3 and 11
        // give {"3", "11"}. With no stacks, the query is skipped.
        String[] containers = formStacks.stream().map(BaseItemInfoForSuggestion::getId)
                .map(String::valueOf).toArray(String[]::new);
        if (containers.length == 0) {
            return;
        }
        String formSelection =
                buildSelection("container", containers);
        Map<Long, List<FormStackItemForSuggestion>> formItems =
                new QueryFormStackItemImp().query(context, formSelection, containers);
        // A stack without matching item rows keeps its item list unset.
        for (FormStackInfoForSuggestion formStackInfo : formStacks) {
            if (!formItems.containsKey(formStackInfo.getId())) {
                continue;
            }
            formStackInfo.setFormStackItems(formItems.get(formStackInfo.getId()));
        }
    }
}
