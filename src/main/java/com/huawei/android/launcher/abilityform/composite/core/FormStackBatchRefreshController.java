/*
 * Applies one queued batch command to a stack of ability-form cards on the home screen. The
 * constructor splits the command's entries into update, add and delete lists and looks up the
 * stack container by the first entry's stack id. refresh() then either builds a new stack around a
 * parent card, when no stack exists and there are cards to add, or updates the existing stack in
 * place. In an update, update entries are delivered first, new cards are posted to the stack
 * group, and deletes run later on the main executor with a delay that depends on card switching.
 * The paths end, some after a delay, in finishCurrentCommandAndContinueConsume, which hands the
 * command back to the refresh manager so the next one can run.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.utils.AbilityFormCustomizeParamsUtils;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.FormStackRecommendStatus;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Multi card stack invocation management class
 *
 */
public class FormStackBatchRefreshController implements ParentAbilityRefresher {
    private static final String TAG = "FormStackBatchRefreshController ";

    /**
     * Every entry of the batch as returned by the command; its first entry supplies the stack id
     * and rec ids, and the entries also decide the id reported on finish.
     */
    private List<ComposedAbilitiesInfo> mComposedAbilitiesInfoList;

    /**
     * Add entries whose portfolio is not yet in the stack, sorted ascending by operate type;
     * Stream.sorted is stable here, so entries with equal types keep their input order.
     */
    private List<ComposedAbilitiesInfo> mAddComposedAbilitiesInfoList = new ArrayList<>();

    /**
     * Delete entries; each names by operate form id an old card that is removed after the adds
     * were posted.
     */
    private List<ComposedAbilitiesInfo> mDeleteComposedAbilitiesInfoList = new ArrayList<>();

    /**
     * Update entries; in an update they are delivered to the refresh manager, and in a new stack
     * one of them is attached to the parent card.
     */
    private List<ComposedAbilitiesInfo> mUpdateComposedAbilitiesInfoList = new ArrayList<>();

    /**
     * Stack found by the batch's stack id, or null when none exists; null combined with a
     * non-empty add list is what makes refresh() create a new stack.
     */
    private FormStackInfo mFormStackInfo;

    /**
     * The command being run; it gets its execute time in refresh() and is handed back to the
     * manager on finish.
     */
    private Command mCommand;

    public FormStackBatchRefreshController(Command command) {
        // All splitting happens here, so refresh() works on lists that were filtered once at
        // construction.
        initParams(command);
    }

    private void initParams(Command command) {
        mCommand = command;
        mComposedAbilitiesInfoList = mCommand.getBatchRefreshDataList();
        // On an empty batch the derived lists stay empty and the stack stays null, so refresh()
        // ends the command at once.
        if (CollectionUtil.isListEmpty(mComposedAbilitiesInfoList)) {
            Logger.warn(TAG, "initParams mComposedAbilitiesInfoList is empty");
            return;
        }
        // 1、提取更新指令列表
        mUpdateComposedAbilitiesInfoList =
                mComposedAbilitiesInfoList.stream().filter(ComposedAbilitiesInfo::isUpdateCmd).collect(Collectors.toList());
        Logger.info(TAG, "initParams mUpdateComposedAbilitiesInfoList:" + mUpdateComposedAbilitiesInfoList.size());
        // 2、获取卡片叠加容器
        long formStackId =
                mComposedAbilitiesInfoList.stream().findFirst().map(ComposedAbilitiesInfo::getFormStackId).orElse(-1L);
        this.mFormStackInfo = LauncherModel.getAbilityFormStacks().get(formStackId);
        Logger.info(TAG, "initParams mFormStackInfo:" + mFormStackInfo);
        // An existing stack takes its rec ids from the first entry, which is also where a new
        // stack gets them in createFormStack.
        if (mFormStackInfo != null) {
            ComposedAbilitiesInfo composedAbilitiesInfo = mComposedAbilitiesInfoList.get(0);
            mFormStackInfo.setRecId(composedAbilitiesInfo.getRecId());
            mFormStackInfo.setSubRecId(composedAbilitiesInfo.getSubRecId());
        }
        // 3、提取增量指令列表并按照操作的先后顺序进行排序
        mAddComposedAbilitiesInfoList = mComposedAbilitiesInfoList
            .stream()
            .filter(composedInfo -> composedInfo.isAddCardToStack() && !isExistInFormStack(composedInfo, mFormStackInfo))
            .sorted(Comparator.comparingInt(ComposedAbilitiesInfo::getOperateType))
            .collect(Collectors.toList());
        Logger.info(TAG, "initParams mAddComposedAbilitiesInfoList:" + mAddComposedAbilitiesInfoList.size());
        // 4、提取删除指令列表
        mDeleteComposedAbilitiesInfoList =
                mComposedAbilitiesInfoList.stream().filter(ComposedAbilitiesInfo::isDeleteCmd).collect(Collectors.toList());
        Logger.info(TAG, "initParams mDeleteComposedAbilitiesInfoList:" + mDeleteComposedAbilitiesInfoList.size());
    }

