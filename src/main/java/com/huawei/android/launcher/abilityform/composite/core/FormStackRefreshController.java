/*
 * Runs one queued command that asks a card stack on the home screen to switch by itself to a
 * suggested card. refresh reads the suggestion from the command data and looks up the stack in the
 * model by id. It takes the first suggested item, finds the card in the stack with the same id,
 * and gets the stack's view. If any piece is missing, or the view switched too recently, it logs
 * and gives up. Otherwise it records the recommendation ids and source for reporting, sends the
 * report, and posts a snap to that card on the view. Every path through refresh ends in
 * finishCurrentCommandAndContinueConsume, so the manager is always told to move on.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.external.FaInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.BaseItemInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.FormStackInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.FormStackItemForSuggestion;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 卡片堆叠做刷新
 */
public class FormStackRefreshController implements ParentAbilityRefresher {
    private static final String TAG = "FormStackRefreshController ";
    /**
     * The command being handled. It is also handed back to the manager when handling ends, so the
     * manager can tell which command finished.
     */
    protected Command mCommand;
    /**
     * Id of the target stack, worked out once at construction. It is -1 when the command data, its
     * stack suggestion or that suggestion's id is null.
     */
    private long mFormStackId;

    public FormStackRefreshController(Command command) {
        mCommand = command;
        // Each map step turns a null into an empty Optional, so a null at any link falls through
        // to orElse(-1L) instead of throwing.
        mFormStackId = Optional.ofNullable(mCommand.getData())
                .map(ComposedAbilitiesInfo::getFormStackInfoForSuggestion)
                .map(BaseItemInfoForSuggestion::getId).orElse(-1L);
    }

    /**
     * 跳转卡片并刷新卡片堆叠
     */
    @Override
    public void refresh() {
        FormStackInfoForSuggestion formStackInfoForSuggestion = getFormStackInfoForSuggestion();
        if (formStackInfoForSuggestion == null) {
            Logger.err(TAG, "formStackInfoForSuggestion is null");
            finishCurrentCommandAndContinueConsume();
            return;
        }

        // The model's stack map is keyed by stack id. An unknown id gives null, which is handled
        // just below.
        FormStackInfo formStackInfo = LauncherModel.getAbilityFormStacks().get(formStackInfoForSuggestion.getId());
        if (formStackInfo == null) {
            Logger.warn(TAG, "formStackInfo is null");
            finishCurrentCommandAndContinueConsume();
            return;
        }
        // Only the first suggested item is used. Any further suggestions in the list are ignored.
        FormStackItemForSuggestion formStackItemForSuggestion = getFormStackItem(formStackInfoForSuggestion);
        List<ItemInfo> itemInfos = formStackInfo.getFormList();
        if (formStackItemForSuggestion == null || CollectionUtil.isListEmpty(itemInfos)) {
            Logger.warn(TAG, "formStackItemForSuggestion is null or itemInfos is empty");
            finishCurrentCommandAndContinueConsume();
            return;
        }
        // The suggested card must already be one of the stack's cards. The stack is never changed
        // here, only scrolled to an existing card.
        ItemInfo itemInfo = findMatchItemInfo(itemInfos, formStackItemForSuggestion);
        if (itemInfo == null) {
            Logger.warn(TAG, "itemInfo is null");
            finishCurrentCommandAndContinueConsume();
            return;
        }
        AbilityFormStackView formStackView = getAbilityFormStackView(formStackInfo);
        if (formStackView == null) {
            Logger.warn(TAG, "formStackView is null");
            finishCurrentCommandAndContinueConsume();
            return;
        }
        // skip the auto switch if the stack was switched too recently
        long deltaTime = System.currentTimeMillis()- formStackView.getLastSwitchTime();
        // The interval constant is multiplied by 1000 to compare it with a millisecond delta, so
        // it is treated as seconds. With a value of 5, a switch 3200 ms ago is skipped and one
        // 6000 ms ago goes ahead. Math.abs makes a last-switch time in the future also count as
        // recent.
        if (Math.abs(deltaTime) < RoPropConstant.FORM_STACK_AUTO_SWITCH_INTERNAL * 1000L) {
            Logger.warn(TAG, "deltaTime " + deltaTime + " " + RoPropConstant.FORM_STACK_AUTO_SWITCH_INTERNAL);
            finishCurrentCommandAndContinueConsume();
            return;
        }

        // Start: add for report
        formStackInfo.setRecId(formStackInfoForSuggestion.getRecId());
        formStackInfo.setSubRecId(formStackInfoForSuggestion.getSubRecId());
        // This sets source data on the matched card before the report is sent, so the report sees
        // it.
        setRecommendFaInfoSource(formStackItemForSuggestion.getFaInfo(), itemInfo);
        AbilityFormReporterUtil.reportFormStackAutoRefresh(formStackView.getContext(),
                formStackInfo, formStackItemForSuggestion);
        // End: add for report

        formStackView.post(() -> {
            formStackView.findAndSnapToPage(itemInfo, true);
        });
        finishCurrentCommandAndContinueConsume();
    }

