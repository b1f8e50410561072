/*
 * Releases the rendered views of JS ability forms while the launcher is stopped and acquires them
 * again later, with the work running on the FA_HELPER_EXECUTOR thread and its Handler.
 * releaseFormsOnStop posts mReleaseFormRunnable 60 seconds later unless the last release was too
 * recent; on resume, RestoreTask cancels that pending release and posts a delayed restore of the
 * current screen. A restore collects forms from one screen and up to ABILITY_RESTORE_SCREENS
 * neighbours on each side, including forms held in stacks and combinations, and hands each one to
 * AbilityFormHost.acquiredFormInfoSync. The released flag that releaseForms sets on each
 * LauncherAbilityFormInfo lets a night-mode change re-acquire just the forms that were released.
 */
package com.huawei.android.launcher.abilityform;

import android.os.Handler;
import android.os.SystemClock;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.provider.launcherprovider.uistate.IUiRefreshTask;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class for release and restore ability form.
 */
public class AbilityReleaseAndRestoreUtil {
    private static final String TAG = "AbilityReleaseAndRestoreUtil";

    // the time of the last release
    private long mReleaseFormTime = 0L;

    // restore task has delay for a while
    private final TaskWrapper mRestoreFormRunnable = new TaskWrapper(() -> restoreForms(-1), "mRestoreFormRunnable");

    /**
     * Kept as one Runnable instance so that RestoreTask can cancel a pending release with
     * removeCallbacks, which matches the exact object that was posted.
     */
    private final Runnable mReleaseFormRunnable = this::releaseForms;

    /**
     * create instance of AbilityReleaseAndRestoreUtil.
     *
     * @return AbilityReleaseAndRestoreUtil instance of AbilityReleaseAndRestoreUtil
     */
    public static AbilityReleaseAndRestoreUtil getInstance() {
        // The instance is created by SingletonHolder's static initializer on the first call, and
        // the JVM runs that initializer once even when several threads call this at the same time.
        return SingletonHolder.INSTANCE;
    }

    /**
     * restore the forms when snap page.
     *
     * @param screenIndex 0: first screen, 1 : second screen
     */
    public void snapPageToRestoreAbilityForms(int screenIndex) {
        // Returns at once; the restore runs on FA_HELPER_EXECUTOR and covers the given screen plus
        // its neighbours, as chosen by getRestoreList.
        restoreFormsWithSnapPage(screenIndex);
    }

    // restore the ability form with FA_HELPER_EXECUTOR thread
    private void restoreFormsWithSnapPage(int screenIndex) {
        Executors.FA_HELPER_EXECUTOR.execute(() -> restoreForms(screenIndex));
    }

    /**
     * restore the ability forms with abilityFormId.
     *
     * @param restoreList restoreList with abilityForm id.
     */
    public void restoreFormsWithId(List<LauncherAbilityFormInfo> restoreList) {
        // The caller's list is acquired as given, without the screen-neighbour selection; an empty
        // list only logs a warning on the helper thread.
        Executors.FA_HELPER_EXECUTOR.execute(() -> restoreAbilityFormWithAbilityFormList(restoreList));
    }

    /**
     * release forms when launcher is stop
     */
    public void releaseFormsOnStop() {
        long diffTime = SystemClock.elapsedRealtime() - mReleaseFormTime;
        // Throttles releases: mReleaseFormTime is set only when releaseForms walked a non-empty
        // set of forms, so a stop within ABILITY_FORM_RELEASE_LATEST_TIMER of that moment posts
        // nothing. Otherwise the release is posted to the helper handler 60000 ms later, which
        // gives a quick resume the time to cancel it in RestoreTask. mReleaseFormTime starts at 0,
        // so the first check compares the timer against the time since boot.
        if (diffTime < RoPropConstant.ABILITY_FORM_RELEASE_LATEST_TIMER) {
            Logger.info(TAG, "releaseFormsOnStop return Within 3 minutes of last release!");
            return;
        }

        // release form after some time.
        Executors.FA_HELPER_EXECUTOR.getHandler().postDelayed(mReleaseFormRunnable, 60000L);
    }