    /**
     * 判断组合指令对应的服务是否已存在于卡片叠加容器中
     */
    private boolean isExistInFormStack(ComposedAbilitiesInfo composedAbilitiesInfo, FormStackInfo formStackInfo) {
        if (formStackInfo == null) {
            Logger.warn(TAG, "isExistInFormStack formStackInfo == null");
            return false;
        }
        RefreshComposedPortfolioInputInfo sceneInfo = composedAbilitiesInfo.getSceneInfo();
        if (sceneInfo == null) {
            Logger.warn(TAG, "isExistInFormStack sceneInfo == null");
            return false;
        }
        Collection<ItemInfo> contentList = formStackInfo.getContentList();
        if (contentList == null) {
            Logger.warn(TAG, "isExistInFormStack contentList == null");
            return false;
        }
        // Items that are not ability forms are skipped; Objects.equals makes a null portfolio id
        // match a null scene id.
        boolean isExist = contentList.stream()
                .filter(itemInfo -> itemInfo instanceof LauncherAbilityFormInfo)
                .map(itemInfo -> (LauncherAbilityFormInfo) itemInfo)
                .map(LauncherAbilityFormInfo::getPortfolioId)
                .anyMatch(id -> Objects.equals(id, sceneInfo.getId()));
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "isExistInFormStack portfolioId = %s, isExist = %b", sceneInfo.getId(), isExist));
        return isExist;
    }

    /**
     * @see ParentAbilityRefresher#refresh()
     */
    @Override
    public void refresh() {
        if (CollectionUtil.isListEmpty(mComposedAbilitiesInfoList)) {
            Logger.warn(TAG, "refresh mComposedAbilitiesInfoList is empty");
            finishCurrentCommandAndContinueConsume();
            return;
        }
        // The execute time is stamped only for a non-empty batch, before either branch runs.
        mCommand.setExecuteTime(System.currentTimeMillis());
        // With no stack and no adds, the batch still goes to batchUpdateFormStack, where the
        // stack-dependent steps (addForm and the in-stack delete) do nothing on the null stack.
        if (mFormStackInfo == null && !mAddComposedAbilitiesInfoList.isEmpty()) {
            // 无叠加容器且有新增指令时，直接创建叠加容器
            createNewFormStack();
        } else {
            batchUpdateFormStack();
        }
    }

    /**
     * 取增量指令列表中的第一条，在其主卡位置新建卡片叠加容器
     */
    private void createNewFormStack() {
        if (CollectionUtil.isListEmpty(mAddComposedAbilitiesInfoList)) {
            Logger.warn(TAG, "refresh mAddComposedAbilitiesInfoList is empty");
            finishCurrentCommandAndContinueConsume();
            return;
        }
        // The parent card is the one named by the first add entry, which after sorting is an entry
        // with the lowest operate type.
        long oldParentAbilityFormId = mAddComposedAbilitiesInfoList.get(0).getOperateFormId();
        LauncherAbilityFormInfo parentAbilityFormInfo =
            findLauncherAbilityFormInfo(oldParentAbilityFormId).orElse(null);
        // A parent that cannot be found among the host's views, or that already sits in a stack
        // group, ends the command without any change.
        if (parentAbilityFormInfo == null || AbilityFormUtil.isInAbilityStackGroup(parentAbilityFormInfo)) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "createNewFormStack parentAbilityFormInfo = %s, isInStack = %b",
                    parentAbilityFormInfo, AbilityFormUtil.isInAbilityStackGroup(parentAbilityFormInfo)));
            finishCurrentCommandAndContinueConsume();
            return;
        }
        List<LauncherAbilityFormInfo> newAbilitiesInfoList = new ArrayList<>();
        // One new card is built per add entry in sorted order; the parent is appended last at the
        // next step, so it ends up after all new cards.
        for (ComposedAbilitiesInfo composedAbilitiesInfo : mAddComposedAbilitiesInfoList) {
            createNewAddedAbilityForm(composedAbilitiesInfo, parentAbilityFormInfo)
            .ifPresent(newAbilitiesInfoList::add);
        }
        // Only the first update entry whose parent id equals the parent card's form id is kept,
        // stored on the parent so the update travels with it into the new stack.
        if (mUpdateComposedAbilitiesInfoList != null) {
            mUpdateComposedAbilitiesInfoList
                    .stream()
                    .filter(info -> info.getParentAbilityFormId() == parentAbilityFormInfo.getFormId())
                    .findFirst()
                    .ifPresent(info -> parentAbilityFormInfo.setTempComposedInfo(info));
        }
        newAbilitiesInfoList.add(parentAbilityFormInfo);
        ParentAbilityRefreshManager.getInstance().saveCeliaSuggestionCardData(mUpdateComposedAbilitiesInfoList);
        createFormStack(newAbilitiesInfoList, parentAbilityFormInfo);
    }

    /**
     * Builds the stack model on the calling thread, then swaps the parent's view for the stack
     * view on the UI thread.
     */
    private void createFormStack(List<LauncherAbilityFormInfo> launcherAbilityFormInfoList,
                                 LauncherAbilityFormInfo parentAbilityFormInfo) {
        // 同一层布局下创建叠加容器
        FormStackInfo formInfo = new FormStackInfo(parentAbilityFormInfo.getFormLayout());
        // 从桌面上移除主卡，并在其相同位置需要创建空白主卡容器，然后重新添加主卡
        // ItemInfo信息赋值
        formInfo.setSpanX(parentAbilityFormInfo.getSpanX())
            .setSpanY(parentAbilityFormInfo.getSpanY())
            .setMinSpanX(parentAbilityFormInfo.getMinSpanX())
            .setMinSpanY(parentAbilityFormInfo.getMinSpanY())
            .setCellX(parentAbilityFormInfo.getCellX())
            .setCellY(parentAbilityFormInfo.getCellY())
            .setScreenId(parentAbilityFormInfo.getScreenId())
            .setContainer(-100L);
        formInfo.setTitle(Utils.getTitle(parentAbilityFormInfo));
        formInfo.setSupportAutoSwitch(FormStackRecommendStatus.getInstance().isFormStackRecommendEnable());

        if (!CollectionUtil.isListEmpty(mComposedAbilitiesInfoList)) {
            mComposedAbilitiesInfoList.stream().findFirst().ifPresent(composedAbilitiesInfo -> {
                formInfo.setRecId(composedAbilitiesInfo.getRecId());
                formInfo.setSubRecId(composedAbilitiesInfo.getSubRecId());
            });
        }

        // Each failure branch inside still finishes the command, so the manager's queue is never
        // left waiting.
        Executors.runOnUiThread(() -> {
            final Launcher launcher = Launcher.getLauncher();
            if (launcher != null && launcher.getWorkspace() != null) {
                AbilityFormHostView abilityFormHostView = parentAbilityFormInfo.getAbilityFormHostView();
                if (abilityFormHostView == null) {
                    Logger.warn(TAG, "createFormStack abilityFormHostView is not exist");
                    finishCurrentCommandAndContinueConsume();
                    return;
                }
                final CellLayout layout = launcher.getWorkspace().getParentCellLayoutForView(parentAbilityFormInfo);
                if (layout == null) {
                    Logger.warn(TAG, "createFormStack layout is not exist");
                    finishCurrentCommandAndContinueConsume();
                    return;
                }
                Logger.info(TAG, String.format(Locale.ENGLISH, "createFormStack removeView %s", abilityFormHostView));
                // Removing the parent's view first frees its cell for the stack view that is added
                // at the same grid cell below.
                layout.removeView(abilityFormHostView);
                // 新建卡片层布局的数据库信息
                ModelWriter.addItemToDatabase(launcher, formInfo, new GridCell(formInfo.getContainer(),
                    formInfo.getScreenId(), formInfo.getCellX(), formInfo.getCellY()), false);
                // Cards are added in list order: the new cards first and the parent last.
                for (LauncherAbilityFormInfo abilityFormInfo : launcherAbilityFormInfoList) {
                    formInfo.addInfo(abilityFormInfo, false, false);
                }
                // 重新加入主屏
                View view = AbilityFormStackGroup.fromXml(layout, formInfo, null);
                launcher.getWorkspace().addInScreen(view, formInfo.getGridCell());
                // The command is finished from the stack view's postDelayed, at least 2000 ms
                // after the view was added to the screen.
                view.postDelayed(this::finishCurrentCommandAndContinueConsume, 2000L);
            } else {
                Logger.warn(TAG, "createFormStack launcher is invalid");
                finishCurrentCommandAndContinueConsume();
            }
        });
    }

    /**
     * Order: save and deliver the update entries, post the new cards per parent, then schedule the
     * deletes.
     */
    private void batchUpdateFormStack() {
        ParentAbilityRefreshManager.getInstance().saveCeliaSuggestionCardData(mUpdateComposedAbilitiesInfoList);
        mUpdateComposedAbilitiesInfoList.forEach(
            composedInfo -> ParentAbilityRefreshManager.getInstance().deliverRefreshCmdFromCall(composedInfo, true));

        // Grouping keeps the sorted order inside each group; adds A(form 5, type 1), B(form 5,
        // type 2) and C(form 7, type 1) give {5: [A, B], 7: [C]}.
        Map<Long, List<ComposedAbilitiesInfo>> groupMap =
                mAddComposedAbilitiesInfoList.stream().collect(Collectors.groupingBy(
                        ComposedAbilitiesInfo::getOperateFormId));
        groupMap.forEach((oldParentAbilityFormId, composedAbilitiesInfos) -> {
            LauncherAbilityFormInfo parentAbilityFormInfo =
                    findLauncherAbilityFormInfo(oldParentAbilityFormId).orElse(null);
            if (parentAbilityFormInfo == null) {
                Logger.warn(TAG, "batchUpdateFormStack parentAbilityFormInfo is null");
                return;
            }
            // The parent's on-top state is read once per group, before any of its new cards are
            // posted.
            boolean isOnTop = isParentCardOnTop(parentAbilityFormInfo);
            // Reversal changes only the grouped list, so a group is inserted from the highest
            // operate type down, every card at the z index derived from the same parent.
            Collections.reverse(composedAbilitiesInfos);
            for (ComposedAbilitiesInfo composedInfo : composedAbilitiesInfos) {
                createNewAddedAbilityForm(composedInfo, parentAbilityFormInfo)
                        .ifPresent(abilityFormInfo ->
                                addForm(composedInfo, abilityFormInfo, parentAbilityFormInfo, isOnTop));
            }
        });
        delayDeleteFormIfNeed();
    }

    /**
     * Example: no switch and a last switch 400 ms ago give an interval of 400, so deleteForm(true)
     * runs after 250 ms; at 700 ms, or with an interval of -1, it runs at once.
     */
    private void delayDeleteFormIfNeed() {
        // 如果没有删除指令，直接完成当前指令的消费
        if (CollectionUtil.isListEmpty(mDeleteComposedAbilitiesInfoList)) {
            finishUpdateCommand();
            return;
        }
        // 需要延时删除旧卡，执行删除旧卡逻辑
        boolean hasSwitch = mComposedAbilitiesInfoList.stream().anyMatch(ComposedAbilitiesInfo::isNeedToSwitch);
        long intervalTime = getIntervalTime();
        Logger.info(TAG, String.format(Locale.ENGLISH, "delayDeleteFormIfNeed hasSwitch = %b, intervalTime = %d",
                hasSwitch, intervalTime));
        if (hasSwitch) {
            // 需要切换卡片时等待2s后删除卡片，不做0.65s延时
            Executors.MAIN_EXECUTOR.execute(() -> deleteForm(false),
                    2000L);
        } else {
            // 不需要切换卡片，先判断卡片最后切换时间到现在是否大于0.65s，如果不满足则需要延时，满足则立即删除卡片
            if (intervalTime != -1L && intervalTime < 650L) {
                Executors.MAIN_EXECUTOR.execute(() -> deleteForm(true),
                        650L - intervalTime);
            } else {
                Executors.MAIN_EXECUTOR.execute(() -> deleteForm(true));
            }
        }
    }

    /**
     * Milliseconds since the stack view's last switch, or -1 when the stack, its group or its
     * stack view is missing.
     */
    private long getIntervalTime() {
        if (mFormStackInfo == null) {
            return -1L;
        }
        AbilityFormStackGroup formStackGroup = mFormStackInfo.getStackGroup();
        if (formStackGroup == null) {
            return -1L;
        }
        AbilityFormStackView formStackView = formStackGroup.getFormStackView();
        if (formStackView == null) {
            return -1L;
        }
        return System.currentTimeMillis() - formStackView.getLastSwitchTime();
    }

    /**
     * Each card is looked up again by operate form id when the task runs, so a card already gone
     * by then is skipped; isDeleteImmediate is false only on the switch path.
     */
    private void deleteForm(boolean isDeleteImmediate) {
        // 逐条删除删除指令对应的旧卡：叠加容器中的卡片从容器中移除，其余卡片从主屏删除
        mDeleteComposedAbilitiesInfoList.forEach(composedInfo ->
                Optional.ofNullable(Launcher.getLauncher())
                        .map(Launcher::getAbilityFormHost)
                        .ifPresent(abilityFormHost ->
                                findLauncherAbilityFormInfo(composedInfo.getOperateFormId()).ifPresent(dirtyAbility -> {
                                    dirtyAbility.setDeleteReason(2);
                                    Logger.info(TAG, String.format(Locale.ENGLISH,
                                            "batchUpdateFormStack deleteDirtyAbilityFormView = %s", dirtyAbility));
                                    // Cards of this container type are removed through the stack;
                                    // with no stack known to this controller, such a card is left
                                    // in place.
                                    if (dirtyAbility.getContainerType() == -105) {
                                        if (this.mFormStackInfo != null) {
                                            this.mFormStackInfo.removeAbilityForm(dirtyAbility, isDeleteImmediate);
                                        }
                                    } else {
                                        abilityFormHost.deleteDirtyAbilityFormView(dirtyAbility, isDeleteImmediate);
                                    }
                                })));
        // Finishing is scheduled after the loop even when no launcher exists and nothing was
        // deleted.
        finishUpdateCommand();
    }

    /**
     * The size counts every entry of the batch, not only deletes; a batch of three entries
     * finishes 2000 ms later on the main executor.
     */
    private void finishUpdateCommand() {
        // 只有一条指令时立即完成当前指令的消费
        if (mComposedAbilitiesInfoList.size() == 1) {
            finishCurrentCommandAndContinueConsume();
        } else {
            // 多条指令时延时2s完成当前指令的消费
            Executors.MAIN_EXECUTOR.execute(this::finishCurrentCommandAndContinueConsume,
                    2000L);
        }
    }

    /**
     * Answers false when the stack, its group or its stack view is missing, which makes addForm
     * use the parent's z index plus one.
     */
    private boolean isParentCardOnTop(LauncherAbilityFormInfo parentAbilityFormInfo) {
        if (mFormStackInfo == null) {
            Logger.warn(TAG, "isOnTop mFormStackInfo is null");
            return false;
        }
        AbilityFormStackGroup formStackGroup = mFormStackInfo.getStackGroup();
        if (formStackGroup == null) {
            Logger.warn(TAG, "isOnTop stackGroup is null");
            return false;
        }
        AbilityFormStackView formStackView = formStackGroup.getFormStackView();
        if (formStackView == null) {
            Logger.warn(TAG, "isOnTop formStackView is null");
            return false;
        }
        return formStackView.isShowOnTop(parentAbilityFormInfo);
    }

    /**
     * Scans the keys of the host's view map for the first info with the given form id; empty when
     * the launcher or host is missing or no key matches.
     */
    private Optional<LauncherAbilityFormInfo> findLauncherAbilityFormInfo(long formId) {
        return Optional.ofNullable(Launcher.getLauncher())
            .map(Launcher::getAbilityFormHost)
            .map(AbilityFormHost::getViews)
            .map(ConcurrentHashMap::keySet)
            .flatMap(set -> set.stream().filter(info -> info.getFormId() == formId).findFirst());
    }

    /**
     * Returns empty only when an argument is null; otherwise builds a card for a fixed component
     * and module that takes the parent's dimension, span and min span so it fits the parent's
     * slot.
     */
    private Optional<LauncherAbilityFormInfo> createNewAddedAbilityForm(
        ComposedAbilitiesInfo composedAbilitiesInfo, LauncherAbilityFormInfo parentAbilityFormInfo) {
        if (parentAbilityFormInfo == null || composedAbilitiesInfo == null) {
            Logger.warn(TAG, "createNewAddedAbilityForm parentAbilityFormInfo == null || composedAbilitiesInfo == null");
            return Optional.empty();
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.ohos.suggestion",
                "com.huawei.ohos.suggestion.xiaoyirecommender.XiaoyiRecAbility"));
        intent.putExtra("ohos.extra.param.key.module_name", "xiaoyi_recommender");
        intent.putExtra("ohos.extra.param.key.form_dimension", parentAbilityFormInfo.getFormDimension());
        intent.putExtra("ohos.extra.param.key.form_name", "Xiaoyi Recommender");
        LauncherAbilityFormInfo abilityFormInfo = new LauncherAbilityFormInfo(intent);
        abilityFormInfo.setSpanX(parentAbilityFormInfo.getSpanX());
        abilityFormInfo.setSpanY(parentAbilityFormInfo.getSpanY());
        abilityFormInfo.setInfoType(1);
        abilityFormInfo.setSceneType(1);
        // The portfolio id, rec id and sub rec id go into the intent's customize params, and the
        // portfolio id and name also go onto the info, which is later matched by portfolio id in
        // isExistInFormStack.
        String portfolioId = composedAbilitiesInfo.getPortfolioId();
        abilityFormInfo.setPortfolioId(portfolioId);
        abilityFormInfo.setPortfolioName(composedAbilitiesInfo.getPortfolioName());
        AbilityFormCustomizeParamsUtils.putString(intent, "portfolioId", portfolioId);
        AbilityFormCustomizeParamsUtils.putString(intent, "recId", composedAbilitiesInfo.getRecId());
        AbilityFormCustomizeParamsUtils.putInt(intent, "subRecId", composedAbilitiesInfo.getSubRecId());
        abilityFormInfo.setMinSpanX(parentAbilityFormInfo.getMinSpanX());
        abilityFormInfo.setMinSpanY(parentAbilityFormInfo.getMinSpanY());
        abilityFormInfo.setTitle(AppNameCache.getSupportAbilityFormAppName("com.huawei.ohos.suggestion"));
        // The entry is stored on the card so the entry's data travels with the card into the
        // stack.
        abilityFormInfo.setTempComposedInfo(composedAbilitiesInfo);
        return Optional.of(abilityFormInfo);
    }

    /**
     * Does nothing without a stack or stack group; otherwise the insert runs later on the stack
     * group's thread.
     */
    private void addForm(ComposedAbilitiesInfo composedInfo, LauncherAbilityFormInfo abilityFormInfo,
                         LauncherAbilityFormInfo preAbilityFormInfo, boolean addOnTop) {
        if (mFormStackInfo == null) {
            Logger.warn(TAG, "addForm mFormStackInfo is null");
            return;
        }
        AbilityFormStackGroup stackGroup = mFormStackInfo.getStackGroup();
        if (stackGroup == null) {
            Logger.warn(TAG, "addForm stackGroup is null");
            return;
        }
        stackGroup.post(() -> {
            // The existence check is repeated at run time, because earlier posted inserts may have
            // added the same portfolio by then.
            if (isExistInFormStack(composedInfo, mFormStackInfo)) {
                Logger.warn(TAG, "addForm isExistInFormStack");
                return;
            }
            // 主卡在顶部时加到最上层，否则加在主卡之上
            int z =
                addOnTop ? 0 : (int) preAbilityFormInfo.getAbilityFormHostView().getZ() + 1;
            stackGroup.addForm(abilityFormInfo, z);
        });
    }

    /**
     * An empty batch has no entry to key on, so the manager gets id 0 and only continues the queue.
     * Otherwise it prefers the first entry without scene info and falls back to the first entry;
     * the manager gets that entry's operate form id negated.
     */
    private void finishCurrentCommandAndContinueConsume() {
        if (CollectionUtil.isListEmpty(mComposedAbilitiesInfoList)) {
            Logger.warn(TAG, "finishCurrentCommandAndContinueConsume with empty composedAbilitiesInfoList");
            ParentAbilityRefreshManager.getInstance().finishCurrentCommandAndContinueConsume(0L, mCommand);
            return;
        }
        // Entries without scene info are preferred; if every entry has scene info, the first entry
        // is used.
        ComposedAbilitiesInfo composedAbilitiesInfo =
                mComposedAbilitiesInfoList.stream().filter(composedAbilityInfo -> composedAbilityInfo.getSceneInfo() == null)
                    .findFirst().orElse(null);
        if (composedAbilitiesInfo == null) {
            composedAbilitiesInfo = mComposedAbilitiesInfoList.get(0);
        }
        if (composedAbilitiesInfo == null) {
            Logger.warn(TAG, "finishCurrentCommandAndContinueConsume with null composedAbilitiesInfo");
            return;
        }
        // Example: an operate form id of 42 is reported to the manager as -42.
        long abilityFormId = -composedAbilitiesInfo.getOperateFormId();
        ParentAbilityRefreshManager.getInstance().finishCurrentCommandAndContinueConsume(abilityFormId, mCommand);
    }
}
