/*
 * Holds the form combination being edited together with a second FormCombinationInfo built from
 * it, and applies edits only to that second one until the user confirms or cancels. onItemAdded,
 * onItemRemoved, setCurrentFormLayout and deleteDirtyData change only mCurrentInfo. The original
 * changes only through onConfirm, onCancel and releaseParentFormId. onConfirm compares the two
 * child lists by id, carries positions over, deletes dropped items from the database, and copies
 * layout, title and intent back. onCancel instead removes the ability forms in the working list.
 * Both then clear temporary cards, release parent form ids and write the original's children to
 * the database.
 */
package com.huawei.android.launcher.abilityform.model;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片组合编辑的model类
 *
 */
public class FormCombinationModelImpl implements IFormCombinationModel {
    private static final String TAG = "FormCombinationModelImpl ";

    /**
     * Only the starting capacity of the added and removed lists in onConfirm; longer lists still
     * grow.
     */
    private static final int REMOVE_LIST_CAPACITY = 8;

    /**
     * Delay passed to the ability form host for working-list forms that survive a confirm; forms
     * in removeList get no delay.
     */
    private static final int FORM_REMOVE_DELAY_TIME = 2000;

    private FormCombinationInfo mCurrentInfo;
    /**
     * The combination as it was before editing; only onConfirm, onCancel and releaseParentFormId
     * touch it.
     */
    private FormCombinationInfo mOriginalInfo;

    public FormCombinationModelImpl(FormCombinationInfo info) {
        mOriginalInfo = info;
        // Built from the same info; every edit call goes to this one, so cancel can discard it
        // while mOriginalInfo stays as it was.
        mCurrentInfo = new FormCombinationInfo(info, false);
    }

    @Override
    public void onItemAdded(ItemInfo info) {
        Logger.info(TAG, "onItemAdded info:" + info);
        mCurrentInfo.onItemAdded(info);
    }

    @Override
    public void onItemRemoved(ItemInfo info) {
        Logger.info(TAG, "onItemRemoved info:" + info);
        // Besides leaving the working list, an ability form is also handed to the host at once,
        // with no delay.
        mCurrentInfo.onItemRemoved(info, false);
        if (info instanceof LauncherAbilityFormInfo) {
            removeAbilityForm((LauncherAbilityFormInfo) info);
        }
    }

    @Override
    public void onCancel() {
        // Every ability form in the working list is handed to the host, including those whose id
        // also appears in the original list.
        for (ItemInfo itemInfo : mCurrentInfo.getChildList()) {
            if (itemInfo instanceof LauncherAbilityFormInfo) {
                removeAbilityForm((LauncherAbilityFormInfo) itemInfo);
            }
        }
        deleteAllTempCard();
        mOriginalInfo.setHighLightTitleWhenEditFormComb(false);
        // Runs before updateChildInfoToDb, in the same order as on confirm.
        releaseParentFormId();
        mOriginalInfo.updateChildInfoToDb();
        LauncherReporterUtils.reportCancelClick(Launcher.getLauncher(), mCurrentInfo);
    }

    @Override
    public void onConfirm() {
        List<ItemInfo> originalList = mOriginalInfo.getChildList();
        List<ItemInfo> currentList = mCurrentInfo.getChildList();
        Logger.dbg(TAG, " onConfirm originalList:" + originalList);
        Logger.dbg(TAG, " onConfirm currentList:" + currentList);
        //add list
        List<ItemInfo> addedList = new ArrayList<ItemInfo>(REMOVE_LIST_CAPACITY);
        // For an item whose id exists in both lists, the original item takes the working item's
        // cellX and cellY. The inner loop does not stop at the first match.
        for (ItemInfo info : currentList) {
            boolean inOriginalList = false;
            for (ItemInfo originalInfo : originalList) {
                if (info.getId() == originalInfo.getId()) {
                    inOriginalList = true;
                    copyPositionInfo(originalInfo, info);
                }
            }
            if (!inOriginalList) {
                addedList.add(info);
            }
        }
        // Example: original ids {1,2} and working ids {2,3}. Item 3 is appended, giving {1,2,3}.
        // Then 1 is not in the working list, so it goes to removeList, leaving {2,3}.
        originalList.addAll(addedList);
        // remove list
        List<ItemInfo> removeList = new ArrayList<ItemInfo>(REMOVE_LIST_CAPACITY);
        for (ItemInfo info : originalList) {
            if (!isInfoInList(info, currentList)) {
                removeList.add(info);
            }
        }
        originalList.removeAll(removeList);
        // Once the added items are gone, the working list keeps only entries whose ids also exist
        // in the original; in the example that is item 2.
        currentList.removeAll(addedList);

        // These working-side entries are handed to the host with FORM_REMOVE_DELAY_TIME rather
        // than at once.
        for (ItemInfo info : currentList) {
            if (info instanceof LauncherAbilityFormInfo) {
                removeAbilityForm((LauncherAbilityFormInfo) info, FORM_REMOVE_DELAY_TIME);
            }
        }

        // Items dropped during editing: ability forms are removed from the host with no delay, and
        // every such item, form or not, is deleted from the database.
        for (ItemInfo info : removeList) {
            if (info instanceof LauncherAbilityFormInfo) {
                removeAbilityForm((LauncherAbilityFormInfo) info);
            }
            ModelWriter.deleteItemFromDatabase(LauncherApplication.getActiveInstance(), info);
        }
        deleteAllTempCard();
        updateOriginalInfoOnConfirm();
    }

