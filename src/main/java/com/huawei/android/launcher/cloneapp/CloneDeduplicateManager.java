/*
 * Removes duplicate launcher items after a clone by comparing each new-phone temp table with its
 * matching old-phone table, for launcher types 1 and 4, and then has CloneRetainDataManager
 * restore new-phone data. Work runs only when the clone flag is 1 and ends by setting it to 2. For
 * each type, temp rows that match old desktop items, single cards left in stacks once scene cards
 * are dropped, and cards inside stacks are deleted. Forms over the ability-form limit are then
 * trimmed, and empty or single-child containers are collapsed. Matching recurses through stacks
 * and combinations, and static id sets carry the matches to the delete step. All writes go through
 * the static sDatabase, so calls must not overlap.
 */
package com.huawei.android.launcher.cloneapp;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.launcher.CloneDatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.ohos.localability.AbilityFormUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * clone deduplicate manager, to remove duplicate card on current phone.
 */
public class CloneDeduplicateManager {

    private static final String TAG = "CloneDeduplicateManager";

    /**
     * container status
     */
    private enum ContainerStatus {
        /**
         * this item in is desktop.
         */
        DESKTOP,
        /**
         * this item in is stack.
         */
        STACK,
        /**
         * this item in is combination shortcuts.
         */
        COMBINATION
    }

    /**
     * Set at the start of deduplicate and nulled at its end; every delete and update in this class
     * passes it, so those helpers only work while deduplicate runs.
     */
    private static SQLiteDatabase sDatabase;

    // Cache ids to delete.
    private static Set<Long> sDuplicateSet = new HashSet<>();

    // Cache ids to delete in combination.
    private static Set<Long> sTempStackCombinationSet = new HashSet<>();

    /**
     * Total number of ability forms one table may hold across old and new rows, read once per
     * deduplicate run and used only by deleteFormBeyondLimit.
     */
    private static int sLimitCount = 0;

    /**
     * to deduplicate and restore.
     */
    public static void deduplicateAndRestore() {
        // Runs in a fixed order: cell counts are reassigned and stored through ModelWriter, then
        // deduplication, then restoreNewPhoneData. Deduplication itself returns early unless the
        // clone flag is 1.
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(Launcher.getLauncher());
        cellNumCalculator.reassignedCellIfNeeded(true);
        ModelWriter.updateWorkspaceLayoutCells(cellNumCalculator.getCellNumX(), cellNumCalculator.getCellNumY());
        deduplicate();
        CloneRetainDataManager.getInstance().restoreNewPhoneData();
    }

    /**
     * Flag 1 means clone data was saved and 2 means deduplication finished. Any other flag is
     * cleared and nothing is compared. The per-type passes delete rows from the temp tables, and
     * the scene-form and form-id passes that follow rewrite the old tables.
     */
    private static void deduplicate() {
        Logger.info(TAG, "deduplicate start");
        // clone flag 1: clone data saved
        if (CloneDatabaseHelper.getCloneFlag() != 1) {
            Logger.info(TAG, "deduplicate not clone save");
            CloneDatabaseHelper.clearCloneFlag();
            return;
        }
        sDatabase = CloneDatabaseHelper.getLauncherDatabase();
        // A missing database returns without touching the clone flag, so it stays 1, unlike the
        // branch above, which clears it.
        if (sDatabase == null) {
            Logger.warn(TAG, "deduplicate db is null");
            return;
        }

        // Read before any pass, because deleteFormBeyondLimit relies on it for every launcher
        // type.
        sLimitCount = AbilityFormUtil.getAbilityFormLimits();
        // refresh table name.
        CloneDatabaseHelper.refreshCurrentTableName();
        // Each launcher type has its own temp and old table pair, and the two are processed one
        // after the other with the static sets cleared in between.
        deduplicateByLauncherType(1);
        deduplicateByLauncherType(4);
        // Runs after both dedup passes, so scene forms in the old tables can still serve as
        // comparison targets during deduplication.
        dealingSceneForm();

        // same form id ability form in db is same
        dealingSameFormId();
        // clone flag 2: deduplicate done
        CloneDatabaseHelper.saveCloneFlag(2);
        // Clearing the field means any later call to a write helper outside deduplicate passes a
        // null database.
        sDatabase = null;
        Logger.info(TAG, "deduplicate end");
    }

    // same form id ability form in db is same
    private static void dealingSameFormId() {
        // Form ids from each temp table are checked against the old table of the same launcher
        // type only.
        dealingSameFormIdByLauncherType(1);
        dealingSameFormIdByLauncherType(4);
    }

