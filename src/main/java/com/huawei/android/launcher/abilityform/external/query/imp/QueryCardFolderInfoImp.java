package com.huawei.android.launcher.abilityform.external.query.imp;

import android.content.Context;
import android.database.Cursor;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.external.AppInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.CardFolderInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.CardFolderItemForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.IQueryLauncherInfoInterface;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.cardfolder.CardFolderCalculator;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * implementation of getting card folder info
 */
public class QueryCardFolderInfoImp extends QueryLauncherInfoHelper
        implements IQueryLauncherInfoInterface<CardFolderInfoForSuggestion> {
    private static final String TAG = "QueryCardFolderInfoImp";

    /**
     * get card folder info
     *
     * @param context - the context
     * @param selection - the sql selection
     * @param selectionArgs - the items of selection
     * @return key: the container id; value: the card folder info
     */
    @Override
    public Map<Long, List<CardFolderInfoForSuggestion>> query(Context context, String selection, String[] selectionArgs) {
        // A null context or selection, or no arguments, gives an empty map without touching the
        // provider.
        if (!isQueryParamValid(context, selection, selectionArgs)) {
            Logger.warn(TAG, "query card folder info params invalid");
            return new HashMap<>();
        }
        // Folder rows must be read first, because their ids are what the item query filters by.
        Map<Long, List<CardFolderInfoForSuggestion>> cardFolderInfos = queryCardFolderInfoFromDb(context, selection,
                selectionArgs);
        // The flattened list holds the same objects as the map, so items attached through the list
        // in queryCardFolderItems also appear in the returned map.
        List<CardFolderInfoForSuggestion> list = new ArrayList<>();
        cardFolderInfos.values().forEach(list::addAll);
        queryCardFolderItems(context, list);
        return cardFolderInfos;
    }

    /**
     * query card folder info from db
     *
     * @param context - the context
     * @param sqlSelection - the sql selection
     * @param selectionArgs - the items of selection
     * @return filter card folder info
     */
    private Map<Long, List<CardFolderInfoForSuggestion>> queryCardFolderInfoFromDb(Context context, String sqlSelection,
            String[] selectionArgs) {
        // Rows are ordered by cellY, and putItemToMap appends, so each container's list keeps that
        // order.
        String order = "cellY";
        Map<Long, List<CardFolderInfoForSuggestion>> cardFolderInfos = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(ModelWriter.getContentUri(), null, sqlSelection,
                selectionArgs, order)) {
            while (cursor != null && cursor.moveToNext()) {
                CardFolderInfoForSuggestion cardFolderInfoForSuggestion = new CardFolderInfoForSuggestion();
                cardFolderInfoForSuggestion.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                // Spans here come from the database row; the item cap in getCardFolderItemCount
                // uses the spans of the in-memory FolderInfo instead.
                int xSpan = cursor.getInt(cursor.getColumnIndexOrThrow("spanX"));
                int ySpan = cursor.getInt(cursor.getColumnIndexOrThrow("spanY"));
                int[] spanInfo = {xSpan, ySpan};
                cardFolderInfoForSuggestion.setSpanX(spanInfo[0]);
                cardFolderInfoForSuggestion.setSpanY(spanInfo[1]);
                cardFolderInfoForSuggestion.setDimensions(AbilityFormCalculator.getFormLayout(spanInfo));
                // Folders are grouped by the container they sit in, not by their own id.
                putItemToMap(cardFolderInfos,
                        cursor.getLong(cursor.getColumnIndexOrThrow("container")),
                        cardFolderInfoForSuggestion);
            }
        } catch (IllegalArgumentException | SecurityException exception) {
            // An exception ends the scan; folders read before it are still returned and still get
            // their items.
            Logger.err(TAG, "query card folder info error");
        } catch (Exception exception) {
            Logger.err(TAG, "query card folder info exception");
        }
        return cardFolderInfos;
    }

    /**
     * query card folder items
     *
     * @param context - the context
     * @param list - the launcher info list from db
     */
    private void queryCardFolderItems(Context context, List<CardFolderInfoForSuggestion> list) {
        // Folder ids become string arguments, e.g. ids 12 and 15 give {"12", "15"}, and
        // buildSelection then yields "container IN (?,?)", matching rows that sit inside one of
        // these folders.
        String[] itemIdArr = list.stream().map(CardFolderInfoForSuggestion::getId)
                .map(Object::toString)
                .toArray(String[]::new);
        // With no folders buildSelection would return an empty string, which the item query's
        // parameter check rejects, so the work stops here.
        if (itemIdArr.length == 0) {
            return;
        }
        String sqlSelection = buildSelection("container", itemIdArr);
        // The item map is keyed by container, which for these rows is the id of the folder holding
        // them.
        Map<Long, List<CardFolderItemForSuggestion>> longListMap = new QueryCardFolderItemImp().query(context, sqlSelection,
                itemIdArr);
        for (CardFolderInfoForSuggestion cardFolderInfoForSuggestion : list) {
            // Folders with no item rows, or whose cap works out to zero, are left without items
            // set here.
            if (!longListMap.containsKey(cardFolderInfoForSuggestion.getId())) {
                continue;
            }
            List<CardFolderItemForSuggestion> cardFolderItemForSuggestions = longListMap.get(cardFolderInfoForSuggestion.getId());
            if (cardFolderItemForSuggestions == null) {
                continue;
            }
            // Items are put in screen, row, column order and then cut to the folder's capacity: 9
            // items with a capacity of 4 keep the first 4.
            sort(cardFolderItemForSuggestions);
            int count = getCardFolderItemCount(cardFolderInfoForSuggestion);
            int realSize = Math.min(cardFolderItemForSuggestions.size(), count);
            if (realSize == 0) {
                continue;
            }
            // subList gives a view backed by the sorted list, not a separate copy.
            cardFolderInfoForSuggestion.setCardFoldItems(cardFolderItemForSuggestions.subList(0, realSize));
        }
    }

    /**
     * sort card folder items
     *
     * @param cardFolderItemsForSuggestion - the card folder items
     */
    private void sort(List<CardFolderItemForSuggestion> cardFolderItemsForSuggestion) {
        // Orders by screen, then cellY, then cellX: (screen 0, y 1, x 0) comes before (0, 1, 2),
        // which comes before (1, 0, 0).
        Comparator<CardFolderItemForSuggestion> comparator = (first, second) -> {
            if (first.getScreen() != second.getScreen()) {
                return first.getScreen() - second.getScreen();
            }
            if (first.getCellY() == second.getCellY()) {
                return first.getCellX() - second.getCellX();
            }
            return first.getCellY() - second.getCellY();
        };
        cardFolderItemsForSuggestion.sort(comparator);
    }

    /**
     * get card folder item count
     *
     * @param cardFolderInfoForSuggestion - the card folder info
     * @return the card folder item count
     */
    private int getCardFolderItemCount(CardFolderInfoForSuggestion cardFolderInfoForSuggestion) {
        // Capacity comes from the in-memory folder model, not the database; a folder the model
        // doesn't hold gets 0, so it receives no items.
        Map<Long, FolderInfo> folderInfoList = LauncherModel.getFolders();
        if (folderInfoList.containsKey(cardFolderInfoForSuggestion.getId())) {
            FolderInfo folderInfo = folderInfoList.get(cardFolderInfoForSuggestion.getId());
            if (folderInfo == null) {
                return 0;
            }
            // The calculator is built from the model's spans for the folder, and its item count is
            // the cap applied to the sorted items.
            CardFolderCalculator cardFolderCalculator = new CardFolderCalculator(folderInfo.getSpanX(), folderInfo.getSpanY());
            return cardFolderCalculator.getCardFolderItemCount();
        }
        return 0;
    }

    /**
     * collect the app info of the card folder items
     *
     * @param cardFolderInfoForSuggestions - the card folder info
     * @return the app info
     */
    public Set<AppInfoForSuggestion> getApps(Map<Long, List<CardFolderInfoForSuggestion>> cardFolderInfoForSuggestions) {
        // A null map gives an empty set, and the result is a HashSet, so entries equal under
        // AppInfoForSuggestion's equals are kept once.
        Set<AppInfoForSuggestion> appInfos = new HashSet<>();
        if (cardFolderInfoForSuggestions == null) {
            return appInfos;
        }
        List<CardFolderInfoForSuggestion> list = new ArrayList<>();
        cardFolderInfoForSuggestions.values().forEach(list::addAll);
        // Folders are read after queryCardFolderItems has run, so only items kept within each
        // folder's capacity are looked at.
        for (CardFolderInfoForSuggestion info : list) {
            List<CardFolderItemForSuggestion> cardFolderItems = info.getCardFoldItems();
            if (cardFolderItems == null || cardFolderItems.isEmpty()) {
                continue;
            }
            for (CardFolderItemForSuggestion item : cardFolderItems) {
                AppInfoForSuggestion app = item.getAppInfo();
                // Items with no app info set are skipped; buildShortCutItem in
                // QueryCardFolderItemImp never sets one.
                if (app == null) {
                    continue;
                }
                appInfos.add(app);
            }
        }
        return appInfos;
    }
}
