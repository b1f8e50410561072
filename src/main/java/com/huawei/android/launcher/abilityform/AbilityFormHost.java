/*
 * Keeps the launcher's side of hosted ability forms. It maps each form's info object to the
 * FormWrapper it holds: mViews for most forms, and a second map for forms whose intent carries the
 * form_on_mgr_sheet extra. It acquires forms and previews through AbilityFormUtil, and deletes or
 * releases them when views go away, packages change or the activity lifecycle moves on. Form
 * service calls run on Executors.FA_HELPER_EXECUTOR, view work runs on the main thread through
 * mUpdateHandler, runOnUiThread or MAIN_EXECUTOR, and title lookups run on THREAD_POOL_EXECUTOR.
 * The lifecycle callbacks tie these together: onStop may release forms and schedules a
 * leaked-child check that onResume cancels, while onResume re-requests the ids queued in
 * mRetryRequestForms. Info type 2 marks a child form throughout, and child forms are counted and
 * released apart from top-level forms.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridLayout;

import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.callback.FormAcquiredCallback;
import com.huawei.android.launcher.abilityform.composite.core.NotifySuggestionWhenPopCommendExecuteManager;
import com.huawei.android.launcher.abilityform.composite.core.RefreshDataCache;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.abilityform.utils.AbilityFormCustomizeParamsUtils;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.quickstep.util.Preconditions;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.external.LogPowerUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Manager AbilityForm on Launcher side
 */
public class AbilityFormHost implements ActivityFollower {
    private static final String TAG = "AbilityFormHost ";

    /**
     * Held forms, keyed by their launcher info. An entry exists from refreshView or
     * updateFormWrapper until one of the removal methods drops it, and most delete and release
     * paths read the form id from the wrapper stored here. ConcurrentHashMap lets the check task,
     * the executors and the main thread iterate and remove entries without a
     * ConcurrentModificationException. It rejects null keys, so get or remove with a null info
     * throws NullPointerException.
     */
    private final ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> mViews = new ConcurrentHashMap<>(8);

    /**
     * Forms whose intent carries form_on_mgr_sheet equal to 1. refreshView puts them here instead
     * of in mViews, addFormOnManager reuses them, and deleteAbilityInSheet is the only method here
     * that removes entries.
     */
    private final ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> mWeatherWidgetFormView =
        new ConcurrentHashMap<>(8);

    /**
     * Form ids to request again on the next onResume. checkAndRequestForm drains this list,
     * getRequestForms hands out this same instance, and deleteForms and releaseForms clear it. The
     * copy-on-write list lets a snapshot be taken while other threads add ids.
     */
    private final CopyOnWriteArrayList<Long> mRetryRequestForms = new CopyOnWriteArrayList<>();

    /**
     * Guards refreshView's read of the previously held wrapper together with the put that replaces
     * it, so the comparison and the update happen as one step for every holder of this lock.
     */
    private final Object mLock = new Object();

    /**
     * Scheduled by onStop three minutes out and cancelled by onResume, onStop and onDestroy, so it
     * runs only when the launcher stays stopped that long. It collects held child forms whose host
     * view is no longer inside an attached grid and removes them with isDelete true. That deletes
     * their form ids on the FA helper executor, drops them from mViews and clears their host view
     * links.
     */
    private final Runnable mXiaoYiChildFormCheckTask = () -> {
        List<LauncherAbilityFormInfo> nullParentInfo = mViews.keySet().stream()
                .filter(this::isChildFormNotExist).collect(Collectors.toList());
        // Nothing leaked: no log line and no removal call.
        if (nullParentInfo.isEmpty()) {
            return;
        }
        Logger.err(TAG, String.format(Locale.ENGLISH, "ChildFormCheckTask: memory leak,"
            + " release child form with size %d!", nullParentInfo.size()));
        onAbilityHostViewRemoved(nullParentInfo, true);
    };

    /**
     * Bound to the main looper, so runnables posted by postEventToUpdateHandler and refreshView
     * run on the UI thread in posting order.
     */
    private Handler mUpdateHandler = new Handler(Looper.getMainLooper());

    /**
     * A child form counts as leaked when its host view is missing, has no parent, has a parent
     * that is not a GridLayout, or sits in a GridLayout that itself has no parent. Null and
     * non-child infos return false, so the check task never touches top-level forms. Example: for
     * a child form whose grid was detached from its stack, the parent is a GridLayout whose
     * getParent() is null, so the result is true.
     */
    private boolean isChildFormNotExist(LauncherAbilityFormInfo info) {
        // info type 2 is a child form
        if (info == null || info.getInfoType() != 2) {
            return false;
        }
        // info is non-null here, so Optional.of does not throw; a null host view or a null parent
        // collapses to null through map.
        ViewParent parent = Optional.of(info).map(LauncherAbilityFormInfo::getAbilityFormHostView)
            .map(View::getParent).orElse(null);
        if (!(parent instanceof GridLayout)) {
            return true;
        }
        return ((GridLayout) parent).getParent() == null;
    }

    /**
     * Post an event to be handled on the main thread.
     *
     * @param toDo A pointer to Runnable object which is to be executed later.
     */
    public void postEventToUpdateHandler(Runnable toDo) {
        // A null runnable is ignored and nothing is posted.
        if (toDo == null) {
            return;
        }
        mUpdateHandler.post(toDo);
    }

    @Override
    public void onCreate(Context context) {
        // The registration made here is paired with the unregister call in onDestroy.
        AddAbilityFormRegister.getInstance().register();
    }

    @Override
    public void onStart() {
        Logger.verbose(TAG, " ability form view onStart");
    }

    @Override
    public void onResume() {
        Logger.info(TAG, String.format(Locale.ENGLISH, " ability form view size:%d", mViews.size()));
        // Order on resume: forms are first told they are visible, then queued retry ids are
        // re-requested, then released forms are restored, and last any pending leaked-child check
        // from onStop is cancelled.
        AbilityFormViewRefreshUtils.getInstance().notifyAbilityFormsVisible();
        checkAndRequestForm();
        AbilityReleaseAndRestoreUtil.getInstance().restoreFormsWithUiRefreshTask();
        ExecutorsEx.EXTERNAL_HELPER_EXECUTOR.cancelDelayed(mXiaoYiChildFormCheckTask);
    }

