/*
 * Coordinates visible, invisible, update-enable and re-request notifications for the launcher's
 * ability forms as the user swipes between workspace pages, stops the launcher or changes
 * configuration. One instance, obtained through getInstance, posts most of its work to the FA
 * helper executor's handler. A page swipe removes pending visible and invisible runnables and
 * posts new ones, so only the latest call's delayed visible run survives. Shared state records
 * which screens already have updates enabled, which form ids already had a visible notification
 * sent, and whether a visible notification is outstanding, so an invisible one follows only a
 * visible one. Full re-requests run in one pass, or in screen-ordered batches spaced over time
 * that disableFormUpdateOnStop flushes before clearing all listening state.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Intent;
import android.os.Handler;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.callback.FormAcquiredCallback;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.external.FormUpdateNotifier;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.LooperExecutor;
import com.huawei.ohos.localability.AbilityFormUtils;
import com.huawei.ohos.localability.FormException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The collections are concurrent because they are read and written both on the caller's thread and
 * on the FA helper executor.
 */
public class AbilityFormViewRefreshUtils {
    private static final String ABILITY_FORM_VIEW_REFRESH_UTILS = "AbilityFormViewRefreshUtils ";
    private static final String NOTIFY_VISIBLE_FORM_WITH_ID = "notifyFormVisibleWithId: %s";
    private static final String NOTIFY_VISIBLE_FORM_WITH_ID_ERROR = "notifyFormVisibleWithId fail:%s";
    private static final String NOTIFY_INVISIBLE_FORM_WITH_ID = "notifyFormInvisibleWithId: %s";
    private static final String NOTIFY_INVISIBLE_FORM_WITH_ID_ERROR = "notifyFormInvisibleWithId fail:%s";
    private static final String REQUEST_FOR_ALL_FORMS_ON_CONFIGURATION_CHANGED = "requestFormsOnConfigurationChanged start, size:%d";
    private static final String REQUEST_FOR_ALL_FORMS_ON_CONFIGURATION_CHANGED_END = "requestFormsOnConfigurationChanged end, size:%d";
    private static final String UPDATE_FORM_FROM_USER_UNLOCK_PACKAGE = "user unlock request form formPackage:%s, formId:%d";
    private static final String GET_ALL_FORMS_WITH_EMPTY = "getAllFormIds there is no abilityForm in launcher screens.";
    private static final String FAIL_TO_GET_FORMS = "there is no abilityForm in launcher screens.";
    private static final String FAIL_TO_GET_AVAILABLE_FORM_ID = "notifyAbilityFormVisibleWithId with invalid form id";
    private static final String FAIL_TO_GET_AVAILABLE_HANDLER = "notifyAbilityFormsVisible with invalid handler";
    private static final String FAIL_TO_NOTIFY_VISIBLE_FORMS = "notifyAbilityFormVisibleWithId fail:%s";
    private static final String NOTIFY_SINGLE_VISIBLE_FORM = "notifyAbilityFormVisibleWithId: %s";
    private static final String ENABLE_FORM_UPDATE = "enableFormUpdate with screenIndex: %d, screenId: %d";
    private static final String INVOKE_FORM_INFO = "user unlock update form info intent is null";
    private static final String INVOKE_ENABLE_UPDATE = "user unlock update xiao yi form";
    private static final String NOTIFY_VISIBLE_FORM_WITH_ID1 = "sNotifyVisibleFormRunnable with formIds: %s";
    private static final String NOTIFY_VISIBLE_FORM_WITH_ID1_ERROR = "sNotifyVisibleFormRunnable fail:%s";
    private static final String NOTIFY_INVISIBLE_FORM_WITH_ID1 = "sNotifyInvisibleFormRunnable with formIds: %s";
    private static final String NOTIFY_INVISIBLE_FORM_WITH_ID1_ERROR = "sNotifyInvisibleFormRunnable fail:%s";
    private static final String NULL_FORM_LIST = "mNotifyVisibleFormRunnable formId list is empty";
    private static final String NULL_FORM_LIST1 = "mNotifyInvisibleFormRunnable formId list is empty";
    private static final String LAUNCHER_IS_NULL = "getFormIds launcher is null";
    private static final String WRONG_FORM_ID = "getFormIds workSpace is null";
    private static final String REQUEST_FORM_LIST = "requestFormList start, size:%d";
    private static final String REQUEST_FORM_LIST_END = "requestFormList end, size:%d";
    private static final String REQUEST_ALL_FORMS = "requestAllForms start, size:%d";
    private static final String REQUEST_ALL_FORMS_END = "requestAllForms end, size:%d";
    private static final String STOP_LISTEN_START = "stopListening start, list:%s";
    private static final String STOP_LISTEN_END = "stopListening end";
    private static final String EMPTY_HANDLER = "notifyAbilityFormsInvisible with invalid handler";

    // Map <ScreenId, Enable flag>
    private Map<Long, Boolean> mEnableScreenMap = new ConcurrentHashMap<Long, Boolean>(32);
    /**
     * Batch request runner in progress, or null. requestFormByScreenLimit sets it, and the runner
     * clears it when its last batch runs or when requestNow flushes it. This lets
     * disableFormUpdateOnStop detect unfinished batches.
     */
    private RequestRunnable mRequestRunnable;
    /**
     * Form ids that already received a visible notification since the last stop. It is checked to
     * avoid repeating the per-form start-listening notification and is emptied in stopListening.
     * Copy-on-write lets contains and addAll run from different threads without a lock.
     */
    private List<Long> mStartListeningFormId = new CopyOnWriteArrayList<>();
    /**
     * One fixed instance, so refreshFormsOnConfigurationChanged can find and remove a
     * still-pending delayed run before it posts again.
     */
    private final Runnable mConfigurationChangeRequestRunnable =
        this::requestFormsOnConfigurationChanged;

