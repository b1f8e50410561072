/*
 * Turns launcher rows into child items of combined cards and groups them by their container value.
 * query walks a cursor ordered by cellY and drops rows without a parsable intent or without a
 * component in that intent. For the remaining rows, setData picks a builder by itemType. Item type
 * 7 is built as a shortcut entry from the intent and the title column. Item type 9 is built as an
 * fa entry from the component and the intent extras. QueryCombineCardInfoImp and
 * QueryFormStackItemImp call this query with a container selection to fill in their combined
 * cards.
 */
package com.huawei.android.launcher.abilityform.external.query.imp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.external.FaInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.CombinedCardItemForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.ShortcutInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.IQueryLauncherInfoInterface;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：用于查询数据库得到卡表中相关信息
 */
public class QueryCombineCardItemImp extends QueryLauncherInfoHelper
        implements IQueryLauncherInfoInterface<CombinedCardItemForSuggestion> {
    @Override
    public Map<Long, List<CombinedCardItemForSuggestion>> query(Context context, String selection,
        String[] selectArgs) {
        // Invalid arguments return an empty map without touching the content resolver.
        if (!isQueryParamValid(context, selection, selectArgs)) {
            Logger.warn("QueryCombineCardItemImp", "query combine card item params invalid");
            return new HashMap<>();
        }
        Map<Long, List<CombinedCardItemForSuggestion>> combineCardItems = new HashMap<>();
        // A null cursor yields an empty map. A failure partway through returns the items collected
        // before it, and try-with-resources closes the cursor either way.
        try (Cursor cursor = context.getContentResolver()
                .query(ModelWriter.getContentUri(), null, selection, selectArgs,"cellY")) {
            while (cursor != null && cursor.moveToNext()) {
                // getIntent returns an Optional, so a row whose intent cannot be read is skipped
                // instead of failing the whole query.
                Intent intent = getIntent(cursor).orElse(null);
                if (intent == null) {
                    continue;
                }
                ComponentName component = intent.getComponent();
                // Both builders read the package or class name from the component, so rows without
                // one are skipped here.
                if (component == null) {
                    continue;
                }
                setData(cursor, intent, component, combineCardItems);
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.err("QueryCombineCardItemImp", "query combine card item info error");
        } catch (Exception e) {
            Logger.err("QueryCombineCardItemImp", "query combine card item info exception");
        }
        return combineCardItems;
    }

    /**
     * 设置找到的combineCardItem数据
     *
     * @param cursor          数据库游标
     * @param intent          itemType不同intent携带信息也不同
     * @param componentName   intent携带的componentName信息
     * @param combineCardItems 存储的顶层卡片数据
     */
    private void setData(Cursor cursor, Intent intent, ComponentName componentName,
        Map<Long, List<CombinedCardItemForSuggestion>> combineCardItems) {
        // Process the item according to its item type
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        int dimensions = AbilityFormCalculator.getFormLayout(new int[]{
            cursor.getInt(cursor.getColumnIndexOrThrow("spanX")),
            cursor.getInt(cursor.getColumnIndexOrThrow("spanY"))});
        int itemType = cursor.getInt(cursor.getColumnIndexOrThrow("itemType"));
        CombinedCardItemForSuggestion combinedCardItem = null;
        // Only item types 7 and 9 produce an entry; every other type returns before the container
        // is read, so such rows never reach the map.
        switch (itemType) {
            case 7:
                combinedCardItem = buildShortcutItemInfo(componentName, intent, cursor, id, dimensions);
                break;
            case 9:
                combinedCardItem = buildFaItemInfo(intent, componentName, dimensions, id);
                break;
            default:
                // Ignore unsupported item types
                return;
        }
        if (combinedCardItem == null) {
            return;
        }
        // The container column is the id of the parent combined card, which is how the callers
        // match each list back to its card.
        long container = cursor.getLong(cursor.getColumnIndexOrThrow("container"));
        putItemToMap(combineCardItems, container, combinedCardItem);
    }

    /**
     * 组装fa信息
     *
     * @param intent intent数据
     * @param componentName componentName
     * @param dimensions dimensions
     * @param id             itemId
     */
    private CombinedCardItemForSuggestion buildFaItemInfo(Intent intent, ComponentName componentName, int dimensions,
        long id) {
        FaInfoForSuggestion faInfo = new FaInfoForSuggestion();
        // A missing form identity extra leaves the form id as -1; the module and form names become
        // null when their extras are absent.
        faInfo.setFormId(intent.getLongExtra("ohos.extra.param.key.form_identity", -1L));
        faInfo.setAbilityName(componentName.getClassName());
        faInfo.setBundleName(componentName.getPackageName());
        faInfo.setModuleName(intent.getStringExtra("ohos.extra.param.key.module_name"));
        faInfo.setFormName(intent.getStringExtra("ohos.extra.param.key.form_name"));
        faInfo.setDimensions(dimensions);
        // The outer item repeats the id and dimensions of the inner fa info, and its type string
        // "fa" tells consumers which payload is set.
        CombinedCardItemForSuggestion combinedCardItem = new CombinedCardItemForSuggestion();
        combinedCardItem.setId(id);
        combinedCardItem.setDimensions(dimensions);
        combinedCardItem.setType("fa");
        combinedCardItem.setFaInfo(faInfo);
        return combinedCardItem;
    }

    /**
     * 功能说明：构造shortcut信息
     * @param componentName componentName
     * @param intent intent
     * @param cursor cursor
     * @param id id
     * @param dimensions dimensions
     */
    private CombinedCardItemForSuggestion buildShortcutItemInfo(ComponentName componentName,
        Intent intent,Cursor cursor, long id, int dimensions) {
        ShortcutInfoForSuggestion shortcutInfo = new ShortcutInfoForSuggestion();
        shortcutInfo.setPackageName(componentName.getPackageName());
        // The shortcut id comes from the intent extra, while the title is read straight from the
        // row's title column, which may be null.
        shortcutInfo.setShortcutId(intent.getStringExtra("shortcut_id"));
        shortcutInfo.setTitle(cursor.getString(
                cursor.getColumnIndexOrThrow("title")));
        CombinedCardItemForSuggestion combinedCardItem = new CombinedCardItemForSuggestion();
        combinedCardItem.setId(id);
        combinedCardItem.setDimensions(dimensions);
        // The type "shortcut" marks that only the shortcut payload is filled on this item.
        combinedCardItem.setType("shortcut");
        combinedCardItem.setShortcutInfo(shortcutInfo);
        return combinedCardItem;
    }
}
