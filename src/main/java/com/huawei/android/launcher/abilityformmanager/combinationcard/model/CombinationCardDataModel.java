/*
 * Keeps one process-wide list of combination cards and merges freshly parsed card data into it on
 * each load. loadCombinationCardData uses the parsed list as the new order. For every card whose
 * unique identifier appears in both lists, it swaps in the object already held and copies the
 * parsed span onto it. It asks the form host to delete from the sheet any held card that is no
 * longer offered, then refills the list. The list object is never replaced, so the reference
 * returned by getCombinationCardList sees every later clear and addAll, and nothing in this class
 * reads the refresh flag it stores.
 */
package com.huawei.android.launcher.abilityformmanager.combinationcard.model;

import android.content.Context;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityformmanager.utils.CombinationCardParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * combination card data model
 *
 */
public class CombinationCardDataModel {
    private static final CombinationCardDataModel INSTANCE = new CombinationCardDataModel();

    /**
     * Same list instance for the model's whole lifetime: it is only cleared and refilled, starting
     * with capacity 8.
     */
    private List<FormCombinationInfo> mCombinationCardList = new ArrayList<FormCombinationInfo>(8);

    private boolean mIsRefreshFormCombination = false;

    private CombinationCardDataModel() {
    }

    public static CombinationCardDataModel getInstance() {
        return INSTANCE;
    }

    /**
     * get combination card list
     *
     * @return list of combination cards
     */
    public List<FormCombinationInfo> getCombinationCardList() {
        // Returns the field itself, not a copy, so changes made through it change the model.
        return mCombinationCardList;
    }

    public void clearCombinationCardData() {
        mCombinationCardList.clear();
    }

    /**
     * load combination card data
     *
     * @param context context
     */
    public void loadCombinationCardData(Context context) {
        // A null context leaves the list untouched.
        if (context == null) {
            return;
        }
        List<FormCombinationInfo> formCombinations =
                CombinationCardParserUtils.getFilterFormCombinationInfo(context);

        // Merging only runs when cards are already held; otherwise the parsed list is simply added
        // at the end.
        if (mCombinationCardList.size() != 0) {
            // Both maps are keyed by the identifier's string form. Cards without an identifier
            // take no part in matching, and if two cards in one list share an identifier, only the
            // last stays in its map.
            Map<String, ItemInfo> cardsFromFileMap = new HashMap<>(16);
            Map<String, ItemInfo> cardsFromLauncherMap = new HashMap<>(16);
            for (FormCombinationInfo item : formCombinations) {
                CharSequence identifier = item.getServiceCardUniqueIdentifier();
                if (identifier == null) {
                    continue;
                }
                String key = identifier.toString();
                cardsFromFileMap.put(key, item);
            }
            for (FormCombinationInfo info : mCombinationCardList) {
                CharSequence identifier = info.getServiceCardUniqueIdentifier();
                if (identifier == null) {
                    continue;
                }
                String key = identifier.toString();
                cardsFromLauncherMap.put(key, info);
            }
            for (Map.Entry<String, ItemInfo> formCombination : cardsFromFileMap.entrySet()) {
                String key = formCombination.getKey();
                if (!cardsFromLauncherMap.containsKey(key)) {
                    continue;
                }
                FormCombinationInfo itemFromFile = (FormCombinationInfo) formCombination.getValue();
                FormCombinationInfo itemFromLauncher = (FormCombinationInfo) cardsFromLauncherMap.get(key);
                // The index is read before removal so the held object lands in the parsed card's
                // exact slot: a match at index 2 is removed and the held card is inserted back at
                // 2, keeping the parsed order.
                int position = formCombinations.indexOf(itemFromFile);
                if (itemFromFile != null && itemFromLauncher != null) {
                    itemFromLauncher.setSpanX(itemFromFile.getSpanX());
                    itemFromLauncher.setSpanY(itemFromFile.getSpanY());
                    formCombinations.remove(itemFromFile);
                    formCombinations.add(position, itemFromLauncher);
                    // After the loop, mCombinationCardList holds only cards that are absent from
                    // the new parse.
                    mCombinationCardList.remove(itemFromLauncher);
                }
            }
            // Every held card was matched, so nothing has to be deleted from the sheet.
            if (mCombinationCardList.isEmpty()) {
                mCombinationCardList.addAll(formCombinations);
                return;
            }
            // Without a launcher or form host the unmatched cards cannot be deleted, so they stay
            // in the list ahead of the whole parsed list.
            if (Launcher.getLauncher() == null
                    || Launcher.getLauncher().getAbilityFormHost() == null) {
                mCombinationCardList.addAll(formCombinations);
                return;
            }

            // cards that are no longer offered are removed from the sheet
            Launcher.getLauncher()
                    .getAbilityFormHost()
                    .deleteCombinationAbilityInSheet(mCombinationCardList, null);
            // Cleared only after the host call has received the unmatched cards.
            mCombinationCardList.clear();
        }
        mCombinationCardList.addAll(formCombinations);
    }

    public void setIsRefreshFormCombination(boolean isRefresh) {
        mIsRefreshFormCombination = isRefresh;
    }

    public boolean isRefreshFormCombination() {
        return mIsRefreshFormCombination;
    }
}