    /**
     * Takes a snapshot of the retry list and clears the list before scheduling, so ids added after
     * the snapshot stay queued for the next resume. After a 1000 ms delay on the FA helper
     * executor, the snapshot ids are marked visible, their updates are enabled, and each one is
     * requested again with the recreate extra set to true. An empty list returns without
     * scheduling anything.
     */
    private void checkAndRequestForm() {
        if (mRetryRequestForms.isEmpty()) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "checkAndRequestForm size = %d", mRetryRequestForms.size()));
        List<Long> formIdList = new ArrayList<>(mRetryRequestForms);
        mRetryRequestForms.clear();
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            AbilityFormUtil.notifyFormsVisible(formIdList, true);
            AbilityFormUtil.notifyFormsUpdateEnabled(formIdList, true);
            // One Intent is shared by every request in the loop; it carries only the recreate
            // flag.
            Intent recreateIntent = new Intent();
            recreateIntent.putExtra("ohos.extra.param.key.recreate", true);
            for (Long formId : formIdList) {
                AbilityFormUtil.requestForm(formId, recreateIntent);
            }
        }, 1000L);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On a configuration change the forms are refreshed first, and then every held host view
        // drops its blur background.
        AbilityFormViewRefreshUtils.getInstance().refreshFormsOnConfigurationChanged();
        releaseBlurBackground();
    }

    @Override
    public void onStop() {
        // Form updates are disabled before any release. Forms are released only when
        // AbilityFormUtil.isSupportReleaseForm() reports support and more than the minimum number
        // of top-level forms is held.
        AbilityFormViewRefreshUtils.getInstance().disableFormUpdateOnStop();
        if (AbilityFormUtil.isSupportReleaseForm() && isFormReleaseNumberSatisfied()) {
            AbilityReleaseAndRestoreUtil.getInstance().releaseFormsOnStop();
        }
        // Cancelling before rescheduling keeps at most one check pending, even after repeated
        // stops.
        ExecutorsEx.EXTERNAL_HELPER_EXECUTOR.cancelDelayed(mXiaoYiChildFormCheckTask);
        // check for leaked child forms after three minutes
        ExecutorsEx.EXTERNAL_HELPER_EXECUTOR
                .execute(mXiaoYiChildFormCheckTask, 180000L);
    }

    /**
     * Check dynamic cards can be released
     *
     * @return Whether the number of released cards is satisfied
     */
    public boolean isFormReleaseNumberSatisfied() {
        // Counts held forms that are not child forms (type 2) and requires strictly more than
        // RoPropConstant.ABILITY_FORM_RELEASE_FORM_MIN_NUMBER. Example: with a minimum of 4,
        // holding 5 top-level forms and 3 child forms gives 5 > 4, so true. Holding exactly 4
        // top-level forms gives false, however many child forms there are.
        return mViews.keySet().stream().filter(current -> current != null
            && current.getInfoType() != 2)
            .count() > RoPropConstant.ABILITY_FORM_RELEASE_FORM_MIN_NUMBER;
    }

    @Override
    public void onDestroy(Context context) {
        // Teardown order: unregister, drop pending executor work, then post releaseForms to the
        // model handler so the release runs on that thread after this callback returns, and last
        // clear the refresh command cache.
        AddAbilityFormRegister.getInstance().unregister();
        removeExecutorRunnable();
        LauncherModel.getHandler().post(this::releaseForms);
        RefreshDataCache.getInstance().clearRefreshCmdsMap();
    }

    /**
     * Besides the leaked-child check, this clears every pending callback and message on the
     * handler that FA_HELPER_EXECUTOR exposes; the null token matches all of them.
     */
    private void removeExecutorRunnable() {
        ExecutorsEx.EXTERNAL_HELPER_EXECUTOR.cancelDelayed(mXiaoYiChildFormCheckTask);
        Executors.FA_HELPER_EXECUTOR.getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * delete forms
     */
    public void deleteForms() {
        // Deletes, rather than releases, every held form including child forms, then empties
        // mViews and the retry list. The ids are collected and the map is cleared on this thread,
        // while the service calls run later on the FA helper executor. mWeatherWidgetFormView is
        // left as it is.
        Logger.info(TAG, "deleteForms start:");
        List<Long> formIds = new ArrayList<>(32);
        for (FormWrapper form : mViews.values()) {
            formIds.add(form.getFormId());
        }
        deleteOrReleaseForms(formIds, true);
        mViews.clear();
        mRetryRequestForms.clear();
        Logger.info(TAG, "deleteForms end.");
    }

    /**
     * Release all hosted instances.
     */
    public void releaseForms() {
        // Passes the live key set of mViews. releaseForms(Set) removes each entry while iterating
        // it, which ConcurrentHashMap allows, and the clear afterwards also drops entries added in
        // the meantime.
        Logger.info(TAG, "releaseOrDeleteForms start:");
        Set<LauncherAbilityFormInfo> formInfoList = mViews.keySet();
        releaseForms(formInfoList);
        mViews.clear();
        mRetryRequestForms.clear();
        Logger.info(TAG, "releaseForms end.");
    }

    /**
     * Release instances of dynamic cards.
     *
     * @param formInfoList Set of dynamic card information.
     */
    public void releaseForms(Set<LauncherAbilityFormInfo> formInfoList) {
        // Splits the given infos by type: top-level forms are released with isUserAction set to
        // true, while child forms (type 2) are deleted outright. Each info is removed from mViews
        // whether or not it was held, and its id comes from the info rather than from a wrapper.
        // Null entries are skipped, and a null set only logs a warning.
        if (formInfoList == null) {
            Logger.warn(TAG, "releaseForms fail for null param");
            return;
        }

        Logger.info(TAG, "releaseForms begin");
        List<Long> formIds = new ArrayList<>(32);
        List<Long> childFormIds = new ArrayList<>(32);

        for (LauncherAbilityFormInfo formInfo : formInfoList) {
            if (formInfo == null) {
                continue;
            }
            if (formInfo.getInfoType() == 2) {
                childFormIds.add(formInfo.getFormId());
            } else {
                formIds.add(formInfo.getFormId());
            }
            mViews.remove(formInfo);
        }
        // Two separate tasks are queued on the FA helper executor, releases first and then child
        // deletions; an empty list queues nothing.
        deleteOrReleaseForms(formIds, false, true);
        deleteOrReleaseForms(childFormIds, true);
        Logger.info(TAG, "releaseForms to end.");
    }

    /**
     * Update held form view information.
     *
     * @param info Dynamic card information container.
     * @param formWrapper Dynamic card instance.
     */
    public void updateFormWrapper(LauncherAbilityFormInfo info, FormWrapper formWrapper) {
        // Replaces any wrapper already held for the same info. Unlike refreshView, this touches no
        // view and takes no lock.
        if (info == null || formWrapper == null) {
            return;
        }
        mViews.put(info, formWrapper);
    }

    /**
     * Delete dynamic cards when removed in clicking mode.
     *
     * @param launcher a pointer of Launcher
     * @param launcherAbilityFormInfo Dynamic card information
     */
    public void deleteAbilityFormByClick(Launcher launcher, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // Unlike the drag path, this path requires a workspace. It removes the form from the
        // workspace with animation, after the scene type update and the report.
        if (launcher == null || launcherAbilityFormInfo == null
                || launcher.getWorkspace() == null) {
            Logger.warn(TAG, "deleteAbilityFormByClick. Null param.");
            return;
        }

        // update the sceneType before delete and report.
        checkToUpdateSceneType(launcherAbilityFormInfo);
        reportDeleteAbilityFormByClick(launcher, launcherAbilityFormInfo);
        // remove dynamic card from Workspace and delete record from database.
        deleteAbilityFormByClickWithAnimation(launcher, launcherAbilityFormInfo, true);

        Logger.info(TAG, "deleteAbilityForm from Workspace by clicking remove.");
    }

    /**
     * Finds the form's enclosing stack from its host view. When the form is not in an
     * AbilityFormStackGroup, or the group has no stack view, nothing changes.
     */
    private void checkToUpdateSceneType(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // update the sceneType of the enclosing form stack, if any.
        View view = AbilityFormUtil.findParentAbilityFormStack(launcherAbilityFormInfo.getAbilityFormHostView());
        if (view instanceof AbilityFormStackGroup) {
            AbilityFormStackView stackView = ((AbilityFormStackGroup) view).getFormStackView();
            if (stackView != null) {
                stackView.checkToUpdateSceneType(launcherAbilityFormInfo);
            }
        }
    }

    /**
     * Delete dynamic cards when remove in clicking mode.
     *
     * @param launcher a pointer of Launcher
     * @param launcherAbilityFormInfo Dynamic card information
     * @param needAnim Whether there is animation
     */
    public void deleteAbilityFormByClickWithAnimation(Launcher launcher,
                                                      LauncherAbilityFormInfo launcherAbilityFormInfo,
                                                      boolean needAnim) {
        // Deletes with isDeleteInWorkspace true, so the form leaves through the workspace, with or
        // without animation, rather than through launcher.removeAbilityFormView.
        if (null == launcher || null == launcherAbilityFormInfo || null == launcher.getWorkspace()) {
            Logger.warn(TAG, "deleteAbilityFormByClickWithAnimation. Null param.");
            return;
        }

        // delete dynamic card from Workspace and delete record from database.
        deleteAbilityFormInfo(launcher, launcherAbilityFormInfo, needAnim, true);
        Logger.info(TAG, "deleteAbilityFormByClickWithAnimation from Workspace by clicking remove.");
    }

    /**
     * Delete dynamic cards when dragged.
     *
     * @param launcher Launcher pointer
     * @param launcherAbilityFormInfo Dynamic card information
     */
    public void deleteAbilityFormByDrag(Launcher launcher, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // No workspace check is needed here. The drag path passes isDeleteInWorkspace false, so
        // the view is removed through launcher.removeAbilityFormView without animation, and the
        // database record is deleted.
        if (null == launcher || null == launcherAbilityFormInfo) {
            Logger.warn(TAG, "deleteAbilityFormByDrag. Null param.");
            return;
        }

        // delete dynamic card from Launcher and delete record from database.
        deleteAbilityFormInfo(launcher, launcherAbilityFormInfo, false, false);
    }

    /**
     * All the work runs in one UI-thread task, so the view removal and the database delete keep
     * that order. The workspace branch applies the animation flag and, for containers below zero,
     * also prunes blank screens. If isDeleteInWorkspace is false or the workspace is missing, the
     * launcher removes the view instead. The record is deleted from the database in both branches,
     * while mViews and the form service are not touched here.
     */
    private void deleteAbilityFormInfo(Launcher launcher, LauncherAbilityFormInfo launcherAbilityFormInfo,
                                       boolean nedAnim, boolean isDeleteInWorkspace) {
        if (null == launcher || null == launcherAbilityFormInfo) {
            Logger.warn(TAG, "deleteAbilityFormInfo. Null param.");
            return;
        }

        // remove dynamic card from Launcher and delete record from database.
        launcher.runOnUiThread(() -> {
            Workspace workspace = launcher.getWorkspace();
            if (isDeleteInWorkspace && workspace != null) {
                workspace.removeAbilityForm(launcherAbilityFormInfo, nedAnim);
                if (launcherAbilityFormInfo.getContainer() < 0) {
                    // remove screens left empty by the removal.
                    workspace.findAndRemoveBlankScreens();
                }
            } else {
                launcher.removeAbilityFormView(launcherAbilityFormInfo);
            }
            ModelWriter.deleteItemFromDatabase(launcher, launcherAbilityFormInfo);
        });
    }

    /**
     * With no target component, the report is skipped after a warning.
     */
    private void reportDeleteAbilityFormByClick(Launcher launcher, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (null == launcher || null == launcherAbilityFormInfo) {
            Logger.warn(TAG, "reportDeleteAbilityFormByClick. Null param.");
            return;
        }

        if (launcherAbilityFormInfo.getTargetComponent() == null) {
            Logger.warn(TAG, "reportDeleteAbilityFormByClick. component is null.");
            return;
        }

        // report remove dynamic card from desktop in clicking mode.
        AbilityFormReporterUtil.reportRemoveAbilityFormByClick(launcher, launcherAbilityFormInfo);
    }

    /**
     * delete suggestion child forms
     */
    public void deleteSuggestionChildAbilityForm() {
        // Queues one delete task per held child form. The entries stay in mViews and no view is
        // touched.
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : mViews.entrySet()) {
            LauncherAbilityFormInfo formInfo = entry.getKey();
            if (formInfo == null || formInfo.getInfoType() != 2) {
                continue;
            }
            Executors.FA_HELPER_EXECUTOR.execute(() -> {
                AbilityFormUtil.deleteForms(entry.getValue().getFormId());
            });
        }
    }

    /**
     * Release the blur background.
     */
    public void releaseBlurBackground() {
        // Only host views still linked from their infos are affected; infos whose host view was
        // cleared are skipped.
        for (LauncherAbilityFormInfo info : mViews.keySet()) {
            AbilityFormHostView hostView = info.getAbilityFormHostView();
            if (hostView == null) {
                continue;
            }
            hostView.releaseBlurBackground();
        }
    }

    /**
     * handleAbilityFormOverlayChanges
     *
     * @param packageName target package
     */
    public void handleAbilityFormOverlayChanges(String packageName) {
        // A null or empty package name returns at once.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "handleAbilityFormOverlayChanges packageName = %s",
            packageName));

        // The title lookup runs on the thread pool, and each matching form's title is set on the
        // main executor, but only when it differs from the current title. A form matches when the
        // package equals either its bundle name or its info package name. If the lookup yields no
        // title, no form changes.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            CharSequence newTitle = AppNameCache.getSupportAbilityFormAppName(packageName);
            if (TextUtils.isEmpty(newTitle)) {
                return;
            }

            for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : mViews.entrySet()) {
                LauncherAbilityFormInfo info = entry.getKey();
                boolean isPackageEquals = packageName.equals(info.getBundleName())
                    || packageName.equals(info.getInfoPackageName());
                if (isPackageEquals && !TextUtils.equals(newTitle, info.getTitle())) {
                    Executors.MAIN_EXECUTOR.execute(() -> info.setTitle(newTitle));
                }
            }
        }, "AbilityFormHost.handleAbilityFormOverlayChanges"));

    }

    /**
     * delete the suggestion form combination group.
     *
     * @param launcher launcher
     * @param formCombinationInfo group information
     * @param isDeleteInWorkspace isDeleteInWorkspace flag
     */
    public void deleteFormCombinationGroup(Launcher launcher, FormCombinationInfo formCombinationInfo,
                                           boolean isDeleteInWorkspace) {
        // The group view is removed on the UI thread. The workspace tries first, and if there is
        // no workspace or the workspace reports false, the launcher removes the combination
        // instead. The group's own record and then each child record are deleted from the
        // database; held forms in mViews are left as they are.
        if (null == launcher || null == formCombinationInfo) {
            Logger.warn(TAG, "deleteFormCombinationGroup. Null param.");
            return;
        }

        launcher.runOnUiThread(() -> {
            Workspace workspace = launcher.getWorkspace();
            if (workspace == null || !workspace.removeAbilityFormCombination(formCombinationInfo,
                isDeleteInWorkspace)) {
                launcher.removeAbilityFormCombination(formCombinationInfo);
            }
            ModelWriter.deleteItemFromDatabase(launcher, formCombinationInfo);
            List<ItemInfo> childList = formCombinationInfo.getChildList();
            for (ItemInfo childInfo : childList) {
                ModelWriter.deleteItemFromDatabase(launcher, childInfo);
            }
        });
    }

    /**
     * get request forms
     *
     * @return request forms
     */
    public CopyOnWriteArrayList<Long> getRequestForms() {
        // Returns the live list, not a copy, so ids added through it are re-requested at the next
        // onResume.
        return mRetryRequestForms;
    }

    /**
     * get instance of current views
     *
     * @return mViews
     */
    public ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> getViews() {
        // Returns the live map, so changes made through it affect every method here.
        return mViews;
    }

    /**
     * Handle view removing events.
     *
     * @param launcherAbilityFormInfo The removed form information.
     * @param isDelete Whether to delete operation.
     */
    public void onAbilityHostViewRemoved(LauncherAbilityFormInfo launcherAbilityFormInfo, boolean isDelete) {
        // Delegates with isUserAction false, so a hide through this overload makes no TalkBack
        // announcement.
        onAbilityHostViewRemoved(launcherAbilityFormInfo, isDelete, false);
    }

    /**
     * The method for delete dynamic card.
     *
     * @param launcherAbilityFormInfo The ability form information to delete.
     */
    public void deleteDirtyAbilityFormView(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // Uses animation only when the info's scene type is 1; the form is removed through the
        // workspace path and its record is deleted.
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcherAbilityFormInfo != null) {
            deleteAbilityFormInfo(launcher, launcherAbilityFormInfo,
                launcherAbilityFormInfo.getSceneType() == 1, true);
        }
    }

    /**
     * The method for delete dynamic card.
     *
     * @param launcherAbilityFormInfo The ability form information to delete.
     * @param useAnimation Whether use animation for remove form view
     */
    public void deleteDirtyAbilityFormView(LauncherAbilityFormInfo launcherAbilityFormInfo,
                                           boolean useAnimation) {
        // Same workspace-path deletion, with the caller choosing whether to animate.
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcherAbilityFormInfo != null) {
            deleteAbilityFormInfo(launcher, launcherAbilityFormInfo, useAnimation, true);
        }
    }

    /**
     * Handle view removing events.
     *
     * @param launcherAbilityFormInfo The removed form information.
     * @param isDelete Whether to delete operation.
     * @param isUserAction it is hideform user action
     */
    public void onAbilityHostViewRemoved(final LauncherAbilityFormInfo launcherAbilityFormInfo, boolean isDelete,
        boolean isUserAction) {
        // Suggestion bookkeeping runs for any non-null info, even one that is not held. Everything
        // after it happens only when mViews holds a wrapper: the wrapper's form id is deleted or
        // released on the FA helper executor, the entry is dropped, the open folder's background
        // is made transparent, and a power log is pushed. Unlike the list overload, this leaves
        // the info's host view link in place.
        if (launcherAbilityFormInfo == null) {
            return;
        }
        NotifySuggestionWhenPopCommendExecuteManager.getInstance()
            .handleEventWhenDeleteSuggestion(launcherAbilityFormInfo);
        Logger.info(TAG, String.format(Locale.ENGLISH, "onAbilityHostViewRemoved:%s", launcherAbilityFormInfo));
        FormWrapper formWrapper = mViews.get(launcherAbilityFormInfo);
        if (formWrapper == null) {
            return;
        }
        long formId = formWrapper.getFormId();
        List<Long> formIds = new ArrayList<>(1);
        formIds.add(formId);
        deleteOrReleaseForms(formIds, isDelete, isUserAction);
        mViews.remove(launcherAbilityFormInfo);
        hideFolderShade();
        // Example: isDelete false with isUserAction true is the hide case that announces; a
        // delete, or a hide the user did not start, stays silent.
        if (!isDelete && isUserAction) {
            handleFormHideTalkBack();
        }
        LogPowerUtils.pushLogPower(2);
    }

    /**
     * Handle view removing events.
     *
     * @param launcherAbilityFormInfoList The removed ability form information.
     * @param isDelete Whether to delete operation.
     */
    public void onAbilityHostViewRemoved(List<LauncherAbilityFormInfo> launcherAbilityFormInfoList,
                                         boolean isDelete) {
        // Batch removal: each held info is dropped from mViews and loses its host view link, then
        // all ids go to one delete or release task with isUserAction false. Infos that are not
        // held are skipped, and no folder shade, TalkBack or power log step runs.
        if (launcherAbilityFormInfoList == null || launcherAbilityFormInfoList.size() == 0) {
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "onAbilityHostViewRemoved:%s", launcherAbilityFormInfoList));
        List<Long> formIds = new ArrayList<>(32);
        for (LauncherAbilityFormInfo launcherAbilityFormInfo : launcherAbilityFormInfoList) {
            FormWrapper formWrapper = mViews.get(launcherAbilityFormInfo);
            if (formWrapper == null) {
                continue;
            }
            formIds.add(formWrapper.getFormId());
            mViews.remove(launcherAbilityFormInfo);
            launcherAbilityFormInfo.setAbilityFormHostView(null);
        }
        deleteOrReleaseForms(formIds, isDelete);
    }

    /**
     * Sets the open folder's background alpha to 0; a missing launcher, workspace, folder or
     * drawable ends the call without effect.
     */
    private void hideFolderShade() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        Folder folder = workspace.getOpenFolder();
        if (folder == null) {
            return;
        }
        Drawable backGroundDrawable = folder.getBackGroundDrawable();
        if (backGroundDrawable != null) {
            backGroundDrawable.setAlpha(0);
        }
    }

    /**
     * Announces the closing only when TalkBack is on, a launcher exists and the full form sheet is
     * not open, then resets the drag layer's accessibility.
     */
    private void handleFormHideTalkBack() {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (launcher.isAbilityFormFullSheetOpen()) {
            return;
        }
        // announce that the contents are closed
        Utilities.sendAccessibilityEvent(launcher.getString(R.string.app_packed_up));
        TalkBackUtils.setDragLayerAccessibility();
    }

    /**
     * The two-argument form passes isUserAction false.
     */
    private void deleteOrReleaseForms(final List<Long> formIds, final boolean isDelete) {
        deleteOrReleaseForms(formIds, isDelete, false);
    }

    /**
     * The task iterates the caller's list later on the FA helper executor without copying it;
     * every caller here builds a fresh list and does not change it afterwards. A null or empty
     * list queues no task. For each id, isDelete selects deleteForms; otherwise releaseForms is
     * called with the user-action flag.
     */
    private void deleteOrReleaseForms(final List<Long> formIds, final boolean isDelete, boolean isUserAction) {
        if (formIds == null || formIds.size() == 0) {
            return;
        }

        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            for (Long formId : formIds) {
                if (isDelete) {
                    AbilityFormUtil.deleteForms(formId);
                } else {
                    AbilityFormUtil.releaseForms(formId, isUserAction);
                }
            }
        });
    }

    /**
     * Delete the form held for the given ability form information;
     * if no form is held, the delete will be ignored.
     *
     * @param launcherAbilityFormInfo The ability form information to delete.
     */
    public void deleteFormInSheet(final LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // The info must not be null, since ConcurrentHashMap.get throws NullPointerException on a
        // null key. A form that is not held is ignored. A held one is removed from mViews and its
        // id is deleted on the FA helper executor, while the info keeps its host view link.
        FormWrapper formWrapper = mViews.get(launcherAbilityFormInfo);
        if (formWrapper == null) {
            return;
        }

        List<Long> formIds = new ArrayList<>(32);
        formWrapper = mViews.get(launcherAbilityFormInfo);
        mViews.remove(launcherAbilityFormInfo);
        formIds.add(formWrapper.getFormId());
        deleteOrReleaseForms(formIds, true);
    }

    /**
     * Delete the held forms of the list except the ignored one, and all weather widget forms.
     *
     * @param launcherAbilityFormList list of all ability forms
     * @param ignoredLauncherAbilityForm The ability to be ignored.
     */
    public void deleteAbilityInSheet(List<LauncherAbilityFormInfo> launcherAbilityFormList,
            final LauncherAbilityFormInfo ignoredLauncherAbilityForm) {
        if (launcherAbilityFormList == null || launcherAbilityFormList.size() == 0) {
            return;
        }

        List<Long> formIds = new ArrayList<>(32);

        // delete form info which is not show in sheet.
        for (LauncherAbilityFormInfo launcherAbilityFormInfo : launcherAbilityFormList) {
            // The ignored info is compared by reference, not with equals. Every other held info in
            // the list is removed and unlinked from its host view; infos that are not held are
            // skipped.
            if (mViews.get(launcherAbilityFormInfo) != null
                    && launcherAbilityFormInfo != ignoredLauncherAbilityForm) {
                formIds.add(mViews.get(launcherAbilityFormInfo).getFormId());
                mViews.remove(launcherAbilityFormInfo);
                launcherAbilityFormInfo.setAbilityFormHostView(null);
            }
        }

        // delete weather widget forms.
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : mWeatherWidgetFormView.entrySet()) {
            // Every form in the manager sheet map is deleted, not only those in the list. Removing
            // form_on_mgr_sheet from the info's intent means a later refreshView(info, hostView)
            // sends the info down the mViews path instead of the manager sheet path.
            formIds.add(entry.getValue().getFormId());
            mWeatherWidgetFormView.remove(entry.getKey());
            Intent intent = entry.getKey().getIntent();
            if (intent != null) {
                intent.removeExtra("ohos.extra.param.key.form_on_mgr_sheet");
                entry.getKey().setIntent(intent);
            }
            entry.getKey().setAbilityFormHostView(null);
        }

        // clear the list.
        launcherAbilityFormList.clear();
        // All ids gathered from the list and from the manager sheet map are deleted in one task on
        // the FA helper executor, after the caller's list has been emptied.
        deleteOrReleaseForms(formIds, true);
    }

    /**
     * change param
     *
     * @param info info
     */
    public void changeParams(LauncherAbilityFormInfo info) {
        // Takes the info off the manager sheet: the form_on_mgr_sheet extra is removed, the form
        // identity extra is set to 0L, and the same intent is stored back. A null info or intent
        // leaves everything unchanged.
        if (info == null) {
            return;
        }

        Intent intent = info.getIntent();
        if (intent == null) {
            return;
        }

        intent.removeExtra("ohos.extra.param.key.form_on_mgr_sheet");
        intent.putExtra("ohos.extra.param.key.form_identity", 0L);
        info.setIntent(intent);
    }

    /**
     * Delete the held child forms of all groups except the ignored one.
     *
     * @param formCombinationInfos formCombinationInfos
     * @param ignoredFormCombinationGroup the group information to be ignored
     */
    public void deleteCombinationAbilityInSheet(List<FormCombinationInfo> formCombinationInfos,
            final FormCombinationInfo ignoredFormCombinationGroup) {
        // The ignored group is compared by reference. Only children that are
        // LauncherAbilityFormInfo and held in mViews are collected. Each is removed from the map
        // and unlinked from its host view, then all ids are deleted in one task.
        if (formCombinationInfos == null || formCombinationInfos.size() == 0) {
            return;
        }

        List<Long> formIds = new ArrayList<>(32);
        for (FormCombinationInfo formCombinationInfo : formCombinationInfos) {
            if (formCombinationInfo == ignoredFormCombinationGroup) {
                continue;
            }
            for (ItemInfo itemInfo : formCombinationInfo.getChildList()) {
                if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
                    continue;
                }
                LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
                // skip forms that are not held.
                if (mViews.get(abilityFormInfo) == null) {
                    continue;
                }
                formIds.add(mViews.get(abilityFormInfo).getFormId());
                mViews.remove(abilityFormInfo);
                abilityFormInfo.setAbilityFormHostView(null);
            }
        }

        deleteOrReleaseForms(formIds, true);
    }

    /**
     * Remove the editing item on the group change event.
     *
     * @param launcherAbilityFormInfo ability form info
     * @param delayTime delay time
     */
    public void onFormCombinationEditItemRemove(LauncherAbilityFormInfo launcherAbilityFormInfo, int delayTime) {
        // A null info throws NullPointerException from ConcurrentHashMap.get, and an info that is
        // not held only logs a warning. A held one leaves mViews and loses its host view link at
        // once, while the service delete waits delayTime on the FA helper executor.
        FormWrapper formWrapper = mViews.get(launcherAbilityFormInfo);
        if (formWrapper == null) {
            Logger.warn(TAG, "form wrapper is null");
            return;
        }

        mViews.remove(launcherAbilityFormInfo);
        launcherAbilityFormInfo.setAbilityFormHostView(null);
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            AbilityFormUtil.deleteForms(formWrapper.getFormId());
        }, delayTime);
    }

    /**
     * Delete all temporary cards.
     */
    public void deleteAllTempCard() {
        // Uses the entry-set iterator's remove, which ConcurrentHashMap supports, so temp cards
        // leave mViews during the scan. Each id comes from the info itself rather than from its
        // wrapper, all ids are deleted in one task, and the host view links stay in place.
        Iterator<ConcurrentHashMap.Entry<LauncherAbilityFormInfo, FormWrapper>> iterator = mViews.entrySet().iterator();
        List<Long> formIds = new ArrayList<>(8);
        while (iterator.hasNext()) {
            LauncherAbilityFormInfo info = iterator.next().getKey();
            if (info.isTempCard()) {
                Logger.info(TAG, "temp card info:" + info);
                iterator.remove();
                formIds.add(info.getFormId());
            }
        }
        deleteOrReleaseForms(formIds, true);
    }

    /**
     * Handle package events.
     *
     * @param updateInfoList Collection of Ability update information
     * @param operation Event category
     */
    public void onPackageChanged(List<AbilityUpdateInfo> updateInfoList, int operation) {
        // Operations 3, 2, 10, 11 and 12 go on to onPackageModified; any other value is only
        // logged.
        if (operation == 3 || operation == 2 || operation == 10
            || operation == 11 || operation == 12) {
            onPackageModified(updateInfoList, operation);
        } else {
            Logger.info(TAG, String.format(Locale.ENGLISH, " un-handled operation:%d", operation));
        }
    }

    /**
     * Processes the updates in order and skips null entries. When modifyAbilityByPackage returns
     * false, this method returns at once, so later updates are skipped and blank screens are not
     * pruned. After a full pass, blank workspace screens are removed on the UI thread unless
     * WisdomLayoutManager reports its layout mode.
     */
    private void onPackageModified(List<AbilityUpdateInfo> updateInfoList, int operation) {
        if (CollectionUtil.isListEmpty(updateInfoList)) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        for (AbilityUpdateInfo info : updateInfoList) {
            if (info == null) {
                continue;
            }
            if (!modifyAbilityByPackage(launcher, operation, info)) {
                return;
            }
        }

        launcher.runOnUiThread(() -> {
            if (launcher.getWorkspace() != null
                && !WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                launcher.getWorkspace().findAndRemoveBlankScreens();
            }
        });
    }

    /**
     * Returns false when the model, its data provider or the update's bundle name is missing, and
     * true after a full pass. A held form is deleted through the workspace path when the operation
     * is an uninstall (3) of its own bundle, or when the provider no longer finds it valid.
     * Otherwise, operations 11 and 12 refresh its name. Any other operation refreshes its deep
     * link, and operation 10 also queues a recreate.
     */
    private boolean modifyAbilityByPackage(Launcher launcher, int operation,
                                           AbilityUpdateInfo info) {
        LauncherModel model = launcher.getModel();
        if (model == null || info == null) {
            Logger.info(TAG, " launcher model not valid or updateInfo is null");
            return false;
        }
        AbilityFormDataProvider abilityFormDataProvider = model.getAbilityFormDataProvider();
        if (abilityFormDataProvider == null) {
            return false;
        }

        String targetPackage = info.getBundleName();
        if (TextUtils.isEmpty(targetPackage)) {
            return false;
        }
        boolean isUninstall = operation == 3;
        boolean overlaysChange = operation == 10;
        boolean appNameUpdated = operation == 12 || operation == 11;
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : mViews.entrySet()) {
            final LauncherAbilityFormInfo ability = entry.getKey();
            if (ability == null) {
                continue;
            }
            boolean isPackagesMatch = targetPackage.equals(ability.getBundleName())
                || targetPackage.equals(ability.getInfoPackageName());
            if (!isPackagesMatch) {
                continue;
            }
            // && binds tighter than ||, so this reads (uninstall and own bundle) or invalid.
            // Example: on operation 3 for package p, a form with bundle p is deleted. A form with
            // bundle q whose info package name is p stays unless the provider reports it invalid;
            // if it stays, it falls through to the deep link update.
            if (isUninstall && targetPackage.equals(ability.getBundleName())
                || !abilityFormDataProvider.isAbilityFormValid(ability)) {
                deleteAbilityFormInfo(launcher, ability, false, true);
                continue;
            }
            if (appNameUpdated) {
                updateFormName(ability, operation, info);
            } else {
                if (overlaysChange) {
                    Executors.FA_HELPER_EXECUTOR.execute(
                        () -> AbilityFormUtil.recreateAbilityForm(launcher, ability, this));
                }
                updateAbilityFormDeepLink(ability, info.getInfoPackageName(), abilityFormDataProvider);
            }
        }

        // Also scans the model's full form list, which can include forms never held in mViews, and
        // applies the same delete rule.
        checkFailedAcquiredNeedDelete(launcher, abilityFormDataProvider, isUninstall, targetPackage);
        return true;
    }

    /**
     * Refresh card name.
     *
     * @param packageName package name of bundle or update
     */
    public void updateAbilityFormName(String packageName) {
        // Matches only on the info package name, unlike handleAbilityFormOverlayChanges. The title
        // is looked up on the calling thread once per match and set on the main executor without
        // comparing it to the current title.
        if (packageName == null) {
            return;
        }

        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : mViews.entrySet()) {
            final LauncherAbilityFormInfo ability = entry.getKey();
            if (ability == null || !packageName.equals(ability.getInfoPackageName())) {
                continue;
            }
            CharSequence newTitle = AppNameCache.getSupportAbilityFormAppName(packageName);
            Executors.MAIN_EXECUTOR.execute(() -> ability.setTitle(newTitle));
        }
    }

    /**
     * Iterates a copy, so removing entries from the model's list inside the loop does not disturb
     * the iteration. TextUtils.equals tolerates null package names on a form. Each matching form
     * is deleted through the workspace path and dropped from the model list.
     */
    private void checkFailedAcquiredNeedDelete(Launcher launcher,
            AbilityFormDataProvider abilityFormDataProvider,
            boolean isUninstall, String targetPackage) {
        List<LauncherAbilityFormInfo> abilityFormInfos = LauncherModel.getAbilityFormList();
        for (LauncherAbilityFormInfo launcherAbilityFormInfo : new ArrayList<>(abilityFormInfos)) {
            if (launcherAbilityFormInfo == null) {
                continue;
            }
            boolean isPackagesMatch = TextUtils.equals(targetPackage, launcherAbilityFormInfo.getBundleName())
                || TextUtils.equals(targetPackage, launcherAbilityFormInfo.getInfoPackageName());
            if (!isPackagesMatch) {
                continue;
            }
            if (isUninstall && targetPackage.equals(launcherAbilityFormInfo.getBundleName())
                || !abilityFormDataProvider.isAbilityFormValid(launcherAbilityFormInfo)) {
                deleteAbilityFormInfo(launcher, launcherAbilityFormInfo, false, true);
                abilityFormInfos.remove(launcherAbilityFormInfo);
            }
        }
    }

    /**
     * On the thread pool, operation 11 stores the update's related bundle name and takes the title
     * from the update's info package name. Operation 12 clears the related bundle name and uses
     * the bundle name instead. Any other operation, or a null chosen package name, ends before
     * anything is saved. Otherwise the form is written to the database before the title lookup,
     * and the title is set on the main executor.
     */
    private void updateFormName(LauncherAbilityFormInfo formInfo, int operation, AbilityUpdateInfo updateInfo) {
        if (formInfo == null || updateInfo == null) {
            return;
        }
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            String packageName = null;
            if (operation == 11) {
                formInfo.setRelatedBundleName(updateInfo.getRelatedBundleName());
                packageName = updateInfo.getInfoPackageName();
            } else if (operation == 12) {
                formInfo.setRelatedBundleName("");
                packageName = updateInfo.getBundleName();
            }
            if (packageName == null) {
                return;
            }

            saveAbilityFormToDb(formInfo);
            CharSequence newTitle = AppNameCache.getSupportAbilityFormAppName(packageName);
            Executors.MAIN_EXECUTOR.execute(() -> formInfo.setTitle(newTitle));
        }, "AbilityFormHost.updateFormName"));
    }

    /**
     * Writes the form with its current container, screen and cell position; nothing happens
     * without a launcher.
     */
    private void saveAbilityFormToDb(LauncherAbilityFormInfo info) {
        if (info == null) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        GridCell abilityFormGridCell = new GridCell(info.getContainer(), info.getScreenId(),
            info.getCellX(), info.getCellY());
        Logger.info(TAG, String.format(Locale.ENGLISH, "save info:%s container:%d", info, info.getContainer()));
        ModelWriter.addOrUpdateItemInDatabase(launcher, info, abilityFormGridCell);
    }

    /**
     * The deep link is overwritten with the matching provider form's config ability only when the
     * two differ, so an unchanged link produces no log line.
     */
    private void updateAbilityFormDeepLink(LauncherAbilityFormInfo ability, String packageName,
            AbilityFormDataProvider abilityFormDataProvider) {
        if (ability == null) {
            return;
        }

        FormInfoWrapper formInfoWrapper = getFormInfoFromProviderFormMap(ability, packageName,
            abilityFormDataProvider).orElse(null);
        if (formInfoWrapper == null) {
            return;
        }

        if (!TextUtils.equals(ability.getDeepLink(), formInfoWrapper.getFormConfigAbility())) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "updateAbilityFormDeepLink deepLink:%s, formInfo:%s",
                formInfoWrapper.getFormConfigAbility(), ability));
            ability.setDeepLink(formInfoWrapper.getFormConfigAbility());
        }
    }

    /**
     * Looks up the provider forms listed under the given package name and returns the first one
     * that isFormInfoEquals accepts. A null info or provider, an empty package name, or no list
     * gives an empty Optional.
     */
    private Optional<FormInfoWrapper> getFormInfoFromProviderFormMap(LauncherAbilityFormInfo info, String packageName,
            AbilityFormDataProvider provider) {
        if (info == null || provider == null || TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        List<FormInfoWrapper> formInfos = provider.getAbilityFormInfoMap().get(packageName);
        if (CollectionUtil.isListEmpty(formInfos)) {
            return Optional.empty();
        }
        for (FormInfoWrapper formInfo : formInfos) {
            if (isFormInfoEquals(info, formInfo)) {
                return Optional.of(formInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * A provider form matches when the bundle, ability, module and form names are equal
     * (TextUtils.equals treats two nulls as equal) and its supported dimensions include the info's
     * dimension. Example: with all names equal but the info's dimension missing from the supported
     * list, the result is false.
     */
    private boolean isFormInfoEquals(LauncherAbilityFormInfo info, FormInfoWrapper formInfo) {
        if (info == null || formInfo == null) {
            return false;
        }
        if (!TextUtils.equals(info.getBundleName(), formInfo.getBundleName())) {
            return false;
        }
        if (!TextUtils.equals(info.getAbilityName(), formInfo.getAbilityName())) {
            return false;
        }
        if (!TextUtils.equals(info.getModelName(), formInfo.getModuleName())) {
            return false;
        }
        if (!TextUtils.equals(info.getFormName(), formInfo.getFormName())) {
            return false;
        }
        return formInfo.getSupportDimensions().contains(info.getFormDimension());
    }

    /**
     * Set up hosted forms view, including adding, modifying, and adding.
     * The view is refreshed on the main thread.
     *
     * @param formWrapper Hosted form wrapper object
     * @param launcherAbilityFormInfo Glide layer carries hosted form information object
     */
    public final void refreshView(final FormWrapper formWrapper,
            final LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // Runs at once when the caller is on the main looper and is otherwise posted to
        // mUpdateHandler, so the map update and the view refresh below happen on the main thread.
        if (formWrapper == null || launcherAbilityFormInfo == null) {
            return;
        }
        Runnable toDo = () -> {
            AbilityFormHostView abilityFormHostView = launcherAbilityFormInfo.getAbilityFormHostView();
            if (abilityFormHostView == null) {
                Logger.err(TAG, "refreshView can't get AbilityFormHostView!");
                return;
            }
            abilityFormHostView.setTag(launcherAbilityFormInfo);
            if (launcherAbilityFormInfo.isHideTitle()) {
                // hide the title.
                abilityFormHostView.setTitleGone();
            }
            // Forms on the manager sheet always refresh their view and go into the second map.
            // Other forms refresh only when isFormNeedRefresh allows it, and that check runs
            // before the put replaces the previous wrapper.
            boolean needAnim = false;
            if (!isAddOnFormMgr(launcherAbilityFormInfo)) {
                synchronized (mLock) {
                    needAnim = isFormNeedRefresh(launcherAbilityFormInfo, formWrapper);
                    mViews.put(launcherAbilityFormInfo, formWrapper);
                }
            }  else {
                synchronized (mLock) {
                    needAnim = true;
                    mWeatherWidgetFormView.put(launcherAbilityFormInfo, formWrapper);
                }
            }

            // Child forms refresh their view on every call, whatever the check decided.
            if (launcherAbilityFormInfo.getInfoType() == 2 || needAnim) {
                abilityFormHostView.onAbilityFormViewRefreshed(formWrapper,
                    launcherAbilityFormInfo, formWrapper.isPreView());
            }
        };
        if (Preconditions.isSameLooper(Looper.getMainLooper())) {
            toDo.run();
        } else {
            mUpdateHandler.post(toDo);
        }
    }

    /**
     * Reads the currently held wrapper, so it must run before the put. It returns false in one
     * case only: the held wrapper is a preview, the new one is not, and both share the same view
     * object. Example: a held preview with view V and a new full wrapper with view V give false,
     * so the view is not refreshed; a held full wrapper gives true.
     */
    private boolean isFormNeedRefresh(final LauncherAbilityFormInfo launcherAbilityFormInfo,
            final FormWrapper formWrapper) {
        FormWrapper currentFormWrapper = mViews.get(launcherAbilityFormInfo);
        return currentFormWrapper == null || !currentFormWrapper.isPreView() || formWrapper.isPreView()
            || (currentFormWrapper.getView() != formWrapper.getView());
    }

    /**
     * Reads the form_on_mgr_sheet int from the intent with -1 as the default, so only an explicit
     * 1 counts.
     */
    private boolean isAddOnFormMgr(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (launcherAbilityFormInfo == null) {
            return false;
        }
        return IntentUtils.getIntentIntExtra(launcherAbilityFormInfo.getIntent(),
            "ohos.extra.param.key.form_on_mgr_sheet", -1) == 1;
    }

    /**
     * Set up hosted view, including adding, modifying, and adding.
     * If a view exists and has been acquired, update it with the view.
     * If the view is not acquired, start to acquire the view object by AFMS.
     *
     * @param launcherAbilityFormInfo Glide layer carries hosted form information object
     * @param launcherAbilityFormHostView Glide layer carries hosted form view object
     */
    public final void refreshView(final LauncherAbilityFormInfo launcherAbilityFormInfo,
            AbilityFormHostView launcherAbilityFormHostView) {
        // Links the host view and the info in both directions before branching;
        // refreshView(wrapper, info) later reads the host view back from the info.
        Logger.dbg(TAG, "refreshView launcherAbilityFormInfo = " + launcherAbilityFormInfo);
        if (launcherAbilityFormHostView == null || launcherAbilityFormInfo == null) {
            return;
        }
        launcherAbilityFormHostView.setTag(launcherAbilityFormInfo);
        launcherAbilityFormInfo.setAbilityFormHostView(launcherAbilityFormHostView);
        // Manager sheet forms use their own map and never reach the mViews lookup below.
        if (IntentUtils.getIntentIntExtra(launcherAbilityFormInfo.getIntent(),
            "ohos.extra.param.key.form_on_mgr_sheet", -1) == 1) {
            addFormOnManager(launcherAbilityFormInfo, launcherAbilityFormHostView);
            return;
        }
        // Three cases. A held full (non-preview) wrapper is reused with no refresh animation. A
        // preview info hides the host view until its preview is acquired. Anything else, including
        // a held preview wrapper for a non-preview info, acquires the form again.
        FormWrapper formWrapper = mViews.get(launcherAbilityFormInfo);
        if (formWrapper != null && !formWrapper.isPreView()) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "refresh host view used old form view : formId=%d",
                formWrapper.getFormId()));
            launcherAbilityFormHostView.setFormViewRefreshedNoAnimation();
            refreshView(formWrapper, launcherAbilityFormInfo);
        } else if (launcherAbilityFormInfo.isPreview()) {
            launcherAbilityFormHostView.setVisibility(View.INVISIBLE);
            acquiredPreviewSync(launcherAbilityFormInfo);
        } else {
            acquiredFormInfoSync(launcherAbilityFormInfo);
        }
    }

    /**
     * add Form On Manager
     *
     * @param launcherAbilityFormInfo info
     * @param launcherAbilityFormHostView host view
     */
    public final void addFormOnManager(final LauncherAbilityFormInfo launcherAbilityFormInfo,
            AbilityFormHostView launcherAbilityFormHostView) {
        // Reuses a wrapper from the manager sheet map when one is present, otherwise acquires the
        // form.
        if (launcherAbilityFormHostView == null || launcherAbilityFormInfo == null) {
            return;
        }
        FormWrapper formWrapper = mWeatherWidgetFormView.get(launcherAbilityFormInfo);
        if (formWrapper != null) {
            launcherAbilityFormHostView.setFormViewRefreshedNoAnimation();
            refreshView(formWrapper, launcherAbilityFormInfo);
        } else {
            acquiredFormInfoSync(launcherAbilityFormInfo);
        }
    }

    /**
     * acquiredFormInfoSync
     *
     * @param info  info
     */
    public final void acquiredFormInfoSync(final LauncherAbilityFormInfo info) {
        // Ordinary acquisition, not a restore after release.
        acquiredFormInfoSync(info, false);
    }

    /**
     * Method for acquire dynamic card object.
     *
     * @param info Dynamic card information
     * @param isRestore Whether it is release recovery
     */
    public final void acquiredFormInfoSync(final LauncherAbilityFormInfo info, boolean isRestore) {
        if (info == null) {
            return;
        }
        Intent intent = info.getIntent();
        if (intent == null) {
            Logger.warn(TAG, "acquiredFormInfoSync intent is null");
            return;
        }
        // These steps change the info's own intent. The manager sheet flag is mirrored into the
        // customize bundle, a customize extra that yields no Bundle is removed, and a
        // wisdom_form_color extra other than -1 is copied into the customize params.
        checkManagerSheetIntent(intent);
        // check param
        Bundle customizeData = IntentUtils.getIntentBundleExtra(intent,
            "ohos.extra.param.key.form_customize");
        if (customizeData == null) {
            // no param, need delete it
            intent.removeExtra("ohos.extra.param.key.form_customize");
        }

        int color = IntentUtils.getIntentIntExtra(intent,
            "wisdom_form_color", -1);
        if (color != -1) {
            AbilityFormCustomizeParamsUtils.putInt(intent,
                "wisdom_form_color", color);
        }

        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG,
            String.format(Locale.ENGLISH, "acquiredFormInfoSync start, isRestore = %b, info = %s", isRestore,
            getLogInfoByFormIntent(intent)));
        // The acquisition itself runs on the FA helper executor. A callback already stored on the
        // info is reused; otherwise a new one is built for this host.
        Executors.FA_HELPER_EXECUTOR.executeWithLog(() -> {
            // Without a launcher nothing is acquired and the end log is not written.
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            FormAcquiredCallback formAcquiredCallback = info.getCallback();
            if (formAcquiredCallback == null) {
                formAcquiredCallback = new FormAcquiredCallback(launcher, info, this);
            }
            // The copy is made before clearFormSizeParams runs on the stored intent. The restore
            // extra and the child flag go only on the copy, so the info's own intent does not gain
            // them. A restore also marks the info as no longer released.
            Intent requestIntent = new Intent(intent);
            AbilityFormUtil.clearFormSizeParams(intent);
            if (isRestore) {
                requestIntent.putExtra("ohos.extra.param.key.acquire_by_cache", true);
                info.setFormReleased(false);
            }
            if (info.getInfoType() == 2) {
                requestIntent.putExtra("isChildForm", true);
            }
            AbilityFormUtil.acquireForm(launcher, requestIntent, formAcquiredCallback);

            // The logged form id comes from the request copy and is -1 when absent.
            LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG,
                String.format(Locale.ENGLISH, "acquiredFormInfoSync formId = %d end",
                    IntentUtils.getIntentLongExtra(requestIntent, "ohos.extra.param.key.form_identity", -1L)));
        }, TAG);
    }

    /**
     * Missing extras log as -1 or an empty string, and a null intent gives an empty string.
     */
    private String getLogInfoByFormIntent(Intent intent) {
        if (intent == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("formId:")
            .append(IntentUtils.getIntentLongExtra(intent, "ohos.extra.param.key.form_identity", -1L))
            .append(", component:").append(intent.getComponent())
            .append(", moduleName:")
            .append(IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.module_name", ""))
            .append(", formName:")
            .append(IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.form_name", ""))
            .append(", dimension:")
            .append(IntentUtils.getIntentIntExtra(intent, "ohos.extra.param.key.form_dimension", -1));
        return builder.toString();
    }

    /**
     * Example: with form_on_mgr_sheet at 1 and no customize bundle, a new bundle holding the flag
     * is put into the intent, and with an existing bundle the flag is written into that bundle in
     * place. With the flag at any other value or absent and a customize bundle present, the flag
     * is removed from that bundle and the bundle is put back.
     */
    private void checkManagerSheetIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int managerPage = IntentUtils.getIntentIntExtra(intent,
            "ohos.extra.param.key.form_on_mgr_sheet", -1);
        Bundle customizeData = IntentUtils.getIntentBundleExtra(intent,
            "ohos.extra.param.key.form_customize");
        if (managerPage == 1) {
            if (customizeData != null) {
                customizeData.putInt("ohos.extra.param.key.form_on_mgr_sheet", managerPage);
            } else {
                Bundle newData = new Bundle();
                newData.putInt("ohos.extra.param.key.form_on_mgr_sheet", managerPage);
                intent.putExtra("ohos.extra.param.key.form_customize", newData);
            }
        } else if (customizeData != null) {
            customizeData.remove("ohos.extra.param.key.form_on_mgr_sheet");
            intent.putExtra("ohos.extra.param.key.form_customize", customizeData);
        }
    }

    /**
     * Synchronously acquire dynamic card preview.
     *
     * @param info Dynamic card information container
     */
    public final void acquiredPreviewSync(final LauncherAbilityFormInfo info) {
        // Unlike acquiredFormInfoSync, this sends the info's own intent without a copy, so the
        // child flag added for type 2 stays on it, and no customize or size params are adjusted.
        if (info == null) {
            return;
        }
        Intent intent = info.getIntent();
        if (intent == null) {
            Logger.warn(TAG, "acquiredPreviewSync intent is null");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "acquiredPreviewSync start, %s", getLogInfoByFormIntent(intent)));
        // Runs on the FA helper executor and returns without effect when there is no launcher; an
        // existing callback on the info is reused as in the form path.
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            FormAcquiredCallback formAcquiredCallback = info.getCallback();
            if (formAcquiredCallback == null) {
                formAcquiredCallback = new FormAcquiredCallback(launcher, info, this);
            }

            if (info.getInfoType() == 2) {
                intent.putExtra("isChildForm", true);
            }
            AbilityFormUtil.acquirePreview(launcher, intent, formAcquiredCallback);
            Logger.info(TAG, " acquiredPreviewSync end");
        });
    }
}