    // same form id ability form in db is same
    private static void dealingSameFormIdByLauncherType(int launcherType) {
        String tempTableName = CloneDatabaseHelper.getTempTableName(launcherType); // 新机临时表
        List<ContentValues> newPhoneCardDatas = CloneDatabaseHelper.getValuesByItemType(tempTableName,
            CloneConstants.ABILITY_ITEM_TYPE);
        if (CollectionUtil.isListEmpty(newPhoneCardDatas)) {
            return;
        }
        // Only positive ids are collected. A card without the extra yields the default -1 and is
        // never added, so it cannot match an old card that also lacks the extra.
        List<Long> formIds = new ArrayList<>(1);
        for (ContentValues cardData : newPhoneCardDatas) {
            if (cardData == null) {
                continue;
            }
            Intent formIntent = getIntentFromContentValue(cardData);
            if (formIntent == null) {
                continue;
            }
            long formId = IntentUtils.getIntentLongExtra(formIntent, "ohos.extra.param.key.form_identity", -1L);
            if (formId <= 0) { // 新机表没有formId 不参与checkFormIds
                continue;
            }
            formIds.add(formId);
        }
        // Nothing is deleted here. Old cards whose form id also appears in the new-phone temp
        // table only lose that id.
        resetOldPhoneSameFormId(CloneDatabaseHelper.getTableName(launcherType), formIds);
    }

    // same form id ability form in db is same
    private static void resetOldPhoneSameFormId(String tableName, List<Long> checkFormIds) {
        // With no new-phone form ids there is nothing to compare, so the old table is not read.
        if (CollectionUtil.isListEmpty(checkFormIds)) {
            return;
        }
        List<ContentValues> oldPhoneCardDatas = CloneDatabaseHelper.getValuesByItemType(tableName,
            CloneConstants.ABILITY_ITEM_TYPE);
        for (ContentValues oldSceneCardData : oldPhoneCardDatas) {
            Intent oldSceneIntent = getIntentFromContentValue(oldSceneCardData);
            if (oldSceneIntent == null) {
                continue;
            }
            // The old card's id is read with the same -1 default. Because the list holds only
            // positive values, a card without an id never matches.
            if (checkFormIds.contains(IntentUtils.getIntentLongExtra(oldSceneIntent,
                "ohos.extra.param.key.form_identity", -1L))) {
                // Only the intent and appWidgetId columns are rewritten. Both form id extras are
                // stripped from the intent, and the widget id is set to 0, while the row and its
                // other columns stay as they are.
                int oldId = oldSceneCardData.getAsInteger("_id");
                ContentValues newSceneCardData = new ContentValues();
                oldSceneIntent.removeExtra("ohos.extra.param.key.form_identity");
                oldSceneIntent.removeExtra(AbilityFormUtils.PARAM_FORM_ID_KEY);
                newSceneCardData.put("intent", oldSceneIntent.toUri(0));
                newSceneCardData.put("appWidgetId", 0);
                DatabaseUtils.dbUpdateById(sDatabase, tableName, oldId, newSceneCardData);
            }
        }
    }

    // delete scene forms in db
    private static void dealingSceneForm() {
        // Scene forms are deleted from the old tables of both launcher types. The temp tables are
        // not touched here.
        dealingSceneFormByLauncherType(1);
        dealingSceneFormByLauncherType(4);
    }

    private static void dealingSceneFormByLauncherType(int launcherType) {
        Logger.info(TAG, "DealingSceneFormByLauncherType start : %d", launcherType);
        String tableName = CloneDatabaseHelper.getTableName(launcherType);
        dealingSceneFormByTable(tableName);
    }

    /**
     * Any ability-form row whose intent carries a sceneType extra is deleted, whatever its value,
     * since only the -1 default means the extra is absent. The ids are gathered first and deleted
     * afterwards. A failed delete is logged and the loop goes on.
     */
    private static void dealingSceneFormByTable(String tableName) {
        List<ContentValues> cardDatas = CloneDatabaseHelper.getValuesByItemType(tableName,
            CloneConstants.ABILITY_ITEM_TYPE);
        List<Long> ids = new ArrayList<>(1);
        for (ContentValues cardData : cardDatas) {
            if (cardData == null) {
                continue;
            }
            Intent formIntent = getIntentFromContentValue(cardData);
            if (formIntent == null) {
                continue;
            }
            int sceneType = IntentUtils.getIntentIntExtra(formIntent, "sceneType", -1);
            if (sceneType == -1) {
                continue;
            }
            Long id = cardData.getAsLong("_id");
            ids.add(id);
            Logger.info(TAG, String.format(Locale.ENGLISH, "SceneForm in %s id = %d", tableName, id));
        }
        if (CollectionUtil.isListEmpty(ids)) {
            return;
        }
        for (Long id : ids) {
            if (CloneDatabaseHelper.dbDeleteById(sDatabase, tableName, id) <= 0) {
                Logger.warn(TAG,
                    String.format(Locale.ENGLISH, "delete SceneForm fail in %s id = %d", tableName, id));
            }
        }
    }