    /**
     * Returns the first suggested item, or null when the list is empty according to
     * CollectionUtil.
     */
    private FormStackItemForSuggestion getFormStackItem(
            FormStackInfoForSuggestion formStackInfoForSuggestion) {
        List<FormStackItemForSuggestion> formStackItemsForSuggestion =
                formStackInfoForSuggestion.getFormStackItems();
        if (CollectionUtil.isListEmpty(formStackItemsForSuggestion)) {
            Logger.warn(TAG, "formStackItemsForSuggestion is empty");
            return null;
        }

        return formStackItemsForSuggestion.get(0);
    }

    /**
     * Returns null when the stack has no group. Otherwise it returns whatever the group holds,
     * which the caller still checks for null.
     */
    private AbilityFormStackView getAbilityFormStackView(FormStackInfo formStackInfo) {
        AbilityFormStackGroup formStackGroup = formStackInfo.getStackGroup();
        if (formStackGroup == null) {
            Logger.warn(TAG, "stackGroup is null");
            return null;
        }

        return formStackGroup.getFormStackView();
    }

    /**
     * Gives both the stack id and the command to the singleton manager, so it can close this
     * command and start the next one.
     */
    private void finishCurrentCommandAndContinueConsume() {
        ParentAbilityRefreshManager.getInstance()
                .finishCurrentCommandAndContinueConsume(mFormStackId, mCommand);
    }

    /**
     * Only ability form cards get the recommendation source and rec type 1. A null suggestion info
     * or any other item type leaves the card untouched.
     */
    private void setRecommendFaInfoSource(FaInfoForSuggestion faInfoForSuggestion, ItemInfo itemInfo) {
        if (faInfoForSuggestion == null || !(itemInfo instanceof LauncherAbilityFormInfo)) {
            return;
        }
        LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
        launcherAbilityFormInfo.setSource(faInfoForSuggestion.getSource());
        launcherAbilityFormInfo.setRecType(1);
        Logger.info(TAG, String.format(Locale.ENGLISH, "set recommend faInfo id = %s, source = %s",
                itemInfo.getId(), faInfoForSuggestion.getSource()));
    }

    /**
     * Returns null when the command or its data is missing. The log shows which of the two it was.
     */
    private FormStackInfoForSuggestion getFormStackInfoForSuggestion() {
        if (mCommand == null) {
            Logger.err(TAG, "mCommand is null");
            return null;
        }

        ComposedAbilitiesInfo composedAbilitiesInfo = mCommand.getData();
        if (composedAbilitiesInfo == null) {
            Logger.err(TAG, "composedAbilitiesInfo is null");
            return null;
        }
        return composedAbilitiesInfo.getFormStackInfoForSuggestion();
    }

    /**
     * Does a linear scan that skips null entries and returns the first card whose id equals the
     * suggested item's id, or null when none matches.
     */
    private ItemInfo findMatchItemInfo(List<ItemInfo> itemInfos,
            FormStackItemForSuggestion formStackItemForSuggestion) {
        for (ItemInfo itemInfo : itemInfos) {
            if (itemInfo != null && itemInfo.getId() == formStackItemForSuggestion.getId()) {
                return itemInfo;
            }
        }
        return null;
    }
}