    private void updateOriginalInfoOnConfirm() {
        // 更新FormCombination数据
        mOriginalInfo.setFormLayout(mCurrentInfo.getFormLayout());
        // TextUtils.equals treats two nulls as equal, so the title and its stored copy change only
        // on a real difference, and only then is the default name index deleted.
        if (!TextUtils.equals(mOriginalInfo.getTitle(), mCurrentInfo.getTitle())) {
                mOriginalInfo.setTittle(mCurrentInfo.getTitle());
                mOriginalInfo.setDbTitle(mCurrentInfo.getTitle());
            ModelWriter.deleteFormCombinationIndex(mOriginalInfo.getDefaultNameIndex());
        }
        Intent intent = mCurrentInfo.getIntent();
        // A null intent on the working side leaves the original's intent as it was.
        if (intent != null) {
            mOriginalInfo.setIntent(intent);
        }
        releaseParentFormId();
        mOriginalInfo.updateChildInfoToDb();
    }

    @Override
    public FormCombinationInfo getCurrentInfo() {
        return mCurrentInfo;
    }

    @Override
    public FormCombinationInfo getOriginalInfo() {
        return mOriginalInfo;
    }

    @Override
    public void setCurrentFormLayout(int layout) {
        mCurrentInfo.setFormLayout(layout);
    }

    @Override
    public int getCurrentFormLayout() {
        return mCurrentInfo.getFormLayout();
    }

    @Override
    public boolean isSpanExpandAfterEdit() {
        // True only when the working layout value is strictly greater than the original; equal or
        // smaller gives false.
        return mCurrentInfo.getFormLayout() > mOriginalInfo.getFormLayout();
    }


    @Override
    public void deleteDirtyData(List<ItemInfo> list) {
        // A null list is ignored. Otherwise each row is deleted by its id cast to int, and then
        // all the items leave the working list.
        if (list == null) {
            return;
        }
        Logger.info(TAG, "deleteDirtyData size:" + list.size());
        for (ItemInfo info : list) {
            Logger.info(TAG, " deleteDirtyData info:" + info);
            ModelWriter.deleteItemByIdFromDataBase(LauncherApplication.getActiveInstance(),
                    (int) info.getId());
        }
        mCurrentInfo.getChildList().removeAll(list);
    }

    private void removeAbilityForm(LauncherAbilityFormInfo abilityFormInfo) {
        removeAbilityForm(abilityFormInfo, 0);
    }

    private void removeAbilityForm(LauncherAbilityFormInfo abilityFormInfo, int delay) {
        // Without a launcher or an ability form host the call only logs and returns, so the
        // removal is skipped rather than failing.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getAbilityFormHost() == null) {
            Logger.info(TAG, "checkAbilityFormNeedDelete launcher state not valid");
            return;
        }

        Launcher.getLauncher().getAbilityFormHost().onFormCombinationEditItemRemove(abilityFormInfo, delay);
    }

    private void deleteAllTempCard() {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getAbilityFormHost() == null) {
            Logger.info(TAG, "deleteAllTempCard launcher state not valid");
            return;
        }
        Launcher.getLauncher().getAbilityFormHost().deleteAllTempCard();
    }

    /**
     * Matches on getId alone and returns at the first hit.
     */
    private boolean isInfoInList(ItemInfo info, List<ItemInfo> list) {
        for (ItemInfo temp : list) {
            if (temp.getId() == info.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除原始组合内容列表中所有卡片的parentFormId
     */
    public void releaseParentFormId() {
        // Works on getContentList, not getChildList, and returns early when that list is empty.
        if (CollectionUtil.isListEmpty(mOriginalInfo.getContentList())) {
            return;
        }
        for (ItemInfo itemInfo : mOriginalInfo.getContentList()) {
            if (itemInfo instanceof LauncherAbilityFormInfo) {
                ((LauncherAbilityFormInfo) itemInfo).removeParentFormId();
            }
        }
    }

    /**
     * Writes into sourceInfo from copyInfo. onConfirm passes the original item first, so the
     * position flows from the working item into the original.
     */
    private void copyPositionInfo(ItemInfo sourceInfo, ItemInfo copyInfo) {
        sourceInfo.setCellX(copyInfo.getCellX());
        sourceInfo.setCellY(copyInfo.getCellY());
    }
}