    /**
     * Order matters here. Desktop temp rows are checked against all old rows, plus old single
     * stack cards moved to the desktop in memory. New single stack cards are checked next, and the
     * collected ids are then deleted. The stack pass reads the temp table after those deletes.
     * Trimming by the form limit and collapsing containers run last, so they see the table after
     * every removal.
     */
    private static void deduplicateByLauncherType(int launcherType) {
        Logger.info(TAG, "deduplicateByLauncherType start :%d", launcherType);

        String tempTableName = CloneDatabaseHelper.getTempTableName(launcherType); // 新机临时表
        String tableName = CloneDatabaseHelper.getTableName(launcherType);
        printOldPhoneCardItem(tableName);
        // Only temp rows in the desktop container -100 take part in the first comparison. Rows
        // inside stacks are handled by the later passes.
        List<ContentValues> newAreaValuesList = CloneDatabaseHelper.getValuesByContainer(tempTableName, -100); // 新机临时表桌面数据
        List<ContentValues> oldDesktopAreaOldIconList = CloneDatabaseHelper.getValuesByItemType(tableName, CloneConstants.ALL_ITEMTYPES); // 老机表桌面数据
        // Both sets may still hold ids from the previous launcher type if that pass stopped early,
        // so they are emptied before any comparison adds to them.
        sDuplicateSet.clear();
        sTempStackCombinationSet.clear();

        List<ContentValues> oldPhoneTempFormStackAndCardList = CloneDatabaseHelper.getValuesByItemType(tableName, CloneConstants.STACK_ITEMTYPES); // 老机表卡片和卡片堆叠
        // With isChangeChild true, each found card gets container -100 in memory only. It then
        // compares as a desktop item against new desktop rows through compareWorkSpaceContainer
        // and the form fields.
        List<ContentValues> oldPhoneXiaoyiItemList
                = findXiaoyiCardWithSceneTypeCard(oldPhoneTempFormStackAndCardList, tableName, true);
        oldDesktopAreaOldIconList.addAll(oldPhoneXiaoyiItemList);
        // Matched temp ids, including the children of matched stacks and combinations, land in
        // sDuplicateSet. The boolean result is not needed here.
        findDuplicateFromTwoList(newAreaValuesList, oldDesktopAreaOldIconList, ContainerStatus.DESKTOP, launcherType);

        List<ContentValues> newPhoneTempFormStackAndCardList = CloneDatabaseHelper.getValuesByItemType(tempTableName, CloneConstants.STACK_ITEMTYPES); // 新机临时表卡片和卡片堆叠
        // New-phone cards are left in their stack container here, because removeNewPhoneSceneCard
        // needs to read that container before it moves them.
        List<ContentValues> newPhoneXiaoyiItemList
                = findXiaoyiCardWithSceneTypeCard(newPhoneTempFormStackAndCardList, tempTableName, false);
        removeNewPhoneSceneCard(launcherType, tempTableName, oldDesktopAreaOldIconList, newPhoneXiaoyiItemList);

        // The ids come from the temp table, both from findDuplicateFromTwoList and from
        // removeNewPhoneSceneCard, so they are deleted from the temp table.
        deleteDuplicateValueById(tempTableName);
        removeNewPhoneDuplicateCardInFormStack(newPhoneTempFormStackAndCardList, oldPhoneTempFormStackAndCardList,
            launcherType, tempTableName, oldDesktopAreaOldIconList);
        // Runs after all duplicate deletions, so only new forms that survive deduplication count
        // toward the limit.
        deleteFormBeyondLimit(tempTableName, tableName);
        // Stacks emptied or left with one child by the deletions above are collapsed, and rows
        // whose parent was deleted move to the desktop.
        changeContainerIfNeeded(tempTableName);
        Logger.info(TAG, "deduplicateByLauncherType end :%d", launcherType);
    }

    private static void printOldPhoneCardItem(String tableName) {
        List<ContentValues> oldCloneCardList = CloneDatabaseHelper.getValuesByItemType(tableName,
            CloneConstants.CARD_ITEMTYPES);
        for (ContentValues temp : oldCloneCardList) {
            if (temp == null) {
                continue;
            }
            Logger.info(TAG, "oldphone cardData: " + temp);
        }
    }

    /**
     * For each new single card, the whole old-container stack in the temp table is removed once
     * the card matches an old item as a desktop item. That covers every child row, scene cards
     * included, plus the stack row itself.
     */
    private static void removeNewPhoneSceneCard(int launcherType, String tableName, List<ContentValues> oldPhoneTempList,
                                                List<ContentValues> newPhoneSceneCardList) {
        for (ContentValues temp : newPhoneSceneCardList) {
            if (temp == null) {
                continue;
            }
            // Read before changeChildtoDeskTop overwrites container with -100. Reading it
            // afterwards would look up desktop children instead of the stack's children.
            long oldContainerId = temp.getAsLong("container");
            changeChildtoDeskTop(temp);
            boolean isSame = findDuplicateFromClone(temp, oldPhoneTempList, ContainerStatus.DESKTOP, launcherType);
            if (!isSame) {
                continue;
            }
            Logger.info(TAG, "remove same card");
            // tableName is the temp table here, so these are new-phone ids and
            // deleteDuplicateValueById removes them from the same table.
            List<ContentValues> oldPhoneSceneCardChildList = CloneDatabaseHelper.getValuesByContainer(tableName, (int) oldContainerId);
            for (ContentValues temp1 : oldPhoneSceneCardChildList) {
                if (temp1 == null) {
                    continue;
                }
                sDuplicateSet.add(temp1.getAsLong("_id"));
            }
            sDuplicateSet.add(oldContainerId);
        }
    }