    /**
     * Latest delayed visible run posted by notifyFormVisibleWithId. Each call removes the previous
     * one before replacing it, so only the newest form list fires.
     */
    private NotifyFormVisibleRunnable mVisibleRunnable;

    // Snap to the page, corresponding change in the visibility of the previous form screenid
    private int mPrePageScreen;
    // Flag of sent visible notifaction or not
    private boolean mIsNotifyVisible;

    // Runnable for send visible notifaction when rolling display.
    private final Runnable mNotifyVisibleFormRunnable = () -> {
        try {
            // Index -1 resolves to the launcher's current screen at run time. true also enables
            // updates for screens around it before ids are collected.
            List<Long> formIds = getFormIdsToNotifyVisible(true, -1);
            if (CollectionUtil.isListEmpty(formIds)) {
                // Clearing the flag on an empty result tells notifyAbilityFormsInvisible that no
                // visible notification went out, so it skips the matching invisible one.
                mIsNotifyVisible = false;
                Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, NULL_FORM_LIST);
                return;
            }
            Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
                String.format(Locale.ENGLISH, NOTIFY_VISIBLE_FORM_WITH_ID1, formIds.toString()));
            // Sends start-listening for ids not yet listened to, then the visible notification for
            // the whole list.
            notifyVisibleFormsWithCheck(formIds);
        } catch (FormException e) {
            Logger.warn(ABILITY_FORM_VIEW_REFRESH_UTILS,
                String.format(Locale.ENGLISH, NOTIFY_VISIBLE_FORM_WITH_ID1_ERROR,
                e.getErrorCode()));
        }
    };
    // Runnable for send invisible notifaction when rolling display.
    private final Runnable mNotifyInvisibleFormRunnable = () -> notifyScreenFormsInvisible(mPrePageScreen);

    /**
     * Sends an invisible notification for the forms on the given screen index and its near page. A
     * FormException from AbilityFormUtils is logged with its error code and goes no further.
     */
    private void notifyScreenFormsInvisible(int preScreenIndex) {
        try {
            // Uses the screen index given by the caller. It passes false,
            // so no screens get updates enabled here.
            List<Long> formIds = getFormIdsToNotifyVisible(false, preScreenIndex);
            // Empty when the launcher or workspace is missing, or when neither screen holds a form
            // that qualifies.
            if (formIds.isEmpty()) {
                Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, NULL_FORM_LIST1);
                return;
            }
            Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
                String.format(Locale.ENGLISH, NOTIFY_INVISIBLE_FORM_WITH_ID1, formIds.toString()));
            AbilityFormUtils.notifyInvisibleForms(formIds);
        } catch (FormException e) {
            Logger.warn(ABILITY_FORM_VIEW_REFRESH_UTILS,
                String.format(Locale.ENGLISH, NOTIFY_INVISIBLE_FORM_WITH_ID1_ERROR,
                e.getErrorCode()));
        }
    }
    /**
     * Handler of the FA helper executor. Visible and invisible runnables are posted to it and
     * removed from it, so they run one at a time in posting order.
     */
    private final Handler mHandler;

    /**
     * Private, so the only instance is the one created by SingletonHolder.
     */
    private AbilityFormViewRefreshUtils() {
        mHandler = Executors.FA_HELPER_EXECUTOR.getHandler();
    }

    public static AbilityFormViewRefreshUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the class loader creates INSTANCE once, on the first getInstance call, without
     * explicit locking.
     */
    private static class SingletonHolder {
        private static final AbilityFormViewRefreshUtils INSTANCE =
            new AbilityFormViewRefreshUtils();
    }

    /**
     * Collects form ids on a screen and its near page. Index -1 means the launcher's current
     * screen. With sendMsg true it first enables updates for screens around that index. If the
     * launcher or workspace is missing it clears mIsNotifyVisible and returns an immutable empty
     * list.
     */
    private List<Long> getFormIdsToNotifyVisible(boolean sendMsg, int screenIndex) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            mIsNotifyVisible = false;
            Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, LAUNCHER_IS_NULL);
            return Collections.emptyList();
        }
        Workspace workSpace = launcher.getWorkspace();
        if (workSpace == null) {
            mIsNotifyVisible = false;
            Logger.warn(ABILITY_FORM_VIEW_REFRESH_UTILS, WRONG_FORM_ID);
            return Collections.emptyList();
        }
        if (screenIndex == -1) {
            screenIndex = launcher.getCurrentWorkspaceScreen();
        }
        if (sendMsg) {
            enableUpdateFormScreens(launcher, screenIndex);
        }
        // Indexes become screen ids through getScreenIdByIndexAdaptRtl, the same mapping every
        // method here uses, so indexes and screen ids stay consistent.
        long screenId = workSpace.getScreenIdByIndexAdaptRtl(screenIndex);
        List<Long> screenIdList = new ArrayList<>(8);
        screenIdList.add(screenId);
        // A near-page result of -1 means no second screen, and only the first screen id is used.
        int nearPageIndex = workSpace.getNearPage(screenIndex);
        if (nearPageIndex != -1) {
            screenIdList.add(workSpace.getScreenIdByIndexAdaptRtl(nearPageIndex));
        }
        return getNotifyFormsId(screenIdList);
    }

    /**
     * Enables updates for forms on the visible page group, then for screens spreading outward on
     * both sides, at most maxBatchNum screens each way. A screen is enabled once until
     * releaseEnableScreenId clears mEnableScreenMap. It returns quietly when the launcher, host,
     * views or workspace are missing.
     */
    private void enableUpdateFormScreens(Launcher launcher, int screenIndex) {
        if (launcher == null) {
            return;
        }
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return;
        }
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> allView = abilityFormHost.getViews();
        if (allView == null || allView.isEmpty()) {
            return;
        }
        Workspace workSpace = launcher.getWorkspace();
        if (workSpace == null) {
            return;
        }
        // Turn on the update function of the two screens of the current page
        int childIndex = workSpace.getLeftmostVisiblePageForIndex(screenIndex);
        // Form ids grouped by screenId
        ConcurrentHashMap<Long, List<Long>> screenFormIds = AbilityFormUtil.getScreenFormIdList(
            allView);
        // Enable the current page and its near page
        enableUpdateForms(workSpace, childIndex, screenFormIds);
        enableUpdateForms(workSpace, workSpace.getNearPage(childIndex), screenFormIds);
        // Example: childIndex 4, two panels and a batch setting of 3 give maxBatchNum 6. right
        // starts at 6 (lastVisibleRight 5) and left at 3, so the loop enables screens 6 through 11
        // on the right and 3 down to 0 on the left, each side also capped at the last screen or at
        // 0.
        int right = childIndex + workSpace.getPanelCount();
        int lastVisibleRight = right - 1;
        int left = childIndex - 1;
        int maxBatchNum = RoPropConstant.ENABLE_FORM_UPDATE_SCREEN_BATCH
            * workSpace.getPanelCount();
        // Highest valid screen index, taken from the model's background screen order.
        int lastScreen = LauncherModel.getBgScreenOrder().size() - 1;
        // The loop runs while either side still has screens in range. Each side is tested again
        // inside, so one side can stop before the other.
        while ((right <= lastScreen && right - lastVisibleRight <= maxBatchNum)
            || (left >= 0 && childIndex - left <= maxBatchNum)) {
            if (right <= lastScreen && right - lastVisibleRight <= maxBatchNum) {
                enableUpdateForms(workSpace, right, screenFormIds);
            }
            if (left >= 0 && childIndex - left <= maxBatchNum) {
                enableUpdateForms(workSpace, left, screenFormIds);
            }
            right++;
            left--;
        }
    }

    /**
     * Enables updates for the forms on one screen index. It ignores -1, screens without forms and
     * screens already in mEnableScreenMap. The screen is recorded after the enable call, so
     * repeated scrolling does not resend it.
     */
    private void enableUpdateForms(Workspace workSpace, int mIndex,
        ConcurrentHashMap<Long, List<Long>> screenFormIds) {
        if (mIndex == -1) {
            return;
        }
        long screenId = workSpace.getScreenIdByIndexAdaptRtl(mIndex);
        List<Long> childrenFormIds = screenFormIds.get(screenId);
        if (CollectionUtil.isListEmpty(childrenFormIds)
            || mEnableScreenMap.containsKey(screenId)) {
            return;
        }
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
            String.format(Locale.ENGLISH, ENABLE_FORM_UPDATE, mIndex, screenId));
        AbilityFormUtil.notifyFormsUpdateEnabled(childrenFormIds, true);
        mEnableScreenMap.put(screenId, true);
    }

    /**
     * new form visible.
     */
    public void notifyAbilityNewFormVisible(long formId) {
        // Nothing is sent until the launcher has been resumed, and ids already listened to are
        // skipped.
        BaseActivity launcher = Launcher.getLauncher();
        if (launcher == null || !launcher.hasBeenResumed()) {
            return;
        }
        if (mStartListeningFormId.contains(formId)) {
            return;
        }
        // The id is recorded only when AbilityFormUtil.notifyFormsVisible returns true, so a call
        // that returns false leaves it to be tried again later.
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            List<Long> list = new ArrayList<>(1);
            list.add(formId);
            if (AbilityFormUtil.notifyFormsVisible(list, true)) {
                mStartListeningFormId.addAll(list);
            }
        });
    }

    /**
     * Notify a single form visible immediately.
     */
    public void notifyAbilityFormVisibleWithId(long formId) {
        // Ids rejected by isFormIdAvailability are dropped before anything is posted.
        if (!AbilityFormUtil.isFormIdAvailability(formId)) {
            Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, FAIL_TO_GET_AVAILABLE_FORM_ID);
            return;
        }
        List<Long> formIds = new ArrayList<Long>(32);
        formIds.add(formId);
        // Update enabling is posted on every call, even when the single-form visible post below is
        // skipped.
        mHandler.post(() -> AbilityFormUtil.notifyFormsUpdateEnabled(formIds, true));

        // While a delayed page-level visible run is still pending, the single-form visible post is
        // skipped and left to that run.
        if (mHandler.hasCallbacks(mNotifyVisibleFormRunnable)) {
            return;
        }
        // Set before posting, so a notifyAbilityFormsInvisible call that arrives in between still
        // sends the matching invisible notification.
        mIsNotifyVisible = true;
        mHandler.post(() -> {
            try {
                Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
                    String.format(Locale.ENGLISH, NOTIFY_SINGLE_VISIBLE_FORM, formId));
                notifyVisibleFormsWithCheck(formIds);
            } catch (FormException e) {
                Logger.warn(ABILITY_FORM_VIEW_REFRESH_UTILS,
                    String.format(Locale.ENGLISH, FAIL_TO_NOTIFY_VISIBLE_FORMS, e.getErrorCode()));
            }
        });
    }

    /**
     * For each id not yet in mStartListeningFormId, calls notifyAbilityNewFormVisible, which posts
     * the start-listening notification to the executor. It then sends the visible notification for
     * the whole list, and a FormException from that call propagates to the caller.
     */
    private void notifyVisibleFormsWithCheck(List<Long> formIds) throws FormException {
        for (long formId : formIds) {
            if (!mStartListeningFormId.contains(formId)) {
                notifyAbilityNewFormVisible(formId);
            }
        }
        AbilityFormUtils.notifyVisibleForms(formIds);
    }

    /**
     * Notify the forms of the current screen visible after a delay.
     */
    public void notifyAbilityFormsVisible() {
        // -1 selects the launcher's current screen.
        notifyAbilityFormsVisible(-1);
    }

    /**
     * Notify the forms of the given screen visible after a delay.
     */
    public void notifyAbilityFormsVisible(int screenIndex) {
        if (mHandler == null) {
            Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, FAIL_TO_GET_AVAILABLE_HANDLER);
            return;
        }
        // Start-listening goes out right away on the executor, while the visible notification
        // itself is delayed.
        startListeningCurrentForm(screenIndex);
        // Removing first means a fast run of swipes leaves one pending run, for the last call.
        // That runnable resolves the current screen when it runs and ignores the index passed
        // here.
        mHandler.removeCallbacks(mNotifyVisibleFormRunnable);
        mIsNotifyVisible = true;
        mHandler.postDelayed(mNotifyVisibleFormRunnable,
            RoPropConstant.ABILITY_FORM_REFRESH_DELAY_TIME);
    }

    /**
     * On the executor, collects ids for the given index without enabling updates, then sends
     * visible notifications only for ids not yet listened to.
     */
    private void startListeningCurrentForm(int screenIndex) {
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            if (Launcher.getLauncher() == null) {
                return;
            }
            List<Long> formIds = getFormIdsToNotifyVisible(false, screenIndex);
            notifyFormsVisible(formIds);
        });
    }

    /**
     * Returns the ids not already in mStartListeningFormId. A null or empty input, or a missing
     * launcher, returns the input unchanged. New ids are recorded only after the launcher has been
     * resumed, so ids filtered before resume come back again on a later call.
     */
    private List<Long> checkValidFormId(List<Long> formList) {
        if (CollectionUtil.isListEmpty(formList)) {
            return formList;
        }
        BaseActivity launcher = Launcher.getLauncher();
        if (launcher == null) {
            return formList;
        }
        List<Long> finalList = new ArrayList<>();
        for (Long formId : formList) {
            if (mStartListeningFormId.contains(formId)) {
                continue;
            }
            if (launcher.hasBeenResumed()) {
                mStartListeningFormId.add(formId);
            }
            finalList.add(formId);
        }
        return finalList;
    }

    /**
     * Notify form disable.
     */
    public void disableFormUpdateOnStop() {
        // Unfinished batches are not dropped. The pending runner is removed from the handler and
        // requestNow posts all its remaining batches at once, and only then is stopListening
        // handed to the same executor.
        if (mRequestRunnable != null) {
            LooperExecutor executor = Executors.FA_HELPER_EXECUTOR;
            if (executor.getHandler().hasCallbacks(mRequestRunnable)) {
                executor.getHandler().removeCallbacks(mRequestRunnable);
                mRequestRunnable.requestNow();
            }
        }
        Executors.FA_HELPER_EXECUTOR.execute(this::stopListening);
    }

    /**
     * Clears the enabled-screen records first. It then sends visible-false and update-disabled
     * notifications for every form on the host, and empties mStartListeningFormId so the next
     * visible pass sends start-listening again. With no forms, only the screen records are
     * cleared.
     */
    private void stopListening() {
        releaseEnableScreenId();
        List<Long> list = getAllFormIds().orElse(null);
        if (CollectionUtil.isListEmpty(list)) {
            return;
        }
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
            String.format(Locale.ENGLISH, STOP_LISTEN_START, list));
        AbilityFormUtil.notifyFormsVisible(list, false);
        AbilityFormUtil.notifyFormsUpdateEnabled(list, false);
        mStartListeningFormId.clear();
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, STOP_LISTEN_END);
    }

    /**
     * Returns the form ids of all host views, or empty when the host is missing or has no views. A
     * present Optional never holds an empty list.
     */
    private Optional<List<Long>> getAllFormIds() {
        AbilityFormHost abilityFormHost = getAbilityFormHost().orElse(null);
        if (abilityFormHost == null) {
            return Optional.empty();
        }
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> allView =
            abilityFormHost.getViews();
        if (allView.isEmpty()) {
            Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, GET_ALL_FORMS_WITH_EMPTY);
            return Optional.empty();
        }
        List<Long> list = new ArrayList<>(32);
        for (FormWrapper form : allView.values()) {
            list.add(form.getFormId());
        }
        if (CollectionUtil.isListEmpty(list)) {
            return Optional.empty();
        }
        return Optional.of(list);
    }

    // Swipe, before the screen is switched to another screen, the page being displayed
    // send notice
    public void notifyAbilityFormsInvisible(int preScreenIndex) {
        // Stored before anything else. Each posted invisible notification keeps its own screen
        // index, so a later call does not change a pending run.
        mPrePageScreen = preScreenIndex;

        // mPrePageScreen is already stored, even when there is no handler and the method returns
        // here.
        if (mHandler == null) {
            Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, EMPTY_HANDLER);
            return;
        }
        // Cancel pending visibility notifications
        mHandler.removeCallbacks(mNotifyInvisibleFormRunnable);
        mHandler.removeCallbacks(mNotifyVisibleFormRunnable);

        // While visible notifaction is already sent, to send invisible notifaction
        if (mIsNotifyVisible) {
            // Cleared here, so each visible notification is followed by at most one invisible one.
            mIsNotifyVisible = false;
            // Posted without delay, so it runs before the delayed visible run that a following
            // notifyAbilityFormsVisible call schedules on the same handler.
            mHandler.post(() -> notifyScreenFormsInvisible(preScreenIndex));
        }
    }

    /**
     * Get forms id by screenId.
     */
    public List<Long> getNotifyFormsId(List<Long> screenId) {
        // Returns the ids of forms on each given screen. For each screen, stack and combination
        // children come first, followed by host-view forms whose container type is neither -105
        // nor -106. A missing host, an empty input or no views yields an empty, modifiable list.
        AbilityFormHost abilityFormHost = getAbilityFormHost().orElse(null);
        List<Long> formIds = new ArrayList<Long>(32);
        if (abilityFormHost == null || CollectionUtil.isListEmpty(screenId)) {
            return formIds;
        }
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> allView =
            abilityFormHost.getViews();
        if (allView.isEmpty()) {
            Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, FAIL_TO_GET_FORMS);
            return formIds;
        }
        // Example: for screens [A, B], the list is A's container children, then A's host forms,
        // then the same for B. A host form already in the list is not added twice, but container
        // children are appended without that check.
        for (Long id : screenId) {
            addFormContainerChildForm(formIds, id);
            for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : allView.entrySet()) {
                LauncherAbilityFormInfo info = entry.getKey();
                if (info != null && !formIds.contains(info.getFormId()) && isFormNeedNotify(id,
                    info)) {
                    formIds.add(info.getFormId());
                }
            }
        }
        return formIds;
    }

    /**
     * A form counts only if its id passes isFormIdAvailability, its container type is neither -105
     * nor -106, and its screen id equals id.
     */
    private boolean isFormNeedNotify(Long id, LauncherAbilityFormInfo info) {
        return info != null && AbilityFormUtil.isFormIdAvailability(info.getFormId()) &&
            info.getContainerType() != -105
            && info.getContainerType() != -106
            && info.getScreenId() == id;
    }

    /**
     * Appends the visible ids of every form stack on the screen and all child ids of every
     * combination on it whose container type is not -105. A null target list is ignored, and
     * duplicates are not filtered.
     */
    private void addFormContainerChildForm(List<Long> formIds, long screenId) {
        if (formIds == null) {
            return;
        }
        Map<Long, FormStackInfo> abilityFormStackInfoMap = LauncherModel.getAbilityFormStacks();
        if (abilityFormStackInfoMap != null && !abilityFormStackInfoMap.isEmpty()) {
            for (FormStackInfo formStackInfo : abilityFormStackInfoMap.values()) {
                if (formStackInfo != null && formStackInfo.getScreenId() == screenId) {
                    formIds.addAll(formStackInfo.getVisibleFormIds());
                }
            }
        }
        Map<Long, FormCombinationInfo> viewInfo = LauncherModel.getFormCombinations();
        if (viewInfo == null || viewInfo.isEmpty()) {
            return;
        }
        for (FormCombinationInfo combinationInfo : viewInfo.values()) {
            if (combinationInfo != null && combinationInfo.getScreenId() == screenId &&
                combinationInfo.getContainerType() != -105) {
                formIds.addAll(combinationInfo.getAllChildFormId());
            }
        }
    }

    // Swipe ，before snapping to the page,the page being displayed, send invisible notifaction,
    // and send visible notifaction of snapped page
    public void snapPageToSendNotification(int preScreenIndex, int curScreenIndex) {
        // Invisible first, so the previous page's notification is posted ahead of the delayed
        // visible run for the new page.
        notifyAbilityFormsInvisible(preScreenIndex);
        notifyAbilityFormsVisible(curScreenIndex);
    }

    /**
     * Release the screen id.
     */
    public void releaseEnableScreenId() {
        // After this, the next enableUpdateFormScreens call enables every screen in range again.
        mEnableScreenMap.clear();
    }

    /**
     * Request all forms again, screen by screen in batches when there are many.
     */
    public void requestFormInBatches() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return;
        }
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> allView =
            abilityFormHost.getViews();
        if (allView.isEmpty()) {
            return;
        }
        // Up to REQUEST_FORM_MAX_LIMIT forms are requested in one executor task. Larger sets are
        // split into screen-ordered batches with a delay between them.
        if (allView.size() <= RoPropConstant.REQUEST_FORM_MAX_LIMIT) {
            Executors.FA_HELPER_EXECUTOR.execute(() ->
                requestAllForms(allView, launcher, abilityFormHost));
        } else {
            requestFormByScreenLimit(abilityFormHost, allView);
        }
    }

    /**
     * A null launcher and a null host both give an empty Optional.
     */
    private Optional<AbilityFormHost> getAbilityFormHost() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(launcher.getAbilityFormHost());
    }

    /**
     * Posts the first batch at once through a new runner held in mRequestRunnable. The field
     * refers only to the newest runner.
     */
    private void requestFormByScreenLimit(AbilityFormHost abilityFormHost,
        Map<LauncherAbilityFormInfo, FormWrapper> allView) {
        List<List<LauncherAbilityFormInfo>> requestList = getRequestListArray(abilityFormHost,
            allView);
        if (CollectionUtil.isListEmpty(requestList)) {
            return;
        }
        mRequestRunnable = new RequestRunnable(requestList);
        Executors.FA_HELPER_EXECUTOR.getHandler().post(mRequestRunnable);
    }

    /**
     * True only with a launcher, a workspace, a host and at least one view.
     */
    private boolean checkParams(Launcher launcher, AbilityFormHost abilityFormHost,
        Map<LauncherAbilityFormInfo, FormWrapper> allView) {
        return launcher != null &&
                launcher.getWorkspace() != null &&
                abilityFormHost != null &&
                allView != null && !allView.isEmpty();
    }

    /**
     * Groups forms into request batches, starting at the current screen and alternating one screen
     * right and one screen left, moving outward. The running batch closes once the distance
     * reaches FIRST_REQUEST_SCREEN_BATCH, and on the right side only after the left side is used
     * up. Example: current screen 2, screens 0 to 5, threshold 1 gives batches [2,3,1], [4,0] and
     * [5], counting only screens with forms.
     */
    private List<List<LauncherAbilityFormInfo>> getRequestListArray(
        AbilityFormHost abilityFormHost,
        Map<LauncherAbilityFormInfo, FormWrapper> allView) {
        List<List<LauncherAbilityFormInfo>> requestList = new ArrayList();
        Launcher launcher = Launcher.getLauncher();
        if (!checkParams(launcher, abilityFormHost, allView)) {
            return requestList;
        }
        GridPagedWorkspace grideWorkSpace = launcher.getWorkspace();
        // Get the lists grouped by screenId
        Map<Long, List<LauncherAbilityFormInfo>> screenFormList = AbilityFormUtil
            .getScreenFormList(allView);

        // Get the current page, then the screen number
        int screenIndex = launcher.getCurrentWorkspaceScreen();
        // Last screen index. A value of 0 means a single screen, whose forms become the only batch
        // when it has any.
        int maxCount = LauncherModel.getBgScreenOrder().size() - 1;
        long screenId = grideWorkSpace.getScreenIdByIndexAdaptRtl(screenIndex);
        List<LauncherAbilityFormInfo> requestEntity = new ArrayList<>(32);
        addAllNoEmptyList(requestEntity, screenFormList.get(screenId));
        if (maxCount == 0 && !CollectionUtil.isListEmpty(requestEntity)) {
            requestList.add(requestEntity);
            return requestList;
        }
        // A threshold of 0 gives the current screen's forms a batch of their own.
        if (RoPropConstant.FIRST_REQUEST_SCREEN_BATCH == 0) {
            if (!CollectionUtil.isListEmpty(requestEntity)) {
                // Copied before clearing, because requestEntity is reused to gather the next
                // batch.
                ArrayList<LauncherAbilityFormInfo> newList = new ArrayList<>(requestEntity);
                requestList.add(newList);
                requestEntity.clear();
            }
        }
        // Then the right screen, then the left, according to one left, one right operation
        int right = screenIndex + 1;
        int left = screenIndex - 1;
        while (right <= maxCount || left >= 0) {
            if (right <= maxCount) {
                screenId = grideWorkSpace.getScreenIdByIndexAdaptRtl(right);
                addAllNoEmptyList(requestEntity, screenFormList.get(screenId));
                if (right - screenIndex >= RoPropConstant.FIRST_REQUEST_SCREEN_BATCH
                    && left < 0) {
                    if (!CollectionUtil.isListEmpty(requestEntity)) {
                        ArrayList<LauncherAbilityFormInfo> newList =
                            new ArrayList<>(requestEntity);
                        requestList.add(newList);
                        requestEntity.clear();
                    }
                }
            }
            if (left >= 0) {
                screenId = grideWorkSpace.getScreenIdByIndexAdaptRtl(left);
                addAllNoEmptyList(requestEntity, screenFormList.get(screenId));
                if (screenIndex - left >= RoPropConstant.FIRST_REQUEST_SCREEN_BATCH) {
                    if (!CollectionUtil.isListEmpty(requestEntity)) {
                        ArrayList<LauncherAbilityFormInfo> newList =
                            new ArrayList<>(requestEntity);
                        requestList.add(newList);
                        requestEntity.clear();
                    }
                }
            }
            right++;
            left--;
        }
        // Leftover forms become the final batch without a copy, since requestEntity is no longer
        // reused.
        if (!CollectionUtil.isListEmpty(requestEntity)) {
            requestList.add(requestEntity);
        }
        return requestList;
    }

    /**
     * Appends the second list into the first, skipping a null target or a null or empty source.
     */
    private void addAllNoEmptyList(List<LauncherAbilityFormInfo> addEntity,
        List<LauncherAbilityFormInfo> requestEntity) {
        if (addEntity == null) {
            return;
        }
        if (CollectionUtil.isListEmpty(requestEntity)) {
            return;
        }
        addEntity.addAll(requestEntity);
    }

    /**
     * Requests every non-preview form of the map in one pass, on the executor thread that calls
     * it.
     */
    private void requestAllForms(ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> allView,
        Launcher launcher, AbilityFormHost abilityFormHost) {
        if (allView.isEmpty()) {
            return;
        }
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
            String.format(Locale.ENGLISH, REQUEST_ALL_FORMS, allView.size()));
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : allView.entrySet()) {
            LauncherAbilityFormInfo launcherAbilityFormInfo = entry.getKey();
            if (launcherAbilityFormInfo.isPreview()) {
                continue;
            }
            requestAbilityForm(launcherAbilityFormInfo, launcher, abilityFormHost);
        }
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
            String.format(Locale.ENGLISH, REQUEST_ALL_FORMS_END, allView.size()));
    }

    /**
     * Requests each form of one batch, then clears the batch. It returns without requesting when
     * the batch is empty or the launcher or host is missing.
     */
    private void requestFormList(List<LauncherAbilityFormInfo> requestList) {
        if (CollectionUtil.isListEmpty(requestList)) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return;
        }
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
            String.format(Locale.ENGLISH, REQUEST_FORM_LIST, requestList.size()));
        for (LauncherAbilityFormInfo abilityFormInfo : requestList) {
            requestAbilityForm(abilityFormInfo, launcher, abilityFormHost);
        }
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
            String.format(Locale.ENGLISH, REQUEST_FORM_LIST_END, requestList.size()));
        requestList.clear();
    }

    /**
     * Re-requests one form. It marks the form and its composed child forms visible and
     * update-enabled, then calls requestForm with an intent whose recreate extra is true. A form
     * without an intent is only logged. A new FormAcquiredCallback is built when the info holds
     * none.
     */
    private void requestAbilityForm(LauncherAbilityFormInfo info,
        Launcher launcher, AbilityFormHost abilityFormHost) {
        if (info == null) {
            return;
        }
        List<Long> formIdList = new ArrayList<Long>(1);
        formIdList.add(info.getFormId());
        formIdList.addAll(getXiaoYiChildViewFormIds(info));
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, String.format(Locale.ENGLISH,
            UPDATE_FORM_FROM_USER_UNLOCK_PACKAGE,
            info.getBundleName(), info.getFormId()));
        if (info.getIntent() == null) {
            Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, INVOKE_FORM_INFO);
            return;
        }
        AbilityFormUtil.notifyFormsVisible(formIdList, true);
        AbilityFormUtil.notifyFormsUpdateEnabled(formIdList, true);
        Intent intent = new Intent();
        intent.putExtra("ohos.extra.param.key.recreate", true);

        // Process the callback
        FormAcquiredCallback callback = info.getCallback();
        if (callback == null) {
            callback = new FormAcquiredCallback(launcher, info, abilityFormHost);
        }
        AbilityFormUtil.requestForm(info.getFormId(), intent, callback);

        // Forms matched by isCeliaSuggestionAbilityFormInfo also get a FormUpdateNotifier update
        // request, with the form id passed as both id arguments.
        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(info)) {
            Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS, INVOKE_ENABLE_UPDATE);
            FormUpdateNotifier notifier = new FormUpdateNotifier();
            notifier.setXiaoyiFormUpdateFlag(info);
            notifier.requestUpdateXiaoyiAbilityForm(abilityFormHost, info,
                info.getFormId(), info.getFormId());
        }
    }

    /**
     * Ids of all child abilities in the form's composed info, or an empty list when the info has
     * none.
     */
    private List<Long> getXiaoYiChildViewFormIds(LauncherAbilityFormInfo info) {
        return Optional.ofNullable(info.getComposedInfo())
            .map(ComposedAbilitiesInfo::getAllChildAbilityList)
            .orElse(Collections.emptyList())
            .stream()
            .map(LauncherAbilityFormInfo::getFormId)
            .collect(Collectors.toList());
    }

    /**
     * Request the Launcher forms again after a configuration change.
     */
    public void refreshFormsOnConfigurationChanged() {
        // In two-panel dual-screen display, nothing is requested while
        // FoldDeviceManager.getIsModeChange() is true.
        boolean isTwoMode = RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE
            && TwoPanelSettings.isFoldScreenDualScreenDisplay();
        boolean isCompletedMode = FoldDeviceManager.getIsModeChange();
        if (isTwoMode && isCompletedMode) {
            return;
        }
        LooperExecutor executor = Executors.FA_HELPER_EXECUTOR;
        // A still-pending delayed run is removed, so repeated changes leave at most one.
        if (executor.getHandler().hasCallbacks(mConfigurationChangeRequestRunnable)) {
            executor.getHandler().removeCallbacks(mConfigurationChangeRequestRunnable);
        }
        // During a mode change the request waits 1500 ms. Otherwise it is handed to the executor
        // right away.
        if (isCompletedMode) {
            executor.getHandler().postDelayed(mConfigurationChangeRequestRunnable, 1500L);
        } else {
            executor.execute(this::requestFormsOnConfigurationChanged);
        }
    }

    /**
     * For each host form, enables updates and then requests the form again, one id at a time,
     * skipping null keys. Unlike requestAbilityForm, it sends no visible notification and no
     * recreate intent.
     */
    private void requestFormsOnConfigurationChanged() {
        AbilityFormHost abilityFormHost = getAbilityFormHost().orElse(null);
        if (abilityFormHost == null) {
            return;
        }
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> allView =
            abilityFormHost.getViews();
        if (allView.isEmpty()) {
            return;
        }
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
            String.format(Locale.ENGLISH, REQUEST_FOR_ALL_FORMS_ON_CONFIGURATION_CHANGED,
            allView.size()));
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : allView.entrySet()) {
            LauncherAbilityFormInfo info = entry.getKey();
            if (info == null) {
                continue;
            }
            List<Long> formIds = new ArrayList<Long>(1);
            formIds.add(info.getFormId());
            AbilityFormUtil.notifyFormsUpdateEnabled(formIds, true);
            AbilityFormUtil.requestForm(info.getFormId());
        }
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
            String.format(Locale.ENGLISH, REQUEST_FOR_ALL_FORMS_ON_CONFIGURATION_CHANGED_END,
            allView.size()));
    }

    /**
     * Notify the given forms visible now, and again after the delay.
     */
    public void notifyFormVisibleWithId(List<Long> formIds, long delayTime) {
        // Immediately execute visible notifaction sending
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            // This immediate pass sends visible only for ids not yet listened to. The delayed pass
            // below resends the visible notification for all of them.
            notifyFormsVisible(formIds);
        });

        // Only the newest delayed run stays pending, with the given form list and delay.
        mHandler.removeCallbacks(mVisibleRunnable);
        mVisibleRunnable = new NotifyFormVisibleRunnable(formIds);
        mHandler.postDelayed(mVisibleRunnable, delayTime);
    }


    /**
     * Returns true when nothing needed sending and false after sending. Callers here ignore the
     * result.
     */
    private boolean notifyFormsVisible(List<Long> formIds) {
        List<Long> finalList = checkValidFormId(formIds);
        if (CollectionUtil.isListEmpty(finalList)) {
            return true;
        }
        Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
            String.format(Locale.ENGLISH, "notifyFormsVisible:%s", finalList));
        AbilityFormUtil.notifyFormsVisible(finalList, true);
        return false;
    }

    /**
     * Notify the given forms invisible.
     */
    public void notifyFormInvisibleWithId(List<Long> formIds) {
        // Posted to mHandler, so it runs after any notification already queued there.
        mHandler.post(new NotifyFormInvisibleRunnable(formIds));
    }

    // Requests the form batches one after another with a delay between them
    private class RequestRunnable implements Runnable {
        /**
         * Remaining batches. Each run takes the first and keeps a subList view of the rest.
         */
        private List<List<LauncherAbilityFormInfo>> mRunnableList;

        private RequestRunnable(List<List<LauncherAbilityFormInfo>> runnableList) {
            mRunnableList = runnableList;
        }

        @Override
        public void run() {
            if (CollectionUtil.isListEmpty(mRunnableList)) {
                mRequestRunnable = null;
                return;
            }
            int size = mRunnableList.size();
            List<LauncherAbilityFormInfo> abilityFormInfo = mRunnableList.get(0);
            if (!CollectionUtil.isListEmpty(abilityFormInfo)) {
                requestFormList(abilityFormInfo);
            }
            // More batches remain, so this same runner is posted again after
            // FORM_REQUEST_DELAY_TIME_WITH_BATCH. That repost is what disableFormUpdateOnStop
            // finds with hasCallbacks.
            if (size > 1) {
                // subList is a view over the original list, so a later clear also removes those
                // entries from the original.
                mRunnableList = mRunnableList.subList(1, size);
                Executors.FA_HELPER_EXECUTOR.getHandler()
                    .postDelayed(this, RoPropConstant.FORM_REQUEST_DELAY_TIME_WITH_BATCH);
            } else {
                mRunnableList.clear();
                mRequestRunnable = null;
            }
        }

        /**
         * Posts every remaining non-empty batch at once, without delay, and detaches this runner
         * from mRequestRunnable. disableFormUpdateOnStop calls it right after removing the
         * runner's pending post.
         */
        public void requestNow() {
            if (CollectionUtil.isListEmpty(mRunnableList)) {
                mRequestRunnable = null;
                return;
            }
            for (List<LauncherAbilityFormInfo> requestList : mRunnableList) {
                if (!CollectionUtil.isListEmpty(requestList)) {
                    Executors.FA_HELPER_EXECUTOR.getHandler().post(() ->
                        requestFormList(requestList));
                }
            }
            mRunnableList.clear();
            mRequestRunnable = null;
        }
    }

    /**
     * Delayed visible notification for a fixed id list. A null or empty list does nothing, and a
     * FormException is logged with its error code.
     */
    private class NotifyFormVisibleRunnable implements Runnable {
        private final List<Long> mFormIds;

        NotifyFormVisibleRunnable(List<Long> formIds) {
            mFormIds = formIds;
        }

        @Override
        public void run() {
            if (mFormIds == null || mFormIds.isEmpty()) {
                return;
            }
            try {
                notifyVisibleFormsWithCheck(mFormIds);
                Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
                    String.format(Locale.ENGLISH, NOTIFY_VISIBLE_FORM_WITH_ID, mFormIds));
            } catch (FormException e) {
                Logger.warn(ABILITY_FORM_VIEW_REFRESH_UTILS,
                    String.format(Locale.ENGLISH, NOTIFY_VISIBLE_FORM_WITH_ID_ERROR,
                    e.getErrorCode()));
            }
        }
    }

    /**
     * Static because it uses no instance state. It sends an invisible notification for a fixed id
     * list and logs a FormException's error code.
     */
    private static class NotifyFormInvisibleRunnable implements Runnable {
        private final List<Long> mFormIds;

        NotifyFormInvisibleRunnable(List<Long> formIds) {
            mFormIds = formIds;
        }

        @Override
        public void run() {
            if (mFormIds == null || mFormIds.isEmpty()) {
                return;
            }
            try {
                AbilityFormUtils.notifyInvisibleForms(mFormIds);
                Logger.info(ABILITY_FORM_VIEW_REFRESH_UTILS,
                    String.format(Locale.ENGLISH, NOTIFY_INVISIBLE_FORM_WITH_ID, mFormIds));
            } catch (FormException e) {
                Logger.warn(ABILITY_FORM_VIEW_REFRESH_UTILS,
                    String.format(Locale.ENGLISH, NOTIFY_INVISIBLE_FORM_WITH_ID_ERROR,
                    e.getErrorCode()));
            }
        }
    }
}