    /**
     * restore forms when launcher is resume
     */
    public void restoreFormsWithUiRefreshTask() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        // RestoreTask is queued through the launcher's UI task mechanism for this workspace
        // instead of running here; its run method does the cancel-and-repost on the helper
        // handler.
        launcher.runUiTask(workspace, new RestoreTask());
    }

    /**
     * restore forms when ui is charge, for example: dark mode.
     */
    public void restoreFormsOnUiNightModeChanged() {
        // Re-acquires only forms whose released flag is set, so forms that releaseForms never
        // released are left alone when the UI mode changes.
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            AbilityFormHost abilityFormHost = getAbilityFormHost();
            if (abilityFormHost == null) {
                return;
            }

            ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> views = abilityFormHost.getViews();
            if (views.isEmpty()) {
                Logger.info(TAG, "releaseForms there is no abilityForm in launcher screens.");
                return;
            }
            Set<LauncherAbilityFormInfo> formInfos = views.keySet();
            for (LauncherAbilityFormInfo launcherAbilityFormInfo : formInfos) {
                if (launcherAbilityFormInfo != null && launcherAbilityFormInfo.getFormReleased()) {
                    abilityFormHost.acquiredFormInfoSync(launcherAbilityFormInfo, true);
                }
            }
        });
    }

    // release js forms which are not released yet.
    private void releaseForms() {
        AbilityFormHost abilityFormHost = getAbilityFormHost();
        if (abilityFormHost == null) {
            return;
        }

        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> views = abilityFormHost.getViews();
        if (views.isEmpty()) {
            Logger.info(TAG, "releaseForms there is no abilityForm in launcher screens.");
            return;
        }

        // Stamped before the loop, even when no form qualifies, so the throttle in
        // releaseFormsOnStop counts from any release pass over a non-empty host.
        mReleaseFormTime = SystemClock.elapsedRealtime();
        Set<LauncherAbilityFormInfo> formInfos = views.keySet();
        for (LauncherAbilityFormInfo info : formInfos) {
            // Only JS forms that are not yet released and are not matched by the suggestion
            // parent/child check in AbilityFormUtil are released. Setting the released flag
            // afterwards keeps a later pass from releasing the same form twice and marks the form
            // for restoreFormsOnUiNightModeChanged.
            if (info != null && info.isJsForm() && !AbilityFormUtil.isCeliaSuggestionParentOrChildForm(info)
                    && !info.getFormReleased()) {
                AbilityFormUtil.releaseFormView(info.getFormId());
                info.setFormReleased(true);
            }
        }
    }

    // restore forms on and near the given screen.
    private void restoreForms(int screenIndex) {
        // An index of -1, as passed by mRestoreFormRunnable, makes getRestoreList use the
        // launcher's current workspace screen.
        restoreAbilityFormWithAbilityFormList(getRestoreList(screenIndex));
    }

    // restore ability forms which in the restoreList.
    private void restoreAbilityFormWithAbilityFormList(List<LauncherAbilityFormInfo> restoreList) {
        if (restoreList.isEmpty()) {
            Logger.warn(TAG, "restoreAbilityFormWithAbilityFormList restoreList isEmpty !");
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "restoreAbilityFormWithAbilityFormList launcher is null !");
            return;
        }

        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            Logger.warn(TAG, "restoreAbilityFormWithAbilityFormList host is null !");
            return;
        }

        // Null entries are skipped one at a time; every other entry is acquired synchronously in
        // list order, so forms of the target screen, which getRestoreList adds first, are acquired
        // before their neighbours.
        for (LauncherAbilityFormInfo launcherAbilityFormInfo : restoreList) {
            if (launcherAbilityFormInfo == null) {
                Logger.warn(TAG, "restoreAbilityFormWithAbilityFormList info is null !");
                continue;
            }
            abilityFormHost.acquiredFormInfoSync(launcherAbilityFormInfo, true);
        }
    }

    /**
     * Gets restore list.
     *
     * @param screenIndex 0: first screen, 1 : second screen
     * @return restore list (ability forms)
     */
    // screenIndex: the restore screen index -1 : currentScreen, 0: first screen, 1 : second screen
    private List<LauncherAbilityFormInfo> getRestoreList(int screenIndex) {
        // Each early return below yields this empty list, which
        // restoreAbilityFormWithAbilityFormList treats as nothing to do.
        final int capacity = 32;
        ArrayList<LauncherAbilityFormInfo> restoreList = new ArrayList<>(capacity);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return restoreList;
        }

        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return restoreList;
        }

        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> views = abilityFormHost.getViews();
        if (views.isEmpty()) {
            return restoreList;
        }

        GridPagedWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return restoreList;
        }

        // The host's forms grouped into lists keyed by screen id; a screen with no forms has no
        // entry, and addAllNoEmptyList tolerates that.
        Map<Long, List<LauncherAbilityFormInfo>> screenFormList = AbilityFormUtil.getScreenFormList(views, true);

        if (screenIndex == -1) {
            screenIndex = launcher.getCurrentWorkspaceScreen();
        }

        // Highest screen position, taken from the background screen order; 0 means there is a
        // single screen, so only the target screen is restored.
        int endIndex = LauncherModel.getBgScreenOrder().size() - 1;
        addScreenIdRestoreForms(restoreList, workspace.getScreenIdByIndexAdaptRtl(screenIndex), screenFormList);
        // Setting ABILITY_RESTORE_SCREENS to 0 also limits the restore to the target screen.
        if (endIndex == 0 || RoPropConstant.ABILITY_RESTORE_SCREENS == 0) {
            return restoreList;
        }

        int rightIndex = screenIndex + 1;
        int leftIndex = screenIndex - 1;

        // add forms near the currentScreen.
        while (rightIndex <= endIndex || leftIndex >= 0) {
            // Both cursors move one step per pass, so their distances from screenIndex stay equal
            // and this breaks once that distance passes ABILITY_RESTORE_SCREENS. Example with
            // screenIndex 2, endIndex 5 and ABILITY_RESTORE_SCREENS 1: screen 2 was already added,
            // the first pass adds screen 3 and then screen 1, and the second pass, at distance 2,
            // breaks. Near an edge only the side still in range adds anything.
            if ((rightIndex - screenIndex) > RoPropConstant.ABILITY_RESTORE_SCREENS
                    && (screenIndex - leftIndex) > RoPropConstant.ABILITY_RESTORE_SCREENS) {
                break;
            }

            // The right neighbour goes before the left one at each distance, giving the order
            // target, right 1, left 1, right 2, left 2 and so on.
            if (rightIndex <= endIndex
                    && (rightIndex - screenIndex) <= RoPropConstant.ABILITY_RESTORE_SCREENS) {
                addScreenIdRestoreForms(restoreList, workspace.getScreenIdByIndexAdaptRtl(rightIndex),
                    screenFormList);
            }

            if (leftIndex >= 0
                    && (screenIndex - leftIndex) <= RoPropConstant.ABILITY_RESTORE_SCREENS) {
                addScreenIdRestoreForms(restoreList, workspace.getScreenIdByIndexAdaptRtl(leftIndex),
                    screenFormList);
            }

            rightIndex++;
            leftIndex--;
        }
        return restoreList;
    }

    // add forms and forms in stack in screen to restoreList
    private void addScreenIdRestoreForms(List<LauncherAbilityFormInfo> restoreList, long screenId,
            Map<Long, List<LauncherAbilityFormInfo>> screenFormList) {
        // The screen's plain forms come first, then forms held in combinations and stacks placed
        // on the same screen.
        addAllNoEmptyList(restoreList, screenFormList.get(screenId));
        addStackAndCombinationRestoreForms(restoreList, screenId);
    }

    // add forms in stack in screen to restoreList
    private void addStackAndCombinationRestoreForms(List<LauncherAbilityFormInfo> restoreList, long screenId) {
        // Combinations are matched by screen id by scanning every entry of LauncherModel's map;
        // only the child forms each combination reports as needing a restore are added.
        Map<Long, FormCombinationInfo> formCombinationInfoMap = LauncherModel.getFormCombinations();
        if (formCombinationInfoMap != null && !formCombinationInfoMap.isEmpty()) {
            Collection<FormCombinationInfo> formCombinationInfos = formCombinationInfoMap.values();
            for (FormCombinationInfo formCombinationInfo : formCombinationInfos) {
                if (formCombinationInfo == null || formCombinationInfo.getScreenId() != screenId) {
                    continue;
                }
                // combinations in containers of type -105 are not restored here
                if (formCombinationInfo.getContainerType() == -105) {
                    continue;
                }

                addAllNoEmptyList(restoreList, formCombinationInfo.getNeedRestoreChildForm());
            }
        }

        // Stacks are matched the same way, adding the forms that each stack reports through
        // getRestoreFormInfos.
        Map<Long, FormStackInfo> formStackInfoMap = LauncherModel.getAbilityFormStacks();
        if (formStackInfoMap != null && !formStackInfoMap.isEmpty()) {
            Collection<FormStackInfo> formStackInfos = formStackInfoMap.values();
            for (FormStackInfo formStackInfo : formStackInfos) {
                if (formStackInfo == null || formStackInfo.getScreenId() != screenId) {
                    continue;
                }

                addAllNoEmptyList(restoreList, formStackInfo.getRestoreFormInfos());
            }
        }
    }

    // add not empty list to restoreList.
    private void addAllNoEmptyList(List<LauncherAbilityFormInfo> restoreList, List<LauncherAbilityFormInfo> list) {
        // A null or empty source list adds nothing, so a screen missing from screenFormList needs
        // no separate check.
        if (restoreList == null || CollectionUtil.isListEmpty(list)) {
            return;
        }
        restoreList.addAll(list);
    }

    // get host to get the ability form list.
    private AbilityFormHost getAbilityFormHost() {
        // Returns null when there is no launcher, which each caller treats as nothing to release
        // or restore.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return null;
        }
        return launcher.getAbilityFormHost();
    }

    private static class SingletonHolder {
        private static final AbilityReleaseAndRestoreUtil INSTANCE = new AbilityReleaseAndRestoreUtil();
    }

    /**
     * Ui refresh task.
     */
    public class RestoreTask implements IUiRefreshTask {
        @Override
        public void run() {
            Logger.info(TAG, "restoreFormsOnResume");
            // Cancelling mReleaseFormRunnable stops a release still waiting from
            // releaseFormsOnStop. Cancelling mRestoreFormRunnable keeps repeated resumes from
            // stacking restores, so only one restore is pending.
            Handler handler = Executors.FA_HELPER_EXECUTOR.getHandler();
            handler.removeCallbacks(mReleaseFormRunnable);
            handler.removeCallbacks(mRestoreFormRunnable);

            // restore task has delay some time, after the ui is resume completely.
            handler.postDelayed(mRestoreFormRunnable, RoPropConstant.ABILITY_FORM_RESTORE_ACQUIRE_TIME);
        }
    }
}