    // move the child to the desktop container
    private static void changeChildtoDeskTop(ContentValues child) {
        // Only the ContentValues changes. Callers that keep the move write the values back with
        // dbUpdateById, as changeContainerIfNeeded does.
        child.put("container", -100);
        CloneDatabaseHelper.changeChildExtendInfo(child);
    }

    private static List<ContentValues> findXiaoyiCardWithSceneTypeCard(List<ContentValues> oldPhoneTempFormStackAndCardList, String tableName,
                                                                       boolean isChangeChild) {
        // Returns an empty list rather than null, so callers can addAll or iterate the result
        // without checks.
        List<ContentValues> oldPhoneXiaoyiList = new ArrayList<>();
        if (oldPhoneTempFormStackAndCardList == null) {
            return oldPhoneXiaoyiList;
        }
        for (ContentValues item : oldPhoneTempFormStackAndCardList) {
            List<ContentValues> itemList
                    = CloneDatabaseHelper.getValuesByContainer(tableName, item.getAsLong("_id").intValue());
            // Stacks with a single child are skipped. A card is only collected when removing scene
            // cards leaves exactly one child.
            if (itemList == null || itemList.size() == 1) {
                continue;
            }
            // Iterating from the end lets scene cards be removed without shifting children not yet
            // visited. After each removal the scan starts again from the end, so a card visited
            // earlier is checked again. A child is collected only if it is the single entry left at
            // its turn. For example, with children [card, scene card], the scene card at index 1 is
            // removed first, and the card at index 0 is then the only entry.
            for (int i = itemList.size() - 1; i >= 0; i--) {
                ContentValues child = itemList.get(i);
                if (child == null) {
                    continue;
                }
                // A child that is not an ability form is never removed, so the list cannot shrink
                // to one card and nothing from this stack is collected.
                if (child.getAsInteger("itemType") != 9) { // child非卡片
                    break;
                }
                LauncherAbilityFormInfo launcherAbilityInfo = new LauncherAbilityFormInfo(getIntentFromContentValue(child));
                if (launcherAbilityInfo.getSceneType() == 1) { // child为情景卡
                    itemList.remove(i);
                    // Setting i to the size makes the loop decrement restart at the new last
                    // index.
                    i = itemList.size();
                    continue;
                }
                // While more than one child remains, a non-scene card is passed over. It is
                // collected only if the scan returns to it once it is alone.
                if (itemList.size() != 1) { // child数量大于1
                    continue;
                }
                if (isChangeChild) {
                    changeChildtoDeskTop(child);
                }
                oldPhoneXiaoyiList.add(child);
            }
        }
        Logger.info(TAG, "findXiaoyiCardWithSceneTypeCard " + oldPhoneXiaoyiList.size());
        return oldPhoneXiaoyiList;
    }

    /**
     * For each new stack, its children that match any old stack child are deleted from the temp
     * table. If exactly one child then remains and it matches an old item as a desktop item, that
     * child and its own children are deleted as well. The stack row itself stays;
     * changeContainerIfNeeded later deletes it once it has one child or none.
     */
    private static void removeNewPhoneDuplicateCardInFormStack(List<ContentValues> newPhoneTempFormStackAndCardList,
                                                               List<ContentValues> oldPhoneTempFormStackAndCardList,
                                                               int launcherType,
                                                               String tableName, List<ContentValues> oldDesktopAreaOldIconList) {
        if (CollectionUtil.isListEmpty(newPhoneTempFormStackAndCardList)
                || CollectionUtil.isListEmpty(oldPhoneTempFormStackAndCardList)) {
            Logger.warn(TAG, "removeNewPhoneDuplicateCardInFormStack list is empty");
            return;
        }
        // Built once from the old table, so all new stacks compare against the pooled children of
        // every old stack, not against one particular old stack.
        Set<ContentValues> oldPhoneAllChildSet = getOldPhoneCardSet(oldPhoneTempFormStackAndCardList, launcherType);
        for (ContentValues item : newPhoneTempFormStackAndCardList) {
            if (item == null) {
                continue;
            }
            List<Long> removeIds = new ArrayList<>();
            List<ContentValues> childsInItem
                    = CloneDatabaseHelper.getValuesByContainer(tableName, item.getAsLong("_id").intValue());
            findSameCardInStack(launcherType, oldPhoneAllChildSet, tableName, removeIds, childsInItem);
            for (Long removeId : removeIds) {
                CloneDatabaseHelper.dbDeleteById(sDatabase, tableName, removeId);
            }
            // The in-memory list is pruned to match the deletes just made, so the count below
            // reflects the rows left in the database.
            childsInItem.removeIf(sameCard
                -> sameCard == null || removeIds.contains(sameCard.getAsLong("_id")));
            if (childsInItem.size() == 1) { // 数据库中child数量为1
                ContentValues child = childsInItem.get(0);
                changeChildtoDeskTop(child);
                // The child was moved to container -100 only in memory, so it compares like a
                // desktop card against all old items.
                boolean isSame = findDuplicateFromClone(child, oldDesktopAreaOldIconList, ContainerStatus.DESKTOP, launcherType);
                if (isSame) {
                    // Grandchildren are deleted before the child. For a combination child, this
                    // removes its members too.
                    for (ContentValues grandChild
                            : CloneDatabaseHelper.getValuesByContainer(tableName, child.getAsLong("_id").intValue())) {
                        if (grandChild != null) {
                            CloneDatabaseHelper.dbDeleteById(sDatabase, tableName, grandChild.getAsLong("_id"));
                        }
                    }
                    CloneDatabaseHelper.dbDeleteById(sDatabase, tableName, child.getAsLong("_id"));
                }
            }
        }
    }

