/*
 * Reports user actions on stacked launcher cards (stacks that page through several cards) to a
 * suggestion data ability, along with how long each stack was visible. Each public report method
 * checks its arguments and builds an item snapshot with FormStackItemWrapper. It then passes an
 * operation type, the stack and an extras Bundle to reportData, which applies the gates in
 * shouldReportData and sends the data from the thread pool. Visibility is tracked as start and end
 * times stored on each FormStackInfo; page snaps, expand/close and switches set these times and
 * pass FormStackInfoWrapper snapshots to reportExposure. The static wrapper classes are turned
 * into JSON with Gson, so their private field names become the keys the provider receives.
 */
package com.huawei.android.launcher.report;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.slide.SlidingStackAnim;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.FormStackRecommendStatus;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * 联想卡片事件上报
 */
public class FormStackEventReporter {
    private static final String TAG = "FormStackEventReporter";

    /**
     * Smallest page count for which reportSpecificSwitch sends anything; a stack with one page has
     * nothing to switch between.
     */
    private static final int FORM_STACK_MIN_SIZE = 2;

    /**
     * Returned by getScreenIndex for a null item, or when no launcher or workspace is available,
     * so such stacks match only a lookup for page index -1.
     */
    private static final int INVALID_SCREEN_INDEX = -1;

    /**
     * Each EXTRA_ key below is a key in the Bundle passed to the provider, so changing a value
     * changes what the receiver reads.
     */
    private static final String EXTRA_KEY_BUSINESS_ID = "businessId";

    private static final String EXTRA_FORM_STACK_ID = "formStackId";

    private static final String EXTRA_FORM_STACK_INFO = "formStackInfo";

    private static final String EXTRA_FORM_STACK_ITEM_CLICK_TYPE = "clickType";

    private static final String EXTRA_FORM_STACK_ITEM_CLICK_ID = "clickId";

    private static final String EXTRA_FORM_STACK_ITEM_FORM_ID = "formId";

    private static final String EXTRA_FORM_STACK_ITEM_SHORTCUT_ID = "shortcutId";

    private static final String EXTRA_FORM_STACK_ITEM = "formStackItem";

    private static final String EXTRA_CUR_FORM_STACK_ITEM = "curFormStackItem";

    private static final String EXTRA_PRE_FORM_STACK_ITEM = "preFormStackItem";

    private static final String EXTRA_FORM_STACK_STATUS = "status";

    private static final String EXTRA_FORM_STACK_LIST = "formStackList";

    /**
     * Business id value that reportData stores under EXTRA_KEY_BUSINESS_ID in every bundle it
     * sends.
     */
    private static final String EXTRA_VALUE_FORM_STACK = "FormStack";

    private static final String EXTRA_OPTIONAL_TYPE = "opType";

    private static final String EXTRA_FORM_STACK_SWITCH_TYPE = "switchType";

    private static final String EXTRA_OPERATION_ID = "operationId";

    /**
     * Provider method name passed with every call from reportData.
     */
    private static final String METHOD_NOTIFY_FORM_STACK_USER_ACTIONS = "notifyFormStackUserActions";

    /**
     * Target of ProviderCallUtils.providerCall for every event that passes shouldReportData.
     */
    private static final Uri URI_XIAOYI = Uri
            .parse("dataability://com.huawei.ohos.suggestion.xiaoyirecommender.XiaoyiRecommenderDataAbility");

    // 过滤最小的上报时长
    private static final long DURATION_VALID = 500L;

