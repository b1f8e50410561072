/*
 * Reads the items placed inside form stacks and groups them by their stack's container value.
 * setData builds an entry per row. Item type 9 becomes an fa entry carrying the form extras plus
 * sceneType and portfolioId. Item type 12 becomes a combined-card entry that at first holds only
 * its dimensions. Other types are dropped. After the cursor is closed, queryFormByCombinedIds
 * collects the ids of the combined-card entries and queries their children through
 * QueryCombineCardItemImp. setCombineCardItems then attaches each list to the matching entry's
 * CombinedCardInfoForSuggestion. The entries are filled in place, so the map returned by query
 * already holds them.
 */
package com.huawei.android.launcher.abilityform.external.query.imp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.external.FaInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.CombinedCardInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.CombinedCardItemForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.FormStackItemForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.IQueryLauncherInfoInterface;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class QueryFormStackItemImp extends QueryLauncherInfoHelper
        implements IQueryLauncherInfoInterface<FormStackItemForSuggestion> {
    @Override
    public Map<Long, List<FormStackItemForSuggestion>> query(Context context, String selection,  String[] selectArgs) {
        // Invalid arguments return an empty map, and neither this query nor the nested
        // combined-card query runs.
        if (!isQueryParamValid(context, selection, selectArgs)) {
            Logger.warn("QueryFormStackItemImp", "query form stack item info params is invalid");
            return new HashMap<>();
        }
        Map<Long, List<FormStackItemForSuggestion>> formItemInfo = new HashMap<>();
        // A null cursor leaves the map empty. An exception is logged, and the items read before it
        // are kept.
        try (Cursor cursor = context.getContentResolver()
                .query(ModelWriter.getContentUri(), null, selection, selectArgs,"cellY")) {
            while (cursor != null && cursor.moveToNext()) {
                setData(cursor, formItemInfo);
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.err("QueryFormStackItemImp", "query form stack item info error");
        } catch (Exception e) {
            Logger.err("QueryFormStackItemImp", "query form stack item info exception");
        }
        // This step runs even after a caught exception, so combined cards read before a failure
        // still get their children.
        final List<FormStackItemForSuggestion> formItems = new ArrayList<>();
        formItemInfo.values().forEach(formItems::addAll);
        queryFormByCombinedIds(context, formItems);
        return formItemInfo;
    }

    /**
     * 处理找到fomItem的数据
     *
     * @param cursor          数据库游标
     * @param formItemInfo 存放item卡片数据
     */
    private void setData(Cursor cursor, Map<Long, List<FormStackItemForSuggestion>> formItemInfo) {
        // Process the item according to its item type
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // The item's index in the stack is its cellY value; since rows are sorted by cellY,
        // entries are appended in index order.
        int index = cursor.getInt(cursor.getColumnIndexOrThrow("cellY"));
        int dimensions = AbilityFormCalculator.getFormLayout(new int[]{
            cursor.getInt(cursor.getColumnIndexOrThrow("spanX")),
            cursor.getInt(cursor.getColumnIndexOrThrow("spanY"))});
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("itemType"));
        FormStackItemForSuggestion formStackItemForSuggestion = null;
        // The fa builder can return empty when the intent or component is missing, and the
        // combined-card builder always returns a value. Any other type leaves the entry null, and
        // it is dropped below.
        switch (type) {
            case 9:
                formStackItemForSuggestion = buildFaInfo
                        (cursor, id, index, dimensions).orElse(null);
                break;
            case 12:
                formStackItemForSuggestion = buildCombineCardInfo(id, index, dimensions).orElse(null);
                break;
            default:
                break;
        }
        if (formStackItemForSuggestion == null) {
            // Ignore unsupported item types
            return;
        }
        // The container is the id of the stack that owns this item, and it becomes the key of the
        // returned map.
        long container = cursor.getInt(cursor.getColumnIndexOrThrow("container"));
        putItemToMap(formItemInfo, container, formStackItemForSuggestion);
    }

    /**
     * 组装combineCard信息
     *
     * @param id id
     * @param index index
     * @param dimensions dimensions
     */
    private Optional<FormStackItemForSuggestion> buildCombineCardInfo(long id, int index, int dimensions) {
        // Only dimensions are set here. The child items are attached later by setCombineCardItems,
        // keyed by this entry's id.
        CombinedCardInfoForSuggestion combinedCardInfo = new CombinedCardInfoForSuggestion();
        combinedCardInfo.setDimensions(dimensions);
        FormStackItemForSuggestion formStackItem = new FormStackItemForSuggestion();
        formStackItem.setCombinedCardInfo(combinedCardInfo);
        formStackItem.setId(id);
        formStackItem.setType("combinedCard");
        formStackItem.setIndex(index);
        return Optional.of(formStackItem);
    }

    /**
     * 功能说明：构造fa信息
     *
     * @param cursor 数据库游标
     * @param id     id
     * @param index  当前item排在栈中的位置
     * @param dimensions 卡片尺寸
     */
    private Optional<FormStackItemForSuggestion> buildFaInfo(Cursor cursor, long id, int index,
        int dimensions) {
        // Rows without a readable intent or without a component produce no entry, because the
        // names below come from the component.
        Intent intent = getIntent(cursor).orElse(null);
        if (intent == null) {
            return Optional.empty();
        }
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return Optional.empty();
        }
        FaInfoForSuggestion faInfo = new FaInfoForSuggestion();
        faInfo.setFormId(intent.getLongExtra("ohos.extra.param.key.form_identity", -1L));
        faInfo.setAbilityName(componentName.getClassName());
        faInfo.setBundleName(componentName.getPackageName());
        faInfo.setModuleName(intent.getStringExtra("ohos.extra.param.key.module_name"));
        faInfo.setFormName(intent.getStringExtra("ohos.extra.param.key.form_name"));
        faInfo.setDimensions(dimensions);
        // Compared with QueryFaImp, stacked fa entries also carry sceneType, which defaults to -1
        // when absent, and portfolioId, which is null when absent.
        faInfo.setSceneType(intent.getIntExtra("sceneType", -1));
        faInfo.setPortfolioId(intent.getStringExtra("portfolioId"));
        FormStackItemForSuggestion formStackItem = new FormStackItemForSuggestion();
        formStackItem.setFaInfo(faInfo);
        formStackItem.setId(id);
        formStackItem.setType("fa");
        formStackItem.setIndex(index);
        return Optional.of(formStackItem);
    }

    /**
     * 根据卡片组合id查询数据库信息
     *
     * @param context    Context 上下文
     * @param formItems formItem
     */
    private void queryFormByCombinedIds(Context context,
        List<FormStackItemForSuggestion> formItems) {
        // Only entries typed "combinedCard" contribute ids, and each id is the container value of
        // that card's child rows.
        List<String> ids = getCombineCardIds(formItems);
        String[] containers = ids.toArray(new String[0]);
        String newSelection =
                buildSelection("container", containers);
        // With no combined cards among the items, the nested query is skipped.
        if (containers.length == 0) {
            return;
        }
        Map<Long, List<CombinedCardItemForSuggestion>> combinedItemsMap =
                new QueryCombineCardItemImp().query(context, newSelection, containers);
        setCombineCardItems(combinedItemsMap, formItems);
    }

    /**
     * 获取多个卡片组合id
     *
     * @param items list
     * @return 合集
     */
    private List<String> getCombineCardIds(List<FormStackItemForSuggestion> items) {
        List<String> ids = new ArrayList<>();
        for (FormStackItemForSuggestion item : items) {
            // Null entries and entries of any other type are skipped.
            if (item == null || !item.getType().equals("combinedCard")) {
                continue;
            }
            ids.add(String.valueOf(item.getId()));
        }
        return ids;
    }

    /**
     * 设置formItem
     *
     * @param combinedItemsMap 存储卡片数据
     * @param formStackItems     formStack卡片数据
     */
    private void setCombineCardItems(Map<Long, List<CombinedCardItemForSuggestion>> combinedItemsMap,
                                     List<FormStackItemForSuggestion> formStackItems) {
        // Items whose id has no child rows, and entries that carry no combined-card info such as
        // fa entries, are left unchanged.
        for (FormStackItemForSuggestion formItem : formStackItems) {
            if (!combinedItemsMap.containsKey(formItem.getId())) {
                continue;
            }
            CombinedCardInfoForSuggestion formStackCombineCardInfo = formItem.getCombinedCardInfo();
            if (formStackCombineCardInfo == null) {
                continue;
            }
            formStackCombineCardInfo.setCombinedCardItems(combinedItemsMap.get(formItem.getId()));
        }
    }
}