    /**
     * Each new child stops at its first matching old child. Old children are not consumed by a
     * match, so one old child can match several new ones.
     */
    private static void findSameCardInStack(int launcherType, Set<ContentValues> oldPhoneSet,
                                               String tableName, List<Long> removeSet,
                                               List<ContentValues> childsInNewPhoneTemp) {
        for (ContentValues child : childsInNewPhoneTemp) {
            if (child == null) {
                continue;
            }
            for (ContentValues oldPhoneChild : oldPhoneSet) {
                if (oldPhoneChild == null) {
                    continue;
                }
                if (judgeCardInStackIsSame(launcherType, tableName, removeSet, child, oldPhoneChild)) {
                    break;
                }
            }
        }
    }

    /*
     * 判断卡片堆叠中的卡片是否与老机相同
     */
    private static boolean judgeCardInStackIsSame(int launcherType, String tableName, List<Long> removeSet,
                                      ContentValues child, ContentValues oldPhoneChild) {
        // Stack status is passed so a form child matches by form fields alone. Only combination
        // members compare by cell position.
        if (!compareContentValue(child, oldPhoneChild, ContainerStatus.STACK, launcherType)) {
            return false;
        }
        // A matched combination (type 12) also queues its member rows, so no members are left
        // pointing at a deleted parent.
        if (child.getAsInteger("itemType") == 12) {
            List<ContentValues> removeList
                    = CloneDatabaseHelper.getValuesByContainer(tableName, child.getAsLong("_id").intValue());
            for (ContentValues temp : removeList) {
                if (temp == null) {
                    continue;
                }
                removeSet.add(temp.getAsLong("_id"));
            }
        }
        removeSet.add(child.getAsLong("_id"));
        return true;
    }

    /**
     * Reads the old table for the given launcher type, so every entry is an old-phone stack child.
     */
    private static Set<ContentValues> getOldPhoneCardSet(List<ContentValues> list, int launcherType) {
        Set<ContentValues> set = new HashSet<>();
        String tableName = CloneDatabaseHelper.getTableName(launcherType);
        for (ContentValues item : list) {
            if (item == null) {
                continue;
            }
            set.addAll(CloneDatabaseHelper.getValuesByContainer(tableName, (int) item.getAsLong("_id").longValue()));
        }
        return set;
    }

    /**
     * Deletes every queued id from the given table, then clears both sets so the next launcher
     * type starts empty.
     */
    private static void deleteDuplicateValueById(String tableName) {
        Logger.info(TAG, "deleteDuplicateValueById sDuplicateSet size:%d", sDuplicateSet.size());
        for (Long id : sDuplicateSet) {
            CloneDatabaseHelper.dbDeleteById(sDatabase, tableName, id);
        }
        sDuplicateSet.clear();
        sTempStackCombinationSet.clear();
    }