    /**
     * 上报点击事件
     *
     * @param formStackInfo           FormStackInfo
     * @param itemInfo                LauncherAbilityFormInfo
     * @param initiallyDraggedItemView 初始拖拽项View
     */
    public void reportClick(FormStackInfo formStackInfo, ItemInfo itemInfo, View initiallyDraggedItemView) {
        // The view is required too, because setFormStackItemInfo walks up from it to find an
        // enclosing combination group.
        if (formStackInfo == null || itemInfo == null || initiallyDraggedItemView == null) {
            Logger.warn(TAG, "reportClick -> params is invalid");
            return;
        }

        Bundle extras = new Bundle();
        // If the clicked view sits inside a combination group, the snapshot describes the whole
        // combined card rather than the single item that was clicked.
        FormStackItemWrapper formStackItem = setFormStackItemInfo(formStackInfo, itemInfo, initiallyDraggedItemView);
        extras.putString(EXTRA_FORM_STACK_ITEM, new Gson().toJson(formStackItem));

        // The click type string and ids depend on the runtime class: shortcuts also send their
        // deep shortcut id, and ability forms also send their form id. Any other item is sent as
        // "other" with only its item id.
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            extras.putString(EXTRA_FORM_STACK_ITEM_CLICK_TYPE, "shortcut");
            extras.putLong(EXTRA_FORM_STACK_ITEM_CLICK_ID, shortcutInfo.getId());
            extras.putString(EXTRA_FORM_STACK_ITEM_SHORTCUT_ID, shortcutInfo.getDeepShortcutId());
        } else if (itemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
            extras.putString(EXTRA_FORM_STACK_ITEM_CLICK_TYPE, "fa");
            extras.putLong(EXTRA_FORM_STACK_ITEM_CLICK_ID, abilityFormInfo.getId());
            extras.putLong(EXTRA_FORM_STACK_ITEM_FORM_ID, abilityFormInfo.getFormId());
        } else {
            // Logs the numeric item type so unexpected classes can be traced; the event is still
            // reported.
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "reportClick -> unknown type %d", itemInfo.getItemType()));
            extras.putString(EXTRA_FORM_STACK_ITEM_CLICK_TYPE, "other");
            extras.putLong(EXTRA_FORM_STACK_ITEM_CLICK_ID, itemInfo.getId());
        }

        // The bundle's keys are merged over the common keys in reportData, so these values win if
        // a key collides.
        reportData("CLICK", formStackInfo, extras);
    }

    /**
     * 上报不喜欢事件
     *
     * @param formStackInfo          FormStackInfo
     * @param dislikedLauncherAbilityFormInfo 不喜欢的卡片
     */
    public void reportDislike(FormStackInfo formStackInfo, ItemInfo dislikedLauncherAbilityFormInfo) {
        if (formStackInfo == null || dislikedLauncherAbilityFormInfo == null) {
            Logger.warn(TAG, "reportDislike -> params is invalid");
            return;
        }

        Bundle extras = new Bundle();

        // The index recorded is the stack's current page, not a position looked up for the
        // disliked card.
        FormStackItemWrapper formStackItem =
                new FormStackItemWrapper(formStackInfo.getCurrentPage(), dislikedLauncherAbilityFormInfo);
        extras.putString(EXTRA_FORM_STACK_ITEM, new Gson().toJson(formStackItem));
        reportData("DISLIKE", formStackInfo, extras);
    }

    /**
     * 编辑态上报点击事件
     *
     * @param clickedLauncherAbilityFormInfo 卡片ItemInfo
     */
    public void reportClickCardOnEditState(ItemInfo clickedLauncherAbilityFormInfo, FormStackInfo formStackInfo) {
        // Unlike the other item events, this one requires the item to be a
        // LauncherAbilityFormInfo; shortcuts and other items are dropped with a warning.
        if (!(clickedLauncherAbilityFormInfo instanceof LauncherAbilityFormInfo) || formStackInfo == null) {
            Logger.warn(TAG, "reportClickCardOnEditState -> params is invalid");
            return;
        }

        Bundle extras = new Bundle();

        FormStackItemWrapper formStackItem =
                new FormStackItemWrapper(formStackInfo.getCurrentPage(), clickedLauncherAbilityFormInfo);
        extras.putString(EXTRA_FORM_STACK_ITEM, new Gson().toJson(formStackItem));
        reportData("CLICK_CARD_ON_EDIT_STATE", formStackInfo, extras);
    }

    /**
     * 上报传入联想卡片事件
     *
     * @param formStackInfo FormStackInfo
     * @param addedCardInfo 添加的卡片
     */
    public void reportAddFromToFormStack(FormStackInfo formStackInfo, ItemInfo addedCardInfo) {
        if (formStackInfo == null || addedCardInfo == null) {
            Logger.warn(TAG, "reportAddFromToFormStack -> params is invalid");
            return;
        }

        Bundle extras = new Bundle();

        // The added card is recorded at the stack's current page index at the time of the call.
        FormStackItemWrapper formStackItem =
                new FormStackItemWrapper(formStackInfo.getCurrentPage(), addedCardInfo);
        extras.putString(EXTRA_FORM_STACK_ITEM, new Gson().toJson(formStackItem));
        reportData("ADD_REC_TO_STACK", formStackInfo, extras);
    }

    /**
     * 上报创建事件
     *
     * @param newFormStackInfo 新的联想卡片
     */
    public void reportCreate(FormStackInfo newFormStackInfo) {
        if (newFormStackInfo == null) {
            Logger.warn(TAG, "reportCreate -> params is invalid");
            return;
        }

        // Starts the exposure timer before reporting, so the first visibility period of a new
        // stack is measured from its creation.
        newFormStackInfo.setExposureStartTime(System.currentTimeMillis());

        reportData("CREATE", newFormStackInfo, null);
    }

    /**
     * 联想卡片中某个元卡拖拽到桌面
     *
     * @param formStackInfo           FormStackInfo
     * @param dragLauncherAbilityFormInfo 被拖拽出联想卡片的元卡
     */
    public void reportDragCardToLauncher(FormStackInfo formStackInfo,
            ItemInfo dragLauncherAbilityFormInfo) {
        // The warning text names reportRemove; search for that string when tracing this method's
        // logs.
        if (formStackInfo == null || dragLauncherAbilityFormInfo == null) {
            Logger.warn(TAG, "reportRemove -> formStackInfo is invalid");
            return;
        }

        Bundle extras = new Bundle();

        FormStackItemWrapper formStackItem =
                new FormStackItemWrapper(formStackInfo.getCurrentPage(), dragLauncherAbilityFormInfo);
        extras.putString(EXTRA_FORM_STACK_ITEM, new Gson().toJson(formStackItem));

        // The drag event is sent first, then the delete event if needed, so the receiver gets them
        // in that order.
        reportData("DRAG_CARD_TO_LAUNCHER", formStackInfo, extras);

        // 如果该卡片只剩一张，记一次联想卡片的删除
        if (formStackInfo.getTotalPage() == 1) {
            reportDelete(formStackInfo);
        }
    }

    /**
     * 上报联想卡片中某个元卡移动到别的容器
     *
     * @param formStackInfo           FormStackInfo
     * @param remLauncherAbilityFormInfo 移动的联想卡片
     */
    public void reportRemove(FormStackInfo formStackInfo, ItemInfo remLauncherAbilityFormInfo) {
        if (formStackInfo == null || remLauncherAbilityFormInfo == null) {
            Logger.warn(TAG, "reportRemove -> formStackInfo is invalid");
            return;
        }

        Bundle extras = new Bundle();
        // Same flow as reportDragCardToLauncher but with operation type REMOVE_FORM; the last-page
        // check also adds a DELETE.
        int index = formStackInfo.getCurrentPage();
        FormStackItemWrapper formStackItem = new FormStackItemWrapper(index, remLauncherAbilityFormInfo);
        extras.putString(EXTRA_FORM_STACK_ITEM, new Gson().toJson(formStackItem));
        reportData("REMOVE_FORM", formStackInfo, extras);
        // 如果该卡片只剩一张，记一次联想卡片的删除
        if (formStackInfo.getTotalPage() == 1) {
            reportDelete(formStackInfo);
        }
    }

    /**
     * 上报联想卡片中点击移除事件
     *
     * @param operationId                      操作id
     * @param formStackInfo                    FormStackInfo
     * @param remLauncherAbilityFormInfo 移动的联想卡片
     */
    public void reportClickToRemove(int operationId, FormStackInfo formStackInfo,
            ItemInfo remLauncherAbilityFormInfo) {
        // formStackInfo may be null here: the index then falls back to 0, and reportData sends no
        // stack id or stack JSON.
        if (remLauncherAbilityFormInfo == null) {
            Logger.warn(TAG, "reportRemove -> formStackInfo is invalid");
            return;
        }

        Bundle extras = new Bundle();
        int index = 0;
        if (formStackInfo != null) {
            index = formStackInfo.getCurrentPage();
        }

        FormStackItemWrapper formStackItem = new FormStackItemWrapper(index, remLauncherAbilityFormInfo);
        extras.putString(EXTRA_FORM_STACK_ITEM, new Gson().toJson(formStackItem));
        // The caller's operation id goes out unchanged so the receiver can match this removal to
        // its own operation.
        extras.putInt(EXTRA_OPERATION_ID, operationId);
        reportData("CLICK_TO_REMOVE_FORM", formStackInfo, extras);
    }

    /**
     * Only reached from the drag and remove paths when the stack has one page left; it carries no
     * extras.
     */
    private void reportDelete(FormStackInfo formStackInfo) {
        if (formStackInfo == null) {
            Logger.warn(TAG, "reportDelete -> params is invalid");
            return;
        }

        reportData("DELETE", formStackInfo, null);
    }

    /**
     * 联想卡片中添加元卡
     *
     * @param formStackInfo           FormStackInfo
     * @param addLauncherAbilityFormInfo 添加的元卡
     */
    public void reportAdd(FormStackInfo formStackInfo, ItemInfo addLauncherAbilityFormInfo) {
        if (formStackInfo == null || addLauncherAbilityFormInfo == null) {
            Logger.warn(TAG, "reportAdd -> params is invalid");
            return;
        }

        Bundle extras = new Bundle();

        // Uses the current page index, as the other single-item events do.
        FormStackItemWrapper formStackItem =
                new FormStackItemWrapper(formStackInfo.getCurrentPage(), addLauncherAbilityFormInfo);
        extras.putString(EXTRA_FORM_STACK_ITEM, new Gson().toJson(formStackItem));
        reportData("ADD_FORM", formStackInfo, extras);
    }

    /**
     * 联想卡片页面切换
     *
     * @param formStackInfo FormStackInfo
     * @param slideTarget   左右切换方式
     */
    public void reportSwitch(FormStackInfo formStackInfo, int slideTarget) {
        if (formStackInfo == null) {
            Logger.warn(TAG, "reportSwitch -> params is invalid");
            return;
        }
        // Works out the page that was shown before the slide. If slideTarget equals the NEXT
        // ordinal the previous page is currentPage + 1, otherwise currentPage - 1. For example,
        // currentPage 2 with NEXT gives preIndex 3, and any other value gives 1. This assumes
        // currentPage has already been updated by the slide.
        int preIndex;
        if (slideTarget == SlidingStackAnim.SlideTarget.NEXT.ordinal()) {
            preIndex = formStackInfo.getCurrentPage() + 1;
        } else {
            preIndex = formStackInfo.getCurrentPage() - 1;
        }

        // getInfoFromPage may return null; FormStackItemWrapper then keeps its default fields
        // instead of failing.
        ItemInfo preItemInfo = formStackInfo.getInfoFromPage(preIndex);

        Bundle extras = new Bundle();

        // 记录上一个展示的元卡
        FormStackItemWrapper preFormStackItem =
                new FormStackItemWrapper(preIndex, preItemInfo);
        extras.putString(EXTRA_PRE_FORM_STACK_ITEM, new Gson().toJson(preFormStackItem));

        // 记录切换后展示的元卡
        FormStackItemWrapper formStackItem =
                new FormStackItemWrapper(formStackInfo.getCurrentPage(), formStackInfo.getCurrentInfo());
        extras.putString(EXTRA_CUR_FORM_STACK_ITEM, new Gson().toJson(formStackItem));

        // 切换方式
        extras.putInt(EXTRA_FORM_STACK_SWITCH_TYPE, 0);
        reportData("SWITCH", formStackInfo, extras);

        //打点后，记一次曝光
        reportExposureByUserActions(formStackInfo, preItemInfo);
    }

    /**
     * Closes the current exposure period at "now", sends it, and opens a new one at the same
     * instant, so consecutive periods neither overlap nor leave a gap.
     */
    private void reportExposureByUserActions(FormStackInfo formStackInfo, ItemInfo itemInfo) {
        if (formStackInfo == null) {
            Logger.warn(TAG, "reportExposureByUserActions -> params is invalid");
            return;
        }

        long curTime = System.currentTimeMillis();
        formStackInfo.setExposureEndTime(curTime);
        // The wrapper is built after the end time is set and before the start time is reset, so it
        // holds the period that just ended. Moving the setExposureStartTime call above this line
        // would give the snapshot a zero-length period that isDurationValid rejects.
        FormStackInfoWrapper wrapper = new FormStackInfoWrapper(formStackInfo);
        Optional.ofNullable(wrapper.formStackItems).ifPresent(list -> {
            // With a null item, as in the add and remove paths, the list keeps the wrapper's page
            // order.
            if (itemInfo == null) {
                return;
            }
            // Removes any entry with the same id, then puts the item first with index 0, so the
            // card actually seen leads the list. For example, entries with ids [5, 7, 9] and an
            // item with id 9 become [9, 5, 7].
            list.removeIf(e -> e.id == itemInfo.getId());
            list.add(0, new FormStackItemWrapper(0, itemInfo));
        });
        // This still goes through reportExposure's filters, so a period shorter than
        // DURATION_VALID, or a stack with auto switch off, is dropped.
        reportExposure(Collections.singletonList(wrapper));
        formStackInfo.setExposureStartTime(curTime);
    }

    /**
     * 联想卡片页面切换，滚动之后切换卡片
     *
     * @param formStackInfo FormStackInfo
     * @param switchType    切换卡片的类型
     * @param preIndex      上一次卡片序号
     */
    public void reportSpecificSwitch(FormStackInfo formStackInfo, int switchType, int preIndex, ItemInfo preItemInfo) {
        // Stacks with fewer than FORM_STACK_MIN_SIZE pages are skipped entirely, including the
        // exposure update.
        if (formStackInfo == null || formStackInfo.getTotalPage() < FORM_STACK_MIN_SIZE) {
            Logger.warn(TAG, "reportSpecificSwitch -> formStackInfo is invalid or "
                    + "formStackInfo size less 2");
            return;
        }

        Bundle extras = new Bundle();

        // 记录切换之前元卡
        if (preItemInfo != null) {
            FormStackItemWrapper preFormStackItem =
                    new FormStackItemWrapper(preIndex, preItemInfo);
            extras.putString(EXTRA_PRE_FORM_STACK_ITEM, new Gson().toJson(preFormStackItem));
        }

        // 切换后展示的卡片
        FormStackItemWrapper formStackItem =
                new FormStackItemWrapper(formStackInfo.getCurrentPage(), formStackInfo.getCurrentInfo());
        extras.putString(EXTRA_CUR_FORM_STACK_ITEM, new Gson().toJson(formStackItem));

        // 切换方式
        extras.putInt(EXTRA_FORM_STACK_SWITCH_TYPE, switchType);
        reportData("SWITCH", formStackInfo, extras);
        // 切换方式为1时不记曝光
        if (switchType == 1) {
            return;
        }
        // 打点后，记一次曝光
        reportExposureByUserActions(formStackInfo, preItemInfo);
    }

    /**
     * 联想卡片中切换联想开关状态
     *
     * @param formStackInfo FormStackInfo
     */
    public void reportChangeSwitchStatus(FormStackInfo formStackInfo) {
        if (formStackInfo == null) {
            Logger.warn(TAG, "reportChangeSwitchStatus -> formStackInfo is invalid");
            return;
        }

        Bundle extras = new Bundle();
        // The per-stack auto-switch state goes out as 1 or 0. shouldReportData lets this operation
        // through even when recommendation is disabled or the stack's switch is off, so turning it
        // off is still reported.
        extras.putInt(EXTRA_FORM_STACK_STATUS, formStackInfo.isSupportAutoSwitch() ? 1 : 0);
        reportData("CHANGE_SWITCH_STATUS", formStackInfo, extras);
    }

    /**
     * 上报展示事件
     *
     * @param visibleFormStackList 可视卡片
     */
    public void reportExposure(List<FormStackInfoWrapper> visibleFormStackList) {
        if (visibleFormStackList == null || visibleFormStackList.isEmpty()) {
            Logger.warn(TAG, "reportExposure -> formStackList is invalid");
            return;
        }

        // Keeps only non-null stacks with auto switch on whose start and end times form a valid
        // period of at least DURATION_VALID. Null entries are removed first, so isDurationValid's
        // null check is not reached from here.
        List<FormStackInfoWrapper> reportList = visibleFormStackList.stream()
                .filter(Objects::nonNull)
                .filter(e -> e.isSupportAutoSwitch)
                .filter(FormStackEventReporter::isDurationValid)
                .collect(Collectors.toList());

        // Logs the sizes before and after filtering, which shows how many stacks were dropped as
        // invalid.
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "reportExposure -> rawSize = %d, reportSize = %d", visibleFormStackList.size(), reportList.size()));
        if (reportList.isEmpty()) {
            Logger.warn(TAG, "reportExposure -> formStackReportList is empty");
            return;
        }

        // Survivors are handed to the shared FormStackExposureRecorder instance rather than sent
        // straight to the provider.
        FormStackExposureRecorder.getInstance().recordAndCheckToReport(reportList);
    }

    /**
     * 立即上报展示事件
     *
     * @param visibleFormStackList 可视卡片
     */
    public void reportExposureImmediately(List<FormStackInfoWrapper> visibleFormStackList) {
        // Skips all filtering and the recorder: the list is serialized as given and sent as an
        // EXPOSURE event with no stack info.
        if (visibleFormStackList == null || visibleFormStackList.isEmpty()) {
            Logger.warn(TAG, "reportExposureImmediately -> formStackList is invalid");
            return;
        }

        Bundle extras = new Bundle();
        extras.putString(EXTRA_FORM_STACK_LIST, new Gson().toJson(visibleFormStackList));
        reportData("EXPOSURE", null, extras);
    }

    /**
     * Rejects a period if either timestamp is unset (zero or less) or if it lasted under
     * DURATION_VALID milliseconds. For example, start 1000 and end 1400 gives 400 ms and is
     * rejected, while end 1600 gives 600 ms and passes. A wrapper whose end is before its start
     * has a negative duration and is also rejected.
     */
    private static boolean isDurationValid(FormStackInfoWrapper wrapper) {
        if (wrapper == null) {
            Logger.warn(TAG, "isDurationValid -> formStackInfo is invalid");
            return false;
        }

        long startTime = wrapper.startTime;
        long endTime = wrapper.endTime;
        if (startTime <= 0 || endTime <= 0) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "isDurationValid -> timestamp is invalid, id = %s, startTime = %s, endTime = %s",
                    wrapper.id, startTime, endTime));
            return false;
        }

        if (endTime - startTime < DURATION_VALID) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "isDurationValid -> duration is invalid, id = %s, startTime = %s, endTime = %s",
                    wrapper.id, startTime, endTime));
            return false;
        }

        return true;
    }

    /**
     * The only path to the provider for event reports: empty operation types and any case
     * shouldReportData refuses are dropped on the calling thread before anything is queued.
     */
    private void reportData(String opType, FormStackInfo info, Bundle bundle) {
        if (TextUtils.isEmpty(opType)) {
            Logger.warn(TAG, "reportData -> params is invalid");
            return;
        }

        if (!shouldReportData(opType, info)) {
            Logger.warn(TAG, "reportData -> block");
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "reportData -> opType = %s", opType));
        // The bundle is built on a pool thread, so the FormStackInfoWrapper snapshot of info
        // reflects the stack's state when the task runs, not when reportData was called.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            Bundle extras = new Bundle();

            extras.putString(EXTRA_OPTIONAL_TYPE, opType);
            extras.putString(EXTRA_KEY_BUSINESS_ID, EXTRA_VALUE_FORM_STACK);

            // Stack id and stack JSON are added only when a stack was given;
            // reportExposureImmediately and reportClickToRemove with a null stack send neither.
            if (info != null) {
                extras.putLong(EXTRA_FORM_STACK_ID, info.getId());
                extras.putString(EXTRA_FORM_STACK_INFO, new Gson().toJson(new FormStackInfoWrapper(info)));
            }

            // Caller extras are merged last, so they overwrite any common key with the same name.
            if (bundle != null) {
                extras.putAll(bundle);
            }

            Logger.info(TAG, String.format(Locale.ENGLISH, "reportData -> extras = %s", extras));
            // The context comes from Launcher.getLauncher() at run time, inside the queued task.
            ProviderCallUtils.providerCall(Launcher.getLauncher().getApplicationContext(), URI_XIAOYI,
                    METHOD_NOTIFY_FORM_STACK_USER_ACTIONS, null, extras);
        }, "FormStackEventReporter.reportData"));
    }

    /**
     * 记录联想卡片的展示开始时间
     *
     * @param pageIndex 页面index
     */
    public static void recordStartTime(int pageIndex) {
        // Queued on the pool and returns at once. All stacks on the page receive one shared
        // timestamp taken when the task runs.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                () -> recordTime(pageIndex, "startTime", (t, f) -> {
                    if (f != null) {
                        f.setExposureStartTime(t);
                    }
                }),
                "FormStackEventReporter.recordStartTime"));
    }

    /**
     * 记录联想卡片的展示结束时间，并进行上报
     *
     * @param pageIndex 页面index
     */
    public static void recordEndTimeAndReport(int pageIndex) {
        // Sets the end time on every stack of the page, then sends the stacks as wrappers through
        // reportExposure, which drops stacks with unset or too-short periods.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            List<FormStackInfo> records = recordTime(pageIndex, "endTime", (t, f) -> {
                if (f != null) {
                    f.setExposureEndTime(t);
                }
            });
            // An empty list means no stacks on that page or no cache, so nothing is reported.
            if (records == null || records.isEmpty()) {
                return;
            }

            final List<FormStackInfoWrapper> originalFormStackList = records.stream()
                    .filter(Objects::nonNull)
                    .map(FormStackInfoWrapper::new)
                    .collect(Collectors.toList());
            new FormStackEventReporter().reportExposure(originalFormStackList);
        }, "FormStackEventReporter.recordEndTimeAndReport"));
    }

    /**
     * Finds the stacks on the given page and applies op to each with one timestamp, returning the
     * same list so the caller can report it. A null op or an empty page gives a new empty list,
     * never null.
     */
    private static List<FormStackInfo> recordTime(int pageIndex, String operation, BiConsumer<Long, FormStackInfo> op) {
        if (op == null) {
            Logger.warn(TAG, "recordTime -> params is invalid");
            return new ArrayList<>();
        }

        List<FormStackInfo> formStackInfoList = getFormStackInfoListByPageIndex(pageIndex);
        if (formStackInfoList == null || formStackInfoList.isEmpty()) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "recordTime -> pageIndex = %s, formstack list is empty", pageIndex));
            return new ArrayList<>();
        }
        long curTime = System.currentTimeMillis();
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "recordTime -> pageIndex = %s, formstack size = %s, %s = %s",
                pageIndex,
                formStackInfoList.size(),
                operation,
                curTime));
        // A single curTime is shared so every stack on the page gets the same boundary.
        formStackInfoList.forEach(f -> op.accept(curTime, f));
        return formStackInfoList;
    }

    /**
     * 桌面切屏打点
     *
     * @param oldIndex 旧屏序号
     * @param newIndex 新屏序号
     */
    public static void reportSnapScreen(int oldIndex, int newIndex) {
        // A snap to the same page changes no exposure period, so no timers are touched.
        if (oldIndex == newIndex) {
            return;
        }

        //结束上一页上报
        recordEndTimeAndReport(oldIndex);
        //标记新页起始时间
        recordStartTime(newIndex);
    }

    /**
     * 联想卡片的展开或关闭事件
     *
     * @param formStackInfo FormStackInfo
     * @param type          展开或折叠类型
     */
    public void reportExpandOrCloseFormStack(FormStackInfo formStackInfo, int type) {
        if (formStackInfo == null) {
            Logger.warn(TAG, "reportExpandOrCloseFormStack -> formStackInfo is invalid");
            return;
        }

        // Type 1 ends and reports the current exposure period, type 0 starts a new one, and any
        // other value only logs a warning. The type-1 path sets the end time but not a new start,
        // so a later type 0 call is what starts the next period.
        if (type == 1) {
            // 结束曝光计时并上报
            formStackInfo.setExposureEndTime(System.currentTimeMillis());
            FormStackInfoWrapper wapper = new FormStackInfoWrapper(formStackInfo);
            reportExposure(Collections.singletonList(wapper));
            return;
        }

        if (type == 0) {
            // 重新开始曝光计时
            formStackInfo.setExposureStartTime(System.currentTimeMillis());
            return;
        }

        Logger.warn(TAG, "reportExpandOrCloseFormStack -> unknown type");
    }

    /**
     * 将要添加卡片
     *
     * @param formStackInfo         FormStackInfo
     */
    public void reportExposureBeforeAddCard(FormStackInfo formStackInfo) {
        if (formStackInfo == null) {
            Logger.warn(TAG, "reportExposureBeforeAddCard -> formStackInfo is invalid");
            return;
        }
        // Closes the running exposure period before the stack's contents change, so time already
        // shown is reported against the old card list.
        reportExposureByUserActions(formStackInfo,null);

    }
    /**
     * 将要删除卡片
     *
     * @param formStackInfo FormStackInfo
     */
    public void reportExposureBeforeRemoveCard(FormStackInfo formStackInfo) {
        if (formStackInfo == null) {
            Logger.warn(TAG, "reportExposureBeforeRemoveCard -> formStackInfo is invalid");
            return;
        }
        // Same as the add case: the period ending now is reported with the card list as it is
        // before the removal.
        reportExposureByUserActions(formStackInfo, null);
    }
    /**
     * Takes stacks from the LauncherModel cache and keeps those whose screen index equals
     * pageIndex; a null or empty cache gives an empty list.
     */
    private static List<FormStackInfo> getFormStackInfoListByPageIndex(int pageIndex) {
        // 联想卡片缓存从LauncherModel中取
        Map<Long, FormStackInfo> formStacks = LauncherModel.getAbilityFormStacks();
        if (formStacks == null || formStacks.isEmpty() || formStacks.values() == null) {
            Logger.warn(TAG, "getFormStackInfoListByPageIndex -> no formStacks cache");
            return new ArrayList<>();
        }
        return formStacks.values().stream()
                .filter(Objects::nonNull)
                .filter(e -> pageIndex == getScreenIndex(e))
                .collect(Collectors.toList());
    }

    /**
     * Items in container -100 are mapped from screen id to screen index through the workspace; for
     * any other container the screen id itself is returned as the index.
     */
    private static long getScreenIndex(ItemInfo itemInfo) {
        if (itemInfo == null) {
            Logger.warn(TAG, "getScreenIndex -> info is invalid");
            return INVALID_SCREEN_INDEX;
        }

        // 屏内获取序号
        if (itemInfo.getContainer() == -100L) {
            return Optional.ofNullable(Launcher.getLauncher())
                    .map(Launcher::getWorkspace)
                    .map(ws -> ws.getScreenIndexById(itemInfo.getScreenId()))
                    .orElse(INVALID_SCREEN_INDEX);
        }

        // 屏外获取序号
        return itemInfo.getScreenId();
    }

    /**
     * Maps span pairs to codes: 2x1 gives 1, 2x2 gives 2, 4x2 gives 3 and 4x4 gives 4. Any other
     * size, including swapped spans such as 1x2, gives 0.
     */
    private static int getDimensions(int spanX, int spanY) {
        if (spanX == 2 && spanY == 1) {
            return 1;
        }

        if (spanX == 2
                && spanY == 2) {
            return 2;
        }

        if (spanX == 4 && spanY == 2) {
            return 3;
        }

        if (spanX == 4 && spanY == 4) {
            return 4;
        }

        return 0;
    }

    /**
     * Walks up from the view to an enclosing FormCombinationGroupView. The group is used only if
     * its tag is a FormCombinationInfo; otherwise the clicked item itself is wrapped.
     */
    private FormStackItemWrapper setFormStackItemInfo(FormStackInfo formStackInfo,
            ItemInfo formStackItemInfo, View initiallyDraggedItemView) {
        Optional<FormCombinationGroupView> parentGroupOp = FormCombinationLayoutUtils
                .findParentFormCombinationGroupView(initiallyDraggedItemView);
        if (parentGroupOp.isPresent() && parentGroupOp.get().getTag() instanceof FormCombinationInfo) {
            FormCombinationGroupView parentGroup = parentGroupOp.get();
            FormCombinationInfo clickedFormCombinationInfo = (FormCombinationInfo) parentGroup.getTag();
            // 使用所在组合卡片的信息
            return new FormStackItemWrapper(formStackInfo.getCurrentPage(), clickedFormCombinationInfo);
        } else {
            return new FormStackItemWrapper(formStackInfo.getCurrentPage(), formStackItemInfo);
        }
    }

    /**
     * Gates checked in order: non-empty type, then the suggestion package being installed, then
     * recommendation being supported. After that, CHANGE_SWITCH_STATUS passes at once. For other
     * types, recommendation must be enabled, and a given stack must have auto switch on. A null
     * stack skips only that last check.
     */
    private boolean shouldReportData(String opType, FormStackInfo formStackInfo) {
        if (TextUtils.isEmpty(opType)) {
            Logger.warn(TAG, "shouldReportData -> params is invalid");
            return false;
        }

        if (!PackageManagerHelper.isAppExist(LauncherApplication.getActiveInstance(), "com.huawei.ohos.suggestion")) {
            Logger.warn(TAG, "shouldReportData -> celia is not installed");
            return false;
        }

        if (!FormStackRecommendStatus.getInstance().isSupportFormStackRecommend()) {
            Logger.warn(TAG, "shouldReportData -> celia is not support formstack recommend");
            return false;
        }

        // 联想卡片状态切换时不判断联想开关状态
        if (TextUtils.equals("CHANGE_SWITCH_STATUS", opType)) {
            return true;
        }

        if (!FormStackRecommendStatus.getInstance().isFormStackRecommendEnable()) {
            Logger.warn(TAG, "shouldReportData -> celia is not enable formstack recommend");
            return false;
        }

        // 当前联想卡片关闭时不上报
        if (formStackInfo != null && !formStackInfo.isSupportAutoSwitch()) {
            Logger.warn(TAG, "shouldReportData -> current formstack switch is closed");
            return false;
        }

        return true;
    }

    /**
     * Maps launcher item type codes to payload type strings: 1 and 7 give "shortcut", 9 gives
     * "fa", and anything else gives "other".
     */
    private static String getCombinedCardItemType(int type) {
        switch (type) {
            case 1:
            case 7:
                return "shortcut";
            case 9:
                return "fa";
            default:
                return "other";
        }
    }

    /**
     * FormStackItemWrapper
     */
    public static class FormStackItemWrapper {
        /**
         * Fields are written to JSON by Gson under these names, so renaming one changes the
         * payload.
         */
        private long id;

        private String type;

        private int index;

        private boolean isAutoSwitch;

        private CombinedCardInfoWrapper combinedCardInfo;

        private FaInfoWrapper faInfo;

        private String title;

        private int recType;

        private int deleteReason;

        /**
         * A null item leaves every field at its default: id 0, null type and index 0, even when an
         * index was passed.
         */
        public FormStackItemWrapper(int index, ItemInfo itemInfo) {
            if (itemInfo == null) {
                Logger.warn(TAG, "FormStackItemWrapper : itemInfo is null");
                return;
            }

            this.id = itemInfo.getId();
            this.index = index;
            // The title stays null when empty, so Gson leaves the key out rather than sending an
            // empty string.
            if (!TextUtils.isEmpty(itemInfo.getTitle())) {
                this.title = itemInfo.getTitle().toString();
            }

            // FormCombinationInfo is checked before LauncherAbilityFormInfo. Only ability forms
            // fill faInfo, isAutoSwitch, recType and deleteReason; combined cards fill
            // combinedCardInfo; anything else gets type "other" with only id, index and title.
            if (itemInfo instanceof FormCombinationInfo) {
                FormCombinationInfo formCombinationInfo = (FormCombinationInfo) itemInfo;
                this.combinedCardInfo = new CombinedCardInfoWrapper(formCombinationInfo);
                this.type = "combinedCard";
            } else if (itemInfo instanceof LauncherAbilityFormInfo) {
                LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
                this.faInfo = new FaInfoWrapper(launcherAbilityFormInfo);
                this.type = "fa";
                this.isAutoSwitch = launcherAbilityFormInfo.isAutoSwitch();
                this.recType = launcherAbilityFormInfo.getRecType();
                this.deleteReason = launcherAbilityFormInfo.getDeleteReason();
            } else {
                this.type = "other";
            }
        }

        @Override
        public String toString() {
            return "FormStackItemWrapper{"
                    + "recType=" + recType
                    + ", deleteReason=" + deleteReason
                    + ", title='" + title + '\''
                    + ", id=" + id
                    + ", type='" + type + '\''
                    + ", index=" + index
                    + ", isAutoSwitch=" + isAutoSwitch
                    + ", faInfo=" + faInfo
                    + ", combinedCardInfo=" + combinedCardInfo
                    + '}';
        }
    }

    /**
     * FormStackInfoWrapper
     */
    public static class FormStackInfoWrapper {
        /**
         * Gson serializes these fields by name as the stack snapshot. startTime and endTime are
         * read by isDurationValid, and isSupportAutoSwitch by reportExposure's filter.
         */
        private long id;

        private int dimensions;

        private int currentIndex;

        private long screen;

        private int cellX;

        private int cellY;

        private List<FormStackItemWrapper> formStackItems;

        private boolean isSupportAutoSwitch;

        private long startTime;

        private long endTime;

        private String recId;

        private int subRecId;

        /**
         * A null stack leaves defaults, including null formStackItems, which
         * reportExposureByUserActions guards with Optional. A stack with a null content list gets
         * an empty item list instead.
         */
        public FormStackInfoWrapper(FormStackInfo formStackInfo) {
            if (formStackInfo == null) {
                Logger.warn(TAG, "FormStackInfoWrapper : itemInfo is null");
                return;
            }

            this.recId = formStackInfo.getRecId();
            this.subRecId = formStackInfo.getSubRecId();
            this.id = formStackInfo.getId();
            // Dimensions come from getDimensions, so unlisted span sizes are sent as 0.
            this.dimensions = getDimensions(formStackInfo.getSpanX(), formStackInfo.getSpanY());
            // The screen comes from getScreenIndex, so it is the workspace index for items in
            // container -100 and the raw screen id otherwise.
            this.screen = getScreenIndex(formStackInfo);
            this.currentIndex = formStackInfo.getCurrentPage();
            this.cellX = formStackInfo.getCellX();
            this.cellY = formStackInfo.getCellY();
            // The exposure times are copied at construction, so later timer changes on the stack
            // do not change this snapshot.
            this.startTime = formStackInfo.getExposureStartTime();
            this.endTime = formStackInfo.getExposureEndTime();
            List<ItemInfo> originalFormStackItems = Optional.ofNullable(formStackInfo.getContentList()).orElseGet(ArrayList::new);
            this.formStackItems = new ArrayList<>(originalFormStackItems.size());
            this.isSupportAutoSwitch = formStackInfo.isSupportAutoSwitch();
            // 逆序排列
            final int startIndex = formStackInfo.getCurrentPage();
            // Walks from currentPage + size down to currentPage + 1 and records each page with its
            // offset from the current page. For example, 3 items with current page 1 gives pages
            // 4, 3, 2 with indices 3, 2, 1, listed in descending page order. Whether those pages
            // wrap is up to getInfoFromPage.
            for (int total = originalFormStackItems.size() + startIndex; total > startIndex; total--) {
                this.formStackItems.add(new FormStackItemWrapper(total - startIndex, formStackInfo.getInfoFromPage(total)));
            }
        }

        @Override
        public String toString() {
            return "FormStackInfoWrapper{"
                    + "id=" + id
                    + ", dimensions=" + dimensions
                    + ", screen=" + screen
                    + ", currentIndex=" + currentIndex
                    + ", cellX=" + cellX
                    + ", cellY=" + cellY
                    + ", formStackItems=" + formStackItems
                    + ", isSupportAutoSwitch=" + isSupportAutoSwitch
                    + ", startTime=" + startTime
                    + ", endTime=" + endTime
                    + ", recId='" + recId + '\''
                    + ", subRecId=" + subRecId
                    + '}';
        }
    }

    /**
     * CombinedCardItemWrapper
     */
    public static class CombinedCardItemWrapper {
        private long id;

        private int dimensions;

        private String type;

        private FaInfoWrapper faInfo;

        private ShortcutItemWrapper shortcutInfo;

        /**
         * The type string comes from the numeric item type, and a wrapper is created only when the
         * runtime class matches it. A type-9 item that is not a LauncherAbilityFormInfo leaves
         * both faInfo and shortcutInfo null and logs a warning.
         */
        public CombinedCardItemWrapper(ItemInfo itemInfo) {
            if (itemInfo == null) {
                Logger.warn(TAG, "CombinedCardItemWrapper : info is null");
                return;
            }

            this.id = itemInfo.getId();
            this.dimensions = getDimensions(itemInfo.getSpanX(), itemInfo.getSpanY());
            this.type = getCombinedCardItemType(itemInfo.getItemType());
            if ("fa".equals(this.type) && itemInfo instanceof LauncherAbilityFormInfo) {
                this.faInfo = new FaInfoWrapper((LauncherAbilityFormInfo) itemInfo);
            } else if ("shortcut".equals(this.type) && itemInfo instanceof ShortcutInfo) {
                this.shortcutInfo = new ShortcutItemWrapper((ShortcutInfo) itemInfo);
            } else {
                Logger.warn(TAG, String.format(Locale.ENGLISH,
                        "ItemInfo is unknown type %d", itemInfo.getItemType()));
            }
        }

        @Override
        public String toString() {
            return "CombinedCardItemWrapper{" + "id=" + id
                    + ", dimensions=" + dimensions
                    + ", type='" + type + '\''
                    + ", faInfo=" + faInfo
                    + ", shortcutInfo=" + shortcutInfo
                    + '}';
        }
    }

    /**
     * CombinedCardInfoWrapper
     */
    public static class CombinedCardInfoWrapper {
        private long id;

        private int dimensions;

        private List<CombinedCardItemWrapper> combinedCardItems;

        /**
         * Each child of the combination becomes a CombinedCardItemWrapper in the same order; a
         * null child list gives an empty list, not null.
         */
        public CombinedCardInfoWrapper(FormCombinationInfo formCombinationInfo) {
            if (formCombinationInfo == null) {
                Logger.warn(TAG, "CombinedCardInfoWrapper : info is null");
                return;
            }

            this.id = formCombinationInfo.getId();
            this.dimensions = getDimensions(formCombinationInfo.getSpanX(),
                    formCombinationInfo.getSpanY());
            List<ItemInfo> originalChildList =
                    Optional.ofNullable(formCombinationInfo.getChildList()).orElseGet(ArrayList::new);
            this.combinedCardItems = originalChildList
                    .stream()
                    .map(CombinedCardItemWrapper::new)
                    .collect(Collectors.toList());
        }

        @Override
        public String toString() {
            return "CombinedCardInfoWrapper{"
                    + "id=" + id
                    + ", dimensions=" + dimensions
                    + ", combinedCardItems=" + combinedCardItems
                    + '}';
        }
    }

    /**
     * FaInfoWrapper
     */
    public static class FaInfoWrapper {
        private long id;

        private long formId;

        private long dimensions;

        private String bundleName;

        private String abilityName;

        private String moduleName;

        private String formName;

        private String source;

        private String portfolioId;

        private String portfolioName;

        private int portfolioState;

        /**
         * Ids, dimensions and portfolio fields come straight from the form. Module name, form
         * name, bundle and ability come from its intent, and these four stay null when there is no
         * intent.
         */
        public FaInfoWrapper(LauncherAbilityFormInfo launcherAbilityFormInfo) {
            if (launcherAbilityFormInfo == null) {
                Logger.warn(TAG, "FaInfoWrapper : info is null");
                return;
            }

            this.id = launcherAbilityFormInfo.getId();
            this.formId = launcherAbilityFormInfo.getFormId();
            this.dimensions = getDimensions(launcherAbilityFormInfo.getSpanX(),
                    launcherAbilityFormInfo.getSpanY());
            this.source = launcherAbilityFormInfo.getSource();
            this.portfolioId = launcherAbilityFormInfo.getPortfolioId();
            this.portfolioName = launcherAbilityFormInfo.getPortfolioName();
            this.portfolioState = launcherAbilityFormInfo.getPortfolioState();

            if (launcherAbilityFormInfo.getIntent() != null) {
                // Missing intent extras default to an empty string rather than null.
                this.moduleName = IntentUtils.getIntentStringExtra(launcherAbilityFormInfo.getIntent(),
                        "ohos.extra.param.key.module_name", "");
                this.formName = IntentUtils.getIntentStringExtra(launcherAbilityFormInfo.getIntent(),
                        "ohos.extra.param.key.form_name", "");
                // Bundle and ability names are the component's package and class; a component-less
                // intent gives empty strings for both.
                this.bundleName = launcherAbilityFormInfo.getIntent().getComponent() == null
                        ? ""
                        : launcherAbilityFormInfo.getIntent().getComponent().getPackageName();
                this.abilityName = launcherAbilityFormInfo.getIntent().getComponent() == null
                        ? ""
                        : launcherAbilityFormInfo.getIntent().getComponent().getClassName();
            }
        }

        @Override
        public String toString() {
            return "FaInfoWrapper{" + "id=" + id
                    + ", formId=" + formId
                    + ", dimensions=" + dimensions
                    + ", bundleName='" + bundleName + '\''
                    + ", abilityName='" + abilityName + '\''
                    + ", moduleName='" + moduleName + '\''
                    + ", formName='" + formName + '\''
                    + ", source='" + source + '\''
                    + ", portfolioId='" + portfolioId + '\''
                    + ", portfolioName='" + portfolioName + '\''
                    + ", portfolioState='" + portfolioState + '}';
        }
    }

    /**
     * ShortcutItemWrapper
     */
    public static class ShortcutItemWrapper {
        private long id;

        private String shortcutId;

        private String packageName;

        private String title;

        /**
         * Copies the shortcut's ids and package as given; the title falls back to an empty string
         * when the shortcut has none.
         */
        public ShortcutItemWrapper(ShortcutInfo shortcutInfo) {
            if (shortcutInfo == null) {
                Logger.warn(TAG, "ShortcutItemWrapper : info is null");
                return;
            }

            this.id = shortcutInfo.getId();
            this.shortcutId = shortcutInfo.getDeepShortcutId();
            this.packageName = shortcutInfo.getInfoPackageName();
            this.title = Optional.ofNullable(shortcutInfo.getTitle()).orElse("").toString();
        }

        @Override
        public String toString() {
            return "ShortcutItemWrapper{" + "id=" + id
                    + ", shortcutId='" + shortcutId + '\''
                    + ", packageName='" + packageName + '\''
                    + ", title='" + title + '\''
                    + '}';
        }
    }
}
