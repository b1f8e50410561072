/*
 * Reads combined-card rows from the launcher content provider and attaches the child items of each
 * card. query checks its arguments, then queryCombineCardInfoFromDb builds one info object per
 * row, grouped through putItemToMap under the row's container value. queryCombineCardItems then
 * runs a second query through QueryCombineCardItemImp, selecting rows whose container is one of
 * the card ids. It stores each returned list on the matching card. The cards are filled in place,
 * so the map returned by query already carries the items.
 */
package com.huawei.android.launcher.abilityform.external.query.imp;

import android.content.Context;
import android.database.Cursor;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.external.entity.BaseItemInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.CombinedCardInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.CombinedCardItemForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.IQueryLauncherInfoInterface;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：用于查询数据库得到组合卡片信息表中相关信息
 */
public class QueryCombineCardInfoImp extends QueryLauncherInfoHelper
        implements IQueryLauncherInfoInterface<CombinedCardInfoForSuggestion> {
    @Override
    public Map<Long, List<CombinedCardInfoForSuggestion>> query(Context context, String selection,
                                                                        String[] selectArgs) {
        // When isQueryParamValid rejects the arguments, no database query runs and the caller gets
        // an empty map rather than null.
        if (!isQueryParamValid(context, selection, selectArgs)) {
            Logger.warn("QueryCombineCardInfoImp", "query combine card info params invalid");
            return new HashMap<>();
        }
        final Map<Long, List<CombinedCardInfoForSuggestion >> combinedCards =
                queryCombineCardInfoFromDb(context, selection, selectArgs);
        // Flattening across containers keeps references to the same card objects that sit in
        // combinedCards, so setting items on them in the next step also updates the returned map.
        final List<CombinedCardInfoForSuggestion> items = new ArrayList<>();
        combinedCards.values().forEach(items::addAll);
        queryCombineCardItems(context, items);
        return  combinedCards;
    }

    /**
     * 从combineCard表中读取信息
     * @param context Context 上下文
     * @param selection selection
     * @param selectArgs selectArgs
     * @return {@code Map<Long, List<CombinedCardInfoForSuggestion>>} combineCard信息
     */
    private Map<Long, List<CombinedCardInfoForSuggestion>> queryCombineCardInfoFromDb(Context context,
        String selection, String[] selectArgs) {
        Map<Long, List<CombinedCardInfoForSuggestion>> combineCardInfos = new HashMap<>();
        // Rows come back ordered by cellY, so each container's list follows that order. A null
        // cursor gives an empty map, and an exception stops the loop and returns only the cards
        // read before it.
        try (Cursor cursor = context.getContentResolver()
                .query(ModelWriter.getContentUri(), null, selection, selectArgs,"cellY")) {
            while (cursor != null && cursor.moveToNext()) {
                long container = cursor.getInt(cursor.getColumnIndexOrThrow("container"));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                // The dimensions value is the layout code getFormLayout derives from the row's
                // spanX and spanY pair.
                int dimensions = AbilityFormCalculator.getFormLayout(new int[] {
                    cursor.getInt(cursor.getColumnIndexOrThrow("spanX")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("spanY"))});
                CombinedCardInfoForSuggestion combinedCardInfo = new CombinedCardInfoForSuggestion();
                combinedCardInfo.setDimensions(dimensions);
                combinedCardInfo.setId(id);
                putItemToMap(combineCardInfos, container, combinedCardInfo);
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.err("QueryCombineCardInfoImp", "query card combine info error");
        } catch (Exception e) {
            Logger.err("QueryCombineCardInfoImp", "query card combine info exception");
        }
        return combineCardInfos;
    }

    /**
     * 查询卡片组合信息
     * @param context         Context 上下文
     * @param combineCardInfos     需要查询的所有组合卡片
     */
    private void queryCombineCardItems(Context context, List<CombinedCardInfoForSuggestion> combineCardInfos) {
        // Each card id becomes a container value for the child query; for example, cards with ids
        // 5 and 8 give {"5", "8"}, which serves both to build the selection and as its arguments.
        String[] containers = combineCardInfos.stream().map(BaseItemInfoForSuggestion::getId)
                .map(String::valueOf).toArray(String[]::new);
        // With no cards there is nothing to look up, so the second query is skipped.
        if (containers.length == 0) {
            return;
        }
        String newSelection = buildSelection("container", containers);
        Map<Long, List<CombinedCardItemForSuggestion>> items =
                new QueryCombineCardItemImp().query(context, newSelection, containers);
        for (CombinedCardInfoForSuggestion combineCardInfo : combineCardInfos) {
            // A card with no child rows keeps whatever item list it had, since
            // setCombinedCardItems is never called for it.
            if (!items.containsKey(combineCardInfo.getId())) {
                continue;
            }
            combineCardInfo.setCombinedCardItems(items.get(combineCardInfo.getId()));
        }
    }
}