    /**
     * Trims the new forms so that old plus new stays within sLimitCount, deleting them in list
     * order. For example, with a limit of 10, 7 old forms and 5 new ones, 3 may remain, so the
     * first 2 new forms are deleted. With 12 old forms, 0 may remain and all 5 are deleted.
     */
    private static void deleteFormBeyondLimit(String newPhoneTemp, String oldPhoneClone) {
        String[] types = new String[]{String.valueOf(9)};
        List<ContentValues> newPhoneTempFa = CloneDatabaseHelper.getValuesByItemType(newPhoneTemp, types);
        List<ContentValues> oldPhoneCloneFa = CloneDatabaseHelper.getValuesByItemType(oldPhoneClone, types);
        // If either table has no ability forms, nothing is trimmed, even when the new forms alone
        // exceed the limit.
        if (CollectionUtil.isListEmpty(newPhoneTempFa) || CollectionUtil.isListEmpty(oldPhoneCloneFa)) {
            Logger.warn(TAG, "deleteFormBeyondLimit newPhoneTempFa or oldPhoneCloneFa is empty");
            return;
        }
        Logger.info(TAG, "deleteFormBeyondLimit sLimitCount:%d newTempFa:%d oldCloneFa:%d",
            sLimitCount, newPhoneTempFa.size(), oldPhoneCloneFa.size());
        // The count is floored at 0, so an old table already over the limit leaves no room rather
        // than a negative count.
        int oldPhoneTargetRemainCount = sLimitCount - oldPhoneCloneFa.size();
        oldPhoneTargetRemainCount = Math.max(oldPhoneTargetRemainCount, 0);
        if (newPhoneTempFa.size() <= oldPhoneTargetRemainCount) {
            Logger.info(TAG, "deleteFormBeyondLimit newPhoneTempFa < remainCount");
            return;
        }
        // delete the new phone forms exceeding the remaining count
        int deleteCount = newPhoneTempFa.size() - oldPhoneTargetRemainCount;
        Logger.info(TAG, "deleteFormBeyondLimit deleteCount:%d", deleteCount);
        for (int i = 0; i < deleteCount; i++) {
            // A null entry still counts toward deleteCount, so fewer rows than deleteCount can be
            // deleted.
            ContentValues deleteFa = newPhoneTempFa.get(i);
            if (deleteFa == null) {
                Logger.warn(TAG, "deleteFormBeyondLimit deleteFa is null");
                continue;
            }
            long deleteId = deleteFa.getAsLong("_id");
            Logger.info(TAG, "deleteFormBeyondLimit newPhoneTempFa deleteId:%d", deleteId);
            CloneDatabaseHelper.dbDeleteById(sDatabase, newPhoneTemp, deleteId);
        }
    }

    /**
     * The rows are read once, in an order requested from getValuesByItemTypeOrder. Containers
     * deleted during the loop are found missing by later children, which are then moved to the
     * desktop and written back.
     */
    private static void changeContainerIfNeeded(String tableName) {
        Logger.info(TAG, "changeContainerIfNeeded");
        List<ContentValues> itemList
            = CloneDatabaseHelper.getValuesByItemTypeOrder(tableName, CloneConstants.ALL_ITEMTYPES, true);
        if (CollectionUtil.isListEmpty(itemList)) {
            Logger.warn(TAG, "changeContainerIfNeeded itemList is empty: %s", tableName);
            return;
        }

        for (ContentValues temp : itemList) {
            if (temp == null) {
                Logger.warn(TAG, "changeContainerIfNeeded temp is null");
                continue;
            }
            int id = temp.getAsInteger("_id");
            int itemType = temp.getAsInteger("itemType");
            // item为堆叠和组合快捷方式时，判断child数量是否为1
            if (itemType == 11
                    || itemType == 12) {
                // Runs before the container check, so a stack collapsed here has its child written
                // to the desktop right away.
                changeContainerDeleteParent(tableName, id);
            }
            int container = temp.getAsInteger("container");
            if (container != -100) {
                // Only a missing parent row triggers the move. A child whose parent still exists
                // keeps its container.
                List<ContentValues> parent = CloneDatabaseHelper.getValuesById(tableName, container);
                if (CollectionUtil.isListEmpty(parent)) {
                    Logger.info(TAG, "changeContainerIfNeeded parentList empty change child:%d", id);
                    changeChildtoDeskTop(temp);
                    DatabaseUtils.dbUpdateById(sDatabase, tableName, id, temp);
                }
            }
        }
    }

    /**
     * A container with no children is deleted. With one child, the container is deleted and the
     * child is moved to -100 and written back. With two or more, nothing changes.
     */
    private static void changeContainerDeleteParent(String tableName, int id) {
        List<ContentValues> list = CloneDatabaseHelper.getValuesByContainer(tableName, id);
        if (CollectionUtil.isListEmpty(list)) {
            Logger.info(TAG, "changeContainerDeleteParent childlist empty deleteParent:%d", id);
            CloneDatabaseHelper.dbDeleteById(sDatabase, tableName, id);
            return;
        }
        if (list.size() == 1) {
            CloneDatabaseHelper.dbDeleteById(sDatabase, tableName, id);
            ContentValues child = list.get(0);
            if (child == null) {
                Logger.warn(TAG, "changeContainerDeleteParent child is null");
                return;
            }
            Logger.info(TAG, "changeContainerDeleteParent childlist=1 deleteParent:%d child:%d",
                id, child.getAsInteger("_id"));
            changeChildtoDeskTop(child);
            DatabaseUtils.dbUpdateById(sDatabase, tableName, child.getAsInteger("_id"), child);
            Logger.info(TAG, "changeContainerDeleteParent childlist=1 change child:%s", child);
        }
    }

    /**
     * illustrates whether the contents of the two lists are duplicated.
     * @param newPhoneList means new phone values list
     * @param oldPhoneList means old phone values list
     * @param status means container status
     * @param launcherType means launcher type
     * @return return true if the contents of the two lists are duplicated.
     */
    private static boolean findDuplicateFromTwoList(List<ContentValues> newPhoneList, List<ContentValues> oldPhoneList,
                                                       ContainerStatus status, int launcherType) {
        // Empty input returns false, which fails a stack or combination match when
        // compareStackOrCombination finds children on both sides but none here.
        if (CollectionUtil.isListEmpty(newPhoneList) || CollectionUtil.isListEmpty(oldPhoneList)) {
            Logger.warn(TAG, "findDuplicateFromTwoList list is empty launcherType:%d", launcherType);
            return false;
        }
        // Stays true only if every non-null new value finds a match. Null entries are skipped
        // without making the result false.
        boolean allFoundDuplicate = true;
        for (ContentValues newPhoneValue : newPhoneList) {
            // At desktop level the set is reset for each top-level item, so it collects one item's
            // id plus the child ids its nested comparisons added.
            if (status == ContainerStatus.DESKTOP) {
                sTempStackCombinationSet.clear();
            }
            if (newPhoneValue == null) {
                Logger.warn(TAG, "findDuplicateFromTwoList tempValue is null");
                continue;
            }
            boolean findDuplicate = findDuplicateFromClone(newPhoneValue, oldPhoneList, status, launcherType);
            if (findDuplicate) {
                Long duplicateId = newPhoneValue.getAsLong("_id");
                // At nested levels the ids stay in the set, so a matched stack's child ids are
                // still there when the outer desktop call adds the stack's own id and copies
                // everything to sDuplicateSet.
                sTempStackCombinationSet.add(duplicateId);
                if (status == ContainerStatus.DESKTOP) {
                    sDuplicateSet.addAll(sTempStackCombinationSet);
                }
            } else {
                allFoundDuplicate = false;
            }
        }

        // If any nested child fails to match, all nested ids collected so far are dropped, so a
        // partly matching container queues nothing.
        if (status != ContainerStatus.DESKTOP && !allFoundDuplicate) {
            sTempStackCombinationSet.clear();
        }
        return allFoundDuplicate;
    }

    /**
     * Returns on the first old value that matches. Later candidates are not checked.
     */
    private static boolean findDuplicateFromClone(ContentValues value, List<ContentValues> list, ContainerStatus status, int launcherType) {
        ContentValues findDuplicateInOldPhoneValue = null;
        for (ContentValues item : list) {
            if (item == null) {
                Logger.warn(TAG, "findDuplicateFromClone clone is null");
                continue;
            }
            if (compareContentValue(value, item, status, launcherType)) {
                findDuplicateInOldPhoneValue = item;
                break;
            }
        }
        return findDuplicateInOldPhoneValue != null;
    }

    /* compare two content value repeat.
     * @param newPhoneValue some conditions.
     * @param oldPhoneValue other conditions.
     * @param status special conditions.
     * @param launcherType some conditions.
     * @return bool if the two content-value repeat, return true; others, return false.
     */
    private static boolean compareContentValue(ContentValues newPhoneValue, ContentValues oldPhoneValue, ContainerStatus status, int launcherType) {
        // The item types must be equal first. Only forms (9), combination shortcuts (14),
        // combinations (12) and stacks (11) can ever match, and every other type returns false.
        int type = newPhoneValue.getAsInteger("itemType");
        if (type != oldPhoneValue.getAsInteger("itemType")) {
            return false;
        }
        switch (type) {
            case 9:
                return compareAbilityFrom(newPhoneValue, oldPhoneValue, status);
            case 14:
                return compareCombinationShortCut(newPhoneValue, oldPhoneValue);
            // A combination's children are compared with COMBINATION status, so a form inside it
            // must also sit at the same cell. A stack's children use STACK status and ignore
            // position.
            case 12:
                return compareStackOrCombination(newPhoneValue, oldPhoneValue, ContainerStatus.COMBINATION, launcherType);
            case 11:
                return compareStackOrCombination(newPhoneValue, oldPhoneValue, ContainerStatus.STACK, launcherType);
            default:
                Logger.info(TAG, "compareContentValue none:%d", type);
                return false;
        }
    }

    /**
     * A form matches only with the same workspace_container extra and equal form fields, and with
     * the same cell when inside a combination.
     */
    private static boolean compareAbilityFrom(ContentValues newPhoneValue, ContentValues oldPhoneValue, ContainerStatus status) {
        LauncherAbilityFormInfo newPhoneInfo = new LauncherAbilityFormInfo(getIntentFromContentValue(newPhoneValue));
        newPhoneInfo.copyFromContentValues(newPhoneValue);
        LauncherAbilityFormInfo oldPhoneInfo = new LauncherAbilityFormInfo(getIntentFromContentValue(oldPhoneValue));
        oldPhoneInfo.copyFromContentValues(oldPhoneValue);
        Logger.info(TAG, "compareAbilityFrom tempFormInfo:%s cloneFormInfo:%s status:%s",
            newPhoneInfo.getFormName(), oldPhoneInfo.getFormName(), status);
        boolean isSame = compareWorkSpaceContainer(newPhoneValue, oldPhoneValue);
        if (!isSame) {
            return isSame;
        }
        return newPhoneInfo.equalsForm(oldPhoneInfo) && isInCombinationPositionSame(newPhoneInfo, oldPhoneInfo, status);
    }

    private static boolean compareCombinationShortCut(ContentValues newPhoneValue, ContentValues oldPhoneValue) {
        CombinationShortcutInfo newPhoneInfo = new CombinationShortcutInfo(getIntentFromContentValue(newPhoneValue));
        CombinationShortcutInfo oldPhoneInfo = new CombinationShortcutInfo(getIntentFromContentValue(oldPhoneValue));
        Logger.info(TAG, "compareCombinationShortCut tempTitle:%s cloneTitle:%s",
            newPhoneInfo.getTitle(), oldPhoneInfo.getTitle());
        // Matching is decided by CombinationShortcutInfo.repeat alone, with no workspace or
        // position check.
        return newPhoneInfo.repeat(oldPhoneInfo);
    }

    private static boolean compareStackOrCombination(ContentValues newPhoneValue, ContentValues oldPhoneValue, ContainerStatus status, int launcherType) {
        Logger.info(TAG, "compareStackOrCombination nextStatus:%s", status);
        ItemInfo newPhoneInfo = new ItemInfo();
        newPhoneInfo.copyFromContentValues(newPhoneValue);
        ItemInfo oldPhoneInfo = new ItemInfo();
        oldPhoneInfo.copyFromContentValues(oldPhoneValue);
        // spanY must be equal. spanX must be equal unless both widths are at least 4. For example,
        // 4 and 6 pass but 2 and 4 fail.
        if (newPhoneInfo.getSpanY() != oldPhoneInfo.getSpanY()
            || (oldPhoneInfo.getSpanX() != newPhoneInfo.getSpanX()
            && (newPhoneInfo.getSpanX() < 4 || oldPhoneInfo.getSpanX() < 4))) {
            return false;
        }
        boolean isSame = compareWorkSpaceContainer(newPhoneValue, oldPhoneValue);
        if (!isSame) {
            return false;
        }
        String newPhoneTemp = CloneDatabaseHelper.getTempTableName(launcherType);
        String oldPhoneTargetTable = CloneDatabaseHelper.getTableName(launcherType);
        // Children come from the temp table for the new item and the old table for the old item,
        // keyed by each row's id cast to int.
        List<ContentValues> newPhoneStackList = CloneDatabaseHelper.getValuesByContainer(newPhoneTemp, (int) newPhoneInfo.getId());
        List<ContentValues> oldPhoneStackList = CloneDatabaseHelper.getValuesByContainer(oldPhoneTargetTable, (int) oldPhoneInfo.getId());
        // Equal counts plus each new child matching some old child make the containers equal. Old
        // children may be matched more than once.
        if (newPhoneStackList.size() != oldPhoneStackList.size()) {
            return false;
        } else {
            return findDuplicateFromTwoList(newPhoneStackList, oldPhoneStackList, status, launcherType);
        }
    }

    private static boolean compareWorkSpaceContainer(ContentValues newPhoneValue, ContentValues oldPhoneValue) {
        Intent tempIntent = CloneDatabaseHelper.getChildExtendInfo(newPhoneValue);
        // A row without extend info, or without the extra, counts as -100. Such a row therefore
        // equals one whose extra is explicitly -100.
        int newPhoneWorkSpace = -100;
        if (tempIntent != null) {
            newPhoneWorkSpace = tempIntent.getIntExtra("workspace_container", -100);
        }
        Intent cloneIntent = CloneDatabaseHelper.getChildExtendInfo(oldPhoneValue);
        int oldPhoneWorkSpace = -100;
        if (cloneIntent != null) {
            oldPhoneWorkSpace = cloneIntent.getIntExtra("workspace_container", -100);
        }
        return newPhoneWorkSpace == oldPhoneWorkSpace;
    }

    /**
     * Cell position matters only inside combinations. In any other status, the result is always
     * true.
     */
    private static boolean isInCombinationPositionSame(ItemInfo newPhoneInfo, ItemInfo oldPhoneInfo, ContainerStatus status) {
        if (status != ContainerStatus.COMBINATION) {
            return true;
        }
        if (newPhoneInfo.getCellX() != oldPhoneInfo.getCellX() || newPhoneInfo.getCellY() != oldPhoneInfo.getCellY()) {
            return false;
        }
        return true;
    }

    private static Intent getIntentFromContentValue(ContentValues value) {
        String intent = value.getAsString("intent");
        Intent formIntent = null;
        // A malformed intent string is logged and gives null, which callers check before reading
        // extras.
        try {
            formIntent = Intent.parseUri(intent, 0);
        } catch (URISyntaxException e) {
            Logger.err(TAG, "getIntentFromContentValue error:%s", e.getMessage());
        }
        return formIntent;
    }
}
